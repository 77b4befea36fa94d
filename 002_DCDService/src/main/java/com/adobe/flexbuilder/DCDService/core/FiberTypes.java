package com.adobe.flexbuilder.DCDService.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The names of the model's primitive types. "opaque" is not among them: it stands for the unknown
 * type.
 */
public class FiberTypes
{
	/**
	 * Unmodifiable, so every caller of getTypes shares this one list and none can add or remove a
	 * type name.
	 */
	private static final List<String> types = Collections.unmodifiableList(Arrays.asList(
			"boolean", "char", "date", "double", "float", "integer", "long", "string", "void", "blob")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	public static List<String> getTypes()
	{
		return types;
	}
}
