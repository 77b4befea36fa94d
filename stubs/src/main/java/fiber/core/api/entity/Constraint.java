/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.entity;

/** A derived boolean property that must hold for every instance. */
public interface Constraint extends DerivedProperty
{
}
