package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Defines methods used for working with tag values that may have associated
 * labels (e.g. <code>[MyTag name="mylabel"]</code>).
 */
public interface ILabeledTagValue extends ITagValue
{
	/**
	 * Reports whether a label is attached to this value.
	 */
	boolean hasLabel();
	
	String getLabel();
}
