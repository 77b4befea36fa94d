/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.abc;

import flex2.compiler.common.CompilerConfiguration;

/** The compiler of ABC byte code files. */
public class Compiler implements flex2.compiler.Compiler
{
	private final CompilerConfiguration configuration;

	public Compiler(CompilerConfiguration configuration)
	{
		this.configuration = configuration;
	}

	public String[] getSupportedMimeTypes()
	{
		return new String[] { "application/x-actionscript-bytecode" }; //$NON-NLS-1$
	}

	public CompilerConfiguration getConfiguration()
	{
		return configuration;
	}
}
