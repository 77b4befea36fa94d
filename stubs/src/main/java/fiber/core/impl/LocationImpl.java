/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.Location;

public class LocationImpl implements Location
{
	private final String path;

	public LocationImpl(String path)
	{
		this.path = path == null ? "" : path; //$NON-NLS-1$
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Location && ((Location) obj).getPath().equals(path);
	}

	@Override
	public int hashCode()
	{
		return path.hashCode();
	}

	@Override
	public String toString()
	{
		return path;
	}
}
