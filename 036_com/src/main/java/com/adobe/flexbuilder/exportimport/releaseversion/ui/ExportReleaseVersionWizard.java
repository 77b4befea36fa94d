/*
 * Runs a two-page export wizard that builds a release version of the selected project and, when
 * the first page reports that packaging is needed, also packages it to a destination. The build
 * runs either when the user moves to the build and packaging page or at finish. The isBuilt flag
 * records whether a current build exists so finish does not rebuild, and notifyChange clears it
 * for most selection changes. performFinish turns workspace auto-building off while it works and
 * then restores it. Packaging runs the manager's export on its own thread inside the container's
 * progress runnable, reports the returned status in a dialog, and on success schedules deletion of
 * the build output container.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.ui.dialogs.FormTextMessageDialog;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to build and/or package or export a release version of a Flex application 
 */
public class ExportReleaseVersionWizard extends Wizard implements IExportWizard, IPageChangingListener
{
	/**
	 * Key of the section inside the editor core plugin's dialog settings that this wizard reads
	 * and writes.
	 */
	private static final String DIALOG_SETTINGS_SECTION = "ExportWizard"; // $NON-NLS-1$
    /**
     * Both this text and UNABLE_TO_FIND_NAMED_TRAITS must appear in a packaging status message
     * before doPackage replaces that message with a generic one.
     */
    private static final String EXCEPTION_IN_THREAD = "Exception in thread"; // $NON-NLS-1$
    private static final String UNABLE_TO_FIND_NAMED_TRAITS = "Unable to find named traits"; // $NON-NLS-1$
    private ExportReleaseVersionProjectAndLocationPage projectAndLocationPage;
	private ExportReleaseVersionBuildPackagingPage buildPackagingPage;
	
    /**
     * Reuses the named settings section if it exists and otherwise creates it, so
     * getDialogSettings returns a non-null section.
     */
    public ExportReleaseVersionWizard () {
    	IDialogSettings workbenchSettings = FlexBuilderEditorCore.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(DIALOG_SETTINGS_SECTION);
		if (section == null)
			section = workbenchSettings.addNewSection(DIALOG_SETTINGS_SECTION);
		setDialogSettings(section);
    }

	/**
	 * The page-changing listener can only be registered on a WizardDialog; in other containers
	 * handlePageChanging is never called and the build happens only in performFinish.
	 */
	public void setContainer(IWizardContainer wizardContainer)
	{
		super.setContainer(wizardContainer);
		
		if (getContainer() instanceof WizardDialog)
		{
			((WizardDialog)getContainer()).addPageChangingListener(this);
		}
	}
	
	/**
	 * Returns null until the first page exists and has a project selected.
	 */
	public IExportReleaseVersionManager getManager()
	{
		IActionScriptProject p = getProject();
		return (p == null) ? null : ExportImportPlugin.getExportReleaseBuildManager(p);
	}

	/**
	 * A null UI manager makes doPackage skip the preExportCheck veto.
	 */
	public IExportReleaseVersionUIManager getUIManager()
	{
		IActionScriptProject p = getProject();
		return (p == null) ? null : ExportImportPlugin.getExportReleaseBuildUIManager(p);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() 
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		// The original state is kept so the finally block switches auto-building back on only if
		// this method turned it off.
		boolean wasAutoBuilding = description.isAutoBuilding();
		if(wasAutoBuilding)
		{
			description.setAutoBuilding(false);
			try 
			{
				workspace.setDescription(description);
			} 
			catch (CoreException e) 
			{
				// A failure to disable auto-building is only logged, and the export still goes
				// ahead.
				GlobalLog.log("Could not turn off auto building", e); //$NON-NLS-1$
			}
		}
		try
		{
			// A CoreException from saving settings is caught below, shown in an error dialog, and
			// makes finish return false.
			projectAndLocationPage.saveSettings();

			if (projectAndLocationPage.isRequirePackaging())
			{			
				// if the build was not done earlier (i.e. the user never navigated to the Build & Packaging page, 
				// then do it now)
				if (!isBuilt)
				{
					// Skipped when handlePageChanging already built and no later change cleared
					// isBuilt.
					boolean buildOk = doBuild();
					if (!buildOk)
						return false;
				}
				buildPackagingPage.saveSettings();
				
				boolean packageOk = false;
				
				try {
					// The temporary build output is deleted only after a successful package, so it
					// remains after a failed or cancelled package.
					packageOk = doPackage();
				}
				finally {
					if (packageOk)
						deleteTempOutputFolder();
				}
	
				if (!packageOk)
					return false;
	
				// success!
				return true;
			}
			else
			{
				// Without packaging the build result decides finish, and a failed build falls
				// through to the final return false.
				boolean buildOk = doBuild();
				if (buildOk)
					return true;
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			MessageDialog.openError(getShell(), Messages.getString("ExportReleaseVersionWizard.exportBuildError"), e.getLocalizedMessage()); //$NON-NLS-1$
		}
		finally
		{
			// Runs on every exit path, including the early returns and the CoreException path.
			if(wasAutoBuilding)
			{
				description.setAutoBuilding(wasAutoBuilding);
				try 
				{
					workspace.setDescription(description);
				} 
				catch (CoreException e) 
				{
					GlobalLog.log("Could not restore auto building", e); //$NON-NLS-1$
				}
			}
		}

		// Reached after a failed non-packaging build or a CoreException.
		return false;
	}
	
	/**
	 * Returns false when the UI manager vetoes, when no status comes back, on CANCEL and on ERROR.
	 * Any other non-OK status, such as WARNING or INFO, is shown in a dialog and the method still
	 * returns true.
	 */
	private boolean doPackage()
	{
		final IExportReleaseVersionManager manager = getManager();
		final IApolloBuildTargetSettings.IPackageType packageType = getPackageType();
		// A relative destination is resolved against the project's file-system location by
		// getPackagingFilePath.
		final IPath destination = getPackagingFilePath(projectAndLocationPage.getDestination());
		final IActionScriptProject project = getProject();
		final IFile application = getApplication();
		final String applicationName = getApplicationName();
		
		// if there is a custom UI manager for this project, perform the required sanity checks 
		IExportReleaseVersionUIManager uimanager = getUIManager();
		if (uimanager != null)
		{
			if (!uimanager.preExportCheck(manager, packageType, destination, project, application, applicationName, getShell(), new NullProgressMonitor()))
				return false;
		}
			
	 	// The export runs on a plain thread, and its status is kept in a field that is read only
	 	// after join returns.
	 	final ExportThread buildJob = new ExportThread() {
	 		private IStatus status;
    		@Override
			public void run() {
				status = manager.doExport(packageType, destination, project, application, applicationName, monitor);
    		}
			public IStatus getStatus() {
				return status;
			}
    	};
    	
    	// Runs in the container's forked context and blocks until the export thread ends. The
    	// monitor is wrapped so that progress is also mirrored to a taskbar job when the workbench
    	// is running on a recent enough Eclipse.
    	ExportRunnable runnable = new ExportRunnable() {
    		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    			IProgressMonitor progressMonitor = FlexTaskbarProgressMonitorWrapper.wrapProgressMonitor(monitor, Messages.getString("FlexTaskbarProgressMonitor.packagingLabel")); //$NON-NLS-1$
    			try
    			{
	    			buildJob.setMonitor(progressMonitor);
					buildJob.start();
					buildJob.join();
    			}
    			finally
    			{
    				// Also ends the taskbar job when the monitor was wrapped, even if join is
    				// interrupted.
    				progressMonitor.done();
    			}
    		}
			public IStatus getStatus() {
				return buildJob.getStatus();
			}
    	};
    	
    	IStatus status = null;
    	
		try 
		{
			// need to do a dummy init()
			manager.init(project, packageType, null);

			// The manager is initialised just before this call. The two true arguments fork the
			// runnable and let the user cancel it.
			getContainer().run(true, true, runnable);
			
			status = runnable.getStatus();
		} 
		catch (InvocationTargetException e) 
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			// Each of the three failure types becomes an ERROR status, so the user sees a dialog
			// and the method returns false.
			status = new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", e.getLocalizedMessage()); //$NON-NLS-1$
		}
		catch (InterruptedException e) 
		{
			status = new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", e.getLocalizedMessage()); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			status = new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", e.getLocalizedMessage()); //$NON-NLS-1$
		}
		
		// Null when the export thread set no status.
		if (status == null)
			return false;
		
		if (status.getSeverity() == IStatus.CANCEL)
			return false;
		
		MessageDialog dialog = null;
		
		String message = status.getMessage();
		
		if (!status.isOK())
		{
        	// Stays NONE for any severity other than ERROR, WARNING or INFO.
        	int severity = MessageDialog.NONE;

        	if (status.getSeverity() == IStatus.ERROR)
        		severity = MessageDialog.ERROR;
        	else if (status.getSeverity() == IStatus.WARNING)
        		severity = MessageDialog.WARNING;
        	else if (status.getSeverity() == IStatus.INFO)
        		severity = MessageDialog.INFORMATION;
        	
        	String title = Messages.getString("ExportReleaseVersionWizard.ErrorTitle"); //$NON-NLS-1$
        	
        	// if the exception is an InvocationTargetException 'Exception in thread Unable to find named traits',
        	// log the actual exception in the error view, and present a generic error message
        	if ((message != null) && (message.contains(EXCEPTION_IN_THREAD)) && (message.contains(UNABLE_TO_FIND_NAMED_TRAITS))) {
        		// The raw message goes to the log before it is swapped for the generic text.
        		GlobalLog.log(message);
        		message = Messages.getString("ExportReleaseVersionWizard.ClassesResolveError"); //$NON-NLS-1$
        	}
        	
        	MessageDialog messagedialog;
        	// A message starting with "<form>" is shown as form text; any other message is shown
        	// as plain text.
        	if ((message != null) && (message.startsWith("<form>"))) { //$NON-NLS-1$
        		//the message is a form, so use the Flex Form dialog to display it
        		messagedialog = new FormTextMessageDialog(getShell(), title, null, message, severity, new String[] {IDialogConstants.OK_LABEL}, 0, true);
        	} else {
        		//otherwise use the regular message dialog
        		messagedialog = new MessageDialog(getShell(), title, null, message, severity , new String[] {IDialogConstants.OK_LABEL}, 0);
        	}
        	messagedialog.open();
		} 
		
		// A WARNING or INFO status was already displayed above but still counts as success.
		if (status.getSeverity() == IStatus.ERROR)
			return false;
		
		return true;
	}


	/**
	 * Lets doPackage read the export status after the container's run call returns.
	 */
	private abstract class ExportRunnable implements IRunnableWithProgress 
	{
		abstract public IStatus getStatus();
	}

	/**
	 * setMonitor must be called before start, because the run method reads the monitor field.
	 */
	private abstract class ExportThread extends Thread
	{
		protected IProgressMonitor monitor;
		abstract public IStatus getStatus();
		public void setMonitor(IProgressMonitor monitor) 
		{
			this.monitor = monitor;
		}
	}

	/**
	 * For example, a destination of bin/app.air in a project located at /ws/proj becomes
	 * /ws/proj/bin/app.air, while an absolute path is returned unchanged.
	 */
	private IPath getPackagingFilePath(IPath destination)
	{
		if (destination.isAbsolute())
			return destination;
		else
			return getProject().getProject().getLocation().append(destination);
	}

	/**
	 * Clears isBuilt first so a failed or cancelled build leaves it false. Source-publish
	 * arguments are passed only when the first page supplies settings. CANCEL returns false
	 * silently, ERROR shows a dialog and returns false, and any other non-OK status shows a dialog
	 * and then counts as built.
	 */
	public boolean doBuild()
	{
		// populate the publish settings
		SourcePublishSettings settings = projectAndLocationPage.getSourcePublishSettings();

		isBuilt = false;
		
		IStatus buildStatus = getManager().doBuild(getContainer(), 
												   projectAndLocationPage.getProject(), 
												   projectAndLocationPage.getApplications(), 
												   projectAndLocationPage.getBuildOutputFolderPath(),
												   null, 
												   settings != null,
												   (settings != null) ? settings.getPublishApplication() : null,
												   (settings != null) ? new Path(settings.getPublishOutputFolder()) : null,
												   (settings != null) ? settings.isPublishOutputFolderChanged() : false,
												   (settings != null) ? settings.getPublishSet() : null,
												   null
												   );

		if (!buildStatus.isOK())
		{
			if (buildStatus.getSeverity() == IStatus.CANCEL)
			{
				// User cancelled the build. It can be safely assumed that getting a Job System CANCEL status only 
	        	// happens if the User canceled the build. Everything else exceptional would have caused some other status
	        	// So don't show anything to the user, returning to wizard 
				return false;
			}
			// Stays empty for a non-OK severity that is neither WARNING nor ERROR.
			String errorsOrWarningsMessage = ""; //$NON-NLS-1$
			// errors occurred as part of the build, let the user know and allow them to proceed
			if (buildStatus.getSeverity() == IStatus.WARNING) {
				errorsOrWarningsMessage = FlexProjectUI.getString("ExportReleaseVersionWizard.error.warningsBuildingRelease"); //$NON-NLS-1$
			}
			else if (buildStatus.getSeverity() == IStatus.ERROR) {
				errorsOrWarningsMessage = FlexProjectUI.getString("ExportReleaseVersionWizard.error.errorsBuildingRelease"); //$NON-NLS-1$
			}
			ErrorDialog.openError(getShell(), 
								  FlexProjectUI.getString("ExportReleaseVersionWizard.title"),  //$NON-NLS-1$
								  errorsOrWarningsMessage, 
								  buildStatus);
			if (buildStatus.getSeverity() == IStatus.ERROR)
				return false;	
		}

		isBuilt = true;

		return true;
	}
	
	/**
	 * True only after a doBuild that did not fail, until notifyChange receives an event other than
	 * a package type or destination change.
	 */
	private boolean isBuilt = false;
	
	/**
	 * The deletion runs as a user-visible job holding the workspace delete rule for the folder.
	 * Delete errors are only logged, and the job always reports OK.
	 */
	private void deleteTempOutputFolder()
	{
		final IContainer tmpFolder = getOutputContainer();
		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().deleteRule(tmpFolder);

		Job deleteJob = new Job("") //$NON-NLS-1$
		{
			@Override
			protected IStatus run(IProgressMonitor monitor) 
			{
				try
				{
					tmpFolder.delete(true, monitor);
				}
				catch (CoreException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
				
				return Status.OK_STATUS;
			}			
		};

		deleteJob.setUser(true);
		deleteJob.setRule(rule);
		deleteJob.schedule();
	}
	
	/* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, 
    		IStructuredSelection selection) 
    {
    	String title = FlexProjectUI.getString( "ExportReleaseVersionWizard.title" ); //$NON-NLS-1$
		setWindowTitle( title );
		// Needed so the container can run doPackage's runnable with a progress bar.
		setNeedsProgressMonitor(true);
	}

	public void createPageControls(Composite pageContainer) 
    {
		super.createPageControls(pageContainer);
	}
    
	/**
	 * The project and location page is added first and the build and packaging page second;
	 * getNextPage relies on this order to move to the second page.
	 */
	public void addPages()
	{
		super.addPages();
		
		// create the project and location page
		projectAndLocationPage = new ExportReleaseVersionProjectAndLocationPage("exportMain", null); //$NON-NLS-1$
		addPage(projectAndLocationPage);
		
		buildPackagingPage = new ExportReleaseVersionBuildPackagingPage ("buildPackaging"); //$NON-NLS-1$ 
		addPage(buildPackagingPage);
	}

	/**
	 * False until addPages has created the first page.
	 */
	public boolean canFinish() 
	{
		if (projectAndLocationPage == null)
			return false;
		
		return super.canFinish();
	}

	/**
	 * Returning null when packaging is not required hides the second page, so the user can only
	 * finish from the first page.
	 */
	public IWizardPage getNextPage(IWizardPage page) 
	{
		if (projectAndLocationPage == null)
			return null;
		
		if (projectAndLocationPage.isRequirePackaging())
			return super.getNextPage(page);
		else
			// there is no next page if the build/packaging page does not need to be shown
			return null;
	}
	
	public IFile getApplication() 
	{
		if (projectAndLocationPage == null)
			return null;
		
		return projectAndLocationPage.getApplication();
	}
	
	public String getApplicationName() 
	{
		if (projectAndLocationPage == null)
			return null;

		return projectAndLocationPage.getApplicationName();
	}
	
	public IApolloBuildTargetSettings.IPackageType getPackageType() 
	{
		return projectAndLocationPage.getPackageType();
	}
	
	public IActionScriptProject getProject()
	{
		if (projectAndLocationPage == null)
			return null;
		return projectAndLocationPage.getProject();
	}

	/**
	 * The assertion is checked only when assertions are enabled; otherwise a null container
	 * reaches the delete rule and the job.
	 */
	public IContainer getOutputContainer()
	{
		assert getManager().getOutputContainer() != null : "build should have completed by the time this is called"; //$NON-NLS-1$
		return getManager().getOutputContainer();
	}
	
	/**
	 * Forwards each event to both pages. Any event except a package type or destination change
	 * forces a rebuild, and the buttons are refreshed only when a page is showing.
	 */
	public void notifyChange(int eventId, Object data)
	{
		projectAndLocationPage.update(eventId, data);
		buildPackagingPage.update(eventId, data);

		if ((eventId != IExportReleaseVersionUIConstants.CHANGED_PACKAGE_TYPE) && 
			(eventId != IExportReleaseVersionUIConstants.CHANGED_DESTINATION))
			isBuilt = false;

		if (getContainer().getCurrentPage() != null)
			getContainer().updateButtons();
	}

	/**
	 * Builds on the way into the second page when packaging is required and no current build
	 * exists, and cancels the page change if that build fails.
	 */
	public void handlePageChanging(PageChangingEvent event) 
	{
		if (event.getTargetPage() == buildPackagingPage)
		{
			if (projectAndLocationPage.isRequirePackaging())
			{
				// if the user has not built it or has made changes, then do it now
				if (!isBuilt)
				{
					// user wants to navigate to the build & packaging page, yet cannot 
					if (!doBuild())
						event.doit = false;
				}
			}
		} 
	}
}
