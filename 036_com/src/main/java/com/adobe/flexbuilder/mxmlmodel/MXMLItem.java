package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for items in the MXML model tree; the text-editing and child-management primitives here
 * only assert and are overridden by subclasses.
 */
public abstract class MXMLItem extends AbstractMXMLItem implements ICloneableMXMLItem, IBaseMXMLItemPrivate
{
	public Tag getParentTag()
	{
		if (parent == null)
			return null;
		// The parent is assumed to be an MXMLItem; the result is the nearest tag at or above the
		// parent.
		return (Tag)((MXMLItem)parent).getTag();
	}

	public boolean isAncestorOf(IDesignItem d)
	{
		assert (d instanceof MXMLItem);
		return ModelUtils.isAncestorOf(this, d);
	}

	protected boolean isInModel()
	{
		IBaseMXMLModel model = getModel();
		// An item with no model, or one already removed from it, counts as outside the model.
		if (model != null && model.contains(this))
			return true;
		return false;
	}

	boolean doSanityCheck()
	{
		return true;
	}

	boolean doSanityCheck(String comment)
	{
		return true;
	}

	// a string that is inserted once per level of nesting when indenting elements
	protected static String indentIncrement = "    ";

	public MXMLModel getMXMLModel()
	{
		return (MXMLModel)getDesignModel();
	}

	public IBaseMXMLModel getModel()
	{
		return (IBaseMXMLModel)getDesignModel();
	}
	
	public @Override IBaseMXMLItem getParent()
	{
		return (IBaseMXMLItem)super.getParent();
	}

	void setModel(IMXMLModel model)
	{
		myModel = (MXMLModel)model;
	}
	
	public void removeWithoutHeuristics() throws ModelEditException
	{
		remove();
	}

	
	// Collects the state names declared on the model's root component instance.
	protected Set<String> getContainingClassRootStateNames()
	{
		// not a component instance
		IBaseMXMLItem root = getModel().getRoot();
		// A null result, unlike an empty set, means the root is not a component instance, and
		// callers treat it as "no states".
		if (!(root instanceof IBaseComponentInstance))
			return null;
		
		Set<String> result = new HashSet<String>();
		for (IState s : ((IBaseComponentInstance)root).getStates())
			result.add(s.getStateName());
		return result;
	}

	// The following methods implement the three primitive modifications to the document:
	// 		insert new text
	// 		remove old text
	// 		update existing text
	// They are overridden by subclasses.

	void insertText(String s, int offset)
	{
		assert false;
	}
	
	void updateText()
	{
		assert false;
	}
	
	void removeText()
	{
		assert false;
	}
	
	/*
	 * Removes the item from the model by delegating to the parent tag.
	 */
	/* package */ void doRemove()
	{
		((Tag)getParent()).doRemoveVirtualItem(this);
	}
	
	/*
	 * Actually remove the item from the in-memory data structures.
	 */
	/* package */ void disconnect()
	{
		((MXMLItem)getParent()).disconnectChild(this);
	}
	
	/*
	 * Subclasses compute the length of the item's text.
	 */
	public abstract int doGetLength();
	
	/*
	 * Returns the item's own length when it is in the model text, otherwise the
	 * parent's length.
	 */
	public int getLength()
	{
		// Items not in the model text borrow the parent's length; a detached item with no parent
		// reports 0.
		if (inModelText)
			return doGetLength();
		if (parent != null)
			return ((MXMLItem)parent).getLength();
		return 0;
	}
	
	/*
	 * Return an xml representation of the item and its children.
	 */
	public abstract void toXML(StringBuilder buff, int indent, boolean includeWhitespace);
	
	void doSetValue(String value)
	{
		assert false;
	}
	
	void doReplaceValue(VirtualArray newValue)
	{
		assert false;
	}
	
	/* package */ static final int FORMITEM_LIKE = 1;
	/* package */ static final int HBOX_LIKE = 2;
	/* package */ static final int BUTTON_LIKE = 3;
	int calcItemCategory()
	{
		// FormItem is matched by exact class name, so subclasses of FormItem fall into the later
		// categories.
		if ((this instanceof IComponentInstance) &&
			((IComponentInstance)this).getAsClass().equals("mx.containers.FormItem"))
		{
			return FORMITEM_LIKE;
		}
		else if ((this instanceof IContainerInstance) ||
			(this instanceof IContentHolder) ||
			(this instanceof IDeclarations) ||
			(this instanceof IDesignLayer) ||
			(this instanceof IOtherTag))
		{
			return HBOX_LIKE;
		}
		else
		{
			return BUTTON_LIKE;
		}
	}
	
	boolean isHBoxLike()
	{
		if (calcItemCategory() == HBOX_LIKE)
			return true;
		else
			return false;
	}
	
	/*
	 * Return the text under 'this' tag node, starting at the beginning of the starting 
	 * line and running through the end of the line that terminates the ending tag.
	 */
	public abstract String getTextLines(String cacheText /*!=null*/);
	
	String getTextLines()
	{
		return getTextLines(getModel().getTextProvider().getText());
	}
	
	String getText()
	{
		// The item's text is sliced from the current document text, so offsets must match the text
		// provider's content.
		return getDocumentText().substring(getOffset(), getEndIndex());
	}
	
	boolean hasCDATA()
	{
		String s = getText();
		// Checks the item's full text, so CDATA in any descendant also counts.
		return s.indexOf("<![CDATA[") >= 0;
	}
	
	String getDocumentText()
	{
		return getModel().getTextProvider().getText();
	}
	
	int getPrecedingWhitespaceOffset()
	{
		return TextFunctions.findPrecedingWhitespaceStart(this, getDocumentText());
	}
	
	/**
	 * Returns the first ITag in the ancestor hierarchy.
	 * This can be 'this' if this is actually an ITag.
	 */
	public ITag getTag()
	{
		IMXMLItem node;
		// Walks upward until a tag is found; returns null if no ancestor is a tag.
		for (node = this; node != null && !(node instanceof ITag); node = node.getParent())
			;
		return (ITag)node;
	}
	
	/* package */ void changed(DesignModelEvent.Type t)
	{
		getMXMLModel().changed(this, t);
	}
	
	/* package */ void changed(DesignModelEvent.Type t, int subtype)
	{
		getMXMLModel().changed(this, t, subtype);
	}
	
	/* package */ void changing(DesignModelEvent.Type t)
	{
		getMXMLModel().changing(this, t);
	}
	
	/* package */ void changing(DesignModelEvent.Type t, int subtype)
	{
		getMXMLModel().changing(this, t, subtype);
	}
	
	void setInModelText(boolean b)
	{
		inModelText = b;
		// Propagates to every child so a whole subtree enters or leaves the model text together.
		for (IMXMLItem c : getChildren())
		{
			((MXMLItem)c).setInModelText(b);
		}
	}
	
	
	private boolean underConstruction = false;


	/*
	 * addItem(T) should append the new item after the existing content. E.g. addChild(new tag)
	 * when person has children of name and ssn should result in person children of name, ssn, tag.
	 */
	/* package */ void doAddItem(MXMLItem item)
	{
		assert (false);
	}

	/* package */ void doAddItem(MXMLItem item, MXMLItem before)
	{
		// Only tags support inserting before a given item; here the item is always appended.
		assert (before == null); // tag overrides
		doAddItem(item);
	}

	public List<? extends IMXMLItem> getNonAttributeChildren2()
	{
		return getChildren();
	}

	
	/* package */ void adjust(int n1, int n2, int n3, int tracking)
	{
		// doesn't do anything here; overridden
	}

	protected void setUnderConstruction(boolean b)
	{
		// Only tags record the flag, but the walk still recurses through non-tag children so
		// nested tags are reached.
		if (this instanceof Tag)
			underConstruction = b;
		for (IMXMLItem n : getChildren())
			((MXMLItem)n).setUnderConstruction(b);
	}
	
	protected boolean getUnderConstruction()
	{
		return underConstruction;
	}
	
	/*
	 * Slides the ranges of all in-model-text items in this tree by the given amount.
	 */
	/* package */ void fixupOffsets(int adjust)
	{
		// Ranges are slid only for items that have text in the model, but children are always
		// visited since their state may differ.
		if (inModelText)
		{
			if (this instanceof Tag)
			{
				((Tag)this).getOpenRange().slide(adjust);
				((Tag)this).getCloseRange().slide(adjust);
			}
			else if (this instanceof MixedContentString)
			{
				((MixedContentString)this).getRange().slide(adjust);
			}
		}
		for (IMXMLItem n : getNonAttributeChildren2())
		{
			((MXMLItem)n).fixupOffsets(adjust);
		}
	}

	private boolean hasText = false;
	boolean getHasText()
	{
		return hasText;
	}
	void setHasText(boolean b)
	{
		hasText = b;
		for (IMXMLItem n : getNonAttributeChildren2())
			((MXMLItem)n).setHasText(b);
	}
	
	/* package */ static protected List<MXMLItem> emptyList = new ArrayList<MXMLItem>();
	/* package */ List<MXMLItem> getChildTagsLexical()
	{
		return emptyList;
	}
	
	/* package */ boolean hasVirtualChildren()
	{
		return false;
	}
	
	void doRemoveChild(MXMLItem n)
	{
		assert (false);
	}
	
	void removeChild(MXMLItem d)
	{
		// edit preface
		d.changing(DesignModelEvent.Type.DELETE);
		// Order matters: listeners are told before the change, the item is detached from the tree,
		// and only then is its text removed, so removeText still sees a consistent item.
		d.disconnecting();
		doRemoveChild(d);
		d.removeText();
		doSanityCheck();
		d.changed(DesignModelEvent.Type.DELETE);
	}
	
	void disconnecting()
	{
		
	}
	
	boolean canBePruned()
	{
		return false;
	}
	
	void disconnectChild(MXMLItem n)
	{
		assert (false);
	}
	
	Range getRange()
	{
		assert (false);
		return null;
	}

	public IMXMLItem newChild(XMLName name, DesignModelSelection dms, int position) throws ModelEditException
	{
		assert false;
		return null;
	}

	/*
	 * removeAllChildren will remove all actual children from the model but not the
	 * the nodes customarily referred to as virtual children.
	 */
	void removeAllChildren() throws ModelEditException
	{
		// Still asserts false; removal works on a copy because each remove changes the live child
		// list.
		assert (false);
		List<IMXMLItem> copy = new ArrayList<IMXMLItem>();
		copy.addAll(getChildren());
		for (IMXMLItem i : copy)
			i.remove();
	}
	
	/* package */ void doAdd(MXMLItem c, IDesignModel.IModelPosition pos)
	{
		// The position's afterItem is used as the item to insert before; a null position appends.
		MXMLItem beforeThis = (pos == null ? null : (MXMLItem)pos.afterItem());
		// Only a tag-into-tag insert before a tag, or at the end, goes through element insertion;
		// everything else falls back to doAddItem.
		if (c instanceof Tag && this instanceof Tag && (beforeThis == null || beforeThis instanceof Tag))
		{
			((Tag)this).doAddElement(c, beforeThis);
		}
		else
		{
			doAddItem(c, beforeThis);
		}
	}

	public IMXMLItem cloneAsProperty(IComponentInstance target, String propertyName) throws ModelEditException
	{
		IMXMLItem newPropValue = target.newPropertyValue(propertyName, getCorrectlyQualifiedName(), 0);
		if (newPropValue != null)
			cloneChildrenInto(newPropValue);
		return newPropValue;
	}

	public IMXMLItem cloneAsChild(IMXMLItem parent) throws ModelEditException
	{
		// Null selection keeps the selection unchanged while the clone is built.
		IMXMLItem clone = ((MXMLItem)parent).newChild(getCorrectlyQualifiedName(), null/*inhibit re-selection*/, 0);
		if (clone != null)
			cloneChildrenInto(clone);
		return clone;
	}
	
	void cloneChildrenInto(IMXMLItem parent) throws ModelEditException
	{
		// clone children to new parent
		for (IMXMLItem child : getChildren())
		{
			((ICloneableMXMLItem)child).cloneAsChild(parent);
		}
	}
	
	// Name (with prefix) used for the root tag of a cloned fragment.
	XMLName getCorrectlyQualifiedName()
	{
		return getName();
	}

	public void ensureQNameOK()
	{
		for (IMXMLItem n : getNonAttributeChildren2())
			((MXMLItem)n).ensureQNameOK();
	}
	
	public boolean containsID(String id)
	{
		try
		{
			String myText = getText();
			// Word boundaries avoid partial matches, such as id "a" inside "ab". The id is quoted
			// so regex characters in it match literally. A null id is searched as the text "null".
			// '.' crosses line breaks, so the id is found in multi-line text too.
			return myText.matches("(?s).*\\b" + Pattern.quote(String.valueOf(id)) + "\\b.*");
		}
		catch (Throwable t)
		{
			assert (false);
			return false;
		}
	}
	
	/*
	 * Hook for subclasses; does nothing here.
	 */
	protected void maybeSetDefaultStringProperty()
	{
		// no-op
	}

	/*
	 * Called after an item has been removed.  If the parent is now an empty, unnamed,
	 * non-root spark Group, the parent is removed as well and true is returned.
	 */
	/* package */ boolean afterRemove(IMXMLItem parent) throws ModelEditException
	{
		// Only applies in the installation where isThermo() holds; otherwise nothing is pruned.
		if (!FlexBuilderInstallation.isThermo())
			return false;

		// A parent with an id, or the root, is kept even when it becomes empty.
		if (!(parent instanceof IInstanceHolder) ||
			!(parent instanceof IComponentInstance) ||
			parent.getID() != null ||
			parent == parent.getModel().getRoot())
			return false;

		// could provide hooks here for other types
		if (!((IComponentInstance)parent).getAsClass().equals("spark.components.Group"))
			return false;
		
		// any remaining instance makes the parent non-empty
		if (((IInstanceHolder)parent).getInstances().size() > 0)
			return false;
		
		// Removing the parent may in turn cascade through its own removal handling.
		parent.remove();
		return true;
	}
	
	public abstract IMXMLItem findDescendent(String name);
	
	protected static class PropertyValueFilter
	{
		private final static Pattern whiteSpace = Pattern.compile("\\s+");

		static private boolean getCollapseWhiteSpace(IMXMLProperty prop)
		{
			// only properties of component instances are filtered
			IMXMLItem parent = prop.getParent();
			if (!(parent instanceof IComponentInstance))
				return false;
			IComponentInstancePrivate ci = (IComponentInstancePrivate)parent;
			
			String propName = prop.getPropertyName();
			XMLName parentName = parent.getName();
			// The index cache and type lookups are read under the code-model lock.
			synchronized (CMFactory.getLockObject())
			{
				// A temporary model-wide index takes precedence over the item's context index.
				IDesignModelInfoIndex modelIndex = MXMLModel.tempDesignModelInfoIndex;
				if (modelIndex == null)
				{
					IDesignModelContext context = ((MXMLItem)parent).getContext();
					if (context != null && !context.isNull())
						modelIndex = context.getDesignModelInfoIndex();
				}
				Boolean bResult = null;
				// Answers are cached per parent tag name and property name, so a computed value is
				// written back to the index.
				if (modelIndex != null)
					bResult = modelIndex.getIsNumberType(parentName, propName);
				boolean b;
				if (bResult != null)
					b = bResult;
				else
				{
					b = PropertyValueFilter.isNumberType(ci, propName);
					if (modelIndex != null)
						modelIndex.setIsNumberType(parentName, propName, b);
				}
				if (b)
					return true; // numeric values are always collapsed
				
				// Non-numeric values are collapsed only when written as child elements holding a
				// plain string without CDATA.
				if (prop.isAttribute())
					return false;
				
				if (!(prop.getValue() instanceof String))
					return false;
				
				if (((MXMLItem)prop).hasCDATA())
					return false;

				bResult = null;
				if (modelIndex != null)
					bResult = modelIndex.getCollapseWhiteSpace(parentName, propName);
				boolean bResult2;
				if (bResult != null)
					bResult2 = bResult;
				else
				{
					bResult2 = ci.hasTag(propName, "CollapseWhiteSpace");;
					if (modelIndex != null)
						modelIndex.setCollapseWhiteSpace(parentName, propName, bResult2);
				}
				return bResult2;
			}
		}
		
		static public String filter(String s, IMXMLProperty prop)
		{
			if (getCollapseWhiteSpace(prop))
			{
				// Trims the value, then folds each whitespace run to a single space, e.g. " 1\n  2
				// " becomes "1 2".
				Matcher m = whiteSpace.matcher(s.trim());
				return m.replaceAll(" ");
			}
			else
				return s;
		}
		
		static private boolean isNumberType(IComponentInstance ci, String propName)
		{
			synchronized (CMFactory.getLockObject())
			{
				ITagAttribute attr = ci.getPropertyInfo(propName);
				if (attr instanceof ITagInspectableAttribute)
				{
					IDefinition var = ((ITagInspectableAttribute)attr).getInspectable();
					if (var != null)
					{
						String s = var.getTypeAsDisplayString();
						// Only a declared type exactly equal to Number counts; other numeric types
						// do not.
						if (s != null && s.equals(ITypeConstants.Number))
							return true;
					}
				}
				return false;
			}
		}
		
	}

	public boolean hasID(String id)
	{
		return false;
	}

	public abstract boolean hasChild(IMXMLItem item);

	/*
	 * Returns the set of root states in which this item is included, narrowed by
	 * the included states of this item and each of its ancestors.  Returns null
	 * when the root declares no states.
	 */
	public Set<String> getExtantStates()
	{
		Set<String> allPossibleStates = getContainingClassRootStateNames();
		if (allPossibleStates == null)
			return null; // not in a state
		Set<String> includedStates = new HashSet<String>(allPossibleStates);
		// Each ancestor narrows the set in turn; once it is empty, no ancestor can add states
		// back, so the walk stops.
		for (MXMLItem n = this; n != null; n = (MXMLItem)n.getParent())
		{
			includedStates = n.getIncludedStates(includedStates);
			if (includedStates.size() == 0)
				break;
		}
		return includedStates;
	}
	
	/*
	 * Returns the subset of allPossibleStates in which this item is included;
	 * by default all of them.
	 */
	public Set<String> getIncludedStates(Set<String> allPossibleStates)
	{
		return new HashSet<String>(allPossibleStates);
	}

	public void setIncludedStates(
			Set<String> stateNames,
			Set<String> parentExtantStates,
			boolean removeIfNoStatesLeft)
	throws ModelEditException
	{
		// The root cannot have its states restricted.
		assert (this != getModel().getRoot());
		assert (stateNames != null);
		// An empty set removes the item only when the caller allows it; otherwise the children are
		// narrowed to the empty set.
		if (stateNames.isEmpty() && removeIfNoStatesLeft)
		{
			remove();
			return;
		}
		
		Set<String> thisIncludedStates =
			parentExtantStates == null ? 
				null :
				getIncludedStates(parentExtantStates);
		setChildrenIncludedStates(null, stateNames, thisIncludedStates, removeIfNoStatesLeft);
	}
	
	protected void setChildrenIncludedStates(
			Collection<? extends IMXMLItem> children,
			Set<String> restrictTo,
			Set<String> thisExtantStates,
			boolean removeIfNoStatesLeft)
	throws ModelEditException
	{
		assert restrictTo != null;
		if (children == null)
			children = getChildren();
		beginEdit();
		try
		{
			// Iterates over a copy because children may be removed during the loop.
			for (IMXMLItem c : new ArrayList<IMXMLItem>(children))
			{
				// Removing a child can prune 'this' from the model; stop then.
				if (!getModel().contains(this))
					return;
				
				// if this is false, 'this' has typically been pruned as a result
				// of the deletion flow of setChildrenIncludedStates.
				if (this.isAncestorOf(c))
				{
					MXMLItem mxmlc = (MXMLItem)c;
					Set<String> childRemainingStates = mxmlc.getIncludedStates(restrictTo);
					mxmlc.setIncludedStates(childRemainingStates, thisExtantStates, removeIfNoStatesLeft);
				}
			}
		}
		finally
		{
			endEdit();
		}
	}

	public void shareToStates(String fromState, Set<String> toStates, Set<String> allPossibleStates)
	throws ModelEditException
	{
		Set<String> extantStates = getExtantStates();
		// fromState must already be an extant state, and toStates must lie within the parent's
		// states, or within this item's own states at the root.
		assert extantStates.contains(fromState);
		if (parent == null)
			assert extantStates.containsAll(toStates);
		else
			assert getParent().getExtantStates().containsAll(toStates);
		extantStates.addAll(toStates);
		getModel().beginEditBatch();
		try
		{
			if (parent != null) // not the root
			{
				// Passing null avoids re-narrowing against states that extantStates already
				// includes.
				setIncludedStates(extantStates, null/*already updated this::extantStates*/, false);
			}
			// The whole change is one edit batch, so listeners see the share as a single change.
			duplicateToState(extantStates, fromState, toStates, true/*can strip fromState here*/);
		}
		finally
		{
			getModel().endEditBatch();
		}
	}
	
	protected void duplicateToState(				
				Set<String> nodeExtantStates,
				String existingState,
				Set<String> newStates,
				boolean cleanTargetStates)
	throws ModelEditException
	{
		for (IMXMLItem c : new ArrayList<IMXMLItem>(getChildren()))
		{
			IBaseMXMLItem mxmlc = (IBaseMXMLItem)c;
			Set<String> childIncludedStates = mxmlc.getIncludedStates(nodeExtantStates);
			if (childIncludedStates.contains(existingState))
			{
				// A child present in existingState gains the new states and is recursed into.
				if (!childIncludedStates.containsAll(newStates))
				{
					childIncludedStates.addAll(newStates);
					mxmlc.setIncludedStates(childIncludedStates, nodeExtantStates, false);
				}
				((MXMLItem)mxmlc).duplicateToState(childIncludedStates, existingState, newStates, cleanTargetStates);
			}
			else if (cleanTargetStates)
			{
				// With cleanTargetStates, a child absent from existingState is removed from the
				// target states, and deleted if none remain.
				childIncludedStates.removeAll(newStates);
				mxmlc.setIncludedStates(childIncludedStates, nodeExtantStates, true);
			}
		}
	}

	public IBaseMXMLItem getOverriddenItem(String stateExtensionBase)
	{
		return null;
	}
	
	public void coalesceRedundantProperties(boolean recurse) throws ModelEditException
	{
		beginEdit();
		getModel().beginEditBatch();
		try
		{
			if (recurse)
			{
				for (IMXMLItem c : getChildren())
					((IBaseMXMLItem)c).coalesceRedundantProperties(recurse);
			}
		}
		finally
		{
			// Batches close in reverse order of opening.
			getModel().endEditBatch();
			endEdit();
		}
	}

	public void postProcessStateNameChange(String oldName, String newName) throws ModelEditException
	{
		// nop
	}
	
	protected boolean orderChecked = false;

	public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
	{
		visitor.preVisit(this);
		List<? extends IMXMLItem> children = getNonAttributeChildren();
		// The size is read once, so the children list must not change during the visit.
		int size = children.size();
		for (int i = 0; i < size; i++)
			children.get(i).visitNonAttributes(visitor);
	}
	
}
