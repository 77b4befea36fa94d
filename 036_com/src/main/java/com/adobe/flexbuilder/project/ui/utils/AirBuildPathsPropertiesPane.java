/*
 * Adds one extra build path tab that hosts an ANE path control, created through
 * ANEPathControlFactory for the build path context and the pane's project. Changes in that control
 * set anePathChanged and are passed on to this pane's own observers with ID_LIBRARY_PATH as the
 * argument. When the library path is assembled, the entries go through the ANE control, while the
 * source path comes back unchanged. addAdditionalTabs creates libPath2, so it has to run before
 * dispose, contributeToLibraryPath or setLibPathInAdditionalTabs.
 */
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * AIR Build Paths Pane, currently only adds ANE support
 */
public class AirBuildPathsPropertiesPane extends AbstractBuildPathsPropertiesPane {

    private ANEpathControl libPath2;
    
    private boolean anePathChanged;
    private Observer currentObserver = null;
	
    public AirBuildPathsPropertiesPane(Shell shell, IActionScriptProject asProject) {
		super(shell, asProject);
	}
    
    public void dispose() {
    	super.dispose();
    	// Removes the pane's own listeners first, then detaches the stored observer from the ANE
    	// control before that control is disposed.
    	this.deleteObservers();
    	libPath2.deleteObserver(currentObserver);
    	currentObserver = null;
    	libPath2.dispose();
    }

	@Override
	protected void addAdditionalTabs(TabFolder pathTreeTabFolder) {

		final TabItem tabItem = new TabItem(pathTreeTabFolder, SWT.NONE);
		
		tabItem.setText(Messages.getString("ANEPage.TabTitle")); //$NON-NLS-1$
		tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/library_obj.gif")); //$NON-NLS-1$
    	
		libPath2 = ANEPathControlFactory.getANEPathControl(
							ANEpathControl.DisplayContext.BUILDPATH, null, this.getActionScriptProject());

		// Clears any observer kept from an earlier call; after this currentObserver is null, so
		// the block below always makes a fresh observer.
		if (currentObserver != null)
		{
			libPath2.deleteObserver(currentObserver);
			currentObserver = null;
		}
		
		if (currentObserver == null)
		{
			currentObserver = new Observer()
			{
				public void update(Observable o, Object arg)
				{
					// The flag stays true until resetAdditionalTabStatus clears it, and
					// hasLibraryPathChangedInAdditionalTabs reports it.
					anePathChanged = true;
					fireEvent(ID_LIBRARY_PATH);
				}
			};
			libPath2.addObserver(currentObserver);
		}
	
		// Create the Button list UI...
		tabItem.setControl(libPath2.createListButtonControl(pathTreeTabFolder, ANEpathControl.DisplayContext.BUILDPATH));
		// Makes the new ANE tab the selected tab of the folder.
		pathTreeTabFolder.setSelection(tabItem);
	}

	@Override
	public IClassPathEntry[] contributeToLibraryPath(
			IClassPathEntry[] libPathSet) {
			return libPath2.contributeToLibraryPath(libPathSet);
	}

	@Override
	public IClassPathEntry[] contributeToSourcePath(
			IClassPathEntry[] sourcePathSet) {
		return sourcePathSet;
	}

	@Override
	public boolean hasLibraryPathChangedInAdditionalTabs() {
		return anePathChanged;
	}

	@Override
	protected void fireEvent(Object arg) {
		// java.util.Observable only notifies after setChanged has been called, so without this
		// line notifyObservers would do nothing.
		setChanged();
		notifyObservers(arg);
	}

	@Override
	protected void setLibPathInAdditionalTabs(
			IClassPathEntry[] classPathEntries,
			IClassPathEntry[] sourceAttachmentPath,
			ArrayList<IClassPathEntry> unusedLibs,
			ArrayList<IClassPathEntry> usedLibsInOtherTabs) {
		
		libPath2.setLibPath(classPathEntries, sourceAttachmentPath, 
				unusedLibs, usedLibsInOtherTabs);
	}

	@Override
	protected void resetAdditionalTabStatus() {
		anePathChanged = false;
	}


}
