/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api;

/** Where a definition comes from (a model file path, or "" for definitions made in memory). */
public interface Location
{
	String getPath();
}
