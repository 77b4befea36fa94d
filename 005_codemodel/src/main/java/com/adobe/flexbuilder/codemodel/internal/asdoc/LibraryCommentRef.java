/*
 * Comment ref for a definition that lives in a library. It holds a definition link retargeted to
 * the code-model project that matches the compiler project.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class LibraryCommentRef extends BaseCommentRef implements IASDocComment {

	public LibraryCommentRef( ICompilerProject project, IDefinition defInLibrary )
	{
		fProject = project;
		IDefinitionLink link = DefinitionLinkFactory.createLink( project, defInLibrary );
		
		// If the code-model project lookup or the retargeting throws, the link as first created is
		// kept. If link creation returns null, the link stays unset and isValidReference reports
		// false.
		try
		{
			if( link != null)
			{
				IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor( fProject );
				fDefinitionLink = DefinitionLinkFactory.retargetDefinitionLink( link, cmProject );
			}
		}
		catch( Exception e )
		{
			fDefinitionLink = link;
		}
	}

	public boolean isValidReference()
	{
		// A ref is usable only when it has both a link and a project.
		if( ( fDefinitionLink == null ) || ( fProject == null ) )
			return false;
		
		return true;
	}
	
}
