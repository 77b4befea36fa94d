package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

/**
 * The AbstractFileTemplatesProvider is intended to be implemented by providers that want to register a set of default file templates.
 */
public abstract class AbstractFileTemplatesProvider implements Comparable<AbstractFileTemplatesProvider> {
	
	/**
	 * A TemplateStore object for the class
	 */
	protected TemplateStore fTemplateStore;
	
	/**
	 * A ContextTypeRegistry object for the class
	 */
	protected ContextTypeRegistry fContextTypeRegistry;
	
	/**
	 * Returns the name of the editor to which the provider applies
	 * @return String
	 */
	public abstract String getEditorName();
	
	/**
	 * Returns PreDefined Variables With Values for given project
	 * @param template TemplatePersistenceData
	 * @param project IActionScriptProject
	 * @return HashMap<String, String>
	 */
	public abstract HashMap<String, String> getPreDefinedVariablesWithValues(TemplatePersistenceData template, IActionScriptProject project, IFileTemplatesParameterTable parameterTable);
	
	/**
	 * Gets the main application template id of supported project
	 * @param project IActionScriptProject
	 * @return String
	 */
	public abstract String getMainApplicationTemplateIdOfSupportedProject(IActionScriptProject project);
	
	/**
	 * Returns if specified template id is Provider Template type or not
	 * @param templateId String
	 * @return boolean
	 */
	public abstract boolean isProviderTemplateType(String templateId);
	
	/**
	 * Returns the string for default template
	 * @param templateId String
	 * @param project IActionScriptProject
	 * @param parameterTable IFileTemplatesParameterTable
	 * @return String
	 */
	protected abstract String getDefaultTemplateText(String templateId, IActionScriptProject project, IFileTemplatesParameterTable parameterTable);
	
	/**
	 * Returns the ContextTypeRegistry 
	 * @return ContextTypeRegistry
	 */
	public ContextTypeRegistry getContextTypeRegistry() {
		return fContextTypeRegistry;
	}

	/**
	 * Returns all of the TemplatePersistenceData
	 * @see org.eclipse.jface.text.templates.persistence.TemplatePersistenceData
	 * @return TemplatePersistenceData[] 
	 */
	public TemplatePersistenceData[] getTemplates() {
		return fTemplateStore.getTemplateData(false);
	}

	/**
	 * Gets the TemplatePersistenceData of template for given id
	 * @param id String
	 * @return TemplatePersistenceData object for given id.
	 */
	public TemplatePersistenceData getTemplate(String id) {
		// null for an id the store does not hold (the platform's store answers it with an NPE)
		for (TemplatePersistenceData data : fTemplateStore.getTemplateData(true))
			if (data.getId() != null && data.getId().equals(id))
				return data;
		return null;
	}

	/**
	 * Checks whether the template store contains the template
	 * @param templateData the template to find
	 * @return true if a template with the same id is found
	 */
	public boolean contains(TemplatePersistenceData templateData) {
		// Matching is by template id only, not by content.
		if(fTemplateStore.findTemplateById(templateData.getId()) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Restore the defaults
	 */
	public void restoreDefaults() {
		fTemplateStore.restoreDefaults();
	}

	/**
	 * Load the templates stored in the template store
	 */
	public void loadTemplates() {
		try {
			fTemplateStore.load();
		} catch (IOException e) {
			EditorCore.log(e.getMessage(), e);
		}
	}
	
	/**
	 * Saves the templates
	 */
	public void saveTemplates() {
		try {
			fTemplateStore.save();
		} catch (IOException e) {
			EditorCore.log(e.getMessage(), e);
		}
	}
	
	/**
	 * Resolves a template
	 * @param templateId String
	 * @param project IActionScriptProject
	 * @param parameterTable IFileTemplatesParameterTable
	 * @return String  
	 */
	public String resolveTemplate(String templateId, IActionScriptProject project, IFileTemplatesParameterTable parameterTable) throws BadLocationException, TemplateException {
		// A missing template or unknown context type falls back to the provider's default text
		// below.
		TemplatePersistenceData templatePersistenceData =  getTemplate(templateId);
		
		String resolvedTemplate = null;
		Position cursorPosition = null;
		if (templatePersistenceData != null) {
			TemplateContextType contextType = fContextTypeRegistry.getContextType(templatePersistenceData.getTemplate().getContextTypeId());
			if (contextType != null) {
				FileTemplateContext templateContext = new FileTemplateContext(contextType);
				HashMap<String, String> variables = getPreDefinedVariablesWithValues(templatePersistenceData, project, parameterTable);
				if (variables != null) {
					Iterator<String> iter = variables.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						// Predefined variables are set on the context before evaluation so the
						// template's variables resolve to these values.
						templateContext.setVariable(key, variables.get(key));
					}
				}
				resolvedTemplate = templateContext.evaluate(templatePersistenceData.getTemplate()).getString();
				if (contextType instanceof FileTemplateContextType) {
					// The cursor position is read from the context type after evaluation, so it
					// reflects the template just resolved.
					cursorPosition = ((FileTemplateContextType)contextType).getCursorPosition();
				}
			}
		}
		
		if (resolvedTemplate == null) {
			resolvedTemplate = getDefaultTemplateText(templateId, project, parameterTable);
		}
		
		// Indentation is applied to the default text as well; cursorPosition is passed so the
		// implementation can keep it consistent with the indented text.
		if(FileTemplatesManager.getManager().isAutoIndentNewFiles()) {
			resolvedTemplate = applyAutoIndentation(resolvedTemplate, cursorPosition);
		}

		// If the cursor position is known, store it in the parameter table.
		if (cursorPosition != null) {
			// Callers read the caret location from the "cursor" attribute; it is absent when no
			// FileTemplateContextType supplied one.
			parameterTable.setAttributeValue("cursor", cursorPosition);
		}
		
		return resolvedTemplate;
	}

	/**
	 * Applies auto indentation on template
	 * @param templateString String
	 * @param cursorPosition Position
	 * @return String
	 */
	protected abstract String applyAutoIndentation(String templateString, Position cursorPosition);
	
	/**
	 * Used for comparing two AbstractFileTemplatesProvider objects
	 * @param fileTemplatesProvider AbstractFileTemplatesProvider
	 * @return int result of comparing editor names of two AbstractFileTemplatesProvider objects 
	 */
	public int compareTo(AbstractFileTemplatesProvider fileTemplatesProvider) {
		// Providers sort by editor name; a null name from either side throws here.
		return this.getEditorName().compareTo(fileTemplatesProvider.getEditorName());
	}
	
}
