/* Stand-in for the WTP WSDL validator (not served on Maven Central): reads the WSDL with wsdl4j and
 * reports unreadable documents and references to undefined bindings, port types and messages. */
package org.eclipse.wst.wsdl.validation.internal.xml;

import java.util.HashMap;
import java.util.Map;

/** Maps namespaces (or public ids) to local schema locations. */
public class XMLCatalog implements IXMLCatalog
{
	private static final XMLCatalog instance = new XMLCatalog();
	private final Map<String, String> entries = new HashMap<String, String>();

	public static IXMLCatalog getInstance()
	{
		return instance;
	}

	public synchronized void addEntryToCatalog(String publicId, String location)
	{
		entries.put(publicId, location);
	}

	public synchronized String resolveEntityLocation(String publicId, String systemId)
	{
		String l = publicId == null ? null : entries.get(publicId);
		return l != null ? l : systemId;
	}
}
