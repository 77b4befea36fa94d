/*
 * Base class for nodes of an MXML document model: each item links to a parent and may hold its own
 * model, and it climbs the parent chain to find the model, the enclosing tag, its depth and, when
 * needed, its text position. Offsets and lengths come from the subclass hooks doGetOffset and
 * doGetLength while the item is in the model text, and from the nearest ancestor otherwise. Edits
 * are bracketed by beginEdit and endEdit. removeChild surrounds the structural and textual removal
 * with changing and changed DELETE notifications. The in-model-text, under-construction and
 * has-text flags are pushed down the subtree, and a nested filter decides, with per-property
 * caching, whether a property value's whitespace is collapsed.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply offset, length, XML output and search; several package methods here have
 * default bodies that assert false, for operations that only some item kinds support.
 */
abstract class MXMLItem extends AbstractMXMLItem implements
		ICloneableMXMLItem, IMXMLItemPrivate
{
	boolean sanityCheck() { assert !disposed; return !disposed; }
	/**
	 * Checks the disposed flag of the model's root item rather than this one; with assertions off
	 * it just returns whether the root is still live.
	 */
	boolean doSanityCheck() { return ((MXMLItem) this.getModel().getRoot()).sanityCheck(); }
	/**
	 * The where argument is ignored; only this item's flag is checked.
	 */
	boolean doSanityCheck(String where) { assert !disposed; return !disposed; }

	private MXMLItem parent = null;
	private MXMLModel myModel = null;

	public IMXMLItem getParent()
	{
		return this.parent;
	}
	
	public Tag getParentTag() {
		if (this.parent == null) return null;
		return ((Tag)this.parent.getTag());
	}

	/**
	 * The cast means newParent must be an MXMLItem or null.
	 */
	void setParent(IMXMLItem newParent)	{ this.parent = (MXMLItem)newParent; }
	
	public boolean isAncestorOf(IMXMLItem mxmlItem) {
		assert (mxmlItem instanceof MXMLItem);
		return ModelUtils.isAncestorOf(this, mxmlItem);
	}

	
	protected static String indentIncrement = "    ";
	private XMLName name;

	static final int FORMITEM_LIKE = 1;
	static final int HBOX_LIKE = 2;
	static final int BUTTON_LIKE = 3;

	public XMLName getName() { return this.name; }
	void setName(XMLName name) { this.name = name; }
	void doSetName(XMLName aName) { this.name = aName; }

	public IMXMLModel getModel()
	{
		return getMXMLModel();
	}

	/**
	 * Returns the model set on this item or on the nearest ancestor that has one; null means no
	 * item up to the root carries a model, as in a detached subtree.
	 */
	public MXMLModel getMXMLModel()
	{
		if (myModel != null) return myModel;
		if (parent != null) return parent.getMXMLModel();
		return null;
	}

	void setModel(IMXMLModel newModel) { this.myModel = (MXMLModel)newModel; }

	public String toDisplayString()	{ return ModelUtils.toDisplayString(this); }

	void insertText(String text, int insertPosition)	{ assert false; }
	void updateText()					{ assert false; }
	void removeText()					{ assert false; }

	abstract int doGetOffset() ;
	
	/**
	 * An item that is not in the model text borrows its ancestor's offset, so a detached child
	 * reports its parent's start; with no parent it reports 0.
	 */
	public int getOffset() { 
		if(this.inModelText) return this.doGetOffset();
		if(parent != null) return parent.getOffset();
		return 0;
		}

	abstract int doGetLength();
	
	/**
	 * Same fallback as getOffset, so an item outside the text reports its ancestor's length.
	 */
	public int getLength() { 
		if(this.inModelText) return this.doGetLength();
		if(parent != null) return parent.getLength();
		return 0;
		}
		
	
	
	/**
	 * Exclusive end: offset 10 and length 5 give 15, which getText uses as the substring end.
	 */
	int getEndIndex() { return getOffset() + getLength(); }
	
	

	public void visit(IMXMLModel.IMXMLModelVisitor visitor)	{ ModelUtils.visit(this, visitor); }

	/**
	 * The root has depth 0, its child 1, and a grandchild 2.
	 */
	int getDepth() { return parent == null ? 0 :  1+ parent.getDepth(); }
	
	/**
	 * The parent must be a Tag for this cast to succeed.
	 */
	void doRemove()	{ ((Tag)getParent()).doRemoveVirtualItem(this); }
	void disconnect()	{ ((MXMLItem)getParent()).disconnectChild(this); }
	
	public void remove() throws ModelEditException { assert false; }

	abstract String toXML();

	public abstract IMXMLItem findDescendent(String id);
	public abstract boolean hasChild(IMXMLItem child);

	void doSetValue(String value)				{ assert false; }
	void doReplaceValue(VirtualArray value)		{ assert false; }

	int calcItemCategory()
	{
		// Only components whose class is exactly mx.containers.FormItem are FORMITEM_LIKE, and
		// that test runs first, so a FormItem container is never HBOX_LIKE; other containers are
		// HBOX_LIKE, and everything else, including non-component items, is BUTTON_LIKE.
		if (this instanceof IComponentInstance)
		{
			String baseTypeName = ((IComponentInstance)this).getAsClass();
			if (baseTypeName.equals("mx.containers.FormItem")) return FORMITEM_LIKE;
			if (this instanceof IContainerInstance) return HBOX_LIKE;

			return BUTTON_LIKE;
		}
		return BUTTON_LIKE;
	}

	boolean isHBoxLike()
	{
		if (calcItemCategory() == HBOX_LIKE) return true;
		return false;
	}

	abstract String getTextLines(String originalText);

	/**
	 * Passes the whole document text from the model's text provider to the subclass hook.
	 */
	String getTextLines() { return getTextLines(this.getModel().getTextProvider().getText()); }
	
	String getText() {
		// Slices this item's span from the full document; for an item outside the model text that
		// is the ancestor's span.
		return this.getDocumentText().substring(getOffset(), getEndIndex());
	}
	boolean hasCDATA() {
		// Any CDATA opener within the span counts, including one inside nested content.
		if ((this.getText().indexOf("<![CDATA[") < 0) ) return false;
		return true;
	}

	
	String getDocumentText() { return this.getModel().getTextProvider().getText(); }

	int getPrecedingWhitespaceOffset() { return TextFunctions.findPrecedingWhitespaceStart(this, getDocumentText()); }

	/**
	 * Starts at this item itself, so a tag returns itself; null when no ancestor is an ITag.
	 */
	public ITag getTag() { IMXMLItem result = this;
			while (result != null && !(result instanceof ITag))	{ result = result.getParent(); }
		return (ITag)result;
	}

	/**
	 * Notifications go through the model, so the item must still resolve a model when this runs.
	 */
	void changed(int changeType)	{ getMXMLModel().changed(this, changeType);}
	void changed(int changeType, int subtype)	
	{ getMXMLModel().changed(this, changeType, subtype);}

	void changing(int changeType) { getMXMLModel().changing(this, changeType); }
	void changing(int changeType, int subtype)
		{ getMXMLModel().changing(this, changeType, subtype); }

	/**
	 * True when the item has its own span in the document; false makes getOffset and getLength
	 * fall back to the parent.
	 */
	protected boolean inModelText = true;
	void setInModelText(boolean flag)
	{
		this.inModelText = flag;

		// The flag is applied to the whole subtree, so every item below a detached one also
		// reports its nearest in-text ancestor's position.
		Iterator iter = this.getChildren().iterator();
		while(iter.hasNext())
				((MXMLItem)iter.next()).setInModelText(flag);

	}
	
	
	/**
	 * The model's edit is begun before the validity check; when this throws, the edit is ended
	 * again, so the caller does not call endEdit.
	 */
	protected void beginEdit() throws ModelEditException {
		assert !disposed;
		MXMLModel model = this.getMXMLModel();
		// With no model, only the validity check remains.
		if (model != null)
			model.beginEdit();
		if (!isValid()) {
			if (model != null)
				model.endEdit();
			throw new ModelEditException("Item is not valid");
		}
	}

	/**
	 * Matches a beginEdit that returned normally; with no model this does nothing.
	 */
	protected void endEdit() {
		MXMLModel model = getMXMLModel();
		if (model != null)
			model.endEdit();
	}

	boolean disposed = false;
	public boolean isDisposed() { return disposed; }

	/**
	 * Recorded only on Tag instances; see setUnderConstruction.
	 */
	private boolean underConstruction = false;

	void dispose() { disposed = true; }



	void doAddItem(MXMLItem item) { assert false; }
	void doAddItem(MXMLItem item, MXMLItem afterItem) { assert false; }

	int indexOf(IMXMLItem item) { assert false; return 0; }
	
	public List getNonAttributeChildren2() {
		return getChildren();
	}

	void adjust(int diff, int max, int minGrow, int maxGrow) { }
	

	/**
	 * Only tags store the flag, but the recursion still passes through non-tag children so that
	 * tags nested below them are reached.
	 */
	protected void setUnderConstruction(boolean flag) 
	{ 
		if (this instanceof Tag)
			this.underConstruction = flag; 

		Iterator iter = this.getChildren().iterator();	
		while(iter.hasNext())
			((MXMLItem)iter.next()).setUnderConstruction(flag);
	}

	protected boolean getUnderConstruction() { return this.underConstruction; }
	
	/**
	 * Moves the open and close ranges of every in-text tag in this subtree by n characters; with n
	 * = 4, a tag opened at 100 moves to 104. Non-tag items are only traversed, and items outside
	 * the model text keep their ranges.
	 */
	void fixupOffsets(int n) {
		if(this.inModelText && this instanceof Tag) {
			((Tag) this).getOpenRange().slide(n);
			((Tag) this).getCloseRange().slide(n);
		}
		Iterator iter = this.getNonAttributeChildren2().iterator();
		while(iter.hasNext())
			((MXMLItem) iter.next()).fixupOffsets(n);
		
	}
	
	private boolean hasText = false;
	boolean getHasText() { return this.hasText; }
	
	/**
	 * Propagated through non-attribute children only, matching fixupOffsets.
	 */
	void setHasText(boolean hasText) { 
			this.hasText = hasText;
			Iterator iter = this.getNonAttributeChildren2().iterator();
			while(iter.hasNext()) {
				((MXMLItem) iter.next()).setHasText(hasText);
			}
	}

	/**
	 * Shared by every item without child tags, so adding to it would give all of them children.
	 */
	protected static List emptyList = new ArrayList();

	List getChildTags() { return emptyList; } 
    boolean hasVirtualChildren() { return false; }
    
    void doRemoveChild(MXMLItem child) { assert false; };
    
    /**
     * Order matters: changing fires while the child is still attached, disconnecting lets the
     * child react before doRemoveChild detaches it, removeText deletes its document text, and
     * changed fires last.
     */
    void removeChild(MXMLItem child) {
    	child.changing(MXMLModelEvent.DELETE);
    	child.disconnecting();   // tell the child it is being disconnected BEFORE we actually do it.
    	this.doRemoveChild(child);
    	child.removeText();
    	this.doSanityCheck();
		child.changed(MXMLModelEvent.DELETE);
    }
    
    void disconnecting() { /* do nothing by default */ }
    
    boolean canBePruned() { return false; }  // not allowed to delete invalid or definition tags by default;
     
    void disconnectChild(MXMLItem child) 
    { 
    	assert false;	// not allowed to disconnect this kind of element
    }
    
    Range getRange() { assert false; return null; }
    
	public IMXMLItem newChild(XMLName name, MXMLSelection sel, int flags) 
		throws ModelEditException
	{
		assert false;
		return null;
	}
    
    void removeAllChildren() throws ModelEditException	// delete all my children
    {
    	assert false;		// this should be overridden by Tag
    	ArrayList all = new ArrayList();
    	all.addAll(getChildren());
    	Iterator iter = all.iterator();
    	while (iter.hasNext())
    	{
    		MXMLItem child = (MXMLItem)iter.next();
    		child.remove();
    	}
    }


    /**
     * The position's afterItem is the item to insert before. When this item, the new item and a
     * non-null anchor are all tags, the element path doAddElement is taken; otherwise doAddItem. A
     * null position means no anchor.
     */
    void doAdd(MXMLItem item,  IMXMLModel.IModelPosition position)
	{
		MXMLItem insertBeforeThis = position == null ? null : ((MXMLItem)position.afterItem());
		if (item instanceof Tag &&  this instanceof Tag && (insertBeforeThis == null || insertBeforeThis instanceof Tag))
			((Tag)this).doAddElement((Tag)item, (Tag)insertBeforeThis);
		else
			this.doAddItem(item, insertBeforeThis);
	}

    /**
     * Creates a value for the named property on the target using this item's name, then rebuilds
     * this item's children inside it; when the target yields no value, nothing is copied and null
     * is returned.
     */
    public IMXMLItem cloneAsProperty(IComponentInstance target, String propertyName)
    	throws ModelEditException
    {
    	IMXMLItem newPropValue = target.newPropertyValue(propertyName, this.getCorrectlyQualifiedName(), 0);
    	if (newPropValue != null) this.cloneChildrenInto(newPropValue);
    	return newPropValue;
    }

    /**
     * newChild creates an empty element with this item's name under the target, and
     * cloneChildrenInto repeats the step for each child, so the subtree is rebuilt one level at a
     * time through the target's own creation methods.
     */
    public IMXMLItem cloneAsChild(IMXMLItem target)
    	throws ModelEditException
    {
    	IMXMLItem clone = ((MXMLItem)target).newChild(getCorrectlyQualifiedName(), null, 0);
    	if (clone != null)
    		this.cloneChildrenInto(clone);
    	return clone;
    }

    void cloneChildrenInto(IMXMLItem parent) throws ModelEditException
    {
    	Iterator childIt = this.getChildren().iterator();
    	while (childIt.hasNext())
    	{
    		// Every child must implement ICloneableMXMLItem for this cast to succeed.
    		ICloneableMXMLItem child = (ICloneableMXMLItem)childIt.next();
    		child.cloneAsChild(parent);
    	}
    }
    
    /*
     * Return the correct fully qualfied name.  Given the XMLName structure, and given that the CM seems to sometimes
     * set the wrong namespace for the NameBinding, more work here (and elsewhere) is needed to come up with the
     * correct name to use.  We need more infrastructure -- for now, this is a step in the direction:
     * 
     *      use uri and tag to retrieve the prefix from the document tree,
     *      - if this prefix is null, and the uri is not the default:land uri, then search to the root
     *          for a matching default: path and use that
     */
    XMLName getCorrectlyQualifiedName() {
    	return getName();    // works fine for now
    }
    
    /**
     * The base version only recurses; subclasses add any checks of their own.
     */
    public void ensureQNameOK() {
    	Iterator iter = this.getNonAttributeChildren2().iterator();
    	while(iter.hasNext()){
    		((MXMLItem) iter.next()).ensureQNameOK();
    	}
    }
    
   public boolean hasID(String id) { return false; }
   
   public boolean containsID(String id) {
	   try{
	   String myText = getText();
	   // The id sits between word boundaries in a DOTALL pattern over the item's text: for id btn,
	   // the text btn.x matches but btn1 does not. The id is inserted unescaped, so regex
	   // characters in it change the pattern, and a malformed one throws.
	   boolean result = (myText.matches(new StringBuffer("(?s).*\\b").append(id).append("\\b.*").toString())); 
	   return result;
	   } catch (Throwable e) {
		   // the matches function may throw exceptions on malformed input strings
		   // here we can get just about anything for an id, so we'll just assert false if there are any problems.  
		   assert false;
		   return false;
	   }
   }                                      


				

	/**
	 * Tries, in order, the model's context, the builder's current context, and then Tag's
	 * new-child context.
	 */
	IMXMLContext getContext() {
		MXMLModel model = this.getMXMLModel();
		if (model != null) return model.getContext();
		IMXMLContext result = MXMLBuilder.getContext();
		if (result != null) return result;
		return Tag.getNewChildContext();
	}

	
    static Class cachedClass;
    protected static class PropertyValueFilter
	{
		private static final Pattern whiteSpace = Pattern.compile("\\s+");

		/**
		 * True for number-typed properties of a component. Otherwise true only for a non-attribute
		 * String value without CDATA whose component marks the property CollapseWhiteSpace. Both
		 * answers are cached per parent name and property name in the design info index, taken
		 * from the model's temporary index or else from the context.
		 */
		private static boolean getCollapseWhiteSpace(IProperty property)
		{
			IMXMLItem parent = property.getParent();
			if (!(parent instanceof IComponentInstance))
				return false;
			IComponentInstance ciParent = (IComponentInstance)parent;
			String propertyName = property.getName().getName();
			XMLName parentName = parent.getName();
			// The code model lock is held across every index read and write and every property
			// lookup below.
			synchronized (CMFactory.getLockObject())
			{
				IDesignModelInfoIndex infoIndex = MXMLModel.tempDesignModelInfoIndex;
				if (infoIndex == null)
				{
					IMXMLContext context = ((MXMLItem)parent).getContext();
					if (context != null) infoIndex = context.getDesignModelInfoIndex();
				}
				Boolean bResult = null;
				if (infoIndex != null)
					bResult = infoIndex.getIsNumberType(parentName, propertyName);
				boolean isNumberType;
				// A null Boolean means no cached answer; the computed value is stored so later
				// calls skip the lookup.
				if (bResult != null)
					isNumberType = bResult.booleanValue();
				else
				{
					isNumberType = isNumberType(ciParent, propertyName);
					if (infoIndex != null)
						infoIndex.setIsNumberType(parentName, propertyName, isNumberType);
				}
				// Number types return before the attribute and String checks, so a number held in
				// an attribute is still collapsed.
				if (isNumberType)
					return true;

				// Weed out any false candidates . . .
				if (property.isAttribute())
					return false;
				if (! (property.getValue() instanceof String))	// we could have a Boolean value!
					return false;
				// If there is CDATA involved in the original declaration, we don't mess with the value . . .
				if (((MXMLItem)property).hasCDATA() )
					return false;

				bResult = null;
				if (infoIndex != null)
					bResult = infoIndex.getCollapseWhiteSpace(parentName, propertyName);
				boolean collapseWhiteSpace;
				if (bResult != null)
					collapseWhiteSpace = bResult.booleanValue();
				else
				{
					collapseWhiteSpace = ciParent.hasAttribute(propertyName, "CollapseWhiteSpace");	
					if (infoIndex != null)
						infoIndex.setCollapseWhiteSpace(parentName, propertyName, collapseWhiteSpace);
				}
				return collapseWhiteSpace;
			}
		}

		/**
		 * Example: "  1\n  2  " becomes "1 2"; trim removes the ends, then each whitespace run
		 * becomes one space.
		 */
		public static String filter(String value, IProperty property)
		{
			if (getCollapseWhiteSpace(property))
			{
				value = value.trim();
				Matcher match = whiteSpace.matcher(value);
				value = match.replaceAll(" ");
			}
			return value;
		}


		/**
		 * Only an inspectable attribute whose variable type is exactly Number counts; any other
		 * type name returns false.
		 */
		private static boolean isNumberType(IComponentInstance tag, String propertyName)
		{
			synchronized (CMFactory.getLockObject())	// still need to hit with this hammer
			{
				ITagAttribute attribute = tag.getPropertyInfo(propertyName);
				if (attribute instanceof ITagInspectableAttribute)
				{
					IVariable variable = ((ITagInspectableAttribute)attribute).getInspectable();
					if (variable != null)
					{
						String typeName = variable.getVariableType();
						if (typeName != null && typeName.equals("Number"))
							return true;
					}
				}
				return false;
			}
		}
	}



	protected void maybeSetDefaultStringProperty()	{/* do nothing by default */}


	void afterRemove(IMXMLItem oldParent) throws ModelEditException {}


}
