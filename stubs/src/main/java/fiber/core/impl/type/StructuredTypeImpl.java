/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.type;

import fiber.core.api.Location;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.impl.AnnotatedImpl;
import fiber.core.impl.entity.PropertyImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Common part of entities and views: name, ordered children and the resolve state. */
public abstract class StructuredTypeImpl extends AnnotatedImpl implements StructuredType
{
	protected Location location;
	private String name;
	protected final List<StructuredTypeChild> children = new ArrayList<StructuredTypeChild>();
	private boolean built;
	private boolean annotationsChecked;

	protected StructuredTypeImpl(Location location, String name)
	{
		this.location = location;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		built = false;
	}

	public Location getLocation()
	{
		return location;
	}

	public String getExpression()
	{
		return name;
	}

	public Type getLeafType()
	{
		return this;
	}

	public boolean isCollectionType()
	{
		return false;
	}

	public boolean isStructuredType()
	{
		return true;
	}

	public boolean isEntity()
	{
		return false;
	}

	public boolean isView()
	{
		return false;
	}

	public boolean isPersistentEntity()
	{
		return false;
	}

	public void addChild(StructuredTypeChild child)
	{
		children.add(child);
		built = false;
	}

	public void addChildAtPosition(int position, StructuredTypeChild child)
	{
		children.add(Math.min(Math.max(position, 0), children.size()), child);
		built = false;
	}

	public StructuredTypeChild getChildByName(String childName)
	{
		for (StructuredTypeChild child : children)
			if (child.getName() != null && child.getName().equals(childName))
				return child;
		return null;
	}

	public void removeChildByName(String childName)
	{
		for (Iterator<StructuredTypeChild> it = children.iterator(); it.hasNext();)
		{
			StructuredTypeChild child = it.next();
			if (child.getName() != null && child.getName().equals(childName))
			{
				it.remove();
				built = false;
				return;
			}
		}
	}

	public List<StructuredTypeChild> getTypeChildren()
	{
		return children;
	}

	public Collection<Property> getProperties()
	{
		return collect(Property.class);
	}

	public Property getProperty(String propertyName)
	{
		StructuredTypeChild child = getChildByName(propertyName);
		return child instanceof Property ? (Property) child : null;
	}

	public Map<String, Property> getPropertyMap()
	{
		Map<String, Property> map = new LinkedHashMap<String, Property>();
		for (Property p : getProperties())
			map.put(p.getName(), p);
		return map;
	}

	public Collection<Property> getNonDerivedProperties()
	{
		List<Property> list = new ArrayList<Property>();
		for (Property p : getProperties())
			if (!(p instanceof DerivedProperty))
				list.add(p);
		return list;
	}

	public boolean structureBuilt()
	{
		return built;
	}

	/** Called by the model once every child's type is resolved. */
	public void setStructureBuilt(boolean built)
	{
		this.built = built;
	}

	public void annotationsValidated()
	{
		annotationsChecked = true;
	}

	public boolean areAnnotationsValidated()
	{
		return annotationsChecked;
	}

	protected <T> List<T> collect(Class<T> kind)
	{
		List<T> list = new ArrayList<T>();
		for (StructuredTypeChild child : children)
			if (kind.isInstance(child))
				list.add(kind.cast(child));
		return list;
	}

	/** Same children (kind, name and type expression) in the same order. */
	protected boolean sameChildren(StructuredTypeImpl other)
	{
		if (other.children.size() != children.size())
			return false;
		for (int i = 0; i < children.size(); i++)
		{
			StructuredTypeChild a = children.get(i);
			StructuredTypeChild b = other.children.get(i);
			if (a instanceof PropertyImpl && b instanceof Property)
			{
				if (!((PropertyImpl) a).unresolvedEquals((Property) b))
					return false;
			}
			else if (!a.equals(b))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
