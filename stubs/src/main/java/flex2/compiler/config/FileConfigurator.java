/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import flash.localization.LocalizationManager;

/**
 * Reads a configuration file (&lt;flex-config&gt;) into a configuration buffer: nested elements
 * make dotted option names (compiler.source-path), the list elements under an option
 * (path-element, class, symbol...) its values; append="true" adds to the values set before.
 */
public class FileConfigurator
{
	private static final Set<String> LIST_ELEMENTS = new HashSet<String>(Arrays.asList(
			"path-element", "class", "symbol", "name", "locale-element", "uri", "manifest", "url", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"policy-file-url", "rsl-url", "path", "filename", "library", "file")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private FileConfigurator()
	{
	}

	public static void load(ConfigurationBuffer buffer, Reader reader, String path, String rootElement) throws ConfigurationException
	{
		String parent = new File(path).getAbsoluteFile().getParent();
		load(buffer, reader, path, parent, rootElement);
	}

	/**
	 * @param context the folder relative paths of the file are resolved against
	 */
	public static void load(ConfigurationBuffer buffer, Reader reader, String path, String context, String rootElement) throws ConfigurationException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			doc = factory.newDocumentBuilder().parse(new InputSource(reader));
		}
		catch (Exception e)
		{
			throw new ConfigurationException(e.getMessage(), null, path, -1);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				// nothing more to read
			}
		}
		Element root = doc.getDocumentElement();
		if (rootElement != null && !rootElement.equals(root.getLocalName() != null ? root.getLocalName() : root.getNodeName()))
			throw new ConfigurationException("Unexpected root element " + root.getNodeName(), null, path, -1); //$NON-NLS-1$
		readChildren(buffer, root, "", path, context); //$NON-NLS-1$
	}

	private static String nameOf(Node node)
	{
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static List<Element> childElements(Element element)
	{
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element)
				children.add((Element) nodes.item(i));
		return children;
	}

	private static void readChildren(ConfigurationBuffer buffer, Element parent, String prefix, String path, String context) throws ConfigurationException
	{
		for (Element child : childElements(parent))
		{
			String var = prefix + nameOf(child);
			List<Element> grandChildren = childElements(child);
			boolean append = "true".equals(child.getAttribute("append")); //$NON-NLS-1$ //$NON-NLS-2$
			if (grandChildren.isEmpty())
			{
				List<String> values = new ArrayList<String>();
				String text = child.getTextContent().trim();
				if (text.length() > 0)
					values.add(text);
				buffer.setVar(var, values, path, -1, context, append);
			}
			else if (isValueList(grandChildren))
			{
				List<String> values = new ArrayList<String>();
				for (Element value : grandChildren)
					values.add(value.getTextContent().trim());
				buffer.setVar(var, values, path, -1, context, append);
			}
			else
			{
				readChildren(buffer, child, var + ".", path, context); //$NON-NLS-1$
			}
		}
	}

	private static boolean isValueList(List<Element> elements)
	{
		for (Element e : elements)
			if (!childElements(e).isEmpty() || !LIST_ELEMENTS.contains(nameOf(e)))
				return false;
		return true;
	}

	/** Writes the options of the buffer as a configuration file. */
	public static String formatBuffer(ConfigurationBuffer buffer, String rootElement, LocalizationManager lm, String prefix)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\"?>\n<").append(rootElement).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (Map.Entry<String, List<ConfigurationValue>> e : buffer.getVars().entrySet())
		{
			if (prefix != null && !e.getKey().startsWith(prefix))
				continue;
			String[] names = e.getKey().split("\\."); //$NON-NLS-1$
			for (ConfigurationValue value : e.getValue())
			{
				for (int i = 0; i < names.length; i++)
					sb.append('<').append(names[i]).append('>');
				List<String> args = value.getArgs();
				if (args.size() == 1)
				{
					sb.append(escape(args.get(0)));
				}
				else
				{
					for (String arg : args)
						sb.append("<path-element>").append(escape(arg)).append("</path-element>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				for (int i = names.length - 1; i >= 0; i--)
					sb.append("</").append(names[i]).append('>'); //$NON-NLS-1$
				sb.append('\n');
			}
		}
		sb.append("</").append(rootElement).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
