package com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The WDDX elements a deserializer accepts.
 */
public class ElementFactory
{
	/** Thrown for an element WDDX does not define. */
	public static class WddxElementCreationException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public WddxElementCreationException(String message)
		{
			super(message);
		}
	}

	/**
	 * Exact, case-sensitive element names. The set is built once and never changed.
	 */
	private static final Set<String> ELEMENTS = new HashSet<String>(new ArrayList<String>(Arrays.asList(
			"wddxPacket", "header", "data", "null", "boolean", "number", "string", "char", "dateTime", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"array", "struct", "var", "recordset", "field", "binary"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * @throws WddxElementCreationException when the name is no WDDX element
	 */
	public static void check(String elementName) throws WddxElementCreationException
	{
		// Only the name is checked here, not where the element stands. A null name is not in the
		// set, so it throws too.
		if (!ELEMENTS.contains(elementName))
			throw new WddxElementCreationException("Unknown WDDX element <" + elementName + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
