/*
 * Callback asking the implementer to introspect the RDS server described by the given project
 * settings map.
 */
package com.adobe.flexbuilder.services.j2eeservice.extensions;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.HashMap;

public interface IRDSChangeListener 
{
	void introspectRDSServer(HashMap<ProjectConfigParams, String> fProjectSettings);
}
