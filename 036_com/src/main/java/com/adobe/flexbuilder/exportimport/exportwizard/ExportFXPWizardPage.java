/*
 * Builds the wizard page that picks a Flex application or library project to export as an FXP or
 * FXPL archive, and shows the compilation-validation checkboxes. The export mode passed to the
 * constructor decides several things: the title, the description, whether the nested compatibility
 * checkbox appears, and whether unsaved files block the page. createControl lays out the inherited
 * project and destination controls and the options. When no project came from the selection, it
 * resolves a default project from the shared ExportModel, then installs a file filter in that
 * model. Checkbox listeners write their state straight into the model and re-run validatePage, so
 * the model tracks what the checkboxes show.
 */
package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.exportimport.ExportImportImages;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.exportimport.exportwizard.ExportFXPWizard.ExportMode;
import com.adobe.flexbuilder.exportimport.flashcatalyst.FCWorkflowUtility;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Wizard page for the Export FXP wizard
 * 
 */
public class ExportFXPWizardPage extends ExportWizardPage
{

	private ContainerCheckedTreeViewer fFilesTreeViewer;
	private Button fValidateCatalystCompilationButton;

	private static final String SETTINGS = ".settings";
	private static final String ASPROP = ".actionScriptProperties";
	private static final String FLEXPROP = ".flexProperties";
	private static final String PROJECTFILE = ".project";
	private static final String MODEL = ".model";
	private static final String LIBS = "libs";
	private static final String FXPPROPS = ".fxpProperties";
	private static final String FLEXLIBPROP = ".flexLibProperties";
	
	/**
	 * Names of project metadata entries that the model filter accepts whenever they sit directly
	 * in the project root, whatever the tree selection. The static block adds eight names, so the
	 * list grows past its initial capacity of one.
	 */
	private static List<String> skipList = new ArrayList<String>(1);
	static
	{
		skipList.add(SETTINGS);
		skipList.add(ASPROP);
		skipList.add(FLEXPROP);
		skipList.add(PROJECTFILE);
		skipList.add(MODEL);
		skipList.add(LIBS);
		skipList.add(FXPPROPS);
		skipList.add(FLEXLIBPROP);
	}
	
	/**
	 * The export mode for the wizard
	 */
	private ExportMode	exportMode;
	
	/*
	 * Create a new resources wizard page.
	 * 
	 * @param selection the current object selection
	 */
	public ExportFXPWizardPage(IStructuredSelection selection, ExportMode exportMode)
	{
		// Keep the project derived from the selection only if it is a Flex application or library
		// project; otherwise the page starts with no project.
		super(selection);
		if(!(fProject instanceof IFlexProject) && !(fProject instanceof IFlexLibraryProject))
			fProject = null;
		setImageDescriptor(FlexImageDatabase.getDescriptor(ExportImportImages.FC_EXPORT_IMAGE));
		this.exportMode = exportMode;
	}

	@Override
	protected String getPageTitle()
	{
		String title = "";
		
		// Only the mode that hides the compatibility option gets the plain FXP title; every other
		// mode uses the page title.
		if (exportMode == ExportMode.ALLFILES_NOCATALYST)
			title = Messages.getString("export.wizard.fxp.title");
		else
			title = Messages.getString("export.wizard.fxp.page.title");
		
		return title;
	}
	
	@Override
	protected String getPageDescription()
	{
		String description = "";
		// Only ALLFILES gets the description about exporting all files to a library; every other
		// mode gets the general one.
		if (exportMode == ExportMode.ALLFILES)
			description = Messages.getString("export.wizard.fxp.page.allfilestolibrary.desc");
		else
			description = Messages.getString("export.wizard.fxp.page.desc");
		
		return description;
	}

	@Override
	protected IProject[] getValidProjects()
	{
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<IProject> nonASProjects = new ArrayList<IProject>();
		for (int i = 0; i < projects.length; i++)
		{
			IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(projects[i]);
			// Offers plain Flex application projects and Flex library projects. AIR, multiplatform
			// and ActionScript-only projects, and projects the manager cannot resolve (null), are
			// left out.
			if (project != null && (validateFlexProjectType(project) || project instanceof FlexLibraryProject))
				nonASProjects.add(projects[i]);
		}
		return nonASProjects.toArray(new IProject[]{});
	}

	/**
	 * Ensures the project is a Flex project that is neither an AIR nor a multiplatform project
	 */
	private boolean validateFlexProjectType(IActionScriptProject project)
	{
		// An AIR or multiplatform project fails this test even when it is also a FlexProject.
		if (project instanceof FlexProject && !(project instanceof IApolloProject) && !(project instanceof IMultiPlatformProject))
			return true;
		
		return false;
	}
	
	/**
	 * Returns the Flex library projects of the workspace.
	 */
	protected IProject[] getValidLibraryProjects(){
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<IProject> nonASProjects = new ArrayList<IProject>();
		for (int i = 0; i < projects.length; i++)
		{
			IActionScriptProject project = null;
			project = FlexProjectManager.getActionScriptOrFlexProject(projects[i]);
			
			// Unlike getValidProjects, application projects are excluded here and only library
			// projects are kept.
			if (project != null && project instanceof FlexLibraryProject)
				nonASProjects.add(projects[i]);
		}
		return nonASProjects.toArray(new IProject[]{});
	}

	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		initializeDialogUnits(composite);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: each options row below puts an empty label in the first column and a
		// checkbox spanning the other two.
		composite.setLayout(new GridLayout(3, false));

		createProjectNameControls(composite);
		createDestinationControls(composite);
		createOptionsControls(composite);

		setControl(composite);

		// Runs after the controls exist but before initPathText and validatePage, so the default
		// project named in the model is used for the initial path and for the first validation.
		if (fProject == null && getModel().getDefaultProject() != null)
		{
			fProject = FlexProjectManager.getActionScriptOrFlexProject(getModel().getDefaultProject());
			
		}

		initPathText();
		setPageComplete(validatePage());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ExportProjectWizard");
		
		// Set the filter in the model
		setFilterForModel();
	}
	
	@Override
	protected IPath appendFileName(IPath p)
	{
		// For a project named Shop, a folder path p becomes p/Shop.fxp, or p/Shop.fxpl for a
		// library project.
		String fileExtension = ".fxp";
		if (fProject instanceof FlexLibraryProject)
			fileExtension = ".fxpl";
		
		p = p.append(fProject.getProject().getName() + fileExtension);
		return p;
	}

	private void setFilterForModel()
	{
		ExportModel model = getModel();
		model.setFilter(new FileFilter()
		{
			public boolean accept(File pathname)
			{
				// Metadata listed in skipList that sits directly in the project root is accepted
				// regardless of the tree's check state; the same name deeper in the project gets
				// no such exemption.
				if (new Path(pathname.getParent()).equals(fProject.getProject().getLocation()))
				{
					if (skipList.contains(pathname.getName())) return true;
				}
				// fProject and fFilesTreeViewer are read each time the filter runs, not when it is
				// installed. With no tree viewer every file passes; otherwise the workspace file
				// mapped from the absolute path must be checked.
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(pathname.getAbsolutePath()));
				if (fFilesTreeViewer == null || fFilesTreeViewer.getChecked(file)) return true;

				return false;
			}
		});
	}

	private void createOptionsControls(Composite parent)
	{
		// Add label
		new Label(parent, SWT.NONE);

		// Validate button
		final GridData buttonData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The blank label above fills column one, and spanning two columns fills the rest of the
		// three-column row.
		buttonData.horizontalSpan = 2;
		fValidateCompilationButton = new Button(parent, SWT.CHECK);
		fValidateCompilationButton.setText(Messages.getString("export.page.option.validate"));
		fValidateCompilationButton.setLayoutData(buttonData);
		// Starts from the model's value, which defaults to true.
		fValidateCompilationButton.setSelection(getModel().isValidatingCompilation());

		fValidateCompilationButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) 
			{ }
			public void widgetSelected(SelectionEvent e) 
			{
				boolean selected = fValidateCompilationButton.getSelection();
				getModel().setIsValidatingCompilation(selected);
				
				// Checking general validation enables and checks the compatibility box; unchecking
				// it disables and clears that box. The guard is needed because that checkbox
				// exists only when showCatalystCompilation is true.
				if (showCatalystCompilation())
				{
					fValidateCatalystCompilationButton.setEnabled(selected);
					fValidateCatalystCompilationButton.setSelection(selected);
					getModel().setIsValidatingCatalystCompilation(selected);
				}
				
				setPageComplete(validatePage());
			}
		});
		
		if (showCatalystCompilation())
		{
			// Add label
			new Label(parent, SWT.NONE);

			// Catalyst Check Button
			final GridData button2Data = new GridData(SWT.FILL, SWT.NONE, true, false);
			button2Data.horizontalSpan = 2;
			// Indented 16 pixels so it sits under the validation checkbox as a sub-option.
			button2Data.horizontalIndent = 16;
			fValidateCatalystCompilationButton = new Button(parent, SWT.CHECK);
			fValidateCatalystCompilationButton.setText(Messages.getString("export.page.option.validate.compatibility"));
			fValidateCatalystCompilationButton.setLayoutData(button2Data);
			boolean selected = fValidateCompilationButton.getSelection();
			boolean catalystSelected = getModel().isValidatingCatalystCompilation();
			// The compatibility box is checked only if both model flags start true. For example,
			// with validation false and compatibility true in the model, the box is set unchecked
			// and the model's compatibility flag becomes false. If compatibility starts false, the
			// box keeps its unchecked default.
			if (catalystSelected)
			{
				fValidateCatalystCompilationButton.setSelection(selected);
				getModel().setIsValidatingCatalystCompilation(selected);
			}

			fValidateCatalystCompilationButton.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e) 
				{ }
				public void widgetSelected(SelectionEvent e) 
				{
					boolean selected = fValidateCatalystCompilationButton.getSelection();
					getModel().setIsValidatingCatalystCompilation(selected);
	
					// Checking compatibility forces general validation on, in both the button and
					// the model; unchecking it leaves general validation unchanged.
					if (!fValidateCompilationButton.getSelection() && selected)
					{
						getModel().setIsValidatingCompilation(true);
						fValidateCompilationButton.setSelection(true);
					}
					
					setPageComplete(validatePage());
				}
			});

			// With no valid projects to export, the compatibility option is shown but cannot be
			// changed.
			if (fValidProjects.length == 0)
			{
				fValidateCatalystCompilationButton.setEnabled(false);
			}

		}

		// Likewise, the general validation checkbox is disabled when there is nothing to export.
		if (fValidProjects.length == 0)
		{
			fValidateCompilationButton.setEnabled(false);
		}
	}
	
	@Override
	public boolean validatePage()
	{
		boolean result = super.validatePage();

		if (!result)
			return false;

		// ALLFILES is never ALLFILES_NOCATALYST, so the compatibility checkbox exists whenever
		// this branch reads it. Unsaved editors in the project block the page only while
		// compatibility validation is checked.
		if (exportMode == ExportMode.ALLFILES && fValidateCatalystCompilationButton.getSelection())
		{
			if (FCWorkflowUtility.findUnsavedFilesForProject(fProject.getProject()))
			{
				setErrorMessage(Messages.getString("export.page.error.fxp.unsavedfiles"));//$NON-NLS-N$
				return false;
			}
		}

		return true;
	}
	
	protected void createDestinationControls(Composite parent)
	{
		createFXPLControls(parent);
	}
	
	public ArrayList<IResource> getCheckedResources()
	{
		// The checked elements of a ContainerCheckedTreeViewer can include containers; only IFile
		// entries are kept.
		Object[] checked = fFilesTreeViewer.getCheckedElements();
		ArrayList<IResource> resources = new ArrayList<IResource>();
		for (int i = 0; i < checked.length; ++i)
		{
			if (checked[i] instanceof IFile)
			{
				resources.add((IResource)checked[i]);
			}
		}
		return resources;
	}
	
	@Override
	protected void projectChanged()
	{
		// Only ALLFILES re-validates on a project change, because only that mode checks the
		// selected project's unsaved files.
		if (exportMode == ExportMode.ALLFILES)
		{
			setPageComplete(validatePage());
		}
	}
	
	private boolean showCatalystCompilation()
	{
		// True for every mode except ALLFILES_NOCATALYST.
		if (exportMode != ExportMode.ALLFILES_NOCATALYST)
			return true;
		
		return false;
	}
}
