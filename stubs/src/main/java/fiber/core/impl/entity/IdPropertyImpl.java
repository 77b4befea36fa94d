/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.IdProperty;

public class IdPropertyImpl extends DataPropertyImpl implements IdProperty
{
	public IdPropertyImpl(Location location, String name, String typeExpression)
	{
		super(location, name, typeExpression, null, null, true, false, false, 0, null, null);
	}
}
