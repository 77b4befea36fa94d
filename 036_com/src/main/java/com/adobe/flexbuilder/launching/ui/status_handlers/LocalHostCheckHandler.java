/*
 * Warns before a launch when the project's server root URL names this machine, and lets the user
 * jump to the project's server property page. handleStatus reads the launch configuration passed
 * as source and checks the URL host against a cached list of local names and addresses. It then
 * shows a Yes/No dialog with a toggle: Yes opens the project properties through
 * launchServerConfigPage, and the toggle clears a static flag that suppresses later warnings. The
 * launch is allowed to go on whatever the user picks.
 */
package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogWithToggle;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Handler that warns the user when the project's server root URL points to
 * the local host, and offers to open the server property page.
 */
public class LocalHostCheckHandler extends AbstractStatusHandler
{
	//--------------------------------------------------------------------------
	//
	// Constants
	//
	//--------------------------------------------------------------------------
	
	private static boolean showWarning = true;
	/**
	 * Property page ids passed to PreferenceDialog.setSelectedNode; which one is used depends on
	 * whether the project has the multiplatform nature.
	 */
	private static final String AIR_SERVER_PROPERTY_PAGE = "com.adobe.flexbuilder.editorcore.ui.project.ApolloServerPropertyPage";
	private static final String MULTIPLATFORM_SERVER_PROPERTY_PAGE =  "com.adobe.flexbuilder.editorcore.ui.project.MultiPlatformServerPropertyPage";
	/**
	 * Filled on the first getLocalHosts call and then shared by all later calls.
	 */
	private static List<String> localhosts = null;
	
	
	//--------------------------------------------------------------------------
	//
	// Public Methods
	//
	//--------------------------------------------------------------------------
	
	/** {@inheritDoc} */
	public Object handleStatus(final IStatus status, final Object source)
		throws CoreException
	{
		// Precondition: source must be an IFlexLaunchConfiguration whose project settings are
		// IFlexProjectSettings; any other object fails here with a ClassCastException.
		IFlexLaunchConfiguration flexLaunchConfiguration = (IFlexLaunchConfiguration) source;
		IActionScriptProject project  = flexLaunchConfiguration.getProject();
		IFlexProjectSettings projectSettings = (IFlexProjectSettings) project.getProjectSettings();
		
		// Once the toggle has cleared showWarning, the host lookup is skipped entirely. The flag
		// lives only in this static field, so the choice is not saved to preferences.
		if(showWarning && hasLocalHost(projectSettings))
		{
			final String title = com.adobe.flexide.launching.Messages.getString("LaunchingUtils.localHostWarning.title");
			final String message = status.getMessage();
			final String dontWarnMeAgain = com.adobe.flexide.launching.Messages.getString("LaunchingUtils.localHostWarning.preference");
			
			MessageDialogWithToggle messageDialog = new MessageDialogWithToggle
				(
				Display.getCurrent().getActiveShell(),
				title,
				null,
				message,
				null,
				null,
				MessageDialog.INFORMATION,
				new String [] {IDialogConstants.NO_LABEL, IDialogConstants.YES_LABEL},
				1, // yes button is default
				dontWarnMeAgain,
				false					
				);
			
			messageDialog.open();
			
			final int returnValue = messageDialog.getReturnCode();
			
			if(returnValue == IDialogConstants.YES_ID)
			{
				launchServerConfigPage(project);
			}
			
			if(messageDialog.getToggleState())
			{
				showWarning = false;
			}
		}
		
				
		// Always TRUE, whether the user answered Yes or No, closed the dialog, or saw no dialog at
		// all.
		return Boolean.TRUE;
	}
	
	private static boolean hasLocalHost(IFlexProjectSettings flexProjectSettings)
	{
		boolean isLocal = false;
		
		// A null server root URL, or a URL with no host, counts as not local.
		URL serverURL = flexProjectSettings.getServerRootURL();
		
		if(serverURL != null)
		{
			String server = serverURL.getHost();
			final List<String> localhosts = getLocalHosts();
			
			if (server != null)
			{
				server = server.trim();
				for (final String host : localhosts)
				{
					if (server.equalsIgnoreCase(host))
					{
						isLocal = true;
						break;
					}
				}
			}			
		}
		
		return isLocal;
	}
	
	
	/**
	 * Opens the project properties dialog on the server property page
	 */
	public static void launchServerConfigPage(IActionScriptProject asProject)
	{
		// PropertyDialogAction reads its target from a selection provider, so the project is
		// wrapped in a one-element selection held by the minimal provider below.
		ISelectionProvider selection = new ProjectSelectionProvider();
		ArrayList<IProject> projects = new ArrayList<IProject>();
		projects.add(asProject.getProject());
		StructuredSelection stsel = new StructuredSelection(projects);
		selection.setSelection(stsel);
		
		PropertyDialogAction pdAction =
			new PropertyDialogAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				   selection);

		if (pdAction.isApplicableForSelection())
		{
			PreferenceDialog dialog = pdAction.createDialog();
			if (dialog != null)
			{
				boolean multiplatform = false;
				// If the nature check throws, the error is logged and the AIR server page is
				// chosen.
				try
				{
					multiplatform = asProject.getProject().hasNature( "com.adobe.flexide.project.multiplatform.multiplatformnature" );
				}
				catch(Exception e)
				{
					GlobalLog.log(e.getMessage(), e);
				}
				if( multiplatform )
				{
					dialog.setSelectedNode(MULTIPLATFORM_SERVER_PROPERTY_PAGE);
				}
				else
				{
					dialog.setSelectedNode(AIR_SERVER_PROPERTY_PAGE);
				}
				// the selected node is remembered, so a newly created dialog opens on that page
				dialog = pdAction.createDialog();

				if (dialog != null)
				{
					dialog.open();
				}				
			}
		}
		
	}
	
	/**
	 * Returns a List containing some permutations of safe server host names
	 * @return List<String> Collection of some value host names
	 */
	public static List<String> getLocalHosts()
	{
		if (localhosts == null)
		{
			// Starts with the two loopback names; the machine's own host name and address are
			// added only when InetAddress can resolve them.
			localhosts = new ArrayList<String>( 4 );

			localhosts.add( "localhost" ); //$NON-NLS-1$
			localhosts.add( "127.0.0.1" ); //$NON-NLS-1$

			try
			{
				final InetAddress localhost = InetAddress.getLocalHost();
				localhosts.add( localhost.getHostName() );
				localhosts.add( localhost.getHostAddress() ); // this could return IPv6 address.
			}
			catch (final Exception ex)
			{
				// On failure the list keeps just the two loopback entries, and because the field
				// is now non-null the lookup is never retried.
				GlobalLog.log( ex.getMessage(), ex );
			}
		}
		return localhosts;
	}
	
	//--------------------------------------------------------------------------
	//
	// Private classes
	//
	//--------------------------------------------------------------------------	
	
    private static class ProjectSelectionProvider implements ISelectionProvider
    {
    	/**
    	 * Holds whatever setSelection last received. Listener calls are ignored because the
    	 * selection is set once before the dialog reads it.
    	 */
    	ISelection selectedProject = null;
    	
		public void addSelectionChangedListener(
				ISelectionChangedListener listener) 
		{
		}

		public ISelection getSelection() 
		{
			return selectedProject;
		}

		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) 
		{
			
		}

		public void setSelection(ISelection selection) 
		{
			selectedProject = selection;
		}
    }
}
