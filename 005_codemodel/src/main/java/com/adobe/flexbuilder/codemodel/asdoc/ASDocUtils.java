/*
 * Finds the ASDoc comment for a compiler definition, returning it as an IDefinitionComment or
 * null. The public getCommentForDefinition first rejects unsupported definitions, then takes one
 * of two paths: a definition with a documentable source node is resolved through that node, and a
 * definition without one is resolved through its SWC file scope. When no written comment exists, a
 * class or function still gets a dynamic comment ref built from its definition. Each ICommentRef
 * returned by these paths gets a decorator chosen by kind: accessor, function, or copy.
 */
package com.adobe.flexbuilder.codemodel.asdoc;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.internal.definitions.DefinitionBase;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.scopes.SWCFileScopeProvider;
import org.apache.flex.compiler.internal.tree.as.ChainedVariableNode;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IAccessorNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IDocumentableDefinitionNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.metadata.IEffectTagNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.tree.metadata.IStyleTagNode;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.AccessorCommentDecorator;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ClassCommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.CopyDecorator;
import com.adobe.flexbuilder.codemodel.internal.asdoc.FunctionCommentDecorator;
import com.adobe.flexbuilder.codemodel.internal.asdoc.FunctionCommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ICommentDecorator;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ICommentRef;

public final class ASDocUtils
{
    // No Op
    private ASDocUtils()
    {
    }

    /**
     * Handles metadata tags. An attached comment is parented to the tag's definition and given a
     * copy decorator. Without one, an effect tag with a non-empty event name, or a style tag with
     * a format, type name or themes, gets a new empty ASDocComment. Every other case returns null.
     */
    private static IDefinitionComment getCommentForMetaTagDefinitionNode(ICompilerProject project, IDocumentableDefinitionNode node)
    {
        IASDocComment asDocComment = node.getASDocComment();
        if (asDocComment != null)
        {
            // This cast assumes the node's comment implements ICommentRef; any other
            // implementation throws ClassCastException.
            ICommentRef commentRef = (ICommentRef)asDocComment;

            commentRef.setParent((IDocumentableDefinition)node.getDefinition(), project);
            commentRef.setDecorator(new CopyDecorator());

            return commentRef;
        }
        // If there is no comment specified there may still be text in other attributes, such as Format or TypeName
        else if (node instanceof IEffectTagNode)
        {
            IEffectTagNode effectTag = (IEffectTagNode)node;

            if (effectTag.getEventName().isEmpty())
                return null;
            
            // This comment is returned with no parent and no decorator, unlike the
            // attached-comment branch above.
            ASDocComment docComment = new ASDocComment();

            return docComment;
        }
        else if (node instanceof IStyleTagNode)
        {
            IStyleTagNode styleTag = (IStyleTagNode)node;

            // For example, a style tag with a non-empty Format but no type name and no themes
            // still gets a comment.
            if (styleTag.getFormat().length() > 0 || styleTag.getTypeName().length() > 0 ||
                styleTag.hasThemes())
            {
                ASDocComment docComment = new ASDocComment();

                return docComment;
            }
        }

        // No dice.
        return null;

    }

    /**
     * Builds a comment ref only for class and function nodes and passes the node's definition. Any
     * other node gives null, so a variable with no written comment ends up with no comment.
     */
    private static ICommentRef getDynamicCommentRef(ICompilerProject project, IDocumentableDefinitionNode node)
    {
        if (node instanceof ICommonClassNode)
        {
            ICommonClassNode classNode = (ICommonClassNode)node;
            return new ClassCommentRef(project, classNode.getDefinition());
        }
        else if (node instanceof IFunctionNode)
        {
            IFunctionNode functionNode = (IFunctionNode)node;
            return new FunctionCommentRef(project, functionNode.getDefinition());
        }

        return null;
    }

    /**
     * The accessor test comes first, so an accessor node that also matches IFunctionNode gets the
     * accessor decorator and not the function one.
     */
    private static ICommentDecorator getCommentDecorator(IDocumentableDefinitionNode node)
    {
        if (node instanceof IAccessorNode)
            return new AccessorCommentDecorator();
        else if (node instanceof IFunctionNode)
            return new FunctionCommentDecorator();
        else
            return new CopyDecorator();
    }

    /**
     * Checks run in order: metadata tags, then parameters, then chained variables, then the node's
     * own comment, then the dynamic fallback.
     */
    private static IDefinitionComment getCommentForDefinitionNode(ICompilerProject project, IDocumentableDefinitionNode node)
    {
        if (node instanceof IMetaTagNode)
        {
            return getCommentForMetaTagDefinitionNode(project, node);
        }

        if (node instanceof IParameterNode)
        {
            return null;
        }

        // Sigh, this actually happens.
        if (node instanceof ChainedVariableNode)
        {
            // A chained variable uses the comment of its enclosing variable node. If there is no
            // such ancestor, it falls through to its own comment lookup below.
            IVariableNode varNode = (IVariableNode)node.getAncestorOfType(IVariableNode.class);
            if (varNode != null)
            {
                return getCommentForDefinitionNode(project, varNode);
            }
        }

        // Same cast assumption as for metadata tags: a non-null comment must implement
        // ICommentRef.
        ICommentRef commentRef = (ICommentRef)node.getASDocComment();
        if (commentRef != null)
        {
            // The parent is set before the decorator so the ref knows its definition and project.
            commentRef.setParent((IDocumentableDefinition)node.getDefinition(), project);
        }

        // With no written comment, a class or function still gets a generated ref. Any other node
        // yields null.
        if (commentRef == null)
        {
            ICommentRef dynamicCommentRef = getDynamicCommentRef(project, node);
            if (dynamicCommentRef != null)
            {
                dynamicCommentRef.setDecorator(getCommentDecorator(node));
            }
            return dynamicCommentRef;
        }
        else
        {
            commentRef.setDecorator(getCommentDecorator(node));
            return commentRef;
        }
    }

    /**
     * Definition-based counterpart of the node version, used on the SWC path where no source node
     * exists.
     */
    private static ICommentRef getDynamicCommentRef(ICompilerProject project, IDefinition def)
    {
        if (def instanceof IClassDefinition)
        {
            return new ClassCommentRef(project, (IClassDefinition)def);
        }
        else if (def instanceof IFunctionDefinition)
        {
            return new FunctionCommentRef(project, (IFunctionDefinition)def);
        }

        return null;
    }

    /**
     * Same precedence as the node version: the accessor check runs before the function check.
     */
    private static ICommentDecorator getCommentDecorator(IDefinition def)
    {
        if (def instanceof IAccessorDefinition)
            return new AccessorCommentDecorator();
        else if (def instanceof IFunctionDefinition)
            return new FunctionCommentDecorator();
        else
            return new CopyDecorator();
    }

    /**
     * Returns null for a null project, package definitions, applied vector definitions and any
     * definition that is not a DefinitionBase. Only DefinitionBase exposes the node and file scope
     * used below.
     */
    public static IDefinitionComment getCommentForDefinition(ICompilerProject project, IDefinition def)
    {
        if (project == null)
            return null;

        if (def instanceof IPackageDefinition)
            return null;

        if (def instanceof IAppliedVectorDefinition)
            return null;

        if (!(def instanceof DefinitionBase))
            return null;

        DefinitionBase defBase = (DefinitionBase)def;
        IDefinitionNode node = defBase.getNode();
        // A source-backed definition is resolved entirely through its node, and the SWC lookup
        // below is skipped.
        if (node instanceof IDocumentableDefinitionNode)
        {
            return getCommentForDefinitionNode(project, (IDocumentableDefinitionNode)node);
        }

        // Without a source node, the comment can only come from a SWC's ASDoc data
        ASFileScope containingFileScope = defBase.getFileScope();
        // The casts through Object let this check and the cast below compile however SWCFileScope
        // relates to ASFileScope. Any non-SWC scope returns null.
        if (!((Object)containingFileScope instanceof SWCFileScopeProvider.SWCFileScope))
        {
            return null;
        }

        SWCFileScopeProvider.SWCFileScope containingSWCScope = (SWCFileScopeProvider.SWCFileScope)(Object)containingFileScope;
        // The SWC scope gives back its stored comment for this definition. Unlike node comments,
        // it gets a decorator here but no setParent call.
        ICommentRef asDocBundleComment = (ICommentRef)containingSWCScope.getComment(project, defBase);
        if (asDocBundleComment != null)
        {
            asDocBundleComment.setDecorator(getCommentDecorator(def));
            return asDocBundleComment;
        }
        else
        {
            // A SWC definition with no stored comment gets a dynamic ref only if it is a class or
            // function, and null otherwise.
            ICommentRef dynamicCommentRef = getDynamicCommentRef(project, def);
            if (dynamicCommentRef != null)
            {
                dynamicCommentRef.setDecorator(getCommentDecorator(def));
            }
            return dynamicCommentRef;
        }

    }
}
