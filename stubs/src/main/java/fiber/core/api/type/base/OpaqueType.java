/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api.type.base;

/** The "opaque" type: a value whose structure the model does not describe. */
public class OpaqueType extends BaseType
{
	public static final String NAME = "opaque"; //$NON-NLS-1$

	public static final OpaqueType INSTANCE = new OpaqueType();

	public OpaqueType()
	{
		super(NAME);
	}
}
