/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.view.View;
import fiber.core.impl.entity.DataPropertyImpl;
import fiber.core.impl.entity.EntityImpl;
import fiber.core.impl.entity.IdPropertyImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ParameterImpl;
import fiber.core.impl.service.ServiceImpl;
import fiber.core.impl.view.ViewImpl;

import java.util.List;
import java.util.Map;

public class DefinitionFactoryImpl implements DefinitionFactory
{
	public Model newModel()
	{
		return new ModelImpl();
	}

	public Service newService(Location location, String name)
	{
		return new ServiceImpl(location, name);
	}

	public Function newFunctionPrototype(Location location, String name, List<Parameter> parameters,
			String returnTypeExpression)
	{
		return new FunctionImpl(location, name, parameters, returnTypeExpression);
	}

	public Parameter newParameter(Location location, String name, String typeExpression)
	{
		return new ParameterImpl(location, name, typeExpression);
	}

	public Entity newEntity(Location location, String name, boolean persistent)
	{
		return new EntityImpl(location, name, persistent);
	}

	public View newView(Location location, String name, String orderExpression)
	{
		return new ViewImpl(location, name, orderExpression);
	}

	public DataProperty newDataProperty(Location location, String name, String typeExpression)
	{
		return new DataPropertyImpl(location, name, typeExpression);
	}

	public DataProperty newDataProperty(Location location, String name, String typeExpression,
			String originalTypeExpression, String description, boolean unique, boolean nullable,
			boolean readOnly, int length, String derivedExpression, String defaultExpression)
	{
		return new DataPropertyImpl(location, name, typeExpression, originalTypeExpression, description,
				unique, nullable, readOnly, length, derivedExpression, defaultExpression);
	}

	public IdProperty newIdProperty(Location location, String name, String typeExpression)
	{
		return new IdPropertyImpl(location, name, typeExpression);
	}

	public Style newStyle(Location location, String name, Map<String, String> properties)
	{
		return new StyleImpl(location, name, properties);
	}
}
