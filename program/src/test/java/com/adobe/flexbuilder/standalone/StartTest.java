package com.adobe.flexbuilder.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The start of the standalone application. The start command's program runs in a process of
 * its own: it starts, and it ends by itself at the licence check, which the licence manager
 * refuses. The rules the application checks before the workbench starts (the Java version, the
 * workspace) are run in-process, on the program's platform (see RunningProgram); program classes
 * are reached by name.
 */
class StartTest {

	@Test
	void theStartCommandStartsTheApplicationWhichEndsWithStatusZeroAtTheRefusedLicence() throws Exception {
		// as start.sh starts it: the assembled runtime, its launcher and configuration
		Path eclipse = Paths.get("target/eclipse").toAbsolutePath();
		Path workspace = Files.createTempDirectory("start-workspace");
		Path console = Files.createTempFile("start-console", ".log");
		String launcher = Files.readString(eclipse.resolve("launcher.txt")).trim();
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, "-Djava.library.path=" + eclipse.resolve("native"), "-jar", launcher,
				"-configuration", "configuration", "-data", workspace.toString(), "-consoleLog")
				.directory(eclipse.toFile()).redirectErrorStream(true).redirectOutput(console.toFile()).start();
		boolean ended = process.waitFor(180, TimeUnit.SECONDS);
		if (!ended)
			process.destroyForcibly().waitFor();
		String output = Files.readString(console);

		assertTrue(ended, "the program did not end by itself:\n" + output);
		assertEquals(0, process.exitValue(), output);
		assertFalse(output.contains("Application error"), output);
		// The application started: the first launch of this version is recorded in the workspace.
		Properties projectPrefs = properties(workspace.resolve(
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.adobe.flexbuilder.project.prefs"));
		assertFalse(projectPrefs.getProperty("flexBuilderVersion", "").isEmpty(), projectPrefs.toString());
		// It ended at the licence check: the serial number the licence manager gave (none) is stored.
		Properties licence = properties(workspace.resolve(".metadata/.plugins/com.adobe.flexbuilder.project/license.properties"));
		assertEquals("", licence.getProperty("flashbuilder45"), licence.toString());
	}

	@Test
	void javaVersionCheckAcceptsThisJavaAndRefusesJava14WithAnErrorDialog() throws Exception {
		RunningProgram program = RunningProgram.get();
		Object application = application(program);
		Method check = check(program, "checkJavaVersion");

		AtomicInteger dialogs = new AtomicInteger();
		int[] results = program.onUiThread(() -> {
			Object shell = newShell(program);
			try {
				closeDialogsLater(shell, dialogs);
				boolean current = (Boolean) check.invoke(application, shell);
				int dialogsForCurrent = dialogs.get();
				String saved = System.getProperty("java.version");
				System.setProperty("java.version", "1.4.2_19");
				try {
					boolean old = (Boolean) check.invoke(application, shell);
					return new int[] { current ? 1 : 0, dialogsForCurrent, old ? 1 : 0 };
				} finally {
					System.setProperty("java.version", saved);
				}
			} finally {
				RunningProgram.call(shell, "dispose");
			}
		});
		assertEquals(1, results[0], "this Java runtime must pass");
		assertEquals(0, results[1], "no dialog for this Java runtime");
		assertEquals(0, results[2], "Java 1.4 must be refused");
		assertEquals(1, dialogs.get(), "the refusal is shown in an error dialog");
	}

	@Test
	void workspaceInUseIsAskedAboutAndDecliningStopsTheStartAFreeWorkspaceIsTaken() throws Exception {
		RunningProgram program = RunningProgram.get();
		Object application = application(program);
		Method check = check(program, "checkInstanceLocation");
		Object location = program.load("org.eclipse.core.runtime.Platform").getMethod("getInstanceLocation").invoke(null);
		Path lockFile = program.workspace().resolve(".metadata/.lock");
		Files.createDirectories(lockFile.getParent());

		AtomicInteger askedInUse = new AtomicInteger();
		AtomicInteger askedFree = new AtomicInteger();
		boolean inUse;
		// another program holds the workspace
		try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				FileLock held = channel.tryLock(0, 1, false)) {
			assertNotNull(held);
			inUse = program.onUiThread(() -> {
				Object shell = newShell(program);
				try {
					closeDialogsLater(shell, askedInUse);
					return (Boolean) check.invoke(application, shell);
				} finally {
					RunningProgram.call(shell, "dispose");
				}
			});
		}
		assertFalse(inUse, "declining a workspace in use must stop the start");
		assertEquals(1, askedInUse.get(), "a workspace in use must be asked about");

		// once the other program has let it go, the workspace is taken without a question
		boolean free = program.onUiThread(() -> {
			Object shell = newShell(program);
			try {
				closeDialogsLater(shell, askedFree);
				return (Boolean) check.invoke(application, shell);
			} finally {
				RunningProgram.call(shell, "dispose");
			}
		});
		boolean taken = (Boolean) RunningProgram.call(location, "isLocked");
		RunningProgram.call(location, "release");
		assertTrue(free, "a free workspace must be taken");
		assertEquals(0, askedFree.get(), "no question for a free workspace");
		assertTrue(taken, "the workspace is locked for this program");
	}

	private static Properties properties(Path file) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	/** The application the start command runs. */
	private static Object application(RunningProgram program) throws Exception {
		return program.load("com.adobe.flexbuilder.standalone.FlashBuilderApplication").getConstructor().newInstance();
	}

	/** One of the start checks of FlexBuilderApplication, which take the shell their dialogs open on. */
	private static Method check(RunningProgram program, String name) throws Exception {
		Method check = program.load("com.adobe.flexbuilder.standalone.FlexBuilderApplication")
				.getDeclaredMethod(name, program.load("org.eclipse.swt.widgets.Shell"));
		check.setAccessible(true);
		return check;
	}

	/** A shell for the checks, as the application makes one before the workbench starts (UI thread only). */
	private static Object newShell(RunningProgram program) throws Exception {
		Class<?> displayClass = program.load("org.eclipse.swt.widgets.Display");
		int onTop = program.load("org.eclipse.swt.SWT").getField("ON_TOP").getInt(null);
		return program.load("org.eclipse.swt.widgets.Shell").getConstructor(displayClass, int.class)
				.newInstance(program.display(), onTop);
	}

	/**
	 * Closes, shortly after it opens, each dialog shell opened over the given shell (closing
	 * answers "no") and counts it; gives up about ten seconds after the last one.
	 */
	private static void closeDialogsLater(Object parentShell, AtomicInteger closed) throws Exception {
		Object display = RunningProgram.call(parentShell, "getDisplay");
		Method timerExec = display.getClass().getMethod("timerExec", int.class, Runnable.class);
		Runnable closer = new Runnable() {
			private int tries;

			public void run() {
				try {
					if ((Boolean) RunningProgram.call(parentShell, "isDisposed"))
						return;
					for (Object s : (Object[]) RunningProgram.call(display, "getShells")) {
						if (s != parentShell && RunningProgram.call(s, "getParent") == parentShell
								&& !(Boolean) RunningProgram.call(s, "isDisposed")) {
							RunningProgram.call(s, "close");
							closed.incrementAndGet();
							tries = 0;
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
