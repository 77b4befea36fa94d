/*
 * Models a call or `new` expression as a member access with arguments; each argument carries
 * either a literal value or a nested call, and a flag marks instantiation.
 */
package com.adobe.flexide.as.core.code;

import java.util.Collection;

/**
 * An invocation of a Function.
 */
public interface IFunctionCallElement extends IMemberAccessElement
{
	interface IArgument
	{
		String getLiteralValue();
		
		IFunctionCallElement getFunctionCall();
	}
	
	void setArguments(Collection<? extends IArgument> arguments);
	
	void setInstantiation(boolean instantiation);
	
	Collection<? extends IArgument> getArguments();
	
	boolean isInstantiation();
	
	IArgument createLiteralArgument(String value);
	
	IArgument createFunctionCallArgument(IFunctionCallElement functionCall);
}
