/*
 * Base class for template providers that hold a template store, a context type registry and a
 * variables table, all assigned by subclasses or by setVariablesTable before use.
 * CodeTemplatesManager calls contains to route a context type id to a provider, then reads that
 * provider's variables table or templates.
 */
package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexide.editorcore.EditorCore;

import java.io.IOException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

public abstract class AbstractCodeTemplatesProvider implements
		ICodeTemplatesProvider {
	protected TemplateStore fTemplateStore;
	protected ContextTypeRegistry fContextTypeRegistry;
	protected ICodeTemplateVariablesTable fvariablesTable;

	/**
	 * The table set here is what context types receive in resolvePreDefinedVariables, through
	 * CodeTemplatesManager.getVariablesTable.
	 */
	public void setVariablesTable(ICodeTemplateVariablesTable variables) {
		this.fvariablesTable = variables;
	}

	public ICodeTemplateVariablesTable getVariablesTable() {
		return fvariablesTable;
	}

	public ContextTypeRegistry getContextTypeRegistry() {
		return fContextTypeRegistry;
	}

	/**
	 * Reads persisted templates into the store; an IOException is logged and not rethrown.
	 */
	public void loadTemplates() {
		try {
			fTemplateStore.load();
		} catch (IOException e) {
			EditorCore.log(e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider#getTemplates(java.lang.String)
	 */
	public Template[] getTemplates(String contextTypeId) {
		// The subclass must set the store first; the assertion checks this only when assertions
		// are enabled.
		assert fTemplateStore != null;
		return fTemplateStore.getTemplates(contextTypeId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider#getContextType(java.lang.String)
	 */
	public TemplateContextType getContextType(String contextTypeId) {
		assert fContextTypeRegistry != null;
		return fContextTypeRegistry.getContextType(contextTypeId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider#contains(java.lang.String)
	 */
	public abstract boolean contains(String contextTypeId);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider#getTemplate(java.lang.String)
	 */
	public TemplatePersistenceData getTemplate(String id) {
		// Looks up a single template by its id, not by context type id.
		return fTemplateStore.getTemplateData(id);
	}

	public TemplateBuffer resolveTemplate(String templateId)
			throws BadLocationException, TemplateException {

		return null;
	}

}
