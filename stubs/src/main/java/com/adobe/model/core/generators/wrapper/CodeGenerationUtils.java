/* Stand-in for the model code generator (not served on Maven Central): writes plain ActionScript
 * value-object and service classes (_Super_X.as regenerated, X.as written once) for a data model. */
package com.adobe.model.core.generators.wrapper;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/** Where the generated ActionScript classes of a model go. */
public class CodeGenerationUtils
{
	public static final String GROUP = "ActionScriptGeneration"; //$NON-NLS-1$
	public static final String PACKAGE = "Package"; //$NON-NLS-1$

	/**
	 * The packages the model file gives its services and types (annotation
	 * ActionScriptGeneration/Package), by definition name; definitions without one are absent.
	 */
	public static Map<String, String> getASPackageMap(IProject project, Model model)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (model == null)
			return map;
		for (Service s : model.getServices())
		{
			String p = s.getAnnotationItem(GROUP, PACKAGE);
			if (p != null)
				map.put(s.getName(), p);
		}
		for (StructuredType t : model.getStructuredTypes())
		{
			String p = t.getAnnotationItem(GROUP, PACKAGE);
			if (p != null)
				map.put(t.getName(), p);
		}
		return map;
	}

	/** The package of a service: its own, else "services." + its name in lower case. */
	public static String servicePackage(Service s)
	{
		String p = s.getAnnotationItem(GROUP, PACKAGE);
		return p != null ? p : "services." + s.getName().toLowerCase(); //$NON-NLS-1$
	}

	/** The package of a type: its own, else "valueObjects". */
	public static String typePackage(StructuredType t)
	{
		String p = t.getAnnotationItem(GROUP, PACKAGE);
		return p != null ? p : "valueObjects"; //$NON-NLS-1$
	}

	/** The ActionScript type for a model type expression. */
	public static String asType(String expression)
	{
		if (expression == null)
			return "Object"; //$NON-NLS-1$
		String e = expression.trim();
		if (e.endsWith("[]")) //$NON-NLS-1$
			return "ArrayCollection"; //$NON-NLS-1$
		if (e.equals("boolean")) //$NON-NLS-1$
			return "Boolean"; //$NON-NLS-1$
		if (e.equals("integer")) //$NON-NLS-1$
			return "int"; //$NON-NLS-1$
		if (e.equals("double") || e.equals("float") || e.equals("long")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return "Number"; //$NON-NLS-1$
		if (e.equals("string") || e.equals("char")) //$NON-NLS-1$ //$NON-NLS-2$
			return "String"; //$NON-NLS-1$
		if (e.equals("date")) //$NON-NLS-1$
			return "Date"; //$NON-NLS-1$
		if (e.equals("blob")) //$NON-NLS-1$
			return "ByteArray"; //$NON-NLS-1$
		if (e.equals("void")) //$NON-NLS-1$
			return "void"; //$NON-NLS-1$
		if (e.equals("opaque")) //$NON-NLS-1$
			return "Object"; //$NON-NLS-1$
		return e;
	}
}
