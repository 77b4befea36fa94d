/*
 * Builds an MXML item tree from SAX parser callbacks. startElement and endElement push and pop a
 * stack of TagStackEntry records, create Tag objects through makeTag, and insert virtual
 * DefaultProperty, VirtualArray and MixedContent wrappers when the parent's property rules call
 * for them. Namespace mappings from startPrefixMapping wait in a pending list and join
 * activePrefixes at the next element start, so each tag gets the slice of mappings declared on it.
 * Character and CDATA events send text either into mixed-content strings or into the innermost
 * non-virtual tag. Each builder registers on a static stack when constructed and must be disposed
 * in reverse order, which lets the static accessors reach the innermost session.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.designmodel.DesignModelMessages;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.org.apache.crimson.parser.Parser2;
import com.adobe.flexbuilder.org.xml.sax.Attributes;
import com.adobe.flexbuilder.org.xml.sax.ContentHandler;
import com.adobe.flexbuilder.org.xml.sax.Locator;
import com.adobe.flexbuilder.org.xml.sax.SAXException;
import com.adobe.flexbuilder.org.xml.sax.ext.LexicalHandler;
import com.adobe.flexbuilder.org.xml.sax.helpers.DefaultHandler;
import com.adobe.flexbuilder.util.IXMLConstants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles both content and lexical callbacks; comment, DTD and entity events are accepted and
 * ignored.
 */
public class MXMLBuilder extends DefaultHandler implements ContentHandler, LexicalHandler {

	private IDesignModelContext context;
	private boolean isMXML4orLater;

	/**
	 * Uses the most recently constructed builder that has not been disposed, and returns null when
	 * no build is in progress.
	 */
	public static IDesignModelContext getContext() {
		if (builders.size() > 0) {
			return builders.get(builders.size() - 1).context;
		} else {
			return null;
		}
	}
	
	// Returns the result tag of the innermost builder in progress.
	
	public static IMXMLItem getRoot() {
		// Unlike getContext there is no empty check, so calling this with no builder in progress
		// throws IndexOutOfBoundsException; the value is null until the first element has started.
		return builders.get(builders.size() - 1).result;
	}

	/**
	 * Returns the innermost builder's source text from bufferStartOffset onward, the same text
	 * passed when mixed-content strings are closed; null when no builder exists.
	 */
	public static String getBuffer() {
		if (builders.size() > 0) {
			MXMLBuilder builder = builders.get(builders.size() - 1);
			return builder.buffer.substring(builder.bufferStartOffset);
		}
		return null;
	}
	
	/**
	 * Read-only view of the half-open range [firstIndex, firstAfterIndex) of another list; reads
	 * go through to the backing list by offset, so with firstIndex 2 and firstAfterIndex 5, size()
	 * is 3 and get(0) returns list.get(2).
	 */
	private static class Slice extends AbstractList<ITag.PrefixInfo> {

		private int firstIndex, firstAfterIndex;
		private List<ITag.PrefixInfo> list;
		
		Slice(List<ITag.PrefixInfo> list, int firstIndex, int firstAfterIndex) {
			this.list = list;
			this.firstIndex = firstIndex;
			this.firstAfterIndex = firstAfterIndex;
			// An empty range is allowed; only a reversed range trips the assertion.
			assert size() >= 0;
		}

		public ITag.PrefixInfo get(int index) {
			return list.get(index + firstIndex);
		}

		public int size() {
			return firstAfterIndex - firstIndex;
		}
		
	}
	
	// One entry for every nested parsing session in progress; the innermost
	// builder is the last entry.
	
	private static List<MXMLBuilder> builders = new ArrayList<MXMLBuilder>();
	
	private IMXMLItem realRoot;
	
	private String buffer;
	private int bufferStartOffset;
	
	/**
	 * The builder is pushed onto the static stack immediately so the static accessors see it
	 * during parsing, and the caller must call dispose when the parse is over.
	 */
	MXMLBuilder(IDesignModelContext aContext, boolean isAllData, IMXMLItem aRealRoot, 
				String buffer, int bufferStartOffset) {
		context = aContext;
		isMXML4orLater = aContext.getNamespaceHelper().isMXML4orLater();
		allData = isAllData;
		realRoot = aRealRoot;
		this.buffer = buffer;
		this.bufferStartOffset = bufferStartOffset;
		builders.add(this);
	}

	public void dispose() {
		// Builders must be disposed in the reverse order of construction; the assertion checks
		// that the removed entry is this one.
		Object builder = builders.remove(builders.size() - 1);
		assert builder == this;
	}

	/**
	 * Searching backwards returns the innermost declaration when a prefix is redeclared in a
	 * nested element; the result is an index into activePrefixes, or -1.
	 */
	private int findPrefixMapping(String prefix) {
		// search from the most recent mapping backwards
		for (int i = activePrefixes.size(); --i >= 0; ) {
			ITag.PrefixInfo prefixDefinition = activePrefixes.get(i);
			if (prefix.equals(prefixDefinition.prefix)) {
				return i;
			}
		}
		return -1;
	}
	
	public void endPrefixMapping(String prefix) throws SAXException {
		int index = findPrefixMapping(prefix);
		if (index >= 0) {
			// Only the innermost mapping for the prefix is removed, so an outer declaration of the
			// same prefix becomes visible again.
			activePrefixes.remove(index);
		}
	}

	public void startPrefixMapping(String prefix, String namespaceURI) throws SAXException {
		ITag.PrefixInfo prefixInfo = new ITag.PrefixInfo(prefix, namespaceURI);
		// becomes active when the next element starts
		pendingActivePrefixes.add(prefixInfo);
	}

	// activePrefixes is the list of namespace prefix mappings currently in scope.
	
	private List<ITag.PrefixInfo> activePrefixes = new ArrayList<ITag.PrefixInfo>();
	
	// pendingActivePrefixes holds mappings that have been seen but whose
	// element has not started yet. Mappings declared on an element apply to
	// the element itself.
	
	private List<ITag.PrefixInfo> pendingActivePrefixes = new ArrayList<ITag.PrefixInfo>();

	// Supplied by the parser; provides the positions of the current tag
	private Parser2.DocLocator m_locator;
	
	@Override
	public void setDocumentLocator(Locator locator) {
		// The position methods used later (getLtPos, getGtPos) exist only on the parser's own
		// locator type, so any other Locator fails here with ClassCastException.
		m_locator = (Parser2.DocLocator) locator;
	}

	/**
	 * The mixed-content string whose end position is still open; it is closed at the next element
	 * start or end.
	 */
	private MixedContentString m_stringInProgress = null;
	
	// The root tag of the parsed document.
	
	private Tag result;

	private boolean allData;
	
	Tag getResult() {
		return result;
	}
	
	// Together with the activePrefixes field, this field is used to track
	// information about the current tag stack. Each element in the tagStack
	// list describes a tag in progress.
	
	class TagStackEntry {
		
		MXMLItem tag;
		
		// numPrefixesDefined is the number of namespace mappings that were in
		// scope for this tag when it was created.
		
		int numPrefixesDefined;
		
		// hasCDATA records whether a CDATA section has been started in the
		// body of this tag.
		
		boolean hasCDATA = false;
		
		// Virtual entries are inserted by the builder and have no tag of
		// their own in the source.
		
		boolean virtual;
		
		/**
		 * Cleared by endCDATA, after which text for this tag is dropped until a later startCDATA
		 * sets it again.
		 */
		boolean doAcceptCharacters = true;
		
		TagStackEntry(MXMLItem tag, int numPrefixesDefined, boolean isVirtual) {
			this.tag = tag;
			this.numPrefixesDefined = numPrefixesDefined;
			virtual = isVirtual;
		}

	}
		
	private List<TagStackEntry> tagStack = new ArrayList<TagStackEntry>();

	// Returns TRUE if this parser should treat sub elements as data elements
	
	private boolean elementsAreData() {
		// allData forces data mode for the whole document; otherwise the innermost entry's tag
		// decides, and an empty stack (the document root) means not data.
		if (allData) {
			return true;
		}
		if (tagStack.size() == 0) {
			return false;
		}
		return Tag.childrenAreDataElements(tagStack.get(tagStack.size() - 1).tag);
	}
		
	// Inserts a DefaultProperty wrapper when an instance tag is placed directly
	// inside a parent that has a default property.

	private MXMLItem maybeInsertDefaultProperty(MXMLItem parent, XMLName childTagName) throws SAXException {
		
		// getReferenceParent substitutes the supplied real root for the bottom tag, so the
		// default-property lookup uses that item's class.
		if (getReferenceParent(parent) instanceof IPropertyHolder) {
			IPropertyHolder phParent = (IPropertyHolder) getReferenceParent(parent);
			if (isInstance(childTagName, phParent)) {
				String defaultPropertyName = phParent.getDefaultPropertyName();
				// Before MXML 4 a root tag never gets an implicit default property.
				if (defaultPropertyName != null && (isMXML4orLater || !phParent.isRoot())) {
					if (parent instanceof IPropertyHolder) {
						IMXMLItem existingProperty = ((IPropertyHolder) parent).getProperty(defaultPropertyName);
						// An existing DefaultProperty means an earlier run of default-property
						// children was interrupted by a non-instance tag; any other existing value
						// means the property was also set explicitly. Both abort parsing.
						if (existingProperty != null) {
							throw new SAXException(
								existingProperty instanceof DefaultProperty ?
								DesignModelMessages.format("Error.DefaultPropertyMustBeContiguous",defaultPropertyName) :
							DesignModelMessages.format("Error.DefaultPropertyAlsoDefinedExplicitly",defaultPropertyName));
						}
					}
					MXMLItem propertyTag = new DefaultProperty();
					propertyTag.orderChecked = true;
					propertyTag.setName(new XMLName(phParent.getName().getXMLNamespace(),defaultPropertyName));
					parent.doAddItem(propertyTag);
					// The virtual entry records the current prefix count, so children slice their
					// prefixes from here, and endElement pops it before closing the real parent.
					tagStack.add(new TagStackEntry(propertyTag, activePrefixes.size(), true));
					parent = propertyTag;
				}
			}
		}
		return parent;
	}
	
	private boolean isInstance(XMLName tagName, IPropertyHolder propertyHolderParent){
		// True for the MXML 4 design-layer tag, or for a name that is neither a property of the
		// parent's class nor a language tag; a child tag whose name matches a parent property is
		// therefore treated as a property, not an instance.
		if ((context.getNamespaceHelper().isMXML4orLater() && (((IMXML4Language)context.getNamespaceHelper().getCoreLanguage()).resolveDesignLayer().equals(tagName.toCompilerName()))) ||
				(!ClassManager.hasProperty(InlineStatesEncoder.getPropertyName(tagName), tagName.getXMLNamespace(), propertyHolderParent, context) &&
						!context.getNamespaceHelper().getCoreLanguage().isLanguageTag(tagName.toCompilerName()))){
				return true;
		}
		return false;
	}
		
	private XMLName arrayTagName(IPropertyHolder propertyHolder, String propertyName) {
		return ModelUtils.arrayTagName(context, propertyHolder, propertyName);
	}

	private MXMLItem maybeInsertVirtualArray(MXMLItem parent, XMLName childTagName) {
		IMXMLItem refParent = getReferenceParent(parent);
		// Wrapping applies only when the parent is a property tag whose owner is a property
		// holder.
		IMXMLItem refParentParent = refParent == null ? null : getReferenceParent(refParent.getParent());
		
		if (refParent instanceof IMXMLProperty &&
			refParentParent instanceof PropertyHolder) {
			XMLName arrayTagName = arrayTagName((PropertyHolder)refParentParent, refParent.getName().getName()) ;
			// A child that already carries the array tag name is its own array and needs no
			// wrapper.
			if (!childTagName.equals(arrayTagName) && isInstance(childTagName, (IPropertyHolder) refParentParent)) {
				PropertyHolder componentInstance = (PropertyHolder) refParentParent;
				String type = ClassManager.getShortPropertyType(componentInstance.getName(), ((IMXMLProperty)refParent).getPropertyName(), context);
				// For an Array or Vector property, a VirtualArray is pushed as a virtual entry so
				// that later sibling instances join the same array.
				if (type != null && (type.equals("Array") || type.equals("Vector"))) {
					MXMLItem virtualArray = new VirtualArray();
					virtualArray.orderChecked = true;
					virtualArray.setName(arrayTagName);
					parent.doAddItem(virtualArray);
					tagStack.add(new TagStackEntry(virtualArray,activePrefixes.size(),true));
					parent = virtualArray;
				} else if (type != null && type.equals("Object")) {
					assert (parent instanceof IProperty || parent == getRoot());
					if ((parent instanceof IProperty && ((IProperty)parent).getValue() instanceof IMXMLItem) ||
							(parent == getRoot() && parent.getNonPropertyChildren().size() > 0)) {
						VirtualArray virtualArray = new VirtualArray();
						virtualArray.orderChecked = true;
						virtualArray.setName(arrayTagName);
						if (parent instanceof IProperty) {
							IMXMLItem value = (IMXMLItem)((IProperty)parent).getValue();
							assert !(value instanceof IArray);
							virtualArray.doAddItem((MXMLItem)value);
							parent.doReplaceValue(virtualArray);
						} else if (parent == getRoot()) {
							// The child list is copied because disconnectChild changes it during
							// the loop.
							for (IMXMLItem child : new ArrayList<IMXMLItem>(parent.getNonAttributeChildren())) {
								parent.disconnectChild((MXMLItem)child);
								virtualArray.doAddItem((MXMLItem)child);
							}
							parent.doAddItem(virtualArray);
						}
						tagStack.add(new TagStackEntry(virtualArray,activePrefixes.size(),true));
						parent = virtualArray;
					}
				}
			}
		}
		
		return parent;
	}
	
	// If parent is the bottom tag of the stack and a real root was supplied,
	// returns the real root instead; otherwise returns parent.
	
	private IMXMLItem getReferenceParent(IMXMLItem parent) {
		if (tagStack.size() > 0) {
			TagStackEntry root = tagStack.get(0);
			// Lets property and class lookups for the bottom tag use the supplied item instead of
			// the tag built from the buffer.
			if (parent == root.tag && realRoot != null) {
				return realRoot;
			}
		}
		return parent;
	}
	
	static boolean isXMLNS(String nameSpaceName, String qName) {
		// Filters out namespace declaration attributes (no namespace, name xmlns or xmlns:*) so
		// they are not stored as attributes; their mappings arrive through startPrefixMapping.
		if (nameSpaceName == "" &&
			(qName.startsWith("xmlns:") ||
			 qName == "xmlns")) {
			return true;
		}
		return false;
	}
	
	private Tag makeTag(MXMLItem parent, XMLName tagFullName, int firstPrefix, Attributes attributes, boolean mixedContent) throws SAXException {
		Tag tag;
		try {
			// The slice runs from firstPrefix, the count in scope when the parent opened, to the
			// current end, so it holds exactly the mappings declared on this tag.
			// ModelEditException is rewrapped so the parse aborts.
			tag = Tag.doNewChildTag(parent,tagFullName,null,new Slice(activePrefixes,firstPrefix,activePrefixes.size()),0,context,elementsAreData(),mixedContent,getReferenceParent(parent),false);
			tag.orderChecked = true;
		} catch (ModelEditException e) {
			throw new SAXException(e);
		}
		// During startElement the locator reports the positions of the open tag's < and >.
		tag.setOpenLtPos(m_locator.getLtPos());
		tag.setOpenGtPos(m_locator.getGtPos());
		for (int i = 0; i < attributes.getLength(); ++i) {
			String value = attributes.getValue(i);
			String uri = attributes.getURI(i);
			String name = attributes.getQName(i);
			String localName = attributes.getLocalName(i);
			if (!isXMLNS(uri, name)) {
				createAttribute(tag, value, uri, name, localName);
			}
		}
		return tag;
	}

	private void createAttribute(Tag parent, String value, String uri, String qname, String localName) {
		Attribute attribute;
		// Attributes without a namespace become properties; namespaced ones are kept as private
		// attributes.
		if (uri.length() == 0) {
			attribute = new AttributeProperty();
		} else {
			attribute = new PrivateAttribute();
		}
		attribute.doSetValue(value);
		attribute.doSetName(new PrefixedXMLName(uri,localName,qname));
		parent.doAddAttribute(attribute);
	}
		
	public void startElement(String namespace, String localname, String type,
			Attributes attributes) throws SAXException {

		// Any element boundary ends the open mixed-content string, which ends at this tag's <
		// position.
		if (m_stringInProgress != null) {
			m_stringInProgress.setEndIndex(m_locator.getLtPos(), buffer.substring(bufferStartOffset));
			m_stringInProgress = null;
		}

		TagStackEntry parentEntry = tagStack.size() == 0 ? null : tagStack
				.get(tagStack.size() - 1);
		MXMLItem parent = parentEntry != null ? parentEntry.tag : null;
		// Mappings from this index onward in activePrefixes were declared after the parent opened.
		int firstPrefix = parentEntry == null ? 0 : parentEntry.numPrefixesDefined;
		
		// A tag nested inside mixed content is created in the Spark namespace.

		boolean inMixedContent = parentEntry != null && parentEntry.tag instanceof IMixedContentHost;
		if (inMixedContent) {

			// Only the namespace is replaced; the source's qualified name is kept. Children of
			// mixed content skip default-property and array insertion.
			XMLName tagFullName = new PrefixedXMLName("library://ns.adobe.com/flex/spark", localname, type);

			activePrefixes.addAll(pendingActivePrefixes);
			pendingActivePrefixes.clear();

			Tag tag = makeTag(parent, tagFullName, firstPrefix, attributes, true);
			tagStack.add(new TagStackEntry(tag, activePrefixes.size(), false));
			return;

		}

		// The general case of a tag
		XMLName tagFullName = new PrefixedXMLName(namespace, localname , type);

		// If the parent is an inserted default property (possibly wrapped in a
		// virtual array), find the tag that owns it.

		MXMLItem realParent = null;
		if (parent instanceof DefaultProperty) {
			realParent = (MXMLItem) parent.getParent();
		} else if (parent instanceof VirtualArray) {
			IMXMLItem grandParent = parent.getParent();
			if (grandParent instanceof DefaultProperty) {
				realParent = (MXMLItem) grandParent.getParent();
			}
		}
		
		// A tag that is not an instance ends the implicit default property;
		// the inserted entries are popped and the owning tag becomes the parent.
		
		if (realParent instanceof IPropertyHolder && !isInstance(tagFullName, (IPropertyHolder)realParent)) {
			parent = realParent;
			// Pops the virtual entries above the owner, so for a stack of holder, DefaultProperty,
			// VirtualArray a property tag pops two entries and becomes a direct child of the
			// holder.
			while (tagStack.get(tagStack.size() - 1).tag != realParent) {
				tagStack.remove(tagStack.size() - 1);
			}
		} else {
			// The default property is inserted before the array, so instance children of a holder
			// whose default property is an Array nest as holder, DefaultProperty, VirtualArray,
			// child.
			parent = maybeInsertDefaultProperty(parent, tagFullName);
			parent = maybeInsertVirtualArray(parent, tagFullName);
			realParent = null;
		}

		// push the newly opened namespace declarations onto the end of activePrefixes
		activePrefixes.addAll(pendingActivePrefixes);
		pendingActivePrefixes.clear();

		Tag tag = makeTag(parent, tagFullName, firstPrefix, attributes, false);
		tagStack.add(new TagStackEntry(tag, activePrefixes.size(), false));
		IMXMLItem referenceParent = getReferenceParent(parent);
		// The MixedContent wrapper is pushed as virtual so text and child tags go into it;
		// endElement detaches it if it stays empty.
		if (	   tag instanceof ElementProperty 
				&& referenceParent != null
				&& ClassManager.hasMixedContent(referenceParent, tag.getName())) {
			// start the mixed content sequence
			MXMLItem propertyValue = new MixedContent();
			tag.doAddItem(propertyValue);
			tagStack.add(new TagStackEntry(propertyValue, activePrefixes.size(), true));
		}
		
		// The first tag is the document root
		if (parent == null) {
			// parent is null only for the first element, because the stack is empty then.
			result = tag;
		}

	}

	public void endElement(String namespace, String localname, String type) throws SAXException {

		if (m_stringInProgress != null) {
			m_stringInProgress.setEndIndex(m_locator.getLtPos(), buffer.substring(bufferStartOffset));
			m_stringInProgress = null;
		}

		// Virtual entries have no end tag in the source, so every wrapper above the closing tag is
		// popped first.
		while (tagStack.get(tagStack.size() - 1).virtual) {
			
			TagStackEntry entry = tagStack.remove(tagStack.size() - 1);
			if (entry.tag instanceof MixedContent) {
				if (((MixedContent)entry.tag).getChildren().size() == 0) {
					((MXMLItem)entry.tag.getParent()).doRemoveChild(entry.tag);
				}
			}
			
		}
		
		Tag tag = (Tag) tagStack.get(tagStack.size() - 1).tag;
		tag.setCloseLtPos(m_locator.getLtPos());
		tag.setCloseGtPos(m_locator.getGtPos());
		// Close positions are recorded before the tag finishes its own end-of-element processing.
		tag.endElement(context);
		tag.setHasText(true);

		tagStack.remove(tagStack.size() - 1);
		
		// A property holder that cannot hold character data but contains only text may turn that
		// text into its default property.
		if (tag instanceof PropertyHolder && !tag.canHaveCharacterData() && 
				tag.getNonAttributeChildren2().size() == 0 && tag.getCharacterData().length() > 0) {
			maybeSetDefaultStringProperty((PropertyHolder)tag);
		}
	
	}
	
	/**
	 * Values with a data binding are rejected and non-empty values are accepted; an empty value is
	 * kept only when the property carries the CollapseWhiteSpace tag.
	 */
	static boolean isDefaultStringPropertyOK(PropertyHolder propertyHolder, DefaultProperty dp) {
		String value = dp.getStringValue();
		if (DataBindingUtils.hasBinding(value)) {
			return false;
		}
		if (value.length() > 0) {
			return true;
		}
		return propertyHolder.hasTag(dp.getPropertyName(),"CollapseWhiteSpace");
	}
	
	static DefaultProperty maybeSetDefaultStringProperty(PropertyHolder propertyHolder) {
		String defaultPropertyName = ClassManager.getDefaultPropertyName(propertyHolder);
		if (defaultPropertyName != null) {
			// A default property that is already set wins and nothing is added; the method returns
			// the added property or null.
			if (propertyHolder.getProperty(defaultPropertyName) == null) {
				DefaultProperty propertyTag = new DefaultProperty();
				propertyTag.orderChecked = true;
				propertyTag.setName(new XMLName(propertyHolder.getName().getXMLNamespace(),defaultPropertyName));
				propertyTag.doSetValue(propertyHolder.getCharacterData());
				if (isDefaultStringPropertyOK(propertyHolder, propertyTag)) {
					propertyHolder.doAddItem(propertyTag);
					return propertyTag;
				}
			}
		}
		return null;
	}

	// Return the last non-virtual tag in the current tag stack. Returns null if all 
	// tags are virtual.
	
	private TagStackEntry getLastTagEntry() {
		for (int i = tagStack.size(); --i >= 0;) {
			TagStackEntry te = tagStack.get(i);
			if (!te.virtual) {
				return te;
			}
		}
		return null	 ;
	}
	
	public void characters(char[] ch, int start, int len) {

		String text = new String(ch, start, len);
		
		// The mixed-content check uses the innermost entry, virtual or not, while plain text goes
		// to the innermost non-virtual tag.
		TagStackEntry te = tagStack.get(tagStack.size()-1);
		if (te != null && maybeStartMixedContentString(te, text)) {
			return;
		}
		te = getLastTagEntry();

		// Text is dropped when the last CDATA section of this tag has ended and no new one has
		// started.
		if (te != null && te.doAcceptCharacters && te.tag instanceof Tag) {
			((Tag)te.tag).appendText(text);
		}	
	}
	
	private boolean maybeStartMixedContentString(TagStackEntry te, String text) {
		// When the tag itself is a mixed-content host, each text chunk is added to it, and only
		// the first chunk of a run sets the start offset, one past the last > seen. When only the
		// reference parent is a host, which happens only for the bottom tag, the text becomes a
		// standalone string. Returns true when the text was consumed.
		IMXMLItem parent = getReferenceParent(te.tag);
		if (parent instanceof IMixedContentHost) {
			if (te.tag instanceof IMixedContentHost) {
				MixedContentString s = (MixedContentString) ((IMixedContentHost)te.tag).doAddString(text);
				if (m_stringInProgress == null) {
					m_stringInProgress = s;
					m_stringInProgress.setOffset(m_locator.getGtPos() + 1);
				}
			} else {
				assert tagStack.size() == 1;
				MXMLItem mcs = new MixedContentString(text);
				te.tag.doAddItem(mcs);
			}
			return true;
		}
		return false;
	}
	
	public void startCDATA() throws SAXException {
		TagStackEntry te = getLastTagEntry();
		if (te != null) {
			// An empty chunk opens a mixed-content string at the CDATA boundary so its start
			// offset is recorded.
			if (maybeStartMixedContentString(te, IXMLConstants.emptyString)) {
				return;
			}
			Tag t = (Tag)te.tag;
			if (t != null) {
				// startingCDATA runs once per tag, even when the tag has several CDATA sections.
				if (!te.hasCDATA) {
					t.startingCDATA();
					te.hasCDATA = true;
				}
				te.doAcceptCharacters = true;
			}
		}
	}

	public void endCDATA() throws SAXException {
		TagStackEntry te = getLastTagEntry();
		if (te != null) {
			Tag t = (Tag)te.tag;
			if (t != null) {
				te.doAcceptCharacters = false;
			}
		}
	}

	/**
	 * Comments are not kept in the model.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
	}

	public void endDTD() throws SAXException {
	}

	public void endEntity(String name) throws SAXException {
	}

	public void startDTD(String name, String publicId, String systemId) throws SAXException {
	}

	public void startEntity(String name) throws SAXException {
	}

}
