package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelMessages;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.StringUtil;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

public abstract class Tag extends MXMLItem implements ITag, ITagDebug
{
	  private final static Pattern REGEX_CLOSE_QNAME = Pattern.compile("^\\<\\/\\s*([^>\\/\\s]+)"); //$NON-NLS-1$
	  private final static Pattern REGEX_OPEN_QNAME = Pattern.compile("^\\<\\s*([^>\\/\\s]+)"); //$NON-NLS-1$
	
	/**
	 * The child attributes of this tag.  These form a distinct list from the non-attribute children.
	 * This list is kept in order of fully-qualified name.
	 */
	private SortedSet<IAttribute> childAttributes = new TreeSet<IAttribute>(new PropertyComparator());
	
	/**
	 * The child non-attributes of this tag.
	 * The items in this list are always sorted in document order except for items of type IVirtual.
	 */
	private List<IMXMLItem> childNonAttributes = new ArrayList<IMXMLItem>();
	
	
	private StringBuffer characterData = new StringBuffer().append("");
	
	private List<PrefixInfo> prefixes;
	
	private int parts = 0;
	
	List<IMXMLItem> cachedChildrenList;
	
	private boolean hasCData = false;
	
	private static List<PrefixInfo> emptyPrefixList = new ArrayList<PrefixInfo>();
	
    /**
     * Set to 1 if this is the first child of the parent, and 0 if not.
     * Set to -1 if the state is not known.
     */
	int wasFirstChild = -1;
	
	/**
	 * If set to false, this tag has an error or layout problem.
	 * If set to true, this tag is not known to have any 
	 * error or layout problems, however it may have child tags
	 * that have errors and thus this tag should be considered not
	 * okay.
	 */
	boolean isValid = true;
	
	/**
	 * Keeps track of the location of this tag inside the text file.
	 * If this is a tag, the range consists of everything from the initial "<" up to
	 * and including the terminal ">".
	 */
	private Range openRange = new Range();
	
	/**
	 * Keeps track of the close location of this tag inside the text file.
	 * If this is a tag, the range consists of everything from the initial "<" up to
	 * and including the terminal ">".
	 */
	private Range closeRange = new Range();
	
	/**
	 * The context used while a new child tag is being created.
	 */
	private static IDesignModelContext newChildContext = null;
	
	static boolean enableCachedChildrenList = true;
	
	/**
	 * Sorts properties ahead of all other children; properties are ordered by name, ignoring case.
	 */
	private static Comparator<IMXMLItem> childSortingComparator = new Comparator<IMXMLItem>()
	{
		// Property-versus-property compares names ignoring case; everything else compares equal,
		// so the stable Collections.sort keeps non-properties in their document order after the
		// properties.
		@Override
		public int compare(IMXMLItem o1, IMXMLItem o2)
		{
			if (o1 instanceof IProperty)
			{
				if (o2 instanceof IProperty)
				{
					String name1 = ((IProperty)o1).getName().getName();
					String name2 = ((IProperty)o2).getName().getName();
					return name1.compareToIgnoreCase(name2);
				}
				return -1;
			}
			return (o2 instanceof IProperty) ? 1 : 0;
		}
	};
	
	protected Tag()
	{
	}
	
	boolean hasCDATA()
	{
		// The flag must match whether the current text contains a CDATA opener;
		// appendCharacterData and startingCDATA keep it in sync.
		assert (hasCData == !(getText().indexOf("<![CDATA[") < 0));
		return hasCData;
	}
	
	/**
	 * Return the list of prefixes attached to this element, or null if there are none.
	 * @return The list of prefixes.
	 */
	public List<PrefixInfo> getPrefixes()
	{
		return prefixes;
	}

	/**
	 * Gets the list of prefixes. If there are no prefixes. Will return an
	 * empty list instead of null.
	 * 
	 * @return The list of prefixes.
	 */
	List<PrefixInfo> getPrefixList()
	{
		return (prefixes != null) ? prefixes : emptyPrefixList;
	}
	
	/**
	 * Add a new prefix to the given element. The new prefix definition (of the
	 * form xmlns=uri or xmlns:prefix=uri) will be added after the other
	 * prefixes, or at the beginning if there are no other prefixes.
	 * 
	 * @param info
	 *            The prefix info to add.
	 * @throws ModelEditException 
	 */
	public void addPrefix(PrefixInfo info) throws ModelEditException
	{
		beginEdit();
		try
		{
			changing(DesignModelEvent.Type.MODIFY);
			appendPrefix(info);
			insertPrefixText(info);
			doSanityCheck();
			changed(DesignModelEvent.Type.MODIFY);
		}
		finally
		{
			endEdit();
		}
	}

	/**
	 * Add a prefix definition to the prefix list, without actually writing any
	 * text to the file.
	 * 
	 * @param info
	 *            The prefix to add.
	 */
	void appendPrefix(PrefixInfo info)
	{
		if (prefixes == null)
			prefixes = new ArrayList<PrefixInfo>();
		prefixes.add(info);
	}

	void insertPrefixText(PrefixInfo info)
	{
		String name;
		if (info.prefix != null && !info.prefix.equals("")) //$NON-NLS-1$
			name = "xmlns:" + info.prefix; //$NON-NLS-1$
		else
			name = "xmlns"; //$NON-NLS-1$
		final AttributeEditor editor = new AttributeEditor(this, name, ""); //$NON-NLS-1$
		editor.updateText(info.nameSpace);
	}

	/**
	 * A basic toString() for debugging.
	 */
	public String oldToString(String indent)
	{
		String tagName = getClass().getName();

		String result = ""; //$NON-NLS-1$
		result += indent + "<" + tagName + " tag=\"" + getName().getName() + "\" tagns=\"" + getName().getXMLNamespace() + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		if (prefixes != null)
			for (PrefixInfo p : prefixes)
				result += " ns" + p.prefix + "=\"" + p.nameSpace + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		List<String> propNames = new ArrayList<String>();
		for (IMXMLItem attr : childAttributes)
			propNames.add(attr.getName().getName());
		String[] propertyNames = propNames.toArray(new String[0]);
		Arrays.sort(propertyNames);

		for (int nextName = 0; nextName < propertyNames.length; nextName++)
		{
			IProperty p = getAttribute(propertyNames[nextName]);
			result += " " + p.getName().getName() + "=\"" + p.getStringValue() + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		if (getTagChildren().size() > 0)
		{
			result += ">"; //$NON-NLS-1$

			for (IMXMLItem t : getTagChildren())
				result += "\r\n" + ((Tag) t).oldToString(indent + indentIncrement); //$NON-NLS-1$

			result += "\r\n" + indent + "</" + tagName + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return result;
		}

		String content = getContent(indent);
		if (content != null && content.length() > 0 && !content.matches("^\\s*$")) //$NON-NLS-1$
			result += ">" + content + "</" + tagName + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		else
			result += "/>"; //$NON-NLS-1$

		return result;
	}

	String tagDump(String buf, String indent)
	{
		String result = "";
		// A self-closing tag has equal open and close ranges, so its text is printed only once.
		boolean emptyTag = (getCloseLtPos() == getOpenLtPos() &&
				getCloseGtPos() == getOpenGtPos());
		result += indent + "[[" + buf.substring(getOpenLtPos(), getOpenGtPos() + 1) + "]]\r\n";
		if (getTagChildren().size() > 0)
		{
			for (IMXMLItem t : getTagChildren())
				result += ((Tag) t).tagDump(buf, indent + indentIncrement);
		}
		else
		{
			int contentLength = (getCloseLtPos() - getOpenGtPos() - 1);
			if (contentLength > 0)
			{
				result += indent + indentIncrement + "{{" + buf.substring(getOpenGtPos() + 1, getOpenGtPos() + contentLength + 1) + "}}\r\n";
			}
		}
		if (!emptyTag)
		{
			result += indent + "[[" + buf.substring(getCloseLtPos(), getCloseGtPos() + 1) + "]]\r\n";
		}
		return result;
	}
	
	String getContent(String indent)
	{
		return getCharacterData();
	}
	
	void doAddElement(MXMLItem newItem, int index)
	{
		childNonAttributes.add(index, newItem);
		newItem.setParent(this);
		cachedChildrenList = null;
	}

	void doAddElement(MXMLItem newItem, MXMLItem before)
	{
		if (before == null)
			childNonAttributes.add(newItem);
		else
		{
			final int index = childNonAttributes.indexOf(before);
			childNonAttributes.add(index, newItem);
		}
		newItem.setParent(this);
		cachedChildrenList = null;
	}
	
	@Override
	void disconnecting()
	{
		// Works out first-child status once, before the tag leaves the sibling list, since it can
		// no longer be computed afterwards; -1 means not yet known.
		if (wasFirstChild < 0 && getParent() != null)
		{
			final Iterator<? extends IMXMLItem> siblings = getSiblings();
			if (!siblings.hasNext())
				wasFirstChild = 1;
			else
				wasFirstChild = (siblings.next() == this) ? 1 : 0;
		}
	}
	
	@Override
	void doRemove()
	{
		((MXMLItem)getParent()).doRemoveChild(this);
	}
	
	@Override
	void disconnectChild(MXMLItem child)
	{
		if (child instanceof Tag)
			disconnectElement((Tag)child);
		else
			disconnectVirtualItem(child);
	}
	
	void disconnectElement(Tag tag)
	{
		tag.disconnecting();

		assert childNonAttributes.contains(tag);
	    childNonAttributes.remove(tag);
		cachedChildrenList = null;
	}

	void doRemoveElement(Tag tag)
	{
		disconnectElement(tag);
	}

	void replaceSingleChildElementWithVirtualArray(VirtualArray newValue)
    {
	    assert childNonAttributes.size() == 1;
	    childNonAttributes.remove(0);
	    childNonAttributes.add(newValue);
	    newValue.setParent(this);
		cachedChildrenList = null;
    }
	
	void disconnectVirtualItem(MXMLItem item)
	{
		assert childNonAttributes.contains(item);
	    childNonAttributes.remove(item);
		cachedChildrenList = null;
	}

	void doRemoveVirtualItem(MXMLItem item)
	{
		disconnectVirtualItem(item);
	}
	
	void elementHasBeenRemoved(ITag tag)
	{
		((MXMLItem)tag).changing(DesignModelEvent.Type.DELETE);
	    doRemoveElement((Tag)tag);
	    ((MXMLItem)tag).changed(DesignModelEvent.Type.DELETE);
	}

	@Override
	void doRemoveChild(MXMLItem child)
	{
		if (child instanceof Tag)
			doRemoveElement((Tag)child);
		else
		{
			assert child instanceof IVirtual;
			doRemoveVirtualItem(child);
		}
	}
	
	void removeElement(ITag tag)
	{
		((MXMLItem)tag).changing(DesignModelEvent.Type.DELETE);
	    doRemoveElement((Tag)tag);
	    ((Tag)tag).removeText();
	    // The removed tag is no longer in the model, so this checks only its own state.
	    doSanityCheck();	// We're no longer connected to the model, so we can't check the model.
	    ((MXMLItem)tag).changed(DesignModelEvent.Type.DELETE);
	}

	void doRemoveAttribute(MXMLItem attribute)
	{
		disconnectAttribute(attribute);
	}

	void disconnectAttribute(MXMLItem attribute)
	{
		if (!childAttributes.contains(attribute))
		{
			List<IMXMLItem> copyOfChildAttributes = new ArrayList<IMXMLItem>();
			for (IMXMLItem attr : childAttributes)
			{
				copyOfChildAttributes.add(attr);
			}
			assert copyOfChildAttributes.contains(attribute);
		}
		childAttributes.remove(attribute);
		cachedChildrenList = null;
	}
	
	void doAddAttribute(IAttribute attribute)
	{
		childAttributes.add(attribute);
		((MXMLItem)attribute).setParent(this);
		cachedChildrenList = null;
	}

	void attributeNameChangeBefore(IAttribute attribute)
   	{
		// The attribute must be taken out of the TreeSet under its old name, before the rename,
		// because the set is ordered by name and a renamed element can no longer be found by the
		// comparator.
		final boolean removed = childAttributes.remove(attribute);
   		assert removed;
   	}
	/**
	 * Re-inserts the renamed attribute so the TreeSet places it by its new name; must be paired
	 * with attributeNameChangeBefore.
	 */
	void attributeNameChangeAfter(IAttribute attribute)
   	{
		final boolean added = childAttributes.add(attribute);
   		assert added;
		cachedChildrenList = null;
   	}
	
	public String getCharacterData()
	{
		if (characterData != null)
			return characterData.toString();

		return null;
	}

	public boolean hasCharacterData()
	{
		if (characterData != null)
			return true;

		return false;
	}

	public void doSetCharacterData(String text)
	{
		if (text == null)
			characterData = null;
		else {
			// A buffer that already has content is replaced and not appended to, so the new text
			// overwrites the old; an empty buffer is reused.
			if (characterData == null || characterData.length() > 0)
				characterData = new StringBuffer();
			characterData.append(text);
		}
		updatedCharacterData();
	}
	
	public void startingCDATA()
	{
		characterData = new StringBuffer();
		characterData.append("");
		hasCData = true;
	}

	public void setCharacterData(String text) throws ModelEditException
	{
		// Returns early when nothing changes, so an edit and its change events happen only on a
		// real difference.
		String oldData = getCharacterData();

		// We need to ignore the case where (text,oldData) = (null,"") since some code does non-trivial work in getCharacterData
		if (text != null && text.equals(oldData))
		    return;
		if (text == null && oldData == null)
			return;
		
		beginEdit();
		try
		{
			changing(DesignModelEvent.Type.MODIFY);
	
			doSetCharacterData(text);
			updateText();
	
			changed(DesignModelEvent.Type.MODIFY);
		}
		finally
		{
			endEdit();
		}
	}
	
	void appendText(String text)
	{
		if (characterData == null)
			characterData = new StringBuffer();
		characterData.append(text);
	}

	/**
	 * This function is called after the build of this tag is complete.
	 * When called, this function marks the end of this element.
	 */
	void endElement(IDesignModelContext context)
	{
	}

	int getCloseGtPos()
	{
		return closeRange.getLast();
	}
	
	void setCloseGtPos(int closeClosePos)
	{
		closeRange.setLast(closeClosePos);
	}
	
	int getCloseLtPos()
	{
		return closeRange.getFirst();
	}

	void setCloseLtPos(int closeOpenPos)
	{
		closeRange.setFirst(closeOpenPos);
	}

	int getOpenGtPos()
	{
		return openRange.getLast();
	}
	
	void setOpenGtPos(int openClosePos)
	{
		openRange.setLast(openClosePos);
	}
	
	int getOpenLtPos()
	{
		return openRange.getFirst();
	}
	
	void setOpenLtPos(int openOpenPos)
	{
		openRange.setFirst(openOpenPos);
	}

	public Range getCloseRange()
	{
		return closeRange;
	}
	
	public Range getOpenRange()
	{
		return openRange;
	}
	
	public int doGetOffset()
	{
		return getOpenLtPos();
	}
	
	public int doGetLength()
	{
		// Spans from the open '<' to the close '>'; for a self-closing tag this is the open tag
		// length.
		return (getCloseGtPos()-getOpenLtPos()+1);
	}
	
	public boolean isValid()
	{
		// A tag is valid only if it and all its ancestors are.
		boolean result = isValid;
		if (parent != null)
			result = result && parent.isValid();
		return result;
	}

	void setValid(boolean isValid)
	{
		if (this.isValid != isValid)
		{
			this.isValid = isValid;
			changed(isValid ? DesignModelEvent.Type.VALID : DesignModelEvent.Type.INVALID);
		}
	}

	public String toShortString()
	{
		String result = "Tag " + getName().getName();
		String id = getID();
		if (id != null)
			result += " '" + id + "'";
		return result;
	}

	String getDisplayString()
	{
		String result = getQName();
		
		String tagid = getAttributeStringValue("tagid");
		if (tagid != null)
			result += " tagid=\"" + tagid + "\"";
		
		String id = getID();
		if (id != null)
			result += " id=\"" + id + "\"";
		
		return result;
	}
	
	private static boolean isPublicChild(MXMLItem item)
	{
		while (true)
		{
			item = (MXMLItem)item.parent;
			if (item == null)
				return true;
			if (item.sourceMasksContent())
				return false;
		}
	}

	@Override
	boolean doSanityCheck(String text)
	{
		super.doSanityCheck(text);
		// Invalid, half-built, text-less or source-masked tags are skipped, because their ranges
		// are not expected to match the text.
		if (!isValid())
			return true;
		if (getUnderConstruction())
			return true;
		if (!inModelText)
			return true;
		if (!isPublicChild(this))
			return true;
		
		int virtualCount = 0;
		for (IMXMLItem item : childNonAttributes)
		{
			// At most one IVirtual child is allowed per tag.
			if (item instanceof IVirtual && ++virtualCount > 1)
				assert false;
		}
		boolean result = true;
		// Each range end must land on '<' or '>' in the text; a range that was not adjusted after
		// an edit shows up here.
		char openFirst = text.charAt(openRange.getFirst());
		char openLast = text.charAt(openRange.getLast());
		char closeFirst = text.charAt(closeRange.getFirst());
		char closeLast = text.charAt(closeRange.getLast());
		
		result = (openFirst == '<' && openLast == '>' && closeFirst == '<' && closeLast == '>');
		assert (result);

		for (IMXMLItem p : childAttributes)
		{
			if (!result)
				break;
			assert p.getParentItem() == this;
			assert p.getDesignModel() == getModel();
			result = result && ((MXMLItem)p).sanityCheck();
		}
		
		result = result && sanityCheck(this, getPublicChildElements(), text);
		
		return result;
	}
	
	/**
	 * Checks the sanity of the given list of child objects.
	 * @param parent The parent of each object in the list.
	 * @param list The list of child objects.
	 * @return Returns true if all the objects pass sanity checks.
	 */
	static boolean sanityCheck(MXMLItem parent, List<IMXMLItem> list, String text)
	{
		boolean result = true;
		for (IMXMLItem c : list)
		{
			if (!result)
				break;

			MXMLItem child = (MXMLItem)c;
			assert (child.getParent() == parent); 
			assert (child.getModel() == parent.getModel());
			
			if (child instanceof IProperty)
				assert (child.getName().getXMLNamespace().equals(parent.getName().getXMLNamespace()));

			result = result && child.doSanityCheck(text);
		}
		return result;
	}

	/**
	 * Performs a sanity check on the tree and code model.  The sanity check will
	 * fail if there is any inconsistency between this tag's display text, its display info,
	 * and the code model.
	 * @return
	 */
	public boolean sanityCheck()
	{
		String text = getModel().getTextProvider().getText();
		return doSanityCheck(text);
	}

	public String dump(IMXMLModel model)
	{
		String result = "";
		result += oldToString("");
		if (model != null)
		{
			result += "\r\n-------------\r\n";
			result += tagDump(model.getTextProvider().getText(), "");
		}
		return result;
	}

	@Override
	void adjust(int offset, int numDeleted, int numAdded, int max)
	{
		// Tags without text or still being built have no meaningful ranges, so shifting them would
		// corrupt them; attributes are not adjusted here.
		if (getUnderConstruction() || !inModelText)
		{
			return;
		}
		openRange.adjust(offset, numDeleted, numAdded, max);
		closeRange.adjust(offset, numDeleted, numAdded, max);
		for (IMXMLItem child : childNonAttributes)
			((MXMLItem)child).adjust(offset, numDeleted, numAdded, max);
	}

	@Override
	public boolean hasChildren()
	{
		if (childNonAttributes.size() + childAttributes.size() > 0)
			return true;
		return false;
	}

	/**
	 * Returns true if the given item's children are meant to be instances of IDataElement.
	 */
	static boolean childrenAreDataElements(IMXMLItem item)
	{
		if (item instanceof IDataElement)
		    return true;
		
		final XMLName name = item.getName();
		if (!NamespaceUtils.isLanguageNamespace(name.getXMLNamespace()))
			return false;
		
		final String localName = name.getName();
		
		// Some tags in the language namespace have children that are not instances of IDataElement, so this function
		// is not trivial.
		if (localName.equals("Object"))
			return true;
		if (localName.equals("XML"))
			return true;
		if (localName.equals("XMLList"))
			return true;
		if (localName.equals("Model"))
			return true;
		return false;	
	}

	public ITag newChildTag(XMLName name, DesignModelSelection selection, int aParts) throws ModelEditException
	{
		IDesignModel.IModelPosition position = (selection == null) ? null : selection.getPosition();
		return newChildTag(name, position, aParts);
	}
	
	public ITag newChildTag(XMLName name, IDesignModel.IModelPosition position, int aParts) throws ModelEditException
	{
		beginEdit();
		try
		{
			ITag tag = doNewChildTag(this, getMXMLModel(), name, position, aParts, childrenAreDataElements(this));
			return tag;
		}
		finally
		{
			MXMLModel aModel = getMXMLModel();
			if (aModel != null)
				aModel.postProcessNewElementProperties();
			endEdit();
		}
	}

    static ITag doNewChildTag(MXMLItem parent, MXMLModel model, XMLName name, IDesignModel.IModelPosition position, int parts, boolean isDataElement) throws ModelEditException
    {
        ITag result = null;
		assert model.contains(parent);
		IDesignModelContext context = model.getContext();
		Tag tag = doNewChildTag(parent, name, position, null, parts, context, isDataElement, false, parent, true);
		if (tag != null)
		{
			tag.insertText(null);
		    result = tag;
		    model.changed(tag, DesignModelEvent.Type.ADD);
		    tag.doSanityCheck();
		}
		return result;
    }

	/**
	 * This function exists mainly as a convenient place to store a context which
	 * is used in calls to newInstance().  We don't have any good place to keep the
	 * context in the call chain anyway.
	 */
	public static IDesignModelContext getNewChildContext()
	{
		return newChildContext;
	}
	
	static Tag doNewChildTag(MXMLItem parent,
			XMLName name,
			IDesignModel.IModelPosition position,
			List<PrefixInfo> prefixes,
			int parts,
			IDesignModelContext context,
			boolean isDataElement,
			boolean isMixedContentTag,
			IMXMLItem referenceParent,
			boolean okToReposition)
	
	throws ModelEditException
	{
		Tag tag = null;
		
		try
		{
			// newChildContext is static and shared, so creation is not reentrant; the finally
			// block always clears it, even when a ModelEditException is thrown.
			assert newChildContext == null; // If we ever do nested calls to newInstance, yank this out
			newChildContext = context;
			final Class<? extends Tag> javaClass;
			
			if (isDataElement)
			{
			    // This tag is in a context which forces it to be a data element.
				javaClass = DataElement.class; 
			}
			else if (isMixedContentTag)
			{
				javaClass = MixedContentTag.class;
			}
			else if	((referenceParent != null) &&
					 (referenceParent instanceof IPropertyHolder) &&
					 ClassManager.hasProperty(InlineStatesEncoder.getPropertyName(name), name.getXMLNamespace(), (IPropertyHolder)referenceParent, context)
					)
			{
				/*
				 *  If the property name is "x.y" and we're encoding in namespace "z" and
				 *  there's a property "x" in scope and that property has a property "y"
				 *  then assume that the user is going to be intending the inline properties
				 *  encoding unless we find it clear that they don't.
				 */
				
				if	(parent instanceof IPropertyHolder)
				{
					IMXMLItem existingProperty =
						((IPropertyHolder)parent).getProperty(name.getName());
					
					if	(existingProperty != null)
					{
						/*
						 *  Conflict between specifying both a property value explicitly and
						 *  also separately inline property information for that same property.
						 */
						
						throw new ModelEditException
							(
								((existingProperty instanceof DefaultProperty)
								?	DesignModelMessages.format
									("Error.DefaultPropertyAlsoDefinedExplicitly", name.getName()) //$>
								:	"The same property cannot appear twice"
								)
							);
					}
				}
				
				tag = new ElementProperty();
				// javaClass is left null here, but the tag is already set, so the tag == null
				// branch below is skipped.
				javaClass = null;
			}
			else
			{
				javaClass = ClassManager.getJavaClassForTag(name, context);
			}
			
			if ( tag == null )
			{
				// A null javaClass means no Java class is registered for this name; such a tag
				// becomes a State only under an ElementProperty named "states" and otherwise an
				// UnknownTag.
				if (javaClass == null)
                {
                	// A child of the array inside a "states" property becomes a State.
                	if ( ( referenceParent != null ) && ( referenceParent.getParent() != null ) 
                			&& ( referenceParent instanceof VirtualArray )&&  ( referenceParent.getParent() instanceof ElementProperty ) ) 
                	{
                		XMLName parentName = referenceParent.getParent().getName();
                    	String parentNameName = parentName.getName();
                    	if (parentNameName.equals("states"))
                    	{
                    		tag = new State();
                    	}
                	}
                	
                	if ( tag == null )
                	{
                		tag = new UnknownTag();
                	}
                }
                else
                {
					try
					{
						// Any reflection failure is logged and falls back to UnknownTag, so
						// creation never fails because of the class lookup.
						tag = javaClass.newInstance();
					}
					catch (Exception e)
					{
						GlobalLog.log("create Tag exception", e); //$NON-NLS-1$
						tag = new UnknownTag();
					}
                }
			}
				
			tag.setName(name);
			
			tag.parts = parts;
			
			if (parent != null)
			{
				IDesignItem before = (position != null) ? position.afterItem() : null;
				if (parent instanceof Tag)
				{
					// Relationship 2: the new tag goes inside position.item().
					if (position != null)
						if (position.item() == parent)
							if (position.relationship() == 2)
							{
								// With relationship 2 the new child goes first: before becomes the
								// current first child, or null (append) if there are none.
								if ( ((Tag)parent).childNonAttributes.size() == 0 )
									before = null;
								else
									before = ((Tag)parent).childNonAttributes.get(0);
							}
					// Auto-ordering may override the requested position so the child lands in its
					// order-number group.
					if (okToReposition)
						before = ((Tag)parent).adjustNewChildPosition(tag, (MXMLItem)before, context);
					
					// At this point, the model's childNonAttributes has the same list of items as are in document order.
					((Tag)parent).doAddElement(tag, (MXMLItem)before);
				}
				else
					parent.doAddItem(tag, (MXMLItem)before);
			}

			if (prefixes != null)
				for (PrefixInfo info : prefixes)
					tag.appendPrefix(info);
			
			String qName = tag.getQName();
			// An empty or null QName means no prefix is bound to the namespace; setting
			// underConstruction turns the sanity checks into no-ops while the prefix is added to
			// the root and the name is rewritten.
			if (qName == null || qName.equals(""))
			{
				tag.setUnderConstruction(true);
				try
				{
					tag.ensureNamespaceHasPrefix(parent);
				}
				finally
				{
					tag.setUnderConstruction(false);
				}
			}
		}
		finally
		{
			newChildContext = null;
		}
		
		return tag;
	}

	/**
	 * Make sure this tag's namespace is defined and has a prefix.
	 * This is for use when creating a new tag.
	 */
	private void ensureNamespaceHasPrefix(IMXMLItem referenceItem)
	{
		String prefix = ensureNamespaceHasPrefix(getName(),
				referenceItem == null ? null : referenceItem.getModel(),
				null,
				true); // don't add prefix to root node
		XMLName oldName = getName();
		if (prefix != null && oldName instanceof PrefixedXMLName)
		{
			String oldPrefix = ((PrefixedXMLName)oldName).getPrefix();
			if (!prefix.equals(oldPrefix))
			{
				// changing prefix
				XMLName newName = new PrefixedXMLName(oldName.getXMLNamespace(),
						oldName.getName(),
						prefix + ":" + oldName.getName()); //$NON-NLS-1$
				doSetName(newName);
			}
		}
	}
	
	/**
	 * Return the prefix corresponding to the given URI.  If there is none,
	 * create one and add it to the root tag, writing the prefix and a namespace
	 * declaration in the file.
	 * 
	 * @param name The name whose URI we want to resolve.
	 * @param model The model in which the URI is being used.
	 * @param suggestedPrefix May be null, or a valid prefix that is recommended 
	 * 		  for use if it has not yet been assigned to another URI.
	 * @param dontAddToRoot what it says
	 * @return The prefix.
	 */
	public String ensureNamespaceHasPrefix(XMLName name, IMXMLModel model, String suggestedPrefix, boolean dontAddToRoot)
	{
		final String ns = name.getXMLNamespace();
		if (ns == null || ns.length() == 0)
			return null;
		String prefix = findPrefix(ns);
		if (prefix != null)
			return prefix;
		PrefixInfo info = new PrefixInfo();
		info.nameSpace = ns;
		if (suggestedPrefix == null && name instanceof PrefixedXMLName)
			suggestedPrefix = ((PrefixedXMLName)name).getPrefix();
		if (suggestedPrefix == null)
			suggestedPrefix = NamespaceUtils.getSuggestedPrefixForNamespace(info.nameSpace);
		// The suggested prefix is used only if no namespace is already bound to it; otherwise a
		// unique one is generated.
		if (suggestedPrefix != null && findNamespace(suggestedPrefix) == null)
		{
			// We can use the suggested prefix.
			info.prefix = suggestedPrefix;
		}
		else
			info.prefix = assignPrefix(info.nameSpace, model, suggestedPrefix);
		
		addPrefixToRoot(info, dontAddToRoot);
		
		return info.prefix;
	}

	private void addPrefixToRoot(PrefixInfo info, boolean dontAddToRoot)
	{
		// Now add the info to the root tag.
		// Assume that parent items form a tree.
		IMXMLItem root = this;
		while (root.getParent() != null)
			root = root.getParent();
		// When this tag is the root and dontAddToRoot is set, the declaration is recorded without
		// writing text, because the tag's own text has not been written yet and will include it
		// when toXML runs.
		if (root == this && dontAddToRoot)
			appendPrefix(info);
		else if (root instanceof Tag)
		{
			Tag rootTag = (Tag)root;
			rootTag.appendPrefix(info);
			rootTag.insertPrefixText(info);
		}
		else
			assert false;
	}
	
	/**
	 * Assigns a unique prefix. Tries to adhere to the suggested prefix.
	 * 
	 * @param nameSpace
	 *            The namespace for which we want a prefix.
	 * @param model
	 *            The model we're in -- must be a model that is part of an MXML
	 *            file.
	 * @param prefix
	 *            an optional suggested prefix.
	 * @return A prefix which is unique in this model.
	 */
	private static String assignPrefix(String nameSpace, IMXMLModel model, String prefix)
	{
		if (prefix == null && model != null)
		{
			final ITextProvider textProvider = model.getTextProvider();
			if (textProvider != null)
			{
				final IProject project = textProvider.getProject();
				if (project != null)
					prefix = CMFactory.getComponentCategoryManager().getComponentCategoryList(project).getDefaultNamespacePrefix(nameSpace);
			}
		}
		if (prefix == null || prefix.length() == 0)
		{
			Matcher m = Pattern.compile(".*?(\\w+)[^\\w]*$").matcher(nameSpace);
			if (m.matches()) //$NON-NLS-1$
				prefix = m.group(1);
			else
				prefix = "ns1"; //$NON-NLS-1$
		}
		// Don't want any non-alphanumeric characters besides underscores
		prefix = prefix.replaceAll("\\W", "");
		if (prefix.length() == 0)
			prefix = "ns1";
		// Can't have prefix begin with number
		if (prefix.matches("[0-9].*"))
			prefix = "ns"+prefix;
		if (model != null)
		{
			PrefixIndex prefixIndex = new PrefixIndex();
			model.visit(prefixIndex);
	
			// Bumps any trailing number until the prefix is unused in the model: "mx" becomes
			// "mx2", then "mx3"; "ns1" becomes "ns2".
			while (prefixIndex.prefixes.contains(prefix)) { //$NON-NLS-1$
				String base = prefix;
				String num = null;
				{
					// The first character is always kept in the base, so a prefix that is all
					// digits still splits into a base and a number.
					Matcher matcher = Pattern.compile("^(.\\D*)(\\d*)$").matcher(prefix); //$NON-NLS-1$
					if (matcher.find()) {
						base = matcher.group(1);
						num = matcher.group(2);
					}
				}
				if (num == null || num.equals("")) //$NON-NLS-1$
					num = "2"; //$NON-NLS-1$
				else
					num = Integer.toString(Integer.parseInt(num) + 1);
				prefix = base + num;
			}
		}
		return prefix;
	}

	private Iterator<? extends IMXMLItem> getSiblings()
	{
		IMXMLItem parent = getParent();
		if (parent == null)
			return null;
		if (parent instanceof Tag)
		{
		    final List<IMXMLItem> siblings = ((Tag)parent).childNonAttributes;
		    assert siblings != null;
		    if (siblings == null)
		    	return null;
		    return siblings.iterator();
		}
		else
		    return parent.getChildren().iterator();
	}

	public IDesignItem getPrevSibling()
    {
		return ModelUtils.getPrevSibling(getSiblings(), this);
    }
	
	public Tag getPrevSiblingTagLexical()
    {
		IMXMLItem parent = getParent();
		while (!(parent instanceof Tag))
		{
			if (parent == null)
				return null;
			parent = parent.getParent();
		}
		Tag parentTag = (Tag)parent;
		List<MXMLItem> siblings = parentTag.getChildTagsLexical();
		for (int i = 0; i < siblings.size(); i++)
		{
			final IMXMLItem curItem = siblings.get(i);
			if (curItem == this)
			{
				for (int j = i-1; j >= 0; j--)
				{
					final IDesignItem sibling = siblings.get(j);
					if (sibling instanceof Tag)
						return (Tag)sibling;
				}
			}
		}
		return null;
	}

	public IDesignItem getNextSibling()
    {
		return ModelUtils.getNextSibling(getSiblings(), this);
    }

	public void doChangeName(XMLName newName) throws ModelEditException
	{
		setName(newName);
	    ensureQNameOK();
		doSanityCheck();
	}
	
    static String calcQName(Tag tag, String namespace, String local)
    {
        String prefix = tag.findPrefix(namespace);
		if (prefix == null)
			return null;
		final String localName = local;
		if (prefix.length() > 0)
			return prefix + ":" + localName; //$NON-NLS-1$
		return localName;
    }

	protected String calcQName()
    {
		return calcQName(this, getName().getXMLNamespace(), getName().getName());
    }

	public String getQName()
	{
		final XMLName name = getName();
		if (name instanceof PrefixedXMLName)
			return ((PrefixedXMLName)name).getPrefixedName();
		return calcQName();
	}

	public String toXML()
	{
		StringBuilder result = new StringBuilder();
		toXML(result, 0, true);
		return result.toString();
	}
	
	private static final Pattern protectableWhiteSpace =
		Pattern.compile
			("(^\\s|\\s\\s|\n|\r|\t|\\s$|\\<|\\>|\\&)"); //$NON-NLS-1$
	
	public static boolean needsCDATA(String str)
	{
		return protectableWhiteSpace.matcher(str).find();
	}
	
	/**
	 * Appends the given character data to the given string buffer, taking care to do whatever is correct
	 * for special characters.
	 */
	private
		void appendCharacterData(StringBuilder result, String chars)
	{
		// CDATA is used for leading, trailing or doubled whitespace, line breaks, tabs, and the
		// markup characters < > &; hasCData tracks which form was last written and is what
		// hasCDATA asserts against.
		if (needsCDATA(chars) && appendCharacterData_okToWriteCDATAHack())
		{
			result.append("<![CDATA["+chars+"]]>");
			hasCData = true;
		}
		else
		{
			result.append(XMLUtil.escapeCharacterData(chars));
			hasCData = false;
		}
	}

	private void doIndent(StringBuilder result, int indent)
	{
		if (ModelUtils.toXMLOverallIndent != null)
			result.append(ModelUtils.toXMLOverallIndent);
		for (int i = 0; i < indent; i++)
			result.append("\t");
	}
	
	public void toXML(StringBuilder result, int indent, boolean addWhitespace)
	{
		if (addWhitespace)
			doIndent(result, indent);
		
		String qName = getQName();
		// Ranges are recorded as offsets into result, so they are relative to the start of this
		// buffer, not the document, until the writer places the text.
		openRange.setFirst(result.length());
		result.append("<");
		result.append(qName);
		
		if (prefixes != null)
			for (PrefixInfo info : prefixes)
				result.append(" " + XMLUtil.getNamespaceBinding(info.nameSpace, info.prefix));
			
		for (IMXMLItem child : childAttributes)
		{
			result.append(" ");
			((Attribute)child).toXML(result, 0, addWhitespace);
		}

		final boolean hasChildren = getNonAttributeChildren2().size() > 0;
		final boolean hasCharacterData = (characterData != null && !characterData.toString().equals(""));
		
		// A tag is written self-closing only when it has no children and no character data, parts
		// is not 2 (forced open/close), and, with parts 0 (automatic), the tag cannot hold child
		// elements. parts 1 forces the empty form.
		if (!hasChildren &&
			!hasCharacterData &&
			parts != 2 &&
			(parts != 0 || !canHaveChildElements()))
		{
			result.append("/>");
			openRange.setLast(result.length()-1);
			// For an empty element closeRange is set equal to openRange; hasOpenAndClose relies on
			// this equality.
			closeRange.setFirst(openRange.getFirst());
			closeRange.setLast(openRange.getLast());
		}
		else
		{
			result.append(">");
			openRange.setLast(result.length()-1);
			
			if (hasChildren)
			{
				for (IMXMLItem child : getNonAttributeChildren2())
				{
					// MixedContent children can contain mixtures of child images, text nodes,
					// and tags. None of those items should be written out
					// with whitespace.
					if (child instanceof MixedContent)
						addWhitespace = false;
					if (addWhitespace)
						result.append(getModel().getTextProvider().getDefaultLineDelimiter());
					((MXMLItem)child).toXML(result, indent+1, addWhitespace);
				}
			}
			else if (canHaveCharacterData())
			{
				// Write out the characterData
				int numChildren = childNonAttributes.size(); // If there were children, they would have been written already.
				if (numChildren == 0)
				{
					appendCharacterData(result, getCharacterData());
					// Closing tags on character data don't usually get whitespace
					addWhitespace = false;
				}
			}
			if (addWhitespace && (hasChildren || isHBoxLike()))
			{
				result.append(getModel().getTextProvider().getDefaultLineDelimiter());
				if (addWhitespace)
					doIndent(result, indent);
			}
			closeRange.setFirst(result.length());
			result.append("</");
			result.append(qName);
			result.append(">");
			closeRange.setLast(result.length()-1);
		}
		
		// Checks the generated text right away against the ranges just recorded; because it sits
		// in an assert, it runs only when assertions are enabled.
		assert doSanityCheck(result.toString());
	}

	/**
	 * Normally, this function should return true.
	 * Sometimes, it is used to force the converter to not write a CDATA section.
	 */
	protected boolean appendCharacterData_okToWriteCDATAHack()
	{
		return true;
	}

	private boolean canHaveChildElements()
	{
		if (!(this instanceof ContainerInstance || this instanceof ContentHolder))
			return false;
		return true;
	}

	boolean hasOpenAndClose()
	{
		return !openRange.equals(closeRange);
	}
	
	/**
	 * Returns the default namespace for elements containing this item. For
	 * example, if the element <x:Foo> in namespace x is contained anywhere
	 * within an element <bar:Bar: xmlns="baz",
	 * xmlns:bar1="http://...bar"/>, then the default namespace is "baz".
	 * This method will check this item and all of its ancestors for
	 * a default namespace declaration. If none are found, then this method
	 * will return the XML empty string "".
	 *
	 * 
	 * @return the default namespace.
	 */
	private String findDefaultNamespace()
	{
		// Only a top tag's own default declaration reaches here through findPrefix; the parent
		// cast assumes the parents are Tags.
		if (prefixes != null)
			for (PrefixInfo info : prefixes)
				if (info.prefix.equals(""))
					return info.nameSpace;
		
		if (getParent() != null)
			return ((Tag)getParent()).findDefaultNamespace();
		
		return ""; //$NON-NLS-1$
	}

	public String findPrefix(String nameSpaceName)
	{
		if (prefixes != null)
			for (PrefixInfo info : prefixes)
				if (nameSpaceName.equals(info.nameSpace))
					return info.prefix;
		
		// Walks up through ancestors; the default-namespace test is done only at the top, and an
		// unbound namespace gives null.
		if (getParent() != null && getParent().getTag() != null)
			return getParent().getTag().findPrefix(nameSpaceName);

		if (nameSpaceName.equals(findDefaultNamespace()))
			return ""; //$NON-NLS-1$
		
		return null;
	}

	/**
	 * Given a prefix, this method find the namespace associated with the
	 * prefix. If no prefix is not found, then this method will return null. It
	 * starts with this item and all of its ancestors.
	 *  
	 * 
	 * @return the namespace
	 */
	String findNamespace(String prefix)
	{
		if (prefixes != null)
			for (PrefixInfo info : prefixes)
				if (prefix.equals(info.prefix))
					return info.nameSpace;
		
		if (getParent() != null && getParent().getTag() != null)
			return ((Tag)getParent().getTag()).findNamespace(prefix);

		return null; // not found.
	}

	@Override
	boolean afterRemove(IMXMLItem parent) throws ModelEditException
	{
		if (super.afterRemove(parent))
			return true;
		if (parent == null)
			return false;
		
		if (parent instanceof IArray)
		{
			IArray parentArray = (IArray)parent;
			MXMLItem grandParent = (MXMLItem)parent.getParent();
			if (grandParent instanceof IMXMLProperty)
			{
				if (parentArray.size() == 0)
				{
					// An empty array under a property normally removes the property;
					// controlBarContent on Panel or Application is kept even when empty.
					boolean remove = true;
					parent = grandParent.getParent();
					if((parent.isInstanceOf("spark.components.Panel")  //$NON-NLS-1$
						|| parent.isInstanceOf("spark.components.Application"))  //$NON-NLS-1$
						&& ("controlBarContent".equals( grandParent.getName().getName()) ) ) //  //$NON-NLS-1$
					{
						remove = false;
					}
					
					if ( remove )
						grandParent.remove();
				}
				else if (parentArray.size() == 1 &&
					parentArray instanceof VirtualArray &&
					ModelUtils.isPropertyTypeObject((IMXMLProperty)grandParent))
				{
					// A virtual array left with a single item under an Object-typed property is
					// turned into a real array.
					ArrayAccessor.switchToReal(parentArray, (IMXMLProperty)grandParent);
				}
			}
		}
		else if (parent instanceof DefaultProperty)
			parent.remove();
		else if (parent instanceof Declarations &&
			parent.getChildren().size() == 0)
		{
			parent.remove();
		}
		else
			((MXMLItem)parent).maybeSetDefaultStringProperty();
		
		return false;
	}
	
	public void remove() throws ModelEditException
	{
		beginEdit();
		try
		{
			getModel().beginEditBatch();
			try
			{
				IMXMLItem parent = getParent();
				removeWithNoEditCheck();
				afterRemove(parent);
			}
			finally
			{
				getModel().endEditBatch();
			}
		}
		finally
		{
			endEdit();
		}
	}
	
	
	public void removeWithoutHeuristics() throws ModelEditException
	{
		beginEdit();
		getModel().beginEditBatch();
		try
		{
			removeWithNoEditCheck();
		}
		finally
		{
			getModel().endEditBatch();
			endEdit();
		}
	}

	protected void removeWithNoEditCheck()
	{
		if (getParent() == null)
		{
			removeText();	// Doesn't trigger changed
			// Removing the root replaces it with a dummy root instead of leaving the model empty.
			getMXMLModel().setDummyRootAndNotify();
			doSanityCheck();
		}
		else
		{
			MXMLItem parent = (MXMLItem)getParent();
			parent.removeChild(this);
		}
	}
	
	protected void hasBeenRemoved()
	{
		if (getParent() == null)
		{
			getMXMLModel().setDummyRootAndNotify();
			doSanityCheck();
		}
		else
		{
			Tag parent = (Tag)getParent();
			parent.elementHasBeenRemoved(this);
		}
	}

	/**
	 * Returns a list of all the child elements.  Elements that are not tags will have no text ranges.
	 * Does not include Virtual items.
	 */
	final List<IMXMLItem> getTagChildElements()
	{
	    List<IMXMLItem> result = new ArrayList<IMXMLItem>();
	    for (IMXMLItem i : childNonAttributes)
	    	if (!(i instanceof IVirtual))
	    		result.add(i);
	    return result;
	}
	
	/**
	 * Returns a list of all the Virtual child elements.
	 */
	final List<IMXMLItem> getTagVirtualItems()
	{
	    final List<IMXMLItem> result = new ArrayList<IMXMLItem>();
	    for (IMXMLItem i : childNonAttributes)
	    	if ((i instanceof IVirtual))
	    		result.add(i);
	    assert result.size() <= 1;
	    return result;
	}

	private static List<IMXMLItem> makeReadOnly(List<IMXMLItem> list)
	{
		List<IMXMLItem> result = list;
		// The assignment sits inside the assert, so the read-only wrapper exists only when
		// assertions are enabled; without them callers get the live childNonAttributes list and
		// mutations go through unchecked.
		assert (result = new ReadOnlyListCover(result)) != null;
		return result;
	}
	
	/**
	 * Returns a read only list of all the child elements.  Elements that are not tags will have no text ranges.
	 * The list may contain Tags, PIs, and Text nodes.
	 */
	final List<IMXMLItem> getTagChildren()
	{
	    return makeReadOnly(childNonAttributes);
	}

	/**
	 * Returns the list of child elements that should be displayed to the public.
	 */
	protected List<IMXMLItem> getPublicChildElements()
	{
	    return makeReadOnly(childNonAttributes);
	}

	/**
	 * Returns a collection containing all the public attributes associated with this tag.
	 * Subclasses may elect to display additional attributes.
	 */
	@SuppressWarnings("rawtypes")
	protected Collection<IAttribute> getPublicAttributes()
	{
		// YYY This needs to be made read-only somehow.
	    return childAttributes;
	}
	
	private boolean checkCachedChildrenList()
	{
		if (cachedChildrenList != null)
		{
			List<IMXMLItem> oldCachedChildrenList = cachedChildrenList;
			cachedChildrenList = null;
			// getChildren is called with the cache cleared, so it rebuilds from the current
			// children and the old cached list can be compared item by item against the rebuilt
			// one.
			List<? extends IMXMLItem> children = getChildren();
			assert oldCachedChildrenList.size() == children.size();
			for (int i = 0; i < children.size(); i++)
				assert children.get(i) == oldCachedChildrenList.get(i);
			// Both branches return true so this can sit inside an assert; the real checks are the
			// inner asserts, which run only when assertions are enabled.
			return true;
		}
		return true;
	}

	/**
	 * Returns a collection containing both the public attributes and the public child tags.
	 * Subclasses may elect to display additional attributes and children.
	 */
	public List<? extends IMXMLItem> getChildren()
    {
		if (!enableCachedChildrenList)
		{
			final List<IMXMLItem> result = new ArrayList<IMXMLItem>();
			result.addAll(getPublicAttributes());
			result.addAll(getPublicChildElements());
			Collections.sort(result, childSortingComparator);
			return result;
		}
		// Runs only with assertions enabled; it rebuilds the list and verifies the cache was not
		// stale, which catches a mutation that forgot to clear cachedChildrenList.
		assert checkCachedChildrenList();
		// Every mutation of childAttributes or childNonAttributes must set cachedChildrenList to
		// null, or this returns a stale list.
		if (cachedChildrenList == null)
		{
			cachedChildrenList = new ArrayList<IMXMLItem>();
		    cachedChildrenList.addAll(getPublicAttributes());
		    cachedChildrenList.addAll(getPublicChildElements());
			Collections.sort(cachedChildrenList, childSortingComparator);
		}
		// The cached list itself is returned, not a copy, so callers must not modify it.
		return cachedChildrenList;
    }

	/**
	 * Returns a list containing the attributes followed by the non-attribute children in document order.
	 */
	public List<? extends IMXMLItem> getChildrenInDocumentOrder()
    {
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		result.addAll(childAttributes);
		result.addAll(getNonAttributeChildrenInDocumentOrder());
		return result;
    }

	/**
	 * Returns a list of all the children of this tag which are not attributes.
	 * 
	 * Both Tag children and those items which are not tags (e.g. CDATA and ProcessingInstruction) are present.
	 * 
	 * The items in the returned list are sorted in document order.
	 */

	public List<? extends IMXMLItem> getNonAttributeChildren2()
	{
		return makeReadOnly(childNonAttributes);
	}

	/**
	 * Returns a list of all the children of this tag which are not attributes.
	 * 
	 * Both Tag children and those items which are not tags are present.
	 * 
	 * The items in the returned list are sorted in document order.
	 */
	public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder()
	{
		return makeReadOnly(childNonAttributes);
	}

	/**
	 * Get a list containing all the attributes of this tag.
	 * @return a list of the attributes.
	 */
	List<IAttribute> getTagAttributes()
	{
		final List<IAttribute> result = new ArrayList<IAttribute>();
		result.addAll(childAttributes);
		return result;
	}

	boolean canHaveCharacterData()
	{
		return false;
	}
	
	public static boolean stringsEqual(String s1, String s2)
	{
		if (s1 == s2)
			return true;
		if (s1 == null || s2 == null)
			return false;
		return s1.equals(s2);
	}
	
	protected void updatedCharacterData()
	{
	}

	void updateFrom(Tag newItem)
	{
		setValid(newItem.isValid);
		openRange = newItem.openRange;
		closeRange = newItem.closeRange;
		prefixes = newItem.prefixes;
		String oldString = (characterData == null) ? IXMLConstants.emptyString :
			characterData.toString();
		String newString = (newItem.characterData == null) ? IXMLConstants.emptyString :
			newItem.characterData.toString();
		if (!stringsEqual(oldString, newString))
		{
			if (canHaveCharacterData() && childNonAttributes.size() == 0)
			{
				changing(DesignModelEvent.Type.MODIFY);
				doSetCharacterData(newString);
				changed(DesignModelEvent.Type.MODIFY);
			}
			else
				doSetCharacterData(newString);
		}
	}
	
	void updateText()
	{
		disconnecting();
		// Text is removed and rewritten from toXML; disconnecting first records first-child status
		// while the siblings are still known.
		removeText();
		insertText(null, -1);
	}
	
	void removeText()
	{
		getMXMLModel().mxmlWriter.removeElementText(this);
		setHasText(false);
	}
	
	/**
	 * Inserts the element's text at the specified offset in the file.
	 */
	void insertText(String text, int insertPosition)
	{
		if (text == null)
			text = toXML();
		getMXMLModel().mxmlWriter.addElementText(this, text, insertPosition);
		setHasText(true);
	}

	/**
	 * Inserts the element's text immediately in front of the item that wants to contain it.
	 */
	void insertText(String text)
	{
		if (text == null)
			text = toXML();
		getMXMLModel().mxmlWriter.addElementText(this, text, -1);
		setHasText(true);
	}

	public String getTextLines(String documentText)
	{
		int start = TextFunctions.findPrecedingWhitespaceStart(this, documentText);
		int end = getEndIndex();
		return documentText.substring(start, end);
	}
	
	String getOpenText()
	{
		return getDocumentText().substring(openRange.getFirst(), openRange.getLast()+1);
	}
	
	String getCloseText()
	{
		return getDocumentText().substring(closeRange.getFirst(), closeRange.getLast()+1);
	}
	
	protected String getInnerText()
	{
		if (hasOpenAndClose())
		{
			String documentText;
			if (getModel() != null)
				documentText = getModel().getTextProvider().getText();
			else
			{
				documentText = MXMLBuilder.getBuffer();
				if (documentText == null)
					return null;
			}
			return documentText.substring(openRange.getLast() + 1, closeRange.getFirst());
		}
		return "";
	}

	boolean isEmpty()
	{
		if (openRange.isEmpty() && closeRange.isEmpty())
			return true;
		return false;
	}

	void updated(IDesignModelContext context)
	{
	}

	/**
	 * Same as getChildNonAttributes().get(0) except that the first child might not be a tag,
	 * so the tag may need to be the second child.  Returns null if there isn't one.
	 * @return
	 */
	public ITag getFirstChildTag()
	{
		IMXMLItem result = null;
		if (childNonAttributes.size() > 0)
		{
			result = childNonAttributes.get(0);
			if (result instanceof ITag)
				return (ITag)result;
			// Assumes that when the first child is not a tag, the second one is, since it is cast
			// without a check.
			if (childNonAttributes.size() > 1)
				return (ITag)childNonAttributes.get(1);
		}
		return null;
	}

	static void visitTags(MXMLItem item, IDesignModel.IDesignModelVisitor visitor)
	{
		if (item instanceof Tag)
			visitor.preVisit(item);
		for (IMXMLItem child : item.getNonAttributeChildren2())
			visitTags((MXMLItem)child, visitor);
		if (item instanceof Tag)
			visitor.postVisit(item);
	}
	
    public String getID()
    {
        return getAttributeStringValue("id");
    }

	
	public void setID(String id) throws ModelEditException
    {
	    if (!ModelUtils.canHaveID(this))
	    {
	    	assert false;
	    	throw new ModelEditException("Unable to assign an ID to this kind of item.");
	    }
	    setAttribute("id", id); //$NON-NLS-1$
    }

	public IMXMLItem newChild(XMLName name, DesignModelSelection selection, int parts) throws ModelEditException
	{
		return newChildTag(name, selection, parts);
	}

	public String getAttributeStringValue(String name)
	{
		IProperty p = getAttribute(name);
		if (p != null)
			return p.getStringValue();
		return null;
	}
	
	public String getAttributeStringValue(XMLName name)
	{
		IAttribute p = getAttribute(name);
		if (p != null)
			return p.getStringValue();
		return null;
	}
	
	public IMXMLProperty getAttribute(String name)
	{
		// An empty namespace means an unqualified attribute; namespaced attributes need the
		// XMLName overload.
		return (IMXMLProperty)getAttribute(new XMLName("", name)); //$NON-NLS-1$
	}

	public IAttribute getAttribute(XMLName lookFor)
    {
	    for (IAttribute attribute : childAttributes)
	    	if (attribute.getName().equals(lookFor))
	    		return attribute;
	    return null;
    }

	public void setPrivateAttribute(String namespace, String name, String value) throws ModelEditException
	{
		assert namespace.length() > 0;
		setAttribute(new XMLName(namespace, name), value);
	}
	
	public String getPrivateAttribute(String namespace, String name)
	{
		assert namespace.length() > 0;
		return getAttributeStringValue(new XMLName(namespace, name));
	}
	
	public List<IPrivateAttribute> getPrivateAttributes()
	{
		final List<IPrivateAttribute> attributes = new ArrayList<IPrivateAttribute>();
		for (IAttribute attribute : childAttributes)
			if (attribute instanceof IPrivateAttribute)
				attributes.add((IPrivateAttribute)attribute);
		return attributes;
	}
	
	public void removePrivateAttribute(String namespace, String name) throws ModelEditException
	{
	    final IAttribute attribute = getAttribute(new XMLName(namespace, name));
	    if (attribute != null)
	    	attribute.remove();
	}

	public void setAttribute(String name, String value) throws ModelEditException
	{
		setAttribute(new XMLName("", name), value); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	private void setAttribute(XMLName name, String value) throws ModelEditException
	{
		Attribute attribute = (Attribute)getAttribute(name);
		// A null value removes the attribute, and does nothing if it is absent.
		if (value == null)
		{
			if (attribute != null)
				attribute.remove();
			return;
		}
		beginEdit();
		try
		{
			if (attribute == null)
			{
				// create and set
				if (name.getXMLNamespace().length() == 0)
					attribute = new AttributeProperty();
				else
					attribute = new PrivateAttribute();
				attribute.setName(name);
				doAddAttribute(attribute);
				attribute.doSetValue(value);
				attribute.insertText(null, -1);
				doSanityCheck();
				final boolean notify = getPublicAttributes().contains(attribute);
				if (notify)
					attribute.changed(DesignModelEvent.Type.ADD);
			}
			else
			{
				// modify
				final boolean notify = getPublicAttributes().contains(attribute);
				if (notify)
					attribute.changing(DesignModelEvent.Type.MODIFY);
				attribute.doSetValue(value);
				attribute.updateText();
				doSanityCheck();
				if (notify)
					attribute.changed(DesignModelEvent.Type.MODIFY);
			}
		}
		finally
		{
			endEdit();
		}
	}

	public boolean isAttribute()
	{
		return false;
	}

	@SuppressWarnings("rawtypes")
	protected Collection<IAttribute> getAttributeCollection()
	{
	    return childAttributes;
	}

	protected boolean hasAttributes()
	{
	    if (childAttributes.size() > 0)
	    	return true;
	    return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	void doAddItem(MXMLItem item)
	{
		if (item instanceof AttributeProperty)
			doAddAttribute((AttributeProperty)item);
		else
		{
			childNonAttributes.add(item);
			item.setParent(this);
		}
		cachedChildrenList = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	void doAddItem(MXMLItem item, MXMLItem before)
	{
		// Only Tags are placed before a given item; any other item must come with a null before
		// and is appended, and AttributeProperty goes into the sorted attribute set.
		if (item instanceof Tag && before != null)
		{
			int index = childNonAttributes.indexOf(before);
			doAddElement(item, index);
		}
		else
		{
			assert before == null;
			doAddItem(item);
		}
	}

	public int indexOf(IDesignItem item)
	{
		return childNonAttributes.indexOf(item);
	}

	public IDesignItem itemAt(int index)
	{
		// Negative indexes are not checked and throw from the list.
		if (index < childNonAttributes.size())
			return childNonAttributes.get(index);
		return null;
	}
	
	/**
	 * Return the children of this item including any virtual's children.
	 */
	@Override
	List<MXMLItem> getChildTagsLexical()
	{
		List<MXMLItem> result = new ArrayList<MXMLItem>();
		for (IMXMLItem item : childNonAttributes)
			if (item instanceof IVirtual)
				result.addAll(((MXMLItem)item).getChildTagsLexical());
			else
				result.add((MXMLItem)item);
		return result;
	}

	@Override
	boolean hasVirtualChildren()
	{
		for (IMXMLItem item : childNonAttributes)
			if (item instanceof IVirtual)
				return true;
		return false;
	}

	@Override
	Range getRange()
	{
		return Range.combine(openRange, closeRange);
	}
	
	private boolean validQName(String qName)
	{
		// An unprefixed name gives prefix "", so it is valid only when a default namespace
		// declaration with an empty prefix matches.
		QNameSplitter splitter = new QNameSplitter(qName);
		if (splitter.prefix == null)
			return false;
		String namespace = findNamespace(splitter.prefix);
		if (namespace != null && namespace.equals(getName().getXMLNamespace()))
			return true;
		return false;
	}
	
	/**
	 * Ensures that the QName in the XML for this element is what we want it to be.
	 */
	public void ensureQNameOK()
	{
		// On the open and close tags, the QName will begin right after the "<"
		Matcher matcher = REGEX_OPEN_QNAME.matcher(getOpenText());
		if (matcher.find())
		{
			boolean rewrite = false;
			final String currentQName = matcher.group(1);
			// The current prefix is valid only if it resolves to this tag's namespace; otherwise a
			// prefix is made sure to exist before the name is recalculated.
			if (!validQName(currentQName))
			{
				// The prefix is bogus.
				ensureNamespaceHasPrefix(this);
				rewrite = true;
			}
			String newQName = calcQName();
			// Three possibilities:
			//   1. The current qName is fine.  
			//   2. The current qName is bad and calcQName() is good (although it may be null if there's no prefix)
			//   3. The current qName is worse than calcQName() (either null or referring to another namespace)
			if (newQName != null && !newQName.equals(currentQName))
				rewrite = true;
			if (rewrite && newQName != null)
			{				
				int start = matcher.start(1);
				int end = matcher.end(1);
				
				getMXMLModel().sanityCheck();
				
				// doTextEdit should *not* be used except for the specific types of edits that are marked as ok.
				// This edit is a special exception.
				getMXMLModel().doTextEdit(this.getOpenLtPos()+start, end - start, newQName);
				if (hasOpenAndClose())
				{
					matcher = REGEX_CLOSE_QNAME.matcher(getCloseText());
					// A close tag whose name differs from the open tag still matches the pattern;
					// only text the pattern cannot read is skipped.
					if (matcher.find())	// Note that this does not always match, for example with <whatever></anotherthing>.
					{
						start = matcher.start(1);
						end = matcher.end(1);
						// doTextEdit should *not* be used except for the specific types of edits that are marked as ok.
						// This edit is a special exception.
						getMXMLModel().doTextEdit(this.getCloseLtPos()+start,end - start, newQName);
					}
				}
			}
		}
		else
			assert false;
		
		for (IMXMLItem item : childAttributes)
			((MXMLItem)item).ensureQNameOK();
		super.ensureQNameOK();
	}
	
	public String getSource()
	{
		return getAttributeStringValue("source"); //$NON-NLS-1$
	}
	
	void removeClose()
	{
		assert hasOpenAndClose();
		assert childNonAttributes.size() == 0;
		if (!hasOpenAndClose())
			return;
		if (childNonAttributes.size() > 0)
			return;
		// Inserts "/" before the '>' to make "<a/>", then deletes from just after it through the
		// old close '>'. Example: "<a></a>" at 0 with openGt 2 becomes "<a/></a>", then 4
		// characters starting at 3 are removed.
		getMXMLModel().doTextEdit(getOpenGtPos(), 0, "/");
		int offset = getOpenGtPos() + 1;
		int length = getCloseGtPos() - offset + 1;
		// closeRange is set equal to openRange before the deletion so the range adjustment does
		// not act on a close range that is being removed.
		closeRange.copyFrom(openRange);
		getMXMLModel().doTextEdit(offset, length, "");
	}

	void maybeAddClose()
	{
		if (hasOpenAndClose())
			return;
		// Removes the '/' before '>' in "<a/>", giving "<a>", then appends "</qname>" right after
		// the new '>'.
		getMXMLModel().doTextEdit(getOpenGtPos()-1, 1, "");
		String close = "</" + getQName() + ">";
		getMXMLModel().doTextEdit(getOpenGtPos()+1, 0, close);
		closeRange.setOffsetLength(getOpenGtPos()+1, close.length());
		doSanityCheck();
	}

	public boolean hasChild(IMXMLItem item)
	{
		if (childNonAttributes.contains(item))
			return true;
		if (childAttributes.contains(item))
			return true;
		return false;
	}

	@Override
	public IMXMLItem findDescendent(String id)
	{
		for (IMXMLItem item : childNonAttributes)
		{
			if (((MXMLItem)item).hasID(id))
				return item;
			IMXMLItem result = ((MXMLItem)item).findDescendent(id);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * Returns the offset at which to insert new child metadata elements.
	 * @return
	 */
	public int getInsertionOffset()
	{
		// If this tag is not self-closing, we can insert at the end of the open tag.
		if (hasOpenAndClose())
			return getOpenGtPos()+1;
		// If it is self-closing, it is possible to insert child elements inside the closing tag.
		// Let's assume that will be the most convenient thing.
		return getOpenGtPos() - 1;
	}
	
	public DesignModel.TwoInts getSpan()
	{
		Tag tag = (Tag)getTag();
		if (tag != null)
			return new DesignModel.TwoInts(tag.getOpenLtPos(), tag.getOpenGtPos());
		return null;
	}
	
	private static class ReadOnlyListCover implements List<IMXMLItem>
	{
		private List<IMXMLItem> target;
		
		public ReadOnlyListCover(List<IMXMLItem> target)
		{
			this.target = target;
		}
		
		@Override
		public boolean add(IMXMLItem o)
		{
			assert (false);
			return target.add(o);
		}
		
		@Override
		public void add(int index, IMXMLItem element)
		{
			assert (false);
			target.add(index, element);
		}

		public boolean addAll(Collection<? extends IMXMLItem> c)
		{
			assert (false);
			return target.addAll(c);
		}
		
		public boolean addAll(int index, Collection<? extends IMXMLItem> c)
		{
			assert (false);
			return target.addAll(index, c);
		}
		
		public void clear()
		{
			assert (false);
			target.clear();
		}
		
		public boolean contains(Object o)
		{
			return target.contains(o);
		}
		
		public boolean containsAll(Collection<?> c)
		{
			return target.containsAll(c);
		}
		
		public IMXMLItem get(int index)
		{
			return target.get(index);
		}
		
		public int indexOf(Object o)
		{
			return target.indexOf(o);
		}
		
		public boolean isEmpty()
		{
			return target.isEmpty();
		}
		
		public Iterator<IMXMLItem> iterator()
		{
			return target.iterator();
		}

		public int lastIndexOf(Object o)
		{
			return target.lastIndexOf(o);
		}
		
		public ListIterator<IMXMLItem> listIterator()
		{
			return target.listIterator();
		}
		public ListIterator<IMXMLItem> listIterator(int index)
		{
			return target.listIterator(index);
		}
		public boolean remove(Object o)
		{
			assert (false);
			return target.remove(o);
		}
		
		@Override
		public IMXMLItem remove(int index)
		{
			assert (false);
			return target.remove(index);
		}
		
		public boolean removeAll(Collection<?> c)
		{
			assert (false);
			return target.removeAll(c);
		}
		
		public boolean retainAll(Collection<?> c)
		{
			assert (false);
			return target.retainAll(c);
		}
		
		@Override
		public IMXMLItem set(int index, IMXMLItem element)
		{
			assert (false);
			return target.set(index, element);
		}
		
		public int size()
		{
			return target.size();
		}
		
		@Override
		public List<IMXMLItem> subList(int fromIndex, int toIndex)
		{
			return target.subList(fromIndex, toIndex);
		}
		
		@Override
		public Object[] toArray()
		{
			return target.toArray();
		}
		
		@Override
		public <T> T[] toArray(T[] a)
		{
			return target.toArray(a);
		}
	}
	static class QNameSplitter
	{
		public String prefix;
		public String localName;
		QNameSplitter(String qName)
		{
			// Names with more than one colon set neither field, so prefix stays null and
			// validQName rejects them.
			String tokens[] = qName.split(":");
			if (tokens.length == 1)
			{
				prefix = "";
				localName = qName;
			}
			else if (tokens.length == 2)
			{
				prefix = tokens[0];
				localName = tokens[1];
			}
		}
	}

	public abstract boolean supportsIncludeExcludeAttributes();
	
	public Set<String> getIncludedStates(Set<String> allPossibleStates)
	{
		if (!supportsIncludeExcludeAttributes())
		{
			return super.getIncludedStates(allPossibleStates);
		}
		
		IMXMLProperty includeInProperty = getAttribute("includeIn");
		IMXMLProperty excludeFromProperty = getAttribute("excludeFrom");
		
		assert (allPossibleStates != null);
		
		// includeIn takes precedence over excludeFrom; a value that is not a String leaves every
		// possible state included.
		if (includeInProperty != null)
		{
			Set<String> includedStates = splitStateNames(includeInProperty);
			if (includedStates == null)
				return new HashSet<String>(allPossibleStates);
			Set<String> result = new HashSet<String>(allPossibleStates);
			result.retainAll(includedStates);
			return result;
		}
		else if (excludeFromProperty != null)
		{
			Set<String> excludedStates = splitStateNames(excludeFromProperty);
			if (excludedStates == null)
				return new HashSet<String>(allPossibleStates);
			Set<String> result = new HashSet<String>(allPossibleStates);
			result.removeAll(excludedStates);
			return result;
		}
		else
		{
			return new HashSet<String>(allPossibleStates);
		}
	}

	public void setIncludedStates(Set<String> stateNames,
			Set<String> parentExtantStates,
			boolean removeIfNoStatesLeft)
	throws ModelEditException
	{
		assert this != getModel().getRoot();
		assert (stateNames != null);
		
		if (removeIfNoStatesLeft && stateNames.isEmpty())
		{
			remove();
			return;
		}
		
		if (!supportsIncludeExcludeAttributes())
		{
			super.setIncludedStates(stateNames, parentExtantStates, removeIfNoStatesLeft);
			return;
		}
		
		if (parentExtantStates == null)
			parentExtantStates = getParent().getExtantStates();
		// Changes stateNames in place for the caller, keeping only states the parent itself has.
		stateNames.retainAll(parentExtantStates);
		
		beginEdit();
		
		try
		{
			IMXMLProperty includeInProp = getAttribute("includeIn");
			IMXMLProperty excludeFromProp = getAttribute("excludeFrom");
						
			// If every parent state is included, both attributes are dropped, since no restriction
			// is needed.
			if (stateNames.containsAll(parentExtantStates))
			{
				if (includeInProp != null)
					includeInProp.remove();
				if (excludeFromProp != null)
					excludeFromProp.remove();
			}
			else if ((excludeFromProp != null) && (includeInProp == null))
			{
				Set<String> excludedStates = new HashSet<String>(parentExtantStates);
				excludedStates.removeAll(stateNames);
				if (!excludedStates.equals(splitStateNames(excludeFromProp)))
				{
					List<String> excludedStatesList = new ArrayList<String>(excludedStates);
					Collections.sort(excludedStatesList);
					String excludeFromValue = StringUtil.join(",", excludedStatesList);
					
					if ((excludeFromProp == null) || !excludeFromValue.equals(excludeFromProp.getStringValue()))
						setAttribute("excludeFrom", excludeFromValue);
				}
			}
			else
			{
				if (!(	(includeInProp != null) &&
						stateNames.equals(splitStateNames(includeInProp))	)
					)
				{
					ArrayList<String> includedStatesList = new ArrayList<String>(stateNames);
					Collections.sort(includedStatesList);
					String includeInValue = StringUtil.join(",", includedStatesList);
					
					if ((includeInProp == null) || !includeInValue.equals(includeInProp.getStringValue()))
						setAttribute("includeIn", includeInValue);
				}
			}
			setChildrenIncludedStates(null, stateNames, null, removeIfNoStatesLeft);
		}
		finally
		{
			endEdit();
		}
	}
	
	public void postProcessStateNameChange(String oldName, String newName)
	throws ModelEditException
	{
		replaceState(getAttribute("includeIn"), oldName, newName);
		replaceState(getAttribute("excludeFrom"), oldName, newName);
	}
	
	private void replaceState(IMXMLProperty includeInOrExcludeFromProp, String oldName, String newName)
	throws ModelEditException
	{
		if (includeInOrExcludeFromProp != null)
		{
			Set<String> states = splitStateNames(includeInOrExcludeFromProp);
			if (states != null)
			{
				if (states.contains(oldName))
				{
					states.remove(oldName);
					states.add(newName);
					// The order of states from the HashSet is not fixed here, unlike the sorted
					// values written by setIncludedStates.
					setAttribute(includeInOrExcludeFromProp.getPropertyName(), StringUtil.join(",", new ArrayList<String>(states)));
				}
			}
		}
	}
	
	private Set<String> splitStateNames(IMXMLProperty includeInOrExcludeFromProperty)
	{
		Object value = includeInOrExcludeFromProperty.getValue();
		if (value instanceof String)
		{
			String valueString = (String)value;
			// Empty pieces are dropped, so "a,,b " gives {a, b} and an empty string gives an empty
			// set.
			String[] valueSplit = valueString.split(",");
			Set<String> result = new HashSet<String>();
			for (int j = 0; j < valueSplit.length; j++)
			{
				String trimmed = valueSplit[j].trim();
				if (trimmed.length() > 0)
					result.add(trimmed);
			}
			return result;
		}
		
		return null;
	}
	
	public boolean getLock()
	{
		String lockValue = null ;
      
		lockValue = getPrivateAttribute( "http://ns.adobe.com/fxg/2008/dt", "locked" );  //$NON-NLS-1$ //$NON-NLS-2$

		return (lockValue == null ? false : lockValue.equals("true")); //$NON-NLS-1$
	}
	
	public void setLock( boolean lock ) throws ModelEditException
	{
		if ( lock )
		{
			setPrivateAttribute( "http://ns.adobe.com/fxg/2008/dt", "locked", "true" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			setPrivateAttribute( "http://ns.adobe.com/fxg/2008/dt", "locked", null ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public boolean isAncestorLocked()
      {
            IMXMLItem item = this;
            while (item.getParent() != null)
            {
                item = item.getParent();
                if (item instanceof IInstance && ((IInstance)item).getLock())
                {
                    return true;
                }
            }
            return false;
      }
      
	// In the layers panel, if the given instance has children, 
	// the children are shown only if the instance is open.
	private boolean openInLayersPanel = false ;
	public static final boolean openIsPersistent = false ;	
	
	public void setOpen ( boolean isOpen ) throws ModelEditException
	{
		doSetOpen(isOpen) ;
		if ( !isOpen )
		{
			for ( IMXMLItem child: getNonPropertyChildren() )
			{
				if ( child instanceof IInstance ) 
				{
					IInstance childInstance = (IInstance)child ;
					boolean childIsOpen = childInstance.isOpen();
					if ( childIsOpen ) childInstance.setOpen(false);
				}
			}
		}
	}
	
	public boolean isOpen()
	{
		return openInLayersPanel ;
	}
	
	private void doSetOpen ( boolean value ) throws ModelEditException
	{
		// Closing a tag also closes every open child instance, and so on down the tree; opening
		// does not open children.
		if ( isOpen() == value ) return;  
		openInLayersPanel = value ;
	}
	
	/**
	 * Lower numbers sort earlier among a tag's children: mask 1, Library 2, layout 3, Metadata 4,
	 * Style 5, Script 6, states 7, Declarations 8, Binding 9, other properties 10, other tags 11,
	 * default property 12, transitions 13, Private 14.
	 */
	private static int getItemOrderNumber(IMXMLItem item, IDesignModelContext context)
	{
		final String name = item.getName().getName();
		if (item instanceof IProperty)
		{
			if (item instanceof DefaultProperty)
				return 12;
			if (name.equals("mask"))
				return 1;
			if (name.equals("layout"))
				return 3;
			if (name.equals("states"))
				return 7;
			if (name.equals("transitions"))
				return 13;
			return 10;
		}
		if (item.getName().getXMLNamespace().equals(context.getNamespaceHelper().getLanguageNamespace()))
		{
			if (name.equals("Library"))
				return 2;
			if (name.equals("Metadata"))
				return 4;
			if (name.equals("Style"))
				return 5;
			if (name.equals("Script"))
				return 6;
			if (name.equals("Declarations"))
				return 8;
			if (name.equals("Binding"))
				return 9;
			if (name.equals("Private"))
				return 14;
		}
		return 11;
	}	
	
	public boolean isRoot()
	{
		boolean result = (parent == null);
		boolean result2 = getModel().getRoot() == this;
		assert result == result2;
		return result;
	}
	
	/**
	 * Adjusts the position for a new child of this item.
	 * Returns the item that should precede the new item.
	 * The returned item can be null to indicate that the new item goes at the end.
	 * @param item
	 * @return
	 */
	protected IDesignItem adjustNewChildPosition(MXMLItem item, MXMLItem before, IDesignModelContext context)
	{
		item.orderChecked = true;
		if (!MXMLModel.autoOrderEnable)
			return before;
		int newItemOrder = getItemOrderNumber(item, context);
		// A requested position is kept when its item has the same order number; otherwise the new
		// item goes before the first child with a higher number, or at the end.
		if (before != null &&
			newItemOrder == getItemOrderNumber(before, context))
				return before;
		for (final IMXMLItem existingItem : childNonAttributes)
			if (newItemOrder < getItemOrderNumber(existingItem, context))
				return existingItem;
		return null;
	}
	
	void fixChildTagOrder()
	{
		final List<MXMLModel.DisconnectedItem> disconnectedItems = new ArrayList<MXMLModel.DisconnectedItem>();
		final List<IMXMLItem> temp = new ArrayList<IMXMLItem>();
		temp.addAll(childNonAttributes);
		for (final IMXMLItem item : temp)
		{
			final MXMLItem mxmlItem = (MXMLItem)item;
			// Disconnect without removing the actual text, which is how we remember order.
			disconnectedItems.add(MXMLModel.DisconnectedItem.disconnect(mxmlItem));
		}
		assert childNonAttributes.size() == 0;
		Collections.sort(disconnectedItems, new Comparator<MXMLModel.DisconnectedItem>()
		{
			@Override
			public int compare(MXMLModel.DisconnectedItem o1, MXMLModel.DisconnectedItem o2)
			{
				final int number1 = getItemOrderNumber(o1.item, getModel().getContext());
				final int number2 = getItemOrderNumber(o2.item, getModel().getContext());
				if (number1 < number2)
					return -1;
				if (number2 < number1)
					return 1;
				return 0;
			}
			
		});
		for (final MXMLModel.DisconnectedItem disconnectedItem : disconnectedItems)
		{
			childNonAttributes.add(disconnectedItem.item);	// No need to adjust orders yet.
			cachedChildrenList = null;
			disconnectedItem.item.insertText(disconnectedItem.text, -1);
		}
	}
	
	static boolean isRootChildrenOrderOK(MXMLModel model)
	{
		if (MXMLModel.autoOrderEnable)
		{
			int lastOrderNumber = 0;
			// The root's children must have non-decreasing order numbers; only checked when
			// auto-ordering is on.
			for (final IMXMLItem item : ((Tag)model.getRoot()).childNonAttributes)
			{
				assert ((MXMLItem)item).orderChecked;
				int orderNumber = getItemOrderNumber(item, model.getContext());
				if (orderNumber < lastOrderNumber)
					return false;
				lastOrderNumber = orderNumber;
			}
			return true;
		}
		return true;
	}

	public void ensureHasOpenAndClose()
	{
		// parts 2 forces an open/close pair and parts 1 forces an empty element when the text is
		// regenerated.
		if (!hasOpenAndClose())
		{
			parts = 2;
			this.updateText();
		}
	}
	
	public void ensureDoesNotHaveOpenAndClose()
	{
		if (hasOpenAndClose())
		{
			parts = 1;
			this.updateText();
		}
	}
	
	public void maybeOptimizeCloseTag() throws ModelEditException
	{
		// The parts hint determines if the element will be
		// stored as a begin/end tag pair, or as an "empty" element.
		// The default value decides automatically - an element is
		// saved as begin/end if it has child elements.
	
		if (this.hasOpenAndClose() && this.getPublicChildElements().isEmpty())
		{
			beginEdit();
			removeNonSignificantCharacterData();
			try
			{
				parts = 1;
				updateText();
			}
			finally
			{
				endEdit();
			}
		}
	}
	

	private void removeNonSignificantCharacterData()
	{
		if (this.characterData != null)
		{ 
			Matcher m = Pattern.compile("\\s*").matcher(characterData.toString());
			if (m.matches())
			{
				this.characterData = null;
			}
		}
		
	}

	@Override
	public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
	{
		visitor.preVisit(this);
		
		final int size = childNonAttributes.size();
		for (int i = 0; i < size; i++)
		{
			childNonAttributes.get(i).visitNonAttributes(visitor);
		}
	}

	public IClassDefinition getCodeModelClass()
	{
		assert this instanceof IInstance;
		final IDesignModelContext context = getContext();
		if (context != null)
			return ClassManager.getClass(getName(), context);
		return null;
	}
	
	// Looks up the ActionScript class name in the info index first, then in the
	// code model, and finally falls back on HardCodedClassInfo.
	public String getAsClass()
	{
		// Index and code-model lookups run under the code-model lock; a class found in the code
		// model is cached in the index for later calls.
		synchronized(CMFactory.getLockObject())
		{
			final IDesignModelContext context = getContext();
			IDesignModelInfoIndex infoIndex = MXMLModel.tempDesignModelInfoIndex;
			if (infoIndex == null && context != null && !context.isNull())
				infoIndex = context.getDesignModelInfoIndex();
			final XMLName xmlName = getName();
			if (infoIndex != null)
			{
				// Return a stored value if there is one.
				final String result = infoIndex.getAsClass(xmlName);
				if (result != null)
					return result;
			}

			// Third party components are often not in hard-coded class info.
			final IClassDefinition iClass = getCodeModelClass();
			if (iClass != null)
			{
				String result = iClass.getQualifiedName();
				if (result != null)
				{
					if (infoIndex != null)
						infoIndex.setAsClass(xmlName, result);
					return result;
				}
			}
		}
		// The hard-coded lookup runs outside the lock.
		return HardCodedClassInfo.getAsClass(getName());
	}
	
    /**
     * Orders by local name first and then by namespace, so two attributes are duplicates in the
     * TreeSet only when both parts match; a second add with the same full name is ignored.
     */
    private class PropertyComparator implements Comparator<IMXMLItem>
    {

		public int compare(IMXMLItem first, IMXMLItem second)
        {
			String name0 = first.getName().getName();
			String name1 = second.getName().getName();
			int result = name0.compareTo(name1);
			if (result != 0)
				return result;
			name0 = first.getName().getXMLNamespace();
			name1 = second.getName().getXMLNamespace();
			return name0.compareTo(name1);
        }
    	
    }

    /**
     * Collects the prefixes declared on the tags of a model.
     */
    private static class PrefixIndex implements IDesignModel.IDesignModelVisitor
	{
		public Collection<String> prefixes = new HashSet<String>();
	
	    public void postVisit(IDesignItem item)
	    {
	        if (item instanceof ITag)
	        {
	        	ITag tag = (ITag)item;
		    	List<PrefixInfo> tagPrefixes = tag.getPrefixes();
				if (tagPrefixes != null)
					for (PrefixInfo info : tagPrefixes)
						prefixes.add(info.prefix);
	        }
	    }
	
	    public void preVisit(IDesignItem item)
	    {
	    }
	
	}

}
