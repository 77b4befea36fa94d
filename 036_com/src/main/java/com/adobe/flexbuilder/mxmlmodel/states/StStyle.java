/*
 * Presents the base item as an IStyle by forwarding every lookup and creation of style rules and
 * font faces to that item. Each result comes back exactly as the base item returns it, with no
 * mapping into the stateful tree. The three-argument newRule calls the two-argument form, so for
 * the same selector and offset both forms behave the same.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

public class StStyle extends StMXMLItem implements IStyle {
	
	/**
	 * The assertion checks the type only when assertions are enabled; otherwise a base item of the
	 * wrong type fails at the cast with a ClassCastException.
	 */
	private IStyle getBaseItemAsType() {
		assert getBaseItem() instanceof IStyle;
		return (IStyle) getBaseItem();
	}

	public String toShortString() {
		return "StStyle"; //$NON-NLS-1$
	}
	
	public IStyleRule findFontFace(String fontFamily, boolean forBold, boolean forItalic) {
		return getBaseItemAsType().findFontFace(fontFamily, forBold, forItalic);
	}
	
	public IStyleRule findRule(ISelectorFullName selector) {
		return getBaseItemAsType().findRule(selector);
	}
	
	public List<IStyleRule> findRules(ISelectorFullName selector) {
		return getBaseItemAsType().findRules(selector);
	}

	public List<? extends IStyleRule> getRules() {
		return getBaseItemAsType().getRules();
	}
	
	public IStyleRule newFontFace(String fontFamily, Boolean embed, Boolean subset) throws ModelEditException {
		return getBaseItemAsType().newFontFace(fontFamily, embed, subset);
	}
	
	public IStyleRule newRule(ISelectorFullName selector, int offset) throws ModelEditException {
		return getBaseItemAsType().newRule(selector, offset);
	}
	
	public IStyleRule newRule(ISelectorFullName selector, int offset, boolean considerDesignModelForOffsetCalculation) throws ModelEditException {
		// The offset-calculation flag is ignored here
		return newRule(selector, offset);
	}

}
