package com.adobe.flexbuilder.services.PHPService;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * J122 against a local PHP web server (php -S, Debian's php-cli): the PHP wizard introspects a
 * class through the web root's AMF gateway. The framework's gateway and its introspector are not
 * served, so the gateway here is a plain PHP page that fails as a web root without them does; the
 * program reports the page's text under its "not an AMF answer" message.
 */
class PHPGatewayIntrospectionTest
{
	@Test
	void aGatewayThatDoesNotAnswerAmfIsReportedWithThePagesText() throws Exception
	{
		assumeTrue(new ProcessBuilder("php", "-v").start().waitFor() == 0, "php-cli is installed");
		Path root = Files.createTempDirectory("webroot");
		Files.writeString(root.resolve("gateway.php"), "<?php\nrequire_once 'Zend/Amf/Server.php';\n");
		Files.writeString(root.resolve("BookService.php"), "<?php\nclass BookService { public function getBooks() { return array(); } }\n");
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Process php = new ProcessBuilder("php", "-d", "display_errors=1", "-S", "127.0.0.1:" + port, "-t", root.toString())
				.redirectErrorStream(true).redirectOutput(root.resolve("server.log").toFile()).start();
		try
		{
			for (int i = 0; i < 50 && !listening(port); i++)
				Thread.sleep(100);
			Exception e = assertThrows(Exception.class, () -> introspect("http://127.0.0.1:" + port + "/gateway.php", "BookService"));
			assertTrue(e.getMessage().contains("Zend/Amf/Server.php"), e.getMessage());
			assertTrue(Files.readString(root.resolve("server.log")).contains("/gateway.php"), "the PHP server was called");
		}
		finally
		{
			php.destroy();
		}
	}

	private static boolean listening(int port)
	{
		try (Socket s = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static Object introspect(String gateway, String className) throws Exception
	{
		for (Method m : RunningProgram.get().hostClass("ServicesHost").getMethods())
			if (m.getName().equals("introspectPhpClass"))
				try
				{
					return m.invoke(null, gateway, className);
				}
				catch (InvocationTargetException e)
				{
					throw (Exception) e.getCause();
				}
		throw new NoSuchMethodException();
	}
}
