package com.adobe.flexbuilder.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class FlexDebugUIPlugin extends AbstractUIPlugin
{
	/**
	 * Set by the constructor, so it stays null until the platform instantiates the plug-in; every
	 * static helper below that logs depends on it.
	 */
	private static FlexDebugUIPlugin fgDefault = null;
	
    public FlexDebugUIPlugin() 
    {
        super();
        // The platform creates this class once per bundle activation, so the last constructed
        // instance becomes the shared default.
        fgDefault = this;
    }

	/**
	 * Returns the single instance of this plug-in runtime class.
	 * 
	 * @return the plugin instance or <code>null</code> if the plug-in is not
	 * 		started
	 */
	public static FlexDebugUIPlugin getDefault()
	{
		return fgDefault;
	}
	
    /**
     * Returns the platform id of the FlexBuilder plugin bundle.
     * 
     * @return FlexBuilder plugin bundle id
     */
    public static String getUniqueIdentifier() 
    { 
    	return "com.adobe.flexbuilder.debug.ui"; //$NON-NLS-1$
   	 }

    /**
     * Log status to the Console.
     * 
     * The source will added to the status message to identify the plugin and class.
     * Use a status type OK or INFO to ignore these status's.
     * 
     * @param status to be dumped to the console.
     * @see		#log(String)
     * @see		#log(Exception)
     */
    public static void log(IStatus status) 
    {
    	// Statuses of severity OK or INFO are dropped here, so WARNING, ERROR and CANCEL reach the
    	// platform log.
    	int statusType = status.getSeverity();
    	
    	// Don't log status OK or Info
    	if (statusType == IStatus.OK || statusType == IStatus.INFO)
    		return;
    	
    	// Throws a NullPointerException if the plug-in has not been constructed yet, because
    	// getDefault() returns null then.
    	getDefault().getLog().log(status);
    }

    /**
     * Log the exception to the Console.
     * 
     * The source will added to the status message to identify the plugin and class.
     * 
     * @param exception to be dumped to the console.
     * @see		#log(IStatus)
     * @see		#log(String)
     */
    public static void log(Exception exception) 
    {
    	if (exception instanceof CoreException)
    	{
    		// It is already a type of IStatus, so log it.
    		CoreException core = (CoreException)exception;
    		// The CoreException's own status is logged as is, so its original plug-in id, code and
    		// severity are kept.
    		log(core.getStatus());
    		return;
    	}
    	
    	// Just create a status and log it to the Console.
    	IStatus status = createStatusError( exception.getLocalizedMessage(), exception );
    	// Goes through log(IStatus), so the ERROR severity built here always passes the severity
    	// filter.
    	log(status);
    }

    /**
     * Log text string to the Console.
     * 
     * The source will added to the status message to identify the plugin and class.
     * 
     * @param text to be dumped to the console.
     * @see		#log(Exception)
     * @see		#log(IStatus)
     */
    public static void log(String text) 
    {
    	IStatus status = createStatusError( text, null );
    	log(status);
    }
    
    /**
     * Create an error status object. If the text is provided it with be used, otherwise the
     * exception's message is used. If that is null too then an empty string is used.
     * 
     * @param text to be used as the status message.
     * @param exception which status was caused from
     * @return				status object to be thrown
     */
    public static IStatus createStatusError(String text, Exception exception)
    {
    	// If the text was not provided, use the exception's message
    	if (null == text)
    	{
    		// With text null, the exception must be non-null, or this dereference throws a
    		// NullPointerException.
    		text = exception.getLocalizedMessage();
    		if (null == text )
    			text = ""; //$NON-NLS-1$
    	}
    	// Create the status object, include the Exception object.
    	return new Status(IStatus.ERROR, FlexDebugUIPlugin.getUniqueIdentifier(), IStatus.ERROR, text, exception);
    }

    /**
     * Throw a core exception with your message.
     * The status identifies this plugin as the source.
     * 
     * @param text to be used as the status message.
     * @param e which status was caused from
     * @exception CoreException with proper error info
     */
    public static void throwCoreException(String text, Exception e) throws CoreException
    {
		IStatus status = FlexDebugUIPlugin.createStatusError(text, e);
    	// Always throws; callers never continue past this call.
    	throw new CoreException(status);
    } 
    
    /**
     * Returns the active workbench window.
     * 
     * @return the active workbench window or <code>null</code>
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() 
    {
    	IWorkbench workbench = PlatformUI.getWorkbench();
    	if (workbench != null) 
    	{
    		return workbench.getActiveWorkbenchWindow();
    	}
    	return null;
    }   
    
    /*
     * Returns the active page of this plug-in's workbench window.
     * 
     * @return the active workbench page or <code>null</code>
     */
    public static IWorkbenchPage getActivePage() 
    {
    	IWorkbenchWindow window = getActiveWorkbenchWindow();
    	if (window != null) 
    	{
    		return window.getActivePage();
    	}
    	return null;
    }    
    
	/**
	 * Get the shell of the active workbench window.
	 * 
	 * @return the shell or <code>null</code> if there is no active workbench window
	 */
	public static Shell getShell()
	{
		Shell shell = null;	
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null)
		{
			shell = window.getShell();		
		}
		return shell;
	}
	
	/**
	 * Displays an error dialog for the given throwable. Throwables that are not
	 * CoreExceptions are also logged.
	 * 
	 */
	public static void errorDialog(Shell shell, String title, String message, Throwable t) 
	{
		IStatus status= null;
		if (t instanceof CoreException) {
			status= ((CoreException)t).getStatus();

			// if the 'message' resource string and the IStatus' message are the same,
			// don't show the message.  The IStatus will contain all the necessary information.
			if (status != null && message.equals(status.getMessage()))
				message= null;
		}
		else {
			// The status message is a fixed prefix and the throwable is attached; this branch also
			// covers a null throwable.
			status= new Status(IStatus.ERROR, getUniqueIdentifier(), 120, "Error within Debug UI: ", t); //$NON-NLS-1$
			// Only non-CoreException throwables are logged, since a CoreException's status is
			// assumed to be reported already.
			log(status);
		}
		// A null message lets the dialog show the status message on its own, which avoids showing
		// the same text twice.
		ErrorDialog.openError(shell, title, message, status);
	}
	
}
