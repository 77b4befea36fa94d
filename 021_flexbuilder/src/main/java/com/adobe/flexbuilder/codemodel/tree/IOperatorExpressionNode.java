package com.adobe.flexbuilder.codemodel.tree;

/**
 * An expression made of an operator and its operands. Unary operators have only one operand,
 * the other side being null.
 */
public interface IOperatorExpressionNode extends IExpressionNode
{
	/**
	 * The operators.
	 */
	public static enum OperatorType
	{
		/**
		 * Each name here must equal its entry in TEXTS exactly, since fromText looks constants up
		 * by name.
		 */
		ASSIGNMENT,
		PLUS_ASSIGNMENT,
		MINUS_ASSIGNMENT,
		MULTIPLICATION_ASSIGNMENT,
		DIVISION_ASSIGNMENT,
		MODULO_ASSIGNMENT,
		BITWISE_AND_ASSIGNMENT,
		BITWISE_OR_ASSIGNMENT,
		BITWISE_XOR_ASSIGNMENT,
		BITWISE_LEFT_SHIFT_ASSIGNMENT,
		BITWISE_RIGHT_SHIFT_ASSIGNMENT,
		BITWISE_UNSIGNED_RIGHT_SHIFT_ASSIGNMENT,
		LOGICAL_AND_ASSIGNMENT,
		LOGICAL_OR_ASSIGNMENT,
		PLUS,
		MINUS,
		MULTIPLICATION,
		DIVISION,
		MODULO,
		INCREMENT,
		DECREMENT,
		BITWISE_AND,
		BITWISE_OR,
		BITWISE_XOR,
		BITWISE_NOT,
		BITWISE_LEFT_SHIFT,
		BITWISE_RIGHT_SHIFT,
		BITWISE_UNSIGNED_RIGHT_SHIFT,
		LOGICAL_AND,
		LOGICAL_OR,
		LOGICAL_NOT,
		EQUAL,
		NOT_EQUAL,
		STRICT_EQUAL,
		STRICT_NOT_EQUAL,
		LESS_THAN,
		LESS_THAN_EQUALS,
		GREATER_THAN,
		GREATER_THAN_EQUALS,
		QUERY,
		COMMA,
		AS,
		IS,
		INSTANCEOF,
		IN,
		TYPEOF,
		DELETE,
		VOID,
		AT,
		MEMBER_ACCESS,
		NAMESPACE_ACCESS,
		DESCENDANT_ACCESS,
		/**
		 * Has no entry in TEXTS; fromText returns it for null or unmatched text.
		 */
		UNKNOWN;

		/**
		 * @return the operator written with the given text, or UNKNOWN
		 */
		public static OperatorType fromText(String text)
		{
			// A shortcut only: equals(null) is false, so null would also end at UNKNOWN after a
			// full scan.
			if (text == null)
			{
				return UNKNOWN;
			}
			String[] texts = TEXTS;
			// Steps over (text, name) pairs: "+=" matches at i = 2 and texts[3] is
			// "PLUS_ASSIGNMENT". TEXTS must keep an even length, or i + 1 runs past the end.
			for (int i = 0; i < texts.length; i += 2)
			{
				// Whole, case-sensitive text: "AS" or " as" gives UNKNOWN. The first matching pair
				// wins, so a repeated text never reaches its later pair.
				if (texts[i].equals(text))
				{
					// valueOf throws IllegalArgumentException for a name that is no constant, so
					// renaming a constant needs the same change in TEXTS.
					return valueOf(texts[i + 1]);
				}
			}
			return UNKNOWN;
		}

		/**
		 * Pairs of operator text and constant name, even index the text. Prefix and postfix forms
		 * share one text, so "++" always gives INCREMENT and "-" always MINUS, whichever side the
		 * operand is on.
		 */
		private static final String[] TEXTS = {
			"=", "ASSIGNMENT", "+=", "PLUS_ASSIGNMENT", "-=", "MINUS_ASSIGNMENT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"*=", "MULTIPLICATION_ASSIGNMENT", "/=", "DIVISION_ASSIGNMENT", "%=", "MODULO_ASSIGNMENT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"&=", "BITWISE_AND_ASSIGNMENT", "|=", "BITWISE_OR_ASSIGNMENT", "^=", "BITWISE_XOR_ASSIGNMENT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"<<=", "BITWISE_LEFT_SHIFT_ASSIGNMENT", ">>=", "BITWISE_RIGHT_SHIFT_ASSIGNMENT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			">>>=", "BITWISE_UNSIGNED_RIGHT_SHIFT_ASSIGNMENT", "&&=", "LOGICAL_AND_ASSIGNMENT", "||=", "LOGICAL_OR_ASSIGNMENT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"+", "PLUS", "-", "MINUS", "*", "MULTIPLICATION", "/", "DIVISION", "%", "MODULO", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"++", "INCREMENT", "--", "DECREMENT", "&", "BITWISE_AND", "|", "BITWISE_OR", "^", "BITWISE_XOR", "~", "BITWISE_NOT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"<<", "BITWISE_LEFT_SHIFT", ">>", "BITWISE_RIGHT_SHIFT", ">>>", "BITWISE_UNSIGNED_RIGHT_SHIFT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"&&", "LOGICAL_AND", "||", "LOGICAL_OR", "!", "LOGICAL_NOT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"==", "EQUAL", "!=", "NOT_EQUAL", "===", "STRICT_EQUAL", "!==", "STRICT_NOT_EQUAL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"<", "LESS_THAN", "<=", "LESS_THAN_EQUALS", ">", "GREATER_THAN", ">=", "GREATER_THAN_EQUALS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"?", "QUERY", ",", "COMMA", "as", "AS", "is", "IS", "instanceof", "INSTANCEOF", "in", "IN", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"typeof", "TYPEOF", "delete", "DELETE", "void", "VOID", "@", "AT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			".", "MEMBER_ACCESS", "::", "NAMESPACE_ACCESS", "..", "DESCENDANT_ACCESS" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		};
	}

	/**
	 * @return the operator
	 */
	public OperatorType getOperator();

	/**
	 * @return the left operand, or null for a prefix operator
	 */
	public IExpressionNode getLeft();

	/**
	 * @return the right operand, or null for a postfix operator
	 */
	public IExpressionNode getRight();

	/**
	 * @return the start offset of the operator's text
	 */
	public int getOperatorStart();

	/**
	 * @return the end offset of the operator's text
	 */
	public int getOperatorEnd();
}
