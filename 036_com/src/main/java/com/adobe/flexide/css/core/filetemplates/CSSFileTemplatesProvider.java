package com.adobe.flexide.css.core.filetemplates;

import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.css.core.CSSCorePlugin;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * File templates of CSS files (the new CSS file wizard asks for
 * <code>com.adobe.flexide.css.core.filetemplates.new_css_file</code>). Without a stored template
 * the new file gets a comment and the namespaces of the project's default component sets.
 */
public class CSSFileTemplatesProvider extends AbstractFileTemplatesProvider
{
	public static final String CSS_FILE_TEMPLATES_ID = "com.adobe.flexide.css.core.filetemplates."; //$NON-NLS-1$

	public CSSFileTemplatesProvider()
	{
		super();
		fContextTypeRegistry = new ContextTypeRegistry();
		fTemplateStore = new ContributionTemplateStore(fContextTypeRegistry,
			CSSCorePlugin.getDefault().getPreferenceStore(), CSS_FILE_TEMPLATES_ID);
		try
		{
			// A failed load is only logged; the provider still works, falling back to
			// getDefaultTemplateText for templates it lacks.
			fTemplateStore.load();
		}
		catch (IOException e)
		{
			CSSCorePlugin.getDefault().getLog().log(new org.eclipse.core.runtime.Status(
				org.eclipse.core.runtime.IStatus.ERROR, CSSCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	@Override
	public String getEditorName()
	{
		return "CSS"; //$NON-NLS-1$
	}

	@Override
	public HashMap<String, String> getPreDefinedVariablesWithValues(TemplatePersistenceData template,
		IActionScriptProject project, IFileTemplatesParameterTable parameterTable)
	{
		HashMap<String, String> variables = new HashMap<String, String>();
		if (project != null)
			variables.put("project_name", project.getProject().getName()); //$NON-NLS-1$
		// file_name is null when the table has no entry for that key; a value that is not a String
		// throws ClassCastException.
		if (parameterTable != null)
			variables.put("file_name", (String) parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name")); //$NON-NLS-1$ //$NON-NLS-2$
		return variables;
	}

	/**
	 * A CSS file is never the main application of a project.
	 */
	@Override
	public String getMainApplicationTemplateIdOfSupportedProject(IActionScriptProject project)
	{
		return null;
	}

	@Override
	public boolean isProviderTemplateType(String templateId)
	{
		// The ID must start with the full prefix including its trailing dot; null is rejected
		// rather than throwing.
		return templateId != null && templateId.startsWith(CSS_FILE_TEMPLATES_ID);
	}

	@Override
	protected String getDefaultTemplateText(String templateId, IActionScriptProject project,
		IFileTemplatesParameterTable parameterTable)
	{
		String lineSep = EditorUtility.getWorkspaceOrSystemLineDelimiter();
		StringBuilder text = new StringBuilder("/* CSS file */").append(lineSep); //$NON-NLS-1$
		// Without a project the text is only the comment line.
		if (project != null)
		{
			for (String namespace : FlexProjectManager.getDefaultNamespaces(project))
			{
				String prefix = NamespaceUtils.getSuggestedPrefixForNamespace(namespace);
				// A namespace with no suggested prefix is left out of the file.
				if (prefix != null)
				{
					// Prefix "s" and namespace N give @namespace s "N"; an empty prefix gives
					// @namespace "N", which is the default namespace.
					text.append("@namespace ").append(prefix.length() > 0 ? prefix + " " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.append('"').append(namespace).append("\";").append(lineSep); //$NON-NLS-1$
				}
			}
		}
		return text.toString();
	}

	/**
	 * CSS text is written as the template gives it.
	 */
	@Override
	protected String applyAutoIndentation(String templateString, Position cursorPosition)
	{
		return templateString;
	}
}
