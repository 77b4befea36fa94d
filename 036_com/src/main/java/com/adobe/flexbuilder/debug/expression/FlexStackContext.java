package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.FlexVariable;

import flash.tools.debugger.PlayerDebugException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.concrete.DValue;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

/**
 * Resolves names from a stack frame in order: locals, scope chain, this, undefined, then globals.
 */
public class FlexStackContext extends FlexExpressionContext
{
	/**
	 * Constructor
	 * @param stackFrame
	 * 		Flex stack frame which is the context root
	 */
	public FlexStackContext(final FlexStackFrame stackFrame)
	{
		fStackFrame = stackFrame;
	}

	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#lookup(java.lang.Object)
	 */
	public Object lookup(Object symbol) throws NoSuchVariableException, PlayerFaultException
	{
		Object obj = null;
		
		// only strings are supported right now =(
		if(symbol instanceof String)
		{
			final String key = (String)symbol;
			
			// first try local scope variables
			obj = lookupInVariableList(key,fStackFrame.getVariables());
			if (obj != null)
			{
				// success
				return obj;
			}
			
			// then try shadow scope chain
			final FlexVariable[] scopeChain = fStackFrame.getScopeChain();
			
			if( scopeChain != null )
			{
				for(int lupe=0; lupe<scopeChain.length; lupe++)
				{
					try
					{
						// The scope chain is searched front to back, so the earlier entry shadows
						// later ones with the same name.
						obj = lookupWithinVariable(key,scopeChain[lupe].getFlexValue());
					}
					catch (DebugElementNoLongerExistsException e)
					{
						// may simply try the next variable in the chain
					}
					
					if (obj != null)
					{
						// success
						return obj;
					}
				}
			}
			
			// try "this"
			final FlexVariable that = fStackFrame.getThis();
			if(that != null)
			{
				try
				{
					obj = lookupWithinVariable(key,that.getFlexValue());
				}
				catch (DebugElementNoLongerExistsException e)
				{}

				if (obj != null)
				{
					// success
					return obj;
				}
			}
			
			// Special case for 'undefined'
			if (key.equals("undefined"))
			{
				// "undefined" is checked only after all scopes, so a variable of that name takes
				// precedence.
				return new FlexValue(fStackFrame.getFlexDebugTarget(),DValue.forPrimitive(flash.tools.debugger.Value.UNDEFINED));
			}
			else
			{
				try
				{
					// finally, try globals
					Session session = getSession();
					// The session is null once the debug target no longer exists, and then the
					// name is simply unknown.
					if (session != null)
					{
						flash.tools.debugger.Value fval = session.getGlobal(key);
						if (fval != null)
						{
							FlexDebugTarget dbgTarg = fStackFrame.getFlexDebugTarget();
							obj = new FlexValue(dbgTarg,fval);
							return obj;
						}
					}
				}
				catch (PlayerDebugException pde)
				{
					// a failed global lookup means the variable is unknown
					throw new NoSuchVariableException(symbol);
				}
			}
		}
		
		// Non-string symbols always land here.
		throw new NoSuchVariableException(symbol);
	}

	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#createPseudoVariables(boolean)
	 */
	public void createPseudoVariables(boolean force)
	{
		// not implemented
	}

	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#getValue()
	 */
	public flash.tools.debugger.Value toValue()
	{
		// not implemented
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#getSession()
	 */
	public Session getSession()
	{
		try
		{
			final FlexDebugTarget target = fStackFrame.getFlexDebugTarget();
			final Session session = target.getSession();
			return session;
		}
		catch (DebugElementNoLongerExistsException e)
		{
			// A vanished target yields a null session; callers must handle that.
			return null;
		}
	}
	
	final private FlexStackFrame fStackFrame;
}
