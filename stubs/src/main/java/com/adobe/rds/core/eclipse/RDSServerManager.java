/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.core.eclipse;

import com.adobe.rds.core.RDSServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The RDS servers the user configured. They are read from the system property "rds.servers": a
 * space-separated list of root URLs with their context root, e.g. "http://localhost:8500/ctx".
 */
public class RDSServerManager
{
	private static final Vector<RDSServer> servers = new Vector<RDSServer>();

	public static synchronized Vector<RDSServer> getServerVector()
	{
		if (servers.isEmpty())
		{
			String list = System.getProperty("rds.servers", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (String s : list.trim().split("\\s+")) //$NON-NLS-1$
			{
				if (s.length() == 0)
					continue;
				try
				{
					URL u = new URL(s);
					servers.add(new RDSServer(u.getHost(), "ColdFusion", u.getPort(), u.getPath())); //$NON-NLS-1$
				}
				catch (MalformedURLException e)
				{
					// an unreadable entry is left out
				}
			}
		}
		return servers;
	}

	/**
	 * Splits one RDS result line: comma-separated fields, each optionally in double quotes (a doubled
	 * quote inside stands for one quote).
	 */
	public static Vector<String> convertResponseStringToVector(String response)
	{
		Vector<String> fields = new Vector<String>();
		if (response == null)
			return fields;
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < response.length(); i++)
		{
			char ch = response.charAt(i);
			if (quoted)
			{
				if (ch == '"')
				{
					if (i + 1 < response.length() && response.charAt(i + 1) == '"')
					{
						cur.append('"');
						i++;
					}
					else
						quoted = false;
				}
				else
					cur.append(ch);
			}
			else if (ch == '"')
				quoted = true;
			else if (ch == ',')
			{
				fields.add(cur.toString());
				cur.setLength(0);
			}
			else
				cur.append(ch);
		}
		fields.add(cur.toString());
		return fields;
	}
}
