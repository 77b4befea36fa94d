/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.view;

import fiber.core.api.type.Type;
import fiber.core.api.view.Source;

public class SourceImpl implements Source
{
	private final String name;
	private final Type type;

	public SourceImpl(String name, Type type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public Type getType()
	{
		return type;
	}
}
