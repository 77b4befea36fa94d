/*
 * Project listener that adds paired add and delete callbacks for classes, interfaces, functions
 * and variables; it redeclares beforeReset with the same signature it already inherits.
 */
package com.adobe.flexbuilder.codemodel.project;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;

public interface IDefinitionListener extends IProjectListener {

	void beforeReset();

	void addClass(IClass class1);

	void deleteClass(IClass class1);

	void addInterface(IInterface interface1);

	void deleteInterface(IInterface interface1);

	void addFunction(IFunction function);

	void deleteFunction(IFunction function);

	void addVariable(IVariable variable);

	void deleteVariable(IVariable variable);

}
