package com.adobe.flexbuilder.codemodel.internal.common;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.common.IASIdentifierAnalyzer;

import java.io.IOException;
import java.net.URL;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads the ActionScript keywords once from a bundled XML resource and answers identifier checks
 * against them.
 */
public class ASIdentifierAnalyzer implements IASIdentifierAnalyzer
{
	private SortedSet fKeywords;
	
	public ASIdentifierAnalyzer()
	{
		// Starts empty, so if the resource is missing or fails to parse, isKeyword always returns
		// false and getAllKeywords returns an empty array.
		fKeywords = new TreeSet();
		
		URL keywordURL = null;
		
		if ((keywordURL = CodeModelPlugin.getDefault().find(new Path("resources/ASKeywords.xml"))) != null)
		{
			try
			{
				// Building the parser
				DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
				// Whitespace-only and comment nodes are dropped, and text is coalesced, so each
				// keyword element gives one text node.
				parser.setIgnoringElementContentWhitespace(true);
				parser.setCoalescing(true);
				parser.setIgnoringComments(true);
				DocumentBuilder docBuilder = parser.newDocumentBuilder();
				
				// Actually parsing
				Document root = docBuilder.parse(keywordURL.openStream());
				
				// Getting elements
				NodeList elements = root.getElementsByTagName("keyword");
				
				// Move over the nodes
				for (int i = 0; i < elements.getLength(); i++)
				{
					NodeList children = elements.item(i).getChildNodes();
					
					for (int j = 0; j < children.getLength(); j++)
					{
						// Only the first text child of each keyword element is taken; any later
						// text in the same element is ignored.
						if (children.item(j).getNodeType() == Node.TEXT_NODE)
						{
							fKeywords.add(children.item(j).getNodeValue());
							
							// Breaking out of loop (stored keyword and moving on to the next node
							break;
						}
					}
				}
			}
			catch (SAXException e)
			{
				// Catch error, but not worrying about this for now
			}
			catch (IOException e)
			{
				// Catch error, but not worrying about this for now
			}
			catch (ParserConfigurationException e)
			{
				// Catch error, but not worrying about this for now
			}
			catch (FactoryConfigurationError e)
			{
				// Catch error, but not worrying about this for now
			}
		}
	}
	
	public synchronized boolean isKeyword(String identifier)
	{
		return fKeywords.contains(identifier);
	}
	
	public synchronized String[] getAllKeywords()
	{
		// The TreeSet keeps the array sorted, and it is a new array that callers may change
		// freely.
		return (String[]) fKeywords.toArray(new String[0]);
	}
	
	public synchronized int isValidFileName(String name, String extension)
	{
		return CMFactoryInternal.getResourceHandlerManager().isValidName(name, extension);
	}

	/**
	 * Letters, digits, '_' and '$' are accepted after the first character;
	 * Character.isLetterOrDigit also accepts non-ASCII letters and digits.
	 */
	public boolean isValidIdentifierPart(char ch)
	{
		if (Character.isLetterOrDigit(ch))
		{
			return true;
		}
		
		if (ch == '_' || ch == '$')
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Digits are rejected as the first character; for example "1a" is rejected while "_a" and "$a"
	 * are accepted.
	 */
	public boolean isValidIdentiferStart(char ch)
	{
		if (Character.isLetter(ch))
		{
			return true;
		}
		
		if (ch == '_' || ch == '$')
		{
			return true;
		}
		
		return false;
	}
}
