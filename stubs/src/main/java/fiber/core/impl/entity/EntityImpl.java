/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.EntityChild;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.type.StructuredTypeImpl;

import java.util.Collection;
import java.util.List;

/** An entity; it is persistent when it has an identity (id properties). */
public class EntityImpl extends StructuredTypeImpl implements Entity
{
	private boolean persistent;

	public EntityImpl(Location location, String name, boolean persistent)
	{
		super(location, name);
		this.persistent = persistent;
	}

	@Override
	public boolean isEntity()
	{
		return true;
	}

	@Override
	public boolean isPersistentEntity()
	{
		return persistent;
	}

	public void setPersistence(boolean persistent)
	{
		this.persistent = persistent;
	}

	@Override
	public void addChild(StructuredTypeChild child)
	{
		if (!(child instanceof EntityChild))
			throw new IllegalArgumentException(child + " cannot be a child of entity " + getName()); //$NON-NLS-1$
		super.addChild(child);
	}

	public void addChildAtPosition(int position, EntityChild child)
	{
		super.addChildAtPosition(position, child);
	}

	/** The live child list: changes to it change the entity. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<EntityChild> getChildList()
	{
		return (List) children;
	}

	public Collection<DataProperty> getDataProperties()
	{
		return collect(DataProperty.class);
	}

	public DataProperty getDataProperty(String propertyName)
	{
		for (DataProperty p : getDataProperties())
			if (p.getName().equals(propertyName))
				return p;
		return null;
	}

	public Collection<DerivedProperty> getDerivedProperties()
	{
		return collect(DerivedProperty.class);
	}

	public Collection<IdProperty> getIdProperties()
	{
		return collect(IdProperty.class);
	}

	/**
	 * Structural comparison: persistence and children (kind, name and type expression, in order);
	 * with compareAnnotations also the annotation groups.
	 */
	public boolean equalsHelper(EntityImpl other, boolean compareAnnotations)
	{
		if (other == null)
			return false;
		if (other == this)
			return true;
		if (persistent != other.persistent)
			return false;
		if (!sameChildren(other))
			return false;
		return !compareAnnotations || getAnnotationGroups().equals(other.getAnnotationGroups());
	}

	/** Same name and same structure, whatever the resolve state. */
	public boolean unresolvedEquals(EntityImpl other)
	{
		return other != null && eq(getName(), other.getName()) && equalsHelper(other, false);
	}

	private static boolean eq(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof EntityImpl && unresolvedEquals((EntityImpl) obj);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
