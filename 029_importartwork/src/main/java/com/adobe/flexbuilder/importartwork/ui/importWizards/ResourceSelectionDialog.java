/*
 * A workbench tree dialog for choosing one file or folder, in which folders can be renamed in
 * place through a text cell editor and new folders added with an extra button. The constructor
 * installs a selection validator that also reads the cell editor created in createDialogArea, so
 * the dialog area must be built before validation runs. Renames pass from the editor to
 * FolderCellModifier.modify, which moves the folder. okPressed commits any open edit before
 * closing and reselects the renamed folder.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

// Extends the resource selection dialog so that folder names can be edited in place and new folders created
public class ResourceSelectionDialog  extends ElementTreeSelectionDialog
{ 
	/**
	 * The one editor for the tree's single column; its error message also disables OK through the
	 * selection validator.
	 */
	private TextCellEditor fEditor;
	/**
	 * Base name for folders made by the new-folder button; when null the button is not created.
	 */
	private String defaultNewName;
	/**
	 * When false, canModify refuses every element, so no in-place renaming happens.
	 */
	private boolean isEditable;
	/**
	 * When false, any selected folder makes the validator return an error, so only files can be
	 * picked.
	 */
	private boolean folderSelect;
	
	/**
	 * Decides which tree elements may be renamed and performs a rename by moving the folder within
	 * its parent.
	 */
	private class FolderCellModifier implements ICellModifier
	{
		// Return whether the property can be modified
		public boolean canModify(Object element, String property) 
		{
			if(!isEditable){
				return false;
			}
			// The viewer may pass a TreeItem rather than the model element, so its data is
			// unwrapped first.
			if (element instanceof TreeItem)
			{ 
				TreeItem item = (TreeItem)element;
				element = item.getData();
			}
	
			if (element instanceof IProject)
			{
				return false;
			}
			else if (element instanceof IFolder)
			{
				IFolder folder = (IFolder)element;
				// Only accessible folders whose attributes are known and not read-only may be
				// renamed; null attributes count as not editable.
				if (folder.isAccessible() && folder.getResourceAttributes() != null && !folder.getResourceAttributes().isReadOnly())
				{
					return true;
				}
				else
				{ 
					return false;	
				}
			}
			else
			{ 
				return false;
			}
		}
		
		// Return the value for the property
		public Object getValue(Object element, String property) 
		{ 
			if (element instanceof IFolder)
			{ 
				return ((IFolder)element).getName();
			}
			else return null;
		}
		
		// Modify the element
		public void modify(Object element, String property, Object value)
		{ 
			// Empty names and any property other than the single "name" column are ignored.
			if (value == null || !(value instanceof String) || ((String)value).length() == 0 || (!property.equals("name")))
			{ 
				return;
			}
			
			if (element instanceof TreeItem)
			{ 
				TreeItem item = (TreeItem)element;
				element = item.getData();
			}
			if (element instanceof IFolder)
			{ 
				IFolder folder = (IFolder)element;
				if (!folder.getName().equals(value))
				{ 
					// The parent path is kept and only the last segment is replaced, e.g.
					// /proj/art/old renamed to new becomes /proj/art/new.
					IPath newPath = folder.getFullPath().removeLastSegments(1);
					newPath = newPath.append((String)value);
					try 
					{
						// On failure the method returns before reselecting, and the folder stays
						// where it was.
						folder.move(newPath, true, true, null);
					} 
					catch (CoreException e) 
					{
						assert(false);
						return;
					}
					// Re-applying the current selection makes the viewer notify its selection
					// listeners again after the move.
					getTreeViewer().setSelection(getTreeViewer().getSelection());
				}
			}
		}
	}
	 
	public ResourceSelectionDialog(Shell parent, boolean selectFolder, String defaultNewName, boolean canEdit)
	{ 
		super(parent, new WorkbenchLabelProvider(), new WorkbenchContentProvider());	
		setHelpAvailable(false);
		setAllowMultiple(false);
		this.folderSelect = selectFolder;
		setValidator(new ISelectionStatusValidator()
		{
			public IStatus validate(Object[] selection) {
				// Checks run in order: empty selection, then folders in file mode, then any
				// pending cell-editor error; OK is returned only if all pass.
				if (selection.length == 0) 
				{
					return ImportArtworkPlugin.createStatus(folderSelect?Messages.getString("ResourceSelectionDialog.error.noFolderSelected"):Messages.getString("ResourceSelectionDialog.error.noFileSelected"), IStatus.ERROR);
				}
				if (!folderSelect)
				{
					for (int i = 0; i < selection.length; i++)
					{
						if (selection[i] instanceof IFolder)
							return ImportArtworkPlugin.createStatus(Messages.getString("ResourceSelectionDialog.error.noFileSelected"), IStatus.ERROR);
					}
				}
				// fEditor is assigned in createDialogArea, so this validator depends on the dialog
				// area existing before it is called.
				IStatus status = fEditor.getErrorMessage() == null ? Status.OK_STATUS : ImportArtworkPlugin.createStatus(fEditor.getErrorMessage(), IStatus.ERROR);
				if (!status.isOK())
					return status;
				return ImportArtworkPlugin.createStatus("", IStatus.OK);
			}
		});	
		this.defaultNewName = defaultNewName;
		this.isEditable = canEdit;
		// A double-click does not select and close the dialog.
		setDoubleClickSelects(false);
	}
				
	protected Control createDialogArea(Composite parent)
	{ 
		Composite composite = (Composite)super.createDialogArea(parent);
		final TreeViewer tree = getTreeViewer();
		fEditor = new TextCellEditor(tree.getTree());
		tree.setCellEditors(new CellEditor[]{fEditor});
		fEditor.setValidator(new ICellEditorValidator()
			{
			
				public String isValid(Object value)
				{
					if (value != null && value instanceof String)
					{
						String name = (String)value;
						IWorkspace workspace = ResourcesPlugin.getWorkspace();		 
						// The name must first be a legal folder name for the workspace.
						IStatus status = workspace.validateName(name, IResource.FOLDER);
						if (!status.isOK()) {
							return status.getMessage();
						}
						
						IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
						if (selection!=null)
						{
							Object selected = selection.getFirstElement();
							if (selected instanceof IContainer)
							{
								IContainer parent = ((IContainer)selected).getParent();
								// A name is rejected when any sibling resource of the selected
								// container already uses it, unless that sibling is the selected
								// folder itself, so keeping the old name stays valid.
								if (parent!=null && parent.exists(new Path(name)) && !parent.getFolder(new Path(name)).equals(selected))
										return Messages.formatString("ResourceSelectionDialog.error.fileOrfolderWithNameAlreadyExists",new Object[]{name});
							}
						}
					}
					return null;
				}
			});
		// Every editor event recomputes the OK state, so editor errors enable or disable OK at
		// once.
		fEditor.addListener(new ICellEditorListener(){
		    public void applyEditorValue(){
		        updateOKStatus();
		    }
		    public void cancelEditor(){
		    	updateOKStatus();
		    }	
		    public void editorValueChanged(boolean oldValidState,boolean newValidState){
		    	updateOKStatus();
		    }
		});
		
		
		
		tree.setCellModifier(new FolderCellModifier());
		// This key must match the "name" check in modify, or every edit would be ignored.
		tree.setColumnProperties(new String[] { "name"});
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{ 
		if (defaultNewName != null)
		{ 
			// An id just past CLIENT_ID keeps this button apart from the standard button ids.
			Button button = createButton(parent, IDialogConstants.CLIENT_ID + 1, Messages.getString("ResourceSelectionDialog.newLabel"), false);
			button.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
					
					if (selection != null)
					{ 
						Object selected = selection.getFirstElement();
						if (selected instanceof IContainer)
						{
							IContainer parent = (IContainer)selected;
							IFolder newFolder = parent.getFolder(new Path(defaultNewName));
							// Append an increasing number until the folder name is unused
							int i = 2;
							while (newFolder.exists())
							{
								// For example, with "assets" taken this tries assets2, then
								// assets3, and so on until a free name is found in the selected
								// container.
								newFolder = parent.getFolder(new Path(defaultNewName+i++));
							}
							try
							{
								newFolder.create(true, true, null);
							}
							catch (CoreException e1)
							{
								assert(false);
								e1.printStackTrace();
							}
							
							// The parent is expanded so the new folder is visible before it is
							// selected.
							getTreeViewer().setExpandedState(selected, true);
							getTreeViewer().setSelection(new StructuredSelection(newFolder));
						}
					}
				}
			});
		}
		super.createButtonsForButtonBar(parent);
	}
	
	
	protected void okPressed() 
	{
		TreeViewer tree = getTreeViewer();

		// An edit still open when OK is pressed would otherwise be lost, so it is committed first.
		if (tree.isCellEditorActive()) {
			// This assumes a tree item is selected while the editor is active.
			TreeItem selection = tree.getTree().getSelection()[0];
			Object selected = selection.getData();
			IResource selectedItem = (IResource)selected;
			// The parent is captured before the rename because the old handle still names the old
			// path afterward.
			IContainer parentFolder = selectedItem.getParent();
			String newName = null;
			CellEditor theCellEditor = tree.getCellEditors()[0];
			if (theCellEditor.isDirty()){
				Object cellValue = theCellEditor.getValue();
				if (cellValue instanceof String)
				{
					newName = (String)cellValue;
				}
				if (cellValue != null) {
					// changed name, make the modification.
					tree.getCellModifier().modify(selection, (String)tree.getColumnProperties()[0], cellValue);
				}
			}
			// The value has already been passed to modify, so the editor is closed without
			// applying it a second time.
			tree.cancelEditing();
			if (newName != null){
				// A handle for the renamed folder is built from the saved parent, so the selection
				// points at the new path.
				IFolder folder = parentFolder.getFolder(new Path(newName));
				tree.setSelection(new StructuredSelection(folder));
			}
		} 
		// The superclass takes the result from the viewer's current selection, which is why the
		// renamed folder is reselected before this call.
		super.okPressed();
	}
}
