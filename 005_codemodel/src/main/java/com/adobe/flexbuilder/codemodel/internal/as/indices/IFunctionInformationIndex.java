/*
 * Declares lookups from a function to the function it overrides and the one it implements, keyed
 * by the ID constant.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IFunctionDefinition;

public interface IFunctionInformationIndex
{
    public static final String ID = "FunctionInformation";
    
    public IFunctionDefinition getOverriddenFunction(IFunctionDefinition function);
    
    public IFunctionDefinition getImplementedFunction(IFunctionDefinition function);
}
