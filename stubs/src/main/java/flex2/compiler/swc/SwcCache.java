/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import flex2.compiler.io.VirtualFile;

/**
 * Libraries (SWCs) kept between builds: the scripts and components of their catalog.xml, with the
 * byte code of each script taken from the library's SWF.
 */
public class SwcCache
{
	/** How many libraries are kept. */
	public static int CACHE_MAX_SIZE = 100;

	static class Swc
	{
		final long lastModified;
		final List<SwcScript> scripts = new ArrayList<SwcScript>();
		final List<SwcComponent> components = new ArrayList<SwcComponent>();

		Swc(long lastModified)
		{
			this.lastModified = lastModified;
		}
	}

	private final Map<String, Swc> swcs = new LinkedHashMap<String, Swc>(16, 0.75f, true);

	/** @throws SwcException when a library cannot be read */
	public SwcGroup getSwcGroup(VirtualFile[] files)
	{
		SwcGroup group = new SwcGroup();
		if (files != null)
			for (VirtualFile f : files)
				group.add(getSwc(new File(f.getName())));
		return group;
	}

	private synchronized Swc getSwc(File file)
	{
		String key = file.getAbsolutePath();
		Swc swc = swcs.get(key);
		if (swc == null || swc.lastModified != file.lastModified())
		{
			swc = read(file);
			swcs.put(key, swc);
			while (swcs.size() > CACHE_MAX_SIZE)
				swcs.remove(swcs.keySet().iterator().next());
		}
		return swc;
	}

	private static Swc read(File file)
	{
		Swc swc = new Swc(file.lastModified());
		try
		{
			ZipFile zip = new ZipFile(file);
			try
			{
				ZipEntry catalog = zip.getEntry("catalog.xml"); //$NON-NLS-1$
				if (catalog == null)
					throw new SwcException(file.getPath() + " has no catalog.xml"); //$NON-NLS-1$
				Document doc;
				InputStream in = zip.getInputStream(catalog);
				try
				{
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				}
				finally
				{
					in.close();
				}
				NodeList libraries = doc.getElementsByTagName("library"); //$NON-NLS-1$
				for (int i = 0; i < libraries.getLength(); i++)
				{
					Element library = (Element) libraries.item(i);
					Map<String, byte[]> abcs = readAbc(zip, library.getAttribute("path")); //$NON-NLS-1$
					NodeList scripts = library.getElementsByTagName("script"); //$NON-NLS-1$
					for (int j = 0; j < scripts.getLength(); j++)
					{
						Element s = (Element) scripts.item(j);
						SwcScript script = new SwcScript(s.getAttribute("name"), file.getPath()); //$NON-NLS-1$
						NodeList defs = s.getElementsByTagName("def"); //$NON-NLS-1$
						for (int k = 0; k < defs.getLength(); k++)
							script.getDefinitions().add(((Element) defs.item(k)).getAttribute("id")); //$NON-NLS-1$
						script.getDoABC().abc = abcs.get(script.getName());
						swc.scripts.add(script);
					}
				}
				NodeList components = doc.getElementsByTagName("component"); //$NON-NLS-1$
				for (int i = 0; i < components.getLength(); i++)
				{
					Element c = (Element) components.item(i);
					swc.components.add(new SwcComponent(c.getAttribute("className").replace(':', '.'), //$NON-NLS-1$
							c.getAttribute("name"), c.getAttribute("uri"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			finally
			{
				zip.close();
			}
		}
		catch (SwcException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SwcException("Unable to read " + file.getPath() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return swc;
	}

	/** The byte code blocks (DoABC tags) of a SWF in the library, by name. */
	private static Map<String, byte[]> readAbc(ZipFile zip, String path) throws IOException
	{
		Map<String, byte[]> abcs = new HashMap<String, byte[]>();
		ZipEntry entry = path.length() > 0 ? zip.getEntry(path) : null;
		if (entry == null)
			return abcs;
		byte[] swf = readAll(zip.getInputStream(entry));
		if (swf.length < 8 || swf[1] != 'W' || swf[2] != 'S' || (swf[0] != 'F' && swf[0] != 'C'))
			return abcs;
		byte[] body;
		if (swf[0] == 'C')
		{
			InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(swf, 8, swf.length - 8));
			body = readAll(in);
		}
		else
		{
			body = new byte[swf.length - 8];
			System.arraycopy(swf, 8, body, 0, body.length);
		}
		if (body.length == 0)
			return abcs;
		int nbits = (body[0] & 0xFF) >>> 3;
		int pos = (5 + 4 * nbits + 7) / 8 + 4;
		while (pos + 2 <= body.length)
		{
			int codeAndLength = u16(body, pos);
			pos += 2;
			int code = codeAndLength >>> 6;
			int length = codeAndLength & 0x3F;
			if (length == 0x3F)
			{
				if (pos + 4 > body.length)
					break;
				length = u16(body, pos) | (u16(body, pos + 2) << 16);
				pos += 4;
			}
			if (length < 0 || pos + length > body.length)
				break;
			if (code == 82)
			{
				int p = pos + 4;
				int end = p;
				while (end < pos + length && body[end] != 0)
					end++;
				String name = new String(body, p, end - p, "UTF-8"); //$NON-NLS-1$
				int start = Math.min(end + 1, pos + length);
				byte[] abc = new byte[pos + length - start];
				System.arraycopy(body, start, abc, 0, abc.length);
				abcs.put(name, abc);
			}
			pos += length;
			if (code == 0)
				break;
		}
		return abcs;
	}

	private static int u16(byte[] b, int p)
	{
		return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
