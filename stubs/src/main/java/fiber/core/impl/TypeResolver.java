/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.BaseType;
import fiber.core.api.type.base.OpaqueType;
import fiber.core.impl.type.CollectionTypeImpl;

/** Turns a type expression ("string", "Product", "Product[]") into a type. */
public final class TypeResolver
{
	private TypeResolver()
	{
	}

	/**
	 * @param model the model whose structured types may be named, or null for base types only
	 * @return the type, or null when the expression names nothing known
	 */
	public static Type resolve(String expression, Model model)
	{
		if (expression == null)
			return null;
		String expr = expression.trim();
		if (expr.endsWith("[]")) //$NON-NLS-1$
		{
			Type element = resolve(expr.substring(0, expr.length() - 2), model);
			return element == null ? null : new CollectionTypeImpl(element);
		}
		if (OpaqueType.NAME.equals(expr))
			return OpaqueType.INSTANCE;
		if (BaseType.NAMES.contains(expr))
			return new BaseType(expr);
		if (model != null)
			return model.getStructuredType(expr);
		return null;
	}
}
