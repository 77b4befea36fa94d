package com.adobe.flexbuilder.ajaxbridge.nodes;

import org.apache.flex.compiler.definitions.IDefinition;

/**
 * SVariable
 */
public class SVariable extends SMember {
	
	/**
	 * @param source
	 */
	public SVariable(IDefinition source, SAbstractNode parent) {
		// Type is derived from the IVariableDefinition source by the base constructor.
		super(source, parent);
	}
}
