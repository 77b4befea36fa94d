/*
 * Callbacks sent around project resets, block operations and closing.
 */
package com.adobe.flexbuilder.codemodel.project;

public interface IProjectListener
{
	void beforeReset();
	
	void beforeBlockOperation();
	
	void afterBlockOperation();
	
	void beforeClose();
}
