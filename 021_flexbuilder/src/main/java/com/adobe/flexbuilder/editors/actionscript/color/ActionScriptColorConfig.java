/*
 * Builds a lazily created singleton that holds the styles and character sets used to color
 * ActionScript source. Construction reads a coloring XML resource that sits beside the class and
 * walks its codeColoring/scheme element. For each entry it takes the value of the entry's id child
 * and looks up the matching style in the shared ColorConfig. The comment, string, type,
 * tag-property and ASDoc styles are fetched from ColorConfig by fixed ids instead. getInstance()
 * builds an instance only when none exists, while refresh() always replaces it. The getters hand
 * back the stored fields and collections themselves.
 */
package com.adobe.flexbuilder.editors.actionscript.color;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.color.ColorConfig;
import com.adobe.flexide.editorcore.color.TextStyleSpec;
import com.adobe.flexbuilder.editors.common.color.XMLData;
import com.adobe.flexbuilder.editors.common.color.XMLParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.Assert;

/**
 * @exclude
 * Loads color config settings by parsing files in the plugin and
 * referencing the global color config objects provided by the editors
 * plugin.
 *  
 *
 */

public class ActionScriptColorConfig
{	
	/**
	 * These ids are looked up in ColorConfig directly; the XML scheme does not name them.
	 */
	private static final String ID_COMMENT = "CodeColor_ActionscriptComment";
	private static final String ID_ASDOC = "CodeColor_ASDoc";
	private static final String ID_STRING = "CodeColor_ActionscriptString";
	private static final String ID_TYPE = "CodeColor_ActionscriptType";
	private static final String ID_TAGPROPERTY = "CodeColor_ActionscriptTagProperty";
	
	private static final String FILE_CODECOLORING = "ActionScriptCodeColoring.xml";
	
	/**
	 * Element names searched for under the scheme element; TAG_ID names the child whose text is
	 * the ColorConfig style id.
	 */
	private static final String TAG_BRACKETS = "brackets";
	private static final String TAG_CODECOLORING = "codeColoring";
	private static final String TAG_DEFAULTTEXT = "defaultText";
	private static final String TAG_ID = "id";
	private static final String TAG_KEYWORD = "keyword";
	private static final String TAG_KEYWORDS = "keywords";
	private static final String TAG_NUMBERS = "numbers";
	private static final String TAG_OPERATORS = "operators";
	private static final String TAG_METADATA = "metadata";
	private static final String TAG_SCHEME = "scheme";
	
	/**
	 * Public and non-final, so refresh() or any caller can replace it.
	 */
	public static ActionScriptColorConfig instance;

	private TextStyleSpec defaultStyle;

	/**
	 * Constructs the instance, which parses the XML, only on the first call or after the field has
	 * been set back to null.
	 */
	public static ActionScriptColorConfig getInstance()
	{
		if(ActionScriptColorConfig.instance == null)
		{
			ActionScriptColorConfig.refresh();
		}
		
		return ActionScriptColorConfig.instance;
	}
	
	/**
	 * Reparses the XML and re-reads every ColorConfig style; references obtained earlier still
	 * point to the old object.
	 */
	public static void refresh()
	{
		ActionScriptColorConfig.instance = new ActionScriptColorConfig();
	}
	
	/**
	 * Filled from the code model's keyword list, and only when the scheme has a keywords element.
	 */
	private HashSet reservedWords		= new HashSet();
	private TextStyleSpec reservedStyle;

	private TextStyleSpec numberStyle;

	private char[]		bracketChars;
	private TextStyleSpec bracketStyle;

	private char[]		operatorChars;
	private TextStyleSpec operatorStyle;

	private TextStyleSpec commentStyle;
	private TextStyleSpec stringStyle;
	private TextStyleSpec typeStyle;
	private TextStyleSpec tagPropertyStyle;
	private TextStyleSpec asDocStyle;

	private TextStyleSpec metadataStyle;

	/**
	 * Maps a keyword, taken from an element name without its "Keyword" suffix, to that element's
	 * style.
	 */
	private HashMap specialKeywordStyles = new HashMap();

	private ColorConfig colorMappings;	
	
	/**
	 * Private constructor; instances are created through refresh().
	 */
	private ActionScriptColorConfig()
	{	
		colorMappings = ColorConfig.getInstance();

		XMLParser parser = new XMLParser();
		// The resource name is resolved relative to this class's package.
		InputStream is = getClass().getResourceAsStream(FILE_CODECOLORING);
		
		XMLData coloringData = parser.parseInputStream(is);	
		
		translateColoringData(coloringData);	
	}

	/**
	 * Parses the root coloring data into the relevant color schemes. 
	 */
	private void translateColoringData(XMLData coloringData)
	{
		XMLData codeColoring = coloringData.getChildByNameId(TAG_CODECOLORING);
		// Without a codeColoring element and a scheme inside it, none of the style fields below
		// get set.
		Assert.isNotNull(codeColoring);
		if(codeColoring == null) return;
		
		XMLData schemeData = codeColoring.getChildByNameId(TAG_SCHEME);
		Assert.isNotNull(schemeData);
		if(schemeData == null) return;

		defaultStyle = getSpecForID(TAG_DEFAULTTEXT, schemeData);

		XMLData keywordsData = schemeData.getChildByNameId(TAG_KEYWORDS);
		if(keywordsData != null)
		{
			reservedStyle = getSpecForNode(keywordsData);
		
			// Only the style comes from the XML; the words themselves come from the code model's
			// identifier analyzer.
			String[] allKeywords = CMFactory.getASIdentifierAnalyzer().getAllKeywords();
			for(int i = 0; i < allKeywords.length; i++) reservedWords.add(allKeywords[i]);
		}
			
		Iterator schemeIterator = schemeData.getIterator();
		while(schemeIterator.hasNext())
		{		
			XMLData child = (XMLData) schemeIterator.next();
			
			// Example: a child named "superKeyword" has length 12, minus 7 for "Keyword", giving
			// the key "super".
			if (child.getName().endsWith("Keyword"))
			{
				String kwName = child.getName().substring(0, child.getName().length() - "Keyword".length());
				specialKeywordStyles.put(kwName, getSpecForNode((XMLData)child));
			}
		}	
		
		numberStyle = getSpecForID(TAG_NUMBERS, schemeData);

		XMLData bracketData = schemeData.getChildByNameId(TAG_BRACKETS);
		if(bracketData != null)
		{
			bracketStyle = getSpecForNode(bracketData);
			// Each character of the element's text becomes one bracket character; "()[]" gives
			// four entries.
			String bracketStr = bracketData.getValue();
			bracketChars = new char[bracketStr.length()];
			for(int i = 0; i < bracketStr.length(); i++) bracketChars[i] = bracketStr.charAt(i); 
		}

		XMLData operatorData = schemeData.getChildByNameId(TAG_OPERATORS);
		if(operatorData != null)
		{
			operatorStyle = getSpecForNode(operatorData);
			String operatorStr = operatorData.getValue();
			operatorChars = new char[operatorStr.length()];
			for(int i = 0; i < operatorStr.length(); i++) operatorChars[i] = operatorStr.charAt(i); 
		}
		
		metadataStyle = getSpecForID(TAG_METADATA, schemeData);

		// These styles follow the global ColorConfig settings, whatever the XML scheme contains.
		commentStyle = colorMappings.getTextStyle(ID_COMMENT); 
		stringStyle = colorMappings.getTextStyle(ID_STRING);
		typeStyle = colorMappings.getTextStyle(ID_TYPE);
		tagPropertyStyle = colorMappings.getTextStyle(ID_TAGPROPERTY);
		asDocStyle = colorMappings.getTextStyle(ID_ASDOC);
	}

	/**
	 * Returns null when the scheme has no child of that name, so the matching getter can return
	 * null.
	 */
	private TextStyleSpec getSpecForID(String tagName, XMLData schemeData)
	{
		XMLData tag = schemeData.getChildByNameId(tagName);
		if(tag != null) return getSpecForNode(tag);
		
		return null;
	}

	/**
	 * The tag must have an id child; that child's text is the key passed to
	 * ColorConfig.getTextStyle.
	 */
	private TextStyleSpec getSpecForNode(XMLData tag)
	{
		String id = tag.getChildByNameId(TAG_ID).getValue();
		return colorMappings.getTextStyle(id);
	}
	
	public TextStyleSpec getDefaultStyle()
	{
		return defaultStyle;
	}
	
	public HashSet getReservedWords()
	{
		return reservedWords;
	}
	
	public TextStyleSpec getReservedStyle()
	{
		return reservedStyle;
	}

	public TextStyleSpec getMetadataStyle()
	{
		return metadataStyle;
	}
	
	public char[] getBracketChars()
	{
		return bracketChars;
	}
	
	public TextStyleSpec getBracketStyle()
	{
		return bracketStyle;
	}
	
	/**
	 * Returns the internal map itself, keyed by keyword with its suffix removed.
	 */
	public Map getSpecialKeywordStyles()
	{
		return specialKeywordStyles;
	}
	
	public TextStyleSpec getNumberStyle()
	{
		return numberStyle;
	}

	public char[] getOperatorChars()
	{
		return operatorChars;
	}

	public TextStyleSpec getOperatorStyle()
	{
		return operatorStyle;
	}
	
	public TextStyleSpec getCommentStyle()
	{
		return commentStyle;
	}

	public TextStyleSpec getASDocStyle()
	{
		return asDocStyle;
	}
	
	public TextStyleSpec getStringStyle()
	{
		return stringStyle;
	}
	
	public TextStyleSpec getTypeStyle()
	{
		return typeStyle;
	}

	public TextStyleSpec getTagPropertyStyle()
	{
		return tagPropertyStyle;
	}
}
