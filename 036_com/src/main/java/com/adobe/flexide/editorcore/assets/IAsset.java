package com.adobe.flexide.editorcore.assets;

/**
 * Implementations decide what the key is; it is whatever getKey returns.
 */
public interface IAsset {
	/**
	 * Return an Object containing a key which forms a reference to the asset.
	 * 
	 * @return the key for the asset.
	 */
	public Object getKey();
}
