/*
 * Shows a single-selection tree of workspace folders in which the user can also create and rename
 * folders. A New button creates a default-named folder under the selected container, and a text
 * cell editor renames folders through FolderCellModifier, which moves the resource and reselects
 * it. The editor's validator checks folder naming rules and sibling clashes, and the dialog's
 * selection validator reads the editor's error message, so a bad name turns the dialog status into
 * an error.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.Messages;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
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

/**
 * Derived Dialog Box that holds Tree of File System
 * folders for selecting and exporting
 * 
 *
 */
final class Browser extends ElementTreeSelectionDialog {

	/**
	 * Assigned in createDialogArea; the selection validator reads its current error message, so
	 * validation depends on the dialog area having been built.
	 */
	private TextCellEditor fEditor;

    public Browser(Shell parent, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider) {
		super(parent, labelProvider, contentProvider);
		
	    // An empty selection is an error; otherwise the status mirrors the cell editor: its error
	    // message if there is one, else an OK status with an empty message.
	    setValidator(new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection) {
                if (selection.length == 0)
                    return createStatus(Messages
                            .getString("Browser.ERROR_NO_SELECTION"), IStatus.ERROR); //$NON-NLS-1$
 				IStatus status;
 				
 				if (fEditor.getErrorMessage() == null)
 					status = Status.OK_STATUS;
 				else status = createStatus(fEditor.getErrorMessage(), IStatus.ERROR);;
 				
                if (!status.isOK())
                    return status;

                return createStatus(new String(), IStatus.OK);
            }
        });
	}
	
	
	/**
	 * Add a button indicating we can create new folders
	 */
	
	
	protected void createButtonsForButtonBar(Composite parent) {
		// custom button id
		Button newBtn = createButton(parent, 1025, 
				Messages.getString("Browser.NEW_BUTTON_LABEL"), false);
		// The new folder always gets the same default name and is created only when the first
		// selected element is a container.
		newBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeViewer viewer = getTreeViewer();
				IStructuredSelection selection = 
					(IStructuredSelection)viewer.getSelection();
				if (selection != null) {
					Object selected = selection.getFirstElement();
					if (selected instanceof IContainer) {
						IContainer parent = (IContainer)selected;
						String name = Messages.getString("Browser.DEFAULT_FOLDER_NAME");
						IFolder newFolder = parent.getFolder(new Path(name));
						try {
						// Before selecting the folder, the project resource is refreshed at its
						// location and the viewer reloaded, so the tree holds the new node.
						newFolder.create(true, true, null);
						AjaxBridge.refreshProjectResource(newFolder.getLocation());
						getTreeViewer().refresh();
						getTreeViewer().setSelection(new StructuredSelection(newFolder));						
						} catch (CoreException exep) {
							exep.printStackTrace();
						}

						viewer.setExpandedState(selected, true);
						viewer.setSelection(new StructuredSelection(newFolder));

					}
				}
			}
		});
		// The superclass adds its own buttons after the custom one, so New comes first in the bar.
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * Allow us to edit the names of folders
	 */
	
    protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		TreeViewer tView = getTreeViewer();
		tView.expandToLevel(1);
		
		fEditor = new TextCellEditor(tView.getTree());
		tView.setCellEditors(new CellEditor[] {fEditor});
		// Returning null marks a name valid; a string is shown as the error. Renaming "a" to "b"
		// when a sibling "b" exists yields the folder-exists message, while keeping "a" passes
		// since that sibling is the selected folder itself.
		fEditor.setValidator(new ICellEditorValidator() {

			public String isValid(Object value) {
				boolean isValidVal = ((value != null) &&
						(value instanceof String));
				if (isValidVal) {
					String name = (String)value;
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					// Workspace naming rules for a folder are checked first, so a name the
					// workspace forbids is rejected before any sibling lookup.
					IStatus status = workspace.validateName(name, IResource.FOLDER);
					if (!status.isOK())
						return status.getMessage();
					else {
						TreeViewer viewer = getTreeViewer();
						IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
						if (sel != null) {
							Object selected = sel.getFirstElement();
							if (selected instanceof IContainer) {
								IContainer container = (IContainer)selected;
								if (container.getParent().exists(new Path(name)) &&
									!(container.getParent().getFolder(new Path(name)).equals(selected))) {
									String msg = Messages.getString("Browser.ERROR_FOLDER_EXISTS");
									return MessageFormat.format(msg, name);
								}
							}
						}
					}
				}
				return null;
			}
					
		});
		
		// Every editor event reruns updateOKStatus, which calls the selection validator, so the OK
		// button follows the editor's current error message.
		fEditor.addListener(new ICellEditorListener(){

			public void applyEditorValue() {
				updateOKStatus();
				
			}

			public void cancelEditor() {
				updateOKStatus();
			}

			public void editorValueChanged(boolean oldValidState,
					boolean newValidState) {
				updateOKStatus();
				
			}});
		tView.setCellModifier(new FolderCellModifier());
		tView.setColumnProperties(new String[] {"name"}); //$NON-NLS-1$

		return composite;

	}
	
	
	/**
	 * Each status carries the Flex project core bundle's symbolic name as plug-in identifier and
	 * the fixed code 43.
	 */
	private IStatus createStatus(String message, int severity) {
        return new Status(severity, FlexProjectCore.getDefault().getBundle()
                .getSymbolicName(), 43, message, null); 
    }
    
	/**
	 * Actual cellEditor
	 */
	private class FolderCellModifier implements ICellModifier {

		/**
		 * Projects, inaccessible or read-only containers, containers with no resource attributes,
		 * and a folder named html-template in any letter case cannot be renamed; non-container
		 * elements are never editable.
		 */
		public boolean canModify(Object element, String property) {
			if (element instanceof IContainer) {
				IContainer container = (IContainer)element;
				if (container.getType() == IContainer.PROJECT) return false;
				if (!container.isAccessible()) return false;
				if (container.getResourceAttributes() == null) return false;
				else if (container.getResourceAttributes().isReadOnly()) return false;
				// No renaming of the html-template folder
				String restrictedName = "html-template";
				if (container.getName().equalsIgnoreCase(restrictedName))
				{
					return false;
				}
				return true;
			}
			return false;
		}

		public Object getValue(Object element, String property) {
			if (element instanceof IContainer)
				return ((IContainer)element).getName();
			else return null;
		}

		/**
		 * The viewer passes the TreeItem here, so the container is read from its data; empty,
		 * non-string or unchanged names are ignored.
		 */
		public void modify(Object element, String property, Object value) {
			boolean isValidValue = ((value != null) &&
					(value instanceof String) &&
					((String)value).length() > 0);
			boolean isValidProperty = property.equals("name"); //$NON-NLS-1$
			if (isValidValue && isValidProperty && element instanceof TreeItem) {
				TreeItem item = (TreeItem)element;
				Object data = item.getData();
				if (data instanceof IContainer) {
					IContainer container = (IContainer)data;
					if (!container.getName().equals(value)) {
						// The new path keeps the parent and swaps the last segment: /proj/out/a
						// renamed to b becomes /proj/out/b.
						IPath containerPath = container.getFullPath().removeLastSegments(1);
						IPath newPath = containerPath.append((String)value);
						try {
							// Parent and new name are captured before the move because the
							// container handle still names the old path afterwards; the new folder
							// handle is rebuilt from them to reselect it.
							IContainer modParent = container.getParent();
							IPath modPath = new Path(newPath.lastSegment());
							container.move(newPath, true, null);
							AjaxBridge.refreshProjectResource(newPath);
							getTreeViewer().refresh();
							IFolder modFolder = modParent.getFolder(modPath);
							getTreeViewer().setSelection(new StructuredSelection(modFolder));
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		
	}	
}
