/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.Location;
import fiber.core.api.MessageCollectingBuildContext;

import java.util.ArrayList;
import java.util.List;

/** Keeps every error and warning message in order. */
public class MessageCollectingBuildContextImpl extends BuildContextImpl implements MessageCollectingBuildContext
{
	private final List<String> messages = new ArrayList<String>();

	public MessageCollectingBuildContextImpl()
	{
		super(null, 1);
	}

	@Override
	protected void report(String kind, Location location, String message)
	{
		messages.add(format(kind, location, message));
	}

	public List<String> getMessages()
	{
		return messages;
	}
}
