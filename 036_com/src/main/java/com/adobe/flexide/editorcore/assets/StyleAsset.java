package com.adobe.flexide.editorcore.assets;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * This class supports the creation of EmbedAsset objects from the
 * information in an embed or skinClass declaration.
 */
public class StyleAsset {
	// fields
	private AssetUtils.AssetKey myReference;
	/**
	 * Holds only the arguments that are not source, symbol or skinClass. These are the ones
	 * appended to the key and passed to the EmbedAsset.
	 */
	private Map<String, String> m_args = new HashMap<String, String>();
	private String m_fileName;
	private boolean m_isSkinClass = false;

	public AssetUtils.AssetKey getKey() {
		return myReference;
	}

	public EmbedAsset makeEmbedAsset(IAssetManager assetManager) {
		return EmbedAsset.makeEmbedAsset(assetManager, m_fileName,
				myReference, m_isSkinClass, m_args);
	}


	public static StyleAsset makeStyleAsset(final IAssetManager assetManager,
			final IDesignItem styleItem, final IStyleProperty styleProp,
			final List<ParameterPair> paramPairs) {
		// The reference and args are built first. The file name is filled in below.
		StyleAsset info = makeBasicStyleAsset(assetManager, styleItem, paramPairs);

		ITextProvider textProvider = null;
		// If this is an MXML document, we need to get the source document, not the
		// CSS that may embed the asset.
		if (styleItem instanceof IMXMLItem) {
			IFile sourceFile = ((IMXMLItem)styleItem).getSourceFile(); 
			if (sourceFile != null) {
				IDesignModel designModel = assetManager.getModelForFile(sourceFile);
				// A model for the source file is assumed to exist; a null designModel would throw
				// here.
				textProvider = designModel.getTextProvider();
			}
		}
		
		// Falls back to the style item's own model when the item is not MXML or has no source
		// file.
		if(textProvider == null){
			textProvider = styleItem.getDesignModel().getTextProvider();
		}
		info.m_fileName = textProvider.getFileName();
		
		return info;
	}
	
	public static StyleAsset makeBasicStyleAsset(final IAssetManager assetManager,
			final IDesignItem item,
			final List<ParameterPair> paramPairs) {
		StyleAsset info;

		// make a StyleAsset object
		info = new StyleAsset();
		String symbol = null;
		String reference = null;
		// loop over the arguments to the embed tag to retrieve the correct
		// information.
		for (Iterator<ParameterPair> iter = paramPairs.iterator(); iter
		.hasNext();) {
			ParameterPair paramPair = iter.next();
			/*
			 * Save asset source and symbol. We must save symbol along
			 * with the source to create a unique key for the asset (there many
			 * symbols embedded in the same source). Save other parameters.
			 */
			String attr = paramPair.attribute;
			
			// Several source entries may appear; the last one read wins.
			if (attr.equals("source")) {
				reference = AssetUtils.docToAppRelative(item,
						paramPair.value);
			} else if (attr.equals("symbol")) {
				symbol = paramPair.value;
			} else if (attr.equals("skinClass")) {
				// Set the reference to the skin class fully qualified name
				reference = paramPair.value;
				info.m_isSkinClass = true;
			} else if (!attr.equals(IMXMLConstants.emptyString)
					&& paramPair.attribute != null) {
				// save other arguments
				info.m_args.put(attr, paramPair.value);
			} else {
				// This is the long form of the embed's source value. It is
				// a default value not associated with any attribute.
				reference = AssetUtils.docToAppRelative(item,
						paramPair.value);
			}
		}
		// For source "a.swf" and symbol "Logo", the reference becomes "a.swf#Logo", which
		// EmbedAsset later splits at the '#'.
		if (symbol != null && reference != null) {
			// Symbol always goes with swf source. They don't always
			// appear in this order, so we need to do this after the loop.
			reference = reference + "#" + symbol;
		}
		// With no source or skinClass the reference is still null, and string concatenation then
		// yields "null" followed by the extra args.
		reference = reference + AssetUtils.makeReferenceExtraArgs(info.m_args);
		info.myReference = new AssetUtils.AssetKey(reference);
		return info;
	}
}
