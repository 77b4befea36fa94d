package com.adobe.flexide.mxml.core.utils;

import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.MXMLUtil;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple XML writer that records the ranges of the tags it writes and allows mixed content.
 *
 */
public class SimpleXMLWriter
{
    public static class TagRanges
    {
        public Range openRange = new Range();
        public Range closeRange = new Range();
    }
    
    /**
     * SimpleXMLWriter always works at the AS3 string-level, but there's lots of times where we need to 
     * get something in a certain format. This specifies the escaping requirements.
     *
     */
    public enum EscapingPolicy
    {
        /**
         * Passes the string through verbatim.
         */
        NONE,
        
        /**
         * Converts from FXG-string-converted-to-AS3-string to MXML-string-converted-to-AS3-string.
         * For example, " should be escaped in FXG and unescaped in MXML. But the AS3 string is the same
         * both before and after the conversion. This abstracts away the details of what's going in the
         * XML alone, requiring only the AS3 string value.
         */
        FXG_TO_MXML,
        
        /**
         * Inverse of FXG_TO_MXML
         */
        MXML_TO_FXG;
        
        /**
         * Does the conversion on the AS3 string.
         */
        public String adjust(String strAs3)
        {
            switch (this)
            {
                case NONE:
                default:
                    return strAs3;
                case FXG_TO_MXML:
                    return MXMLUtil.escapeMXMLStringValue(strAs3);
                case MXML_TO_FXG:
                    return MXMLUtil.unescapeMXMLStringValue(strAs3);
            }
        }
    }

    
    public SimpleXMLWriter(EscapingPolicy policy) throws IOException
    {
        m_writer = new MyStringWriter();
        m_writer.append(XML_PREFACE);
        m_writer.append(LINE_END);
        assert policy != null;
        mxmlEscaping = policy;
    }
    
    /**
     * Creates a writer without the XML preface, starting at the given base indent.
     * @param escaping
     * @param baseIndentCount
     * @throws IOException
     */
    public SimpleXMLWriter(EscapingPolicy escaping, int baseIndentCount) throws IOException
    {
        // The output starts with a line end but no XML declaration, for embedding inside a larger
        // document at the given depth.
        this.baseIndentCount = baseIndentCount;
        m_writer = new MyStringWriter();
        m_writer.append(LINE_END);
        assert escaping != null;
        mxmlEscaping = escaping;
    }
    
    public void defineInheritedNamespace(String prefix, String namespace)
    {
        if (inheritedNamespace2prefix == null)
        {
            inheritedNamespace2prefix = new HashMap<String,String>();
        }
        inheritedNamespace2prefix.put(namespace, prefix);        
    }
    
    /**
     * Returns a map from prefix to namespace for all the namespace defined at the current location.
     */
    public Map<String,String> getPrefixToNamespaceMap()
    {
        Map<String,String> result = new HashMap<String,String>();
        
        // Inherited namespaces 
        if (inheritedNamespace2prefix != null)
        {
            // Inherited entries go in first so that declarations on open tags override them for
            // the same prefix.
            for (Map.Entry<String, String> entry :inheritedNamespace2prefix.entrySet())
            {
                result.put(entry.getValue(), entry.getKey());
            }
        }
        
        // Namespaces defined on open tags.
        int i;
        int opencount = elementStack.size();
        // Outer elements are copied before inner ones, so the innermost declaration of a prefix
        // wins.
        for (i = 0; i < opencount; i++)
        {
            ElementStackItem esi = elementStack.get(i);
            if (esi.namespace2prefix != null)
            {
                for(Map.Entry<String, String> entry : esi.namespace2prefix.entrySet())
                {
                    result.put(entry.getValue(), entry.getKey());
                }
            }
        }

        return result;
    }
    
    /**
     * Declares a new namespace. Will be defined on the next tag in which it is used.
     */
    public void defineNamespace(String prefix, String namespace)
    {
        // If the namespace is already visible with this same prefix nothing is redeclared;
        // otherwise the declaration waits in the pending map until the next startElement.
        String namespacePrefix = findPrefix(namespace);
        if (namespacePrefix != null && namespacePrefix.equals(prefix))
        {
            return;
        }
        
        // A namespace hasn't been used, or has been used but defined with a different prefix.
        if (pendingNamespace2prefix == null)
            pendingNamespace2prefix = new HashMap<String,String>();
        pendingNamespace2prefix.put(namespace, prefix);
    }

    /**
     * Starts a new element.
     * @param namespace Namespace, or null if none
     * @param localPart Element local name
     */
    public void startElement(String namespace, String localPart) throws IOException
    {
        gotCharacters = false;
        maybeCloseStartedElement();
        ElementStackItem esi = new ElementStackItem();
        elementStack.add(esi);
        if(pendingNamespace2prefix != null)
        {
            // Pending declarations belong to this element only; clearing the pending map keeps
            // them from repeating on later siblings.
            esi.namespace2prefix = pendingNamespace2prefix;
            pendingNamespace2prefix = null;
        }

        String qName;
        // Qualification happens after the pending declarations are attached, so a namespace
        // declared just before this call resolves on this very tag.
        if (namespace != null)
            qName = calcQName(namespace, localPart);
        else
            qName = localPart;
        esi.qName = qName;
        doIndent();
        indentCount++;

        // The open tag's range starts at '<' after the indent, so leading tabs never fall inside
        // it.
        esi.tagRanges.openRange.setFirst(m_writer.getNextPosition());
        
        m_writer.append(OPEN);
        m_writer.append(qName);
        if (esi.namespace2prefix != null)
        {
            for (Map.Entry<String, String> entry : esi.namespace2prefix.entrySet())
            {
                m_writer.append(SPACE);
                m_writer.append(XMLNS);
                // An empty prefix is written as a default namespace, xmlns="...".
                if (entry.getValue().length() > 0)
                {
                    m_writer.append(COLON);
                    m_writer.append(entry.getValue());
                }
                m_writer.append(EQUAL);
                m_writer.append(QUOTE);
                m_writer.append(entry.getKey());
                m_writer.append(QUOTE);
            }
        }
        insideStartedElement = true;
        currentElementAttributes.clear();
    }

    
    public void startElement(String name) throws IOException
    {
        startElement(null, name);
    }

    /**
     * Adds an attribute to the current element.
     */
    public void addAttribute(String ns, String localPart, String strMXMLAttrValue) throws IOException
    {
        assert insideStartedElement;
        if (!insideStartedElement) return;

        // See if we already added this attribute. This allows us to silently ignore duplicates.
        String attrUniqueKey = ns + "/" + localPart;
        if (currentElementAttributes.contains(attrUniqueKey))
            return;
        currentElementAttributes.add(attrUniqueKey);
        
        m_writer.append(SPACE);
        m_writer.append(calcQName(ns, localPart));
        m_writer.append(EQUAL);
        m_writer.append(QUOTE);
        // The value is passed through the policy first and then XML-escaped, so the policy sees
        // the raw string value.
        m_writer.append(XMLUtil.escapeAttributeValue(this.mxmlEscaping.adjust(strMXMLAttrValue)));
        m_writer.append(QUOTE);
    }


    public TagRanges endElement() throws IOException 
    {
        return endElement(false);
    }
    
    /**
     * Ends an element.
     */
    public TagRanges endElement(boolean bForceCRLF) throws IOException
    {
        // The depth drops before closing so that the close tag lines up with its open tag.
        indentCount--;
        ElementStackItem item = topStack();
        // While still inside the start tag the element had no content and is written self-closed
        // as "<qName .../>".
        if (insideStartedElement)
        {
            m_writer.append(SLASH);
            // Range end is taken before '>' is written, so for a self-closed tag it covers "<qName
            // .../" but not the final '>'; the assert holds because at least "<" and "/" precede
            // it.
            item.tagRanges.openRange.setLast(m_writer.getNextPosition());
            assert item.tagRanges.openRange.getLength() > 0;
            m_writer.append(CLOSE);
            if (bForceCRLF || this._generateWhitespace)
                m_writer.append(LINE_END);
            insideStartedElement = false;
        }
        else
        {
            String strQName = elementStack.get(elementStack.size() - 1).qName;
            // After character data the close tag follows the text directly; indenting would add
            // tabs to the element's content.
            if (!gotCharacters)
                doIndent();
            item.tagRanges.closeRange.setFirst(m_writer.getNextPosition());
            m_writer.append(OPEN);
            m_writer.append(SLASH);
            m_writer.append(strQName);
            // The close range likewise spans "</qName" and excludes the trailing '>'.
            item.tagRanges.closeRange.setLast(m_writer.getNextPosition());
            assert item.tagRanges.closeRange.getLength() > 0;
            m_writer.append(CLOSE);
            if (bForceCRLF || this._generateWhitespace)
                m_writer.append(LINE_END);
            gotCharacters = false;
        }
        TagRanges result = item.tagRanges;
        // The stack is popped last, because topStack and the qName lookup above both rely on this
        // element being on top.
        elementStack.remove(elementStack.size() - 1);
        return result;
    }

    /**
     * Adds character data, escaping it using XMLUtil.
     */
    public void addCharacters(String text) throws IOException
    {
        addCharacters(text, true);
    }
    
    public void addCharacters(String textAs3, boolean escaping) throws IOException
    {
        if (insideStartedElement)
        {
            // Text closes a pending start tag with '>' but adds no line end, so the text sits
            // directly after the tag.
            currentTagRanges().openRange.setLast(m_writer.getNextPosition());
            assert currentTagRanges().openRange.getLength() > 0;
            m_writer.append(CLOSE);
            insideStartedElement = false;
        }
        textAs3 = this.mxmlEscaping.adjust(textAs3);
        String aboutToWrite = escaping ? XMLUtil.escapeCharacterData(textAs3) : textAs3;
        
        m_writer.append(aboutToWrite);
        gotCharacters = true;
    }
    
    public void addComment(String strComment) throws IOException
    {
        if (insideStartedElement)
        {
            currentTagRanges().openRange.setLast(m_writer.getNextPosition());
            assert currentTagRanges().openRange.getLength() > 0;
            m_writer.append(CLOSE);
            insideStartedElement = false;
        }
        m_writer.append(COMMENT_BEGIN);
        // Any "-->" in the text is changed to "--X>" so the comment cannot end early.
        m_writer.append(strComment.replaceAll("-->", "--X>"));
        m_writer.append(COMMENT_END);
        if (this._generateWhitespace)
            m_writer.append(LINE_END);
    }
    
    /**
     * Finishes the XML document.
     */
    public void close() throws IOException
    {
        assert !insideStartedElement;
        assert elementStack.size() == 0;
        // This writes one level less than the base indent, so text appended afterwards lines up
        // with the enclosing markup.
        if(baseIndentCount > 0)
        {
            baseIndentCount--;
            doIndent();
        }
    }

    /**
     * Returns the generated XML. We're done "writing" when this is called but you can still "write" 
     * after this (as "appending" to the end of the result).
     */
    public StringBuilder getStringBuilder()
    {
        return m_writer.builder;
    }

    /**
     * Returns the generated string.
     */
    public String getResultString()
    {
        return m_writer.builder.toString();
    }
    
    /**
     * Returns the generated UTF8-encoded string.
     */
    public byte[] getResultUTF8()
    {
        try {
            // Java accepts "UTF8" as a charset name, so this exception is not expected in
            // practice.
            return getResultString().getBytes(UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    
    public boolean getGenerateWhitespace()
    {
        return _generateWhitespace;
    }

    public void setGenerateWhitespace(boolean value)
    {
        _generateWhitespace = value;
    }

    public void setBaseIndent(int indentCount)
    {
        this.baseIndentCount = indentCount;
    }
    
    
    public int getElementNestingDepth()
    {
        return elementStack.size();
    }

    
    public void tryDefineNamespace(String attribName, String attributeValue)
    {
        String prefix = getNSPrefix(attribName);
        if (prefix != null)
        {
            defineNamespace(prefix, attributeValue);
        }
    }

    
    /**
     * If attribName is a namespace definition, this will return the prefix being defined.
     * null otherwise.
     */
    static public String getNSPrefix(String attribName)
    {
        // A bare "xmlns" declares the default namespace, given back as an empty prefix; names such
        // as "xmlns:" give null because at least one character must follow the colon.
        if (attribName.equals("xmlns"))
            return IXMLConstants.emptyString;
        Pattern pattern = Pattern.compile("xmlns:(.+)");
        Matcher m = pattern.matcher(attribName);
        if (m.matches())
            return m.group(1);
        return null;
    }

    public void enableTrace()
    {
        this.m_writer.trace = true;
    }

    private TagRanges currentTagRanges()
    {
        return topStack().tagRanges;
    }
    
    //-------------------------------
    // private methods
    //-------------------------------
    
    private class ElementStackItem
    {
        public Map<String, String> namespace2prefix;
        public String qName;
        public TagRanges tagRanges = new TagRanges();
    }
    
    private void maybeCloseStartedElement() throws IOException
    {
        if (insideStartedElement)
        {
            currentTagRanges().openRange.setLast(m_writer.getNextPosition());
            assert currentTagRanges().openRange.getLength() > 0;
            m_writer.append(CLOSE);
            if (this._generateWhitespace)
                m_writer.append(LINE_END);
            insideStartedElement = false;
        }
    }

    private String calcQName(String ns, String localPart) throws IOException
    {
        // Without a known, non-empty prefix the local name is used unqualified.
        String prefix = findPrefix(ns);
        // An empty prefix means a default namespace, so the name is written unqualified.
        if (prefix == null || prefix.length() == 0)
        {
            return localPart;
        }
        
        StringBuilder result = new StringBuilder();
        result.append(prefix);
        result.append(COLON);
        result.append(localPart);
        
        return result.toString();
    }

    /**
     * Returns null when the namespace is bound nowhere; inner elements shadow outer ones, and open
     * tags shadow inherited declarations.
     */
    private String findPrefix(String ns)
    {
        // Search the open elements from the innermost outwards.
        int opencount = elementStack.size();
        int i;
        for (i = opencount - 1; i >= 0; i--)
        {
            ElementStackItem esi = elementStack.get(i);
            if (esi.namespace2prefix != null)
            {
                String result = esi.namespace2prefix.get(ns);
                if (result != null)
                    return result;
            }
        }

        // Inherited
        if (inheritedNamespace2prefix != null)
        {
            String result = inheritedNamespace2prefix.get(ns);
            if (result != null)
                return result;
        }
                
        return null;
    }
    
    /**
     * Gets the top of the stack
     */
    private ElementStackItem topStack()
    {
        return elementStack.get(elementStack.size() - 1);
    }

    /**
     * Outputs tabs depending on the indent value.
     */
    private void doIndent() throws IOException
    {
       if (!this._generateWhitespace)
           return;
        
       // The tab count is the base indent plus the current nesting; with a base of 1 and two open
       // elements, three tabs are written.
       int indent = baseIndentCount + indentCount;
       for (int i = indent; i > 0; i--)
       {
           write(indentString);
       }
    }

    private void write(String text) throws IOException
    {
        m_writer.append(text);
    }

    private static final String LINE_END = System.getProperty("line.separator", "\n");
    private static final String OPEN = "<";
    private static final String CLOSE = ">";
    private static final String SLASH = "/";
    private static final String EQUAL = "=";
    private static final String QUOTE = "\"";
    private static final String COLON = ":";
    private static final String SPACE = " ";
    private static final String UTF8 = "UTF8";
    private static final String XMLNS = "xmlns";
    private static final String COMMENT_BEGIN = "<!--";
    private static final String COMMENT_END = "-->";
    private static final String XML_PREFACE = "<?xml version='1.0' encoding='UTF-8'?>";
    
    private static final String indentString = "\t";

    private static class MyStringWriter
    {
        public StringBuilder builder = new StringBuilder();
        
        public boolean trace = false;
        
        public void append(String str)
        {
            builder.append(str);
            if (trace)
                System.out.print(str);
        }
        
        /**
         * Positions are offsets into the builder, which include the preface, so ranges index
         * straight into the result string.
         */
        public int getNextPosition()
        {
            return builder.length();
        }
    }
    
    private MyStringWriter m_writer; 
    
    private int indentCount = 0;
    private int baseIndentCount = 0;
    private List<ElementStackItem> elementStack = new ArrayList<ElementStackItem>();
    private boolean insideStartedElement = false;
    private Map<String, String> pendingNamespace2prefix = null;
    private Map<String, String> inheritedNamespace2prefix = null; 
    private boolean gotCharacters = false;
    private boolean _generateWhitespace = true;
    private Set<String> currentElementAttributes = new HashSet<String>();
    
    private EscapingPolicy mxmlEscaping; 
}
