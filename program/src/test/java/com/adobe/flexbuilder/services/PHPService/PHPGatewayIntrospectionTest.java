package com.adobe.flexbuilder.services.PHPService;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.await;
import static com.adobe.flexbuilder.services.ConnectSupport.awaitClosed;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.finish;
import static com.adobe.flexbuilder.services.ConnectSupport.freePort;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.texts;
import static com.adobe.flexbuilder.services.ConnectSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.PHPService.serverproto.Column;
import com.adobe.flexbuilder.services.PHPService.serverproto.ColumnModel;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * On a PHP project whose web root a local PHP web server (php -S, Debian's php-cli)
 * serves, with no gateway configured: Data > Connect to Data/Service... > PHP. On Next the program
 * deploys its gateway into the project's output folder and, the AMF framework missing from the web
 * root, offers to install it: declined, the gateway cannot load the framework and the wizard shows
 * the server's page; accepted, the program unpacks the framework from its PHP service plug-in
 * (installer/ZendFramework.zip, built from the stand-in library of stubs/php) into the web root,
 * reports a newer framework release the version address (a setting) names, and introspects the
 * user's class over AMF: its operations are listed and Finish adds the service. A class file that
 * does not parse is reported with the server's text. The page's sample generation reads a
 * local MariaDB's tables through the gateway, writes the sample class and introspects it.
 */
class PHPGatewayIntrospectionTest
{
	private Process php;

	private Process db;

	@AfterEach
	void stopServers() throws Exception
	{
		host("closeWindows");
		if (php != null)
			php.destroy();
		if (db != null)
			db.destroy();
	}

	/** A web root served by php -S on a free port (its URL in rootUrl), and the version address's answer. */
	private Path webRoot() throws Exception
	{
		assumeTrue(new ProcessBuilder("php", "-v").start().waitFor() == 0, "php-cli is installed");
		Path root = Files.createDirectories(Files.createTempDirectory("php").resolve("webroot"));
		// the newest framework release, as the version address answers it
		Files.writeString(Files.createDirectories(root.resolve("api")).resolve("zf-version"), "1.12.0");
		int port = freePort();
		php = new ProcessBuilder("php", "-d", "display_errors=1", "-S", "127.0.0.1:" + port, "-t", root.toString()).redirectErrorStream(true)
				.redirectOutput(root.resolve("../server.log").toFile()).start();
		assertTrue(waitFor(() -> listening(port), 10_000), "php -S listens");
		rootUrl = "http://127.0.0.1:" + port + "/";
		System.setProperty("com.adobe.flexbuilder.services.PHPService.zendVersionUrl", rootUrl + "api/zf-version");
		return root;
	}

	private String rootUrl;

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

	/** Answers the framework install question with OK and the reports that follow; the newer release reported. */
	private static List<String> install() throws Exception
	{
		host("press", "ZendInstallMessageDialog", "OK");
		await("MessageDialog");
		host("press", "MessageDialog", "OK");
		List<String> newer = await("ZendUpdateMessageDialog");
		host("press", "ZendUpdateMessageDialog", "OK");
		awaitClosed("ZendUpdateMessageDialog");
		return newer;
	}

	@Test
	void theWizardInstallsTheFrameworkAndIntrospectsAPhpClass() throws Exception
	{
		Path root = webRoot();
		Path services = Files.createDirectories(root.resolve("services"));
		Files.writeString(services.resolve("Book.php"), "<?php\nclass Book {\n\tpublic int $id;\n\t/** @var string */\n\tpublic $title;\n}\n");
		Files.writeString(services.resolve("BookService.php"), "<?php\nrequire_once __DIR__ . '/Book.php';\nclass BookService {\n"
				+ "\t/** @return Book[] */\n\tpublic function getBooks() { return array(); }\n"
				+ "\tpublic function getBook(int $id): Book { return new Book(); }\n}\n");
		Files.writeString(services.resolve("BadService.php"), "<?php\nclass BadService {\n\tpublic function getAll( {\n}\n");
		Object project = project("PhpApp", "PHP", root.resolve("PhpApp").toString(), root.toString(), rootUrl, "", 0);
		connect(project);
		assertEquals("PHPConfigurationPage", chooseServiceType("PHP"));
		host("set", WIZARD, "locationText2", services.resolve("BookService.php").toString());

		// the install declined: the gateway cannot load the framework, the server's page is shown
		host("press", WIZARD, "Next >");
		await("ZendInstallMessageDialog");
		assertTrue(Files.exists(root.resolve("PhpApp/bin-debug/gateway.php")), "the program deployed its gateway");
		host("press", "ZendInstallMessageDialog", "Cancel");
		await("MessageDialog");
		host("press", "MessageDialog", "OK");
		List<String> error = await("HTMLMessageDialog");
		host("press", "HTMLMessageDialog", "OK");
		awaitClosed("HTMLMessageDialog");
		assertTrue(error.toString().contains("ZendFramework/library/AmfGateway.php"), error.toString());
		assertEquals("PHPConfigurationPage", texts(WIZARD).get(1));

		host("press", WIZARD, "Next >");
		await("ZendInstallMessageDialog");
		List<String> newer = install();
		assertTrue(newer.toString().contains("1.11.0, 1.12.0"), newer.toString());
		assertTrue(Files.exists(root.resolve("ZendFramework/library/AmfGateway.php")), "the framework is installed in the web root");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("ServicesOperationsPage"), 60_000), texts(WIZARD).toString());
		List<String> page = texts(WIZARD);
		assertTrue(page.contains("getBooks() : Book[]") && page.contains("getBook(id : int) : Book"), page.toString());
		Map<String, String> connected = finish(project, "BookService");
		assertEquals("PHP RemoteObject [getBook, getBooks] [Book[id, title]]", connected.get("BookService"));

		// a class that does not parse: the server's error, the wizard stays on its page
		connect(project);
		chooseServiceType("PHP");
		host("set", WIZARD, "locationText2", services.resolve("BadService.php").toString());
		host("press", WIZARD, "Next >");
		List<String> syntax = await("HTMLMessageDialog");
		host("press", "HTMLMessageDialog", "OK");
		awaitClosed("HTMLMessageDialog");
		assertTrue(syntax.toString().contains("syntax error"), syntax.toString());
		assertEquals("PHPConfigurationPage", texts(WIZARD).get(1));
		host("press", WIZARD, "Cancel");
		awaitClosed(WIZARD);
	}

	@Test
	void aSampleServiceIsGeneratedFromADatabaseTable() throws Exception
	{
		int dbPort = startDatabase();
		Path root = webRoot();
		Object project = project("DbApp", "PHP", root.resolve("DbApp").toString(), root.toString(), rootUrl, "", 0);
		connect(project);
		chooseServiceType("PHP");
		host("clickLink", WIZARD, 0);
		await("MySQLConfigurationDialog");
		String[][] settings = { { "fUsernameControl", "flex" }, { "fPasswordControl", "secret" }, { "fHostUrlControl", "127.0.0.1" },
				{ "fPortControl", String.valueOf(dbPort) }, { "fNameControl", "nosuchdb" } };
		for (String[] field : settings)
			host("set", "MySQLConfigurationDialog", field[0], field[1]);
		host("set", "MySQLConfigurationDialog", "fTestButton", "");
		// the connection is tested through the gateway, for which the framework is installed first
		await("ZendInstallMessageDialog");
		install();
		List<String> error = await("HTMLMessageDialog");
		host("press", "HTMLMessageDialog", "OK");
		awaitClosed("HTMLMessageDialog");
		assertTrue(error.toString().contains("Unknown database 'nosuchdb'"), error.toString());

		host("set", "MySQLConfigurationDialog", "fNameControl", "books");
		host("set", "MySQLConfigurationDialog", "fTestButton", "");
		assertTrue(waitFor(() -> ((List<?>) host("items", "MySQLConfigurationDialog", "fSelectTableCntrl")).contains("book"), 30_000));
		host("set", "MySQLConfigurationDialog", "fSelectTableCntrl", "book");
		assertEquals(List.of("id", "title", "year"), host("items", "MySQLConfigurationDialog", "fSelectPkCntrl"));
		host("press", "MySQLConfigurationDialog", "OK");
		await("MessageDialog");
		host("press", "MessageDialog", "OK");
		Path sample = root.resolve("DbApp/bin-debug/services/BookService.php");
		// the connection's password goes to the platform's secure storage (this run's own, new): it
		// asks for a new master password, then whether to give a hint for it
		for (int i = 0; i < 2; i++)
			assertTrue(waitFor(() -> Boolean.TRUE.equals(host("answerSecureStorage", "q6-master")), 60_000), String.valueOf(host("windows")));
		assertTrue(waitFor(() -> ((List<?>) host("windows")).equals(List.of(WIZARD)), 60_000), String.valueOf(host("windows")));
		assertTrue(Files.readString(sample).contains("'books'"), "the sample names the database");

		host("press", WIZARD, "Next >");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("ServicesOperationsPage"), 60_000), texts(WIZARD).toString());
		String rows = texts(WIZARD).toString();
		for (String op : new String[] { "getAllBook(", "getBook_paged(", "getBookByID(", "createBook(", "updateBook(", "deleteBook(", "count(" })
			assertTrue(rows.contains(op), rows);
		Map<String, String> connected = finish(project, "BookService");
		assertTrue(connected.get("BookService").startsWith("PHP RemoteObject [count, createBook"), connected.toString());
		assertTrue(connected.get("BookService").endsWith("[Book[id, title, year]]"), connected.toString());
	}

	/** An AIR project building into the web root calls the gateway deployed in its output folder. */
	@Test
	void anAirProjectBuildingIntoTheWebRootCallsTheGatewayInItsOutputFolder()
	{
		HashMap<ProjectConfigParams, String> settings = new HashMap<ProjectConfigParams, String>();
		settings.put(ProjectConfigParams.DCDSERVER_TYPE, "PHP");
		settings.put(ProjectConfigParams.SERVER_ROOT, "/srv/www");
		settings.put(ProjectConfigParams.SERVER_ROOT_URL, "http://localhost/");
		settings.put(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, "/srv/www/AirApp/bin-debug");
		settings.put(ProjectConfigParams.PROJECT_NAME, "AirApp");
		settings.put(ProjectConfigParams.IS_AIR_PROJECT, "true");
		PHPService service = new PHPService();
		service.setProjectSettings(settings);
		service.initializeServiceFolderAndGatewayURL();
		assertEquals("http://localhost/AirApp/bin-debug/gateway.php", service.getUrl());
	}

	/** The generated insert writes an ordinary INT column; only the auto-increment key is left to the database. */
	@Test
	void anOrdinaryIntColumnIsInTheInsertClause() throws Exception
	{
		Column year = new Column();
		year.setName("year");
		year.setDataType("int");
		assertTrue(ColumnModel.buildFromColumn(year).isShowColumnInInsertClause());
		Column id = new Column();
		id.setName("id");
		id.setDataType("int");
		id.setIdentity(true);
		assertFalse(ColumnModel.buildFromColumn(id).isShowColumnInInsertClause());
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
		assertTrue(waitFor(() -> listening(port), 20_000), "mariadbd listens");
		assertEquals(0, new ProcessBuilder("mariadb", "--no-defaults", "-S", dir.resolve("sock").toString(), "-e",
				"CREATE DATABASE books; CREATE TABLE books.book (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(80) NOT NULL, year INT);"
						+ " INSERT INTO books.book (title, year) VALUES ('Dune', 1965), ('Emma', 1815);").inheritIO().start().waitFor());
		return port;
	}
}
