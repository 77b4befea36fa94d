/*
 * Supplies an icon and a text label, base name plus language namespace, for MXML language tag
 * definitions, and null for any other element, so it can sit among the label providers that
 * MXMLCorePlugin.start adds it to.
 */
package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageTagDefinition;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MXMLLabelProvider extends LabelProvider
{
	@Override
	public Image getImage(Object element)
	{
		Image value = null;
		if (element instanceof IMXMLLanguageTagDefinition)
		{
			value = FlexImageDatabase.get("mxmlTag");
		}
		return value;
	}

	@Override
	public String getText(Object element)
	{
		String value = null;
		if(element instanceof IMXMLLanguageTagDefinition)
		{
			IMXMLLanguageTagDefinition def = (IMXMLLanguageTagDefinition)element;
			value = def.getBaseName() + " - " + def.getVersion().getLanguageNamespace();
		}

		return value;
	}
}
