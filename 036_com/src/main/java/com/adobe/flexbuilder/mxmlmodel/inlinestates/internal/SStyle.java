/*
 * Stateful wrapper for a style block whose lookups and rule creation pass straight to the base
 * style, so callers get the base rules and not stateful items.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

public class SStyle extends SMXMLItem<IStyle> implements IStyle
{
	public IStyleRule findFontFace(String family, boolean bold, boolean italic)
	{
		return getBaseItemAsType().findFontFace(family, bold, italic);
	}

	public IStyleRule findRule(ISelectorFullName selector)
	{
		return getBaseItemAsType().findRule(selector);
	}

	public List<IStyleRule> findRules(ISelectorFullName selector)
	{
		return getBaseItemAsType().findRules(selector);
	}

	public List<? extends IStyleRule> getRules()
	{
		return getBaseItemAsType().getRules();
	}

	/**
	 * Font-face creation passes locked and removeIfNeeded through unchanged, including null values
	 * of the boxed Booleans.
	 */
	public IStyleRule newFontFace(String fontSrc, Boolean locked, Boolean removeIfNeeded)
			throws ModelEditException
	{
		return getBaseItemAsType().newFontFace(fontSrc, locked, removeIfNeeded);
	}

	public IStyleRule newRule(ISelectorFullName name, int index) throws ModelEditException
	{
		return getBaseItemAsType().newRule(name, index);
	}

	public IStyleRule newRule(ISelectorFullName name, int index, boolean considerInCalculation) throws ModelEditException
	{
		return getBaseItemAsType().newRule(name, index);
	}

}
