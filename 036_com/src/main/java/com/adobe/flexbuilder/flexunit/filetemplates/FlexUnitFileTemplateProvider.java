/*
 * Supplies the FlexUnit file templates used to create new test case and test suite classes. The
 * constructor builds a template store from the plugin's context type registry and preference
 * store, keyed by the shared id prefix, and loads it. When a template is expanded,
 * getPreDefinedVariablesWithValues copies values from the wizard's parameter table into a map
 * whose keys match the resolvers that FlexUnitFileTemplatesContextType registers.
 * applyAutoIndentation then re-indents the expanded text as ActionScript, and
 * isProviderTemplateType picks out the four template ids built in FlexUnitFileTemplatesConstants.
 */
package com.adobe.flexbuilder.flexunit.filetemplates;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class FlexUnitFileTemplateProvider extends AbstractFileTemplatesProvider {

	/**
	 * Prefix of every FlexUnit template id; the constants class appends a context name to it, so
	 * the trailing dot separates prefix and name.
	 */
	public static final String FLEXUNIT_FILE_TEMPLATES_ID = "com.adobe.flexbuilder.flexunit.filetemplates."; //$NON-NLS-1$

	public FlexUnitFileTemplateProvider() {
		// The registry must be assigned before the store is created, because the store is built
		// from it.
		fContextTypeRegistry = FlexUnitPlugin.getDefault()
				.getFileTemplatesContextTypeRegistry();

		fTemplateStore = new ContributionTemplateStore(fContextTypeRegistry,
				FlexUnitPlugin.getDefault().getPreferenceStore(),
				FLEXUNIT_FILE_TEMPLATES_ID);

		// A load failure is only logged, so the provider is still constructed with whatever the
		// store holds.
		try {
			fTemplateStore.load();
		} catch (IOException e) {
			FlexUnitPlugin.log(e.getMessage(), e);
		}

	}

	public String getEditorName() {
		return Messages.getString("FlexUnitFileTemplates.Rootname"); //$NON-NLS-1$
	}

	/**
	 * Returns an empty string for every id, so this provider supplies no fallback template text.
	 */
	protected String getDefaultTemplateText(String templateId,
			IActionScriptProject project,
			IFileTemplatesParameterTable parameterTable) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * No template id is ever reported as a main application template, for any project.
	 */
	public String getMainApplicationTemplateIdOfSupportedProject(
			IActionScriptProject project) {
		return null;
	}

	@Override
	public HashMap<String, String> getPreDefinedVariablesWithValues(
			TemplatePersistenceData template, IActionScriptProject project,
			IFileTemplatesParameterTable parameterTable) {

		HashMap<String, String> variables = new HashMap<String, String>();

		try {
			// A null project gives null rather than an empty map, so callers must handle both
			// results.
			if (project == null) {
				return null;
			}
			String newLine = FlexUnitConstants.newLine;
			variables.put("project_name", project.getProject().getName()); //$NON-NLS-1$
			variables
					.put("file_name", (String) parameterTable //$NON-NLS-1$
							.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name")); //$NON-NLS-1$

			// Starts empty so the import_declaration key is always put, even when the table holds
			// no import value.
			String importDeclaration = ""; //$NON-NLS-1$

			if (parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration") != null) { //$NON-NLS-1$
				importDeclaration = (String) parameterTable
						.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration"); //$NON-NLS-1$

				// Makes non-empty imports end on their own line: "import a.B;" becomes "import
				// a.B;" plus newLine. An empty value stays empty and gets no added line break.
				if (importDeclaration.length() > 0
						&& !importDeclaration.endsWith(newLine)) {
					importDeclaration += newLine;
				}
			}

			variables
					.put("package_name", (String) parameterTable //$NON-NLS-1$
							.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name")); //$NON-NLS-1$
			variables
					.put("package_declaration", (String) parameterTable //$NON-NLS-1$
							.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration")); //$NON-NLS-1$
			variables.put(
					"import_declaration", importDeclaration); //$NON-NLS-1$
			variables
					.put("class_name", (String) parameterTable //$NON-NLS-1$
							.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name")); //$NON-NLS-1$
			variables
					.put("class_declaration", (String) parameterTable //$NON-NLS-1$
							.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration")); //$NON-NLS-1$
			variables
					.put("class_body", (String) parameterTable //$NON-NLS-1$
							.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_body")); //$NON-NLS-1$

			// Only the two test case ids get a method stubs entry; suite templates rely on
			// class_body instead.
			if (template
							.getId()
							.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTCASE_CLASS_ID)
					|| template
							.getId()
							.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTCASE_CLASS_ID)) {
				variables
						.put(FlexUnitFileTemplatesConstants.VARIABLE_TESTMETHOD_STUBS,
								(String) parameterTable
										.getAttributeValue(FlexUnitTestCaseFileTemplateParameterTable.TEST_METHOD_STUBS));
			}
		} catch (Exception e) {
			// Any exception, including a ClassCastException from a non-String attribute, is
			// logged, and the partly filled map is still returned.
			FlexUnitPlugin.log(e.getMessage(), e);
		}

		return variables;
	}

	public boolean isProviderTemplateType(String templateId) {

		// Compares against the full prefixed ids, so a bare context name such as
		// new_flexunit1_testcase_class gives false; templateId must not be null.
		if (templateId
				.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTCASE_CLASS_ID)
				|| templateId
						.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTCASE_CLASS_ID)
				|| templateId
						.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTSUITE_CLASS_ID)
				|| templateId
						.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTSUITE_CLASS_ID)) {
			return true;
		}
		return false;
	}

	@Override
	protected String applyAutoIndentation(String content,
			Position cursorPsoition) {
		// Wraps the expanded text in a temporary ActionScript document so it can be indented
		// without an open editor.
		IFlexDocument tempDoc = new ASDocument(content);

		try {
			ASAutoIndent indenter = new ASAutoIndent();

			// The range from 0 to the last line index covers every line of the text.
			indenter.correctIndentation(tempDoc, 0,
					tempDoc.getNumberOfLines() - 1);
			return tempDoc.get();
		} catch (BadLocationException e) {
			// On a bad location the error is logged and the unindented content below is returned.
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}
		return content;
	}

}
