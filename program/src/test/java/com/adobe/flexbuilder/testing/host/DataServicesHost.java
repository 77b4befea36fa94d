package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs inside the program's runtime (see RunningProgram#hostClass), on the UI thread: makes the
 * project active in the program's service manager (as selecting it in a navigator does), types a
 * connected HTTP service's operations, opens the Data/Services view, selects its tree items and runs its commands. Tests reach it through
 * dcrad.DataServicesTestSupport.
 */
public final class DataServicesHost
{
	private DataServicesHost()
	{
	}

	public static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static IActionScriptProject activate(IProject project)
	{
		IActionScriptProject as = FlexProjectManager.getActionScriptOrFlexProject(project);
		ServicesManager.getInstance().setActiveProject(as);
		return as;
	}

	/**
	 * The project's "BookService" (HTTP) given its type Book {id:int, title:String} as return type of
	 * getBooks, getBooksPaged (Book[]) and getBook, as configuring their return types does.
	 */
	public static IFlexService typeBookService(IProject project) throws Exception
	{
		IActionScriptProject as = activate(project);
		String fml = ServicesManager.getInstance().getFMLFile(as).getLocation().toString();
		IFlexService service = ServicesManager.getInstance().getService(as, "BookService"); //$NON-NLS-1$
		IComplexEntityType book = ServicesFactory.newComplexEntityType("Book", project, fml); //$NON-NLS-1$
		book.addDataProperty("id", "integer", false); //$NON-NLS-1$ //$NON-NLS-2$
		book.addDataProperty("title", "string", false); //$NON-NLS-1$ //$NON-NLS-2$
		service.addType(book);
		service.getOperationByName("getBooks").setReturnType(new OperationTypeInfo("Book", true), book); //$NON-NLS-1$ //$NON-NLS-2$
		service.getOperationByName("getBooksPaged").setReturnType(new OperationTypeInfo("Book", true), book); //$NON-NLS-1$ //$NON-NLS-2$
		service.getOperationByName("getBook").setReturnType(new OperationTypeInfo("Book", false), book); //$NON-NLS-1$ //$NON-NLS-2$
		ServicesManager.getInstance().updateService(service);
		return ServicesManager.getInstance().getService(as, "BookService"); //$NON-NLS-1$
	}

	public static ServiceExplorerView showView() throws Exception
	{
		return (ServiceExplorerView) page().showView(ServiceExplorerView.VIEW_ID);
	}

	/** The labels of the view's tree, all expanded, depth first, indented by two spaces a level. */
	public static List<String> tree() throws Exception
	{
		ServiceExplorerView view = showView();
		view.getTreeViewer().expandAll();
		List<String> labels = new ArrayList<String>();
		for (TreeItem item : view.getTreeViewer().getTree().getItems())
			collect(item, "", labels); //$NON-NLS-1$
		if (labels.isEmpty())
		{
			// what the view shows instead of the tree
			Control top = ((org.eclipse.swt.custom.StackLayout) field(view, "fStackLayout")).topControl; //$NON-NLS-1$
			if (top != null)
				texts(top, labels);
			labels.add(0, "no tree:"); //$NON-NLS-1$
		}
		return labels;
	}

	private static void collect(TreeItem item, String indent, List<String> labels)
	{
		labels.add(indent + item.getText());
		for (TreeItem child : item.getItems())
			collect(child, indent + "  ", labels); //$NON-NLS-1$
	}

	/** Selects the tree items whose labels start with the given texts (the path of one item). */
	public static Object select(String... path) throws Exception
	{
		ServiceExplorerView view = showView();
		view.getTreeViewer().expandAll();
		TreeItem[] items = view.getTreeViewer().getTree().getItems();
		TreeItem found = null;
		for (String label : path)
		{
			found = null;
			String name = label.replace("(", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (TreeItem item : items)
			{
				String text = item.getText();
				if (found == null && (text.equals(name) || text.startsWith(name + "(") || text.startsWith(name + " ") || text.startsWith(name + ":") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| (!label.endsWith("(") && text.startsWith(label)))) //$NON-NLS-1$
					found = item;
			}
			if (found == null)
				throw new IllegalArgumentException(label);
			items = found.getItems();
		}
		view.getTreeViewer().setSelection(new StructuredSelection(found.getData()), true);
		return found.getData();
	}

	/** Runs a command of the program as the menu or key binding does. */
	public static Object command(String id) throws Exception
	{
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		return handlers.executeCommand(id, null);
	}

	public static IViewPart findView(String id)
	{
		return page().findView(id);
	}

	/** Runs the action of the view (its field) later, as a click does: dialogs it opens stay open. */
	public static void runActionLater(String field) throws Exception
	{
		java.lang.reflect.Field f = ServiceExplorerView.class.getDeclaredField(field);
		f.setAccessible(true);
		org.eclipse.jface.action.IAction action = (org.eclipse.jface.action.IAction) f.get(showView());
		PlatformUI.getWorkbench().getDisplay().asyncExec(action::run);
	}

	/** Runs the command later (see command): dialogs it opens stay open. */
	public static void commandLater(String id)
	{
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try
			{
				command(id);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	/** The open dialog's shell (not the workbench window's), else null. */
	public static Shell dialog()
	{
		Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		if (shell == null || shell == workbench)
		{
			// without a window manager no shell may be active once a progress dialog closed (or the
			// workbench window is, after a late forceActive): the newest open shell is the one in front
			shell = null;
			for (Shell s : PlatformUI.getWorkbench().getDisplay().getShells())
				if (s.isVisible() && s != workbench)
					shell = s;
		}
		return shell == null || shell == workbench ? null : shell;
	}

	/** The texts of the open dialog's controls (labels, texts, buttons, table items...), depth first. */
	public static List<String> dialogTexts()
	{
		List<String> texts = new ArrayList<String>();
		Shell shell = dialog();
		if (shell != null)
		{
			texts.add(shell.getText());
			texts(shell, texts);
		}
		return texts;
	}

	private static void texts(Control control, List<String> texts)
	{
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		else if (control instanceof org.eclipse.swt.widgets.Link)
			texts.add(((org.eclipse.swt.widgets.Link) control).getText());
		else if (control instanceof Text)
			texts.add(((Text) control).getText());
		else if (control instanceof Button)
			texts.add(((Button) control).getText());
		else if (control instanceof Combo)
			texts.add(((Combo) control).getText());
		else if (control instanceof Table)
			for (TableItem item : ((Table) control).getItems())
				texts.add(item.getText(0) + (((Table) control).getColumnCount() > 1 ? "|" + item.getText(1) : "") + (item.getChecked() ? " [x]" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts(child, texts);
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

	/** Presses the visible button of the open dialog with the label (mnemonics left out). */
	public static void press(String label)
	{
		for (Button b : controls(dialog(), Button.class, new ArrayList<Button>()))
			if (b.getText().replace("&", "").equals(label)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
					b.setSelection(!b.getSelection());
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new IllegalArgumentException(label + " in " + dialogTexts()); //$NON-NLS-1$
	}

	/** Checks the item whose first column starts with the text, in the visible tables of the dialog. */
	public static void check(String item)
	{
		for (Table t : controls(dialog(), Table.class, new ArrayList<Table>()))
			for (TableItem i : t.getItems())
				if (i.getText(0).startsWith(item))
				{
					i.setChecked(true);
					Event e = new Event();
					e.item = i;
					e.detail = SWT.CHECK;
					t.notifyListeners(SWT.Selection, e);
					return;
				}
		throw new IllegalArgumentException(item + " in " + dialogTexts()); //$NON-NLS-1$
	}

	/** The window (dialog or wizard dialog) of the open dialog, else null. */
	public static Object window()
	{
		Shell shell = dialog();
		return shell == null ? null : shell.getData();
	}

	/** A field of the object (declared on its class or a superclass), read as the program holds it. */
	public static Object field(Object target, String name) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f.get(target);
				}
		throw new NoSuchFieldException(name);
	}

	/** Clicks the button (a field of a view or dialog) as the user does. */
	public static void click(Object target, String buttonField) throws Exception
	{
		Button b = (Button) field(target, buttonField);
		if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the button (a field of the view) later, as a click does: dialogs it opens stay open. */
	public static void clickLater(String viewId, String buttonField) throws Exception
	{
		Object view = findView(viewId);
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try
			{
				click(view, buttonField);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	/** The Test Operation view: its operation's arguments given the values, then Test clicked. */
	public static void testOperation(String... values) throws Exception
	{
		Object view = findView("com.adobe.flexbuilder.dcrad.views.TestOperationView"); //$NON-NLS-1$
		com.adobe.flexbuilder.dcrad.ui.wizard.testui.ITestuiModel model = (com.adobe.flexbuilder.dcrad.ui.wizard.testui.ITestuiModel) field(view, "fModel"); //$NON-NLS-1$
		int i = 0;
		for (com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo arg : model.getArguments())
			model.setArgumentValue(arg, values[i++]);
		// the window the user clicks in is the active one (Xvfb has no window manager to make it so)
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
		click(view, "fInvokeButton"); //$NON-NLS-1$
	}

	/** Loads a PHP service "ProductService" into the project's services (as reading its fml does). */
	public static void loadPhpService(IProject project) throws Exception
	{
		IActionScriptProject as = activate(project);
		IFlexService php = ServicesFactory.newFlexService("ProductService", ServicesFactory.newFlexServiceConfig(), project, "/tmp/m.fml"); //$NON-NLS-1$ //$NON-NLS-2$
		php.setServerType("PHP"); //$NON-NLS-1$
		ServicesManager.getInstance().load(java.util.Collections.singletonList(php), as);
	}

	/** Asks the validation command whether the server type may change, as the server property page does. */
	public static Object validateServerChange(String serverType, boolean lcds) throws Exception
	{
		org.eclipse.ui.commands.ICommandService commands = PlatformUI.getWorkbench().getService(org.eclipse.ui.commands.ICommandService.class);
		org.eclipse.core.commands.Command command = commands.getCommand("com.adobe.flexbuilder.dcrad.ValidateDCDServices"); //$NON-NLS-1$
		org.eclipse.core.commands.Parameterization server = new org.eclipse.core.commands.Parameterization(
				command.getParameter("com.adobe.flexbuilder.dcrad.FlexServerType"), serverType); //$NON-NLS-1$
		org.eclipse.core.commands.Parameterization hasLcds = new org.eclipse.core.commands.Parameterization(
				command.getParameter("com.adobe.flexbuilder.dcrad.HasLCDS"), Boolean.toString(lcds)); //$NON-NLS-1$
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		return handlers.executeCommand(new org.eclipse.core.commands.ParameterizedCommand(command,
				new org.eclipse.core.commands.Parameterization[] { server, hasLcds }), null);
	}

	/** Opens the preference dialog on the page later (it is modal), as Window > Preferences does. */
	public static void openPreferencesLater(String pageId)
	{
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> org.eclipse.ui.dialogs.PreferencesUtil
				.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null).open());
	}

	/** A preference of the plug-in's store ("dcrad") or of the project core's preferences ("project"). */
	public static String preference(String store, String key)
	{
		if (store.equals("dcrad")) //$NON-NLS-1$
			return com.adobe.flexbuilder.dcrad.DCRADPlugin.getDefault().getPreferenceStore().getString(key);
		return com.adobe.flexbuilder.project.internal.FlexProjectCore.getDefault().getPluginPreferences().getString(key);
	}

	/** A Flex web application project on the default SDK, without its main application file. */
	public static IProject flexProject(String name) throws Exception
	{
		IProject existing = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (existing.exists())
			return existing;
		com.adobe.flexbuilder.project.IMutableFlexProjectSettings settings = FlexProjectManager.createFlexProjectDescription(name,
				com.adobe.flexbuilder.project.actionscript.ActionScriptCore.getDefaultProjectLocation(name), false,
				com.adobe.flexbuilder.project.FlexServerType.NO_SERVER);
		return FlexProjectManager.createFlexProject(settings, false, new org.eclipse.core.runtime.NullProgressMonitor()).getProject();
	}

	/** Runs the Data menu's action (an action delegate of the program) later, as a menu click does. */
	public static void menuActionLater(String className) throws Exception
	{
		org.eclipse.ui.IWorkbenchWindowActionDelegate delegate = (org.eclipse.ui.IWorkbenchWindowActionDelegate) Class.forName(className).getConstructor().newInstance();
		delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> delegate.run(new org.eclipse.jface.action.Action() { }));
	}

	/** In the open Configure Input Types dialog: gives the argument the type, as picking it in the table does. */
	public static void chooseArgumentType(String argument, String type) throws Exception
	{
		Object dialog = window();
		int index = java.util.Arrays.asList((String[]) field(dialog, "_dataTypes")).indexOf(type); //$NON-NLS-1$
		org.eclipse.jface.viewers.TableViewer viewer = (org.eclipse.jface.viewers.TableViewer) field(dialog, "argsTableViewer"); //$NON-NLS-1$
		for (TableItem item : viewer.getTable().getItems())
			if (item.getText(0).equals(argument))
				viewer.getCellModifier().modify(item, (String) viewer.getColumnProperties()[1], Integer.valueOf(index));
	}

	/** "name(arg:Type, ...):ReturnType[]" of the active project's operation, plus " paged" when paging is on. */
	public static String operation(String service, String name)
	{
		com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation op = ServicesManager.getInstance().getService(service).getOperationByName(name);
		StringBuilder b = new StringBuilder(name).append('(');
		if (op.getInputTypes() != null)
			for (java.util.Map.Entry<OperationTypeInfo, com.adobe.flexbuilder.DCDService.core.IDataType> e : op.getInputTypes().entrySet())
				b.append(b.charAt(b.length() - 1) == '(' ? "" : ", ").append(e.getKey().getName()).append(':').append(e.getValue().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("):").append(op.getReturnType() == null ? "void" : op.getReturnType().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		if (op.getReturnTypeInfo() != null && op.getReturnTypeInfo().getIsArray())
			b.append("[]"); //$NON-NLS-1$
		if (op.getReturnType() instanceof com.adobe.flexbuilder.DCDService.core.IComplexType && ((com.adobe.flexbuilder.DCDService.core.IComplexType) op.getReturnType()).getIsPagingEnabled(op))
			b.append(" paged"); //$NON-NLS-1$
		return b.toString();
	}

	private static <T extends Control> T after(String text, Class<T> type)
	{
		List<Control> all = controls(dialog(), Control.class, new ArrayList<Control>());
		boolean seen = false;
		for (Control c : all)
		{
			if (seen && type.isInstance(c))
				return type.cast(c);
			String t = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText() : null;
			seen |= text.equals(t);
		}
		throw new IllegalArgumentException(text + " in " + dialogTexts()); //$NON-NLS-1$
	}

	/** Types the value into the first text field after the label (or button) with the text. */
	public static void typeAfter(String text, String value)
	{
		Text field = after(text, Text.class);
		field.setText(value);
		field.notifyListeners(SWT.Modify, new Event());
	}

	/** Picks the item in the first combo box after the label (or button) with the text. */
	public static void chooseAfter(String text, String item)
	{
		Combo combo = after(text, Combo.class);
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(item) || items[i].startsWith(item + "(")) //$NON-NLS-1$
			{
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new IllegalArgumentException(item + " not in " + java.util.Arrays.asList(items)); //$NON-NLS-1$
	}

	/** "managed=.. info={..}" of the active project's data type. */
	public static String dataType(String name)
	{
		com.adobe.flexbuilder.DCDService.core.IComplexType type = ServicesManager.getInstance().getType(name);
		return "managed=" + type.getIsManaged() + " info=" + type.getDataManagementInfo(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The classes of the processors the MXML editor's content assist factories make for the content type. */
	public static List<String> contentAssistProcessors(String contentType)
	{
		List<String> names = new ArrayList<String>();
		for (com.adobe.flexide.editorcore.extensions.IContentAssistProcessorFactory f : com.adobe.flexbuilder.mxml.editor.MXMLExtensionPointManager.getInstance().getFactories())
			if (java.util.Arrays.asList(f.getContentTypes()).contains(contentType))
				names.add(f.create().getClass().getName());
		return names;
	}

	/** The rows (all columns) of the Test Operation view's response tree, expanded. */
	public static List<String> responseTree() throws Exception
	{
		org.eclipse.jface.viewers.TreeViewer viewer = (org.eclipse.jface.viewers.TreeViewer) field(findView("com.adobe.flexbuilder.dcrad.views.TestOperationView"), "fResponseTreeViewer"); //$NON-NLS-1$ //$NON-NLS-2$
		viewer.expandAll();
		List<String> rows = new ArrayList<String>();
		for (TreeItem item : viewer.getTree().getItems())
			rows(item, rows, viewer.getTree().getColumnCount());
		return rows;
	}

	private static void rows(TreeItem item, List<String> rows, int columns)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Math.max(1, columns); i++)
			b.append(i == 0 ? "" : "|").append(item.getText(i)); //$NON-NLS-1$ //$NON-NLS-2$
		rows.add(b.toString());
		for (TreeItem child : item.getItems())
			rows(child, rows, columns);
	}

	/** Writes the MXML file and opens it in the program's MXML editor, as a double-click does; the editor's class. */
	public static String openMxml(IProject project, String path, String text) throws Exception
	{
		org.eclipse.core.resources.IFile file = project.getFile(path);
		java.io.InputStream in = new java.io.ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
		{
			if (!file.getParent().exists())
				((org.eclipse.core.resources.IFolder) file.getParent()).create(true, true, null);
			file.create(in, true, null);
		}
		return org.eclipse.ui.ide.IDE.openEditor(page(), file, "com.adobe.flexbuilder.editors.mxml.MXMLEditor", true).getClass().getName(); //$NON-NLS-1$
	}

	/** The text of the active editor's MXML document (null when no Flex editor is active). */
	public static String editorText()
	{
		org.eclipse.jface.text.IDocument doc = com.adobe.flexide.editorcore.EditorUtility.getActiveDocument();
		return doc == null ? null : doc.get();
	}

	/**
	 * Starts the program's UI plug-in as working in the window does: its licence check runs (and
	 * refuses, closing the window's perspectives); the user opens a perspective again. The product
	 * action indicator the check left.
	 */
	public static int startUiPlugin() throws Exception
	{
		com.adobe.flexbuilder.ui.UIPlugin.getDefault();
		org.eclipse.ui.IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		if (window.getActivePage() == null)
			window.openPage("org.eclipse.ui.resourcePerspective", org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot()); //$NON-NLS-1$
		window.getShell().forceActive();
		return com.adobe.flexbuilder.project.asn.ASNBridge.getDefault().getProductActionIndicator();
	}

	public static void closeEditors()
	{
		page().closeAllEditors(false);
	}
}
