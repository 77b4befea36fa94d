package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.List;
import java.util.ListIterator;

/**
 * Provides the classes of a project that are instances of the given class (the class itself
 * included).
 */
public class SubClassDataProvider extends ClassAndInterfaceProvider
{
	// Qualified name of the class every listed type must be an instance of
	private String fSuperClassName;

	public SubClassDataProvider(String superClassName)
	{
		super(true, false);
		fSuperClassName = superClassName;
	}

	@Override
	protected List<ITypeDefinition> findTypes(IProject project)
	{
		List<ITypeDefinition> types = super.findTypes(project);

		ListIterator<ITypeDefinition> it = types.listIterator();
		while (it.hasNext())
		{
			ITypeDefinition type = it.next();
			if (!type.isInstanceOf(fSuperClassName, CodeModelSupport.findCompilerProjectForDefinition(type)))
				it.remove();
		}

		return types;
	}
}
