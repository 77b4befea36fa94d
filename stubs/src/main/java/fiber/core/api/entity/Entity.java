/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.entity;

import fiber.core.api.type.StructuredType;

import java.util.Collection;
import java.util.List;

/** A structured type holding data, id and derived properties and filters. */
public interface Entity extends StructuredType
{
	List<EntityChild> getChildList();

	Collection<DataProperty> getDataProperties();

	DataProperty getDataProperty(String name);

	Collection<DerivedProperty> getDerivedProperties();

	Collection<IdProperty> getIdProperties();

	void setPersistence(boolean persistent);
}
