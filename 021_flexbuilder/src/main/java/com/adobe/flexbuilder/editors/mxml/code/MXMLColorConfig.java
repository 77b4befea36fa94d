/*
 * Holds a snapshot of the text styles for MXML syntax categories, each read from ColorConfig under
 * a fixed key when the object is built. getInstance creates that snapshot lazily on first use.
 * refresh always replaces it, so style changes made in ColorConfig show up only after refresh is
 * called. The getters return the values captured at construction.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.color.ColorConfig;
import com.adobe.flexide.editorcore.color.TextStyleSpec;

/**
 * Singleton configuration class that knows the user's preferred text style for
 * various types of text in the mxml editor.
 */
public class MXMLColorConfig
{
	private static final String ID_TAG = "CodeColor_MxmlTag"; //$NON-NLS-1$
	private static final String ID_COMPONENTTAG = "CodeColor_MxmlComponentTag"; //$NON-NLS-1$
	private static final String ID_COMMENT = "CodeColor_MxmlComment"; //$NON-NLS-1$
	private static final String ID_PROCINSTR = "CodeColor_MxmlProcessingInstruction"; //$NON-NLS-1$
	private static final String ID_STRING = "CodeColor_MxmlString"; //$NON-NLS-1$
	private static final String ID_DEFAULT = "CodeColor_MxmlDefault"; //$NON-NLS-1$
	private static final String ID_NAMESPACE = "CodeColor_MxmlNamespace"; //$NON-NLS-1$
	private static final String ID_CDATA = "CodeColor_MxmlCdata"; //$NON-NLS-1$
	private static final String ID_TAGTEXT = "CodeColor_MxmlTagText"; //$NON-NLS-1$
	private static final String ID_EVENTATTR = "CodeColor_MxmlEventAttr"; //$NON-NLS-1$
	
	/**
	 * Null until the first getInstance or refresh call.
	 */
	private static MXMLColorConfig instance; 
	public static MXMLColorConfig getInstance()
	{
		if (instance == null)
			refresh();
		return instance;
	}
	
	/**
	 * Callers still holding the old instance keep its old styles.
	 */
	public static void refresh()
	{
		instance = new MXMLColorConfig();
	}
		
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor reads from it.
	 */
	private ColorConfig colorConfig = ColorConfig.getInstance();
	
	private TextStyleSpec tagStyle, componentTagStyle, commentStyle, procInstrStyle, stringStyle, defaultStyle, namespaceStyle, cdataStyle, tagTextStyle, eventAttrStyle;
	/**
	 * Each style is looked up once; later changes in ColorConfig do not reach this instance.
	 */
	private MXMLColorConfig()
	{
		tagStyle = colorConfig.getTextStyle(ID_TAG);
		componentTagStyle = colorConfig.getTextStyle(ID_COMPONENTTAG);
		commentStyle = colorConfig.getTextStyle(ID_COMMENT);
		procInstrStyle = colorConfig.getTextStyle(ID_PROCINSTR);
		stringStyle = colorConfig.getTextStyle(ID_STRING);
		defaultStyle = colorConfig.getTextStyle(ID_DEFAULT);
		namespaceStyle = colorConfig.getTextStyle(ID_NAMESPACE);
		cdataStyle = colorConfig.getTextStyle(ID_CDATA);
		tagTextStyle = 				colorConfig.getTextStyle(ID_TAGTEXT);
		eventAttrStyle = 				colorConfig.getTextStyle(ID_EVENTATTR);
	}
	
	/**
	 * The getters return the objects stored by the constructor without looking them up again.
	 */
	public TextStyleSpec getTagStyle(){return tagStyle;}
	public TextStyleSpec getComponentTagStyle(){return componentTagStyle;}
	public TextStyleSpec getCommentStyle(){return commentStyle;}
	public TextStyleSpec getProcInstrStyle(){return procInstrStyle;}
	public TextStyleSpec getStringStyle(){return stringStyle;}
	public TextStyleSpec getDefaultStyle(){return defaultStyle;}
	public TextStyleSpec getNamespaceStyle(){return namespaceStyle;}
	public TextStyleSpec getCdataStyle(){return cdataStyle;}
	public TextStyleSpec getTagTextStyle(){return tagTextStyle;}
	public TextStyleSpec getEventAttrStyle(){return eventAttrStyle;}
}
