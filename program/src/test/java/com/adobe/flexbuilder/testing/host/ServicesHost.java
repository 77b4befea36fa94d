package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.ui.wizard.DataServicesMainPage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.views.IFlexServiceNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Runs inside the program's runtime (see RunningProgram#hostClass), on the UI thread: works in the
 * workbench window as a user does. It opens the development perspective (whose Data menu the
 * program contributes), selects a project in the Package Explorer, clicks a Data menu item, and
 * then works in the windows the program opens (named by their class): types into their fields,
 * picks combo items, checks table items, edits table cells, clicks buttons and links. Clicks run
 * later on the UI thread, as the dialogs they open are modal; tests wait for the window they expect.
 */
public final class ServicesHost
{
	private static final String DEVELOPMENT = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development"; //$NON-NLS-1$

	private ServicesHost()
	{
	}

	/**
	 * A Flex web application project of the server type (none, PHP, ColdFusion, J2EE) at the
	 * location (null: in the workspace), on the server's root folder, URL and context root, with the
	 * server's features (4 BlazeDS, 6 LCDS, 8 ColdFusion remoting).
	 */
	public static IProject project(String name, String serverType, String location, String serverRoot, String rootUrl, String contextRoot,
			int features) throws Exception
	{
		IProject existing = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (existing.exists())
			return existing;
		if (serverType == null)
		{
			existing.create(null);
			existing.open(null);
			return existing;
		}
		FlexServerType type = "PHP".equals(serverType) ? FlexServerType.PHP_SERVER //$NON-NLS-1$
				: "ColdFusion".equals(serverType) ? FlexServerType.CF_SERVER //$NON-NLS-1$
				: "J2EE".equals(serverType) ? FlexServerType.J2EE_SERVER : FlexServerType.NO_SERVER; //$NON-NLS-1$
		IMutableFlexProjectSettings settings = FlexProjectManager.createFlexProjectDescription(name, location == null ? null : new Path(location), false, type);
		if (serverRoot != null)
		{
			settings.setServerFeatures(features);
			settings.setServerRoot(new Path(serverRoot));
			settings.setServerRootURL(new java.net.URL(rootUrl));
			settings.setServerContextRoot(contextRoot);
		}
		return FlexProjectManager.createFlexProject(settings, false, new NullProgressMonitor()).getProject();
	}

	/**
	 * Window > Open Perspective > the development perspective, its Data/Services view shown, and the
	 * project selected in its Package Explorer (null: none, as the Package Explorer shows no
	 * project selected); the project the program's data services then work on.
	 */
	public static String selectProject(IProject project) throws Exception
	{
		// the program's UI plug-in closes the window's perspectives when it starts (refused licence)
		UIPlugin.getDefault();
		settle();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(DEVELOPMENT, window);
		// the window the user works in is the active one (the virtual display has no window manager)
		window.getShell().forceActive();
		page.showView("com.adobe.flexbuilder.dcrad.views.DataServicesView"); //$NON-NLS-1$
		IViewPart explorer = page.showView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
		page.activate(explorer);
		((FlexPackageExplorer) explorer).getViewer().setSelection(project == null ? StructuredSelection.EMPTY : new StructuredSelection(project), true);
		settle();
		IActionScriptProject active = ServicesManager.getInstance().getActiveProject();
		return active == null ? null : active.getProject().getName();
	}

	private static void settle()
	{
		while (Display.getCurrent().readAndDispatch())
		{
			// run what is pending
		}
	}

	/** Clicks the item (its action id) of the window's Data menu, later. */
	public static void clickDataMenu(String id)
	{
		WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		IMenuManager data = null;
		for (IContributionItem item : window.getMenuBarManager().getItems())
		{
			IContributionItem inner = item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
			if (item.isVisible() && inner instanceof IMenuManager && "com.adobe.flexbuilder.dcrad.menus.data".equals(inner.getId())) //$NON-NLS-1$
				data = (IMenuManager) inner;
		}
		if (data == null)
			throw new IllegalStateException("the window shows no Data menu"); //$NON-NLS-1$
		for (IContributionItem item : data.getItems())
		{
			IContributionItem inner = item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
			if (item.isVisible() && inner instanceof ActionContributionItem && id.equals(inner.getId()))
			{
				IAction action = ((ActionContributionItem) inner).getAction();
				Display.getCurrent().asyncExec(() -> action.runWithEvent(new Event()));
				return;
			}
		}
		throw new IllegalArgumentException("no Data menu item " + id); //$NON-NLS-1$
	}

	/** The windows (their classes' simple names) of the visible shells other than the workbench window's. */
	public static List<String> windows()
	{
		List<String> names = new ArrayList<String>();
		for (Shell s : shells())
			names.add(name(s.getData()));
		return names;
	}

	private static String name(Object window)
	{
		String name = window.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static List<Shell> shells()
	{
		List<Shell> shells = new ArrayList<Shell>();
		Shell workbench = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		for (Shell s : Display.getCurrent().getShells())
			if (s != workbench && !s.isDisposed() && s.isVisible() && s.getData() != null)
				shells.add(s);
		return shells;
	}

	private static Shell shell(String window)
	{
		Shell found = null;
		for (Shell s : shells())
			if (name(s.getData()).equals(window))
				found = s;
		if (found == null)
			throw new IllegalStateException(window + " is not open, " + windows()); //$NON-NLS-1$
		return found;
	}

	/**
	 * What the window shows: its title, the current wizard page's class, message and error, the
	 * texts of its labels, links, texts, buttons and combos, its table rows ("a|b", " [x]" when
	 * checked) and, for a message dialog with details, their text.
	 */
	public static List<String> texts(String window) throws Exception
	{
		Shell shell = shell(window);
		List<String> texts = new ArrayList<String>();
		texts.add(shell.getText());
		if (shell.getData() instanceof WizardDialog)
		{
			DialogPage page = (DialogPage) ((WizardDialog) shell.getData()).getCurrentPage();
			texts.add(page.getClass().getSimpleName());
			texts.add("message: " + page.getMessage()); //$NON-NLS-1$
			texts.add("error: " + (page.getErrorMessage() != null ? page.getErrorMessage() //$NON-NLS-1$
					: page.getMessageType() == IMessageProvider.ERROR ? page.getMessage() : null));
		}
		texts(shell, texts);
		for (Class<?> c = shell.getData().getClass(); c != Object.class; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals("htmlText")) //$NON-NLS-1$
				{
					f.setAccessible(true);
					texts.add(String.valueOf(f.get(shell.getData())));
				}
		return texts;
	}

	private static void texts(Control control, List<String> texts)
	{
		if (!control.isVisible())
			return;
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		else if (control instanceof CLabel)
			texts.add(((CLabel) control).getText());
		else if (control instanceof Link)
			texts.add(((Link) control).getText());
		else if (control instanceof Text)
			texts.add(((Text) control).getText());
		else if (control instanceof Button)
			texts.add(((Button) control).getText());
		else if (control instanceof Combo)
			texts.add(((Combo) control).getText());
		else if (control instanceof Table)
			for (TableItem item : ((Table) control).getItems())
			{
				StringBuilder row = new StringBuilder(item.getText(0));
				for (int i = 1; i < ((Table) control).getColumnCount(); i++)
					row.append('|').append(item.getText(i));
				texts.add(row + (item.getChecked() ? " [x]" : "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts(child, texts);
	}

	/** The object a field path ("a.b") names in the window, or in its wizard's current page. */
	private static Object field(String window, String path) throws Exception
	{
		Object target = shell(window).getData();
		for (String name : path.split("\\.")) //$NON-NLS-1$
		{
			Object found = field(target, name);
			if (found == NONE && target instanceof WizardDialog)
				found = field(((WizardDialog) target).getCurrentPage(), name);
			if (found == NONE)
				throw new NoSuchFieldException(name + " in " + target.getClass().getName()); //$NON-NLS-1$
			target = found;
		}
		return target;
	}

	private static final Object NONE = new Object();

	private static Object field(Object target, String name) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f.get(target);
				}
		return NONE;
	}

	/**
	 * Works the window's control (a field path) as the user does: types the value into a text (a
	 * key released after it), picks the combo's item, clicks the button or link (later).
	 */
	public static void set(String window, String path, String value) throws Exception
	{
		Object control = field(window, path);
		if (control instanceof Text)
		{
			((Text) control).setText(value);
			((Text) control).notifyListeners(SWT.KeyUp, new Event());
		}
		else if (control instanceof Combo)
		{
			Combo combo = (Combo) control;
			int index = combo.indexOf(value);
			if (index < 0 || !combo.isEnabled())
				throw new IllegalArgumentException(value + " not offered in " + java.util.Arrays.asList(combo.getItems())); //$NON-NLS-1$
			combo.select(index);
			combo.notifyListeners(SWT.Selection, new Event());
		}
		else if (control instanceof Button)
			click((Button) control);
		else
			Display.getCurrent().asyncExec(() -> ((Control) control).notifyListeners(SWT.Selection, new Event()));
	}

	/** The texts a combo (a field path of the window) offers, or what a text field holds. */
	public static List<String> items(String window, String path) throws Exception
	{
		Object control = field(window, path);
		return control instanceof Combo ? java.util.Arrays.asList(((Combo) control).getItems()) : List.of(((Text) control).getText());
	}

	/** Clicks the window's visible button of that label (its mnemonic aside), later; it must be enabled. */
	public static void press(String window, String label) throws Exception
	{
		for (Button b : controls(shell(window), Button.class, new ArrayList<Button>()))
			if (b.getText().replace("&", "").equals(label)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (!b.isEnabled())
					throw new IllegalStateException(label + " is disabled in " + texts(window)); //$NON-NLS-1$
				click(b);
				return;
			}
		throw new IllegalArgumentException(label + " in " + window); //$NON-NLS-1$
	}

	private static void click(Button b)
	{
		Display.getCurrent().asyncExec(() -> {
			if ((b.getStyle() & SWT.RADIO) != 0)
				for (Control sibling : b.getParent().getChildren())
					if (sibling != b && sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0 && ((Button) sibling).getSelection())
					{
						((Button) sibling).setSelection(false);
						sibling.notifyListeners(SWT.Selection, new Event());
					}
			if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
				b.setSelection((b.getStyle() & SWT.RADIO) != 0 || !b.getSelection());
			b.notifyListeners(SWT.Selection, new Event());
		});
	}

	private static <T extends Control> List<T> controls(Control control, Class<T> type, List<T> found)
	{
		if (type.isInstance(control) && control.isVisible())
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				controls(child, type, found);
		return found;
	}

	/** Closes the open windows, the newest first (what a failed test left open). */
	public static void closeWindows()
	{
		List<Shell> open = shells();
		for (int i = open.size() - 1; i >= 0; i--)
			open.get(i).close();
	}

	/** Clicks the window's visible link of that index (from 0), later. */
	public static void clickLink(String window, int index)
	{
		Link link = controls(shell(window), Link.class, new ArrayList<Link>()).get(index);
		Display.getCurrent().asyncExec(() -> link.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Answers the platform's secure storage prompts as a user does on its first use (a new master
	 * password, typed twice; no password recovery questions); false when none is open.
	 */
	public static boolean answerSecureStorage(String password) throws Exception
	{
		Shell shell = null;
		for (Shell s : shells())
			if (s.getData().getClass().getName().startsWith("org.eclipse.equinox.internal.security") //$NON-NLS-1$
					|| s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog && s.getText().contains("Secure Storage")) //$NON-NLS-1$
				shell = s;
		if (shell == null)
			return false;
		List<Text> fields = controls(shell, Text.class, new ArrayList<Text>());
		for (Text t : fields)
			t.setText(password);
		for (Button b : controls(shell, Button.class, new ArrayList<Button>()))
			if (b.getText().replace("&", "").equals(fields.isEmpty() ? "No" : "OK")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				click(b);
		return true;
	}

	/** Checks (or unchecks) the item whose first column starts with the text in the window's visible tables. */
	public static void check(String window, String item)
	{
		for (Table t : controls(shell(window), Table.class, new ArrayList<Table>()))
			for (TableItem i : t.getItems())
				if (i.getText(0).startsWith(item))
				{
					i.setChecked(!i.getChecked());
					Event e = new Event();
					e.item = i;
					e.detail = SWT.CHECK;
					t.notifyListeners(SWT.Selection, e);
					return;
				}
		throw new IllegalArgumentException(item + " in " + window); //$NON-NLS-1$
	}

	/**
	 * Types the text into the cell (row, column) of the table viewer (a field path): its cell
	 * editor opened on the cell, the text typed, Enter pressed.
	 */
	public static void edit(String window, String viewer, int row, int column, String value) throws Exception
	{
		TableViewer v = (TableViewer) field(window, viewer);
		v.editElement(v.getElementAt(row), column);
		if (!v.getCellEditors()[column].isActivated())
			throw new IllegalStateException("no cell editor on " + row + "," + column); //$NON-NLS-1$ //$NON-NLS-2$
		Text text = (Text) v.getCellEditors()[column].getControl();
		text.setText(value);
		// Enter in a single-line text is its default selection
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Selects the row of the table viewer (a field path), as a click on it does. */
	public static void select(String window, String viewer, int row) throws Exception
	{
		TableViewer v = (TableViewer) field(window, viewer);
		v.setSelection(new StructuredSelection(v.getElementAt(row)), true);
	}

	/** The service types the connect wizard's first page offers. */
	public static List<String> offeredServiceTypes()
	{
		List<String> types = new ArrayList<String>();
		for (GalleryItem group : mainPage().gallery.getItems())
			for (GalleryItem item : group.getItems())
				types.add(item.getText());
		return types;
	}

	private static DataServicesMainPage mainPage()
	{
		return (DataServicesMainPage) ((WizardDialog) shell("ServiceWizardDialog").getData()).getCurrentPage(); //$NON-NLS-1$
	}

	/** Clicks the service type in the connect wizard's gallery. */
	public static void chooseServiceType(String type)
	{
		for (GalleryItem group : mainPage().gallery.getItems())
			for (GalleryItem item : group.getItems())
				if (item.getText().equals(type))
				{
					mainPage().gallery.setSelection(new GalleryItem[] { item });
					Event e = new Event();
					e.item = item;
					mainPage().gallery.notifyListeners(SWT.Selection, e);
					return;
				}
		throw new IllegalArgumentException(type);
	}

	/**
	 * Data/Services view: selects the service's node and clicks Properties in its context menu
	 * (later, as the wizard it opens is modal).
	 */
	public static void showServiceProperties(String service) throws Exception
	{
		ServiceExplorerView view = (ServiceExplorerView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.showView(ServiceExplorerView.VIEW_ID);
		settle();
		TreeViewer tree = view.getTreeViewer();
		for (Object node : ((ITreeContentProvider) tree.getContentProvider()).getElements(tree.getInput()))
			if (node instanceof IFlexServiceNode && ((IFlexServiceNode) node).getService().getName().equals(service))
			{
				tree.setSelection(new StructuredSelection(node), true);
				IAction properties = (IAction) field(view, "fPropertiesAction"); //$NON-NLS-1$
				Display.getCurrent().asyncExec(properties::run);
				return;
			}
		throw new IllegalArgumentException(service + " in the Data/Services view"); //$NON-NLS-1$
	}

	/** The project's connected services: name -> server type, operation names and types with their properties. */
	public static Map<String, String> services(IProject project)
	{
		IActionScriptProject as = FlexProjectManager.getActionScriptOrFlexProject(project);
		Map<String, String> found = new TreeMap<String, String>();
		for (IFlexService s : ServicesManager.getInstance().getServices(as))
		{
			TreeSet<String> ops = new TreeSet<String>();
			for (IFlexServiceOperation op : s.getOperations())
				ops.add(op.getName());
			TreeSet<String> types = new TreeSet<String>();
			for (IComplexType t : s.getTypes())
				types.add(t.getName() + new TreeSet<String>(t.getPropertyMap().keySet()));
			found.put(s.getName(), s.getServerType() + " " + s.getServiceType() + " " + ops + " " + types); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return found;
	}
}
