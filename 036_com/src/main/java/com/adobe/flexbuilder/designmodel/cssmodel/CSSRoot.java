package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyleBlockPrivate;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleBlock;

import java.util.List;

/**
 * <p>Root item in the CSS <tt>MXMLDocument</tt> model.
 *
 */
public class CSSRoot extends CSSItem implements ICSSRoot, IStyleBlockPrivate {

	//---------------------------------
	// Instance fields
	//---------------------------------

	private StyleBlock styleBlock = new StyleBlock(this,CSSStyleRule.class,0);

	//---------------------------------
	// Public methods
	//---------------------------------

	/**
	 * Constructor
	 * 
	 * @param model The model this item belongs to
	 */
	public CSSRoot(CSSModel model) {
		
		// Assigned directly because the model is still being constructed when the root is created.
		myModel = model;
		setName(new XMLName("","CSS"));
	}

	/**
	 * @param content The content to set.
	 */
	public void setContent(String content) {
		
		styleBlock.setContent(content);
	}

	/**
	 * @return The name of this item for display purposes.
	 */
	public String toShortString() {
		
		return "CSS Root";
	}

	/**
	 * @param offset The offset to start replacing text at
	 * @param deleteLength The length of text to delete
	 * @param insert The text to be inserted at <code>offset</code>
	 */
	public void editText(
		int offset,
		int deleteLength,
		String insert) {
		
		// The edit is applied to the text first, then the whole model is rebuilt from it.
		getCSSModel().doTextEdit(offset,deleteLength,insert);
		getCSSModel().refreshFromText();
	}

	public StyleBlock getStyleBlock() {
		
		return styleBlock;
	}
	
	public void changing( DesignModelEvent event )
	{
		CSSModel model = getCSSModel();
		if ( model != null )
			model.changing( event );
	}
	
	public void changed( DesignModelEvent event )
	{
		CSSModel model = getCSSModel();
		if ( model != null )
			model.changed( event );
	}
	
	public void setValid( boolean valid, String message, int line )
	{
		CSSModel model = getCSSModel();
		if ( model != null )
			model.setValid( valid, message, line );
	}

	//---------------------------------
	// IDesignItem Method Implementations
	//---------------------------------

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#hasChildren()
	 */
	public boolean hasChildren() {
		
		if (styleBlock.numStyleRules() > 0)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#getChildren()
	 */
	public List<? extends IStyleRule> getChildren() {
		
		return styleBlock.getStyleRules();
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#remove()
	 */
	public void remove() throws ModelEditException {
		
		// The root is permanent; the model assumes one root per document.
		throw new ModelEditException("Cannot delete this item");
	}

	//---------------------------------
	// ICSSRoot Method Implementations
	//---------------------------------

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot#findFontFace(java.lang.String, boolean, boolean)
	 */
	public IStyleRule findFontFace(
		String fontName,
		boolean bold,
		boolean italic) {
		
		return styleBlock.findFontFace(fontName,bold,italic);
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot#findRule(com.adobe.flexbuilder.designmodel.ISelectorFullName)
	 */
	public IStyleRule findRule(ISelectorFullName selector) {
		
		return styleBlock.findRule(selector);		
	}
	
	public List<IStyleRule> findRules(ISelectorFullName selector) {
		return styleBlock.findRules(selector);
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot#getRules()
	 */
	public List<? extends IStyleRule> getRules() {
		
		return styleBlock.getStyleRules();
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot#newFontFace(java.lang.String, java.lang.Boolean, java.lang.Boolean)
	 */
	public IStyleRule newFontFace(
		String fontName,
		Boolean bold,
		Boolean italic) throws ModelEditException {
		
		// The edit bracket batches change events; the assertion runs after endEdit so the model is
		// consistent again when it is checked.
		beginEdit();
		
		try
		{
			return styleBlock.newFontFace(fontName,bold,italic);
		}
		finally
		{
			endEdit();
			assert getCSSModel().sanityCheck();
		}
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot#newRule(com.adobe.flexbuilder.designmodel.ISelectorFullName, int)
	 */
	public IStyleRule newRule(
		ISelectorFullName selector,
		int insertionOffset) throws ModelEditException {
		
		beginEdit();
		
		try
		{
			return styleBlock.newRule(selector,insertionOffset);
		}
		finally
		{
			endEdit();
			assert getCSSModel().sanityCheck();
		}
	}

    /**
     * A CSS file has no separate design model, so the flag is ignored.
     */
    public IStyleRule newRule( ISelectorFullName selector, int insertionOffset, boolean considerDesignModelForOffsetCalculation ) throws ModelEditException
    {
        // There is no separate design model for CSS files, so the extra
        // parameter is ignored and the call is passed on to newRule().
        return newRule(selector, insertionOffset);
    }

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot#getNewRuleSelectionOffsetFromOpenCurly()
	 */
	public int getNewRuleSelectionOffsetFromOpenCurly() {
		
		return styleBlock.getNewRuleSelectionOffsetFromOpenCurly();
	}

	//---------------------------------
	// CSSItem Method Overrides
	//---------------------------------

	/**
	 * Checks that the style block is consistent with this item.
	 */
	public boolean sanityCheck() {
		assert super.sanityCheck();
		assert styleBlock.sanityCheck(this);
		
		return true;
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.CSSItem#doGetOffset()
	 */
	public int doGetOffset() {
		
		// The root always spans the document from offset 0.
		return 0;
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem#getLength()
	 */
	public int getLength() {
		
		return styleBlock.getContentLength();
	}
	
}
