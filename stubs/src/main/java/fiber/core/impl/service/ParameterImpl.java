/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.service;

import fiber.core.api.Location;
import fiber.core.api.service.Parameter;
import fiber.core.api.type.Type;
import fiber.core.impl.AnnotatedImpl;
import fiber.core.impl.TypeResolver;

public class ParameterImpl extends AnnotatedImpl implements Parameter
{
	private final Location location;
	private final String name;
	private final String typeExpression;
	private Type type;

	public ParameterImpl(Location location, String name, String typeExpression)
	{
		this.location = location;
		this.name = name;
		this.typeExpression = typeExpression;
	}

	public Location getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public String getTypeExpression()
	{
		return typeExpression;
	}

	public Type getType()
	{
		return type != null ? type : TypeResolver.resolve(typeExpression, null);
	}

	public void setType(Type type)
	{
		this.type = type;
	}
}
