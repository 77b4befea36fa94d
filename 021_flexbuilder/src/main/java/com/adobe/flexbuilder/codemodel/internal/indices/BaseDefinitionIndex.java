/*
 * Base for indices that react to definition events. Every add and delete hook for classes,
 * interfaces, functions and variables does nothing here, so a subclass overrides only the kinds it
 * tracks. beforeReset stays abstract, so each concrete index must clear its own tables.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.project.IDefinitionListener;

public abstract class BaseDefinitionIndex extends BaseIndex implements IDefinitionListener
{
	abstract public void beforeReset();

	public void addClass(IClass classObj) {}

	public void deleteClass(IClass classObj) {}
		
	public void addInterface(IInterface interfaceObj) {}
	
	public void deleteInterface(IInterface interfaceObj) {}
	
	public void addFunction(IFunction functionObj) {}
	
	public void deleteFunction(IFunction functionObj) {}
	
	public void addVariable(IVariable variableObj) {}
	
	public void deleteVariable(IVariable variableObj) {}
}
