/*
 * Lets the user give new names to incoming complex types during a service merge, one table row per
 * line item with a status icon, a description, an editable new name and a comment. The static show
 * method builds the dialog, stores the item map and opens it; setItems must run before open
 * because createTable uses the map's values as the viewer input. Each edit in the New Name column
 * is capitalized and then checked against naming rules, existing services and types, mergeability
 * with a same-named type, and the other rows' pending names before it is stored on the item's
 * action. OK starts disabled and is enabled by the first edit that passes, and okPressed renames
 * each entity only after every row has a real name.
 */
package com.adobe.flexbuilder.dcrad.ui.dialogs;

import com.adobe.flexbuilder.DCDService.core.FlexServiceEntityUtils;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.internal.TypeMergeManagerFactory;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class ServiceMergeDialog extends Dialog
{
	/**
	 * Placeholder shown in empty New Name cells; okPressed treats it like an empty name, and
	 * setValue neither capitalizes nor stores it.
	 */
	private static final String _ENTER_NEW_NAME = Messages.getString("ServiceMergeDialog.EnterNewName");
	
	/**
	 * Holds the most recently shown dialog; each call to show replaces it with a new instance.
	 */
	private static ServiceMergeDialog _dialog = null;

	/**
	 * Header texts, also used as the viewer's column properties; their order matches the column
	 * indexes used by the label provider.
	 */
	private static String[] _columnNames = null;

	private static final int _IMAGE_SIZE = 12;

	private static final int _DIALOG_HEIGHT = 500;
	private static final int _DIALOG_WIDTH = 700;

	private static final Display _DISPLAY = Display.getDefault();
	/**
	 * The status icons are the system icons scaled to 12x12, built once at class load on the
	 * default display and shared by every dialog instance.
	 */
	private static final Image _WARNING_IMAGE = new Image(_DISPLAY, _DISPLAY.getSystemImage(SWT.ICON_WARNING)
					.getImageData().scaledTo(_IMAGE_SIZE, _IMAGE_SIZE));
	private static final Image _ERROR_IMAGE = new Image(_DISPLAY, _DISPLAY.getSystemImage(SWT.ICON_ERROR).getImageData()
					.scaledTo(_IMAGE_SIZE, _IMAGE_SIZE));
	private static final Image _INFO_IMAGE = new Image(_DISPLAY, _DISPLAY.getSystemImage(SWT.ICON_INFORMATION)
					.getImageData().scaledTo(_IMAGE_SIZE, _IMAGE_SIZE));

	/**
	 * Line items to edit; only the values are used, both as table rows and for the duplicate-name
	 * check.
	 */
	private Map<Object, ServiceMergeLineItem> _items = null;
	private ServicesManager _serviceManager = null;
	
	static
	{
		_columnNames = new String[] { "Incoming DataType Name", "New Name",
				"Comment" };
	}

	/**
	 * Creates the dialog on the active workbench shell.
	 */
	protected ServiceMergeDialog()
	{
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		_serviceManager = ServicesManager.getInstance();
	}

	/**
	 * Runs in two passes so that no entity is renamed unless every row has a usable name; one bad
	 * row stops the dialog before any rename happens.
	 */
	@Override
	protected void okPressed()
	{
		// Do it: Step one - Check that new names have been entered for types
		
		for (ServiceMergeLineItem item : _items.values()) {
			
			// Both an empty value and the untouched placeholder count as no name, for example a
			// row that was never edited.
			if (StringUtils.isEmpty(item.getAction().getValue()) || item.getAction().getValue().equals( _ENTER_NEW_NAME)) {
				MessageDialog.openError(getShell(), "Error", "Please enter a new name for the datatype '"+item.getDataAsEntity().getName() + "'.");
				return;				
			}
		}		
		
		// Do it: Step two - Rename entities.
		
		for (ServiceMergeLineItem item : _items.values()) {
			// Assumes every item's data is an IComplexType, since getDataAsEntity casts to that
			// type.
			item.getDataAsEntity().setName(item.getAction().getValue());
		}
		
		// The dialog closes with the OK return code only after all renames are done.
		super.okPressed();
	}

	/**
	 * Do not allow user to resize.
	 */
	@Override
	protected boolean isResizable()
	{
		return false;
	}

	/**
	 * Show the merge dialog
	 * 
	 * @param items
	 * @return the dialog's return code
	 */
	public static int show(Map<Object, ServiceMergeLineItem> items)
	{
		// Each call builds a fresh dialog; the JFace Dialog blocks in open and returns the OK or
		// Cancel code once the dialog closes.
		_dialog = new ServiceMergeDialog();
		_dialog.setItems(items);
		return _dialog.open();
	}

	/**
	 * Sets initial size of the dialog
	 */
	@Override
	protected Point getInitialSize()
	{
		return new Point(_DIALOG_WIDTH, _DIALOG_HEIGHT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ServiceMergeDialog.Title"));
	}

	/**
	 * Create the dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// create one row, the container
		Composite container = (Composite) super.createDialogArea(parent);

		createHelpLabel(container);

		// Merge items table
		createTable(container);

		return container;
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control c = super.createButtonBar(parent);

		// OK stays disabled until the setValue below accepts an edit. The button bar is created
		// after the dialog area, so the button exists by the time any edit runs.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

		return c;
	}

	/**
	 * @param items
	 */
	public void setItems(Map<Object, ServiceMergeLineItem> items)
	{
		this._items = items;
	}

	protected Control createHelpLabel(Composite parent)
	{
		Composite c = createRow(parent, 1);

		int style = SWT.WRAP;
		Label l = new Label(c, style);
		l.setText(Messages.getString("ServiceMergeDialog.HelpText"));
		GridData gridData = new GridData(SWT.NONE);
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		// This width hint keeps the wrapping help text inside the fixed 700-pixel-wide dialog.
		gridData.widthHint = 681;
		l.setLayoutData(gridData);

		return c;
	}

	protected Control createTable(Composite parent)
	{
		// table composite
		Composite container = createRow(parent, 1);

		Table table = new Table(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL);
		table.setLayoutData(gd);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn column1 = new TableColumn(table, SWT.LEFT, 0);
		column1.setText(_columnNames[0]);
		column1.setWidth(150);

		TableColumn column2 = new TableColumn(table, SWT.LEFT, 1);
		column2.setText(_columnNames[1]);
		column2.setWidth(125);

		TableColumn column3 = new TableColumn(table, SWT.LEFT, 2);
		column3.setText(_columnNames[2]);
		column3.setWidth(380);

		final TableViewer tv = new TableViewer(table);

		GridData gridData = new GridData();
		gridData.heightHint = 325;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		// Replaces the layout data set above, giving the table a 325-pixel height hint and letting
		// it fill the row both ways.
		tv.getTable().setLayoutData(gridData);

		// set the column names
		tv.setColumnProperties(_columnNames);

		// assign an image to column0 based on the item's status code
		tv.setLabelProvider(new CustomLabelProvider());

		tv.setContentProvider(new CustomContentProvider());
		
		TableViewerColumn tvc2 = new TableViewerColumn(tv, column2);
		// A single text editor is shared by every row of the New Name column.
		final TextCellEditor textCellEditor = new TextCellEditor(tv.getTable());
		tvc2.setLabelProvider(new CellLabelProvider()
		{

			@Override
			public void update(ViewerCell cell)
			{
				ServiceMergeLineItem item = (ServiceMergeLineItem) cell.getElement();
				// A row whose action has no value yet shows the placeholder instead of an empty
				// cell.
				if (StringUtils.isEmpty(item.getAction().getValue()))
				{
					cell.setText(_ENTER_NEW_NAME);
				}
				else
				{
					cell.setText(item.getAction().getValue());
				}
			}
		});
		tvc2.setEditingSupport(new EditingSupport(tv)
		{

			@Override
			protected boolean canEdit(Object element)
			{
				return true;
			}

			@Override
			protected CellEditor getCellEditor(Object element)
			{
				return textCellEditor;
			}

			@Override
			protected Object getValue(Object element)
			{
				ServiceMergeLineItem item = (ServiceMergeLineItem) element;
				if (StringUtils.isEmpty(item.getAction().getValue()))
				{
					return _ENTER_NEW_NAME;
				}
				else
				{
					return item.getAction().getValue();
				}
			}

			@Override
			protected void setValue(Object element, Object value)
			{
				ServiceMergeLineItem item = (ServiceMergeLineItem) element;
				String enteredText = ((String) value);
				// WordUtils.capitalize uppercases the first letter of each whitespace-separated
				// word, so "order item" becomes "Order Item", while the placeholder is left as it
				// is.
				if (!enteredText.equals(_ENTER_NEW_NAME)) {
					enteredText = WordUtils.capitalize(enteredText);
				}

				// Each rejecting branch below puts OK back to this state and returns without
				// storing anything, so a failed edit never changes the enabled state or the item.
				boolean prevState = getButton(IDialogConstants.OK_ID).getEnabled();
				
				try
				{
					// An InvalidNameException from either check shows its message and leaves the
					// item's value unchanged.
					FlexServiceEntityUtils.isNameValid(enteredText);
					//
					// If the name conflicts with existing services or
					// entities, NameValidationUtils throws InvalidNameException,
					// which is shown as an error message below. Otherwise,
					// it returns void
					//
					NameValidationUtils.validateEntityNameAgainstExistingServicesAndEntities(enteredText,
						_serviceManager.getServices(), _serviceManager.getAllTypes());
				}
				catch (InvalidNameException e)
				{
					getButton(IDialogConstants.OK_ID).setEnabled(prevState);
					MessageDialog.openError(getShell(), Messages
						.getString("ServiceMergeDialog.InvalidEntityNameTitle"), e.getMessage());
					return;
				}
				
				// A new name equal to the type's current name is rejected, since renaming to it
				// would change nothing.
				if (enteredText.equals(item.getDataAsEntity().getName())) {
					getButton(IDialogConstants.OK_ID).setEnabled(prevState);

					MessageDialog.openError(getShell(), "Error", "Cannot use the same name. Please enter a new name");
					return;
				}
				// Check for matching name datatypes - when not mergeable,
				// not allowed to rename.
				// Look in datamodel of the active project for a type named enteredText.
				IComplexType e = _serviceManager.getType(ServicesManager.getInstance().getActiveProject(), enteredText);
				// A type with the entered name may already exist in the active project; the name
				// is allowed then only if the merge manager says the two types can be merged.
				if (e != null && ! TypeMergeManagerFactory.getEntityMergeManager().isMergeable(item.getDataAsEntity(), e)) {
					getButton(IDialogConstants.OK_ID).setEnabled(prevState);

					MessageDialog.openError(getShell(), Messages.getString("ServiceMergeDialog.Error"), 
						Messages.getString("ServiceMergeDialog.AnotherTypeExists", e.getPackageName()));
					return;
				}

				// Compares by reference, so the row's own current value does not count as a clash
				// while other rows' pending names do.
				for (ServiceMergeLineItem other : _items.values()) {
					if (other != item && enteredText.equals(other.getAction().getValue())) {
						getButton(IDialogConstants.OK_ID).setEnabled(prevState);

						MessageDialog.openError(getShell(), "Error", "Another datatype is already being renamed to '" + enteredText + "'. Please enter a different name");
						return;
					}
				}

				// All is good.
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				
				if(!enteredText.equals(_ENTER_NEW_NAME)){
					enteredText = WordUtils.capitalize(enteredText);
					// The stored value is what okPressed later reads and applies as the entity's
					// new name.
					item.getAction().setValue(enteredText);
				} 
					// Redraws just this row so the cell shows the stored value, or the placeholder
					// again.
					tv.update(element, null);
				
					
			}
		});

		// Set the "input" for our viewer. The label and content providers can do the rest.
		tv.setInput(_items.values());

		return container;
	}

	/**
	 * Builds a composite that fills the parent's width and lays out its children in numColumns
	 * columns with 5-pixel margins.
	 */
	protected Composite createRow(Composite parent, int numColumns)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout(numColumns, false);
		grid.marginWidth = 5;
		grid.marginHeight = 5;
		container.setLayout(grid);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		container.setLayoutData(gridData);
		return container;
	}

	private class CustomLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		public Image getColumnImage(Object element, int columnIndex)
		{
			ServiceMergeLineItem item = (ServiceMergeLineItem) element;

			Image img = null;
			switch (columnIndex)
			{
				// Only the first column carries an icon, chosen by status; INFO and any other code
				// both map to the info icon.
				case 0:
				{
					switch (item.getStatusCode())
					{
						case ERROR:
							img = _ERROR_IMAGE;
							break;

						case WARNING:
							img = _WARNING_IMAGE;
							break;

						case INFO:
							img = _INFO_IMAGE;
							break;

						default:
							img = _INFO_IMAGE;
							break;
					}
				}
					break;

				default:
					break;
			}
			return img;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			ServiceMergeLineItem item = (ServiceMergeLineItem) element;
			String text = null;

			switch (columnIndex)
			{
				// Column 1 text comes from the action's toString, but the column's own label
				// provider overrides it.
				case 0:
					text = item.getDescription();
					break;
				case 1:
					text = item.getAction().toString();
					break;
				case 2:
					text = item.getComment();
					break;

				default:
					break;
			}

			return text;
		}

	}

	private class CustomContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object input)
		{
			// The viewer input must be a Collection of line items; the unchecked cast fails on any
			// other input.
			return ((Collection<ServiceMergeLineItem>) input).toArray();
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput)
		{
		}
	}
}
