package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.utils.ISerializable;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;

public interface ICommentRef extends IDefinitionComment, ISerializable {

	/**
	 * Installs the decorator used when the comment is resolved.
	 */
	public void setDecorator(ICommentDecorator fDecorator);
	
	/**
	 * Binds the ref to its definition and project; resolving the comment depends on this call.
	 */
	public void setParent( IDocumentableDefinition def, ICompilerProject project );
	
	/**
	 * Throws away any processing and goes straight to the ASDocComment
	 * @param guard
	 * @return ASDocComment
	 */
	public ASDocComment getASDocComment(boolean inherit, RecursionGuard guard);
	
}
