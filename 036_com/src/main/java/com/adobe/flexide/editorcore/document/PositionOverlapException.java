/*
 * Thrown by BasicFlexDocument when a new position overlaps a neighbour.
 */
package com.adobe.flexide.editorcore.document;

public class PositionOverlapException extends Exception {
	
	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;

}
