/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.view;

/** A view property that is part of the view's identity. */
public interface SourceIdProperty extends SourceProperty
{
}
