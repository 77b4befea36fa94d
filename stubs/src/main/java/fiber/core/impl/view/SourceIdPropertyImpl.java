/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.view.SourceIdProperty;

public class SourceIdPropertyImpl extends SourcePropertyImpl implements SourceIdProperty
{
	public SourceIdPropertyImpl(Location location, String name, String typeExpression)
	{
		super(location, name, typeExpression);
	}
}
