package com.adobe.flexbuilder.editors.common.ui.project;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 *  The FlexProjectUI class contains all the constants, etc. used by the Flex Project UI elements.
 *  
 *  
**/
public class FlexProjectUI
{
	// plugin id
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.editors.common";

	// dialog store locations
	public static final String DIALOGSTORE_LAST_FLEX_SERVER_LOC      = "com.adobe.flexbuilder.editors.common.last.flexserver.location";
	public static final String DIALOGSTORE_LAST_FLEX_SERVER_URL      = "com.adobe.flexbuilder.editors.common.last.flexserver.url";
	public static final String DIALOGSTORE_LAST_FLEX_SERVER_CONTEXT  = "com.adobe.flexbuilder.editors.common.last.flexserver.contextroot";
	public static final String DIALOGSTORE_LAST_CF_SERVER_LOC       = "com.adobe.flexbuilder.editors.common.last.cfserver.location";
	public static final String DIALOGSTORE_LAST_CF_SERVER_URL       = "com.adobe.flexbuilder.editors.common.last.cfserver.url";
	public static final String DIALOGSTORE_LAST_CF_SERVER_CONTEXT   = "com.adobe.flexbuilder.editors.common.last.cfserver.contextroot";
	public static final String DIALOGSTORE_USE_DEFAULT_LOC           = "com.adobe.flexbuilder.editors.common.use.default.location";
	public static final String DIALOGSTORE_LAST_PROJECT_PARENT       = "com.adobe.flexbuilder.editors.common.last.project.parent";

	// Plug-in specific error codes
	public static final int ERROR_CODE = 42;

	//localize the strings
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.common.ui.project.ProjectResources";
	/**
	 * getBundle throws rather than returning null when the bundle cannot be loaded. That failure
	 * happens when this class is first loaded.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key)
	{
		try {
			// A missing key returns the key itself, so untranslated text shows its key in the UI
			// instead of throwing.
			return (RESOURCE_BUNDLE != null) ? RESOURCE_BUNDLE.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String formatString(String key, Object[] args)
	{
		// MessageFormat rules apply to the looked-up text. For example, {0} is replaced by
		// args[0], and a single quote must be doubled to appear literally.
		return MessageFormat.format(getString(key), args);
	}
	
	/**
	 * Post Project creation hookup function. Run's in the UI thread to do the following sequence
	 * 
	 * 	1. Switch to appropriate perspective
	 * 	2. Reveal & open the main application file
	 * 	3. Show a dialog with the success message
	 * 
	 * @param project                     the newly created project
	 * @param askPerspSwitch              whether or not ask the user for perspective switch
	 * @param postCreationDialogTitle     the message dialog title
	 * @param postCreationDialogMessage   the message body
	 */
	public static void runAfterProjectCreationEffects(final IActionScriptProject project, final boolean askPerspSwitch, final String postCreationDialogTitle, final String postCreationDialogMessage)
	{
		// UIJob runs its body on the display thread, which the workbench, dialog and editor calls
		// below need. Scheduling it lets the caller return before any of this runs.
		UIJob job = new UIJob(FlexProjectUI.getString("NewFlexProjectWizard.projectCreation")) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();

                // With a null project the job does nothing and still reports OK.
                if (project != null)
				{
                	// Switch perspectives as necessary.
					switchToFlexPerspective(wb, win, page, askPerspSwitch);

					// Open and reveal the main application.
					IFile file = project.getMainApplication();
					// The main file is revealed and opened only when it exists. The success dialog
					// is shown either way.
					if (file != null && file.exists())
					{
						revealMainApplication(file);
						openEditor(page, file);
					}

                    // Show the success dialog.
                    if (postCreationDialogTitle != null)
                    {
						MessageDialog.openInformation(
								win.getShell(),
								postCreationDialogTitle,
								postCreationDialogMessage);
					}
				}

				return Status.OK_STATUS;
			
			}
		};

		// A system job is not shown in the progress UI.
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Makes sure the RT is opened.
	 */
	private static void switchToFlexPerspective(IWorkbench wb, IWorkbenchWindow win, IWorkbenchPage page, boolean askPerpSwitch)
	{
		// make sure the FB perspective is selected
		// TODO Need to make these accessible.
		String rtPerspectiveId = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";
		IPerspectiveRegistry reg = wb.getPerspectiveRegistry();
		// The perspective is compared by descriptor identity.
		IPerspectiveDescriptor rtPerspectiveDesc = reg.findPerspectiveWithId(rtPerspectiveId);
		
		if (page != null && page.getPerspective() != rtPerspectiveDesc)
		{
		    // Without askPerpSwitch the switch always happens. With it, cancelling keeps the
		    // current perspective, but the intro is still closed below.
		    if (!askPerpSwitch || MessageDialog.openConfirm(win.getShell(), 
			        FlexProjectUI.getString("wizard.PerspectiveSwitchDialog.title"), 
			        FlexProjectUI.getString("wizard.PerspectiveSwitchDialog.message")))
			{
				// TODO: What if the perpsective ID cannot be found????
				page.setPerspective(rtPerspectiveDesc);
			}
		}
		
		// make sure the intro part isn't shown
		IIntroManager introMgr = wb.getIntroManager();
		// The intro is closed so that it does not cover the perspective and editor just opened.
		if (introMgr != null){
			IIntroPart introPart = wb.getIntroManager().getIntro();
			if (introPart != null)
			{
				wb.getIntroManager().closeIntro(introPart);
			}
		}
	}

	/**
	 * Make sure the project file tree shows the main application file.
	 */
	private static void revealMainApplication(IFile file)
	{
		IViewPart p = CommonPlugin.getDefault().getWorkbench().
						getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.views.ResourceNavigator");
		// The file is selected only when the navigator view is open on the active page; otherwise
		// nothing is revealed.
		if (file != null && p instanceof ResourceNavigator)
		{
			((ResourceNavigator)p).selectReveal(new StructuredSelection(file));
		}
	}

	/**
	 * Open the main application file into an editor for visibility.
	 */
	private static void openEditor(IWorkbenchPage page, IFile file)
	{
		if (file != null && page != null)
		{
			if (page != null)
			{
				try
				{
					IDE.openEditor(page, file);
				}
				catch (PartInitException e)
				{
					// A failure to open the editor is logged, and the success dialog still
					// follows.
					FlexProjectCore.log("Could not open editor for new file", e);
				}
			}
		}
	}

	/**
	 * Sets autobuilding of the workspace to the given state and returns
     * the previous state.
	 */
	public static boolean setAutoBuild(boolean state) throws CoreException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription desc = workspace.getDescription();
		// The previous state is returned so the caller can restore it. For example,
		// setAutoBuild(false) returns true while building is on; a later setAutoBuild(true) turns
		// it back on.
		boolean isAutoBuilding = desc.isAutoBuilding();
		// The workspace description is written only when the state actually changes.
		if (isAutoBuilding != state) {
			desc.setAutoBuilding(state);
			workspace.setDescription(desc);
		}

		return isAutoBuilding;
	}

}
