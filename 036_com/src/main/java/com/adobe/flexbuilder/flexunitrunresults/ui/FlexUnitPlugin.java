package com.adobe.flexbuilder.flexunitrunresults.ui;

import com.adobe.flexbuilder.flexunit.filetemplates.FlexUnitFileTemplatesContextType;
import com.adobe.flexbuilder.flexunit.preferences.FlexUnitPreference;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.data.ITestResultListener;
import com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitMessages;

import java.net.ServerSocket;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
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
 * Eclipse UI plugin activator for the FlexUnit results views, holding the shared instance and the
 * socket manager that receives test results.
 */
public class FlexUnitPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.flexunit"; //$NON-NLS-1$

	public static final int FLEX_UNIT_RUNNER_VERSION_MXML = 4;
	public static final int FLEX_UNIT_RUNNER_VERSION_AS = 4;
	
	//	The shared instance.
	private static FlexUnitPlugin plugin;
	
	// ClientSocket for receiving the results of the test case.
	private ClientSocketsManager clientsSocketsManager;
	
	// current test result listener
	ITestResultListener currentTestResultListener;
	
	private ContributionContextTypeRegistry fFileTemplatesRegistry;

	/**
	 * Publishes the shared instance before opening sockets, so getDefault() is usable while the
	 * server starts.
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		plugin = this;
	
		int portNumber = getPreferenceStore().getInt(
			FlexUnitPreference.PORT_NUMBER.getName());
		
		// instance of the clients sockets manager
		clientsSocketsManager = ClientSocketsManager.getInstance();

		// Tries the port from the preferences first; if startServer returns null, it binds port 0
		// so the system picks a free port, and listens on whatever port was assigned.
		ServerSocket serverSocket = null;
		serverSocket = clientsSocketsManager.startServer(portNumber);
		if (serverSocket != null)
			clientsSocketsManager.startListening(serverSocket, portNumber);
		else
		{
			// This second call is not null-checked, so a null here fails the bundle start with a
			// NullPointerException from getLocalPort.
			serverSocket = clientsSocketsManager.startServer(0);
			int assignedPort = serverSocket.getLocalPort();
			clientsSocketsManager.startListening(serverSocket, assignedPort);
		}
	}
	
	/**
	 * The defaults of the unit-test preferences (launch mode, result port), read by start.
	 */
	@Override
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		FlexUnitPreference.initializeDefaultPreferences(store);
	}

	public ClientSocketsManager getClientsSocketsManager()
	{
		return clientsSocketsManager;
	}

	/**
	 * Clears the shared instance before stopping the listener, so getDefault(), log and
	 * showMessage return or use null from this point on.
	 */
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;

		if (clientsSocketsManager != null) 
			clientsSocketsManager.stopListening();

		super.stop(context);
	}

	//Returns the shared instance
	public static FlexUnitPlugin getDefault() 
	{
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) 
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public void setTestResultListener(ITestResultListener newListener)
	{
		currentTestResultListener = newListener;
	}
	
	public ITestResultListener getTestResultListener()
	{
		return currentTestResultListener;
	}

	/**
	 * Shows a simple message dialog.
	 * @param message - message to show
	 */
	public static void showMessage(String message) 
	{
		// Uses the first shell of the workbench display as parent; this needs the plugin started
		// and at least one open shell, otherwise it throws.
		MessageDialog.openInformation(
			plugin.getWorkbench().getDisplay().getShells()[0],
			FlexUnitMessages.getString("FlexUnit.MessagesHeading"), //$NON-NLS-1$
			message);		
	}
	
	/**
	 * Logs an error message and exception
	 * @param message - error message
	 * @param e - exception
	 */
	static public void log(String message, Exception e) 
	{
		// Needs a started plugin: after stop or before start, getDefault() is null and this
		// throws.
		FlexUnitPlugin def = getDefault();
		
		def.getLog().log(
			new Status(
				IStatus.ERROR, 
				def.getBundle().getSymbolicName(), 
				1, 
				message, 
				e));
	} 
	
	
	/**
	 * Format a timer
	 * 
	 * @param elapsedTime
	 *            elapsed time
	 * @return timer as a string
	 */
	public static String formatTime(long elapsedTime) 
	{
		// Converts milliseconds to seconds; for example 1500 becomes " (1.5 s)".
		float time = elapsedTime / 1000f;
		StringBuilder buf = new StringBuilder();
		buf.append(" ("); //$NON-NLS-1$
		buf.append(String.valueOf(time)).append(" s)"); //$NON-NLS-1$
		
		return buf.toString();
		
	}
	
	/**
	 * Checks if a path path variable already exists.  If it does, the value is checked to make
	 * sure it still exists on disk and it equal to the passed in documentsRoot.
	 * 
	 * @param variableName - name of path variable to check.
	 * @param documentsRoot - Documents Root path to compare existing path variable to.
	 * @return true if path variable is set and is valid, else false if path variable is not already set or might not be correct.
	 */
	public static boolean isPathSet(String variableName, IPath documentsRoot)
	{
		// True only when the variable exists, its text equals documentsRoot exactly, the variable
		// manager accepts it and the file exists on disk; a null documentsRoot always gives false.
		IPathVariableManager varMgr = ResourcesPlugin.getWorkspace().getPathVariableManager();
	
		// check if variable exists, if so compare with new value
		IPath existingPath = varMgr.getValue(variableName);
		if ((existingPath != null) && (documentsRoot != null))
		{
			// make sure the Path Variable has the same value as documentsRoot
			if (existingPath.toString().equals(documentsRoot.toString()))
			{
				// Validate that the value is a valid path that exists
				if (varMgr.validateValue(existingPath).isOK())
				{
					// Make sure the path exists on disk
					if (existingPath.toFile().exists())
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * If there is no active <code>IWorkbenchWindow</code>, it creates a new <code>Shell</code>. 
	 *
	 * @return the <code>Shell</code> to display the <code>Dialog</code>
	 */
	public static Shell getShell() 
	{
		// Falls back to a new top-level Shell when no workbench window is active; the caller owns
		// that shell.
		Shell shell = getActiveWorkbenchShell();
		if (shell == null)
			shell = new Shell();
		
		return shell;
	}
	
	/**
	 * @return the shell of the active <code>IWorkbenchWindow</code>.
	 */
	public static Shell getActiveWorkbenchShell() 
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) 
			return window.getShell(); 
		
		return null; 
	}

	/**
	 * @return the active <code>IWorkbenchWindow</code>.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() 
	{
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench != null) 
			return workBench.getActiveWorkbenchWindow();
		return null;
	}
	
	/**
	 * Returns the context type registry for the file templates.
	 * @return the context type registry for the file templates
	 */
	public ContextTypeRegistry getFileTemplatesContextTypeRegistry() 
	{
		// Builds the registry lazily on first call and reuses it afterwards; this is not
		// synchronized.
		if (fFileTemplatesRegistry == null) 
		{
			fFileTemplatesRegistry= new ContributionContextTypeRegistry();
			FlexUnitFileTemplatesContextType.registerFileTemplateContextTypes(fFileTemplatesRegistry);
	
		}
		
		return fFileTemplatesRegistry;
	}
}
