/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.service;

import fiber.core.api.Annotated;

import java.util.List;

/** A service function: name, parameters and return type. */
public interface Function extends Annotated
{
	String getName();

	List<Parameter> getParameters();

	/** The return declaration; its type expression is "void" when nothing is returned. */
	Parameter getReturnTypeDeclaration();
}
