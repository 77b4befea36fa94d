/*
 * Compiles the XML schemas of all Axis2 services in a code generation configuration and keeps the
 * compiler's type and element metadata maps for later lookup. invoke gathers the schemas and
 * builds CompilerOptions, first from configuration defaults and then from short-keyed user
 * properties. It then passes those options to ServiceSchemaCompiler. When there are no schemas, it
 * sets a JavaTypeMapper on the configuration instead. In that case both getters return null, as
 * they do before invoke runs.
 */
package com.adobe.flexbuilder.services.webservice.introspection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis2.description.AxisService;
import org.apache.axis2.schema.BeanWriterMetaInfoHolder;
import org.apache.axis2.schema.CompilerOptions;
import org.apache.axis2.wsdl.codegen.CodeGenConfiguration;
import org.apache.axis2.wsdl.databinding.JavaTypeMapper;
import org.apache.ws.commons.schema.XmlSchema;

public class ServiceExtensionUtility
{

	/**
	 * Filled only by invoke when schemas exist; otherwise null.
	 */
	private HashMap<QName, BeanWriterMetaInfoHolder> processedTypeMetaInfoMap;
	private HashMap<QName, BeanWriterMetaInfoHolder> processedElementMetaInfoMap;

	public void invoke(CodeGenConfiguration config) throws Exception
	{
		List<XmlSchema> schemaList = new ArrayList<XmlSchema>();
		List<AxisService> axisSvcList = config.getAxisServices();
		Iterator<AxisService> iter = axisSvcList.iterator();
		while (iter.hasNext())
		{
	        // Schemas from every service are merged into one list and compiled together.
	        schemaList.addAll(iter.next().getSchema());
	    }
		Map<String, XmlSchema> targetNamespacetoSchemaMap = new HashMap<String, XmlSchema>();
		populateSchemaMap(targetNamespacetoSchemaMap, schemaList);

		if (schemaList != null && !schemaList.isEmpty())
		{
			CompilerOptions options = new CompilerOptions();
			// Defaults must be applied first so that the user properties read next can override
			// them, for example the wrap and write flags.
			populateDefaultOptions(options, config);
			populateUserparameters(options, config);
			ServiceSchemaCompiler sCompiler = new ServiceSchemaCompiler(options);
			sCompiler.compile(schemaList);
			processedElementMetaInfoMap = sCompiler.getProcessedElementMetaInfoMap();
			processedTypeMetaInfoMap = sCompiler.getProcessedTypeMetaInfoMap();
		}
		else
		{
			config.setTypeMapper(new JavaTypeMapper());
		}
	}
	
	public HashMap<QName, BeanWriterMetaInfoHolder> getProcessedTypeMetaInfoMap()
	{
		return processedTypeMetaInfoMap;
	}

	public HashMap<QName, BeanWriterMetaInfoHolder> getProcessedElementMetaInfoMap()
	{
		return processedElementMetaInfoMap;
	}

	/**
	 * We will have to populate a Map with NameSpace (String) -> Schemas(XmlSchema)
	 * 
	 * @param map
	 * @param schemas
	 */
	private static void populateSchemaMap(Map<String, XmlSchema> map, List<XmlSchema> schemas)
	{
		for (int i = 0; i < schemas.size(); i++)
		{
			XmlSchema schema = schemas.get(i);
			// A later schema with the same target namespace replaces the earlier one.
			map.put(schema.getTargetNamespace(), schema);
		}
	}
	
	private static void populateUserparameters(CompilerOptions options, CodeGenConfiguration configuration)
	{
		String wrapStr = "w";
		String writeStr = "r";
		String packageStr = "p";
		String mapperPackage = "mp";
		String offstrictstr = "osv";
		String helperString = "h";
		boolean isHelperRequired = false;
		Map map = configuration.getProperties();

		//WrapClasses settings
		if (map.containsKey(wrapStr))
		{
			// Boolean.valueOf yields true only for "true" in any letter case, so any other value,
			// such as "yes", turns wrapping off.
			boolean wrap = Boolean.valueOf(map.get(wrapStr).toString());
			if (wrap)
			{
				options.setWrapClasses(true);
			}
			else
			{
				options.setWrapClasses(false);
			}
		}

		if (map.containsKey(writeStr))
		{
			boolean write = Boolean.valueOf(map.get(writeStr).toString());
			if (write)
			{
				options.setWriteOutput(true);
			}
			else
			{
				options.setWriteOutput(false);
			}
		}

		if (map.containsKey(packageStr))
		{
			String temp = (String) map.get(packageStr);
			if (temp == null || "".equals(temp))
			{
				// do nothing
			}
			else
			{
				options.setPackageName(temp);
			}
		}
		// This runs after the "p" property is read and always sets the package name to the
		// configuration's package plus a dot. For example, "com.example" becomes "com.example.",
		// and that is the value left in the options.
		options.setPackageName(configuration.getPackageName().toString() + ".");
		options.setNs2PackageMap(configuration.getUri2PackageNameMap());

		if (map.containsKey(mapperPackage))
		{
			String temp = (String) map.get(mapperPackage);
			if (temp == null || "".equals(temp))
			{
				// do nothing
			}
			else
			{
				options.setMapperClassPackage(temp);
			}
		}

		// The key's presence alone turns strict validation off; its value is not read.
		if (map.containsKey(offstrictstr))
		{
			options.setOffStrictValidation(true);
		}

		// we will have to set the helper mode
		if (map.containsKey(helperString))
		{
			isHelperRequired = true;
		}

		// we need to set the helper mode only when the wrap mode is false.
		if (!options.isWrapClasses() && isHelperRequired)
		{
			options.setHelperMode(true);
		}
	}

	/**
	 * Sets the options decided by the configuration before user properties are applied: the output
	 * folder, the namespace-to-package map, and the wrap, write and mode flags.
	 */
	private static void populateDefaultOptions(CompilerOptions options, CodeGenConfiguration configuration)
	{
		File output;
		// Flattened output goes straight into the output location; otherwise files go into the
		// source folder beneath it.
		if (configuration.isFlattenFiles())
		{
			output = configuration.getOutputLocation();
		}
		else
		{
			output = new File(configuration.getOutputLocation(), configuration.getSourceLocation());
		}

		if (!output.exists())
		{
			// we need to create classes under this dir
			output.mkdirs();
		}
		options.setOutputLocation(output);

		// A null map is replaced with an empty one, so the compiler always receives a map.
		if (configuration.getUri2PackageNameMap() == null)
		{
			options.setNs2PackageMap(new HashMap());
		}
		else
		{
			options.setNs2PackageMap(configuration.getUri2PackageNameMap());
		}

		if (configuration.isServerSide())
		{
			options.setWrapClasses(false);                  // do not wrap
			options.setWriteOutput(true);                    // write out
		}
		else
		{
			// On the client side, packed classes are wrapped and not written separately, while
			// unpacked classes are written out and not wrapped.
			options.setWrapClasses(configuration.isPackClasses());
			options.setWriteOutput(!configuration.isPackClasses());
		}
		// These three flags are only ever switched on here; when the configuration says no, the
		// options keep their own defaults.
		if (configuration.isGenerateAll())
		{
			options.setGenerateAll(true);
		}
		if (configuration.isBackwordCompatibilityMode())
		{
			options.setBackwordCompatibilityMode(true);
		}
		if (configuration.isSuppressPrefixesMode())
		{
			options.setSuppressPrefixesMode(true);
		}
	}
}
