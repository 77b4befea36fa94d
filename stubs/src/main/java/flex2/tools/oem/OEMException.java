/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

/** Failure of a toolkit operation. */
public class OEMException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OEMException(String message)
	{
		super(message);
	}

	/** The libraries depend on each other in a circle. */
	public static class CircularLibraryDependencyException extends OEMException
	{
		private static final long serialVersionUID = 1L;

		private final String circularDependency;

		public CircularLibraryDependencyException(String message, String circularDependency)
		{
			super(message);
			this.circularDependency = circularDependency;
		}

		public String getCircularDependency()
		{
			return circularDependency;
		}
	}
}
