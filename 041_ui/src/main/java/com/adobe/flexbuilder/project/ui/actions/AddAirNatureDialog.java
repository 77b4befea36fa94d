/*
 * Shows a modal warning that, when the user confirms with OK, turns an existing Flex project into
 * an AIR project and then rebuilds it. createMessageArea adds a help link, two radio choices and
 * an irreversibility note. On OK, buttonPressed calls doAddAirNature, which runs one workspace
 * runnable under a whole-workspace modify rule and then does a clean build followed by an
 * incremental build. The runnable derives AIR settings from the Flex settings, unregisters the
 * project from the code model, replaces it with an ApolloProject, reorders natures, schedules
 * app.xml creation, re-registers the project, optionally rewrites root tags and deletes launch
 * configurations. Any failure status is shown in an ErrorDialog.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.ApolloProjectCreator;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.LocalizationUtil;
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

/**
 * A modal dialog informing the user of the dangers of converting a Flex project to AIR.
 */
public class AddAirNatureDialog extends MessageDialog
{
	/**
	 * Opened only when the link in the hint text is activated, after
	 * LocalizationUtil.localizeGoURL has adapted it.
	 */
	private static final String GETTING_STARTED_WITH_AIR_URL = "http://www.adobe.com/go/air_getting_started"; //$NON-NLS-1$

	/**
	 * The Eclipse project being converted; every step of the conversion works on this one project.
	 */
	private final IProject project;
	/**
	 * Outer progress monitor from the caller; it may be null, so each direct use of it here checks
	 * for null first.
	 */
	private IProgressMonitor monitor;
	/**
	 * Kept as a field because the conversion reads only this button's selection; the "do not
	 * rewrite" button is its radio partner and stays local.
	 */
	private Button reWriteApplicationTag;

	/**
	 * Constructor for AddAirNatureDialog
	 * 
	 * @param parentShell
	 * @param p
	 * @param monitor
	 */
	public AddAirNatureDialog(Shell parentShell, IProject p, IProgressMonitor monitor)
	{
		// Button index 0 (OK) is the default button, and the warning image and strings are
		// resolved from the localized bundles.
		super(parentShell,
			FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningTitle"), //$NON-NLS-1$
			FlexImageDatabase.get("C_ApolloProject_md.png"), //$NON-NLS-1$
			FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningMessage"), //$NON-NLS-1$
			MessageDialog.WARNING,
			new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
			0); 
		this.project = p;
		this.monitor = monitor;
	}

	/**
	 * Adds the hyperlink, the rewrite options and the warning below the message.
	 * 
	 * @param composite
	 */
	protected Control createMessageArea(Composite composite) 
	{
		// Attaches a context help id before the standard icon and message are built, so help
		// covers the whole message area.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.adobe.flexbuilder.help.AddAirNatureDialog"); //$NON-NLS-1$
		
		super.createMessageArea(composite);
		
		// Padding
		new Label(composite, SWT.NONE);

		// Hyperlink
		FormText hint = new FormText(composite, SWT.WRAP);

		// The width and height hints keep the wrapped FormText from growing to the full length of
		// its text.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
		gd.widthHint = 300;
		gd.heightHint = 40;
		hint.setLayoutData(gd);
		hint.addHyperlinkListener(new IHyperlinkListener()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				Program.launch(LocalizationUtil.localizeGoURL(GETTING_STARTED_WITH_AIR_URL));
			}
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
		});
		// The flags tell FormText to parse the markup tags in the string and not to turn plain
		// URLs into links, so only the tagged link fires the listener above.
		hint.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningLink"), true, false); //$NON-NLS-1$

		// Padding
		new Label(composite, SWT.NONE);
		
		// rewrite radio button
		reWriteApplicationTag = new Button(composite, SWT.RADIO);
		reWriteApplicationTag.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirRewriteApplicationTag")); //$NON-NLS-1$
		// Both radio buttons share one composite, so they act as a group; rewriting the
		// application tag is the preselected choice.
		reWriteApplicationTag.setSelection(true);
		
		// another line 
		new Label(composite, SWT.NONE);
		
		// do not rewrite radio button
		final Button doNotRewrite = new Button(composite, SWT.RADIO);
		doNotRewrite.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirDoNotRewriteCode")); //$NON-NLS-1$
		doNotRewrite.setSelection(false);
		
		// Padding
		new Label(composite, SWT.NONE);
		
		// Placed last with a 20-pixel indent and aligned to the bottom, so the cannot-undo warning
		// sits apart from the radio choices.
		Label cantUndo = new Label(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_END);
		gd.verticalIndent = 20;
		cantUndo.setLayoutData(gd);
		cantUndo.setText(FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningCannotUndo")); //$NON-NLS-1$ 
		return composite;
	}

	/**
	 * @see Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		// If the OK button was pressed
		if (buttonId == OK)
		{
			// The whole conversion runs synchronously here, before the dialog closes, so the radio
			// button is still alive when its selection is read.
			IStatus result = doAddAirNature();
			// Any status that is not OK, including a warning status, is shown; a null status is
			// skipped.
			if (result != null && !result.isOK())
				ErrorDialog.openError(getShell(), FlexProjectUI.getString("AddFlexNatureAction.convertToAirWarningTitle"), null, result); //$NON-NLS-1$
		}

		// Called after the conversion so the dialog closes only once the work has finished,
		// whatever the outcome.
		super.buttonPressed(buttonId);
	}

	/**
	 * Converts the project to an AIR project and rebuilds it.
	 */
	private IStatus doAddAirNature()
	{
		// A one-element array lets the anonymous runnables pass a status back out, since they can
		// only capture final locals.
		final IStatus[] status = new Status[1];
		// BusyIndicator runs the runnable on the calling thread and shows a busy cursor until it
		// returns.
		BusyIndicator.showWhile(null, new Runnable()
		{
			public void run()
			{
				if (monitor != null)
				{
					monitor.beginTask(FlexProjectUI.getString("AddFlexNatureAction.addingAirNature"), 1); //$NON-NLS-1$
				}
				try
				{
					// Define the workspace runnable
					IWorkspaceRunnable wr = new IWorkspaceRunnable()
					{
						public void run(IProgressMonitor monitor) throws CoreException 
						{
							FlexProject flexProject = (FlexProject) FlexProjectManager.getFlexProject(project);
							assert flexProject != null;
							// The runnable's own monitor is copied into a final local so the
							// anonymous ApolloProjectCreator below can use it.
							final IProgressMonitor progressMonitor = monitor;
							// The AIR settings are built from the current Flex settings before the
							// Flex project is unlinked, so its configuration carries over.
							IMutableApolloProjectSettings airSettings = 
								new ApolloProjectSettings((FlexProjectSettings)flexProject.getFlexProjectSettings());		
							updateLibraryServerPaths(airSettings);
							airSettings.setValidateFlashCatalystCompatibility(false);
							try
							{
								// Unregistering and, later, re-registering are done while holding
								// CMFactory's lock object, the same lock taken in
								// convertToWindowedApplication.
								synchronized (CMFactory.getLockObject())
						        {
						            CMFactory.getRegistrar().unregisterProject(project);
						        }
								
								ActionScriptCore.unlinkFromEclipseProject(flexProject, project);
								// doCreate is overridden so that safeGetOrCreate builds the
								// project from the prepared airSettings; if progressMonitor is
								// null, no sub-monitor is created.
								new ApolloProjectCreator()
								{
									protected IActionScriptProject doCreate() throws CoreException
									{
										return new ApolloProject(
												airSettings, 
												project,
												progressMonitor == null ? null :new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
									}
								}.safeGetOrCreate(project);

								updateNatures(project, progressMonitor);
								createAppXmlFiles();
								// Here monitor is the runnable's parameter, not the dialog's
								// field.
								FlexProjectManager.createFlexDefaultLib(airSettings, flexProject, monitor);

								synchronized (CMFactory.getLockObject())
						        {
						            CMFactory.getRegistrar().registerProject(project, null);
						        }	
								
								// Convert to windowed application.
								if (AddAirNatureDialog.this.reWriteApplicationTag.getSelection() == true)
									convertToWindowedApplication(); 
								
								
								// Runs last in the runnable, after the new application files are
								// known through the AIR project.
								deleteLaunchConfigs();
							}
							catch (CoreException e)
							{
								// A CoreException inside the runnable is only recorded in status,
								// so the clean and incremental builds below still run after a
								// failed conversion.
								status[0] = e.getStatus();
							}
						}
					};

					// Hold the modify rule for the whole workspace while this runs.
					ISchedulingRule lockWholeWorkspace =
						ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(ResourcesPlugin.getWorkspace().getRoot());

					// AVOID_UPDATE asks the workspace to defer resource-change notifications while
					// the runnable runs; the modify rule on the root keeps other workspace jobs
					// out.
					FlexWorkspaceRunner.run(wr, lockWholeWorkspace, IWorkspace.AVOID_UPDATE, monitor);
					// The clean build runs before the incremental one, which is the last step
					// before OK is reported.
					project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
					project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);

					// Sets OK only if the runnable recorded nothing, so a conversion error
					// survives the successful builds.
					if (status[0] == null) status[0] = Status.OK_STATUS;
				}
				catch (CoreException e)
				{
					// A build failure, or a CoreException escaping the runnable, replaces any
					// status recorded earlier.
					status[0] = e.getStatus();
				}
				finally
				{
					if (monitor != null)
					{
						monitor.done();
					}
				}
			}
		});

		// The status is read after showWhile returns, which is safe because the runnable ran on
		// this thread.
		return status[0];
	}

	/**
	 * Delete the existing launch configurations that are
	 * configured for this project.
	 */
	private void deleteLaunchConfigs()
	{
		IApolloProject airProject = ApolloProjectCore.getApolloProject(this.project);
		// Launch configurations are looked up separately for each application file, by project
		// name.
		IFile[] applicationFiles = airProject.getApplicationFiles();
		
		for (IFile targetApplicationFile : applicationFiles)
		{
			List<ILaunchConfiguration> launchConfigs =
				FlexLaunchUtils.findAllLaunchConfigurations(project.getName(),
					targetApplicationFile);
			
			for (ILaunchConfiguration config : launchConfigs)
			{
				try
				{
					config.delete();
				}
				catch (CoreException e)
				{
					// A failed delete is logged and the loop moves on to the remaining
					// configurations and files.
					FlexBuilderProjectUI.log("Couldn't delete launch configuration for " + targetApplicationFile.getName(), e);
				}
			}
		}
	}

	/**
	 * Change the root element of the mxml file to be a windowed application.
	 */
	private void convertToWindowedApplication()
	{
		IApolloProject airProject = ApolloProjectCore.getApolloProject(this.project);
		IFile[] applicationFiles = airProject.getApplicationFiles();
		// The code-model lock is held across all application files, not taken once per file.
		synchronized(CMFactory.getLockObject())
		{
			for (IFile targetApplicationFile : applicationFiles)
			{
				IMXMLModel model = null;
				try
				{
					model = DesignModelManager.getSharedMXMLModel(targetApplicationFile);
					model.beginEditBatch();
					IComponentInstance root = (IComponentInstance)model.getRoot();
					String newClass = null;
					
					// The mx check comes first, so a root matching both class names becomes
					// mx.core.WindowedApplication; a root matching neither is left unchanged but
					// still saved.
					if (root.isInstanceOf("mx.core.Application"))
					{
						newClass = "mx.core.WindowedApplication";
					}
					else if (root.isInstanceOf("spark.components.Application"))
					{
						newClass = "spark.components.WindowedApplication";
					}
					
					// switchClass is only reachable through IBaseComponentInstance, so other root
					// kinds are skipped.
					if (newClass != null && root instanceof IBaseComponentInstance)
					{
						((IBaseComponentInstance)root).switchClass(newClass, false);
					}
				}
				catch (ModelEditException e)
				{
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
								// The model is saved even when the edit threw, and endEditBatch
								// runs after the save even when saving fails, so each
								// beginEditBatch is matched.
								DesignModelManager.saveDiskModel( (IDesignModel)model );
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
							// Read-only failures are skipped silently; all other edit failures are
							// logged.
							if (!e.isReadOnly())
							{
								FlexBuilderProjectUI.log(e.getReason(), e);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Create the app.xml files for the project.
	 */
	private void createAppXmlFiles()
	{
		// The app.xml descriptors are written by a UIJob because AppXMLCreator needs the workbench
		// window and shell. schedule returns at once, and the job's status never reaches
		// doAddAirNature's result.
		UIJob createAppXmlJob = new UIJob(FlexProjectUI.getString("AddFlexNatureAction.creatingAirAppXml")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				IApolloProject airProject = ApolloProjectCore.getApolloProject(project);
				assert airProject != null;
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IFile[] appFiles = airProject.getApplicationFiles();

				for (int i = 0; i < appFiles.length; ++i)
				{
					AppXMLCreator appXMLCreator = new AppXMLCreator( 
							ApolloProjectCore.getSourceApplicationXmlPath(appFiles[i].getFullPath()), 
							appFiles[i].getName(),
							airProject.getFlexProjectSettings().getFlexSDK());
					// The project is told about each descriptor model before the file itself is
					// written.
					airProject.onApplicationDescriptorCreation(appXMLCreator.getModel());

					try
					{
						// A null shell is passed when there is no active window.
						appXMLCreator.create(window, window != null ? window.getShell() : null);
					}
					catch (CoreException e)
					{
						// The first failure stops the job, and the remaining application files get
						// no descriptor.
						return e.getStatus();
					}
				}
				return Status.OK_STATUS;
			}
		};

		createAppXmlJob.schedule();
	}

	/**
	 * Make sure that the apollo nature is the first nature specified in the .project file.
	 * 
	 * @param project
	 * @param progressMonitor
	 */
	private void updateNatures(IProject project, IProgressMonitor progressMonitor) throws CoreException
	{
		IProjectDescription desc = project.getDescription();
		String[] natures = desc.getNatureIds();

		boolean doUpdate = false;

		// Nothing changes when the list is empty, when the apollo nature is already first or when
		// it is absent.
		if (natures.length > 0 && !natures[0].equals("com.adobe.flexbuilder.project.apollonature")) //$NON-NLS-1$
		{
			// Find it and swap if it's in the wrong place.
			for (int i = 1; i < natures.length; i++)
			{
				if (natures[i].equals("com.adobe.flexbuilder.project.apollonature")) //$NON-NLS-1$
				{
					// Swap, for example [flex, as, apollo] becomes [apollo, as, flex], so the old
					// first nature moves to where apollo was.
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
			List<String> newNatures = new ArrayList<String>(natures.length + 1);
			// The first write leaves out the last nature; with the example, it stores [apollo,
			// as], and the second write stores [apollo, as, flex].
			for (int i = 0; i < natures.length - 1; i++)
			{
				newNatures.add(natures[i]);
			}
			desc.setNatureIds(newNatures.toArray(new String[newNatures.size()]));

			project.setDescription(desc,
				progressMonitor == null ? null :
					new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)
			);

			// Set the natures again with the last nature added back.
			newNatures.add(natures[natures.length - 1]);
			desc.setNatureIds(newNatures.toArray(new String[newNatures.size()]));
			project.setDescription(desc,
				progressMonitor == null ? null :
					new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)
			);
		}
	}

	/**
	 * Update the library paths specified for the project.
	 * If the project has LCDS technology, then we remove
	 * the playerFDS library from the build path.
	 */
	private void updateLibraryServerPaths(IMutableFlexProjectSettings settings)
	{
		// If the project has server technology, then we need to remove playerfds.swc from 
		// the library path.
		if (!settings.hasLCDS())
			return;
		
		// Entries without a linkable path are always kept; only entries whose last path segment is
		// playerfds.swc are dropped, e.g. [framework.swc, playerfds.swc] becomes [framework.swc].
		IClassPathEntry[] libraryPath = settings.getLibraryPath();
		List<IClassPathEntry> newLibPath = new ArrayList<IClassPathEntry>(); 
		boolean modified = false;
		for(int i = 0 ; i < libraryPath.length; i++)
		{
			IPath linkablePath = libraryPath[i].getLinkablePath();
			if(linkablePath != null)
			{
				if(!linkablePath.lastSegment().equals("playerfds.swc")) //$NON-NLS-1$
					newLibPath.add(libraryPath[i]);
				else
					modified = true;
			}
			else
				newLibPath.add(libraryPath[i]);
		}
		// The library path is written back only when something was removed, but compiler arguments
		// are refreshed for every LCDS project.
		if(modified)
			settings.setLibraryPath(
					newLibPath.toArray(new IClassPathEntry[newLibPath.size()]));
		
		// update the project settings that deal with compiler arguments
		settings.updateLibraryPathAndCompileArgs(true);

	}

}
