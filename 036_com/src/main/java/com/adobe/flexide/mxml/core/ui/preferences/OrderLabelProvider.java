/*
 * Displays each table element, which must be a String, as itself.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import org.eclipse.jface.viewers.LabelProvider;

class OrderLabelProvider extends LabelProvider
{
	public String getText(Object element)
	{
		return (String)element;
	}
}
