package com.adobe.flexbuilder.project;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * An AbstractXMLModel represents a structured XML model backed by an XML file
 */
public abstract class AbstractXMLModel
{
	/** The XML document */
	protected Document fDocument;
	
	/**
	 * Parse the document
	 *
	 * @param stream the InputStream to parse
	 * @exception FileReadException thrown if parsing failed
	 */
	protected abstract void parse(InputStream stream) throws FileReadException;
	
	
	/**
	 * Convenience method to find the single instance of an Element by tag name
	 */
	protected static Element getSingleElement(Document doc, String element)
	{
		// This matches at any depth, not only direct children. Zero matches, or more than one,
		// give null, so a duplicated tag reads as absent.
		NodeList nodeList = doc.getElementsByTagName(element);
		if (nodeList.getLength() == 1)
		{
			return (Element) nodeList.item(0);
		}
		return null;
	}
	
	protected static Element getSingleElement(Element node, String element)
	{
		NodeList nodeList = node.getElementsByTagName(element);
		if (nodeList.getLength() == 1)
		{
			return (Element) nodeList.item(0);
		}
		return null;
	}
	
	/**
	 * Null means the element is missing, is not unique, or has no text child.
	 */
	protected static String getValue(Element node, String elementName)
	{
		Element element = getSingleElement(node, elementName);
		if (element != null)
		{
			return getNodeText(element);
		}
		return null;
	}
	
	
	/**
	 * Convenience method get the text value of an Element
	 */
	protected static String getNodeText(Element e)
	{
		NodeList nodes = e.getChildNodes();
		if (nodes != null)
		{
			// Only the first text or CDATA child is returned, so text split by comments or mixed
			// CDATA is cut short, and leading whitespace nodes may be returned instead.
			for (int i = 0; i < nodes.getLength(); i++)
			{
				if (nodes.item(i).getNodeType() == Node.TEXT_NODE
						|| nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
				{
					Text text = (Text) nodes.item(i);
					return text.getData();
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * AbstractXMLModel.FileReadException is thrown when there is a problem reading a file 
	 */
	public static class FileReadException extends Exception
	{
		/**
		 * The value is fixed so the serialized form stays compatible between builds.
		 */
		private static final long serialVersionUID = 7515688677514531606L;
		public FileReadException(Throwable t)
		{
			super(t);
		}
	}
	
}
