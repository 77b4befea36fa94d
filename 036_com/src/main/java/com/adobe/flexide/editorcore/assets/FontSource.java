package com.adobe.flexide.editorcore.assets;

public class FontSource {
	// Source types
	private int m_sourceType;
	/**
	 * These constants are also the values returned by getSourceType.
	 */
	public static final int URL_SOURCE = 0;
	public static final int SYSTEM_SOURCE = 1;

	// The source: a file path or font family, depending on type.
	private String m_fontSource;

	/**
	 * A type other than "url" or "local" leaves the type at 0, which reads as URL_SOURCE.
	 */
	public FontSource(String typeStr, String fontSource) {
		if (typeStr.equals("url")) {
			m_sourceType = URL_SOURCE;
		} else if (typeStr.equals("local")) {
			m_sourceType = SYSTEM_SOURCE;
		}
		m_fontSource = fontSource;
	}

	public String getFontSource() {
		return m_fontSource;
	}

	public int getSourceType() {
		return m_sourceType;
	}
}
