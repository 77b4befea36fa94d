package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;

import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Inserts function templates holding ${...} placeholders, either straight into the document or as
 * a single edit.
 */
public interface IASModelExtension {
	/**
	 * External classes can call this function to build a function template. 
	 * 
	 * This function would build a template string instead of the full
	 * function definition. And then inserts the template into the Active 
	 * Document.
	 * 
	 * @param template Is the Template which already contains 
	 * '${' and '}' tokens for parameter substitution.
	 * 
	 * @param offset Current offset in the document.
	 * @param functionLocProcessor Location processor to determine the correct offset to be inserted.
	 * @param viewer
	 * @param includeFormat flag indicating whether to do formatting of the generated template 
	 * @param length length used to determine the position of the template
	 * when it is inserted
	 * 
	 * @return the modified region
	 */
	public IRegion insertFunctionTemplate(IFunctionTemplateElement template, int offset, FunctionLocationProcessor functionLocProcessor, ITextViewer viewer, boolean includeFormat, int length);
	
	/**
	 * External classes can call this function to build a list of function templates. 
	 * 
	 * This function would build a template string instead of the full
	 * function definition. This function will not do any formatting or inserting changes to the model. 
	 * External classes should be responsible for inserting the model once after adding all the 
	 * templates.
	 * 	
	 * @param templates Templates which already contain 
	 * '${' and '}' tokens for parameter substitution.
	 * 
	 * @param offset Current offset in the document.
	 * @param functionLocProcessor Location processor to determine the correct offset to be inserted.
	 * 
	 * @return the edit for the templates
	 */
	public ReplaceEdit insertFunctionTemplates(List<IFunctionTemplateElement> templates, int offset, FunctionLocationProcessor functionLocProcessor);
}
