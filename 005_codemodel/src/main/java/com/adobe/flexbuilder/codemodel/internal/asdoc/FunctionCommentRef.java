/*
 * Comment reference for a function that finds where an inherited comment comes from.
 * resolveInheritedRef resolves the stored link and then tries, depending on the function, the
 * chain of overridden functions, the implemented interface function, or for a plain accessor its
 * counterpart and that counterpart's overrides. While a candidate's own comment is itself an
 * IInheritedCommentRef, the walk moves one step further up. The result is therefore the first
 * ancestor whose comment is its own. The recursion guard ends the search when it reports a loop.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

public class FunctionCommentRef extends BaseCommentRef implements IInheritedCommentRef
{
	/**
	 * Builds the link from the definition; the project field is assigned only when a project is
	 * given.
	 */
	public FunctionCommentRef( ICompilerProject project,IFunctionDefinition fnDefinition )
	{
		fDefinitionLink = DefinitionLinkFactory.createLink( project, fnDefinition );
		if( project != null )
			fProject = project;
	}
	
	public FunctionCommentRef( IDefinitionLink definitionLink, ICompilerProject project )
	{
		fDefinitionLink = definitionLink;
		fProject = project;
	}

	@Override
	public ICommentRef resolveInheritedRef( ICompilerProject project, RecursionGuard guard )
	{
		// The link must resolve to a function definition, since the cast and every later call
		// assume one.
		IFunctionDefinition fndef = (IFunctionDefinition)fDefinitionLink.resolveLink();
		
		IFunctionDefinition resolved;
		IAccessorDefinition accessor, aresolved;

		if( fndef.isOverride() )
		{
			resolved = fndef.resolveOverriddenFunction( project );
			// A loop reported by the guard ends the search with no inherited comment.
			if( guard.isLoop( resolved ) )
				return null; // loop back to ourselves, bail out...
			
			// now resolve down the hierarchy until we find an appropriate def...
			while( hasInheritedComment( resolved ) )
			{ 
				resolved = resolved.resolveOverriddenFunction( project );
				if( resolved == null )
					break;
			}
			
			// resolved is null only when the override chain ran out; an overriding function that
			// also implements an interface then falls back to the interface's comment.
			if( resolved != null )
				return (ICommentRef)ASDocUtils.getCommentForDefinition( project, resolved );
			
			if( fndef.isImplementation( project ) )
			{
				resolved = fndef.resolveImplementedFunction( project );
				if( resolved != null )
					return (ICommentRef)ASDocUtils.getCommentForDefinition( project, resolved );
			}
		}
		else if( fndef.isImplementation( project ) )
		{
			resolved = fndef.resolveImplementedFunction( project );
			if( resolved != null )
				return (ICommentRef)ASDocUtils.getCommentForDefinition( project, resolved );
		}
		else if( fndef instanceof IAccessorDefinition )
		{
			// An accessor with no override or implementation starts the search at its counterpart:
			// the getter for a setter and the setter for a getter.
			accessor = ((IAccessorDefinition)fndef).resolveCorrespondingAccessor( project );
			if( guard.isLoop( accessor ) )
				return null; // came back from an overridden function
			
			aresolved = accessor;
			// Walks the counterpart's overrides while each comment is inherited, stopping at a
			// loop or at an override that is not an accessor; aresolved holds the last accessor
			// reached.
			while( hasInheritedComment( aresolved ) )
			{
				accessor = aresolved;
				resolved = accessor.resolveOverriddenFunction( project );
				if( guard.isLoop( accessor ) || !( resolved instanceof IAccessorDefinition ) )
					break;
				aresolved = (IAccessorDefinition)resolved;
				if( aresolved == null )
					break;
			}
			
			if( aresolved != null )
				return (ICommentRef)ASDocUtils.getCommentForDefinition( project, aresolved );
		}
		
		return null;
	}

	/**
	 * A null definition counts as having no inherited comment, which ends any walk that reaches
	 * the top of a chain; the lookup uses the stored project, not the caller's.
	 */
	private boolean hasInheritedComment( IFunctionDefinition def )
	{
		if( def == null )
			return false;
		IComment comment = ASDocUtils.getCommentForDefinition( fProject, def );
		if( comment instanceof IInheritedCommentRef )
			return true;
		return false;
	}
}
