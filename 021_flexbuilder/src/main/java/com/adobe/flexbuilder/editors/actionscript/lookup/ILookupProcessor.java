package com.adobe.flexbuilder.editors.actionscript.lookup;

/**
 * Gets the definition of a reference at an offset in the source code.
 */
public interface ILookupProcessor {
	
	/**
	 * This method returns the definition of the reference at the given offset 
	 * in the source code
	 * @param offset The offset in the source code
	 * @return The definition, or null if none is found
	 */
	public ASDefinition getDefinition(int offset);
}
