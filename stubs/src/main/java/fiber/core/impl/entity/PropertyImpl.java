/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.type.Type;
import fiber.core.impl.AnnotatedImpl;
import fiber.core.impl.TypeResolver;

/** Common part of every property: name, location, type expression and resolved type. */
public abstract class PropertyImpl extends AnnotatedImpl implements Property
{
	protected Location location;
	private String name;
	private String typeExpression;
	private Type type;

	protected PropertyImpl(Location location, String name, String typeExpression)
	{
		this.location = location;
		this.name = name;
		this.typeExpression = typeExpression;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Location getLocation()
	{
		return location;
	}

	public String getTypeExpression()
	{
		return typeExpression;
	}

	public void setTypeExpression(String typeExpression)
	{
		this.typeExpression = typeExpression;
		this.type = null;
	}

	/** The type set by the model's resolve; before that, only base types and collections of them. */
	public Type getType()
	{
		if (type == null)
			return TypeResolver.resolve(typeExpression, null);
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	/** Same kind, name and type expression. */
	public boolean unresolvedEquals(Property other)
	{
		return other != null && other.getClass() == getClass() && eq(name, other.getName())
				&& eq(typeExpression, other.getTypeExpression());
	}

	protected static boolean eq(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString()
	{
		return name + ":" + typeExpression; //$NON-NLS-1$
	}
}
