/*
 * Stands in for a file-templates provider declared by an extension configuration element and
 * creates the real provider only when a call needs it. The editor name comes from the element's
 * editorName attribute, so naming and sorting proxies need no class loading. Every other method
 * first calls loadDelegate and forwards to the delegate on success. On failure it returns null or
 * false, or does nothing. The inherited template store and registry fields are not set by this
 * class, so all template work goes through the delegate.
 */
package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;

/**
 * This implementation is used to defer loading of contributors (until required).
 */
public class AbstractFileTemplatesProviderProxy extends AbstractFileTemplatesProvider {

	private AbstractFileTemplatesProvider delegate;
	private IConfigurationElement element;
	private String editorName;

	/**
	 * @param element The configuration element.
	 */
	public AbstractFileTemplatesProviderProxy(IConfigurationElement element) {
		this.element = element;
		// Read eagerly here; a null attribute makes getEditorName fall back to loading the
		// delegate.
		this.editorName = element.getAttribute("editorName");
	}

	public String getEditorName() {
		if (editorName != null)
			return editorName;
		if (loadDelegate())
			return delegate.getEditorName();
		return null;
	}

	/**
	 * These getters return null or false whenever the extension cannot be created, so callers see
	 * "nothing available" rather than an exception from a CoreException.
	 */
	public HashMap<String, String> getPreDefinedVariablesWithValues(
			TemplatePersistenceData template, IActionScriptProject project, IFileTemplatesParameterTable parameterTable) {
		if (loadDelegate())
			return delegate.getPreDefinedVariablesWithValues(template, project, parameterTable);
		return null;
	}

	public String getMainApplicationTemplateIdOfSupportedProject(IActionScriptProject project) {
		if (loadDelegate())
			return delegate.getMainApplicationTemplateIdOfSupportedProject(project);
		return null;
	}

	public boolean isProviderTemplateType(String templateId) {
		if (loadDelegate())
			return delegate.isProviderTemplateType(templateId);
		return false;
	}

	@Override
	protected String getDefaultTemplateText(String templateId, IActionScriptProject project, IFileTemplatesParameterTable parameterTable) {
		if (loadDelegate())
			return delegate.getDefaultTemplateText(templateId, project, parameterTable);
		return null;
	}

	@Override
	protected String applyAutoIndentation(String templateString,
			Position cursorPosition) {
		if (loadDelegate())
			return delegate.applyAutoIndentation(templateString, cursorPosition);
		return null;
	}

	@Override
	public ContextTypeRegistry getContextTypeRegistry() {
		if (loadDelegate())
			return delegate.getContextTypeRegistry();
		return null;
	}

	@Override
	public TemplatePersistenceData[] getTemplates() {
		if (loadDelegate())
			return delegate.getTemplates();
		return null;
	}

	@Override
	public TemplatePersistenceData getTemplate(String id) {
		if (loadDelegate())
			return delegate.getTemplate(id);
		return null;
	}

	@Override
	public boolean contains(TemplatePersistenceData templateData) {
		if (loadDelegate())
			return delegate.contains(templateData);
		return false;
	}

	@Override
	public void restoreDefaults() {
		// Void operations are simply skipped when no delegate can be created.
		if (loadDelegate())
			delegate.restoreDefaults();
	}

	@Override
	public void loadTemplates() {
		if (loadDelegate())
			delegate.loadTemplates();
	}

	@Override
	public void saveTemplates() {
		if (loadDelegate())
			delegate.saveTemplates();
	}

	/**
	 * Forwards the whole resolution, so the delegate's own store, registry and overridden hooks
	 * are used rather than this proxy's empty inherited fields.
	 */
	@Override
	public String resolveTemplate(String templateId, IActionScriptProject project,
			IFileTemplatesParameterTable parameterTable) throws BadLocationException,
			TemplateException {
		if (loadDelegate())
			return delegate.resolveTemplate(templateId, project, parameterTable);
		return null;
	}
	
	/**
	 * Caches the created extension in delegate, so after the first success later calls return true
	 * without touching the element. A CoreException is logged and leaves delegate null, so the
	 * next call tries to create it again. An object of the wrong type raises a ClassCastException,
	 * which is not caught here and reaches the caller.
	 */
	private final boolean loadDelegate() {
		if (delegate != null)
			return true;

		try {
			Object contributor = element.createExecutableExtension("class");
			if (contributor instanceof AbstractFileTemplatesProvider) {
				delegate = (AbstractFileTemplatesProvider) contributor;
			} else {
				String message = contributor.getClass().getName() + "' is not an AbstractFileTemplatesProvider";
				throw new ClassCastException(message);
			}
		} catch (CoreException e) {
			EditorCore.log(e.getMessage(), e);
		}

		if (delegate != null)
			return true;
		
		return false;
	}
	
	/**
	 * Returns the resolved AbstractFileTemplatesProvider.
	 * @return AbstractFileTemplatesProvider
	 */
	public AbstractFileTemplatesProvider getDelegate() { 
		// Gives callers the real provider instance, or null if it could not be created.
		if (loadDelegate())
			return delegate;
		return null;
	}
	
	/**
	 * Compares the trimmed class attribute with the fully qualified name of clazz without loading
	 * the delegate. Only the exact class matches, not a subclass. For example, an attribute "
	 * a.b.Provider" matches a Class named a.b.Provider.
	 */
	public boolean isProviderOfType(Class clazz) {
		String providerClazzName = element.getAttribute("class");
		if (providerClazzName != null && clazz != null && providerClazzName.trim().equals(clazz.getName()))
			return true;
		return false;
	}
	
}
