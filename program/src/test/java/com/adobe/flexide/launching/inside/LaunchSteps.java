package com.adobe.flexide.launching.inside;

import com.adobe.flash.profiler.ui.ProfilerPlugin;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexide.launching.AbstractFlexLaunchDelegate;
import com.adobe.flexide.launching.FlexLaunchConfigurationFactory;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import com.adobe.flexbuilder.debug.FlexProcess;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.PlayerTrustStore;
import com.adobe.flexbuilder.debug.inside.DebugSteps;
import com.adobe.flexide.launching.FlexLaunchUtils;

import flash.tools.debugger.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.console.TextConsole;

/**
 * The user's steps of the launching jobs, run inside the program (see ui.InProgram); they hand
 * back plain values.
 */
public final class LaunchSteps
{
	private LaunchSteps()
	{
	}

	private static ILaunchConfigurationWorkingCopy newConfiguration(String typeId, String name) throws CoreException
	{
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(typeId);
		return type.newInstance(null, name);
	}

	/**
	 * The class of the Flex launch configuration the program reads a new configuration of the type
	 * as; with a null type, of a configuration whose type cannot be read.
	 */
	public static String flexConfigurationClass(String typeId) throws CoreException
	{
		ILaunchConfiguration configuration;
		if (typeId != null)
			configuration = newConfiguration(typeId, "rules"); //$NON-NLS-1$
		else
			configuration = (ILaunchConfiguration) Proxy.newProxyInstance(LaunchSteps.class.getClassLoader(),
					new Class<?>[] { ILaunchConfiguration.class }, (proxy, method, args) -> {
						if (method.getName().equals("getType")) //$NON-NLS-1$
							throw new CoreException(new Status(IStatus.ERROR, "test", "no type")); //$NON-NLS-1$ //$NON-NLS-2$
						return null;
					});
		return FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(configuration).getClass().getName();
	}

	/**
	 * Run > Run Configurations > Web Application, a new configuration on the given URL
	 * (no project), launched in the mode; the launch.
	 */
	public static ILaunch launch(String name, String url, String mode) throws CoreException
	{
		ILaunchConfigurationWorkingCopy copy = newConfiguration("com.adobe.flexbuilder.debug.launchConfigurationType.flash", name); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_USE_DEFAULT_URLS", false); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_RUN_URL", url); //$NON-NLS-1$
		return copy.doSave().launch(mode, null);
	}

	/**
	 * As far as it runs: the launch of a web application configuration on url in
	 * the mode, the prompts it raises answered with the button labelled answer; the prompts'
	 * titles, whether a debug target or process came of it, and the licence answer the launch
	 * delegate checks (2: refused).
	 */
	public static List<String> launchAnswering(String name, String url, String mode, String answer) throws Exception
	{
		List<String> prompts = new ArrayList<String>();
		Display.getDefault().syncExec(() -> DebugSteps.answerDialogs(answer, prompts));
		ILaunch launch = launch(name, url, mode);
		List<String> result = new ArrayList<String>(prompts);
		result.add("target " + (launch.getDebugTarget() != null) + " processes " + launch.getProcesses().length); //$NON-NLS-1$ //$NON-NLS-2$
		result.add("licence " + ASNBridge.getDefault().getProductActionIndicator()); //$NON-NLS-1$
		return result;
	}

	/**
	 * Run As > Web Application on the project's application (the launch shortcut the debug UI offers), the
	 * launch's prompts answered No; the web application configurations then saved, as "name:
	 * application, run URL".
	 */
	public static List<String> runAs(IProject project, String mode) throws Exception
	{
		IFile[] found = new IFile[1];
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		project.accept(r -> {
			if (found[0] == null && r.getType() == IResource.FILE && "mxml".equals(r.getFileExtension())) //$NON-NLS-1$
				found[0] = (IFile) r;
			return found[0] == null;
		});
		IFile application = found[0];
		ILaunchShortcut shortcut = null;
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts")) //$NON-NLS-1$
			if ("com.adobe.flexbuilder.launching.ui.FlexLaunchShortcut".equals(e.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				shortcut = (ILaunchShortcut) e.createExecutableExtension("class"); //$NON-NLS-1$
		List<String> prompts = new ArrayList<String>();
		DebugSteps.answerDialogs("No", prompts); //$NON-NLS-1$
		shortcut.launch(new StructuredSelection(application), mode);
		List<String> result = new ArrayList<String>();
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.adobe.flexbuilder.debug.launchConfigurationType.flash"); //$NON-NLS-1$
		for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type))
		{
			IFlexLaunchConfiguration flex = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(c);
			if (flex.getProject() != null)
				result.add(c.getName() + ": " + flex.getApplicationName() + ", " + flex.getLaunchURL(LaunchMode.RUN, false)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Run > Debug Configurations > Desktop Application, a configuration of the project,
	 * launched in debug mode, its prompts answered OK; the prompts' titles and messages, whether
	 * a debug target came of it.
	 */
	public static List<String> launchDesktop(String projectName) throws Exception
	{
		List<String> prompts = new ArrayList<String>();
		Display.getDefault().syncExec(() -> DebugSteps.answerDialogs("OK", prompts)); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy copy = newConfiguration("com.adobe.flexbuilder.debug.launchConfigurationType.apollo", //$NON-NLS-1$
				"desktop-" + projectName); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_PROJECT", projectName); //$NON-NLS-1$
		ILaunch launch = copy.doSave().launch("debug", null); //$NON-NLS-1$
		List<String> result = new ArrayList<String>(prompts);
		result.add("target " + (launch.getDebugTarget() != null)); //$NON-NLS-1$
		return result;
	}

	/**
	 * The launch of the configuration in the mode from behind the licence
	 * gate, as the launch manager runs it: the delegate's checks (their prompts answered with the
	 * button labelled answer), then the delegate's launch where its licence check has passed (the
	 * code that follows the check in AbstractFlexLaunchDelegate.launch: its launch of the URL). The
	 * build before launching, which the builders cancel once the licence check has refused, is left
	 * out: the test wrote the output it writes (see buildOutput). The prompts' titles, then "not
	 * launched: " and the check that stopped the launch, "launched" (with ", session" when a debug
	 * session came of it, then ended), or "failed: " and the message.
	 */
	public static List<String> launchBehindTheGate(ILaunchConfiguration configuration, String mode, String answer) throws Exception
	{
		return launchBehindTheGate(configuration, mode, answer, new NullProgressMonitor());
	}

	/** The same, the launch's progress shown on monitor (which the user may cancel). */
	public static List<String> launchBehindTheGate(ILaunchConfiguration configuration, String mode, String answer,
			IProgressMonitor monitor) throws Exception
	{
		List<String> prompts = new Vector<String>();
		Runnable answering = () -> DebugSteps.answerDialogs(answer, prompts);
		AbstractFlexLaunchDelegate delegate = (AbstractFlexLaunchDelegate) configuration.getType()
				.getDelegates(Collections.singleton(mode))[0].getDelegate();
		String outcome = null;
		Display.getDefault().syncExec(answering);
		if (!delegate.preLaunchCheck(configuration, mode, monitor))
			outcome = "not launched: preLaunchCheck"; //$NON-NLS-1$
		else
		{
			Display.getDefault().syncExec(answering);
			if (!delegate.finalLaunchCheck(configuration, mode, monitor))
				outcome = "not launched: finalLaunchCheck"; //$NON-NLS-1$
		}
		if (outcome == null)
		{
			Display.getDefault().syncExec(answering);
			ILaunch launch = delegate.getLaunch(configuration, mode);
			DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
			LaunchMode launchMode = LaunchMode.fromModeIdentifier(mode);
			IFlexLaunchConfiguration flex = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(configuration);
			try
			{
				Session session = delegate.launch(flex.getLaunchURL(launchMode, false), launchMode, launch, flex, monitor);
				outcome = session != null ? "launched, session" : "launched"; //$NON-NLS-1$ //$NON-NLS-2$
				if (session != null)
					session.terminate();
			}
			catch (CoreException e)
			{
				outcome = "failed: " + e.getStatus().getMessage(); //$NON-NLS-1$
			}
			finally
			{
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
		}
		List<String> result = new ArrayList<String>(prompts);
		result.add(outcome);
		return result;
	}

	/**
	 * Run/Debug Configurations &gt; Web Application, a configuration of the project's
	 * application (project-relative path; its main application when null) on its default URL, or
	 * on url when one is given, launched from behind the licence gate (see launchBehindTheGate).
	 */
	public static List<String> webLaunchBehindTheGate(String projectName, String application, String url, String mode,
			String answer) throws Exception
	{
		if (application == null)
			application = ActionScriptCore.getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName))
					.getMainApplication().getProjectRelativePath().toString();
		ILaunchConfigurationWorkingCopy copy = newConfiguration("com.adobe.flexbuilder.debug.launchConfigurationType.flash", //$NON-NLS-1$
				"web-" + projectName); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_PROJECT", projectName); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_APPLICATION", application); //$NON-NLS-1$
		if (url != null)
		{
			copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_USE_DEFAULT_URLS", false); //$NON-NLS-1$
			copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_RUN_URL", url); //$NON-NLS-1$
		}
		return launchBehindTheGate(copy.doSave(), mode, answer);
	}

	/**
	 * Run/Debug Configurations &gt; Desktop Application, a configuration of the project's main
	 * application (src/project.mxml) with the command-line arguments it is started with, launched
	 * from behind the licence gate (see launchBehindTheGate).
	 */
	public static List<String> desktopLaunchBehindTheGate(String projectName, String arguments, String mode, String answer)
			throws Exception
	{
		ILaunchConfigurationWorkingCopy copy = newConfiguration("com.adobe.flexbuilder.debug.launchConfigurationType.apollo", //$NON-NLS-1$
				"desktop-" + projectName); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_PROJECT", projectName); //$NON-NLS-1$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_APPLICATION", "src/" + projectName + ".mxml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_COMMAND_LINE_ARGUMENTS", arguments); //$NON-NLS-1$
		return launchBehindTheGate(copy.doSave(), mode, answer);
	}

	/**
	 * The output a build of the project's main application writes into its output folder, which
	 * the builders no longer write once the licence check has refused: the SWF (a SWF with no
	 * content, the debugger enabled or not) and the application descriptor, the project's own with
	 * the SWF as its content. The descriptor's location.
	 */
	public static String buildOutput(String projectName, boolean debuggable) throws Exception
	{
		return buildOutput(projectName, null, debuggable);
	}

	/** The same, written into the project's folder (a release build's output folder) when one is given. */
	public static String buildOutput(String projectName, String folder, boolean debuggable) throws Exception
	{
		IActionScriptProject project = ActionScriptCore.getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
		IFile application = project.getMainApplication();
		IPath relative = project.makeSourceRelativePath(application);
		IContainer output = folder == null ? project.getOutputContainer() : project.getProject().getFolder(folder);
		IFile swf = output.getFile(project.getOutputDebugSWFFile(application).getProjectRelativePath()
				.removeFirstSegments(project.getOutputContainer().getProjectRelativePath().segmentCount()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] { 'F', 'W', 'S', 10, 0, 0, 0, 0, 0, 0, 24, 1, 0 });
		if (debuggable)
			bytes.write(new byte[] { (byte) (64 << 6 | 3), 64 >> 2, 0, 0, 0 }); // EnableDebugger2, no password
		bytes.write(new byte[] { 0, 0 });
		byte[] file = bytes.toByteArray();
		file[4] = (byte) file.length;
		write(swf, file);
		IAIRBasedProject air = (IAIRBasedProject) project;
		IFile source = air.getSourceApplicationXml(relative);
		IFile descriptor = air.getLaunchApplicationXml(LaunchMode.RUN, relative, output);
		String text = new String(Files.readAllBytes(source.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		write(descriptor, text.replaceFirst("<content>[^<]*</content>", "<content>" + swf.getName() + "</content>") //$NON-NLS-1$ //$NON-NLS-2$
				.getBytes(StandardCharsets.UTF_8));
		return descriptor.getLocation().toOSString();
	}

	private static void write(IFile file, byte[] content) throws CoreException
	{
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		else
		{
			create(file.getParent());
			file.create(new ByteArrayInputStream(content), true, null);
		}
	}

	private static void create(IContainer folder) throws CoreException
	{
		if (!folder.exists())
		{
			create(folder.getParent());
			((IFolder) folder).create(true, true, null);
		}
	}

	/**
	 * The folder made trusted for the player (as a build does for its output folder), or
	 * the trust taken away (folder null).
	 */
	public static void trust(String key, String folder) throws Exception
	{
		if (folder != null)
			PlayerTrustStore.getInstance().setWorkspaceTrustPath(key, folder);
		else
			PlayerTrustStore.getInstance().removeWorkspaceTrustPath(key);
	}

	/** The URLs the profiler has been handed. */
	public static List<String> profiledUrls()
	{
		return new ArrayList<String>(ProfilerPlugin.getDefault().getProfiledUrls());
	}

	private static <T> T ui(Callable<T> c) throws Exception
	{
		AtomicReference<Object> result = new AtomicReference<Object>();
		Display.getDefault().syncExec(() -> {
			try
			{
				result.set(c.call());
			}
			catch (Exception e)
			{
				result.set(e);
			}
		});
		if (result.get() instanceof Exception)
			throw (Exception) result.get();
		@SuppressWarnings("unchecked")
		T t = (T) result.get();
		return t;
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	private static String where(IThread thread) throws Exception
	{
		IStackFrame top = thread.getTopStackFrame();
		return top == null ? "no frame" : top.getName(); //$NON-NLS-1$
	}

	/**
	 * In the debug model below the launch delegate (whose launch ends at
	 * the licence check): a breakpoint toggled on the ruler of the source, the player's debug
	 * session for the application at url with the process and debug target the launch events make
	 * for it (FlexBuilderLaunchEvents.afterRunLaunch), in a launch of a web application
	 * configuration with its source lookup; where the player stops, the source the debugger finds
	 * for the frame, the variables, a watch expression, whether run to line is offered, the end. Returns what the user sees, step by step.
	 */
	public static List<String> debug(String url, IFile source, int breakLine, int runToLine) throws Exception
	{
		List<String> log = new ArrayList<String>();
		// the debugger offers to switch to the debug perspective when the player stops: No
		Display.getDefault().syncExec(() -> DebugSteps.answerDialogs("No", new ArrayList<String>())); //$NON-NLS-1$
		ui(() -> DebugSteps.toggle(source, breakLine));
		ILaunchConfiguration configuration = newConfiguration("com.adobe.flexbuilder.debug.launchConfigurationType.flash", //$NON-NLS-1$
				"debug-" + source.getProject().getName()); //$NON-NLS-1$
		ISourceLocator locator = DebugPlugin.getDefault().getLaunchManager().newSourceLocator(
				configuration.getType().getSourceLocatorId());
		((IPersistableSourceLocator) locator).initializeDefaults(configuration);
		ILaunch launch = new Launch(configuration, "debug", locator); //$NON-NLS-1$
		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
		Session session = FlexLaunchUtils.getSessionManager().launch(url, null, true, null, null);
		session.bind();
		new FlexProcess(session, null, launch, url, new NullProgressMonitor());
		log.add("launched " + launch.getProcesses().length); //$NON-NLS-1$
		if (!waitFor(() -> launch.getDebugTarget() != null && launch.getDebugTarget().isSuspended()))
		{
			log.add("not suspended: " + launch.getDebugTarget()); //$NON-NLS-1$
			return log;
		}
		IDebugTarget target = launch.getDebugTarget();
		IThread thread = target.getThreads()[0];
		waitFor(() -> thread.isSuspended());
		log.add("stopped " + where(thread)); //$NON-NLS-1$
		Object found = launch.getSourceLocator().getSourceElement(thread.getTopStackFrame());
		log.add("source " + (found instanceof IFile ? ((IFile) found).getFullPath().toString() : String.valueOf(found))); //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		for (IVariable v : thread.getTopStackFrame().getVariables())
			names.add(v.getName() + "=" + v.getValue().getValueString()); //$NON-NLS-1$
		log.add("variables " + names); //$NON-NLS-1$
		IWatchExpression watch = DebugPlugin.getDefault().getExpressionManager().newWatchExpression("label"); //$NON-NLS-1$
		watch.setExpressionContext(thread.getTopStackFrame());
		waitFor(() -> !watch.isPending() && (watch.getValue() != null || watch.hasErrors()));
		log.add("watch label = " + (watch.getValue() != null ? watch.getValue().getValueString() : String.join(",", watch.getErrorMessages()))); //$NON-NLS-1$

		// Run to Line on the line of the editor (what the debug UI's action calls, on the UI thread)
		log.add("run to line offered " + ui(() -> { //$NON-NLS-1$
			IEditorPart editor = DebugSteps.openEditor(source);
			IRunToLineTarget runTo = Adapters.adapt(editor, IRunToLineTarget.class);
			boolean offered = runTo.canRunToLine(editor, DebugSteps.lineSelection(editor, runToLine), (ISuspendResume) thread);
			runTo.runToLine(editor, DebugSteps.lineSelection(editor, runToLine), (ISuspendResume) thread);
			return offered;
		}));
		String before = where(thread);
		waitFor(() -> target.isTerminated() || thread.isSuspended() && !where(thread).equals(before));
		log.add("ran to " + (target.isTerminated() ? "the end" : where(thread))); //$NON-NLS-1$ //$NON-NLS-2$

		target.resume();
		log.add("terminated " + waitFor(() -> target.isTerminated())); //$NON-NLS-1$
		// the Console view's console of the launch's process: the player's output
		Callable<String> console = () -> DebugUITools.getConsole(launch.getProcesses()[0]) instanceof TextConsole
				? ((TextConsole) DebugUITools.getConsole(launch.getProcesses()[0])).getDocument().get().trim() : "none"; //$NON-NLS-1$
		waitFor(() -> console.call().contains("done")); //$NON-NLS-1$
		log.add("console " + console.call().replace('\n', '|')); //$NON-NLS-1$
		DebugSteps.removeBreakpoints();
		return log;
	}
}
