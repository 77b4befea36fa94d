/*
 * Connects a MultiImageAssetChooser to a property. createControl places a top-aligned label,
 * builds the chooser from the current embed, class-expected and fixed-embed settings, and
 * registers this object as its change listener. A single chosen source is written through
 * updateAttribute. A multi-source change instead has the data object generate code against the
 * model under this property's id. Several Property hooks, such as setValue, reset and setEnabled,
 * do nothing here.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Inline editing wrapper for the MultiImageAssetChooser.
 */
public class InlineMultiSourceImageProperty extends Property implements IMultiImageSourceChangedListener{

	public enum SourceType{SingleSource, MultiSource};

	protected String fToolTip;
	protected boolean showEmbed = true;
	protected AttributeItem fItem;
	protected Boolean isClassExpected = false;
	protected MultiImageAssetChooser fMultiImageChooser;
	protected int embedFixedValue = -1;	// 1 = always, 0 = never, -1 = not fixed
	protected final String ALWAYS = "always";
	protected final String NEVER ="never";
	/**	 * @return the embedFixedValue	 */
	public int getEmbedFixedValue() {
		return embedFixedValue;
	}
	
    /**
     * Case-sensitive mapping: "always" gives 1, "never" gives 0, and anything else, such as
     * "Always", gives -1. Without a chooser yet, the value is kept and passed in when the chooser
     * is created.
     */
    public void setEmbedFixedValueString(String embedFixedValueString) {
		if (embedFixedValueString.equals(ALWAYS)) {
			embedFixedValue = 1;
		} else if (embedFixedValueString.equals(NEVER)) {
			embedFixedValue = 0;
		} else {
			embedFixedValue = -1;
		}
		if (fMultiImageChooser != null) {
			fMultiImageChooser.setEmbedFixedValue(embedFixedValue);
		}
	}

	public void setShowEmbed(boolean show){
		showEmbed = show;
	}

	public InlineMultiSourceImageProperty(String id, String name) {
		setId(id);
		setName(name);
		fToolTip = name;
	}
	
	public InlineMultiSourceImageProperty(String id, String name, String toolTip) {
		setId(id);
		setName(name);
		fToolTip = toolTip;
	}
	
	/**
	 * Uses the two-argument constructor, so the copy's tooltip is the name; only showEmbed and the
	 * class expectation are carried over, and the fixed embed value is not.
	 */
	public IProperty newIPropertyFromObject() {
		
		InlineMultiSourceImageProperty eventProperty = new InlineMultiSourceImageProperty(fId, fName);
		eventProperty.setShowEmbed(showEmbed);
		eventProperty.setExpectClass(isClassExpected);	
		return eventProperty;
	}
	
	
	protected void createControl(Composite parent) {
		createPropertyLabel(parent, fName);
		createMultiImageAssetChooserAndAddListener(parent);
	}
	
	protected Label createPropertyLabel(Composite parent, String name) {
		return FormControlBuilder.createTopAlignedLabel(parent, name, 1);
	}
	
	/**
	 * Same construction as the next method but without registering this listener, so chooser
	 * changes would not reach this property.
	 */
	protected void createMultiImageAssetChooser(Composite parent) {
		fMultiImageChooser = new MultiImageAssetChooser(parent, showEmbed, fModel, getId(), isClassExpected, embedFixedValue);
	}
	
	protected void createMultiImageAssetChooserAndAddListener(Composite parent) {
		fMultiImageChooser = new MultiImageAssetChooser(parent, showEmbed, fModel, getId(), isClassExpected, embedFixedValue);
		registerListener();
	}

	protected void registerListener() {
		fMultiImageChooser.addFileChangedListener(this);
	}

	/**
	 * Called when a single image source has been chosen; stores it in the attribute.
	 */
	public void singleSourceChanged(String filePath) {
		updateAttribute(filePath);
	}
	
	public void multiSourceChanged(MultiImageSourceData newData) {
		// The data object writes its result through the model itself; the attribute is not set
		// through updateAttribute on this path.
		newData.generateCode(fModel, getId());
	}	
	
	/**
	 * Called by the superclass, setting the AttributeItem that can be used to set or
	 * retrieve values on the properties model.
	 */
	protected void initialize(AttributeItem item) {
		
		fItem = item;
		fMultiImageChooser.initializeWithAttributeItem(item);

	}
	@Override
	public void setValue(String value) {
	}

	/**
	 * The input is stored before checking and no old value is saved, so with reset empty an
	 * invalid value stays in the item.
	 */
	@Override
	public boolean isInputValid(String input) {
		if (fItem == null)
			return false;
		else {
			fItem.setValue(input);

			if (fItem.hasValidValue())
				return true;
			else
				return false;			
		}
	}

	@Override
	public String getValidationErrorMessage() {
		return null;
	}

	@Override
	protected void reset() {
		// do nothing!
	}

	@Override
	public void setEnabled(boolean enabled) {

	}
	

	@Override
	public Point computeSize(int wHint, int hHint) {
		return null;
	}

		public void setEmbed(boolean b){  }
	public void setComponentType(String nodeValue) {
	}
	
	public void setExpectClass(Boolean value) {
		isClassExpected = value;
	}
	

}
