package com.adobe.flexbuilder.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start of the standalone application (J1) and the rules it checks before the workbench
 * starts: the Java version and the workspace location. Runs against the program started as the
 * start command does (see RunningProgram); program classes are reached by name.
 */
class StartTest {

	private static final String DEVELOPMENT_PERSPECTIVE = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";

	private static RunningProgram program;

	@BeforeAll
	static void start() throws Exception {
		program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000), "the main window did not open: " + program.failure());
	}

	@Test
	void startOpensTheMainWindowInTheDevelopmentPerspective() throws Exception {
		String perspective = program.onUiThread(() -> {
			Object window = activeWindow();
			Object page = RunningProgram.call(window, "getActivePage");
			Object descriptor = RunningProgram.call(page, "getPerspective");
			return (String) RunningProgram.call(descriptor, "getId");
		});
		assertEquals(DEVELOPMENT_PERSPECTIVE, perspective);
	}

	@Test
	void javaVersionCheckRefusesJava14WithAnErrorAndAcceptsThisJava() throws Exception {
		Object application = program.load("com.adobe.flexbuilder.standalone.FlashBuilderApplication")
				.getConstructor().newInstance();
		Method check = program.load("com.adobe.flexbuilder.standalone.FlexBuilderApplication")
				.getDeclaredMethod("checkJavaVersion", program.load("org.eclipse.swt.widgets.Shell"));
		check.setAccessible(true);

		AtomicInteger dialogs = new AtomicInteger();
		boolean[] results = program.onUiThread(() -> {
			Object shell = RunningProgram.call(activeWindow(), "getShell");
			boolean current = (Boolean) check.invoke(application, shell);
			String saved = System.getProperty("java.version");
			System.setProperty("java.version", "1.4.2_19");
			try {
				closeDialogsLater(shell, dialogs);
				boolean old = (Boolean) check.invoke(application, shell);
				return new boolean[] { current, old };
			} finally {
				System.setProperty("java.version", saved);
			}
		});
		assertTrue(results[0], "this Java runtime must pass");
		assertFalse(results[1], "Java 1.4 must be refused");
		assertEquals(1, dialogs.get(), "the refusal is shown in an error dialog");
	}

	@Test
	void workspaceCheckTakesAFreeWorkspaceAndAsksWhenItIsInUse() throws Exception {
		Object application = program.load("com.adobe.flexbuilder.standalone.FlashBuilderApplication")
				.getConstructor().newInstance();
		Method check = program.load("com.adobe.flexbuilder.standalone.FlexBuilderApplication")
				.getDeclaredMethod("checkInstanceLocation", program.load("org.eclipse.swt.widgets.Shell"));
		check.setAccessible(true);
		Object location = program.load("org.eclipse.core.runtime.Platform").getMethod("getInstanceLocation").invoke(null);

		AtomicInteger dialogs = new AtomicInteger();
		boolean[] results = program.onUiThread(() -> {
			Object shell = RunningProgram.call(activeWindow(), "getShell");
			// The running program holds the workspace: the user is asked, and declining stops the start.
			closeDialogsLater(shell, dialogs);
			boolean inUse = (Boolean) check.invoke(application, shell);
			int askedWhenInUse = dialogs.get();
			// Once released, the workspace is taken again without a question.
			RunningProgram.call(location, "release");
			boolean free = (Boolean) check.invoke(application, shell);
			return new boolean[] { inUse, askedWhenInUse == 1, free };
		});
		assertFalse(results[0], "declining a workspace in use must stop the start");
		assertTrue(results[1], "a workspace in use must be asked about");
		assertTrue(results[2], "a free workspace must be taken");
		assertEquals(1, dialogs.get(), "no question for a free workspace");
	}

	private static Object activeWindow() throws Exception {
		Object workbench = program.load("org.eclipse.ui.PlatformUI").getMethod("getWorkbench").invoke(null);
		return RunningProgram.call(workbench, "getActiveWorkbenchWindow");
	}

	/**
	 * Closes, shortly after it opens, the next dialog shell opened over the given shell (which
	 * answers "no"); gives up after about ten seconds.
	 */
	private static void closeDialogsLater(Object parentShell, AtomicInteger closed) throws Exception {
		Object display = RunningProgram.call(parentShell, "getDisplay");
		Method timerExec = display.getClass().getMethod("timerExec", int.class, Runnable.class);
		Runnable closer = new Runnable() {
			private int tries;

			public void run() {
				try {
					for (Object s : (Object[]) RunningProgram.call(display, "getShells")) {
						if (s != parentShell && RunningProgram.call(s, "getParent") == parentShell
								&& !(Boolean) RunningProgram.call(s, "isDisposed")) {
							RunningProgram.call(s, "close");
							closed.incrementAndGet();
							return;
						}
					}
					if (++tries < 20)
						timerExec.invoke(display, 500, this);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		timerExec.invoke(display, 500, closer);
	}
}
