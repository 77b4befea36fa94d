/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.tools.annotations;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.service.ServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the annotations the client side uses and works out the model's services: the explicit
 * services, plus an implicit service for each persistent entity that names a server destination
 * (annotation ServerProperties/Destination). An implicit service is named after its entity and
 * offers getAll, get (by the id properties), create, update and delete.
 */
public class ClientSideValidator implements AnnotationValidator
{
	private final Map<String, Service> allServices = new LinkedHashMap<String, Service>();
	private final List<Service> implicitServices = new ArrayList<Service>();

	public boolean validate(Model model, BuildContext context)
	{
		allServices.clear();
		implicitServices.clear();
		boolean ok = true;
		for (Service service : model.getServices())
		{
			if (service.getAnnotationGroups().containsKey("")) //$NON-NLS-1$
			{
				context.error(model.getLocation(), "Service " + service.getName() + " has an annotation group without a name"); //$NON-NLS-1$ //$NON-NLS-2$
				ok = false;
			}
			allServices.put(service.getName(), service);
		}
		for (StructuredType type : model.getStructuredTypes())
		{
			if (type.getAnnotationGroups().containsKey("")) //$NON-NLS-1$
			{
				context.error(model.getLocation(), "Type " + type.getName() + " has an annotation group without a name"); //$NON-NLS-1$ //$NON-NLS-2$
				ok = false;
			}
			if (!(type instanceof Entity) || !type.isPersistentEntity()
					|| type.getAnnotationItem("ServerProperties", "Destination") == null) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			Service implicit = newImplicitService((Entity) type, model.getLocation());
			if (allServices.containsKey(implicit.getName()))
			{
				context.error(model.getLocation(), "Service " + implicit.getName() //$NON-NLS-1$
						+ " has the name of the implicit service of entity " + type.getName()); //$NON-NLS-1$
				ok = false;
				continue;
			}
			implicitServices.add(implicit);
			allServices.put(implicit.getName(), implicit);
		}
		return ok;
	}

	private static Service newImplicitService(Entity entity, Location location)
	{
		DefinitionFactoryImpl f = new DefinitionFactoryImpl();
		String name = entity.getName();
		ServiceImpl service = new ServiceImpl(location, name, entity);
		List<Parameter> ids = new ArrayList<Parameter>();
		for (IdProperty id : entity.getIdProperties())
			ids.add(f.newParameter(location, id.getName(), id.getTypeExpression()));
		List<Parameter> item = new ArrayList<Parameter>();
		item.add(f.newParameter(location, "item", name)); //$NON-NLS-1$
		service.addFunction(f.newFunctionPrototype(location, "getAll", null, name + "[]")); //$NON-NLS-1$ //$NON-NLS-2$
		service.addFunction(f.newFunctionPrototype(location, "get", ids, name)); //$NON-NLS-1$
		service.addFunction(f.newFunctionPrototype(location, "create", item, name)); //$NON-NLS-1$
		service.addFunction(f.newFunctionPrototype(location, "update", item, "void")); //$NON-NLS-1$ //$NON-NLS-2$
		service.addFunction(f.newFunctionPrototype(location, "delete", item, "void")); //$NON-NLS-1$ //$NON-NLS-2$
		for (Function function : service.getFunctions())
			function.setAnnotationItem("ServiceFunction", "implicit", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return service;
	}

	/** The explicit and implicit services found by the last validation. */
	public Collection<Service> getAllServices()
	{
		return new ArrayList<Service>(allServices.values());
	}

	public Collection<Service> getImplicitServices()
	{
		return new ArrayList<Service>(implicitServices);
	}

	public Service getService(String name)
	{
		return allServices.get(name);
	}
}
