package com.adobe.flexbuilder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Help menu's web page commands hand their addresses to the desktop's browser for web
 * addresses: here a local program that only writes down what it is handed (no page is fetched),
 * registered as an application entry of the user's and removed afterwards. The bug report command
 * goes through the help system (which starts its local help server first), which hands the page to
 * the workbench's external web browser: set to the same program in the Web Browser preferences.
 */
class WebPageCommandsTest
{
	private static final String HELP = "com.adobe.flexbuilder.ui.inside.HelpSteps";
	private static final String COMMANDS = "com.adobe.flexbuilder.ui.commands.";

	@Test
	void theWebPageCommandsHandTheirAddressesToTheUsersBrowser() throws Exception
	{
		Path dir = Files.createTempDirectory("browser");
		Path log = dir.resolve("opened.txt");
		Path browser = dir.resolve("browser.sh");
		Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> '" + log + "'\n");
		browser.toFile().setExecutable(true);
		String data = System.getenv("XDG_DATA_HOME");
		Path applications = (data == null || data.isEmpty() ? Paths.get(System.getProperty("user.home"), ".local", "share") : Paths.get(data))
				.resolve("applications");
		Path entry = applications.resolve("flexbuilder-test-browser.desktop");
		Path cache = applications.resolve("mimeinfo.cache");
		boolean madeFolder = !Files.exists(applications);
		boolean made = !Files.exists(cache);
		if (made)
		{
			Files.createDirectories(applications);
			Files.writeString(entry, "[Desktop Entry]\nType=Application\nName=Test Browser\nNoDisplay=true\nExec=" + browser
					+ " %u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\n");
			Files.writeString(cache, "[MIME Cache]\nx-scheme-handler/http=flexbuilder-test-browser.desktop;\n"
					+ "x-scheme-handler/https=flexbuilder-test-browser.desktop;\n");
		}
		InProgram.ui(HELP, "useHelpBrowser", browser.toString());
		try
		{
			assertEquals(List.of("http://bugs.product-site.example/jira/"),
					InProgram.ui(HELP, "openWebPage", COMMANDS + "reportBug", log.toString()));
			assertEquals(List.of("http://www.product-site.example/products/flex/related/"),
					InProgram.ui(HELP, "openWebPage", COMMANDS + "openRelatedProducts", log.toString()));
			assertEquals(List.of("http://www.product-site.example/go/fb4_getomniture"),
					InProgram.ui(HELP, "openWebPage", COMMANDS + "openProductImprovementPage", log.toString()));
			assertEquals(List.of("http://developer.blackberry.com/air/downloads/flashbuilder/4.7"),
					InProgram.ui(HELP, "openWebPage", COMMANDS + "openRIMUpdateSite", log.toString()));
		}
		finally
		{
			if (made)
			{
				Files.deleteIfExists(entry);
				Files.deleteIfExists(cache);
			}
			if (madeFolder)
				Files.deleteIfExists(applications);
			InProgram.ui(HELP, "useHelpBrowser", (Object)null);
		}
	}
}
