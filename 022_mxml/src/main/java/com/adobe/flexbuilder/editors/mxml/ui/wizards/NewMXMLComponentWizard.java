/*
 * Creates a new MXML component file whose root tag is the base component chosen in the layout
 * control. The generated text is an XML declaration followed by that root tag with its namespace
 * declaration and an empty indented line where the cursor is placed. Validation requires a Flex or
 * Flex library project, a well-formed base component name and a Flex-based project. performFinish
 * turns workspace auto build off while the file is created, adds the new class to a library
 * project's include-classes list, and then restores auto build.
 */
package com.adobe.flexbuilder.editors.mxml.ui.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.common.ui.project.utils.MXMLComponentControl;
import com.adobe.flexbuilder.editors.common.ui.project.utils.MXMLComponentControl.TagInfo;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewMXMLComponentWizard extends AbstractNewFlexFileWizard
{
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createPageControls(Composite)
	 */
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);

		// Set the context sensitive help for the widgets on this page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLComponentWizard"); //$NON-NLS-1$
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameDescription()
	 */
	protected String getFileTypeNameDescription()
	{
		return MXMLMessages.getString("NewMXMLComponentWizard.FileTypeNameDescription");	       //$NON-NLS-1$
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameTitle()
	 */
	protected String getFileTypeNameTitle()
	{
		return MXMLMessages.getString("NewMXMLComponentWizard.FileTypeNameTitle");       //$NON-NLS-1$
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createMainWizardPage(String, IStructuredSelection)
	 */
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		NewMXMLComponentWizardPage page = new NewMXMLComponentWizardPage(pageName, selection);
		
		// When the selection yields a container, the page starts with that container as its target
		// path.
		IContainer container = getContainerFromSelection(selection);
		
		if (container != null)
			page.setContainerFullPath(container);

		return page;
	}
	
	protected class NewMXMLComponentWizardPage extends AbstractNewFlexFileWizardPage
	{
		/**
		 * Initialize the cursor position
		 */
		private int fCursorPosition = 0;		
		
		public NewMXMLComponentWizardPage(String pageName, IStructuredSelection selection)
		{
			super(pageName, selection);
		}

		protected String getFileExtension()
		{
			return "mxml"; 
		}
		
		public int getCursorPosition()
		{
			return fCursorPosition;
		}

		protected String getFileContents()
		{
	        TagInfo tagInfo = componentControl.getTagInfo();
            
            String namespaceAttr = "xmlns"; //$NON-NLS-1$

            // With an empty prefix the root tag is unprefixed and declares a default namespace
            // through plain xmlns; otherwise the prefix gains a trailing colon so one format
            // string serves both cases.
            if (tagInfo.namespacePrefix.length() > 0)
            {
	            namespaceAttr += ":" + tagInfo.namespacePrefix; //$NON-NLS-1$
	            tagInfo.namespacePrefix += ":";         //$NON-NLS-1$
            }
            
            String extraAttrs = getExtraAttrs();
            
            // A base component outside the mxml namespace also gets an mx declaration. Example:
            // prefix local and URI * give <local:Foo xmlns:local="*" xmlns:mx="...">.
            if (tagInfo.namespaceURL.equals("http://www.adobe.com/2006/mxml") == false) //$NON-NLS-1$
            {	            	
	            String extraNamespace = " xmlns:mx=\"http://www.adobe.com/2006/mxml\""; //$NON-NLS-1$
	            extraAttrs = extraNamespace + extraAttrs;
            }
            
        	// The platform line separator is used, with "\n" if the property is absent.
        	String newLine = System.getProperty("line.separator", "\n");         //$NON-NLS-1$ //$NON-NLS-2$
                                    
            StringBuffer fileContents = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$
        	fileContents.append(newLine);
        	fileContents.append(MessageFormat.format("<{0}{1} {2}=\"{3}\"{4}>", //$NON-NLS-1$
        			new Object[] { tagInfo.namespacePrefix, tagInfo.name, namespaceAttr, tagInfo.namespaceURL, extraAttrs}));
         	fileContents.append(newLine);
         	String indentStr = FlexProjectCore.getDefault().getIndentString();
         	fileContents.append(indentStr);
         	// The offset counts every character written so far, so with a two-character separator
         	// each line break adds two.
         	fCursorPosition = fileContents.length();
         	fileContents.append(newLine);
        	fileContents.append(MessageFormat.format("</{0}{1}>", new Object[] {tagInfo.namespacePrefix, tagInfo.name})); //$NON-NLS-1$
            fileContents.append(newLine);     
            
            // Layout prefs are saved whenever contents are generated, not only on finish.
            componentControl.savePrefs();
			
			return fileContents.toString();
		} 
		
		protected String validateFileName(String filename)
		{
			return validateMXMLFileName(filename);
		}
		
		protected boolean validatePage()
		{
			String message;
			// Each check runs only while valid is still true, so the first failure's message is
			// the one left shown.
			boolean valid = super.validatePage();

			if (valid)
			{
				IPath containerFullPath = resourceGroup.getContainerFullPath();
				if (containerFullPath.segmentCount() > 0) 
				{
					String projectName = containerFullPath.segment(0);
					IFlexProject flexProj = FlexProjectManager.getFlexProjectByName(projectName);
					if (flexProj == null) {
						IFlexLibraryProject flexLib = FlexLibraryCore.getFlexLibraryProjectByName(projectName);
						if (flexLib == null) {
							message = MessageFormat.format(MXMLMessages.getString("NewMXMLComponentWizard.flexProjectRestriction"), //$NON-NLS-1$
															new String[] {getFileTypeName()});
							setErrorMessage(message);
							valid = false;
			            }
		            }						
				}				
			}	 
			
			// Base component names must be non-empty, start with a letter or underscore, and
			// contain only letters, digits and underscores. Example: "2Box" fails the start check,
			// "My-Box" fails the pattern, and "_Box1" passes.
			if (valid && componentControl.getBaseComponentValue() != null)
			{
				String baseComponent = componentControl.getBaseComponentValue();
				
				String error = null;
				
				if (baseComponent.length() == 0)
				{
					error = MXMLMessages.getString("NewMXMLComponentWizard.EmptyBaseComponent");
				}
				else if (baseComponent.charAt(0) != '_' &&
						 Character.isLetter(baseComponent.charAt(0)) == false)
				{
					error = MXMLMessages.getString("NewMXMLComponentWizard.BaseComponentNameStartError");
				}
				else if (baseComponent.matches("[_A-Za-z][_A-Za-z0-9]*") == false)
				{
					error = MXMLMessages.getString("NewMXMLComponentWizard.BaseComponentNameError");
				}

				if (error != null)
				{
					valid = false;
					setErrorMessage(error);					
				}
			}
			
			if (valid && resourceGroup != null) 
			{
				IPath containerFullPath = resourceGroup.getContainerFullPath();
				if (containerFullPath.segmentCount() > 0) 
				{
					String projectName = containerFullPath.segment(0);
					IActionScriptProject flexProj = FlexProjectManager.getActionScriptOrFlexProject(projectName);
					// A project that is neither missing nor Flex-based, such as a plain
					// ActionScript project, is rejected here.
					if (flexProj == null || !(flexProj instanceof IFlexBasedProject)) 
					{
						setErrorMessage(MXMLMessages.getString("NewMXMLComponentWizard.BadProjectType"));
						valid = false;
					}						
				}				
			}
			
			return valid;
		}
		
        protected String getFileTypeName()
        {
        	return MXMLMessages.getString("NewMXMLComponentWizard.mxmlComponents");	       	    //$NON-NLS-1$
        }			
        
        protected void createExtraControls(Composite parent)
        {
	        componentControl = new MXMLComponentControl(true, true, 
	                					MXMLPlugin.getDefault().getPreferenceStore(), 
	                					"newCompLayout") //$NON-NLS-1$
			{

				protected IProject getCurrentProject() 
				{
					// The project is resolved from the page's container path on every call, giving
					// null when no workspace member matches.
					IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(NewMXMLComponentWizardPage.this.getContainerFullPath());
					if (resource != null)
						return resource.getProject();
					else
						return null;
				}

	        };
	        componentControl.createControl(resourceGroup.getResourceNameComposite());
        }

        public void createControl(Composite parent)
        {
            super.createControl(parent);
            populateExtraControls();
        }
        
        protected void populateExtraControls()
        {
            componentControl.populateBaseComponents();
        }

	}
	
	public boolean performFinish()
	{
		boolean wasAutoBuild = false;
		try
		{
			// setAutoBuild returns the previous setting; if it throws, wasAutoBuild stays false
			// and auto build is not switched back on afterwards.
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);        
		}
		catch (CoreException e)
		{
		}
		
		boolean retVal = super.performFinish();
		
		IFile file = getMainFile();
		if (file != null)
		{
			// Only files in Flex library projects get their class added to the include-classes
			// list.
			IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(file);
			if (flexLibProject != null)
			{
	            try
				{
		            String className = FlexLibraryCore.getClassNameForFile(file);
		            if (className != null && className.length() > 0)
		            {
		            	IMutableFlexLibraryProjectSettings projectSettings = flexLibProject.getFlexLibraryProjectSettingsClone();
			            String[] includeClasses = projectSettings.getIncludeClasses();
			            // Going through a HashSet drops duplicates, so a class already listed is
			            // not added twice, but the list order is not kept.
			            Set set = new HashSet(Arrays.asList(includeClasses));
			            set.add(className);
			            includeClasses = (String[])set.toArray(new String[0]);
			            projectSettings.setIncludeClasses(includeClasses);
			            flexLibProject.setProjectDescription(projectSettings, null);
		            }
				}
				catch (CoreException e)
				{
	            	// A failure only trips the assertion when assertions are enabled; otherwise it
	            	// is ignored and finishing continues.
	            	assert(false) : "Failed to auto-add file to include classes for library project."; //$NON-NLS-1$
				}
	 		}
		}
		
		// Restore auto build even when no file was created.
		if (wasAutoBuild)
		{
			// Auto build is switched back on only if it was on before, and a failure to do so is
			// ignored.
			try
			{
				FlexProjectUI.setAutoBuild(true);
			}
			catch (CoreException e)
			{
			}
		}
		
		// The superclass result is returned whatever happened with include classes or auto build.
		return retVal;
	}
}
