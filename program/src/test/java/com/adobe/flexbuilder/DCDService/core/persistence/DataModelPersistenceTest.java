package com.adobe.flexbuilder.DCDService.core.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.generation.DCDServicesGenerator;

import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.tools.annotations.ClientSideValidator;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Connecting a service writes it into the data model (fml) the way DataServicePersistenceManager
 * persists it, and the Data/Services view reads it back through DCDServicesGenerator.
 */
class DataModelPersistenceTest
{
	/** A "BookService" with getBooks():Book[] and getBook(id:int):Book, Book{id:int, title:String}. */
	private static IFlexService bookService()
	{
		IFlexService service = ServicesFactory.newFlexService("BookService", ServicesFactory.newFlexServiceConfig(), null,
				"/tmp/model.fml");
		service.setServerType("HTTPService");
		service.setTypePackageName("valueObjects");
		IComplexEntityType book = ServicesFactory.newComplexEntityType("Book", null, "/tmp/model.fml");
		book.addDataProperty("id", "integer", false);
		book.addDataProperty("title", "string", false);
		service.addType(book);
		IFlexServiceOperation getBooks = ServicesFactory.newFlexServiceOperation("getBooks", service);
		// The true flag makes getBooks return Book[]; the round trip later checks this through
		// getIsArray.
		getBooks.setReturnType(new OperationTypeInfo("Book", true), book);
		service.addOperation(getBooks);
		IFlexServiceOperation getBook = ServicesFactory.newFlexServiceOperation("getBook", service);
		getBook.addInputType(new OperationTypeInfo("id", false), ServicesFactory.newSimpleType("integer"));
		getBook.setReturnType(new OperationTypeInfo("Book", false), book);
		service.addOperation(getBook);
		return service;
	}

	private static String save(Model model) throws Exception
	{
		StringWriter out = new StringWriter();
		new FmlModelPersistenceFactory().newModelSerializer().saveModel(model, out, new BuildContextImpl());
		return out.toString();
	}

	private static Model load(String fml)
	{
		return new FmlModelPersistenceFactory().newModelLoader(ServicesFactory.definitionFactory)
				.loadModel(new StringReader(fml), ServicesFactory.defaultLocation, new BuildContextImpl(), false);
	}

	@Test
	void connectedServiceIsWrittenAndReadBack() throws Exception
	{
		DataServicePersistenceManager manager = DataServicePersistenceManager.getInstance();
		Model model = manager.persistServiceToModel(ServicesFactory.definitionFactory.newModel(), bookService());
		// The fresh model must already resolve, because Book was added to the service as a type.
		assertTrue(model.resolve(new BuildContextImpl()));

		Model reloaded = load(save(model));
		reloaded.registerAnnotationValidator(new ClientSideValidator());
		assertTrue(reloaded.resolve(new BuildContextImpl()));
		HashMap<String, IFlexService> services = DCDServicesGenerator.generateServices(null, reloaded);

		IFlexService service = services.get("BookService");
		assertNotNull(service);
		assertEquals("HTTPService", service.getServerType());
		assertEquals(2, service.getOperations().size());
		IFlexServiceOperation getBooks = service.getOperationByName("getBooks");
		assertTrue(getBooks.getReturnTypeInfo().getIsArray());
		IComplexType book = (IComplexType) getBooks.getReturnType();
		assertEquals("Book", book.getName());
		assertEquals("string", book.getProperty("title").getTypeExpression());
		// The package set with setTypePackageName has to survive the save and the reload.
		assertEquals("valueObjects", book.getPackageName());
		IFlexServiceOperation getBook = service.getOperationByName("getBook");
		assertEquals(1, getBook.getInputTypes().size());
		assertFalse(getBook.getReturnTypeInfo().getIsArray());
	}

	@Test
	void savingAgainReplacesTheServiceInsteadOfAddingIt() throws Exception
	{
		DataServicePersistenceManager manager = DataServicePersistenceManager.getInstance();
		Model model = manager.persistServiceToModel(ServicesFactory.definitionFactory.newModel(), bookService());
		IFlexService changed = bookService();
		// Only getBooks is left, so a second persist that added instead of replaced would give two
		// services or two functions.
		changed.removeOperation(changed.getOperationByName("getBook"));
		model = manager.persistServiceToModel(model, changed);
		assertEquals(1, model.getServices().size());
		assertEquals(1, model.getService("BookService").getFunctions().size());
	}

	@Test
	void aTypeNamedButNotInTheModelDoesNotResolve()
	{
		IFlexService service = bookService();
		Model model = ServicesFactory.definitionFactory.newModel();
		// Only the service goes into the model, not its Book type, so the operations refer to a
		// type the model does not hold.
		model.addService(service.toFiberService(ServicesFactory.definitionFactory, ServicesFactory.defaultLocation));
		StringWriter log = new StringWriter();
		// This context writes resolve messages to the log, which must name the missing type.
		assertFalse(model.resolve(new BuildContextImpl(log, 0)));
		assertTrue(log.toString().contains("Book"), log.toString());
		assertFalse(model.isResolved());
	}

	@Test
	void aFileThatIsNoModelIsRefused()
	{
		// load returns null instead of throwing, both for a document that is not a model and for a
		// property with no type.
		assertNull(load("<services/>"));
		assertNull(load("<model><entity name=\"A\"><property name=\"x\"/></entity></model>"));
	}

	@Test
	void modelAnnotationGroupsSurviveSaving() throws Exception
	{
		Model model = ServicesFactory.definitionFactory.newModel();
		Map<String, String> group = new HashMap<String, String>();
		group.put("FullyQualifyReferences", "true");
		model.setAnnotationGroup("ActionScriptGeneration", group);
		// Annotation group values are strings, so "true" is compared as text.
		assertEquals("true", load(save(model)).getAnnotationGroup("ActionScriptGeneration").get("FullyQualifyReferences"));
	}
}
