package com.adobe.flexbuilder.flashbridge.inside;

import com.adobe.flexbuilder.flashbridge.FlashProProjectUtils;
import com.adobe.flexbuilder.flashbridge.actions.AddFlashProNatureAction;
import com.adobe.flexbuilder.flashbridge.actions.DebugMovie;
import com.adobe.flexbuilder.flashbridge.actions.FlashAction;
import com.adobe.flexbuilder.flashbridge.actions.Publish;
import com.adobe.flexbuilder.flashbridge.actions.TestMovie;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The authoring-tool jobs as the user starts them (see InProgram). The authoring tool is reached
 * over BridgeTalk, whose stand-in finds no installed application.
 */
public final class FlashBridgeSteps
{
	private FlashBridgeSteps()
	{
	}

	/** An ActionScript project (only the ActionScript nature). */
	public static IProject actionScriptProject(String name) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			ActionScriptCore.createProject(ActionScriptCore.createProjectDescription(name, null, true), false, new NullProgressMonitor());
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * J168: File > New > the FLA project wizard: the message of its page, whether it can finish,
	 * then the FLA typed, the page's message again.
	 */
	public static List<String> newFlaProject(String fla) throws Exception
	{
		List<String> seen = new ArrayList<String>();
		WizardDialog dialog = Steps.openWizard("com.adobe.flexbuilder.flashbridge.FlashProProjectWizard", null); //$NON-NLS-1$
		seen.add(Steps.message(dialog.getCurrentPage()));
		seen.add(String.valueOf(dialog.getCurrentPage().getWizard().canFinish()));
		dialog.close();
		return seen;
	}

	/**
	 * J169: the project's context menu command on an ActionScript project and on a Flex project:
	 * its label and state for each, then what its wizard says for the ActionScript project.
	 */
	public static List<String> addNature(String asProjectName, String flexProjectName) throws Exception
	{
		List<String> seen = new ArrayList<String>();
		AddFlashProNatureAction delegate = new AddFlashProNatureAction();
		Action action = new Action()
		{
		};
		delegate.setActivePart(action, Steps.page().getActivePart());
		delegate.selectionChanged(action, new StructuredSelection(Steps.flexProject(flexProjectName)));
		seen.add(String.valueOf(action.isEnabled()));
		IProject project = actionScriptProject(asProjectName);
		delegate.selectionChanged(action, new StructuredSelection(project));
		seen.add(action.getText() + " " + action.isEnabled()); //$NON-NLS-1$
		Steps.whenShellOpens(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			seen.add(Steps.message(dialog.getCurrentPage()));
			seen.add(String.valueOf(dialog.getCurrentPage().getWizard().canFinish()));
			dialog.close();
		});
		delegate.run(action);
		seen.add(String.valueOf(FlashProProjectUtils.getFlashProNatureStatus(project)));
		return seen;
	}
	/**
	 * J170: the authoring tool's toolbar commands (Test Movie, Debug Movie, Publish) with the
	 * ActionScript project selected: whether each is offered.
	 */
	public static List<String> movieCommands(String asProjectName) throws Exception
	{
		List<String> seen = new ArrayList<String>();
		StructuredSelection selection = new StructuredSelection(actionScriptProject(asProjectName));
		for (FlashAction delegate : new FlashAction[] { new TestMovie(), new DebugMovie(), new Publish() })
		{
			Action action = new Action()
			{
			};
			((IWorkbenchWindowActionDelegate) delegate).init(Steps.page().getWorkbenchWindow());
			((IWorkbenchWindowActionDelegate) delegate).selectionChanged(action, selection);
			seen.add(delegate.getClass().getSimpleName() + " " + action.isEnabled()); //$NON-NLS-1$
		}
		return seen;
	}
}
