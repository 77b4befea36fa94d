/*
 * Declares a function-call node in the code model tree, exposing its callee expression, function
 * name, argument expressions, and resolution to a function definition.
 */
package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;

public interface IFunctionCallExpressionNode extends IExpressionNode
{
	public boolean isNewExpression();

	/**
	 * @return the expression naming the called function
	 */
	public IExpressionNode getNameNode();
	
	public String getFunctionName();
	
	public IExpressionNode[] getParameters();
	
	/**
	 * The caller supplies the definition cache that resolution works against.
	 */
	public IFunction resolveCalledFunction( ASDefinitionCache asdc );
}
