package com.adobe.flexide.editorcore.assets;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores the information associated with a font asset and provides a way to
 * test for uniqueness.
 * 
 */
public class FontAsset implements IAsset {
	/**
	 * Values are read back as String by getArg and makeFontReferenceKey, so a non-String value in
	 * this map fails with ClassCastException.
	 */
	private Map<String, Object> m_args;
	// font family
	private String m_fontFamily;
	// Path to the font file or system lib
	private FontSource m_source;

	private FontAsset(String fontFamily, FontSource fontSource,
			Map<String, Object> args) {
		m_fontFamily = fontFamily;
		m_args = args;
		m_source = fontSource;
	}

	public String getFontFamily() {
		return m_fontFamily;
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
	 * 
	 * @param attr The name of the argument.
	 * @return The value of the argument.
	 */
	public String getArg(String attr) {
		return (String) m_args.get(attr);
	}

	public FontSource getFontSource() {
		return m_source;
	}

	/**
	 * hashCode and equals dereference the family, args and source without null checks, so all
	 * three must be non-null.
	 */
	public static FontAsset makeFontAsset(String fontFamily, FontSource fontSource,
			Map<String, Object> args) {
		return new FontAsset(fontFamily, fontSource, args);
	}

	public static FontAsset makeFontAsset(
			final Iterator<? extends IDesignItem> rulePropEnum) {
		Map<String, Object> args = new HashMap<String, Object>();
		// Stays the empty string when no fontFamily property appears.
		String fontFamily = IMXMLConstants.emptyString;
		// Stays null when no src or function-call property appears, and hashCode and equals then
		// throw NullPointerException.
		FontSource fontSource = null;

		while (rulePropEnum.hasNext()) {
			Object ruleProp = rulePropEnum.next();
			if (ruleProp instanceof IStyleProperty) {
				IStyleProperty styleProp = (IStyleProperty) ruleProp;
				String stylePropName = styleProp.getName().toString();
				Object value = styleProp.getValue();

				// Any function-call property becomes the source, whatever its name. Only the first
				// parameter is used, and an empty list throws.
				if (styleProp.isFunctionCall()) {
					String funcName = styleProp.getFunctionName();
					List<String> functParams = styleProp
							.getFunctionParameters();

					// There must be one argument for the source functions.
					fontSource = new FontSource(funcName, functParams.get(0));
				} else if (stylePropName.equals("src")) {
					// A plain src value is taken as a url source, resolved against the document of
					// the parent item.
					String fontPath = AssetUtils.docToAppRelative(styleProp
							.getParentItem(), (String) styleProp.getValue());

					fontSource = new FontSource(
							"url", fontPath);
				} else if (stylePropName.equals("fontFamily")) {
					fontFamily = (String) value;
				} else {
					// Any other property goes into the args and so becomes part of the key and of
					// equality.
					args.put(stylePropName, value);
				}
			}
		}
		return new FontAsset(fontFamily, fontSource, args);
	}

	// Implements IAsset.getKey()
	public Object getKey() {
		return makeFontReferenceKey(m_fontFamily, m_args);
	}

	public static String makeFontReferenceKey(final String fontFamily,
			final Map<String, Object> args) {
		// Argument names are left out; only the family plus each value in map iteration order form
		// the key. For family "Arial" with one value "bold", the key is "Arialbold".
		StringBuffer key = new StringBuffer(fontFamily);

		for (Iterator<String> iter = args.keySet().iterator(); iter.hasNext();) {
			String argName = iter.next();
			String value = (String)args.get(argName);
			key.append(value);
		}
		return key.toString();
	}

	@Override
	public int hashCode() {
		return 63 * m_fontFamily.hashCode() + 31 * m_args.hashCode() + 17
				* m_source.getFontSource().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FontAsset))
			return false;
		FontAsset that = (FontAsset) o;
		if (m_fontFamily.equals(that.m_fontFamily)
				&& m_args.equals(that.m_args)
				&& m_source.getSourceType() == that.m_source.getSourceType()
				&& m_source.getFontSource().equals(that.m_source.getFontSource())) {
			return true;
		} else {
			return false;
		}
	}
}
