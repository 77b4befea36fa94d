/*
 * Reuses the radio button group inserter with Spark RadioButton as its button class.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

public class FxRadioButtonGroupInserter extends RadioButtonGroupInserter {

	public FxRadioButtonGroupInserter() {
		myRadioButtonName="spark.components.RadioButton";
	}

}
