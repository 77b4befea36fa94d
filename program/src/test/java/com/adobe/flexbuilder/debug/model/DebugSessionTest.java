package com.adobe.flexbuilder.debug.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's debug model (target, thread, stack frames, variables, expressions,
 * stepping, console) driven by a player session of the debugger protocol, inside the running
 * program. The player is the protocol's stand-in, given a program script: it traces, stops on a
 * fault in Main/init(), then runs on to its end.
 */
class DebugSessionTest
{
	private static final String SCRIPT = String.join("\n",
			"swf 2048 file:/app/bin-debug/Main.swf",
			"file 1 /app/src/Main.as",
			"object 10 Main",
			"member 10 count number 1",
			"member 10 title string Orders",
			"stop 1 5 Main()",
			"this 10",
			"trace starting",
			"stop 1 9 Main/init()",
			"call 1 5 Main()",
			"this 10",
			"arg size number 4",
			"local i number 3",
			"fault TypeError: Error #1009: Cannot access a property of a null object reference.",
			"stop 1 10 Main/init()",
			"call 1 5 Main()",
			"this 10",
			"arg size number 4",
			"local i number 4",
			"set 10 count number 2",
			"stop 1 6 Main()",
			"this 10",
			"trace done",
			"end", "");

	private static RunningProgram program;

	@BeforeAll
	static void start() throws Exception
	{
		program = RunningProgram.get();
	}

	private static Object call(Object target, String name, Object... args) throws Exception
	{
		return RunningProgram.call(target, name, args);
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	private static List<String> names(Object[] variables) throws Exception
	{
		List<String> names = new ArrayList<String>();
		for (Object v : variables)
			names.add((String) call(v, "getName"));
		return names;
	}

	private static Object variable(Object frame, String name) throws Exception
	{
		for (Object v : (Object[]) call(frame, "getVariables"))
			if (name.equals(call(v, "getName")))
				return v;
		throw new AssertionError("no variable " + name);
	}

	private static Object topFrame(Object thread) throws Exception
	{
		return ((Object[]) call(thread, "getStackFrames"))[0];
	}

	@Test
	void constructorOfAPackagedClassIsNamedWithoutStrayDots() throws Exception
	{
		Object name = program.load("com.adobe.flexbuilder.debug.model.FlexValue")
				.getMethod("demangleFunctionName", String.class).invoke(null, "app.model.Order$iinit");
		assertEquals("app.model.Order.Order()", name);
	}

	@Test
	void faultStopsTheTargetAndFramesVariablesExpressionsAndSteppingFollowThePlayer() throws Exception
	{
		Path dir = Files.createTempDirectory("debugapp");
		Path swf = dir.resolve("Main.swf");
		Files.write(swf, new byte[0]);
		Files.writeString(dir.resolve("Main.fdbscript"), SCRIPT);
		String url = swf.toUri().toString();

		Object manager = program.load("com.adobe.flexide.launching.FlexLaunchUtils").getMethod("getSessionManager").invoke(null);
		Object session = call(manager, "launch", url, null, true, null, null);
		call(session, "bind");

		Object debugPlugin = program.load("org.eclipse.debug.core.DebugPlugin").getMethod("getDefault").invoke(null);
		Object type = call(call(debugPlugin, "getLaunchManager"), "getLaunchConfigurationType",
				"com.adobe.flexbuilder.debug.launchConfigurationType.flash");
		Object configuration = call(type, "newInstance", null, "DebugSessionTest");
		Object launch = program.load("org.eclipse.debug.core.Launch").getConstructors()[0].newInstance(configuration, "debug", null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		Constructor<?> ctor = null;
		for (Constructor<?> c : program.load("com.adobe.flexbuilder.debug.model.FlexDebugTarget").getConstructors())
			if (c.getParameterCount() == 8)
				ctor = c;
		Object target = ctor.newInstance(url, launch, null, null, session, new ByteArrayInputStream(new byte[0]), out, err);

		// the player stops on the fault
		assertTrue(waitFor(() -> (Boolean) call(target, "isSuspended")), "the target did not suspend");
		Object thread = ((Object[]) call(target, "getThreads"))[0];
		assertTrue(waitFor(() -> (Boolean) call(thread, "isSuspended")));
		assertTrue(new String(err.toByteArray(), StandardCharsets.UTF_8).contains("Error #1009"));
		String console = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(console.contains("[SWF] file:/app/bin-debug/Main.swf"), console);
		assertTrue(console.contains("starting"), console);

		// frames: init() on top of Main()
		Object[] frames = (Object[]) call(thread, "getStackFrames");
		assertEquals(2, frames.length);
		assertEquals("Main/init() [Main.as:9]", call(frames[0], "getName"));
		assertEquals(9, call(frames[0], "getLineNumber"));
		assertEquals("Main() [Main.as:5]", call(frames[1], "getName"));

		// variables: this, the argument, the local, the scope chain; members of this
		Object top = frames[0];
		List<String> vars = names((Object[]) call(top, "getVariables"));
		assertEquals("this", vars.get(0));
		assertTrue(vars.contains("size") && vars.contains("i"), vars.toString());
		assertEquals("3", call(call(variable(top, "i"), "getValue"), "getValueString"));
		Object self = call(variable(top, "this"), "getValue");
		assertTrue(names((Object[]) call(self, "getVariables")).containsAll(List.of("count", "title")));

		// expressions against the frame, and one naming nothing
		Class<?> expressionClass = program.load("com.adobe.flexbuilder.debug.expression.FlexExpression");
		Object sum = expressionClass.getConstructors()[0].newInstance(target, "i * size + count", false);
		Object result = call(sum, "evaluate", top);
		assertFalse((Boolean) call(result, "hasErrors"));
		assertEquals("13", call(call(result, "getValue"), "getValueString"));
		Object unknown = call(expressionClass.getConstructors()[0].newInstance(target, "nothing + 1", false), "evaluate", top);
		assertTrue((Boolean) call(unknown, "hasErrors"));
		Object assignment = call(expressionClass.getConstructors()[0].newInstance(target, "i = 9", false), "evaluate", top);
		assertTrue((Boolean) call(assignment, "hasErrors"), "an assignment must be refused without side effects");

		// step over: the next line of init(), where count has changed
		call(thread, "stepOver");
		assertTrue(waitFor(() -> (Boolean) call(thread, "isSuspended")
				&& Integer.valueOf(10).equals(call(topFrame(thread), "getLineNumber"))), "the step did not end on line 10");
		assertEquals("4", call(call(variable(topFrame(thread), "i"), "getValue"), "getValueString"));

		// step return: back in Main()
		call(thread, "stepReturn");
		assertTrue(waitFor(() -> (Boolean) call(thread, "isSuspended")
				&& Integer.valueOf(6).equals(call(topFrame(thread), "getLineNumber"))), "the step return did not end in Main()");
		assertEquals(1, ((Object[]) call(thread, "getStackFrames")).length);

		// resume: the program runs to its end and the target terminates
		call(target, "resume");
		assertTrue(waitFor(() -> (Boolean) call(target, "isTerminated")), "the target did not terminate");
		assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("done"));
	}
}
