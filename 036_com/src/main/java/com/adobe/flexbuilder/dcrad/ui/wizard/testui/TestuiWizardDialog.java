/*
 * Runs the wizard model's operation invocation when Next is pressed, and moves to the next page
 * only if it succeeded. nextPressed picks the path from the current page, and invokeOperation runs
 * a polling runnable under a ProgressMonitorDialog that starts a separate invocation thread. That
 * thread reports back through the shared fields _errorOccurred, _invocationErrorMessage and
 * _continue, which invokeOperation reads once the progress dialog returns. From them it shows an
 * error, finishes the wizard or lets the page advance. Session ids from getNewSessionId let a
 * thread check that it still belongs to the model's current invocation before it prompts the user.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.ui.dialogs.HTMLMessageDialog;
import com.adobe.flexbuilder.dcrad.Messages;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TestuiWizardDialog extends WizardDialog 
{
	/**
	 * Cached cast of getWizard(), filled on first use by getTestuiWizard.
	 */
	private TestuiWizard _wizard = null;
	
	/**
	 * A non-null value after an invocation makes invokeOperation show an error dialog and return
	 * false; each invocation thread resets it to null when it starts.
	 */
	private String _invocationErrorMessage = null;
	
	/**
	 * Read only when an invocation ended without success and without an error message; if true,
	 * the wizard is finished. Set false by invocation errors, or to the user's answer in the
	 * confirm dialog.
	 */
	private boolean _continue = true;
	
	/**
	 * Set true at the start of each invocation thread and cleared only when the model's
	 * invokeOperation returns normally.
	 */
	private boolean _errorOccurred = true;

	/**
	 * Last session id handed out; pre-incremented, so the first invocation gets 1, the next 2, and
	 * so on.
	 */
	private int fInvocationSessionId = 0;
	
	public TestuiWizardDialog(Shell parentShell, IWizard newWizard) 
	{
		super(parentShell, newWizard);
	}

	@Override
	protected void nextPressed() 
	{
		// On the start page, an operation with no arguments is invoked at once, skipping the
		// arguments page; HTTPMultiService always goes to the arguments page, even with zero
		// arguments.
		if (getCurrentPage() == getWizard().getPage(TestuiWizardConstants.TESTUI_START_PAGE))
		{
			if (getTestuiWizard().getModel().getArguments().size() == 0 && getTestuiWizard().getModel().getServiceType() != ServiceTypeEnum.HTTPMultiService)
			{
				invokeAndPressNext();
			}
			else
			{
				super.nextPressed();
			}
		}		
		else if (getCurrentPage() == getWizard().getPage(TestuiWizardConstants.TESTUI_ENTER_ARGUMENTS_PAGE))
			invokeAndPressNext();
		else
			Assert.isTrue(false, "Add support for this page in TestuiWizardDialog.");
	}

	/**
	 * Advances only when invokeOperation returns true, which means the model invocation returned
	 * without throwing.
	 */
	private void invokeAndPressNext()
	{
		if (invokeOperation())
		{
			super.nextPressed();
		}
	}
	
	private int getNewSessionId()
	{
		return ++fInvocationSessionId;
	}

	protected boolean invokeOperation() 
	{
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getShell());
		// Before invoking, the arguments page's dialog settings and the model's argument types are
		// saved.
		if (getCurrentPage() instanceof AbstractTestuiWizardPageTwo)
		{
			((AbstractTestuiWizardPageTwo)this.getCurrentPage()).saveDialogSettings();
			getTestuiWizard().getModel().saveArgumentType(false);
		}			
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() 
		{
			public void run(IProgressMonitor monitor) 
				throws InvocationTargetException, InterruptedException 
			{
				// The task is 100 units; 30 are reported at once and no more are reported before
				// done().
				monitor.beginTask(Messages.getString("TestuiWizardDialog.CallingOperationProgressMessage"), 100); //$NON-NLS-1$
				
				monitor.worked(30);
				
				boolean invocationComplete = true;				
				
				// Cleared before the thread starts so the polling loop cannot see a completion
				// flag left over from an earlier invocation.
				getTestuiWizard().getModel().setLastInvocationComplete(false);
				
				invocationThread.start();
				// poll until the model reports the invocation as complete and the invocation thread
				// has ended, or the user cancels
				while (true) 
				{
	                if (monitor.isCanceled())
	                    throw new InterruptedException();

	                // Both the model's completion flag and a dead invocation thread are required,
	                // so the loop also waits while the thread's finally block shows its confirm
	                // dialog. Otherwise it sleeps 100 ms and checks again.
	                if (getTestuiWizard().getModel().isLastInvocationComplete() && invocationComplete == true && !invocationThread.isAlive()) {
	                    // A cancel that arrives at the very end still ends in
	                    // InterruptedException, so invokeOperation returns false instead of
	                    // advancing.
	                    if (monitor.isCanceled())
	                        throw new InterruptedException();
	                    monitor.done();
	                    return;
	                } else {
	                    Thread.sleep(100);
	                }
	            }
			}
			
			// Created as a field of the runnable, so each invokeOperation call builds a new
			// Thread; a Thread can be started only once.
			Thread invocationThread = new Thread()
			{
			    // The catch blocks set title and message, and the finally block prompts only when
			    // both are non-null.
			    private String dialogTitle = null;
                private String dialogMessage = null;
                private int currentSessionId = -1;
			    
            	@Override
            	public void run()
            	{
            	    try 
            	    {
            	        _errorOccurred = true;
            	        _invocationErrorMessage = null;
            	        
            	        // The id is stored in the model as well, so the finally block can tell
            	        // whether a newer invocation has taken over.
            	        currentSessionId = getNewSessionId();
            	        getTestuiWizard().getModel().setInvocationSessionId(currentSessionId);
            	        
            	        getTestuiWizard().getModel().invokeOperation(false, currentSessionId);
            	             	        
            	        _errorOccurred = false;
            	    }
            	    catch (InvocationException iex)
            	    {
            	        _invocationErrorMessage = iex.getMessage();
            	        
            	        // The server response is appended to the exception message only when it is
            	        // non-empty.
            	        if ((!StringUtils.isEmpty(iex.getResponse())) )
            	        {
            	            _invocationErrorMessage = _invocationErrorMessage + Messages.getString("TestuiWizardDialog.InvocationErrorResponse") + iex.getResponse();
            	        }
            	        _continue = false;
            	    }
            	    catch (DataIntrospectionException die) {
                        
                        // If this is an InvalidNameException, prompt the user with a dialog to continue
                        if (die.getCause() instanceof InvalidNameException) {
                            // An InvalidNameException wrapped in a DataIntrospectionException
                            // becomes a confirm prompt; any other cause becomes an error message.
                            dialogTitle = Messages.getString("TestuiWizardDialog.InvalidPropertyNameTitle");
                            InvalidNameException ine = (InvalidNameException) die.getCause();
                            dialogMessage = Messages.getString("TestuiWizardDialog.InvalidPropertyName", ine.getInvalidName());
                            return;
                        }
                        _invocationErrorMessage = die.getMessage();
                        _continue = false;
                    }
                    catch (InvalidNameException ine) 
                    {
                        // The reason selects the message text; for example,
                        // OPERATION_WITH_SAME_NAME for name "foo" gives "'foo': " followed by the
                        // exception message.
                        if (ine.getReason() == InvalidNameException.Reason.NAME_GROUP_FUNCTION)
                        {
                            dialogMessage = ine.getMessage();
                        }
                        else if (ine.getReason() == InvalidNameException.Reason.OPERATION_WITH_CAPITALIZED_NAME ||
                                ine.getReason() == InvalidNameException.Reason.OPERATION_WITH_SAME_NAME ||
                                ine.getReason() == InvalidNameException.Reason.OPERATION_WITH_UNCAPITALIZED_NAME ||
                                ine.getReason() == InvalidNameException.Reason.NAME_CANNOT_BE_SAME_AS_EXISTING_SERVICE ||
                                ine.getReason() == InvalidNameException.Reason.NAME_CANNOT_BE_SAME_AS_EXISTING_SERVICE_UPPERCASE){
                            dialogMessage = "'" + ine.getInvalidName() + "': " + ine.getMessage();
                        }
                        else
                        {
                            dialogMessage = Messages.getString("TestuiWizardDialog.InvalidPropertyName", ine.getInvalidName());
                        }                        
                        dialogTitle = Messages.getString("TestuiWizardDialog.InvalidPropertyNameTitle");
                        return;
                    }
                    catch (UnsupportedTypeException ute)
                    {
                        dialogTitle = Messages.getString("TestuiWizardDialog.UnsupportedReturnTypeDialogTitile");
                        dialogMessage = Messages.getString("TestuiWizardDialog.UnsupportedReturnTypeDialogMessage");
                        return;
                    }
                    catch (DuplicateNodeException dne) 
                    {
                        // name collision
                        dialogTitle = Messages.getString("TestuiWizardDialog.DuplicatePopertyTitle");                        
                        dialogMessage = Messages.getString("TestuiWizardDialog.DuplicatePoperty", dne.getName1(), dne.getName2());                        
                        return;
                    }
                    catch (MergeConflictException mce)
                    {
                        dialogTitle = Messages.getString("TestuiWizardDialog.DuplicateVOWithSameRemoteClassTitle");
                        dialogMessage = Messages.getString("TestuiWizardDialog.DuplicateVOWithSameRemoteClassMessage", mce.getMessage());                        
                        return;
                    }                    
                    finally {
                        // The returns in the catch blocks still run this block. Of the exceptions
                        // caught, only a DataIntrospectionException with another cause, or an
                        // InvocationException, leaves title or message null and skips the prompt.
                        if (dialogTitle != null && dialogMessage != null) {
                            // Only the thread whose id still equals the model's session id
                            // prompts, so a superseded invocation does not show a dialog.
                            if (currentSessionId == getTestuiWizard().getModel().getInvocationSessionId()) {
                                // Runs on the UI thread, synchronously, so the invocation thread
                                // waits for the user's answer before it exits.
                                Display.getDefault().syncExec(new Runnable() {
                                    public void run() {
                                        // OK sets forceSaveAsObject and _continue to true, and
                                        // Cancel sets both to false.
                                        boolean forceSaveAsObject = MessageDialog.openConfirm(getShell(), dialogTitle, dialogMessage);
                                        getTestuiWizard().getModel().setForceSaveAsObject(forceSaveAsObject);
                                        _continue = forceSaveAsObject;                    
                                    }
                                });
                            }
                        }
                    }
            	}
			};
		};
		try 
		{
			// fork=true runs the runnable off the UI thread, and cancelable=true enables the
			// Cancel button that the polling loop checks.
			dialog.run(true, true, runnable);		
		}
		catch (InvocationTargetException ite)
		{
			// A failure thrown out of the runnable is shown as a localized prefix followed by the
			// cause's message.
			_invocationErrorMessage = Messages.getString("TestuiWizardDialog.InvocationTargetException")+ite.getCause().getMessage(); //$NON-NLS-1$
		}
		catch (InterruptedException ie) 
		{
			// The user cancelled: no dialog is shown and the wizard stays on its page.
			return false;
		}
		
		// Outcomes in order: any error message shows an error dialog; a prompted problem finishes
		// the wizard if the user confirmed; only a clean invocation returns true.
		if (_invocationErrorMessage != null)
		{			
			HTMLMessageDialog.openError(this.getShell(), Messages.getString("Common.Error"), Messages.getString("TestuiWizardDialog.ErrorOccurredWhileInvokingOperation"), _invocationErrorMessage); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		else if (_errorOccurred)
		{
			if (_continue)
			{
				super.finishPressed();
			}
			// Returns false even after finishPressed, so invokeAndPressNext does not also advance
			// the page.
			return false;
		}	
		else
		{
			return true;
		}
	}

	/**
	 * The cast throws ClassCastException if the dialog was built with a wizard that is not a
	 * TestuiWizard.
	 */
	protected final TestuiWizard getTestuiWizard(){
		if (_wizard == null)
		{
			_wizard = (TestuiWizard) getWizard();
		}
		return _wizard;
	}

}
