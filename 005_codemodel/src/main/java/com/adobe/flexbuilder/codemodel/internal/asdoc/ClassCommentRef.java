/*
 * Comment ref for a class that can hand over the comment of its base class when inherited
 * documentation is needed. It resolves its own definition through the stored link, then asks the
 * project for the base class and that class's comment ref.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

public class ClassCommentRef extends BaseCommentRef implements IInheritedCommentRef
{
	public ClassCommentRef(ICompilerProject project, IClassDefinition node)
	{
		super();
		this.fDefinitionLink = DefinitionLinkFactory.createLink(project, node);
		
		if (project != null)
		{
			this.fProject = project;
		}
		else
		{
			// With no project, only a log entry with a stack trace is made; fProject stays null,
			// so comment lookups on this ref return null.
			CMFactoryInternal.getWorkspace().log("Project data is stale for comment ref: " + node.getQualifiedName(), new Exception()); 
		}

	}

	public ICommentRef resolveInheritedRef(ICompilerProject project, RecursionGuard guard)
    {
    	IDefinition definition = fDefinitionLink.resolveLink();
        if (definition instanceof IClassDefinition)
        {
        	// The base class is resolved in the project passed in, not the stored one.
        	IClassDefinition classDefinition = ((IClassDefinition)definition).resolveBaseClass(project);
            
            // third clause is an optimization. if the base class is Object, we don't want to go
            // running off looking for a comment ref that won't exist.
        	if (!guard.isLoop(classDefinition) && (classDefinition != null) && 
                (classDefinition.getQualifiedName().compareTo("Object") != 0))
        		return (ICommentRef)ASDocUtils.getCommentForDefinition(project, classDefinition);
        }
        
        return null;
	}
}
