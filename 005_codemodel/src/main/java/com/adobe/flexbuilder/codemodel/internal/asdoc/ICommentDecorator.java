/*
 * Contract for objects that transform a resolved ASDocComment before a comment ref hands it out;
 * setParent gives the decorator the ref it serves, as SWCCommentRef.setDecorator does.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.projects.ICompilerProject;

public interface ICommentDecorator
{
	public ASDocComment decorate( ASDocComment anASDocComment, ICompilerProject project, RecursionGuard guard );
	
	public void setParent( ICommentRef parent );
}
