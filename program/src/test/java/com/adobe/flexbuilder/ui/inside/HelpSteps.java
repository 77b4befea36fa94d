package com.adobe.flexbuilder.ui.inside;

import com.adobe.flexbuilder.standalone.actions.PluginInstallAction;
import com.adobe.flexbuilder.standalone.actions.PluginInstallMenuInterceptor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.search.ISearchEngine2;
import org.eclipse.help.search.ISearchEngineResult2;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.eclipse.ui.internal.browser.WebBrowserPreference;

/**
 * The program's Help menu commands, as the user runs them (see InProgram).
 */
public final class HelpSteps
{
	private HelpSteps()
	{
	}

	/**
	 * Runs the About command; the box that opens is read (its window class and labels) and
	 * closed with a click on its picture, as the user closes it.
	 */
	public static List<String> aboutBox() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		Steps.whenShellOpens(shell -> {
			seen.add(shell.getData() == null ? "?" : shell.getData().getClass().getName()); //$NON-NLS-1$
			seen.addAll(Steps.labels(shell));
			Control picture = shell.getChildren()[0];
			while (picture instanceof org.eclipse.swt.widgets.Composite && ((org.eclipse.swt.widgets.Composite) picture).getChildren().length > 0)
				picture = ((org.eclipse.swt.widgets.Composite) picture).getChildren()[((org.eclipse.swt.widgets.Composite) picture).getChildren().length - 1];
			Event up = new Event();
			up.button = 1;
			picture.notifyListeners(SWT.MouseUp, up);
		});
		Steps.command("com.adobe.flexbuilder.ui.commands.openAboutBox"); //$NON-NLS-1$
		seen.add("closed"); //$NON-NLS-1$
		return seen;
	}
	/**
	 * Runs the About command (the program holds no credits file) and closes the box as its window
	 * closes (Esc), then runs the UI thread past the credits' first scroll step: the SWT errors
	 * logged meanwhile, from drawing or scrolling the credits.
	 */
	public static List<String> aboutBoxClosedAsAWindow() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		ILogListener log = (status, plugin) -> {
			if (status.getException() instanceof SWTException || status.getException() instanceof IllegalArgumentException)
				seen.add(status.getException().getMessage());
		};
		Platform.addLogListener(log);
		try
		{
			Steps.whenShellOpens(shell -> shell.close());
			Steps.command("com.adobe.flexbuilder.ui.commands.openAboutBox"); //$NON-NLS-1$
			for (long end = System.currentTimeMillis() + 6_000; System.currentTimeMillis() < end;)
				if (!Display.getCurrent().readAndDispatch())
					Thread.sleep(20);
		}
		finally
		{
			Platform.removeLogListener(log);
		}
		return seen;
	}
	/**
	 * Runs the start page command: the editor that is then active and the page it shows.
	 */
	public static List<String> startPage() throws Exception
	{
		Steps.command("com.adobe.flexbuilder.ui.commands.openStartPage"); //$NON-NLS-1$
		Steps.settle();
		IEditorPart editor = Steps.page().getActiveEditor();
		List<String> seen = new ArrayList<String>();
		seen.add(editor == null ? null : editor.getClass().getName());
		seen.add(editor == null ? null : String.valueOf(((WebBrowserEditorInput) editor.getEditorInput()).getURL()));
		return seen;
	}
	/**
	 * The program's engine of the help system's federated search, as the help system makes it
	 * from its extension: for each query, the results it gives (label, description), then whether
	 * opening the result (which runs the community help search command) was taken.
	 */
	public static List<String> searchCommunityHelp(String... queries) throws Exception
	{
		ISearchEngine2 engine = null;
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.help.ui.searchEngine")) //$NON-NLS-1$
			if ("engineType".equals(e.getName()) && "com.adobe.flexbuilder.ui.search.chcEngineType".equals(e.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				engine = (ISearchEngine2) e.createExecutableExtension("class"); //$NON-NLS-1$
		List<String> seen = new ArrayList<String>();
		if (engine == null)
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.help.ui.searchEngine")) //$NON-NLS-1$
				seen.add(e.getNamespaceIdentifier() + " " + e.getName() + " " + e.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (engine == null)
			return seen;
		List<ISearchEngineResult> results = new ArrayList<ISearchEngineResult>();
		ISearchEngineResultCollector collector = new ISearchEngineResultCollector()
		{
			public void accept(ISearchEngineResult result)
			{
				results.add(result);
			}

			public void accept(ISearchEngineResult[] found)
			{
				results.addAll(Arrays.asList(found));
			}

			public void error(IStatus status)
			{
				seen.add("error " + status.getMessage()); //$NON-NLS-1$
			}
		};
		for (String query : queries)
		{
			results.clear();
			engine.run(query, null, collector, new NullProgressMonitor());
			for (ISearchEngineResult result : results)
			{
				seen.add(result.getLabel() + " | " + result.getDescription()); //$NON-NLS-1$
				seen.add(String.valueOf(engine.open(((ISearchEngineResult2) result).getId())));
			}
		}
		return seen;
	}
	/**
	 * The Help menu of the standalone application's window as its advisor builds it, with the
	 * items p2's UI contributes, opened as the user opens it: whether p2's update and install items
	 * are there before and after the menu shows, and the program's items then in it. The install
	 * item is then clicked on the install folders as the runtime holds them, and again once the
	 * folders its check writes to all exist: each time the dialog that opens (its class and
	 * title), and the commands that ran. Last, the title of p2's own dialog.
	 */
	public static List<String> installNewSoftware() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		IWorkbenchWindow window = Steps.page().getWorkbenchWindow();
		MenuManager help = (MenuManager) ((WorkbenchWindow) window).getMenuManager().findMenuUsingPath(IWorkbenchActionConstants.M_HELP);
		String[] p2 = { PluginInstallMenuInterceptor.p2_update_ID, PluginInstallMenuInterceptor.p2_install_ID };
		for (String id : p2)
			seen.add(id + " " + (help.find(id) != null)); //$NON-NLS-1$
		help.getMenu().notifyListeners(SWT.Show, new Event());
		for (String id : p2)
			seen.add(id + " " + (help.find(id) != null)); //$NON-NLS-1$
		ActionContributionItem install = null;
		for (IContributionItem item : help.getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof PluginInstallAction)
			{
				seen.add("PluginInstallAction " + ((ActionContributionItem) item).getAction().getText()); //$NON-NLS-1$
				install = (ActionContributionItem) item;
			}
		ICommandService commands = window.getService(ICommandService.class);
		IExecutionListener ran = new IExecutionListener()
		{
			public void preExecute(String commandId, ExecutionEvent event)
			{
			}

			public void postExecuteSuccess(String commandId, Object returnValue)
			{
				seen.add("ran " + commandId); //$NON-NLS-1$
			}

			public void postExecuteFailure(String commandId, ExecutionException exception)
			{
				seen.add("failed " + commandId); //$NON-NLS-1$
			}

			public void notHandled(String commandId, NotHandledException exception)
			{
				seen.add("not handled " + commandId); //$NON-NLS-1$
			}
		};
		commands.addExecutionListener(ran);
		File root = new File(Platform.getInstallLocation().getURL().getPath());
		List<File> made = new ArrayList<File>();
		try
		{
			clickAndCloseDialog(install, seen);
			for (String folder : new String[] { "p2", "configuration", "features", "plugins" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				if (new File(root, folder).mkdir())
					made.add(new File(root, folder));
			clickAndCloseDialog(install, seen);
		}
		finally
		{
			commands.removeExecutionListener(ran);
			help.getMenu().notifyListeners(SWT.Hide, new Event());
			for (File folder : made)
				try (Stream<Path> files = Files.walk(folder.toPath()))
				{
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
		}
		seen.add(String.valueOf(Platform.getBundle("org.eclipse.equinox.p2.ui.sdk") //$NON-NLS-1$
				.loadClass("org.eclipse.equinox.internal.p2.ui.sdk.ProvSDKMessages").getField("Handler_SDKUpdateUIMessageTitle").get(null))); //$NON-NLS-1$ //$NON-NLS-2$
		return seen;
	}

	/** Clicks the menu item; the dialog that opens: its class and title, then it is closed. */
	private static void clickAndCloseDialog(ActionContributionItem item, List<String> seen)
	{
		Steps.whenShellOpens(shell -> {
			seen.add(shell.getData().getClass().getSimpleName() + " " + shell.getText()); //$NON-NLS-1$
			shell.close();
		});
		item.getWidget().notifyListeners(SWT.Selection, new Event());
		Steps.settle();
	}
	/**
	 * Window > Perspective > the development perspective: its label, then the ids of the views
	 * it shows.
	 */
	public static List<String> developmentPerspective() throws Exception
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development", //$NON-NLS-1$
				Steps.page().getWorkbenchWindow());
		Steps.settle();
		List<String> seen = new ArrayList<String>();
		seen.add(page.getPerspective().getLabel());
		for (IViewReference view : page.getViewReferences())
			seen.add(view.getId());
		return seen;
	}
	/**
	 * Runs the Help menu's command; the addresses the user's browser then logged (one a
	 * line; waits up to ten seconds for the first).
	 */
	public static List<String> openWebPage(String command, String log) throws Exception
	{
		Path file = Paths.get(log);
		int before = Files.exists(file) ? Files.readAllLines(file).size() : 0;
		Steps.command(command);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < 100 && opened.isEmpty(); i++)
		{
			Thread.sleep(100);
			Steps.settle();
			if (Files.exists(file))
			{
				List<String> all = Files.readAllLines(file);
				opened.addAll(all.subList(before, all.size()));
			}
		}
		return opened;
	}
	private static IBrowserDescriptor helpBrowser;
	private static IBrowserDescriptor browserBefore;
	private static int choiceBefore;

	/**
	 * The browser the help system hands its pages to in the workbench (the workbench's
	 * external web browser), as the user sets it on the General &gt; Web Browser preference page: a
	 * new external browser, the program given, with the address as its parameter, chosen and used;
	 * null puts the earlier choice back.
	 */
	public static void useHelpBrowser(String program)
	{
		BrowserManager browsers = BrowserManager.getInstance();
		if (program == null)
		{
			helpBrowser.delete();
			if (browserBefore != null)
				browsers.setCurrentWebBrowser(browserBefore);
			WebBrowserPreference.setBrowserChoice(choiceBefore);
			return;
		}
		browserBefore = browsers.getCurrentWebBrowser();
		choiceBefore = WebBrowserPreference.getBrowserChoice();
		IBrowserDescriptorWorkingCopy browser = browsers.createExternalWebBrowser();
		browser.setName("Test Browser"); //$NON-NLS-1$
		browser.setLocation(program);
		browser.setParameters(IBrowserDescriptor.URL_PARAMETER);
		helpBrowser = browser.save();
		browsers.setCurrentWebBrowser(helpBrowser);
		WebBrowserPreference.setBrowserChoice(WebBrowserPreference.EXTERNAL);
	}
}
