/* Stand-in for the installer runtime API (custom installer actions; not served on Maven Central): plain
 * stand-in that lets the custom actions run outside an installer. */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

public class InstallerProxy implements IAProxy {
	private final Map<String, Object> variables = new HashMap<String, Object>();

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	/** No installer services run here. */
	public Object getService(Class<?> serviceClass) {
		return null;
	}
}
