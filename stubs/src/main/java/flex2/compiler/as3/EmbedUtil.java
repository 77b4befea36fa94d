/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.as3;

import java.util.Map;

import flex2.compiler.SymbolTable;
import flex2.compiler.Transcoder;
import flex2.compiler.TranscoderException;
import flex2.compiler.common.PathResolver;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.util.MimeMappings;
import flex2.compiler.util.ThreadLocalToolkit;

/** Transcodes an embedded asset ([Embed] source=...) with the transcoder for its type. */
public final class EmbedUtil
{
	private EmbedUtil()
	{
	}

	/**
	 * @return the generated code, or null (with an error logged) when the asset cannot be found or
	 * no transcoder takes its type
	 */
	public static Transcoder.TranscodingResults transcode(Transcoder[] transcoders, String className, Map<?, ?> args,
			int line, int col, boolean generateSource, SymbolTable symbolTable, PathResolver context) throws TranscoderException
	{
		Object source = args.get("source"); //$NON-NLS-1$
		String mimeType = (String) args.get("mimeType"); //$NON-NLS-1$
		if (source != null && context != null)
		{
			VirtualFile file = context.resolve(String.valueOf(source));
			if (file == null)
			{
				ThreadLocalToolkit.logError(null, line, "Unable to transcode " + source + ": the file was not found."); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			if (mimeType == null)
				mimeType = MimeMappings.getMimeType(file.getName());
		}
		if (transcoders != null)
			for (Transcoder t : transcoders)
				if (t.isSupported(mimeType))
					return t.transcode(className, args, generateSource);
		ThreadLocalToolkit.logError(null, line, "Unable to transcode " + source + ": no transcoder for " + mimeType + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return null;
	}
}
