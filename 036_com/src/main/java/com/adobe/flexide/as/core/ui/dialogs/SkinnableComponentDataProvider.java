/*
 * Narrows the types found by VisibleComponentDataProvider to those that are instances of
 * spark.components.supportClasses.SkinnableComponent, each checked in its own compiler project.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;

public class SkinnableComponentDataProvider extends VisibleComponentDataProvider {
	
	@Override
	protected ArrayList<ITypeDefinition> findTypes(IProject project) {
		ArrayList<ITypeDefinition> types = super.findTypes(project);
		
		ArrayList<ITypeDefinition> removeTypes = new ArrayList<ITypeDefinition>();
		for (ITypeDefinition type : types)
		{
			if (!type.isInstanceOf("spark.components.supportClasses.SkinnableComponent", CodeModelSupport.findCompilerProjectForDefinition(type))) //$NON-NLS-1$
			{
				removeTypes.add(type);
			}
		}
		
		// Non-matching types are gathered first and removed afterwards, since removing from the
		// list inside the for-each loop would throw ConcurrentModificationException.
		if (!removeTypes.isEmpty())
		{
			types.removeAll(removeTypes);
		}
		
		return types;
	}
	
}
