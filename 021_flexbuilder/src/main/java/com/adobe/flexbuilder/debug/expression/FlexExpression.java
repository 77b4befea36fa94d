package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.FlexVariable;

import flash.tools.debugger.expression.ASTBuilder;
import flash.tools.debugger.expression.IncompleteExpressionException;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;
import flash.tools.debugger.expression.UnknownOperationException;
import flash.tools.debugger.expression.ValueExp;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.EmptyStackException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * A FlexExpression is an individual expression created by the user in the Expressions view.
 * 
 */
public class FlexExpression extends FlexDebugElement
{
	// error message shown in the Expressions view
	private static final String
		fSyntaxErrorMessage = Messages.getString("FlexExpression.syntaxErrorShownInExpressionsView");
		
	private String
		fExpressionText;

	/**
	 * Constructor for FlexExpression.
	 * 
	 * @param flexDebugTarget
	 *            the debug target that should serve as the context for the
	 *            expression
	 */
	public FlexExpression(FlexDebugTarget flexDebugTarget,
							String expressionText)
	{
		super(flexDebugTarget);
		fExpressionText = expressionText;
	}
	
	/**
	 * Returns the expression text for this expression.
	 * 
	 * @return the expression text
	 */
	public String getExpressionText()
	{
		return fExpressionText;
	}

	/**
	 * Evaluates this expression with the given stack frame as its context.
	 * 
	 * @param contextFrame
	 * 				Frame to use as context
	 * @return an evaluation result representing the result of the evaluation
	 */
	public IWatchExpressionResult evaluate(FlexStackFrame contextFrame)
	{
		// parse the expression
		FlexDebugTarget	flexDebugTarget = contextFrame.getFlexDebugTarget();
		ASTBuilder		astBuilder = flexDebugTarget.getASTBuilder();
		ValueExp 		valueExp = null;
		Object 			resultingValue;
		try
		{
			valueExp = astBuilder.parse(new StringReader(fExpressionText));
			resultingValue = null; // should be valueExp.evaluate() below, unless errors
		}
		catch (EmptyStackException error)
		{
			// An empty-stack error from the parser means the text did not form a complete
			// expression, so the user sees the generic syntax message rather than the raw
			// exception text.
			return createErrorResult(fSyntaxErrorMessage, error);
		}
		catch (IOException error)
		{
			return createErrorResult(error);
		}
		catch (UnknownOperationException error)
		{
			return createErrorResult(error);
		}
		catch (IncompleteExpressionException error)
		{
			return createErrorResult(error);
		}
		catch (ParseException error)
		{
			return createErrorResult(error);
		}

		// evaluate the expression
		try
		{
			// Evaluation runs against a fresh stack context each time, so names resolve against
			// the frame as it is now, not as it was when the expression was created.
			resultingValue = valueExp.evaluate(new FlexStackContext(contextFrame));
		}
		catch (NumberFormatException error)
		{
			return createErrorResult(
						new String[] {
							Messages.getString("FlexExpression.conversionErrorShownInExpressionsView"),
							error.getMessage() },
						error);
		}
		catch (NoSuchVariableException error)
		{
			return createErrorResult(error);
		}
		catch (PlayerFaultException error)
		{
			return createErrorResult(error);
		}
		catch (ArithmeticException error)
		{
			return createErrorResult(error);
		}

		// convert the result to an IValue
		IValue value = null;
		// The evaluator can hand back a variable, a value or a plain Java object; each branch
		// below must leave value non-null for the assert after them.
		if (resultingValue instanceof FlexVariable)
		{
			// if the result is a FlexVariable (because someone did something like 'this'),
			// use the given FlexVariable's value
			try {
				// A variable whose value has gone away since the stop is shown as an error rather
				// than as an empty value.
				value = (FlexValue)((FlexVariable)resultingValue).getValue();
			} catch (DebugElementNoLongerExistsException error) {
				return createErrorResult(error);
			}
		}
		else if (resultingValue instanceof FlexValue)
		{
			// if the result is a FlexValue (like 'this.foo'), use it
			value = (FlexValue)resultingValue;
		}
		else
		{
			// otherwise, this is an ActionScript value, so wrap it in an IValue
			// so we can show it in the Expression view
			String valueString = resultingValue.toString();
			String type;
			if (resultingValue instanceof Boolean)
				type = "bool";
			else if (resultingValue instanceof Integer || resultingValue instanceof Long)
				type = "Number";
			else if (resultingValue instanceof String)
			{
				// The evaluator reports ActionScript null and undefined as these exact strings, so
				// they are typed as such and shown without quotes; any other string is quoted, for
				// example abc becomes "abc".
				if (resultingValue.equals("null"))
				{
					type = "null";
				}
				else if (resultingValue.equals("undefined"))
				{
					type = "undefined";
				}
				else
				{
					type = "String";
					valueString = new StringBuffer().append('"').append(valueString).append('"').toString();
				}
			}
			else
				type = Messages.getString("FlexExpression.UnknownValueType");

			final String finalValue = valueString;
			final String finalType = type;
			// This wrapper has no children and is always reported as allocated, so the view shows
			// it as a leaf that never needs refreshing.
			value = new IValue() {
				public String getReferenceTypeName() {
					return finalType;
				}

				public String getValueString() {
					return finalValue;
				}

				public boolean isAllocated() {
					return true;
				}

				public IVariable[] getVariables() {
					return new IVariable[0];
				}

				public boolean hasVariables() {
					return false;
				}

				public String getModelIdentifier() {
					return contextFrame.getModelIdentifier();
				}

				public IDebugTarget getDebugTarget() {
					return contextFrame.getDebugTarget();
				}

				public ILaunch getLaunch() {
					return contextFrame.getDebugTarget().getLaunch();
				}

				public Object getAdapter(Class adapter) {
					return null;
				}
			};
		}
		
		assert value != null;
		return createValueResult(value);
	}
	
	private IWatchExpressionResult createValueResult(IValue value)
	{
		final IValue finalValue = value;
		return new IWatchExpressionResult() {
			public IValue getValue() {
				return finalValue;
			}

			public boolean hasErrors() {
				return false;
			}

			public String[] getErrorMessages() {
				return new String[0];
			}
			
			public String getExpressionText() {
				return fExpressionText;
			}

			// Returning no exception keeps the result visible, since the view would otherwise show
			// only the expression text with an error marker.
			public DebugException getException() {
				// if an exception is returned, the Expressions viewer
				// displays the expression's text with an error marker,
				// so you don't see the result. We don't want that,
				// so return nothing here.
				return null;
			}
		};
	}
	
	private IWatchExpressionResult createErrorResult(Exception e)
	{
		return createErrorResult(new String[0], e);
	}

	private IWatchExpressionResult createErrorResult(String errorMessage, Exception e)
	{
		return createErrorResult(new String[] { errorMessage }, e);
	}

	/**
	 * Null and empty messages are dropped; if none remain, the exception's localized message is
	 * used, and if that is empty too the result carries an empty message array.
	 */
	private IWatchExpressionResult createErrorResult(String[] errorMessages, Exception e)
	{
		// count the number of non-null error messages passed in
		int nonNullCount = 0;
		if (errorMessages != null)
		{
			for (int i = 0; i < errorMessages.length; i++)
			{
				if (errorMessages[i] != null && errorMessages[i].length() > 0)
					++nonNullCount;
			}
		}
		
		// if an exception was passed in, wrap it in a DebugException
		DebugException de = null;
		if (e != null)
		{
			// An exception that is already a DebugException is passed through as is, so its status
			// is not wrapped twice.
			de = (e instanceof DebugException)?
					(DebugException)e :
					new DebugException(FlexDebugPlugin.createStatusError(null, e));

			// if the caller didn't pass in an error message,
			// use the exception's message
			if (nonNullCount == 0)
			{
				String localizedMessage = e.getLocalizedMessage();
				if (localizedMessage != null && localizedMessage.length() > 0)
				{
					errorMessages = new String[] { e.getLocalizedMessage() };
					nonNullCount = 1;
				}
			}
		}
		
		// create a new array and only use non-null strings
		final DebugException finalDebugException = de;
		// The array is sized from the count above, so both loops must apply the same non-empty
		// test or the copy will overrun or leave null slots.
		final String[] finalErrorMessages = new String[nonNullCount];
		if (errorMessages != null)
		{
			for (int dst = 0, src = 0; src < errorMessages.length; src++)
			{
				if (errorMessages[src] != null && errorMessages[src].length() > 0)
					finalErrorMessages[dst++] = errorMessages[src];
			}
		}
		
		// return a result with those error messages
		return new IWatchExpressionResult() {
			public IValue getValue() {
				return null;
			}

			public boolean hasErrors() {
				return true;
			}

			public String[] getErrorMessages() {
				return finalErrorMessages;
			}
			
			public String getExpressionText() {
				return fExpressionText;
			}

			public DebugException getException() {
				return finalDebugException;
			}
		};
	}
}
