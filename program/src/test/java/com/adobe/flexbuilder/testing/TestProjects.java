package com.adobe.flexbuilder.testing;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Projects on an SDK for tests: the small SDK folder of the test data
 * (src/test/resources/sdks/flex_sdk_4.6.0: flex-sdk-description.xml, frameworks/ with its config
 * files, manifest and libraries, lib/ with the compiler jar, templates/) is copied once to a
 * temporary folder, installed as the default SDK of the running program, and projects are made
 * through the program's project API (host.ProjectsHost, run inside the runtime). The methods
 * return the org.eclipse.core.resources.IProject of the runtime (reach it with reflection).
 */
public final class TestProjects {

	public static final String SDK_NAME = "Test SDK 4.6.0";

	private static Path sdk;

	private TestProjects() {
	}

	/** The copy of the test SDK folder (made on first use). */
	public static synchronized Path sdkFolder() throws IOException {
		if (sdk == null) {
			Path source = Paths.get("src/test/resources/sdks/flex_sdk_4.6.0").toAbsolutePath();
			Path target = Files.createTempDirectory("sdks").resolve("flex_sdk_4.6.0");
			try (Stream<Path> files = Files.walk(source)) {
				for (Path f : (Iterable<Path>) files::iterator)
					Files.copy(f, target.resolve(source.relativize(f).toString()));
			}
			sdk = target;
		}
		return sdk;
	}

	/** Installs the test SDK as the program's default SDK; the SDK's status message ("OK" when valid). */
	public static String installSdk() throws Exception {
		return (String) host("installSdk", SDK_NAME, sdkFolder().toString());
	}

	/** A new web application project (main application MXML file in src/) on the test SDK. */
	public static Object flexProject(String name) throws Exception {
		installSdk();
		return host("flexProject", name);
	}

	/** A new ActionScript project (main application class in src/) on the test SDK. */
	public static Object actionScriptProject(String name) throws Exception {
		installSdk();
		return host("actionScriptProject", name);
	}

	/** A new component-library project on the test SDK. */
	public static Object libraryProject(String name) throws Exception {
		installSdk();
		return host("libraryProject", name);
	}

	private static Object host(String name, Object... args) throws Exception {
		for (Method m : RunningProgram.get().hostClass("ProjectsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(null, args);
		throw new NoSuchMethodException(name);
	}
}
