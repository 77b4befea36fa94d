/*
 * Supplies ActionScript file templates to the shared file-template framework. The constructor
 * binds a contribution template store to the plugin's context-type registry and preference store,
 * then loads it. When a file is generated, getPreDefinedVariablesWithValues picks values from the
 * caller's parameter table according to the template id, keyed by the same variable names the
 * context type declares. applyAutoIndentation then reformats the expanded text with the
 * ActionScript indenter. isProviderTemplateType and getMainApplicationTemplateIdOfSupportedProject
 * tell callers which ids this provider owns and which template suits a project's main application.
 */
package com.adobe.flexide.as.core.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class ActionScriptFileTemplatesProvider extends
		AbstractFileTemplatesProvider {
	/**
	 * Prefix that, joined with a short name, forms a full template id. The template store also
	 * receives it as its key into the preference store.
	 */
	public static final String ACTIONSCRIPT_FILE_TEMPLATES_ID = "com.adobe.flexide.as.core.filetemplates.";

	public ActionScriptFileTemplatesProvider() {
		super();
		// The registry must be assigned before the store is built, because the store is
		// constructed with it.
		fContextTypeRegistry = ASCorePlugin.getDefault().getFileTemplatesContextTypeRegistry();
		fTemplateStore = new ContributionTemplateStore(
				fContextTypeRegistry,
				ASCorePlugin.getDefault().getPreferenceStore(), 
				ACTIONSCRIPT_FILE_TEMPLATES_ID);
		
		// A load failure is logged rather than rethrown, so construction still completes.
		try {
			fTemplateStore.load();
		} catch (IOException e) {
			//log exception
			ASCorePlugin.log(e.getMessage(), e.getCause());
		}
	}

	/**
	 * The bundle key is "ASFileTemplates.Rootname". If it is missing, Messages returns it wrapped
	 * in exclamation marks.
	 */
	public String getEditorName() {
		return Messages.getString("ASFileTemplates.Rootname");
	}

	@Override
	protected String getDefaultTemplateText(String templateId,
			IActionScriptProject project,
			IFileTemplatesParameterTable parameterTable) {
		// Every template id gets an empty default text from this provider.
		return "";
	}

	@Override
	protected String applyAutoIndentation(String templateText, Position cursorPos) {
		// The text is wrapped in a temporary ActionScript document so the indenter can edit it
		// line by line.
		IFlexDocument tempDoc = new ASDocument(templateText);
		try {
			// Registering the cursor position on the document lets the document shift it as
			// indentation inserts or removes characters. This keeps it pointing at the same text
			// afterward.
			if (cursorPos != null)
				tempDoc.addPosition(cursorPos);
			ASAutoIndent indenter = new ASAutoIndent();
			indenter.correctIndentation(tempDoc, 0, tempDoc.getNumberOfLines() - 1);
			return tempDoc.get();
		} catch (BadLocationException e) {
			// On BadLocationException the error is logged and the original, unindented text is
			// returned.
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}
		return templateText;
	}

	/**
	 * Returns the class template id, or null when this provider has no main-application template
	 * for the project.
	 */
	public String getMainApplicationTemplateIdOfSupportedProject(
			IActionScriptProject iProject) {
		// For AIR ActionScript projects the class template is returned only when the main
		// application path ends in ".as". For example, "src/Main.as" gets the class id, while
		// "Main.mxml" gets null.
		if (iProject instanceof IApolloActionScriptProject) {
			String mainAppPath = iProject.getProjectSettings().getMainApplicationPath().toOSString();
			if(mainAppPath.endsWith(".as")) {
				return ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_CLASS;
			}
		}
		else if (iProject instanceof ActionScriptProject) {
			// A plain ActionScript project gets the class template only if it is not Flex-based.
			if (!(iProject instanceof IFlexBasedProject)) {
				return ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_CLASS;
			}
		}
		return null;
	}

	@Override
	public HashMap<String, String> getPreDefinedVariablesWithValues(
			TemplatePersistenceData templatePersistenceData,
			IActionScriptProject iProject,
			IFileTemplatesParameterTable parameterTable) {
		// The map is created before the try block, so whatever was stored before an exception is
		// still returned.
		HashMap<String, String> preDefinedVariablesTable = new HashMap<String, String>();
		try {
			// A null project returns null, not an empty map, so callers must handle both.
			if (iProject == null)
				return null;

			// Project and file name are stored for every template id. For the plain new-file
			// template they are the only entries.
			preDefinedVariablesTable.put(ActionScriptFileTemplatesConstants.VARIABLE_PROJECT_NAME, 
					iProject.getProject().getName());
			preDefinedVariablesTable.put(ActionScriptFileTemplatesConstants.VARIABLE_FILE_NAME, 
					(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name"));			

			// The import text defaults to empty. A non-empty value without a trailing line
			// delimiter gets one appended: with "\n", "import a.B;" becomes "import a.B;\n". Text
			// that already ends with the delimiter is left unchanged.
			String importText = "";
			if (parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration") != null) {
				String lineDelim = EditorUtility.getWorkspaceOrSystemLineDelimiter();
				importText = (String) parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration");
				if (importText.length() > 0 && !importText.endsWith(lineDelim)) {
					importText = importText + lineDelim;
				}
			}
			
			// Each branch compares against a full id. Values come from parameter-table keys formed
			// as the "com.adobe.flexbuilder.project.filetemplates.parameters." prefix plus a name.
			// A missing parameter stores a null value under the variable name rather than leaving
			// the key absent.
			if (templatePersistenceData.getId().equals(ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_CLASS)) {
				
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION,
						importText);
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_BODY,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_body"));
			}
			else if (templatePersistenceData.getId().equals(ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_INTERFACE)) {
				
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION,
						importText);
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_INTERFACE_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_INTERFACE_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration"));
			}
			else if (templatePersistenceData.getId().equals(ActionScriptFileTemplatesConstants.NEW_AS_SKINNABLE_COMP_ID)) {
				
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION,
						importText);
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_BODY,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_body"));
				

				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_GETSKINSTATE,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_getCurrentSkinState"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_PARTADDED,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_partAdded"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_PARTREMOVED,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_partRemoved"));

				//pre-defined variables
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_SKINNABLE_COMP_REF,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_as_skinnnable_component_reference"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_SKINPART,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinpart"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_SKINSTATE_HELP,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinstate_help"));
			}
			else if (templatePersistenceData.getId().equals(ActionScriptFileTemplatesConstants.MOBILE_ITEMRENDERER_ID)) {
				
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION,
						importText);
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_NAME,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_DECLARATION,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration"));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_CLASS_BODY,
						(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_body"));
				
				// These five guidance values are read from the parameter table under the bare
				// variable name, for example the key "comment_guidance_measure".
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_SET_DATA, 
						(String)parameterTable.getAttributeValue(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_SET_DATA));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_CREATE_CHILDREN, 
						(String)parameterTable.getAttributeValue(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_CREATE_CHILDREN));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_MEASURE, 
						(String)parameterTable.getAttributeValue(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_MEASURE));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_DRAWBACKGROUND, 
						(String)parameterTable.getAttributeValue(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_DRAWBACKGROUND));
				preDefinedVariablesTable.put(
						ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_LAYOUT, 
						(String)parameterTable.getAttributeValue(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_LAYOUT));
			}
		} catch(Exception e ) {
			// ignored; the variables collected so far are returned
		}
		
		// A ClassCastException from a non-String parameter, or any other exception, ends the
		// filling early. Entries put before that point are kept.
		return preDefinedVariablesTable;
	}

	/**
	 * Recognizes exactly the five ids built from the constants. A null templateId throws
	 * NullPointerException at the first equals call.
	 */
	public boolean isProviderTemplateType(String templateId) {
		if (templateId.equals(ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_FILE) ||
			templateId.equals(ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_CLASS) ||
			templateId.equals(ACTIONSCRIPT_FILE_TEMPLATES_ID+ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_INTERFACE) ||
			templateId.equals(ActionScriptFileTemplatesConstants.NEW_AS_SKINNABLE_COMP_ID) ||
			templateId.equals(ActionScriptFileTemplatesConstants.MOBILE_ITEMRENDERER_ID)) {
			return true;
		}
		return false;
	}
}
