package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
* Interface to the Eclipse watch expression subsystem. This
* creates a way for the watch expression system to evaluate
* an expression in a particular context, and notifies listeners
* with the result.
*/
public class FlexWatchExpressionDelegate implements IWatchExpressionDelegate
{
	// the listener to notify with the evaluation result
	private IWatchExpressionListener 
		fListener;

	// the text of the expression we are evaluating
	private String
		fExpressionText;
		
	/**
	 * Asks this delegate to evaluate the specified expression
	 * in the lexical context of the specified debug interface
	 * element context. When the expression has been evaluated
	 * the <code>IWatchExpressionResult</code> is returned to
	 * the listener.
	 * <p>
	 * The listener may be called back synchronously or
	 * asynchronously.
	 * </p>
	 * @param expression the expression to evaluate
	 * @param context the debug interface element context in which
	 *   to evaluate the expression
	 * @param listener the listener to notify once the expression
	 *   has been evaluated
	 */
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener)
	{
		// cache arguments. This is okay because Eclipse only evaluates
		// one expression at a time.
		fExpressionText = expression;
        // Both fields are overwritten on every call and are read later by the background job, so
        // the job sees whichever expression was requested last.
        fListener = listener;
        IStackFrame frame = null;
    
        // Find a stack frame to evaluate the expression in
        if (context instanceof IStackFrame) 
        {
			frame = (IStackFrame) context;
		} 
        else if (context instanceof FlexDebugElement) 
        {
			try 
			{
			    // When the context is not a frame, the top frame of the first thread is used; a
			    // failure to get threads leaves frame null.
			    IThread[] threads = context.getDebugTarget().getThreads();
			    if (threads != null && threads.length > 0) 
			    {
			        frame = threads[0].getTopStackFrame();
			    }
			}
			catch (DebugException e) 
			{
				;
			}
		}
    
        // Notify the listener with null result if cannot evaluate
        if (frame == null) 
        {
			// A null result tells the listener that no evaluation was possible.
			listener.watchEvaluationFinished(null);
		} 
        else 
        {
        	// we have a stack frame, use it to evaluate the expression in its context
		    FlexStackFrame
		    	flexStackFrame = (FlexStackFrame)frame;
		    
		    // Evaluation talks to the player, so it runs as a job and the listener is called back
		    // on that job's thread.
		    Job evaluationJob = new EvaluationJob(flexStackFrame);
		    evaluationJob.schedule();
        }
	}
	
	private final class EvaluationJob extends Job
	{
		// frame in whose context the expression is to
		// be evaluated
		private final FlexStackFrame
			fStackFrame;

		// constructor
		public EvaluationJob(FlexStackFrame frame)
		{
			super(Messages.getString("FlexWatchExpressionDelegate.NameOfJob")); //$NON-NLS-1$ 
			// A system job is hidden from the progress views.
			setSystem(true);
			fStackFrame = frame;
		}
		
		// run the job
		public IStatus run(IProgressMonitor monitor)
		{
			// evaluate the expression in the target process
			FlexExpression flexExpression = new FlexExpression(fStackFrame.getFlexDebugTarget(), fExpressionText);
			// A new expression is built for each run and is not cached between evaluations.
			IWatchExpressionResult result = flexExpression.evaluate(fStackFrame);
			
			// notify the listener of the result
			fListener.watchEvaluationFinished(result);
			
			// OK
			return Status.OK_STATUS;
		}		
	}
}
