/*
 * Presents one CSS property of an MXML style block as an MXML model item by wrapping a
 * StyleProperty and delegating nearly all queries to it. setup must run before use, because the
 * delegating methods read the StyleProperty it creates; reSetup later changes only the parent. The
 * item sits under an MXMLStyleRule whose parent is a Style, and that Style decides how offsets are
 * translated. It acts as a leaf: no text lines, no matching children and no descendants.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.cssutils.css.Descriptor;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStylePropertyPrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designmodel.StyleProperty;
import com.adobe.flexbuilder.designmodel.StyleRule;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class MXMLStyleProperty extends SimpleMXMLItem implements IStylePropertyPrivate {

	private StyleProperty styleProperty;
	
	public boolean sanityCheck()
	{
		if (!super.sanityCheck()) {
			return false;
		}
		// These asserts only take effect when assertions are enabled. Otherwise the method returns
		// true once the superclass check passes.
		assert(parent instanceof MXMLStyleRule);
		assert(styleProperty.sanityCheck(this));
		return true;
	}

	public void setup(Descriptor descriptor, IDesignItem parentDesignItem, StyleRule parentStyleRule) {
		styleProperty = new StyleProperty(descriptor, this, parentStyleRule);
		setParent(parentDesignItem);
	}
	
	public void reSetup(IDesignItem parentDesignItem){
		setParent(parentDesignItem);
	}
	
	public StyleProperty getStyleProperty() {
		return styleProperty;
	}
	
	public void setStyleProperty(StyleProperty styleProperty) {
		this.styleProperty = styleProperty;
	}
	
	public String getRawValue() {
		return styleProperty.getRawValue();
	}
	
	public String getRawName() {
		return styleProperty.getRawName();
	}
	
	public String getValueType() {
		return styleProperty.getValueType();
	}
	
	public boolean isFunctionCall() {
		return styleProperty.isFunctionCall();
	}
	
	public List<String> getFunctionParameters() {
		return styleProperty.getFunctionParameters();
	}
	
	public List<ParameterPair> getFunctionParameterPairs() {
		return styleProperty.getFunctionParameterPairs();
	}
	
	public String getFunctionName() {
		return styleProperty.getFunctionName();
	}
	
	public String getOutlinerStringValue() {
		return styleProperty.getOutlinerStringValue();
	}
	
	/**
	 * Array values get brackets: a raw value a,b becomes [a,b]. getValue does the same, but only
	 * when the value is a String.
	 */
	public String getStringValue() {
		String value = styleProperty.getStringValue();
		if(styleProperty.isArray())
			value="[" + value + "]";
		return value;
	}
	
	public Object getValue() {
		Object value = styleProperty.getValue();
		if(styleProperty.isArray() && value instanceof String)
			value = "[" + value + "]";
		return value;
	}
	
	public String getFilteredStringValue() {
		return styleProperty.getFilteredStringValue();
	}
	
	public XMLName getName() {
		return styleProperty.getName();
	}
	
	public String toShortString() {
		return styleProperty.toShortString();
	}
	
	public boolean hasChildren() {
		return styleProperty.hasChildren();
	}
		
	/**
	 * The edit sits inside a batch, and the finally blocks close the edit before the batch even if
	 * removal throws. The model check runs only after a removal that did not throw.
	 */
	public void remove() throws ModelEditException
	{
		getModel().beginEditBatch();
		try {
			beginEdit();
			try {
				styleProperty.remove();
			} finally {
				endEdit();
			}
		} finally {
			getModel().endEditBatch();
		}
		getMXMLModel().sanityCheck();
	}
	
	public int doGetOffset()
	{
		// With external CSS the offsets already refer to that source. Inline property offsets are
		// relative to the style text, so they are shifted past the '>' that closes the parent Style
		// tag. The grandparent must be a Style.
		if (((Style)parent.getParentItem()).usingExternalSource()) {
			return styleProperty.getOffset();
		}
		// Example: a property offset of 5 with the Style's '>' at 100 gives 106.
		return styleProperty.getOffset() + ((Style)parent.getParentItem()).getOpenGtPos()+1;
	}

	public int getLength() {
		return styleProperty.getLength();
	}

	/**
	 * Ignores indent and addWhitespace and emits a single name="value" pair, with brackets added
	 * for arrays by getStringValue.
	 */
	public void toXML(StringBuilder result, int indent, boolean addWhitespace) {
		result.append(getName().getName() + "=\"" + getStringValue() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getTextLines(String documentText) {
		return IMXMLConstants.emptyString;
	}

	public boolean hasChild(IMXMLItem item) {
		return false;
	} 

	public IMXMLItem findDescendent(String id) {
		return null;
	}

	public IFile getSourceFile() {
		return getParent().getSourceFile();
	}
}
