/*
 * Presents one CSS rule of an MXML style block as an MXML model item by wrapping a StyleRule and
 * delegating selectors, properties, offsets and monikers to it. setup builds the StyleRule,
 * attaches the item to its parent and checks the result; the parent is expected to be a Style,
 * which decides how offsets map into the document. Editing methods wrap each StyleRule change in
 * beginEdit and endEdit, with an extra edit batch for property changes and removal of the rule.
 * After any change that does not throw, they run a model sanity check.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.cssutils.css.Rule;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRulePrivate;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleBlock;
import com.adobe.flexbuilder.designmodel.StyleRule;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class MXMLStyleRule extends SimpleMXMLItem implements IStyleRulePrivate {
	
	private StyleRule styleRule;
	
	public MXMLStyleRule() {}

	public boolean sanityCheck() 
	{
		assert(styleRule.sanityCheck(this));
		assert(parent instanceof Style);
		return true;
	}

	/**
	 * sanityCheck must come after setParent because it asserts that the parent is a Style.
	 */
	public void setup(Rule rule, IDesignItem parentDesignItem, StyleBlock parentStyleBlock, int ruleNumber)
	{
		styleRule = new StyleRule(rule, this, MXMLStyleProperty.class, parentStyleBlock, ruleNumber);
		setParent(parentDesignItem);
		sanityCheck();
	}

	public StyleRule getStyleRule() {
		return styleRule;
	}
	
	public void setStyleRule(StyleRule rule) {
		styleRule = rule;
	}
	
	public ISelectorSourceName[] getSourceSelectors() {
		return styleRule.getSourceSelectors();
	}
	
	public IStyleSelector[] getSelectors() { 
		return styleRule.getSelectors();
	}
	 
	/**
	 * Selector edits use a single edit without an edit batch, unlike the property setters below.
	 */
	public void addSelector(IStyleSelector selector) throws ModelEditException {
		beginEdit();
		try {
			styleRule.addSelector(selector);
		}
		finally {
			endEdit();
		}
		getMXMLModel().sanityCheck();
	}
	
	public IStyleProperty getProperty(String name) {
		return styleRule.getProperty(name);
	} 
	
	public void removeSelector(IStyleSelector selector) throws ModelEditException {
		beginEdit();
		try {
			styleRule.removeSelector(selector);
		}
		finally {
			endEdit();
		}
		getMXMLModel().sanityCheck();
	}
	
	public void setProperty(String name, String value) throws ModelEditException {
		getModel().beginEditBatch();
		try {
			beginEdit();
			try {
				styleRule.setProperty(name, value);
			}
			finally {
				endEdit();
			}
		}
		finally {
			getModel().endEditBatch();
		}
		getMXMLModel().sanityCheck();
	}
	
	/**
	 * All pairs go into one edit and one batch, so values needs at least names.length entries.
	 * Otherwise an ArrayIndexOutOfBoundsException ends the loop, the finally blocks still close
	 * the edit and batch, and the sanity check is skipped.
	 */
	public void setProperties(String [] names, String [] values) throws ModelEditException {
		getModel().beginEditBatch();
		try {
			beginEdit();
			try {
				for (int i = 0; i < names.length; i++)
					styleRule.setProperty(names[i], values[i]);
			}
			finally {
				endEdit();
			}
		}
		finally {
			getModel().endEditBatch();
		}
		getMXMLModel().sanityCheck();
	}
	
	public boolean isFontFace() {
		return styleRule.isFontFace();
	}
	
	public String getMediaQuery() {
		return styleRule.getMediaQuery();
	}
	    
	public XMLName getName() {
		return new XMLName(styleRule.getSelector());
	}
	
	public boolean hasChildren() {
		return styleRule.hasChildren();
	}
	
	public List getChildren() {
		return styleRule.getStyleProperties();
	}
	
	public List<? extends IStyleProperty> getStyleProperties() {
		return styleRule.getStyleProperties();
	}
	
	public int doGetOffset()
	{
		if (((Style)getParentItem()).usingExternalSource()) {
			return styleRule.getOffset();
		}
		// Inline rule offsets are relative to the style text, so they are shifted past the Style
		// tag's '>'. For example, offset 10 with the '>' at 200 gives 211.
		return styleRule.getOffset() + ((Style)getParentItem()).getOpenGtPos()+1;
	}
	
	public int getOffset() {
		return doGetOffset();
	}

	public int getLength() {
		return styleRule.getLength();
	}
	
	public DesignModel.TwoInts getSpan() {
		// Covers only the selector, inclusive at both ends: offset 211 with a selector length of 6
		// gives (211, 216).
		return new DesignModel.TwoInts(doGetOffset(), doGetOffset()+styleRule.getSelectorLength()-1);
	}

	public void remove() throws ModelEditException	{
		beginEdit();
		try {
			styleRule.remove();
		}
		finally {
			endEdit();
		}
		getMXMLModel().sanityCheck();
	}

	public void toXML(StringBuilder result, int indent, boolean addWhitespace) {
		result.append(styleRule.getSelector());
		result.append("{"); //$NON-NLS-1$ 
		for (IStyleProperty prop : styleRule.getStyleProperties()) {
			((MXMLItem)prop).toXML(result, 0, addWhitespace);
		}
	}
	
	public String getTextLines(String documentText) {
		return IMXMLConstants.emptyString;
	}

	/**
	 * Tested with the property list's contains, so the result depends on that list's equality
	 * check against item.
	 */
	public boolean hasChild(IMXMLItem item) {
		return styleRule.getStyleProperties().contains(item);
	} 

	public IMXMLItem findDescendent(String id) {
		return null;
	}

	public String toShortString() {
		return styleRule.getMoniker();
	}
	
	public String getMoniker() {
		return styleRule.getMoniker();
	}

	public IFile getSourceFile() {
		return getParent().getSourceFile();
	}
}
