/*
 * Base for indices that discard their contents whenever any class or interface is added or
 * deleted, or before a reset, by calling the subclass's reset.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;

public abstract class TransientIndex extends BaseDefinitionIndex
{
	/**
	 * Subclass field initializers have not yet run when reset is called here, so reset must not
	 * depend on them.
	 */
	public TransientIndex()
	{
		reset();
	}
	
	protected abstract void reset();
	
	public void addInterface(IInterface interfaceObj)
	{
		reset();
	}
	
	public void deleteInterface(IInterface interfaceObj)
	{
		reset();
	}
	
	public void addClass(IClass classObj)
	{
		reset();
	}

	public void deleteClass(IClass classObj)
	{
		reset();
	}
	
	public void beforeReset()
	{
		reset();
	}
}
