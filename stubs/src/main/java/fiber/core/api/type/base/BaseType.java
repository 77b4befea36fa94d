/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.type.base;

import fiber.core.api.type.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A built-in scalar type (boolean, string, integer ...). */
public class BaseType implements Type
{
	/** The names of the built-in scalar types. */
	public static final List<String> NAMES = Collections.unmodifiableList(Arrays.asList(
			"boolean", "char", "date", "double", "float", "integer", "long", "string", "void", "blob")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private final String name;

	public BaseType(String name)
	{
		this.name = name;
	}

	public String getExpression()
	{
		return name;
	}

	public Type getLeafType()
	{
		return this;
	}

	public boolean isCollectionType()
	{
		return false;
	}

	public boolean isStructuredType()
	{
		return false;
	}

	public boolean isEntity()
	{
		return false;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof BaseType && obj.getClass() == getClass() && ((BaseType) obj).name.equals(name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
