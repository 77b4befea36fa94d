/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import flash.tools.debugger.PlayerDebugException;

/** A parsed expression. */
public interface ValueExp
{
	Object evaluate(Context context) throws NumberFormatException, NoSuchVariableException, PlayerFaultException, PlayerDebugException;

	void setLeftChild(ValueExp left) throws NoChildException;

	void setRightChild(ValueExp right) throws NoChildException;

	boolean containsInstanceOf(Class c);

	/** Whether the expression assigns a value anywhere. */
	default boolean containsAssignment()
	{
		return containsInstanceOf(ASTBuilder.Assignment.class);
	}

	/** Whether evaluating the expression changes the program (assignments do). */
	default boolean hasSideEffectsOtherThanGetters()
	{
		return containsAssignment();
	}
}
