package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.editors.common.ui.project.utils.IDialogOrWizardPage;
import com.adobe.flexbuilder.editors.common.ui.project.utils.ServerProperties;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

//--------------------------------------------------------------------------------------------------------------------------
/**
 * The property page for configuring the server root folder, root URL and
 * context root of a Flex project.
 */
public class ServerPropertyPage extends AbstractFlexProjectPropertyPage
    implements IDialogOrWizardPage
{   
    //----------------------------------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------------------------------
    private ServerProperties serverProperties;

    //----------------------------------------------------------------------------------------------------------------------
    // Protected
    //----------------------------------------------------------------------------------------------------------------------
    public GridLayout initGridLayout(GridLayout layout, boolean margins)
    {
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        if (margins)
        {
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        }
        else
        {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }

        return layout;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
	protected Control createContents(Composite parent)
	{
        initializeDialogUnits(parent);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ServerPropertyPage"); //$NON-NLS-1$

        IFlexProjectSettings settings = getFlexProject().getFlexProjectSettings();

        // With no server type the page is shown disabled, and nothing on it is applied.
        boolean disable = (settings.getFlexServerType() == FlexServerType.NO_SERVER);
        
        // Null settings are shown as empty strings, so the fields never receive null.
        String serverRoot = (settings.getServerRoot() == null) ? "" : settings.getServerRoot().toOSString();
        String serverURL = (settings.getServerRootURL() == null) ? "" : settings.getServerRootURL().toString();
        String serverContext = (settings.getServerContextRoot() == null) ? "" : settings.getServerContextRoot();

        Composite composite = new EnablingComposite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(initGridLayout(new GridLayout(1, false), true));
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        composite.setLayoutData(gd);

		serverProperties = new ServerProperties(composite, this, new ServerProperties.ServerPropertiesConfig(disable, true, false, serverRoot, serverURL, serverContext, null, null, null, null));

        if (disable)
        {            
            composite.setEnabled(false);

          	// nothing to edit without a server, so hide the Defaults and Apply buttons
           	noDefaultAndApplyButton(); 
        }

        Dialog.applyDialogFont(parent);

        setValid(true);
        setErrorMessage(null);

        // The parent is returned rather than the new composite.
        return parent;
    }
    
    /* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.common.ui.project.properties.AbstractFlexProjectPropertyPage#getActionScriptProject()
	 */
	protected IActionScriptProject getActionScriptProject()
    {
        IProject project = (IProject) getElement();
        IFlexProject flexProject = FlexProjectManager.getFlexProject(project);
        return flexProject;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.project.properties.AbstractFlexProjectPropertyPage#performDefaults()
     */
    protected void performDefaults()
    {
       	serverProperties.performDefaults();
    }

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.common.ui.project.properties.AbstractFlexProjectPropertyPage#applyProjectSettings()
	 */
	protected boolean applyProjectSettings()
	{        
        final IFlexProject project = getFlexProject();
        final boolean[] result = new boolean[1];
        
        // The array lets the dialog's anonymous runnable report failure. Interruption or an
        // invocation error is only logged and still returns true.
        result[0] = true; // stays true unless setting the project description fails inside the dialog
        
        if (project != null && 
            project.getFlexProjectSettings().getFlexServerType() != FlexServerType.NO_SERVER)
        {
                final IMutableFlexProjectSettings settings = project.getFlexProjectSettingsClone();

                settings.setServerRoot(serverProperties.getServerRootFolderPath());
                
            	// if this has changed, then any paths that point into this ServerRoot need
            	// to be changed as well.
                
                if (serverProperties.isServerRootChanged())
                {
                    updateLibraryServerPaths(settings);
                    updateCompileArgs(settings);
                }

                settings.setServerRootURL(serverProperties.getServerURL());
                settings.setServerContextRoot(serverProperties.getContextRoot());
                
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

                try
                {
                    // The dialog runs in the UI thread and cannot be cancelled. Links are relinked
                    // before the description is saved, while the stored settings still hold the
                    // old server root.
                    dialog.run(false, false, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                        {
                            try
                            {
                                if (serverProperties.isServerRootChanged())
                                {
                                    updateLinkedServerPaths(monitor);
                                }
                                
                                project.setProjectDescription(settings, monitor);
                                
                            }
                            catch (CoreException e)
                            {
                                FlexProjectCore.log("Could not set project description.", e);
                                result[0] = false;
                            }
                        }
                    });
                }
                catch (InvocationTargetException e)
                {
                    FlexProjectCore.log("Could not set project description.", e);
                }
                catch (InterruptedException e)
                {
                    FlexProjectCore.log("Could not set project description.", e);
                }
        }
        
        return result[0];
	}

    private void updateLibraryServerPaths(IMutableFlexProjectSettings settings)
    {
    	// library path entries that point into the old server root are moved
		// into the new server root
        String originalServerRoot = getFlexProject().getFlexProjectSettings().getServerRoot().toOSString();
        String newServerRoot = serverProperties.getServerRootFolderPath().toOSString();
        
        IClassPathEntry[] libraryPath = settings.getLibraryPath();
        
        for (int i = 0; i < libraryPath.length; i++)
        {
        	String path = libraryPath[i].getLinkablePath().toOSString();
        	
        	// This is a plain string prefix test. A root such as C:\srv also matches C:\srv2\lib,
        	// and that remainder is appended after the new root.
        	if (path.startsWith(originalServerRoot))
        	{
        		// it starts with the old server root, so put the new root in its place
				StringBuffer newPath = new StringBuffer(newServerRoot);
				
        		newPath.append(path.substring(originalServerRoot.length()));
        		
        		// Every rewritten entry is created with kind 3, whatever kind the original entry
        		// had.
        		libraryPath[i] = ClassPathEntryFactory.newEntry(3, newPath.toString());
        	}
        	
        	settings.setLibraryPath(libraryPath);
        }        
	}       

    private IPath changePathRoot(IPath path, IPath oldRoot, IPath newRoot)
    {
    	IPath newPath; // return value
    	
    	// remove the old root from the front of it, so that
    	// we are left with the path relative to that root.
    	path = path.removeFirstSegments(path.matchingFirstSegments(oldRoot));
    	
    	// now stick the new root on the front
    	newPath = newRoot.append(path);
    	    	
    	return newPath;
    }

    private void updateLinkedServerPaths(IProgressMonitor monitor)
    {
    	// linked resources of the project that point into the old server root
    	// are relinked to the same place inside the new server root
        IPath originalServerRoot = getFlexProject().getFlexProjectSettings().getServerRoot();        
        IPath newServerRoot = serverProperties.getServerRootFolderPath();
        
        try
        {
			// members(true) also returns phantom members, but only the top-level members of the
			// project are examined, not nested linked resources.
			IResource[] resources = getProject().members(true);
			
			for (int i = 0; i < resources.length; i++)
			{
				IResource resource = resources[i];
				
				// getLocation can be null for some resources, and isPrefixOf is only evaluated
				// once isLinked is true.
				if (resource.isLinked() && originalServerRoot.isPrefixOf(resource.getLocation()))
				{
					// this resource is linked inside the server root; if the server root changes then
					// the linked path needs to change too					
		        	IPath newRealPath = changePathRoot(resource.getLocation(), originalServerRoot, newServerRoot);
		        	
		        	// the link keeps its place in the project, only its target changes
		        	IPath projectLinkPath = resource.getProjectRelativePath();

		        	int resourceType = resource.getType(); 
		        	
		        	// remove the existing link
		        	resource.delete(false, monitor);	        
		        	
		        	// recreate a similar resource in the same location as the old one, but with the new path instead.
		        	if (resourceType == IResource.FILE)
		        	{
			        	IFile newFile = getProject().getFile(projectLinkPath);
			        	// ALLOW_MISSING_LOCAL lets the link be created even if the new target does
			        	// not exist yet.
			        	newFile.createLink(newRealPath, IResource.ALLOW_MISSING_LOCAL, monitor);
		        	}
		        	else if (resourceType == IResource.FOLDER)
		        	{
			        	IFolder newFolder = getProject().getFolder(projectLinkPath);
			        	newFolder.createLink(newRealPath, IResource.ALLOW_MISSING_LOCAL, monitor);		        		
		        	}
				}
			}
		}
        catch (CoreException e)
		{
            CommonPlugin.log(FlexProjectUI.getString("ServerPropertyPage.errorUpdateLinked"), e); //$NON-NLS-1$
		}
    }

    private void updateCompileArgs(IMutableFlexProjectSettings settings)
    {
		// replace every quoted occurrence of the old server root in the
    	// additional compiler arguments with the new server root
		String originalServerRoot = "\"" + getFlexProject().getFlexProjectSettings().getServerRoot().toOSString();
		
		String newServerRoot = "\"" + serverProperties.getServerRootFolderPath().toOSString();
		
		// The arguments are read from the stored settings, not from the clone, so this assumes the
		// stored value is non-null.
		String args = getFlexProject().getFlexProjectSettings().getAdditionalCompilerArgs();
        
        String newArgs = ""; //$NON-NLS-1$
        
        int i, j;

        for (i = 0; i < args.length(); )
        {
            j = args.indexOf(originalServerRoot, i);

            if (j < 0)
                break;

            newArgs += args.substring(i, j) + newServerRoot;
            
            // The search continues after the replaced text. For example, with args "\"C:\old\x"
            // and old root "\"C:\old", the result is "\"C:\new\x".
            i = j + originalServerRoot.length();
        }

        newArgs += args.substring(i);
		
        settings.setAdditionalCompilerArgs(newArgs);
	}     	
}
