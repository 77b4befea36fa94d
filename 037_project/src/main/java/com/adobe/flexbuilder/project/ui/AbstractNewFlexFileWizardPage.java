package com.adobe.flexbuilder.project.ui;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.dialogs.PackageChooserDialog;
import com.adobe.flexbuilder.project.ui.dialogs.SourceFolderChooserDialog;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersLabelProvider;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;
import com.adobe.flexbuilder.util.FileCreator;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.refactoring.core.PackageFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractNewFlexFileWizardPage extends FlexBuilderWizardPage implements Listener
{
	protected IFile newFile;
	protected IContainerFilter containerfilter;
	
	public AbstractNewFlexFileWizardPage(String pageName, IStructuredSelection selection, IContainerFilter filter)
	{
		super(pageName);
		// The page starts incomplete; it only becomes complete once validatePage succeeds after a
		// change.
		setPageComplete(false);
		this.containerfilter = filter;
	}
	
	protected NewFlexFileWizardExtensionRegistry extensionRegistry = new NewFlexFileWizardExtensionRegistry();
	
	protected IWizard delegator; 
	
	public void setDelegator(IWizard delegator)
	{
		this.delegator = delegator; 
	}
	
	
	/**
	 * This method is called from the NewFlexFileWizard. It adds any extended
	 * pages to the base class.
	 */
	
	public void addPageExtensions(Wizard wizard){
		
			//create the array of extensions 
			NewFlexFileWizardExtensionRegistry.Extension[] exts = extensionRegistry.getExtensions(); 
			
			//iterate over extensions and add those who have the same wizard class name
			for (int i = 0; i < exts.length; i++){
				// Same class-name match as in getExtendedPagesForSelectedProject, but without the
				// nature check, so every page of a matching extension is added to the wizard.
				if (exts[i].getWizardClass().equals(delegator.getClass().getName())){
					//add any pages that are extended for this wizard
					IWizardPage[] pages = exts[i].getPages(); 
					for (int j=0; j < pages.length; j++){
						wizard.addPage(pages[j]);
					}
				}
			}
		}
	
	/**
	 * If the file name does not end with the extension that this class supports,
	 * the extension is appended. An extension that only differs in case is
	 * replaced.
	 * @param fileName The compunit name. This may or may not have the extension appended.
	 * @return The compunit name that is gaurenteed to have the extension as a part of the name
	 */
	protected String addExtensionIfNecessary(String fileName) {
		String fileExtension = getFileExtension();
		// Only an exact, case-sensitive suffix match leaves the name unchanged; otherwise the
		// extension is always appended.
		if (!fileName.endsWith(fileExtension)) {
			if (fileName.toLowerCase().endsWith(fileExtension.toLowerCase())) {
				// Same extension in a different case, e.g. "Main.MXML" for ".mxml": strip the
				// existing suffix so the result is "Main.mxml" rather than "Main.MXML.mxml".
				fileName = fileName.substring(0, fileName.length() - fileExtension.length());
			}
			fileName += fileExtension;
		}
		return fileName;
	}

	/**
	 * Creates and returns the File that represents the newly created
	 * mainCompilationUnit. This method uses the IPath of the File because this
	 * can be a path to a file that doesn't exist.
	 */
	public IFile createMainFile() {
		// The file is created at most once per page; later calls return the cached file, so
		// repeated finish or open requests do not try to create it again.
		if (newFile != null)
			return newFile;
		FileCreator creator = new FileCreator(getMainFilePath(), getInitialContents());
		IFile result = null;
		try {
			// Failures are reported to the user here and null is returned, so callers must treat
			// null as "creation failed, message already shown".
			result = creator.create(getContainer(), false);
		} catch (FileCreator.FileCreatorException e) {
			// A CoreException cause carries an IStatus, which ErrorDialog can show in full; other
			// causes only have a message, so they are also logged.
			if (e.getCause() instanceof CoreException) {
				ErrorDialog.openError(getContainer().getShell(), Messages.getString("NewFlexFileWizardCreationPage.errorTitle"), null,
						((CoreException)e.getCause()).getStatus());
			} else {
				MessageDialog.openError(getContainer().getShell(), Messages.getString("NewFlexFileWizardCreationPage.errorTitle"), e.getCause().getMessage());
				FlexBuilderProjectUI.log(e.getLocalizedMessage(), e);
			}
			return null;
		}
		// newFile stays null when creation returns null, so a later call retries creation instead
		// of returning a stale result.
		if (result != null) {
			newFile = result;
		}
		return result;
	}

	/**
	 * Returns the file extension the file being created must have, including
	 * the "." (dot). 
	 * @return the file extension the file being created must have, including
	 * the "." (dot). 
	 */
	protected String getFileExtension() {
		return getModel().getFileExtension();
	}

	protected IContainer getLegalRoot(IResource resource)
	{
		IContainer root = EditorUtility.getRoot(resource);
		
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
		if (asProject != null)
		{
			IContainer sourceContainer = asProject.getMainSourceContainer();
			// When the resource's root is the project itself but the project has a separate main
			// source folder, the source folder is used as the root so that packages are computed
			// relative to it.
			if (root instanceof IProject && root != sourceContainer)
			{
				root = sourceContainer;
			}
		}
		return root;
	}
	
	/**
	 * Get a root from the provided IStructuredSelection. This will never return
	 * a workspace root.
	 */
	protected IContainer getLegalRoot(IStructuredSelection selection) {
		IContainer root = null;
		Object selectionObject;
		Iterator it = selection.iterator();
		// Only the first selected element decides the root; an empty selection yields null.
		if (it.hasNext()) {
			selectionObject = it.next();
			// Non-resource selections, such as navigator elements, are resolved through their
			// IResource adapter; an element with no adapter leaves the root null.
			if ((!(selectionObject instanceof IResource)) && (selectionObject instanceof IAdaptable)) {
				IResource resource = ((IAdaptable)selectionObject).getAdapter(IResource.class);
				if (resource != null) {
					root = getLegalRoot(resource);
				}
			} else if (selectionObject instanceof IResource) {
				IResource resource = (IResource)selectionObject;
				root = getLegalRoot(resource);
			}
		}
		return root;
	}
	
	public String getMainFileName() {
		return getModel().getFileName();
	}

	/**
	 * Returns the full IPath for this file. 
	 */
	public IPath getMainFilePath() {
		return getModel().getFilePath();
	}
	
	private IProject selectedEclipseProject;
	
	public IProject getSelectedEclipseProject() {
		return selectedEclipseProject;
	}
	
	protected void setSelectedEclipseProject(IProject eclipseProject) {
		selectedEclipseProject = eclipseProject;
	}
	
	public com.adobe.flexbuilder.codemodel.project.IProject getSelectedProject() {
		IProject eclipseProject = getSelectedEclipseProject();
		if (eclipseProject == null)
		{
			return null;
		}
		com.adobe.flexbuilder.codemodel.project.IProject curProject = null;
		// Code model lookups are made while holding the shared code model lock.
		synchronized (CMFactory.getLockObject()) {
			curProject = CMFactory.getManager().getProjectFor(eclipseProject);
		}
		
		return curProject; 
	}
	
	/**
	 * Retuns the selected project and makes sure that its "loaded" through the
	 * code model load service.
	 */
	protected IActionScriptProject getSelectedActionScriptProject() {
		IProject eclipseProject = getSelectedEclipseProject();
		// The project is loaded into the code model before use so that later class lookups see its
		// definitions.
		CMLoadServiceProvider.getLoadService().loadProject(eclipseProject,
			FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
		IActionScriptProject asProject = ActionScriptCore.getProject(eclipseProject);
		assert asProject != null : "Only ActionScript projects should be selectable in wizard";
		return asProject;
	}

	/**
	 * Initializes the model from the initial selection and the legal root
	 * derived from it.
	 */
	protected void init(IStructuredSelection selection) {
		initFromSelection(selection, getLegalRoot(selection));
	}

	/**
	 * Check the qualified name of the compunit
	 */
	protected boolean isCheckQualifiedName() {
		return true;
	}
	
	/**
	 * Returns <code>true</code> if the compunit exists already.
	 */
	protected boolean isResourceAlreadyExists() {
		// The folder is the file path minus its last segment, e.g. "/proj/src/a/b/Foo.as" gives
		// "/proj/src/a/b".
		return isResourceAlreadyExists(getMainFilePath().removeLastSegments(1), getMainFileName(), true);
	}
	
	protected boolean isResourceAlreadyExists(IPath folderPath, String fileName, boolean isError) {
		return isResourceAlreadyExists(folderPath, fileName, isError, isCheckQualifiedName());
	}
	
	/**
	 * Returns <code>true</code> if the compunit exists already.
	 */
	protected boolean isResourceAlreadyExists(IPath folderPath, String fileName, boolean isError, boolean checkQualifiedName) {
		
			String alreadyExistFileName = null ;
			IResource[] filesInDestinationFolder = (IResource[]) null;
			//Collect the files of the destination folder
			try
			{
				
				IProject selectedProject = getSelectedEclipseProject();
			
				// The project root is not an IFolder, so its members are read from the project
				// itself instead of through getFolder.
				if(selectedProject != null && folderPath.equals(selectedProject.getFullPath()))
				{
					filesInDestinationFolder = getSelectedEclipseProject().members();
				}
				else
				{
					IFolder destinationFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(folderPath);
			
					// A folder that does not exist yet has no members; the check then falls
					// through to the qualified name lookup only.
					if(destinationFolder != null && destinationFolder.exists()) 
						filesInDestinationFolder  = destinationFolder.members();
					
				}
			}
			catch(CoreException e)
			{
				// A failure to list members is logged and treated as "no file found", so the
				// qualified name check below still runs.
				FlexBuilderProjectUI.log("Exception occured while retrieving the files of destination folder", e);				
			}
		
			if(filesInDestinationFolder != null)
			{
				for(IResource file : filesInDestinationFolder) {
					// The comparison ignores case, so "foo.as" counts as a clash with an existing
					// "Foo.as".
					if (file.getName().equalsIgnoreCase(fileName))
					{
						//Found the file, exit
						alreadyExistFileName = file.getName();
						break;
					}
				}	
			}
			
			// A class with the same qualified name anywhere in the project also counts as
			// existing, even if it lives in a different source folder; its file name is reported
			// in the message.
			if(alreadyExistFileName == null && checkQualifiedName)  {
				IClassDefinition c = null;
				synchronized ( CMFactory.getLockObject( ) )
				{
					c = getIClass(getModel().getQualifiedName());
				}
				if (c != null) {
					alreadyExistFileName = new Path(c.getContainingFilePath()).lastSegment();
				}
			}
			if (alreadyExistFileName != null) {
				String message = Messages.format("AbstractNewFlexFileWizard.NameExistsError", new String[] {alreadyExistFileName}); //$NON-NLS-1$
				// isError chooses between blocking the page with an error and only showing a
				// warning; true is returned in both cases.
				if (isError)
					setErrorMessage(message);
				else
					setMessage(message, IMessageProvider.WARNING);
				return true;
			}
			return false;
	}

	protected IClassDefinition getIClass(String className) {
		// Without a project there is no code model index, so every class lookup returns null.
		if (getModel().getEclipseProject() != null)
		{			
			com.adobe.flexbuilder.codemodel.project.IProject projectFor = CMFactory.getManager()
				.getProjectFor(getModel().getEclipseProject());
			if ( projectFor != null )
			{
				// The index is looked up by the key "className"; when the project has no such
				// index, no class is found.
				IClassNameIndex cIndex = (IClassNameIndex) projectFor.getIndex("className");
				if (cIndex != null)
				{
					return cIndex.getByQualifiedName(className);
				}
			}
		}
		return null;
	}

	public void handleEvent(Event event) {
		setPageComplete(validatePage());
	}
	
	protected abstract ActionScriptElementModel getModel();
	
	
	protected InputStream getInitialContents() {
		try
		{
			// The contents are written as UTF-8; the platform default charset is used only if
			// UTF-8 is reported as unsupported.
			return new ByteArrayInputStream(getFileContents().getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			return new ByteArrayInputStream(getFileContents().getBytes());
		}
	}
	
	/*
	 * Returns the cursor position in the new file; the start of the file by default.
	 */	 
	public int getCursorPosition()
	{
		// Subclasses can override this to place the cursor at an offset inside the generated
		// contents.
		return 0;
	}
	
	public IWizardPage getNextPage() {
		// The next page is the first extension page that applies to the selected project; with
		// none, this page is the last one.
		IWizardPage[] pages = getExtendedPagesForSelectedProject();
		
		//if there are no extensions for this page, return null
		if(pages == null || pages.length ==0){
			//there are no pages! 
			return null;
		}else{
			return pages[0]; 
		}
	}
	
	/*
	 * This method searches for extensions defined for this wizard class and
	 * returns all the pages from the extensions applicable to the selected project. 
	 */
	public INewFlexFileWizardExtendedPage[] getExtendedPagesForSelectedProject(){
		// create a collection of pages that is returned
		IProject project = getSelectedEclipseProject();
		ArrayList<INewFlexFileWizardExtendedPage> pages = new ArrayList<INewFlexFileWizardExtendedPage>();

		// only include pages for certain extensions. If no extension points
		// exist, or the page does not have the appropriate nature, return an
		// empty array. No pages will be added if you're not using the
		// appropriate nature, or extension point.
		if (project != null) {
			// create the array of extensions
			NewFlexFileWizardExtensionRegistry.Extension[] extensions = extensionRegistry.getExtensions();

			// iterate over extensions and add those who have the same wizard
			// class name
			for (int i = 0; i < extensions.length; i++) {
				NewFlexFileWizardExtensionRegistry.Extension extension = extensions[i];
				// Extensions are matched to the delegating wizard by its fully qualified class
				// name, so setDelegator must be called before pages are requested.
				if (extension.getWizardClass().equals(delegator.getClass().getName())) {
					// for this extension make sure the user is in the appropriate project
					try {
						// Extension pages are only offered when the selected project has the
						// nature the extension declares.
						if (project.hasNature(extension.getNatureID())) {
							for (int j = 0; j < extension.getPages().length; j++) {
								pages.add(extension.getPages()[j]);
							}
						}
					} catch (CoreException e) {
						// A nature check that fails is logged and that extension is skipped; other
						// extensions are still considered.
						FlexBuilderProjectUI.log("Exception calling hasNature on project selected in new file wizard", e);
					}
				}
			}
		}
		return pages.toArray(new INewFlexFileWizardExtendedPage[pages.size()]);
	}	
	
	/*
	 * Return the contents of the file to create. 
	 */
	protected abstract String getFileContents();

	// --- Validation -----------------------------------------------------------------------------
	protected abstract String validateFileName(String fileName);
	
	protected void selectedPackageChanged() {
		setPageComplete(validatePage());
	}

	protected void sourceFolderChanged() {
		setPageComplete(validatePage());
	}
	
	protected void filenameChanged() {
		setPageComplete(validatePage());
	}

	protected boolean validatePackageName() {
		if (fPackageName == null)
			return true;

		String pText = fPackageName.getText();

		// A non-empty package name must be valid; an empty one (the default package) only triggers
		// a warning if the validator returns one.
		if (pText.length()>0) {
				String packageError = ActionScriptNameValidator.validatePackageName(pText);
				if (packageError != null) {
					setErrorMessage(packageError);
					return false;
				}
		} else {
			String packageWarning = ActionScriptNameValidator.warnPackageName(pText);
			if (packageWarning != null) {
				setMessage(packageWarning, IMessageProvider.WARNING);
			} 
		}
			
		// check for virtual folders which are not supported.
		if(getModel().getPackageName().length() > 0) {
			IPath folderPath = getModel().getFolderPath();			
			IPath folderLocation = ResourcesPlugin.getWorkspace().getRoot().getFolder(folderPath).getLocation();
			// location is null for virtual folders:
			if(folderLocation == null) {
				setErrorMessage(Messages.format("AbstractNewFlexFileWizardPage.virtualFoldersNotSupported", 
						new String[] { getModel().getPackageName() } ));
				return false;				 
			}
			// check if folder exists, however case is different.
			File folderFile = folderLocation.toFile();
			// The folder exists on disk but the workspace does not know it under this path, which
			// means a folder with the same name in another case already exists.
			if(folderFile.exists()) {
				//Now check against the this folder, if it exists 
				if(ResourcesPlugin.getWorkspace().getRoot().findMember(folderPath) == null) {
					setErrorMessage(Messages.format("AbstractNewFlexFileWizardPage.packageExistsWithDifferentCase", 
							new String[] { getModel().getPackageName() } ));
					return false;				 				
				}
			}
		}
		return true;
	}

	/**
	 * Validates the contents of this wizard page.
	 * <p>
	 * Subclasses may override to perform additional validation but must call
	 * the super implementation.
	 * </p>
	 */
	protected boolean validatePage() {
		// Checks run in order: file name, project, package, then existing resources; the first
		// failure sets its message and stops, so later checks never overwrite it.
		String fileNameError = validateFileName(getMainFileName());
		if (fileNameError != null) {
			setErrorMessage(fileNameError);
			return false;
		}

		// A null project fails the page; with no project chosen at all no error message is set.
		if (validateProject() == null)
			return false;
		
		if (!validatePackageName())
			return false;


		if (isResourceAlreadyExists())
			return false;

		// Clearing the error only after every check has passed keeps the message of the first
		// failing check visible.
		setErrorMessage(null);
		return true;
	}
	
	/**
	 * Returns the ActionScript or Flex project of the model's project if it
	 * exists, or null otherwise. Sets the error message as needed.
	 * 
	 * @return The current project or null
	 */
	protected IActionScriptProject validateProject()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if ( getModel().getEclipseProject( ) == null )
		{
			return null;
		}
		
		// The project's full path is converted and looked up again in the workspace, so a project
		// that has since been removed is reported as not found.
		String filePath = getModel().getEclipseProject().getFullPath().toOSString();
		if (filePath.length() == 0) {
			setErrorMessage(Messages.getString("AbstractNewFlexFileWizard.noLocation")); //$NON-NLS-1$
			return null;
		}
		IResource folder = workspace.getRoot().findMember(new Path(filePath));
		if (folder == null) {
			setErrorMessage(Messages.getString("AbstractNewFlexFileWizard.locationNotFound")); //$NON-NLS-1$
			return null;
		}
		String projectName = folder.getProject().getName();
		IProject project = folder.getProject();
		// the selected folder is invalid if the corresponding project does not
		// exist
		if (!project.exists()) {
			setErrorMessage(Messages.format("AbstractNewFlexFileWizard.noProjectError", new String[] { projectName })); //$NON-NLS-1$
			return null;
		}
		// Only ActionScript or Flex projects can hold the new file; any other project gives an
		// error.
		IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(project);

		if (actionScriptProject == null)
		{
			setErrorMessage(Messages.format("AbstractNewFlexFileWizard.notFlexProjectError", new String[] { projectName })); //$NON-NLS-1$
			return null;
		}

		return actionScriptProject;
	}
	
	/**
	 * Generic file creation control using the default "Filename" label
	 * @param parent
	 */
	protected void createFileNameControl(Composite parent) {
		createFileNameControl(parent, Messages.getString("AbstractNewFlexFileWizard.Filename.Label")); //$NON-NLS-1$
	}
	
	/**
	 * A specific label instead of the default "Filename"
	 * @param parent
	 * @param label
	 */
	protected void createFileNameControl(Composite parent, String label) {
		createLabel(parent, label, 1, false);
		fFilename = createTextField(parent, 2);
		fFilename.setText(getModel().getElementName());
		fFilename.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The model is updated before validation so that the checks see the text just
				// typed.
				getModel().setElementName(fFilename.getText());
				filenameChanged();
			}
		});
		fFilename.setFocus();
		// create a filler label to keep the grid happy
		new Label(parent, SWT.NONE);
	}
	
	
	/**
	 * Creates the controls that display/allow access to the package for this
	 * dialog.
	 */
	protected void createPackageControl(Composite parent, String chooseMessage) {
		createLabel(parent, Messages.getString("AbstractNewFlexFileWizard.Package"), 1, false); //$NON-NLS-1$

		fPackageName = createTextField(parent, 2);
		
		fPackageName.setText(getModel().getPackageName());

		// The "name" data key gives the widget a stable name that does not depend on the label
		// text.
		fPackageName.setData("name", "PackageName"); //$NON-NLS-1$
		fPackageName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getModel().setPackageName(((Text)e.widget).getText());
				selectedPackageChanged();
			}
		});

		Button browse = createButton(parent, Messages.getString("AbstractNewFlexFileWizard.Browse"), 1, false); //$NON-NLS-1$

		browse.setData("name", "browsePackageButton"); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				PackageChooserDialog dialog = new PackageChooserDialog(getShell(), getModel());
				if (dialog.open() == Dialog.OK) {

					Object result = dialog.getFirstResult();
					String packageName = ""; //$NON-NLS-1$
					// A dialog result that is not a PackageFolder selects the default (empty)
					// package.
					if (result != null && result instanceof PackageFolder) {
						PackageFolder type = (PackageFolder)result;
						packageName = type.getName();
					}
					getModel().setPackageName(packageName);
					// Setting the text also fires the modify listener, which updates the model and
					// revalidates.
					fPackageName.setText(packageName);
					selectedPackageChanged();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}

	
	
	/**
	 * Creates the controls that let the user choose the source folder for the
	 * file used by this dialog. This is in the form of an actual tree control.
	 */
	protected void createSourceFolderTreeControl(Composite parent, boolean includePackages) {
		createLabel(parent, Messages.getString("AbstractNewFlexFileWizard.SourceFolder"), 4, false); //$NON-NLS-1$

		fSourceViewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 4;
		gd.heightHint = 220;

		fSourceViewer.getControl().setLayoutData(gd);
		fSourceViewer.setLabelProvider(new ProjectsAndSourceFoldersLabelProvider());
		fSourceViewer.setContentProvider(new ProjectsAndSourceFoldersTreeContentProvider(includePackages));

		fSourceViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// the selected container is the first element of the selection
				Object selected = ((IStructuredSelection)event.getSelection()).getFirstElement();
				if (!(selected instanceof IContainer))
					return;
				IContainer container = (IContainer)selected;

				// The project is set before the root because the legal root is derived from the
				// container's project.
				setSelectedEclipseProject(container.getProject());
				getModel().setEclipseProject(container.getProject());
				getModel().setRoot(getLegalRoot(container));
				sourceFolderChanged();
			}

		});
		fSourceViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// The initial selection is the model's current root, so the model root must be set before
		// this control is built.
		fSourceViewer.setSelection(new StructuredSelection(getModel().getRoot()));
	}
	
	/**
	 * Creates the controls that let the user choose the source folder for the
	 * file used by this dialog. This is in the form of a label, followed by a
	 * button. Clicking on the button launches the SourceFolderChooserDialog to
	 * receive the selected source folder location.
	 */
	protected void createSourceFolderControl(Composite parent) {
		createLabel(parent, Messages.getString("AbstractNewFlexFileWizard.SourceFolder"), 1, false); //$NON-NLS-1$

		fSourceFolder = createLabel(parent, getSourceFolderDisplayLabel(getModel().getRoot()), 2, false);

		Button browse = createButton(parent, Messages.getString("AbstractNewFlexFileWizard.SourceFolder.Browse"), 1, false); //$NON-NLS-1$

		browse.setData("name", "browseSourceFolderButton"); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				SourceFolderChooserDialog dialog = new SourceFolderChooserDialog(getShell(), getModel());	
				//add the filter for all dependent projects. 
				dialog.addProjectFilter(containerfilter);					
				if (dialog.open() == Dialog.OK) {
					Object result = dialog.getFirstResult();
					if (result != null && result instanceof IContainer) {
						IContainer container = (IContainer)result;

						IProject eclispeProject = container.getProject();
						// The selected project is stored both on the page and in the model, since
						// extension pages and validation read it from different places.
						setSelectedEclipseProject(eclispeProject);
						getModel().setEclipseProject(eclispeProject);
						getModel().setRoot(getLegalRoot(container));
						fSourceFolder.setText(getSourceFolderDisplayLabel(getModel().getRoot()));
						// The label text can change length, so the parent is laid out again to
						// resize it.
						fSourceFolder.getParent().layout();
						sourceFolderChanged();
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	protected String getSourceFolderDisplayLabel(IContainer sourceFolder)
	{
		String path = sourceFolder.getProject().getName();
		// A project root shows only the project name; a source folder shows
		// "project/relative/path", e.g. "app/src/main".
		if (sourceFolder != sourceFolder.getProject()) {
				// single source folder
				path += "/" + sourceFolder.getProjectRelativePath(); //$NON-NLS-1$
		}
		return path;
	}

	// --- internal ui creation methods------------------------------------------------------------

	protected Label createLabel(Composite parent, String text, int hSpan, boolean beginning) {
		Label label = new Label(parent, SWT.WRAP | SWT.LEFT);
		label.setText(text);

		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		gd.horizontalSpan = hSpan;
		if (beginning) {
			gd.verticalAlignment = GridData.BEGINNING;
		}
		label.setLayoutData(gd);
		return label;
	}

	protected Text createTextField(Composite parent, int span) {
		return createTextField(parent, span, true);
	}

	protected Text createTextField(Composite parent, int span, boolean editable) {
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setFont(parent.getFont());

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = span;
		text.setLayoutData(gd);
		
		text.setEditable(editable);
		return text;
	}

	protected Button createButton(Composite parent, String label, int hSpan, boolean grab) {
		Button button = new Button (parent, SWT.PUSH);
		button.setText(label);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = grab;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = hSpan;
		button.setLayoutData(gd);

		return button;
	}
	
	protected Label createSeperator(Composite parent, int hSpan) {
		Label label = new Label(parent, SWT.HORIZONTAL);	

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.heightHint = 1;
		gd.horizontalSpan = hSpan;
		label.setLayoutData(gd);

		return label;		
	}
	
	protected Label createEmptySpace(Composite parent, int hSpan) {
		Label label = new Label(parent, SWT.LEFT);	
		
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = hSpan;
		gd.horizontalIndent = 0;
		gd.widthHint = 0;
		gd.heightHint = 0;
		label.setLayoutData(gd);

		return label;
	}
	
	// --- Initializing ---------------------------------------------------------------------------

	/**
	 * Initialize the dialog with the pertinent information about the selection.
	 * 
	 * @param selection The selection context.
	 */

	protected void initFromSelection(IStructuredSelection selection, IContainer root) {
		String selectedPackageName = null;

		if (selection != null)
		{
			// The project comes from the selection even when no root could be derived from it.
			selectedEclipseProject = EditorUtility.getDefaultEclipseProject(selection);
			selectedPackageName = getSelectedPackageName(root, selection);
		}

		ActionScriptElementModel model = getModel();

		// A null root leaves the model's existing root in place, while the project is always
		// overwritten, possibly with null.
		if ( root != null )
		{
			model.setRoot(root);
		}
		model.setEclipseProject(selectedEclipseProject);
		if ( selectedPackageName != null )
		{
			model.setPackageName(selectedPackageName);
		}
	}
	
	/**
	 * Find the folder/package that represents the parent of a file like in the
	 * selection or a file's parent that is the selection. This can handle just
	 * getting passed a file.
	 */
	
	private String getSelectedPackageName(IContainer root, IStructuredSelection selection) {

		// check the currently selected item for a package name
		Object object;
		Iterator it = selection.iterator();
		if (it.hasNext()) {
			object = it.next();
			IResource selectedResource = null;
			if (object instanceof IResource) {
				selectedResource = (IResource)object;
			} else if (object instanceof IAdaptable) {
				selectedResource = ((IAdaptable)object).getAdapter(IResource.class);
			}

			// if we are a file, then get our parent
			if (selectedResource != null) {
				// A selected file stands for its parent folder, so a new file is placed next to
				// it.
				if (selectedResource instanceof IFile) {
					assert selectedResource.getType() == IResource.FILE;
					selectedResource = selectedResource.getParent();
				}

				assert !(selectedResource instanceof IFile) : "Files cannot be parents of files";

				// Only folders map to a package; a selected project or root gives no package name.
				if (selectedResource instanceof IFolder) {
					return folderToPackageName(root, (IFolder)selectedResource);
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the folder path as the package name.
	 * 
	 * @param folder used to create package.
	 * @return name of the containing package for this compilation unit.
	 */
	private static String folderToPackageName(IContainer root, IFolder folder) {
		// Use relative path
		IPath relativePath;
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(folder);
		if (asProject != null)
		{
			// Inside an ActionScript project the package is the folder path relative to the source
			// root, e.g. "/p/src/com/x" under "/p/src" gives "com.x".
			relativePath = PathUtils.absoluteToRelative(folder.getFullPath(), root.getFullPath());
			// An unchanged path means the folder is not under the root, which maps to the default
			// package.
			if (relativePath.equals(folder.getFullPath()))
			{
				// not found, use empty path to result in empty package
				relativePath = new Path("");
			}
		}
		else
		{
			// Outside ActionScript projects the project-relative path is used instead.
			relativePath = folder.getProjectRelativePath();
		}
		
		String [] segments = relativePath.segments();
		
		IFolder f = folder;
		
		for (int i = 0; i < segments.length - 1; i++) {
				assert f != null;
				
				if (f != null)
					f = (IFolder)f.getParent();
		}

		StringBuffer packageName = new StringBuffer();
		// Segments are joined with dots, e.g. ["com", "x", "ui"] gives "com.x.ui"; an empty path
		// gives the empty string.
		for (int i = 0; i < segments.length; i++) {
			String segment = segments[i];
			packageName.append(segment);
			if (i < segments.length -1 )
				packageName.append("."); //$NON-NLS-1$
		}
		return packageName.toString();
	}
	
	// the fields
	protected Text fFilename;
	protected Text fPackageName;
	protected TreeViewer fSourceViewer;
	protected Label fSourceFolder;
	
	protected List<IFile> getFilesToOpen()
	{
		ArrayList<IFile> files = new ArrayList<IFile>();
		// Only a file that was actually created is opened; the list is empty otherwise.
		if (newFile != null)
		{
			files.add(newFile);
		}
		return files;
	}

}
