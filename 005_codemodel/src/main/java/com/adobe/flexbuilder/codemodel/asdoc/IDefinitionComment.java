package com.adobe.flexbuilder.codemodel.asdoc;

import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

/**
 * Defines additional methods used to access addition information about ASDoc
 * comments
 */
public interface IDefinitionComment extends IComment {
    /**
     * Get the IDefinition that the comment describes.
     * 
     * @return The decorated IDefinition
     */
    IDocumentableDefinition resolveDecoratedDefinition();

    /**
     * Get a link to the definition this comment references.
     * 
     * @return The definition link
     */
    IDefinitionLink getDefinitionLink();

    /**
     * Get whether this is an inherited comment.
     * 
     * @return <code>true</code> if the comment is an inherited comment,
     *         otherwise <code>false</code>
     */
    boolean isInherited();

    /**
     * Look up an {in}directly referenced comment with the specified fully
     * qualified name.
     * 
     * @param fullyQualifiedPath The fully qualified path to the comment
     * @return The ASDoc comment of the IDefinition referenced by fullyQualifiedPath 
     */
    IDefinitionComment getReferencedComment(String fullyQualifiedPath);
}
