/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.util;

import java.util.HashMap;
import java.util.Map;

/** Mime types of source and asset files, by extension. */
public final class MimeMappings
{
	public static final String AS = "text/x-actionscript"; //$NON-NLS-1$
	public static final String MXML = "text/x-mxml"; //$NON-NLS-1$
	public static final String FXG = "text/x-fxg"; //$NON-NLS-1$
	public static final String CSS = "text/css"; //$NON-NLS-1$
	public static final String PROPERTIES = "text/x-properties"; //$NON-NLS-1$
	public static final String ABC = "application/x-actionscript-bytecode"; //$NON-NLS-1$

	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static
	{
		TYPES.put("as", AS); //$NON-NLS-1$
		TYPES.put("mxml", MXML); //$NON-NLS-1$
		TYPES.put("fxg", FXG); //$NON-NLS-1$
		TYPES.put("css", CSS); //$NON-NLS-1$
		TYPES.put("properties", PROPERTIES); //$NON-NLS-1$
		TYPES.put("abc", ABC); //$NON-NLS-1$
		TYPES.put("png", "image/png"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("gif", "image/gif"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("jpg", "image/jpg"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("jpeg", "image/jpeg"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("svg", "image/svg"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("mp3", "audio/mpeg"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("swf", "application/x-shockwave-flash"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("ttf", "application/x-font-truetype"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPES.put("otf", "application/x-font-opentype"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private MimeMappings()
	{
	}

	/** The mime type of a file name, or null. */
	public static String getMimeType(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : TYPES.get(name.substring(dot + 1).toLowerCase());
	}
}
