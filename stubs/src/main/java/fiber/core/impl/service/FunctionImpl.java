/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl.service;

import fiber.core.api.Location;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.impl.AnnotatedImpl;

import java.util.ArrayList;
import java.util.List;

public class FunctionImpl extends AnnotatedImpl implements Function
{
	private final Location location;
	private final String name;
	private final List<Parameter> parameters;
	private final ParameterImpl returnDeclaration;

	public FunctionImpl(Location location, String name, List<Parameter> parameters, String returnTypeExpression)
	{
		this.location = location;
		this.name = name;
		this.parameters = parameters == null ? new ArrayList<Parameter>() : new ArrayList<Parameter>(parameters);
		this.returnDeclaration = new ParameterImpl(location, null,
				returnTypeExpression == null ? "void" : returnTypeExpression); //$NON-NLS-1$
	}

	public Location getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public List<Parameter> getParameters()
	{
		return parameters;
	}

	public Parameter getReturnTypeDeclaration()
	{
		return returnDeclaration;
	}
}
