/* Stand-in for the model code generator (not served on Maven Central): writes plain ActionScript
 * value-object and service classes (_Super_X.as regenerated, X.as written once) for a data model. */
package com.adobe.model.core.generators.wrapper;

public class BuildMessage
{
	private final String message;
	private final boolean error;

	public BuildMessage(String message, boolean error)
	{
		this.message = message;
		this.error = error;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isError()
	{
		return error;
	}
}
