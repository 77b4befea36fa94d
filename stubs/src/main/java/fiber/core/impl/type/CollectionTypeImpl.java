/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.type;

import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;

public class CollectionTypeImpl implements CollectionType
{
	private final Type elementType;

	public CollectionTypeImpl(Type elementType)
	{
		this.elementType = elementType;
	}

	public Type getElementType()
	{
		return elementType;
	}

	public String getExpression()
	{
		return elementType.getExpression() + "[]"; //$NON-NLS-1$
	}

	public Type getLeafType()
	{
		return elementType.getLeafType();
	}

	public boolean isCollectionType()
	{
		return true;
	}

	public boolean isStructuredType()
	{
		return false;
	}

	public boolean isEntity()
	{
		return false;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof CollectionType && elementType.equals(((CollectionType) obj).getElementType());
	}

	@Override
	public int hashCode()
	{
		return elementType.hashCode() * 31 + 1;
	}

	@Override
	public String toString()
	{
		return getExpression();
	}
}
