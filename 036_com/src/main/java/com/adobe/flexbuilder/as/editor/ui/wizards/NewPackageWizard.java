/*
 * Runs a wizard that creates a new package as a nested folder under a chosen source folder of an
 * ActionScript or Flex project. The single page, PackagePage, pre-fills a source-folder field and
 * a package-name field from the workbench selection. It checks them again on every edit through
 * dialogChanged, which also sets whether the page is complete. A Browse button opens a tree of
 * projects and source folders for picking a source root. On finish, performFinish asks the page to
 * create the folder with auto-build turned off, then refreshes and reveals it in any open resource
 * navigator views.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerContentProvider;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerLabelProvider;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerDefaultPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.StringDialogField;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.ide.undo.CreateFolderOperation;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * An implementation of the new package wizard.
 * 
 */
public class NewPackageWizard extends AbstractNewFlexFileWizard
{
	/**
	 * Both fields are assigned anew each time chooseSourceRoot builds its selection dialog. They
	 * hold the providers used by the most recent dialog.
	 */
	private ILabelProvider fLabelProvider;
	private ITreeContentProvider fTreeContentProvider;
    
	/**
	 * ctor.
	 */
	public NewPackageWizard()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#createPageControls(org.eclipse.swt.widgets.
	 * Composite)
	 */
	@Override
	public void createPageControls(Composite pageContainer)
	{
		// The superclass builds the pages first, so the help context is attached to a container
		// that already holds them.
		super.createPageControls(pageContainer);

		// create a context-sensitive help page help system
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewPackageWizard");
	}

	/* class PackagePage */
	private class PackagePage extends AbstractNewFlexFileWizardPage
	{
		/**
		 * Holds a workspace-relative path whose first segment is the project name, such as
		 * "MyProj/src", with no leading slash. Every validator below parses it in that form.
		 */
		private StringButtonDialogField fSourceDialogField;
		/**
		 * Holds a dotted package name such as "com.foo". It is turned into a folder path by
		 * replacing each dot with a slash.
		 */
		private StringDialogField fPackageDialogField;
		/**
		 * Holds the workbench selection the wizard was opened with. Both initDialogFields and
		 * chooseSourceRoot read only its first element.
		 */
		private IStructuredSelection fFPESelection;
		/**
		 * Maps project name to project. It is filled once in the constructor, so it reflects only
		 * the ActionScript and Flex projects that existed when the page was created.
		 */
		private HashMap<String, IActionScriptProject> nameHash;
		/**
		 * Stays null until createControl runs, so initDialogFields must only run after it.
		 */
		private Composite composite = null;
		/**
		 * ctor.
		 * @param pageName
		 * @param selection
		 * @param filter
		 */
		public PackagePage(String pageName, IStructuredSelection selection, IContainerFilter filter)
		{
			super(pageName, selection, filter);
			// The validateProject, validateOpenProject and validateSourcePath checks look up
			// projects by name in the table built here, instead of querying the workspace on each
			// keystroke.
			IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();
			nameHash = new HashMap<String, IActionScriptProject>();
			for(int i=0; i<projects.length; i++)
			{
				nameHash.put(projects[i].getProject().getName(), projects[i]);				
			}
			fFPESelection = selection;
			setImageDescriptor(FlexImageDatabase.getDescriptor("newPackageWizard"));
			this.fPackageDialogField = new StringDialogField();
			// Each edit of the package name re-runs the full validation chain in dialogChanged.
			this.fPackageDialogField.setDialogFieldListener(new IDialogFieldListener()
			{
				public void dialogFieldChanged(DialogField field)
				{
					dialogChanged();
				}
			});

			fSourceDialogField = new StringButtonDialogField(new IStringButtonAdapter(){

				public void changeControlPressed(DialogField field)
				{
					// Returns null when the user cancels or picks something outside a source root.
					// In that case the field is left as it was, but validation still runs below.
					FlexPackageExplorerSourceRoot fpeSrc = chooseSourceRoot();
					
					if (fpeSrc != null) {
						// The full path from the resource starts with "/", and cleanPath strips it
						// so the text matches the project-name-first form the validators expect.
						fSourceDialogField.setText(cleanPath(fpeSrc.getResource().getFullPath()));
						fPackageDialogField.setFocus();
					}
					dialogChanged();
				}
			});
			fSourceDialogField.setDialogFieldListener(new IDialogFieldListener(){

				public void dialogFieldChanged(DialogField field)
				{
					dialogChanged();
				}
			});

			fSourceDialogField.setLabelText(ASMessages.getString("NewPackageWizard.ChooseSourceFolder")); //$NON-NLS-1$
			fSourceDialogField.setButtonLabel(ASMessages.getString("NewPackageWizard.Browse")); //$NON-NLS-1$
			
			fPackageDialogField.setLabelText(ASMessages.getString("NewPackageWizard.FileName")); //$NON-NLS-1$
		}

		private String cleanPath(IPath resourceFullPath)
		{
			String fullPath = resourceFullPath.toString();
			// Only one leading slash is removed. For example, "/MyProj/src" becomes "MyProj/src",
			// and a path without a leading slash is returned unchanged.
			if (fullPath.indexOf('/') == 0) //remove leading slash
			{
				fullPath = fullPath.substring(1);
			}
			return fullPath;
		}
		
		private void initDialogFields()
		{
			// Turns the selected explorer item into a workspace resource or project. From that it
			// derives a starting source folder, and a package name when a named package is
			// selected. setTextWithoutUpdate fills the fields without firing the change listeners.
			Object selection = fFPESelection.getFirstElement();
			if (selection instanceof IFlexPackageExplorerResource) {
				// The default package is excluded because it has no qualified name worth
				// pre-filling.
				if (selection instanceof FlexPackageExplorerPackage && !(selection instanceof FlexPackageExplorerDefaultPackage))
				{
					FlexPackageExplorerPackage pkg = (FlexPackageExplorerPackage)selection;
					fPackageDialogField.setTextWithoutUpdate(pkg.getQualifiedName());
				}
				
				// The selection is replaced by its underlying resource so the source-root lookup
				// below works on an IResource.
				selection = ((IFlexPackageExplorerResource)selection).getResource();
			} else if (selection instanceof IFlexPackageExplorerFileOutlineContent) {
				selection = ((IFlexPackageExplorerFileOutlineContent)selection).getProject();
			} else if (selection instanceof IFlexPackageExplorerLibraryPathChild) {
				selection = ((IFlexPackageExplorerLibraryPathChild)selection).getProject();
			}
			
			// Inaccessible resources, such as closed projects, are skipped, which leaves the
			// source field empty.
			if (selection instanceof IResource && ((IResource)selection).isAccessible()) {
				FlexPackageExplorerSourceRoot fpeSrc = FlexPackageExplorerContentManager.getInstance().getSourceRoot((IResource)selection);

				if (fpeSrc != null)
				{
					fSourceDialogField.setTextWithoutUpdate(cleanPath(fpeSrc.getResource().getFullPath()));
					this.fPackageDialogField.setFocus();
				}
				else 
				{
					// The selection is not under any source root, such as a project root. So the
					// project's first source container is used, if the project has one.
					IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject((IResource)selection);
					IContainer[] sourceContainers = asProject != null ? asProject.getSourceContainers() : new IContainer[0];
					if (sourceContainers.length > 0 && sourceContainers[0]!=null)
					{
						fSourceDialogField.setTextWithoutUpdate(cleanPath(sourceContainers[0].getFullPath()));
						this.fPackageDialogField.setFocus();
					}
				}
			}
			
			// Nothing could be derived, so focus moves to the source field for the user to fill in
			// first.
			if (fSourceDialogField.getText().trim().equals("")) //$NON-NLS-1$
			{
				Text textControl = fSourceDialogField.getTextControl(composite);
				textControl.setFocus();
				fSourceDialogField.setFocus();
			}
		}

		/**
		 * Handles source folder and package name validation.
		 */
		protected void dialogChanged()
		{
			// The checks run in order and stop at the first failure: the project must exist, then
			// be open, then the folder must be a source path. After that the package name must be
			// legal, its parent must map to a local location, and the folder must not exist yet.
			// The page is complete only when errorMessage stays null.
			String errorMessage = null;
			
			if (!(validateProject(fSourceDialogField.getText())))
			{
				errorMessage = ASMessages.getString("NewPackageWizard.InvalidProject");
				setErrorMessage(errorMessage);
			}
			else if (!(validateOpenProject(fSourceDialogField.getText())))
			{
				errorMessage = ASMessages.getString("NewPackageWizard.ClosedProject");
				setErrorMessage(errorMessage);
			}
			else if (!(validateSourcePath(fSourceDialogField.getText())))
			{
				errorMessage = ASMessages.getString("NewPackageWizard.NotSourcePath");
				setErrorMessage(errorMessage);
			}
			else
			{
				String pkgName = fPackageDialogField.getText();
			
				errorMessage = ActionScriptNameValidator.validatePackageName(pkgName);
			
				if (errorMessage!=null)
				{
					setErrorMessage(errorMessage);
				}
				else if(!(validateVirtualFolder(fSourceDialogField.getText(), pkgName)))
				{
					errorMessage = ASMessages.getString("NewPackageWizard.VirtualFolderError");
					setErrorMessage(errorMessage);
				}
				else
				{
					// For example, source "MyProj/src" with package "com.foo" gives
					// "MyProj/src/com/foo". An existing member at that path means the package
					// already exists.
					String newPackage = fSourceDialogField.getText()+"/"+pkgName.replace('.', '/');
					IContainer workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					IResource element = workspaceRoot.findMember(newPackage);
					if (element != null)
					{
						errorMessage = ASMessages.getString("NewPackageWizard.PackageExists");
						setErrorMessage(errorMessage);
					}
				}
			}
			
			if (errorMessage==null)
			{
				setMessage(null);
				setErrorMessage(null);
				setPageComplete(true);
			}
			else
			{
				setPageComplete(false);
			}
		}

		/**
		 * @param source
		 * @param pkgName
		 */
		private boolean validateVirtualFolder(String source, String pkgName)
		{
			// The last segment is dropped, so the handle checked is the parent of the innermost
			// new folder. For example, "MyProj/src" with "com.foo" checks "MyProj/src/com". With
			// source "MyProj" and package "a", only one segment remains, so the project itself is
			// checked. The check returns false when the workspace gives that container no local
			// location.
			pkgName = pkgName.replace('.', '/');
			Path sourcePath = new Path(source);
			IPath newPackagePath = sourcePath.append(pkgName);
			// TODO remove last segment.  Assumes that package doesn't already exist.
			newPackagePath = newPackagePath.removeLastSegments(1);
			IContainer newFolderHandle = newPackagePath.segmentCount() == 1
					? ResourcesPlugin.getWorkspace().getRoot().getProject(newPackagePath.segment(0))
					: ResourcesPlugin.getWorkspace().getRoot().getFolder(newPackagePath);
			if (newFolderHandle.getLocation()==null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		/**
		 * @param sourcePath
		 * @return
		 */
		private boolean validateProject(String sourcePath) {
			boolean isProject = false;
			String projectPath = ""+sourcePath;
			// Slashes become '%' and the text is cut at the first '%', which leaves only the first
			// path segment. For example, "MyProj/src" gives "MyProj", and text with no slash is
			// used whole.
			projectPath = projectPath.replace('/','%');
			int lastSpaceIndex = (projectPath.indexOf('%')>-1)?projectPath.indexOf('%'):projectPath.length();
			projectPath = projectPath.substring(0,lastSpaceIndex);
			projectPath = projectPath.trim();
			// Only a name found in the table built by the constructor passes. An empty field gives
			// an empty name.
			IActionScriptProject project = nameHash.get(projectPath);
			if (project != null)
			{
				isProject = true;
			}
			return isProject;
		}
		
		/**
		 * @param sourcePath
		 * @return
		 */
		private boolean validateOpenProject(String sourcePath) {
			boolean isOpenProject = false;
			String projectPath = ""+sourcePath;
			projectPath = projectPath.replace('/','%');
			int lastSpaceIndex = (projectPath.indexOf('%')>-1)?projectPath.indexOf('%'):projectPath.length();
			projectPath = projectPath.substring(0,lastSpaceIndex);
			projectPath = projectPath.trim();
			IActionScriptProject project = nameHash.get(projectPath);
			if (project != null)
			{
				// This check is reached in dialogChanged only after validateProject has passed,
				// and it adds the open-state test on the same project lookup.
				if(project.getProject().isOpen())
				{
					isOpenProject = true;
				}
			}
			return isOpenProject;
		}	
		
		/**
		 * @param sourcePath
		 * @return
		 */
		private boolean validateSourcePath(String sourcePath)
		{
			boolean isSourcePath = false;
			String projectPath = ""+sourcePath;
			projectPath = projectPath.replace('/','%');
			projectPath = projectPath.trim();
			int lastSpaceIndex = (projectPath.indexOf('%')>-1)?projectPath.indexOf('%'):projectPath.length();
			projectPath = projectPath.substring(0,lastSpaceIndex);
			projectPath = projectPath.trim();
			IActionScriptProject project = nameHash.get(projectPath);
			if(project != null)
			{
				String sourceName = null;
				// When the path has a slash, trailing slashes are stripped and the last segment
				// becomes the name to match. For example, "MyProj/src/" gives "src". A bare
				// project name is instead matched against a source container named like the
				// project.
				if(sourcePath.lastIndexOf('/') != -1)
				{
					while (sourcePath.lastIndexOf('/') == sourcePath.length() - 1)
					{
						sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
					}
					sourceName = sourcePath.substring(sourcePath.lastIndexOf('/')+1);
					sourceName = sourceName.replace('/', '%');
					sourceName = sourceName.trim();
				}
				else
				{
					sourceName = projectPath;
				}
				
				IContainer[] containers = project.getSourceContainers();
				for(int i=0; i<containers.length; i++)
				{
					// Matching is by folder name only, so any source container of the project
					// whose last name segment equals sourceName makes the path pass.
					if (containers[i].getName().equals(sourceName))
					{
						isSourcePath = true;
					}
					else
					{
						sourcePath.equals(containers[i].getFullPath().toString());
					}
				}
			}
			
			return isSourcePath;
		}

		/**
		 * @return the SourceRoot resource.
		 */
		protected FlexPackageExplorerSourceRoot chooseSourceRoot()
		{
			// The validator reports OK for an empty selection or a source root. Any other element
			// is mapped to its resource and accepted only if that resource lies inside some source
			// root. This keeps the dialog's OK button off for project roots and other folders
			// outside source paths.
			ISelectionStatusValidator validator = new ISelectionStatusValidator(){
				public IStatus validate(Object[] selection)
				{
					IStatus status = new Status(Status.OK, FlexPackageExplorer.class.getName(), ""); //$NON-NLS-1$
					if(selection.length > 0)
					{
						if (!(selection[0] instanceof FlexPackageExplorerSourceRoot))
						{
							Object element = selection[0] instanceof IFlexPackageExplorerResource ? ((IFlexPackageExplorerResource)selection[0]).getResource() : selection[0];
							FlexPackageExplorerSourceRoot fpeSrc = FlexPackageExplorerContentManager.getInstance().getSourceRoot((IResource)element);
							if (fpeSrc == null)
							{
								status = new Status(Status.ERROR,FlexPackageExplorer.class.getName(), ASMessages.getString("NewPackageWizard.ProjectNotInSource"));
							}
						}
					}
					return status;
				}
			};
			// Package-explorer elements are expanded by a package-explorer content provider. Plain
			// resources fall back to the projects-and-source-folders provider, so the tree mixes
			// both kinds.
			fTreeContentProvider = new ProjectsAndSourceFoldersTreeContentProvider(false) {

				FlexPackageExplorerContentProvider fpeContentProvider = new FlexPackageExplorerContentProvider();
				
				/*
				 * (non-Javadoc)
				 * @see
				 * com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider#dispose()
				 */
				public void dispose()
				{
					// The inner provider is disposed along with this one. This override does not
					// call the superclass dispose.
					fpeContentProvider.dispose();
				}

				/*
				 * (non-Javadoc)
				 * @see
				 * com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider#getChildren(java
				 * .lang.Object)
				 */
				@Override
				public Object[] getChildren(Object parentElement)
				{
					if (parentElement instanceof IFlexPackageExplorerResource) {
						return fpeContentProvider.getChildren(parentElement);
					}
					return super.getChildren(parentElement);
				}

				/*
				 * (non-Javadoc)
				 * @see
				 * com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider#getParent(java.
				 * lang.Object)
				 */
				@Override
				public Object getParent(Object element)
				{
					if (element instanceof IFlexPackageExplorerResource) {
						return fpeContentProvider.getParent(element);
					}
					return super.getParent(element);
				}

				/*
				 * (non-Javadoc)
				 * @see
				 * com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider#hasChildren(java
				 * .lang.Object)
				 */
				@Override
				public boolean hasChildren(Object element)
				{
					if (element instanceof IFlexPackageExplorerResource) {
						return fpeContentProvider.hasChildren(element);
					}
					return super.hasChildren(element);
				}
			};
			
			IResource resourceSelection = null;
			
			
			// translate the selection 
			Object firstElement = fFPESelection.getFirstElement();
			if (firstElement instanceof IFlexPackageExplorerResource) {
				firstElement = ((IFlexPackageExplorerResource)firstElement).getResource();
			} else if (firstElement instanceof IFlexPackageExplorerFileOutlineContent) {
				firstElement = ((IFlexPackageExplorerFileOutlineContent)firstElement).getProject();
			} else if (firstElement instanceof IFlexPackageExplorerLibraryPathChild) {
				firstElement = ((IFlexPackageExplorerLibraryPathChild)firstElement).getProject();
			}
			if (firstElement instanceof IResource) {
				resourceSelection = (IResource)firstElement;
			}
			
			FlexPackageExplorerSourceRoot fpeSourceRoot = resourceSelection == null ? null : FlexPackageExplorerContentManager.getInstance()
					.getSourceRoot(resourceSelection);

			// TODO why do we create an extra label provider?
			fLabelProvider = new FlexPackageExplorerLabelProvider().getBasicLabelProvider();
			ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
																			   fLabelProvider,
																	fTreeContentProvider);
			dialog.setValidator(validator);
			dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
			// If no source root is found, the raw selected element is used as the initial
			// selection.
			dialog.setInitialSelection(fpeSourceRoot != null ? fpeSourceRoot : fFPESelection.getFirstElement());
			dialog.setTitle(ASMessages.getString("NewPackageWizard.SourcePathTitle"));
			dialog.setMessage(ASMessages.getString("NewPackageWizard.SourcePathMessage"));
			dialog.setHelpAvailable(false);

			if (dialog.open() == Window.OK)
			{
				Object element = dialog.getFirstResult();
				// A picked element that is not itself a source root is mapped back to its
				// containing source root. Null is returned when none is found or the dialog is
				// cancelled.
				if (element instanceof FlexPackageExplorerSourceRoot)
					return (FlexPackageExplorerSourceRoot)element;
				FlexPackageExplorerSourceRoot root = FlexPackageExplorerContentManager.getInstance().getSourceRoot(
						(IResource)(element instanceof IFlexPackageExplorerResource ? ((IFlexPackageExplorerResource)element).getResource() : element));
				if (root != null)
					return root;
			}
			return null;
		}
		
		public void createControl(Composite parent) {
			initializeDialogUnits(parent);

			// This composite is kept in the field because initDialogFields later passes it to
			// getTextControl.
			composite= new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());

			// Three columns fit the source row: label, text and Browse button. The package row
			// uses label and text plus one empty cell.
			int nColumns= 3;

			GridLayout layout= new GridLayout();
			layout.numColumns= nColumns;
			composite.setLayout(layout);

			Label label= new Label(composite, SWT.WRAP);
			label.setText(ASMessages.getString("NewPackageWizard.Description")); //$NON-NLS-1$
			GridData gd= new GridData();
			gd.widthHint= convertWidthInCharsToPixels(60);
			// The description label spans all three columns and wraps at about 60 characters.
			gd.horizontalSpan= nColumns;
			label.setLayoutData(gd);

			createContainerControls(composite, nColumns);
			createPackageControls(composite, nColumns);

			setControl(composite);

			Dialog.applyDialogFont(composite);

			Text textControl = this.fPackageDialogField.getTextControl(composite);
			textControl.setFocus();

			// This must come after the controls exist, because it sets focus on them and reads the
			// source field's text control.
			initDialogFields();
		}
		
	    protected void createContainerControls(Composite parent, int nColumns) {
			this.fSourceDialogField.doFillIntoGrid(parent, nColumns);
			// The text control was already created by doFillIntoGrid, so passing null here fetches
			// it rather than building a new one.
			setWidthHint(fSourceDialogField.getTextControl(null), convertWidthInCharsToPixels(40));
		}				

		private void createPackageControls(Composite composite, int nColumns) {
			// package name entry field
			this.fPackageDialogField.doFillIntoGrid(composite, nColumns - 1);

			Text text= this.fPackageDialogField.getTextControl(null);
			setWidthHint(text, convertWidthInCharsToPixels(40));
			setHorizontalGrabbing(text);
			DialogField.createEmptySpace(composite);
		}
		
		/**
		 * Sets the width hint of GridData of the given control.
		 */
		public void setWidthHint(Control control, int widthHint) {
			// Layout data of any other type is left alone.
			Object ld= control.getLayoutData();
			if (ld instanceof GridData) {
				((GridData) ld).widthHint= widthHint;
			}
		}
		/**
		 * Sets the horizontal grabbing of GridData of the given control.
		 */
		public void setHorizontalGrabbing(Control control) {
			Object ld= control.getLayoutData();
			if (ld instanceof GridData) {
				((GridData) ld).grabExcessHorizontalSpace= true;
			}			
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage#getFileContents()
		 */
		protected String getFileContents() {
			// A package is only a folder, so there is no file content or extension to supply.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage#getFileExtension()
		 */
		protected String getFileExtension() {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage#validateFileName(java.lang.String)
		 */
		protected String validateFileName(String fileName) {
			// Uses the same package-name rule that dialogChanged applies.
			return ActionScriptNameValidator.validatePackageName(fileName);
		}
		
		public IFolder createNewFolder()
		{
			
			IFolder newFolder = null;
			
			// Turn off workspace auto-builds while the folder is being created.
			boolean wasAutoBuild = false;
			try
			{
				// setAutoBuild returns the previous auto-build state, which the finally block uses
				// to restore it. If this call fails, wasAutoBuild stays false and auto-build is
				// not turned back on.
				wasAutoBuild = FlexProjectUI.setAutoBuild(false);
			}
			catch (CoreException e1)
			{
				// do nothing
			}
			String pkgName = fPackageDialogField.getText();
			// For example, source "MyProj/src" with package "com.foo" yields the folder
			// "MyProj/src/com/foo". The operation below creates the missing intermediate folders
			// as part of creating that handle.
			pkgName = pkgName.replace('.', '/');
			Path sourcePath = new Path(fSourceDialogField.getText());
			IPath newPackagePath = sourcePath.append(pkgName);
			
			final IFolder newFolderHandle = ResourcesPlugin.getWorkspace().getRoot().getFolder(newPackagePath);
			
			final IRunnableWithProgress op= new IRunnableWithProgress()
			{
				public void run(final IProgressMonitor monitor)
				{
					CreateFolderOperation op = new CreateFolderOperation(newFolderHandle, null, ASMessages.getString("NewPackageWizard.ProgressTitle"));
					try
					{					
						// ExecutionException is logged here rather than rethrown, so a failed
						// creation does not surface through the InvocationTargetException branch
						// below.
						op.execute(monitor, null);
					}
					catch (ExecutionException e)
					{
						GlobalLog.log(e.getMessage(), e);
					}
				}
			};

			try
			{
				 // This runs forked and cancellable in the wizard container. A cancel surfaces as
				 // InterruptedException and returns null, which makes performFinish keep the
				 // wizard open.
				 getContainer().run(true, true, op);
			}
			catch (InterruptedException e)
			{
				return null;  
			}
			catch (InvocationTargetException e)
			{
				// TODO test for sub exceptions
				ActionScriptPlugin.log("createNewFolder()", e.getTargetException());
				MessageDialog.openError(getContainer().getShell(), ASMessages.getString("NewPackageWizard.InternalErrorTitle"), ASMessages.getString("NewPackageWizard.InternalErrorMessage"));
				return null;
			}
			finally
			{
				// Auto-build is restored only if it was on before, on every exit path, including
				// the early returns.
				if(wasAutoBuild)
				{
					try
					{
						FlexProjectUI.setAutoBuild(true);
					}
					catch (CoreException e1)
					{
						// do nothing
					}
				}
			}
			// The handle is returned even though it is not checked here that the folder now
			// exists.
			newFolder = newFolderHandle;
			return newFolder;
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage#getModel()
		 */
		@Override
		protected ActionScriptElementModel getModel()
		{
			return null;
		}

		@Override
		protected boolean validatePage() {
			// Always reports valid, because page completeness is driven by setPageComplete in
			// dialogChanged instead.
			return true;
		}
	}/* end class PackagePage */

	/*
	 * (non-Javadoc)
	 * @see
	 * com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#createMainWizardPage(java.lang
	 * .String, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// The page is created with the selection and container filter that the superclass passes
		// in.
		return new PackagePage(pageName, selection, getContainerFilter());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#getFileTypeNameDescription()
	 */
	protected String getFileTypeNameDescription()
	{
		return ASMessages.getString("NewPackageWizard.FileTypeNameDescription");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#getFileTypeNameTitle()
	 */
	protected String getFileTypeNameTitle()
	{
		return ASMessages.getString("NewPackageWizard.FileTypeNameTitle");
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		// The page registered as "mainPage" is expected to be the PackagePage made by
		// createMainWizardPage. Otherwise the superclass's finish logic is used.
		if ((getPage("mainPage") != null) && getPage("mainPage") instanceof PackagePage)
		{
			IFolder folder = ((PackagePage)getPage("mainPage")).createNewFolder();

			// Returning false keeps the wizard open after a cancelled or failed creation.
			if (folder == null)
			{
				return false;
			}
			
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference[] views = page.getViewReferences();
			for (int i = 0; i < views.length; i++)
			{
				// getView(false) does not restore views, so views not yet created give null and
				// are skipped. Each open navigator refreshes the folder's project and then selects
				// the new folder.
				if (views[i].getView(false) instanceof IResourceNavigator)
				{
					((IResourceNavigator)views[i].getView(false)).getViewer().refresh(folder.getProject());
					((ResourceNavigator)views[i].getView(false)).selectReveal(new StructuredSelection(folder));
				}
			}

			return true;
		}
		else
		{
			// TODO: A better way to switch based on context clue? Title?
			return super.performFinish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#dispose()
	 */
	@Override
	public void dispose()
	{
		// Adds nothing beyond the superclass cleanup.
		super.dispose();
	}
}/* end class NewPackageWizard */
