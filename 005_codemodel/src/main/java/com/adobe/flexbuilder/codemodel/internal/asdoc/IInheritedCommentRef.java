/*
 * Marks a comment ref whose text comes from another definition; resolveInheritedRef returns the
 * ref of that source, or null when none is found.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.projects.ICompilerProject;

public interface IInheritedCommentRef extends ICommentRef
{
	public ICommentRef resolveInheritedRef( ICompilerProject project, RecursionGuard guard );

}
