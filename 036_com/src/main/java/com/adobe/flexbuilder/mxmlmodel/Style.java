package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlockPrivate;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleBlock;

import java.util.List;

/**
 * A LOCAL style CSS <style> block.
 */
class Style extends TagWithExternalSource implements IStyle, IStyleBlockPrivate {
	// Sub-class implementation
	private void setChildrenInModelText(boolean value) {
		// Only rules that are MXMLItem instances carry the in-model-text flag; other rule types
		// are skipped.
		for (IStyleRule rule : styleBlock.getStyleRules()) {
			if (rule instanceof MXMLItem)
				((MXMLItem)rule).setInModelText(value); 
		}
	}
	
	@Override
	protected void setExternalContent(String content, IDesignModelContext context) {
		// The cached children list must be enabled on entry, since it is disabled here and enabled
		// again in the finally block.
		assert enableCachedChildrenList;
		enableCachedChildrenList = false; // Disable the cached children list while the content is replaced

		try {
			styleBlock.setContent(content);
			// Style values coming from external sources are NOT really child items in the model, they just give the appearance that they are.
			// So we set this flag to inhibit any attempts of acting as if they may need to be rewritten to the source file.
			setChildrenInModelText(false);
		}
		finally {
			// Make sure to clear this cache and re-enable it
			cachedChildrenList = null;
			enableCachedChildrenList = true; 
		}
	}
	
	@Override
	protected void useLocalContent() {
		// Cleared before the rules are rebuilt so no stale children are returned.
		cachedChildrenList = null;
		styleBlock.setContent(getMyText());
		setChildrenInModelText(true); // Local style rules are part of the model text.
	}
	
	@Override
	public void updatedCharacterData() {
		// Inner text changes are ignored while an external source supplies the rules.
		if (!usingExternalSource()) {
			useLocalContent();
		}
	}
	
	// Handle children
	@Override
	protected List getPublicChildElements() {
		return styleBlock.getStyleRules();
	}
	
	@Override
	public boolean hasChild(IMXMLItem item) {
		return styleBlock.hasChild(item);
	}
	
	@Override
	public IMXMLItem findDescendent(String id) {
		// Currently we do not search within style blocks
		return null;
	}

	@Override
	boolean doSanityCheck(String tabs) {
		// Text and model are briefly out of step during editText, so checking then would give
		// false failures.
		if(editInProgress) return true;
		
		assert super.doSanityCheck(tabs);
		
		// Only check the style block when the model is valid.
		if (isValid() && !getUnderConstruction() && inModelText) {
			assert styleBlock.sanityCheck(this);
		}
		return true;
	}

	/**
	 * Special version of the text editor just for CSS files.
	 * @param offset Offset from start of text (after &lt;...&gt; of style element)
	 * @param deleteLength the length of text to delete
	 * @param insert text to be inserted
	 */
	public void editText(int offset, int deleteLength, String insert) {
		editInProgress = true;
		try {
			// The offset is relative to the style content; adding the open tag's '>' position plus
			// one makes it document-relative. For example, with '>' at 40, offset 5 maps to 46.
			getMXMLModel().doTextEdit(offset + getOpenGtPos() + 1, deleteLength, insert);
			doSetCharacterData(getMyText());
		}
		finally {
			editInProgress = false;
		}
		// Runs after editInProgress is reset, so the check is not skipped.
		getMXMLModel().sanityCheck();
	}
	
	public StyleBlock getStyleBlock() {
		return styleBlock;
	}

	public void changed(DesignModelEvent event) {
		getMXMLModel().changed(event);
	}
	
	public void changing(DesignModelEvent event) {
		getMXMLModel().changing(event);
	}
	
	public void setValid(boolean valid, String reason, int offset) {
		if( getMXMLModel() != null ) {
			setValid(valid);
		}
	}
	
	@Override
	public boolean hasChildren() {
		if( getPublicAttributes().size() + styleBlock.numStyleRules() > 0 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// IStyle methods -- just pass on to below object and signal when we modify things inside.
		
	/**
	 * @param fontName the font family of the fontface rule
	 * @param bold whether the font face is bold
	 * @param italic whether the font face is italic
	 * @return fontFace the font face of the selector, or null if not found
	 */
	public IStyleRule findFontFace(String fontName, boolean bold, boolean italic) {
		return styleBlock.findFontFace(fontName, bold, italic);
	}
	
	/**
	 * @return the style rule that is specific to that selector, or null
	 */
	public IStyleRule findRule(ISelectorFullName selectorFullName) {
		return styleBlock.findRule(selectorFullName);
	}
	/**
	 * @return the style rules for that selector
	 */
	public List<IStyleRule> findRules(ISelectorFullName selectorFullName) {
		return styleBlock.findRules(selectorFullName);
	}
	
	public List<? extends IStyleRule> getRules() {
		return styleBlock.getStyleRules();
	}

	/**
	 * @param fontFamily The desired fontFamily fontFamily name, or null to leave unchanged
	 * @param fontWeight The desired fontWeight, either true (to make bold), or false (to remove bold) or null to leave unchanged
	 * @param fontStyle The desired fontStyle, either true (to make italic), or false (to remove italic) or null to leave unchanged
	 * @return rule the new rule or null if one could not be made
	 * @throws ModelEditException
	 */
	public IStyleRule newFontFace(String fontFamily, Boolean fontWeight, Boolean fontStyle) throws ModelEditException {
		// Rules cannot be added when an external source attribute is present, because they would
		// not be written to that file.
		if (getSource() != null) {
			assert false;
			return null;
		}
	
		beginEdit();
		// The tag must have open and close tags before a rule can be inserted between them.
		ensureHasOpenAndClose();
		try {
			// Cleared because the new rule changes the children.
			cachedChildrenList = null;
			return styleBlock.newFontFace(fontFamily, fontWeight, fontStyle);
		}
		finally {
			endEdit();
		}
	}

	/**
	 * @param selector The new rule's selector
	 * @param insertionOffset where the new rule is inserted
	 * @return rule the new rule
	 * @throws ModelEditException
	 */
	public IStyleRule newRule(ISelectorFullName selector, int insertionOffset) throws ModelEditException {
		return newRule(selector, insertionOffset, true);
	}

	public IStyleRule newRule(ISelectorFullName selector, int insertionOffset, boolean considerDesignModelForOffsetCalculation) throws ModelEditException {
		if (getSource() != null) {
			assert false;
			return null;
		}
		
		getMXMLModel().sanityCheck();
		
		beginEdit();
		ensureHasOpenAndClose();
		try {
			cachedChildrenList = null;
			return styleBlock.newRule(selector, insertionOffset, considerDesignModelForOffsetCalculation);
		}
		finally {
			endEdit();
		}
	}

	private StyleBlock styleBlock;
	private boolean editInProgress = false;

	Style() {
		// The StyleBlock calls back into this tag for change events and validity.
		styleBlock = new StyleBlock(this, MXMLStyleRule.class, 2);
	}
	
	// Everything under here is used for handling the editing done directly inside of a <style> element.
	private String getMyText() {
		String s = getInnerText();
		if( s == null ) {
			assert( false );
			return IMXMLConstants.emptyString;
		}
		// A CDATA wrapper is removed from the rule text: the content runs from after the first
		// "<![CDATA[" up to the last "]]>". Text without both markers is used as is.
		int posStart = s.indexOf("<![CDATA[");
		int posEnd = s.lastIndexOf("]]>");
		if (posStart >= 0 && posEnd >= 0) {
			s = s.substring(posStart + "<![CDATA[".length(), posEnd);
		}
		return s;
	}

	@Override
	boolean canHaveCharacterData() {
		return true;
	}

}
