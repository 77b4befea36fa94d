/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.Location;
import fiber.core.api.style.Style;

import java.util.LinkedHashMap;
import java.util.Map;

public class StyleImpl implements Style
{
	private final Location location;
	private final String name;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public StyleImpl(Location location, String name, Map<String, String> properties)
	{
		this.location = location;
		this.name = name;
		if (properties != null)
			this.properties.putAll(properties);
	}

	public Location getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}
}
