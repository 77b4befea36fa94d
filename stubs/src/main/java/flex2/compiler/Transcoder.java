/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.util.Map;

/** Turns an embedded asset into generated code. */
public interface Transcoder
{
	/** The result of a transcoding. */
	public static class TranscodingResults
	{
		public String generatedCode;
	}

	boolean isSupported(String mimeType);

	TranscodingResults transcode(String className, Map<?, ?> args, boolean generateSource) throws TranscoderException;
}
