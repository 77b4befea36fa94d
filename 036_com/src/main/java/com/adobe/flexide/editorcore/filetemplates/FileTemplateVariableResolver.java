package com.adobe.flexide.editorcore.filetemplates;

import org.eclipse.jface.text.templates.TemplateVariableResolver;

/**
 * File template variable resolver extends the basic Eclipse template variable resolver by allowing
 * the watching of a template variable to delete the line if the variable is empty, and extend Eclipse
 * template variable resolution with other resolution features.
 */
public class FileTemplateVariableResolver extends TemplateVariableResolver
{
	/**
	 * Checked during resolve: when the value is empty, the whole whitespace-only line holding the
	 * variable is removed.
	 */
	private boolean fDeleteLineIfVariableEmpty ;
	private boolean fAlignVariableIfMultiline ;

	public FileTemplateVariableResolver( String type, String description, boolean deleteLineIfVariableEmpty )
	{
		super( type, description ) ;
		fDeleteLineIfVariableEmpty = deleteLineIfVariableEmpty ;
		// Multi-line alignment is on unless it is turned off explicitly.
		fAlignVariableIfMultiline = true ;
	}
	
	public FileTemplateVariableResolver( String type, String description, boolean deleteLineIfVariableEmpty, boolean alignVariableIfMultiline )
	{
		super( type, description ) ;
		fDeleteLineIfVariableEmpty = deleteLineIfVariableEmpty ;
		fAlignVariableIfMultiline = alignVariableIfMultiline ;
	}
	
	public boolean isDeleteLineIfVariableEmpty()
	{
		return fDeleteLineIfVariableEmpty ;
	}
	
	public boolean isAlignVariableIfMultiline()
	{
		return fAlignVariableIfMultiline ;
	}
	
	public void setAlignVariableIfMultiline( boolean alignVariableIfMultiline )
	{
		fAlignVariableIfMultiline = alignVariableIfMultiline ;
	}
}
