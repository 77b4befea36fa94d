package com.adobe.flexbuilder.css.editor.ui.sample;

import com.adobe.flexbuilder.designmodel.IStyleRule;

// Interface for a listener that is notified when the selected style rule names change.
public interface ISampleListener
{
	// Called when the selected style rule name changes.
	public void sampleChanged(IStyleRule inStyleRule, String inComponentFullName, String inStyleNameOrSelector);
}
