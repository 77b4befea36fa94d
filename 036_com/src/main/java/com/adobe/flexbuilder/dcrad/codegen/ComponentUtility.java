/*
 * Edits MXML component trees for data-bound controls. assignColumns removes the placeholder
 * columns a new grid carries and adds one column per data or derived property of the result
 * entity, making some read-only and giving date columns a date editor. insertGrouping declares a
 * grouping collection fed from a call responder's last result and fills in its grouping fields. It
 * then appends a refresh call to the responder's result handler so the grouping is rebuilt
 * whenever new data arrives.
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
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import fiber.core.api.entity.Constraint;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Utility methods used for managing (and generating) components.
 */
public class ComponentUtility
{
	/**
	 * Property values written into MXML; EDITABLE names the property read from the grid and
	 * written to columns.
	 */
	public static String TRUE = "true";
	public static String FALSE = "false";
	public static String EDITABLE = "editable";

	/**
	 * Sets the DataGrid columns based on the properties of bean data source
	 */
	public static void assignColumns(
		IComponentInstance component, String columnType,
		IFlexServiceOperation operation, IDataType entity) throws ModelEditException
	{
		assert(component.getAsClass().equals("mx.controls.DataGrid") || 
			component.getAsClass().equals("mx.controls.AdvancedDataGrid"));

		// With no entity passed the operation's return type is used; a null or primitive type
		// returns before anything changes, leaving placeholder columns in place.
		if (entity == null)
		{
			entity = operation.getReturnType();
		}
		if (entity == null || entity instanceof IPrimitiveType)
		{
			return;
		}
		boolean returnEntitySameAsOperation = false;
		// Compared by name: when equal, only properties the operation reports as valid get
		// columns, otherwise every data and derived property does.
		if (operation.getReturnType().getName().equals(entity.getName()))
		{
			returnEntitySameAsOperation = true;
		}

		// get the default columns
		IArray columns = component.getArrayAccessor("columns");
		Map<String, String> defaultColumns = new HashMap<String,String>();
	
		defaultColumns.put("col1", Messages.getString("CodeGeneration.DefaultColumn1Label"));
		defaultColumns.put("col2", Messages.getString("CodeGeneration.DefaultColumn2Label"));
		defaultColumns.put("col3", Messages.getString("CodeGeneration.DefaultColumn3Label"));
		List<IMXMLItem> removableColumns = new ArrayList<IMXMLItem>();
		Iterator<IMXMLItem> itr = columns.iterator();
		while (itr.hasNext())
		{
			IMXMLItem column = itr.next();
			if(column instanceof IComponentInstance)
			{
				IComponentInstance columnInstance = (IComponentInstance) column;
				String dataField =  columnInstance.getPropertyStringValue("dataField");
				String headerText =  columnInstance.getPropertyStringValue("headerText");
				// A column counts as a placeholder only when its dataField is col1, col2 or col3
				// and its headerText equals that key's localized default label, e.g. dataField
				// col2 with a renamed header stays; removal waits until iteration ends so the
				// array is not changed while being walked.
				if(dataField != null && defaultColumns.containsKey(dataField))
				{
					if(headerText != null && headerText.equals(defaultColumns.get(dataField)))
					{
						removableColumns.add(column);
					}
				}
			}
		}
		for(IMXMLItem column:removableColumns)
		{
			column.remove();
		}
		
		// For an unknown type the placeholders are removed but no columns are added, since there
		// are no properties to read.
		if (entity instanceof IUnknownType)
		{
			return;
		}
		// Collects the dataFields of the remaining columns so a property that already has a column
		// is not added twice.
		Set<String> columnSet = new HashSet<String>();

		for (IMXMLItem col: columns)
		{
			String dataField = ((IComponentInstance)col).getPropertyStringValue("dataField");
			columnSet.add(dataField);
		}
		
		List<String> validProperties = operation.getValidProperties();
		if (entity instanceof IComplexEntityType)
		{
			IComplexEntityType entityType = (IComplexEntityType)entity; 
			for (DerivedProperty derivedProperty : entityType.getDerivedProperties())
			{
				// Derived properties other than constraints are added so their columns pass the
				// valid-property filter below.
				if (!(derivedProperty instanceof Constraint))
				{					
					validProperties.add(derivedProperty.getName());
				}
			}
		}
		
		// see if the DataGird is editable
		boolean isEditable = false;
		String value = component.getPropertyStringValue(ComponentUtility.EDITABLE);
		// Only the exact string "true" marks the grid editable; any other value leaves new columns
		// without the editability changes.
		if (value != null && value.length() > 0 && value.equals(ComponentUtility.TRUE))
		{
			isEditable = true;
		}
		
		IMXMLModel model = component.getModel();
		
		for (Property dataProperty : ((IComplexType)entity).getDataAndDerivedProperties())
		{
			String name = dataProperty.getName();
			if (!columnSet.contains(name))
			{
				// E.g. for properties id, name and hireDate with a name column already present,
				// only id and hireDate get new columns, provided they pass the valid-property
				// filter when the entity matches the return type.
				if (!returnEntitySameAsOperation || (returnEntitySameAsOperation && validProperties.contains(name)))
				{					
					// Create a new column for this property.
					IComponentInstance columnInstance = (IComponentInstance)
						columns.newInstance(columnType, null, 1);
					
					// In a stateful model not using override states, the new column is included in
					// every state already on its parent so it appears in all of them.
					if (model instanceof IStatefulMXMLModel &&
						!((IStatefulMXMLModel)model).getBaseModel().usesOverrideStates())
					{
						IBaseMXMLItem baseColumn = ((IStatefulMXMLModel)model).getBaseItem(columnInstance);
						baseColumn.setIncludedStates(baseColumn.getParent().getExtantStates(), null, false);						
					}
					
					CodeGenerationUtility.setPropertyInAllStates(columnInstance,"headerText",name);
					CodeGenerationUtility.setPropertyInAllStates(columnInstance,"dataField",name);
					boolean colEditable = true;

					Type type = dataProperty.getType();
					// On an editable grid, id properties and properties typed as an entity or a
					// collection get editable set to false, and such columns then skip the date
					// editor.
					if (isEditable && (dataProperty instanceof IdProperty || 
						type instanceof Entity || type instanceof CollectionType))
					{
						CodeGenerationUtility.setPropertyInAllStates(columnInstance, ComponentUtility.EDITABLE, ComponentUtility.FALSE);
						colEditable = false;
					}
				
					String asType = FiberToASTypeMap.getASType( dataProperty.getTypeExpression());
					// E.g. a hireDate property mapping to the AS Date type on an editable grid
					// gets itemEditor mx.controls.DateField and editorDataField selectedDate.
					if (isEditable && colEditable && asType != null && asType.equals(ITypeConstants.Date))
					{
						CodeGenerationUtility.setPropertyInAllStates(columnInstance, "itemEditor", "mx.controls.DateField");
						CodeGenerationUtility.setPropertyInAllStates(columnInstance, "editorDataField", "selectedDate");
					}
				}
			}
		}
	}

	
	
	// Grouping of a DataGrid 
	public static IComponentInstance insertGrouping(List<String> groupingFields, IFlexServiceOperation operation, IComponentInstance callResponder, 
								IMXMLModel model, String selectedFieldName) throws ModelEditException
	{
		// <mx:GroupingCollection2 id="management_getAllEmployeesCollection"
		// 		source="{management_getAllEmployees.lastResult[0]}">
		// 	<mx:grouping>
		// 		<mx:Grouping fields="{DataGroup}" /> 
		// 	</mx:grouping> 
		// </mx:GroupingCollection2>
		//Generate GroupingCollection mxml tag
		String id  = operation.getName() + "Collection";
		String groupingCollection = "mx.collections.GroupingCollection2";
		
		IProject iProject = model.getContext().getProject();
        IActionScriptProject project =  FlexProjectManager
                             .getActionScriptOrFlexProject(iProject);
		IActionScriptProjectSettings projectSettings = project.getProjectSettings();
		// A project whose SDK version compares lower than FLEX_VERSION_4 gets
		// mx.collections.GroupingCollection instead.
		if(projectSettings.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
		{
			groupingCollection = "mx.collections.GroupingCollection";
		}
		IComponentInstance groupingCollectionInstance = CodeGenerationUtility.insertDeclaration(model, groupingCollection ,  null, id, null, true, false, true);
		
		// E.g. responder id r, array return and field "items" give source {r.lastResult[0].items};
		// an empty field gives {r.lastResult}.
		if(!selectedFieldName.equals(""))
		{
			String isArray = "";
			if(operation.getReturnTypeInfo().getIsArray())
				isArray = "[0]";
			selectedFieldName = isArray +"."+selectedFieldName;
		}
		
		CodeGenerationUtility.setPropertyInAllStates(groupingCollectionInstance, "source", "{" + callResponder.getID() + ".lastResult"+ selectedFieldName + "}");
		IArray grouping = groupingCollectionInstance.getArrayAccessor("grouping");
		IComponentInstance groupingInstance = (IComponentInstance) grouping.newInstance("mx.collections.Grouping", null, 1);
		IArray fields = groupingInstance.getArrayAccessor("fields");
		
		for(int i=0;i<groupingFields.size();i++)
		{  
			// Adds one GroupingField per name, in list order; an empty list leaves the Grouping
			// without fields.
			IComponentInstance groupingField = (IComponentInstance)fields.newInstance("mx.collections.GroupingField", null, 1);  
			CodeGenerationUtility.setPropertyInAllStates(groupingField, "name", groupingFields.get(i));
		} 
        //Get the result property of call responder and add groupinguCollection refresh
		String propertyName = "result";
		String propertyValue = groupingCollectionInstance.getID()+".refresh()";
		String value = callResponder.getPropertyStringValue(propertyName);
        // An existing handler is kept, e.g. "load()" becomes "load(); <collection id>.refresh()".
        if (value != null && value.length() > 0)
            value = value + "; " + propertyValue;
        else
            value = propertyValue; 
        CodeGenerationUtility.setPropertyInAllStates(callResponder, propertyName, value);
				    
		return groupingCollectionInstance;
	}
 
}
