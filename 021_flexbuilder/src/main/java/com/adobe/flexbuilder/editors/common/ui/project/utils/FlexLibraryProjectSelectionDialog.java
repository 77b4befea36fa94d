package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * <p>
 * Select an existing library projects for adding a project reference.
 * </p>
 * 
 */ 
public class FlexLibraryProjectSelectionDialog extends ListDialog implements IFlexClasspathDialog 
{

	/**
	 * the list of flex-library projects of the current workspace
	 */
	private IProject[] fLibraryProjects;
	
	/**
	 * True if there are no library projects in the workspace
	 */
	boolean fNoLibraryProjectsExist;
	
	/**
	 * True if there are no library projects in the workspace that aren't already
	 * included in the list of those already referenced.
	 */
	boolean fNoUnreferencedLibraryProjectsExist;

    /**
     * Constructor
     * @param parentShell
     * @param parentProject
     * @param alreadyReferencedProjects
     */
    public FlexLibraryProjectSelectionDialog(Shell parentShell, IProject parentProject, IProject[] alreadyReferencedProjects, IProject initialSelection)
    {
        // The list must be built before the content provider below reads fLibraryProjects.
        super(parentShell);

        buildLibraryProjectList(parentProject, alreadyReferencedProjects, initialSelection);

        setTitle(FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.title")); //$NON-NLS-1$
        setMessage(FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.message")); //$NON-NLS-1$
        
        setLabelProvider(new WorkbenchLabelProvider());
        setContentProvider(new IStructuredContentProvider() 
        {
            public Object[] getElements(Object inputElement) 
            {
                return fLibraryProjects;
            }
            
            public void dispose() {}
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                
            }
        });
        
        setInput(ResourcesPlugin.getWorkspace().getRoot());
        
        if (initialSelection != null)
        {
        	// The initial selection is kept in the list even when already referenced, so it can be
        	// preselected.
        	setInitialSelections(new IProject[] { initialSelection });
        }
    }
    
    /**
     * If there are no selectable library projects, show an error
     * instead of the dialog and return.
     */
    public int open()
    {
    	// Checked before anything is shown; when no library project exists at all, that message is
    	// shown in place of the dialog.
    	if (fNoLibraryProjectsExist)
    	{
			return showError(FlexProjectUI.getString("FlexClasspathControl.addProject.noProjectsExist.messageBox.title"), //$NON-NLS-1$
							 FlexProjectUI.getString("FlexClasspathControl.addProject.noProjectsExist.messageBox.text")); //$NON-NLS-1$
    	}
    	// Library projects exist but every one is the parent or already referenced.
    	if (fNoUnreferencedLibraryProjectsExist)
    	{
			return showError(FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.noUnreferencedProjectsExist.messageBox.title"), //$NON-NLS-1$
							 FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.noUnreferencedProjectsExist.messageBox.text")); //$NON-NLS-1$
    	}

    	// Reached only when at least one library project can be selected.
    	return super.open();
    }
    
    // ----------- display/event handling ----------------
    
    /*
     * @see Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite container) 
    {
        Control c = super.createDialogArea(container);
    	TableViewer tv = getTableViewer();
        if (tv != null)
        {
        	tv.addSelectionChangedListener(new ISelectionChangedListener() 
		    {
		        public void selectionChanged(SelectionChangedEvent event) {
		            updateButtonState();
		        }
		    });
        }
        return c;
    }
    
    /*
     * @see IconAndMessageDialog#createButtonsForButtonBar(Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) 
    {
        super.createButtonsForButtonBar(parent);
        // The OK button exists only once the button bar is built, so it starts disabled until a
        // row is selected.
        updateButtonState();
    }
    
    // ------------- show errors ----------------------
    
    /* 
     * show an error message-box with the given title/message
     * @return returns Window.CANCEL
     */
    private int showError(String title, String message) 
    {
    	MessageBox errorMessageBox = new MessageBox(getParentShell());
        errorMessageBox.setText(title);
        errorMessageBox.setMessage(message);
        errorMessageBox.open();
    	// Returning CANCEL lets callers treat the error box like a cancelled dialog.
    	return CANCEL;
    }
    
    // ---------- projects list handing -------------
    /*
     * Builds a list of all the Flex library projects of the workspace
     */
    public void buildLibraryProjectList(IProject parentProject, IProject[] alreadyReferencedProjects, IProject initialSelection) 
    {
    	fNoLibraryProjectsExist = true;
    	fNoUnreferencedLibraryProjectsExist = true;
    	
    	// Throws on a null alreadyReferencedProjects array; callers must pass an empty array
    	// instead.
    	HashSet projectsToHide = new HashSet(1 + alreadyReferencedProjects.length);
    	if (parentProject != null)
    	{
    		projectsToHide.add(parentProject);
    	}
    	for (int i = 0; i < alreadyReferencedProjects.length; ++i)
    	{
    		// The initial selection is not hidden, so editing an existing reference keeps its
    		// project in the list.
    		if (!alreadyReferencedProjects[i].equals(initialSelection))
    		{// NOTE: we don't filter-out the initial selection, since we don't want to lose it
    			projectsToHide.add(alreadyReferencedProjects[i]);
    		}
    	}
    	
    	IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();   
        ArrayList filtered = new ArrayList(projects.length);
        for (int i= 0; i < projects.length; i++) 
        {
            IProject project= projects[i];
            if (project.isAccessible()) 
            {
                try 
                {
                	// Only accessible projects carrying the Flex library nature are listed; a
                	// project whose nature lookup fails is skipped.
                	IProjectNature nature = project.getNature("com.adobe.flexbuilder.project.flexlibnature"); //$NON-NLS-1$
                    if (nature != null) 
                    {
                    	// Set for any library project, hidden or not, so open() can tell "none
                    	// exist" apart from "all already referenced".
                    	fNoLibraryProjectsExist = false;
                    	
                        if (!projectsToHide.contains(project))  
                        {	// The user cannot select projects that have already been referenced
                    		// or filtered out for other reasons.
                        	fNoUnreferencedLibraryProjectsExist = false;
                        	
                            filtered.add(project);
                        }
                    }
                } catch (CoreException e) 
                {
                    // failed retrieving nature, do not hold the project
                }
            }
        }
        fLibraryProjects = (IProject[]) filtered.toArray(new IProject[filtered.size()]);
    }
    
	/**
	 * 
	 * @return the flex library selected by user
	 */
	public IClassPathEntry getEntry() 
	{
		Object[] result = getResult();
		if (result != null && result.length > 0 && result[0] instanceof IProject)
		{
			IProject project = (IProject)result[0];
			IFlexLibraryProject flexProject = (IFlexLibraryProject) FlexProjectManager.getActionScriptOrFlexProject(project);
			// Uses the project's debug SWC output and builds a library entry (link type 3) from
			// its workspace path.
			IFile swc = flexProject.getOutputDebugSWCFile();
			return ClassPathEntryFactory.newEntry(3, swc.getFullPath().toString());
		}
		return null;
	}
	
    /**
     * Updates the enablement of the OK button based on whether
     * an element is currently selected.
     */
    private void updateButtonState() 
    {
        Button b= getOkButton();
        TableViewer tv= getTableViewer();
        if (b != null && tv != null)
        {
            ISelection s= tv.getSelection();
            b.setEnabled(s != null && !s.isEmpty());
        }
    }
	
    /*
     * @see Dialog#okPressed()
     */
    protected void okPressed() 
    {
        // Guards against OK being triggered, for example by double-click, while nothing is
        // selected.
        if (!getOkButton().isEnabled())
        {
            return;
        }
        super.okPressed();
    }
	
}
