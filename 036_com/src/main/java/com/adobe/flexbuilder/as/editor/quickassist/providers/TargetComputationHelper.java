package com.adobe.flexbuilder.as.editor.quickassist.providers;

import org.apache.flex.compiler.internal.tree.as.ContainerNode;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IConditionalNode;
import org.apache.flex.compiler.tree.as.IIfNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.IStatementNode;
import org.apache.flex.compiler.tree.as.ISwitchNode;
import com.adobe.flexbuilder.codemodel.tree.ITerminalConditionNode;
import org.apache.flex.compiler.tree.as.IWhileLoopNode;

public class TargetComputationHelper {

	// Computes the node before which a local variable definition is inserted.
	
	public static IASNode computeTargetForVarDef(IASNode containingNode, boolean isPartOfExpression){
		IASNode target = null;
		if(!isPartOfExpression){
			// find target variable by parent operator
			target = containingNode;
			// loop to parent instead of recursive method call
			while(target != null && 
					target.getParent() instanceof IBinaryOperatorNode && 
					target != ((IBinaryOperatorNode)target.getParent()).getLeftOperandNode()){
					target = ((IBinaryOperatorNode)target.getParent()).getLeftOperandNode();							
			}
			// The node can be used directly only when it is a statement in a block or the left
			// operand of one.
			if(target != null &&
					(target.getParent() instanceof IScopedNode ||
							(target.getParent() instanceof IBinaryOperatorNode
									&& target.getParent().getParent() instanceof IScopedNode))){
				return target;
			}
		}
		// If the containingNode is not in the left hand side of an operator, or left hand side of a single statement e.g if(b == a) compute target for insertion
		// The target should be set to either the containing node itself ( Example: if(b == a){: in this case the target should be set to the if statement)
		//Or to the item before the containing node ( example: b = c123; Here the target should be set to b = c123; )
		//Go to the parent statement
		IASNode curNode = containingNode.getParent();
		// Climbs to the statement that sits directly inside a scoped block.
		while (curNode != null && !(curNode.getParent() instanceof IScopedNode)){
			curNode = curNode.getParent();
		}
		target = curNode;
		//get the leftmost node
		while(target != null && (target instanceof IBinaryOperatorNode)){
			target = ((IBinaryOperatorNode)target).getLeftOperandNode();
		}
		//if it's a container node, use its parent since container node is of size 0. Need to check for StatementNode since statement nodes also inherit the container node
		if ((target instanceof ContainerNode) && !(target instanceof IStatementNode)){
			target = target.getParent();
		}
		while (target != null &&
				//Do not set the target to a node whose parent is a scoped node and who itself does not have the same range as that parent
				( !(target.getParent() instanceof IScopedNode) || (target.getStart() == target.getParent().getStart() &&
				target.getEnd() == target.getParent().getEnd())) &&
				target.getAncestorOfType(IScopedNode.class) != null &&
				//Need to find if this scoped node is a block under a container type  such as
				/**
				 * For example: if (x.123411g2 ==3){} Earlier then the item at the parent of the scoped node was getting set as the target which resulted in bad code
				 */
				target.getAncestorOfType(IScopedNode.class).getParent() == target.getAncestorOfType(IStatementNode.class)){
			//Stop once the target lies strictly inside the enclosing scoped node
			IASNode scopedNode = target.getAncestorOfType(IScopedNode.class);
			// Once the target lies strictly inside its scoped block, it is a statement there and
			// insertion can happen before it.
			if (scopedNode != null && target.getStart()  > scopedNode.getStart() && target.getEnd() < scopedNode.getEnd())
			{
				break;
			}
			target = target.getAncestorOfType(IStatementNode.class);
			//for conditional nodes other than if, while and switch, or for a terminal condition node,
			//move up to the parent
			if ( (target instanceof IConditionalNode && !(target instanceof IIfNode) && !(target instanceof IWhileLoopNode) && !(target instanceof ISwitchNode)) ||
					target instanceof ITerminalConditionNode)
				target = target.getParent();
		}
		// Insertion goes before the array being indexed, not before the index expression.
		if(target instanceof IDynamicAccessNode){
			target = ((IDynamicAccessNode)target).getLeftOperandNode();
		}
		return target;
	}
}
