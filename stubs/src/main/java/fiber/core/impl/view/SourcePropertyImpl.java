/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.view.SourceProperty;
import fiber.core.impl.entity.PropertyImpl;

/**
 * A view property. Its type expression is either a plain type or "Source.property", in which case
 * the model's resolve gives it the type of that property of the source.
 */
public class SourcePropertyImpl extends PropertyImpl implements SourceProperty
{
	public SourcePropertyImpl(Location location, String name, String typeExpression)
	{
		super(location, name, typeExpression);
	}

	public String getSourceName()
	{
		String expr = getTypeExpression();
		int dot = expr == null ? -1 : expr.indexOf('.');
		return dot > 0 ? expr.substring(0, dot) : null;
	}

	/** The property of the source, for "Source.property" expressions; else null. */
	public String getSourcePropertyName()
	{
		String expr = getTypeExpression();
		int dot = expr == null ? -1 : expr.indexOf('.');
		return dot > 0 ? expr.substring(dot + 1) : null;
	}
}
