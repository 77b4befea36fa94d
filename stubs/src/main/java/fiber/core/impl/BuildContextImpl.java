/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;

import java.io.IOException;
import java.io.Writer;

/**
 * Counts errors and, when given a writer, writes each message on its own line. The verbosity level
 * 0 writes errors only; any higher level also writes warnings.
 */
public class BuildContextImpl implements BuildContext
{
	private final Writer out;
	private final int verbosity;
	private int errors;

	public BuildContextImpl()
	{
		this(null, 0);
	}

	public BuildContextImpl(Writer out, int verbosity)
	{
		this.out = out;
		this.verbosity = verbosity;
	}

	public void error(Location location, String message)
	{
		errors++;
		report("Error", location, message); //$NON-NLS-1$
	}

	public void warning(Location location, String message)
	{
		if (verbosity > 0)
			report("Warning", location, message); //$NON-NLS-1$
	}

	public int getErrorCount()
	{
		return errors;
	}

	protected String format(String kind, Location location, String message)
	{
		String where = location == null || location.getPath().length() == 0 ? "" : location.getPath() + ": "; //$NON-NLS-1$ //$NON-NLS-2$
		return kind + ": " + where + message; //$NON-NLS-1$
	}

	protected void report(String kind, Location location, String message)
	{
		if (out == null)
			return;
		try
		{
			out.write(format(kind, location, message));
			out.write(System.lineSeparator());
			out.flush();
		}
		catch (IOException e)
		{
			// the log is best effort
		}
	}
}
