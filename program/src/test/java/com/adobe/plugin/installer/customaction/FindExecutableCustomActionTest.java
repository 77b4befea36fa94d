package com.adobe.plugin.installer.customaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.util.magicfolders.UserMagicFolder3MF;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer step that finds the Eclipse executable of the install folder the user chose.
 */
class FindExecutableCustomActionTest
{
	private static InstallerProxy installerFor(Path folder)
	{
		InstallerProxy installer = new InstallerProxy();
		installer.setVariable("$USER_MAGIC_FOLDER_3$", new UserMagicFolder3MF(folder.toString()));
		return installer;
	}

	@Test
	void theExecutableWithAnIniOfTheSameNameIsChosen(@TempDir Path eclipse) throws Exception
	{
		Files.createFile(eclipse.resolve("eclipsec.exe"));
		Files.createFile(eclipse.resolve("eclipse.exe"));
		Files.createFile(eclipse.resolve("eclipse.ini"));
		InstallerProxy installer = installerFor(eclipse);
		new FindExecutableCustomActionWin().install(installer);
		assertEquals(eclipse + File.separator + "eclipse.exe", installer.getVariable("$USER_EXECUTABLE_NAME$"));
	}

	@Test
	void withoutAMatchingIniNothingIsChosen(@TempDir Path eclipse) throws Exception
	{
		Files.createFile(eclipse.resolve("eclipse.exe"));
		Files.createFile(eclipse.resolve("other.ini"));
		InstallerProxy installer = installerFor(eclipse);
		new FindExecutableCustomActionWin().install(installer);
		assertNull(installer.getVariable("$USER_EXECUTABLE_NAME$"));
	}
}
