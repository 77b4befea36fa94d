/*
 * Callback registered through IAssetManager.addListener and told when assets change.
 */
package com.adobe.flexide.editorcore.dvswfbuilder;

public interface IAssetManagerListener
{
	public void notifyAssetsChanged();
}
