package com.adobe.flexbuilder.codemodel.common;

/**
 * The namespace prefixes declared in an MXML document ("mx" to
 * "http://www.adobe.com/2006/mxml"...), as the code model's documents hand them out. It is the
 * compiler's prefix map, which it can be given to and built from.
 */
public class PrefixMap extends org.apache.flex.compiler.common.MutablePrefixMap
{
	public PrefixMap()
	{
		super();
	}

	/**
	 * Takes over the prefixes of the given compiler map.
	 */
	public PrefixMap(org.apache.flex.compiler.common.PrefixMap map)
	{
		super(map);
	}

	/**
	 * A map holding just one prefix, such as "mx" and its namespace.
	 */
	public PrefixMap(String prefix, String namespace)
	{
		super(prefix, namespace);
	}

	public PrefixMap clone()
	{
		// Copied through addAll: the copy constructor of the compiler's map clones its argument,
		// which would call this method again.
		PrefixMap copy = new PrefixMap();
		copy.addAll(this);
		return copy;
	}
}
