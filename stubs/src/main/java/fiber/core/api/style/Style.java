/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.style;

import java.util.Map;

/** A named set of settings carried by the model. */
public interface Style
{
	String getName();

	Map<String, String> getProperties();
}
