/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

import java.util.ArrayList;
import java.util.List;

/** A script of a library: its name, the definitions it holds and its byte code. */
public class SwcScript
{
	/** The byte code block of a script. */
	public static class DoABC
	{
		public String name;
		public byte[] abc;
	}

	private final String name;
	private final String library;
	private final List<String> definitions = new ArrayList<String>();
	private final DoABC doABC = new DoABC();

	public SwcScript(String name, String library)
	{
		this.name = name;
		this.library = library;
		doABC.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The path of the SWC that holds the script. */
	public String getLibrary()
	{
		return library;
	}

	/** The definitions (a.b:C) of the script. */
	public List<String> getDefinitions()
	{
		return definitions;
	}

	/** The byte code of the script; abc is null when the library's SWF holds none for it. */
	public DoABC getDoABC()
	{
		return doABC;
	}
}
