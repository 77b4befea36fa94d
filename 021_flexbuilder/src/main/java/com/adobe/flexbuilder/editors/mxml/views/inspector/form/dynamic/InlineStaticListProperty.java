/*
 * Offers a fixed list of strings in the inline combo in place of the attribute's enumerations.
 * Each constructor registers every list entry as a valid option, so Property.updateAttribute
 * accepts those entries even when isInputValid rejects them. initialize refills the combo from
 * that same list.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;

import org.eclipse.swt.graphics.Image;

/**
 * Properties for combo boxes, combos are setup as follows
 * <LI> {property name} [Combo box]
 * <LI ralign> [Combo box]
 */
public class InlineStaticListProperty extends InlineComboProperty {

private String [] fData;

public InlineStaticListProperty(String inId, String inToolTip, Image inImage,String [] inData){
	super(inId,inToolTip,inImage);	
	fData = inData;
	for(int i=0; i <inData.length; i++){
		addValidOption(inData[i]);
	}
	
}

public InlineStaticListProperty(String inId, String inName,String [] inData){
	super(inId,inName);
	fData = inData;
	for(int i=0; i <inData.length; i++){
		addValidOption(inData[i]);
	}
	}

/**
 * Unlike the parent, a null value is ignored and matching uses the displayed items rather than
 * actual values. Text that matches no item is typed into the combo instead.
 */
public void setValue(String inText){
	
	if(!hasCombo() || inText == null){
		return;
	}
	String [] items = getItems();
	for(int i=0; i < items.length; i++){
		if(items[i].equals(inText)){
			select(i);
			return;
		}
	}		
	setText(inText);
}


protected void initialize(AttributeItem inItem){
	
	// A null item leaves the combo and fItem untouched.
	if(inItem != null){
	
	fItem = inItem;
	// populate the combo with the static list
	removeAll();
	
	
		for(int i=0; i < fData.length; i++){
			add(fData[i]);
		}
	
	String val = inItem.getStringValue();
	setValue(val);
	
	}
}
public IProperty newIPropertyFromObject(){
	if(fImage != null) {
		return new InlineStaticListProperty(this.getId(), this.getName(), fImage,fData);
	}else{
		return new InlineStaticListProperty(this.getId(), this.getName(),fData);
	}
}
}
