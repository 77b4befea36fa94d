/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.entity;

import fiber.core.api.Annotated;
import fiber.core.api.Location;
import fiber.core.api.type.Type;

/** A named, typed member of a structured type. */
public interface Property extends EntityChild, Annotated
{
	String getName();

	Location getLocation();

	/** The declared type, e.g. "string", "Product" or "Product[]". */
	String getTypeExpression();

	/** The type the expression resolves to (against the model once it is resolved). */
	Type getType();
}
