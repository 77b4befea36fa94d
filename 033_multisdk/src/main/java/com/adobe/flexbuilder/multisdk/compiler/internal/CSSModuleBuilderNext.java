/*
 * Turns off runtime shared libraries for this builder's application build settings.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

public class CSSModuleBuilderNext extends ASApplicationBuilderNext
{

	public CSSModuleBuilderNext()
	{
	}

	@Override
	protected boolean useRuntimeSharedLibraries()
	{
		return false;
	}

}
