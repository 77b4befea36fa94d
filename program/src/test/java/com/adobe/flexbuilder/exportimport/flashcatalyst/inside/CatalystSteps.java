package com.adobe.flexbuilder.exportimport.flashcatalyst.inside;

import com.adobe.flexbuilder.exportimport.flashcatalyst.ValidateCompatibilityAction;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * The design-tool jobs as the user starts them (see InProgram).
 */
public final class CatalystSteps
{
	private CatalystSteps()
	{
	}

	/**
	 * J177: the Validate Compatibility command of the design-tool menu, on a plain project (not
	 * offered) and on the Flex project with the files: whether it is offered for each, what the
	 * dialog that opens says, and the problems it marks on the project.
	 */
	public static List<String> validate(String plainProjectName, String projectName, String... files) throws Exception
	{
		List<String> seen = new ArrayList<String>();
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject(plainProjectName);
		if (!plain.exists())
		{
			plain.create(null);
			plain.open(null);
		}
		IProject project = Steps.flexProject(projectName);
		for (int i = 0; i < files.length; i += 2)
			Steps.file(project, files[i], files[i + 1]);
		ValidateCompatibilityAction delegate = new ValidateCompatibilityAction();
		delegate.init(Steps.page().getWorkbenchWindow());
		Action action = new Action()
		{
		};
		delegate.selectionChanged(action, new StructuredSelection(plain));
		seen.add(String.valueOf(action.isEnabled()));
		delegate.selectionChanged(action, new StructuredSelection(project));
		seen.add(String.valueOf(action.isEnabled()));
		delegate.run(action);
		Steps.whenShellOpens(shell -> {
			seen.add("dialog " + shell.getText() + ": " + Steps.labels(shell)); //$NON-NLS-1$ //$NON-NLS-2$
			shell.close();
		});
		long end = System.currentTimeMillis() + 60000;
		Display display = Display.getCurrent();
		while (System.currentTimeMillis() < end && (!Job.getJobManager().isIdle() || display.readAndDispatch()))
			if (!display.readAndDispatch())
				Thread.sleep(50);
		for (int i = 0; i < 40; i++)
			if (!display.readAndDispatch())
				Thread.sleep(50);
		for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
			seen.add(marker.getType() + " " + marker.getAttribute(IMarker.SEVERITY, -1) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ marker.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$
		return seen;
	}
}
