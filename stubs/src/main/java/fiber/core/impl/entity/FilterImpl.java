/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.Filter;
import fiber.core.impl.AnnotatedImpl;

public class FilterImpl extends AnnotatedImpl implements Filter
{
	private final Location location;
	private final String name;
	private final String criteria;
	private final boolean implicit;

	public FilterImpl(Location location, String name, String criteria, boolean implicit)
	{
		this.location = location;
		this.name = name;
		this.criteria = criteria;
		this.implicit = implicit;
	}

	public Location getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public String getCriteria()
	{
		return criteria;
	}

	public boolean isImplicit()
	{
		return implicit;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Filter))
			return false;
		Filter other = (Filter) obj;
		return name.equals(other.getName()) && implicit == other.isImplicit()
				&& (criteria == null ? other.getCriteria() == null : criteria.equals(other.getCriteria()));
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
