package com.adobe.flexbuilder.services.webservice;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.await;
import static com.adobe.flexbuilder.services.ConnectSupport.awaitClosed;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.finish;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.texts;
import static com.adobe.flexbuilder.services.ConnectSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the running program's window: Data > Connect to Data/Service... > WebService on a Flex
 * project, a local WSDL file as the page's address. A missing WSDL is reported and the wizard
 * stays; Next introspects the WSDL and lists its service, ports and operations; a port that is not
 * SOAP is refused on the operations page; Finish with the operations chosen adds the service with
 * its operations and the data type Book.
 */
public class WSDLIntrospectionTest
{
	@TempDir
	Path dir;

	/** A WSDL of one service with a SOAP and an HTTP port for its two operations. */
	public static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
			+ " xmlns:http='http://schemas.xmlsoap.org/wsdl/http/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:books'"
			+ " targetNamespace='urn:books'><types><xsd:schema targetNamespace='urn:books' elementFormDefault='qualified'>"
			+ "<xsd:complexType name='Book'><xsd:sequence><xsd:element name='id' type='xsd:int'/><xsd:element name='title' type='xsd:string'/>"
			+ "</xsd:sequence></xsd:complexType>"
			+ "<xsd:element name='getBooks'><xsd:complexType><xsd:sequence><xsd:element name='category' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:element name='getBooksResponse'><xsd:complexType><xsd:sequence><xsd:element name='book' type='tns:Book' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:element name='getBook'><xsd:complexType><xsd:sequence><xsd:element name='id' type='xsd:int'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:element name='getBookResponse'><xsd:complexType><xsd:sequence><xsd:element name='book' type='tns:Book'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "</xsd:schema></types>"
			+ "<message name='getBooksIn'><part name='parameters' element='tns:getBooks'/></message>"
			+ "<message name='getBooksOut'><part name='parameters' element='tns:getBooksResponse'/></message>"
			+ "<message name='getBookIn'><part name='parameters' element='tns:getBook'/></message>"
			+ "<message name='getBookOut'><part name='parameters' element='tns:getBookResponse'/></message>"
			+ "<portType name='BooksPortType'>"
			+ "<operation name='getBooks'><input message='tns:getBooksIn'/><output message='tns:getBooksOut'/></operation>"
			+ "<operation name='getBook'><input message='tns:getBookIn'/><output message='tns:getBookOut'/></operation></portType>"
			+ "<binding name='BooksSoap' type='tns:BooksPortType'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
			+ "<operation name='getBooks'><soap:operation soapAction='urn:getBooks'/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation>"
			+ "<operation name='getBook'><soap:operation soapAction='urn:getBook'/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
			+ "<binding name='BooksHttp' type='tns:BooksPortType'><http:binding verb='GET'/>"
			+ "<operation name='getBooks'><http:operation location='/getBooks'/><input><http:urlEncoded/></input><output/></operation>"
			+ "<operation name='getBook'><http:operation location='/getBook'/><input><http:urlEncoded/></input><output/></operation></binding>"
			+ "<service name='BookService'><port name='BooksSoapPort' binding='tns:BooksSoap'><soap:address location='http://127.0.0.1:8089/books'/></port>"
			+ "<port name='BooksHttpPort' binding='tns:BooksHttp'><http:address location='http://127.0.0.1:8089/books'/></port></service></definitions>";

	@Test
	void aLocalWsdlGivesTheServiceItsOperationsAndTypes() throws Exception
	{
		String wsdl = Files.writeString(dir.resolve("books.wsdl"), WSDL).toUri().toString();
		Object project = project("WsdlApp", "none", null, null, null, null, 0);
		connect(project);
		assertEquals("WEBServiceDefaultPage", chooseServiceType("WebService"));

		host("set", WIZARD, "uriText", dir.resolve("none.wsdl").toUri().toString());
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookService");
		host("press", WIZARD, "Next >");
		List<String> missing = await("ErrorDialog");
		host("press", "ErrorDialog", "OK");
		awaitClosed("ErrorDialog");
		assertEquals("WEBServiceDefaultPage", texts(WIZARD).get(1), missing.toString());

		host("set", WIZARD, "uriText", wsdl);
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookService");
		host("press", WIZARD, "Next >");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("WEBServiceOperationsPage"), 60_000), texts(WIZARD).toString());
		assertEquals(List.of("BookService"), host("items", WIZARD, "serviceCombo"));
		assertEquals(List.of("BooksHttpPort", "BooksSoapPort"), host("items", WIZARD, "portCombo"));
		// the first port, not a SOAP port, is refused
		String refused = texts(WIZARD).get(3);
		host("set", WIZARD, "portCombo", "BooksSoapPort");
		List<String> page = texts(WIZARD);
		assertTrue(!refused.equals("error: null"), "the HTTP port is refused");
		assertEquals("error: null", page.get(3), page.toString());
		assertTrue(page.toString().contains("getBooks") && page.toString().contains("getBook("), page.toString());

		host("set", WIZARD, "selectButton", "");
		Map<String, String> services = finish(project, "BookService");
		assertTrue(services.get("BookService").startsWith("WebService WebService [getBook, getBooks]"), services.toString());
		assertTrue(services.get("BookService").contains("Book[id, title]"), services.toString());
	}

	/**
	 * The service's Properties (Data/Services view): Select All, one operation unchecked, Select All
	 * again; Finish keeps every operation.
	 */
	@Test
	void selectAllInTheServicePropertiesKeepsEveryOperation() throws Exception
	{
		String wsdl = Files.writeString(dir.resolve("books.wsdl"), WSDL).toUri().toString();
		Object project = project("WsdlProps", "none", null, null, null, null, 0);
		connect(project);
		chooseServiceType("WebService");
		host("set", WIZARD, "uriText", wsdl);
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookShelf");
		host("press", WIZARD, "Next >");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("WEBServiceOperationsPage"), 60_000), texts(WIZARD).toString());
		host("set", WIZARD, "portCombo", "BooksSoapPort");
		host("set", WIZARD, "selectButton", "");
		finish(project, "BookShelf");

		host("showServiceProperties", "BookShelf");
		assertTrue(waitFor(() -> ((List<?>) host("windows")).contains(WIZARD) && texts(WIZARD).get(1).equals("WSDLPropertyPage"), 120_000),
				host("windows").toString());
		host("set", WIZARD, "selectButton", "");
		host("check", WIZARD, "getBook(");
		host("set", WIZARD, "selectButton", "");
		Map<String, String> services = finish(project, "BookShelf");
		assertTrue(services.get("BookShelf").startsWith("WebService WebService [getBook, getBooks]"), services.toString());
	}

	/**
	 * Finish in the service's Properties with its WSDL gone: the error is shown and, the wizard
	 * cancelled, the service keeps the operations and types it had before Finish.
	 */
	@Test
	void aFailedFinishInTheServicePropertiesLeavesTheServiceAsItWas() throws Exception
	{
		Path file = Files.writeString(dir.resolve("books.wsdl"), WSDL);
		Object project = project("WsdlGone", "none", null, null, null, null, 0);
		connect(project);
		chooseServiceType("WebService");
		host("set", WIZARD, "uriText", file.toUri().toString());
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookCase");
		host("press", WIZARD, "Next >");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("WEBServiceOperationsPage"), 60_000), texts(WIZARD).toString());
		host("set", WIZARD, "portCombo", "BooksSoapPort");
		host("set", WIZARD, "selectButton", "");
		finish(project, "BookCase");

		host("showServiceProperties", "BookCase");
		assertTrue(waitFor(() -> ((List<?>) host("windows")).contains(WIZARD) && texts(WIZARD).get(1).equals("WSDLPropertyPage"), 120_000),
				host("windows").toString());
		Object before = ((Map<?, ?>) host("services", project)).get("BookCase");
		host("set", WIZARD, "selectButton", "");
		Files.delete(file);
		host("press", WIZARD, "Finish");
		await("ErrorDialog");
		host("press", "ErrorDialog", "OK");
		awaitClosed("ErrorDialog");
		host("press", WIZARD, "Cancel");
		awaitClosed(WIZARD);
		assertEquals(before, ((Map<?, ?>) host("services", project)).get("BookCase"));
	}
}
