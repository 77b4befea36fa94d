package com.adobe.flexide.mxml.core.utils;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

import java.util.Comparator;

/**
 * Orders classes by their short name, then by their qualified name.
 */
public class IClassTypeComparator implements Comparator<IClass>
{
	public int compare(IClass c1, IClass c2)
	{
		int result = String.valueOf(c1.getName()).compareToIgnoreCase(String.valueOf(c2.getName()));
		if (result != 0)
			return result;
		return String.valueOf(c1.getQualifiedName()).compareTo(String.valueOf(c2.getQualifiedName()));
	}
}
