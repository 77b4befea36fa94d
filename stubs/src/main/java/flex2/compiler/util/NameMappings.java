/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** MXML namespaces: for each namespace URI, tag names and the classes they stand for. */
public class NameMappings
{
	private final Map<String, Map<String, String>> namespaces = new LinkedHashMap<String, Map<String, String>>();

	/** @return false when the tag already stands for another class */
	public boolean addClass(String namespaceURI, String localPart, String className)
	{
		Map<String, String> classes = namespaces.get(namespaceURI);
		if (classes == null)
		{
			classes = new LinkedHashMap<String, String>();
			namespaces.put(namespaceURI, classes);
		}
		String old = classes.get(localPart);
		if (old != null && !old.equals(className))
			return false;
		classes.put(localPart, className);
		return true;
	}

	public String resolveClassName(String namespaceURI, String localPart)
	{
		Map<String, String> classes = namespaces.get(namespaceURI);
		return classes != null ? classes.get(localPart) : null;
	}

	public Set<String> getNamespaces()
	{
		return namespaces.keySet();
	}

	/** Tag name to class name for the namespace, or null. */
	public Map<String, String> getNamespace(String namespaceURI)
	{
		return namespaces.get(namespaceURI);
	}
}
