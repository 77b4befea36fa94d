package com.adobe.flexbuilder.designview.assets;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * The AssetController class keeps a single map of asset managers, keyed by the complete path of the
 * file they belong to. Calling &lsquo;resetAll&rsquo; deletes stale generated assets and clears the map.
 * @see AssetManager
 */
public class AssetController {

	private Map<String, AssetManager> myEmbeddedAssetManagerMap = new HashMap<String, AssetManager>();
	private boolean initialized = false;

	private AssetController(){}
	
	private static AssetController singleAssetController = new AssetController();
	
	
	/**
	 * Returns a single instance of the AssetController.
	 */
	public static AssetController getAssetController(){
		return singleAssetController;
	}
	
	/**
	 * Resets all the assets and reinitializes the asset controller.
	 */
	public void resetAll(){
		// The flag must be cleared before clearAllStalePaths, or the folder would be kept whenever
		// a manager had ever been added.
		initialized = false;
		// Deletion runs before the map is cleared; the map itself is not consulted, only the flag.
		clearAllStalePaths(AssetManager.getGeneratedAssetsParentFolder());
		myEmbeddedAssetManagerMap.clear();
	}
	
	/**
	 * Adds asset manager to the map of asset managers.
	 * @param fileCompletePath Location of the file.
	 * @param assetManger Asset manager to be added.
	 */
	public void addAssetManager(String fileCompletePath, AssetManager assetManger){
		initialized = true;
		if(myEmbeddedAssetManagerMap == null){
			myEmbeddedAssetManagerMap = new HashMap<String, AssetManager>();
		}
		// A second add for the same path replaces the earlier manager.
		if(myEmbeddedAssetManagerMap.containsKey(fileCompletePath)){
			myEmbeddedAssetManagerMap.remove(fileCompletePath);
		}
		myEmbeddedAssetManagerMap.put(fileCompletePath, assetManger);
	}
	
	/**
	 * Removes asset manager from the map of asset managers.
	 * @param fileCompletePath Location of the file.
	 */
	public void removeAssetManager(String fileCompletePath){
		if(myEmbeddedAssetManagerMap == null){
			return;
		}
		if(myEmbeddedAssetManagerMap.containsKey(fileCompletePath)){
			myEmbeddedAssetManagerMap.remove(fileCompletePath);
		}
	}
	
	/**
	 * Gets the asset manager for the file path given as input.
	 * @param fileCompletePath The file path for which the asset manager is to be returned.
	 */
	public AssetManager getAssetManager(String fileCompletePath){
		AssetManager manager = null; 
		if(myEmbeddedAssetManagerMap != null){
			manager = myEmbeddedAssetManagerMap.get(fileCompletePath);
		}
		return manager;
	}
	
	/**
	 * Checks if the asset manager exists for the supplied path name.
	 * @param fileCompletePath The file path to be checked.
	 */
	public boolean isAssetManagerPresent(String fileCompletePath){
		boolean isPresent = false; 
		if(myEmbeddedAssetManagerMap != null){
			isPresent = myEmbeddedAssetManagerMap.containsKey(fileCompletePath);
		}
		return isPresent;
	}
	/*
	 * Deletes the contents of the generated assets folder, as long as no asset manager
	 * has been added since the last reset.
	 */
	public void clearAllStalePaths(IPath generatedAssetsParentFolder){
		// The flag is false only between resetAll and the next addAssetManager, so deletion
		// happens only while no manager is registered; once one is added, calls from outside do
		// nothing until the next reset.
		if(!initialized){

			if(generatedAssetsParentFolder != null){
				File fileObj = generatedAssetsParentFolder.toFile();
				if(fileObj != null && fileObj.exists() && fileObj.isDirectory()){
					deleteDirectoryContents(fileObj);
				}
			}

		}
	}
	/**
	 * Helper method to delete all the files within a directory.
	 */
	private void deleteDirectoryContents(File dirObj){
		File[] fileList = dirObj.listFiles();
		// listFiles returns null on an I/O error or for a non-directory, in which case nothing is
		// deleted.
		if(fileList != null){
			int iCount = fileList.length;
			for(int iCtr = 0; iCtr < iCount; iCtr++){
				File currentFileObj = fileList[iCtr];
				if(currentFileObj != null){
					if(currentFileObj.isDirectory()){
						// Children are emptied first because File.delete fails on a non-empty
						// directory; the top folder itself is kept, only its contents go.
						deleteDirectoryContents(currentFileObj);
					}
					// The result of delete is ignored, so a file that cannot be removed is
					// silently left behind.
					currentFileObj.delete();
				}
			}
		}
	}
}
