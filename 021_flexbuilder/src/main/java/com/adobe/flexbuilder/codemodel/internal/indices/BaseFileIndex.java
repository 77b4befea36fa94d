/*
 * Base for indices driven by file node events: beforeNodeAdd and afterNodeDelete do nothing by
 * default, while each subclass must implement afterNodeAdd and beforeNodeDelete.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.project.IFileListener;
import com.adobe.flexbuilder.codemodel.project.INodeAddEvent;
import com.adobe.flexbuilder.codemodel.project.INodeDeleteEvent;

public abstract class BaseFileIndex extends BaseIndex implements IFileListener
{
	public void beforeNodeAdd(INodeAddEvent event) {}
	
	abstract public void afterNodeAdd(INodeAddEvent event);
	abstract public void beforeNodeDelete(INodeDeleteEvent event);
	
	public void afterNodeDelete(INodeDeleteEvent event) {}
}
