/*
 * Static helpers for the project UI plugin: keys for saved dialog settings, all built by prefixing
 * PLUGIN_ID; text lookup from a resource bundle that falls back to the key; and the steps run
 * after a project is created. runAfterProjectCreationEffects schedules a UIJob that switches
 * perspective, shows an optional message and turns workspace auto-build back on. A listener on
 * that job then opens editors for the given files and reveals each one in the navigator views. The
 * two getAIRProjectBuildPackagingUI overloads fill in "default" names before building a packaging
 * UI for one build target.
 */
package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectBuildPackagingUI;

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
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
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
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.progress.UIJob;

public class FlexProjectUI
{
	public 	static final String 	PLUGIN_ID 								= "com.adobe.flexbuilder.project.ui";
	/**
	 * Each key is PLUGIN_ID plus a dotted suffix, so this one is
	 * "com.adobe.flexbuilder.project.ui.last.apptype".
	 */
	public 	static final String 	DIALOGSTORE_LAST_APP_TYPE 				= PLUGIN_ID + ".last.apptype";
	public 	static final String 	DIALOGSTORE_LAST_USE_REMOTE_OBJECT 		= PLUGIN_ID + ".last.useremoteobject";
	public 	static final String 	DIALOGSTORE_LAST_USE_WTP 				= PLUGIN_ID + ".last.usewtp";

	//For BlazeDS/ LCDS server configuration 
	public 	static final String 	DIALOGSTORE_LAST_FLEX_SERVER_USE_DEFAULTS 		= PLUGIN_ID + ".last.flexserver.usedefaults";
	public 	static final String 	DIALOGSTORE_LAST_FLEX_SERVER_LOC 				= PLUGIN_ID + ".last.flexserver.location";
	public 	static final String 	DIALOGSTORE_LAST_FLEX_SERVER_URL 				= PLUGIN_ID + ".last.flexserver.url";
	public 	static final String 	DIALOGSTORE_LAST_FLEX_SERVER_CONTEXT 			= PLUGIN_ID + ".last.flexserver.contextroot";
	public 	static final String 	DIALOGSTORE_LAST_FLEX_SERVER_COMPILE_FB 		= PLUGIN_ID + ".last.flexserver.compilefb";
	
	//for cold fusion server configuration 
	public 	static final String 	DIALOGSTORE_LAST_CF_SERVER_USE_DEFAULTS = PLUGIN_ID + ".last.cfserver.usedefaults";
	public 	static final String 	DIALOGSTORE_LAST_CF_SERVER_LOC 			= PLUGIN_ID + ".last.cfserver.location";
	public 	static final String 	DIALOGSTORE_LAST_CF_SERVER_URL 			= PLUGIN_ID + ".last.cfserver.url";
	public 	static final String 	DIALOGSTORE_LAST_CF_SERVER_CONTEXT 		= PLUGIN_ID + ".last.cfserver.contextroot";
	//for cold fusion standalone  server configuration 
	public 	static final String 	DIALOGSTORE_LAST_CF_STANDALONE 							= PLUGIN_ID + ".last.cfserver.standalone";
	public 	static final String 	DIALOGSTORE_LAST_CF_STANDALONE_CF_ROOT 					= PLUGIN_ID + ".last.cfserver.standalone.cfroot";
	public 	static final String 	DIALOGSTORE_LAST_CF_STANDALONE_USE_BUILTIN 				= PLUGIN_ID + ".last.cfserver.standalone.usebuiltin";
	public 	static final String 	DIALOGSTORE_LAST_CF_STANDALONE_CF_WEB_ROOT 				= PLUGIN_ID + ".last.cfserver.standalone.webroot";
	public 	static final String 	DIALOGSTORE_LAST_CF_STANDALONE_USE_DEFAULT 				= PLUGIN_ID + ".last.cfserver.standalone.usedefault";
	public 	static final String 	DIALOGSTORE_LAST_CF_STANDALONE_CF_ROOT_URL 				= PLUGIN_ID + ".last.cfserver.standalone.rooturl";
	public 	static final String 	DIALOGSTORE_LAST_CF_SERVER_COMPILE_FB 	= PLUGIN_ID + ".last.cf.compilefb";
	//for server configuration
	public 	static final String 	DIALOGSTORE_LAST_CF_J2EE_DEF_WAR 		= PLUGIN_ID + ".last.cfserver.j2ee.defwar";
	public 	static final String 	DIALOGSTORE_LAST_CF_J2EE_WAR 			= PLUGIN_ID + ".last.cfserver.j2ee.war";	
		
	public 	static final String 	DIALOGSTORE_USE_DEFAULT_LOC 				= PLUGIN_ID + ".use.default.location";
	public 	static final String 	DIALOGSTORE_LAST_PROJECT_PARENT				= PLUGIN_ID + ".last.project.parent";

	public 	static final String		SERVER_TYPE									= PLUGIN_ID + ".last.server.type";
	public 	static final String		PHP_WEB_ROOT								= PLUGIN_ID + ".last.php.webroot";
	public 	static final String		PHP_URL										= PLUGIN_ID + ".last.php.url";

	public 	static final String		DIALOGSTORE_LAST_ASP_USE_IIS				= PLUGIN_ID + ".last.asp.use.iis";
	public 	static final String		ASP_WEB_ROOT								= PLUGIN_ID + ".last.asp.webroot";
	public 	static final String		ASP_URL										= PLUGIN_ID + ".last.asp.url";

	public 	static final String		JSP_WEB_ROOT								= PLUGIN_ID + ".last.jsp.webroot";
	public 	static final String		JSP_URL										= PLUGIN_ID + ".last.jsp.url";

	public 	static final String		CF_NO_REMOTE_WEB_ROOT						= PLUGIN_ID + ".last.cf.noremote.webroot";
	public 	static final String		CF_NO_REMOTE_URL							= PLUGIN_ID + ".last.cf.noremote.url";

	public 	static final String		DIALOGSTORE_LAST_JAVA_CONTENT_FOLDER		= PLUGIN_ID + ".last.java.contentfolder";
	public 	static final String		DIALOGSTORE_LAST_JAVA_USE_LCDS				= PLUGIN_ID + ".last.java.uselcds";
	public 	static final String		DIALOGSTORE_LAST_JAVA_USE_BLAZEDS			= PLUGIN_ID + ".last.java.useblazeds";
	public 	static final String		DIALOGSTORE_LAST_JAVA_COMPILE_FB			= PLUGIN_ID + ".last.java.compilefb";
	public 	static final String		DIALOGSTORE_LAST_JAVA_FLEX_WAR				= PLUGIN_ID + ".last.java.flexwar";
	public 	static final String		DIALOGSTORE_LAST_JAVA_FLEX_WAR_TIME			= PLUGIN_ID + ".last.java.flexwartime";
	public 	static final String		DIALOGSTORE_LAST_JAVA_SRC_FOLDER			= PLUGIN_ID + ".last.java.javasrc";
	public 	static final String 	JAVA_TARGET_RUNTIME 						= PLUGIN_ID + ".last.java.runtime";
	public static final int 		ERROR_CODE 									= 42;

	private	static final String 	BUNDLE_NAME = "com.adobe.flexbuilder.project.ui.ProjectResources";

	/**
	 * Loaded once when the class initializes; getBundle throws MissingResourceException if the
	 * bundle is absent, and the class then fails to initialize.
	 */
	private	static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Retrieves the text for the given key from the resource bundle
	 * 
	 * @param key
	 * @return
	 */
	public static String getString(String key)
	{
		String value = null;
		try
		{
			// A key missing from the bundle comes back as itself, so getString("no.such.key")
			// returns "no.such.key" rather than null.
			value = RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key)
					: key;
		} catch (MissingResourceException e)
		{
			value = key;
		}
		return value;
	}

	/**
	 * A helper method for formatting long strings in the resource bundle.
	 * Example format: Hello {0}!
	 * 
	 * @param key
	 * @param objects
	 * @return
	 */
	public static String formatString(String key, Object[] objects)
	{
		// The bundle text is the pattern: for the text "Hello {0}!" and objects {"World"}, the
		// result is "Hello World!". Single quotes in the text act as MessageFormat quote marks.
		return MessageFormat.format(getString(key), objects);
	}
	
	/**
	 * Runs the common post creation effects after the new Flex project is created.
	 * @param project null or a new Flex project if the project was successfully created.
	 */
	public static void runAfterProjectCreationEffects(final IActionScriptProject project, final boolean askPerspSwitch,
													final String postCreationDialogTitle, final String postCreationDialogMessage,
													final boolean turnOnAutoBuildOnComplete, final boolean doRevealFiles)
	{
		// A null project, meaning creation failed, gives a null file, so nothing is revealed.
		IFile file = project != null ? project.getMainApplication() : null;
	
		// The array length follows only the flag: with doRevealFiles true it has one slot, and
		// that slot stays null when the main application is null or does not exist on disk.
		IFile[] revealFiles = new IFile[doRevealFiles ? 1 : 0];
		
		if (doRevealFiles && file != null && file.exists())
			revealFiles[0] = file;

		runAfterProjectCreationEffects(
				project, askPerspSwitch,
				postCreationDialogTitle, postCreationDialogMessage,
				turnOnAutoBuildOnComplete, revealFiles);
	}
	
	/**
	 * Runs the common post creation effects after the new Flex project is created.
	 * @param project null or a new Flex project if the project was successfully created.
	 */
	public static void runAfterProjectCreationEffects(final IActionScriptProject project, final boolean askPerspSwitch,
													final String postCreationDialogTitle, final String postCreationDialogMessage,
													final boolean turnOnAutoBuildOnComplete, final IFile[] revealFiles)
	{
		// UIJob runs on the UI thread, which the perspective change and dialogs below require.
		final UIJob job = new UIJob(getString("NewFlexProjectWizard.projectCreation")) //$NON-NLS-1$
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				IWorkbench wb = PlatformUI.getWorkbench();	
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();

				// With a null project every effect is skipped, but the job still ends with
				// OK_STATUS.
				if (project != null)
				{					
					switchToFlexPerspective(wb, win, page, askPerspSwitch);

					// The information dialog appears only when a title is given; the message is
					// passed through as is.
					if( postCreationDialogTitle != null )
						MessageDialog.openInformation( win.getShell(), postCreationDialogTitle, postCreationDialogMessage );

					if (turnOnAutoBuildOnComplete)
					{
						//reset auto build option
						try
						{
							// The return value, which is the earlier auto-build state, is ignored
							// here; only turning it on matters.
							setAutoBuild(true);
						} 
						catch (CoreException e)
						{
							//if this fails, continue. It should be ok.
							FlexBuilderProjectUI.log("Failed to reset auto build option.", e);
						} 
					}			
				}	
				// OK is returned even when turning on auto-build failed, because that failure is
				// only logged.
				return Status.OK_STATUS;
			}
		};

		// Make this a system job and schedule it now.
		job.setSystem(true);
		// SHORT priority asks the job manager to run this ahead of longer jobs.
		job.setPriority(Job.SHORT);
		job.schedule();
		
		// Add listener to open the source files once the system job is done.
		job.addJobChangeListener(new JobChangeAdapter()
		{	
			// Runs after the UI job finishes, whatever its result: editors are opened first, then
			// each file is selected in the navigator views.
			public void done(IJobChangeEvent event)
			{
				IWorkbench wb = PlatformUI.getWorkbench();	
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				
				// A null array skips this step, and an empty array opens and reveals nothing.
				if (revealFiles != null)
				{
					FlexProjectUI.openEditors(page, revealFiles);
					for (IFile file : revealFiles)
					{
						revealFile(file);
					}
				}
			}
		});
	}
	
	private static void switchToFlexPerspective(IWorkbench wb, IWorkbenchWindow win, IWorkbenchPage page, boolean askPerpSwitch)
	{
		// The target perspective is looked up by this fixed id; if it is not registered, neither
		// the switch nor the intro close happens.
		String rtPerspectiveId = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";
  		
  		IPerspectiveRegistry reg= wb.getPerspectiveRegistry();
		
  		IPerspectiveDescriptor rtPerspectiveDesc = reg.findPerspectiveWithId(rtPerspectiveId);
  		
  		if (rtPerspectiveDesc != null)
  		{
	        // Descriptors are compared by reference, and the switch is offered only when a page
	        // exists and shows a different perspective.
	        if (page != null && page.getPerspective() != rtPerspectiveDesc)
	        {
	        	// Short-circuit: with askPerpSwitch false the perspective switches without a
	        	// prompt; with it true, it switches only if the user answers yes.
	        	if (!askPerpSwitch ||
	        		MessageDialog.openQuestion(
	                    win.getShell(), 
	                    FlexProjectUI.getString("wizard.PerspectiveSwitchDialog.title"), //$NON-NLS-1$
	                    FlexProjectUI.getString("wizard.PerspectiveSwitchDialog.message")))                 //$NON-NLS-1$
					page.setPerspective(rtPerspectiveDesc);
	        }
	        
	        
	        // The intro part is closed whenever the perspective is registered, even if no switch
	        // took place.
	        IIntroManager introMgr = wb.getIntroManager();
	        
	        if (null != introMgr) {
	        	IIntroPart introPart = wb.getIntroManager().getIntro();
	        	if (introPart != null)
	        		wb.getIntroManager().closeIntro(introPart);
	        }
  		}
	}
	
	private static void revealFile(IFile file)
	{
		// The page is taken from the plugin's workbench, not from the caller, so it is the page
		// active when this runs.
		IWorkbenchPage activePage = FlexBuilderProjectUI.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// findView returns null for a view that is not open on the page, and instanceof is false
		// for null, so closed views are skipped.
		IViewPart standardNavigator = activePage.findView("org.eclipse.ui.views.ResourceNavigator");
		IViewPart flexNavigator = activePage.findView("com.adobe.flexbuilder.navigator");
		IViewPart flexPackageExplorer = activePage.findView("com.adobe.flexbuilder.packageexplorer");
		
		if (file != null)
		{
			// Each of the three views that supports ISetSelectionTarget gets the same one-element
			// selection.
			if (standardNavigator instanceof ISetSelectionTarget)
				((ISetSelectionTarget) standardNavigator).selectReveal(new StructuredSelection(file));

			if (flexNavigator instanceof ISetSelectionTarget)
				((ISetSelectionTarget) flexNavigator).selectReveal(new StructuredSelection(file));
			
			if (flexPackageExplorer instanceof ISetSelectionTarget)
				((ISetSelectionTarget) flexPackageExplorer).selectReveal(new StructuredSelection(file));
		}
	}

	/**
	 * Opens an editor for each of the given files on the given page.
	 */
	public static void openEditors(IWorkbenchPage page, IFile[] files)
	{
		// Null input returns quietly.
		if (files == null || page == null)
			return;
		
		if (page != null)
		{
			// Holds the most recent editor that opened; a failed open leaves the previous one in
			// place.
			IEditorPart lastEditor = null;
			for (IFile file : files)
			{
				try
				{					
					// The true flag activates each editor as it opens, so the last file opened
					// ends up in front.
					lastEditor = IDE.openEditor(page, file, true);
				} 
				catch (PartInitException e)
				{
					// The failure is logged and the loop goes on, so one bad file does not stop
					// the rest from opening.
					FlexProjectCore.log("Could not open editor for new file", e );				
				}				
			}
			
			// On Mac, give focus to the last opened editor asynchronously.
			if (null != lastEditor && Platform.OS_MACOSX.equals(Platform.getOS())){
				final IEditorPart lastEditorFinal = lastEditor;
				// The display is captured now so the deferred runnable can check it without going
				// back through the window.
				final Display display = page.getWorkbenchWindow().getShell().getDisplay();
				if (display != null && !display.isDisposed()){
					display.asyncExec(new Runnable() {	
						public void run() {		
							// Checked again because the display may be disposed between asyncExec
							// and the time the runnable runs.
							if(!display.isDisposed())
								lastEditorFinal.setFocus();
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * Returns the state before the call, so a caller can restore it: if auto-build was off and
	 * state is true, it is switched on and false is returned. The description is written back only
	 * when the state actually changes, and setDescription may throw CoreException.
	 */
	public static boolean setAutoBuild(boolean state) throws CoreException
	{
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
        IWorkspaceDescription desc= workspace.getDescription();
        boolean isAutoBuilding = desc.isAutoBuilding();
        if (isAutoBuilding != state)
        {
	        desc.setAutoBuilding(state);
	        workspace.setDescription(desc);
        }
        return isAutoBuilding;
	}
	
/**
	 * The packaging settings UI of the platform's default build target (the build target a
	 * platform had before it could have several); a null platform is the desktop one.
	 */
	public static IProjectBuildPackagingUI getAIRProjectBuildPackagingUI(IAIRBasedProject project, String platformId)
	{
		// A null platform becomes "default", and its default build target name comes from
		// ActionscriptBuildTargetSettingsHelper.
		if (platformId == null)
			platformId = "default"; //$NON-NLS-1$
		return getAIRProjectBuildPackagingUI(project, platformId,
				ActionscriptBuildTargetSettingsHelper.getDefaultBuildTargetName(platformId));
	}

		public static IProjectBuildPackagingUI getAIRProjectBuildPackagingUI(IAIRBasedProject project, String platformId, String buildTargetName)
	{
		// Null platform or target names are both replaced by "default" before the lookup.
		if(platformId == null)
			platformId = "default";
		
		if(buildTargetName == null)
			buildTargetName = "default";
		
		// The assert runs only when assertions are enabled with -ea; otherwise a project with no
		// settings for this platform and target reaches the constructor unchecked.
		assert(project.getProjectSettings().getBuildTargetSettings(platformId, buildTargetName) != null);
		
		// A new packaging UI object is built on every call; nothing is cached.
		return new ProjectBuildPackagingUI(project, platformId, buildTargetName);
	}
}
