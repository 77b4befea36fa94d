/* Stand-in for the compiler model's PrivateTagDetector, which the served compiler
 * (org.apache.flex.flexjs.compiler 0.8.0) lacks: collects the prefix-to-namespace pairs of a
 * document so that the MXML "Private" language tag can be recognised by its prefix. */
package org.apache.flex.compiler.internal.parsing.mxml;

import java.util.HashMap;
import java.util.Map;

public class PrivateTagDetector
{
	private final Map<String, String> prefixToNamespace = new HashMap<String, String>();

	/** Records that the given prefix stands for the given namespace URI. */
	public void addPrefix(String prefix, String namespace)
	{
		prefixToNamespace.put(prefix, namespace);
	}
}
