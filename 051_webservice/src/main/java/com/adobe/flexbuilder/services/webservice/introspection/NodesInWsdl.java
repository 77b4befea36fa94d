/*
 * Reads a WSDL document and provides lists and display strings for its services, ports,
 * operations, inputs and outputs. The constructor parses the URI into a Definition. When every
 * binding is a document-style SOAP binding, it also runs the shared validator, which resolves
 * WSDL-related schemas through catalog entries set up when the class loads. Validation errors
 * surface as an IntrospectionException whose details hold each error message. The accessors chain:
 * services feed ports, ports feed operations, and each operation feeds operationInput and
 * operationOutput.
 */
package com.adobe.flexbuilder.services.webservice.introspection;

import com.adobe.flexbuilder.services.webservice.PlaceStringResources;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.uriresolver.internal.util.URIHelper;
import org.eclipse.wst.wsdl.validation.internal.IValidationMessage;
import org.eclipse.wst.wsdl.validation.internal.IValidationReport;
import org.eclipse.wst.wsdl.validation.internal.WSDLValidator;
import org.eclipse.wst.wsdl.validation.internal.xml.IXMLCatalog;
import org.eclipse.wst.wsdl.validation.internal.xml.XMLCatalog;

public class NodesInWsdl
{
	private Definition wsdlDefinition = null;
	/**
	 * One validator and one catalog setup serve every instance; both are created once when the
	 * class loads.
	 */
	private static WSDLValidator wsdlValidator = null;
	
    private static final String NS_WSDL_HTTP 					= "http://schemas.xmlsoap.org/wsdl/http/";
    private static final String NS_WSDL_MIME					= "http://schemas.xmlsoap.org/wsdl/mime/";

	static
	{
		wsdlValidator = new WSDLValidator();

		try
		{
        	// Resolves the plugin bundle root to a file-protocol location, and the schema paths
        	// below are appended to it.
        	URL base = Platform.getBundle("com.adobe.flexbuilder.services.WEBService").getEntry("/");
        	String baseLocation = URIHelper.prependFileProtocol(FileLocator.resolve(base).getFile());

        	// map the WSDL-related namespaces to the schemas bundled with the plugin
        	IXMLCatalog xmlCatalog = XMLCatalog.getInstance();
	    	xmlCatalog.addEntryToCatalog("http://schemas.xmlsoap.org/wsdl/", baseLocation + "xsd/wsdl11.xsd");
	    	xmlCatalog.addEntryToCatalog("http://schemas.xmlsoap.org/wsdl/soap/", baseLocation + "xsd/soap11.xsd");
	    	xmlCatalog.addEntryToCatalog("http://schemas.xmlsoap.org/wsdl/soap12/", baseLocation + "xsd/soap12.xsd");
	    	xmlCatalog.addEntryToCatalog("http://schemas.xmlsoap.org/soap/encoding/", baseLocation + "xsd/encoding.xsd");
	    	xmlCatalog.addEntryToCatalog(NS_WSDL_HTTP, baseLocation + "xsd/http.xsd");
	    	xmlCatalog.addEntryToCatalog(NS_WSDL_MIME, baseLocation + "xsd/mime.xsd");
	    }
		catch (IOException ioe)
		{
			// A failure here aborts class initialization, so no instance can be created
			// afterwards.
			throw new RuntimeException(ioe);
		}
	}
	
	
	public Definition getWsdlDefinition()
	{
		return wsdlDefinition;
	}

	public NodesInWsdl( String wsdlUri ) throws WSDLException
	{
		// A null or blank URI leaves wsdlDefinition null, so nothing is parsed or validated and
		// services returns an empty list.
		if( wsdlUri == null || wsdlUri.trim().equals(""))
			return;
		
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		wsdlDefinition = reader.readWSDL(wsdlUri);
		
		// Validation runs only for document-style SOAP services; any binding that is RPC-style or
		// not SOAP skips it. Validation may throw IntrospectionException out of the constructor.
		if(isPureSOAPDocumentService(wsdlDefinition))
			validateDocumentLietralService(wsdlUri);
		
	}
	
	public List<Service> services()
	{
		List<Service> servicesList = new ArrayList<Service>();
		
		if( wsdlDefinition != null )
		{
			Map<?, Service> serviceMap = wsdlDefinition.getServices();
			if( serviceMap == null || serviceMap.isEmpty() )
				return servicesList;
			
			for( Iterator<Service> serviceIterator = serviceMap.values().iterator(); serviceIterator.hasNext(); )
			{
				Service service = serviceIterator.next();
				servicesList.add(service);
			}
		}
		
		return servicesList;		
	}
	
	public String[] serviceNames()
	{
		List<Service> services = services();
		int size = services.size();
		
		String[] serviceNames = new String[size];
		for( int i = 0; i < size; i++ )
			serviceNames[i] = services.get(i).getQName().getLocalPart();
				
		return serviceNames;
	}
	
	public List<Port> ports(Service service)
	{
		List<Port> portsList = new ArrayList<Port>();
		
		if( service != null )
		{	
			Map portMap = service.getPorts();
			if( portMap == null || portMap.isEmpty() )
				return portsList;
		
			for( Iterator<Port> portIterator = portMap.values().iterator(); portIterator.hasNext(); )
			{
				Port port = portIterator.next();
				portsList.add(port);
			}
		}
		
		return portsList;
	}
	
	public List<String> portNames(Service service)
	{
		List<Port> ports = ports(service);
		List<String> portNames = new ArrayList<String>();
		
		for( Port port : ports )
			portNames.add(port.getName());
		
		return portNames;
		
	}
	
	/**
	 * Unlike the other accessors, this returns null rather than an empty list when the port, its
	 * binding or its port type is missing, so callers must check for null.
	 */
	public List<Operation> operations(Port port)
	{
		if( port != null )
		{
			Binding binding = port.getBinding();
			if( binding != null )
			{
				PortType portType = binding.getPortType();
				if( portType != null )
					return portType.getOperations();
			}
		}
		
		return null;
	}
	
	/**
	 * Builds one "name: type" string per part of the input message. It takes the part's type name,
	 * or the part's element name when the part has no type name.
	 */
	private List<String> parameters(Operation operation)
	{
		List<String> parametersList = new ArrayList<String>();
		
		if( operation != null )
		{
			Input operationInput = operation.getInput();
			if( operationInput != null )
			{
				Map parametersMap = operationInput.getMessage().getParts();
				if( parametersMap == null || parametersMap.isEmpty() )
					return parametersList;
				
				for( Iterator<Part> paramIterator = parametersMap.values().iterator(); paramIterator.hasNext(); )
				{
					Part param = paramIterator.next();
					QName type = param.getTypeName();
					if( type == null )
						type = param.getElementName();
					
					parametersList.add(param.getName()+": "+type.getLocalPart());
				}
			}
		}
		
		return parametersList;
	}
	
	/**
	 * Joins the parameter strings with ", " and puts no separator after the last one. For parts
	 * a:string and b:int it gives "a: string, b: int"; with no parameters it gives an empty
	 * string.
	 */
	public String operationInput(Operation operation)
	{
		List<String> parameters = parameters(operation);
		
		int paramNumber = parameters.size();
		String paramList = "";
		if( paramNumber > 0)
		{
			int i = 0;
			for( ; i < paramNumber-1; i++ )
				paramList = paramList.concat(parameters.get(i).toString()+", ");
			
			paramList = paramList.concat(parameters.get(i).toString());
			return paramList;
		}
		else
			return paramList;
	}
	
	public String operationOutput(Operation operation)
	{
		String returnType = "";
		
		if( operation != null )
		{
			Output operationOutput = operation.getOutput();
			if( operationOutput != null )
			{
				Map returnTypeMap = operationOutput.getMessage().getParts();
				if( returnTypeMap != null && !returnTypeMap.isEmpty() )
				{
					// Only the first part of the output message is reported, even when the message
					// has several parts.
					Part param = (Part)returnTypeMap.values().iterator().next();
					QName type = param.getTypeName();
					if( type == null )
						type = param.getElementName();
					
					if (type != null)
						returnType = type.getLocalPart();
				}
			}
		}
		// An empty result becomes null, so a missing output, an empty message or a part with no
		// type all yield null.
		if( returnType == null || returnType.equals("") )
			returnType = null;
		return returnType;
	}
	
	/**
	 * Validates the WSDL at the normalized URI and collects the text of every error-severity
	 * message; warnings and other severities are ignored. If any error was found, it throws
	 * IntrospectionException with those messages as details.
	 */
	private void validateDocumentLietralService(String wsdlURI)
	{
		String validWsdlLocation = normalize(wsdlURI);
		IValidationReport report = wsdlValidator.validate(validWsdlLocation);
		IValidationMessage[] messages = report.getValidationMessages();
		boolean isError = false;
		List<String> details = null;
		for (IValidationMessage message : messages)
        {
            if (message.getSeverity() == IValidationMessage.SEV_ERROR )
            {
            	if (details == null)
            		details = new ArrayList<String>();
            	
            	details.add( message.getMessage());
            	isError = true;
            }
        } 
		
		if(isError)
			throw new IntrospectionException(PlaceStringResources.getString("WEBServiceWizard.wsdlIntroReason"),details);
	}

	
	/**
	 * Returns false as soon as any binding has an extensibility element that is not a SOAPBinding,
	 * or a SOAPBinding whose style is "rpc" in any letter case. A binding with no style set counts
	 * as document style, and a definition with no bindings returns true.
	 */
	private boolean isPureSOAPDocumentService(Definition definition)
	{
		for (Iterator<QName> bindingItr = definition.getBindings().keySet().iterator(); bindingItr.hasNext();)
		{
			QName qname = bindingItr.next();
			Binding binding = definition.getBinding(qname);
			List list = binding.getExtensibilityElements();
			
			for (Iterator<?> i = list.iterator(); i.hasNext();)
			{
				Object extElem = i.next();
				if (!(extElem instanceof SOAPBinding))
					return false;
				
				SOAPBinding soapBinding = (SOAPBinding) extElem;

				if (soapBinding.getStyle() != null && soapBinding.getStyle().equalsIgnoreCase("rpc"))
					return false;
			}
		}
		return true;
	}

	/**
	 * Turns a plain path into a file URI for the validator, and returns values that already have a
	 * protocol unchanged. On Windows, a slash is placed before the normalized path before the
	 * protocol is added.
	 */
	private String normalize(String uri)
	{
		if (!URIHelper.hasProtocol(uri))
		{
			if(Platform.getOS().equals(Platform.OS_WIN32))
				uri = URIHelper.prependFileProtocol("/" + URIHelper.normalize(uri));
			else
				uri = URIHelper.prependFileProtocol(URIHelper.normalize(uri));
		}
		
		return uri;
	}
}
