/*
 * Labels table rows as "container - qualified name", drawing the qualified name in the qualifier
 * style; other elements take plain text from the tree provider but get empty styled text.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.search.ActionScriptMatch;

import org.eclipse.jface.viewers.StyledString;

public class TableSearchLabelProvider extends TreeSearchLabelProvider
{	
	@Override
	public String getText(Object element)
	{
		if(element instanceof ActionScriptMatch)
		{
			return ((ActionScriptMatch)element).getContainerName()+" - "+((ActionScriptMatch)element).getQualifiedName();
		}
		return super.getText(element);
	}
	
	@Override
	public StyledString getStyledText(Object element)
	{
		if(element instanceof ActionScriptMatch)
		{
			StyledString string = new StyledString();
			string.append(((ActionScriptMatch)element).getContainerName());
			string.append(" - ");
			string.append(((ActionScriptMatch)element).getQualifiedName(),StyledString.QUALIFIER_STYLER);
			return string;
		}
		return new StyledString();
	}
}
