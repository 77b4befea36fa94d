package com.adobe.flexide.editorcore.assets;

import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import java.util.Iterator;
import java.util.Map;

/**
 * A class for holding information about embed assets.
 * 
 */
public class EmbedAsset implements IAsset {
	// fields
	protected IAssetManager myAssetManager;
	/**
	 * Built by the constructor from the caller's key; parseReference reads it at once, so a null
	 * key fails during construction.
	 */
	protected AssetUtils.AssetKey m_reference;
	protected boolean m_isSkinClass = false;
	/**
	 * The caller's map is kept, not copied, so later changes to it show through getArgs, getArg
	 * and hashCode.
	 */
	protected Map<String, String> m_args;
	/**
	 * The file where the embed metadata tag occurs.
	 */
	protected String m_fileName;
	/**
	 * The file where the embed source or class occurs.
	 */
	protected String m_referencedFile;
	/**
	 * Null for skin classes and the comma-separated Java form; set only when the key contains a
	 * '#'.
	 */
	protected String m_symbol;

	/**
	 * Construct an EmbedAsset object. The EmbedAsset holds information given to
	 * an embed metadata tag.
	 * 
	 * @param assetManager
	 * @param fileName
	 * @param reference
	 * @param isSkinClass
	 * @param args
	 */
	protected EmbedAsset(IAssetManager assetManager, String fileName,
			AssetUtils.AssetKey reference, boolean isSkinClass, Map<String, String> args) {
		// All fields must be assigned before parseReference, which reads m_reference.
		myAssetManager = assetManager;
		m_reference = reference;
		m_isSkinClass = isSkinClass;
		m_fileName = fileName;
		m_args = args;
		// Parse the reference.
		parseReference();

	}

	/**
	 * Create an EmbedAsset object. The EmbedAsset holds information given to an
	 * embed metadata tag.
	 * 
	 * @param assetManager
	 * @param fileName
	 * @param reference
	 * @param isSkinClass
	 * @param args
	 * @return the new asset
	 */
	public static EmbedAsset makeEmbedAsset(IAssetManager assetManager,
			String fileName, AssetUtils.AssetKey reference, boolean isSkinClass,
			Map<String, String> args) {
		// create and return the object
		return new EmbedAsset(assetManager, fileName, reference,
				isSkinClass, args);
	}

	/**
	 * Indicate whether this embed asset references a symbol (class).
	 * 
	 * @return Whether this asset references a class.
	 */
	public boolean hasSymbol() {
		if (m_symbol == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Get the referenced symbol (class) for this embed asset.
	 * 
	 * @return the symbol (class) name
	 */
	public String getSymbol() {
		return m_symbol;
	}

	/**
	 * Returns a key that forms a normalized reference to this asset. The source
	 * and other arguments specified in the embed metadata tag are used to form
	 * the reference.
	 * 
	 * @return A normalized reference to this asset.
	 */
	public AssetUtils.AssetKey getReference() {
		return m_reference;
	}

	/**
	 * Returns the name of the file from which this asset is derived.
	 * 
	 * @return filename
	 */
	public String getAssetFileName() {
		return m_fileName;
	}

	/**
	 * Returns the name of the document where this asset is defined
	 */
	public String getReferencedFile() {
		return m_referencedFile;
	}

	/**
	 * Indicates whether the embed metadata tag is used for a skinClass.
	 * Otherwise, this tag is used for an embedded asset (image, swf, ttf, etc.)
	 * 
	 * @return Whether the embed metadata tag is used for a skinClass. Otherwise,
	 *         this tag is used for an embedded asset (image, swf, ttf, etc.)
	 */
	public boolean isSkinClass() {
		return m_isSkinClass;
	}

	/**
	 * Get an <Iterator> over the arguments in this asset. The elements are
	 * <code>String</code> values giving the names of the arguments. Use
	 * {@link #getArg(String) getArg}to retrieve values for the arguments.
	 * 
	 * @return An <code>Iterator</code> over Strings the names of the embed
	 *         arguments.
	 * 
	 * @see #getArg(String)
	 */
	public Iterator<String> getArgs() {
		return m_args.keySet().iterator();
	}
	
	/** 
	 * Get the value of an argument.
	 * @param attr The name of the argument.
	 * @return The value of the argument.
	 */
	public String getArg(String attr) {
		return m_args.get(attr);
	}

	/**
	 * Parse the reference so we get the document name and the symbol.
	 */
	private void parseReference() {
		// The reference is of the form docName#className__embed[;extra args]
		// Java embeds look like docName,symbol,embed[;extra args]
		String key = m_reference.getKey();
		// lastIndexOf splits at the final '#', so a '#' in the path stays in the referenced file.
		// For "a/b.swf#Logo", the file is "a/b.swf" and the symbol is "Logo".
		int index = key.lastIndexOf("#");
		if (index >= 0) {
			// File reference in ActionScript.
			m_referencedFile = key.substring(0, index);
			// Everything after the '#' becomes the symbol, including any ";extra args" suffix the
			// key carries.
			m_symbol = key.substring(index + 1, key.length());
		} else {
			// We get our info from the Java form.
			index = key.indexOf(",");
			// For "pic.png,sym,embed" the referenced file becomes "pic.png". A key with neither
			// '#' nor ',' is used whole.
			if (index >= 0) {
				// Get the path for an embedded asset.
				m_referencedFile = key.substring(0, index);
			} else {
				// this is a skin
				m_referencedFile = key;
			}
			m_symbol = null;
		}
	}

	@Override
	public int hashCode() {
		// Null fields count as zero. Each field has its own multiplier, so equal values in
		// different fields give different results.
		return (m_reference == null ? 0 : 63 * m_reference.hashCode())
				+ (m_fileName == null ? 0 : 61 * m_fileName.hashCode())
				+ (m_referencedFile == null ? 0 : 51 * m_referencedFile
						.hashCode())
				+ 13 * (m_symbol != null ? m_symbol.hashCode() : 0)
				+ 5 * (m_args != null ? m_args.hashCode() : 0)
				+ (m_isSkinClass ? 3 : 0);
	}

	/**
	 * The key is the boxed hashCode, so two assets whose fields hash alike produce equal keys even
	 * when the fields differ.
	 */
	public Object getKey() {
		return this.hashCode();
	}

}
