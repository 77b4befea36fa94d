/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.Annotated;
import fiber.core.api.BuildContext;
import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.ModelLoader;
import fiber.core.api.ModelSerializer;
import fiber.core.api.entity.Constraint;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.view.SourceIdProperty;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.impl.entity.ConstraintImpl;
import fiber.core.impl.entity.DataPropertyImpl;
import fiber.core.impl.entity.DerivedPropertyImpl;
import fiber.core.impl.entity.FilterImpl;
import fiber.core.impl.view.SourceIdPropertyImpl;
import fiber.core.impl.view.SourcePropertyImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads and writes models as XML:
 * <pre>
 * &lt;model name=".."&gt;
 *   &lt;annotation name="Group"&gt;&lt;item name="key"&gt;value&lt;/item&gt;&lt;/annotation&gt;
 *   &lt;entity name="Product" persistent="true"&gt;
 *     &lt;id name="id" type="integer"/&gt; &lt;property name="name" type="string"/&gt;
 *     &lt;derived name=".." type=".." expression=".."/&gt; &lt;constraint name=".." expression=".."/&gt;
 *     &lt;filter name=".." criteria=".." implicit="false"/&gt;
 *   &lt;/entity&gt;
 *   &lt;view name=".." order=".."&gt;&lt;id name=".." type="Entity.prop"/&gt;&lt;property .../&gt;&lt;/view&gt;
 *   &lt;service name=".."&gt;&lt;function name=".." return-type=".."&gt;&lt;parameter name=".." type=".."/&gt;&lt;/function&gt;&lt;/service&gt;
 *   &lt;style name=".."&gt;&lt;item name=".."&gt;..&lt;/item&gt;&lt;/style&gt;
 * &lt;/model&gt;
 * </pre>
 * Annotations may appear in every element that carries them (model, entity, view, property,
 * service, function, parameter).
 */
public class FmlModelPersistenceFactory
{
	public ModelLoader newModelLoader(DefinitionFactory factory)
	{
		return new Loader(factory);
	}

	public ModelSerializer newModelSerializer()
	{
		return new Serializer();
	}

	private static final class Loader implements ModelLoader
	{
		private final DefinitionFactory factory;

		Loader(DefinitionFactory factory)
		{
			this.factory = factory;
		}

		public Model loadModel(File file, BuildContext context)
		{
			return loadModel(file, context, false);
		}

		public Model loadModel(File file, BuildContext context, boolean resolve)
		{
			Location location = new LocationImpl(file.getPath());
			if (!file.isFile())
			{
				context.error(location, "Model file not found"); //$NON-NLS-1$
				return null;
			}
			InputStream in = null;
			try
			{
				in = new FileInputStream(file);
				return load(new InputSource(in), location, context, resolve);
			}
			catch (IOException e)
			{
				context.error(location, e.getMessage());
				return null;
			}
			finally
			{
				if (in != null)
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						// ignored
					}
			}
		}

		public Model loadModel(Reader reader, Location location, BuildContext context, boolean resolve)
		{
			return load(new InputSource(reader), location, context, resolve);
		}

		private Model load(InputSource source, Location location, BuildContext context, boolean resolve)
		{
			Document doc;
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(false);
				dbf.setExpandEntityReferences(false);
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
				DocumentBuilder builder = dbf.newDocumentBuilder();
				builder.setErrorHandler(null);
				doc = builder.parse(source);
			}
			catch (Exception e)
			{
				context.error(location, "Not a well-formed model: " + e.getMessage()); //$NON-NLS-1$
				return null;
			}
			Element root = doc.getDocumentElement();
			if (!"model".equals(root.getTagName())) //$NON-NLS-1$
			{
				context.error(location, "Not a model: the root element is <" + root.getTagName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			int errorsBefore = context.getErrorCount();
			Model model = factory.newModel();
			model.setLocation(location);
			if (root.hasAttribute("name")) //$NON-NLS-1$
				model.setName(root.getAttribute("name")); //$NON-NLS-1$
			for (Element e : children(root))
			{
				String tag = e.getTagName();
				if ("annotation".equals(tag)) //$NON-NLS-1$
					readAnnotation(e, model);
				else if ("entity".equals(tag)) //$NON-NLS-1$
					model.addStructuredType(readEntity(e, location, context));
				else if ("view".equals(tag)) //$NON-NLS-1$
					model.addStructuredType(readView(e, location, context));
				else if ("service".equals(tag)) //$NON-NLS-1$
					model.addService(readService(e, location, context));
				else if ("style".equals(tag)) //$NON-NLS-1$
					model.addStyle(factory.newStyle(location, required(e, "name", location, context), readItems(e))); //$NON-NLS-1$
				else
					context.error(location, "Unknown element <" + tag + "> in <model>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (context.getErrorCount() > errorsBefore)
				return null;
			if (resolve)
				model.resolve(context);
			return model;
		}

		private Entity readEntity(Element e, Location location, BuildContext context)
		{
			Entity entity = factory.newEntity(location, required(e, "name", location, context), //$NON-NLS-1$
					"true".equals(e.getAttribute("persistent"))); //$NON-NLS-1$ //$NON-NLS-2$
			for (Element c : children(e))
			{
				String tag = c.getTagName();
				String name = "annotation".equals(tag) ? null : required(c, "name", location, context); //$NON-NLS-1$ //$NON-NLS-2$
				if ("annotation".equals(tag)) //$NON-NLS-1$
				{
					readAnnotation(c, entity);
					continue;
				}
				StructuredTypeChild child;
				if ("id".equals(tag)) //$NON-NLS-1$
					child = factory.newIdProperty(location, name, required(c, "type", location, context)); //$NON-NLS-1$
				else if ("property".equals(tag)) //$NON-NLS-1$
					child = factory.newDataProperty(location, name, required(c, "type", location, context), //$NON-NLS-1$
							attr(c, "original-type"), attr(c, "description"), //$NON-NLS-1$ //$NON-NLS-2$
							"true".equals(c.getAttribute("unique")), !"false".equals(c.getAttribute("nullable")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							"true".equals(c.getAttribute("readonly")), intAttr(c, "length"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							attr(c, "derived"), attr(c, "default")); //$NON-NLS-1$ //$NON-NLS-2$
				else if ("derived".equals(tag)) //$NON-NLS-1$
					child = new DerivedPropertyImpl(location, name, required(c, "type", location, context), //$NON-NLS-1$
							attr(c, "expression")); //$NON-NLS-1$
				else if ("constraint".equals(tag)) //$NON-NLS-1$
					child = new ConstraintImpl(location, name, attr(c, "expression")); //$NON-NLS-1$
				else if ("filter".equals(tag)) //$NON-NLS-1$
					child = new FilterImpl(location, name, attr(c, "criteria"), "true".equals(c.getAttribute("implicit"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				else
				{
					context.error(location, "Unknown element <" + tag + "> in entity " + entity.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				if (child instanceof Annotated)
					for (Element a : children(c))
						if ("annotation".equals(a.getTagName())) //$NON-NLS-1$
							readAnnotation(a, (Annotated) child);
				entity.addChild(child);
			}
			return entity;
		}

		private View readView(Element e, Location location, BuildContext context)
		{
			View view = factory.newView(location, required(e, "name", location, context), attr(e, "order")); //$NON-NLS-1$ //$NON-NLS-2$
			for (Element c : children(e))
			{
				String tag = c.getTagName();
				if ("annotation".equals(tag)) //$NON-NLS-1$
				{
					readAnnotation(c, view);
					continue;
				}
				String name = required(c, "name", location, context); //$NON-NLS-1$
				String type = required(c, "type", location, context); //$NON-NLS-1$
				SourcePropertyImpl child;
				if ("id".equals(tag)) //$NON-NLS-1$
					child = new SourceIdPropertyImpl(location, name, type);
				else if ("property".equals(tag)) //$NON-NLS-1$
					child = new SourcePropertyImpl(location, name, type);
				else
				{
					context.error(location, "Unknown element <" + tag + "> in view " + view.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				for (Element a : children(c))
					if ("annotation".equals(a.getTagName())) //$NON-NLS-1$
						readAnnotation(a, child);
				view.addChild(child);
			}
			return view;
		}

		private Service readService(Element e, Location location, BuildContext context)
		{
			Service service = factory.newService(location, required(e, "name", location, context)); //$NON-NLS-1$
			for (Element c : children(e))
			{
				if ("annotation".equals(c.getTagName())) //$NON-NLS-1$
				{
					readAnnotation(c, service);
					continue;
				}
				if (!"function".equals(c.getTagName())) //$NON-NLS-1$
				{
					context.error(location, "Unknown element <" + c.getTagName() + "> in service " + service.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				List<Parameter> parameters = new ArrayList<Parameter>();
				List<Element> annotations = new ArrayList<Element>();
				for (Element p : children(c))
				{
					if ("annotation".equals(p.getTagName())) //$NON-NLS-1$
					{
						annotations.add(p);
						continue;
					}
					Parameter parameter = factory.newParameter(location, required(p, "name", location, context), //$NON-NLS-1$
							required(p, "type", location, context)); //$NON-NLS-1$
					for (Element a : children(p))
						if ("annotation".equals(a.getTagName())) //$NON-NLS-1$
							readAnnotation(a, parameter);
					parameters.add(parameter);
				}
				String returnType = c.hasAttribute("return-type") ? c.getAttribute("return-type") : "void"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Function function = factory.newFunctionPrototype(location, required(c, "name", location, context), //$NON-NLS-1$
						parameters, returnType);
				for (Element a : annotations)
					readAnnotation(a, function);
				service.addFunction(function);
			}
			return service;
		}

		private static void readAnnotation(Element e, Annotated target)
		{
			String group = e.getAttribute("name"); //$NON-NLS-1$
			Map<String, String> items = readItems(e);
			Map<String, String> existing = target.getAnnotationGroup(group);
			if (existing != null)
			{
				Map<String, String> merged = new LinkedHashMap<String, String>(existing);
				merged.putAll(items);
				items = merged;
			}
			target.setAnnotationGroup(group, items);
		}

		private static Map<String, String> readItems(Element e)
		{
			Map<String, String> items = new LinkedHashMap<String, String>();
			for (Element item : children(e))
				if ("item".equals(item.getTagName())) //$NON-NLS-1$
					items.put(item.getAttribute("name"), item.getTextContent()); //$NON-NLS-1$
			return items;
		}

		private static String required(Element e, String attribute, Location location, BuildContext context)
		{
			if (!e.hasAttribute(attribute) || e.getAttribute(attribute).trim().length() == 0)
			{
				context.error(location, "<" + e.getTagName() + "> needs a '" + attribute + "' attribute"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return ""; //$NON-NLS-1$
			}
			return e.getAttribute(attribute);
		}

		private static String attr(Element e, String attribute)
		{
			return e.hasAttribute(attribute) ? e.getAttribute(attribute) : null;
		}

		private static int intAttr(Element e, String attribute)
		{
			try
			{
				return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute)) : 0;
			}
			catch (NumberFormatException ex)
			{
				return 0;
			}
		}
	}

	static List<Element> children(Element e)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static final class Serializer implements ModelSerializer
	{
		public void saveModel(Model model, Writer writer, BuildContext context) throws IOException
		{
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = doc.createElement("model"); //$NON-NLS-1$
				doc.appendChild(root);
				if (model.getName() != null)
					root.setAttribute("name", model.getName()); //$NON-NLS-1$
				writeAnnotations(doc, root, model);
				for (StructuredType type : model.getStructuredTypes())
					root.appendChild(type instanceof View ? writeView(doc, (View) type) : writeEntity(doc, type));
				for (Service service : model.getServices())
					root.appendChild(writeService(doc, service));
				for (Style style : model.getStyles())
				{
					Element s = el(doc, "style", "name", style.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					writeItems(doc, s, style.getProperties());
					root.appendChild(s);
				}
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				t.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
				StringWriter out = new StringWriter();
				t.transform(new DOMSource(doc), new StreamResult(out));
				writer.write(out.toString());
				writer.flush();
			}
			catch (IOException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				context.error(model.getLocation(), e.getMessage());
				throw new IOException(e.getMessage(), e);
			}
		}

		private static Element writeEntity(Document doc, StructuredType type)
		{
			Element e = el(doc, "entity", "name", type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			if (type.isPersistentEntity())
				e.setAttribute("persistent", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			writeAnnotations(doc, e, type);
			for (StructuredTypeChild child : type.getTypeChildren())
			{
				Element c;
				if (child instanceof IdProperty)
					c = el(doc, "id", "name", child.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				else if (child instanceof Constraint)
					c = el(doc, "constraint", "name", child.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				else if (child instanceof DerivedProperty)
					c = el(doc, "derived", "name", child.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				else if (child instanceof Filter)
				{
					Filter f = (Filter) child;
					c = el(doc, "filter", "name", f.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					set(c, "criteria", f.getCriteria()); //$NON-NLS-1$
					if (f.isImplicit())
						c.setAttribute("implicit", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					e.appendChild(c);
					continue;
				}
				else if (child instanceof fiber.core.api.entity.Property)
					c = el(doc, "property", "name", child.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				else
					continue;
				fiber.core.api.entity.Property p = (fiber.core.api.entity.Property) child;
				if (!(child instanceof Constraint))
					set(c, "type", p.getTypeExpression()); //$NON-NLS-1$
				if (child instanceof DerivedProperty)
					set(c, "expression", ((DerivedProperty) child).getExpression()); //$NON-NLS-1$
				if (child instanceof DataPropertyImpl && !(child instanceof IdProperty))
				{
					DataPropertyImpl d = (DataPropertyImpl) child;
					set(c, "original-type", d.getOriginalTypeExpression()); //$NON-NLS-1$
					set(c, "description", d.getDescription()); //$NON-NLS-1$
					if (d.isUnique())
						c.setAttribute("unique", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					if (!d.isNullable())
						c.setAttribute("nullable", "false"); //$NON-NLS-1$ //$NON-NLS-2$
					if (d.isReadOnly())
						c.setAttribute("readonly", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					if (d.getLength() != 0)
						c.setAttribute("length", Integer.toString(d.getLength())); //$NON-NLS-1$
					set(c, "derived", d.getDerivedExpression()); //$NON-NLS-1$
					set(c, "default", d.getDefaultExpression()); //$NON-NLS-1$
				}
				else if (child instanceof DataProperty && !(child instanceof IdProperty))
					set(c, "default", ((DataProperty) child).getDefaultExpression()); //$NON-NLS-1$
				writeAnnotations(doc, c, p);
				e.appendChild(c);
			}
			return e;
		}

		private static Element writeView(Document doc, View view)
		{
			Element e = el(doc, "view", "name", view.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			set(e, "order", view.getOrderExpression()); //$NON-NLS-1$
			writeAnnotations(doc, e, view);
			for (StructuredTypeChild child : view.getTypeChildren())
			{
				if (!(child instanceof fiber.core.api.entity.Property))
					continue;
				fiber.core.api.entity.Property p = (fiber.core.api.entity.Property) child;
				Element c = el(doc, child instanceof SourceIdProperty ? "id" : "property", "name", p.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				set(c, "type", p.getTypeExpression()); //$NON-NLS-1$
				writeAnnotations(doc, c, p);
				e.appendChild(c);
			}
			return e;
		}

		private static Element writeService(Document doc, Service service)
		{
			Element e = el(doc, "service", "name", service.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			writeAnnotations(doc, e, service);
			for (Function function : service.getFunctions())
			{
				Element f = el(doc, "function", "name", function.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				f.setAttribute("return-type", function.getReturnTypeDeclaration().getTypeExpression()); //$NON-NLS-1$
				writeAnnotations(doc, f, function);
				for (Parameter parameter : function.getParameters())
				{
					Element p = el(doc, "parameter", "name", parameter.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					p.setAttribute("type", parameter.getTypeExpression()); //$NON-NLS-1$
					writeAnnotations(doc, p, parameter);
					f.appendChild(p);
				}
				e.appendChild(f);
			}
			return e;
		}

		private static void writeAnnotations(Document doc, Element parent, Object definition)
		{
			if (!(definition instanceof Annotated))
				return;
			Map<String, Map<String, String>> groups = ((Annotated) definition).getAnnotationGroups();
			if (groups == null)
				return;
			for (Map.Entry<String, Map<String, String>> g : groups.entrySet())
			{
				if (g.getValue() == null)
					continue;
				Element a = el(doc, "annotation", "name", g.getKey()); //$NON-NLS-1$ //$NON-NLS-2$
				writeItems(doc, a, g.getValue());
				parent.appendChild(a);
			}
		}

		private static void writeItems(Document doc, Element parent, Map<String, String> items)
		{
			for (Map.Entry<String, String> item : items.entrySet())
			{
				if (item.getValue() == null)
					continue;
				Element i = el(doc, "item", "name", item.getKey()); //$NON-NLS-1$ //$NON-NLS-2$
				i.setTextContent(item.getValue());
				parent.appendChild(i);
			}
		}

		private static Element el(Document doc, String tag, String attribute, String value)
		{
			Element e = doc.createElement(tag);
			e.setAttribute(attribute, value == null ? "" : value); //$NON-NLS-1$
			return e;
		}

		private static void set(Element e, String attribute, String value)
		{
			if (value != null)
				e.setAttribute(attribute, value);
		}
	}
}
