/*
 * Models the MXML "id" attribute as one shared variable definition named "id", with the builtin
 * String type and the MXML_ID classification. getInstance builds that object on its first call.
 * The private constructor sets the type and wraps the definition in a TagInspectableAttribute
 * built around an Inspectable tag node in the "General" category. getTagAttribute returns that
 * wrapper. Neither path getter names a file; both return null.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.references.ReferenceFactory;
import org.apache.flex.compiler.internal.definitions.VariableDefinition;
import org.apache.flex.compiler.internal.tree.as.metadata.InspectableTagNode;
import org.apache.flex.compiler.internal.tree.as.metadata.MetaTagsNode;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;

/**
 * Singleton for representing the MXML "id" attribute.
 */
public class MxmlIdAttribute extends VariableDefinition
{
    /**
     * @return the singleton instance.
     */
    public static MxmlIdAttribute getInstance()
    {
        // The object is built on the first call, and every later call returns that same object.
        if (fInstance == null)
        {
            fInstance = new MxmlIdAttribute();
        }
        return fInstance;
    }

    @Override
    public IVariableDefinition.VariableClassification getVariableClassification()
    {
        return IVariableDefinition.VariableClassification.MXML_ID;
    }

    /**
     * Constructs the "id" attribute.
     */
    private MxmlIdAttribute()
    {
        super("id");
        // The type is set right after the name so that the wrapper made below sees a String-typed
        // definition.
        super.setTypeReference(ReferenceFactory.builtinReference(IASLanguageConstants.BuiltinType.STRING));
        InspectableTagNode inspectableAttributeNode = new InspectableTagNode();
        inspectableAttributeNode.setCategory("General");
        // The Inspectable node is added as a tag of a MetaTagsNode before the wrapper is made
        // around it.
        MetaTagsNode attributesNode = new MetaTagsNode();
        attributesNode.addTag(inspectableAttributeNode);
        // The meta tag is null and the type is String, not Boolean, so the wrapper's default
        // values come only from this node's allowed values.
        fAttribute = new TagInspectableAttribute(this, inspectableAttributeNode, null);
    }

    /**
     * @return an {@link ITagInspectableAttribute} model for this special attribute.
     */
    public ITagInspectableAttribute getTagAttribute()
    {
        return fAttribute;
    }

    @Override
    public String getContainingFilePath()
    {
        // The attribute is built in code, not read from a source, so there is no file path to
        // report.
        return null;
    }

    @Override
    public String getContainingSourceFilePath(ICompilerProject project)
	{
		return null;
	}
    
    /**
     * Singleton instance.
     */
    private static MxmlIdAttribute fInstance = null;

    /**
     * The cached {@link ITagInspectableAttribute} representing this attribute.
     */
    private TagInspectableAttribute fAttribute;
}
