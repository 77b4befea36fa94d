/* Stand-in for the model code generator (not served on Maven Central): writes plain ActionScript
 * value-object and service classes (_Super_X.as regenerated, X.as written once) for a data model. */
package com.adobe.model.core.generators.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;

import java.util.ArrayList;
import java.util.List;

/** Keeps the generator's errors and warnings for the caller to show. */
public class EclipseBuildContext implements BuildContext
{
	private final Location location;
	private final List<BuildMessage> errors = new ArrayList<BuildMessage>();
	private final List<BuildMessage> warnings = new ArrayList<BuildMessage>();

	public EclipseBuildContext(Location location)
	{
		this.location = location;
	}

	public Location getLocation()
	{
		return location;
	}

	public void error(Location where, String message)
	{
		errors.add(new BuildMessage(message, true));
	}

	public void warning(Location where, String message)
	{
		warnings.add(new BuildMessage(message, false));
	}

	public int getErrorCount()
	{
		return errors.size();
	}

	public List<BuildMessage> getErrors()
	{
		return errors;
	}

	public List<BuildMessage> getWarnings()
	{
		return warnings;
	}
}
