package com.adobe.flexbuilder.axis2.codegen.generator;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.WSDL11ToAxisServiceBuilder;
import org.apache.axis2.util.CommandLineOption;
import org.apache.axis2.util.CommandLineOptionConstants;

/**
 * Prepares the code generation of a WSDL: the code generator's option map, the WSDL definition
 * with its imports read in, and the Axis service it describes.
 */
public class WSDL2ASGenerator
{
	/**
	 * @return the options by option name, as the code generation configuration reads them
	 */
	public Map<String, CommandLineOption> fillOptionMap(boolean isAsyncOnly, boolean isSyncOnly,
			boolean isServerSide, boolean isServerXML, boolean isTestCase, boolean isGenerateAll,
			String serviceName, String portName, String databindingName, String wsdlURI,
			String packageName, String selectedLanguage, String outputLocation,
			String namespaceToPackages, boolean isUnpackClasses)
	{
		Map<String, CommandLineOption> optionMap = new HashMap<String, CommandLineOption>();
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.WSDL_LOCATION_URI_OPTION, wsdlURI);
		if (isAsyncOnly)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.CODEGEN_ASYNC_ONLY_OPTION);
		if (isSyncOnly)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.CODEGEN_SYNC_ONLY_OPTION);
		if (isServerSide)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.SERVER_SIDE_CODE_OPTION);
		if (isServerXML)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.GENERATE_SERVICE_DESCRIPTION_OPTION);
		if (isTestCase)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.GENERATE_TEST_CASE_OPTION);
		if (isGenerateAll)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.GENERATE_ALL_OPTION);
		if (isUnpackClasses)
			put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.UNPACK_CLASSES_OPTION);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.DATA_BINDING_TYPE_OPTION, databindingName);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.STUB_LANGUAGE_OPTION, selectedLanguage);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.OUTPUT_LOCATION_OPTION, outputLocation);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.PACKAGE_OPTION, packageName);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.SERVICE_NAME_OPTION, serviceName);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.PORT_NAME_OPTION, portName);
		put(optionMap, CommandLineOptionConstants.WSDL2JavaConstants.NAME_SPACE_TO_PACKAGE_OPTION, namespaceToPackages);
		return optionMap;
	}

	private static void put(Map<String, CommandLineOption> map, String option, String... values)
	{
		if (values.length == 1 && values[0] == null)
			return;
		map.put(option, new CommandLineOption(option, values));
	}

	/** Reads the WSDL at the URI with all its imports. */
	public Definition getExpandedDefinition(String wsdlURI) throws WSDLException
	{
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.importDocuments", true); //$NON-NLS-1$
		reader.setFeature("javax.wsdl.verbose", false); //$NON-NLS-1$
		return reader.readWSDL(wsdlURI);
	}

	/** The Axis service of the WSDL's first service. */
	public AxisService getAxisService(String wsdlURI) throws Exception
	{
		InputStream in = toURL(wsdlURI).openStream();
		try
		{
			WSDL11ToAxisServiceBuilder builder = new WSDL11ToAxisServiceBuilder(in);
			builder.setBaseUri(getBaseUri(wsdlURI));
			return builder.populateService();
		}
		finally
		{
			in.close();
		}
	}

	/** The URI of the folder holding the WSDL, against which its relative imports resolve. */
	public String getBaseUri(String wsdlURI)
	{
		try
		{
			String s = toURL(wsdlURI).toExternalForm();
			int slash = s.lastIndexOf('/');
			return slash >= 0 ? s.substring(0, slash + 1) : s;
		}
		catch (Exception e)
		{
			return wsdlURI;
		}
	}

	private static URL toURL(String uri) throws Exception
	{
		URI u;
		try
		{
			u = new URI(uri.replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (URISyntaxException e)
		{
			return new File(uri).toURI().toURL();
		}
		if (u.getScheme() == null || u.getScheme().length() == 1)
			return new File(uri).toURI().toURL();
		return u.toURL();
	}
}
