package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.ui.wizard.DataServicesMainPage;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.services.CFService.DbTableColumn;
import com.adobe.flexbuilder.services.CFService.GenerateTemplateCode;
import com.adobe.flexbuilder.services.CFService.ServerCodeGenModel;
import com.adobe.flexbuilder.services.webservice.WEBServiceIntrospector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Runs inside the program's runtime (see RunningProgram#hostClass): runs the Data menu's actions
 * as the workbench runs an action set's action (its delegate from the org.eclipse.ui.actionSets
 * registration, on the UI thread later, so that the dialogs it opens stay open), reads and drives
 * the connect wizard, and introspects a WSDL as the web service wizard does.
 */
public final class ServicesHost
{
	private ServicesHost()
	{
	}

	/** Makes the project (null: none) the active one of the data-service views (as selecting it does). */
	public static void activate(IProject project)
	{
		ServicesManager.getInstance().setActiveProject(project == null ? null : FlexProjectManager.getActionScriptOrFlexProject(project));
	}

	/** Clicks the Data menu's action of that id (e.g. ...actions.connectToDataService). */
	public static void runDataMenuAction(String id) throws Exception
	{
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) //$NON-NLS-1$
			for (IConfigurationElement action : set.getChildren("action")) //$NON-NLS-1$
				if (id.equals(action.getAttribute("id"))) //$NON-NLS-1$
				{
					IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) action.createExecutableExtension("class"); //$NON-NLS-1$
					delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					Action proxy = new Action(action.getAttribute("label")) //$NON-NLS-1$
					{
					};
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> delegate.run(proxy));
					return;
				}
		throw new IllegalArgumentException("no Data menu action " + id); //$NON-NLS-1$
	}

	/** The open dialog's shell (not the workbench window's), else null. */
	public static Shell dialog()
	{
		Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		if (shell == null || shell == workbench)
		{
			// without a window manager the dialog need not be the active shell: the newest open one is in front
			shell = null;
			for (Shell s : PlatformUI.getWorkbench().getDisplay().getShells())
				if (s.isVisible() && s != workbench)
					shell = s;
		}
		return shell;
	}

	/** The open dialog's title and label texts. */
	public static List<String> dialogTexts()
	{
		List<String> texts = new ArrayList<String>();
		Shell shell = dialog();
		if (shell != null)
		{
			texts.add(shell.getText());
			labels(shell, texts);
		}
		return texts;
	}

	private static void labels(Control c, List<String> texts)
	{
		if (c instanceof Label)
			texts.add(((Label) c).getText());
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				labels(child, texts);
	}

	public static void closeDialog()
	{
		dialog().close();
	}

	private static WizardDialog wizardDialog()
	{
		return (WizardDialog) dialog().getData();
	}

	/** The service types the open connect wizard's first page offers (its gallery). */
	public static List<String> offeredServiceTypes()
	{
		DataServicesMainPage page = (DataServicesMainPage) wizardDialog().getCurrentPage();
		List<String> types = new ArrayList<String>();
		for (GalleryItem group : page.gallery.getItems())
			for (GalleryItem item : group.getItems())
				types.add(item.getText());
		return types;
	}

	/** Picks the service type in the gallery and goes to its wizard (as a double-click does); the page's class. */
	public static String chooseServiceType(String type)
	{
		DataServicesMainPage page = (DataServicesMainPage) wizardDialog().getCurrentPage();
		for (GalleryItem group : page.gallery.getItems())
			for (GalleryItem item : group.getItems())
				if (item.getText().equals(type))
				{
					page.gallery.setSelection(new GalleryItem[] { item });
					wizardDialog().showPage(page.getNextPage());
					return wizardDialog().getCurrentPage().getClass().getSimpleName();
				}
		throw new IllegalArgumentException(type);
	}

	/** Types into the text field (a field of the current page) as the user does. */
	public static void typeInto(String field, String text) throws Exception
	{
		Object page = wizardDialog().getCurrentPage();
		for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(field))
				{
					f.setAccessible(true);
					((Text) f.get(page)).setText(text);
					return;
				}
		throw new NoSuchFieldException(field);
	}

	/** The current page's error (its error message, or its message shown as an error), else null. */
	public static String pageError()
	{
		org.eclipse.jface.dialogs.DialogPage page = (org.eclipse.jface.dialogs.DialogPage) wizardDialog().getCurrentPage();
		if (page.getErrorMessage() != null)
			return page.getErrorMessage();
		return page.getMessageType() == org.eclipse.jface.dialogs.IMessageProvider.ERROR ? page.getMessage() : null;
	}

	/** What the last {@link #openConnectWizard} returned when its dialog closed (null until then). */
	public static volatile String connected;

	/**
	 * Opens the connect wizard for the project folder as the Data menu's launcher does
	 * (ServiceWizard.createService with the project's settings, its services and types, the help
	 * ids), on the UI thread later so that the modal dialog stays open; when it closes,
	 * {@link #connected} tells what it created.
	 */
	public static void openConnectWizard(String name, String folder)
	{
		java.util.HashMap<com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams, String> settings = new java.util.HashMap<com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams, String>();
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.PROJECT_NAME, name);
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.PROJECT_LOCATION, folder);
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.OUTPUT_FOLDER, "bin-debug"); //$NON-NLS-1$
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, folder + "/bin-debug"); //$NON-NLS-1$
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.MODEL_FILE_LOCATION, folder + "/.model/" + name + ".fml"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.DCDSERVER_TYPE, ""); //$NON-NLS-1$
		open(settings);
	}

	/**
	 * J122/J123: the connect wizard of a PHP project (folder webRoot/name, output folder bin-debug
	 * in it) on the web server that serves webRoot at rootUrl.
	 */
	public static void openPhpConnectWizard(String name, String webRoot, String rootUrl)
	{
		phpServer = new String[] { webRoot, rootUrl };
		openConnectWizard(name, webRoot + "/" + name); //$NON-NLS-1$
	}

	private static void open(java.util.HashMap<com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams, String> settings)
	{
		if (phpServer != null)
		{
			settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.DCDSERVER_TYPE, "PHP"); //$NON-NLS-1$
			settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.SERVER_ROOT, phpServer[0]);
			settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.SERVER_ROOT_URL, phpServer[1]);
			settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.IS_AIR_PROJECT, "false"); //$NON-NLS-1$
			phpServer = null;
		}
		com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams params = new com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams(
				settings, new ArrayList<IFlexService>(), new TreeMap<String, IComplexType>(), null, com.adobe.flexbuilder.dcrad.utils.DCRADUtility.getHelpIDs());
		connected = null;
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IFlexService[] created = com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard.createService(params);
			StringBuilder text = new StringBuilder(created == null ? "cancelled" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; created != null && i < created.length; i++)
				text.append(created[i].getName()).append(' ').append(created[i].getServerType()).append(' ').append(summary(created[i]));
			connected = text.toString();
		});
	}

	private static String[] phpServer;

	/** Presses Next (the dialog's own nextPressed, as the button does); the page then shown. */
	public static String next() throws Exception
	{
		WizardDialog d = wizardDialog();
		Method m = WizardDialog.class.getDeclaredMethod("nextPressed"); //$NON-NLS-1$
		m.setAccessible(true);
		m.invoke(d);
		return d.getCurrentPage().getClass().getSimpleName();
	}

	/** Presses Next later on the UI thread (what it reports may be modal); see {@link #currentPage}. */
	public static void nextLater()
	{
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try
			{
				next();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	/** The open wizard's current page's class. */
	public static String currentPage()
	{
		return wizardDialog().getCurrentPage().getClass().getSimpleName();
	}

	/** The rows of the current page's table (e.g. the operations the PHP wizard lists). */
	public static List<String> tableRows()
	{
		List<String> rows = new ArrayList<String>();
		tableRows(((org.eclipse.jface.wizard.IWizardPage) wizardDialog().getCurrentPage()).getControl(), rows);
		return rows;
	}

	private static void tableRows(Control c, List<String> rows)
	{
		if (c instanceof org.eclipse.swt.widgets.Table)
			for (org.eclipse.swt.widgets.TableItem item : ((org.eclipse.swt.widgets.Table) c).getItems())
				rows.add(item.getText());
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				tableRows(child, rows);
	}

	/** The open dialog's title, labels and, for an HTML message dialog, its details. */
	public static List<String> dialogDetails() throws Exception
	{
		List<String> texts = dialogTexts();
		Object dialog = dialog() == null ? null : dialog().getData();
		for (Class<?> c = dialog == null ? Object.class : dialog.getClass(); c != Object.class; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals("htmlText")) //$NON-NLS-1$
				{
					f.setAccessible(true);
					texts.add(String.valueOf(f.get(dialog)));
				}
		return texts;
	}

	/** Clicks the current wizard page's link (e.g. the PHP page's sample generation), later on the UI thread. */
	public static void clickLink()
	{
		org.eclipse.swt.widgets.Link link = find(((org.eclipse.jface.wizard.IWizardPage) wizardDialog().getCurrentPage()).getControl(),
				org.eclipse.swt.widgets.Link.class);
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> link.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event()));
	}

	/**
	 * Sets a field of the open dialog as the user does: types into a text, picks a combo's item,
	 * clicks a button (later on the UI thread, as what it opens may be modal).
	 */
	public static void setInDialog(String field, String value) throws Exception
	{
		Object dialog = dialog().getData();
		for (Class<?> c = dialog.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(field))
				{
					f.setAccessible(true);
					Object w = f.get(dialog);
					if (w instanceof Text)
						((Text) w).setText(value);
					else if (w instanceof org.eclipse.swt.widgets.Combo)
					{
						((org.eclipse.swt.widgets.Combo) w).select(((org.eclipse.swt.widgets.Combo) w).indexOf(value));
						((org.eclipse.swt.widgets.Combo) w).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					}
					else
						click((org.eclipse.swt.widgets.Button) w);
					return;
				}
		throw new NoSuchFieldException(field);
	}

	/** A combo's items (or a text's text) of the open dialog, joined by commas. */
	public static String dialogField(String field) throws Exception
	{
		Object dialog = dialog().getData();
		for (Class<?> c = dialog.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(field))
				{
					f.setAccessible(true);
					Object w = f.get(dialog);
					return w instanceof Text ? ((Text) w).getText() : String.join(",", ((org.eclipse.swt.widgets.Combo) w).getItems()); //$NON-NLS-1$
				}
		throw new NoSuchFieldException(field);
	}

	/**
	 * Answers the platform's secure storage prompts (as a user does on its first use): a new
	 * master password, typed twice; no password recovery questions. False when none is open.
	 */
	public static boolean answerSecureStorage(String password)
	{
		Shell shell = dialog();
		if (shell == null || shell.getData() == null || !shell.getData().getClass().getName().startsWith("org.eclipse.equinox.internal.security") //$NON-NLS-1$
				&& !(shell.getData() instanceof org.eclipse.jface.dialogs.MessageDialog && dialogTexts().toString().toLowerCase().contains("password"))) //$NON-NLS-1$
			return false;
		List<Text> texts = all(shell, Text.class, new ArrayList<Text>());
		for (Text t : texts)
			if ((t.getStyle() & org.eclipse.swt.SWT.PASSWORD) != 0)
				t.setText(password);
		pressButton(texts.isEmpty() ? "No" : "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

	/** Presses the open dialog's button of that label (its mnemonic aside), later on the UI thread. */
	public static void pressButton(String label)
	{
		for (org.eclipse.swt.widgets.Button b : all(dialog(), org.eclipse.swt.widgets.Button.class, new ArrayList<org.eclipse.swt.widgets.Button>()))
			if (label.equals(b.getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				click(b);
				return;
			}
		throw new IllegalArgumentException(label);
	}

	private static void click(org.eclipse.swt.widgets.Button b)
	{
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			b.setSelection(true);
			b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		});
	}

	private static <T> T find(Control c, Class<T> type)
	{
		List<T> found = all(c, type, new ArrayList<T>());
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> List<T> all(Control c, Class<T> type, List<T> found)
	{
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				all(child, type, found);
		return found;
	}

	/** Presses Finish (the dialog's own finishPressed, as the button does). */
	public static void finish() throws Exception
	{
		WizardDialog d = wizardDialog();
		Method m = WizardDialog.class.getDeclaredMethod("finishPressed"); //$NON-NLS-1$
		m.setAccessible(true);
		m.invoke(d);
	}

	/** The project's connected services: name -> operation names and type names. */
	public static Map<String, String> services(IProject project)
	{
		IActionScriptProject as = FlexProjectManager.getActionScriptOrFlexProject(project);
		Map<String, String> found = new TreeMap<String, String>();
		for (IFlexService s : ServicesManager.getInstance().getServices(as))
			found.put(s.getName(), s.getServerType() + " " + summary(s));
		return found;
	}

	private static String summary(IFlexService s)
	{
		TreeSet<String> ops = new TreeSet<String>();
		for (IFlexServiceOperation op : s.getOperations())
			ops.add(op.getName());
		TreeSet<String> types = new TreeSet<String>();
		for (IComplexType t : s.getTypes())
			types.add(t.getName() + new TreeSet<String>(t.getPropertyMap().keySet()));
		return ops + " " + types; //$NON-NLS-1$
	}

	/**
	 * J129: what the web service wizard learns from a WSDL for the service and port: its services
	 * and ports, then the operations, data types (with their properties) and SOAP endpoint.
	 */
	public static List<String> introspectWsdl(String uri, String service, String port) throws Exception
	{
		IFlexService flex = ServicesFactory.newFlexService("Wsdl", null, //$NON-NLS-1$
				Platform.getStateLocation(Platform.getBundle("com.adobe.flexbuilder.program")).append("wsdl.fml").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		flex.setConfig(ServicesFactory.newFlexServiceConfig());
		flex.setServerType("WebService"); //$NON-NLS-1$
		flex.setPackageName("services.wsdl"); //$NON-NLS-1$
		flex.setTypePackageName("valueObjects"); //$NON-NLS-1$
		flex.setInfo("ActionScriptGeneration", "WSDL", uri); //$NON-NLS-1$ //$NON-NLS-2$
		flex.setInfo("ActionScriptGeneration", "WSDL-service", service); //$NON-NLS-1$ //$NON-NLS-2$
		flex.setInfo("ActionScriptGeneration", "WSDL-port", port); //$NON-NLS-1$ //$NON-NLS-2$
		WEBServiceIntrospector introspector = new WEBServiceIntrospector();
		introspector.init(flex);
		List<String> result = new ArrayList<String>();
		Map<String, TreeSet<String>> ports = new TreeMap<String, TreeSet<String>>();
		for (Map.Entry<String, List<String>> e : introspector.introspect(uri).entrySet())
			ports.put(e.getKey(), new TreeSet<String>(e.getValue()));
		result.add(ports.toString());
		result.add(String.valueOf(introspector.getAllOperationSignatures().size()));
		introspector.createOperationsAndTypes(flex);
		result.add(summary(flex));
		result.add(flex.getConfig().getParams().get("WSDL-endpoint")); //$NON-NLS-1$
		return result;
	}

	/**
	 * J125: writes the sample component as the Generate Sample dialog's OK does, for the table of
	 * the data source whose columns the server's RDS database service described (one line a
	 * column); without a table, the plain sample. The file's text.
	 */
	public static String generateSampleComponent(String name, String path, String datasource, String table, List<String> columns, String key)
			throws Exception
	{
		ServerCodeGenModel model = null;
		if (table != null)
		{
			model = new ServerCodeGenModel();
			model.setDatasource(datasource);
			model.setTableName(table);
			java.util.ArrayList<DbTableColumn> described = new java.util.ArrayList<DbTableColumn>();
			for (String line : columns)
			{
				DbTableColumn c = new DbTableColumn(line);
				described.add(c);
				if (c.getColumnName().equals(key))
				{
					c.setPrimaryKey(true);
					model.setPK(c);
				}
			}
			model.setTableColumns(described);
		}
		new GenerateTemplateCode().createCFCFile(name, path, model);
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * J126/J127: connects the destinations of a BlazeDS/LCDS server as the wizard's Finish does
	 * (the server's destinations of those service ids discovered over RDS, then each introspected
	 * into services); per service its summary, per refused destination its error.
	 */
	public static Map<String, String> connectDestinations(String serverType, String rootUrl, String contextRoot, String[] serviceIds)
			throws Exception
	{
		java.util.HashMap<com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams, String> settings = new java.util.HashMap<com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams, String>();
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.SERVER_ROOT_URL, rootUrl);
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.SERVER_CONTEXT_ROOT, contextRoot);
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.PROJECT_NAME, "J2EEApp"); //$NON-NLS-1$
		settings.put(com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams.MODEL_FILE_LOCATION,
				Platform.getStateLocation(Platform.getBundle("com.adobe.flexbuilder.program")).append("j2ee.fml").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager.setUsernamePassword(rootUrl, "admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager.setLastSuccess(rootUrl, true);
		// what the wizard holds while it is open: the project's services and types (none yet)
		com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard.setServiceWizardInputParams(new com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams(
				settings, new ArrayList<IFlexService>(), new TreeMap<String, IComplexType>(), null,
				new java.util.HashMap<com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams.ServiceWizardHelpID, String>()));
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		java.util.Set<com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo> chosen = new java.util.HashSet<com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo>(
				com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil.getDestinationInfos(serviceIds, settings, shell));
		com.adobe.flexbuilder.services.j2eeservice.J2EEService j2ee = new com.adobe.flexbuilder.services.j2eeservice.J2EEService(serverType);
		j2ee.setProjectSettings(settings);
		Map<String, String> found = new TreeMap<String, String>();
		for (IFlexService s : j2ee.createflexServices(chosen))
			found.put(s.getName(), s.getServerType() + " " + s.getServiceType() + " " + summary(s));
		for (Map.Entry<String, Exception> e : j2ee.destinationExceptionMap.entrySet())
			found.put("!" + e.getKey(), e.getValue().getMessage()); //$NON-NLS-1$
		return found;
	}

	/**
	 * J122: introspects the PHP class through the server's AMF gateway as the PHP wizard's Next
	 * does; the service's operations and types.
	 */
	public static String introspectPhpClass(String gatewayUrl, String className) throws Exception
	{
		IFlexService flex = ServicesFactory.newFlexService("PhpService", null, //$NON-NLS-1$
				Platform.getStateLocation(Platform.getBundle("com.adobe.flexbuilder.program")).append("php.fml").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		flex.setConfig(ServicesFactory.newFlexServiceConfig());
		flex.setServerType("PHP"); //$NON-NLS-1$
		flex.setAbsoluteEndpoint(gatewayUrl);
		flex.getConfig().addParam(com.adobe.flexbuilder.services.PHPService.PHPConfigParams.PHP_CLASS_NAME.attributeName(), className);
		com.adobe.flexbuilder.services.PHPService.PHPServiceIntrospector introspector = new com.adobe.flexbuilder.services.PHPService.PHPServiceIntrospector();
		introspector.init(flex);
		introspector.createOperationsAndTypes(flex);
		return summary(flex);
	}
}
