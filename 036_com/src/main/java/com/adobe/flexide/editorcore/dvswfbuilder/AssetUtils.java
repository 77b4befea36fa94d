/*
 * Turns embed directives into string keys that identify design-view assets, and reports whether a
 * main-file asset manager's generated SWFs exist on disk yet. getReferenceForEmbed builds a key
 * from an EmbedDirective. For graphics and symbols it rewrites the document-relative file through
 * docToAppRelative, which finds a source-relative folder for the document holding the reference
 * and joins the path onto it with resolveRelativePath. Graphics also get their scale-grid
 * arguments appended. The two SWF checks look only at whether each file exists and how long it is,
 * and the static helpers share no mutable state.
 */
package com.adobe.flexide.editorcore.dvswfbuilder;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.states.StStyle;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class AssetUtils {
	
	/**
	 * Wraps a reference string as a map key. Two keys with the same string are equal and match in
	 * hash-based lookups; a null key throws on hashCode.
	 */
	public static final class AssetKey {
		private String myKey;
		public AssetKey(String key){
			myKey = key;
		}
		
		public String getKey(){
			return myKey;
		}
		
		@Override
		public int hashCode(){
			return myKey.hashCode();
		}
		
		@Override
		public boolean equals(Object obj){
			if(this == obj)
				return true;
			if(!(obj instanceof AssetKey))
				return false;
			String other = ((AssetKey)obj).myKey;
			return myKey == null ? other == null : myKey.equals(other);
		}
	}

	
	private static final String EMPTY_STRING = "";
	private static final String UP_STRING = "..";
	public static final String DIRECTORY = "/";
	
	/**
	 * Slash-separated form of the package name held in IAssetManager.ASSET_AS_PACKAGE.
	 */
	public static final String ASSET_AS_PATH = "com/adobe/flexide/generatedasset" ;
	
	public static final String ASSET_AS_PREFIX = "GeneratedAsset";
	public static final String ASSET_AS_PACKAGE = IAssetManager.ASSET_AS_PACKAGE;
	public static final String ASSET_AS_CLASS = "dvGeneratedAssetsReferences";
	public static final String ASSET_AS_MAIN_CLASS = "dvGeneratedMainFileAssetsReferences";
	
	/**
	 * Resolves to a GeneratedAssets folder under this plugin's Eclipse state location; this method
	 * only builds the path and does not create the folder.
	 */
	public static IPath getGeneratedAssetsParentFolder(){
		IPath p = EditorCore.getDefault().getStateLocation();	 
	     p = p.append(DIRECTORY + "GeneratedAssets");
	     return p;
	}
	
	/**
	 * Appends ",1" followed by key=value when the key is present and returns the longer string; an
	 * absent key leaves the string unchanged.
	 */
	private static String addScaleGridArg(String scaleGrid, Map<String, String> args, String key){
		if(args.containsKey(key))
			scaleGrid += ",1" + key + "=" + args.get(key);
		return scaleGrid;
	}
	
	/**
	 * The fixed order left, right, top, bottom makes equal settings give the same suffix:
	 * {scaleGridTop=4, scaleGridLeft=2} yields ",1scaleGridLeft=2,1scaleGridTop=4", and a map with
	 * none of the four keys yields an empty string.
	 */
	public static String makeReferenceExtraArgs(Map<String, String> extraArgs) {
		String scaleGrid = EMPTY_STRING;
		scaleGrid = addScaleGridArg(scaleGrid, extraArgs, "scaleGridLeft");
		scaleGrid = addScaleGridArg(scaleGrid, extraArgs, "scaleGridRight");
		scaleGrid = addScaleGridArg(scaleGrid, extraArgs, "scaleGridTop");
		scaleGrid = addScaleGridArg(scaleGrid, extraArgs, "scaleGridBottom");
		return scaleGrid;
	}

	private static String makeReferenceExtraArgs(EmbedDirective embed) {
		Map<String, String> extraArgs = embed.getExtraArgs();		
		return makeReferenceExtraArgs(extraArgs);
	}
	
	/**
	 * A graphic 'img/a.png' with scaleGridTop=4 gives its app-relative path plus
	 * ",1scaleGridTop=4". The symbol case resolves the whole "file#symbol" string, so the symbol
	 * stays in the last path segment. A skin class keeps its class name as written, and any other
	 * directive, including a plain ClassReference, returns null.
	 */
	public static AssetKey getReferenceForEmbed(IDesignItem contextItem, EmbedDirective embed){
		String reference = null;
		if(embed.getType()==EmbedDirective.TYPE_GRAPHIC){
			reference = docToAppRelative(contextItem,embed.getFileName())+makeReferenceExtraArgs(embed);
		}else if(embed.getType()==EmbedDirective.TYPE_SYMBOL){
			reference = docToAppRelative(contextItem,embed.getFileName()+'#'+embed.getSymbol());
		}else if(embed.getType()==EmbedDirective.TYPE_CLASSREF && embed.isSkinClass()){
			reference = embed.getClassReference();
		}else{
			return null;
		}
		return new AssetKey(reference);
	}
	
	/**
	 * Returns the input unchanged when it is absolute, starts with file:/, is empty or starts with
	 * '/', or when the model file belongs to no ActionScript or Flex project. Otherwise it finds
	 * the source-relative path of the file holding the reference and joins the reference onto that
	 * file's folder.
	 */
	public static String docToAppRelative(IDesignItem inTag, String docRelativePath){
		
		IPath inPath = new Path(docRelativePath);
		if (inPath.isAbsolute())
			return docRelativePath;
		
		// the docRelative path may begin with "file:/", which cannot be resolved against the source path
		if (docRelativePath.startsWith("file:/"))
	        return docRelativePath; 
		String resolvedRelativePath = docRelativePath;
		if (docRelativePath.length() == 0 ||
			docRelativePath.charAt(0) == '/')
				return docRelativePath;

		IFile extFile = null;
		
		// An MXML item's own source file is tried first; a style rule falls back to the source
		// file of its enclosing style block, and either can stay null.
		if (inTag instanceof IMXMLItem)
			extFile = ((IMXMLItem)inTag).getSourceFile();

		if ( extFile == null && inTag instanceof IStyleRule)
		{
			IDesignItem parent = ((IStyleRule)inTag).getParentItem();
			if (parent instanceof StStyle)
			{
				extFile = ((StStyle)parent).getSourceFile();
			}
		}
		
		// The design model's file drives the project lookup even when extFile names a different
		// file.
		IFile modelFile = inTag.getDesignModel().getTextProvider().getFile();
		
		IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(modelFile);
		
		if (flexProject == null)
			return resolvedRelativePath;
		
		IPath p;
		
		if (extFile != null)
		{
			p = flexProject.makeSourceRelativePath(extFile);

			if (p.equals(extFile.getLocation()))
			{
				// so the project has no source path...
				// see if we can resolve it relative to the directory containing the doc
				IPath path = new Path(docRelativePath);

				// A hit here is already the asset itself, so its source-relative path is returned
				// without the folder join below.
				IResource resolvedPath = extFile.getParent().findMember(path);
				if (resolvedPath != null)
				{
					 p = flexProject.makeSourceRelativePath(resolvedPath);
					 resolvedRelativePath = p.toString();
					 return resolvedRelativePath;
				}
				else // if we couldn't,  assume it is relative to the main source root
				{
					// Falls through to the folder join below, using extFile's path relative to the
					// main source root.
					IPath prelResolved = flexProject.getMainSourceRelativePath(extFile);
					resolvedRelativePath = prelResolved.toString();
				}
			}
			else
			{
				resolvedRelativePath = p.toString();
			}
		}
		else // extFile == null
		{
			// With no source file, the reference is first looked up on the project's source path.
			IResource res = flexProject.resolveSourcePath(docRelativePath);
			if (res != null)
			{
				// go with that, it seems like a sensible result
				p = flexProject.makeSourceRelativePath(res);
				resolvedRelativePath = p.toString();
				return resolvedRelativePath;
			}

			// Otherwise the design model's own file supplies the folder to resolve against.
			p = flexProject.makeSourceRelativePath(modelFile);
			resolvedRelativePath = p.toString();
		}
		
		// Keeps only the folder part, so 'skins/buttons/Main.mxml' gives 'skins/buttons'; a file
		// at the source root has no '/' and gives an empty string, which makes the reference come
		// back as written.
		int index = resolvedRelativePath.lastIndexOf(DIRECTORY);
		if (index != -1)
			resolvedRelativePath = resolvedRelativePath.substring(0, index);
		else
			resolvedRelativePath = IMXMLConstants.emptyString;

		// if we could not get src relative path, just use the original relative path.
		if (!resolvedRelativePath.equals(IMXMLConstants.emptyString))
		{
			resolvedRelativePath = resolveRelativePath(docRelativePath, resolvedRelativePath);
		}
		else
		{
			resolvedRelativePath = docRelativePath;
		}
		return resolvedRelativePath;
	}
	
	/**
	 * Helper function to calculate the IAssetManager reference path from the relative @Embed source
	 * 
	 * @param docRelativePath
	 * @param resolvedRelativePath
	 * @return the resolved path
	 */
	private static String resolveRelativePath(String docRelativePath, String resolvedRelativePath){
		// Example: folder 'skins/buttons' with '../img/a.png' gives 'skins/img/a.png'; folder 'a'
		// with '../../x.png' gives '../x.png'.
		String result = resolvedRelativePath;
		
		// Each leading '..' cuts three characters, the '../' segment, and pops one folder off
		// result; when no '/' is left that segment empties the folder, and the loop stops after
		// consuming it.
		while( docRelativePath.indexOf(UP_STRING) == 0 ){
			docRelativePath = docRelativePath.substring(3, docRelativePath.length());
			int index = result.lastIndexOf(DIRECTORY);
			if(index != -1){
				result = result.substring(0, index);
			}
			else{
				result = EMPTY_STRING;
				break;
			}
		}
		
		// Any '..' still left climbs above the source root and is kept as '..' segments in the
		// result.
		while( docRelativePath.indexOf(UP_STRING) == 0 ){
			docRelativePath = docRelativePath.substring(3, docRelativePath.length());
			if( result.equals(EMPTY_STRING) ){
				result = UP_STRING;
			}
			else{
				result = result + DIRECTORY + UP_STRING;
			}
		}
		// An empty result means the root, so the remaining path is used alone with no leading '/'.
		if( result.equals(EMPTY_STRING) ){
			result = docRelativePath;
		}
		else{
			result = result + DIRECTORY + docRelativePath;
		}
		return result;
	}
	
	/**
	 * True when either generated SWF exists with nonzero length; the main-file SWF is checked only
	 * when the first one is null, missing or empty.
	 */
	public static boolean isAnyMainFileSwfPresent(IAssetManager mainAssetManager){
		IPath assetPath = mainAssetManager.getGeneratedAssetsSWFPath();
		if( assetPath != null && assetPath.toFile().exists() && assetPath.toFile().length() > 0)
			return true;
		else{
			assetPath = mainAssetManager.getGeneratedMainFileAssetsSWFPath();
			if( assetPath != null && assetPath.toFile().exists() && assetPath.toFile().length() > 0 ){
				return true;
			}
			else{
				return false;
			}
		}
	}
	
	
	/**
	 * True only when at least one of the two SWFs exists and every one that exists is empty. A
	 * non-empty first SWF returns false without checking the second, and no SWF at all also
	 * returns false; first empty and second missing gives true, while first empty and second
	 * non-empty gives false.
	 */
	public static boolean isMainFileCompilationInProgress(IAssetManager mainAssetManager){
		boolean result = true;
		boolean existsOneFile = false;
		
		IPath assetPath = mainAssetManager.getGeneratedAssetsSWFPath();
		if( assetPath != null && assetPath.toFile().exists() ){
			existsOneFile = true;
			if( assetPath.toFile().length() > 0){
				result = false;
			}
			else{
				result = true;
			}
		}
		
		// The second SWF is checked only while no non-empty file has been found.
		if( result ){
			assetPath = mainAssetManager.getGeneratedMainFileAssetsSWFPath();
			if( assetPath != null && assetPath.toFile().exists() ){
				existsOneFile = true;
				if( assetPath.toFile().length() > 0){
					result = false;
				}
				else{
					result = true;
				}
			}
		}
		
		if( existsOneFile ){
			return result;
		}
		else{
			return false;
		}
	}
}
