/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api;

import java.io.IOException;
import java.io.Writer;

/** Writes a model in its XML (.fml) form. */
public interface ModelSerializer
{
	void saveModel(Model model, Writer writer, BuildContext context) throws IOException;
}
