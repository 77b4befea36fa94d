package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.variables.FlexXMLValue;

import flash.tools.debugger.PlayerDebugException;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;
import flash.tools.debugger.expression.ValueExp;
import flash.tools.debugger.threadsafe.ThreadSafeASTBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.EmptyStackException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * Flex debug expression evaluator.  This looks up variables and values from a local cache.
 */
public class FlexExpression extends FlexDebugElement
{
	/**
	 * Flex expression evaluator is relative to the specified debug target.
	 */
	public FlexExpression(	FlexDebugTarget debugTarget
						 ,	String expressionText
						 ,	boolean allowSideEffects
						 )
	{
		super(debugTarget);
		
		m_expressionText = expressionText;
		m_allowSideEffects = allowSideEffects;
	}

	/**
	 * @return the raw expression to be evaluated
	 */
	public String getExpressionText()
	{
		return m_expressionText;
	}

	/**
	 * Evaluate this expression relative to the specified stack frame.
	 * @param frame
	 */
	public IWatchExpressionResult evaluate(FlexStackFrame frame)
	{
		FlexDebugTarget debugTarget = frame.getFlexDebugTarget();

		// Get the debug target's builder.
		ThreadSafeASTBuilder astBuilder = debugTarget.getASTBuilder();
		
		// rhs is the evaluated right-hand-side value (rhs is either a Variable or a Value)
		Object rhs = null;
		
		// The context is built outside the lock; only parsing and evaluation need the builder's
		// sync object.
		FlexStackContext context = new FlexStackContext(frame);

		// parse and evaluate while holding the builder's lock
		synchronized (astBuilder.getSyncObject())
		{
			ValueExp ast = null;
			try
			{
				// try to parse the expression and get the AST
				ast = astBuilder.parse(new StringReader(m_expressionText));
			}
			catch (EmptyStackException se) // if the expression cannot be compiled (ASTBuilder assertion failure)
			{
				// The parser signals some malformed input by popping an empty stack, so this is
				// reported as a syntax error with a fixed message.
				return createErrorResult(m_syntaxErrorMessage,se);
			}
			catch (IOException ioe) // if StringReader stream is broken (shouldn't happen)
			{
				return createErrorResult(ioe);
			}
			catch (ParseException pe) // if the parser throws an exception
			{
				return createErrorResult(pe);
			}
			
			// Assignments are rejected after parsing but before evaluation, so no player state
			// changes when side effects are disallowed.
			if (!m_allowSideEffects && ast.containsAssignment())
			{
				return createErrorResult(Messages.getString("FlexExpression.expressionHasSideEffects"),null); //$NON-NLS-1$
			}

			try
			{
				// evaluate the AST against our context
				rhs = ast.evaluate(context);
			}
			catch (NumberFormatException nfe)
			{
				// The conversion message and the parser's own detail are both shown; empty or null
				// entries are dropped by createErrorResult.
				return createErrorResult(new String[]{Messages.getString("FlexExpression.conversionErrorShownInExpressionsView"),nfe.getMessage()},nfe); //$NON-NLS-1$
			}
			catch (NoSuchVariableException e)
			{
				return createErrorResult(e);
			}
			catch (PlayerFaultException e)
			{
				return createErrorResult(e);
			}
			catch (ArithmeticException e)
			{
				return createErrorResult(e);
			}
			catch(PlayerDebugException e)
			{
				return createErrorResult(e);
			}				
		}

		// if the result is a variable, then display its value
		if(rhs instanceof IFlexVariable)
		{
			try
			{
				// A variable result is replaced by its value so the view shows a value; if the
				// variable vanished meanwhile the result becomes an error.
				rhs = ((IFlexVariable)rhs).getFlexValue();
			}
			catch(DebugElementNoLongerExistsException e)
			{
				return createErrorResult(e);
			}
		}
		
		// wrap anything that is not already a debug model value
		IValue ret = null;
		if (rhs instanceof IValue)
		{
			ret = (IValue) rhs;
		}
		else
		{
			// Primitives and flash values are turned into a debug model value through the stack
			// context's conversion.
			ret = new FlexValue(debugTarget,context.toValue(rhs));
		}
		assert(ret != null);
		try 
		{
			// XML values get a dedicated wrapper; if the type name cannot be read the plain value
			// is kept.
			if (ret instanceof IFlexValue && "XML".equals(ret.getReferenceTypeName()))
			{
				ret = new FlexXMLValue((IFlexValue) ret);
			}
		}
		catch (DebugException de)
		{
			// keep the plain value
		}
		return createValueResult(ret);
	}
	
	/**
	 * Wraps a successfully evaluated value.
	 */
	private IWatchExpressionResult createValueResult(final IValue value)
	{
		return new IWatchExpressionResult()
		{
			public IValue getValue()
			{
				return value;
			}

			public boolean hasErrors()
			{
				return false;
			}

			public String[] getErrorMessages()
			{
				return new String[0];
			}

			public String getExpressionText()
			{
				return m_expressionText;
			}

			public DebugException getException()
			{
				return null;
			}
		};
	}

	/**
	 * Uses no explicit messages, so the exception's localized message becomes the only one when it
	 * has text.
	 */
	private IWatchExpressionResult createErrorResult(Exception e)
	{
		return createErrorResult(new String[0],e);
	}
	/**
	 * This enables an error message to be displayed in the context of the expression
	 * that is being evaluated.
	 * At least one of message and exception can be null, but usually only one and not both.
	 * @param message is a single String message to be returned from the getErrorMessages() call
	 * @param exception is a Throwable value to be contained in the IWatchExpressionResult
	 * getException() call or wrapped in a DebugException object 
	 */
	private IWatchExpressionResult createErrorResult(String message, Exception exception)
	{
		return createErrorResult(new String[] {message},exception);
	}

	/**
	 * Null and empty messages are dropped. For example {null, "", "bad"} yields {"bad"}; with no
	 * usable message the exception's localized message is used, and otherwise the array is empty.
	 */
	private IWatchExpressionResult createErrorResult(String[] messages, Exception exception)
	{
		// the finalMessages string array that will be returned. Eliminate null strings passed in
		int nFinalMessages = 0;
		
		// count the valid size
		if (messages != null)
		{
			for (int s = 0; s < messages.length; ++s)
			{
				if (messages[s] != null && messages[s].length() > 0)
				{
					++nFinalMessages;
				}
			}
		}
		
		// the finalException that will be returned
		DebugException finalException = null;
		if (exception != null)
		{
			// IWatchExpressionResult.getException() requires a DebugException
			if (exception instanceof DebugException)
			{
				finalException = (DebugException) exception;
			}
			else
			{
				// Non-debug exceptions are wrapped because the result interface only exposes
				// DebugException.
				finalException = new DebugException(FlexDebugPlugin.createStatusError(null, exception));
			}

			// default message from exception if there are no messages at all
			if (nFinalMessages == 0)
			{
				final String msg = exception.getLocalizedMessage();			
				if (msg != null && msg.length() > 0)
				{
					messages = new String[]{exception.getLocalizedMessage()};
					nFinalMessages = 1;
				}
			}
		}
		
		// final values		
		final DebugException finalException2 = finalException;
		// Sized from the first count; the second pass refills it from zero, so both loops must use
		// the same filter.
		final String finalMessages[] = new String[nFinalMessages];
		if (messages != null)
		{
			nFinalMessages = 0;
			for (int s = 0; s < messages.length; ++s)
			{
				if (messages[s] != null && messages[s].length() > 0)
				{
					finalMessages[nFinalMessages++] = messages[s];
				}
			}
		}		
		
		return new IWatchExpressionResult()
		{
			public IValue getValue()
			{
				return null;
			}

			public boolean hasErrors()
			{
				return true;
			}

			public String[] getErrorMessages()
			{
				return finalMessages;
			}

			public String getExpressionText()
			{
				return m_expressionText;
			}

			public DebugException getException()
			{
				return finalException2;
			}
		};
	}
	
	//-----------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------
	/** 
	 * The message string to shown in the Expressions view when 
	 * something was syntactically incorrect. 
	 */
	private final static String m_syntaxErrorMessage = Messages.getString("FlexExpression.syntaxErrorShownInExpressionsView"); //$NON-NLS-1$

	//-----------------------------------------------------------------
	// Member data
	//-----------------------------------------------------------------

	private String m_expressionText;
	private final boolean m_allowSideEffects;
}
