/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.Constraint;

public class ConstraintImpl extends DerivedPropertyImpl implements Constraint
{
	public ConstraintImpl(Location location, String name, String expression)
	{
		super(location, name, "boolean", expression); //$NON-NLS-1$
	}
}
