/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.service;

import fiber.core.api.Annotated;
import fiber.core.api.type.StructuredType;

import java.util.Collection;

/** A named set of functions. An implicit service belongs to a persistent entity. */
public interface Service extends Annotated
{
	String getName();

	void addFunction(Function function);

	Collection<Function> getFunctions();

	Function getFunction(String name);

	boolean isImplicit();

	/** For an implicit service, the entity it serves; null otherwise. */
	StructuredType getCorrespondingStructuredType();
}
