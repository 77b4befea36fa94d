package com.adobe.flexbuilder.dcrad.views;

import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.host;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.program;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.server;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;
import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data-service code generation jobs from behind the licence gate: in this JVM the program's UI
 * plug-in, whose activator runs the licence check (which refuses), has not started when each MXML
 * editor opens, so the editor has its code page (as in the design-view tests). Nothing here builds
 * (Build Automatically is off: a build starts the UI plug-in). The project is a Flex 3 project on
 * the Flex 3 test SDK with the test data classes (sdks/data_3.6.0) and the "BookService" HTTP
 * service it was connected to earlier (its data model and generated classes, dcrad/BookForms: type
 * Book {id, title}; getBook(id):Book, getBooks(category):Book[]), since connecting starts the UI
 * plug-in. Each
 * job is run as the program joins it and the test reads what it wrote into the document.
 */
class CodeGenerationJobsTest
{
	private static final String STEPS = "com.adobe.flexbuilder.dcrad.views.inside.GenerationSteps";

	private static Object project;

	/** An application holding the given children, with the service's package namespace. */
	private static String application(String children)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" xmlns:bookservice=\"services.bookservice.*\" layout=\"absolute\">\n"
			+ children
			+ "</mx:Application>\n";
	}

	/** Script code that calls the two operations through their responders, declared after it. */
	private static final String CALLS = "\t<mx:Script>\n\t\t<![CDATA[\n"
		+ "\t\t\tprotected function load(event:Event):void\n\t\t\t{\n"
		+ "\t\t\t\tgetBookResult.token = bookService.getBook(\"1\");\n"
		+ "\t\t\t\tgetBooksResult.token = bookService.getBooks(\"sf\");\n"
		+ "\t\t\t}\n\t\t]]>\n\t</mx:Script>\n";

	private static final String RESPONDERS = "\t<mx:CallResponder id=\"getBookResult\"/>\n"
		+ "\t<mx:CallResponder id=\"getBooksResult\"/>\n"
		+ "\t<bookservice:BookService id=\"bookService\"/>\n";

	@SuppressWarnings("unchecked")
	private static <T> T steps(String method, Object... args) throws Exception
	{
		return program().onUiThread(() -> (T) InProgram.run(STEPS, method, args));
	}

	@BeforeAll
	static void project() throws Exception
	{
		program();
		assertTrue(MXMLTestSupport.licenceIndicator() < 2, "the UI plug-in has started (its licence check ran) before the editors open");
		steps("noAutoBuild");
		// the Flex 3 test SDK with the data classes' library beside its framework
		Path source = Paths.get("src/test/resources/sdks/flex_sdk_3.6.0").toAbsolutePath();
		Path sdk = Files.createTempDirectory("datasdk").resolve("flex_sdk_3.6.0");
		try (Stream<Path> files = Files.walk(source))
		{
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, sdk.resolve(source.relativize(f).toString()));
		}
		Files.copy(Paths.get("src/test/resources/sdks/data_3.6.0/frameworks/libs/data.swc"), sdk.resolve("frameworks/libs/data.swc"));
		project = steps("flex3Project", "BookForms", sdk.toString());
		steps("copyInto", project, Paths.get("src/test/resources/dcrad/BookForms").toAbsolutePath().toString(), server());
		host("showView");
		MXMLTestSupport.codeModel();
	}

	@AfterEach
	void closeEditors() throws Exception
	{
		host("closeEditors");
	}

	/** Writes the MXML file (in the project's source folder) and opens it in the MXML editor, whose code page it checks. */
	private static void open(String name, String text) throws Exception
	{
		host("activate", project);
		assertEquals("com.adobe.flexbuilder.mxml.editor.MXMLEditor", host("openMxml", project, name, text));
		assertEquals(text, text(name), "the editor has no code page");
		assertTrue(waitFor(() -> String.valueOf((Object) host("tree")).contains("getBooks"), 20_000), "the view shows no service");
	}

	private static String text(String name) throws Exception
	{
		return steps("text", project, name);
	}

	/** Waits for the dialog the program opens; its title. */
	private static String dialogTitle() throws Exception
	{
		assertTrue(waitFor(() -> host("dialog") != null, 20_000), "no dialog opened");
		return (String) ((List<?>) host("dialogTexts")).get(0);
	}

	private static void caretAfter(String text, String id) throws Exception
	{
		steps("caretAfter", text);
		assertTrue(waitFor(() -> id.equals(steps("selectedId")), 20_000), () -> "not selected: " + id);
	}

	private static int count(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * Generate Service Call of the Data/Services view writes, for each operation, a call
	 * responder, the service's declaration (once) and a function calling the operation. With a text
	 * editor active (not an MXML one) it reports that and writes nothing.
	 */
	@Test
	void serviceCallsAreWrittenIntoTheDocument() throws Exception
	{
		String calls = "Calls.mxml";
		open(calls, application("\t<mx:Button id=\"load\" label=\"Load\"/>\n"));
		host("select", "BookService", "getBooks(");
		host("runActionLater", "fGenerateServiceCallAction");
		assertTrue(waitFor(() -> text(calls).contains("getBooksResult.token = bookService.getBooks(category);"), 30_000), () -> text0(calls));
		host("select", "BookService", "getBook(");
		host("runActionLater", "fGenerateServiceCallAction");
		assertTrue(waitFor(() -> text(calls).contains("getBookResult.token = bookService.getBook(id);"), 30_000), () -> text0(calls));
		String text = text(calls);
		assertTrue(text.contains("protected function getBooks(category:String):void"), text);
		assertTrue(text.contains("protected function getBook(id:String):void"), text);
		assertTrue(text.contains("<mx:CallResponder id=\"getBooksResult\"/>"), text);
		assertTrue(text.contains("<mx:CallResponder id=\"getBookResult\"/>"), text);
		assertEquals(1, count(text, "<bookservice:BookService id=\"bookService\""), text);
		assertEquals(1, count(text, "import mx.controls.Alert;"), text);

		steps("openText", project, "notes.txt", "getBooks\n");
		host("select", "BookService", "getBooks(");
		host("runActionLater", "fGenerateServiceCallAction");
		assertEquals(steps("message", "CodeGeneration.NoActiveMXML"), dialogTitle());
		host("press", "OK");
		assertEquals("getBooks\n", text("notes.txt"));
		assertEquals(text, text(calls));
	}

	/**
	 * Bind To Data (Data menu) on the data grid under the caret, a new call of getBooks
	 * chosen in its dialog: the grid's data provider is bound to the call's result, the call is
	 * made when the grid is created and the grid gets a column per property of Book. Binding the
	 * bound grid again asks first; the user cancels and the document stays as it is.
	 */
	@Test
	void aDataGridIsBoundToTheResultOfAnOperationWithAColumnPerProperty() throws Exception
	{
		String grid = "Grid.mxml";
		open(grid, application("\t<mx:DataGrid id=\"grid\" x=\"10\" y=\"40\"/>\n"));
		caretAfter("<mx:DataGrid id=\"gr", "grid");
		host("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.actions.BindToDataAction");
		assertNotNull(dialogTitle());
		List<String> operations = steps("newCall", "getBooks");
		assertEquals(3, operations.size(), operations.toString());
		host("press", "OK");
		assertTrue(waitFor(() -> text(grid).contains("<mx:DataGridColumn"), 30_000), () -> text0(grid));
		String text = text(grid);
		assertTrue(text.contains("dataProvider=\"{getBooksResult.lastResult}\""), text);
		assertTrue(text.contains("creationComplete=\"grid_creationCompleteHandler(event)\""), text);
		assertTrue(text.contains("getBooksResult.token = bookService.getBooks("), text);
		assertTrue(text.contains("<mx:DataGridColumn dataField=\"id\" headerText=\"id\"/>"), text);
		assertTrue(text.contains("<mx:DataGridColumn dataField=\"title\" headerText=\"title\"/>"), text);
		assertTrue(text.indexOf("dataField=\"id\"") < text.indexOf("dataField=\"title\""), text);
		assertTrue(text.contains("<mx:CallResponder id=\"getBooksResult\"/>"), text);

		caretAfter("<mx:DataGrid id=\"gr", "grid");
		host("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.actions.BindToDataAction");
		assertEquals(steps("message", "UIAuthoringWizard.bindOperation"), dialogTitle());
		host("press", "Cancel");
		assertTrue(waitFor(() -> host("dialog") == null, 20_000), () -> text0(grid));
		assertEquals(text, text(grid));
	}

	/**
	 * Content assist in the script code proposes the properties of the result of the
	 * operation called through a responder: all of them after "lastResult.", those starting with
	 * what was typed, and for an array result those of its elements. The array result itself
	 * (without an index) gets none.
	 */
	@Test
	void scriptContentAssistProposesThePropertiesOfAnOperationsResult() throws Exception
	{
		open("Assist.mxml", application(CALLS + RESPONDERS));
		String processor = "com.adobe.flexbuilder.dcrad.core.DCRADContentAssistProcessor";
		String line = "getBooksResult.token";
		assertEquals(Arrays.asList(processor, "id", "title"), steps("proposals", line, "getBookResult.lastResult."));
		assertEquals(Arrays.asList(processor, "title"), steps("proposals", line, "getBookResult.lastResult.ti"));
		assertEquals(Arrays.asList(processor, "id", "title"), steps("proposals", line, "getBooksResult.lastResult[0]."));
		List<String> none = steps("proposals", line, "getBooksResult.lastResult.");
		assertFalse(none.contains("id") || none.contains("title"), none.toString());
	}

	/**
	 * Generate Form for the operation getBook selected in the Data/Services view, the
	 * wizard's pages as they come: an input form with a text input per argument and a button that
	 * calls the operation, and a result form with a labelled control per property of Book bound
	 * to the result. With only the service selected the command asks for an operation or a type.
	 */
	@Test
	void formsAreGeneratedWithAControlPerProperty() throws Exception
	{
		String forms = "Forms.mxml";
		String empty = application("");
		open(forms, empty);
		host("select", "BookService");
		host("commandLater", "com.adobe.flexbuilder.dcrad.generateFormCommand");
		assertEquals(steps("message", "GenerateFormAction.selectDataTypeOrOperation"), dialogTitle());
		host("press", "OK");
		assertEquals(empty, text(forms));

		host("select", "BookService", "getBook(");
		host("commandLater", "com.adobe.flexbuilder.dcrad.generateFormCommand");
		assertNotNull(dialogTitle());
		host("press", "Next >");
		host("press", "Finish");
		assertTrue(waitFor(() -> text(forms).contains("text=\"{book.title}\""), 30_000), () -> text0(forms));
		String text = text(forms);
		assertTrue(text.contains("getBookResult.token = bookService.getBook(idTextInput.text);"), text);
		assertTrue(text.contains("<mx:TextInput id=\"idTextInput\"/>"), text);
		assertTrue(text.contains("<mx:CallResponder id=\"getBookResult\" result=\"book = getBookResult.lastResult as Book\"/>"), text);
		assertTrue(text.contains("<mx:FormHeading label=\"Book\"/>"), text);
		String result = text.substring(text.indexOf("<mx:FormHeading"));
		assertTrue(result.matches("(?s).*<mx:FormItem label=\"Id\">\\s*<mx:TextInput id=\"\\w+\" text=\"\\{book.id\\}\"/>.*"), result);
		assertTrue(result.matches("(?s).*<mx:FormItem label=\"Title\">\\s*<mx:TextInput id=\"\\w+\" text=\"\\{book.title\\}\"/>.*"), result);
	}

	/**
	 * Generate Details Form (Data menu) for the data grid under the caret, bound to the
	 * result of getBooks: a form with a labelled control per property of Book, bound to the item
	 * selected in the grid. With the caret in a button (no master control) it says so and writes
	 * nothing.
	 */
	@Test
	void aDetailsFormFollowsTheItemSelectedInTheMasterGrid() throws Exception
	{
		String details = "Details.mxml";
		String bound = application(CALLS
			+ "\t<mx:Button id=\"refresh\" label=\"Refresh\" click=\"load(event)\"/>\n"
			+ "\t<mx:DataGrid id=\"grid\" dataProvider=\"{getBooksResult.lastResult}\"/>\n"
			+ RESPONDERS);
		open(details, bound);
		caretAfter("<mx:Button id=\"re", "refresh");
		host("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.GenerateDetailsForm");
		assertEquals(steps("message", "GenerateDetailsForm.SelectComponent"), dialogTitle());
		host("press", "OK");
		assertEquals(bound, text(details));

		caretAfter("<mx:DataGrid id=\"gr", "grid");
		host("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.GenerateDetailsForm");
		assertNotNull(dialogTitle());
		host("press", "Next >");
		host("press", "Finish");
		assertTrue(waitFor(() -> text(details).contains("<mx:Form"), 30_000), () -> text0(details));
		String text = text(details);
		assertTrue(text.contains("<mx:Binding destination=\"book\" source=\"grid.selectedItem as Book\"/>"), text);
		assertTrue(text.contains("id=\"book\""), text);
		String form = text.substring(text.indexOf("<mx:Form"));
		assertTrue(form.matches("(?s).*<mx:FormItem label=\"Id\">\\s*<mx:TextInput id=\"\\w+\" text=\"\\{book.id\\}\"/>.*"), form);
		assertTrue(form.matches("(?s).*<mx:FormItem label=\"Title\">\\s*<mx:TextInput id=\"\\w+\" text=\"\\{book.title\\}\"/>.*"), form);
	}

	private static String text0(String name)
	{
		try
		{
			return text(name) + " dialog: " + host("dialogTexts");
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
