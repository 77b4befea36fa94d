package com.adobe.flexbuilder.services.webservice.introspection;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis2.schema.BeanWriterMetaInfoHolder;
import org.apache.axis2.schema.CompilerOptions;
import org.apache.axis2.schema.SchemaCompilationException;
import org.apache.axis2.schema.SchemaCompiler;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaElement;

/**
 * Compiles the schemas of a WSDL and keeps, besides the compiled classes, the structure found for
 * every named type and every global element (the meta information the type introspection reads).
 */
public class ServiceSchemaCompiler extends SchemaCompiler
{
	/**
	 * Type QName to its meta information, copied from the superclass after each compile.
	 */
	private final HashMap<QName, BeanWriterMetaInfoHolder> processedTypeMetaInfoMap = new HashMap<QName, BeanWriterMetaInfoHolder>();
	/**
	 * Global element QName to the meta information of its named type or of its anonymous complex
	 * type.
	 */
	private final HashMap<QName, BeanWriterMetaInfoHolder> processedElementMetaInfoMap = new HashMap<QName, BeanWriterMetaInfoHolder>();

	public ServiceSchemaCompiler(CompilerOptions options) throws SchemaCompilationException
	{
		// The options object is changed in place, so the caller's instance is changed too.
		super(noOutput(options));
	}

	/**
	 * Only the structure is kept: no class is written or wrapped, so the class names stay the
	 * types' own names (Book, not a package-qualified name), which the type introspection turns
	 * into entity names.
	 */
	private static CompilerOptions noOutput(CompilerOptions options)
	{
		options.setWriteOutput(false);
		options.setWrapClasses(false);
		return options;
	}

	@Override
	public void compile(List<XmlSchema> schemas) throws SchemaCompilationException
	{
		super.compile(schemas);
		// If SchemaCompiler has no field of that name, field() returns null and that source is
		// skipped without an error.
		Map<QName, BeanWriterMetaInfoHolder> types = field("processedTypeMetaInfoMap"); //$NON-NLS-1$
		Map<XmlSchemaElement, BeanWriterMetaInfoHolder> anonymous = field("processedAnonymousComplexTypesMap"); //$NON-NLS-1$
		if (types != null)
			processedTypeMetaInfoMap.putAll(types);
		for (XmlSchema schema : schemas)
		{
			for (XmlSchemaElement element : schema.getElements().values())
			{
				BeanWriterMetaInfoHolder holder = null;
				// A typed element is looked up by its type name, an untyped one by the element
				// itself. Elements found in neither map are left out.
				if (element.getSchemaTypeName() != null)
					holder = processedTypeMetaInfoMap.get(element.getSchemaTypeName());
				else if (anonymous != null)
					holder = anonymous.get(element);
				if (holder != null)
					processedElementMetaInfoMap.put(element.getQName(), holder);
			}
		}
	}

	/** The compiler keeps its results to itself; they are read from its fields. */
	@SuppressWarnings("unchecked")
	private <T> T field(String name)
	{
		try
		{
			// SchemaCompiler.class rather than getClass(): getDeclaredField does not search
			// superclasses, and the fields are declared there.
			Field f = SchemaCompiler.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(this);
		}
		catch (Exception e)
		{
			return null;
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
}
