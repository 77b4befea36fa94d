/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.core;

import com.adobe.rds.core.services.AbstractRDSService;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Runs a numbered command of an RDS service. The parameters are sent sorted by name, after the
 * command number; the answer is split into one result string per line.
 */
public class RDSCommandProcessor extends AbstractRDSService
{
	public static Vector<String> ExecuteCommand(RDSServer server, String service, byte command, Map<String, String> params)
			throws RDSException
	{
		Vector<Object> args = new Vector<Object>();
		args.add(Byte.toString(command));
		if (params != null)
			args.addAll(new TreeMap<String, String>(params).values());
		byte[] answer = new RDSCommandProcessor().executeRDSCommandForByteArray(service, server, args);
		Vector<String> result = new Vector<String>();
		for (String line : new String(answer, StandardCharsets.UTF_8).split("\r?\n")) //$NON-NLS-1$
			if (line.length() > 0)
				result.add(line);
		return result;
	}
}
