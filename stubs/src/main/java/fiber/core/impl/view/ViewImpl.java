/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceIdProperty;
import fiber.core.api.view.SourceProperty;
import fiber.core.impl.type.StructuredTypeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A view: source properties drawn from other types, ordered by an order expression. */
public class ViewImpl extends StructuredTypeImpl implements fiber.core.api.view.View
{
	private final String orderExpression;
	private final Map<String, Type> sources = new LinkedHashMap<String, Type>();

	public ViewImpl(Location location, String name, String orderExpression)
	{
		super(location, name);
		this.orderExpression = orderExpression;
	}

	@Override
	public boolean isView()
	{
		return true;
	}

	public String getOrderExpression()
	{
		return orderExpression;
	}

	public Collection<SourceProperty> getSourceProperties()
	{
		return collect(SourceProperty.class);
	}

	public Collection<SourceIdProperty> getIdProperties()
	{
		return collect(SourceIdProperty.class);
	}

	/** The types named by the source properties, as found by the model's resolve. */
	public Collection<Source> getSources()
	{
		List<Source> list = new ArrayList<Source>();
		for (Map.Entry<String, Type> e : sources.entrySet())
			list.add(new SourceImpl(e.getKey(), e.getValue()));
		return list;
	}

	/** Called by the model's resolve. */
	public void setSource(String sourceName, Type type)
	{
		sources.put(sourceName, type);
	}

	public void clearSources()
	{
		sources.clear();
	}

	public boolean unresolvedEquals(ViewImpl other)
	{
		if (other == null)
			return false;
		if (getName() == null ? other.getName() != null : !getName().equals(other.getName()))
			return false;
		if (orderExpression == null ? other.orderExpression != null : !orderExpression.equals(other.orderExpression))
			return false;
		return sameChildren(other);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ViewImpl && unresolvedEquals((ViewImpl) obj);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public void addChild(StructuredTypeChild child)
	{
		super.addChild(child);
	}
}
