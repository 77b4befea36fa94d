package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designview.assets.AssetController;
import com.adobe.flexbuilder.designview.assets.AssetManager;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

/**
 * Entry point to the asset managers that track the assets a design view needs.
 */
public class DesignAssets
{
	/**
	 * No instances; the class only holds static entry points.
	 */
	private DesignAssets()
	{
	}

	/**
	 * A new asset manager for the model (it registers itself with the AssetController).
	 */
	public static IAssetManager makeAssetManager(IDesignModel inModel)
	{
		// Each call makes a new manager object, even when called again for the same model.
		return new AssetManager(inModel);
	}

	/**
	 * Forgets every asset manager and deletes the generated assets.
	 */
	public static void clearAllAssetDetails()
	{
		// This drops every manager the controller knows about, not only those of one model.
		AssetController.getAssetController().resetAll();
	}
}
