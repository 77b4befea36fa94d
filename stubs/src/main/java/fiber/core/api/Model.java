/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api;

import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredType;

import java.util.Collection;

/** A data model: services, structured types (entities, views) and styles, plus model annotations. */
public interface Model extends Annotated
{
	String getName();

	void setName(String name);

	Location getLocation();

	void setLocation(Location location);

	void addService(Service service);

	Service getService(String name);

	Collection<Service> getServices();

	void removeService(String name);

	void addStructuredType(StructuredType type);

	StructuredType getStructuredType(String name);

	Collection<StructuredType> getStructuredTypes();

	void removeStructuredType(String name);

	void addStyle(Style style);

	Collection<Style> getStyles();

	void removeStyle(String name);

	void registerAnnotationValidator(AnnotationValidator validator);

	AnnotationValidator getAnnotationValidator(String className);

	/** Resolves every type expression against the model; reports problems to the context. */
	boolean resolve(BuildContext context);

	boolean isResolved();

}
