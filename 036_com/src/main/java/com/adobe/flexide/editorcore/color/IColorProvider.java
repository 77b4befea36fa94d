package com.adobe.flexide.editorcore.color;

import java.io.InputStream;

public interface IColorProvider {
	
	/**
	 * Returns an input stream to the color data.
	 * 
	 * @return the color data stream
	 */
	public InputStream getColorData();
}
