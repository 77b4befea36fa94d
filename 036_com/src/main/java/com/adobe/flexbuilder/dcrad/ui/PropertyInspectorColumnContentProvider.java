/*
 * Lists the column values for a component attribute from the service operation and the entity that
 * DCRADUtility finds for that component and attribute. getColumnValues uses the operation's valid
 * properties when the entity's name matches the name of the operation's return type. Otherwise it
 * lists the data and derived property names of a complex entity, and in all other cases it returns
 * null. isPagingEnabled reads the paging flag from the same operation and gives false when there
 * is none.
 */
package com.adobe.flexbuilder.dcrad.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.editorcore.ui.pi.IColumnConfigContentProvider;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.util.Pair;

import fiber.core.api.entity.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides the column values for a component's attribute, taken from the service operation or
 * the data type the attribute is bound to.
 * <p>
 * 
 */
@SuppressWarnings("restriction")
public class PropertyInspectorColumnContentProvider implements IColumnConfigContentProvider
{

	public PropertyInspectorColumnContentProvider()
	{
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IColumnConfigContentProvider#getColumnValues(com.adobe.flexbuilder.mxmlmodel.IComponentInstance,
	 * java.lang.String)
	 */
	public List<String> getColumnValues(IComponentInstance componentDecl, String attribute)
	{
		IFlexServiceOperation serviceOperation = DCRADUtility.getOperationForComponent(componentDecl, attribute);
		Pair<IDataType, String> referencedEntityPair = DCRADUtility.getEntityForComponent(componentDecl, attribute);

		// A missing entity pair gives no values, even when an operation was found.
		if (referencedEntityPair == null)
			return null;

		IDataType referencedEntity = null;
		// The entity is used only when the pair has a data type and no string; a pair with a
		// non-null right side leaves it null, so null is returned.
		if (referencedEntityPair.getLeft() != null && referencedEntityPair.getRight() == null)
		{
			referencedEntity = referencedEntityPair.getLeft();
		}

		// For example, an entity named Employee and an operation returning Employee give the
		// operation's list; a different return type name falls through to the property names.
		if (referencedEntity != null && serviceOperation != null && referencedEntity.getName().equals(serviceOperation.getReturnType().getName()))
		{
			return serviceOperation.getValidProperties();
		}
		else if (referencedEntity != null && referencedEntity instanceof IComplexType)
		{
			Collection<Property> properties = ((IComplexType) referencedEntity).getDataAndDerivedProperties();
			List<String> propertyNames = new ArrayList<String>();
			// The names come out in the collection's iteration order.
			for (Property prop : properties)
			{
				propertyNames.add(prop.getName());
			}

			return propertyNames;
		}
		return null;

	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IColumnConfigContentProvider#isPagingEnabled(com.adobe.flexbuilder.mxmlmodel.IComponentInstance,
	 * java.lang.String)
	 */
	public boolean isPagingEnabled(IComponentInstance componentDecl, String attribute)
	{
		IFlexServiceOperation serviceOperation = DCRADUtility.getOperationForComponent(componentDecl, attribute);
		if (serviceOperation != null)
		{
			return serviceOperation.getIsPagingEnabled();
		}
		// Attributes with no bound operation are reported as not paged.
		return false;
	}

}
