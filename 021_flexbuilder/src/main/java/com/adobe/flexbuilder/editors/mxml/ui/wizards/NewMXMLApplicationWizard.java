/*
 * Creates a new MXML application file inside a Flex or Flex library project. The wizard class only
 * supplies the title texts, the help context and the main page, and the private page does the
 * work. That page offers a layout combo seeded from the last-used layout and loads the project's
 * code model so the combo can be filled. It also checks that the target folder is the project's
 * source folder and builds the initial file text. After creation it saves the chosen layout and
 * adds the file to the project's application list. A container filter limits which folders the
 * picker offers.
 */
package com.adobe.flexbuilder.editors.mxml.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.ui.dialogs.CodeModelProjectLoadDialog;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.editors.common.ui.wizards.Messages;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.ui.preferences.IPreferenceIDs;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class NewMXMLApplicationWizard extends AbstractNewFlexFileWizard {

    public NewMXMLApplicationWizard() {
        super();
    }


    
    @Override
	public void createPageControls(Composite pageContainer) {
    	super.createPageControls(pageContainer);
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLApplicationWizard");    	    	
    }



	@Override
    protected String getFileTypeNameDescription() {
        return MXMLMessages.getString("NewMXMLApplicationWizard.FileTypeNameDescription");
    }

    @Override
    protected String getFileTypeNameTitle() {
        return MXMLMessages.getString("NewMXMLApplicationWizard.FileTypeNameTitle");
    }



    @Override
    protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection) {
        // Each wizard run gets its own page instance, and with it its own caret offset.
        return new NewMXMLApplicationWizardPage(pageName, selection);
    }
    
    
    
    private class NewMXMLApplicationWizardPage extends AbstractNewFlexFileWizardPage {
		

		/**
		 * Caret offset for the new file's editor, returned by getCursorPosition. It stays 0 unless
		 * getFileContents takes the fallback path that supplies an initialOffset.
		 */
		private int fOffset = 0;  

		public NewMXMLApplicationWizardPage(String pageName, IStructuredSelection selection) {
			super(pageName, selection);
		}

    	@Override
    	protected String getFileExtension() {
    		return "mxml";
    	}
    	
    	@Override
    	public int getCursorPosition() {
    		return fOffset;
    	}


 
		@Override
		protected void createExtraControls(Composite parent) 
		{

			Composite layoutGroup = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.marginHeight = 4;
			layoutGroup.setLayout(layout);
			layoutGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			// layout label and combo (the combo starts hidden)
			layoutComboLabel = new Label(layoutGroup, SWT.NONE);
			layoutComboLabel.setText(Messages.getString("NewMXMLApplicationWizard.LayoutComboLabel"));
			layoutCombo = new Combo(layoutGroup, SWT.NONE);
			layoutCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			layoutCombo.setVisibleItemCount(3);
			layoutCombo.addListener(SWT.Modify, this);
			layoutCombo.setVisible(false);

			String defaultLayout = MXMLPlugin.getDefault().getPreferenceStore().getString(IPreferenceIDs.PREF_NEW_APPLICATION_LAYOUT);
			// Preselects the layout that createMainFile last saved under this same key.
			layoutCombo.setText(defaultLayout);
		}
		
	   	@Override
        public void createControl(Composite parent) {
        	super.createControl(parent);

        	// Runs after the base controls exist, because populateBaseComponents reads the page's
        	// container path and fills layoutCombo.
        	populateBaseComponents();
        }

        /**
         * Looks up the workspace resource for the chosen container. If its project is not yet
         * registered with the code model, a progress dialog loads it first so that
         * getProjectForFile can find it. Load failures are only logged. When the container path
         * matches no resource, the combo is left as createExtraControls made it.
         */
        private void populateBaseComponents() {

        	IProject curProject = null;
        	IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(getContainerFullPath());
        	if (resource != null) {
        		org.eclipse.core.resources.IProject eclipseProject = resource.getProject();                            
        		if (!CMFactory.getRegistrar().isProjectRegistered(eclipseProject)) {
        			CodeModelProjectLoadDialog progressDialog = new CodeModelProjectLoadDialog(
                            MXMLPlugin.getDefault().getWorkbench().getDisplay().getActiveShell()); 
        			try {
        				progressDialog.runLoadProject(eclipseProject);
        			} catch (InvocationTargetException e) {
        				MXMLPlugin.log("Could not load project information", e);
        			} catch (InterruptedException e) {
        				MXMLPlugin.log("Could not load project information", e);                                                           
        			}        
        		}
        	}
        	
        	if (resource != null) {
        	synchronized (CMFactory.getLockObject()) {
        		curProject = CMFactory.getManager().getProjectForFile(resource.getLocation());          
                updateLayoutCombo(curProject, "Application");
               			
            }
        	}
        }        
    	
        
        
    	/**
    	 * Asks the selected project's Flex settings for the initial application text, passing the
    	 * page's extra attributes. Only when there is no Eclipse project or no Flex project does
    	 * it fall back to the generic template, and that fallback is the only path that sets
    	 * fOffset.
    	 */
    	@Override
    	protected String getFileContents() 
    	{
    		assert getSelectedEclipseProject() != null;
    		
    		if(getSelectedEclipseProject() != null)
    		{
    			IFlexProject flexProject = FlexProjectManager.getFlexProject(getSelectedEclipseProject());
                assert flexProject != null;
    			if (flexProject != null)
    			{
    				return flexProject.getDefaultMXMLApplicationContents(getExtraAttrs());
    			}
    		}
    		
    		
    		
    		FlexProjectManager.NewFileContents data = FlexProjectManager.getDefaultMXMLApplicationFileContents(getExtraAttrs());
    		
    		fOffset = data.initialOffset;
    		return data.contents;
    	}
    	
    	@Override
    	protected String validateFileName(String filename) {
    		return AbstractNewFlexFileWizard.validateMXMLFileName(filename);
    	}
    	
    	/**
    	 * After the base checks pass, the first segment of the target path is taken as the project
    	 * name. A Flex project requires the target to be exactly its source container: with source
    	 * folder MyApp/src, the path MyApp/src passes and MyApp/src/views fails. A Flex library
    	 * project is accepted for any path. Any other project gets the must-be-Flex-project error,
    	 * and a path with no segments keeps the base result.
    	 */
    	@Override
    	protected boolean validatePage() {
    		boolean valid = super.validatePage();
    		if (valid)
    		{
    			IPath containerFullPath = resourceGroup.getContainerFullPath();
    			if (containerFullPath.segmentCount() > 0)
    			{
    				String projectName = containerFullPath.segment(0);
    				
    				IFlexProject flexProject = FlexProjectManager.getFlexProjectByName(projectName);
    				if (flexProject == null)
    				{
    					IFlexLibraryProject flexLib = FlexLibraryCore.getFlexLibraryProjectByName(projectName);
    					if (flexLib == null)
    					{
    						setErrorMessage(Messages.getString("NewMXMLApplicationWizard.MustBeFlexProject"));
    						return false;
    					}
    				} else {
    					IContainer sourceFolder = flexProject.getSourceContainer();
    					IResource pickedContainer = ResourcesPlugin.getWorkspace().getRoot().findMember(containerFullPath);
    					if (!sourceFolder.equals(pickedContainer))
    					{
    						setErrorMessage(Messages.getString("NewMXMLApplicationWizard.MustBeInSourceFolder"));
    						return false;
    					}
    				}
    			}
    		}
    		return valid;
    	}
    	
    	@Override
    	protected boolean restrictToSourceFolder() {
    		return true;
    	}
    	
    	
    	/**
    	 * Saves the combo's layout as the next default before registering the file, so the choice
    	 * is kept even if registration throws. A file outside any ActionScript or Flex project is
    	 * still created but not registered.
    	 */
    	@Override
    	public IFile createMainFile() {
    		IFile file = super.createMainFile();
    		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
    		
			MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_NEW_APPLICATION_LAYOUT, layoutCombo.getText());
                        
    		if (asProject != null)
    		{
				try {
					setAsApplication(file, asProject, null);
				} catch (CoreException e) {
					MXMLPlugin.log("Could not set as an application", e);
				}
    		}

    		return file;
    	}
    	
    	/**
    	 * Registers the file as an application by its source-relative path. It works on a settings
    	 * clone and commits it with setProjectDescription only when the path is new. For example,
    	 * with paths [Main.mxml] and a new Other.mxml, newPaths becomes [Main.mxml, Other.mxml],
    	 * while adding Main.mxml again changes nothing.
    	 */
    	private void setAsApplication(IFile file, IActionScriptProject asProject, IProgressMonitor monitor) throws CoreException
    	{
    		IPath sourcePath = asProject.getSourceRelativePath(file);
			IMutableActionScriptProjectSettings projectSettings = asProject.getProjectSettingsClone();
			IPath[] applicationPaths = projectSettings.getApplicationPaths();
			boolean found = false;
			for (int i=0; i<applicationPaths.length; i++)
			{
				IPath path = applicationPaths[i];
				if (path.equals(sourcePath))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				IPath[] newPaths;
				if (applicationPaths.length == 0)
				{
					newPaths = new IPath[] {
						sourcePath	
					};
				} else {
					newPaths = new IPath[applicationPaths.length+1];
					System.arraycopy(applicationPaths, 0, newPaths, 0, applicationPaths.length);
					newPaths[applicationPaths.length] = sourcePath;
				}
				projectSettings.setApplicationPaths(newPaths);
				asProject.setProjectDescription(projectSettings, monitor);
			}
    	}

    	/**
    	 * Allows a project only if it is a Flex or Flex library project. For any other container
    	 * it walks up from the project's source folder and allows the container only when it is
    	 * that folder or one of its ancestors. So with source folder MyApp/src, MyApp/src is
    	 * offered but MyApp/src/views is not. A source folder that is the project root rejects
    	 * every container that is not a project.
    	 */
    	@Override
    	public IContainerFilter getContainerFilter() {
    		return new IContainerFilter() {
				public boolean allowContainer(IContainer container)
				{
					// Are we looking at a project not a package?
					if (container instanceof org.eclipse.core.resources.IProject)
					{
						IFlexProject flexProject = FlexProjectManager.getFlexProject(container);
						if(flexProject == null)
						{
							IFlexLibraryProject flexLibraryProject = FlexLibraryCore.getProject(container);
							if(flexLibraryProject != null)
								return true;
							return false;
						}
						return true;
					}
					
					IActionScriptProject asProject = FlexProjectManager.getFlexProject(container);
					if (asProject == null)
						asProject = FlexLibraryCore.getProject(container);
					// It is possible to create a source folder that is the root of the project,
					// in which case, can't create  MXML  in there at all
					IContainer sourceFolder = asProject.getSourceContainer();
					if (sourceFolder instanceof org.eclipse.core.resources.IProject)
						return false;
					
					IContainer parent = sourceFolder;
					while ((parent != null) && (!parent.equals(container)))
						parent = parent.getParent();
					if ((parent != null) && (parent.equals(container)))
						return true;
					return false;
				}
			};
    	}
    }
}
