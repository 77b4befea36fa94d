package com.adobe.flexbuilder.ui.inside;

import com.adobe.flexbuilder.standalone.actions.PluginInstallMenuInterceptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.search.ISearchEngine2;
import org.eclipse.help.search.ISearchEngineResult2;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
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
	 * J6: runs the About command; the box that opens is read (its window class and labels) and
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
	 * J2: runs the start page command: the editor that is then active and the page it shows.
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
	 * J4: the program's engine of the help system's federated search, as the help system makes it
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
	 * J10: the update/install items of a Help menu as the standalone window builds it: the
	 * interceptor replaces the p2 items when the menu is about to show; the install item is then
	 * run: what it is, and the dialog it opens when the install folders cannot be written to.
	 */
	public static List<String> installNewSoftware() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		MenuManager help = new MenuManager("Help"); //$NON-NLS-1$
		help.add(new GroupMarker("group.updates")); //$NON-NLS-1$
		for (String id : new String[] { PluginInstallMenuInterceptor.p2_update_ID, PluginInstallMenuInterceptor.p2_install_ID })
		{
			Action p2 = new Action(id)
			{
			};
			p2.setId(id);
			help.appendToGroup("group.updates", p2); //$NON-NLS-1$
		}
		PluginInstallMenuInterceptor.register(help);
		Menu menu = help.createContextMenu(Steps.shell());
		menu.notifyListeners(SWT.Show, new Event());
		IAction install = null;
		for (IContributionItem item : help.getItems())
			if (item instanceof ActionContributionItem)
			{
				IAction a = ((ActionContributionItem) item).getAction();
				seen.add(a.getClass().getSimpleName() + " " + a.getText()); //$NON-NLS-1$
				install = a;
			}
		Steps.whenShellOpens(shell -> {
			seen.add(shell.getData().getClass().getSimpleName());
			seen.add(shell.getText());
			shell.close();
		});
		install.run();
		menu.dispose();
		return seen;
	}
	/**
	 * J3: Window > Perspective > the development perspective: its label, then the ids of the views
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
	 * J7, J12: runs the Help menu's command; the addresses the user's browser then logged (one a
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
	 * J7, J70: the browser the help system hands its pages to in the workbench (the workbench's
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
