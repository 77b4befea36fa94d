package com.adobe.flexide.mxml.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Reaches the MXML editor classes of the running program (they live in the OSGi runtime, so
 * everything goes through reflection).
 */
public final class MXMLTestSupport
{
	private MXMLTestSupport()
	{
	}

	/** An MXML 2009 application with a script block, a declarations block and a button. */
	public static final String APPLICATION =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
		+ "\t<fx:Declarations>\n"
		+ "\t</fx:Declarations>\n"
		+ "\t<fx:Script>\n"
		+ "\t\t<![CDATA[\n"
		+ "\t\t\timport flash.events.Event;\n"
		+ "\t\t]]>\n"
		+ "\t</fx:Script>\n"
		+ "\t<s:Button id=\"b1\" label=\"One\"/>\n"
		+ "</s:Application>\n";

	/** Title and text of the message dialogs the program opened (and the user closed). */
	public static final java.util.List<String> DIALOGS = new java.util.ArrayList<>();

	private static boolean watching;

	/** Plays the user who reads and closes every message dialog the program opens. */
	private static void closeMessageDialogs()
	{
		try
		{
			Object display = program().display();
			Class<?> messageDialog = type("org.eclipse.jface.dialogs.MessageDialog");
			while (true)
			{
				Thread.sleep(1000);
				call(display, "asyncExec", (Runnable) () -> {
					try
					{
						for (Object shell : (Object[]) call(display, "getShells"))
						{
							Object window = call(shell, "getData");
							if (messageDialog.isInstance(window))
							{
								synchronized (DIALOGS)
								{
									DIALOGS.add(call(shell, "getText") + ": " + field(window, "message"));
								}
								call(window, "close");
							}
						}
					}
					catch (Exception e)
					{
						// the next round tries again
					}
				});
			}
		}
		catch (Exception e)
		{
			// the program ended
		}
	}

	public static RunningProgram program() throws Exception
	{
		return RunningProgram.get();
	}

	/** The running program, with its workbench window open. */
	public static RunningProgram workbench() throws Exception
	{
		RunningProgram rp = RunningProgram.get();
		assertTrue(rp.awaitWorkbenchWindow(180_000), "the workbench did not open");
		synchronized (DIALOGS)
		{
			if (!watching)
			{
				watching = true;
				Thread watchdog = new Thread(MXMLTestSupport::closeMessageDialogs, "message dialogs");
				watchdog.setDaemon(true);
				watchdog.start();
			}
		}
		return rp;
	}

	public static <T> T ui(Callable<T> c) throws Exception
	{
		return workbench().onUiThread(c);
	}

	public static Class<?> type(String className) throws Exception
	{
		return program().load(className);
	}

	public static Object create(String className, Object... args) throws Exception
	{
		for (Constructor<?> c : type(className).getDeclaredConstructors())
		{
			if (fits(c.getParameterTypes(), args))
			{
				c.setAccessible(true);
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className + ".<init>/" + args.length);
	}

	/** An MXML document of the program holding the text (no file behind it). */
	public static Object document(String text) throws Exception
	{
		return create("com.adobe.flexide.mxml.core.document.MXMLDocument", text);
	}

	public static Object callStatic(String className, String name, Object... args) throws Exception
	{
		for (Method m : type(className).getDeclaredMethods())
		{
			if (m.getName().equals(name) && fits(m.getParameterTypes(), args))
			{
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(className + "." + name);
	}

	/** Calls a method (public or not, declared on the class or a superclass) by name and arguments. */
	public static Object call(Object target, String name, Object... args) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals(name) && fits(m.getParameterTypes(), args))
				{
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		return RunningProgram.call(target, name, args);
	}

	public static Object field(Object target, String name) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A file of a plain workspace project with the given contents (an IFile of the running program). */
	public static Object projectFile(String projectName, String path, String contents) throws Exception
	{
		Object root = call(callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace"), "getRoot");
		Object project = call(root, "getProject", projectName);
		if (!(Boolean) call(project, "exists"))
			call(project, "create", (Object) null);
		if (!(Boolean) call(project, "isOpen"))
			call(project, "open", (Object) null);
		Object file = call(project, "getFile", path);
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(contents.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if ((Boolean) call(file, "exists"))
			call(file, "setContents", in, true, false, null);
		else
			call(file, "create", in, true, null);
		return file;
	}

	/** The contents of an IFile of the running program. */
	public static String contents(Object file) throws Exception
	{
		try (java.io.InputStream in = (java.io.InputStream) call(file, "getContents", true))
		{
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/**
	 * The active page of the workbench window. The licence check of the UI plug-in refuses and
	 * closes the window's perspectives (the program runs as plug-ins of a host workbench); the user
	 * then opens a perspective again, as this does.
	 */
	public static Object activePage() throws Exception
	{
		Object workbench = callStatic("org.eclipse.ui.PlatformUI", "getWorkbench");
		Object window = call(workbench, "getActiveWorkbenchWindow");
		if (window == null)
			window = ((Object[]) call(workbench, "getWorkbenchWindows"))[0];
		Object page = call(window, "getActivePage");
		if (page == null)
			page = call(window, "openPage", "org.eclipse.ui.resourcePerspective",
				call(callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace"), "getRoot"));
		return page;
	}

	/**
	 * Starts the code model: its bundle activates lazily, when its activator class is first loaded
	 * (the program's classes that use the code model do not load it).
	 */
	public static void codeModel() throws Exception
	{
		// The compiler model's Guava (its own bundle) first looks for its finalizer class on the
		// system class path, which in the test JVM holds another Guava version: that lookup is off,
		// as it is off in the program (no Guava on the class path of the product's launcher).
		Class<?> systemLoader = program().bundle("org.apache.flex.compiler")
			.loadClass("com.google.common.base.FinalizableReferenceQueue$SystemLoader");
		Field disabled = systemLoader.getDeclaredField("disabled");
		disabled.setAccessible(true);
		disabled.setBoolean(null, true);
		type("com.adobe.flexbuilder.codemodel.CMCoreActivator");
	}

	/** Opens the file in the editor of the given id, on the UI thread, and returns the editor. */
	public static Object openEditor(Object file, String editorId) throws Exception
	{
		codeModel();
		org.junit.jupiter.api.Assumptions.assumeTrue(licenceIndicator() < 2,
			"the licence check of the UI plug-in refused: the Flex editors open empty, as the code says");
		return ui(() -> callStatic("org.eclipse.ui.ide.IDE", "openEditor", activePage(), file, editorId));
	}

	/** The product action indicator the licence check sets (2 and above: refused). */
	public static int licenceIndicator() throws Exception
	{
		return (Integer) call(callStatic("com.adobe.flexbuilder.project.asn.ASNBridge", "getDefault"), "getProductActionIndicator");
	}

	public static void closeAll() throws Exception
	{
		ui(() -> call(activePage(), "closeAllEditors", false));
	}

	private static boolean fits(Class<?>[] types, Object[] args)
	{
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++)
		{
			if (args[i] == null)
			{
				if (types[i].isPrimitive())
					return false;
				continue;
			}
			Class<?> t = types[i].isPrimitive() ? box(types[i]) : types[i];
			if (!t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static Class<?> box(Class<?> primitive)
	{
		if (primitive == int.class) return Integer.class;
		if (primitive == boolean.class) return Boolean.class;
		if (primitive == long.class) return Long.class;
		if (primitive == double.class) return Double.class;
		if (primitive == char.class) return Character.class;
		return Byte.class;
	}
}
