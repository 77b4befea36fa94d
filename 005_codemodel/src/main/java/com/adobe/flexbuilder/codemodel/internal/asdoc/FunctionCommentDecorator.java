/*
 * Decorates function comments ahead of the copy handling in CopyDecorator. An @inheritDoc tag
 * pulls in the comment of the overridden or implemented function. A function whose return type is
 * null, empty or void loses its @return tag. Every path ends in super.decorate, so copy references
 * are still processed afterward. A project and a parent definition link are both needed; without
 * them the class acts as CopyDecorator alone.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;

public class FunctionCommentDecorator extends CopyDecorator
{
	public ASDocComment decorate( ASDocComment anASDocComment, ICompilerProject project, RecursionGuard guard )
	{
		assert anASDocComment != null;
		
		if( ( project != null ) && ( getDefinitionLink() != null ) )
		{
			FunctionCommentRef ref = new FunctionCommentRef( getDefinitionLink(), project );
			
			// first, make sure that if a function definition references
			// other inherited tags, they get brought in.
			if( anASDocComment.getTagByName( "@inheritDoc" ) != null )
			{
				ICommentRef parent = ref.resolveInheritedRef( project, guard );
				if( parent != null )
				{
					ASDocComment docComment = parent.getASDocComment( true, guard );
					// The inherited comment is merged in first and the merged result then goes
					// through copy handling; the void-return step below is skipped on this path.
					if( docComment != null )
						return super.decorate( super.copyCommentFromTarget( anASDocComment, docComment, guard ), project, guard );
				}
			}
				
			IDefinition def = ref.resolveDecoratedDefinition();
			if( def instanceof IFunctionDefinition )
			{
				String type = ((IFunctionDefinition)def).getReturnTypeAsDisplayString();
				// A return type of "void", "" or null clones the comment and drops @return, while
				// a type of "String" falls through unchanged.
				if( ( type == null ) || ( type.length() == 0 ) || ( type.compareTo( "void" ) == 0 ) )
				{
					ASDocComment newComment = anASDocComment.clone();
					newComment.removeTag( "@return" );
					return super.decorate( newComment, project, guard );
				}
			}
		}
		
		return super.decorate( anASDocComment, project, guard );
	}
}
