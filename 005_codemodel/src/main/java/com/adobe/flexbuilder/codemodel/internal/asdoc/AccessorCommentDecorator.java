/*
 * Adjusts the ASDoc comment of a getter or setter after the base function decoration. It resolves
 * the paired accessor and, depending on which side is documented, may replace the comment with the
 * counterpart's: a setter takes the getter's comment unless that comment has @private, and a
 * getter marked @private takes the setter's. The result is then marked as not inherited, tagged
 * @read or @write when only one accessor exists, and stripped of tags that don't apply to a
 * property.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;

public class AccessorCommentDecorator extends FunctionCommentDecorator
{
    private enum AccessorAccess
    {
    	READ, WRITE, READ_WRITE
    };

    @Override
    public ASDocComment decorate(ASDocComment comment, ICompilerProject project, RecursionGuard guard)
    {
        // Base decoration runs first; if it yields null, the accessor handling below is skipped.
        ASDocComment newComment = super.decorate(comment, project, guard);

        if ((newComment != null) && (project != null) && (getDefinitionLink() != null))
        {
            IDefinition link = getDefinitionLink().resolveLink();
            if ((link != null) && (link instanceof IAccessorDefinition))
            {
                Object counterpart = null;
                // The counterpart is looked up in the project, so a getter without a matching
                // setter gets null here.
                if (link instanceof IGetterDefinition)
                	counterpart = ((IGetterDefinition)link).resolveSetter(project);
                else if (link instanceof ISetterDefinition)
                	counterpart = ((ISetterDefinition)link).resolveGetter(project);
                
                // For example, a getter with no setter becomes READ and a setter alone becomes
                // WRITE; a pair stays READ_WRITE.
                AccessorAccess type = AccessorAccess.READ_WRITE;
                if (counterpart == null)
                {
                	type = (link instanceof IGetterDefinition)
                	     ? AccessorAccess.READ
                	     : AccessorAccess.WRITE;
                }
                
                if (link instanceof IFunctionDefinition && (link instanceof ISetterDefinition))
                {
            		// a setter takes the getter's documentation unless the getter is private
                    if (counterpart != null)
                    {
                    	// The cast assumes the utility returns an ICommentRef for any definition.
                    	ICommentRef commentRef = (ICommentRef)ASDocUtils.getCommentForDefinition(project, 
                    		(IDefinition)counterpart);
                    	ASDocComment docComment = commentRef.getASDocComment(false, guard);
                        // Comparing links keeps a comment that points at this same definition from
                        // being used as its own source.
                        if ((docComment != null) && !docComment.fLink.equals(comment.fLink))
                        {
                        	ICommentTag privateTag = docComment.getTagByName("@private");
                        	if (privateTag == null)
                        	{
                                // If decorating the getter's comment yields null, the setter's
                                // comment is kept only when the definition it documents is a
                                // getter function.
                                ASDocComment inheritedComment = super.decorate(docComment, project, guard);
                                if (inheritedComment == null)
                                {
                                    IDefinition definition = newComment.resolveDecoratedDefinition();
                                    if ((!(definition instanceof IFunctionDefinition)) || 
                                        (!(definition instanceof IGetterDefinition)))
                                        newComment = null;
                                }
                                else
                                    newComment = inheritedComment;
                        	}
                        }
                    }
                }
                // in case of a private getter
                else if (link instanceof IGetterDefinition)
                {
                    ICommentTag privateTag = comment.getTagByName("@private");
                    if ((privateTag != null) && (counterpart != null))
                    {
                    	ICommentRef commentRef = (ICommentRef)ASDocUtils.getCommentForDefinition(project, 
                    		(IDefinition)counterpart);
                    	ASDocComment docComment = commentRef.getASDocComment(false, guard);
                        // A getter marked @private shows its setter's decorated comment instead.
                        newComment = super.decorate(docComment, project, guard);
                    }
                }

                if (newComment != null)
                {
                	// mark read-only or write-only accessors
                    newComment.setIsInherited(false);
                    if (type != AccessorAccess.READ_WRITE)
                        newComment.addTag(type == AccessorAccess.READ ? "@read" : "@write", new CommentTagValue(""));

                    // remove irrelevant docs
                    newComment.removeTag("@return");
                    if (link instanceof IGetterDefinition)
                        newComment.removeTag("@param");
                }
            }
        }
        return newComment;
    }
}
