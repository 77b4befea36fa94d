/*
 * Builds the wizard that creates a new MXML component file, with a page where the user picks a
 * base component from the code model's visible component index. When the page is built or changed,
 * it reloads and sorts the base component list for the project that holds the chosen folder. It
 * also shows the size fields only for container components. On finish, the page turns the chosen
 * base component into the root tag, namespace and cursor position of the new file. After the base
 * wizard has created the file, a file placed in a library project has its class name added to that
 * project's include-classes list.
 */
package com.adobe.flexbuilder.editors.mxml.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.ui.dialogs.CodeModelProjectLoadDialog;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.editors.common.ui.wizards.Messages;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Adds MXML-specific help, page setup and post-creation library handling on top of the generic
 * new-Flex-file wizard.
 */
public class NewMXMLComponentWizard extends AbstractNewFlexFileWizard
{
	/******************************************************************
	 *                        Static Variables                        * 
	 ******************************************************************/

	static Class cachedClass;

	/******************************************************************
	 *                        Member Methods                          * 
	 ******************************************************************/
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls(Composite pageContainer)  
	{
		// Call the super version first, then set the help context ID.
        super.createPageControls(pageContainer);

        // The help context is attached to the whole page container, so it applies to every page
        // that super has just created inside it.
        PlatformUI
        .getWorkbench()
        .getHelpSystem()
        .setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLComponentWizard");         //$NON-NLS-1$
		
	}
	
 	/* (non-Javadoc)
 	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameTitle()
 	 */
 	protected String getFileTypeNameTitle() 
 	{
 		return MXMLMessages.getString( "NewMXMLComponentWizard.FileTypeNameTitle" ); //$NON-NLS-1$
 	}
 	
 	/* (non-Javadoc)
 	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameDescription()
 	 */
 	protected String getFileTypeNameDescription() 
 	{
 		return MXMLMessages.getString( "NewMXMLComponentWizard.FileTypeNameDescription" ); //$NON-NLS-1$
 	}

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createMainWizardPage(java.lang.String, org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected AbstractNewFlexFileWizardPage createMainWizardPage(
            String pageTitle,
            IStructuredSelection selection )
    {
    	// The page is given the folder from the selection; when the selection yields no container,
    	// setContainerFullPath is not called at all.
    	NewMXMLComponentWizardPage page = new NewMXMLComponentWizardPage( pageTitle, selection );
		IContainer container = getContainerFromSelection( selection );
		if (container != null)
			page.setContainerFullPath( container );
		return page;
    }
    
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#performFinish()
	 */
	public boolean performFinish()  
	{
		// The base wizard creates the file first, and its result is returned unchanged on every
		// path below; the rest only updates library settings.
		boolean retVal = super.performFinish();
		
		IPath filePath = getMainFilePath();
		if( filePath == null )
		{
			return retVal;
		}
		// getFileForLocation treats the path as a file-system location; if that finds nothing, the
		// path is retried as a workspace-relative full path.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation( filePath );
		if( file == null )
		{
			file = ResourcesPlugin.getWorkspace().getRoot().getFile( filePath );
		}
		if( file == null )
		{
			return retVal;
		}
		
		// Only library projects get the include-class update; for any other project the lookup
		// yields null and the result is returned as is.
		IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject( file );
		if( flexLibProject != null )
		{
			try
			{
				String className = FlexLibraryCore.getClassNameForFile( file );
				if( className != null && className.length() > 0 )
				{
					// The settings are edited on a clone and only take effect when written back
					// through setProjectDescription below.
					IMutableFlexLibraryProjectSettings projectSettings = flexLibProject.getFlexLibraryProjectSettingsClone();
					String[] includeClasses = projectSettings.getIncludeClasses();
					// Going through a HashSet means a class name that is already included is not
					// listed twice, but the original order of the array is not kept.
					Set set = new HashSet( Arrays.asList( includeClasses ) );
					set.add( className );
					
					includeClasses = (String[])set.toArray( new String[0] );
					projectSettings.setIncludeClasses( includeClasses );
					flexLibProject.setProjectDescription( projectSettings, null );
				}
			}
			catch( CoreException e )
			{
				// With assertions disabled, the exception is dropped and the wizard still reports
				// the base wizard's result.
				assert false : "Failed to auto-add file to include classes for library project."; //$NON-NLS-1$
			}
		}
		
		return retVal;
	}
	
	
    /*************************************************************************
     *
     *  Wizard Page
     *
     ************************************************************************/


	private class NewMXMLComponentWizardPage extends AbstractNewFlexFileWizardPage
    {
 	    /******************************************************************
 	     *                      Instance Variables                        * 
 	     ******************************************************************/
		
 	    private Label baseComponentLabel;
 	    /**
 	     * Items in this combo are the names from baseComponentList in the same order, so combo
 	     * index i always refers to baseComponentList[i].
 	     */
 	    private Combo baseComponentCombo;
 	    /**
 	     * Stays null until populateBaseComponents finds a project with a visible-component index.
 	     */
 	    private IClass[] baseComponentList = null;
		
		// cursor position after initial contents creation
		private int fCursorPosition = 0;

 	    /******************************************************************
 	     *                     Consructor                                 * 
 	     ******************************************************************/
    	
        /**
         * Constructor for NewMXMLComponentWizardPage.
         * @param selection
         */
        public NewMXMLComponentWizardPage(String pageName, 
				IStructuredSelection selection) 
        {
                super(pageName, selection);
        }

 	    /******************************************************************
 	     *                        Member Methods                          * 
 	     ******************************************************************/
        
		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#getFileExtension()
		 */
		protected String getFileExtension() {
			return "mxml"; //$NON-NLS-1$
		}
		
        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#getCursorPosition()
         */
        public int getCursorPosition() {
        	// Holds the offset computed during the last getFileContents call, so it is 0 until the
        	// contents have been generated.
        	return fCursorPosition;
        }

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#getFileContents()
		 */
		protected String getFileContents() {
			String tagName = baseComponentCombo.getText();
			
			// Typed text that matches an item exactly leaves the selection index at -1, so indexOf
			// recovers the item; -1 after that means a name not in the list.
			int selIndex = baseComponentCombo.getSelectionIndex();
			if ( selIndex == -1 )
				selIndex = baseComponentCombo.indexOf( tagName );
			
			String namespacePrefix;
			String namespaceURL;
			// A name not in the list gets the default namespace "*", with no prefix.
			if ( selIndex == -1 )
			{
				tagName = baseComponentCombo.getText();
				namespacePrefix = ""; //$NON-NLS-1$
				namespaceURL = "*"; //$NON-NLS-1$
			}
			else
			{
				IClass baseComponent = baseComponentList[selIndex];
				
				String asPackage = null;
				// The code model objects are read while holding its shared lock.
				synchronized ( CMFactory.getLockObject() )
				{
				    tagName = baseComponent.getName();
				    asPackage = baseComponent.getPackageName();
				}
	            // An empty or "*" package means a top-level class, so it is treated like an
	            // unlisted name.
	            if ( asPackage == null || asPackage.length() == 0 || asPackage.equals( "*" ) ) //$NON-NLS-1$
	            {
	                namespacePrefix = ""; //$NON-NLS-1$
	                namespaceURL = "*";
	            }
	            else if ( asPackage.equals("mx") || (asPackage.length() >= 3 && asPackage.startsWith("mx.")) )
	            {
					// Classes in the mx package or any of its sub-packages get the "mx" prefix and the MXML namespace.
					namespacePrefix = "mx"; //$NON-NLS-1$
	        		namespaceURL = "http://www.adobe.com/2006/mxml"; //$NON-NLS-1$
	            }
	            else
	            {
	                namespacePrefix = ""; //$NON-NLS-1$
	                // A class in package com.example gets xmlns="com.example.*" with no prefix.
	                namespaceURL = new StringBuffer( asPackage ).append( ".*" ).toString(); //$NON-NLS-1$
	            }
			}
            String namespaceAttr = "xmlns"; //$NON-NLS-1$
            // For prefix "mx" this gives the attribute name "xmlns:mx" and the tag prefix "mx:".
            if ( namespacePrefix.length() > 0 )
            {
            	namespaceAttr = new StringBuffer( namespaceAttr ).append( ":" ).append( namespacePrefix ).toString(); //$NON-NLS-1$
            	namespacePrefix = new StringBuffer( namespacePrefix ).append( ":" ).toString(); //$NON-NLS-1$
            }
			
            String extraAttrs = getExtraAttrs();
            // When the root tag is not in the MXML namespace, an xmlns:mx declaration is added as
            // well, so the mx prefix is still declared in the file.
            if ( ! namespaceURL.equals( "http://www.adobe.com/2006/mxml" ) ) //$NON-NLS-1$
            {
                String extraNamespace = " xmlns:mx=\"http://www.adobe.com/2006/mxml\""; //$NON-NLS-1$
				extraAttrs = new StringBuffer( extraNamespace ).append( extraAttrs ).toString();
            }
            String newLine = System.getProperty( "line.separator", "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            StringBuffer fileContents = new StringBuffer(
            		"<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$
            fileContents.append( newLine );
			// For Canvas in mx.containers this gives <mx:Canvas xmlns:mx="…"…>; for
			// com.example.Box it gives <Box xmlns="com.example.*" xmlns:mx="…"…>.
			fileContents.append( MessageFormat.format("<{0}{1} {2}=\"{3}\"{4}>", namespacePrefix, tagName, namespaceAttr, namespaceURL, extraAttrs) ); //$NON-NLS-1$
            fileContents.append( newLine );
			
            fileContents.append( FlexProjectCore.getDefault().getIndentString() );
            // The cursor is placed after the indent on the empty line between the opening and
            // closing tags, so the editor can start typing inside the root element.
            fCursorPosition = fileContents.length();
            
            fileContents.append( newLine );
			fileContents.append(MessageFormat.format("</{0}{1}>", namespacePrefix, tagName) ); //$NON-NLS-1$
			fileContents.append( newLine );
            
            // Store the layout preference before returning the file contents.
            MXMLPlugin.getDefault().getPreferenceStore().setValue("newCompLayout", layoutCombo.getText() );  //$NON-NLS-1$
			return fileContents.toString();
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#validateFileName(java.lang.String)
		 */
		protected String validateFileName(String filename) {
			// Uses the same static MXML file-name check that the wizard class provides.
			return AbstractNewFlexFileWizard.validateMXMLFileName(filename);
		}
		
		/* (non-Javadoc)
 	     * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#validatePage()
 	     */
 	    protected boolean validatePage()
 	    {
 	    	// Base-component and project checks run only when the inherited checks have already
 	    	// passed, so the earlier error message is kept.
 	    	boolean valid = super.validatePage();
 	    	if ( valid )
 	    	{
     	        String error = null;
                String baseComponent = baseComponentCombo.getText();
                // The three checks are tried in order: "" gives the empty error, "1Box" the
                // start-character error, and "My-Box" the general name error.
                if ( baseComponent.length() == 0 )
                    error = MXMLMessages.getString( "NewMXMLComponentWizard.EmptyBaseComponent" ); //$NON-NLS-1$
                else if ( baseComponent.charAt( 0 ) != '_' && ! Character.isLetter( baseComponent.charAt( 0 ) ) )
                    error = MXMLMessages.getString( "NewMXMLComponentWizard.BaseComponentNameStartError" ); //$NON-NLS-1$
                else if ( ! baseComponent.matches( "[_A-Za-z][_A-Za-z0-9]*" ) ) //$NON-NLS-1$
                    error = MXMLMessages.getString( "NewMXMLComponentWizard.BaseComponentNameError" ); //$NON-NLS-1$

                if ( error != null )
                {
                    valid = false;
                    setErrorMessage( error );
                }
 	    	}
 	    	
 	    	if ( valid )
 	    	{
				// The first segment of the container path is the project name, e.g. "/Proj/src"
				// gives "Proj".
				IPath containerFullPath = resourceGroup.getContainerFullPath();
				if( containerFullPath.segmentCount() > 0 )
				{
					String projectName = containerFullPath.segment(0);
					IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject( projectName );
					// An empty branch here accepts the project; anything that is not Flex-based,
					// or not found, falls into the error below.
					if( flexProject != null && flexProject instanceof IFlexBasedProject )
						; //parent class already checks for valid file name and field errors
					else
					{
						setErrorMessage( MXMLMessages.getString("NewMXMLComponentWizard.BadProjectType") ); //$NON-NLS-1$
						// Returns at once, so valid is never set for this case.
						return false;
					}
				}
 	    	}
 	    	
		    return valid;
 	    }
 	    


 	    /**
	 	 * Called by {@link AbstractNewFlexFileWizardPage}. Adds the base component, layout and size
	 	 * controls that are not present in {@link AbstractNewFlexFileWizardPage}.
	 	 * 
	 	 * @param parent - the composite to add new controls to
	 	 */
	 	protected void createExtraControls( Composite parent )
	 	{
	 		// A four-column grid holds the base component label and combo, then the layout label
	 		// and combo, side by side.
	 		Composite baseComponentGroup = new Composite( parent, SWT.NONE );
	 		GridLayout layout = new GridLayout( 4, false );
	 		layout.marginWidth = 0;
	 		layout.marginHeight = 0;
	 		baseComponentGroup.setLayout( layout );
	 		baseComponentGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
	 		
	        // create template label
	 		baseComponentLabel = new Label( baseComponentGroup, SWT.NONE );
	 		baseComponentLabel.setText( Messages.getString( "NewMXMLComponentWizard.baseComponent" ) ); //$NON-NLS-1$

	 		// add template items
	        baseComponentCombo = new Combo( baseComponentGroup, SWT.NONE );
	        baseComponentCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
	        // "Canvas" is shown as the default before the project's component list is loaded.
	        baseComponentCombo.setText( "Canvas" ); //$NON-NLS-1$
	        baseComponentCombo.setVisibleItemCount( 20 );
	        // Each edit of the combo text calls handleEvent, which in turn runs
	        // populateBaseComponents again.
	        baseComponentCombo.addListener( SWT.Modify, this );
	        
	        layoutComboLabel = new Label( baseComponentGroup, SWT.NONE );
	        layoutComboLabel.setText( Messages.getString( "NewMXMLApplicationWizard.LayoutComboLabel" ) ); //$NON-NLS-1$
	        // The layout label and combo are created hidden; the combo's text is still read when
	        // the file contents are generated.
	        layoutComboLabel.setVisible( false );
	         
	        layoutCombo = new Combo( baseComponentGroup, SWT.NONE );
	        layoutCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
	        layoutCombo.setVisibleItemCount( 3 );
	        layoutCombo.setVisible( false );
	        // Restores the layout value that getFileContents stored on the last finish.
	        String defaultLayout = MXMLPlugin.getDefault().getPreferenceStore().getString("newCompLayout"); //$NON-NLS-1$
	        layoutCombo.setText( defaultLayout );
	        
	        // The size group starts at 400 by 300, and updateSizeGroup decides whether it is
	        // shown.
	        sizeGroup = new SizeGroup( baseComponentGroup, "400", "300" ); //$NON-NLS-1$ //$NON-NLS-2$
	 	}
        
        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#createControl(org.eclipse.swt.widgets.Composite)
         */
        public void createControl( Composite parent )
        {
        	super.createControl( parent );
        	// The combo only exists after super.createControl has called createExtraControls, so
        	// the list is filled after that.
        	populateBaseComponents();
        }
                
        /**
         * Loads the project if needed and fills the base component combo with the
         * visible components of the project that contains the selected folder.
         */
        private void populateBaseComponents()
        {
            // Guards against calls made before createExtraControls has created the combo.
            if ( baseComponentCombo == null )
                return;
            
            IProject curProject = null;

            // findMember returns null when the container path does not exist yet, and then no
            // project is loaded or looked up.
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(getContainerFullPath());

            if (resource != null) {
            	org.eclipse.core.resources.IProject eclipseProject = resource.getProject();

            	// Make sure that the project gets loaded.
            	if( ! CMFactory.getRegistrar().isProjectRegistered(eclipseProject) )
            	{
            		// A progress dialog on the active shell loads an unregistered project into the
            		// code model before its index is read.
            		CodeModelProjectLoadDialog progressDialog = new CodeModelProjectLoadDialog(
            				MXMLPlugin.getDefault().getWorkbench().getDisplay().getActiveShell());
            		try {
            			progressDialog.runLoadProject(eclipseProject);
            		} 
            		catch (InvocationTargetException e) {
                        // A failed load is only logged; the project lookup below may then find no
                        // project, which leaves the list unchanged.
                        MXMLPlugin.log("Could not load project information", e); //$NON-NLS-1$
                    } 
            		catch (InterruptedException e) {
                        MXMLPlugin.log("Could not load project information", e); //$NON-NLS-1$
                    } 
            	}
            }

            synchronized (CMFactory.getLockObject())
            {
	            // The lookup goes through the container's file-system location.
	            curProject = resource != null ? CMFactory.getManager().getProjectForFile(resource.getLocation()) : null;

	            if ( curProject != null )
	            {
	                // The list is rebuilt only when the project changes, so typing in the combo
	                // does not re-query the index each time.
	                if ( curProject != lastProject )
	                {
	                    lastProject = curProject;
	                    IVisibleComponentIndex componentIndex = (IVisibleComponentIndex)curProject.getIndex("visibleComponent"); //$NON-NLS-1$
	                    if ( componentIndex != null )
	                    {
	                        IClass[] allComponents = componentIndex.getComponentClasses();
	                        // The index array is copied before sorting, so the array the index
	                        // returned is not reordered.
	                        baseComponentList = new IClass[allComponents.length];
	                        for ( int i = 0; i < allComponents.length; i++ )
	                            baseComponentList[i] = allComponents[i];
	                        
	                        Arrays.sort( baseComponentList, new Comparator() {
	                            // Sorting uses the simple class name, which is also the text shown
	                            // in the combo.
	                            public int compare( Object o1, Object o2 ) { return ((IClass)o1).getName().compareTo( ((IClass)o2).getName() ); }
	                        });
	                        
	                        // Removes the old items before the new ones are added; the typed text
	                        // in the combo is not cleared.
	                        baseComponentCombo.remove( 0, baseComponentCombo.getItemCount()-1 );
	                        for ( int i = 0; i < baseComponentList.length; i++ )
	                            baseComponentCombo.add( baseComponentList[i].getName() );
	                    }
	                }
	            }
                // Runs even when no project was found, passing null as the project.
                updateLayoutCombo( curProject, baseComponentCombo.getText() );
                updateSizeGroup( curProject );
             }       
        }
        
        private void updateSizeGroup( IProject project )
        {
            String tagName = baseComponentCombo.getText();
            
            int selIndex = baseComponentCombo.getSelectionIndex();
            if ( selIndex == -1 )
                selIndex = baseComponentCombo.indexOf( tagName );
            
            // A name that is not in the list hides the size fields.
            if ( selIndex == -1 )
    			sizeGroup.setVisible( false );
            else
            {
	            IClass baseComponent = baseComponentList[selIndex];
	            // Size fields are shown only for components that are instances of
	            // mx.core.Container.
	            sizeGroup.setVisible( baseComponent.isInstanceOf("mx.core.Container")); //$NON-NLS-1$
		    }
        }
        
        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#handleEvent(org.eclipse.swt.widgets.Event)
         */
    	public void handleEvent(Event event) 
    	{
    		super.handleEvent(event);
			// Every event handled by the page refreshes the component list and the visibility of
			// the layout and size controls.
			populateBaseComponents();
    	}
    }
}
