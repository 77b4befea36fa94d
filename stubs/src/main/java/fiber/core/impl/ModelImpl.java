/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.impl.entity.PropertyImpl;
import fiber.core.impl.service.ParameterImpl;
import fiber.core.impl.type.StructuredTypeImpl;
import fiber.core.impl.view.SourcePropertyImpl;
import fiber.core.impl.view.ViewImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A model. It counts as resolved while every type expression in it has been resolved: an empty model
 * is resolved, adding or removing a service or type makes it unresolved until resolve() succeeds.
 */
public class ModelImpl extends AnnotatedImpl implements Model
{
	private String name;
	private Location location = new LocationImpl(""); //$NON-NLS-1$
	private final Map<String, Service> services = new LinkedHashMap<String, Service>();
	private final Map<String, StructuredType> types = new LinkedHashMap<String, StructuredType>();
	private final Map<String, Style> styles = new LinkedHashMap<String, Style>();
	private final Map<String, AnnotationValidator> validators = new LinkedHashMap<String, AnnotationValidator>();
	private boolean resolved = true;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public void addService(Service service)
	{
		services.put(service.getName(), service);
		resolved = false;
	}

	public Service getService(String serviceName)
	{
		return services.get(serviceName);
	}

	public Collection<Service> getServices()
	{
		return new ArrayList<Service>(services.values());
	}

	public void removeService(String serviceName)
	{
		if (services.remove(serviceName) != null)
			resolved = false;
	}

	public void addStructuredType(StructuredType type)
	{
		types.put(type.getName(), type);
		resolved = false;
	}

	public StructuredType getStructuredType(String typeName)
	{
		return types.get(typeName);
	}

	public Collection<StructuredType> getStructuredTypes()
	{
		return new ArrayList<StructuredType>(types.values());
	}

	public void removeStructuredType(String typeName)
	{
		if (types.remove(typeName) != null)
			resolved = false;
	}

	public void addStyle(Style style)
	{
		styles.put(style.getName(), style);
	}

	public Collection<Style> getStyles()
	{
		return new ArrayList<Style>(styles.values());
	}

	public void removeStyle(String styleName)
	{
		styles.remove(styleName);
	}

	public void registerAnnotationValidator(AnnotationValidator validator)
	{
		validators.put(validator.getClass().getCanonicalName(), validator);
	}

	public AnnotationValidator getAnnotationValidator(String className)
	{
		return validators.get(className);
	}

	public boolean isResolved()
	{
		return resolved;
	}

	/**
	 * Resolves the type of every property, parameter and return declaration against the base types
	 * and the model's structured types, fills the views' sources, then runs the registered
	 * annotation validators. Every problem is reported to the context.
	 */
	public boolean resolve(BuildContext context)
	{
		int errors = 0;
		for (StructuredType type : types.values())
		{
			if (type instanceof StructuredTypeImpl)
				((StructuredTypeImpl) type).setStructureBuilt(false);
			if (type instanceof ViewImpl)
				((ViewImpl) type).clearSources();
			if (type.getName() == null || type.getName().trim().length() == 0)
			{
				context.error(type.getLocation(), "A type has no name"); //$NON-NLS-1$
				errors++;
			}
			for (StructuredTypeChild child : type.getTypeChildren())
			{
				if (!(child instanceof PropertyImpl))
					continue;
				if (!resolveProperty(type, (PropertyImpl) child, context))
					errors++;
			}
		}
		for (Service service : services.values())
		{
			for (Function function : service.getFunctions())
			{
				for (Parameter parameter : function.getParameters())
					if (!resolveParameter(service, function, parameter, false, context))
						errors++;
				if (!resolveParameter(service, function, function.getReturnTypeDeclaration(), true, context))
					errors++;
			}
		}
		for (AnnotationValidator validator : validators.values())
			if (!validator.validate(this, context))
				errors++;

		resolved = errors == 0;
		if (resolved)
		{
			for (StructuredType type : types.values())
			{
				if (type instanceof StructuredTypeImpl)
					((StructuredTypeImpl) type).setStructureBuilt(true);
				type.annotationsValidated();
			}
		}
		return resolved;
	}

	private boolean resolveProperty(StructuredType owner, PropertyImpl property, BuildContext context)
	{
		String expression = property.getTypeExpression();
		Type type = null;
		if (property instanceof SourcePropertyImpl && ((SourcePropertyImpl) property).getSourceName() != null)
		{
			SourcePropertyImpl sp = (SourcePropertyImpl) property;
			StructuredType source = types.get(sp.getSourceName());
			if (source == null)
			{
				context.error(owner.getLocation(), "Source '" + sp.getSourceName() + "' of property '" //$NON-NLS-1$ //$NON-NLS-2$
						+ owner.getName() + "." + property.getName() + "' is not a type of the model"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			if (owner instanceof ViewImpl)
				((ViewImpl) owner).setSource(sp.getSourceName(), source);
			fiber.core.api.entity.Property sourceProperty = source.getProperty(sp.getSourcePropertyName());
			if (sourceProperty != null)
				type = TypeResolver.resolve(sourceProperty.getTypeExpression(), this);
			if (type == null)
			{
				context.error(owner.getLocation(), "'" + expression + "' of property '" + owner.getName() + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ property.getName() + "' is not a property of the model"); //$NON-NLS-1$
				return false;
			}
		}
		else
		{
			type = TypeResolver.resolve(expression, this);
			if (type == null)
			{
				context.error(owner.getLocation(), "Type '" + expression + "' of property '" + owner.getName() + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ property.getName() + "' cannot be resolved"); //$NON-NLS-1$
				return false;
			}
		}
		property.setType(type);
		return true;
	}

	private boolean resolveParameter(Service service, Function function, Parameter parameter, boolean isReturn,
			BuildContext context)
	{
		Type type = TypeResolver.resolve(parameter.getTypeExpression(), this);
		if (type == null)
		{
			String what = isReturn ? "Return type" : "Type"; //$NON-NLS-1$ //$NON-NLS-2$
			String of = isReturn ? "" : " of parameter '" + parameter.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			context.error(location, what + " '" + parameter.getTypeExpression() + "'" + of + " in function '" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ service.getName() + "." + function.getName() + "' cannot be resolved"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if (parameter instanceof ParameterImpl)
			((ParameterImpl) parameter).setType(type);
		return true;
	}

}
