package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accessor for an array valued property of a component instance.
 */
class ArrayAccessor extends AbstractArrayAccessor implements ICloneableMXMLItem
{
	ArrayAccessor(ComponentInstance anOwner, String aPropertyName)
	{
		super(anOwner, aPropertyName);
	}

	/**
	 * Switch a real existing array to a virtual one 
	 */
	private IArray switchToVirtual() throws ModelEditException
	{
		Array realArray = (Array)owner.getProperty(propertyName).getValue();
		
		// The items are copied into a separate list first so the array's iterator is not used
		// while its items are being disconnected.
		List existingItems = new ArrayList();
		for(Iterator itemIter = realArray.iterator();itemIter.hasNext();)
			existingItems.add(itemIter.next());

		List disconnectedItems = new ArrayList();
		for(Iterator existingIter = existingItems.iterator();existingIter.hasNext();)
		{
			// Every item is disconnected before the real array is removed, so the items survive
			// its removal and can be put back afterwards.
			MXMLModel.DisconnectedItem di = MXMLModel.DisconnectedItem.disconnect((MXMLItem)existingIter.next(), 4);			
			disconnectedItems.add(di);
		}

		// The property has to be gone before makeProperty runs, since makeProperty asserts that no
		// property of this name exists.
		((MXMLItem)owner.getProperty(propertyName)).remove();

		VirtualArray virtualArray = new VirtualArray();
		virtualArray.setName(ModelUtils.arrayTagName);

		// must be the property with the same name as the property name
		MXMLItem property = makeProperty();
		property.doAddItem(virtualArray);
		
		virtualArray.changed(1);

		// put the old items back into the new virtual array
		for(Iterator disconnectedIter = disconnectedItems.iterator();disconnectedIter.hasNext();)
		{
			MXMLModel.DisconnectedItem di = (MXMLModel.DisconnectedItem)disconnectedIter.next();
			// Reconnecting in list order keeps the items in the order they had in the real array.
			di.reconnect(new AbstractMXMLModel.ModelPosition(virtualArray, 3), 4);	
		}
		
		((MXMLItem)owner).getMXMLModel().sanityCheck();

		return virtualArray;
	}

	/**
	 * The edit batch and the edit are always closed in the finally block, so a failure while
	 * creating the array or the child does not leave either of them open.
	 */
	public IMXMLItem newChild(XMLName name, IMXMLItem before, int parts) throws ModelEditException
	{
		assert owner instanceof ComponentInstance;	

		owner.getModel().beginEditBatch();
		((AbstractMXMLModel)owner.getModel()).beginEdit();
		try
		{
			IArray array = createArray();			
			((MXMLItem)owner).getMXMLModel().sanityCheck();
			// Can we switch from a read array model to a virtual array model.
			// Want to make the conversion whenever we add a new item and there is an existing array with one or more items.
			if(array.size() >= 1 && array instanceof Array &&
					MXMLModelPlugin.isCreateVirtualItems() &&
					ModelUtils.isPropertyTypeObject(owner.getProperty(propertyName)))
			{
				array = switchToVirtual();			
			}		
			return array.newChild(name, before, parts);
		}
		finally
		{
			((MXMLItem)owner).getMXMLModel().postProcessNewElementProperties();
			owner.getModel().endEditBatch();
			((AbstractMXMLModel)owner.getModel()).endEdit();
		}
	}

	/**
	 * This always returns true, so callers can write editBatchBegun =
	 * beginEditBatch(editBatchBegun) and the batch is begun at most once for each call of
	 * createArray.
	 */
	private boolean beginEditBatch(boolean alreadyBegun)
	{
		assert owner instanceof ComponentInstance;
		
		if(!alreadyBegun) 
			owner.getModel().beginEditBatch();
		return true;
	}
		
	/**
	 * Creates a property for an array still to be created node.
	 * The type of the property will match whether we are creating a virtual array or not.
	 * PRE : Property doesn't already exist
	 * @return newly inserted IMXMLItem based on weather a real array on virtual array option is active
	 */
	private MXMLItem makeProperty()
	{
		// The caller must first remove any existing property with this name.
		assert owner.getProperty(propertyName) == null;

		MXMLItem newProperty;
		// A DefaultProperty is used only when virtual items are enabled and this property is the
		// owner's default property; in every other case an ElementProperty is used.
		if(MXMLModelPlugin.isCreateVirtualItems() && ComponentInstance.isDefaultProperty(owner, propertyName))
			newProperty = new DefaultProperty();
		else
			newProperty = new ElementProperty();

		// The property takes the namespace of the owning tag.
		newProperty.setName(new XMLName(owner.getName().getXmlNamespace(), propertyName));
		((ComponentInstance)owner).doAddItem(newProperty);
		newProperty.insertText(null, -1);	// set default text

		return newProperty;
	}

	/**
	 * Create the Array archetype.
	 * Will handle four cases:
	 * 		1) The property doesn't exist.
	 * 		2) It is an attribute property.
	 * 		3) It is a normal property, but isn't an array.	 
	 * 		4) Everything's good, just return the array.
	 * 
	 * and can either be real or virtual.
	 * 
	 * @return IArray read/virtual
	 * @throws ModelEditException
	 */
	protected IArray createArray() throws ModelEditException
	{
		assert owner instanceof ComponentInstance;

		boolean editBatchBegun = false;
		try
		{
			MXMLItem property = (MXMLItem)owner.getProperty(propertyName);
			boolean propertyExists = property != null;
			// An attribute property cannot hold an array tag, so it is removed here, both its
			// model item and its text, and then replaced by an element property below.
			if(propertyExists && property.isAttribute())
			{
				editBatchBegun = beginEditBatch(editBatchBegun);
				property.changing(3);
				property.doRemove();
				property.removeText();
				property.doSanityCheck();
				property = null;
			}
			
			if(property == null)
			{
				editBatchBegun = beginEditBatch(editBatchBegun);
				property = makeProperty();
				// A replaced attribute is reported as change kind 3, while a newly added property
				// is reported as kind 1.
				if(propertyExists)
					property.changed(3);
				else
					property.changed(1);				
				
			}

			Object propertyValue = ((IProperty)property).getValue();

			// could be a tag or an attribute
			boolean propertyValueExists = propertyValue != null;
			MXMLModel.DisconnectedItem di = null;
			// A value that is not an array is dropped. If it is a model item, it is first
			// disconnected so it can be moved into the new array; a plain string value is simply
			// discarded.
			if(propertyValueExists && !(propertyValue instanceof IArray))
			{
				if(propertyValue instanceof MXMLItem)
				{
					editBatchBegun = beginEditBatch(editBatchBegun);
					di = MXMLModel.DisconnectedItem.disconnect((MXMLItem)propertyValue, 4);
				}
				propertyValue = null;
			}

			MXMLItem array = (MXMLItem)propertyValue;
			if(array == null)
			{
				editBatchBegun = beginEditBatch(editBatchBegun);
				// A virtual array is used when the property's type is not Object, or when an
				// existing value has to be wrapped into the array.
				if(MXMLModelPlugin.isCreateVirtualItems() &&
						(!ModelUtils.isPropertyTypeObject((IProperty)property) || di != null))
				{
					MXMLItem virtualArray = new VirtualArray();
					virtualArray.setName(ModelUtils.arrayTagName);
					property.doAddItem(virtualArray);
					array = virtualArray;	
					array.changed(1);				
				}
				else
				{
					array = (MXMLItem)property.newChild(ModelUtils.arrayTagName, null, 0);	
				}

				if(di != null)
					di.reconnect(new AbstractMXMLModel.ModelPosition(array, 2), 4);							
			}
			((ComponentInstance)owner).getMXMLModel().sanityCheck();

			return (IArray)array;
		}
		finally
		{
			// The batch is ended only if this call began it, so edits that did nothing stay
			// without a batch.
			if(editBatchBegun)
				owner.getModel().endEditBatch();			
		}	
	}

	public IMXMLItem cloneAsProperty(IComponentInstance target, String propertyName) throws ModelEditException
	{
		IMXMLItem newPropValue = (IMXMLItem)((ArrayAccessor)target.getArrayAccessor(propertyName)).createArray();
		if (newPropValue != null)
			cloneChildrenInto(newPropValue);

		return newPropValue;
	}

	public IMXMLItem cloneAsChild(IMXMLItem target) throws ModelEditException
	{
		IMXMLItem clone = ((MXMLItem)target).newChild(new XMLName("http://www.adobe.com/2006/mxml", "Array"), null, 0);
		if (clone != null)
			cloneChildrenInto(clone);

		return clone;
	}

	private void cloneChildrenInto(IMXMLItem parent) throws ModelEditException
	{
		for(Iterator childIt = iterator(); childIt.hasNext(); )
			((ICloneableMXMLItem)childIt.next()).cloneAsChild(parent);
	}
}
