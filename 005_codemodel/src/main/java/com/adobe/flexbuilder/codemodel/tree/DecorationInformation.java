package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.common.ModifiersSet;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.tree.as.BaseDefinitionNode;
import org.apache.flex.compiler.internal.tree.as.metadata.BaseDefinitionMetaTagNode;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.ITypeNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagsNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;

import com.adobe.flexbuilder.codemodel.asdoc.ICommentSourceReference;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ICommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ITypeSourceRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.MetaTagCommentRef;

/**
 * This class contains information about where a definition's decorations (namespace, modifiers,
 * ASDoc comment and metadata) are located in its file.
 */
public class DecorationInformation
{
    /**
     * Points to the start of the earliest element belonging to the definition, including its
     * comment and metadata.
     */
    private int fSpanningStart;

    /**
     * if there is an explicit ASDoc comment, this contains the start and end of the comment. If
     * not, they return -1.
     */
    private int fCommentStart = -1, fCommentEnd = -1;

    /**
     * If we have an explicit comment which as far as we can tell has been assigned to a definition.
     */
    private boolean fHasExplicitComment = false;

    /**
     * If we have any metadata statements on this definition.
     */
    private boolean fHasMetaTags;

    /**
     * These range from the beginning of the namespace to the end of the namespace. Or -1.
     */
    private int fNamespaceStart = -1, fNamespaceEnd = -1;

    /**
     * If we have any modifiers on this definition.
     */
    private boolean fExplicitMods = false;

    /**
     * Whether there is a namespace attached or not.
     */
    private boolean fHasNamespace = false;

    /**
     * Decoration of a definition declared in source, read from its node in the project the
     * definition belongs to.
     */
    public DecorationInformation(IDefinition definition)
    {
        this(definition.getNode(), CodeModelSupport.findCompilerProjectForDefinition(definition));
    }

    /**
     * Only a BaseDefinitionNode gets namespace, modifier, comment and metadata details; a
     * BaseDefinitionMetaTagNode gets comment details only; other nodes get just their spanning
     * start. A null definition leaves the spanning start at 0 and all ranges at -1.
     */
    public DecorationInformation(IDefinitionNode definition, ICompilerProject project)
    {
        if (definition instanceof BaseDefinitionNode)
        {
            // Extract the namespace if we have it. Determine
            // the ranges for it if we have any. We assume that
            // -1 not being within the range means we don't have
            // a namespace.
            IExpressionNode nsNode = ((BaseDefinitionNode)definition).getNamespaceNode();
            // Both ends must be known; a namespace node with -1 at either end counts as absent,
            // and the namespace range stays -1.
            if (nsNode != null && nsNode.getStart() != -1 && nsNode.getEnd() != -1)
            {
                fHasNamespace = true;
                fNamespaceStart = nsNode.getStart();
                fNamespaceEnd = nsNode.getEnd();
            }

            // We test the start because that's all the node
            // gives us to use here to test whether we'll
            // have good information.
            //
            ModifiersSet mods = ((BaseDefinitionNode)definition).getModifiers();
            // Only a known start is checked. Modifiers whose start is -1 leave fExplicitMods false
            // even if the set holds modifiers.
            if (mods != null && mods.getStart() != -1)
            {
                fExplicitMods = mods.hasModifiers();
            }

            fHasExplicitComment = ((BaseDefinitionNode)definition).hasExplicitComment();
            // Baseline for the span; the comment and metadata checks below can only lower it
            // through Math.min, never raise it.
            fSpanningStart = definition.getSpanningStart();
            // Now we have to see if we have a metatag or metatag list. If we do, we
            // go by it if its start is smaller.
            //
            fHasMetaTags = definition.getMetaTags() != null;
            
            // fHasExplicitComment can end up true while the comment range stays -1, when the
            // comment has no source position.
            if (fHasExplicitComment)
            {
                // The project is used only for this comment lookup.
                IDefinitionComment commentRef = ASDocUtils.getCommentForDefinition(project, definition.getDefinition());

                // There can be a comment but not have a range
                // value.
                //
                if (commentRef instanceof ICommentSourceReference
                        && ((ICommentSourceReference)commentRef).getStart() >= 0)
                {
                    // Move in if the comment starts earlier.
                    fSpanningStart = Math.min(fSpanningStart, ((ICommentSourceReference)commentRef).getStart());
                    // The range is recorded only for the definition's own comment; comments found
                    // on meta tags below move the span start but are not recorded here.
                    fCommentStart = ((ICommentSourceReference)commentRef).getStart();
                    fCommentEnd = ((ICommentSourceReference)commentRef).getEnd();
                }
            }

            // By convention a start of -1 means "not found." In this
            // case we need to examine the set of metaTags to see
            // if they have a realistic start value to go with. If they do,
            // then move inwards.
            //
            if (fHasMetaTags && definition.getMetaTags().getSpanningStart() >= 0)
            {
                // Runs after the comment check, so the result is the earliest of node, comment and
                // metadata. For example, a node at 120, a comment at 80 and metadata at 95 give
                // 80.
                fSpanningStart = Math.min(definition.getMetaTags().getSpanningStart(), fSpanningStart);
                
                // Meta tags can have comments which are not attached to the
                // definition itself, so look in the meta tag(s) for the comment.
                //
                final IMetaTagsNode allTags = definition.getMetaTags();
                if (allTags.getChildCount() > 0)
                {
                    // Only the first meta tag is examined for a comment of its own; later tags
                    // contribute only through the metadata span start above.
                    if ( allTags.getChild(0) instanceof BaseDefinitionMetaTagNode)
                    {
                        // We pick up the comment here for the first tag.
                        //
                        if (((BaseDefinitionMetaTagNode)allTags.getChild(0)).hasExplicitComment())
                        {
                            final ICommentRef ref = ((ICommentRef)((BaseDefinitionMetaTagNode)allTags.getChild(0)).getASDocComment());

                            // There can be a comment but not have a range
                            // value.
                            //
                            if (ref instanceof ICommentSourceReference
                                    && ((ICommentSourceReference)ref).getStart() >= 0)
                            {
                                // Move in if the comment starts earlier.
                                fSpanningStart = Math.min(fSpanningStart, ((ICommentSourceReference)ref).getStart());
                            }
                        }
                    }
                    else if (definition instanceof ITypeNode)
                    {
                        // Search through the meta tag comment references of the type
                        // and update our start value if any of them starts earlier.
                        // 
                        final ICommentRef ref = (ICommentRef)((BaseDefinitionNode)definition).getASDocComment();
                        // For types, meta tag comment positions come from the type's ASDoc
                        // reference; positions below 0 mean unknown and are skipped.
                        if (ref instanceof ITypeSourceRef)
                        {
                            final MetaTagCommentRef[] metaTags = ((ITypeSourceRef)ref).getMetaTagSourceRefs();
                            for (int i = 0; i < metaTags.length; i++)
                            {
                                if (metaTags[i].getStart() >= 0)
                                {
                                    fSpanningStart = Math.min(fSpanningStart, metaTags[i].getStart());
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (definition instanceof BaseDefinitionMetaTagNode)
        {
            // A definition meta tag carries no meta tags of its own.
            //
            fHasMetaTags = false;
            // The namespace and modifier fields keep their -1 and false defaults for meta tag
            // nodes.
            fHasExplicitComment = ((BaseDefinitionMetaTagNode)definition).hasExplicitComment();
            fSpanningStart = definition.getSpanningStart();

            if (fHasExplicitComment)
            {
                final ICommentRef ref = (ICommentRef)((BaseDefinitionMetaTagNode)definition).getASDocComment();

                // There can be a comment but not have a range
                // value.
                //
                if (ref instanceof ICommentSourceReference && ((ICommentSourceReference)ref).getStart() >= 0)
                {
                    // Move in if the comment starts earlier.

                    fSpanningStart = Math.min(fSpanningStart, ((ICommentSourceReference)ref).getStart());
                    fCommentStart = ((ICommentSourceReference)ref).getStart();
                    fCommentEnd = ((ICommentSourceReference)ref).getEnd();
                }
            }
        }
        else if (definition != null)
        {
            // other definition nodes -- we only care about the start point
            fSpanningStart = definition.getSpanningStart();
        }
    }

    /**
     * Returns where additional lookup for some definition might begin.
     */
    public int getSpanningStart()
    {
        // Never later than the node's own spanning start; an earlier comment or metadata position
        // replaces it.
        return fSpanningStart;
    }

    /**
     * If we had an explicit comment block as far as we know.
     */
    public boolean hasExplicitComment()
    {
        return fHasExplicitComment;
    }

    /**
     * If we have meta tags on the item.
     */
    public boolean hasMetaTags()
    {
        return fHasMetaTags;
    }

    /**
     * Returns whether there is an attached namespace or not.
     */
    public boolean hasExplicitNamespace()
    {
        return fHasNamespace;
    }

    /**
     * If the namespace is attached, returns the start of the namespace else return -1.
     */
    public int getNamespaceStart()
    {
        return fNamespaceStart;
    }

    /**
     * If the namespace is attached, returns the end of the namespace else return -1.
     */
    public int getNamespaceEnd()
    {
        return fNamespaceEnd;
    }

    /**
     * If we have a comment, returns the start, else -1.
     */
    public int getCommentStart()
    {
        return fCommentStart;
    }

    /**
     * If we have a comment, returns the end, else -1.
     */
    public int getCommentEnd()
    {
        return fCommentEnd;
    }

    /**
     * If there are modifiers on this definition, return true here.
     */
    public boolean hasExplicitModifiers()
    {
        return fExplicitMods;
    }
}
