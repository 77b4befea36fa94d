/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;

public class DataPropertyImpl extends PropertyImpl implements DataProperty
{
	private final String originalTypeExpression;
	private final String description;
	private final boolean unique;
	private final boolean nullable;
	private final boolean readOnly;
	private final int length;
	private final String derivedExpression;
	private final String defaultExpression;

	public DataPropertyImpl(Location location, String name, String typeExpression)
	{
		this(location, name, typeExpression, null, null, false, true, false, 0, null, null);
	}

	public DataPropertyImpl(Location location, String name, String typeExpression,
			String originalTypeExpression, String description, boolean unique, boolean nullable,
			boolean readOnly, int length, String derivedExpression, String defaultExpression)
	{
		super(location, name, typeExpression);
		this.originalTypeExpression = originalTypeExpression;
		this.description = description;
		this.unique = unique;
		this.nullable = nullable;
		this.readOnly = readOnly;
		this.length = length;
		this.derivedExpression = derivedExpression;
		this.defaultExpression = defaultExpression;
	}

	public String getOriginalTypeExpression()
	{
		return originalTypeExpression;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public int getLength()
	{
		return length;
	}

	public String getDerivedExpression()
	{
		return derivedExpression;
	}

	public String getDefaultExpression()
	{
		return defaultExpression;
	}
}
