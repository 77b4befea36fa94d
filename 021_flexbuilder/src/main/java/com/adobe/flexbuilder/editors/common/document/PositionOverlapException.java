package com.adobe.flexbuilder.editors.common.document;

/**
 * exception for a position overlap
 */
public class PositionOverlapException extends Exception
{
	/**
	 * Carries no message; the exception type alone signals that a new position overlaps a
	 * neighbour.
	 */
	private static final long serialVersionUID = 1L;
}
