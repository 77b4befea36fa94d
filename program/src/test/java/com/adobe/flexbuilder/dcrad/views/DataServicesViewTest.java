package com.adobe.flexbuilder.dcrad.views;

import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.AUTHORIZATIONS;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.REQUESTS;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.bookProject;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.host;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Data/Services view of the running program on a Flex project with the "BookService" HTTP
 * service: browsing it, testing an operation against the local server, configuring
 * input types, enabling paging.
 */
class DataServicesViewTest
{
	private static Object dialogTexts()
	{
		try
		{
			return host("dialogTexts");
		}
		catch (Exception e)
		{
			return e;
		}
	}

	private static boolean dialogOpens() throws Exception
	{
		return waitFor(() -> host("dialog") != null, 20_000);
	}

	@Test
	void theViewShowsTheConnectedServiceItsOperationsAndTypes() throws Exception
	{
		bookProject();
		List<String> tree = host("tree");
		String all = String.join("\n", tree);
		assertTrue(tree.get(0).startsWith("BookService"), all);
		assertTrue(all.contains("  getBooks"), all);
		assertTrue(all.contains("  getBook("), all);
		assertTrue(all.contains("Book"), all);
		Object selected = host("select", "BookService", "getBook(");
		assertNotNull(selected);
	}

	@Test
	void testingAnOperationCallsTheServerAndShowsTheResponse() throws Exception
	{
		bookProject();
		REQUESTS.clear();
		host("select", "BookService", "getBooks(");
		host("command", "com.adobe.flexbuilder.dcrad.testOperation");
		host("testOperation", "sf");
		assertTrue(waitFor(() -> String.valueOf((Object) host("responseTree")).contains("Dune"), 30_000), () -> "requests: " + REQUESTS + " " + dialogTexts());
		assertEquals("/books?category=sf", REQUESTS.get(0));

		// with only the service selected the command asks for an operation
		host("select", "BookService");
		host("commandLater", "com.adobe.flexbuilder.dcrad.testOperation");
		assertTrue(dialogOpens());
		assertEquals("No operation selected", ((List<?>) host("dialogTexts")).get(0));
		host("press", "OK");
	}

	/** Testing an operation with authentication: the user name and password pasted (not typed) into the prompt are sent. */
	@Test
	void credentialsPastedIntoThePromptAreSentWithTheCall() throws Exception
	{
		bookProject();
		String view = "com.adobe.flexbuilder.dcrad.views.TestOperationView";
		host("select", "BookService", "getBooks(");
		host("command", "com.adobe.flexbuilder.dcrad.testOperation");
		host("clickLater", view, "fAuthenticationCheckbox");
		assertTrue(dialogOpens());
		host("typeAfter", "Username", "reader");
		host("typeAfter", "Password", "secret");
		host("press", "OK");
		AUTHORIZATIONS.clear();
		REQUESTS.clear();
		host("testOperation", "sf");
		assertTrue(waitFor(() -> !REQUESTS.isEmpty(), 30_000), () -> "no call: " + dialogTexts());
		String basic = "Basic " + Base64.getEncoder().encodeToString("reader:secret".getBytes(StandardCharsets.UTF_8));
		assertEquals(Arrays.asList(basic), AUTHORIZATIONS);
		// authentication off again for the other cases
		host("click", (Object) host("findView", view), "fAuthenticationCheckbox");
	}

	@Test
	void inputTypesAreChangedInTheDialogAndPagingThenEnabled() throws Exception
	{
		bookProject();
		host("select", "BookService", "getBooks(");
		// paging needs two numeric arguments: getBooks has one text argument
		host("runActionLater", "fEnablePagingAction");
		assertTrue(dialogOpens());
		List<String> refusal = host("dialogTexts");
		assertEquals("Paging cannot be enabled", refusal.get(0), refusal.toString());
		host("press", "OK");
		assertFalse(((String) host("operation", "BookService", "getBooks")).endsWith(" paged"));

		host("select", "BookService", "getBooksPaged(");
		host("runActionLater", "fConfigureInputTypes");
		assertTrue(dialogOpens());
		host("chooseArgumentType", "start", "int");
		host("chooseArgumentType", "count", "int");
		host("press", "OK");
		assertEquals("getBooksPaged(start:integer, count:integer):Book[]", host("operation", "BookService", "getBooksPaged"));

		host("select", "BookService", "getBooksPaged(");
		host("runActionLater", "fEnablePagingAction");
		assertTrue(dialogOpens());
		host("check", "id");
		host("press", "Next >");
		host("press", "Finish");
		assertTrue(((String) host("operation", "BookService", "getBooksPaged")).endsWith(" paged"));
	}

	/** Configure Return Type calls the operation and makes a new type from the response. */
	@Test
	void theReturnTypeIsMadeFromTheResponseOfACall() throws Exception
	{
		bookProject();
		REQUESTS.clear();
		host("select", "BookService", "getBooks(");
		host("commandLater", "com.adobe.flexbuilder.dcrad.launchConfigureReturnType");
		assertTrue(dialogOpens());
		host("press", "Next >");
		host("press", "Next >");
		assertTrue(waitFor(() -> !REQUESTS.isEmpty(), 30_000), () -> "no call: " + dialogTexts());
		// the next page proposes a type named after the response's root element
		assertTrue(waitFor(() -> String.valueOf(dialogTexts()).contains(", Books,"), 30_000), () -> String.valueOf(dialogTexts()));
		host("typeAfter", "Enter name for new custom data type", "Shelf");
		host("press", "Finish");
		assertTrue(((String) host("operation", "BookService", "getBooks")).contains(":Shelf"), () -> host0("operation", "BookService", "getBooks"));
	}

	/** Data management for the Book type: id property and the get operation. */
	@Test
	void dataManagementIsEnabledForATypeWithItsIdAndGetOperation() throws Exception
	{
		bookProject();
		host("select", "BookService", "Data", "Book");
		host("runActionLater", "fEnableDataManagementAction");
		assertTrue(dialogOpens());
		host("check", "id");
		host("press", "Next >");
		host("chooseAfter", "Get", "getBook");
		host("press", "Finish");
		String type = host("dataType", "Book");
		assertTrue(type.startsWith("managed=true"), type);
		assertTrue(type.contains("getBook"), type);
	}

	private static String host0(String name, Object... args)
	{
		try
		{
			return String.valueOf((Object) host(name, args));
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
