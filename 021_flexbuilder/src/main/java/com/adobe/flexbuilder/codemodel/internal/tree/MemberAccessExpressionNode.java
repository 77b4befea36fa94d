/*
 * Expression node for a member access such as a dotted name, joining its left and right operands
 * into a name and resolving which definition the access refers to. Resolution first settles the
 * left side, as a package, an object, or the type of a variable, and then looks the right
 * identifier up among that definition's members; if the left side stays unresolved, the whole
 * dotted name is looked up in the scope. Each step stores its results in the shared definition
 * cache, both for this node and for its operands.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.internal.indices.PackageTypesNode;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

public class MemberAccessExpressionNode extends OperatorExpressionNode
{
    public MemberAccessExpressionNode(ExpressionNode left, ASToken operator, ExpressionNode right)
    {
        super(left, operator);
        setRight(right);
    }
    
    public String getNameString()
    {
		// If either operand is null, its string stays the empty literal and the joined name is not
		// built.
		String leftString = ""; //$NON-NLS-1$

        if (fLeft != null)
		{
			leftString = fLeft.getNameString();
		}
		
		String rightString = ""; //$NON-NLS-1$
		
        if (fRight != null)
		{
			rightString = fRight.getNameString();
		}

        if (leftString != "" && rightString != "") //$NON-NLS-1$ //$NON-NLS-2$
		{
			// For example, left name "a" and right name "b" give "a", then the operator's text,
			// then "b".
			return new StringBuffer().append(leftString)
									 .append(getOperatorText())
									 .append(rightString).toString();
		}
		else
		{
			return ""; //$NON-NLS-1$
		}
    }
    
    /**
     * @see com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode#fillInDefinitionInformation(ASDefinitionCache, IASScope, ASDefinitionFilter, IASNode)
     */
    public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
    {
    	// The cache is checked first so a repeated lookup returns the stored result without
    	// repeating the work below.
    	if (cache.hasDefinition(this))
		{
    		return cache.getDefinition(this);
		}
    	
        boolean leftIsInsane = false;
        IDefinition objectDefinition = null;

        if (fLeft instanceof IdentifierNode)
        {
            // If the top-level expression is the type of the variable, getter
            // or setter whose name equals the left identifier, the left side
            // must not be resolved against that declaration. For instance:
            // var int.MAX_VALUE:Number
            String leftIdentifier = ((IdentifierNode)fLeft).getText();
            if (leftIdentifier != null && !leftIdentifier.equals("")) // $NON-NLS-1$
            {
                IProject project = getProject();
                if (project != null)
                {
                    IPackageNameIndex packageNameIndex = (IPackageNameIndex)project.getIndex("packageName");
                    if (packageNameIndex != null)
                    {
                        // A left identifier that names a package is resolved through the project's
                        // package-name index before any scope lookup.
                        objectDefinition = as(packageNameIndex.getByQualifiedName(leftIdentifier), IDefinition.class);
                    }
                }

                IASNode current = this;
                // Climbs to the outermost expression ancestor, so the check below looks at the
                // whole type expression rather than this inner node.
                while (current.getParent() != null && current.getParent() instanceof ExpressionNode)
                {
                	current = current.getParent();
                }
                ExpressionNode topLevelExpression = (ExpressionNode)current;
                
                // Find the declaration whose type node holds this expression.
                IASNode parent = topLevelExpression.getParent();
                IVariable containingVariableDefinition = null;
                // A setter is recognised through its argument: the argument's parent container
                // must itself sit directly under a SetterNode.
                if (parent instanceof VariableNode && topLevelExpression == ((VariableNode)parent).getTypeNode())
                {
                    containingVariableDefinition = (VariableNode)parent;
                }
                else if (parent instanceof GetterNode && topLevelExpression == ((GetterNode)parent).getTypeNode())
                {
                    containingVariableDefinition = (GetterNode)parent;
                }
                else if (parent instanceof ArgumentNode && topLevelExpression == ((ArgumentNode)parent).getTypeNode()
                        && parent.getParent() instanceof ContainerNode && parent.getParent().getParent() instanceof SetterNode)
                {
                    containingVariableDefinition = (SetterNode)parent.getParent().getParent();
                }
                if (containingVariableDefinition != null)
                {
                    String variableName = containingVariableDefinition.getName();
                    if (variableName != null && variableName.equals(leftIdentifier))
                    {
                        // don't allow us to resolve to a local variable or function.
                        leftIsInsane = true;
                    }
                }
            }
        }
        // The left side is resolved through the scope only when it is neither blocked by the check
        // above nor already found as a package; a blocked left side stays null and leads to the
        // full-name lookup at the end.
        if (!leftIsInsane && objectDefinition == null)
		{
        	objectDefinition = fLeft.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllObjectsFilter(context), context);
		}
        
        // The left operand's result is cached even when null, so later lookups for it reuse the
        // same answer.
        cache.setDefinition(fLeft, objectDefinition);
        
        // The member filter is built from the left definition as found, before a variable is
        // replaced by its type below.
        ASDefinitionFilter memberFilter = ASDefinitionFilter.createMemberFilter(fLeft, objectDefinition, filter.getClassification(), cache, context);
        
        // A variable on the left is resolved to its type.
        if (objectDefinition instanceof IVariable)
        {
        	objectDefinition = ((IVariable)objectDefinition).resolveVariableType(cache);
        }
        
        if (objectDefinition instanceof MemberedNode && fRight instanceof IdentifierNode)
        {
        	MemberedNode memberedNode = (MemberedNode)objectDefinition;
        	IdentifierNode idNode = (IdentifierNode)fRight;
        	
	        // Function searches collect every member with the name, cache the whole set for both
	        // the right operand and this node, and return what the cache gives back for this node.
	        if (filter.shouldSearchForFunctions())
	        {
	        	IDefinition[] members = memberedNode.getAllMembersByName(idNode.getText(), memberFilter, cache);
	            cache.setDefinitions(fRight, members);
	            cache.setDefinitions(this, members);
	            return cache.getDefinition(this);
	        }
	        else
	        {
	        	// When the left side is a package, the classification is widened to ALL so any
	        	// kind of type in that package can match.
	        	if (objectDefinition instanceof PackageTypesNode)
	        		memberFilter.setClassification(ASDefinitionFilter.ClassificationValue.ALL);
	        	
	        	IDefinition member = memberedNode.getMemberByName(idNode.getText(), memberFilter, cache);
	            cache.setDefinition(fRight, member);
	            cache.setDefinition(this, member);
	            return member;
	        }
        }

        // This full-name lookup runs only when nothing was found for the left side; an unresolved
        // access caches null for this node and returns it.
        if (objectDefinition == null)
        {
     	   String fullName = getNameString();
     	   IDefinition definition = scope.findDefinitionByName(fullName, filter, cache);
     	   if (definition != null) 
     	   {
     	      cache.setDefinition(this, definition);
     	      cache.setDefinition(fRight, definition);
     	      return definition;
     	   }
        }
        
        cache.setDefinition(this, null);
        return null;
    }
}
