/*
 * Adds the selected source files of library projects to each project's list of include classes.
 * selectionChanged stores the selection in a shared field and enables the action only when every
 * selected file is an MXML, AS or FXG file under a source container of a library project. For
 * projects the code model has registered, each file must also pass shouldRun. run asks the code
 * model to load each file's project and repeats the shouldRun check, then calls setClasses under a
 * busy cursor. setClasses has sortSelection group the files by project into dotted class names,
 * and addClasses merges those names into each project's settings. selectionChanged must have run
 * before run, because run reads the stored selection.
 */
package com.adobe.flexbuilder.project.ui.actions;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * This action is used to add the selected files
 * to the list of include classes for the library project.
 */
public class AddClassToLibraryAction implements IObjectActionDelegate
{
    /**
     * Asks the code-model load service to load the file's project. It is a no-op when the file or
     * its project is null. run calls it for each file just before shouldRun queries that file's
     * definitions.
     */
    private void registerSelectedProject(IFile file)
    {
        if (file != null)
        {
            IProject eclipseProject = file.getProject();

            if (eclipseProject != null)
            {
                CMLoadServiceProvider.getLoadService().loadProject(eclipseProject);
            }
        }
    }
    
	/**
	 * Constructor
	 */
	public AddClassToLibraryAction()
	{
		super();
	}

	/**
	 * Set the active selection for this action.
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction,
	 * IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action)
	{
        // ensure that we have a selection
        if (selection.isEmpty())
        {
            // With an empty selection nothing is validated and no progress dialog opens.
            return;
        }

        // A selection that is not a StructuredSelection skips validation but still reaches
        // setClasses. There sortSelection returns an empty map, so nothing changes.
        if (selection instanceof StructuredSelection)
        {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            
            Iterator iterator = structuredSelection.toList().iterator();
            
            while(iterator.hasNext())
            {
               Object obj = iterator.next();
               
               // getFileFor returns null for anything that is not an IFile, and such elements
               // are skipped.
               IFile file = getFileFor(obj);
               if (file == null)
               {
                   continue;
               }
               
               // register the project for loading in the code model.
               assert file != null;
               registerSelectedProject(file);
            
               // Allow adding MXML or ActionScript Class to library
               if (!shouldRun(file))
               {
                   // The first file that fails the check aborts the whole action with an error
                   // dialog. No include classes are written, not even for files that passed
                   // earlier in the loop.
                   MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                           FlexProjectUI.getString("AddToLibraryAction.cannotPerform.title"), //$NON-NLS-1$
                           FlexProjectUI.getString("AddToLibraryAction.cannotPerform.message")); //$NON-NLS-1$
                   return;
               }
               
            }
        }
		
		// busyCursorWhile runs the runnable outside the UI thread and shows a busy cursor, or a
		// progress dialog if the work takes long.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		try
		{
			progressService.busyCursorWhile(new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException
				{
					IStatus status = setClasses(monitor);
					if (!status.isOK())
					{
						// Failures from setClasses come back as a status and are only written to
						// the log. The user is not shown them.
						FlexProjectCore.log(status);
					}
				}
			});
		}
		catch (InvocationTargetException e)
		{
			// Any exception thrown inside the runnable arrives wrapped in
			// InvocationTargetException and is logged here.
			FlexProjectCore
					.log("Encountered problems while setting library classes", e); //$NON-NLS-1$
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Set classes in the given IProgressMonitor
	 * 
	 * @param monitor
	 * @return The status.
	 */
	protected IStatus setClasses(IProgressMonitor monitor)
	{
		// Each project in the map becomes one unit of progress work.
		Map<IProject,Set<String>> projectsToSetsOfPaths = sortSelection();
		if (projectsToSetsOfPaths.isEmpty())
		{
			return Status.OK_STATUS;
		}

		int work = projectsToSetsOfPaths.size();

		if (monitor == null)
		{
			// setClasses can be called without a monitor, so a null monitor is replaced with a
			// no-op one.
			monitor = new NullProgressMonitor();
		}

		List<IStatus> stati = new ArrayList<IStatus>();
		monitor.beginTask(FlexProjectUI
				.getString("AddClassToLibraryAction.settingClasses"), work); //$NON-NLS-1$
		try
		{
			Iterator<IProject> i = projectsToSetsOfPaths.keySet().iterator();
			while (i.hasNext())
			{
				IProject project = i.next();
				// Projects that are not library projects are skipped.
				IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(project);
				if (flexLibProject != null)
				{
					try
					{
						addClasses(
								flexLibProject,
								projectsToSetsOfPaths.get(project),
								new SubProgressMonitor(monitor, 1,
										SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					}
					catch (CoreException e)
					{
						// A failure in one project is collected, and the loop goes on with the
						// remaining projects.
						stati.add(e.getStatus());
					}
				}
			}
		}
		finally
		{
			// done runs even if addClasses throws an unchecked exception.
			monitor.done();
		}

		if (stati.isEmpty())
		{
			// No collected failures gives OK. One failure is returned as it is.
			return Status.OK_STATUS;
		}
		if (stati.size() == 1)
		{
			return stati.get(0);
		}
		// IStatus.OK here is only the status code. MultiStatus takes its severity from the worst
		// child, so two ERROR children give an ERROR result.
		return new MultiStatus(
				"com.adobe.flexbuilder.project.ui", //$NON-NLS-1$
				IStatus.OK,
				stati.toArray(new IStatus[0]),
				FlexProjectUI
						.getString("SetAsApplicationAction.problemsEncounteredWhileSettingApplications"), //$NON-NLS-1$
				null);
	}

	/**
	 * Segregate the selection based on projects.
	 * 
	 * @return The selection organized by project.
	 */
	protected Map<IProject,Set<String>> sortSelection()
	{
		// Each value set removes duplicate class names when the same file or name is selected
		// twice.
		Map<IProject,Set<String>> projects = new HashMap<IProject,Set<String>>();
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			Iterator i = structuredSelection.iterator();
			while (i.hasNext())
			{
				Object element = i.next();
				IFile file = getFileFor(element);
				if (file != null)
				{
					IProject project = file.getProject();
					Set<String> children = projects.get(project);
					if (children == null)
					{
						children = new HashSet<String>();
						projects.put(project, children);
					}

					IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(project);

					IPath relSrcPath = flexLibProject.makeSourceRelativePath(file);    
		            // removeFileExtension drops only the last segment's extension. For example,
		            // com/foo/Bar.as becomes com/foo/Bar, which the loop below turns into
		            // com.foo.Bar.
		            relSrcPath = relSrcPath.removeFileExtension();
		        
		            // for class names, we need to convert the path into a fully-qualified
		            // class name. For example: strings/en_US/resources.as  would turn into
		            // strings.en_US.resources.
		            String className = ""; //$NON-NLS-1$
		            for(int j = 0; j < relSrcPath.segmentCount(); j++)
		            {
		                className += relSrcPath.segment(j);
		                // A dot goes between segments, never after the last. With three segments,
		                // dots are added after j = 0 and j = 1 only.
		                if (j < relSrcPath.segmentCount()-1)
		                    className += "."; //$NON-NLS-1$
		            }
		        
		            // A path with no segments gives an empty name, which is not added. The project
		            // still keeps its entry with an empty set, so addClasses runs for it and
		            // writes back its settings unchanged.
		            if (className.length() > 0)
					    children.add(className);
				}
			}

			return projects;
		}

		return projects;
	}

	/**
	 * Add the given classes to the include classes of the library project.
	 * 
	 * @param flexLibProject
	 *            The library project to update.
	 * @param newClasses
	 *            The fully-qualified class names to add.
	 * @param monitor
	 *            The progress monitor to use during the execution of this
	 *            method
	 * @throws CoreException
	 *             Thrown if setting the classes fails
	 */
	public static void addClasses(IFlexLibraryProject flexLibProject, Collection<String> newClasses, 
	                              IProgressMonitor monitor)
			throws CoreException
	{
	    // The settings object is edited and then handed back through setProjectDescription. The
	    // project sees the new list only at that final call.
	    IMutableFlexLibraryProjectSettings projectSettings = flexLibProject.getFlexLibraryProjectSettingsClone();

	    String[] includeClasses = projectSettings.getIncludeClasses();
	    
	    // create a linked set to maintain the order of the elements
	    LinkedHashSet<String> includes = new LinkedHashSet<String>(Arrays.asList(includeClasses));
        // Existing entries keep their order and new names are appended, with duplicates dropped.
        // For example, [a.A, b.B] plus {b.B, c.C} gives [a.A, b.B, c.C]. New names come in HashSet
        // iteration order, so their relative order is not fixed.
        includes.addAll(newClasses);

        // now convert the includes back into a String[], which is what we
        // must set when we set the project description
	    includeClasses = includes.toArray(new String[0]);
	    projectSettings.setIncludeClasses(includeClasses);
	    // A CoreException from here goes up to setClasses, which records its status.
	    flexLibProject.setProjectDescription(projectSettings, monitor);
	}

	/**
	 * Only elements that are IFile instances are accepted, with no adapter lookup. Subclasses can
	 * override this to widen the accepted elements.
	 */
	protected IFile getFileFor(Object element)
	{
		if (element instanceof IFile)
		{
			return (IFile) element;
		}

		return null;
	}

	/**
	 * Written by selectionChanged, then read by run and sortSelection.
	 */
	private ISelection selection;

	public void selectionChanged(IAction action, ISelection selection)
	{
		this.selection = selection;
		// For a selection that is not a StructuredSelection, the enablement is left as it was.
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			boolean shouldEnable = true;

			Iterator i = structuredSelection.iterator();
			while (i.hasNext())
			{
				Object element = i.next();
				IFile file = getFileFor(element);
				if (file != null)
				{
					IProject eclipseProject = file.getProject();

					IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(file);
					boolean isSource = false;
					if (flexLibProject != null)
					{
						IContainer[] sourceContainers = flexLibProject.getSourceContainers();
						for (int j = 0; j < sourceContainers.length; j++)
						{
							if (PathUtils.isDescendantOf(sourceContainers[j], file, true))
							{
								isSource = true;
								break;
							}
						}
					}

					// A file qualifies only in a library project, under one of its source
					// containers, with extension mxml, as or fxg in any letter case. Any other
					// file disables the action and ends the scan.
					if (flexLibProject != null
							&& isSource
                            && file.getFileExtension() != null
							&& (file.getFileExtension().compareToIgnoreCase("mxml") == 0 || // MXML is allowed //$NON-NLS-1$
                                file.getFileExtension().compareToIgnoreCase("as") == 0 || // AS is allowed //$NON-NLS-1$
			                    file.getFileExtension().compareToIgnoreCase("fxg") == 0)) //$NON-NLS-1$
					{
                        // When the project is not yet registered with the code model, the file's
                        // definitions are not inspected here. The check is then left to run, which
                        // calls shouldRun again.
                        if (CMFactory.getRegistrar().isProjectRegistered(eclipseProject))
                            shouldEnable = shouldEnable && shouldRun(file);
                        else 
                            shouldEnable = true;
					}
					else
					{
						shouldEnable = false;
						break;
					}
				}
			}

			// A selection with no files leaves shouldEnable true, so the action is enabled.
			action.setEnabled(shouldEnable);
		}
	}

	/**
	 * Holds the code-model lock while reading the file's top-level definitions. It returns true as
	 * soon as a definition lies inside a type, or is public and lies inside a package. A file with
	 * no such definition, including one with no definitions at all, gives false.
	 */
	private boolean shouldRun(IFile file)
	{
		assert file != null;
		
		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager()
					.getProjectFor(file.getProject());
			IFileNode node = project.findFileNodeInProject(file.getLocation());

			IDefinition[] defs = node.getTopLevelDefinitions(true, true);

			for (IDefinition def : defs)
			{
				if (def.getAncestorOfType(ITypeDefinition.class) != null)
				{
					// class definitions allowed
					return true;
				}
				else if (def.getAncestorOfType(IPackageDefinition.class) != null
						&& def.isPublic())
				{
					// public package definitions allowed
					return true;
				}
			}
		}

		return false;
	}
}
