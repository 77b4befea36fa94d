package com.adobe.flexbuilder.flexunitrunresults.ui;

import com.adobe.flexbuilder.flexunit.filetemplates.FlexUnitFileTemplatesContextType;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.data.ITestResultListener;
import com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitMessages;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop. 
 */
public class FlexUnitPlugin extends AbstractUIPlugin
{
	
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.flexunit";

	/**
	 * Version number of FlexUnitRunner.swf (as embedded in MXML files)
	 */
	public static final int FLEX_UNIT_RUNNER_VERSION_MXML = 4; 
	
	/**
	 * Version of FlexUnitRunner code ( for ActionScript projects )
	 */
	public static final int FLEX_UNIT_RUNNER_VERSION_AS = 4; 
	
	/**
	 * Set in start and cleared in stop, so static helpers that read it fail with a
	 * NullPointerException outside that window.
	 */
	private static FlexUnitPlugin plugin;
	
	/* SOCKET Server objects */
	private ClientSocketsManager clientsSocketsManager;
	private Thread clientReceiverThread;

	/**
	 * The listener that receives the test results.
	 */ 
	ITestResultListener currentTestResultListener;

	private ContributionContextTypeRegistry fFileTemplatesRegistry;

	
	/**
	 * Constructor
	 */
	public FlexUnitPlugin() 
	{
		super(); 
	}
	
	/**
	 * Called when the plugin is started
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context); 
		plugin = this;
		
		// create socket server and run it in separate thread
		clientsSocketsManager = new ClientSocketsManager(8765);
		// Runs the accept loop on its own thread, because listen blocks until stopListening is
		// called.
		clientReceiverThread = new Thread(clientsSocketsManager);
		// If port 8765 is already bound, listen logs the error and the thread ends; start still
		// returns normally.
		clientReceiverThread.start();
	}

	/**
	 * Called when the plugin is stopped
	 */
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		if(clientsSocketsManager != null) {
			// Closing the server socket unblocks accept so the listener thread can exit, and the
			// plugin reference is already null by then.
			clientsSocketsManager.stopListening();
		}
		super.stop(context);
	}

	/**
	 * Returns an instance of the Plugin class. 
	 * @return FlexUnitPlugin An instance of the FlexUnitPlugin class.
	 */
	public static FlexUnitPlugin getDefault()
	{
		return plugin;
	}

    /**
     * Create an image descriptor from an image.
     * 
     * @param imagePathname the relative pathname to the image.
     * @return ImageDescriptor the created image descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String imagePathname)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, imagePathname);
    }
	
	/**
	 * Set the test result listener for this instance of Eclipse.
	 * 
	 * @param newListener
	 */
	public void setTestResultListener(ITestResultListener newListener)
	{
		this.currentTestResultListener = newListener;
	}
	
	/**
	 * Get the test result listener for this instance of Eclipse.
	 * @return ITestResultListener
	 */
	public ITestResultListener getTestResultListener()
	{
		return currentTestResultListener;
	}
	
	/**
	 * Displays a message dialog with its title and text.
	 * 
	 * @param message
	 */
	public static void showMessage(String message)
	{
		// Uses the first shell of the display, so at least one shell must be open and the plugin
		// must be started.
		MessageDialog.openInformation(plugin.getWorkbench().getDisplay().getShells()[0], FlexUnitMessages.getString("FlexUnit.MessagesHeading"), message);	
	}
	
	/**
	 * Add to the message log.
	 * 
	 * @param message
	 * @param exception
	 */
	public static void log(final String message, final Exception exception)
	{
	    FlexUnitPlugin currentPlugin = getDefault();
		// Fails with a NullPointerException if called before start or after stop, when getDefault
		// returns null.
		currentPlugin.getLog().log(new Status(IStatus.ERROR, currentPlugin.getBundle().getSymbolicName(), 1, message, exception));
	}
	
	/**
	 * Formats time given in milliseconds to seconds.
	 * 
	 * @param elapsedTime
	 * @return String the formatted time.
	 */
	public static String formatTime(long elapsedTime)
	{
		// Milliseconds to seconds as a float; for example 1500 becomes " (1.5 s)".
		float fsec = (float) elapsedTime / 1000;	
		StringBuilder formatedTime = new StringBuilder(" (");
		formatedTime.append(String.valueOf(fsec)).append(" s)");
		return formatedTime.toString();
	}
	
	/**
	 * Check if a path variable is set to the specified path.
	 * 
	 * @param pathVariable
	 * @param path
	 * @return boolean
	 */
	public static boolean isPathSet(String pathVariable, IPath path)
	{
		IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		IPath variableValue;
		
		// check if the path variable is set to the given, existing path
		variableValue = pathVariableManager.getValue(pathVariable);
		// True only when the variable matches the given path as a string, passes workspace
		// validation and names an existing file or folder; a null path or an unset variable gives
		// false.
		if (variableValue == null || path == null || !variableValue.toString().equals(path.toString())
				|| !pathVariableManager.validateValue(variableValue).isOK() || !variableValue.toFile().exists())
			return false;

		return true;
	}
	
	/**
	 * Return the currently active shell or a new shell.
	 * 
	 * @return
	 */
	public static Shell getShell()
	{   
	    Shell shell = getActiveWorkbenchShell();
	    if (shell == null) 
	        shell= new Shell();

	    return shell;
	}
	   
	   
    /**
     * Get the currently active workbench shell.
     * 
     * @return Shell the active shell.
     */
    public static Shell getActiveWorkbenchShell()
    {
        IWorkbenchWindow window= getActiveWorkbenchWindow();
        if (window != null) 
            return window.getShell();
      
        return null;
    }
    
 
    /**
     * Get the active workbench window.
     * 
     * @return IWorkbenchWindow the active window.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb != null)
            return wb.getActiveWorkbenchWindow();

        return null;
    }
    
    /**
     * Retrieve the context registry for file templates.
     * 
     * @return ContextTypeRegistry the context registry.
     */
    public ContextTypeRegistry getFileTemplatesContextTypeRegistry()
    {
	    // Built on first use and then kept for the life of the plugin.
	    if (fFileTemplatesRegistry == null) 
	    {
	        // create an configure the contexts available in the template editor
	        fFileTemplatesRegistry = new ContributionContextTypeRegistry();
	        FlexUnitFileTemplatesContextType.registerFileTemplateContextTypes(fFileTemplatesRegistry);
	    }
	    return fFileTemplatesRegistry;
	}

}
