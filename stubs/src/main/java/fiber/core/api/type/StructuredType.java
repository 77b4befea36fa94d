/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.type;

import fiber.core.api.Annotated;
import fiber.core.api.Location;
import fiber.core.api.entity.Property;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** A named type with children: an entity or a view. */
public interface StructuredType extends Type, Annotated
{
	String getName();

	void setName(String name);

	Location getLocation();

	void addChild(StructuredTypeChild child);

	StructuredTypeChild getChildByName(String name);

	void removeChildByName(String name);

	List<StructuredTypeChild> getTypeChildren();

	Collection<Property> getProperties();

	Property getProperty(String name);

	Map<String, Property> getPropertyMap();

	/** The properties that are not derived (data, id and source properties). */
	Collection<Property> getNonDerivedProperties();

	boolean isView();

	boolean isPersistentEntity();

	/** True once the model holding this type was resolved and the type was not changed since. */
	boolean structureBuilt();

	/** Marks the annotations as checked (done by resolve; callers may set it on types they build). */
	void annotationsValidated();
}
