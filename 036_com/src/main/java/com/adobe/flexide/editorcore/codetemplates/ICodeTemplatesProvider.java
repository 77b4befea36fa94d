/*
 * Provider of code templates and their context types, Comparable so providers can be sorted. A
 * variables table is set on and read from the provider, templates are loaded and then looked up by
 * context id or name, and resolveTemplate turns raw template text into a TemplateBuffer or fails
 * with BadLocationException or TemplateException.
 */
package com.adobe.flexide.editorcore.codetemplates;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;

public interface ICodeTemplatesProvider extends Comparable<ICodeTemplatesProvider> {

	void setVariablesTable( ICodeTemplateVariablesTable variablesTable );

	ICodeTemplateVariablesTable getVariablesTable();

	ContextTypeRegistry getContextTypeRegistry();

	void loadTemplates();

	Template[] getTemplates( String id );

	TemplateContextType getContextType( String id );

	boolean contains( String name );

	TemplatePersistenceData getTemplate( String name );
	
	TemplateBuffer resolveTemplate( String content ) throws BadLocationException, TemplateException;

}
