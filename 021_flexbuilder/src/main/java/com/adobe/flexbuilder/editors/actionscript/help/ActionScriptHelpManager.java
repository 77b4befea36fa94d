package com.adobe.flexbuilder.editors.actionscript.help;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition.DefinitionClassification;

/**
 * Maps ActionScript definitions to their pages in the language reference of the help plug-in:
 * the page of the defining type, with the anchor of the member on that page.
 */
public class ActionScriptHelpManager
{
	private static final String LANGREF_ROOT = "/com.adobe.flexbuilder.help/langref/"; //$NON-NLS-1$

	private static ActionScriptHelpManager fInstance;

	public static ActionScriptHelpManager Instance()
	{
		if (fInstance == null)
			fInstance = new ActionScriptHelpManager();
		return fInstance;
	}

	/**
	 * @param definingType qualified name of the type that defines the definition
	 * @param shortName name of the definition
	 * @param classification kind of the definition
	 * @return the help href, e.g. /com.adobe.flexbuilder.help/langref/mx/controls/Button.html#label,
	 * or null when there is no defining type
	 */
	public String getURLForDefinition(String definingType, String shortName, DefinitionClassification classification)
	{
		if (definingType == null || definingType.length() == 0)
			return null;
		String url = LANGREF_ROOT + definingType.replace('.', '/') + ".html"; //$NON-NLS-1$
		if (classification == null || classification == DefinitionClassification.CLASS_OR_INTERFACE || shortName == null)
			return url;
		if (classification == DefinitionClassification.FUNCTION)
			return url + "#" + shortName + "()"; //$NON-NLS-1$ //$NON-NLS-2$
		if (classification == DefinitionClassification.EVENT)
			return url + "#event:" + shortName; //$NON-NLS-1$
		if (classification == DefinitionClassification.EFFECT)
			return url + "#effect:" + shortName; //$NON-NLS-1$
		if (classification == DefinitionClassification.STYLE)
			return url + "#style:" + shortName; //$NON-NLS-1$
		return url + "#" + shortName; //$NON-NLS-1$
	}
}
