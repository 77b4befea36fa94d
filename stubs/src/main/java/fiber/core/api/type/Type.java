/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.type;

/** A resolved type: a base (primitive) type, opaque, a structured type or a collection of a type. */
public interface Type
{
	/** The type expression, e.g. "string", "Product" or "Product[]". */
	String getExpression();

	/** The innermost element type (the type itself unless it is a collection). */
	Type getLeafType();

	boolean isCollectionType();

	boolean isStructuredType();

	boolean isEntity();
}
