/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.DerivedProperty;

public class DerivedPropertyImpl extends PropertyImpl implements DerivedProperty
{
	private final String expression;

	public DerivedPropertyImpl(Location location, String name, String typeExpression, String expression)
	{
		super(location, name, typeExpression);
		this.expression = expression;
	}

	public String getExpression()
	{
		return expression;
	}
}
