/*
 * A wizard page where the user picks which properties of a data type identify it. createControl
 * builds a two-column checkbox table with the name and type of each property. It fills
 * propertyList with the entity's data properties, leaving out opaque and collection types,
 * pre-checks the existing id properties and sorts the rows by name. Each check change validates
 * the selection and, if it passes, passes the checked rows to the AbstractEntityWizard. Clicking
 * the name header reverses the row order, and page completeness alone decides canFlipToNextPage.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.OpaqueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class IdPage extends WizardPage
{
	private Label dataTypeLabel;
	private Label dataTypeText;
	private CheckboxTableViewer idTableViewer;
	private Table table;
	private IDataType entity; 
	/**
	 * Shared by the content provider and the sort listener; it stays null until createControl
	 * calls preparePropertyList, so the viewer input must not be set before that.
	 */
	List<TableEntity> propertyList;

	/**
	 * Wraps one DataProperty with its check state; ordering and equality both compare only the
	 * property name.
	 */
	class TableEntity implements Comparable<TableEntity>
	{ 
		DataProperty property;

		/**
		 * Set before any table item exists; reloadDataIntoView later copies it onto the matching
		 * row.
		 */
		boolean checked = false;

		public TableEntity(DataProperty property) {
			this.property = property;
		}

		public void setChecked(boolean state) {
			checked = state;
		}

		public boolean getChecked() {
			return checked;
		}

		public String getName() {
			return property.getName();
		}

		/**
		 * Shows the mapped ActionScript type name when FiberToASTypeMap knows the expression,
		 * otherwise the raw expression unchanged.
		 */
		public String getType() {
			String type = property.getType().getExpression();
			String result = FiberToASTypeMap.getASType(type);
			return (result == null) ? type : result;
		}
		
		/**
		 * Plain case-sensitive String order, so "Zip" sorts before "age".
		 */
		public int compareTo(TableEntity o) {
			return getName().compareTo(o.getName());
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof TableEntity) {
				return getName().equals(((TableEntity)obj).getName());
			}
			return false;
		}
	}

	/**
	 * Only stores the entity; no widgets or property list exist until createControl runs.
	 */
	public IdPage(IDataType entity)
	{
		super("");
		setTitle(Messages.getString("IdPage.title")); //$NON-NLS-1$
		setMessage(Messages.getString("IdPage.message")); //$NON-NLS-1$
		this.entity = entity;
	}

	/**
	 * Rebuilds propertyList from scratch, so calling it again drops any earlier check states.
	 */
	private void preparePropertyList(IDataType entity)
	{
		propertyList = new ArrayList<TableEntity>();

		assert(!(entity instanceof IUnknownType));
		
		// Any other data type leaves the list empty, which later makes getElements show the
		// no-primitive-type error.
		if (entity instanceof IComplexEntityType) {
			Collection<DataProperty> dp = ((IComplexEntityType)entity).getDataProperties();

			Iterator<DataProperty> it = dp.iterator();
			while (it.hasNext()) {
				DataProperty dataProperty = it.next();
				Type type = dataProperty.getType();
				
				// Only scalar-like properties can be offered as ids; opaque and collection
				// properties are skipped entirely.
				if (!(type instanceof OpaqueType) && !(type instanceof CollectionType))
				{ 
					TableEntity tableEntity = new TableEntity(dataProperty);
					propertyList.add(tableEntity);

					if (dataProperty instanceof IdProperty)
					{
						tableEntity.setChecked(true);
						// The page counts as complete as soon as the entity already has an id
						// property.
						setPageComplete(true);
					}
				}
			}
		}
		
		// Starts in ascending name order, matching the SWT.UP sort indicator set in createTable.
		Collections.sort(propertyList);
	}

	public void createControl(Composite parent)
	{
		Composite newComp = new Composite(parent, SWT.NONE);

		GridLayout grid = new GridLayout(2,false);
		grid.marginWidth = 10;
		grid.marginHeight = 10;
		newComp.setLayout(grid);

		dataTypeLabel = new Label(newComp,SWT.NONE);
		dataTypeLabel.setText(Messages.getString("IdPage.dataType"));//$NON-NLS-1$
		dataTypeText = new Label(newComp,SWT.NONE);

		// The table must exist first, because createTableViewer wraps the table field.
		createTable(newComp);
		createTableViewer(newComp);

		idTableViewer.setContentProvider(new EntityContentProvider());
		idTableViewer.setLabelProvider(new EntityLabelProvider());
		// Nothing is listed yet here; the real initial checks come from reloadDataIntoView after
		// setInput.
		idTableViewer.setAllChecked(false);

		idTableViewer.addCheckStateListener(new ICheckStateListener(){

			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();

				if (element instanceof TableEntity)
				{
					Object[] checkedElements = idTableViewer.getCheckedElements();
					// An empty selection always makes the page incomplete. A failed validation
					// only changes the message and leaves completeness as it was.
					if(checkedElements.length>0)
					{ 
						if (validateIdProperties(checkedElements))
						{
							((AbstractEntityWizard) getWizard()).setCheckedElements(idTableViewer.getCheckedElements());
							IdPage.this.setMessage(Messages.getString("IdPage.message")); //$NON-NLS-1$
							IdPage.this.setPageComplete(true);
						}
					}
					else 
					{
						IdPage.this.setMessage(Messages.getString("IdPage.message")); //$NON-NLS-1$
						IdPage.this.setPageComplete(false);
					}
				}
			}
			
			// Builds a comma-separated list of checked properties whose leaf type has no
			// ActionScript mapping and whose referenced entity has no id properties of its own.
			// For example, with address and owner both failing, the list is "address, owner". Any
			// such name turns the message into an error and returns false.
			private boolean validateIdProperties(Object[] checkedElements) {
				StringBuffer properties = new StringBuffer();
				for (Object element : checkedElements)
				{
					TableEntity tableEntry = (TableEntity) element;
					String type = tableEntry.property.getType().getLeafType().getExpression();
					String result = FiberToASTypeMap.getASType(type);
					if (result == null)
					{
						IComplexEntityType propertyEntity = (IComplexEntityType) ServicesManager.getInstance().getType(type);
						if (propertyEntity.getIdProperties().size() == 0)
						{
							if (properties.length() > 0)
								properties.append(", " + tableEntry.getName());
							else
								properties.append(tableEntry.getName());							
						}
					}
				}
				if (properties.length() > 0) {
					IdPage.this.setMessage(Messages.getString("IdPage.NoPrimarykey", properties.toString()), DialogPage.ERROR);
					return false;
				}
				return true;
			}
		});

		dataTypeText.setText(entity.getName());
		// Order matters: the list must be built before setInput, because the content provider
		// reads it, and the rows must exist before reloadDataIntoView.
		preparePropertyList(entity);
		idTableViewer.setInput(entity);
		setControl(newComp);
		reloadDataIntoView();
		// The page is complete only if at least one row was pre-checked.
		setPageComplete(idTableViewer.getCheckedElements().length > 0);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newComp,"com.adobe.flexbuilder.help.SelectIDPropertiesPage"); //$NON-NLS-1$
	}

    private void reloadDataIntoView() 
    {
		// Each item's data is the TableEntity that getElements returned for that row.
		for (TableItem ti : idTableViewer.getTable().getItems())
		{
			Object obj  = ti.getData();
			TableEntity item = (TableEntity) obj;
			ti.setChecked(item.getChecked());
		}
    }

    private void createTable(Composite composite)
	{
		// SWT.CHECK puts a checkbox at the start of each row, which CheckboxTableViewer drives.
		table = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.widthHint = 100;
		table.setLayoutData(gd);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// define table columns
		TableColumn column1 = new TableColumn(table, SWT.LEFT, 0);
		column1.setText(Messages.getString("IdPage.property_name")); //$NON-NLS-1$
		column1.setWidth(200);
		// Only the name column reacts to header clicks.
		column1.addListener(SWT.Selection,new PropertySortListener());
		table.setSortColumn(column1);
		table.setSortDirection(SWT.UP);

		TableColumn column3 = new TableColumn(table, SWT.LEFT);
		column3.setText(Messages.getString("IdPage.type")); //$NON-NLS-1$
		column3.setWidth(70);
	}

	private void createTableViewer(Composite composite) {
		// Editors are indexed by column: index 0 is the checkbox and index 1 is a text editor
		// limited to 60 characters.
		CellEditor cellEditors[] = new CellEditor[3];
		cellEditors[0] = new CheckboxCellEditor(table);
		cellEditors[0].setStyle(SWT.BORDER);

		TextCellEditor textCellEditor = new TextCellEditor(table);
		((Text)textCellEditor.getControl()).setTextLimit(60);

		cellEditors[1] = textCellEditor;

		idTableViewer = new CheckboxTableViewer(table);
		idTableViewer.setCellEditors(cellEditors);
	}
  
	/**
	 * Depends only on page completeness, as set by preparePropertyList, createControl and the
	 * check listener.
	 */
	public boolean canFlipToNextPage()
	{
		if (isPageComplete())
			return true;
		
    	return false;
	}

	class EntityContentProvider implements IStructuredContentProvider {

		public EntityContentProvider() {}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * Returns the shared list in its current order, which is why sorting propertyList and then
		 * refreshing reorders the rows.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof IDataType) {
				if (propertyList.size() == 0)
				{
					// An empty list means no property was eligible, so an error is shown, though
					// the table still gets an empty array.
					IdPage.this.setErrorMessage(Messages.getString("IdPage.No_Primitive_type_Error")); //$NON-NLS-1$
				}
				return propertyList.toArray();
			}
			return null;
		}
	}

	public class EntityLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the name and column 1 the mapped type; any other index gives an empty
		 * string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String resultText="";
			TableEntity obj = (TableEntity)element;

			switch(columnIndex) {
			case 0: resultText = obj.getName();
			break;
			case 1: resultText = obj.getType();
			break;
			}
			return resultText;
		}
	}

	public void performHelp() {

		// Uses the same help context id that createControl registers for the page's composite.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.SelectIDPropertiesPage");
		super.performHelp();
	}
	
	public class PropertySortListener implements Listener
	{
		public void handleEvent(Event e) {
			// Flips the current direction: UP becomes DOWN, and anything else becomes UP. A
			// descending sort swaps the compareTo arguments, then the sort indicator and rows are
			// updated.
			final int dir = (table.getSortDirection() == SWT.UP) ? SWT.DOWN : SWT.UP;
			Collections.sort(propertyList, new Comparator<TableEntity>() {
				public int compare(TableEntity o1, TableEntity o2) {
					return ((dir == SWT.UP) ? o1.compareTo(o2) : o2.compareTo(o1));
				}
			});
			table.setSortDirection(dir);
			idTableViewer.refresh();	
		}
	}
}
