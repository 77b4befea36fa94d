package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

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
 * Lists accessible library projects in the workspace, leaving out the parent project and those
 * already referenced, except the one being edited.
 */
public class FlexLibraryProjectSelectionDialog extends ListDialog implements IFlexClasspathDialog
{
	// List of library projects that are presently available
	private IProject[] fLibraryProjects;
	
	// Errors states that require the dialog to generate a message box
	boolean fNoLibraryProjectsExist;
	boolean fNoUnreferencedLibraryProjectsExist;

	// Creates and initializes the list dialog
	public FlexLibraryProjectSelectionDialog(Shell parentShell, IProject parentProject, IProject[] alreadyReferencedProjects, IProject initialSelection)
	{
		// The list has to be built first, because open() checks the error flags that this sets.
		super(parentShell);
		
		// Build a list of the library projects in the workspace
		// Hide the root project and any exisiting references that are
		// not currently selected
		buildLibraryProjectList(parentProject, alreadyReferencedProjects, initialSelection);
		
		// Initialize the dialog and then result of the build library project list
		// determines what elements are shown or whether an error gets thrown by
		// the dialog 
		setTitle(FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.title"));
		setMessage(FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.message"));
		
		// Set the label provider that can display the library projects
		setLabelProvider(new WorkbenchLabelProvider());
		
		// Set the content provider and direct to the library project list
		setContentProvider(new IStructuredContentProvider() 
		{
			// The input is ignored; the list shown is always the one built in the constructor.
			public Object[] getElements(Object inputElement) {
				return fLibraryProjects;
			}
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		});
		
		// Set the item list
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		
		// Set the initial selection
		if (initialSelection != null)
			setInitialSelections(new IProject[] { initialSelection });
	}

	
	public int open()
	{
		// Show an error dialog with no library projects are found
		if (fNoLibraryProjectsExist)
			return showError(
    				FlexProjectUI.getString("FlexClasspathControl.addProject.noProjectsExist.messageBox.title"), 
    				FlexProjectUI.getString("FlexClasspathControl.addProject.noProjectsExist.messageBox.text"));

		// Show an error dialog if all library projects are already referenced
		if (fNoUnreferencedLibraryProjectsExist)
			return showError(
					FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.noUnreferencedProjectsExist.messageBox.title"),
					FlexProjectUI.getString("FlexLibraryProjectSelectionDialog.noUnreferencedProjectsExist.messageBox.text"));
		
		return super.open();
	}


	protected Control createDialogArea(Composite container)
	{
		Control c = super.createDialogArea(container);
		
		TableViewer tv = getTableViewer();
	    if (tv != null)
	    {
	    	tv.addSelectionChangedListener(
					new ISelectionChangedListener() { 
						public void selectionChanged(SelectionChangedEvent event) {
							updateButtonState();
						}});
	    }
	    
	    return c;
	}
	
	
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // The OK button only exists after the button bar is created, so it starts disabled until
        // something is selected.
        updateButtonState();
    }
	

    // Shows a message box to notify the user of an error that must be
    // corrected and reports the dialog as cancelled
    private int showError(String title, String message)
    {
    	MessageBox errorMessageBox = new MessageBox(getParentShell());
    	errorMessageBox.setText(title);
    	errorMessageBox.setMessage(message);
    	errorMessageBox.open();

    	return CANCEL;
    }
	
	
	/**
	 * Both flags start true and are cleared as matching projects are found.
	 * alreadyReferencedProjects must not be null.
	 */
	public void buildLibraryProjectList(IProject parentProject, IProject[] alreadyReferencedProjects, IProject initialSelection)
	{
		// Clear any values from the prior list
		fNoLibraryProjectsExist = true;
		fNoUnreferencedLibraryProjectsExist = true;
		
		// Build the exclusion list
		HashSet<IProject> projectsToHide = new HashSet<IProject>(1 + alreadyReferencedProjects.length);
		if (parentProject != null)
			projectsToHide.add(parentProject);
		
		int i = 0;
		for (; i < alreadyReferencedProjects.length; i++)
		{
			// Use equals to compare against the initial selection
			// If the referenced project is what we are editing, allow it to not
			// be hidden
			if (!alreadyReferencedProjects[i].equals(initialSelection))
				projectsToHide.add(alreadyReferencedProjects[i]);
		}

		String LIB_PROJECT_NATURE = "com.adobe.flexbuilder.project.flexlibnature";
		
		// Filter the projects according to the exclusion list
		// and store only library projects to ensure we do not generate
		// any invalid selections
		IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<IProject> filtered = new ArrayList<IProject>(projects.length);
		for (i = 0; i < projects.length; i++)
		{
			IProject project = projects[i];
			if (project.isAccessible())
	        {
	        	try
	        	{
		            IProjectNature nature = project.getNature(LIB_PROJECT_NATURE);
		            if (nature != null)
		            {
			            fNoLibraryProjectsExist = false;
			            if (!projectsToHide.contains(project))
			            {
			            	fNoUnreferencedLibraryProjectsExist = false;
			            	filtered.add(project);
			            }
		            }
		        }
		        catch (CoreException e)
		        {
		        }	        	
	        }
		}
		
		fLibraryProjects = filtered.toArray(new IProject[filtered.size()]);
	}

	
	public IClassPathEntry getEntry() 
	{
		IClassPathEntry entry = null;
		
		Object[] result= getResult();
		if (result != null && result.length > 0 && (result[0] instanceof IProject)) 
		{
			// Only the first selected project is used
			IProject project = (IProject)result[0];
			
			// Convert the selected project into its corresponding build file
			IFlexLibraryProject flexProject = (IFlexLibraryProject)FlexProjectManager.getActionScriptOrFlexProject(project);
			// The entry points to the library's debug SWC through its workspace path, uses link
			// type 3, and has no context.
			IFile swc = flexProject.getOutputDebugSWCFile();
			
			// Make the entry for the library's debug SWC
			entry = ClassPathEntryFactory.newEntry(3, swc.getFullPath().toString(), null);
		}
		
		return entry;
	}
	
    private void updateButtonState()
    {
        Button b = getOkButton();
        TableViewer tv = getTableViewer();
        if ((b != null) && (tv != null))
        {
            ISelection s= tv.getSelection();
            b.setEnabled((s != null) && !s.isEmpty());
        }
    }

    
    // Prevent closing the dialog with a disabled button
    protected void okPressed()
    {
    	// Double-clicking can call okPressed while the button is disabled, so the enabled state is
    	// checked again here.
    	if (!getOkButton().isEnabled())
    		return;

    	super.okPressed();
    }
}
