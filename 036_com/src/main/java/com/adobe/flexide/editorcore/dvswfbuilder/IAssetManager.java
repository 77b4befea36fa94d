/*
 * Declares the contract for an asset manager that collects the embeds, class references and fonts
 * used by design-view documents, writes their ActionScript reference file and locates the
 * generated SWFs. Registered listeners are told of asset changes, and a manager can reach the
 * separate manager for the main application file.
 */
package com.adobe.flexide.editorcore.dvswfbuilder;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.assets.EmbedAsset;
import com.adobe.flexide.editorcore.assets.FontAsset;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public interface IAssetManager {
	/**
	 * The reference file names are the AssetUtils class names with an .as extension, so changing
	 * those constants changes the file names.
	 */
	String GENERATED_ASSETS_REFERENCES_FILE_NAME = AssetUtils.ASSET_AS_CLASS +".as";
	String GENERATED_MAIN_FILE_ASSETS_REFERENCES_FILE_NAME = AssetUtils.ASSET_AS_MAIN_CLASS +".as";
	/**
	 * Dotted form of AssetUtils.ASSET_AS_PATH; AssetUtils.ASSET_AS_PACKAGE reads this value.
	 */
	String ASSET_AS_PACKAGE = "com.adobe.flexide.generatedasset";
	
	void addListener(IAssetManagerListener listener);
	void removeListener(IAssetManagerListener listener);
	void generateDesignViewEmbeddedAssetsFile();
	String getVariableNameForFile(String styleValue);
	String getGeneratedVariableName(IStyleProperty property, List<ParameterPair> params);
	String getGeneratedVariableName(IDesignItem targetTag, EmbedDirective d);
	/**
	 * AssetUtils checks these two SWF paths for null, existence and length when deciding whether
	 * main-file output is present or still being written.
	 */
	IPath getGeneratedAssetsSWFPath();
	IPath getGeneratedMainFileAssetsSWFPath();
	IPath getGeneratedReferencesFilePath();
	IPath getGeneratedAssetsSourcePath();
	IPath getGeneratedAssetsRootPath();
	IActionScriptProject getProject();
	Map<String, List<EmbedAsset>> getMapOfReferencesToGenerate();

	boolean hasAssets();
	
	Set<String> getClassReferences();
	IDesignModel getModelForFile(IFile referencedFile);
	
	boolean getUseToolingLibPath();
	void setUseToolingLibPath(boolean state);
	
	void addClassReference(String classReference);
	boolean haveClassReference(String classReference);
	
	int getFontAssetCount();
	Iterator<String> getFonts();
	FontAsset getFont(String path);
	
	public void clearAssetsChanged();
	public boolean getAssetsChanged();
	
	void reset();
	void rebuild();
	void destroy();	 
 
	void setAssetsChanged();	
	
	IAssetManager initializeMainAppFileAssetManager();	
	boolean isMainAppFileAssetManagerInitialized();
	IAssetManager getMainfileAssetManager();
	boolean isMainFile();
}
