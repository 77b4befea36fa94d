/*
 * Creates a new MXML application file from a wizard page that combines the base layout control
 * with an application ID field, shown only when the selected project is an AIR (IApolloProject)
 * project. The ID field follows the file name as it is typed, until the user types in the ID field
 * itself. File text comes from the Flex project's own defaults, or else from generic defaults that
 * also supply the cursor offset. Validation limits the target to Flex or Flex library projects
 * and, for AIR, runs the descriptor creator's error and warning checks. After the file is written,
 * it is registered among the project's application paths, and AIR projects also get an application
 * descriptor XML.
 */
package com.adobe.flexbuilder.editors.mxml.ui.wizards;

import com.adobe.flexbuilder.apollo.project.ApolloProjectCore;
import com.adobe.flexbuilder.apollo.project.AppXMLCreator;
import com.adobe.flexbuilder.apollo.project.IApolloProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.ui.dialogs.CodeModelProjectLoadDialog;
import com.adobe.flexbuilder.editors.common.ui.project.utils.ApplicationIDControl;
import com.adobe.flexbuilder.editors.common.ui.project.utils.MXMLComponentControl;
import com.adobe.flexbuilder.editors.common.ui.project.utils.MXMLComponentControl.TagInfo;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexProjectManager.NewFileContents;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

public class NewMXMLApplicationWizard extends AbstractNewFlexFileWizard
{	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createPageControls(Composite)
	 */
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);

		// Set the context sensitive help for the widgets on this page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLApplicationWizard"); //$NON-NLS-1$
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameDescription()
	 */
	protected String getFileTypeNameDescription()
	{
		return MXMLMessages.getString("NewMXMLApplicationWizard.FileTypeNameDescription");	       //$NON-NLS-1$
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameTitle()
	 */
	protected String getFileTypeNameTitle()
	{
		return MXMLMessages.getString("NewMXMLApplicationWizard.FileTypeNameTitle");       //$NON-NLS-1$
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createMainWizardPage(String, IStructuredSelection)
	 */
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{	
		return new NewMXMLApplicationWizardPage(pageName, selection);
	}

	/**
	 * Inner, non-static class, so getSDK can reach the enclosing wizard's main file through
	 * NewMXMLApplicationWizard.this.
	 */
	private class NewMXMLApplicationWizardPage extends AbstractNewFlexFileWizardPage
	{
	    private static final String APP_NAMESPACE_PREFIX = "mx";
	    private static final String APP_NAMESPACE_URI = "http://www.adobe.com/2006/mxml";
	    private static final String APP_TAG_NAME = "Application";
		/**
		 * Initialize the cursor position
		 */
		private int fOffset = 0;
		
	    private ApplicationIDControl appIDField;

	    /**
	     * Becomes true on the first key press in the ID field and is never reset, so later
	     * file-name edits stop overwriting the ID.
	     */
	    private boolean userModifiedAppName = false;
	    
		public NewMXMLApplicationWizardPage(String pageName, IStructuredSelection selection)
		{
			super(pageName, selection);
		}
		
		protected String getFileExtension()
		{
			return "mxml"; 
		}
		
		public int getCursorPosition()
		{
			return fOffset;
		}
		
		protected boolean isAIRProjectSelected()
		{
			return getASProject() instanceof IApolloProject;
		}
		
        protected void createExtraControls(Composite parent)
        {
            Composite layoutGroup = resourceGroup.getResourceNameComposite();
            
            // The anonymous subclass resolves the project from the page's container path on every
            // call and returns null when that path names no existing workspace member.
            componentControl = new MXMLComponentControl(true, false, 
                            MXMLPlugin.getDefault().getPreferenceStore(), 
                            "newAppLayout") //$NON-NLS-1$
            {

                protected IProject getCurrentProject() 
                {
                    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(NewMXMLApplicationWizardPage.this.getContainerFullPath());
                    
                    if (resource != null)
                        return resource.getProject();
                    else
                        return null;
                }

            };

            // getTagInfo here always returns a new TagInfo, so the control is always preset to the
            // mx:Application tag.
            if (getTagInfo() != null)
                componentControl.setTag(getTagInfo());
            
            componentControl.createControl(resourceGroup.getResourceNameComposite());    
            
            appIDField = new ApplicationIDControl();
            appIDField.createControl(layoutGroup);
            // Visibility is set once at creation; handleEvent sets it again on each event because
            // the selected project can change.
            appIDField.setVisible(isAIRProjectSelected());
            
            // keyPressed records the manual edit before delegating, and textChanged sends a blank
            // Event into handleEvent so the page revalidates; a blank event carries no widget, so
            // it never matches the name widget and never reseeds the ID.
            appIDField.setListener(new ApplicationIDControl.Listener()
			{
				public void keyPressed()
				{
					userModifiedAppName = true;
					textChanged();
				}
				
				public void textChanged()
				{
					NewMXMLApplicationWizardPage.this.handleEvent(new Event());
				}
			});   
        }
        
        public void handleEvent(Event event)
        {
        	// appIDField stays null until createExtraControls runs; earlier events go only to the
        	// superclass.
        	if (appIDField != null) 
        	{
        		appIDField.setVisible(isAIRProjectSelected());
	            
        		// Only edits in the file-name widget reseed the ID, and only while the user has
        		// not typed in the ID field.
        		if ((event.widget == resourceGroup.getResourceNameWidget()) && !userModifiedAppName) 
	        		appIDField.initValue(getMainFileName());	        		
        	}

        	super.handleEvent(event);
        }
        
        protected TagInfo getTagInfo()
        {
            return new TagInfo(APP_TAG_NAME, APP_NAMESPACE_PREFIX, APP_NAMESPACE_URI);
        }

		private IActionScriptProject getASProject() 
		{
			IActionScriptProject asProject = ActionScriptCore.getProject( getSelectedEclipseProject() );
			// The assertion fires only when assertions are enabled; otherwise a null project
			// reaches the instanceof test, and isAIRProjectSelected returns false.
			assert(asProject != null) : "Only ActionScript projects should be selectable in wizard"; //$NON-NLS-1$
			return asProject;
		}
		
        public void createControl(Composite parent)
        {
            super.createControl(parent);
            // populateBaseComponents dereferences componentControl, so it must run after
            // super.createControl, once createExtraControls has set that field.
            populateBaseComponents();
        }
        
        private void populateBaseComponents()
        {
			// Create a code model for the current project.
			com.adobe.flexbuilder.codemodel.project.IProject curProject = null;
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(getContainerFullPath());
			
			if (resource != null)
			{					
				// get and register the project with code model
				IProject eclipseProject = resource.getProject();
				
				// An unregistered project is loaded with a progress dialog first; load failures
				// are only logged, and the lookup below still runs.
				if (!CMFactory.getRegistrar().isProjectRegistered(eclipseProject))
				{
					CodeModelProjectLoadDialog progressDialog = 
								new CodeModelProjectLoadDialog(
									MXMLPlugin.getDefault().getWorkbench().getDisplay().getActiveShell());
					
					try 
					{
						progressDialog.runLoadProject(eclipseProject);
					} 
					catch (InvocationTargetException e) 
					{
						MXMLPlugin.log("Could not load project information", e);
					} 
					catch (InterruptedException e) 
					{
						MXMLPlugin.log("Could not load project information", e);
					}
				}
			}
			
			// Code model access is guarded by the shared lock object.
			if (resource != null)
			synchronized(CMFactory.getLockObject())
			{
				// The code model is queried by the container's file-system location; when the
				// resource is null, the layout combo is left as it is.
				curProject = CMFactory.getManager().getProjectForFile(resource.getLocation());
				componentControl.updateLayoutCombo(curProject, APP_TAG_NAME);
			}	       
        }

        protected String getFileContents()
		{
			// A Flex project supplies its own default MXML Application contents.
			assert(getSelectedEclipseProject() != null);
			if (getSelectedEclipseProject() != null)
			{
				IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(getSelectedEclipseProject());
				assert(project != null);
				// The instanceof test already rejects null; only Flex projects supply their own
				// contents here.
				if (project != null && project instanceof IFlexProject)
				{					
					return ((IFlexProject)project).getDefaultMXMLApplicationContents(getExtraAttrs());
				}
			}

			// Otherwise fall back to the generic default contents and their cursor offset.
			NewFileContents newFileContents = FlexProjectManager.getDefaultMXMLApplicationFileContents(getExtraAttrs());
			// The fallback contents carry their own initial offset, which getCursorPosition then
			// reports.
			fOffset  = newFileContents.initialOffset;
			return newFileContents.contents;
		}	

		protected String validateFileName(String filename)
		{
			return validateMXMLFileName(filename);
		}
        
        protected boolean validatePage()
        {
            // The extra checks run only after the superclass accepts the page; the first failure
            // sets its message and returns false at once.
            boolean valid = super.validatePage();
            
            if (valid) 
        	{
	            IPath containerFullPath = resourceGroup.getContainerFullPath();
	            
	            // segment(0) of the container path is the project name; the page is rejected
	            // unless the project is a Flex project or a Flex library project.
	            if (containerFullPath.segmentCount() > 0) 
	            {
		            String projectName = containerFullPath.segment(0);
		            IFlexProject flexProject = FlexProjectManager.getFlexProjectByName(projectName);
		            if (flexProject == null) {
		            	IFlexLibraryProject flexLib = FlexLibraryCore.getFlexLibraryProjectByName(projectName);
		            	if (flexLib == null) {
			            	String message = MessageFormat.format(MXMLMessages.getString("NewMXMLApplicationWizard.flexProjectRestriction"), //$NON-NLS-1$
			            									new String[] {getFileTypeName()});
			            	setErrorMessage(message);
			            	return false;
		            	}
		            }
	            }
		            
				if (isAIRProjectSelected()) 
				{
					// A new AppXMLCreator is built on every validation pass. Errors make the page
					// invalid, but a warning is shown while the page stays valid.
					AppXMLCreator axc = createAppXMLCreator();
					String message = axc.errorValidate();
					if (message != null) 
					{
						setErrorMessage(message);
						return false;
					}
					message = axc.warningValidate();
					if (message != null) 
						setMessage(message, IMessageProvider.WARNING);
	            }	            		
        	}
            
            return valid;
        }
        
        protected String getFileTypeName()
        {
            return MXMLMessages.getString("NewMXMLApplicationWizard.mxmlFiles");	       	    //$NON-NLS-1$
        }
        
        protected boolean restrictToSourceFolder()
        {
            return true;
        }

        public IFile createMainFile()
		{
			// The superclass writes the file first; layout prefs are saved, then the file is
			// registered as an application. Each CoreException is only logged, and the file is
			// returned either way.
			IFile mainFile = super.createMainFile();
			IActionScriptProject project = FlexProjectManager
					.getActionScriptOrFlexProject(mainFile);

			componentControl.savePrefs();
			
			if (project != null) 
			{
				try 
				{
					setAsApplication(mainFile, project, null);
				}
				catch (CoreException e) 
				{
					MXMLPlugin.log(MXMLMessages.getString("NewMXMLApplicationWizard.setAsAppError"), e); //$NON-NLS-1$
				}
			}
			
			if (isAIRProjectSelected()) 
        	{            	
				final AppXMLCreator axc = createAppXMLCreator();                        
                
                try 
				{
                    axc.create(getContainer(), getContainer().getShell());
				} 
				catch (CoreException e) 
				{
					MXMLPlugin.log(MXMLMessages.getString("NewMXMLApplicationWizard.appXMLError"), e); //$NON-NLS-1$
				}
        	}	            
			
			return mainFile;
		}

		/**
		 * Adds the file's main-source-relative path to the application paths unless an equal path
		 * is already there. Example: [a.mxml] plus new b.mxml gives [a.mxml, b.mxml]. It works on
		 * a settings clone that is written back only when the list changes.
		 */
		private void setAsApplication(IFile mainFile, IActionScriptProject asProj, IProgressMonitor pMonitor) throws CoreException 
		{
			IPath path = asProj.getMainSourceRelativePath(mainFile);
			IMutableActionScriptProjectSettings projectSettings = asProj.getProjectSettingsClone();

			IPath[] appPaths = projectSettings.getApplicationPaths();
			
			boolean found = false;
			for (int i = 0; i < appPaths.length; i++) 
			{
				IPath appPath = appPaths[i];
				if (appPath.equals(path)) 
				{
					found = true;
					break;
				}
			}
			if (found == false) 
			{
				IPath[] newAppPaths;
				// Both branches yield the old paths followed by the new one.
				if (appPaths.length == 0) 
				{
					newAppPaths = new IPath[] { path };
				} 
				else
				{
					newAppPaths = new IPath[appPaths.length + 1];
					System.arraycopy(appPaths, 0, newAppPaths, 0, appPaths.length);
					newAppPaths[appPaths.length] = path;
				}
				projectSettings.setApplicationPaths(newAppPaths);
				asProj.setProjectDescription(projectSettings, pMonitor);
			}
		}
        
		/**
		 * Projects pass when they are Flex or Flex library projects. A folder passes only when it
		 * is the project's main source container or one of its ancestors. Example: with source
		 * /P/src, /P/src passes but /P/src/com fails, because walking up from /P/src never reaches
		 * it.
		 */
		public IContainerFilter getContainerFilter()
		{
			return new IContainerFilter() 
			{
				public boolean allowContainer(IContainer container) 
				{
					if (container instanceof IProject)
					{
						IFlexProject flexProj = FlexProjectManager.getFlexProject(container);
						if (flexProj == null) {
							if (FlexLibraryCore.getProject(container) != null)
								return true;
							return false;
						}
						return true;
					} 
					else 
					{
						IActionScriptProject flexProj = FlexProjectManager.getFlexProject(container);
						if (flexProj == null) {
							flexProj = FlexLibraryCore.getProject(container);
						}
						IContainer srcFolder = flexProj.getMainSourceContainer();
						// A project whose source container is the project root admits no folders
						// at all.
						if (srcFolder instanceof IProject) 
						{
							return false;
						} 
						else 
						{
							IContainer parent = srcFolder;
							while (parent != null
									&& parent.equals(container) == false) 
							{
								parent = parent.getParent();
							}
							if (parent != null && parent.equals(container)) 
							{
								return true;
							} 
							else 
							{
								return false;
							}
						}
					}
				}
			};
		}
		
        protected AppXMLCreator createAppXMLCreator() 
		{
        	// The descriptor path is derived from the main file path, and the new application ID
        	// is copied from the ID field.
        	AppXMLCreator axc = new AppXMLCreator(ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath()), getMainFileName(), getSDK(getMainFilePath()));
			axc.getModel().setAppId(appIDField.getValue());
			return axc;			
		}

		protected IFlexSDK getSDK(IPath file) 
		{
			// The SDK comes from the project of the wizard's main file, not from the file
			// argument.
			return ActionScriptCore.getProject(NewMXMLApplicationWizard.this.getMainFile()).getProjectSettings().getFlexSDK();			
		}

    }

}
