package com.adobe.flexbuilder.mxml.editor.design;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Reaches the design view classes of the running program (they live in the OSGi runtime, so
 * everything goes through reflection).
 */
public final class DesignViewTestSupport
{
	private DesignViewTestSupport()
	{
	}

	/** The running program, with its workbench window open. */
	static RunningProgram program() throws Exception
	{
		RunningProgram rp = RunningProgram.get();
		// Every ui, type and other call comes through here, so this check and the code model call
		// run each time.
		assertTrue(rp.awaitWorkbenchWindow(180_000), "the workbench did not open");
		com.adobe.flexide.mxml.core.MXMLTestSupport.codeModel();
		return rp;
	}

	static <T> T ui(Callable<T> c) throws Exception
	{
		return program().onUiThread(c);
	}

	static Class<?> type(String className) throws Exception
	{
		return program().load(className);
	}

	static Object create(String className, Object... args) throws Exception
	{
		// The first constructor whose parameters accept the arguments is used; when two overloads
		// fit, the choice follows the reflection order, so null arguments should not leave
		// overloads that both fit.
		for (Constructor<?> c : type(className).getDeclaredConstructors())
		{
			if (fits(c.getParameterTypes(), args))
			{
				// Lets private and package constructors be used too.
				c.setAccessible(true);
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className + ".<init>/" + args.length);
	}

	static Object callStatic(String className, String name, Object... args) throws Exception
	{
		// Only methods declared on that class itself are searched, not inherited ones.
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
	static Object call(Object target, String name, Object... args) throws Exception
	{
		// Walks up the superclasses so private inherited methods are found; methods found on no
		// class go to RunningProgram.call.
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

	static Object field(Object target, String name) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				// The nearest declaration wins, so a subclass field hides one of the same name
				// above it.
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

	private static boolean fits(Class<?>[] types, Object[] args)
	{
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++)
		{
			// A null fits any reference parameter but never a primitive.
			if (args[i] == null)
			{
				if (types[i].isPrimitive())
					return false;
				continue;
			}
			// Primitives are matched by their wrapper, so the Integer 200 fits timerExec's int and
			// false fits setSelection's boolean.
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
		if (primitive == float.class) return Float.class;
		if (primitive == short.class) return Short.class;
		if (primitive == byte.class) return Byte.class;
		// char is the only primitive left, since void is never a parameter type.
		return Character.class;
	}

	/**
	 * Creates (or reuses) an open workspace project holding the given file and returns the file
	 * (an IFile of the running program).
	 */
	static final String MXML_EDITOR_ID = "com.adobe.flexbuilder.editors.mxml.MXMLEditor";

	/** A Flex 3 application with two buttons, b1 and b2, placed absolutely. */
	static final String TWO_BUTTONS =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n"
		+ "\t<mx:Button id=\"b1\" label=\"One\" x=\"10\" y=\"10\"/>\n"
		+ "\t<mx:Button id=\"b2\" label=\"Two\" x=\"10\" y=\"40\"/>\n"
		+ "</mx:Application>\n";

	/** Waits (letting the UI thread run in between) until the condition holds; false on timeout. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		// The deadline is wall clock; a null result counts as not yet.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			Boolean ok = ui(condition);
			if (ok != null && ok)
				return true;
			// The sleep happens off the UI thread, so the UI keeps handling events between checks.
			Thread.sleep(200);
		}
		return false;
	}

	static Object activePage() throws Exception
	{
		return call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getActivePage");
	}

	/** Opens the file in the MXML editor (code mode as it opens) and returns the editor. */
	static Object openMXMLEditor(Object file) throws Exception
	{
		program();
		return com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor(file, MXML_EDITOR_ID);
	}

	/**
	 * Opens the file in the MXML editor, switches it to design mode and waits until the design
	 * view has been built. Returns the MXMLEditor.
	 */
	static Object openInDesignMode(Object file) throws Exception
	{
		Object editor = openMXMLEditor(file);
		// Switching returns before the view is built, hence the wait of up to 60 s for
		// isDesignViewReady.
		ui(() -> call(editor, "activateDesignEditor"));
		assertTrue(waitFor(() -> (Boolean) call(call(editor, "getDesignEditor"), "isDesignViewReady"), 60_000),
			"the design view did not get ready");
		return editor;
	}

	static void closeAll() throws Exception
	{
		// false: editors close without asking to save, so a test's edits are dropped.
		ui(() -> call(activePage(), "closeAllEditors", false));
	}

	/** The text of the MXML document the editor edits. */
	static String source(Object editor) throws Exception
	{
		return ui(() -> (String) call(call(call(editor, "getModel"), "getTextProvider"), "getText"));
	}

	/** The item of the editor's model with the given id (searched depth first), or null. */
	static Object itemWithID(Object editor, String id) throws Exception
	{
		return ui(() -> find(call(call(editor, "getModel"), "getRoot"), id));
	}

	private static Object find(Object item, String id) throws Exception
	{
		if (item == null)
			return null;
		try
		{
			// A node without getID is not a match but its children are still searched.
			if (id.equals(call(item, "getID")))
				return item;
		}
		catch (NoSuchMethodException e)
		{
			// not an item with an id
		}
		// Every node must answer getChildren with a List; the first match depth first wins, so a
		// repeated id gives the earliest.
		for (Object child : (java.util.List<?>) call(item, "getChildren"))
		{
			Object found = find(child, id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The stand-in player the design view of the editor talks to. */
	static Object player(Object editor) throws Exception
	{
		return ui(() -> call(call(call(editor, "getDesignEditor"), "getMXMLDesignPart"), "getExternalPlayer"));
	}

	/**
	 * A Flex project on a Flex 3 SDK (so that the design view is the version 3 one). When no SDK of
	 * version 3 is known, the test data's small Flex 3 SDK is copied and added to the SDK
	 * preferences, as the user does on the SDK preference page.
	 */
	public static Object flex3Project(String name) throws Exception
	{
		Object root = call(callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace"), "getRoot");
		Object existing = call(root, "getProject", name);
		// An existing project is returned as it is, whatever SDK it was made with; tests using the
		// same name share it.
		if ((Boolean) call(existing, "exists"))
			return existing;
		Object prefs = call(callStatic("com.adobe.flexbuilder.project.internal.FlexProjectCore", "getDefault"), "getFlexSDKPreferences");
		boolean haveFlex3 = false;
		for (Object sdk : (Object[]) call(prefs, "getItems"))
			haveFlex3 |= (Integer) call(call(sdk, "getVersion"), "getMajor") == 3;
		if (!haveFlex3)
		{
			// the small Flex 3 SDK of the test data (its framework.swc: see frameworks/projects/framework)
			java.nio.file.Path source = java.nio.file.Paths.get("src/test/resources/sdks/flex_sdk_3.6.0").toAbsolutePath();
			// A new temporary directory each time; Files.walk gives the source folder itself
			// first, so copying it creates the target folder before anything inside it.
			java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("flex3sdk").resolve("flex_sdk_3.6.0");
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(source))
			{
				for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator)
					java.nio.file.Files.copy(f, dir.resolve(source.relativize(f).toString()));
			}
			// The SDK is added on a working copy; the item is committed first, then the copy.
			Object copy = call(prefs, "getWorkingCopy");
			Object sdk = call(copy, "addItem");
			call(sdk, "setLocation", callStatic("org.eclipse.core.runtime.Path", "fromOSString", dir.toString()));
			call(sdk, "setName", "Flex 3.6");
			call(sdk, "commit");
			call(copy, "commit");
		}
		Object flexProject = callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "createSimpleFlex3Project", name, null, null);
		return call(flexProject, "getProject");
	}

	/** The file in a Flex 3 project (see flex3Project), with the given contents. */
	public static Object flex3File(String projectName, String path, String contents) throws Exception
	{
		flex3Project(projectName);
		return projectFile(projectName, path, contents);
	}

	/** An IAction of the running program, enabled and unchecked, for running action delegates. */
	public static Object action() throws Exception
	{
		Class<?> iAction = type("org.eclipse.jface.action.IAction");
		// A one-element array so the handler below can change the checked state.
		final boolean[] checked = new boolean[1];
		return java.lang.reflect.Proxy.newProxyInstance(iAction.getClassLoader(), new Class<?>[] { iAction },
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "isEnabled": return true;
					case "isChecked": return checked[0];
					case "setChecked": checked[0] = (Boolean) args[0]; return null;
					// Identity-based hashCode and equals let the proxy sit in sets and maps.
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					case "toString": return "test action";
					default:
						// Only boolean and int results are covered; a method returning another
						// primitive would fail on the null.
						Class<?> r = method.getReturnType();
						if (r == boolean.class) return false;
						if (r == int.class) return 0;
						return null;
				}
			});
	}

	/** What the user does on one dialog: the window it applies to, and the action. */
	public static final class DialogStep
	{
		final java.util.function.Predicate<Object> applies;
		final ThrowingConsumer act;

		public DialogStep(java.util.function.Predicate<Object> applies, ThrowingConsumer act)
		{
			this.applies = applies;
			this.act = act;
		}
	}

	public interface ThrowingConsumer
	{
		void accept(Object window) throws Exception;
	}

	/**
	 * Plays the user on the modal dialogs the program opens: every 200 ms the windows of the open
	 * shells are checked against the next step, which then acts on it. The next check is scheduled
	 * before the step acts, so a step may itself open another modal dialog. Must be started on the
	 * UI thread, before the call that opens the dialog.
	 * Message dialogs are closed by the watcher of MXMLTestSupport (see MXMLTestSupport.DIALOGS).
	 */
	public static void driveDialogs(java.util.List<DialogStep> steps) throws Exception
	{
		Object display = callStatic("org.eclipse.swt.widgets.Display", "getDefault");
		java.util.List<DialogStep> left = new java.util.ArrayList<>(steps);
		Runnable[] tick = new Runnable[1];
		// Held in an array so the runnable can schedule itself again.
		tick[0] = () -> {
			try
			{
				// every open shell is looked at (the virtual display has no window manager to
				// make the dialog the active shell)
				Object window = null;
				DialogStep step = null;
				// At most one step is taken per tick, on the first shell whose window it applies
				// to.
				for (Object shell : (Object[]) call(display, "getShells"))
				{
					Object data = call(shell, "getData");
					if (step == null && data != null && !left.isEmpty() && left.get(0).applies.test(data))
					{
						window = data;
						step = left.remove(0);
					}
				}
				// Rescheduling stops once every step is used; a step whose dialog never shows
				// keeps the timer running.
				if (!left.isEmpty())
					call(display, "timerExec", 200, tick[0]);
				if (step != null)
					step.act.accept(window);
			}
			catch (Exception e)
			{
				// Runnable cannot throw checked exceptions; the wrapped one leaves through the
				// display's event loop.
				throw new RuntimeException(e);
			}
		};
		call(display, "timerExec", 200, tick[0]);
	}

	/** Sets the text of a Text field of a window (a private field read by reflection). */
	public static void setText(Object window, String field, String text) throws Exception
	{
		call(field(window, field), "setText", text);
	}

	/**
	 * Creates or reuses an open workspace project holding the file, writes the contents and
	 * returns the file.
	 */
	static Object projectFile(String projectName, String path, String contents) throws Exception
	{
		Object workspace = callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object root = call(workspace, "getRoot");
		Object project = call(root, "getProject", projectName);
		if (!(Boolean) call(project, "exists"))
			call(project, "create", (Object) null);
		if (!(Boolean) call(project, "isOpen"))
			call(project, "open", (Object) null);
		Object file = call(project, "getFile", path);
		Object parent = call(file, "getParent");
		if (!(Boolean) call(parent, "exists"))
			call(parent, "create", true, true, null);
		// UTF-8 matches the encoding the test documents declare.
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		if ((Boolean) call(file, "exists"))
			call(file, "setContents", in, true, false, null);
		else
			call(file, "create", in, true, null);
		return file;
	}
}
