package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.fxp.FXPException;
import com.adobe.flexbuilder.project.fxp.FXPProperties;
import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexBasedProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.ui.dialogs.PackageChooserDialog;
import com.adobe.flexbuilder.project.ui.dialogs.SourceFolderChooserDialog;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.refactoring.core.PackageFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * @purpose Controls importing a single or multiple projects from an archive
 */

public class ImportMethodControl extends Observable implements ModifyListener, Observer
{
	private static final String DEFAULT_INTO_EXISTING_PACKAGE_NAME = "library";
	private boolean bHasModifiedExtractLocation;
	private Button fNewProjectRadio;
	private Button fIntoExistingProjectRadio;
	private Button fOverwriteProjectRadio;
	private ComboViewer fProjectCombo;
	private String fProjectName;
	private Group fSingleImportGroup;
	private Composite fParentComposite;
	private Composite fMultipleImportComposite;
	private TableViewer fTableViewer;    
    public static final String COLUMN_PROJECT_NAME = "project";
    public static final String COLUMN_IMPORT_METHOD = "method";
    private static final int TABLE_COLUMN1_WIDTH = 220;
    private static final int TABLE_COLUMN2_WIDTH = 220;
    private static final int TABLE_INITIAL_HEIGHT = 150;
    private Color grayColor = null;
    private Color blackColor = null;
    // custom components for importing into existing project
    private Label fExistingSourceLabel;
    private Label fExistingSourceLocation;
	private Button fExistingSourceBrowseButton;
	private Label fExistingPkgLabel;
	private Text fExistingPkgText;    
	private Button fExistingPkgBrowseButton;
	// the source folder that this project shall be imported into
	private IContainer fImportIntoSourceFolder;
	// the package within the above source folder that the project will be imported into.
	private String fImportIntoPackage;
	private DirectoryFieldEditor fArchiveExtractFieldEditor;
	private Text fArchiveExtractText;
	private Label fArchiveExtractLabel;
	/**
	 * The workspace root location with a trailing separator, in OS form, computed once when the
	 * control is constructed.
	 */
	private final String fDefaultExtractLocation =  ResourcesPlugin.getWorkspace().getRoot().getLocation().addTrailingSeparator().toOSString();
	private Composite fNewProjectControlsComp;
	private ArchivedProjectImporter fImporter;
	/** 
	 * Fix unsupported fonts is only enabled for Catalyst projects.
	 */
	private Button fFixFontsButton;
	private Composite fOptionsComp;

	/**
	 * Constructor that creates all necessary controls
	 * 
	 * @param parent
	 * @param projectImporter
	 * @param monitor
	 */
	public ImportMethodControl(Composite parent, ArchivedProjectImporter projectImporter, IProgressMonitor monitor)
	{
		fParentComposite = parent;
		fImporter = projectImporter;
		createImportControls(parent, monitor);
	}
	
	/**
	 * Dispose of all dynamic control groups
	 */
	private void disposeControlGroups()
	{
		if (fSingleImportGroup != null)
		{
			fSingleImportGroup.dispose();
		}
		if (fOptionsComp != null)
		{
			fOptionsComp.dispose();
		}
		if (fMultipleImportComposite != null)
		{
			fMultipleImportComposite.dispose();
		}
	}
	
	/**
	 * Create the three import method controls (new project, import into existing project for Catalyst and Flex 3 > projects, and single project overwrite)
	 * 
	 * @param parent
	 * @param projectUUIDs
	 */
    private void createSingleImportControl(Composite parent, Map<String, String> projectUUIDs)
    {
		disposeControlGroups();
		// create the controls for importing one project at a time
		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		fileSelectionData.grabExcessHorizontalSpace = true;        	
		fSingleImportGroup = new Group(parent, SWT.NONE);
		fSingleImportGroup.setText(Messages.getString("import.page.importMethod"));
		fSingleImportGroup.setLayoutData(fileSelectionData);
		GridLayout fileSelectionLayout = new GridLayout();
		fileSelectionLayout.numColumns = 3;
		fileSelectionLayout.makeColumnsEqualWidth = false;
		fileSelectionLayout.marginWidth = 0;
		fileSelectionLayout.marginHeight = 0;
		fSingleImportGroup.setLayout(fileSelectionLayout);

		// Only the first key is read, which assumes the map holds exactly one entry in the
		// single-import case; an empty map throws ArrayIndexOutOfBoundsException before the null
		// check can help.
		fProjectName = projectUUIDs.keySet().toArray(new String[0])[0];
		if (fProjectName == null)
		{
			fProjectName = fImporter.getProjectName();
		}

		Composite projectControls = new Composite(fSingleImportGroup, SWT.NONE);
    	GridLayout projectControlsLayout = new GridLayout(3, false);
        projectControlsLayout.marginWidth = 0;
        projectControls.setLayout(projectControlsLayout);
        GridData projectControlsData = new GridData(GridData.FILL_HORIZONTAL);
        projectControlsData.horizontalSpan = 2;
        
        projectControls.setLayoutData(projectControlsData);       
        createNewProjectControls(projectControls);
        createIntoExistingProjectControls(projectControls);
        createOverwriteProjectControls(projectControls, projectUUIDs);
        
        // add any controls we want shown in the Catalyst import case (currently just fix
        // unsupported fonts)
        createCatalystOnlyControls(parent);
        
        initializeSingleProjectControlValues();
        setIntoExistingRadioEnablement();
        
        parent.getParent().layout();
        parent.getParent().redraw();             
    }
    
    private void createCatalystOnlyControls(Composite projectControls)
    {
    	// This is called whenever the single import controls are (re)initialized;
    	// canEnableFixFontEmbed() decides whether the options group is created or
    	// disposed for the currently selected archive.
    	if (canEnableFixFontEmbed())
    	{
    		// Reuses a live options group instead of stacking a second one on repeated refreshes;
    		// the checkbox is re-ticked each time.
    		if (fOptionsComp == null || fOptionsComp.isDisposed())
    		{
    		    fOptionsComp = new Composite(projectControls, SWT.NONE);
   		        GridLayout optionsCompLayout = new GridLayout();
   		        optionsCompLayout.marginTop = 5;
   		        optionsCompLayout.marginWidth = 0;
   		        optionsCompLayout.marginRight = 5;
   		        fOptionsComp.setLayout(optionsCompLayout);
    	    	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    	    	gridData.horizontalSpan = 2;
    		    fOptionsComp.setLayoutData(gridData);    		    

    		    // fix the fonts checkbox
	   		    Group optionsGroup = new Group(fOptionsComp, SWT.NONE);
	   		    GridLayout gridLayout = new GridLayout();
	   		    optionsGroup.setLayout(gridLayout);
	   		    optionsGroup.setText(Messages.getString("import.method.options.title"));
	   		    GridData optionsData = new GridData(SWT.FILL, SWT.FILL, true, false);
	   		    optionsGroup.setLayoutData(optionsData);
	   		    
	   		    fFixFontsButton = new Button(optionsGroup, SWT.CHECK);
	   			fFixFontsButton.setText(Messages.getString("import.method.options.fonts"));
	   			
	   			// notify observers whenever the user toggles the fix fonts option
	   			fFixFontsButton.addSelectionListener(new SelectionListener()
	   				{
	   				    public void widgetSelected(SelectionEvent e)
	   				    {
	   					    setChanged();
	   					    notifyObservers();
	   				    }
	   				    public void widgetDefaultSelected(SelectionEvent e)
	   				    {
	   				    }
	   				});
	   				
    		}	   		
    		fFixFontsButton.setSelection(true);
    	}
    	else
    	{
    		// The field is not cleared after disposal, so later code checks isDisposed() on the
    		// button.
    		if (fOptionsComp != null)
    		{
    			fOptionsComp.dispose();
    		}
    	}
        
        projectControls.getParent().layout();
        projectControls.getParent().redraw();
    }
    
    boolean isFixingFontEmbeds()
    {
    	if (fFixFontsButton != null && !fFixFontsButton.isDisposed())
    	{
    		if (fFixFontsButton.getSelection())
    			return true;
    	}
    	return false;
    }
    
    /**
     * Create the new project controls: the radio button and the "extract to" location field
     * 
     * @param projectControls
     */
	private void createNewProjectControls(Composite projectControls)
    {
    	fNewProjectRadio = new Button(projectControls, SWT.RADIO);
		GridData newProjectData = new GridData(SWT.NONE, SWT.NONE, false, true);
		newProjectData.horizontalSpan = 3;
		fNewProjectRadio.setLayoutData(newProjectData);

    	fNewProjectRadio.setText(Messages.getString("import.page.importMethod.newProject"));
		fNewProjectRadio.setSelection(true);
		
		// sub-composite to indent controls below the radio button
		fNewProjectControlsComp = new Composite(projectControls, SWT.NONE);
		GridData controlsData = new GridData(SWT.FILL, SWT.NONE, true, false);
		controlsData.horizontalSpan = 3;
		controlsData.horizontalIndent = 20;
		fNewProjectControlsComp.setLayoutData(controlsData);
        GridLayout controlsLayout = new GridLayout(1, false);
        controlsLayout.marginWidth = 0;
        fNewProjectControlsComp.setLayout(controlsLayout);
        
        // create a field editor for the directory location to extract to
		fArchiveExtractFieldEditor = new DirectoryFieldEditor("folderSelect", Messages.getString("import.page.extractTo"), fNewProjectControlsComp);
		fArchiveExtractLabel = fArchiveExtractFieldEditor.getLabelControl(fNewProjectControlsComp);
		fArchiveExtractText  = fArchiveExtractFieldEditor.getTextControl(fNewProjectControlsComp);
		// The text set just below replaces what this call wrote, and both writes detach the
		// listener while writing, so neither write marks the location as user-modified.
		resetExtractLocation();	
		// The project name is appended with no separator; fDefaultExtractLocation already ends in
		// one.
		String archiveExtractText = fDefaultExtractLocation;
		if (fImporter != null && fImporter.getProjectName() != null)
		{
			archiveExtractText += fImporter.getProjectName();		
		}
		setArchiveExtractTextSilently(archiveExtractText);
		fArchiveExtractFieldEditor.setChangeButtonText(Messages.getString("import.page.browse2"));
		
		// create a listener to update whenever the user selects to use the new project, into existing, or overwrite project radios
		fNewProjectRadio.addSelectionListener(new SelectionListener()
			{
			    public void widgetDefaultSelected(SelectionEvent e)
			    {
			    }
			    public void widgetSelected(SelectionEvent e)
			    {
			    	fProjectCombo.getCombo().setEnabled(false);
			    	setIntoExistingControlsEnabled(false);
			    	setExtractToControlsEnabled(true);				    	
			    }
			});
    }
    /**
	 * used to grey out the extract to text area when you are
	 * importing a project that already exists in the workspace
	 * and youve chosen "import-as-new-project"
	 * @param enable
	 */
	public void setNewProjectControlsEnabled( boolean enable )
	{
		fArchiveExtractFieldEditor.setEnabled(enable, fNewProjectControlsComp);
	}
	
	/**
	 * Set the field showing the location where the project will be extracted to.
	 */
	void setExtractToLocation(String location)
	{
		fArchiveExtractText.setText(location);
	}
	/**
	 * Get the field showing the location where the project will be extracted to.
	 *  @return location
	 */
	String getExtractToLocation()
	{
		if (fArchiveExtractText != null && !fArchiveExtractText.isDisposed()) {
			return fArchiveExtractText.getText();
		}
		return null;
	}

	/**
	 * @return The location to import the project into, i.e. MyFlexProject/src/com/ggg/library
	 */
	IPath getImportIntoLocation()
	{
		// Both the source folder and the package must be set before calling; either being null
		// fails here.
		return fImportIntoSourceFolder.getLocation().append(fImportIntoPackage);
	}
	/**
	 * @return The source folder to import the project into
	 */
	IContainer getImportIntoSourceFolder()
	{
		return fImportIntoSourceFolder;
	}

	/**
	 * @return The package path (using slashes instead of dots) to import the project into. i.e. "library"
	 */
	String getImportIntoPackage()
	{
		return fImportIntoPackage;
	}


    /**
     * Allow the user to import the archived project into an existing source root and package
     * of an existing Flex project
     * @param composite - parent composite
     */
	private void createIntoExistingProjectControls(Composite composite)
    {
    	fIntoExistingProjectRadio = new Button(composite, SWT.RADIO);
		GridData intoProjectData = new GridData(SWT.FILL, SWT.NONE, true, false);
		intoProjectData.horizontalSpan = 3;
		intoProjectData.verticalIndent = 4;
		fIntoExistingProjectRadio.setLayoutData(intoProjectData);
		fIntoExistingProjectRadio.setText(Messages.getString("import.page.importMethod.intoProject"));		
		fIntoExistingProjectRadio.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				setIntoExistingControlsEnabled(true);
				setExtractToControlsEnabled(false);					
				fProjectCombo.getCombo().setEnabled(false);
				
				setChanged();
				notifyObservers();
			}
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}                    	
		});
		
		
		// sub-composite to indent the project combo and the controls below
    	Composite controlsComp = new Composite(composite, SWT.NONE);
		GridData controlsData = new GridData(SWT.FILL, SWT.NONE, true, false);
		controlsData.horizontalSpan = 3;
		controlsData.horizontalIndent = 20;
    	controlsComp.setLayoutData(controlsData);
        GridLayout controlsLayout = new GridLayout(3, false);
        controlsLayout.marginWidth = 0;
        controlsComp.setLayout(controlsLayout);
        
        
        // Source folder to import into
        fExistingSourceLabel = new Label(controlsComp, SWT.LEFT);
        fExistingSourceLabel.setText(Messages.getString("import.page.importMethod.intoProject.source"));
        GridData sourceData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // set the width hint to line up with the widgets above it for a good appearance
        sourceData.widthHint = fArchiveExtractLabel.computeSize(-1, -1).x;
        fExistingSourceLabel.setLayoutData(sourceData);
        
        // This is just a label to show the user what the source location chosen is.
		// It's not an editable text box like "Extract to" above
        fExistingSourceLocation = new Label(controlsComp, SWT.LEFT);
        fExistingSourceLocation.setData("name", "existingSourceLocation");
        GridData sourceLocationData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// set the width hint to line up with the widgets above it for a good appearance
        sourceLocationData.widthHint = fArchiveExtractText.computeSize(-1, -1).x;
        fExistingSourceLocation.setLayoutData(sourceLocationData);
        
        // Browse button for the source location
        fExistingSourceBrowseButton = new Button(controlsComp, SWT.PUSH);
        fExistingSourceBrowseButton.setText(Messages.getString("import.page.browse1"));       
        fExistingSourceBrowseButton.setData("name", "existingSrcBrowseButton");
        GridData sourceBrowseData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        fExistingSourceBrowseButton.setLayoutData(sourceBrowseData);
        fExistingSourceBrowseButton.addSelectionListener(new SelectionListener()
        {
        	public void widgetDefaultSelected(SelectionEvent e)
        	{
        	}

        	public void widgetSelected(SelectionEvent e)
        	{
        		SourceFolderChooserDialog dialog = new SourceFolderChooserDialog(fParentComposite.getShell(), getModel());
        		// filter the source root list to only Flex projects
        		dialog.addProjectFilter(ContainerFilterFactory.getFlexProjectFilter());
        		if (dialog.open() == SourceFolderChooserDialog.OK)
        		{
        			Object result = dialog.getFirstResult();
        			if (result != null && result instanceof IContainer)
        			{        				
	    				if (result instanceof IProject)
	    				{
	    					IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject( (IContainer) result );
							// if arriving on project level, then pick the first source folder of it
	    					result = asProject.getSourceContainers()[0];
	    					
	    				}
	    				setImportIntoExistingFolder((IContainer) result);
	    				// Shows the model's root rather than the picked folder; getModel() sets
	    				// that root from the folder stored just above.
	    				fExistingSourceLocation.setText( formatSourceFolderString( getModel().getRoot() ) );
	    				fExistingPkgText.setFocus();
	    				setChanged();
	    				notifyObservers();
        			}
        		}	        		
        	}
        });
        
        
        // Label for the package part of the import-into section        
        fExistingPkgLabel = new Label(controlsComp, SWT.LEFT);
        fExistingPkgLabel.setText(Messages.getString("import.page.importMethod.intoProject.package"));
        GridData pkgLabelData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // set the width hint to line up with the widgets above it for a good appearance
        pkgLabelData.widthHint = fArchiveExtractLabel.computeSize(-1, -1).x;
        fExistingPkgLabel.setLayoutData(pkgLabelData);
        
        // Text box for the package of where to import into under the
        // above specified source folder.
        fExistingPkgText = new Text (controlsComp, SWT.BORDER );
        fExistingPkgText.setData("name", "existingPkgText");

        GridData pkgTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// set the width hint to line up with the widgets above it for a good appearance
        pkgTextData.widthHint = fArchiveExtractText.computeSize(-1, -1).x;
        fExistingPkgText.setLayoutData(pkgTextData);
        fExistingPkgText.addModifyListener(new ModifyListener()
        {
			public void modifyText(ModifyEvent e)
			{
				setImportIntoExistingPackage(fExistingPkgText.getText());
				setChanged();
				notifyObservers();
			}
        }	
        );
        
        // Browse button for the package location
        fExistingPkgBrowseButton = new Button(controlsComp, SWT.PUSH);
        fExistingPkgBrowseButton.setText(Messages.getString("import.page.browse2"));       
        fExistingPkgBrowseButton.setData("name", "existingPkgBrowseButton");
        GridData browseData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        fExistingPkgBrowseButton.setLayoutData(browseData);
        fExistingPkgBrowseButton.addSelectionListener(new SelectionListener()
        {
        	public void widgetDefaultSelected(SelectionEvent e)
        	{
        	}

        	public void widgetSelected(SelectionEvent e)
        	{
        		ActionScriptElementModel model = getModel();
        		PackageChooserDialog dialog = new PackageChooserDialog(fParentComposite
                                              .getShell(), model);
        		if (dialog.open() == PackageChooserDialog.OK)
                {
                    Object result = dialog.getFirstResult();
                    String packageName = "";
                    if (result != null && result instanceof PackageFolder)
                    {
                    	packageName = ((PackageFolder) result).getName();
                    }
                    setImportIntoExistingPackage(packageName);
                    fExistingPkgText.setText(packageName);
                }
        	}
        });
    }
    /**
     * Set any initial values for the import method controls ("import into existing" project controls).
     * By default we set the source folder to the first source folder of the first project.
     */
    void initializeSingleProjectControlValues()
    {
 	   if ( fExistingSourceLocation != null && fExistingPkgText != null &&
 		    !fExistingSourceLocation.isDisposed() && !fExistingPkgText.isDisposed() )
 	   {
 		   // getModel() may also pick a default source folder and package as a side effect.
 		   ActionScriptElementModel asModel = getModel();
 		   IActionScriptProject project = asModel.getActionScriptProject();
 		   if (project != null)
 		   {
 			   String containerPath = formatSourceFolderString( asModel.getRoot() );
 			   fExistingSourceLocation.setText(containerPath);
 		   }
		   // This null check comes after asModel has already been dereferenced above, so it never
		   // guards that earlier call.
		   if (asModel != null && asModel.getPackageName() != null &&
		   	   asModel.getPackageName().length() > 0 )
		   {
			   fExistingPkgText.setText(asModel.getPackageName());
		   }
 	   }
   }
   
   void setControlEnablement()
   {
 	   setIntoExistingRadioEnablement();
   }
    /**
     * Chop off the leading slash of a container and return as string
     * @param container
     * @return
     */
	private String formatSourceFolderString( IContainer container )
    {
    	String containerPath = container.getFullPath().toString();
    	// Workspace full paths start with '/', for example "/MyProj/src" is shown as "MyProj/src".
    	if (containerPath.startsWith( new Character('/').toString() ) )
    	{
    		containerPath = containerPath.substring(1);
    	}
    	return containerPath;
    }
    
    /**
     * Create the controls for replacing a workspace project with the same UUID.
     * 
     * @param projectControls
     * @param projectUUIDs
     */
    private void createOverwriteProjectControls(Composite projectControls, Map<String, String> projectUUIDs)
    {
		fOverwriteProjectRadio = new Button(projectControls, SWT.RADIO);
		GridData overwriteProjectData = new GridData(SWT.NONE, SWT.NONE, false, true);
		overwriteProjectData.horizontalSpan = 1;
		overwriteProjectData.verticalIndent = 4;
		fOverwriteProjectRadio.setLayoutData(overwriteProjectData);
		fOverwriteProjectRadio.setText(Messages.getString("import.page.importMethod.existingProject2"));
		
		// create a listener to select the single existing project in the combo box (if there is one) 
		// whenever the user selects to use the new project, into existing, or overwrite project radios
		fOverwriteProjectRadio.addSelectionListener(new SelectionListener()
			{
			    public void widgetDefaultSelected(SelectionEvent e)
			    {
			    }
			    public void widgetSelected(SelectionEvent e)
			    {
			    	// turn on combo box
			    	fProjectCombo.getCombo().setEnabled(true);
			    	// select first element
			    	fProjectCombo.getCombo().select(0);
			    	// reset extract field since it shouldn't be a choice (we're overwriting project)
			    	resetExtractLocation(); 
			    	setChanged();
			    	notifyObservers();
			    	setIntoExistingControlsEnabled(false);				    	
			    	setExtractToControlsEnabled(false);				    	
			    }
			});
		
		// need an inner-composite for the combo box and filler
		Composite overwriteSubComposite = new Composite(projectControls, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		overwriteSubComposite.setLayout(layout);
		overwriteSubComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		
		// create the combo box
		createProjectCombo(overwriteSubComposite, projectUUIDs.values().iterator().next());
		
		// add a filler widget below fExistingPkgBrowseButton
		Label filler = new Label(overwriteSubComposite, SWT.RIGHT);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = SWT.RIGHT;
		// subtract a small amount off the browse button width to line up with the other components
		data.widthHint = fExistingPkgBrowseButton.computeSize(-1, -1).x - 5;
		filler.setLayoutData(data);        	        	
    }
    
    /**
     * Return true if there is a matching FlexBase project with the same UUID in the workspace
     * @return
     */
    private boolean canEnableOverwriteRadio()
    {    	        	
    	// Reads only the first UUID, so this is meaningful in the single-import case; an empty map
    	// throws NoSuchElementException.
    	String projectID = fImporter.getProjectUUIDs().values().iterator().next();
		if (projectID != null && getProjectsWithUUID(projectID).length > 0)
		{
			return true;					
		}
        return false;
    }
    
    /**
     * Enable the fix font embeds check box only for Catalyst projects that are not
     * Flex library projects.
     */
    private boolean canEnableFixFontEmbed()
    {
    	// Only the authoring tool recorded in the archive's properties is checked.
    	try
    	{
    		final IPath sourcePath = fImporter.getSourcePath();
    		// Anything that is not a readable, valid archive disables the font option instead of
    		// throwing.
    		if (sourcePath == null || !FXPUtility.isValidFXP(sourcePath.toFile()))
    		{
    			return false;
    		}
    	    final FXPProperties fxpProperties = FXPUtility.getFXPProperties(sourcePath.toFile());      	
    	    String authoringTool = fxpProperties.getAuthoringTool();
    	    boolean isFlexLib = FXPUtility.hasFile(sourcePath.toFile(), FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
    	    // Library archives never qualify; the authoring tool must be exactly "Catalyst". A
    	    // null authoring tool throws NullPointerException, which is not caught here.
    	    if (isFlexLib || !authoringTool.equals("Catalyst"))
    	    {
    	    	return false;
    	    }
    	}
    	catch (FXPException e)
    	{
    		GlobalLog.log(e.getMessage(), e);
    		return false;
    	}
		catch (IOException e)
	   	{
			GlobalLog.log(e.getMessage(), e);
    		return false;
		}
		return true;
    }
    
    /**
     * Get the enabled state of the fix fonts checkbox. This lets 
     * the importer know if this option should be used for this import.
     * @return boolean Returns whether this option was enabled or not
     */
    public boolean isFixFontEmbedEnabled()
    {
    	if (fFixFontsButton != null && !fFixFontsButton.isDisposed())
    	{
    		// This reports whether the option is available, not whether it is ticked;
    		// isFixingFontEmbeds() reports the tick.
    		if (fFixFontsButton.isVisible() && fFixFontsButton.isEnabled())
    			return true;
    	}
    	return false;
    }
    
    /**
     * The import into existing project option is enabled based on 2 criteria: that (i) there are Flex-based
     * projects in the workspace, and that (ii) the archive contains at least one project that is not a
     * library project.
     * 
     * @return
     */
    private boolean canEnableIntoExistingRadio()
    {
    	boolean flexProjectsExist = false;
    	IActionScriptProject[] asProjects = FlexProjectManager.getActionScriptAndFlexProjects();
		for (IActionScriptProject asProject : asProjects)
		{
			if (asProject instanceof IFlexBasedProject)
			{
				flexProjectsExist = true;
				break;
			}
		}
		// Requires at least one Flex-based workspace project, and at least one archive entry whose
		// type flag is false, which is taken to mean not a library.
		if (flexProjectsExist &&
			fImporter.getProjectTypes().containsValue(new Boolean(false)))
		{    					
			return true;
		}
		return false;
    }
    
    /**
     * Set the enablement of the into-existing-project controls. Make sure
     * if there are no Flex projects in the workspace that this
     * option is greyed out. Also make sure if the chosen archive has
     * only library projects in it that this option is greyed out.
     */
    private void setIntoExistingRadioEnablement()
    {
    	// The name is misleading: true means the into-existing option may be offered.
    	boolean containsLibProject = canEnableIntoExistingRadio();
		fIntoExistingProjectRadio.setEnabled(containsLibProject);
		if (!containsLibProject)
		{
			setIntoExistingControlsEnabled(false);
		}
		else
		{
			setIntoExistingControlsEnabled(fIntoExistingProjectRadio.getSelection());
		}
    }
    /**
     * Build the model used by the source folder and package chooser dialogs
     * @return
     */
    private ActionScriptElementModel getModel()
    {
        ActionScriptClassModel model = new ActionScriptClassModel();
        Object o = null;
        
        // Only the first call, with no source folder chosen, resolves one from the workbench
        // selection or the default project; later calls reuse the stored folder.
        if (fImportIntoSourceFolder == null)
        {
	        	// Find the best project in which to open the Package Chooser dialog.
				// Assume that if something is selected in the navigator, it should be in it, if not, use the
				// default project.
	        	IProject project = null; 
				ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
				ISelection selection = selectionService.getSelection();
				
				// Only a single-element tree selection is examined; any other selection, including
				// a multi-selection, falls back to the default project.
				if (selection != null && selection instanceof TreeSelection && ((TreeSelection) selection).size() == 1)
				{
					Object treeSelection = ((TreeSelection) selection).getFirstElement();
					if (treeSelection instanceof IResource)
					{
						project = ((IResource)treeSelection).getProject();
					}
					else if (treeSelection instanceof IFlexPackageExplorerResource)
					{							
						IResource resource = ((IFlexPackageExplorerResource) treeSelection).getResource();
						if (resource != null)
						{
							project = resource.getProject();
						}
					}
				}
				else
				{
					project = EditorUtility.getDefaultEclipseProject(null);				
				}
	
				if (project != null)
				{
					
					o = FlexProjectManager.getActionScriptOrFlexProject(project);
					
					// If the resolved project is not Flex-based, the first Flex project in the
					// workspace is used instead; if there is none, the non-Flex project is kept.
					if (!(o instanceof FlexBasedProject))
					{
						IFlexProject[] flexProjects = FlexProjectManager.getFlexProjects();
						
						if (flexProjects.length > 0)
						{
							o = flexProjects[0];
						}
					}
					if (o != null)
					{
						IContainer[] sources = ((IActionScriptProject) o).getSourceContainers();
						
						// A project with no source containers leaves fImportIntoSourceFolder null,
						// so the model root is set to null.
						if (sources.length > 0)
						{
							fImportIntoSourceFolder = sources[0];
						}
						model.setRoot(fImportIntoSourceFolder);
						model.setEclipseProject(project);
					}
				}
        }
        else
        {        	
        	model.setEclipseProject(fImportIntoSourceFolder.getProject());
        	model.setRoot(fImportIntoSourceFolder);        	
        }
        
        // find a unique package to use as default
		if (o != null || (fImportIntoSourceFolder != null && fImportIntoPackage == null))
		{
			fImportIntoPackage = getValidPackageFromFilename();
		}
        
		// set a default package to use
		model.setPackageName(fImportIntoPackage);
		return model;
    }
    
    /**
     * Get a valid package to use when the package location text is either initialized
     * or browse button is pressed. This creates a package name based on the archive
     * name provided and checks for a unique package name in the chosen source folder.
     * If one of the same name exists, then an incremental number is appended to it 
     * until a legal value is found.
     */
    private String getValidPackageFromFilename()
    {
    	// The archive file name minus its extension, lower-cased, is the starting candidate. For
    	// example, "My App.fxp" becomes "my_app" after spaces are replaced.
    	String pkgName = fImporter.getSourcePath().removeFileExtension().lastSegment().toLowerCase();
    	// switch spaces for underscores
    	pkgName = pkgName.replace(' ', '_');
    	// make sure we're using as legal package name
    	String validateName = ActionScriptNameValidator.validatePackageName(pkgName);
		// A non-null result from the validator means the name is illegal; the fixed default is
		// then used and still goes through the uniqueness loop.
		if (validateName != null)
		{
			// fall back to the default package name; should be rare
			pkgName = DEFAULT_INTO_EXISTING_PACKAGE_NAME;
		}		
		// Appends or bumps a numeric suffix until no folder of that name exists under the chosen
		// source folder. For example, "photos" becomes "photos_1", then "photos_2". A name that
		// already ends in "_<digits>" has that number incremented rather than a second suffix
		// added. The loop needs fImportIntoSourceFolder to be non-null.
		while (fImportIntoSourceFolder.getFolder(new Path(pkgName)).exists() )
		{
			String numberAppendedPattern = ".*_[0-9]+";
			boolean matches = Pattern.matches( numberAppendedPattern, pkgName);
			if (matches)
			{
				int lastIndexOf = pkgName.lastIndexOf('_');
				// The regex guarantees digits after the last underscore, but a very long digit run
				// would make parseInt throw NumberFormatException.
				int suffix = Integer.parseInt( pkgName.substring(lastIndexOf + 1) );
				suffix++;
				pkgName = pkgName.substring(0, lastIndexOf + 1) + suffix;
			}
			else
			{
				pkgName = pkgName + "_1";
			}
		}
		return pkgName;
    }
    
    /**
     * Save the chosen source folder
     * @param sourceContainer
     */
    private void setImportIntoExistingFolder( IContainer sourceContainer )
    {
    	fImportIntoSourceFolder = sourceContainer;
    }
    /**
     * Save the specified package name, with dots converted to slashes.
     * @param packageName - i.e. com.mycompany.src (not slashes to separate directories)
     */
    private void setImportIntoExistingPackage(String packageName)
    {    	        	
    	//TODO - does the package name need to be legalized/trimmed?
    	fImportIntoPackage = packageName.replace('.', '/');
    }
    
    /**
     * Set the enabled state of the "fix unsupported fonts" control, if it exists.
     */
    private void setFixFontEmbedsEnabled(boolean isEnabled)
    {
    	if (fFixFontsButton != null &&
    		!fFixFontsButton.isDisposed())
    	{
    		fFixFontsButton.setEnabled(isEnabled);
    	}
    }
   
    
    private void setExtractToControlsEnabled( boolean enabled )
    {
    	Color c = enabled ? blackColor : grayColor;    	
    	fArchiveExtractFieldEditor.setEnabled(enabled, fNewProjectControlsComp);
    	fArchiveExtractText.setForeground(c);
    	fArchiveExtractLabel.setForeground(c);             
    }
    
    /**
     * Set whether the controls for importing into an existing project are enabled
     * @param enableFlag
     */
    private void setIntoExistingControlsEnabled( boolean enableFlag )
    {
    	Color c = enableFlag ? blackColor : grayColor; 
    	fExistingSourceLabel.setEnabled(enableFlag);
    	fExistingPkgLabel.setEnabled(enableFlag);
    	fExistingSourceBrowseButton.setEnabled(enableFlag);
		fExistingPkgBrowseButton.setEnabled(enableFlag);
		fExistingPkgText.setEnabled(enableFlag);
		fExistingSourceLabel.setForeground(c);
    	fExistingPkgLabel.setForeground(c);
    	fExistingSourceLocation.setForeground(c);
    }
    
    /**
     * Create the controls for importing multiple projects
     * 
     * @param parent
     * @param projectUUIDs
     * @param projectTypes
     */
    private void createMultipleImportControl(Composite parent, Map<String, String> projectUUIDs, Map<String, Boolean> projectTypes)
    {
    	disposeControlGroups();
		fMultipleImportComposite = new Composite(parent, SWT.NONE);
		GridData tableCompositeData = new GridData (GridData.FILL_BOTH);
		tableCompositeData.heightHint = TABLE_INITIAL_HEIGHT;
		tableCompositeData.grabExcessVerticalSpace = true;
		fMultipleImportComposite.setLayoutData(tableCompositeData);
		GridLayout tableLayout = new GridLayout();
		tableLayout.numColumns = 1;
		tableLayout.makeColumnsEqualWidth = false;
		tableLayout.marginWidth = 0; 
		tableLayout.marginHeight = 0;
		fMultipleImportComposite.setLayout(tableLayout);
		
		Table table = new Table(fMultipleImportComposite, SWT.SINGLE | SWT.RADIO | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLayout(new GridLayout(2, true));
		GridData tableData = new GridData (GridData.FILL_BOTH);
		tableData.grabExcessVerticalSpace = true;

		table.setLayoutData(tableData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// create the columns
		TableColumn col1 = new TableColumn(table, SWT.LEFT);
		col1.setText(Messages.getString("import.method.projectNameColumn"));
		col1.setWidth(TABLE_COLUMN1_WIDTH);
		col1.setResizable(false);
		
		TableColumn col2 = new TableColumn(table, SWT.LEFT);
		col2.setWidth(TABLE_COLUMN2_WIDTH);
		col2.setText(Messages.getString("import.method.importMethodColumn"));
		col2.setResizable(false);
		
		fTableViewer = new TableViewer(table);
	    // Assign the column properties
		fTableViewer.setColumnProperties(new String[] {COLUMN_PROJECT_NAME, COLUMN_IMPORT_METHOD });
		// Create the cell editors/modifiers
		ImportMethodCellModifier modifier = new ImportMethodCellModifier(fTableViewer);
		// update ourselves when the user makes a selection in the table
		modifier.addObserver(this);
        // Set the editor and modifier for entire table
		fTableViewer.setCellModifier(modifier);
        fTableViewer.setCellEditors(modifier.getCellEditors());
		
        fTableViewer.setContentProvider(new IStructuredContentProvider()
		{
			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}

			public Object[] getElements(Object inputElement)
			{
				return (Object[]) inputElement;
			}
		});
		
		fTableViewer.setLabelProvider(new ImportFXPMultiProjectTableLabelProvider());
		setTableViewerInput(projectUUIDs, projectTypes);
		fMultipleImportComposite.layout();
		fMultipleImportComposite.redraw();
        
        parent.getParent().layout();
        parent.getParent().redraw();           
    }
    
    private void setTableViewerInput( Map<String, String> projects, Map<String, Boolean> projectTypes )
    {
    	// The array size follows the map size, and items are filled in that map's key iteration
    	// order.
    	ImportFXPProjectItem[] items = new ImportFXPProjectItem[projects.size()];
		
    	int i=0;
    	for (Iterator<String> iterator = projects.keySet().iterator(); iterator.hasNext();)
		{
			String projectName = iterator.next();
			String projectUUID = projects.get(projectName);
			// Every project name in the UUID map must also appear in projectTypes; a missing entry
			// causes a NullPointerException on unboxing.
			boolean isLibraryProject = projectTypes.get(projectName).booleanValue();
			items[i] = new ImportFXPProjectItem(isLibraryProject, projectName, projectUUID);
			i++;
		}
    	fTableViewer.setInput(items);    	
    }
    
    /**
     * Create either single or multiple import controls.
     * 
     * @param parent
     * @param monitor
     */
    private void createImportControls(Composite parent, IProgressMonitor monitor)
    {
		// Progress units here and in projectChanging are reported against the caller's monitor;
		// they add up to 100 for a freshly built control.
		monitor.worked(25);
		
		if (grayColor == null)
		{
			// These colours are created once and released in dispose().
			grayColor = new Color( Display.getCurrent(), new RGB(128, 128, 128)); 
		}
	
		if (blackColor == null)
		{
			blackColor = new Color(Display.getCurrent(), new RGB(0, 0, 0));
		}
		
		Map<String, String> projectUUIDs = fImporter.getProjectUUIDs();
		Map<String, Boolean> projectTypes = fImporter.getProjectTypes();
        

		// A single project builds or refreshes the radio-button form; any other count builds or
		// refreshes the table. An existing group is refreshed in place rather than rebuilt.
		if (projectUUIDs.size() == 1)
		{
			// this is the single import case
			if (fSingleImportGroup != null && !fSingleImportGroup.isDisposed())
			{
				fProjectName = projectUUIDs.keySet().iterator().next();
				setControlsEnabled(true);
				setProjectComboInput(projectUUIDs.values().iterator().next());
				initializeSingleProjectControlValues();
				createCatalystOnlyControls(parent);
				setControlEnablement();
			}
			else
			{
				// foundSameProject is computed but not read afterwards in this method.
				boolean foundSameProject = false;
				String projectUUID = projectUUIDs.values().iterator().next();
				IActionScriptProject[] allProjects = FlexProjectManager.getActionScriptAndFlexProjects();
				for( int i=0; i < allProjects.length && !foundSameProject; i++ )
				{
					if ( allProjects[i].getProjectSettings().getProjectUUID().equals(projectUUID) )
					{
						foundSameProject = true;
					}
				}
				
				// it's possible that the last time this was called it was multi import and
				// now it's not so be sure to clean up multi-import controls if they exist
				if (fMultipleImportComposite != null && !fMultipleImportComposite.isDisposed())
				{
					fMultipleImportComposite.dispose();
				}
				createSingleImportControl(parent, projectUUIDs);				
				monitor.worked(25);
	
				fProjectName = projectUUIDs.keySet().toArray(new String[0])[0];
			}
			
		}
        // this is the multiple import case
		else
		{
			if (fMultipleImportComposite != null && !fMultipleImportComposite.isDisposed())
			{
				setTableViewerInput(projectUUIDs, projectTypes);
				setControlsEnabled(true);
			}
			else
			{
				createMultipleImportControl(parent, projectUUIDs, projectTypes);
				monitor.worked(25);
			}
		}
		resetExtractLocation();
	
		fParentComposite.layout();
        fParentComposite.redraw();
		setChanged();
    	notifyObservers();

    }
    
    public void resetControl()
    {
    	// Disposing the control groups does not null their fields, so later checks depend on
    	// isDisposed() rather than on null.
    	disposeControlGroups();
    	bHasModifiedExtractLocation = false;
    }
    
    public void projectChanging(IProgressMonitor monitor)
    {
    	if (monitor == null)
    	{
    		monitor = new NullProgressMonitor();
    	}
		monitor.worked(50);
		
    	Map<String, String> projectUUIDs = fImporter.getProjectUUIDs();    	
    	// A null or empty map means the archive holds no projects; the dynamic controls are
    	// disposed rather than rebuilt.
    	if (projectUUIDs == null || projectUUIDs.size() == 0)
    	{
    		// No projects found in the archive - nothing to import.
        	resetControl();
    		monitor.worked(25);
    	}
    	else
    	{    	    	
    		createImportControls(fParentComposite, monitor);
    	}
    }

	private void createProjectCombo(Composite parentComposite, String projectUUID)
	{
		// Create a combo viewer with a default selection
		fProjectCombo = new ComboViewer(parentComposite, SWT.READ_ONLY | SWT.BORDER);
		GridData comboData = new GridData(SWT.FILL, SWT.FILL, true, true);
		comboData.horizontalSpan = 1;
		comboData.verticalAlignment = SWT.CENTER;
		GridLayout comboLayout = new GridLayout();
		comboLayout.marginWidth = 0;
		fProjectCombo.getCombo().setLayout(comboLayout);
		fProjectCombo.getCombo().setLayoutData(comboData);
		fProjectCombo.setLabelProvider(new WorkbenchLabelProvider());
		fProjectCombo.setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				return (Object[]) inputElement;
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}
		});

		fProjectCombo.addSelectionChangedListener( new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				setChanged();
				notifyObservers();
			}
		});
			
		setProjectComboInput( projectUUID );
	}
	
	private IProject[] getProjectsWithUUID(String projectUUID)
	{
		ArrayList<IProject> projects = new ArrayList<IProject>();
		IActionScriptProject[] allProjects = FlexProjectManager.getActionScriptAndFlexProjects();
		for( int i=0; i < allProjects.length; i++ )
		{
			// A project whose settings report a null UUID causes a NullPointerException here;
			// matching is exact string equality.
			if ( allProjects[i].getProjectSettings().getProjectUUID().equals(projectUUID) )
			{
				projects.add( allProjects[i].getProject() );
			}
		}
		
		return projects.toArray(new IProject[0]);
	}
	
	private void setProjectComboInput(String projectUUID)
	{
		IProject[] p = getProjectsWithUUID(projectUUID);
		fProjectCombo.setInput(p);
		
		// With no matching projects, the overwrite option is cleared and locked. Otherwise the
		// radio is enabled, but the combo stays disabled until the radio itself is chosen.
		if (p.length == 0)
		{
			fOverwriteProjectRadio.setSelection(false);
			fOverwriteProjectRadio.setEnabled(false);		
			fProjectCombo.getCombo().setEnabled(false);
		}
		else
		{
			fOverwriteProjectRadio.setEnabled(true);
			fProjectCombo.getCombo().setEnabled(false);
		}
	}
	
	void setControlsEnabled( final boolean isEnabled )
	{
		// The body runs later on the UI thread, so callers must not rely on the enablement having
		// changed when this method returns; every widget is null- or dispose-checked again inside
		// because the controls may have been rebuilt or disposed in the meantime.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				boolean controlsWereEnabled = fNewProjectRadio != null && !fNewProjectRadio.isDisposed() && fNewProjectRadio.isEnabled();
				if (fNewProjectRadio != null && !fNewProjectRadio.isDisposed())
				{
		            boolean enableFixFontEmbeds = isEnabled && canEnableFixFontEmbed();
					boolean enableOverwrite = isEnabled && canEnableOverwriteRadio();
					boolean enableIntoExisting = isEnabled && canEnableIntoExistingRadio();
	
					// these enable the "new project" and "into project" radios when there is
		            // a Flex (except for library) project in the workspace.
					fNewProjectRadio.setEnabled(isEnabled);
					fOverwriteProjectRadio.setEnabled(enableOverwrite);
					fIntoExistingProjectRadio.setEnabled(enableIntoExisting);		
					
					// Every call resets the selection to "new project", so any radio choice the
					// user made before the controls were re-enabled is lost.
					fNewProjectRadio.setSelection(true);
					fIntoExistingProjectRadio.setSelection(false);
					fOverwriteProjectRadio.setSelection(false);
                    setExtractToControlsEnabled(isEnabled);
                    setIntoExistingControlsEnabled(enableIntoExisting);
                    setFixFontEmbedsEnabled(isEnabled);
                    // The second call overrides the first, so the fix-fonts checkbox ends up
                    // enabled only when the controls are enabled and the archive qualifies for
                    // font fixing.
                    setFixFontEmbedsEnabled(enableFixFontEmbeds);
                    
					// The overwrite radio was just cleared, so this condition always holds here,
					// and the combo below is always left disabled after this runs.
					if (!controlsWereEnabled || !fOverwriteProjectRadio.getSelection())
					{
						fOverwriteProjectRadio.setSelection(false);
					}
					// enable the combo only when the "Overwrite Project" ( ) button is checked
					if (fOverwriteProjectRadio.getSelection() && fOverwriteProjectRadio.isEnabled())
					{
			            fProjectCombo.getCombo().setEnabled(true);
					}
					else
					{
						fProjectCombo.getCombo().setEnabled(false);
					}                        
				}           	

				if (fTableViewer != null && !fTableViewer.getTable().isDisposed())
				{
					fTableViewer.getTable().setEnabled(isEnabled);
					if (!isEnabled)
					{
						// when disabling, turn everything off and turn font color gray as well
						fTableViewer.getTable().deselectAll();
						fTableViewer.getTable().setForeground(grayColor);
					}
					else
					{
						// turn font color black when the table is enabled
						fTableViewer.getTable().setForeground(blackColor);                    	
					}
				}
			}
		});
	}    
	
	/**
	 * @purpose Using information from the import method controls, create descriptions of what to do
	 * 
	 * @return ImportDecisions
	 */
	ImportDecisions getImportDecisions()
	{
		ImportDecisions importDecisions = new ImportDecisions();
		
		// The overwrite radio is the marker for single-import mode. While it exists, the table
		// branch is never reached, even if both were ever created.
		if (fOverwriteProjectRadio != null && !fOverwriteProjectRadio.isDisposed())
		{
			if (fNewProjectRadio.getSelection())
			{
				importDecisions.addImportAsNewProject(fProjectName);
			}
			else if (fIntoExistingProjectRadio.getSelection())
			{
				importDecisions.addImportIntoExisting(fProjectName, fImportIntoSourceFolder, fImportIntoPackage);
			}
			else if (fOverwriteProjectRadio.getSelection())
			{
				// Assumes the overwrite radio is only selectable when the combo has a selection;
				// an empty selection gives a null project here.
				StructuredSelection selection = (StructuredSelection) fProjectCombo.getSelection();			
				IProject project = (IProject) selection.getFirstElement();
				IActionScriptProject existingFlexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				// Only checked when assertions are enabled; otherwise a non-Flex-based project
				// fails at the cast below.
				assert existingFlexProject instanceof IFlexBasedProject;
				importDecisions.addImportAsReplacement( fProjectName, (IFlexBasedProject) existingFlexProject);
			}
		}
		else if (fTableViewer != null && !fTableViewer.getTable().isDisposed())
		{
			ImportFXPProjectItem[] input = (ImportFXPProjectItem[]) fTableViewer.getInput();
			for (int i = 0; i < input.length; i++)
			{
				ImportFXPProjectItem item = input[i];
				String projectName = item.projectName;
				
				IFlexBasedProject decision = null;
				// A row whose current choice carries a project becomes a replacement; every other
				// row is imported as a new project.
				if ((input[i]).getCurrentChoice().project != null)
					decision = (input[i]).getCurrentChoice().project;
				if (decision != null)
				{
					importDecisions.addImportAsReplacement(projectName, decision);
				}
				else
				{
					importDecisions.addImportAsNewProject(projectName);
				}
			}
			return importDecisions;
		}
        return importDecisions;
	}
	
	/**
	 * @return - Are any of the projects being imported an overwrite?
	 */
	boolean isOverwriting() 
	{
		if (getImportDecisions().getProjectReplacements().size() > 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * @return True if importing a new project
	 */
	boolean isImportingNew()
	{
		if (fNewProjectRadio != null && !fNewProjectRadio.isDisposed() && fNewProjectRadio.getSelection() )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * @return True if importing into existing SDK project's source folder
	 */
	boolean isImportingIntoExisting()
	{
		if (fIntoExistingProjectRadio != null && !fIntoExistingProjectRadio.isDisposed() && fIntoExistingProjectRadio.getSelection() )
		{
			return true;
		}
		return false;
	}
	
	/** 
	 * @return Are all projects being imported overwrites?
	 */
	boolean isOverwritingAllProjects() 
	{
		ImportDecisions decisions = getImportDecisions();		
		// This is also true when there are no decisions at all, since both counts are zero.
		if (decisions.size() == decisions.getProjectReplacements().size())
		{
			return true;
		}
		return false;
	}
	
	void dispose()
    {
    	disposeControlGroups();
    	if (fNewProjectRadio != null) 
    		fNewProjectRadio.dispose();
    	if (fIntoExistingProjectRadio != null) 
	    	fIntoExistingProjectRadio.dispose();
    	if (fArchiveExtractFieldEditor != null) 
    		fArchiveExtractFieldEditor.dispose();
    	if (fOverwriteProjectRadio != null) 
    		fOverwriteProjectRadio.dispose();
    	if (fProjectCombo != null && fProjectCombo.getCombo() != null) 
    		fProjectCombo.getCombo().dispose();
    	if (fTableViewer != null) 
    		fTableViewer.getControl().dispose();
    	if (blackColor != null)
    		blackColor.dispose();
    	if (grayColor != null) 
    		grayColor.dispose();
    }
	/**
	 * Detaches this listener while writing the text, so programmatic updates do not set
	 * bHasModifiedExtractLocation or push a destination to the importer twice.
	 */
	private void setArchiveExtractTextSilently(String text)
	{
    	fArchiveExtractText.removeModifyListener(this);
    	fArchiveExtractText.setText(text);
    	fArchiveExtractText.addModifyListener(this);
	}
	/**
	 * Only edits to the extract-to field count as a user change; the flag is what
	 * hasModifiedExtractToLocation() reports.
	 */
	public void modifyText(ModifyEvent e)
	{
		if (e.getSource() == fArchiveExtractText)
    	{
			bHasModifiedExtractLocation= true;
			fImporter.setDestinationFolder(new Path(fArchiveExtractText.getText()));    		
			setChanged();
    		notifyObservers();
    	}
    }
	boolean hasModifiedExtractToLocation()
	{
		return bHasModifiedExtractLocation;
	}
	
	/**
	 * Compute the default extract-to location from the importer's source archive, show it,
	 * and pass the resulting location on to the importer.
	 */
	void resetExtractLocation()
	{
		if (fArchiveExtractText == null || fArchiveExtractText.isDisposed())
		{
			return;
		}
		try {
			IPath sourcePath = fImporter.getSourcePath();
			File sourceFXP = sourcePath.toFile();
			// A missing archive falls back to the bare workspace location, and the field stays
			// editable.
			if (sourceFXP == null || !sourceFXP.exists())
			{
				setArchiveExtractTextSilently(fDefaultExtractLocation);
				fArchiveExtractText.setEnabled(true);
			}
			else
			{
				Path fullPath = null;
				if (FXPUtility.isValidFXP(sourceFXP))
				{
					// we know which project this will be extracted to, so set still the text box so that the user may optionally
					// override the default location specified above
					if (ImportWizardPage.numProjectsInFXP <= 1)
					{
						// Get the name for the eclipse project
						String desiredName = new Path(sourceFXP.getAbsolutePath()).removeFileExtension().lastSegment().toString();
						String existingProjectName = FXPUtility.getProjectName(sourceFXP);
						desiredName = AbstractProjectImporter.createCompliantProjectName(desiredName, existingProjectName);
				        // check that the name we're going to import as is not in use. The format of the input file shouldn't matter
				        String availableName = ProjectImportUtility.getAvailableProjectName(new Path(fDefaultExtractLocation), desiredName, true);
						fullPath = new Path(fDefaultExtractLocation + File.separator + availableName);
						fArchiveExtractText.setEnabled(true);
					}
					else
					{
						// we can't choose a name for the extract to location if there are multiple projects, use default directory
						fullPath= new Path(fDefaultExtractLocation);
						fArchiveExtractText.setEnabled(false);
					}
				}
				else
				{
		            // user can choose the folder for non-FXP archives; use the project name if known
					fArchiveExtractText.setEnabled(true);
		        	String name = fImporter.getProjectName();
		        	if (name != null)
		        	{
		    			fullPath = new Path(fDefaultExtractLocation + File.separator + name);
		    		}
		        	else
	        		{
		        		fullPath = new Path(fDefaultExtractLocation);
	        		}
				}
				setArchiveExtractTextSilently(fullPath.toOSString());
			}
		}
		catch (FXPException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			if (fImporter != null)
			{
				fImporter.setDestinationFolder(new Path(fArchiveExtractText.getText())); 
			}
		}		
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// forward changes from observed objects (e.g. the table cell modifier) to our observers
		setChanged();
		notifyObservers();
	}

	public void setImporter(ArchivedProjectImporter importer)
    {
    	fImporter = importer;
    }

	public String getDefaultExtractToLocation()
    {
		return fDefaultExtractLocation;
    }
}
