/*
 * Asks the user to confirm turning a Flex project into an AIR project and, on OK, performs the
 * conversion before the dialog closes. The conversion runs as a workspace runnable under a rule
 * covering the whole workspace. It builds AIR settings from the Flex settings, unregisters the
 * project from the code model and recreates it as an AIR project, then moves the AIR nature first.
 * It then schedules descriptor creation, re-registers the project, optionally rewrites root
 * application tags, adds a default build target and deletes launch configurations. Clean and
 * incremental builds follow, and a failure status is shown in an error dialog.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.ApolloProjectCreator;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.launching.FlexLaunchUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.progress.UIJob;

public class AddAirNatureDialog extends MessageDialog
{
    /**
     * This address is passed through LocalizationUtil.localizeGoURL before the hint's hyperlink
     * opens it.
     */
    private static final String GETTING_STARTED_WITH_AIR_URL = "http://www.vendor.example/go/getting_started"; //$NON-NLS-1$
    
    private final IProject project;
    /**
     * The caller may supply null. beginTask and done check for null, while the runner and the
     * builds receive the monitor unchanged.
     */
    private IProgressMonitor monitor;
    /**
     * The selection of this radio button decides whether root Application tags become
     * WindowedApplication. It is created in createMessageArea and read during the conversion, so
     * it must still exist when OK is handled.
     */
    private Button reWriteApplicationTag;
    
    public AddAirNatureDialog(Shell parentShell, IProject project, IProgressMonitor monitor)
    {
        // OK is button index 0 and the default button, and buttonPressed relies on that index to
        // start the conversion.
        super(parentShell,
                FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningTitle"), //$NON-NLS-1$
                FlexImageDatabase.get("C_ApolloProject_md.png"), //$NON-NLS-1$
                FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningMessage"),
                MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
        this.project = project;
        this.monitor = monitor;
    }
    
	@Override
	protected Control createMessageArea(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.AddAirNatureDialog");
		
	    // The standard image and message come first, and the controls below are appended to the
	    // same parent in creation order.
	    super.createMessageArea(parent);
	    
	    new Label(parent, SWT.NONE); // spacer

	    FormText hint = new FormText(parent, SWT.WRAP);
	    GridData gd = new GridData(1792);
	    gd.widthHint = 300;
	    gd.heightHint = 40;
	    hint.setLayoutData(gd);
	    hint.addHyperlinkListener(new IHyperlinkListener()
	        {
	            public void linkActivated(HyperlinkEvent e)
	            {
	                // Opens the localized address in the system's default external program rather
	                // than inside the workbench.
	                Program.launch(LocalizationUtil.localizeGoURL(GETTING_STARTED_WITH_AIR_URL));
	            }
	            public void linkEntered(HyperlinkEvent e) {}
	            public void linkExited(HyperlinkEvent e) {}
	        });

	    // The first flag makes FormText parse the string as markup, so a link tag in the localized
	    // text becomes clickable; the second keeps bare URLs as plain text.
	    hint.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningLink"), true, false); //$NON-NLS-1$

	    new Label(parent, SWT.NONE); // spacer

	    // The two SWT.RADIO buttons share one parent and so act as a group. Only this one is kept
	    // in a field, and it starts selected, making rewriting the default.
	    reWriteApplicationTag = new Button(parent, SWT.RADIO);
	    reWriteApplicationTag.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirRewriteApplicationTag")); //$NON-NLS-1$
	    reWriteApplicationTag.setSelection(true);
	    
	    new Label(parent, SWT.NONE); // spacer
	    
	    Button doNotRewrite = new Button(parent, SWT.RADIO);
	    doNotRewrite.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirDoNotRewriteCode")); //$NON-NLS-1$
	    doNotRewrite.setSelection(false);
	    
	    new Label(parent, SWT.NONE); // spacer

	    Label cantUndo = new Label(parent, SWT.WRAP);
	    gd = new GridData(1800);
        gd.verticalIndent = 20;
	    cantUndo.setLayoutData(gd);
	    cantUndo.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningCannotUndo"));
	    
	    return parent;
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
	    // The conversion runs here, before super.buttonPressed closes the dialog and disposes the
	    // radio button the conversion reads. Cancel only closes the dialog.
	    if (buttonId == 0)
	    {
	        IStatus result = doAddAirNature();
	        // The error is shown to the user, and the dialog still closes afterward.
	        if (result != null && !result.isOK())
	        {
	            ErrorDialog.openError(getShell(), FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningTitle"), null, result); //$NON-NLS-1$
	        }
	    }
	    
	    super.buttonPressed(buttonId);
	}

    private IStatus doAddAirNature()
    {
        // This one-element array lets the anonymous Runnable hand its status back, because locals
        // captured by inner classes must be final.
        final IStatus[] status = new Status[1];
        // BusyIndicator.showWhile runs the Runnable synchronously on the calling thread, so
        // status[0] is filled by the time it returns.
        BusyIndicator.showWhile(null, new Runnable()
        {
            public void run()
            {
                if (monitor != null)
                {
                    // The task has one unit of work in total.
                    monitor.beginTask(FlexProjectUI.getString("AddFlexNatureAction.addingAirNature"), 1);
                }

                try
                {
                    IWorkspaceRunnable wr = new IWorkspaceRunnable()
                    {
                        public void run(final IProgressMonitor monitor) throws CoreException
                        {
                            FlexProject flexProject = (FlexProject)FlexProjectManager.getFlexProject(project);
                            assert (flexProject != null);

                            final IProgressMonitor progressMonitor = monitor;
                            // The AIR settings start from the current Flex settings, so library
                            // paths and compiler options carry over before the LCDS library entry
                            // is adjusted.
                            final ApolloProjectSettings airSettings = new ApolloProjectSettings((FlexProjectSettings) flexProject.getFlexProjectSettings());
                            updateLibraryServerPaths(airSettings);

                            try
                            {
                                // Open documents are captured while the project is still
                                // registered, so their AS models can be cleaned after the switch.
                                List<IDocumentSpecification> openDocuments = null;
                                synchronized (CMFactory.getLockObject())
                                {
                                    com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager()
                                    .getProjectFor(project);
                                    openDocuments = CMFactory.getManager().getOpenDocuments(cmProject);
                                }

                                synchronized (CMFactory.getLockObject())
                                {
                                    // The project stays out of the code model while its model is
                                    // replaced. It is registered again only after the AIR project
                                    // exists and stale AS models are cleaned.
                                    CMFactory.getRegistrar().unregisterProject(project);
                                }

                                // Detaches the Flex project model from the Eclipse project before
                                // an AIR model is created for it.
                                ActionScriptCore.unlinkFromEclipseProject(flexProject, project);

                                new ApolloProjectCreator()
                                {
                                    @Override
                                    protected IActionScriptProject doCreate() throws CoreException
                                    {
                                        // The ApolloProject gets one unit of the outer monitor as
                                        // a sub-monitor, or no monitor when none was given.
                                        return new ApolloProject((IMutableApolloProjectSettings) airSettings, project,
                                                (progressMonitor == null) ? null : new SubProgressMonitor(
                                                        progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                                    }
                                }.safeGetOrCreate(project);

                                updateNatures(project, progressMonitor);

                                // This only schedules a UI job, so the descriptor files are
                                // written later on the UI thread and the steps below do not wait
                                // for them.
                                createAppXmlFiles();

                                // make sure we add the air library so the compiler can find it
                                FlexProjectManager.createFlexDefaultLib(airSettings, flexProject, monitor);

                                // clean all AS models on files from this project
                                if (openDocuments != null)
                                {
                                    for (IDocumentSpecification doc : openDocuments)
                                    {
                                        if (doc instanceof BaseASModel)
                                        {
                                            ((BaseASModel)doc).clean();
                                        }
                                    }
                                }

                                synchronized (CMFactory.getLockObject())
                                {
                                    CMFactory.getRegistrar().registerProject(project, null);
                                }

                                // The radio button is read while the dialog is still open, because
                                // this runs inside its OK handling.
                                if (reWriteApplicationTag.getSelection())
                                {
                                    convertToWindowedApplication();
                                }

                                addDefaultBuildTarget(progressMonitor);
                                
                                deleteLaunchConfigs();
                            }
                            catch (CoreException e)
                            {
                                // The status is stored rather than rethrown, so the remaining
                                // steps in the try are skipped but the runnable returns normally.
                                status[0] = e.getStatus();
                            }
                        }
                    };

                    // lock the whole workspace while the conversion runs
                    ISchedulingRule lockWholeWorkspace = ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(ResourcesPlugin.getWorkspace().getRoot());

                    // AVOID_UPDATE defers resource change notifications until the runnable
                    // finishes, so listeners see the conversion as one batch.
                    FlexWorkspaceRunner.run(wr, lockWholeWorkspace, IWorkspace.AVOID_UPDATE, monitor);

                    // The clean build runs before the incremental build; both run even if the
                    // runnable recorded a failure in status[0].
                    project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
                    project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);

                    // OK is filled in only when neither the runnable nor the builds recorded a
                    // failure.
                    if (status[0] == null)
                    {
                        status[0] = Status.OK_STATUS;
                    }
                }
                catch (CoreException e)
                {
                    // A CoreException from the runner or from a build replaces any status the
                    // runnable stored.
                    status[0] = e.getStatus();
                }
                finally
                {
                    if (monitor != null)
                    {
                        // Runs whether the conversion succeeded or threw.
                        monitor.done();
                    }
                }
            }
        });

        
        return status[0];
    }

    /**
     * Works on a settings clone and writes it back through setProjectDescription only when nothing
     * is found under platform and name "default". The new target is stored under the name
     * getDefaultBuildTargetName returns, while the lookup uses the literal "default".
     */
    private void addDefaultBuildTarget(IProgressMonitor monitor) throws CoreException
    {
        IApolloProject airProject = ApolloProjectCore.getApolloProject(project);
        // Returns quietly when the project has no AIR model.
        if (airProject == null)
            return;
        
        IMutableApolloActionScriptProjectSettings projectSettings = (IMutableApolloActionScriptProjectSettings) airProject.getProjectSettingsClone();
        if (projectSettings.getBuildTargetSettings("default", "default") == null)
        {
            IMutableApolloBuildTargetSettings targetSettings = ApolloProjectCore.createBuildTargetSettings("default", getDefaultBuildTargetName("default"), null);
            projectSettings.setBuildTargetSettings("default", getDefaultBuildTargetName("default"), targetSettings);
            airProject.setProjectDescription(projectSettings, monitor);
        }
    }

	/**
	 * Delete any launch configs associated with our target applications.
	 */
	private void deleteLaunchConfigs()
	{
        IApolloProject airProject = ApolloProjectCore.getApolloProject(project);
        IFile[] applicationFiles = airProject.getApplicationFiles();
		for (IFile targetApplicationFile : applicationFiles)
		{
			// Configurations are matched by project name and application file. A failed deletion
			// is logged and the loop goes on with the rest.
			List<ILaunchConfiguration> launchConfigs = FlexLaunchUtils.findAllLaunchConfigurations(project.getName(), targetApplicationFile);
			for (ILaunchConfiguration config : launchConfigs)
			{
				try
				{
					config.delete();
				}
				catch(CoreException e)
				{
					FlexBuilderProjectUI.log("Couldn't delete launch configuration for " + targetApplicationFile.getName(), e);
				}
			}
		}
	}
	
    /**
     * Rewrites the root of every application file while holding the code model lock for the whole
     * loop. An mx.core.Application root becomes mx.core.WindowedApplication and a spark
     * Application root becomes the spark WindowedApplication. Any other root is left unchanged,
     * but its model is still saved.
     */
    private void convertToWindowedApplication()
    {
        IApolloProject airProject = ApolloProjectCore.getApolloProject(project);
        IFile[] applicationFiles = airProject.getApplicationFiles();
        
        synchronized (CMFactory.getLockObject())
        {
            for (IFile targetApplicationFile : applicationFiles)
            {
                IMXMLModel model = null;
                try
                {
                    model = DesignModelManager.getSharedMXMLModel(targetApplicationFile);
                    
                    // beginEditBatch is paired with endEditBatch in finally, which runs after
                    // the save whether or not the save succeeds.
                    model.beginEditBatch();
                    
                    IComponentInstance root = (IComponentInstance) model.getRoot();
                    String newClass = null;
                    
                    // The mx check comes first, so the spark branch is tried only when the mx one
                    // fails.
                    if (root.isInstanceOf("mx.core.Application"))
                    {
                        newClass = "mx.core.WindowedApplication";
                    }
                    else if (root.isInstanceOf("spark.components.Application"))
                    {
                        newClass = "spark.components.WindowedApplication";
                    }
                    
                    if (newClass != null && root instanceof IBaseComponentInstance)
                    {
                        ((IBaseComponentInstance)root).switchClass(newClass, false);
                    }
                }
                catch (ModelEditException e)
                {
                    // An edit failure is logged, and the finally block still saves and closes the
                    // batch before the next file.
                    FlexBuilderProjectUI.log(e.getReason(), e);
                }
                finally
                {
                    if (model != null)
                    {
                        try
                        {
                            try
                            {
                                DesignModelManager.saveDiskModel(model);
                            }
                            finally
                            {
                                model.endEditBatch();
                            }
                        }
                        catch (CoreException e)
                        {
                            FlexBuilderProjectUI.log("Couldn't save disk model", e);
                        }
                        catch (ModelEditException e)
                        {
                            // Failures on read-only files are dropped silently, while other model
                            // errors are logged.
                            if (! e.isReadOnly())
                            {
                                FlexBuilderProjectUI.log(e.getReason(), e);
                            }
                        }
                    }
                }
            }
        }
    }

    private void createAppXmlFiles()
    {
        // The job runs on the UI thread because AppXMLCreator.create is given the active window
        // and its shell.
        UIJob createAppXmlJob = new UIJob(FlexProjectUI.getString("AddFlexNatureAction.creatingAirAppXml"))
        {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                IApolloProject airProject = ApolloProjectCore.getApolloProject(project);
                assert (airProject != null);

                // The window may be null when no workbench window is active, and create then
                // receives a null shell.
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IFile[] appFiles = airProject.getApplicationFiles();
                for (int i = 0; i < appFiles.length; i++)
                {
                    // The descriptor path is derived from each application file's full path, and
                    // the file name and the project's Flex SDK are passed along with it.
                    AppXMLCreator appXMLCreator = new AppXMLCreator(ApolloProjectCore
                                    .getSourceApplicationXmlPath(appFiles[i].getFullPath()), appFiles[i].getName(),
                                    airProject.getFlexProjectSettings().getFlexSDK());
                    // The project is told about each descriptor model before the file is created.
                    airProject.onApplicationDescriptorCreation(appXMLCreator.getModel());
                    try
                    {
                        appXMLCreator.create(window, (window != null) ? window.getShell() : null);
                    }
                    catch (CoreException e)
                    {
                        // The first failure ends the job with that status, and the remaining
                        // application files get no descriptor.
                        return e.getStatus();
                    }
                }
                return Status.OK_STATUS;
            }
        };
        createAppXmlJob.schedule();
    }

    /**
     * Acts only when the AIR nature is present but not first. It swaps the AIR nature with the
     * first entry and saves the description twice: once without the last entry, then with it
     * restored.
     */
    private void updateNatures(IProject project, IProgressMonitor progressMonitor) throws CoreException
    {
        IProjectDescription desc = project.getDescription();
        String[] natures = desc.getNatureIds();

        boolean doUpdate = false;
        // Nothing changes when there are no natures or the AIR nature is already first.
        if (natures.length > 0 && !natures[0].equals("com.adobe.flexbuilder.project.apollonature"))
        {
            for (int i = 1; i < natures.length; i++)
            {
                if (natures[i].equals("com.adobe.flexbuilder.project.apollonature"))
                {
                    String temp = natures[0];
                    natures[0] = natures[i];
                    natures[i] = temp;
                    doUpdate = true;
                    break;
                }
            }
        }

        if (doUpdate)
        {
            // Example: natures [flex, as, apollo] swap to [apollo, as, flex]. The first save sets
            // [apollo, as], and the second sets [apollo, as, flex].
            List<String> newNatures = new ArrayList<String>(natures.length + 1);
            for (int i = 0; i < natures.length - 1; i++)
            {
                newNatures.add(natures[i]);
            }
            desc.setNatureIds(newNatures.toArray(new String[newNatures.size()]));

            // Each of the two saves gets its own one-unit sub-monitor when a monitor exists.
            project.setDescription(desc, (progressMonitor == null) ? null : new SubProgressMonitor(progressMonitor, 1,
                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

            newNatures.add(natures[natures.length - 1]);
            desc.setNatureIds(newNatures.toArray(new String[newNatures.size()]));

            project.setDescription(desc, (progressMonitor == null) ? null : new SubProgressMonitor(progressMonitor, 1,
                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        }
    }
    	
    /**
     * Applies only to projects with LCDS. It removes library path entries whose linkable path ends
     * in playerfds.swc and keeps the others in order, including entries without a linkable path.
     */
    private void updateLibraryServerPaths(IMutableFlexProjectSettings settings)
    {
    	if(!settings.hasLCDS())
    		return;
    	
    	IClassPathEntry[] libraryPath = settings.getLibraryPath();
        List<IClassPathEntry> newLibPath = new ArrayList<IClassPathEntry>();
    
        boolean modified = false;
        for (int i = 0; i < libraryPath.length; i++)
        {
           IPath linkablePath = libraryPath[i].getLinkablePath();
           if (linkablePath != null)
           {
        		if (linkablePath.lastSegment().equals("playerfds.swc"))
            	{
            		modified = true;
                	// drop the playerfds.swc entry
                }
            	else
            	{
            		newLibPath.add(libraryPath[i]);
            	}            	
            }
            else
            {
            	newLibPath.add(libraryPath[i]);            	
            }
        }
        if (modified)
        {
        	// The library path is replaced only if an entry was dropped.
        	settings.setLibraryPath(newLibPath.toArray(new IClassPathEntry[newLibPath.size()]));
        }
        // Runs for every LCDS project, even when nothing was removed.
        settings.updateLibraryPathAndCompileArgs(true);
    }

    private String getDefaultBuildTargetName(String platformId)
    {
        // The name depends only on the platform id.
        return ActionscriptBuildTargetSettingsHelper.getDefaultBuildTargetName(platformId);  
    }
}
