package com.adobe.flexbuilder.monitors.network.util;

import java.io.Serializable;

/**
 * Base of the typesafe enumerations: each constant is an instance with a name, and two constants
 * of the same class with the same name are equal.
 */
public abstract class TypesafeEnum implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name must not be null, because equals and hashCode dereference it.
	 */
	private final String name;

	protected TypesafeEnum(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// The getClass test, unlike instanceof, makes constants of different subclasses unequal
		// even when their names match.
		if (obj == null || obj.getClass() != getClass())
			return false;
		return name.equals(((TypesafeEnum) obj).name);
	}

	@Override
	public int hashCode()
	{
		// This agrees with equals: equal constants have equal names and so equal hashes.
		return name.hashCode();
	}
}
