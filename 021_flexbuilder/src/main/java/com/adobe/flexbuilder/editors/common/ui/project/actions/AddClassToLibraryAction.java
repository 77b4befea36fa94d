/*
 * Adds the ActionScript and MXML files selected in the workbench to the include-classes list of
 * their Flex library projects. selectionChanged records the selection and enables the action only
 * when every selected file is a .as or .mxml file under its library's source container. run then
 * calls setClasses under a busy cursor. setClasses groups the files by project through
 * sortSelection, which turns each file path into a class name. addClasses then merges those names
 * into each project's settings. The selection field is the state these steps share, so
 * selectionChanged has to run before run.
 */
package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class AddClassToLibraryAction implements IObjectActionDelegate {
	/**
	 * Last selection passed to selectionChanged; run and sortSelection read it, and run calls
	 * isEmpty on it without a null check.
	 */
	private ISelection selection; 

	public AddClassToLibraryAction()
	{
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		if (selection.isEmpty())
			return;

		//	actually add the classes
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		
		try {
			// busyCursorWhile runs the runnable with a monitor; an exception thrown inside it
			// arrives wrapped as InvocationTargetException, and a cancel arrives as
			// InterruptedException.
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IStatus status = setClasses(monitor);
					if (!status.isOK())
						FlexProjectCore.log(status);
				}});
		} catch (InvocationTargetException e) {
			FlexProjectCore.log("Encountered problems while setting library classes", e);
		} catch (InterruptedException e) {
			// we'll allow this to silently continue
		}
	}

	/**
	 * Returns OK when nothing is selected or nothing fails, the lone status when one project
	 * fails, and a MultiStatus combining every failure otherwise.
	 */
	protected IStatus setClasses(IProgressMonitor monitor) {

		// build up the map of all the projects and files
		Map selectionMap = sortSelection();
		if (selectionMap.isEmpty())
			return Status.OK_STATUS; // nothing selected
		
		// One unit of work per project, matching the one-tick sub-monitor each project receives
		// below.
		int work = selectionMap.size();
		if (monitor != null)
			monitor.beginTask(FlexProjectUI.getString("AddClassToLibraryAction.settingClasses"), work);
		List stati = new ArrayList();
		for (Iterator iter = selectionMap.keySet().iterator(); 
		     iter.hasNext(); ) {
			IProject project = (IProject)iter.next();
			IFlexLibraryProject libProject = FlexLibraryCore.getProject(project);
			// Projects that are not Flex library projects are skipped without any status.
			if (libProject != null) {
				try {
					addClasses(libProject, (Set)selectionMap.get(project), 
						monitor == null ? null : new SubProgressMonitor(monitor, 1, 4));
				} catch (CoreException e) {
					stati.add(e.getStatus());
				}
			}
		}
		if (stati.isEmpty())
			return Status.OK_STATUS;
		else if (stati.size() == 1)
			return (IStatus)stati.get(0);
		else
			return new MultiStatus(
				"com.adobe.flexbuilder.editors.common",
				0,
				(IStatus[]) stati.toArray(new IStatus[]{}),
				FlexProjectUI.getString("SetAsApplicationAction.problemsEncounteredWhileSettingApplications"),
				null);
	}

	/**
	 * Maps each IProject to a Set of class-name strings for the selected files in it, so a file
	 * selected twice yields one entry.
	 */
	protected Map sortSelection()
	{
		Map selectionMap = new HashMap();
		
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			for (Iterator iter = structuredSelection.iterator();
			     iter.hasNext(); ) {
				Object element = iter.next();

				IFile file = getFileFor(element);
				if (file != null) {
					IProject project = file.getProject();
			
					Set classes = (Set)selectionMap.get(project);
					if (classes == null) {
						classes = new HashSet();
						selectionMap.put(project, classes);
					}
					
					// get the file's qualified class name
					IFlexLibraryProject libProject = FlexLibraryCore.getProject(project);
					// The path is relative to the library's source folder; only its first segment
					// is kept in folderPath, to test whether that top folder is a classpath link.
					IPath pathRel = libProject.getSourceRelativePath(file);
					IPath folderPath = pathRel;
					if (pathRel.segmentCount() > 1) // then we're in a subfolder, so we can chop off what we won't need
						folderPath = pathRel.removeLastSegments(pathRel.segmentCount() - 1);	
					IFolder foundFolder = libProject.getSourceContainer().getFolder(folderPath);
					IClasspathLinkUpdater updater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
					// a linked classpath folder keeps its first segment separated by "/"
					boolean isFirst = false;
					if (updater.isClasspathLink(foundFolder))
						isFirst = true;
					// Worked example: a source-relative "com/foo/Bar.as" becomes segments com,
					// foo, Bar, which join to "com.foo.Bar"; if the "com" folder is a classpath
					// link, only the first separator is "/", giving "com/foo.Bar". A file at the
					// source root such as "Main.mxml" gives "Main".
					pathRel = pathRel.removeFileExtension();
					String classString = "";
					for (int i=0; i < pathRel.segmentCount(); i++)
					{
						classString += pathRel.segment(i);
						if (i < (pathRel.segmentCount() - 1))
							if (isFirst)
							{
								classString += "/";
								isFirst = false;
							}
							else
								classString += ".";
					}
					// An empty result is not added, although the project's entry in the map was
					// already created above.
					if (classString.length() > 0)
						classes.add(classString);
				}
			}
		}		
		return selectionMap;
	}

	/**
	 * Works on a cloned settings object and only writes it back through setProjectDescription. The
	 * HashSet drops names already present, so repeating the action adds no duplicates, and the
	 * array's order is not kept.
	 */
	protected void addClasses(IFlexLibraryProject libProject, Set classes, IProgressMonitor monitor) throws CoreException {
		IMutableFlexLibraryProjectSettings settings = libProject.getFlexLibraryProjectSettingsClone();
		String[] currentClasses = settings.getIncludeClasses(); 
		Set classesSet = new HashSet(Arrays.asList(currentClasses));
		classesSet.addAll(classes);
		currentClasses = (String[])classesSet.toArray(new String[]{});
		settings.setIncludeClasses(currentClasses);
		libProject.setProjectDescription(settings, monitor);
	}

	protected IFile getFileFor(Object element) {
		if (element instanceof IFile)
			return (IFile)element;
		else
			return null;
	}
	
	/**
	 * Walks up the parent chain until getParent returns null; true as soon as any ancestor equals
	 * seekedFolder, including the direct parent or the project itself.
	 */
	protected boolean isDescendantOf(IContainer seekedFolder, IFile file) {
		IContainer nextFolder = file.getParent();
		while (nextFolder != null )
		{
			if (nextFolder.equals(seekedFolder))
				return true;
			nextFolder = nextFolder.getParent();
		}
		return false;
	}

	/**
	 * Elements that are not files leave the enabled state untouched, so a selection with no files
	 * keeps whatever state the action already had.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			for (Iterator iter = structuredSelection.iterator();
			     iter.hasNext(); ) {
				Object element = iter.next();

				IFile file = getFileFor(element);
				if (file != null) {
					IFlexLibraryProject flexProject = FlexLibraryCore.getProject(file);
					if (flexProject != null && 
						this.isDescendantOf(flexProject.getSourceContainer(), file) && 
						file.getFileExtension() != null &&
						(file.getFileExtension().compareToIgnoreCase("mxml") == 0 ||
						file.getFileExtension().compareToIgnoreCase("as") == 0))
					{
						action.setEnabled(true);
					} else {
						// The first file that fails the check disables the action and stops the
						// loop, so one bad file disables the whole selection.
						action.setEnabled(false);
						return; // bail out of the processing once we've found a non-enabled case.
					}
				}
			}
		}
	}
}
