/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.view.View;

import java.util.List;
import java.util.Map;

/** Creates the definitions of a model; loaders call it, so a subclass decides the concrete classes. */
public interface DefinitionFactory
{
	Model newModel();

	Service newService(Location location, String name);

	Function newFunctionPrototype(Location location, String name, List<Parameter> parameters, String returnTypeExpression);

	Parameter newParameter(Location location, String name, String typeExpression);

	Entity newEntity(Location location, String name, boolean persistent);

	View newView(Location location, String name, String orderExpression);

	DataProperty newDataProperty(Location location, String name, String typeExpression);

	DataProperty newDataProperty(Location location, String name, String typeExpression,
			String originalTypeExpression, String description, boolean unique, boolean nullable,
			boolean readOnly, int length, String derivedExpression, String defaultExpression);

	IdProperty newIdProperty(Location location, String name, String typeExpression);

	Style newStyle(Location location, String name, Map<String, String> properties);
}
