/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import flex2.compiler.ILocalizableMessage;

/** The application compiler tool (mxmlc): its messages. */
public class Compiler extends Tool
{
	/** The configuration class cannot be instantiated. */
	public static class CouldNotInstantiate implements ILocalizableMessage
	{
		public final String config;

		public CouldNotInstantiate(Object config)
		{
			this.config = String.valueOf(config);
		}

		public String getLevel()
		{
			return ERROR;
		}

		public String getPath()
		{
			return null;
		}

		public int getLine()
		{
			return -1;
		}

		public int getColumn()
		{
			return -1;
		}

		public String toString()
		{
			return "Could not create the configuration " + config; //$NON-NLS-1$
		}
	}
}
