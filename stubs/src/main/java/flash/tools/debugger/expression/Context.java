/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import flash.tools.debugger.Session;
import flash.tools.debugger.Value;

/** Where an expression finds its names: the frame, an object or a value. */
public interface Context
{
	Object lookup(Object symbol) throws NoSuchVariableException, PlayerFaultException;

	Object lookupMembers(Object symbol) throws NoSuchVariableException;

	Context createContext(Object make);

	void createPseudoVariables(boolean force);

	Value toValue(Object make);

	Value toValue();

	void assign(Object symbol, Value value) throws NoSuchVariableException, PlayerFaultException;

	Session getSession();
}
