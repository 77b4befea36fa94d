/*
 * Template variable resolver that carries a type name and a description and can be given an array
 * of values.
 */
package com.adobe.flexide.editorcore.codetemplates;

import org.eclipse.jface.text.templates.TemplateVariableResolver;

public class CodeTemplateVariableResolver extends TemplateVariableResolver {
	String[] values;

	public CodeTemplateVariableResolver(String varType, String description) {
		super(varType, description);
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
