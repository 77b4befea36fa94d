package com.adobe.flexbuilder.project;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server web application archive (WAR) the server page deploys from is checked for the
 * server's configuration, its libraries and its servlets.
 */
class FlexWarValidationTest
{
	@TempDir
	Path dir;

	private static final String WEB_XML = "<?xml version=\"1.0\"?><web-app>"
			+ "<servlet><servlet-name>MessageBrokerServlet</servlet-name><servlet-class>x.MessageBroker</servlet-class></servlet>"
			+ "</web-app>";

	private File war(String... entries) throws IOException
	{
		File f = dir.resolve("server.war").toFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		try
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		finally
		{
			out.close();
		}
		return f;
	}

	@Test
	void aServerArchiveWithConfigurationAndLibrariesIsValid() throws IOException
	{
		File f = war("WEB-INF/web.xml", WEB_XML,
				"WEB-INF/flex/services-config.xml", "<services-config/>",
				"WEB-INF/flex/libs/fds.swc", "swc",
				"WEB-INF/flex/libs/air/airfds.swc", "swc");
		ValidateFlexWarVO result = FlexProjectManager.validateFlexWarFile(new org.eclipse.core.runtime.Path(f.getPath()));
		assertTrue(result.isValid());
		assertTrue(result.hasFds());
		assertTrue(result.hasAirFds());
		assertFalse(result.hasPlayerFds());
		assertTrue(result.hasMessageBroker());
		assertFalse(result.hasWebTierCompiler());
	}

	@Test
	void anArchiveWithoutServicesConfigurationIsNotValid() throws IOException
	{
		File f = war("WEB-INF/web.xml", WEB_XML, "WEB-INF/flex/libs/fds.swc", "swc");
		ValidateFlexWarVO result = FlexProjectManager.validateFlexWarFile(new org.eclipse.core.runtime.Path(f.getPath()));
		assertFalse(result.isValid());
		assertTrue(result.hasFds());
	}

	@Test
	void anArchiveWithoutWebXmlIsNotInspected() throws IOException
	{
		File f = war("WEB-INF/flex/services-config.xml", "<services-config/>");
		ValidateFlexWarVO result = FlexProjectManager.validateFlexWarFile(new org.eclipse.core.runtime.Path(f.getPath()));
		assertFalse(result.isValid());
		assertFalse(result.hasMessageBroker());
	}
}
