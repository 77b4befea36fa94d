/*
 * Callback that StyleSample invokes with the new target rule, component full name and style name
 * whenever any of them changes.
 */
package com.adobe.flexbuilder.editors.css.ui.sample;

import com.adobe.flexbuilder.designmodel.IStyleRule;

public interface ISampleListener
{
	public void sampleChanged( IStyleRule targetRule, String sampleComponent, String sampleStyle );
}
