package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

/**
 * A FullNameNode is a base class for variable names which may be accessed 
 * using a dot specifier, bracket notation, or some other concept
 * (e.g., foo.bar, foo["bar"], foo::bar, etc).
 */
public class FullNameNode extends MemberAccessExpressionNode {

	public FullNameNode(ExpressionNode inLeft, ASToken inOperator,
					ExpressionNode inRight) {
		super(inLeft, inOperator, inRight);
		
		// The end offset comes from the right operand so that the node spans the whole name.
		setEnd(inRight.getEnd());
	}

	public String getNameString() {
		// Empty string unless both sides are identifiers or nested full names. So "a.b" yields
		// "a.b", but foo[bar()] has no name.
		if (fLeft == null || !(fLeft instanceof IdentifierNode || fLeft instanceof FullNameNode)) {
			return "";
		}
		if (fRight == null || !(fRight instanceof IdentifierNode || fRight instanceof FullNameNode)) {
			return "";
		}
		return new StringBuffer().append(fLeft.getNameString()).
			append(getOperatorText()).append(fRight.getNameString()).toString();
	}
	
	public int getStart() {
		return (fLeft != null) ? fLeft.getStart() : super.getStart();
	}
	
	public int getEnd() {
		return (fRight != null) ? fRight.getEnd() : super.getEnd();
	}
}
