/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.view;

import fiber.core.api.type.Type;

/** A type a view draws its properties from. */
public interface Source
{
	String getName();

	Type getType();
}
