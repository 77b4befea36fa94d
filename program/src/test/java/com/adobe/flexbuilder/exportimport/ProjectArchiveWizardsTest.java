package com.adobe.flexbuilder.exportimport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Project archives: a project made on the test SDK is exported by the Export wizard
 * (File > Export, FXP) to a file; a destination that is not an .fxp name is warned of first. The
 * archive is then imported by the Import wizard into a new workspace project.
 */
class ProjectArchiveWizardsTest {

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void exportWizardWritesAnFxpArchiveThatTheImportWizardImports() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject("Archived1");
		Path fxp = Files.createTempDirectory("fxp").resolve("Archived1.fxp");

		host("window");
		host("openWizard", "export", "com.adobe.flexbuilder.exportimport.exportwizard.ExportFXPWizard", project);
		String state = (String) host("pageState");
		Object[] texts = (Object[]) host("texts");
		int last = texts.length - 1;
		host("type", last, fxp.getParent().resolve("Archived1.txt").toString());
		String warned = (String) host("pageState");
		assertTrue(warned.contains("should end with .fxp"), "a destination that is no .fxp file is warned of: " + warned);
		host("type", last, fxp.toString());
		assertFalse(((String) host("pageState")).contains("should end with"), (String) host("pageState"));
		assertTrue((Boolean) host("canFinish"), state + " / " + host("pageState"));
		// the export builds the project first; the build errors (no SDK compiler) are confirmed with Yes
		host("setAnswer", 0);
		try {
			assertTrue((Boolean) host("finish"));
		} finally {
			host("setAnswer", -1);
		}
		assertTrue(Files.size(fxp) > 0, fxp.toString());

		RunningProgram.call(project, "delete", true, true, null);
		host("openWizard", "import", "com.adobe.flexbuilder.exportimport.importwizard.ImportWizard", null);
		host("type", 0, fxp.toString());
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		assertTrue((Boolean) host("finish"));
		List<String> natures = (List<String>) host("natures", "Archived1");
		assertTrue(natures.contains("com.adobe.flexbuilder.project.flexnature"), natures.toString());
	}

	/**
	 * A zip of a project (no FXP: the legacy importer) whose last entry is damaged, as a broken
	 * download leaves it: the import ends, with the project made of the entries it could read.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void aDamagedZipArchiveIsImportedAsFarAsItReads() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject("Zipped1");
		Path folder = Path.of((String) RunningProgram.call(RunningProgram.call(project, "getLocation"), "toOSString"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
				zip.write(Files.readAllBytes(file));
			}
			zip.putNextEntry(new ZipEntry("src/notes.txt"));
			zip.write("notes\n".repeat(100).getBytes());
		}
		byte[] data = bytes.toByteArray();
		// the first byte of the last entry's compressed data: a block type that does not exist
		int header = new String(data, "ISO-8859-1").lastIndexOf("PK\u0003\u0004");
		data[header + 30 + (data[header + 26] & 0xFF) + (data[header + 28] & 0xFF)] = (byte) 0xFF;
		Path archive = Files.createTempDirectory("zip").resolve("Zipped1.zip");
		Files.write(archive, data);

		RunningProgram.call(project, "delete", true, true, null);
		host("window");
		host("openWizard", "import", "com.adobe.flexbuilder.exportimport.importwizard.ImportWizard", null);
		host("type", 0, archive.toString());
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		assertTrue(assertTimeoutPreemptively(Duration.ofMinutes(2), () -> (Boolean) host("finish")));
		List<String> natures = (List<String>) host("natures", "Zipped1");
		assertTrue(natures.contains("com.adobe.flexbuilder.project.flexnature"), natures.toString());
	}

	/**
	 * A project archive (FXP) imported into a folder where one of its files cannot be written (a
	 * folder of that name stands there): the import fails, as the wizard then reports it.
	 */
	@Test
	void anFxpArchiveWhoseFileCannotBeWrittenIsNotImported() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject("Unwritten1");
		Path folder = Path.of((String) RunningProgram.call(RunningProgram.call(project, "getLocation"), "toOSString"));
		Path fxp = Files.createTempDirectory("fxp").resolve("Unwritten1.fxp");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(fxp)); Stream<Path> files = Files.walk(folder)) {
			byte[] mimetype = "application/vnd.adobe.fxp".getBytes();
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			zip.putNextEntry(new ZipEntry(".fxpProperties"));
			zip.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fxpProperties version=\"15\" uuid=\"Unwritten1-fxp\" projectUUID=\"Unwritten1-project\"/>\n".getBytes());
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
				zip.write(Files.readAllBytes(file));
			}
		}
		Path main;
		try (Stream<Path> files = Files.walk(folder)) {
			main = files.filter(f -> f.endsWith("Unwritten1.mxml")).findFirst().get();
		}
		RunningProgram.call(project, "delete", true, true, null);
		// the main application's place holds a folder of that name
		Files.createDirectories(main);

		RunningProgram program = RunningProgram.get();
		Object destination = program.load("org.eclipse.core.runtime.Path").getMethod("fromOSString", String.class).invoke(null, folder.toString());
		Method expand = program.load("com.adobe.flexbuilder.project.fxp.FXPUtility").getMethod("expandFXP", File.class, Map.class,
				boolean.class, Map.class, program.load("org.eclipse.core.runtime.IProgressMonitor"));
		InvocationTargetException failed = assertThrows(InvocationTargetException.class,
				() -> expand.invoke(null, fxp.toFile(), Map.of("Unwritten1", destination), false, new HashMap<String, String>(), null));
		assertTrue(failed.getCause() instanceof IOException, failed.getCause().toString());
	}
}
