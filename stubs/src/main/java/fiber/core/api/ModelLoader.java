/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api;

import java.io.File;
import java.io.Reader;

/** Reads a model from its XML (.fml) form. Returns null (and reports to the context) on failure. */
public interface ModelLoader
{
	Model loadModel(File file, BuildContext context);

	Model loadModel(File file, BuildContext context, boolean resolve);

	Model loadModel(Reader reader, Location location, BuildContext context, boolean resolve);
}
