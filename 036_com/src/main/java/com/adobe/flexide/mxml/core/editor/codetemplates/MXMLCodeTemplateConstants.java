/*
 * Holds the ids and descriptions of the MXML template context types, plus the attribute key and
 * the variable names that MXML templates resolve.
 */
package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;

public class MXMLCodeTemplateConstants extends ActionScriptCodeTemplateConstants
{
	/**
	 * Each id appends a suffix to the provider's template id; for example the general MXML context
	 * is that id followed by "mxml".
	 */
	public static String MX_COMPONENTS_CONTEXT_TYPE =  MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID + "mx_components"; //$NON-NLS-1$
	public static String SPARK_COMPONENTS_CONTEXT_TYPE = MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID + "spark_components"; //$NON-NLS-1$
	public static String MXML_ATTRIBUTE_CONTEXT_TYPE = MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID + "mxml_attribute"; //$NON-NLS-1$
	public static String MXML_CONTEXT_TYPE = MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID + "mxml"; //$NON-NLS-1$

	public static String MX_COMPONENTS_CONTEXT_TYPE_DESCRIPTION = "MX components"; //$NON-NLS-1$ 
	public static String SPARK_COMPONENTS_CONTEXT_TYPE_DESCRIPTION = "Spark components"; //$NON-NLS-1$
	public static String MXML_ATTRIBUTE_CONTEXT_TYPE_DESCRIPTION = "MXML attributes"; //$NON-NLS-1$
	public static String MXML_CONTEXT_TYPE_DESCRIPTION = "MXML"; //$NON-NLS-1$

	// Map containing prefix to namespace information 
	public static final String NAMESPACE_MAP = "namespace_map";

	// MXML Variables of the format ${*} where * is the variable you want to use.
	public static final String VARIABLE_TAG = "tag";
	/**
	 * The resolvers turn s, mx and fx into the prefixes the current document declares for the
	 * matching Spark, MX and 2009 language namespaces.
	 */
	public static final String VARIABLE_SPARK = "s";
	public static final String VARIABLE_MX = "mx";
	public static final String VARIABLE_FX = "fx";
}
