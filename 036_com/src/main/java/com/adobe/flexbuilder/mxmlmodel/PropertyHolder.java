/*
 * Reads and writes the properties of an MXML tag. A property is stored either as an attribute with
 * an empty namespace or as a child element in the tag's own namespace. Lookups search attributes
 * first, then element children. The setters remove, create or update an AttributeProperty,
 * ElementProperty or DefaultProperty and report each change through changing/changed. Most edits
 * run between beginEdit/beginEditBatch and the matching end calls in a finally block, so an edit
 * that throws still closes the batch. The state methods group properties by property name and
 * compare their values across the extant states, either to merge them or to find the ones that
 * differ.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.designmodel.DesignModelEvent.Type;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This abstract class represents all tags that have property setters inside them.
 * 
 */
public abstract class PropertyHolder extends Tag implements
        IBasePropertyHolder, IPropertyHolderPrivate
{
    /**
     * Replaces a property's value with a newly created child item. Array and Vector properties are
     * handed to the array accessor, which adds the item as an entry. Any other property is cleared
     * and recreated as an element so the new child can live inside it.
     */
    public IMXMLItem newPropertyValue(String propertyName, XMLName name, int parts) throws ModelEditException
    {
        getModel().beginEditBatch();
        try {
            // The type lookup uses the name that InlineStatesEncoder derives from propertyName,
            // not propertyName as given.
            String statelessPropertyName = InlineStatesEncoder.getPropertyName(new XMLName("junk", propertyName));

            String propType = ClassManager.getShortPropertyType(getName(), statelessPropertyName, getContext());
            if (ITypeConstants.Array.equals(propType) || ITypeConstants.Vector.equals(propType)) {
                IArray array = getArrayAccessor( propertyName);
                return array.newChild(name, null, parts);
            }

            // clear the property first an remove any existing actual properties
            setProperty(propertyName, (String) null);

            // The unnumbered call above, with a null value, removes any existing property
            // outright. This call then creates a fresh element-form property with an empty value,
            // so findPropertyTag below has a tag to return.
            setProperty(propertyName, (String) null, false);
            MXMLItem property = findPropertyTag(propertyName);
            // Existing children of the recreated tag are dropped, so the new child is added to an
            // empty tag.
            property.removeAllChildren();
            return property.newChild(name, null, parts);
        } finally {
            getModel().endEditBatch();
        }
    }
    
    /**
     * Uses the same clear-then-recreate sequence as newPropertyValue, but forceToElement is true.
     * A real ElementProperty is therefore created even for the default property when virtual items
     * are enabled. A MixedContent item is added inside it and returned for the caller to fill.
     */
    public IMixedContentHost newMixedContentPropertyValue(String propertyName)
            throws ModelEditException
    {
        beginEdit();
        getModel().beginEditBatch();
        try {
            // clear the property first an remove any existing actual properties
            setProperty(propertyName, (String) null);

            setProperty(propertyName, (String) null, false, true);
            MXMLItem property = findPropertyTag(propertyName);
            MixedContent propertyValue = new MixedContent();
            property.doAddItem(propertyValue);
            propertyValue.changed(Type.ADD);
            return propertyValue;
        } finally {
            getModel().endEditBatch();
            endEdit();
            
        }
    }
    
    /**
     * Never forces element form, so the default property set to null may become a virtual
     * DefaultProperty.
     */
    public void setProperty(String name, String value, boolean asAttribute)
            throws ModelEditException
    {
    	setProperty(name, value, asAttribute, false);
    }
    /**
     * Sets a property in the requested form: an attribute when asAttribute is true, otherwise an
     * element. A null value is stored as an empty string, but the null is remembered to decide
     * whether a virtual DefaultProperty is created.
     */
    public void setProperty(String name, String value, boolean asAttribute, boolean forceToElement)
            throws ModelEditException
    {
        beginEdit();
        getModel().beginEditBatch();
        try {

            MXMLItem property = (MXMLItem) getProperty(name);
            boolean isNullValue = value == null;
            value = isNullValue ? "" : value; //$NON-NLS-1$
            boolean isAttribute = property instanceof AttributeProperty;
            boolean isElement = property instanceof ElementProperty;
            // An existing property in the wrong form is deleted and rebuilt below. That happens
            // when an element is wanted but the property is not an ElementProperty, or an
            // attribute is wanted but it is not an AttributeProperty. Example: asking for x as an
            // element when x="5" is an attribute removes the attribute and adds an <x> element
            // holding the new value.
            if (property != null
                    && (!isElement && !asAttribute || !isAttribute && asAttribute)) {
                property.changing(Type.DELETE);
                property.doRemove();
                property.removeText();
                property.changed(Type.DELETE);
                property = null;
            }
            if (property == null) {
                if (asAttribute) {
                    AttributeProperty attrProperty = new AttributeProperty();
                    attrProperty.setName(new XMLName("", name)); //$NON-NLS-1$
                    this.doAddAttribute(attrProperty);
                    property = attrProperty;
                } else {
                    // Only the default property, set to null, with virtual items enabled and no
                    // forced element, becomes a virtual DefaultProperty. Every other element case
                    // gets a real ElementProperty.
                    MXMLItem newProperty;
                    // add the default property as a virtual item if
                    // the value is null
                    if( !forceToElement && DesignModelPlugin.isCreateVirtualItems()
                    		&& isDefaultProperty(name) && isNullValue )
                    {
                    	newProperty = new DefaultProperty();
                    }
                    else
                    {
                    	newProperty = new ElementProperty();
                    }
                    // Element properties take the parent tag's namespace, which matches how
                    // getProperty and findPropertyTag look them up.
                    newProperty.setName(new XMLName(getName()
                            .getXmlNamespace(), name));
                    doAddProperty(newProperty);
                    property = newProperty;
                }
                // A new property gets its value, then its source text, then the ADD notification,
                // in that order.
                property.doSetValue(value);
                property.insertText(null, -1);
                property.changed(Type.ADD);
            } else {
                // An existing property already in the right form is rewritten only when the value
                // differs from getPropertyValue, so an unchanged value raises no MODIFY event.
                Object oldValue = getPropertyValue(name);
                if (!value.equals(oldValue)) {
                    property.changing(Type.MODIFY);
                    property.doSetValue(value);
                    property.updateText();
                    property.changed(Type.MODIFY);
                }
            }

            doSanityCheck();
        } finally {
            // Runs in finally, so newly added element properties are post-processed even when the
            // edit throws, before the batch and the edit are closed.
            getMXMLModel().postProcessNewElementProperties();
            getModel().endEditBatch();
            endEdit();
        }
    }

    /**
     * Sets a property and keeps whatever form it already has. A null value removes the property
     * instead. A new property becomes an attribute unless its value is long.
     */
    public void setProperty(String name, String value) throws ModelEditException
    {
		// When a checker is installed, it sees every call before anything changes, including calls
		// with a null value.
		if( DesignModelPlugin.setPropertyChecker != null )
			DesignModelPlugin.setPropertyChecker.settingProperty(this, name, value);
    	
        MXMLItem property = (MXMLItem) getProperty(name);


        // The removal path returns before beginEdit, so it opens no edit batch here.
        if( value == null )
        {
            if( property != null )
            	property.remove();
            
            return;
        }

        beginEdit();
        getModel().beginEditBatch();
        try
        {
            if( property != null )
            {
                // A DefaultProperty is dropped when the new value contains a binding according to
                // DataBindingUtils.hasBinding. It is then recreated below as a real attribute or
                // element.
                if( property instanceof DefaultProperty && DataBindingUtils.hasBinding(value) ){
                    property.changing(Type.DELETE);
                    property.doRemove();
                    property.removeText();
                    property.changed(Type.DELETE);
                    property = null;
                }  
            }

            // A new property's form depends on the value length. A 299-character value becomes an
            // attribute; a 300-character value becomes an element in the tag's namespace.
            if( property == null )
            {
            	// long values are written as element properties
                if (value.length() < 300 )
                {
                    property = new AttributeProperty();
                    property.setName(new XMLName("", name)); //$NON-NLS-1$
                    this.doAddAttribute((AttributeProperty) property);
                }
                else
                {
                    property = new ElementProperty();
                    property.setName(new XMLName(getName()
                            .getXmlNamespace(), name));
                    this.doAddProperty(property);
                }
                property.doSetValue(value);
                property.insertText(null, -1);
                property.changed(Type.ADD);
            }
            else
            {
                // getPropertyValue may return a non-String, for example an item held by an
                // element. A String never equals such a value, so in that case the property is
                // rewritten.
                Object oldValue = this.getPropertyValue(name);
                if ( !value.equals(oldValue)) {
                    property.changing(Type.MODIFY);
                    property.doSetValue(value);
                    property.updateText();
                    property.changed(Type.MODIFY);
                }
            }

            doSanityCheck();
        }
        finally
        {
        	getMXMLModel().postProcessNewElementProperties();
            getModel().endEditBatch();
            endEdit();
        }
    }

    /**
     * The number is formatted with ModelUtils.formatNumber and goes through the String setter, so
     * it follows the same attribute-or-element length rule.
     */
    public void setProperty(String name, Number value) throws ModelEditException
    {
        setProperty(name, ModelUtils.formatNumber(value));
    }

    public void setPropertyInAllStates(String name, String value)
            throws ModelEditException
    {
        // Works only for inline-state documents. It throws UnsupportedOperationException when the
        // model uses override states.
        if (getModel().usesOverrideStates()) {
            throw new UnsupportedOperationException(
                    "This operation is only supported in documents that use the inline states syntax."); //$NON-NLS-1$
        }

        // remove all current stateful values, and add a base state value
        List<IBaseMXMLProperty> allProps = new ArrayList<IBaseMXMLProperty>(
                getProperties());
        // Iterates over a copy because remove() changes the holder's property list. Every property
        // with this property name that carries a state is removed, and the base value is then
        // updated or created by setProperty.
        for (IBaseMXMLProperty prop : allProps) {
            if (prop.getPropertyName().equals(name)
                    && prop.getState() != null) {
                prop.remove();
            }
        }
        setProperty(name, value);
    }

    public void setPropertyInAllStates(String name, Number value)
            throws ModelEditException
    {
        setPropertyInAllStates(name, ModelUtils.formatNumber(value));
    }

    /**
     * Get rid of any properties that are redundant by virtue of being included
     * in all states. This will also coalesce properties whose value is
     * identical in all states to a base state
     */
    @Override
    public void coalesceRedundantProperties(boolean recursive)
            throws ModelEditException
    {
        beginEdit();
        getModel().beginEditBatch();
        try {
            // Each map entry holds all properties that share one property name, stateful or not.
            Map<String, List<IBaseMXMLProperty>> propsByName = groupPropertiesByPropertyName();
            if (!propsByName.isEmpty()) {
                Set<String> extantStates = getExtantStates();

                for (Entry<String, List<IBaseMXMLProperty>> entry : propsByName
                        .entrySet()) {
                    List<IBaseMXMLProperty> baseProps = entry.getValue();
                    Object commonValue = InlineStatesEncoder
                            .getValueCommonToAllStates(baseProps,
                                    extantStates);
                    // A group is merged only when a value is common to all extant states and the
                    // group has more than one property.
                    if (commonValue != null && baseProps.size() > 1) {
                        // we will coalesce all the redundant properties into
                        // this one by pushing the common value down to it when
                        // we are done
                        IBaseMXMLProperty propToPush = null;

                        // check to see if there is already a property
                        // with the base value. We are checking by value and
                        // not by property so we can coalesce properties that
                        // differ in format like #FFFFFF and 0xFFFFFF
                        for (int i = 0; i < baseProps.size(); ++i) {
                            Object basePropValue = baseProps.get(i).getValue();

                            // && binds tighter than ||. A match is therefore either two design
                            // items that ModelCompare finds equivalent, or values that are plain
                            // equals.
                            if (commonValue instanceof IDesignItem
                                    && basePropValue instanceof IDesignItem
                                    && new ModelCompare()
                                            .isEquivalent(
                                                    (IDesignItem) commonValue,
                                                    (IDesignItem) basePropValue)
                                    || commonValue.equals(basePropValue)) {
                                propToPush = baseProps.get(i);
                                break;
                            }

                        }

                        // If no member already holds the common value, nothing is removed.
                        // Otherwise the other members are removed and the kept property's value is
                        // pushed to the default.
                        if (propToPush != null) {
                            for (int i = 0; i < baseProps.size(); ++i) {
                                if (baseProps.get(i) != propToPush) {
                                    baseProps.get(i).remove();
                                }
                            }

                            // now just push value for state
                            propToPush.pushToDefaultValue();
                        }

                    }

                    // remove anything that has gone empty
                    if (!extantStates.isEmpty()) {
                        // When at least one state exists, a stateless property is removed if its
                        // included states within the extant set are empty, because it then applies
                        // nowhere.
                        for (IBaseMXMLProperty prop : baseProps) {
                            if (prop.getState() == null
                                    && ((IBaseMXMLItem) prop)
                                            .getIncludedStates(extantStates)
                                            .isEmpty()) {
                                prop.remove();
                            }
                        }
                    }
                }
            }
            // Runs after this holder's own properties are merged. Whether to recurse is left to
            // the superclass, using the same flag.
            super.coalesceRedundantProperties(recursive);
        } finally {
            getModel().endEditBatch();
            endEdit();
        }
    }

    /**
     * Element and default properties are named in the parent's namespace. They are therefore moved
     * to the new namespace, keeping their local names, before the tag itself is renamed. Attribute
     * properties keep their empty namespace. The loop iterates over a copy of the property list.
     */
    @Override
    public void doChangeName(XMLName newName) throws ModelEditException
    {
        // also rename any of our element properties
        List<IMXMLProperty> props = new ArrayList<IMXMLProperty>(
                getProperties());
        for (IMXMLProperty prop : props) {
            if (!(prop instanceof ElementProperty || prop instanceof DefaultProperty)) {
                continue;
            }
            assert prop.getName().getXmlNamespace()
                    .equals(getName().getXmlNamespace());
            ((MXMLItem) prop).setName(new XMLName(newName.getXmlNamespace(),
                    prop.getName().getName()));
        }
        super.doChangeName(newName);
    }

    public String getDefaultPropertyName()
    {
        return ClassManager.getDefaultPropertyName(this);
    }

    /**
     * Returns a new ArrayAccessor on each call, wrapping this holder and the given name.
     */
    public IArray getArrayAccessor( String name)
    {
        return new ArrayAccessor(this, name);
    }
    
    public Object getPropertyValue(String name)
    {
        IProperty p = getProperty(name);
        if(p != null)
            return p.getValue();
        else
            return null;
    }

    public String getPropertyStringValue(String name)
    {
        IProperty p = getProperty(name);
        if (p != null) {
            return p.getStringValue();
        } else {
            return null;
        }
    }

    /**
     * Attributes are matched with an empty namespace and checked first, then element children in
     * the tag's namespace. If both exist, the attribute is returned. Returns null when neither
     * matches.
     */
    public IMXMLProperty getProperty(String name)
    {
        XMLName lookFor = new XMLName( "", name); //$NON-NLS-1$
        
        // check attributes first
        for( IAttribute property: getPublicAttributes())
        {
            if(property.getName().equals(lookFor))
            {
                return (IMXMLProperty) property;
            }
        }

        lookFor = new XMLName( getName().getXmlNamespace(), name);
        
        // then check element properties
        for (IMXMLItem item : getTagChildren())
        {
            if (item instanceof IMXMLProperty )
            {
                assert item.getName().getXmlNamespace().equals(getName().getXmlNamespace());
                
                if (item.getName().equals(lookFor))
                    return (IMXMLProperty) item;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call: attribute properties first, then the element children that
     * are properties, in child order.
     */
    public List<? extends IBaseMXMLProperty> getProperties()
    {
        List<IBaseMXMLProperty> result = new ArrayList<IBaseMXMLProperty>();
        getAttributeProperties(result);
        for( IMXMLItem o: getTagChildren() )
        {
            if (o instanceof IBaseMXMLProperty )
            	result.add( (IBaseMXMLProperty ) o);
        }
        return result;
    }

    /**
     * A String value is returned filtered through getFilteredStringValue, any other value is
     * returned as stored, and null is returned when the property is absent.
     */
    public Object getFilteredPropertyValue(String name)
    {
        IMXMLProperty p = getProperty(name);
        if( p != null )
        {
			if( p.getValue() instanceof String )
			{
				return p.getFilteredStringValue();
			}
			return p.getValue();
        }
        return null;
    }

    public String getFilteredPropertyStringValue(String name)
    {
        IMXMLProperty p = getProperty(name);
        if (p != null) {
            return p.getFilteredStringValue();
        } else {
            return null;
        }
    }

    /**
     * Without a model or a model context, the answer is false and no class lookup is made.
     */
    public boolean hasProperty(String name)
    {
        IMXMLModel model = getMXMLModel();
        if( model != null && model.getContext() != null )
        {
            return ClassManager.hasProperty(name, this, model.getContext());
        }
        return false;
    }

    public ITagAttribute getPropertyInfo(String propertyName)
    {
        ITagInformation tagInfo = this.getTagInformation();
        if (tagInfo != null) {
            return tagInfo.getTagAttribute(propertyName);
        }
        return null;
    }

    /**
     * The property's inspectable metadata is read while holding the CMFactory lock. When none is
     * found, HardCodedClassInfo is consulted.
     */
    public boolean hasTag(String propertyName, String metaDataName) 
    {
        boolean result;
        synchronized( CMFactory.getLockObject() )
        {
        	result =  getMetaTags(propertyName, metaDataName) != null;
        }
        
        if( !result )
        {
        	result = HardCodedClassInfo.hasAttribute(this, propertyName, metaDataName);
        }
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.mxmlmodel.IPropertyHolderPrivate#findPropertiesThatDifferAcrossExtantStates()
     */
    public Set<String> findPropertiesThatDifferAcrossExtantStates(){
        Set<String> result = new HashSet<String>();
        Set<String> extantStates = getExtantStates();
        // Values can only differ when there are at least two extant states; otherwise the result
        // is empty. A name is reported when getValueCommonToAllStates finds no common value and
        // returns null.
        if( extantStates.size() > 1 )
        {
            Map<String, List<IBaseMXMLProperty>> propsByName = groupPropertiesByPropertyName();
            for (Entry<String, List<IBaseMXMLProperty>> entry : propsByName.entrySet()) {
                List<IBaseMXMLProperty> baseProps = entry.getValue();
                Object commonValue = InlineStatesEncoder.getValueCommonToAllStates(baseProps, extantStates);
                if( commonValue == null )
                {
                    result.add(entry.getKey());
                }
            }
            return result;
        }
        return result;
    }

    public ITagInformation getTagInformation()
    {
        return ClassManager.getTagInformation(getName(), getContext());
    }
    
    ////////////////////// implementation
    protected void insertPropertyValue( String propertyName, IMXMLItem item, String text ) throws ModelEditException
    {
        // Clears the property and recreates it as an element, like newPropertyValue does. It then
        // adds the given item with its text, all inside one edit batch.
        getModel().beginEditBatch();
        try
        {
            setProperty( propertyName, (String) null );
            setProperty( propertyName, (String) null, false );
            MXMLItem property = findPropertyTag(propertyName);
            property.removeAllChildren();
            property.doAdd((MXMLItem) item, null);
            ((MXMLItem) item).insertText(text, -1);
        }
        finally
        {
            getModel().endEditBatch();
        }

    }
    
    /**
     * Copies prop's value into a property named newPropName on this holder, and prop must not be
     * virtual. A String or null value goes through setProperty in the same attribute or element
     * form. An item value is copied into a new element.
     */
    IMXMLProperty cloneProperty( IMXMLProperty prop, String newPropName ) throws ModelEditException
    {
        assert !prop.isVirtual();
        
        beginEdit();
        getModel().beginEditBatch();
        try
        {
	        Object valueObj = prop.getValue();
	        if( valueObj == null || valueObj instanceof String )
	        {
	            setProperty(newPropName, (String) valueObj, prop.isAttribute());
	            return getProperty(newPropName);
	        }
	        else
	        {   
	            assert valueObj instanceof IMXMLItem;
	            // A VirtualArray is first made real through ArrayAccessor.switchToReal, so there
	            // is an actual item to copy.
	            if( valueObj instanceof VirtualArray )
	            	valueObj = ArrayAccessor.switchToReal( (IArray) valueObj, prop);
	
	            MXMLItem newProp;
                // Mixed content is copied by ModelUtils. Any other item is serialized with
                // MXMLModelTransfer and deserialized as disconnected items for the new element.
                // Each item is added with its text and an ADD notification.
                if (valueObj instanceof IMixedContentHost) {
                    ModelUtils
                            .copyMixedContentValueIntoProperty(
                                    this,
                                    newPropName,
                                    (IMixedContentHost) valueObj);
                    assert getModel().contains(this);
                    newProp = findPropertyTag(newPropName);
                } else {
                    setProperty(newPropName, (String) null, false);
                    newProp = findPropertyTag(newPropName);
                    newProp.removeAllChildren();
                    byte[] serialized = MXMLModelTransfer
                            .selectionToBytes(
                                    new DesignModelSelection(
                                            (IDesignItem) valueObj),
                                    new String[0]);
                    ArrayList<MXMLModel.DisconnectedItem> deserialized = MXMLModelTransfer
                            .bytesToDisconnectedItems(serialized,
                                    getModel().getContext(),
                                    new ArrayList<String>(), newProp);
                    for (MXMLModel.DisconnectedItem di : deserialized) {
                        newProp.doAdd(di.item, null);
                        di.item.insertText(di.text, -1);
                        di.item.changed(Type.ADD);
                    }
                }
	            
	            ((IBaseMXMLModelPrivate) getModel()).fixupId(newProp);
	
	            return (IMXMLProperty) newProp;
	        }
        }
        finally
        {
            getModel().endEditBatch();
            endEdit();
        }
    }
    
    /////////////////// Trivial implementation
    void doAddProperty(MXMLItem property)
    {
        // With autoOrderEnable off, a new element property becomes the first child. Otherwise
        // adjustNewChildPosition picks the sibling to insert it before.
        if( !MXMLModel.autoOrderEnable )
        {
            doAddElement(property, 0);
        }
        else
        {
            MXMLItem before = (MXMLItem)adjustNewChildPosition(property, null, this.getContext());
            doAddElement(property, before);
        }
    }

    boolean isDefaultProperty(String propertyName)
    {
        String defaultProp = this.getDefaultPropertyName();
        // When there is no default property name, no property counts as the default.
        return defaultProp == null ? false : defaultProp.equals(propertyName);
    }
    
    /**
     * Searches only non-attribute children in the tag's namespace. Returns null when no element
     * property has the name, which is why callers create one first.
     */
    MXMLItem findPropertyTag(String propertyName)
    {
        XMLName lookingForName = new XMLName( getName().getXmlNamespace(), propertyName);
        for (IMXMLItem item : getNonAttributeChildren2())
        {
            if (item instanceof IProperty )
            {
                assert item.getName().getXmlNamespace().equals(getName().getXmlNamespace());
                if (item.getName().equals(lookingForName))
                    return (MXMLItem) item;
            }
        }
        return null;
    }
    
    //////////////////// Private members //////////////////////
    private void getAttributeProperties(List<IBaseMXMLProperty> result) 
    {
       // The asserts check that public attributes which are properties have an empty namespace and
       // that all other public attributes have a namespace.
       for( IAttribute property: getPublicAttributes())
        {
            if( property instanceof IBaseMXMLProperty )
            {
                assert property.getName().getXmlNamespace().length() == 0;
                result.add( (IBaseMXMLProperty) property );
            }
            else
            {
                assert property.getName().getXmlNamespace().length() > 0;
            }
        }
    }

    /**
     * Returns metadata only for inspectable attributes. getMetaTagByName is called only when
     * getAllMetaTags returns an array; otherwise the result is null.
     */
    private IMetaTag getMetaTags(String propertyName, String metaDataName)
    {
        ITagInformation tagInfo = this.getTagInformation();
        
        if (tagInfo != null)
        {
            ITagAttribute tagAttribute = tagInfo.getTagAttribute(propertyName);

            if (tagAttribute instanceof ITagInspectableAttribute)
            {
                IDefinition inspectable = ((ITagInspectableAttribute)tagAttribute).getInspectable();
                IMetaTag[] tags = inspectable.getAllMetaTags();
                if (tags != null)
                {
                    return inspectable.getMetaTagByName(metaDataName);
                }
            }
        }
        return null;
    }

    /**
     * Gather all of our properties by property name (e.g. all x= and some
     * other.x= would go into a single list)
     */
    private Map<String, List<IBaseMXMLProperty>> groupPropertiesByPropertyName()
    {
        // Uses a HashMap, so callers see the groups in no particular order, while each list keeps
        // getProperties order.
        Map<String, List<IBaseMXMLProperty>> propsByName = new HashMap<String, List<IBaseMXMLProperty>>();
        for (IBaseMXMLProperty prop : getProperties()) {
            String propName = prop.getPropertyName();
            if (!propsByName.containsKey(propName)) {
                propsByName.put(propName, new ArrayList<IBaseMXMLProperty>());
            }
            propsByName.get(propName).add(prop);
        }
        return propsByName;
    }
}
