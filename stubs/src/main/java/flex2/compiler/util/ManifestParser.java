/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import flex2.compiler.io.VirtualFile;

/** Reads a namespace manifest (&lt;componentPackage&gt;&lt;component id="Tag" class="a.b.C"/&gt;...). */
public final class ManifestParser
{
	private ManifestParser()
	{
	}

	public static void parse(String namespaceURI, VirtualFile file, NameMappings mappings)
	{
		if (file == null)
			return;
		try
		{
			InputStream in = file.getInputStream();
			try
			{
				NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("component"); //$NON-NLS-1$
				for (int i = 0; i < components.getLength(); i++)
				{
					Element c = (Element) components.item(i);
					String className = c.getAttribute("class").replace(':', '.'); //$NON-NLS-1$
					String id = c.getAttribute("id"); //$NON-NLS-1$
					if (id.length() == 0)
						id = className.substring(className.lastIndexOf('.') + 1);
					if (className.length() > 0 && !mappings.addClass(namespaceURI, id, className))
						ThreadLocalToolkit.logError(file.getName(), -1, "Component " + id + " is declared twice in namespace " + namespaceURI); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			ThreadLocalToolkit.logError(file.getName(), -1, "Unable to read the manifest: " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
