/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Several libraries read together. */
public class SwcGroup
{
	private final Map<String, SwcScript> scripts = new LinkedHashMap<String, SwcScript>();
	private final List<SwcComponent> components = new ArrayList<SwcComponent>();

	void add(SwcCache.Swc swc)
	{
		for (SwcScript s : swc.scripts)
			if (!scripts.containsKey(s.getName()))
				scripts.put(s.getName(), s);
		components.addAll(swc.components);
	}

	/** Script name to script; a script in two libraries is taken from the first. */
	public Map<String, SwcScript> getScriptMap()
	{
		return scripts;
	}

	public List<SwcComponent> getComponents()
	{
		return components;
	}
}
