package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * The node for a single operator expression.
 */
public class OperatorExpressionNode extends ExpressionNode
{
    public OperatorExpressionNode(ExpressionNode left, ASToken operator) {
        // the left and operator part are already known, the right part will
        // get added later

        fLeft = left;
        // The right operand is still unknown here; setRight supplies it once parsing reaches it.
        fOperatorText = operator.getText() != null ? operator.getText().intern() : null;
        fOperatorStart = operator.getLocation().getStart();
        fOperatorEnd = operator.getLocation().getEnd();

        fRight = null; // will get set later
    }

    public void setRight(ExpressionNode right) {
        fRight = right;
    }

    public ExpressionNode getLeft() {
        return fLeft;
    }

    /**
     * Gets the text of the operator.
     */
    public String getOperatorText() {
        return fOperatorText;
    }

    /**
     * Gets the starting index of the operator.
     */
    public int getOperatorStart() {
        return fOperatorStart;
    }

    /**
     * Gets the ending index of the operator.
     */
    public int getOperatorEnd() {
        return fOperatorEnd;
    }

    public ExpressionNode getRight() {
        return fRight;
    }

    // ------------------------------------------------------------------
    // PROTECTED -- NodeBase overrides
    // ------------------------------------------------------------------

    protected int getInitialChildCount() {
        return 2;
    }

    protected void setChildren() {
        // Children are added left then right, so the right child is added even when it is null.
        addChildInOrder(fLeft);
        addChildInOrder(fRight);
    }

    protected String getLabelForChild(IASNode child) {
        if (child == fLeft) {
            return "Left";
        } else if (child == fRight) {
            return "Right";
        } else {
            return super.getLabelForChild(child);
        }
    }

    // ------------------------------------------------------------------
    // PUBLIC -- IAdaptable interface
    // ------------------------------------------------------------------

    /** @see NodeBase#getAdaptableAttributes() **/
    public String[] getAdaptableAttributes() {
        String[] attributes = { "operator" };
        return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
    }

    /** @see NodeBase#getAdaptableAttribute(String) **/
    public String getAdaptableAttribute(String attrName) {
        if (attrName.equals("operator")) {
            return getOperatorText();
        }

        return super.getAdaptableAttribute(attrName);
    }

    /**
     * @see ExpressionNode#fillInDefinitionInformation
     */
    public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context) {
        // Results are cached per node, so a later change to the operands is not reflected once a
        // result has been cached.
        if (cache.hasDefinition(this)) {
            return cache.getDefinition(this);
        }
        
        IDefinition definition = null;
        
        // boolean-valued operators resolve to the Boolean class
        if (ASToken.isBooleanOperator(15, getOperatorText())) {
            
            // The operands are still resolved so their own cache entries get filled, but only
            // Boolean is used as the result.
            if(fLeft != null)
                fLeft.fillInDefinitionInformation(cache, scope, filter, context);
            
            if(fRight != null)
                fRight.fillInDefinitionInformation(cache, scope, filter, context);
            
            definition = scope.findDefinitionByName("Boolean", ASDefinitionFilter.createAllClassesFilter(context), cache);
        } else {
            
            if(fLeft != null)
                definition = fLeft.fillInDefinitionInformation(cache, scope, filter, context);
            
            // The right operand's definition overrides the left's whenever a right operand exists.
            if(fRight != null)
                definition = fRight.fillInDefinitionInformation(cache, scope, filter, context);
            
            // A variable resolves to its declared type, so the expression's definition is a type
            // and not a variable.
            if(definition instanceof IVariable)
                definition = ((IVariable)definition).resolveVariableType(cache);
        }
        
        // A null result is cached as well.
        cache.setDefinition(this, definition);
        return definition;
    }
    
    // ------------------------------------------------------------------
    // PUBLIC -- Overrides of Object
    // ------------------------------------------------------------------

    /** @see Object#toString() **/
    public String toString() {
        // Throws if either operand is missing, e.g. before setRight has been called.
        return getNodeType() + ": " +
            getLeft().getNameString() + getOperatorText() + getRight().getNameString();
    }

    // ------------------------------------------------------------------
    // Protected instance variables
    // ------------------------------------------------------------------

    /**
     * The left operand for this operator expression.
     */
    protected ExpressionNode fLeft;

    /**
     * The operator for this expression.
     */
    protected String fOperatorText;
    
    /**
     * The operator start index
     */
    protected int fOperatorStart;
    
    /**
     * The operator end index
     */
    protected int fOperatorEnd;
    
    /**
     * The right operand for this operator expression.
     */
    protected ExpressionNode fRight;
}
