package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * Evaluates watch expressions for the Flex debug model.
 */
public class FlexWatchExpressionDelegate implements IWatchExpressionDelegate
{
	/**
	 * Handle asynchronously evaluating the expression.
	 * @see org.eclipse.debug.core.model.IWatchExpressionDelegate#evaluateExpression(java.lang.String,
	 *      org.eclipse.debug.core.model.IDebugElement
	 *      org.eclipse.debug.core.model.IWatchExpressionListener)
	 */
	public void evaluateExpression(	String expression
								  ,	IDebugElement context
								  ,	IWatchExpressionListener listener)
	{
		// These fields are shared across calls, so a second request before the job runs overwrites
		// the text and listener the first job uses.
		m_expressionText = expression;
		m_listener = listener;
		
		// Check to see if this is a request to prevent side effects other than getters.
		if (context instanceof IPreventSideEffectsOtherThanGetters)
		{
			// The wrapper is removed so the frame is taken from the real context.
			m_allowSideEffects = false;
			context = ((IPreventSideEffectsOtherThanGetters)context).getContext();
		}
		else
		{
			m_allowSideEffects = true;
		}

		// Identify the stack frame
		IStackFrame frame = null;
		if (context instanceof IStackFrame)
		{
			// use the given stack frame
			frame = (IStackFrame) context;
		}
		else if (context instanceof FlexDebugElement)
		{
			try
			{
				// If not a stack frame, then get the first stack frame.
				FlexDebugElement flexModelElement = (FlexDebugElement) context;
				IDebugTarget debugTarget = flexModelElement.getDebugTarget();
				IThread[] threads = debugTarget.getThreads();
				// Only the first thread is used, taking its top frame.
				if (threads != null && threads.length > 0)
				{
					// Get the top most stack frame.
					frame = threads[0].getTopStackFrame();
				}
			}
			catch (DebugException e)
			{}
		}
		
		if (frame == null)
		{
			// With no frame the listener still gets a callback, with a null result.
			m_listener.watchEvaluationFinished(null);
		}
		else
		{	
			// other stack frame types fail here with a ClassCastException
			final FlexStackFrame flexFrame = (FlexStackFrame)frame;
			
			// create and run the job
			Job flexExpressionEvaluationJob = new EvaluationJob(flexFrame);
			// Evaluation runs in a background job so the caller is not blocked on the player.
			flexExpressionEvaluationJob.schedule();
		}
	}
	
    private final class EvaluationJob extends Job
    {
        public EvaluationJob(FlexStackFrame stackFrame)
        {
            super (Messages.getString("FlexWatchExpressionDelegate.NameOfJob")); //$NON-NLS-1$
            // A system job stays out of the user's progress views.
            setSystem(true);
            fStackFrame = stackFrame;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        public IStatus run(IProgressMonitor monitor)
        {
            FlexExpression expression = new FlexExpression(fStackFrame.getFlexDebugTarget(),
                                                    m_expressionText,
                                                    m_allowSideEffects);
            
            IWatchExpressionResult result = expression.evaluate(fStackFrame);
            // The listener is always called, whether the result holds a value or errors.
            m_listener.watchEvaluationFinished(result);
            return Status.OK_STATUS;
        }

        private final FlexStackFrame fStackFrame;
    }
	
	// Instance data
	private IWatchExpressionListener m_listener;	// passed in to the asynchronous evaluation call
	private String m_expressionText;				// member because the evaluate call is asynchronous
	private boolean m_allowSideEffects;
}
