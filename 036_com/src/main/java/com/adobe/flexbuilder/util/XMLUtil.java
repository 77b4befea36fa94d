package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.editors.derived.utils.XMLUtils;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class to deal with string representations of XML nodes. 
 */
public class XMLUtil
{
	// Since we're not actually validating, we don't want the parser
	// to grab and validate against a DTD.
	private static EntityResolver emptyEntityResolver = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException
		{
			// Each external entity or DTD reference resolves to an empty XML declaration, so
			// parsing never reads the referenced resource.
			return new InputSource(new java.io.ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
		}
	};
	
	private static final String UTF8 = "UTF8"; //$NON-NLS-1$

	static public InputStream toInputStream( Document document ) throws CoreException
	{
		ByteArrayOutputStream out = toByteArrayOutputStream(document);

		ByteArrayInputStream in = new ByteArrayInputStream( out.toByteArray() );
		return in;

	}

	static public InputStream toInputStream(Document document, int indentLevel) throws CoreException
	{
		ByteArrayOutputStream out = toByteArrayOutputStream(document, indentLevel);
		
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		return in;
	}

	/**
	 * Returns the XML document in UTF-8 string format.
	 * 
	 * @param document XML document
	 * @return UTF-8 string representing the document
	 * @throws CoreException
	 */
	public static String toString(Document document) throws CoreException
	{
		ByteArrayOutputStream out = toByteArrayOutputStream(document);
		try
		{
			// The bytes were written as UTF-8 above, so they are decoded with the same charset.
			return out.toString(UTF8);
		}
		catch (UnsupportedEncodingException e)
		{
			GlobalLog.log("Error converting XML document to UTF-8 string", e); //$NON-NLS-1$
			// If the charset is unavailable, the failure is logged and an empty string is returned
			// instead of throwing.
			return ""; //$NON-NLS-1$
		}
	}

	static public Document toDocument( File file ) throws CoreException
	{
		// The default resolver keeps parsing from fetching any DTD.
		return toDocument(file, emptyEntityResolver);
	}
	
	static public Document toDocument( File file, EntityResolver entityResolver ) throws CoreException
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		// The message is built before parsing, so every failure reports the absolute path. A null
		// file throws a NullPointerException here instead of a CoreException.
		final String errorMes = "Couldn't parse the file: " + file.getAbsolutePath(); //$NON-NLS-1$
		try
		{
			builder = builderFactory.newDocumentBuilder();
			builder.setEntityResolver(entityResolver);
			doc = builder.parse( file );
		}
		catch ( ParserConfigurationException e )
		{
			throw FlexProjectCore.createCoreException( errorMes, e );
		}
		catch ( SAXException e )
		{
			throw FlexProjectCore.createCoreException( errorMes, e );
		}
		catch ( IOException e )
		{
			throw FlexProjectCore.createCoreException( errorMes, e );
		}

		return doc;
	}

	static public Document toDocument( InputStream contents ) throws CoreException
	{
		return toDocument(contents, emptyEntityResolver);
	}
	
	/**
	 * Parses an XML stream and returns the resulting Document object.
	 * 
	 * @param contents XML stream
	 * @param entityResolver Custom EntityResolver, or {@code null}
	 * @return Document
	 * @throws CoreException
	 */
	static public Document toDocument( InputStream contents, EntityResolver entityResolver ) throws CoreException
	{
		DocumentBuilder builder;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();

		Document document = null;
		try
		{
			builder = builderFactory.newDocumentBuilder();
			// A null resolver here leaves the parser's default entity handling in place.
			builder.setEntityResolver(entityResolver);
			document = builder.parse(contents);
		}
		catch (Exception e)
		{
			// Every parse failure from a stream is reported with the same generic message, and the
			// cause is kept.
			throw FlexProjectCore.createCoreException("Could not read XML document", e ); //$NON-NLS-1$
		}
		
		return document;
	}
	
	private static ByteArrayOutputStream toByteArrayOutputStream(Document document)
			throws TransformerFactoryConfigurationError, CoreException
	{
		// The single-argument overloads always indent by two spaces.
		return toByteArrayOutputStream(document, 2);
	}

	private static ByteArrayOutputStream toByteArrayOutputStream(Document document, int indentLevel)
			throws TransformerFactoryConfigurationError, CoreException
	{
		// 512 is only the starting buffer size; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(512);

		Transformer transformer;

		TransformerFactory factory = TransformerFactory.newInstance();
		try
		{
			// The indent width is set both here and through the indent-amount output properties
			// below, so it takes effect whichever of these settings the transformer provider
			// honors.
			factory.setAttribute("indent-number", new Integer(indentLevel)); //$NON-NLS-1$
		}
		catch ( IllegalArgumentException e)
		{
			// The provider doesn't support this attribute, so we'll just ignore the error here.
		}		
		
		try
		{
			transformer = factory.newTransformer();

			DOMSource source = new DOMSource( document );

			// The writer and the ENCODING property both name UTF8, so the encoding written in the
			// declaration matches the bytes produced.
			StreamResult result = new StreamResult( new OutputStreamWriter(out, UTF8) );
			transformer.setOutputProperty(OutputKeys.ENCODING, UTF8);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "" + indentLevel); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "" + indentLevel); //$NON-NLS-1$ //$NON-NLS-2$

			// Any failure inside the transform, including a NullPointerException, is rethrown as a
			// CoreException with the same message.
			if (source != null && result != null)
				transformer.transform(source, result);
		}
		catch (TransformerConfigurationException e )
		{
			throw FlexProjectCore.createCoreException("Could not encode properties",e ); //$NON-NLS-1$
		}
		catch ( TransformerException e)
		{
			throw FlexProjectCore.createCoreException("Could not encode properties",e ); //$NON-NLS-1$
		}
		catch (NullPointerException e)
		{
			throw FlexProjectCore.createCoreException("Could not encode properties",e ); //$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e) 
		{
			throw FlexProjectCore.createCoreException("Could not encode properties",e ); //$NON-NLS-1$
		}

		return out;
	}

	/**
	 * Converts a UTF-8 encoded XML document into a {@link Document} object.
	 * 
	 * Note: The document is parsed with the empty entity resolver, so no DTD
	 * is fetched.
	 * 
	 * @param xmlString
	 *            the string to be parsed
	 * @return Document
	 * @throws CoreException
	 *             Should there be a problem with the XML parser
	 * @see org.w3c.dom.Document
	 */
	public static Document toDocument(String xmlString) throws CoreException
	{
		byte[] bytes;
		try
		{
			// The string is encoded as UTF-8 bytes before parsing. If the string holds a
			// declaration naming another encoding, the parser follows that declaration.
			bytes = xmlString.getBytes(UTF8);
		}
		catch (UnsupportedEncodingException e)
		{
			GlobalLog.log("Error converting UTF-8 string to bytes", e); //$NON-NLS-1$
			// If encoding fails, an empty new document is returned instead, and that can itself be
			// null if no builder can be made.
			return newDocument();
		}
		return toDocument(new ByteArrayInputStream(bytes));
	}
	/**
	 * Returns a new Document object. Returns <code>null</code> if there is an error 
	 * creating a document builder.
	 * @return Document object.
	 */
	public static Document newDocument()
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

		DocumentBuilder builder = null;
		try
		{
			builder = builderFactory.newDocumentBuilder();
			// The returned document is empty, with no root element.
			return builder.newDocument();
		}
		catch (ParserConfigurationException e)
		{
			GlobalLog.log("XML parser could not be created", e); //$NON-NLS-1$
		}
		return null;
	}
	
    /**
     * Escapes an attribute value according to XMLUtils.escapeAttributeValue
     * 
     * @param val
     *            The value to be escaped
     * @return The string representing the attribute value
     */
    static public String escapeAttributeValue(final String val)
    {
    	// Each escape variant passes a different set of three flags to
    	// XMLUtils.escapeAttributeValue; escapeForFlashPlayer and escapeForNonEncoded each turn
    	// off one of them.
    	return XMLUtils.escapeAttributeValue(val, true, true, true);
    }
    
    /**
     * Escapes a {@link String} according to {@link XMLUtils#escapeCharacterData(String, boolean)}.
     * @param cdata
     * @return the escaped character data
     */
    static public String escapeCharacterData(final String cdata)
    {
    	return XMLUtils.escapeCharacterData(cdata, true);
    }
    
    /**
     * Escapes an attribute value according to the FlashPlayer escapes
     * 
     * @param val
     *            The value to be escaped
     * @return The string representing the attribute value
     */
	static public String escapeForFlashPlayer(final String val)
	{		
    	return XMLUtils.escapeAttributeValue(val, true, true, false);
	}
	
    /**
     * Escapes an attribute value for non-encoded output
     * 
     * @param val
     *            The value to be escaped
     * @return The string representing the attribute value
     */
	static public String escapeForNonEncoded(final String val)
	{		      	
    	return XMLUtils.escapeAttributeValue(val, true, false, true);
	}

    static public String unescape(String val)
    {
    	// A null value, or one without an ampersand, cannot hold an entity, so it is returned
    	// unchanged without any replacement passes.
    	if (val == null || !val.contains("&")) //$NON-NLS-1$
    		return val;
    	
    	// Each pattern is a regular expression, but none of these literals contain regex
    	// metacharacters, so they match as plain text.
    	val = val.replaceAll("&#xd;", "\r"); //$NON-NLS-1$ //$NON-NLS-2$
    	val = val.replaceAll("&#xa;", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    	val = val.replaceAll("&apos;", "'"); //$NON-NLS-1$ //$NON-NLS-2$
    	val = val.replaceAll("&quot;", "\""); //$NON-NLS-1$ //$NON-NLS-2$
    	val = val.replaceAll("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
    	val = val.replaceAll("&lt;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
    	val = val.replaceAll("&#x9;", "\t"); //$NON-NLS-1$ //$NON-NLS-2$
    	// &amp; must be replaced last. Otherwise "&amp;lt;" would become "&lt;" and then "<",
    	// decoding twice; in this order it yields the literal text "&lt;".
    	val = val.replaceAll("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
    	return val;
    }
	/**
	 * return a string of the namespace binding to output in XML
	 * 
	 * @param nameSpace
	 * @param classNameSpace
	 * @return namespace binding
	 */
	public static String getNamespaceBinding(String nameSpace, String classNameSpace)
	{
		assert(nameSpace != null);
		
		// A null namespace yields an empty string when assertions are disabled.
		if (nameSpace == null)
			return IXMLConstants.emptyString;
		
		StringBuilder result = new StringBuilder();
		result.append("xmlns"); //$NON-NLS-1$
		// With no prefix, this produces a default binding: xmlns="uri". With prefix "mx", it
		// produces xmlns:mx="uri".
		if (classNameSpace != null && classNameSpace.length() > 0) 
		{
			result.append(":"); //$NON-NLS-1$
			result.append(classNameSpace);
		}
		result.append("="); //$NON-NLS-1$
		result.append("\""); //$NON-NLS-1$
		result.append(nameSpace);
		result.append("\""); //$NON-NLS-1$
					
		return result.toString();
	}	

	/**
	 * returns prefixed attribute
	 * 
	 * @param attrName
	 * @param nameSpace
	 * @return
	 */
	public static String getPrefixedAttribute(String attrName, String nameSpace)
	{
		return getPrefixedName(attrName, nameSpace);
	}	

	/**
	 * returns prefixed attribute as a key value pair
	 * 
	 * @param attrName
	 * @param nameSpace
	 * @param attrValue
	 * @return
	 */
	public static String getPrefixedAttribute(String attrName, String nameSpace, String attrValue)
	{
		StringBuilder result = new StringBuilder();
		result.append(getPrefixedAttribute(attrName, nameSpace));
		result.append("=");	 //$NON-NLS-1$	
		result.append("\"");  //$NON-NLS-1$
		// Only the value is escaped; the name and prefix are inserted as given.
		result.append(escapeAttributeValue(attrValue));		
		result.append("\"");  //$NON-NLS-1$
		return result.toString();		
	}	

	/**
	 * returns prefixed tag name to output in XML
	 * 
	 * @param tagName
	 * @param nameSpace
	 * @return
	 */
	public static String getPrefixedTagName(String tagName, String nameSpace)
	{
		return getPrefixedName(tagName, nameSpace);
	}	
	
	private static String getPrefixedName(String tagName, String nameSpace)
	{
		assert(tagName != null);
		
		if (tagName == null)
			return IXMLConstants.emptyString;
		
		String finalName = tagName;
		// An empty or null prefix leaves the name unqualified: ("Button", "mx") gives "mx:Button",
		// while ("Button", "") gives "Button".
		if (nameSpace!=null && nameSpace.length() != 0)
			finalName = nameSpace + ":" + finalName; //$NON-NLS-1$
			
		return finalName;
	}
	
	/**
	 * Given a XML Node this method will give the inner contents recursively of all its children.
	 * Basically This method returns the XML contents without tags.
	 *  
	 * @param node - XML node
	 * @return inner contents
	 */
	public static String getInnerText(Node node) 
	{
		StringBuffer sb = new StringBuffer();
		buildInnerText(node, sb);
		return sb.toString();
	}
	
	private static void buildInnerText(Node node, StringBuffer sb) 
	{
    	// Recurses into elements in document order and appends text and CDATA, skipping comments
    	// and processing instructions. A null node throws.
    	for (Node child = node.getFirstChild();child != null;child = child.getNextSibling()) 
    	{
        	switch ( child.getNodeType() ) 
        	{
        		case Node.ELEMENT_NODE : 
        		{
        			buildInnerText(child, sb);
        			break;	
        		}
        		case Node.TEXT_NODE :
        		case Node.CDATA_SECTION_NODE :
        		{
        			sb.append(child.getNodeValue());
        			break;
        		}
        	}
    	}
	}
	
	/**
	 * Get the first child of node that is an element.
	 * This method should only be used if the caller knows that node
	 * contains only one child element and wants to traverse that.
	 * @param node
	 * @return the first child element or null
	 */
	public static Element getFirstChildElement(Node node)
	{
		Node sibling = node.getFirstChild();
		// Skips text, comments and other non-element nodes; returns null when no child element
		// exists.
		while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE)
			sibling = sibling.getNextSibling();
		return (Element)sibling;
	}

	/**
	 * Get the next sibling of node that is an element.
	 * This method should only be used if the caller knows that node
	 * has a sibling that is an element.
	 * @param node
	 * @return the first sibling element or null
	 */
	public static Element getNextSiblingElement(Node node)
	{
		Node sibling = node.getNextSibling();
		while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE)
			sibling = sibling.getNextSibling();
		return (Element)sibling;
	}

	/**
	 * Get the attribute of node with the given name.
	 * @param node
	 * @param attribute
	 * @return the attribute, or null if no attribute with the given name exists on the element
	 */
	public static String getAttribute(Node node, String attribute)
	{
		NamedNodeMap attributes = node.getAttributes();
		// Assumes the node has an attribute map. For non-element nodes, getAttributes returns null
		// and this line throws.
		Node attrNode = attributes.getNamedItem(attribute);
		if (attrNode != null)
			return attrNode.getNodeValue();
		return null;
	}
	
	/**
	 * Select the first node that matches 'xpath'
	 * @param node
	 * @param xpath
	 * @return the node that matches, or null
	 */
	public static Node selectSingleNode(Node node, String xpath)
	{
		NodeList list = selectNodes(node, xpath);
		// Only the first match in document order is returned, and null is returned when nothing
		// matches.
		if (list.getLength() > 0)
			return list.item(0);
		return null;
	}
	
	/**
	 * Select all the nodes that match 'xpath'. Note that this only implements a subset
	 * of XPath.
	 * 
	 * @param node
	 * @param xpath
	 * @return 
	 */
	public static NodeList selectNodes(Node node, String xpath)
	{
		// A leading slash gives an empty first entry: "/a/b" splits into "", "a", "b". A trailing
		// slash is dropped by split, so "a/" becomes just "a".
		final String[] parsedXpath = xpath.split("/"); //$NON-NLS-1$
		assert(parsedXpath.length > 0);
		
		// Main node is a special fake NodeList that contains only the starting node.
		NodeList nodeList = new NodeList() 
		{
			@Override
			public int getLength() 
			{
				return 1;
			}

			@Override
			public Node item(int index) 
			{
				if (index == 0)
					return node;
				throw new IndexOutOfBoundsException();
			}
		};
		
		return selectNodes(nodeList, parsedXpath, 0);
	}

	/**
	 * Select all the nodes that match the string in 'xpath'[startingXpathPosition], given a 
	 * node list 'startingNodes' that has already been selected.
	 * If this is the last xpath item, this returns the matching nodes; otherwise it calls itself 
	 * recursively, passing the matching nodes for 'startingNodes' and
	 * an incremented 'startingXpathPosition'.
	 * 
	 * Note that this only implements a subset of XPath.
	 * 
	 * @param startingNodes
	 * @param xpath an array of xpath node item strings
	 * @param startingXpathPosition the index into 'xpath' to start from
	 * @return 
	 */
	private static NodeList selectNodes(final NodeList startingNodes, final String[] xpath, int startingXpathPosition)
	{
		// xpath must not be empty. A null xpath fails at split, before this point.
		String xpathEntry = xpath[startingXpathPosition]; 
		assert(xpathEntry.length() > 0);
		
		final int startingNodesLength = startingNodes.getLength(); 
		
		List<Node> matchingNodes = new ArrayList<Node>();
		
		// The empty string, after we split it, matches everything. 
		NodeList nodeList;
		// An empty entry passes the current selection through unchanged, so the leading slash in
		// "/a" still starts the search from the given node.
		if (xpathEntry.length() == 0)
		{
			// This inner loop envelope will match everything
			nodeList = startingNodes;
		}
		else
		{
			// For each selected node
			for (int i = 0; i < startingNodesLength; i++)
			{
				Node node = startingNodes.item(i);
				
				// If we're starting with '@', then this should be an attribute selection
				if (xpathEntry.charAt(0) == '@')
				{
					String attributeName = xpathEntry.substring(1);
					
					// Match all attributes of 'node' that match 'attributeName'
					boolean isWildcard = attributeName.equals("*"); //$NON-NLS-1$
					NamedNodeMap attributes = node.getAttributes();
					if (attributes != null)
					{
						if (isWildcard)
						{
							int numAttributes = attributes.getLength();
							for (int j = 0; j < numAttributes; j++)
							{
								matchingNodes.add(attributes.item(j));
							}
						}
						else
						{
							Node attrNode = attributes.getNamedItem(attributeName);
							if (attrNode != null)
								matchingNodes.add(attrNode);
						}
					}
				}
				else
				{
					// We're just comparing this to child nodes.

					// Match child nodes of 'node' that match 'xpathEntry'
					boolean isWildcard = xpathEntry.equals("*"); //$NON-NLS-1$
					
					// For this node, match all children that match xpathEntry
					for (Element child = getFirstChildElement(node); child != null; child = getNextSiblingElement(child))
					{
						// Matching uses the full node name, including any prefix, so "ns:item"
						// matches only elements written with that same prefix.
						if (isWildcard || xpathEntry.equals(child.getNodeName()))
							matchingNodes.add(child);
					}
				}
			}
			nodeList = new NodeList() 
			{
				@Override
				public int getLength() 
				{
					return matchingNodes.size();
				}

				@Override
				public Node item(int index) 
				{
					return matchingNodes.get(index);
				}
			};
		}
		
		// If this is the last item, return the list of nodes we've found for this entry.
		if (startingXpathPosition == xpath.length - 1)
			return nodeList;
		
		// Otherwise continue traversing based on the next selector.
		return selectNodes(nodeList, xpath, startingXpathPosition + 1);
	}
	
	/**
	 * Find all of these parent's child nodes that are elements.
	 * @param parent
	 * @return a non-null list
	 */
	public static List<Element> getChildElements(Node parent)
	{
		List<Element> children = new ArrayList<Element>();
		// A null parent yields an empty list rather than an exception. Only direct children are
		// returned, not descendants.
		if (parent == null)
		{
			return children;
		}
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				children.add((Element)node);
			}
		}
		return children;
	}
	
	/**
	 * Converts a Document to an XML string.
	 * 
	 * @param factory DocumentBuilderFactory
	 * @param doc The document
	 * @param indentLevel Number of spaces to indent children
	 * @return An XML string without the XML declaration (<?xml?>). 
	 * @throws Exception
	 */
	public static String documentToString(DocumentBuilderFactory factory, Document doc, int indentLevel) throws Exception
	{
		DOMSource domSource = new DOMSource(doc);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Integer indLevel = new Integer(indentLevel);
		try
		{
			// The indent width is set on the supplied factory, not on the TransformerFactory used
			// here. An unsupported attribute is ignored.
			factory.setAttribute("indent-number", indLevel); //$NON-NLS-1$
		}
		catch ( IllegalArgumentException e)
		{
			// The provider doesn't support this attribute, so we'll just ignore the error here.
		}
		// The output has no XML declaration, so it can be embedded inside other XML text.
		transformer.setOutputProperty("omit-xml-declaration", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.setOutputProperty("method", "xml");//$NON-NLS-1$//$NON-NLS-2$
		transformer.setOutputProperty(OutputKeys.ENCODING, UTF8);
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", indLevel.toString());		 //$NON-NLS-1$
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", indLevel.toString());		 //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");		 //$NON-NLS-1$
		StringWriter sw = new StringWriter();		 
		StreamResult sr = new StreamResult(sw);
		transformer.transform(domSource, sr);
		return sw.toString();
	}		
}
