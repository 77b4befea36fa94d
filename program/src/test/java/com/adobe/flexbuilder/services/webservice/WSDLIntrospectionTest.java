package com.adobe.flexbuilder.services.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J129: a SOAP web service is connected from a local WSDL file. In the running program the web
 * service wizard's introspector lists the WSDL's services and ports, then builds the operations
 * (getBooks, getBook), the data type Book and the endpoint of the chosen SOAP port; a port that is
 * not SOAP, a service the WSDL does not hold and a missing WSDL are refused.
 */
class WSDLIntrospectionTest
{
	@TempDir
	Path dir;

	private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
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

	private static Object host(String name, Object... args) throws Exception
	{
		for (Method m : RunningProgram.get().hostClass("ServicesHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				try
				{
					return m.invoke(null, args);
				}
				catch (InvocationTargetException e)
				{
					if (e.getCause() instanceof Exception)
						throw (Exception) e.getCause();
					throw e;
				}
		throw new NoSuchMethodException(name);
	}

	@Test
	void localWsdlGivesItsPortsOperationsAndTypes() throws Exception
	{
		String wsdl = Files.writeString(dir.resolve("books.wsdl"), WSDL).toUri().toString();
		List<?> found = (List<?>) host("introspectWsdl", wsdl, "BookService", "BooksSoapPort");

		assertEquals("{BookService=[BooksHttpPort, BooksSoapPort]}", found.get(0));
		assertEquals("2", found.get(1), "operation signatures");
		String model = found.get(2).toString();
		assertTrue(model.startsWith("[getBook, getBooks] "), model);
		assertTrue(model.contains("Book[id, title]"), model);
		assertEquals("http://127.0.0.1:8089/books", found.get(3));
	}

	@Test
	void aPortThatIsNotSoapAServiceNotInTheWsdlAndAMissingWsdlAreRefused() throws Exception
	{
		String wsdl = Files.writeString(dir.resolve("books.wsdl"), WSDL).toUri().toString();
		Exception http = assertThrows(Exception.class, () -> host("introspectWsdl", wsdl, "BookService", "BooksHttpPort"));
		assertEquals(WEBServiceIntrospector.SOAP_EXCEPTION, http.getMessage());
		Exception service = assertThrows(Exception.class, () -> host("introspectWsdl", wsdl, "NoService", "BooksSoapPort"));
		assertEquals(WEBServiceIntrospector.SERVICE_NOT_FOUND_EXCEPTION, service.getMessage());
		Exception missing = assertThrows(Exception.class,
				() -> host("introspectWsdl", dir.resolve("none.wsdl").toUri().toString(), "BookService", "BooksSoapPort"));
		assertEquals("javax.wsdl.WSDLException", missing.getClass().getName());
	}
}
