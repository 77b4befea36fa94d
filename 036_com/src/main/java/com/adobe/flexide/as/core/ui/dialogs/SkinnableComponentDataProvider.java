package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;

/**
 * Keeps only the visible components that are instances of the SkinnableComponent class.
 */
public class SkinnableComponentDataProvider extends VisibleComponentDataProvider {
	
	@Override
	protected ArrayList<IType> findTypes(IProject project) {
		ArrayList<IType> types = super.findTypes(project);
		
		// Removals are collected first, because removing from the list while the for-each loop
		// runs would throw ConcurrentModificationException.
		ArrayList<IType> removeTypes = new ArrayList<IType>();
		for (IType type : types)
		{
			if (!type.isInstanceOf("spark.components.supportClasses.SkinnableComponent")) //$NON-NLS-1$
			{
				removeTypes.add(type);
			}
		}
		
		if (!removeTypes.isEmpty())
		{
			types.removeAll(removeTypes);
		}
		
		return types;
	}
	
}
