/*
 * Evaluates one expression through the Eclipse expression manager and waits until the debugger has
 * a result. The object serves both as the watch expression's context and as a debug event
 * listener. run registers the listener, starts evaluation and waits on m_sync. handleDebugEvents
 * clears m_isPending and wakes the waiter when a CONTENT change arrives for this object's own
 * watch expression. The value is then formatted as "expr = value".
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.debug.expression.IPreventSideEffectsOtherThanGetters;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.IFlexValue;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpression;

public class FlexDebugHoverExpressionEvaluator extends FlexDebugElement implements IPreventSideEffectsOtherThanGetters,
		IDebugEventSetListener
{
    public FlexDebugHoverExpressionEvaluator(String expression, FlexDebugElement debugContext)
    {
    	super(debugContext.getFlexDebugTarget());
    	m_expression = expression;
    	m_debugContext = debugContext;
    }

    /**
     * The hovered element is reported as the context, not this wrapper.
     */
    public IDebugElement getContext()
    {
        return m_debugContext;
    }

    private final FlexDebugElement m_debugContext;
    private final String m_expression;
    /**
     * Written only while m_sync is held by the event thread; set to true before evaluation starts.
     */
    private volatile boolean m_isPending;
    private IWatchExpression m_watchExpr;
    private Object m_sync = new Object();

    /**
     * Evaluate expression and return a string of the result.
     */
    public String run() throws InterruptedException
    {
    	// Registered before evaluate so that an event fired during evaluate is not missed; removed
    	// in the finally block, even after an interrupt.
    	DebugPlugin.getDefault().addDebugEventListener(this);
    	try
    	{        
	        IExpressionManager expressionManager = DebugPlugin.getDefault().getExpressionManager();
	        m_watchExpr = expressionManager.newWatchExpression(m_expression);
	        m_watchExpr.setExpressionContext(this);
        
	        // If the completion event arrives before the wait below, it has already cleared the
	        // flag, so the loop skips waiting.
	        m_isPending = true;
	        m_watchExpr.evaluate();
	        
	        // Wait for evaluation to complete using the interlocked object sync.
	        synchronized (m_sync)
	        {
	        	// The loop absorbs spurious wakeups and has no timeout: it ends only on the
	        	// matching event, or on an interrupt, which comes out as InterruptedException.
	        	while (m_isPending)
	        		m_sync.wait();
	        }
	        
	        try
	        {
	            if (m_watchExpr.hasErrors())
	                return null;
	
	            // All done.  Grab the value.
	            IValue value = m_watchExpr.getValue();
	            if (value == null)
	                return null;
	            
	            StringBuffer sb = new StringBuffer();
	            sb.append(m_expression).append(" = ");
	            // IFlexValue results use their display form; other values use the plain value
	            // string.
	            if(value instanceof IFlexValue)
	                sb.append(((IFlexValue)value).getDisplayValue(false, false, false, false));
	            else
	               	sb.append(value.getValueString());
	            
	            return sb.toString();
	        } 
       		catch(DebugException e)
       		{
       			// A DebugException is logged, and null, meaning no hover, is returned.
       			ActionScriptPlugin.log(null, e);
       		}
	        return null;
    	}
    	finally
    	{
    		DebugPlugin.getDefault().removeDebugEventListener(this);
    	}
    }

    public void handleDebugEvents(DebugEvent[] events)
    {
		for(DebugEvent event : events)
		{
			if (event.getKind() == DebugEvent.CHANGE && event.getDetail() == DebugEvent.CONTENT)
			{
				Object source = event.getSource();
				// The identity check stops events from other watch expressions from waking this
				// wait.
				if (source == m_watchExpr)
				{
					synchronized (m_sync)
					{
						m_isPending = false;
						m_sync.notifyAll();
					}
				}
			}
		}
    }
}
