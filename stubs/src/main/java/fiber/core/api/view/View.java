/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.view;

import fiber.core.api.type.StructuredType;

import java.util.Collection;

/** A structured type made of properties drawn from other types, in a given order. */
public interface View extends StructuredType
{
	String getOrderExpression();

	Collection<SourceProperty> getSourceProperties();

	Collection<SourceIdProperty> getIdProperties();

	Collection<Source> getSources();
}
