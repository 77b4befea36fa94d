package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.targets.ITarget;

/**
 * Extends the basic ActionScript application builder to compile the project into a Test SWC for processing by FlexUnit
 * 
 */
public class FlexUnitASApplicationBuilderNext extends ASApplicationBuilderNext
{
	/**
	 * Return target type.
	 * 
	 * @return target type
	 */
	@Override
	protected ITarget.TargetType getTargetType()
	{
		// The application builder here yields a SWC, not a SWF, so FlexUnit can process it.
		return ITarget.TargetType.SWC;
	}
}
