/*
 * Application generator that reuses all component generation behaviour unchanged and differs only
 * in type; without a class model, the base supplies a fresh one that reports the .mxml extension.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

public class MXMLApplicationContentGenerator extends
		MXMLComponentContentGenerator implements IMXMLApplicationContentGenerator  {

	public MXMLApplicationContentGenerator(String templateId) {
		super(templateId);
	}
	public MXMLApplicationContentGenerator(String templateId, ActionScriptClassModel model) {
		super(templateId, model);
	}
}
