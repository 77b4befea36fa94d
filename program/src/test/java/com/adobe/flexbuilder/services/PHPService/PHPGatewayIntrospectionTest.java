package com.adobe.flexbuilder.services.PHPService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J122 against a local PHP web server (php -S, Debian's php-cli) serving a temporary web root: the
 * PHP wizard of the connect wizard deploys its gateway into the project's output folder, and the
 * gateway's AMF framework is the stand-in of stubs/php (named by amf_config.ini's zend_path, as a
 * user's own framework copy is). The wizard introspects the user's class over AMF and lists its
 * operations; a class file that does not parse, and a gateway that does not answer AMF, are
 * reported with the server's text. J123: the page's sample generation reads a local MariaDB's
 * tables through the gateway, writes the sample class and introspects it.
 */
class PHPGatewayIntrospectionTest
{
	private static final Path LIBRARY = Path.of("..", "stubs", "php", "library").toAbsolutePath().normalize();

	private Process php;

	private Process db;

	@AfterEach
	void stopServer()
	{
		if (php != null)
			php.destroy();
		if (db != null)
			db.destroy();
	}

	@Test
	void aSampleServiceIsGeneratedFromADatabaseTable() throws Exception
	{
		int dbPort = startDatabase();
		Path root = webRoot();
		host("openPhpConnectWizard", "DbApp", root.toString(), serve(root));
		awaitDialog();
		host("chooseServiceType", "PHP");
		host("clickLink");
		for (int i = 0; i < 100 && !String.valueOf(host("dialogTexts")).contains("MySQL"); i++)
			Thread.sleep(200);
		String[][] settings = { { "fUsernameControl", "flex" }, { "fPasswordControl", "secret" }, { "fHostUrlControl", "127.0.0.1" },
				{ "fPortControl", String.valueOf(dbPort) }, { "fNameControl", "nosuchdb" } };
		for (String[] field : settings)
			host("setInDialog", field[0], field[1]);
		host("setInDialog", "fTestButton", "");
		List<?> error = null;
		for (int i = 0; i < 100 && !String.valueOf(error).contains("nosuchdb"); i++, Thread.sleep(200))
			error = (List<?>) host("dialogDetails");
		host("closeDialog");
		assertTrue(String.valueOf(error).contains("Unknown database 'nosuchdb'"), String.valueOf(error));

		host("setInDialog", "fNameControl", "books");
		host("setInDialog", "fTestButton", "");
		for (int i = 0; i < 100 && !"book".equals(host("dialogField", "fSelectTableCntrl")); i++)
			Thread.sleep(200);
		host("setInDialog", "fSelectTableCntrl", "book");
		assertEquals("id,title,year", host("dialogField", "fSelectPkCntrl"));
		host("pressButton", "OK");
		for (int i = 0; i < 100 && !String.valueOf(host("dialogTexts")).contains("Security"); i++)
			Thread.sleep(200);
		host("pressButton", "OK");
		Path sample = root.resolve("DbApp/bin-debug/services/BookService.php");
		// the connection's password goes to the platform's secure storage, which asks for its master password
		for (int i = 0, quiet = 0; i < 300 && quiet < 15; i++, Thread.sleep(200))
			quiet = Boolean.TRUE.equals(host("answerSecureStorage", "q6-master")) || !Files.exists(sample)
					|| !String.valueOf(host("dialogTexts")).contains("Connect to Data") ? 0 : quiet + 1;
		assertEquals("ServicesOperationsPage", host("next"));
		String rows = String.valueOf(host("tableRows"));
		for (String op : new String[] { "getAllBook(", "getBook_paged(", "getBookByID(", "createBook(", "updateBook(", "deleteBook(", "count(" })
			assertTrue(rows.contains(op), rows);
		host("finish");
		String connected = null;
		for (int i = 0; i < 300 && connected == null; i++, Thread.sleep(200))
			connected = (String) RunningProgram.get().hostClass("ServicesHost").getField("connected").get(null);
		assertTrue(connected.startsWith("BookService PHP [count, createBook") && connected.endsWith("[Book[id, title, year]]"), connected);
		assertTrue(Files.readString(sample).contains("'books'"), "the sample names the database");
	}

	/** A local MariaDB (Debian's mariadb-server) on a free port with a books table of two rows. */
	private int startDatabase() throws Exception
	{
		assumeTrue(Files.isExecutable(Path.of("/usr/sbin/mariadbd")), "MariaDB is installed");
		Path dir = Files.createTempDirectory("db");
		String user = System.getProperty("user.name");
		assertEquals(0, new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + dir.resolve("data"), "--user=" + user,
				"--auth-root-authentication-method=normal", "--skip-test-db").redirectErrorStream(true)
				.redirectOutput(dir.resolve("install.log").toFile()).start().waitFor());
		int port = freePort();
		db = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + dir.resolve("data"), "--user=" + user,
				"--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir.resolve("sock"), "--skip-grant-tables")
				.redirectErrorStream(true).redirectOutput(dir.resolve("db.log").toFile()).start();
		for (int i = 0; i < 100 && !listening(port); i++)
			Thread.sleep(100);
		assertEquals(0, new ProcessBuilder("mariadb", "--no-defaults", "-S", dir.resolve("sock").toString(), "-e",
				"CREATE DATABASE books; CREATE TABLE books.book (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(80) NOT NULL, year INT);"
						+ " INSERT INTO books.book (title, year) VALUES ('Dune', 1965), ('Emma', 1815);").inheritIO().start().waitFor());
		return port;
	}

	@Test
	void theWizardIntrospectsAPhpClassAndListsItsOperations() throws Exception
	{
		Path root = webRoot();
		Path services = Files.createDirectories(root.resolve("services"));
		Files.writeString(services.resolve("Book.php"), "<?php\nclass Book {\n\tpublic int $id;\n\t/** @var string */\n\tpublic $title;\n}\n");
		Files.writeString(services.resolve("BookService.php"), "<?php\nrequire_once __DIR__ . '/Book.php';\nclass BookService {\n"
				+ "\t/** @return Book[] */\n\tpublic function getBooks() { return array(); }\n"
				+ "\tpublic function getBook(int $id): Book { return new Book(); }\n}\n");
		String rootUrl = serve(root);
		host("openPhpConnectWizard", "PhpApp", root.toString(), rootUrl);
		awaitDialog();
		assertEquals("PHPConfigurationPage", host("chooseServiceType", "PHP"));
		host("typeInto", "locationText2", services.resolve("BookService.php").toString());
		assertEquals("ServicesOperationsPage", host("next"));
		List<?> rows = (List<?>) host("tableRows");
		assertTrue(Files.exists(root.resolve("PhpApp/bin-debug/gateway.php")), "the program deployed its gateway");
		host("finish");
		String connected = null;
		for (int i = 0; i < 300 && connected == null; i++, Thread.sleep(200))
			connected = (String) RunningProgram.get().hostClass("ServicesHost").getField("connected").get(null);
		assertEquals(List.of("getBooks() : Book[]", "getBook(id : int) : Book"), rows);
		assertEquals("BookService PHP [getBook, getBooks] [Book[id, title]]", connected);
	}

	@Test
	void aClassFileThatDoesNotParseIsReportedAndTheWizardStays() throws Exception
	{
		Path root = webRoot();
		Path services = Files.createDirectories(root.resolve("services"));
		Files.writeString(services.resolve("BadService.php"), "<?php\nclass BadService {\n\tpublic function getAll( {\n}\n");
		host("openPhpConnectWizard", "BadApp", root.toString(), serve(root));
		awaitDialog();
		host("chooseServiceType", "PHP");
		host("typeInto", "locationText2", services.resolve("BadService.php").toString());
		host("nextLater");
		List<?> error = null;
		for (int i = 0; i < 100 && !String.valueOf(error).contains("syntax error"); i++, Thread.sleep(200))
			error = (List<?>) host("dialogDetails");
		host("closeDialog");
		String page = (String) host("currentPage");
		host("closeDialog");
		assertTrue(String.valueOf(error).contains("syntax error"), String.valueOf(error));
		assertEquals("PHPConfigurationPage", page, "the wizard stays on its first page");
	}

	@Test
	void aGatewayThatDoesNotAnswerAmfIsReportedWithThePagesText() throws Exception
	{
		Path root = webRoot();
		Files.writeString(root.resolve("gateway.php"), "<?php\nrequire_once 'Zend/Amf/Server.php';\n");
		String rootUrl = serve(root);
		String messages = "";
		for (Throwable e = assertThrows(Exception.class, () -> introspect(rootUrl + "gateway.php", "BookService")); e != null; e = e.getCause())
			messages += e + "\n";
		assertTrue(messages.contains("Zend/Amf/Server.php"), messages);
		assertTrue(Files.readString(root.resolve("../server.log")).contains("/gateway.php"), "the PHP server was called");
	}

	/** A web root whose project output folder names the stand-in framework in its amf_config.ini. */
	private static Path webRoot() throws Exception
	{
		assumeTrue(new ProcessBuilder("php", "-v").start().waitFor() == 0, "php-cli is installed");
		assertTrue(Files.exists(LIBRARY.resolve("AmfGateway.php")), LIBRARY.toString());
		Path root = Files.createDirectories(Files.createTempDirectory("php").resolve("webroot"));
		for (String app : new String[] { "PhpApp", "BadApp", "DbApp" })
		{
			Files.createDirectories(root.resolve(app + "/.model"));
			Files.writeString(Files.createDirectories(root.resolve(app + "/bin-debug")).resolve("amf_config.ini"),
					"zend_path = " + LIBRARY + "\n;webroot =\n");
		}
		return root;
	}

	/** Starts php -S on a free port with the web root as document root; its URL. */
	private String serve(Path root) throws Exception
	{
		int port = freePort();
		php = new ProcessBuilder("php", "-d", "display_errors=1", "-S", "127.0.0.1:" + port, "-t", root.toString()).redirectErrorStream(true)
				.redirectOutput(root.resolve("../server.log").toFile()).start();
		for (int i = 0; i < 50 && !listening(port); i++)
			Thread.sleep(100);
		return "http://127.0.0.1:" + port + "/";
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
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

	private static Object host(String name, Object... args) throws Exception
	{
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000), "the workbench did not open");
		for (Method m : program.hostClass("ServicesHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	private static void awaitDialog() throws Exception
	{
		for (int i = 0; i < 300 && host("dialog") == null; i++)
			Thread.sleep(200);
	}

	private static Object introspect(String gateway, String className) throws Exception
	{
		return host("introspectPhpClass", gateway, className);
	}
}
