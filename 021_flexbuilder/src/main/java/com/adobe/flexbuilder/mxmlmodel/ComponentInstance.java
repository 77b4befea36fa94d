package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Corresponds to an instance of a generic component with or without children.
 */
@SuppressWarnings("unchecked")
class ComponentInstance extends Tag implements IComponentInstance, IMXMLModelListener, IComponentInstancePrivate {
	private TagDefinitionListener tagDefinitionListener = null;

	//////////////////////////////////////////////////////////////////////////////
	// Tag...
	//////////////////////////////////////////////////////////////////////////////
	public void setName(XMLName name) {
		// Re-register the definition listener whenever the tag name changes, since the name
		// decides which definition this instance follows.
		super.setName(name);
		// since this is a triple method (setName, setValue, and instantiateTagText), the
		// following duplicates what is in TagInstantiator, but that seems to do it's work in
		// a different way than our typical way of doing things.
		tagDefinitionListener = TagDefinitionListener.listen(this);
	}
	
	/**
	 * Detach from both the tag definition listener and the component definition model before the
	 * base cleanup, so neither keeps calling back into a disposed item.
	 */
	void dispose() {
		if (tagDefinitionListener != null)
		{
			tagDefinitionListener.dispose();
		}
		
		if (componentDefinition!=null) {
			componentDefinition.removeModelListener(this);
		}
		super.dispose();
	}
	
	public boolean isVisual() {
		return true;
	}
	
	boolean canHaveCharacterData() {
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// IComponentInstance...
	//////////////////////////////////////////////////////////////////////////////
	public IMXMLModel getComponentDefinition() {
		// The search runs at most once: a missing definition is remembered through
		// searchedForComponentDefinition, so later calls return null without looking for the file
		// again.
		if (componentDefinition==null && !searchedForComponentDefinition) {
			searchedForComponentDefinition = true;
			componentDefinition = getDefinition();
			if (componentDefinition!=null) {
				// Listening lets changes in the definition file show up as changes on this
				// instance; dispose removes the listener.
				componentDefinition.addModelListener(this);
			}
		}
		return componentDefinition;
	}
	
		// IMXMLModelListener...
		public void modelAboutToBeChanged(MXMLModelEvent event) {
			// Changes to the definition model are reported as a change to this instance.
			changing(3, 1);
		}
		
		public void modelChanged(MXMLModelEvent event) {
			changed(3, 1);
		}
	
	public String getAsClass() {
		// Code model lookups are made while holding the shared code model lock.
		synchronized (CMFactory.getLockObject()) {
			IClass iClass = getCodeModelClass();
			
			if(iClass != null)
				return iClass.getQualifiedName();
		}
		
		// generate a hard-coded class name
		return HardCodedClassInfo.getAsClass(getName());
	}
	
	public IClass getCodeModelClass()
	{
		IMXMLContext mxmlContext = getContext();
		
		if (mxmlContext != null)
			return ClassManager.getClass(getName(), mxmlContext);
		
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Other...
	//////////////////////////////////////////////////////////////////////////////

	/*
	 * Attemps to find the mxml file which matches this tag. 
	 */
	private IMXMLModel getDefinition() {
		// Only an .mxml definition counts here; ActionScript files are not models.
		IFile file = getDefinitionFile(false);
		if (file!=null) {
			try {
				return MXMLModelPlugin.getDefault().getModelForFile(file);
			} catch (Exception e) {
				// A model that fails to load is treated as no definition.
				e.printStackTrace();
			}
		}
		return null;
	}

	
	//////////////////////////////////////////////////////////////////////////////
	// State management API...
	//////////////////////////////////////////////////////////////////////////////
	
	private static final XMLName stateTagName = new XMLName("http://www.adobe.com/2006/mxml","State");
	private IMXMLModel componentDefinition = null;
	private boolean searchedForComponentDefinition = false;

	public List getStates() {
		List result = new ArrayList();

		// In order to ensure that the name reported by this.getStates() is the same as
		// the name calculated by ModelUtils.getStatesRecursive, we skip states
		// missing names, states reusing the same name, and states having invalid 
		// parents.
		HashSet stateNameSet = new HashSet();
		// A state is listed only if it is valid, has a non-empty name not already taken by an
		// earlier state, and its basedOn chain ends cleanly. The first state with a given name
		// wins.
		Iterator it = getArrayAccessor("states").iterator();
		while (it.hasNext()) {
			IState state = (IState)it.next();
			if (state.isValid()) {
				String name = state.getStateName();
				if (name !=null && !name.equals(IMXMLConstants.emptyString) && !stateNameSet.contains(name)) {
					if (hasValidAncestry(state)) {
						result.add(state);
						stateNameSet.add(state.getStateName());
					}
				}
			}				
		}
		
		return result;
	}
	
	private boolean hasValidAncestry(IState state) {
		// We're valid if we never reference a state that doesn't exist, and never
		// create a cycle.  The hashset detects cycles, while the 'namedParentMissing' boolean
		// detects states referencing missing states.
		HashSet parentNameSet = new HashSet();
		IState parentState = state;
		boolean namedParentMissing = false;
		// Walk the basedOn chain, invalid states included. It stops when there is no parent, when
		// a name comes round again (a cycle), or when a named parent cannot be found. For example,
		// A based on B and B based on A stops at the repeated A, leaves parentState non-null and
		// returns false.
		do {
       		parentNameSet.add(parentState.getStateName()); 
       		String basedOn = parentState.getBasedOn();
       		parentState = getState(basedOn,false /*include invalid states*/);
       		
       		if (parentState == null && basedOn!=null && !basedOn.equals(IMXMLConstants.emptyString)) {
       			namedParentMissing = true;
       			break;
       		}       		               		
		} while (parentState!=null && !parentNameSet.contains(parentState.getStateName()));
		
		// True only when the chain reached a state with an empty or missing basedOn.
		if (parentState ==null && !namedParentMissing) {
			return true;
		} else {
			return false;
		}

	}

    public IState[] getDerivedStates(String base)
    {
        List result = new ArrayList();
        Iterator iter = getStates().iterator();
        while (iter.hasNext())
        {
            IState state = (IState)iter.next();
            // referToSameState decides the match, so a null or empty base can match states that
            // have no basedOn.
            if (ModelUtils.referToSameState(base,state.getBasedOn())) {
            	result.add(state);
            }
        }
        return (IState[])result.toArray(new IState[0]);
    }    	

	public IState newState(String name, String base) throws ModelEditException {
		// The batch groups the insertion and both property sets into one model edit.
		getMXMLModel().beginEditBatch();
		try {
			// The new state goes in at position 0 of the states array.
			IState state = (IState)getArrayAccessor("states").newComponentInstance(stateTagName,null,0);
			state.setStateName(name);
			if (base!=null) {
				state.setBasedOn(base);
			}
			return state;
		} finally {
			getMXMLModel().endEditBatch();
		}
	}

	public void removeState(String name) throws ModelEditException {
		getModel().beginEditBatch();
		try {
			// May be null; the visitor's null check covers that case.
			final IState state = getState(name);
	
			// Update the currentState property, if necessary
			final IComponentInstance appTag = (IComponentInstance)(getModel().getRoot());
			final IProperty currentState = appTag.getProperty("currentState");
			final String currentStateName = currentState != null ? currentState.getStringValue() : null;
			            
			// Post-order visit, so states derived from this one are removed before the states they
			// are based on. A removed state that was the root's currentState also clears that
			// property.
			ModelUtils.visitStates(getModel(),state,new ModelUtils.IStateVisitor() {
				public void preVisitState(IState state) {
				}
				public void postVisitState(IState state) {
					if (state!=null) {
						try {
							state.remove();
							if (state.getStateName().equals(currentStateName)) {
								currentState.remove();
							}
						} catch (ModelEditException e) {
						}
					}
				}	
            });
		} finally {
			getModel().endEditBatch();
		}
	}

	public void renameState(String name, String newName) throws ModelEditException {
		getModel().beginEditBatch();
		try {
			IState state = getState(name);
			if (state != null) {
				// Derived states must be found while they still refer to the old name, so this
				// runs before the rename.
				IState[] derivedStates = getDerivedStates(name);
				for (int i=0;i<derivedStates.length;++i) {
					derivedStates[i].setBasedOn(newName);
				}
				state.setStateName(newName);
			}
		} finally {
			getModel().endEditBatch();
		}
	}

	/**
	 * Look up the State by name among this component's children.
	 * @param name The name of the State to be retrieved.
	 * @return null if there is no child State with the given name.
	 */
	public IState getState(String name)
	{
		return getState(name, true);
	}
	
	public IState getState(String name, boolean validOnly)
	{
		// A null or empty name never matches.
		if (name == null || name.equals(IMXMLConstants.emptyString))
			return null;
		
        // validOnly uses the filtered getStates list; otherwise every state entry is searched,
        // invalid ones included.
        for (Iterator iter = validOnly ? getStates().iterator() : getArrayAccessor("states").iterator(); iter.hasNext();)
        {
            IState state = (IState)iter.next();
        	if (state.getStateName()!=null && state.getStateName().equals(name)) {
        		return state;
        	}
        }
		
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Properties...
	//////////////////////////////////////////////////////////////////////////////
	
	public IMXMLItem newPropertyValue(String propertyName, XMLName tagName, int op) throws ModelEditException {
		getModel().beginEditBatch();
		try {
			// Setting the property to null makes sure an element property tag exists, which the
			// next line then looks up.
			setProperty(propertyName,null,false);
			MXMLItem property = findPropertyTag(propertyName);
			// Any earlier value is cleared, so the property holds only the new child.
			property.removeAllChildren();
			return property.newChild(tagName,null,op);
		} finally {
			getModel().endEditBatch();
		}
	}

	public void insertPropertyValue(String propertyName, IMXMLItem value, String text) throws ModelEditException {
		getModel().beginEditBatch();
		try {
			setProperty(propertyName,null,false);
			MXMLItem property = findPropertyTag(propertyName);
			// Old content is cleared before the given item is added as the only value, followed by
			// its text.
			property.removeAllChildren();
			property.doAdd((MXMLItem)value,null);
			((MXMLItem)value).insertText(text, -1);
		}
		finally {
			getModel().endEditBatch();
		}
	}
	
	public Object getPropertyValue(String name) {
		IProperty p = getProperty(name);
		if (p!=null) {
			return p.getValue();
		} else {
			return null;
		}
	}

	public String getPropertyStringValue(String name) {
		IProperty p = getProperty(name);
		if (p!=null) {
			return p.getStringValue();
		} else {
			return null;
		}
	}

	/**
	 * As opposed to doSetProperty(String name, String value, boolean asAttribute)
	 * below, this version picks the storage of a new property by the length of
	 * its value: short values become attributes, long ones become tags.  An
	 * existing property keeps its storage.
	 */
	void doSetProperty(String name, String value) throws ModelEditException {
		MXMLItem property = (MXMLItem)getProperty(name);
		if(property != null &&
				property instanceof DefaultProperty &&
				ModelUtils.isDataBindingExpression(value)) {
			
			// if this is a DefaultProperty and our new value is a databinding expression,
			// then stop using DefaultProperty since it is not a databindable property
			// and get a hold of a real property we can databind to.
			property.doRemove();
			property.removeText();
			property = null;
		}

		if (property==null) {
			// New values shorter than 50 characters become attributes, longer ones become child
			// elements.
			if (value.length()<50) {
				property = new AttributeProperty();
				// Attributes take an empty namespace; element properties take the component's own
				// namespace.
				property.setName(new XMLName(IMXMLConstants.emptyString,name));
				doAddAttribute((AttributeProperty)property);
			} else {
				property = new ElementProperty();
				property.setName(new XMLName(getName().getXmlNamespace(),name));
				doAddItem(property);
			}
			property.doSetValue(value);
			property.insertText(null,-1);	
		} else {
			property.doSetValue(value);
			property.updateText();
		}
	}

	/**
	 * @return true if the property was actually added as opposed to being set.
	 */
	boolean doSetProperty(String name, String value, boolean asAttribute) throws ModelEditException {
		// See if property exists and is of correct storage type.
		// If storage type is incorrect, remove it so we can create it again.
		IProperty property = getProperty(name);
		boolean alreadyExists = property != null;
		
		boolean isNullValue = (value == null);
		// A null value is stored as the empty string; isNullValue remembers the difference for the
		// DefaultProperty choice below.
		value = isNullValue ? IMXMLConstants.emptyString : value;		

		boolean isAttribute = property instanceof AttributeProperty;
		boolean isElement = property instanceof ElementProperty;
		
		if (alreadyExists) {
			// A property stored the wrong way is removed and then created again with the requested
			// storage.
			if (!isElement && !asAttribute) {
				// we want to be an element but we're not
				//  -> remove it, create element
				((MXMLItem)property).doRemove();
				((MXMLItem)property).removeText();
				property = null;					
			} else if (!isAttribute && asAttribute) {
				// we want to be an attribute but we're not
				//  -> remove it, create attribute
				((MXMLItem)property).doRemove();
				((MXMLItem)property).removeText();
				property = null;
			}
		}
		
		if (property==null) {
			if (asAttribute) {
				AttributeProperty attributeProperty = new AttributeProperty();
				attributeProperty.setName(new XMLName(IMXMLConstants.emptyString, name));			
				doAddAttribute(attributeProperty);
				property = attributeProperty;
			} else {
				MXMLItem newPropertyItem;
				// A DefaultProperty is created only when virtual items are on, this is the default
				// property and the value is null. Any other case gets a normal ElementProperty.
				if (MXMLModelPlugin.isCreateVirtualItems() && isDefaultProperty(this, name) && isNullValue) // need a DefaultProperty in this case, and when not in the 'setting to null' case, we will restore a normal ElementProperty
					newPropertyItem = new DefaultProperty();
				else
					newPropertyItem = new ElementProperty();
				
				newPropertyItem.setName(new XMLName(getName().getXmlNamespace(),name));
				doAddItem(newPropertyItem);
				property = (IProperty)newPropertyItem;
			}
			
			((MXMLItem)property).doSetValue(value);
			((MXMLItem)property).insertText(null,-1);
			
		} else {
			((MXMLItem)property).doSetValue(value);
			((MXMLItem)property).updateText();
		}
		
		// True when this call created the property.
		return !alreadyExists;
	}

	MXMLItem findPropertyTag(String propertyName)
	{
		Iterator iter = getNonAttributeChildren2().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof IProperty && 
				((MXMLItem)o).getName().getName().equals(propertyName)) {
				return (MXMLItem)o;
			}
		}
		return null;
	}

	public IArray getArrayAccessor(final String propertyName) {
		return new ArrayAccessor(this, propertyName);
	}
	
	public IProperty getProperty(String name) {
		// Search order is attributes, then virtual items, then elements, so an attribute wins over
		// an element with the same name.
		Iterator iter;
		// Search attributes
		for(iter = childAttributes.iterator(); iter.hasNext();)
		{
			IProperty property = (IProperty)iter.next();
			if(property.getName().getName().equals(name))
				return property;
		}
		
		// Search virtual item properties
		for(iter = childVirtualItems.iterator(); iter.hasNext();)
		{
			IProperty property = (IProperty) iter.next();
			if(property.getName().getName().equals(name))
				return property;
		}

		// Search elements
		for(iter = childElements.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if ((o instanceof IProperty) && (((IProperty)o).getName().getName().equals(name))) {
					return (IProperty)o;
			}
		}
		
		return null;
	}

	public String getID() {
		return getPropertyStringValue("id");
	}
	public void setID(String id) throws ModelEditException {
		setProperty("id",id,true);
	}

    public List getProperties() {
		List result = new ArrayList();

		result.addAll(getAttributeCollection());

		// get everything and use 'instanceof'
		result.addAll(childVirtualItems);
		Iterator e = getChildElements().iterator();
		while (e.hasNext()) {
			Object o = e.next();
			if (o instanceof IProperty) {
				result.add(o);
			}
		}

		return result;
	}

    /**
	 * Sets the property, stored as an attribute or as a tag as requested.
	 */
    public void setProperty(String name, String value, boolean asAttribute) throws ModelEditException {
		// The property's changing(3) is sent only when it already exists; afterwards changed is
		// sent with 3 for an update or 1 for a new property. The property is looked up again
		// because doSetProperty may have replaced it.
		beginEdit();
		try {
			IProperty property = getProperty(name);
			boolean alreadyExists = property!=null;
			if (alreadyExists) {
				((MXMLItem)property).changing(3);
			}
			doSetProperty(name, value, asAttribute);
			doSanityCheck();
			property = getProperty(name);
			((MXMLItem)property).changed(alreadyExists ? 3 : 1);
		} finally {
			// Runs even when the edit fails, so new element properties are always post-processed
			// before the edit ends.
			getMXMLModel().postProcessNewElementProperties();
			endEdit();
		}
	}

    /**
	 * In the attribute or not attribute case, the change to this property
	 * will be validated in doSanityCheck().
	 */
	public void setProperty(String name, String value) throws ModelEditException {
		beginEdit();
		try {
			IProperty property = getProperty(name);
			boolean alreadyExists = property!=null;
			if (alreadyExists) {
				((MXMLItem)property).changing(3);
			}
			doSetProperty(name, value);
			doSanityCheck();
			property = getProperty(name);
			((MXMLItem)property).changed(alreadyExists ? 3 : 1);
		} finally {
			getMXMLModel().postProcessNewElementProperties();
			endEdit();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// ITagInspectableInfo implementation
	//////////////////////////////////////////////////////////////////////////////
	
	public ITagInformation getTagInformation()
	{
		return ClassManager.getTagInformation(getName(), getContext());
	}
	
	public String getNameForUI()
	{
		return getTag().getQName();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// additional property functions (for MXMLPropertySource)
	//////////////////////////////////////////////////////////////////////////////
	
	public static boolean isDefaultProperty(IComponentInstance componentInstance, String propertyName)
	{
		// False when the class has no default property.
		String defaultPropertyName = ClassManager.getDefaultPropertyName(componentInstance);
		
		if(defaultPropertyName != null)
		{
			// our default property is the property we have
			return defaultPropertyName.equals(propertyName);
		}
	
		return false;
	}

	void doAddItem(MXMLItem item, MXMLItem before) {
		// Items may only be appended, and only properties are accepted.
		assert before==null;
		assert item instanceof IProperty;
		doAddItem(item);
	}

    public ITagAttribute getPropertyInfo(String propertyName) {
		ITagInformation tagInfo = getTagInformation();
		if (tagInfo!=null) {
			return tagInfo.getTagAttribute(propertyName);
		}
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Meta tag information
	//////////////////////////////////////////////////////////////////////////////
	
	public boolean hasAttribute(String propertyName, String metaDataName) 
	{
		boolean result;
		synchronized (CMFactory.getLockObject()) {
			result = getMetaAttribute(propertyName, metaDataName) != null;
		}

		// If the code model has no such metadata, the hard-coded class info is checked.
		if (!result)
			result = HardCodedClassInfo.hasAttribute(this, propertyName, metaDataName);
		
		return result;
	}
	
	private IMetaAttribute getMetaAttribute(String propertyName, String metaDataName)
	{
		ITagInformation tagInfo = getTagInformation();
		if(tagInfo != null)
		{
			ITagAttribute tagAttribute = tagInfo.getTagAttribute(propertyName);
			
			if(tagAttribute instanceof ITagInspectableAttribute)
			{
				IDefinition inspectable = ((ITagInspectableAttribute)tagAttribute).getInspectable();
				// Only inspectable attributes carry metadata; other attributes give null.
				IMetaAttributes metaAttributes = inspectable.getMetaAttributes();
				
				if(metaAttributes != null)
					return metaAttributes.getFirstMetaAttributeByName(metaDataName);
			}
		}
		
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Class manager proxy methods
	//////////////////////////////////////////////////////////////////////////////
	
	public IFile getDefinitionFile(boolean actionscriptOk) {
		IMXMLContext context = getContext();
		String asClass = getAsClass();
		if (asClass!=null && context!=null) {
			// Turns the class name into a path, for example a.b.Foo becomes a/b/Foo.mxml. The .as
			// file is tried only when actionscriptOk is true.
			String filepath = asClass.replaceAll("\\.","/") + ".mxml";
			IFile file = context.getFile(filepath);
			if (file!=null && file.exists()) {
				return file;
			} else {
				if (!actionscriptOk) {
					return null;
				}
				filepath = asClass.replaceAll("\\.","/") + ".as";
				file = context.getFile(filepath);
				if (file!=null && file.exists()) {
					return file;
				}
			}
		}
		return null;
	}
	
	public IFile getSourceFile()
	{
		return getDefinitionFile(true);
	}

	public String getDefaultPropertyName()
	{
		return ClassManager.getDefaultPropertyName(this);
	}
	
	public boolean isRoot() {
		IMXMLModel model = getModel();
		if (model!=null) {
			if (this == model.getRoot()) {
				return true;
			}
		} else {
			// this is rare - it is for tags nested inside of other tags in
			// transient models, which have no model of their own
			if (this == MXMLBuilder.getRoot()) {
				return true;
			}
		}
		return false;
	}

	
	// this method doesn't really belong here - it should be part of parsing.
	protected void maybeSetDefaultStringProperty() {

		// Check for invalid tags - e.g. things that presumably are traditional containers and not DefaultProperty/text containers
		if(getChildElements().size() != 0)
			return;

		if (!hasOpenAndClose()) {
			return;
		}
		String defaultPropertyName = ClassManager.getDefaultPropertyName(this);			
		if (defaultPropertyName!=null && getProperty(defaultPropertyName)==null) {
			// ok, lets see if we can reparse out this string
			String reparseText = getMXMLModel().getStandaloneTagText(new MXMLSelection(this),getOpenLtPos(),getCloseGtPos()+1);
			Tag result = MXMLModel.load(reparseText,getContext(),false,null);
			// the reparsed tag is the first non-property child of the loaded result
			ComponentInstance ci = (ComponentInstance)result.getNonPropertyChildren().get(0);		
			IProperty property = ci.getChildProperty(defaultPropertyName);
			if (property instanceof DefaultProperty) {
				DefaultProperty dp = (DefaultProperty)property;
				doAddItem(dp);
				doSanityCheck();
				dp.changed(1);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// pick target definition property support
	//////////////////////////////////////////////////////////////////////////////

	public IState getDefiningState() {
		IMXMLItem parent = getParent();
		while(parent != null) {
			if(parent instanceof IState)
				return (IState)parent;
			
			parent = parent.getParent();
		}
		
		return null;
	}
	
	public IContainerInstance getContainer() {
		IMXMLItem parent = getParent();
		// Only the direct parent is checked.
		if(parent instanceof IContainerInstance)
			return (IContainerInstance) getParent();
		
		return null;
	}
	
	public boolean hasID(String id) {
    	// Only id values that are equal matter; a property with a null string value would throw
    	// here.
    	IProperty property = getAttribute("id");
    	if(property!=null && property.getStringValue().equals(id))
    		return true;

    	// An id stored as a child tag, e.g.:
    	//    <mx:ComponentWithDefaultProperty>
    	//      <mx:Button id='message'/>
    	//    </mx:ComponentWithDefaultProperty>
    	for(Iterator iter = childElements.iterator(); iter.hasNext(); ) {
    		MXMLItem item = (MXMLItem)iter.next();
    		if(item instanceof IProperty && item.getName().getName().equals("id")) {
    			if(((IProperty)item).getStringValue().equals(id))
    				return true;
    		}
    	}

    	// the same check for virtual items
    	for(Iterator iter = childVirtualItems.iterator(); iter.hasNext(); ) {
    		MXMLItem item = (MXMLItem)iter.next();
    		if(item instanceof IProperty && item.getName().getName().equals("id")) {
    			if(((IProperty)item).getStringValue().equals(id))
    				return true;
    		}
    	}
    	
    	return false;
	}
	
    /**
     * Not supported for component instances.
     */
	public void setTargetDefinition(IMXMLItem item, String id)
			throws ModelEditException {
		// Reaching this call is a programming error.
		assert false;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// IPropertySource code - instead of having to implement qualifier support.
	//////////////////////////////////////////////////////////////////////////////
    public Object getFilteredPropertyValue(String name) {
		IProperty p = getProperty(name);
		if (p!=null) {
			// Only string values are filtered; other values are returned as they are.
			if (p.getValue() instanceof String) {
				return p.getFilteredStringValue();
			} else {
				return p.getValue();
			}
		} else {
			return null;
		}
	}
	
	public String getFilteredPropertyStringValue(String name) {
        IProperty p = getProperty(name);
        if (p!=null) {
            return p.getFilteredStringValue();
        } else {
            return null;
        }
    }
}
