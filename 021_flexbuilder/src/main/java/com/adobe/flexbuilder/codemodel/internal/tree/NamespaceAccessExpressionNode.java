/*
 * Represents a `ns::name` access and resolves it to a definition, storing results in the
 * ASDefinitionCache for this node and its operands. Resolution proceeds only when the left operand
 * is a NamespaceIdentifierNode, which the constructor makes of any identifier. Inside a member
 * access with a non-empty identifier on the right, the namespace is resolved first and becomes the
 * access rule for the name. Otherwise the expression is rewritten as a member access on `this`.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTokenTypes;
import com.adobe.flexbuilder.codemodel.internal.parsing.Location;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;

/**
 * NamespaceAccessExpressionNode represents a namespace-based dotted variable
 * access.
 * "namespace::identifier" or "identifier::identifier"
 */
public class NamespaceAccessExpressionNode extends OperatorExpressionNode
{
    /**
     * Constructor.
     */
    public NamespaceAccessExpressionNode(ExpressionNode namespace, ASToken operator,
            ExpressionNode identifier)
    {
        // An identifier on the left is replaced by a NamespaceIdentifierNode with the same name;
        // any other expression is kept unchanged.
        super(namespace instanceof IIdentifierNode ? new NamespaceIdentifierNode(((IIdentifierNode)namespace).getName()) : namespace, operator);
        setRight(identifier);
        
        // Copies the original operand's start, end and line onto the left node, so a replacement
        // node reports the source position of the node it replaces.
        fLeft.span(namespace.fStart, namespace.fEnd, namespace.getLine());
    }
    
    public IDefinition fillInDefinitionInformation(ASDefinitionCache definitionCache,
            IASScope scope, ASDefinitionFilter filter, IASNode resolutionContext)
    {
        // Only non-null results are stored below, so an expression that fails to resolve is
        // recomputed on each call.
        IDefinition definition = definitionCache.getDefinition(this);
        if(definition != null)
            return definition;
        
        IDefinition rightDefinition = null;
        
        // A left operand that is not a NamespaceIdentifierNode resolves to nothing:
        // rightDefinition stays null.
        if(fLeft instanceof NamespaceIdentifierNode)
        {
            if(getParent() instanceof MemberAccessExpressionNode && fRight instanceof IIdentifierNode &&
               ((IIdentifierNode)fRight).getName().length() > 0)
            {
                // The namespace name is looked up with an all-namespaces filter whose primary
                // access rule is private.
                ASDefinitionFilter nsFilter = ASDefinitionFilter.createAllNamespacesFilter(resolutionContext);
                nsFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.PRIVATE);
            
                IDefinition namespace = fLeft.fillInDefinitionInformation(definitionCache, scope, nsFilter, resolutionContext);
            
                // If the name does not resolve to a NamespaceNode, neither operand is resolved and
                // null is returned.
                if(namespace instanceof NamespaceNode)
                {
                    definitionCache.setDefinition(fLeft, namespace);
                
                    // True for `obj.ns::name`, where this node is the parent's right operand. The
                    // parent's left side is expected to be resolved in the cache already.
                    if(((MemberAccessExpressionNode)getParent()).getRight() == this)
                    {
                        // Grab the left-hand side of the access expression and figure out how it resolves based on the
                        // existing definition information that's already been calculated.
                        definition = definitionCache.getDefinition((ExpressionNode)((MemberAccessExpressionNode)getParent()).getLeft());
                    
                        // A variable is replaced by its resolved type, so members are searched on
                        // the type. For example, in `v.ns::x` with v typed as a class, x is looked
                        // up in that class.
                        if(definition instanceof IVariable)
                            definition = ((IVariable)definition).resolveVariableType(definitionCache);
                    
                        // Only membered definitions are searched; anything else leaves the name
                        // unresolved.
                        if(definition instanceof MemberedNode)
                        {
                            ASDefinitionFilter rightSideFilter = ASDefinitionFilter.createAllSymbolsFilter(resolutionContext);
                            rightSideFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespace)namespace));
                            rightDefinition = ((MemberedNode)definition).getMemberByName(((IIdentifierNode)fRight).getName(),
                                                                                         rightSideFilter, definitionCache);
                            definitionCache.setDefinition(fRight, rightDefinition);
                        }
                    }
                    else
                    {
                        // Here this node is the parent's left operand, so the name is resolved
                        // against a copy of the caller's filter narrowed to the resolved
                        // namespace.
                        ASDefinitionFilter rightSideFilter = new ASDefinitionFilter(filter);
                        rightSideFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespace)namespace));
                        rightDefinition = fRight.fillInDefinitionInformation(definitionCache, scope, rightSideFilter, resolutionContext);
                    }
                }
            }
            else
            {
                // resolve as a member access on 'this'
                MemberAccessExpressionNode maNode = new MemberAccessExpressionNode(new IdentifierNode(IASKeywordConstants.THIS), new ASToken(ASTokenTypes.TOKEN_OPERATOR_MEMBER_ACCESS, new Location(-1, -1, -1), "."), fRight);
                // This changes a copy of the caller's filter.
                ASDefinitionFilter thisFilter = new ASDefinitionFilter(filter);
                thisFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespace)fLeft.getDefinition(definitionCache)));
                rightDefinition = maNode.fillInDefinitionInformation(definitionCache, scope, thisFilter, resolutionContext);
            }
        }
        
        if(rightDefinition != null)
            definitionCache.setDefinition(this, rightDefinition);
        
        return rightDefinition;
    }
}
