/*
 * Fills a Spark DataGrid in the MXML model with one GridColumn per property of the operation's
 * return type, or of a separately chosen entity, and binds the grid to the operation result.
 * configureComponent hands off to assignColumnsAndTypicalItems. That method first calls
 * initializeColumns, which removes placeholder columns and records the dataFields already present.
 * It then calls initializeTypicalItems, which removes placeholder typicalItem fields. After that
 * it adds only the missing columns and typical values. insertBindings is a separate step that
 * tells the generator whether the result is an array.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import fiber.core.api.entity.Constraint;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SparkDataGridConfigurator extends DataGridConfigurator {

	private final String TYPICALITEM ="typicalItem"; //$NON-NLS-1$
	/**
	 * These property names are written on new columns and also read back to recognise placeholder
	 * columns.
	 */
	final String DATAFIELD = "dataField"; //$NON-NLS-1$
	final String HEADERTEXT = "headerText"; //$NON-NLS-1$
	
	@Override
	protected void configureComponent() throws ModelEditException {
		
		// The column class passed here matches the tag that assignColumnsAndTypicalItems resolves
		// for the new columns.
		this.assignColumnsAndTypicalItems(fComponentInstance, "spark.components.gridClasses.GridColumn", fOperation, fSelectedEntity); //$NON-NLS-1$
		
	}

	/**
	 * Returns the typicalItem child only when it is a component instance, after pruning its
	 * placeholder fields; otherwise returns null, and no typical values are written later.
	 */
	private IComponentInstance initializeTypicalItems(IComponentInstance component) throws ModelEditException
	{
		Object typicalItemObject = component.getPropertyValue(TYPICALITEM);
		IComponentInstance typicalItemComponent = null;
		
		if (typicalItemObject != null && typicalItemObject instanceof IComponentInstance)
		{
			typicalItemComponent = (IComponentInstance) typicalItemObject;
			removeDefaultTypicalItems(typicalItemComponent);
		}
		
		return typicalItemComponent;
	}
	
	private void removeDefaultTypicalItems(IComponentInstance typicalItemComponent) throws ModelEditException
	{
		String[] dataFields = {"dataField1","dataField2","dataField3"};	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$			
		String sampleDataValue = Messages.getString("CodeGeneration.TypicalItemDataString"); //$NON-NLS-1$
		
		for (String dataFieldProp : dataFields)
		{
			IMXMLProperty dataField;
			if ((dataField = typicalItemComponent.getProperty(dataFieldProp)) != null)
			{
				// A field is removed only when its text equals the localized sample string
				// exactly, so a value the user edited is kept.
				if (dataField.getStringValue().equals(sampleDataValue))
					dataField.remove();
			}		
		}
		
	}
	
	/**
	 * Adds a column only for a property that has no column yet; when the entity is the operation's
	 * own return type, the property must also be in the operation's valid list. For example, with
	 * an existing "name" column and properties name and price, only price gets a new column.
	 */
	public void assignColumnsAndTypicalItems(IComponentInstance component, String columnType, IFlexServiceOperation operation, IDataType entity) throws ModelEditException
	{				
		assert(component.getAsClass().equals("spark.components.DataGrid")); //$NON-NLS-1$
		
		// A null entity falls back to the return type; primitive types have no properties to turn
		// into columns, so the method stops there.
		if (entity == null)
			entity = operation.getReturnType();
			
		if (entity == null || entity instanceof IPrimitiveType)
			return;
		
		boolean returnEntitySameAsOperation = false;
		
		// Matching by name decides whether the valid-property filter applies; a selected entity of
		// another type gets all of its properties.
		if (operation.getReturnType().getName().equals(entity.getName()))
			returnEntitySameAsOperation = true;

		String value;
		IBaseMXMLItem base = null;

		Set<String> columnSet = new HashSet<String>();
		// Both cleanup calls run before the IUnknownType check, so placeholders are removed even
		// when an unknown type then ends the method. If there was no columns tag, an empty columns
		// ArrayList is left behind.
		IComponentInstance columnsArrayList = initializeColumns(component, columnSet);
		IComponentInstance typicalItemComponent = initializeTypicalItems(component);
			
		if (entity instanceof IUnknownType)
			return;
		
		List<String> validProperties = operation.getValidProperties();
		
		if (entity instanceof IComplexEntityType)
		{
			// Derived properties other than constraints are appended to the list from
			// getValidProperties so they pass the filter below.
			for (DerivedProperty derivedProperty : ((IComplexEntityType)entity).getDerivedProperties())
			{
				if (!(derivedProperty instanceof Constraint))
					validProperties.add(derivedProperty.getName());
			}
		}
		
		boolean isEditable = false;
		value = component.getPropertyStringValue("editable"); //$NON-NLS-1$
		// Only the exact string "true" marks the grid editable; an absent or different value
		// leaves it false.
		if (value != null && value.length() > 0 && value.equals("true")) //$NON-NLS-1$
			isEditable = true;
		
		IMXMLModel  model = component.getModel();
		
		// The tag is resolved once and reused for every new column.
		XMLName gridColumnXMLName = component.getDesignModel().getNamespaceHelper().getTagForClass("spark.components.gridClasses.GridColumn"); //$NON-NLS-1$
				
		for (Property dataProperty : ((IComplexType)entity).getDataAndDerivedProperties())
		{
			String name = dataProperty.getName();
			
			if (!columnSet.contains(name) && (!returnEntitySameAsOperation || (returnEntitySameAsOperation && validProperties.contains(name))))
			{
				// Each new GridColumn goes into the source property of the columns ArrayList.
				IComponentInstance columnInstance = (IComponentInstance) columnsArrayList.newPropertyValue("source", gridColumnXMLName, 2); //$NON-NLS-1$
				
				// In a stateful model that does not use override states, the new column's base
				// item is included in all existing states of its parent, so it appears in every
				// state.
				if (model instanceof IStatefulMXMLModel && !((IStatefulMXMLModel)model).getBaseModel().usesOverrideStates())
				{
					{
						base = ((IStatefulMXMLModel)model).getBaseItem(columnInstance);
						base.setIncludedStates(base.getParent().getExtantStates(), null, false);
					}
				}
				
				CodeGenerationUtility.setPropertyInAllStates(columnInstance, HEADERTEXT, name);
				CodeGenerationUtility.setPropertyInAllStates(columnInstance, DATAFIELD, name);
				
				boolean colEditable = true;
				
				Type type = dataProperty.getType();
				
				// In an editable grid, id properties and properties typed as an entity, view or
				// collection are made read-only, and colEditable then blocks the date editor
				// below.
				if (isEditable && (dataProperty instanceof IdProperty || type instanceof Entity || type instanceof View || type instanceof CollectionType))
				{
					CodeGenerationUtility.setPropertyInAllStates(columnInstance, "editable", "false"); //$NON-NLS-1$ //$NON-NLS-2$
					colEditable = false;
				}
					
				String asType = FiberToASTypeMap.getASType(dataProperty.getTypeExpression());
				
				//Set the item editor for data grid
				if (isEditable && colEditable && asType != null && asType.equals(ITypeConstants.Date))
				{
					// Editable Date columns edit through a DateField, whose selectedDate is the
					// value written back.
					CodeGenerationUtility.setPropertyInAllStates(columnInstance, "itemEditor", "mx.controls.DateField"); //$NON-NLS-1$ //$NON-NLS-2$
					CodeGenerationUtility.setPropertyInAllStates(columnInstance, "editorDataField", "selectedDate");	//$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			// Typical values are set for every property, even ones skipped as columns, unless the
			// property is already set; for example, "price" gets "price1".
			if (typicalItemComponent != null && typicalItemComponent.getProperty(name) == null)
			{
				typicalItemComponent.setProperty(name, (name + "1")); //$NON-NLS-1$
			}
		}
	
	}
	
	// Check if the grid has prepopulated columns, and cleans them up if applicable
	private IComponentInstance initializeColumns(IComponentInstance component, Set<String> columnSet) throws ModelEditException
	{
		
		// Accepts only a columns value that is a component instance; only the first child of its
		// source is read, and that child's children are taken as the columns.
		Object columnsTag = component.getPropertyValue("columns"); //$NON-NLS-1$
		
		List<? extends IMXMLItem> gridColumns = null;
		IComponentInstance columnsArrayList = null;
		
		if (columnsTag != null && columnsTag instanceof IComponentInstance)
		{
			columnsArrayList = (IComponentInstance) columnsTag;
			IMXMLProperty columnsArrayListSource = columnsArrayList.getChildProperty("source"); //$NON-NLS-1$
			if(columnsArrayListSource != null)
				gridColumns = ((IMXMLItem) columnsArrayListSource.getChildren().get(0)).getChildren();
		}			
			
		if (gridColumns != null)
		{
			Map<String, String> defaultColumns = new HashMap<String,String>();			
			defaultColumns.put("dataField1", Messages.getString("CodeGeneration.DefaultColumn1Label")); //$NON-NLS-1$ //$NON-NLS-2$
			defaultColumns.put("dataField2", Messages.getString("CodeGeneration.DefaultColumn2Label")); //$NON-NLS-1$ //$NON-NLS-2$
			defaultColumns.put("dataField3", Messages.getString("CodeGeneration.DefaultColumn3Label")); //$NON-NLS-1$ //$NON-NLS-2$
			
			//collect the columns to remove first, then remove them after iterating
			List<IMXMLItem> removableColumns = new ArrayList<IMXMLItem>();
			
			//removing auto generated columns
			for (Iterator<? extends IMXMLItem> itr = gridColumns.iterator(); itr.hasNext();) {
					IMXMLItem column = itr.next();
				
					if (column instanceof IComponentInstance)
					{
						IComponentInstance columnInstance = (IComponentInstance)column;
						String dataField = columnInstance.getPropertyStringValue(DATAFIELD);
						String headerText = columnInstance.getPropertyStringValue(HEADERTEXT);						
							
						// A column counts as a placeholder only when its dataField is one of the
						// three defaults and its header equals the matching localized label.
						if(dataField != null && defaultColumns.containsKey(dataField) && headerText != null && headerText.equals(defaultColumns.get(dataField)))
							removableColumns.add(column);						
					}
			}
			
			// Removal waits until after the scan so that gridColumns is not modified while it is
			// being iterated.
			for (IMXMLItem column : removableColumns)
			{
				//remove the column instance
				column.remove();					
			}
				
			// Each column in gridColumns is cast to a component instance, and its dataField is
			// recorded so that assignColumnsAndTypicalItems skips that property.
			for(IMXMLItem col : gridColumns)
				columnSet.add(((IComponentInstance)col).getPropertyStringValue("dataField")); //$NON-NLS-1$
					
			return columnsArrayList;
		}
		else
		{
			// With no usable existing columns, a fresh ArrayList becomes the columns value, and
			// new columns are added to it.
			XMLName arrayList = component.getModel().getNamespaceHelper().getTagForClass("mx.collections.ArrayList"); //$NON-NLS-1$
			columnsArrayList = (IComponentInstance) component.newPropertyValue("columns", arrayList, 2);	 //$NON-NLS-1$
			return columnsArrayList;
		}		
	}
	
	@Override
	protected void insertBindings() throws ModelEditException 
	{
		IDataType entity = fOperation.getReturnType();
		// Binds only when a data property is named, a component exists and the operation has a
		// return type.
		if (fDataProperty != null && fDataProperty.length() > 0 && fComponentInstance != null && entity != null)
		{	
			boolean isArray = false;
			// isArray stays false when no return-type info exists. The single-value flag is its
			// inverse, and the sixth argument is true only for an array result with a selected
			// field.
			if (fOperation.getReturnTypeInfo() != null)
				isArray = fOperation.getReturnTypeInfo().getIsArray();

			fGenerator.insertBinding(fComponentInstance, fResponderWrapper, fDataProperty, !isArray, fSelectedFieldName,isArray && !fSelectedFieldName.equals("") ? true : false, true);  //$NON-NLS-1$
		}
	}
}
