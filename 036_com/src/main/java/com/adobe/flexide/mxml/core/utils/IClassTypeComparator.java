package com.adobe.flexide.mxml.core.utils;

import org.apache.flex.compiler.definitions.IClassDefinition;

import java.util.Comparator;

/**
 * Orders classes by their short name, then by their qualified name.
 */
public class IClassTypeComparator implements Comparator<IClassDefinition>
{
	public int compare(IClassDefinition c1, IClassDefinition c2)
	{
		// String.valueOf turns a null name into "null" instead of throwing. Short names compare
		// ignoring case; the qualified name then breaks ties, case-sensitively.
		int result = String.valueOf(c1.getBaseName()).compareToIgnoreCase(String.valueOf(c2.getBaseName()));
		if (result != 0)
			return result;
		return String.valueOf(c1.getQualifiedName()).compareTo(String.valueOf(c2.getQualifiedName()));
	}
}
