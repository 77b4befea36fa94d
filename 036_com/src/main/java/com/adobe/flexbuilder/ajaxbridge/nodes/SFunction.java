package com.adobe.flexbuilder.ajaxbridge.nodes;

import org.apache.flex.compiler.definitions.IDefinition;

/**
 * SFunction model
 */
public class SFunction extends SMember
{
	/**
	 * @param source
	 */
	public SFunction(IDefinition source, SAbstractNode parent) 
	{
		// Type is derived from the IFunctionDefinition source by the base constructor.
		super(source,parent);
	}

}
