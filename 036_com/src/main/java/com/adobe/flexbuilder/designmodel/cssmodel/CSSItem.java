package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.DesignItem;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

/**
 * <p>Base class for items in the CSS <tt>MXMLDocument</tt> model.
 *
 */
public abstract class CSSItem extends DesignItem implements ICSSItem {

	//---------------------------------
	// Public methods
	//---------------------------------

	/**
	 * <p>Indicates whether this <tt>CSSItem</tt> is an ancestor of <tt>item</tt>.
	 *
	 * @return <tt>true</tt> if this <tt>CSSItem</tt> is an ancestor; <tt>false</tt> otherwise.
	 */
	public boolean isAncestorOf(IDesignItem item) {
		// The assertion only fires with assertions enabled; otherwise any IDesignItem reaches the
		// ancestry check.
		assert item instanceof CSSItem;
		return ModelUtils.isAncestorOf(this, item);
	}

    /**
     * Returns this item's textual offset within the document
     * <p>
     * @return start offset of this item
     */
    public abstract int doGetOffset();

    /**
     * Returns a brief string that represents the state of the model item
     * <p>This string should not be thought of as a textual representation of the model item
     * but rather as a short description of the item's state for use in debugging
     * @return short descriptive model item state string
     */
    public abstract String toShortString();

    /**
     * <p>Indicates whether this <tt>CSSItem</tt> is valid.</p>
     *
     * @return <tt>true</tt> if this <tt>CSSItem</tt> is valid; <tt>false</tt>
     * otherwise
     */
    public boolean isValid() {
    	// Validity belongs to the whole model, so every item in one document reports the same
    	// value.
    	return getCSSModel().isValid();
    }

    /**
     * <p>Returns the <tt>CSSModel</tt> that corresponds with the document to
     * which this <tt>CSSItem</tt> belongs.</p>
     *
     * @return The <tt>CSSModel</tt> that corresponds with the document to which
     * this <tt>CSSItem</tt> belongs.
     */
    public CSSModel getCSSModel() {
    	// The cast assumes the design model is always a CSSModel; CSSRoot sets it through its
    	// constructor.
    	return (CSSModel)getDesignModel();
    }
}
