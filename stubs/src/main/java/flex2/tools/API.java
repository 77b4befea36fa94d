/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import flex2.compiler.Transcoder;
import flex2.compiler.common.CompilerConfiguration;
import flex2.compiler.common.Configuration;
import flex2.compiler.util.MimeMappings;
import flex2.compiler.util.NameMappings;

/** What the tools compile: the mime types, compilers and transcoders. */
public final class API
{
	private API()
	{
	}

	/** The mime types of files named one by one. */
	public static String[] getFileSpecMimeTypes()
	{
		return new String[] { MimeMappings.MXML, MimeMappings.AS, MimeMappings.FXG, MimeMappings.CSS, MimeMappings.ABC };
	}

	/** The mime types of files found on the source path. */
	public static String[] getSourcePathMimeTypes()
	{
		return new String[] { MimeMappings.MXML, MimeMappings.AS, MimeMappings.FXG };
	}

	/** The compilers of the source kinds; the stand-in has the byte code reader only. */
	public static flex2.compiler.Compiler[] getCompilers(CompilerConfiguration configuration, NameMappings mappings, Transcoder[] transcoders)
	{
		return new flex2.compiler.Compiler[] { new flex2.compiler.abc.Compiler(configuration) };
	}

	/** The asset transcoders; the stand-in has none, so embedding an asset reports an error. */
	public static Transcoder[] getTranscoders(Configuration configuration)
	{
		return new Transcoder[0];
	}
}
