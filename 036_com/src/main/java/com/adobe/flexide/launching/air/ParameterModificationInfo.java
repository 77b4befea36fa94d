package com.adobe.flexide.launching.air;

/**
 * Where an edited launch parameter went: into the new parameters, into the edited ones, or into
 * the edited ones as the first edit of a standard parameter; and at which index of that list.
 */
public class ParameterModificationInfo
{
	/** The list a parameter belongs to. */
	public enum Type
	{
		STANDARD,
		NEW,
		EDITTED
	}

	private final Type type;
	/**
	 * An index in the list named by type; with STANDARD it is the standard parameter's position,
	 * or -1 when there is none.
	 */
	private final int locationIndex;

	public ParameterModificationInfo(Type type, int locationIndex)
	{
		this.type = type;
		this.locationIndex = locationIndex;
	}

	public Type getType()
	{
		return type;
	}

	public int getLocationIndex()
	{
		return locationIndex;
	}
}
