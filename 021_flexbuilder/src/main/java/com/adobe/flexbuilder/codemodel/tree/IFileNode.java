/*
 * File-level scoped node, adaptable in the Eclipse sense, giving its path, package name, top-level
 * definitions and whether it has includes.
 */
package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

import org.eclipse.core.runtime.IAdaptable;

public interface IFileNode extends IScopedNode, IAdaptable
{
    public String getPath();
   
    public IDefinition[] getAllTopLevelDefinitions(boolean includeImplicitImports, 
    								  boolean addToTypeCache);
    
	public String getPackageNameForFile();

	/**
	 * @return true if the file includes other files
	 */
	public boolean hasIncludes();
}
