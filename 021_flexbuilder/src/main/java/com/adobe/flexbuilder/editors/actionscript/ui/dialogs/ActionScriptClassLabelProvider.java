/*
 * Labels code-model definitions in selection lists, giving each class or interface its icon and a
 * "name - package" text. It keeps no state and no listeners, so the listener and dispose methods
 * do nothing.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.dialogs;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ActionScriptClassLabelProvider implements ILabelProvider
{

	public Image getImage(Object element)
	{
		// The class branch excludes interfaces, so a definition that is both an IClass and an
		// IInterface gets the interface icon.
		if ((element instanceof IClass) && !(element instanceof IInterface))
		{
			return FlexImageDatabase.get("class"); //$NON-NLS-1$
		} else if (element instanceof IInterface)
		{
			return FlexImageDatabase.get("interface"); //$NON-NLS-1$
		} else
		{
			return null;
		}
	}

	public String getText(Object element)
	{
		if (element instanceof IDefinition)
		{
			return makeDisplayName((IDefinition) element);
		}
		return ""; //$NON-NLS-1$
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void dispose()
	{
	}

	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}

	/**
	 * Used by getText and public for other callers; name "Foo" in package "a.b" gives "Foo - a.b",
	 * and an empty package name shows the localized default-package text instead.
	 */
	public static String makeDisplayName(IDefinition element)
	{
		String clazz = element.getName();
		String pack = element.getPackageName();
		return clazz + " - " + //$NON-NLS-1$
			(pack.equals("") ? Messages.getString("OpenTypeDialog.defaultPackage") : pack); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
