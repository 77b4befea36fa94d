package ${classPackage}
{
	import flash.utils.ByteArray;

	/**
	 * Holds the workers of the project: one embedded worker SWF and its getter per worker.
	 */
	public class ${className}
	{
	}
}
