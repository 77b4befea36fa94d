package com.adobe.flexbuilder.dcrad.ui.dialogs;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Dialog which confirms the deletion of files generated for deleted or modified services or
 * entities. Generates list of files to be deleted from the list of selected entities/ services.
 * <p>
 * 
 */
public class FileSelectionForDeletionDialog extends Dialog
{
	private static final int DIALOG_WIDTH = 600;
	private static final int DIALOG_HEIGHT = 450;

	// Files map, which maps entities (removed or modified) to files associated with them which are
	// to be deleted.
	private Map<Object, Collection<IResource>> fFileMap;

	// List of modified entities to be shown to the user.
	private Set<Object> fItems;

	// List of the files to be deleted.
	private Set<IResource> fSelectedFileNames;

	// TreeViewer showing the modified entites/ services and associated files in a treeview.
	private ContainerCheckedTreeViewer fFilesTreeViewer;

	/**
	 * Constructor.
	 */
	public FileSelectionForDeletionDialog(Shell parent, Set<Object> itemsToDelete, Map<Object, Collection<IResource>> fileMap)
	{
		super(parent);

		fItems = itemsToDelete;
		fFileMap = fileMap;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{
		// The checked state must be read before super.okPressed closes the dialog and disposes the
		// tree.
		saveFilesSelected();
		super.okPressed();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("FileDeletionSelection.ConfirmDeletionTittle")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	protected Point getInitialSize()
	{
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite containerArea = (Composite) super.createDialogArea(parent);

		// Create the container
		Composite container = new Composite(containerArea, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create label asking the user to select the files.
		Label deleteMessage = new Label(container, SWT.WRAP);
		deleteMessage.setText(Messages.getString("FileSelectionForDeletionDialog.SelectFiles")); //$NON-NLS-1$

		GridData labelData = new GridData(SWT.FILL, SWT.NONE, true, false);
		labelData.horizontalSpan = 2;
		deleteMessage.setLayoutData(labelData);

		fFilesTreeViewer = new ContainerCheckedTreeViewer(container);
		fFilesTreeViewer.setContentProvider(new ItemsAndFilesProvider());

		Tree tree = fFilesTreeViewer.getTree();
		GridData layoutData = new GridData(SWT.NONE, SWT.FILL, false, true);
		layoutData.widthHint = 400;
		tree.setLayoutData(layoutData);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);

		TreeViewerColumn column1 = new TreeViewerColumn(fFilesTreeViewer, SWT.NONE);
		TreeColumn treeCol1 = column1.getColumn();
		treeCol1.setWidth(170);
		treeCol1.setMoveable(true);
		treeCol1.setText(Messages.getString("FileDeletionSelection.FileNameColumn")); //$NON-NLS-1$

		TreeViewerColumn column2 = new TreeViewerColumn(fFilesTreeViewer, SWT.NONE);
		TreeColumn treeCol2 = column2.getColumn();
		treeCol2.setWidth(150);
		treeCol2.setMoveable(true);
		treeCol2.setText(Messages.getString("FileDeletionSelection.PathColumn")); //$NON-NLS-1$

		fFilesTreeViewer.setLabelProvider(new ItemsAndFilesLabelProvider());
		// Level 2 shows each entity or service with its files already expanded.
		fFilesTreeViewer.setAutoExpandLevel(2);
		fFilesTreeViewer.setInput(fItems);
		fFilesTreeViewer.setComparator(new ViewerComparator());

		// Check all the files whose names start with '_'.
		for (Collection<IResource> files : fFileMap.values())
		{
			// Entries may map to null, meaning no files are associated.
			if (files == null)
				continue;

			for (IResource file : files)
			{
				IPath path = file.getFullPath();

				// check if the file name starts with '_'.
				if (path.lastSegment().charAt(0) != '_')
				{
					fFilesTreeViewer.setChecked(file, false);
				}
				else
				{
					fFilesTreeViewer.setChecked(file, true);
				}
			}
		}

		// Used dummy composite to separate treeview from select/Deselect button
		Composite buttonsContainer = new Composite(container, SWT.NONE);
		buttonsContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		buttonsContainer.setLayout(new GridLayout(1, false));

		Button selectAll = new Button(buttonsContainer, SWT.NONE);
		selectAll.setText(Messages.getString("FileDeletionSelection.SelectAll"));
		selectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Checking a parent in a ContainerCheckedTreeViewer also checks all its children,
				// so only top-level items are iterated.
				for (Object element : fItems)
				{
					fFilesTreeViewer.setChecked(element, true);
				}
			}
		});

		GridData hFillData = new GridData(SWT.FILL, SWT.NONE, true, false);
		selectAll.setLayoutData(hFillData);

		// Add a deselectall button
		Button deselectAll = new Button(buttonsContainer, SWT.NONE);
		deselectAll.setText(Messages.getString("FileDeletionSelection.DeselectAll"));
		deselectAll.setLayoutData(hFillData);
		deselectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				for (Object element : fItems)
				{
					fFilesTreeViewer.setChecked(element, false);
				}
			}
		});

		return containerArea;
	}

	/**
	 * ITreeContentProvider to give children of data objects and serrvices.
	 */
	class ItemsAndFilesProvider implements ITreeContentProvider
	{
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof IComplexType)
			{
				IComplexType cType = (IComplexType) parentElement;
				// Looks up the entity or service itself as the key, so the map must use the same
				// objects that were passed in as items.
				Collection<IResource> children = fFileMap.get(cType);
				if (children != null)
					return children.toArray();
			}

			if (parentElement instanceof IFlexService)
			{
				IFlexService fService = (IFlexService) parentElement;
				Collection<IResource> children = fFileMap.get(fService);
				if (children != null)
					return children.toArray();
			}

			return new Object[0];
		}

		public Object getParent(Object element)
		{
			// No parent links are kept; the tree is only ever walked downward from the input set.
			return null;
		}

		public boolean hasChildren(Object element)
		{
			// Entities and services always report children, even when their map entry is null or
			// empty, so they may expand to nothing.
			if (element instanceof IComplexType)
				return true;

			if (element instanceof IFlexService)
				return true;

			return false;
		}

		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof Set<?>)
			{
				return ((Set<?>) inputElement).toArray();
			}
			// Only a Set input is supported; any other input shows no elements.
			return null;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	/**
	 * ITableLabelProvider providing the labels for file name and path columns for treeviewer
	 * columns.
	 */
	public class ItemsAndFilesLabelProvider extends BaseLabelProvider implements ITableLabelProvider
	{

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			// Column 0 is the name and column 1 the containing folder; entities and services have
			// no path.
			switch (columnIndex)
			{
				case 0:
				{
					if (element instanceof IComplexType)
						return ((IComplexType) element).getName();

					if (element instanceof IFlexService)
						return ((IFlexService) element).getName();

					if (element instanceof IResource)
					{
						IResource resource = (IResource) element;
						return resource.getFullPath().lastSegment();
					}
					break;
				}
				case 1:
				{
					if (element instanceof IResource)
					{
						IResource resource = (IResource) element;
						// Full workspace path without the file name, for example
						// "/proj/src/a/Foo.as" gives "/proj/src/a".
						return resource.getFullPath().removeLastSegments(1).toPortableString();
					}
					break;
				}
			}
			return null;
		}
	}

	/**
	 * Generate a set of files that needs to be deleted.
	 */
	public void saveFilesSelected()
	{
		Object[] checkedElements = fFilesTreeViewer.getCheckedElements();

		fSelectedFileNames = new HashSet<IResource>();
		// Checked or grayed parent items are skipped; only file resources are collected.
		for (Object element : checkedElements)
		{
			if (element instanceof IResource)
				fSelectedFileNames.add((IResource) element);
		}
	}

	/**
	 * Returns the set of selected files to be deleted.
	 */
	public Set<IResource> getSelectedFiles()
	{
		// Null until OK is pressed; a cancelled dialog leaves it null.
		return fSelectedFileNames;
	}
}
