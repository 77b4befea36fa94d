/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.service;

import fiber.core.api.Location;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.AnnotatedImpl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceImpl extends AnnotatedImpl implements Service
{
	private final Location location;
	private final String name;
	private final Map<String, Function> functions = new LinkedHashMap<String, Function>();
	private final StructuredType correspondingType;

	public ServiceImpl(Location location, String name)
	{
		this(location, name, null);
	}

	/** An implicit service: the functions the engine gives a persistent entity. */
	public ServiceImpl(Location location, String name, StructuredType correspondingType)
	{
		this.location = location;
		this.name = name;
		this.correspondingType = correspondingType;
	}

	public Location getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	/** A function with the name of an existing one replaces it. */
	public void addFunction(Function function)
	{
		functions.put(function.getName(), function);
	}

	public Collection<Function> getFunctions()
	{
		return functions.values();
	}

	public Function getFunction(String functionName)
	{
		return functions.get(functionName);
	}

	public boolean isImplicit()
	{
		return correspondingType != null;
	}

	public StructuredType getCorrespondingStructuredType()
	{
		return correspondingType;
	}
}
