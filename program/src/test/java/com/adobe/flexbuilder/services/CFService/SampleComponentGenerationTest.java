package com.adobe.flexbuilder.services.CFService;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J125: in the running program, the sample component for a table of a data source (its columns as
 * the server's RDS database service describes them) is written from the plug-in's templates with
 * the operations the connect wizard then types (getAll, paged get, get, create, update, delete,
 * count), the key column as argument and every value passed as a query parameter.
 */
class SampleComponentGenerationTest
{
	private static String generate(Object... args) throws Exception
	{
		for (Method m : RunningProgram.get().hostClass("ServicesHost").getMethods())
			if (m.getName().equals("generateSampleComponent"))
				return (String) m.invoke(null, args);
		throw new NoSuchMethodException();
	}

	@Test
	void aTableGivesAComponentWithItsOperationsAndTheKeyAsArgument() throws Exception
	{
		Path dir = Files.createTempDirectory("cfc");
		String cfc = generate("BookService", dir.resolve("services/BookService.cfc").toString(), "library", "books",
				List.of("\"id\",\"INT\",4,10,false", "\"title\",\"VARCHAR\",12,80,true", "\"year\",\"INT\",4,10,true"), "id");

		for (String op : new String[] { "getAllbooks", "getbooks_paged", "getbooks", "createbooks", "updatebooks", "deletebooks", "count" })
			assertTrue(cfc.contains("<cffunction name=\"" + op + "\""), op + " in\n" + cfc);
		assertTrue(cfc.contains("datasource=\"library\""), cfc);
		assertTrue(cfc.contains("INSERT INTO books (title, year)"), "the integer key is left to the database\n" + cfc);
		assertTrue(cfc.contains("WHERE id = <cfqueryparam value=\"#ARGUMENTS.id#\">"), cfc);
		assertTrue(cfc.contains("<cfargument name=\"id\" type=\"integer\""), cfc);

		String plain = generate("Plain", dir.resolve("Plain.cfc").toString(), null, null, List.of(), null);
		assertTrue(plain.contains("<cffunction name=\"getAllItems\""), plain);
		assertFalse(plain.contains("cfquery"), plain);
	}
}
