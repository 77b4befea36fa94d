/*
 * Rename refactoring for accessors that forwards the rename-both choice to its processor.
 */
package com.adobe.flexide.refactoring.core;

/**
 * Refactoring for accessor rename.
 * 
 */
public class AccessorRenameRefactoring extends ASRenameRefactoring
{
	
	public AccessorRenameRefactoring(AccessorRenameProcessor processor) 
	{
		super(processor);
	}

	/**
	 * The cast relies on the processor being the AccessorRenameProcessor passed to the
	 * constructor.
	 */
	public void setRenameCompliment( boolean both ) 
	{
		((AccessorRenameProcessor)getProcessor()).setRenameCompliment( both );
	}
	
}
