package com.adobe.flexbuilder.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The data-service tests' way into the running program's window (host.ServicesHost, on the UI
 * thread): Flex projects of a server type, the Data menu's connect command on the project selected
 * in the Package Explorer, and the windows the program then opens, waited for by their class.
 */
public final class ConnectSupport
{
	/**
	 * Simple class name of the connect wizard's dialog, as host("windows") lists it.
	 */
	public static final String WIZARD = "ServiceWizardDialog";

	/**
	 * Command ID behind Data > Connect to Data/Service....
	 */
	public static final String CONNECT = "com.adobe.flexbuilder.dcrad.actions.connectToDataService";

	private ConnectSupport()
	{
	}

	/** Calls a static method of host.ServicesHost on the UI thread; what it threw is thrown. */
	public static Object host(String name, Object... args) throws Exception
	{
		RunningProgram program = RunningProgram.get();
		// Every call first waits up to three minutes for the workbench window.
		assertTrue(program.awaitWorkbenchWindow(180_000), "the workbench did not open");
		// The first public static method with this name and argument count is called; overloads
		// with the same count are not told apart.
		for (Method m : program.hostClass("ServicesHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				try
				{
					return program.onUiThread(() -> m.invoke(null, args));
				}
				catch (InvocationTargetException e)
				{
					// The host's own exception is rethrown. A cause that is an Error rather than
					// an Exception stays wrapped.
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
		throw new NoSuchMethodException(name);
	}

	/** Waits (the UI thread runs in between) until the condition holds; false after the time. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		// Polls every 200 ms. With millis of zero or less the condition is never called and the
		// result is false.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (Boolean.TRUE.equals(condition.call()))
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	/** Waits until the window (its class's simple name) is open; what it shows. */
	public static List<String> await(String window) throws Exception
	{
		// Waits up to two minutes for a window with this simple class name.
		assertTrue(waitFor(() -> ((List<?>) host("windows")).contains(window), 120_000), window + " did not open, open: " + host("windows"));
		return texts(window);
	}

	@SuppressWarnings("unchecked")
	public static List<String> texts(String window) throws Exception
	{
		return (List<String>) host("texts", window);
	}

	/** Waits until the window is closed. */
	public static void awaitClosed(String window) throws Exception
	{
		// The failure reports the windows open and what this one still shows.
		if (!waitFor(() -> !((List<?>) host("windows")).contains(window), 120_000))
			throw new AssertionError(window + " stays open, open: " + host("windows") + " " + texts(window));
	}

	/** Answers the program's RDS login dialog. */
	public static void login(String user, String password) throws Exception
	{
		await("InputPromptDialog");
		host("set", "InputPromptDialog", "usernameText", user);
		host("set", "InputPromptDialog", "passwordText", password);
		host("press", "InputPromptDialog", "OK");
		// Returns only once the dialog is gone, so the next step does not act while the login is
		// still open.
		awaitClosed("InputPromptDialog");
	}

	/** A Flex project of the server type (see ServicesHost#project) on the test SDK. */
	public static Object project(String name, String serverType, String location, String serverRoot, String rootUrl, String contextRoot,
			int features) throws Exception
	{
		TestProjects.installSdk();
		return host("project", name, serverType, location, serverRoot, rootUrl, contextRoot, features);
	}

	/** Selects the project in the Package Explorer, clicks Data > Connect to Data/Service...; the wizard's texts. */
	public static List<String> connect(Object project) throws Exception
	{
		host("selectProject", project);
		host("clickDataMenu", CONNECT);
		return await(WIZARD);
	}

	/** Picks the service type on the wizard's first page and presses Next; the page then shown. */
	public static String chooseServiceType(String type) throws Exception
	{
		host("chooseServiceType", type);
		host("press", WIZARD, "Next >");
		// Entry 1 of the wizard's texts is the current page's class name; the wait lasts until the
		// page is no longer the first.
		assertTrue(waitFor(() -> !texts(WIZARD).get(1).equals("DataServicesMainPage"), 60_000), texts(WIZARD).toString());
		return texts(WIZARD).get(1);
	}

	/** Presses Finish, waits until the wizard closed and the project holds the service; the project's services. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> finish(Object project, String service) throws Exception
	{
		host("press", WIZARD, "Finish");
		awaitClosed(WIZARD);
		// The service may reach the project after the wizard closes, so it is polled for up to a
		// minute.
		assertTrue(waitFor(() -> ((Map<String, String>) host("services", project)).containsKey(service), 60_000),
				"no " + service + " in " + host("services", project) + ", open: " + host("windows"));
		return (Map<String, String>) host("services", project);
	}

	/**
	 * Connects the HTTP service "BookService" as the user does (Data > Connect to Data/Service... >
	 * HTTPService): getBooks at base/books?category=fiction, getBook at base/books/{id},
	 * getBooksPaged at base/books?start=0&count=10.
	 */
	public static void connectBookService(Object project, String base) throws Exception
	{
		connect(project);
		chooseServiceType("HTTPService");
		String[][] operations = { { "getBooks", "/books?category=fiction" }, { "getBook", "/books/{id}" },
				{ "getBooksPaged", "/books?start=0&count=10" } };
		for (int i = 0; i < operations.length; i++)
		{
			// The table starts with one row, and every further operation adds one. Column 0 takes
			// the name and column 3 the URL.
			if (i > 0)
				host("press", WIZARD, "Add");
			host("edit", WIZARD, "opTableViewer", i, 0, operations[i][0]);
			host("edit", WIZARD, "opTableViewer", i, 3, base + operations[i][1]);
		}
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookService");
		finish(project, "BookService");
	}

	public static int freePort() throws Exception
	{
		// The socket is closed on return, which leaves the port for the caller to bind.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
