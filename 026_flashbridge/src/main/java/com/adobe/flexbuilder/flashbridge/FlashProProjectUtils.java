/*
 * Static helpers that link Eclipse ActionScript projects with FLA/XFL files and with a running
 * FlashPro application. Each project's FlashPro file list lives in a project-scope preference node
 * holding three keys: the paths joined by ';', a default index and a default path. The getters
 * reread that node on every call. addFlashProNatureToProject and removeFlashProNatureFromProject
 * write and flush that node first, with FlashBridgePlugin's external-preference listener turned
 * off, and change the project's natures only after the flush succeeds. Paths move between absolute
 * and project-relative forms through makeAbsolute and fixUpClasspath, and commands to FlashPro are
 * built by getFlashScript with arguments passed through escapeScriptString, then sent over
 * BridgeTalk.
 */
package com.adobe.flexbuilder.flashbridge;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.as.editor.ui.wizards.NewActionScriptClassWizard;
import com.adobe.flexbuilder.as.editor.ui.wizards.NewActionScriptInterfaceWizard;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.ProjectSourcePathResolver;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.generator.ActionScriptInterfaceModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.editorcore.loadservice.ICMLoadService;
import com.adobe.flexide.externaleditors.ExternalEditorsPlugin;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Holds no instance state: every member is static, and the only shared state is the three resource
 * bundles loaded when the class initialises.
 */
public class FlashProProjectUtils
{	
    /**
     * Name of the child node under the plugin's project-scope node. getPreferences appends it
     * below "com.adobe.flexbuilder.flashbridge", so all three FLASHPROFILES keys live in this one
     * node.
     */
    public static final String PREF_FLASHPROFILES 				= "flashProFiles";
    /**
     * Key holding the file list as one string, with entries joined by ';' in the order given to
     * addFlashProNatureToProject. getFlashProFiles splits on the same character, so a single path
     * must not contain ';'.
     */
    public static final String PREF_FLASHPROFILES_PATHS 		= "paths";
    /**
     * Key holding the default file's position in the PATHS list as decimal text.
     * getFlashProFilesDefaultIndex returns 0 when the key is absent or empty.
     */
    public static final String PREF_FLASHPROFILES_DEFAULTINDEX  = "defaultIndex";
    /**
     * Key holding the default file's path exactly as it was written into PATHS, which may be
     * relative; getTargetFLAPath resolves it to an absolute path when it reads it.
     */
    public static final String PREF_FLASHPROFILES_DEFAULTPATH 	= "defaultPath";
    
	/**
	 * Folder under the project location that holds the preference files and the marker file from
	 * getDeleteFile. It is refreshed before each preference flush.
	 */
	public static final String SETTINGS_FOLDER 				= ".settings";
	/**
	 * Nature id checked by getFlashProNatureStatus. A project whose only nature is this one counts
	 * as NATURE_HASASONLY.
	 */
	public static final String NATURE_ACTIONSCRIPT 			= "com.adobe.flexbuilder.project.actionscriptnature";
	
	/**
	 * Prefix form that convertAppConfigVar replaces with FLASHPRO_APPCONFIG_WRAPPED when a path
	 * starts with it.
	 */
	public static final String FLASHPRO_APPCONFIG_PRO 		= "$(AppConfig)";
	public static final String FLASHPRO_APPCONFIG 			= "FLASHPRO_APPCONFIG"; // path variable
	public static final String FLASHPRO_APPCONFIG_WRAPPED 	= "${FLASHPRO_APPCONFIG}";
	
	// BridgeTalk app strings
	public static final String FLASHPRO_BTSTR				= "flash-";

	// Flex project nature flags
	public static final int NATURE_HASASONLY 				= 0;	// only has AS nature
	public static final int NATURE_HASFLASHPRO 				= 1;	// has FlashPro and possibly other natures
	public static final int NATURE_HASOTHER 				= 2;	// any other set of natures
	
	// i18n support
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.flashbridge.ProjectResources"; //$NON-NLS-1$
	/**
	 * getBundle throws MissingResourceException rather than returning null, so a missing bundle
	 * makes class initialisation fail instead of reaching the getters.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final String PROJECT_BUNDLE_NAME = "com.adobe.flexbuilder.project.ui.ProjectResources"; //$NON-NLS-1$
	private static final ResourceBundle PROJECT_RESOURCE_BUNDLE = ResourceBundle.getBundle(PROJECT_BUNDLE_NAME);
	
	private static final String EXTEDITORS_BUNDLE_NAME = "com.adobe.flexide.externaleditors.messages"; //$NON-NLS-1$
	private static final ResourceBundle EXTEDITORS_RESOURCE_BUNDLE = ResourceBundle.getBundle(EXTEDITORS_BUNDLE_NAME);

	//-----------------
	// Public Class Methods
	//----------------
	
	/*
	 * Return an external string resource
	 */
	public static String getString(String key) 
	{
		// A key that is absent from the bundle comes back unchanged, so a caller passing a
		// non-null key always gets a non-null string to display.
		try {
			return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key) : key;
		}
		catch (MissingResourceException ex) {
			return key;
		}
	}
	
	/*
	 * Return an external string resource
	 */
	public static String getProjectString(String key)
	{
		// Same fallback as getString, against the project UI bundle: an unknown key is returned as
		// the text itself.
		try {
			return PROJECT_RESOURCE_BUNDLE != null ? PROJECT_RESOURCE_BUNDLE.getString(key) : key;
		}
		catch (MissingResourceException ex) {
			return key;
		}
	}
	
	/*
	 * Return an external editors string resource
	 */
	public static String getExternalEditorsString(String key)
	{
		// Same fallback against the external editors bundle: an unknown key is returned as the
		// text itself.
		try {
			return EXTEDITORS_RESOURCE_BUNDLE != null ? EXTEDITORS_RESOURCE_BUNDLE.getString(key) : key;
		}
		catch (MissingResourceException ex) {
			return key;
		}
	}
	
	/*
	 * Create an Eclipse AS-nature project at the specified location. Does not create
	 * the main application file.
	 */
	private static IActionScriptProject doCreateProject(final String projectName, final IPath projectLocation, IWizardContainer container)
	{		
		// A one-element array lets the anonymous operation hand its result back, because the inner
		// class can only capture final locals.
		final IActionScriptProject[] result = {null};
		
		// Wrapping createProject in a WorkspaceModifyOperation runs it as one batched workspace
		// change under the container's progress monitor.
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				final IActionScriptProject asProject = FlashProProjectUtils.createProject(projectName, projectLocation, monitor);
				result[0] = asProject;
			}
		};
		
		try {
			if (container != null) {
				// run(false, true, op) runs the operation on the calling UI thread instead of
				// forking it, allows cancellation, and blocks until the operation ends.
				container.run(false, true, op);
			}
			else {
				// Without a wizard container, the active workbench window supplies the progress
				// context, so this path needs an active workbench window.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, true, op);
			}
		}
		catch (InterruptedException e) {
			// Cancellation and any exception thrown inside the operation both map to a null
			// project. Neither cause is logged here.
			return null;
		}
		catch (InvocationTargetException e) {
			return null;
		}
		
		if (result[0] == null) {
			return null;
		}
		else {
			return result[0];
		}
	}

	/**
	 * Creates the main application file for a project made by doCreateProject, using the same
	 * run-in-container path. A null project is ignored, and any cancellation or failure is dropped
	 * silently.
	 */
	private static void doCreateMainApplication(final IActionScriptProject asProject, IWizardContainer container) 
	{
		if (asProject == null) {
			return;
		}
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				asProject.createMainApplication(monitor);
			}
		};

		try {
			if (container != null) {
				container.run(false, true, op);
			}
			else {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, true, op);
			}
		}
		catch (InterruptedException e) { }
		catch (InvocationTargetException e) { }		
	}
	
	/*
	 * Create a new Flash-driven project and place it in the specified location. Returns
	 * null if the location or target FLA is missing or the project can't be created.
	 */
	public static IActionScriptProject createNewFlashProProject(String location, String targetFLA, 
																IWizardContainer container) 
	{
		// Both strings must be non-empty. For example, a blank location returns null before any
		// workspace work starts.
		if (targetFLA == null || 
			targetFLA.length() <= 0 || 
			location == null ||
			location.length() <= 0) {
			return null;
		}
		
		IPath locationPath = new Path(location);
		// The name is built from the FLA's trailing path segments and chosen so it doesn't match
		// an existing workspace member.
		String projectName = getProjectNameFromTargetFLA(targetFLA);

		// An FLA path with no segments yields an empty name and stops here.
		if (locationPath == null || projectName == null || projectName.length() <= 0) {
			return null;
		}
		
		// Project creation and main-file creation run as two separate workspace operations. The
		// FlashPro nature is added only after both have run.
		IActionScriptProject asProject = doCreateProject(projectName, locationPath, container);
		if (asProject == null) {
			return null;
		}
		
		doCreateMainApplication(asProject, container);
		
		if (asProject != null) {
			// Records the FLA as the single default FlashPro file at index 0 with doPathCopy true,
			// which also sends the getFLABuildPaths script to FlashPro.
			addFlashProNatureToProject(asProject, targetFLA);
			
			FlexProjectUI.runAfterProjectCreationEffects(asProject, true, null, null, false, true);
			
			// Refresh the resource navigator since the project is being added as we create it...
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Every open view that is a resource navigator has its viewer refreshed.
			// getView(false) does not restore views that were never instantiated, so those return
			// null and are skipped by the instanceof test.
			IViewReference[] views = page.getViewReferences();
			for (int i = 0; i < views.length; ++i) {
				if (views[i].getView(false) instanceof IResourceNavigator) {
					((IResourceNavigator) views[i].getView(false)).getViewer().refresh();
				}
			}
			
			return asProject;
		}
		
		return asProject;
	}
	
	/*
	 * Adds Flash files to the specified ActionScript project. Files may be specified as absolute
	 * or relative paths to their location on disk. All files are written to the PATHS preference
	 * separated by ';'; the file at defaultIndex is also stored as the DEFAULTPATH.
	 */
	public static void addFlashProNatureToProject(IActionScriptProject asProject, String defaultFile)
	{
		// Single-file form: the file becomes index 0 and doPathCopy is true, so an absolute path
		// is stored as given and the build-paths script is sent.
		addFlashProNatureToProject(asProject, new String[]{defaultFile}, 0, true);
	}
	
	/**
	 * Writes the file list into preferences, creates the marker file, adds the FlashPro nature
	 * when the project has only the AS nature, and, when doPathCopy is true, asks FlashPro for the
	 * files' build paths. doPathCopy also decides whether absolute entries are kept as they are
	 * (true) or rewritten project-relative through fixUpClasspath (false). When doPathCopy is
	 * true, defaultIndex must point into flashProFiles, because defaultFilePath is used to build
	 * the script.
	 */
	public static void addFlashProNatureToProject(IActionScriptProject asProject, String[] flashProFiles,
												  int defaultIndex, boolean doPathCopy)
	{
		IProject project = asProject.getProject();
		if (project == null) {
			return;
		}
		
		IPath projectLocationPath = project.getLocation();

        // A project with no local file-system location can't hold the settings files, so nothing
        // is written.
        if (projectLocationPath == null)
            return;

		// write out flashProfiles in order supplied, adding FlashPro Nature if nec.
		// NOTE: default file must be part of this array.
		
		String flashProFilesEntry = new String();
		IPath defaultFilePath = null;
		String defaultFileRelPath = "";
		
        // Builds the ';'-joined PATHS value in input order and picks out the default entry.
        // Example: {"/a/x.fla", "b/y.fla"} with doPathCopy true gives "/a/x.fla;b/y.fla".
        for (int i = 0; i < flashProFiles.length; i++) {

        	if (i > 0) {
        		flashProFilesEntry += ";";
        	}

        	String relPath = flashProFiles[i];
    		IPath filePath = new Path(relPath);
        	
    		// Absolute entries are rewritten only when doPathCopy is false, turning them
    		// project-relative where fixUpClasspath can. Relative entries are stored as given.
    		if (filePath.isAbsolute()) {
    			if (doPathCopy == false)
    				relPath = FlashProProjectUtils.fixUpClasspath(project, asProject.getProjectSettings(), flashProFiles[i]);
    		}
    		else if (i == defaultIndex) {
    			String absPath = makeAbsolute(filePath, projectLocationPath, project, asProject.getProjectSettings());
    			filePath = new Path(absPath);
    		}

        	flashProFilesEntry += relPath;
        	
	        if (i == defaultIndex) {
	        	defaultFilePath = filePath;
	        	defaultFileRelPath = relPath;
	        }
        }

        // Set only once the preferences flush succeeds, so the nature is never added when the
        // write failed.
        boolean mayAddNature = false;
        
 		// --- Set PREF values ----
        Preferences targetFLANode = getPreferences(project, PREF_FLASHPROFILES, true);
        // All three keys are put into the node before a single flush. DEFAULTINDEX is stored as
        // text; for example, 2 becomes "2".
        targetFLANode.put(PREF_FLASHPROFILES_PATHS, flashProFilesEntry);
        targetFLANode.put(PREF_FLASHPROFILES_DEFAULTINDEX, new Integer(defaultIndex).toString());
        targetFLANode.put(PREF_FLASHPROFILES_DEFAULTPATH, defaultFileRelPath);
		
        if (targetFLANode != null)
        {
        	try
        	{
        		// need to refresh the folder before changing the pref file directly
				asProject.getProject().getFolder(FlashProProjectUtils.SETTINGS_FOLDER).refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        		FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
        		if (plugin != null)
        		{
        			// turn off listener or we will mistakenly respond to the pref change
        			// below.
        			// (after the refresh: the event of what it finds turns listening back on)
        			plugin.setListenForExternalPrefsChange(false);
        		}
        		
				// flush writes the node into the project's settings folder. Only after it succeeds
				// is the nature change allowed.
				targetFLANode.flush();
				mayAddNature = true;
			}
        	catch (CoreException ex) {
            	GlobalLog.log(null, ex);
			}
        	catch (BackingStoreException ex) {
            	GlobalLog.log(null, ex);
			}
        }		
       	
        // Create the marker file in the settings folder if it doesn't exist yet. This is
        // done before the project nature update below.
    	File deleteFile = FlashProProjectUtils.getDeleteFile(project);
        // The marker is created only when it is missing and the settings folder already exists,
        // because createNewFile does not create parent folders.
        if (deleteFile != null && deleteFile.exists() == false)
        {
        	File parentFile = deleteFile.getParentFile();
        	if (parentFile != null && parentFile.exists())
        	{
		    	try {
					deleteFile.createNewFile();
				} 
		    	catch (IOException ex) {
		        	GlobalLog.log(null, ex);
				}		
        	}
        }
        
        // --- Set project nature ---
        IWorkspace workspace = project.getWorkspace();
        if (mayAddNature && workspace != null)
        {
        	try
        	{
        		// Only a project whose single nature is the AS nature gets the FlashPro nature. A
        		// project that already has it, or has other natures, keeps its description
        		// unchanged.
        		if (getFlashProNatureStatus(project) == NATURE_HASASONLY)
        		{
	        		IProjectDescription description = project.getDescription();
	        		String[] natures = description.getNatureIds();
	        		
	       			// HASASONLY guarantees that natures has exactly one entry, so the new array
	       			// has two slots: the FlashPro nature first, then the AS nature.
	       			String[] newNatures = new String[natures.length + 1];
	        		newNatures[0] = "com.adobe.flexbuilder.flashbridge.flashpronature";
	        		newNatures[1] = natures[0];
	        		
					// validateNatureSet checks the combined set for prerequisites and conflicts
					// before the description is saved. A code other than OK leaves the project
					// unchanged.
					IStatus status = workspace.validateNatureSet(newNatures);
	        		
	        		if (status.getCode() == IStatus.OK)
	        		{
	        			description.setNatureIds(newNatures);
	        			project.setDescription(description, null);
	        			
	        			// When FlashPro is running, every current workbench breakpoint is sent to
	        			// it as enabled once the nature is in place.
	        			if (isFlashProRunning())
	        				sendExistingBreakpointsToFlashPro();
	        		}
        		}
        	}
        	catch (CoreException ex) { }        			        		
        }

		if (doPathCopy == true)
		{
			// Values are escaped before being placed inside single quotes.
			String args = "'" + escapeScriptString(project.getName()) + "', " + "'" + escapeScriptString(FlashProProjectUtils.getFileURI(defaultFilePath.toOSString())) + "', [";
			
		    int numFlashProFiles = flashProFiles.length;
			boolean hasFirst = false;
			
			for (int i = 0; i < numFlashProFiles; i++)
			{
				String targetFLA = flashProFiles[i];
        		
	    		// Each entry is resolved against the project location the same way as the default.
	    		// Entries whose file doesn't exist are left out of the array, without an error
	    		// dialog because reportError is false.
	    		targetFLA = makeAbsolute(new Path(targetFLA), projectLocationPath, project, asProject.getProjectSettings());
	    		
	    		if (targetFLAExists(targetFLA, false))
	    		{
	    	    	// hasFirst places ", " only between entries that are actually emitted, so
	    	    	// skipped files leave no empty slots in the array.
	    	    	if (hasFirst)
	    	    		args += ", ";	
	    	    	
	    	    	hasFirst = true;
	    			args += "'" + escapeScriptString(FlashProProjectUtils.getFileURI(targetFLA)) + "'";
	    		}
			}

	    	args += "]";

    		String script = getFlashScript(getScriptURL("flashExport.jsfl"), "getFLABuildPaths", args);
    		
    		FlashBridgePlugin.getDefault().sendBridgeTalkScript(script, true, false);
		}

		// Once we've set FlashPro files in prefs, reflect this to FlashBridgePlugin so that
		// the FlashPro delete actions will be active. Relies on listener to set this, but listener
		// is turned off above.
		FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
        if (plugin != null)
        	plugin.showFlashActions(true, false);
    }
	
	/*
	 * Removes FlashPro files and the "FlashPro nature" from the project.
	 */
	public static void removeFlashProNatureFromProject(IActionScriptProject asProject)
	{
		// Clears all three keys to empty strings, then strips the FlashPro nature. Readers treat
		// an empty PATHS or DEFAULTPATH as a project with no FlashPro files.
		IProject project = asProject.getProject();
		if (project == null) {
			return;
		}
		
 		// --- Set PREF values ----
        Preferences targetFLANode = getPreferences(project, PREF_FLASHPROFILES, true);
        targetFLANode.put(PREF_FLASHPROFILES_PATHS, "");
        targetFLANode.put(PREF_FLASHPROFILES_DEFAULTINDEX, "");
        targetFLANode.put(PREF_FLASHPROFILES_DEFAULTPATH, "");
		
        // Set only after a successful flush. The nature is removed only in that case.
        boolean gotPrefs = false;
        
        if (targetFLANode != null)
        {
        	try
        	{
				// need to refresh the folder before changing the pref file directly
				asProject.getProject().getFolder(FlashProProjectUtils.SETTINGS_FOLDER).refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        		FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
        		if (plugin != null)
        		{
        			// turn off listener or we will mistakenly respond to the pref change
        			// below.
        			// (after the refresh: the event of what it finds turns listening back on)
        			plugin.setListenForExternalPrefsChange(false);
        		}
        		
				targetFLANode.flush();
				gotPrefs = true;
			}
        	catch (CoreException ex) {
            	GlobalLog.log(null, ex);
			}
        	catch (BackingStoreException ex) {
            	GlobalLog.log(null, ex);
			}
        }
        
        // --- Set project nature ---
        IWorkspace workspace = project.getWorkspace();
        if (gotPrefs && workspace != null)
        {
        	try
        	{
        		// Only a project classed as NATURE_HASFLASHPRO is changed, so the nature id is
        		// present and the array of length n-1 is filled exactly once the matching entry is
        		// dropped.
        		if (getFlashProNatureStatus(project) == NATURE_HASFLASHPRO)
        		{
	        		IProjectDescription description = project.getDescription();
	        		String[] natures = description.getNatureIds();
	        		
	        		String[] newNatures = new String[natures.length - 1];
	        		int newIndex = 0;
	        		// Copies every nature except the FlashPro one and keeps their order. newIndex
	        		// counts the entries copied so far.
	        		for (int i = 0; i < natures.length; ++i) {
	                    if (!natures[i].equalsIgnoreCase("com.adobe.flexbuilder.flashbridge.flashpronature")) {
	                    	newNatures[newIndex] = natures[i];
	                    	newIndex += 1;
	                    }
	        		}
	        		
					IStatus status = workspace.validateNatureSet(newNatures);
	        		
	        		if (status.getCode() == IStatus.OK)
	        		{
	        			description.setNatureIds(newNatures);
	        			project.setDescription(description, null);
	        			
	        			// Once we've removed FlashPro from prefs, reflect this to FlashBridgePlugin so
	        			// the FlashPro delete buttons can be deactivated.
	        			
          	        	FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
           	            // The actions stay shown if any FlashPro project remains. Passing null
           	            // counts every project, and this one no longer has the nature after
           	            // setDescription.
           	            if (plugin != null) 
           	            	plugin.showFlashActions(FlashProProjectUtils.workspaceHasFlashProNature(null), false);
	        		}        			
        		}
        	}
        	catch (CoreException ex) { }        			
        }
	}
		
	/*
	 * Returns the AS status of this project. This value is determined by its Eclipse natures:
	 * 
	 * 0	NATURE_HASASONLY	Project only has the AS nature.
	 * 1	NATURE_HASFLASHPRO	Project has several natures, including flash pro.
	 * 2	NATURE_HASOTHER		Any other set of natures, or the project is not accessible.
	 */
	public static int getFlashProNatureStatus(IProject project)
	{
		// A closed or missing project is reported as HASOTHER without reading its description.
		if (project == null || project.isAccessible() == false)
			return NATURE_HASOTHER;

		IProjectDescription description = null;
		
		try
		{
 			description = project.getDescription();
		}
		catch (CoreException ex)
		{
        	GlobalLog.log(null, ex);
		}
		
		if (description != null)
		{
			String[] natures = description.getNatureIds();
			
			// A single nature equal to the AS id, ignoring case, gives HASASONLY. Any count other
			// than one that includes the FlashPro nature gives HASFLASHPRO. Everything else,
			// including a failed description read, gives HASOTHER. Examples: [flashpro,
			// actionscript] gives 1, [actionscript] gives 0 and [java] gives 2.
			if (natures.length != 1)
			{
				if (description.hasNature("com.adobe.flexbuilder.flashbridge.flashpronature"))
					return NATURE_HASFLASHPRO;
				else
					return NATURE_HASOTHER;
			}
			else
			{
				if (natures[0].equalsIgnoreCase(FlashProProjectUtils.NATURE_ACTIONSCRIPT))
					return NATURE_HASASONLY;
			}
		}
		
		return NATURE_HASOTHER;
	}
	

	/*
	 * Gets the preferences for this Flex project. If create is true, they will be
	 * created if they don't already exist.
	 */
	public static Preferences getPreferences(IProject project, String prefNodeName, boolean create)
	{
		if (project == null)
			return null;

		// With create set, ProjectScope.getNode and node() build any missing nodes on access, so
		// the caller always gets a node.
		if (create) {
			return new ProjectScope(project).getNode("com.adobe.flexbuilder.flashbridge").node(prefNodeName);
		}
		
		// Without create, the walk goes from the project scope root through the project name, the
		// plugin id and the node name, checking each level with nodeExists. No node is created,
		// and a missing level or a backing-store error gives null.
		Preferences node = Platform.getPreferencesService().getRootNode().node(ProjectScope.SCOPE);
		
		try
		{
			String[] nodeNames = { project.getName(), "com.adobe.flexbuilder.flashbridge", prefNodeName };
			for (int i = 0; i < nodeNames.length; i++)
			{
				if (node.nodeExists(nodeNames[i]) == false)
					return null;
				
				node = node.node(nodeNames[i]);
			}
		}
		catch (BackingStoreException e) {
			return null;
		}
		
		return node;
	}
	
	/*
	 * Returns a suggested project name for this Flash FLA file, built from its trailing path
	 * segments. While the name matches an existing workspace member, the next parent segment
	 * is added.
	 */
	public static String getProjectNameFromTargetFLA(String targetFLA)
	{
		// The default form keeps adding parent segments until the name matches no existing
		// workspace member.
		return getProjectNameFromTargetFLA(targetFLA, true);
	}

	/*
	 * Returns a suggested project name for this Flash FLA file. shouldNotExist is true to keep
	 * adding parent segments while the generated name already exists in the workspace.
	 */
	public static String getProjectNameFromTargetFLA(String targetFLA, boolean shouldNotExist)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = null;
		if (workspace != null)
			root = workspace.getRoot();

		String projectName = "";
		IPath projectNamePath = new Path(targetFLA);

		int curSegment;
		
		// Walks the segments from last to first and appends each cleaned segment with a '_'
		// separator. The loop stops as soon as the name is free, or after the first segment when
		// shouldNotExist is false or there is no workspace root. Example: /work/My Game/intro.fla
		// gives "intro", and gives "intro_MyGame" if "intro" already exists.
		for (curSegment = projectNamePath.segmentCount() - 1; curSegment > -1; curSegment--)
		{
			String curSegmentStr = projectNamePath.segment(curSegment);
    		
			if (curSegmentStr == null || curSegmentStr.length() <= 0)
    			continue;
    			
    		// The last four characters are dropped, which is the length of both ".fla" and ".xfl".
    		if (endsWithFlaOrXfl(curSegmentStr)) {
    			// strip out the extension		
    			curSegmentStr = curSegmentStr.substring(0, curSegmentStr.length() - 4);
    		}
    		
    		// Strip out all spaces, and construct project name working backwards,
    		// from the last segment towards the root.
    			
    		curSegmentStr = curSegmentStr.replaceAll(" ", "");
    		
    		if (projectName.length() > 0)
    			projectName += "_";
    		
    		projectName += curSegmentStr;
    		
    		// Make sure we're not clobbering another project in workspace!
			
    		if (root == null)
    			break;
    		else if (root.findMember(new Path(projectName)) == null)
    			break;
    		else if (shouldNotExist == false)
    			break;
		}
		
		// replace all instances of '.' and '-' with '_', and prepend with '_' if the first
		// character is numeric.

		projectName = projectName.replace('.', '_');
		// Together with the line above, this turns dots and hyphens into underscores; for example,
		// "v1.2-beta" gives "v1_2_beta".
		projectName = projectName.replace('-', '_');

		// A leading digit gets a '_' prefix, so "2048.fla" gives "_2048".
		if (projectName.length() > 0 && Character.isDigit(projectName.charAt(0)))
			projectName = "_" + projectName;
		
		return projectName;
	}
	
	/*
	 * Returns the absolute path to the target FLA for a given project
	 */
	public static String getTargetFLAPath(IActionScriptProject asProject)
	{
		if (asProject == null)
			return null;
		
		IProject project = asProject.getProject();
		
		return getTargetFLAPath(project);
	}
	
	/*
	 * Returns the absolute path to the target FLA for a given project
	 */
	public static String getTargetFLAPath(IProject project)
	{
		if (project == null)
			return null;
		
		// Reads without creating, so a project that never had FlashPro files gets null and no
		// preference node is made.
		Preferences node = FlashProProjectUtils.getPreferences(project, PREF_FLASHPROFILES, false);
		if (node != null)
		{
    		String value = node.get(PREF_FLASHPROFILES_DEFAULTPATH, "");
    		// An empty DEFAULTPATH, as written by removeFlashProNatureFromProject, means the
    		// project has no target FLA.
    		if (value.length() > 0)
    		{
    			Path path = new Path(value);
    			
    			// A relative value is resolved through makeAbsolute only when the project is an AS
    			// project with a location. Otherwise the stored text is returned unchanged.
    			if (path.isAbsolute() == false)
    			{
    				IPath projectLoc = project.getLocation();	// will be null if project doesn't exist
    				
    				IActionScriptProject asProject = ActionScriptCore.getProject(project);
    				if (asProject != null)
    				{
        				IActionScriptProjectSettings asSettings = asProject.getProjectSettings();
        				
        				if (projectLoc != null) {
        					value = makeAbsolute(path, projectLoc, project, asSettings);
        				}
    				}
    			}
    			
    			return value;
    		}			
		}
		
		return null;
	}

	/*
	 * Returns the index of the target FLA in the PATHS preference.
	 */
	public static int getFlashProFilesDefaultIndex(IProject project)
	{
		if (project == null) {
			return 0;
		}
		
		Preferences node = FlashProProjectUtils.getPreferences(project, PREF_FLASHPROFILES, false);
		
		if (node != null)
		{
    		String value = node.get(PREF_FLASHPROFILES_DEFAULTINDEX, "");
    		// The stored text is parsed as an Integer. Text that is not a number throws
    		// NumberFormatException, and this method does not catch it.
    		if (value.length() > 0)
    			return new Integer(value);
		}
		
		return 0;
	}
	
	/*
	 * Checks all FlashPro projects in workspace for references to a moved or renamed FLA/XFL.
	 * If there are any matches, the associated PATHS are modified and updated.
	 */
	public static void moveFlashProFile(IPath movedFromPath, IPath movedToPath, IProject projectFrom, IProject projectTo)
	{
		// get all FlashPro projects
		IActionScriptProject[] flashProProjects = FlashProProjectUtils.getFlashProASProjects();
		if (flashProProjects == null || flashProProjects.length == 0)
			return;

		// Both the source and the destination must be AS projects with settings and a location. A
		// miss at any step ends the move without changes.
		IActionScriptProject asProjectFrom = ActionScriptCore.getProject(projectFrom);
		if (asProjectFrom == null)
			return;
		
		IActionScriptProjectSettings asProjectSettingsFrom = asProjectFrom.getProjectSettings();
		if (asProjectSettingsFrom == null)
			return;
		
		IActionScriptProject asProjectTo = ActionScriptCore.getProject(projectTo);
		if (asProjectTo == null)
			return;
		
		IActionScriptProjectSettings asProjectSettingsTo = asProjectTo.getProjectSettings();
		if (asProjectSettingsTo == null)
			return;
		
		boolean movedToDifferentProject = projectFrom.equals(projectTo) == false;
		
		IPath projectFromLoc = projectFrom.getLocation();
		if (projectFromLoc == null)
			return;

		// Within one project, the destination base is the same as the source location.
		IPath projectToLoc = projectFromLoc;
		if (movedToDifferentProject)
		{
			projectToLoc = projectTo.getLocation();
			if (projectToLoc == null)
				return;
		}

		// A path under a linked source path or the main source folder resolves directly. Otherwise
		// the leading segment, which is the project name in a workspace full path, is dropped and
		// the rest is resolved against the project location. Example: /Proj/art/a.fla becomes
		// art/a.fla, then <project location>/art/a.fla when no path variable or existing resource
		// applies.
		String movedFromPathStr = resolveSourcePathLink(movedFromPath, asProjectFrom);
		if (movedFromPathStr == null)
		{
			movedFromPath = movedFromPath.removeFirstSegments(1);
			movedFromPathStr = FlashProProjectUtils.makeAbsolute(movedFromPath, projectFromLoc, projectFrom, asProjectSettingsFrom);
		}
        // Only moves of .fla or .xfl files are tracked. Anything else returns here.
        if (movedFromPathStr == null || movedFromPathStr.length() <= 0)
        	return;
        else if (FlashProProjectUtils.endsWithFlaOrXfl(movedFromPathStr) == false)
        	return;

        String movedToPathStr = resolveSourcePathLink(movedToPath, asProjectTo);
		if (movedToPathStr == null)
		{
			movedToPath = movedToPath.removeFirstSegments(1);
			movedToPathStr = FlashProProjectUtils.makeAbsolute(movedToPath, projectToLoc, projectTo, asProjectSettingsTo);
		}
   		if (movedToPathStr == null || movedToPathStr.length() == 0)
   			return;
		
		// Each FlashPro project's absolute file list is scanned for the old path, ignoring case,
		// and only the first match is replaced.
		for (int j = 0; j < flashProProjects.length; j++) {
			
			IActionScriptProject curASProject = flashProProjects[j];
			IProject curProject = curASProject.getProject();

			if (curProject == null)
				continue;
	   	
			int defaultIndex = FlashProProjectUtils.getFlashProFilesDefaultIndex(curProject);
			
			String[] flashProFiles = FlashProProjectUtils.getFlashProFiles(curProject, true);
    		int numFiles = flashProFiles.length;
    		int i;
    		for (i = 0; i < numFiles; i++)
    		{
    			String curFile = flashProFiles[i];

				if (curFile.equalsIgnoreCase(movedFromPathStr))
				{
					flashProFiles[i] = movedToPathStr;
					break;
				}
    		}
    		
    		// i < numFiles means a match broke out of the loop. The whole list is rewritten with
    		// the same default index. A move within one project passes false, so absolute entries
    		// are rewritten project-relative; a move across projects keeps them absolute and sends
    		// the build-paths script again.
    		if (i < numFiles)
    		{        			
        		// Write out new values.
    			FlashProProjectUtils.addFlashProNatureToProject(curASProject, 
    															flashProFiles, 
    															defaultIndex, 
    															movedToDifferentProject);
    		}
		}
	}

	/**
	 * Maps a workspace path to an absolute file-system path string. It first tries the project's
	 * source-path resolver, then looks for the path under the main source folder resource. It
	 * returns null when neither applies, and moveFlashProFile then falls back to makeAbsolute.
	 */
	public static String resolveSourcePathLink(final IPath path, final IActionScriptProject asProject) 
	{
		// Resolve the virtual link or return null if it's not a virtual link.
		ProjectSourcePathResolver resolverFrom = new ProjectSourcePathResolver(asProject);
		File movedFromPathFile = resolverFrom.resolve(path.toString());
		if (movedFromPathFile != null) {
			IPath resolvedPath = new Path(movedFromPathFile.getAbsolutePath());
			return resolvedPath.toString();
		}
		
   		IActionScriptProjectSettings asProjectSettings = asProject.getProjectSettings();
   		if (asProjectSettings == null) {
   			return null;
   		}
   		IPath mainSourceFolder = asProjectSettings.getMainSourceFolder();
   		IResource mainSourceFolderResource = asProject.getProject().findMember(mainSourceFolder);
    	// Example: main source folder /Proj/src on disk at /d/Proj/src, with path
    	// /Proj/src/art/a.fla, gives relative art/a.fla and result /d/Proj/src/art/a.fla. The
    	// folder itself leaves no segments and gives null.
    	if (mainSourceFolderResource != null) {
    		mainSourceFolder = mainSourceFolderResource.getFullPath();
    		if (mainSourceFolder != null && mainSourceFolder.segmentCount() > 0 && mainSourceFolder.isPrefixOf(path)) {
    			IPath resolvedPath = PathUtils.absoluteToRelative(path, mainSourceFolder);
    			if (resolvedPath.segmentCount() > 0) {
    				mainSourceFolder = mainSourceFolderResource.getLocation();
    				mainSourceFolder = mainSourceFolder.append(resolvedPath);
    				return mainSourceFolder.toString();
    			}
    		}
    	}
    	
    	return null;
	}
	
	/*
	 * This accesses the preference source to make sure it's always up-to-date.
	 */
	public static String getTargetFLAURI(IActionScriptProject asProject)
	{
		// A project with no target FLA gives null, which getFileURI passes through unchanged.
		String path = getTargetFLAPath(asProject);
		return FlashProProjectUtils.getFileURI(path);
	}
	
	/*
	 * This accesses the preference source to make sure it's always up-to-date.
	 */
	public static String[] getFlashProFiles(IProject project, boolean makeAbsolute)
	{
		if (project == null)
			return new String[0];
		
		Preferences node = FlashProProjectUtils.getPreferences(project, PREF_FLASHPROFILES, false);
		if (node != null)
		{
    		String value = node.get(PREF_FLASHPROFILES_PATHS, "");
    		if (value.length() > 0)
    		{
    			// Entries are split on ';' as written by addFlashProNatureToProject. String.split
    			// drops trailing empty strings.
    			String flashProFiles[] = value.split(";");
    			
    			if (makeAbsolute)
    			{
    				IActionScriptProject asProject = ActionScriptCore.getProject(project);
    				// The absolute form needs the AS settings for path variables. A project that
    				// isn't an AS project yields an empty array, while a project with no location
    				// returns the raw entries.
    				if (asProject == null)
    					return new String[0];
    				
    				IActionScriptProjectSettings asSettings = asProject.getProjectSettings();
    				
    				IPath projectLoc = project.getLocation();
    				if (projectLoc == null)
    					return flashProFiles;
    				
    				for (int i = 0; i < flashProFiles.length; ++i)
	        		{
	        			String flashProFile = flashProFiles[i];

	            		Path path = new Path(flashProFile);

	    	        	// Only the first segment of a relative entry goes through makeAbsolute,
	    	        	// since it may name a path variable; the remaining segments are appended
	    	        	// afterwards. Example: MYVAR/art/a.fla gives /d/shared/art/a.fla if the
	    	        	// resolver maps MYVAR to /d/shared.
	    	        	if (makeAbsolute && path.isAbsolute() == false && path.segmentCount() > 0)
	    	        	{
	            			// Resolve the first segment (it may be a path variable) and
	            			// append the rest of the path to it.
	    	        		IPath firstSegPath = new Path(path.segment(0));
	    	        		IPath restOfPath = PathUtils.absoluteToRelative(path, firstSegPath);
	    	        		
	    	        		flashProFile = FlashProProjectUtils.makeAbsolute(
	    	        												firstSegPath, 
	    	        												projectLoc, 
	    	        												project, 
	    	        												asSettings);
	
	    	         		IPath flashProFilePath = new Path(flashProFile);
	    	         		
	    	         		flashProFilePath = flashProFilePath.append(restOfPath);
	    	         		
	    	         		flashProFile = flashProFilePath.toString();
	    	        	}

	    	        	flashProFiles[i] = flashProFile;
	        		}
    			}
    			
    			return flashProFiles;
    		}			
		}
		
		return (new String[0]);		
	}
	
	public static String getFileURI(String path)
	{
		if (path != null && path.length() > 0)
		{			
			path = path.replace(new String("\\"), new String("/"));
			path = path.replace(':', '|');
			if (path.charAt(0) == '/')
				path = "file://" + path;
			else
				path = "file:///" + path;
		}
		
		return path;
	}
	
	public static String getFilePathFromURI(String fileURI)
	{
		final String URI_PREFIX = "file:///";
		
		if (fileURI.startsWith(URI_PREFIX) == false)
			return null;

		if (fileURI.length() < URI_PREFIX.length() + 2)
			return null;
		
		// OS path starts after this prefix
		String path = fileURI.substring(URI_PREFIX.length());
		
		if (path.charAt(1) == '|')
			path = path.charAt(0) + ":" + path.substring(2);
		else
			path = "/" + path;
			
		return path;
	}

	/**
	 * Only absolute locations are looked up. When several workspace files map to the location, for
	 * example through linked resources, the first one is returned.
	 */
	public static IFile findFileResourceByLocation(String FileLocation)
	{
		IPath ResourcePath = new Path(FileLocation);
		if (!ResourcePath.isAbsolute())
			return null;
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null)
		{
			final IWorkspaceRoot root = workspace.getRoot();
			final IFile[] Files = root.findFilesForLocation(ResourcePath);
			
			return Files.length > 0 ? Files[0] : null;
		}
		
		return null;
	}
		
	/*
	 * Given a relative OR absolute path, returns the absolute equivalent. This algorithm
	 * applies 3 approaches in order:
	 * 
	 * 1. Applies any path variables that might be embedded
	 * 2. Tries to resolve potential path as a workspace resource
	 * 3. Applies this algorithm: for each leading ../ segment of the relative path, the last
	 *    segment of the base is removed; the remaining relative path is then appended.
	 */
	public static String makeAbsolute(IPath relative, IPath absoluteBase, IProject project, IActionScriptProjectSettings settings)
	{
		// Absolute input is returned as text without using the base, the project or the settings.
		if (relative.isAbsolute()) {
			return relative.toString();
		}
		
		// A relative path that the resolver changes is taken as variable-based and returned at
		// once, before any resource lookup.
		IPath varPath = PathVariableResolver.resolvePath(relative, settings);
		if (varPath.equals(relative) == false) {
			return varPath.toString();
		}
		
		if (project != null)
		{
			// An existing project member takes priority over plain joining, so linked resources
			// resolve to their real location.
			IResource resource = project.findMember(relative);
			if (resource != null && resource.exists()) {
				return resource.getLocation().toString();
			}
		}
		
		// The fallback joins the path onto the base. The loop compares each leading segment with
		// the text "../" and, for each match, drops one segment from the base and one from the
		// relative path. Example: base /d/Proj and relative art/a.fla give /d/Proj/art/a.fla.
		IPath newAbs = absoluteBase;
		IPath newRel = relative;
		for (int i = 0; i < relative.segmentCount(); ++i)
		{
			if (relative.segment(i).equalsIgnoreCase("../") == false)
				break;

			newAbs = newAbs.removeLastSegments(1);
			newRel = newRel.removeFirstSegments(1);
		}
		
		newAbs = newAbs.append(newRel);
		
		return newAbs.toString();
	}

	/*
	 * Creates a basic AS project description. Will use default location if location doesn't
	 * already exist or lies directly inside the default project location.
	 */
	public static IMutableActionScriptProjectSettings createProjectSettings(String projectName, IPath projectLocation)
	{
    	// If we have a custom location, we need to make sure it's valid!
		
		File projectLocFile = projectLocation.toFile();
		// A location that doesn't exist on disk, or one at most one level below the default
		// project location, is replaced by null so the default location is used. Example: with
		// default /ws, the location /ws/Demo gives 2-1 = 1 and becomes null.
		if (projectLocFile.exists() == false)
		{
    		projectLocation = null;
    	}
		else
		{
			IPath workspaceLocation = FlexProjectCore.getDefaultProjectLocation();
    		if (workspaceLocation.isPrefixOf(projectLocation))
    		{
    			int numProjectLocSegs = projectLocation.segmentCount();
    			
    			if ((numProjectLocSegs - workspaceLocation.segmentCount()) <= 1)
    	    		projectLocation = null;
    		}
		}
		
		IMutableActionScriptProjectSettings settings = 
			ActionScriptCore.createProjectDescription(projectName, projectLocation, false);
		// New settings start with an empty library path.
		settings.setLibraryPath(new IClassPathEntry[] {});
		
		return settings;
	}
	
	/*
	 * Creates a basic AS project with the Adobe Flash SDK as the SDK for the project.
	 */
	public static IActionScriptProject createProject(String projectName, IPath projectLocation, IProgressMonitor monitor)
	{
		IMutableActionScriptProjectSettings settings = createProjectSettings(projectName, projectLocation);
		// Projects made here are flagged to use the Flash SDK before creation. A CoreException
		// during creation is logged and gives null.
		settings.setUseFlashSDK(true);
		
        IActionScriptProject asProject = null;
        
        try {
            asProject = ActionScriptCore.createProject(settings, false, monitor);
            return asProject;
        }
        catch (CoreException e) {
        	FlexProjectCore.log(e.getStatus());
        	return null;
        }
	}
	
	/*
	 * Returns an array of projects matching the nature filter supplied. If the filter is
	 * null, all projects are returned.
	 */
	public static IProject[] getProjects(final String natureFilter)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null)
		{
			final IWorkspaceRoot root = workspace.getRoot();
			if (root != null)
			{
				// A null filter returns the root's project array directly, closed projects
				// included. With a filter, only accessible projects whose description has the
				// nature are kept, and a description error is logged and that project is skipped.
				IProject[] projects = root.getProjects();
				if (natureFilter == null)
					return projects;
				
			    ArrayList<IProject> asProjects = new ArrayList<IProject>();
				for (IProject project : projects)
				{
					try {
						if (project.isAccessible())
						{
							IProjectDescription projectDesc = project.getDescription();
							if (projectDesc != null && projectDesc.hasNature(natureFilter))
								asProjects.add(project);
						}
					} 
					catch (CoreException e) {
		            	GlobalLog.log(null, e);
					}
				}
				
				return asProjects.toArray(new IProject[asProjects.size()]);
			}
		}
		
		return null;
	}
	
	/*
	 * Returns an array of all AS projects in the workspace that also have the FlashPro nature.
	 */
	public static IActionScriptProject[] getFlashProASProjects()
	{
	    ArrayList<IActionScriptProject> asProjects = new ArrayList<IActionScriptProject>();
	    
    	// A project with the FlashPro nature is kept only if ActionScriptCore recognises it as an
    	// AS project.
    	IProject[] projects = getProjects("com.adobe.flexbuilder.flashbridge.flashpronature");
    	for (IProject project : projects)
    	{
    	    IActionScriptProject asProject = ActionScriptCore.getProject(project);
    	    if (asProject != null)
    	    	asProjects.add( asProject );
    	}

    	return asProjects.toArray(new IActionScriptProject[asProjects.size()]);
	}
	
	/*
	 * Returns an AS project with the matching target FLA
	 */
	public static IActionScriptProject getProjectForTargetFLA(String targetFLA)
	{
	    // Compares each project's resolved target FLA, in OS form, with the given path, ignoring
	    // case.
	    IActionScriptProject[] flashProProjects = getFlashProASProjects();
	    for (int i = 0; i < flashProProjects.length; i++)
	    {
	    	IActionScriptProject project = flashProProjects[i];
	    	
			String projectTargetFLA = getTargetFLAPath(project);
			if (projectTargetFLA == null)
				return null;
			
			IPath projectTargetFLAPath = new Path(projectTargetFLA);
			String projectTargetFLAStr = projectTargetFLAPath.toOSString();
			if (projectTargetFLAStr != null && projectTargetFLAStr.equalsIgnoreCase(targetFLA))
				return project;
	    }
	    
		return null;
	}
	
	/*
	 * Returns a project for the given project name (the IResource.getName form of the project).
	 */
	public static IProject getProjectForProjectName(String projectName)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
    	if (workspace != null)
    	{
    		IWorkspaceRoot root = workspace.getRoot();
    		if (root != null)
    		{
    			// findMember on the root with a single-segment name returns the project. The type
    			// check rejects any other kind of resource.
    			IResource projectResource = root.findMember(projectName);
    			if (projectResource != null && projectResource.getType() == IResource.PROJECT)
    				return (IProject)projectResource;
    		}
    	}
    	
    	return null;
	}
	
	/*
	 * Returns an AS project for the given project name (the IResource.getName form of the project).
	 */
	public static IActionScriptProject getASProjectForProjectName(String projectName)
	{		
		IProject project = FlashProProjectUtils.getProjectForProjectName(projectName);
		if (project != null) {
			return ActionScriptCore.getProject(project);
		}
		
		return null;
	}
	
	/*
	 * Returns true if there is at least one Flash-Pro enabled project in the workspace. Parameter
	 * toIgnore can be specified to exclude a particular project (or null to include all projects).
	 */
	public static boolean workspaceHasFlashProNature(IProject projectToIgnore)
	{
		IActionScriptProject[] flashProProjects = getFlashProASProjects();
		if (flashProProjects == null)
			return false;
		
		if (flashProProjects.length > 0) {			
			for (IActionScriptProject project : flashProProjects)
			{
				// Any FlashPro project other than projectToIgnore makes the result true. With
				// null, every project counts.
				if (project.getProject() != projectToIgnore)
					return true;
			}
		}
	
		return false;
	}	
	
	/*
	 * Return the absolute source paths for this project: the project location, the main
	 * source folder and the source path entries. Returns null if the project or its settings
	 * are missing.
	 */
	public static ArrayList<IPath> getSourcePaths(IActionScriptProject asProject)
	{
		if (asProject == null)
			return null;
		
		IActionScriptProjectSettings asProjectSettings = asProject.getProjectSettings();
		if (asProjectSettings == null)
			return null;
		
		IClassPathEntry[] classPaths = asProjectSettings.getSourcePath();
		ArrayList<IPath> sourcePaths = new ArrayList<IPath>();
		
		IProject project = asProject.getProject();
		if (project != null) {
			IPath projectLocation = project.getLocation();	
			// Only absolute paths are kept, in this order: project location, main source folder,
			// then each source path entry. Relative entries are skipped.
			if (projectLocation != null && projectLocation.isAbsolute()) {
				sourcePaths.add(projectLocation);
			}
		}
		
		IPath mainSourcePath = asProjectSettings.getMainSourceFolder();
		if (mainSourcePath != null && mainSourcePath.isAbsolute()) {
			sourcePaths.add(asProjectSettings.getMainSourceFolder());
		}
		
		for (int i = 0; i < classPaths.length; i++)
		{
			IClassPathEntry cp = classPaths[i];
			if (cp != null) {
				IPath sp = cp.getSourcePath();
				if (sp != null && sp.isAbsolute()) {
					sourcePaths.add(cp.getSourcePath());
				}
			}
		}
		
		return sourcePaths;
	}
	
	public static void sendExistingBreakpointsToFlashPro() 
	{
		// Every breakpoint in the workbench is passed on, and sendBreakpointToFlashPro filters out
		// those that are not line breakpoints in .as files.
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] breakpoints = breakpointManager.getBreakpoints();

		sendBreakpointsToFlashPro(breakpoints, true);
	}
	
	public static IFlexLineBreakpoint getFlexLineBreakpoint(IBreakpoint bp)
	{
		if ((bp instanceof IFlexLineBreakpoint)) {
			return (IFlexLineBreakpoint)bp; 
		}
		
		return null;
	}
	
	public static void sendBreakpointsToFlashPro(IBreakpoint[] breakpoints, boolean enable)
	{
		for (int i = 0; i < breakpoints.length; i++)
		{	
			sendBreakpointToFlashPro(breakpoints[i], enable);
		}
	}
	
	public static void sendBreakpointToFlashPro(IBreakpoint bp, boolean enable)
	{
		// Nothing is sent unless BridgeTalk is initialised, and only IFlexLineBreakpoint instances
		// qualify.
		boolean isBridgeTalkInited = BridgeTalkInterface.isBridgeTalkInited();
		if (isBridgeTalkInited)
		{
			IFlexLineBreakpoint flbp = getFlexLineBreakpoint(bp);
			if (flbp != null)
			{
				IPath sourcePath = null;
				int lineNumber = 0;
				
				try
				{
					sourcePath = flbp.getAbsolutePath();
			  		lineNumber = flbp.getLineNumber();
				} 
				catch (CoreException e)
				{
	            	GlobalLog.log(null, e);
				}
				
    		    // Only .as source files are forwarded. Breakpoints in other file types are
    		    // dropped.
    		    if (sourcePath.getFileExtension().equalsIgnoreCase("as") == false) {
    		    	return;
    		    }
    		    
    		    String sourcePathStr = sourcePath.toString();
    		    sourcePathStr = sourcePathStr.replace(':', '|');
    		    sourcePathStr = "file:///" + sourcePathStr;
    		    
				String script = getFlashScript(
					getScriptURL("flashExport.jsfl"),
  		    		"toggleBreakpoint", 
					"'" + escapeScriptString(sourcePathStr) + "'"
					+ ", " + lineNumber + ", "
					+ (enable ? "true" : "false"));
				
				FlashBridgePlugin.getDefault().sendBridgeTalkScript(script, false, false);
			}			
		}		
	}	
	
	//------------------------------------------
	// URL
	//------------------------------------------
	
	public static String getScriptURL(String scriptFileName) 
	{
		// Resolves a file under the plugin's scripts folder to a file: URL. toFileURL may extract
		// the bundle entry to disk, whitespace is percent-encoded so toURI accepts it, and the
		// normalised form is passed through ExternalEditorsPlugin.fixURI. IO or URI errors give
		// null.
		URL scriptURL = getRawScriptURL(scriptFileName);
		
		try {
			scriptURL = FileLocator.toFileURL(scriptURL); 
			scriptURL = new URL(scriptURL.toString().replaceAll("\\s","%20"));
			return ExternalEditorsPlugin.fixURI(scriptURL.toURI().normalize().toString());
		} catch (IOException e) {
			return null;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private static URL getRawScriptURL(String scriptFileName) {
		// getEntry returns null when the named script is not in the bundle.
		return FlashBridgePlugin.getDefault().getBundle().getEntry("scripts/" + scriptFileName);
	}
	
	/**
	 * Escapes a value for a single-quoted script literal: backslashes are doubled first, then
	 * quotes get a backslash, so a'b\c becomes a\'b\\c. The order matters, because escaping quotes
	 * first would have their added backslashes doubled as well.
	 */
	public static String escapeScriptString(String value)
	{
		if (value == null)
			return value;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Wraps a call to functionName in the script file in a try/catch that shows an alert on error.
	 * With args "1, 2" the core is fl.runScript('<url>', 'fn',1, 2); with empty args it is
	 * fl.runScript('<url>', 'fn'). Callers pass args already escaped, and the URL and function
	 * name are inserted as given.
	 */
	public static String getFlashScript(String flashScriptURL, String functionName, String args) 
	{
		// for calling JSFL scripts
		return "try { fl.runScript('" + flashScriptURL 
			+ "', '" + functionName
			+ (args.length() > 0 ? "'," : "'") 
			+ args + "); } catch(e) { alert('Exception in BridgeTalk call\\n\\n"
			+ "Function: " + functionName + "\\n\\n"
			+ "Error message: ' + e); }";
	}
	
	/**
	 * Compares the parsed version with the threshold numerically, so "12.0" against 11.0 passes.
	 * Text that can't be parsed counts as 0.0 and passes only when the threshold is 0 or less.
	 */
	public static boolean flashProVersionIsValid(String versionStr, Double validVersion)
	{
		Double version = getVersionFromString(versionStr);
		
		if (version >= validVersion)
			return true;
			
		return false;
	}
	
	/**
	 * Parses the whole string as a Double, so "12.0" works, while "12.0.1", null and empty input
	 * all give 0.0.
	 */
	public static Double getVersionFromString(String versionStr)
	{
		if (versionStr != null && versionStr.length() > 0)
		{
			try {
				return new Double(versionStr);
			} 
			catch (NumberFormatException ex) { }
		}
		
		return 0.0;
	}

	public static boolean isFlashProRunning()
	{
		if (getFlashProRunningVersion() != null) {
			return true;
		}
		
		return false;
	}

	public static String getFlashProRunningVersion()
	{
		boolean isBridgeTalkInited = BridgeTalkInterface.isBridgeTalkInited();
		if (isBridgeTalkInited)
		{
			// Finds the last "flash-" entry in the running-apps string and takes the text up to
			// its ';'. Example: "other-1.0;flash-12.0;" gives "12.0", which is returned only if it
			// reaches FLASH_LATEST_VERSION.
			String btAppsRunning = BridgeTalkInterface.GetRunningApps();
			if (btAppsRunning != null)
			{
				// app entries are terminated by ';', the version follows the "flash-" prefix
				
				int flashAppStrBegin = btAppsRunning.lastIndexOf(FlashProProjectUtils.FLASHPRO_BTSTR);
				if (flashAppStrBegin == -1)
	        		return null;
				
		        int flashAppStrEnd = btAppsRunning.indexOf(";", flashAppStrBegin);
		        if (flashAppStrEnd == -1)
		        	return null;
		        
                String versionStr = btAppsRunning.substring(flashAppStrBegin + FlashProProjectUtils.FLASHPRO_BTSTR.length(), flashAppStrEnd);

                if (FlashProProjectUtils.flashProVersionIsValid(versionStr, FlashBridgePlugin.FLASH_LATEST_VERSION))
            		return versionStr;
			}
		}
		
		return null;
	}

	public static boolean endsWithFlaOrXfl(Path path)
	{
		// Case-insensitive match on the path's extension against fla and xfl.
		String fileExt = path.getFileExtension();
		if (fileExt.equalsIgnoreCase("fla") == false && fileExt.equalsIgnoreCase("xfl") == false) {
			return false;
		}
		
		return true;
	}

	public static boolean endsWithFlaOrXfl(String str)
	{
		if (endsWithExtension(str, ".fla") == false && endsWithExtension(str, ".xfl") == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Case-insensitive suffix test: ("Main.AS", ".as") gives true, and a string shorter than the
	 * suffix gives false.
	 */
	public static boolean endsWithExtension(String str, String ext)
	{
		int extLen = ext.length();
		int strLen = str.length();
		
		if (strLen < extLen) {
			return false;
		}
		
		String extension = (strLen == extLen) ? str : str.substring(strLen - extLen);
		
		return extension.equalsIgnoreCase(ext);
	}
	
	/**
	 * For an .xfl path with more than one segment, two trailing segments are removed; otherwise
	 * one is. Examples: /a/b/doc.xfl gives /a, and /a/doc.fla gives /a.
	 */
	public static IPath getFlaParentPath(IPath path)
	{
		String fileExt = path.getFileExtension();
		
		int numSegsToRemove = 1;
		
		if (fileExt != null && 
            fileExt.equalsIgnoreCase("xfl") && 
            path.segmentCount() > 1) {
			numSegsToRemove = 2;
		}
		
		return path.removeLastSegments(numSegsToRemove);
	}
	
	public static IClassDefinition getIClass(String className, IProject project)
	{
		// Code-model lookups hold CMFactory's lock object while reading the index. A missing
		// code-model project or index gives null.
		synchronized(CMFactory.getLockObject()) 
		{
			com.adobe.flexbuilder.codemodel.project.IProject projectFor = CMFactory.getManager().getProjectFor(project);
			if (projectFor != null)
			{
				IClassNameIndex cIndex = (IClassNameIndex)(projectFor.getIndex("className"));
				if (cIndex != null)
					return cIndex.getByQualifiedName(className); // may be null
			}
		}
		
		return null;
	}
	
	public static IInterfaceDefinition getIInterface(String interfaceName, IProject project)
	{
		synchronized(CMFactory.getLockObject()) 
		{
			com.adobe.flexbuilder.codemodel.project.IProject projectFor = CMFactory.getManager().getProjectFor(project);
			if (projectFor != null)
			{
				IInterfaceNameIndex cIndex = (IInterfaceNameIndex)(projectFor.getIndex("interface"));
				if (cIndex != null)
					return cIndex.getByQualifiedName(interfaceName); // may be null
			}
		}
		
		return null;
	}
		
	public static void editClassForProject(final IActionScriptProject project, 
										   final String className,
										   final String baseClassName,
										   final boolean isInterface)
	{
		// Runs later on the UI thread through asyncExec, so the method returns immediately and the
		// null checks happen inside the runnable.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				
				if (project == null || className == null) {
					return;
				}
				
				ICMLoadService loadService = CMLoadServiceProvider.getLoadService();
				if (loadService != null) {
                    // Loading the project into the code model first lets the index lookups below
                    // find its definitions.
                    loadService.loadProject(project.getProject());
				}
				
				IDefinition classObj = null;
				
                if (isInterface) {
                	classObj = FlashProProjectUtils.getIInterface(className, project.getProject());
                }
                else {
                	classObj = FlashProProjectUtils.getIClass(className, project.getProject());
                }
                if (classObj != null)
                {
	    			final String classFilePath = classObj.getContainingFilePath();
	
			    	// A definition found in a .swc library can't be opened as source, so the user
			    	// gets an information dialog and no wizard.
			    	if (FlashProProjectUtils.endsWithExtension(classFilePath, ".swc"))
			    	{
			    		String errorMsg = MessageFormat.format(FlashProProjectUtils.getString("warningDefFoundInSwc"), 
							    							   className,
							    							   classFilePath);
			    		MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().
			    															getShell(),
	                									 FlashProProjectUtils.getString("flashProTitle"),
	                									 errorMsg);
			    		return;
			    	}
	                	
			    	// When the definition's .as file opens in an editor, the wizard is skipped.
			    	// Otherwise a new-class or new-interface wizard is shown.
			    	if (FlashProProjectUtils.openDefinition(classObj, project))
			    		return;  
                }
                                
	    		ActionScriptElementModel model = null;
	    		IWizard wizard = null;
	    		// splitFullyQualifiedName returns two parts for any non-null name, so the model
	    		// gets a package and an element name; for example, "game.Hero" gives package
	    		// "game" and name "Hero".
	    		String[] names = FlashProProjectUtils.splitFullyQualifiedName(className);
	    		if (names != null && names.length == 2) {
	    			
	    			if (isInterface)
	    			{
		    			model = new ActionScriptInterfaceModel();
		    			wizard = new NewActionScriptInterfaceWizard((ActionScriptInterfaceModel)model);
	    			}
	    			else
	    			{
		    			model = new ActionScriptClassModel();
		    			wizard = new NewActionScriptClassWizard((ActionScriptClassModel)model);
		    			
		    			// Add base class to this editable class if it's not null
		    			if (baseClassName != null && baseClassName.length() > 0)
		    				((ActionScriptClassModel)model).setSuperClassName(baseClassName);
	    			}
	    			
	    			if (model != null) {
		    			model.setPackageName(names[0]);
		    			model.setElementName(names[1]);
		    			model.setEclipseProject(project.getProject());
	    			}
	    		}
	    		
	    		if (wizard == null) {
	    			if (isInterface)
	    				wizard = new NewActionScriptInterfaceWizard();
	    			else
	    				wizard = new NewActionScriptClassWizard();
	    		}
	    		if (wizard == null) {
	    			return;
	    		}
	    		
	    		// Display.getCurrent is non-null here because the runnable runs on the UI thread.
	    		Display display = Display.getCurrent();
	    		Shell shell = display.getActiveShell();
	    		((INewWizard)wizard).init(PlatformUI.getWorkbench(), new StructuredSelection());
	    		WizardDialog dlg = new WizardDialog(shell, wizard);
	    		dlg.open();
			}
		});		
	}	

	/**
	 * Splits at the last dot: "a.b.C" gives {"a.b", "C"}, and a name with no dot gives {"", name}.
	 */
	public static String[] splitFullyQualifiedName(String qualifiedName)
	{
		if (qualifiedName == null) {
			return null;
		}
		
		int index = qualifiedName.lastIndexOf('.');
		if (index > -1) {
			String[] names = new String[2];
			names[0] = qualifiedName.substring(0, index);
			names[1] = qualifiedName.substring(index + 1);
			
			return names;
		}
		
		return new String[] { "", qualifiedName };
	}
	
	public static boolean openDefinition(IDefinition def, IActionScriptProject asProject)
	{
        // Only .as files are opened. The file must map to a workspace file inside the given
        // project, and an editor failure returns false.
        String classFilePathStr = def.getContainingFilePath();			        	
    	if (classFilePathStr != null && classFilePathStr.length() > 0 && endsWithExtension(classFilePathStr, ".as"))
    	{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			if (workspace != null)
			{
				final IWorkspaceRoot root = workspace.getRoot();
				if (root != null)
				{
					IProject project = asProject.getProject();
		            final IFile[] files = root.findFilesForLocation(new Path(classFilePathStr));
		            for (int i = 0; i < files.length; i++)
		            {
		            	IFile curFile = files[i];
		            	
		            	IProject curProject = curFile.getProject();		            	
		            	if (curProject.equals(project))		
		            	{
		            		try
		    				{
		    	  		        IWorkbenchPage aPage = EditorUtility.getActivePage();
		    			        IDE.openEditor(aPage, curFile);
		    				}
		    				catch (PartInitException e) 
		    				{	
		    					return false;						
		    				}
		    				
		            		return true;
		            	}
		            }
				}
			}			
    	}
    	
    	return false;
		
	}

	public static boolean pathIsProjectLocation(IPath path, IProject project)
	{
		if (path == null || project == null) {
			return false;
		}
		
		IPath projectPath = project.getLocation();
		
        // Trailing separators are removed from both paths, which are then compared as OS strings
        // ignoring case, so /d/Proj/ matches /d/Proj.
        projectPath = projectPath.removeTrailingSeparator();
        path = path.removeTrailingSeparator();
        
        String pathStr = path.toOSString();
        String projectPathStr = projectPath.toOSString();
        
        return pathStr.equalsIgnoreCase(projectPathStr);
	}
	
	public static IClassPathEntry getEntry(String newPath, IActionScriptProject asProject, IActionScriptProjectSettings asSettings)
	{
		return FlashProProjectUtils.getEntry(newPath, asProject, asSettings, true);
	}

	/**
	 * Builds a class path entry from a path. An invalid path, the project location itself, or any
	 * segment that isn't a valid file name (for .swc) or folder name gives null. The path is made
	 * project-relative through fixUpClasspath before the entry is created.
	 */
	public static IClassPathEntry getEntry(String newPath, IActionScriptProject asProject, IActionScriptProjectSettings asSettings,
	                                       boolean checkExistingProjectResource)
	{
		IPath path = new Path(newPath);

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
             
        if (path.isValidPath(newPath) == false) {
        	return null;
        }
        if (FlashProProjectUtils.pathIsProjectLocation(path, asProject.getProject())) {
        	return null;
        }
        
        boolean pathIsSWC = FlashProProjectUtils.endsWithExtension(newPath, ".swc");
        
        int segmentCount = path.segmentCount();
        for (int i = 0; i < segmentCount; ++i)
        {
        	int mask = pathIsSWC ? IResource.FILE : IResource.FOLDER;
            IStatus status = workspace.validateName(path.segment(i), mask);
        	if (status.isOK() == false) {
        		return null;
        	}
        }
        
        newPath = FlashProProjectUtils.fixUpClasspath(asProject.getProject(), asSettings, newPath, checkExistingProjectResource);
                
        // 3 for a SWC library entry, 1 for a source folder entry
        int kind = pathIsSWC ? 3 : 1;
        return ClassPathEntryFactory.newEntry(kind, newPath, asSettings);
	}
	
	public static String fixUpClasspath(IProject project, IActionScriptProjectSettings asSettings, String originalPath)
	{
		return fixUpClasspath(project, asSettings, originalPath, true);
	}

	/**
	 * Relative input is returned unchanged. Absolute input is made relative to the project's disk
	 * location if it lies under it, else to the project's workspace full path, else through
	 * relativizeAbsolutePath. A path variable is then applied, and a path that is still absolute
	 * can be mapped to a file of this project.
	 */
	public static String fixUpClasspath(IProject project, IActionScriptProjectSettings asSettings, String originalPath, 
	                                    boolean checkExistingProjectResource)
	{
		IPath path = new Path(originalPath);
		
		boolean pathIsRelative = false;
		
		if (path.isAbsolute() == false) {
			pathIsRelative = true;
		}
		
		if (pathIsRelative == false)
		{
			// Try the following iterations on the incoming file:
			// 1. Try to relativize to the project F/S path
			// 2. Try to relativize to the project *resource* path
			// 3. Otherwise relativize the absolute path against the project resource path.
			
    		IPath projectPath = project.getProject().getLocation();
    		// matchingFirstSegments equal to the project path's segment count means the project
    		// path is a prefix. For example, /d/Proj with /d/Proj/art/a.fla gives art/a.fla.
    		if (PathUtils.matchingFirstSegments(projectPath, path) == projectPath.segmentCount())
    			path = PathUtils.absoluteToRelative(path, projectPath);
    		else
    		{
    			projectPath = project.getProject().getFullPath();
    			if (PathUtils.matchingFirstSegments(projectPath, path) == projectPath.segmentCount())
    				path = PathUtils.absoluteToRelative(path, projectPath);
    			else
    				path = new Path(PathUtils.relativizeAbsolutePath(path, projectPath));
    		}

    		// Follow this up by applying a path variable that works
			path = PathVariableResolver.makePathVariableRelative(path, asSettings, true);
    		
			// If it's still absolute, maybe it's a link usage
			
			if (path.isAbsolute() && checkExistingProjectResource) 
			{
				// Only the first workspace file in this project that maps to the location is used,
				// and its project-relative path replaces the absolute one.
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				if (workspace != null)
				{
					final IWorkspaceRoot root = workspace.getRoot();
					if (root != null)
					{
			            final IFile[] files = root.findFilesForLocation(path);
			            for (int i = 0; i < files.length; i++)
			            {
			            	IFile file = files[i];
			            	if (file.getProject().equals(project))		
			            	{
			            		path = file.getProjectRelativePath();
			            		break;
			            	}
			            }
					}
				}			
			}
		}
		
		return path.toString();
	}

	/**
	 * Changes the workspace auto-build setting only when it differs, so an unchanged value saves
	 * no description. An error while saving is logged.
	 */
	public static void enableAutoBuild(boolean enable)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
    	if (description.isAutoBuilding() != enable) 
    	{
    		description.setAutoBuilding(enable);
    		
    		try {
				workspace.setDescription(description);
			}
    		catch (CoreException e) {
            	GlobalLog.log(null, e);
			}
    	}
	}
	
	/**
	 * Recursively walks the delta tree and returns true at the first IFile whose name ends with
	 * .as, at any depth.
	 */
	public static boolean containsCompileTriggerFile(IResourceDelta delta)
	{
		IResource resource = delta.getResource();
		if (resource instanceof IFile)
		{
			IFile file = (IFile)resource;
			
			String fileName = file.getName();
			if (endsWithExtension(fileName, ".as"))
				return true;
		}
		
		IResourceDelta[] children = delta.getAffectedChildren();
		for (int i = 0; i < children.length; i++) {
			if (containsCompileTriggerFile(children[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A null path counts as existing and returns true. Only a non-null path whose file is missing
	 * returns false.
	 */
	public static boolean targetFLAExists(String targetFLAPath, boolean reportError)
	{
		File targetFLAFile = (targetFLAPath != null) ? new File(targetFLAPath) : null;
		if (targetFLAFile != null && targetFLAFile.exists() == false)
		{
			if (reportError)
			{
				// The error box is shown on a new always-on-top shell, and open blocks until the
				// user closes it.
				Display display = PlatformUI.createDisplay();
				Shell shell = new Shell(display, SWT.ON_TOP);
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				String errorMsg = MessageFormat.format(FlashProProjectUtils.getString("errorCannotFindTargetFLA"),
													   targetFLAPath);
				mb.setMessage(errorMsg);
				mb.setText(FlashProProjectUtils.getString("errorTitle"));
				mb.open();
			}
			
			return false;
		}
		
		return true;
	}

	public static void setPathVariable(String variable, IPath path)
	{
		IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		if (pathVariableManager != null)
		{
			try 
			{ 
				pathVariableManager.setValue(variable, path); 
			} 
			catch (CoreException e) {
				FlexProjectCore.log("Errors occurred during the registration of path variables.", e);
			}
		}
	}
	
	public static IPath getPathVariable(String variable)
	{
		IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		if (pathVariableManager != null) {
			return pathVariableManager.getValue(variable);
		}
		
		return null;
	}
	
	public static String convertAppConfigVar(String path)
	{
		// Only a path that starts with "$(AppConfig)" is converted; for example,
		// "$(AppConfig)/Classes" becomes "${FLASHPRO_APPCONFIG}/Classes". replace also converts
		// any later occurrences in that path.
		if (path.startsWith(FLASHPRO_APPCONFIG_PRO)) {
			return path.replace(FLASHPRO_APPCONFIG_PRO, FLASHPRO_APPCONFIG_WRAPPED);
		}
		
		return path;
	}

	/**
	 * Both strings are lower-cased before startsWith. The length check returns early when the
	 * prefix is longer than the string.
	 */
	public static boolean startsWithIgnoreCase(String str, String prefix)
	{
		if (str.length() < prefix.length()) {
			return false;
		}
		
		String lowerStr = str.toLowerCase();
		String lowerPrefix = prefix.toLowerCase();
		
		return lowerStr.startsWith(lowerPrefix);
	}
	
	/**
	 * The marker file is <project location>/.settings/openInBuilder, so the project needs a
	 * non-null location.
	 */
	public static File getDeleteFile(IProject project)
	{
		IPath projectLoc = project.getLocation();
		IPath prefsPath = projectLoc.append(SETTINGS_FOLDER);
		prefsPath = prefsPath.append("openInBuilder");
		
		return prefsPath.toFile();
	}
}
