package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.cssutils.css.Rule;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRulePrivate;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.designmodel.StyleBlock;
import com.adobe.flexbuilder.designmodel.StyleRule;

import java.util.List;

/**
 * <p>Class that provides access to a style rule in the CSS
 * <tt>MXMLDocument</tt> model.
 *
 */
public class CSSStyleRule extends CSSItem implements IStyleRulePrivate {

	//---------------------------------
	// Instance fields
	//---------------------------------

	private StyleRule styleRule;

    /**
     * Checks to make sure various model parts are consistent with one another
     * and throws an AssertionError if not
     */
	public boolean sanityCheck()
	{
		// A rule is valid only as a direct child of the root.
		assert styleRule.sanityCheck(this);
		assert parent instanceof CSSRoot;
		return true;
	}
	
	//---------------------------------
	// Public methods
	//---------------------------------
	
	public boolean overlaps( Range range )
	{
		return styleRule.overlaps( range );
	}
	
	/**
	 * @return The name of this item in outliners
	 */
	public String toString() {
		
		return styleRule.getMoniker();
	}

	public void setup(Rule rule, IDesignItem parentDesignItem, StyleBlock parentStyleBlock, int ruleNumber) {
		
		styleRule = new StyleRule(rule,this,CSSStyleProperty.class,parentStyleBlock,ruleNumber);
		
		setParent(parentDesignItem);
		
		// The return value is discarded; the checks run only when assertions are enabled.
		sanityCheck();
	}

	public StyleRule getStyleRule() {
		
		return styleRule;		
	}

	public void setStyleRule(StyleRule rule) {
		
		styleRule = rule;
	}

	//---------------------------------
	// IStyleRule methods
	//---------------------------------

	/**
	 * @return The selectors defined for this style rule
	 */
	public ISelectorSourceName[] getSourceSelectors() {
		
		return styleRule.getSourceSelectors();
	}

	/**
	 * @return The selectors defined for this style rule
	 */
	public IStyleSelector[] getSelectors() {
		
		return styleRule.getSelectors();
	}
	
	/**
	 * Add a selector to this style rule.
	 * 
	 * @param selector The new selector to add
	 */
	public void addSelector(IStyleSelector selector) throws ModelEditException {
		
		beginEdit();
		
		try
		{
			styleRule.addSelector(selector);
		}
		finally
		{
			endEdit();
		}
		
		assert getCSSModel().sanityCheck();
	}
	
	/**
	 * @param name The name of the style property to look for
	 * 
	 * @return the style property corresponding to <code>name</code>
	 */
	public IStyleProperty getProperty(String name) {
		
		return styleRule.getProperty(name);
	}

	/**
	 * Removes a selector from this style rule.
	 * 
	 * @param selector The selector to remove
	 */
	public void removeSelector(IStyleSelector selector)
		throws ModelEditException {
		
		beginEdit();
		
		try
		{
			styleRule.removeSelector(selector);
		}
		finally
		{
			endEdit();
		}
		
		assert getCSSModel().sanityCheck();		
	}

	/**
	 * Sets the value of a property in this rule.
	 * 
	 * @param name The property name
	 * @param value The property value
	 */
	public void setProperty(String name,
							String value)
		throws ModelEditException {

		// make sure the property name is not a compound of multiple properties.
		if(name.indexOf(' ')>=0)
		{
			throw new ModelEditException("The parameters are not valid");
		}

		beginEdit();

		try
		{
			styleRule.setProperty(name,value);
		}
		finally
		{
			endEdit();
		}

		assert getCSSModel().sanityCheck();
	}

	/**
	 * Sets the value of a list of properties in this rule.
	 * <p>
	 * <b>Note:</b> The <code>names</code> and <code>values</code> parameters
	 * are ordered according to the property they specify.  In particular,
	 * property name 0 is set to property value 0, and so on.
	 * <p>
	 * Property names must not contain spaces.
	 * <p>
	 * @param names list of property names
	 * @param values corresponding list of property values
	 */
	public void setProperties(String[] names, String[] values) throws ModelEditException {	
		
		// make sure the parameters are valid
		if( names.length != values.length || names.length==0)
		{
			throw new ModelEditException("The parameters are not valid");
		}
		
		// make sure none of the property names are compounds of multiple properties.
		for(int i=0 ; i< names.length ; i++){
			if(names[i].indexOf(' ')>=0) 
			{
				throw new ModelEditException("The parameters are not valid");
			}
		}

		beginEdit();

		try
		{
			// All properties are set within one edit bracket, so listeners see a single batch of
			// changes.
			for(int i=0; i<names.length; i++){
				styleRule.setProperty(names[i],values[i]);				
			}
		}
		finally
		{
			endEdit();
		}
		
		assert getCSSModel().sanityCheck();
	}
	
	
	/**
	 * @return <code>true</code> if the style rule represents a Fontface
	 */
	public boolean isFontFace(){
		
		return styleRule.isFontFace();
	}
	
	
	/**
	 * Returns the media query of this style rule
	 * 
	 */	
	public String getMediaQuery(){
		
		return styleRule.getMediaQuery();
	}
	
	
	//---------------------------------
	// IDesignItem methods
	//---------------------------------

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#getName()
	 */
	public XMLName getName() {
		
		return new XMLName(styleRule.getSelector());
	}
		
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#hasChildren()
	 */
	public boolean hasChildren() {
		
		return styleRule.hasChildren();
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#getChildren()
	 */
	public List<? extends IStyleProperty> getChildren() {
		
		return styleRule.getStyleProperties();
	}

	//---------------------------------
	// ICSSItem methods
	//---------------------------------
	
	/**
	 * Returns the number of chars that this item takes up in the 
	 * underlying text.
	 * 
	 * @return the number of chars that this item takes up in the 
	 * underlying text
	 */
	public int getLength() {
		
		return styleRule.getLength();
	}

	//---------------------------------
	// Offset and span methods
	//---------------------------------

	/**
	 * Indicates the text offset in the parent file where the node starts.
	 * <p>
	 * @return offset of the rule selector.
	 */
	public int doGetOffset() {
		
		return styleRule.getOffset();
	}

	public DesignModel.TwoInts getSpan(){
		
		// The span is inclusive: a selector of length 5 at offset 10 gives 10..14.
		return new DesignModel.TwoInts(doGetOffset(), (doGetOffset()+styleRule.getSelectorLength()-1));
	}
	
	//---------------------------------
	// Display methods
	//---------------------------------
	
	/**
	 * @return The name of this item for display purposes.
	 */
	public String toShortString() {
		
		return styleRule.getMoniker();
	}

	/**
	 * @return The name of this item for display purposes.
	 */
	public String getMoniker() {
		
		return styleRule.getMoniker();
	}
		
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#remove()
	 */
	public void remove() throws ModelEditException {
		
		beginEdit();
		
		try
		{
			styleRule.remove();
		}
		finally
		{
			endEdit();
		}
		
		assert getCSSModel().sanityCheck();
	}

	//---------------------------------
	// IStyleRulePrivate Method Implementations
	//---------------------------------

	/**
	 * @see com.adobe.flexbuilder.designmodel.IStyleRulePrivate#getStyleProperties()
	 */
	public List<? extends IStyleProperty> getStyleProperties() {
		
		return styleRule.getStyleProperties();
	}
}
