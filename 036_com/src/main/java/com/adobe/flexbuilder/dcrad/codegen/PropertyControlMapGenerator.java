package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IComplexViewType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.internal.BlobType;
import com.adobe.flexbuilder.dcrad.codegen.internal.ComplexEntityItem;
import com.adobe.flexbuilder.dcrad.codegen.internal.IFormItem;
import com.adobe.flexbuilder.dcrad.codegen.internal.OperationParameterFormSource;
import com.adobe.flexbuilder.dcrad.codegen.internal.OperationResultFormItem;
import com.adobe.flexbuilder.dcrad.codegen.internal.PropertyFormItem;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexide.editorcore.EditorUtility;

import fiber.core.api.entity.Property;
import fiber.core.api.view.SourceProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTreeViewer;

/**
 * Builds the tree of properties and their default controls for a form. Generation state is held in
 * fields, so one instance must not run two generations at once.
 */
public class PropertyControlMapGenerator
{
	/**
	 * Sub-forms at this nesting depth or deeper start unselected, and so do the nodes beneath them
	 * when checked in the tree.
	 */
	public static final int MAX_DEPTH = 3;

	// Entity Locator.
	private Map<String, IComplexType> fEntities;

	private IComplexType fEntity;

	private IFlexServiceOperation fOperation;

	private boolean fEditableForm;

	private int fCurrentFormGenerationDepth;

	/**
	 * Entities on the current recursion path, used to find type cycles.
	 */
	private Collection<IDataType> fGeneratedEntities = new HashSet<IDataType>();
	
	public IComponentInstance selectedComponentInstance;

	// Determines if we are generating forms for Flex 3, or if we should use the
	// Spark components.
	private boolean fUseSpark = true;

	private final boolean isMXAvailable;

	// Useful enum to determine what type of property we have.
	private enum PropertyType
	{
		ENTITY, ENTITY_PROP, OPERATION_INPUT, OPERATION_OUTPUT
	};

	public PropertyControlMapGenerator(IComplexType entity, boolean useSpark)
	{

		// Look up all entities from the service.
		ServicesManager manager = ServicesManager.getInstance();
		fEntities = manager.getAllTypes(manager.getActiveProject());
		// Only this constructor asserts; the operation constructor leaves fEntities unchecked.
		assert this.fEntities != null;
		fEntity = entity;
		fUseSpark = useSpark;
		// Worked out once at construction from the project active at that moment.
		isMXAvailable = isMxAvailable();
	}

	public PropertyControlMapGenerator(IFlexServiceOperation operation, boolean useSpark)
	{
		// Look up all entities from the service.
		ServicesManager manager = ServicesManager.getInstance();
		fEntities = manager.getAllTypes(manager.getActiveProject());

		fOperation = operation;
		fUseSpark = useSpark;
		isMXAvailable = isMxAvailable();
	}

	/**
	 * Generates the default list of data-type properties that can be used along
	 * with their respective default control types.
	 * 
	 * If the data type contains complex sub-types then corresponding sub forms
	 * are created. This list is used along with the master-detail option to
	 * generate master-detail relationships between data types.
	 * 
	 * @param editableForm
	 *            Set the editable flag to true to generate inputs. This is used
	 *            to create inputs to modify the property values that are being
	 *            displalyed. If false then static controls such as labels are
	 *            used.
	 * @return List of properties and their mappings.
	 */
	public List<PropertyControlMapInfo> generateList(boolean editableForm)
	{
		this.fEditableForm = editableForm;

		// Reset the depth and the generated entity flags.
		this.fCurrentFormGenerationDepth = 0;
		// Reset before each run so that a run that threw earlier cannot leave stale depth or cycle
		// state behind.
		this.fGeneratedEntities.clear();

		return getEntityList(this.fEntity, null, null);
	}
	
	public void setSelectedComponentInstance(IComponentInstance componentInstance)
	{
		selectedComponentInstance = componentInstance;
	}

	/**
	 * return a list of properties and their default controls for a given entity.
	 * 
	 * @param entity The entity for which the property list is to be generated
	 * @return A list of PropertyControlMapInfo objects
	 */
	private List<PropertyControlMapInfo> getEntityList(IComplexType entity,
			PropertyControlMapInfo parent, List<Property> propertiesList)
	{
		PropertyControlMapInfo info = null;

		List<PropertyControlMapInfo> propertyInfoList = new LinkedList<PropertyControlMapInfo>();

		// For Entities we should show the Data Properties and the DerivedProperties for the given operation, if it is available.
		if (propertiesList == null)
		{
			if (entity.isEntity())
			{
			    Collection<Property> propertyCollection = entity.getDataAndDerivedProperties();
	            propertiesList = Arrays.asList(propertyCollection.toArray(new Property[0])); 
			}
			else if(entity.isView())
			{
			    Collection<SourceProperty> propertyCollection = ((IComplexViewType) entity).getSourceProperties();
			    // SourceProperty elements are copied into a Property array, which requires that
			    // they be Property instances.
			    propertiesList = Arrays.asList(propertyCollection.toArray(new Property[0]));
			}
		}

		// A top-level call gets a synthetic FORM root, which becomes the parent of the first-level
		// items.
		if (parent == null)
		{
			IFormItem item = new ComplexEntityItem(entity);
			parent = new PropertyControlMapInfo(item, PropertyControlMapInfo.FORM);
		}

		// Traverse through all the properties in this entity.
		++this.fCurrentFormGenerationDepth;

		// Add this entity to the list of entities being generated. This is used
		// to check for cycles.
		this.fGeneratedEntities.add(entity);

		for (Property prop : propertiesList)
		{
			// Check if we have a match for this property in the darray. If we
			// do, then we need to generate a sub form.
			IComplexType subEntity = this.fEntities.get(prop.getTypeExpression());

			if (subEntity != null)
			{
				// If this is a cycle create a text field instead of a sub form.
				if (this.fGeneratedEntities.contains(subEntity))
				{
					// creating a form that is already in the generated forms
					// list will
					// result in an endless recursion.
					info = new PropertyControlMapInfo(new PropertyFormItem(prop),
							PropertyControlMapInfo.TEXT);
					propertyInfoList.add(info);
					info.setSelected(this.fCurrentFormGenerationDepth < MAX_DEPTH);
				}
				else
				{
					info = new PropertyControlMapInfo(new PropertyFormItem(prop),
							PropertyControlMapInfo.CHILD_FORM);
					propertyInfoList.add(info);
					info.setSelected(this.fCurrentFormGenerationDepth < MAX_DEPTH);
					info.setChildren(getEntityList(subEntity, info, null));
				}
			}
			else
			{
				IFormItem item = new PropertyFormItem(prop);
				info = new PropertyControlMapInfo(item, getDefaultControlType(item,
						PropertyType.ENTITY_PROP));
				propertyInfoList.add(info);
			}
			
			// Set for every item; it relies on info having just been assigned in this loop pass.
			info.setParent(parent);
		}

		--this.fCurrentFormGenerationDepth;
		// Popped on return, so the same type may still appear in sibling branches.
		this.fGeneratedEntities.remove(entity);

		return propertyInfoList;
	}

	/**
	 * return a list of properties and their default output controls for the service operation.
	 * 
	 * @param editable Whether editable controls should be used
	 * @return A list of PropertyControlMapInfo objects
	 */
	public List<PropertyControlMapInfo> generateOutputList(boolean editable)
	{
		fEditableForm = editable;
		
		IDataType entity = this.fOperation.getReturnType();
		// For a selected component, the type bound to its dataProvider takes the place of the
		// operation's return type.
		if(this.selectedComponentInstance != null)
		{
			//Get the bindable datatype for this instance.
			entity = DCRADUtility.getEntityForComponent(this.selectedComponentInstance, "dataProvider").getLeft();
		}
		List<PropertyControlMapInfo> params = new LinkedList<PropertyControlMapInfo>();

		if (entity instanceof IComplexType)
		{
			IComplexType returnEntity = (IComplexType) entity;

			//Get the valid properties from the service operation and get the corresponding complex type property.
			List<String> propertyNames = this.fOperation.getValidProperties();
			
			Map<String, Property> allProperties = returnEntity.getPropertyMap();	
			
			List<Property> propertyList = new LinkedList<Property>();
			
			//Create forms for the return type in the operation.
			if(selectedComponentInstance == null)
			{
				for(String name : propertyNames)
					propertyList.add(allProperties.get(name));
			}
			//Create forms for the selected property.
			else
			{
				Property[] returnEntityProperties = returnEntity.getProperties().toArray(new Property[0]);
				for(int i=0;i<returnEntityProperties.length;i++)
					propertyList.add(returnEntityProperties[i]);
				
			}
			
			// A null parent gives the result its own FORM root.
			params.addAll(getEntityList(returnEntity, null, propertyList));
		}
		// Handle scalars.
		else
		{
			OperationResultFormItem item = new OperationResultFormItem(this.fOperation,
					this.fOperation.getReturnTypeInfo());
			params.add(new PropertyControlMapInfo(item, getDefaultControlType(item,
					PropertyType.OPERATION_OUTPUT)));
		}

		return params;
	}

	/**
	 * Generates a default list of controls to use for operation input parameters.
	 * 
	 * @return List of input parameters and their associated controls or null if there aren't
	 * any input parameters defined for this service operations
	 */
	public List<PropertyControlMapInfo> generateInputList()
	{
		this.fEditableForm = true;
		
		//
		// check how many parameters we're looking at here
		//
		//
		// When paging is enabled, the last two parameters are left out.
		//
		Map<OperationTypeInfo, IDataType> parameters = this.fOperation.getInputTypes();

		assert parameters != null;

		int paramCount = parameters.size();

		// With paging, the last two parameters are left out, e.g. 4 parameters give 2 shown. The
		// order of the entries decides which ones count as last.
		if (this.fOperation.getIsPagingEnabled())
		{
			paramCount -= 2;
		}

		// Returns null rather than an empty list when nothing is left to show.
		if (paramCount == 0)
		{
			return null;
		}

		List<PropertyControlMapInfo> params = new LinkedList<PropertyControlMapInfo>();

		for (Map.Entry<OperationTypeInfo, IDataType> entry : parameters.entrySet())
		{
			IDataType entity = entry.getValue();

			// Handle scalars and arrays.
			if (entry.getKey().getIsArray() || entity instanceof BlobType)
			{
				// Display this parameter but disable it. Arrays are not
				// supported yet.
				// Blobs are not yet supported.
				IFormItem item = new OperationParameterFormSource(entry.getKey(), entity);
				// An empty control name means no control; the entry is shown greyed and cannot be
				// checked.
				PropertyControlMapInfo info = new PropertyControlMapInfo(item, "");
				info.setSelected(false);
				info.setEnabled(false);
				info.setSelectable(false);
				params.add(info);
			}
			else if (entity instanceof ISimpleType)
			{
				// Handle primitives.
				IFormItem item = new OperationParameterFormSource(entry.getKey(), entity);
				params.add(new PropertyControlMapInfo(item, getDefaultControlType(item,
						PropertyType.OPERATION_INPUT)));
			}
			else
			{
				// Complex Data Type.
				// Create sub-forms for user-specified complex types.
				OperationParameterFormSource source = new OperationParameterFormSource(entry.getKey(), entity);
				
				// The sub form entry for an input parameter is disabled.
				PropertyControlMapInfo info = new PropertyControlMapInfo(source, PropertyControlMapInfo.CHILD_FORM);
				info.setEnabled(false);
				params.add(info);
		
				// Takes for granted that anything neither simple nor Blob is an IComplexType.
				info.setChildren(getEntityList((IComplexType) entity, info, null));
			}
			
			// The countdown stops the loop before the paging parameters are reached.
			if (--paramCount <= 0)
			{
				break;
			}
		}

		return params;
	}

	private String getDefaultControlType(IFormItem formSource, PropertyType type)
	{
		String typeExpression = formSource.getTypeExpression();

		// Arrays get a read-only control except for operation output, which falls through to the
		// type checks below.
		if ((type != PropertyType.OPERATION_OUTPUT) && formSource.getIsArray())
		{
			// Arrays are shown as plain text.
			return fUseSpark ? PropertyControlMapInfo.LABEL : PropertyControlMapInfo.TEXT;
		}
		else if (typeExpression.equals(PropertyControlMapInfo.AS_INT_TYPE)
				|| typeExpression.equals(PropertyControlMapInfo.AS_STRING_TYPE)
				|| typeExpression.equals(PropertyControlMapInfo.AS_NUMBER_TYPE))
		{
			return this.fEditableForm ? PropertyControlMapInfo.TEXT_INPUT
					: (fUseSpark ? PropertyControlMapInfo.LABEL : PropertyControlMapInfo.TEXT);
		}
		else if (typeExpression.equals(PropertyControlMapInfo.AS_DATE_TYPE))
		{
			// Return a text field or a label for date.
			return isMXAvailable ? PropertyControlMapInfo.DATE_FIELD
					: PropertyControlMapInfo.LABEL;
		}
		else if (typeExpression.equals(PropertyControlMapInfo.AS_BOOLEAN_TYPE))
		{
			return PropertyControlMapInfo.CHECK_BOX;
		}
		else if (typeExpression.equals(PropertyControlMapInfo.AS_OBJECT_TYPE))
		{
			// If the result is being displayed show an Label. Otherwise
			// show a TextInput field.
			if (type == PropertyType.OPERATION_OUTPUT || type == PropertyType.ENTITY_PROP)
			{
				// Object.
				return fUseSpark ? PropertyControlMapInfo.LABEL : PropertyControlMapInfo.TEXT;
			}
			else
			{
				// Both branches give TextInput.
				return fUseSpark ? PropertyControlMapInfo.TEXT_INPUT
						: PropertyControlMapInfo.TEXT_INPUT;
			}
		}
		else
		{
			return fUseSpark ? PropertyControlMapInfo.LABEL : PropertyControlMapInfo.TEXT;
		}
	}

	// Get a list of possible controls that can be used for a property.
	public static String[] getPossibleControlTypes(PropertyControlMapInfo info, boolean isSparkAvailable)
	{
		// If Flex 4 spark components don't look for MX controls.
		boolean isMxAvailable = isMxAvailable();
		List<String> items = new LinkedList<String>();
		String type = info.getPropertyType();

		if (isMxAvailable)
		{
			items.add(PropertyControlMapInfo.TEXT);
		}

		items.add(PropertyControlMapInfo.LABEL);

		if (!info.getFormItem().getIsArray())
		{
			if (type.equals(PropertyControlMapInfo.AS_INT_TYPE)
					|| type.equals(PropertyControlMapInfo.AS_NUMBER_TYPE))
			{
				items.add(PropertyControlMapInfo.TEXT_INPUT);
			}
			else if (type.equals(PropertyControlMapInfo.AS_STRING_TYPE))
			{
				items.add(PropertyControlMapInfo.TEXT_INPUT);
				items.add(PropertyControlMapInfo.TEXT_AREA);
			}
			else if (type.equals(PropertyControlMapInfo.AS_BOOLEAN_TYPE))
			{
				items.add(PropertyControlMapInfo.CHECK_BOX);
			}
			else if (type.equals(PropertyControlMapInfo.AS_DATE_TYPE))
			{
				if (isMxAvailable)
				{
					items.add(PropertyControlMapInfo.DATE_FIELD);
				}
			}
			else if (type.equals(PropertyControlMapInfo.AS_OBJECT_TYPE))
			{
			}
			else if (info.getParent() != null
					&& type.equals(info.getParent().getPropertyType()))
			{
				items.add(PropertyControlMapInfo.TEXT_INPUT); // To prevent recursing
				// to infinity
			}
			else
			{
				items.add(PropertyControlMapInfo.TEXT_INPUT);
				items.add(PropertyControlMapInfo.CHILD_FORM);
			}
		}

		return items.toArray(new String[] {});
	}

	private static boolean isMxAvailable()
	{
		// MX controls are available unless the project is Spark-only.
		return !EditorUtility.getActiveActionScriptOrFlexProject().isSDK4SparkOnlyProject();
	}

	public static void updateChildrenStates(PropertyControlMapInfo info, Boolean grayState,
			CheckboxTreeViewer fPropertyTreeViewer)
	{
		// Need to get the depth of the current node. To achieve this we need to
		// get the count of node's ancestors.
		int depth = 0;

		PropertyControlMapInfo tempNode = info;

		// Counts the node itself plus its ancestors; the decrement below makes the root 0.
		while (tempNode != null)
		{
			++depth;

			tempNode = tempNode.getParent();
		}

		depth--; // Remove one so that depth starts at 0.

		updateAllChildrenStates(info, grayState, depth, fPropertyTreeViewer);
	}

	private static void updateAllChildrenStates(PropertyControlMapInfo info, Boolean grayState,
			int depth, CheckboxTreeViewer fPropertyTreeViewer)
	{
		List<PropertyControlMapInfo> children = info.getChildren();
		if (children != null)
		{
			for (PropertyControlMapInfo child : children)
			{
				// Check and uncheck.
				if(child.isSelectable())
				{
					child.setSelected(grayState.booleanValue());
					if (grayState.booleanValue())
					{
						fPropertyTreeViewer.setChecked(child, grayState.booleanValue());
					}
					else
					{
						// Unchecking only clears the gray-checked state.
						fPropertyTreeViewer.setGrayChecked(child, false);
					}
				}

				// depth is raised only while its children are handled and lowered again
				// afterwards. When checking, branches at MAX_DEPTH or deeper are unchecked and not
				// descended into.
				if (child.getChildren() != null)
				{
					++depth;

					if (grayState.booleanValue() && depth >= MAX_DEPTH)
					{
						child.setSelected(false);

						fPropertyTreeViewer.setChecked(child, false);
						fPropertyTreeViewer.setGrayed(child, false);
					}
					else
					{
						updateAllChildrenStates(child, grayState, depth, fPropertyTreeViewer);
					}

					--depth;
				}
			}
		}
	}

	public void setEditableForm(boolean value)
	{
		this.fEditableForm = value;
	}
}
