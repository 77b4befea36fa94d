/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.view;

import fiber.core.api.entity.Property;

/** A view property taken from a source; its type expression may be "Source.property". */
public interface SourceProperty extends Property
{
	/** The name of the source the property is drawn from, or null. */
	String getSourceName();
}
