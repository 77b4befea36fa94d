/*
 * A file-creation wizard that works for the AbstractNewFlexFileWizard it is given. The delegator
 * creates the main page and supplies the file-type names, the current project and a container
 * filter. The main page creates the file and lists extension pages, and those extension pages must
 * be complete before the wizard can finish. addPages must run before canFinish, performFinish or
 * the main-file getters, since they all use mainPage, which addPages sets. getSelection rewrites
 * the inherited selection so the wizard starts on a project or container that the filter accepts.
 */
package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResourcelessContent;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewFlexFileWizardDelegate extends BasicNewResourceWizard
	implements INewFlexFileWizard
{
	/**
	 * Null until addPages creates it.
	 */
	private AbstractNewFlexFileWizard delegator;
    private AbstractNewFlexFileWizardPage mainPage;
    /**
     * Defaults to false, so performFinish opens no editors unless setShouldOpenNewFile(true) was
     * called.
     */
    private boolean shouldOpenNewFile;
	
    public NewFlexFileWizardDelegate(AbstractNewFlexFileWizard delegator)
	{
		super();
		this.delegator = delegator;
	}    
    
    public void addPages() 
    {
        super.addPages();

        // getSelection here is the override below, so the page receives the filtered selection,
        // not the raw one.
        mainPage = delegator.createMainWizardPage("mainPage", getSelection());
        mainPage.setDelegator(delegator);
        
        // One array is reused for both formats: it holds the title name first, then the
        // description name.
        Object[] fileTypeName = new Object[] {delegator.getFileTypeNameTitle()};
        
        mainPage.setTitle(MessageFormat.format(Messages.getString("AbstractNewFlexFileWizard.WizardPageTitle"), fileTypeName));
        
        fileTypeName[0] = delegator.getFileTypeNameDescription();
        
        mainPage.setDescription(MessageFormat.format(Messages.getString("AbstractNewFlexFileWizard.WizardPageDescription"), fileTypeName));
        addPage(mainPage); 
        
        // Extension pages are added after the main page, so they follow it in page order.
        mainPage.addPageExtensions(this);
    }   
    
	public void setShouldOpenNewFile(boolean shouldOpenNewFile)
	{
		this.shouldOpenNewFile = shouldOpenNewFile;
	}
    
	public boolean canFinish()
	{
		// check if all pages are complete
		if (!mainPage.isPageComplete())
			return false;
		else
		{
			// Every extension page for the selected project must also be complete; one incomplete
			// page blocks Finish.
			IWizardPage[] pages = mainPage.getExtendedPagesForSelectedProject();
			for (int i = 0; i < pages.length; i++)
			{
				if (!pages[i].isPageComplete())
					return false;
			}
		}
		return true;
	}

	public void createPageControls(Composite pageContainer) 
	{
		// do nothing 		
	}
   
    public void addPage(IWizardPage page)
    {
      super.addPage(page);
      // Wizard.addPage sets the page's wizard to this object, so it is reset afterwards to make
      // page.getWizard() return the delegator.
      page.setWizard(delegator);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) 
    {
        super.init(workbench, selection);
        
        Object[] fileTypeName = new Object[] {delegator.getFileTypeNameTitle()};
        
        // set window title, eg. 'New XXX XX File'
        this.setWindowTitle(MessageFormat.format(Messages.getString("AbstractNewFlexFileWizard.WizardTitle"), fileTypeName));
        // Must be set in init, before the wizard dialog is built, for a progress area to appear.
        setNeedsProgressMonitor(true);
    }

    protected void initializeDefaultPageImageDescriptor() 
    {
        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("newFileWizard"));
    }
     
    public boolean performFinish() 
    {
    	// The main file is created before any check; an empty list of files to open then returns
    	// false, which keeps the wizard open.
    	mainPage.createMainFile();
    	List<IFile> filesToOpen = mainPage.getFilesToOpen();
    	
    	if (filesToOpen.isEmpty())
    		return false;
    	
        INewFlexFileWizardExtendedPage[] exts = mainPage.getExtendedPagesForSelectedProject();
        for (int i = 0; i < exts.length; i++){
        	// Extension pages finish in order, and the first one that fails stops the rest, with
        	// the main file already created.
        	boolean ok = exts[i].performFinish();
        	if (!ok)
        		return false;
        }
        
		if (shouldOpenNewFile)
		{
			IWorkbenchWindow dw = this.getWorkbench().getActiveWorkbenchWindow();
			if (dw != null)
			{			
				IWorkbenchPage page = dw.getActivePage();
				if (page != null){
					FlexProjectUI.openEditors(page, filesToOpen.toArray(new IFile[0]));
				}
			}
	
			for(IFile newFile : filesToOpen)
				selectAndReveal(newFile);

			// Places the cursor at the page's cursor position with a zero-length selection in the
			// active editor's code view.
			EditorUtility.getActiveEditor().selectAndRevealInCodeView(mainPage.getCursorPosition(), 0);
		}
		
		return true;
    }
    
	/**
	 * The name of the 'main file', i.e. the file opened after the file is created at
	 * the end of performFinish().
	 * @return
	 */
	public String getMainFileName()
	{
		return mainPage.getMainFileName();
	}
	
	/**
	 * The {@link IPath} of the 'main file', i.e. the file opened after the file is created at
	 * the end of performFinish().
	 * @return
	 */
	public IPath getMainFilePath()
	{
		return mainPage.getMainFilePath();
	}
	
	/**
	 * The {@link IFile} of the 'main file', i.e. the file opened after the file is created at
	 * the end of performFinish().
	 * @return
	 */
	public IFile getMainFile()
	{
		IPath filePath = getMainFilePath();

		if (filePath == null)
			return null;

		// The path is first read as a file-system location; when that maps to no workspace file,
		// it is tried as a workspace-relative path.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		
		if (file == null)
		{
			try
			{
				// getFile throws IllegalArgumentException for a path that cannot name a file, such
				// as one with a single segment, and null is returned then.
				file =  ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
			} catch (IllegalArgumentException iae)
			{
				// Not a valid file as determined by Eclipse
			}
			
		}
		
		return file;
	}
	
	public IStructuredSelection getSelection()
	{
		// The result is stored in the inherited selection field, so later reads of that field see
		// the adjusted value.
		selection = super.getSelection();
		
		IProject selectedProject = null;
		
		if (selection != null && selection.getFirstElement() instanceof IFlexPackageExplorerLibraryPathChild)
		{
			 // For a library path entry, the project comes from the entry and the selection is
			 // left unchanged.
			 selectedProject = ((IFlexPackageExplorerLibraryPathChild)selection.getFirstElement()).getProject();
		} else
		{
		
			selectedProject = delegator.getCurrentSelectedProject();		
			if(selection == null || selection.getFirstElement() == null) {
				// An empty selection is replaced by the delegator's current project, or by null if
				// there is none.
				selection = selectedProject == null ? null : new StructuredSelection(selectedProject);
			}
		}
		
		IContainerFilter filter = delegator.getContainerFilter();
		
		if(!filter.allowContainer(selectedProject)) {
			selectedProject = null;
			
			// When the filter rejects the project, the first project in this list that the filter
			// accepts is selected; if none is accepted, the selection becomes null.
			IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();
			for(IActionScriptProject project: projects) {
				if(filter.allowContainer(project.getProject())) {
					selectedProject = project.getProject();
					break;
				}
			}
			
			if(selectedProject != null) {
				selection = new StructuredSelection(selectedProject);
			} else {
				selection = null;
			}
		} else {
			// for the case when user selects the default package in navigator,
			// we need to use the parent
			Object selectedResource = selection.getFirstElement();
			if(selectedResource instanceof IFlexPackageExplorerResourcelessContent &&
				((IFlexPackageExplorerResourcelessContent)selectedResource).getType().equals("%typeDefaultPackage")) {
				// The default package node is replaced by its parent, because the marker type
				// identifies a package with no resource of its own.
				selection = new StructuredSelection(((IFlexPackageExplorerContainer)selectedResource).getParent());
			}
			
			// Now check against the container itself
			selectedResource = selection.getFirstElement();
			
			IContainer container = null;
			
			if (selectedResource instanceof IFlexPackageExplorerContainer) {
				// Package-explorer nodes are adapted to IContainer; plain containers are used
				// directly, and any other element leaves container null.
				container = ((IFlexPackageExplorerContainer) selectedResource).getAdapter(IContainer.class);
			} else if (selectedResource instanceof IContainer) {
				container = (IContainer)selectedResource;
			}
		

			// A container the filter rejects is replaced by its project, which the filter accepted
			// above.
			if (container != null && !filter.allowContainer(container))
			{
				selection = new StructuredSelection(selectedProject);
			}
		}
		
		return selection; 
	}
}
