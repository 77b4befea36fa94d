package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEPathControlFactory;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AirBuildPathsPropertiesPane extends AbstractBuildPathsPropertiesPane
{
    private ANEpathControl libPath2;
    private boolean anePathChanged;
    private Observer currentObserver  = null;
    
    /**
     * @param shell
     * @param asProject
     */
    public AirBuildPathsPropertiesPane(Shell shell, IActionScriptProject asProject)
    {
        super(shell, asProject);
    }
    
    public void dispose()
    {    
        // dispose of the base pane first
        super.dispose();

        // then the ANE path control
        deleteObservers();
        // The observer is removed before the control is disposed, so no change event reaches this
        // pane once it is gone.
        libPath2.deleteObserver(currentObserver);
        currentObserver = null;
        libPath2.dispose();

    }

    /**
     * Adds a tab for viewing ANEs
     * 
     * @param pathTreeTabFolder
     */
    protected void addAdditionalTabs(TabFolder pathTreeTabFolder)
    {
        // Create the tab item
        final TabItem tabItem = new TabItem(pathTreeTabFolder, SWT.NONE);
        tabItem.setText(Messages.getString("ANEPage.TabTitle")); //$NON-NLS-1$
        tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/library_obj.gif"));

        // A new control is created each time the tab is added. Any observer already registered is
        // removed first, so only one observer is ever active.
        libPath2 = ANEPathControlFactory.getANEPathControl(ANEpathControl.DisplayContext.BUILDPATH, null, getActionScriptProject());
        
        if (currentObserver != null)
        {
        	libPath2.deleteObserver(currentObserver);
        	currentObserver = null;        	
        }
        
        if (currentObserver == null)
        {
            currentObserver = new Observer()
            {
                public void update(Observable o, Object ID)
                {
                    // Any ANE change marks the library path as changed and forwards
                    // ID_LIBRARY_PATH to this pane's own observers.
                    anePathChanged = true;
                    fireEvent(ID_LIBRARY_PATH);
                }
            };
            
            libPath2.addObserver(currentObserver);        	
        }
        	
        Control control = libPath2.createListButtonControl(pathTreeTabFolder, ANEpathControl.DisplayContext.BUILDPATH);
        tabItem.setControl(control);
        
        // The ANE tab is selected as soon as it has been created.
        pathTreeTabFolder.setSelection(tabItem);
    }

    /**
     * Adds the ANE entries to the library path.
     * 
     * @return IClassPathEntry[]
     */
    public IClassPathEntry[] contributeToLibraryPath(IClassPathEntry[] libPathSet)
    {
        // The ANE entries are merged into the given library path by the ANE control.
        return libPath2.contributeToLibraryPath(libPathSet);
    }
    
    /**
     * Does nothing - no source path views as additional tabs on this dialog.
     */
    public IClassPathEntry[] contributeToSourcePath(IClassPathEntry[] sourcePathSet)
    {
        // this is all that needs to be done
        return sourcePathSet;
    }

    /**
     * Sets the ANEs on the ANEpathControl
     * 
     * @param classPathEntries
     * @param sourceAttachmentPath
     * @param unusedLibs
     * @param usedLibsInOtherTabs
     */
    protected void setLibPathInAdditionalTabs(final IClassPathEntry[] classPathEntries,
            final IClassPathEntry[] sourceAttachmentPath, final ArrayList<IClassPathEntry> unusedLibs,
            final ArrayList<IClassPathEntry> usedLibsInOtherTabs)
    {
    	// Pass in unusedLibs and usedLibs
        libPath2.setLibPath(classPathEntries, sourceAttachmentPath, unusedLibs, usedLibsInOtherTabs);
    }
    
    /**
     * Resets status of additional tabs.
     */
    protected void resetAdditionalTabStatus()
    {
        // This clears the flag that hasLibraryPathChangedInAdditionalTabs reports, until the next
        // ANE change sets it again.
        anePathChanged = false;
    }
    
    /**
     * Returns true if the ANE has changed.
     */
    public boolean hasLibraryPathChangedInAdditionalTabs()
    {
        return anePathChanged;
    }
    
    protected void fireEvent(final Object arg)
    {
        // setChanged must come first, or notifyObservers does nothing.
        setChanged();
        notifyObservers(arg);
    }
    
}
