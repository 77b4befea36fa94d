package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.org.apache.crimson.parser.Parser2;
import com.adobe.flexbuilder.org.xml.sax.Attributes;
import com.adobe.flexbuilder.org.xml.sax.ContentHandler;
import com.adobe.flexbuilder.org.xml.sax.Locator;
import com.adobe.flexbuilder.org.xml.sax.SAXException;
import com.adobe.flexbuilder.org.xml.sax.ext.LexicalHandler;
import com.adobe.flexbuilder.org.xml.sax.helpers.DefaultHandler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * An fldt ContentHandler used to build a part of an MXML document.
 *
 */
class MXMLBuilder extends DefaultHandler implements ContentHandler, LexicalHandler {
    private IMXMLContext context;
    private IMXMLItem realRoot;
    /**
     * Static stack of builders so nested builds can reach the innermost context; each constructor
     * must be paired with dispose.
     */
    private static List builders = new ArrayList();
    public static IMXMLContext getContext() {
    	if (builders.size()>0) {
    		return ((MXMLBuilder)builders.get(builders.size()-1)).context;
    	}
    	return null;
    }
    public static IMXMLItem getRoot() {
    	// Unlike getContext, throws when no builder is active.
    	IMXMLItem result = ((MXMLBuilder)builders.get(builders.size()-1)).result;
    	return result;
    }
    /**
     * Build from a context, an all-data flag, and a "real" root.
     */
    MXMLBuilder(IMXMLContext aContext, boolean isAllData, IMXMLItem aRealRoot) {
        context = aContext;
        allData = isAllData;
        realRoot = aRealRoot;
        builders.add(this);
    }
    
    public void dispose() {
    	Object tmp = builders.remove(builders.size()-1);
    	assert tmp==this;
    }
    
    /**
     * Return the *index* in activePrefixes of the mapping for the given prefix.
     */
    private int findPrefixMapping(String prefix) {
        // Searches from the newest mapping so the innermost binding of a redeclared prefix is
        // found first.
        int i = activePrefixes.size()-1;
        for (; i>=0; i--) {
            ITag.PrefixInfo pi = (ITag.PrefixInfo)activePrefixes.get(i);
            if (prefix.equals(pi.prefix)) {
                return i;
            }
        }
        return -1;
    }
    
    public void endPrefixMapping(String prefix) throws SAXException {
        int index = findPrefixMapping(prefix);
        
        // Unknown prefixes are ignored.
        if (index>=0) {
            activePrefixes.remove(index);
        }
    }

    public void startPrefixMapping(String prefix, String nameSpace) throws SAXException {
        ITag.PrefixInfo pi = new ITag.PrefixInfo(prefix, nameSpace);
        activePrefixes.add(pi);
    }
    
    private List activePrefixes = new ArrayList();
    private Parser2.DocLocator m_locator;    
    private Tag result;

    
    private boolean allData;
	public void setDocumentLocator(Locator locator) {
		m_locator = (Parser2.DocLocator) locator;
	}
	Tag getResult() {
		return result;
	}
	/**
	 * Used in building, to keep track of things like how many namespace prefixes have been defined.
	 *
	 */
	class TagStackEntry {
        MXMLItem tag;
        /**
         * Count of active prefixes once this tag opened; the next child's own declarations start
         * at this index.
         */
        int numPrefixesDefined;
        /**
         * Virtual entries stand for inserted DefaultProperty or VirtualArray items and have no
         * closing tag in the source.
         */
        boolean virtual;
        boolean hasCDATA;
        boolean doAcceptCharacters;
		/**
		 * Each tag accepts character data until its first CDATA section ends.
		 */
		TagStackEntry(MXMLItem aTag, int aNumPrefixesDefined, boolean isVirtual) {
		    tag = aTag; numPrefixesDefined = aNumPrefixesDefined;
            virtual = isVirtual;
            hasCDATA = false;
            doAcceptCharacters = true;
		}
	}
	private List tagStack = new ArrayList();
	
	/**
	 * Tells whether the tag on the top of the stack will be a Data tag, meaning
	 * that any new child tag should be a DataElementTag.
	 */
    private boolean elementsAreData() {
        if (allData) return true;
        if (tagStack.size()==0) return false;
        return Tag.childrenAreDataElements(((TagStackEntry)tagStack.get(tagStack.size()-1)).tag);
    }

    private MXMLItem maybeInsertDefaultProperty(MXMLItem parent, XMLName childTagName) {
    	if (getReferenceParent(parent) instanceof IComponentInstance) {
    		IComponentInstance ciParent = (IComponentInstance) getReferenceParent(parent);
    		if (!ClassManager.hasProperty(childTagName, ciParent, context)) {
    			String defaultPropertyName = ciParent.getDefaultPropertyName();
    			// Root components never get an inserted default-property wrapper.
    			if ((defaultPropertyName!=null) && (!ciParent.isRoot())) {
    				MXMLItem propertyTag = new DefaultProperty();
    				propertyTag.setName(new XMLName(childTagName.getXmlNamespace(),
    												defaultPropertyName)
    						);
    				parent.doAddItem(propertyTag);
    				// Pushed as virtual so endElement removes it together with the real child.
    				tagStack.add(new TagStackEntry(propertyTag, activePrefixes.size(), true));
    				parent = propertyTag;
    			}
    		}
    	}
    	return parent;
    }

    private static XMLName arrayTagName = new XMLName("http://www.adobe.com/2006/mxml", "Array");
    
    /**
     * Return the passed-in parent, unless the passed-in parent needs a VirtualArray
     * inserted.  In that case, do the insert, and return the VirtualArray 
     */
    private MXMLItem maybeInsertVirtualArray(MXMLItem parent, XMLName childTagName) {
        // We need an Array tag if the parent is a property whose own parent is a Component Instance
        // that declares this property with the short type "Array".
    	IMXMLItem refParent = getReferenceParent(parent);
    	IMXMLItem refParentParent = refParent==null?null:getReferenceParent(refParent.getParent());
    	
    	if ((refParent instanceof IProperty) && (refParentParent instanceof ComponentInstance)) {
            if (!childTagName.equals(arrayTagName)) { // Otherwise, we need no array: we *are* the array
            	ComponentInstance refParentParentCI = (ComponentInstance)refParentParent;
            	String type = ClassManager.getShortPropertyType(refParentParentCI.getName(), refParent.getName().getName(),context);
    			if ((type!=null) && type.equals("Array")) {
                    // We need to insert a VirtualArray tag.
                    VirtualArray arrayTag = new VirtualArray();
                    arrayTag.setName(arrayTagName);
                    parent.doAddItem(arrayTag);
                    tagStack.add(new TagStackEntry(arrayTag, activePrefixes.size(), true));
                    parent = arrayTag;
    			} else if ((type!=null) && type.equals("Object")) { // Special case: an Array can smush into {}
    				assert parent instanceof IProperty;
    				if (parent instanceof IProperty) {
    					Object value = ((IProperty)parent).getValue();
    					if (value instanceof IMXMLItem) {
    						assert !(value instanceof IArray);
                            VirtualArray arrayTag = new VirtualArray();
                            arrayTag.setName(arrayTagName);
                            arrayTag.doAddItem((MXMLItem)value);
                            parent.doReplaceValue(arrayTag);
                            tagStack.add(new TagStackEntry(arrayTag, activePrefixes.size(), true));
                            parent = arrayTag;
    					}
    				}
    			}
            }
        }
    	return parent;
    }
    
    private IMXMLItem getReferenceParent(IMXMLItem parent) {
    	if (tagStack.size()>0) {
	    	TagStackEntry root = ((TagStackEntry)tagStack.get(0));
	    	// Substitutes realRoot for the topmost tag when building part of a document, so
	    	// property lookups see the real owner.
	    	if (parent==root.tag) {
	    		if (realRoot!=null)	return realRoot;
	    	}
    	}
    	return parent;
    }
    static boolean isXMLNS(String nameSpaceName, String qName) {
    	
    	// Compares by reference, so only the same interned empty-string instance and "xmlns"
    	// literal match.
    	if ((nameSpaceName==IMXMLConstants.emptyString) &&
    		(qName.startsWith("xmlns:") || (qName=="xmlns") )
    	) {
    		return true;
    	}
    	return false;
    }
    
    
    /**
     * Read-only live view of a range of a list; it reflects later changes to the backing list.
     */
    private static class Slice extends AbstractList  {
        private List list;
        private int firstIndex;
        private int firstAfterIndex;
       
        Slice(List list, int firstIndex, int firstAfterIndex) {
            this.list = list;
            this.firstIndex = firstIndex;
            this.firstAfterIndex = firstAfterIndex;
        }
        public Object get(int index) {
            return list.get(index+firstIndex);
        }
        public int size() {
            return firstAfterIndex - firstIndex;
        }
        
    }
    
    private Tag makeTag(MXMLItem parent, XMLName tagFullName, int firstPrefix, Attributes attributes) {

        // Passes only the prefixes declared on this tag, from firstPrefix up to the current count.
        Tag tag = Tag.doNewChildTag(parent, tagFullName, null,
                new Slice(activePrefixes, firstPrefix, activePrefixes.size()),
                0,
                context,
                elementsAreData(),
                getReferenceParent(parent));
        tag.setOpenLtPos(m_locator.getLtPos());
        tag.setOpenGtPos(m_locator.getGtPos());

        // Add the tag's attribute properties.
        for (int i= 0; i<attributes.getLength(); i++) {
        	// Namespace declarations are kept as prefix mappings, not as attribute properties.
        	if (isXMLNS(attributes.getURI(i), attributes.getQName(i))) continue;
            AttributeProperty aProperty = new AttributeProperty();
            aProperty.doSetValue(attributes.getValue(i));
            aProperty.doSetName(new PrefixedXMLName(attributes.getURI(i), attributes.getLocalName(i), attributes.getQName(i)));
            tag.doAddAttribute(aProperty);
        }
        return tag;
    }
	public void startElement(String namespace, String localname, String qname, Attributes attributes) throws SAXException {
		// Put the tag on the stack of open tags.
		TagStackEntry parentEntry = tagStack.size()==0?null:(TagStackEntry)tagStack.get(tagStack.size()-1);
		MXMLItem parent = parentEntry!=null?parentEntry.tag:null;
        XMLName tagFullName = new PrefixedXMLName(namespace, localname, qname);
        int firstPrefix = parentEntry==null?0:parentEntry.numPrefixesDefined;
        MXMLItem realParent = null;
        // A sibling after an inserted default property or array may itself name a real property of
        // the component; then it attaches to the component directly.
        if (parent instanceof DefaultProperty) {
        	realParent = (MXMLItem) parent.getParent();
        }
        else if (parent instanceof VirtualArray) {
        	IMXMLItem grandParent = parent.getParent();
        	if (grandParent instanceof DefaultProperty) {
                realParent = (MXMLItem) grandParent.getParent();
        	}
        }
        if ((realParent instanceof IComponentInstance) && ClassManager.hasProperty(tagFullName, (IComponentInstance)realParent, context)) {
        	parent = realParent;
        }
        else {
            // Order matters: the default property is inserted first, then an array inside it if
            // its type needs one.
            parent = maybeInsertDefaultProperty(parent, tagFullName); // Modifies parent, possibly
            parent = maybeInsertVirtualArray(parent, tagFullName); // Modifies parent, possibly
            realParent = null;
        }
        Tag tag = makeTag(parent, tagFullName, firstPrefix, attributes);
		
		// The count recorded here lets the next child tag find where its own prefixes start.
		tagStack.add(new TagStackEntry(tag, activePrefixes.size(), false));
		// Only a tag without a parent becomes the build result.
		if (parent==null) {
            result = tag;
        }
	}
	public void endElement(String namespace, String localname, String qName) throws SAXException {
		// Remove the virtual arrays
	    while (((TagStackEntry)tagStack.get(tagStack.size()-1)).virtual) {
	        tagStack.remove(tagStack.size()-1);
	    }
	    // Remove the tag
	    Tag tag = (Tag)((TagStackEntry)tagStack.get(tagStack.size()-1)).tag;
	    tag.endElement(context);
	    tag.setCloseLtPos(m_locator.getLtPos());
	    tag.setCloseGtPos(m_locator.getGtPos());
	    tag.setHasText(true);
	    tagStack.remove(tagStack.size()-1);
	    // A component whose only content is text has that text moved into its default property.
	    if ((tag instanceof ComponentInstance) && !tag.canHaveCharacterData()
	            && tag.getChildElements().size()==0 && tag.getVirtualItems().size()==0
	            && tag.getCharacterData().length()>0) {
	        maybeSetDefaultStringProperty((ComponentInstance) tag);
	    }
	}
    /**
     * Tells whether, once we've detected a text node belongs to a default property of the
     * given CI tag, and that ClassManager thinks this is, sure enough,
     * the default property, the given DP tag should actually *be* the
     * default property.  This is not so in the case of empty
     * text, or data-binding expression-only text, unless the default
     * property's CI has a [CollapseWhitespace] tag added to that default
     * property.
     */
    static boolean isDefaultStringPropertyOK(ComponentInstance ci, DefaultProperty dp) {
        String value = dp.getStringValue();
        // Binding expressions are never treated as the default string value.
        if (ModelUtils.isDataBindingExpression(value)) return false;
        if (value.length() > 0) return true;
        // Empty text is accepted only when that property is marked with CollapseWhiteSpace.
        return ci.hasAttribute(dp.getName().getName(), "CollapseWhiteSpace");
        
    }

    /**
     * If a tag for the default property is <b>not</b> already present,
     * add one, using our main character data as a value.  This may fail to add a property
     * for reasons described in isDefaultStringPropertyOK().
     */
    static void maybeSetDefaultStringProperty(ComponentInstance ciTag) {
        String defaultPropertyName = ClassManager.getDefaultPropertyName(ciTag);
        // Never replaces a default property that is already set.
        if ((defaultPropertyName != null) && ciTag.getProperty(defaultPropertyName)==null) {
            DefaultProperty propertyTag = new DefaultProperty();
            propertyTag.setName(new XMLName(ciTag.getName().getXmlNamespace(), defaultPropertyName));
            propertyTag.doSetValue(ciTag.getCharacterData());
            if (isDefaultStringPropertyOK(ciTag, propertyTag))  {
                ciTag.doAddItem(propertyTag);
            }
        }
    }
    
    /**
     * Return the last TagStackEntry that's for a non-virtual tag, or null if there isn't one yet
     */
    private TagStackEntry getLastTagEntry() {
    	for (int i = tagStack.size()-1; i>=0; i--) {
    		TagStackEntry te = (TagStackEntry) tagStack.get(i);
    		if (!te.virtual) return te;
    	}
    	// No non-virtual tag is currently open.
    	return null;
    }
	public void characters(char[] ch, int start, int len) {
		String text = new String(ch, start, len);
		// Text goes to the innermost real tag, skipping virtual wrappers.
		TagStackEntry te = getLastTagEntry();
		Tag t = (te!=null)?(Tag)te.tag:null;
		// Add the text to the main, original tag
        
		if (t!=null) {
			if (te.doAcceptCharacters) {
			    t.appendText(text);
			}
		}
        
	}

	public void startCDATA() throws SAXException {
		TagStackEntry te = getLastTagEntry();
		Tag t = (te!=null)?(Tag)te.tag:null;
		if (t!=null) {
			// The first CDATA drops text read before it; after each CDATA ends, later plain text
			// is ignored.
			if (!te.hasCDATA) { // This is the first CDATA section, we should wipe characters that appeared earlier
				t.doSetCharacterData("");
				te.hasCDATA = true;
			}
			te.doAcceptCharacters = true;
		} 
	}

	public void endCDATA() throws SAXException {
		TagStackEntry te = getLastTagEntry();
		Tag t = (te!=null)?(Tag)te.tag:null;
		if (t!=null) {
			te.doAcceptCharacters = false;
		}
	}
	public void endDTD() throws SAXException {}
	public void endEntity(String name) throws SAXException {}
    
	public void startDTD(String name, String publicId, String systemId) throws SAXException {}
	public void startEntity(String name) throws SAXException {}

	public void comment(char[] ch, int start, int length) throws SAXException {}
}
