package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.flex.abc.ABCParser;
import org.apache.flex.abc.PoolingABCVisitor;
import org.apache.flex.abc.semantics.ClassInfo;
import org.apache.flex.abc.semantics.InstanceInfo;
import org.apache.flex.abc.visitors.IClassVisitor;
import org.apache.flex.swf.ISWF;
import org.apache.flex.swf.io.SWFReader;
import org.apache.flex.swf.tags.DoABCTag;
import org.apache.flex.swf.tags.ITag;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Runs inside the program's runtime: the steps of the build jobs (Project > Build, File > Export >
 * Release Build, the exportReleaseBuild Ant task) on projects of a Flash SDK, made through the
 * program's project API, and the SWF files they write, read with the compiler model's SWF reader.
 * Tests reach it through testing.FlashProjects.
 */
public final class BuildHost
{
	private BuildHost()
	{
	}

	/**
	 * An ActionScript project on the default Flash SDK with its main application class, as the
	 * program makes one for a Flash Professional file; it copies no non-embedded files to the
	 * output folder (Project > Properties > Build Path).
	 */
	public static IProject flashProject(String name) throws Exception
	{
		IMutableActionScriptProjectSettings settings = ActionScriptCore.createProjectDescription(name,
				ActionScriptCore.getDefaultProjectLocation(name), false);
		settings.setUseFlashSDK(true);
		settings.setCopyDependentFiles(false);
		return ActionScriptCore.createProject(settings, true, new NullProgressMonitor()).getProject();
	}

	/** A library project on the default Flash SDK (all classes included), copying no non-embedded files. */
	public static IProject flashLibraryProject(String name) throws Exception
	{
		IMutableFlexLibraryProjectSettings settings = FlexProjectManager.createFlexLibraryProjectDescription(name,
				ActionScriptCore.getDefaultProjectLocation(name), false);
		settings.setUseFlashSDK(true);
		settings.setCopyDependentFiles(false);
		return FlexProjectManager.createFlexLibraryProject(settings, new NullProgressMonitor()).getProject();
	}

	/** Adds the project's source file as a module built to the default output SWF, as the new-module wizard does. */
	public static void addModule(String project, String source) throws Exception
	{
		IActionScriptProject p = FlexProjectManager.getActionScriptOrFlexProject(ResourcesPlugin.getWorkspace().getRoot().getProject(project));
		IMutableActionScriptProjectSettings settings = p.getProjectSettingsClone();
		List<Module> modules = new ArrayList<Module>(Arrays.asList(settings.getModules()));
		modules.add(new Module(new Path(source), Module.getDefaultOutputSwf(new Path(source), p), false, null));
		settings.setModules(modules.toArray(new Module[modules.size()]));
		p.setProjectDescription(settings, null);
	}

	/** Writes the project file (made with its folders when new), as the editor's Save or the New File wizard does. */
	public static void write(String project, String path, String text) throws Exception
	{
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
		InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (f.exists())
		{
			f.setContents(in, true, true, null);
			return;
		}
		for (int i = 1; i < f.getProjectRelativePath().segmentCount(); i++)
		{
			IFolder folder = f.getProject().getFolder(f.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		f.create(in, true, null);
	}

	/** Project > Build Automatically switched on or off. */
	public static void autoBuild(boolean on) throws Exception
	{
		IWorkspaceDescription d = ResourcesPlugin.getWorkspace().getDescription();
		d.setAutoBuilding(on);
		ResourcesPlugin.getWorkspace().setDescription(d);
	}

	/**
	 * Project > Build of the project (kind: an IncrementalProjectBuilder build kind): the problem
	 * markers as "resource:line: message", or "cancelled" when a builder cancelled the build.
	 */
	public static List<String> build(String project, int kind) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		List<String> problems = new ArrayList<String>();
		try
		{
			p.build(kind, new NullProgressMonitor());
		}
		catch (OperationCanceledException e)
		{
			problems.add("cancelled"); //$NON-NLS-1$
		}
		for (IMarker m : p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
			problems.add(m.getResource().getName() + ":" + m.getAttribute(IMarker.LINE_NUMBER, -1) + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ m.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$
		return problems;
	}

	/**
	 * The SWF file read with the compiler model's SWF and byte-code readers: "top=" its main class,
	 * "debug=" whether its byte code carries the source file names (a debug build's debug
	 * information), then the classes its byte code defines.
	 */
	public static List<String> swf(String file) throws Exception
	{
		List<String> parts = new ArrayList<String>();
		boolean debug = false;
		try (InputStream in = new FileInputStream(file))
		{
			ISWF swf = new SWFReader().readFrom(in, file);
			parts.add("top=" + swf.getTopLevelClass()); //$NON-NLS-1$
			for (int i = 0; i < swf.getFrameCount(); i++)
				for (ITag tag : (Iterable<ITag>) swf.getFrameAt(i)::iterator)
					if (tag instanceof DoABCTag)
					{
						final List<String> classes = parts;
						PoolingABCVisitor abc = new PoolingABCVisitor()
						{
							@Override
							public IClassVisitor visitClass(InstanceInfo instance, ClassInfo type)
							{
								String ns = instance.name.getSingleQualifier().getName();
								classes.add(ns.length() == 0 ? instance.name.getBaseName() : ns + ":" + instance.name.getBaseName()); //$NON-NLS-1$
								return super.visitClass(instance, type);
							}
						};
						new ABCParser(((DoABCTag) tag).getABCData()).parseABC(abc);
						for (String s : abc.getStringPool().getValues())
							debug |= s != null && s.endsWith(".as"); //$NON-NLS-1$
					}
		}
		parts.add(1, "debug=" + debug); //$NON-NLS-1$
		return parts;
	}

	/** A text of the project UI plug-in's messages (a label as the program shows it). */
	public static String projectUiString(String key)
	{
		return com.adobe.flexbuilder.project.ui.FlexProjectUI.getString(key);
	}

	/**
	 * File > Export > Release Build on the project, opened on the workbench window as the menu
	 * opens it; its steps then run through WizardsHost (type, click, canFinish, finish).
	 */
	public static void openExportWizard(String project) throws Exception
	{
		WizardsHost.answerDialogs();
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWizard wizard = workbench.getExportWizardRegistry()
				.findWizard("com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard").createWizard(); //$NON-NLS-1$
		wizard.init(workbench, new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getProject(project)));
		WizardDialog dialog = new WizardDialog(workbench.getWorkbenchWindows()[0].getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		java.lang.reflect.Field f = WizardsHost.class.getDeclaredField("dialog"); //$NON-NLS-1$
		f.setAccessible(true);
		f.set(null, dialog);
		WizardsHost.settle();
		// the wizard starts on the first project of the workspace: the project is chosen in its list
		List<Combo> combos = new ArrayList<Combo>();
		WizardsHost.collect(dialog.getShell(), Combo.class, combos);
		for (Combo combo : combos)
			if (combo.indexOf(project) >= 0 && combo.getSelectionIndex() != combo.indexOf(project))
			{
				combo.select(combo.indexOf(project));
				combo.notifyListeners(SWT.Selection, new Event());
				WizardsHost.settle();
			}
	}

	/** The files the last view-source file dialog listed (indented by depth, " -" when unchecked). */
	public static final List<String> PUBLISH_TREE = new ArrayList<String>();

	/**
	 * Answers the next view-source file dialog (the export's Choose Source Files): its folders
	 * opened as the user opens them, the boxes of the files of those names clicked off, OK pressed.
	 */
	public static void answerPublishDialog(final String[] uncheck)
	{
		answerPublishDialog(uncheck, false);
	}

	/**
	 * As answerPublishDialog, but OK is first pressed with the output folder emptied: the dialog
	 * refuses it and stays open (its error message is closed), and the folder is typed again.
	 */
	public static void answerPublishDialogAfterRefusedOk(final String[] uncheck)
	{
		answerPublishDialog(uncheck, true);
	}

	private static void answerPublishDialog(final String[] uncheck, final boolean refuseFirst)
	{
		final Display display = Display.getCurrent();
		display.timerExec(300, new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
					if (!shell.isDisposed() && shell.getData() instanceof com.adobe.flexbuilder.exportimport.releaseversion.ui.PublishDialog)
					{
						if (refuseFirst)
						{
							List<Text> texts = new ArrayList<Text>();
							WizardsHost.collect(shell, Text.class, texts);
							String folder = texts.get(0).getText();
							texts.get(0).setText(""); //$NON-NLS-1$
							WizardsHost.press((Dialog) shell.getData(), IDialogConstants.OK_ID);
							texts.get(0).setText(folder);
						}
						List<Tree> trees = new ArrayList<Tree>();
						WizardsHost.collect(shell, Tree.class, trees);
						PUBLISH_TREE.clear();
						for (TreeItem item : trees.get(0).getItems())
							check(item, "", Arrays.asList(uncheck)); //$NON-NLS-1$
						WizardsHost.press((Dialog) shell.getData(), IDialogConstants.OK_ID);
						return;
					}
				display.timerExec(200, this);
			}
		});
	}

	private static void check(TreeItem item, String indent, List<String> uncheck)
	{
		Event expand = new Event();
		expand.item = item;
		item.getParent().notifyListeners(SWT.Expand, expand);
		item.setExpanded(true);
		if (uncheck.contains(item.getText()))
		{
			item.setChecked(false);
			Event click = new Event();
			click.item = item;
			click.detail = SWT.CHECK;
			item.getParent().notifyListeners(SWT.Selection, click);
		}
		PUBLISH_TREE.add(indent + item.getText() + (item.getChecked() ? "" : " -")); //$NON-NLS-1$ //$NON-NLS-2$
		for (TreeItem child : item.getItems())
			check(child, indent + "  ", uncheck); //$NON-NLS-1$
	}

	/**
	 * The program's exportReleaseBuild Ant task (antTasks contribution) set up as an Ant build sets
	 * it up (its attributes set through Ant's introspection), then the steps its execute() takes
	 * after its premium-feature check: intialize(), the compiling message and the build (doit).
	 * The build's result ("true"/"false") or the message it stopped with, then the messages logged.
	 */
	public static List<String> antReleaseBuild(String[] attributes) throws Exception
	{
		final List<String> result = new ArrayList<String>();
		org.apache.tools.ant.Project ant = new org.apache.tools.ant.Project();
		ant.setCoreLoader(BuildHost.class.getClassLoader());
		ant.addBuildListener(new org.apache.tools.ant.DefaultLogger()
		{
			@Override
			public void messageLogged(org.apache.tools.ant.BuildEvent event)
			{
				if (event.getTask() != null)
					result.add(event.getMessage());
			}
		});
		Class<?> type = BuildHost.class.getClassLoader().loadClass("com.adobe.flexbuilder.exportimport.ant.ExportReleaseBuildTask"); //$NON-NLS-1$
		ant.addTaskDefinition("exportReleaseBuild", type); //$NON-NLS-1$
		org.apache.tools.ant.Task task = (org.apache.tools.ant.Task) type.getConstructor().newInstance();
		task.setProject(ant);
		task.setTaskName("exportReleaseBuild"); //$NON-NLS-1$
		org.apache.tools.ant.IntrospectionHelper helper = org.apache.tools.ant.IntrospectionHelper.getHelper(ant, type);
		try
		{
			for (int i = 0; i + 1 < attributes.length; i += 2)
				helper.setAttribute(ant, task, attributes[i], attributes[i + 1]);
			type.getMethod("intialize").invoke(task); //$NON-NLS-1$
			Object succeeded = null;
			for (String step : new String[] { "logCompilingMessage", "doit" }) //$NON-NLS-1$ //$NON-NLS-2$
			{
				java.lang.reflect.Method m = type.getDeclaredMethod(step);
				m.setAccessible(true);
				succeeded = m.invoke(task);
			}
			result.add(0, String.valueOf(succeeded));
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			if (!(e.getCause() instanceof org.apache.tools.ant.BuildException))
				throw e;
			result.add(0, e.getCause().getMessage());
		}
		return result;
	}
}
