/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Library utilities. The dependency order of SWCs is worked out from the definitions and
 * dependencies each SWC's catalog.xml lists; a SWF is passed through unchanged (there is no
 * optimizer here).
 */
public class Toolkit
{
	/** Kinds of dependency between definitions, as catalog.xml types them. */
	public enum DependencyType
	{
		INHERITANCE("i"), SIGNATURE("s"), NAMESPACE("n"), EXPRESSION("e"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String code;

		DependencyType(String code)
		{
			this.code = code;
		}

		static DependencyType fromCode(String code)
		{
			for (DependencyType t : values())
				if (t.code.equals(code))
					return t;
			return null;
		}
	}

	private Toolkit()
	{
	}

	public static Properties loadProperties(InputStream in) throws IOException
	{
		Properties p = new Properties();
		p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		return p;
	}

	/**
	 * Copies the SWF unchanged.
	 * @return the number of bytes written
	 */
	public static long optimize(InputStream in, OutputStream out)
	{
		long n = 0;
		byte[] buf = new byte[8192];
		try
		{
			int r;
			while ((r = in.read(buf)) > 0)
			{
				out.write(buf, 0, r);
				n += r;
			}
			out.flush();
		}
		catch (IOException e)
		{
			return 0;
		}
		return n;
	}

	public static List<String> getDependencyOrder(File[] libraries) throws OEMException.CircularLibraryDependencyException
	{
		return getDependencyOrder(libraries, EnumSet.allOf(DependencyType.class));
	}

	/**
	 * @return the paths of the libraries, each after the libraries it depends on
	 */
	public static List<String> getDependencyOrder(File[] libraries, Set<DependencyType> types)
			throws OEMException.CircularLibraryDependencyException
	{
		Map<String, Set<String>> graph = dependencyGraph(libraries, types);
		List<String> order = new ArrayList<String>();
		Set<String> done = new HashSet<String>();
		for (String lib : graph.keySet())
			visit(lib, graph, done, new LinkedHashSet<String>(), order);
		return order;
	}

	/**
	 * @return the paths of the libraries the target library depends on (all of them when
	 *         transitive, else only the direct ones)
	 */
	public static Set<String> getLibraryDependencies(File[] libraries, File target, boolean transitive)
			throws OEMException.CircularLibraryDependencyException
	{
		File[] all = libraries;
		boolean listed = false;
		for (File f : libraries)
			listed |= f.getAbsolutePath().equals(target.getAbsolutePath());
		if (!listed)
		{
			all = new File[libraries.length + 1];
			System.arraycopy(libraries, 0, all, 0, libraries.length);
			all[libraries.length] = target;
		}
		Map<String, Set<String>> graph = dependencyGraph(all, EnumSet.allOf(DependencyType.class));
		String key = target.getAbsolutePath();
		Set<String> result = new LinkedHashSet<String>();
		if (!transitive)
		{
			result.addAll(graph.get(key));
			return result;
		}
		List<String> order = new ArrayList<String>();
		visit(key, graph, new HashSet<String>(), new LinkedHashSet<String>(), order);
		order.remove(key);
		result.addAll(order);
		return result;
	}

	private static void visit(String lib, Map<String, Set<String>> graph, Set<String> done, LinkedHashSet<String> path,
			List<String> order) throws OEMException.CircularLibraryDependencyException
	{
		if (done.contains(lib))
			return;
		if (path.contains(lib))
		{
			StringBuilder circle = new StringBuilder();
			boolean in = false;
			for (String p : path)
			{
				in |= p.equals(lib);
				if (in)
					circle.append(new File(p).getName()).append(" -> "); //$NON-NLS-1$
			}
			circle.append(new File(lib).getName());
			throw new OEMException.CircularLibraryDependencyException("Circular library dependency: " + circle, circle.toString()); //$NON-NLS-1$
		}
		path.add(lib);
		for (String dep : graph.get(lib))
			visit(dep, graph, done, path, order);
		path.remove(lib);
		done.add(lib);
		order.add(lib);
	}

	/** library path -> paths of the libraries it needs (in input order) */
	private static Map<String, Set<String>> dependencyGraph(File[] libraries, Set<DependencyType> types)
	{
		Map<String, Set<String>> defs = new LinkedHashMap<String, Set<String>>();
		Map<String, Set<String>> deps = new HashMap<String, Set<String>>();
		for (File lib : libraries)
		{
			String key = lib.getAbsolutePath();
			Set<String> d = new HashSet<String>();
			Set<String> needs = new HashSet<String>();
			readCatalog(lib, types, d, needs);
			defs.put(key, d);
			deps.put(key, needs);
		}
		Map<String, Set<String>> graph = new LinkedHashMap<String, Set<String>>();
		for (String lib : defs.keySet())
		{
			Set<String> edges = new LinkedHashSet<String>();
			for (String other : defs.keySet())
			{
				if (other.equals(lib))
					continue;
				for (String need : deps.get(lib))
				{
					if (defs.get(other).contains(need) && !defs.get(lib).contains(need))
					{
						edges.add(other);
						break;
					}
				}
			}
			graph.put(lib, edges);
		}
		return graph;
	}

	private static void readCatalog(File swc, Set<DependencyType> types, Set<String> defs, Set<String> needs)
	{
		if (!swc.isFile())
			return;
		try (ZipFile zip = new ZipFile(swc))
		{
			ZipEntry entry = zip.getEntry("catalog.xml"); //$NON-NLS-1$
			if (entry == null)
				return;
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			Document doc = f.newDocumentBuilder().parse(zip.getInputStream(entry));
			NodeList defNodes = doc.getElementsByTagName("def"); //$NON-NLS-1$
			for (int i = 0; i < defNodes.getLength(); i++)
				defs.add(((Element)defNodes.item(i)).getAttribute("id")); //$NON-NLS-1$
			NodeList depNodes = doc.getElementsByTagName("dep"); //$NON-NLS-1$
			for (int i = 0; i < depNodes.getLength(); i++)
			{
				Element dep = (Element)depNodes.item(i);
				DependencyType type = DependencyType.fromCode(dep.getAttribute("type")); //$NON-NLS-1$
				if (type != null && types.contains(type))
					needs.add(dep.getAttribute("id")); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			// An unreadable library contributes no definitions and no dependencies.
		}
	}
}
