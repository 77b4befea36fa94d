package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 *
 * SetterNode represents a property setter in AS source code.
 *
 */
public class SetterNode extends AccessorNode
    implements IVariable
{
    /**
     * Constructor.
     * @param functionKeyword The token for the function keyword
     * @param setKeyword The token for the set keyword
     * @param nameNode The identifier node containing the property name
     */
    public SetterNode(ASToken functionKeyword, ASToken setKeyword, IdentifierNode nameNode)
    {
        super(functionKeyword, nameNode);

        if (setKeyword != null)
        {
            fSetKeywordNode = new KeywordNode(setKeyword);
        }
    }

    public SetterNode(ObjectInputStream anInputStream) throws IOException
    {
        super(anInputStream);
        // The set keyword is not stored in the cache, so a node read from a stream has none.
        fSetKeywordNode = null;
    }

    /**
     * @see NodeBase#setChildren
     */
    protected void setChildren()
    {
        addChildInOrder(fFunctionKeywordNode);
        // Child order follows source order: function, set, name, arguments, type, contents.
        addChildInOrder(fSetKeywordNode);
        addChildInOrder(fNameNode);
        addChildInOrder(fArgumentsNode);
        addChildInOrder(fTypeNode);
        addChildInOrder(fContentsNode);
    }

    /**
     * @param sharedMetaAttributes the shared metaAttribute node.
     */
    public void setSharedMetaAttributes(SharedMetaAttributes sharedMetaAttributes)
    {
        fSharedMetaAttributes = sharedMetaAttributes;
    }

    /**
     * fix up nodes after cache file read
     */
    protected void fixUpNodes()
    {
        // SharedMetaAttributes is not part of the tree; it is shared between the getter and setter
        // of the same property and is not read from the cache file, so it has to be recreated here.
        if (fSharedMetaAttributes == null)
        {
            // Built only when missing; building it also attaches this same instance to the
            // matching getter, so the pair share one object.
            fSharedMetaAttributes = new SharedMetaAttributes(this);
        }
        super.fixUpNodes();
    }

    /**
     * @return The token for this setter's set keyword. If there was no set keyword, no token exists and null is
     * returned.
     */
    public KeywordNode getSetKeywordNode()
    {
        return fSetKeywordNode;
    }

    public String getName()
    {
        return super.getName();
    }

    //////////////////////////////////
    // IVariable

    public String getVariableType()
    {
        // A setter's variable type is its first argument's type; with no arguments it is "".
        final IVariable[] arguments = getArguments();
        if (arguments.length > 0)
            return arguments[0].getVariableType();
        else
            return ""; // $NON-NLS-1$
    }

    /**
     * Resolve this variable's type expression to a single type.
     * @param cache The definition cache used for resolving
     * @return A type node from the type expression, or null if there was no valid type specified
     */
    public IType resolveVariableType(ASDefinitionCache cache)
    {
        assert CMFactory.hasLockObject();

        // AccessorNode's override gives only the application root class for the special
        // "application" accessor (never the declared return type); otherwise the first argument's type
        final IType type = super.resolveReturnType(cache);
        if (type != null)
            return type;

        final IVariable[] arguments = getArguments();
        if (arguments.length > 0)
        {
            final IDefinition definition = arguments[0].resolveVariableType(cache);
            if (definition instanceof IType)
                return (IType)definition;
        }

        return null;
    }

    /**
     * @return An enum representing the classification of the variable (member, parameter, local).
     */
    public VariableClassification getVariableClassification()
    {
        IScopedNode scopedNode = getScopeNode();
        IASNode node = (IASNode)scopedNode;

        // Classification depends on the parent of the scope node: class, interface or package
        // member, and anything else counts as local.
        if (node.getParent() instanceof ClassNode)
            return VariableClassification.CLASS_MEMBER;
        else if (node.getParent() instanceof InterfaceNode)
            return VariableClassification.INTERFACE_MEMBER;
        else if (node.getParent() instanceof PackageNode)
            return VariableClassification.PACKAGE_MEMBER;
        else
            return VariableClassification.LOCAL;
    }

    //////////////////////////////////
    // IModified

    /**
     * @see com.adobe.flexbuilder.codemodel.definitions.IModified#getMetaAttributes
     */
    public IMetaAttributes getMetaAttributes()
    {
        assert CMFactory.hasLockObject();

        // This may be null until fixUpNodes or a getter's SharedMetaAttributes has set it.
        return fSharedMetaAttributes;
    }

    public IMetaAttributes getRawMetaAttributes()
    {
        return fAttributesNode;
    }

    // => Protected data

    protected KeywordNode fSetKeywordNode; ///< The token for the set keyword

    protected SharedMetaAttributes fSharedMetaAttributes; ///< metaAttributes shared with the matching getter
}
