/*
 * Supplies the FlexUnit test case and test suite file templates to the shared file template
 * framework. The constructor builds a template store from the FlexUnitPlugin's context type
 * registry and preference store and loads it. When a file is generated,
 * getPreDefinedVariablesWithValues maps the wizard's parameter table onto template variable names.
 * isProviderTemplateType claims four template ids, and applyAutoIndentation re-indents the
 * expanded text as ActionScript.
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
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class FlexUnitFileTemplateProvider extends AbstractFileTemplatesProvider
{

	/**
	 * Used as the preference key of the template store, and it is also the prefix shared by every
	 * template id this provider accepts.
	 */
	public static final String FLEXUNIT_FILE_TEMPLATES_ID =
		"com.adobe.flexbuilder.flexunit.filetemplates."; //$NON-NLS-1$

	public FlexUnitFileTemplateProvider()
	{
		// the context type registry of this provider is obtained from the
		// FlexUnitPlugin.
		fContextTypeRegistry =
			FlexUnitPlugin.getDefault()
				.getFileTemplatesContextTypeRegistry();

		// initialize the ContributionTemplateStore with fContextTypeRegistry
		// and the FlexUnit file templates key.
		fTemplateStore =
			new ContributionTemplateStore(
				fContextTypeRegistry,
				FlexUnitPlugin.getDefault()
					.getPreferenceStore(),
					FlexUnitFileTemplateProvider.FLEXUNIT_FILE_TEMPLATES_ID);

		// A load failure is only logged, so constructing the provider still completes.
		try
		{
			fTemplateStore.load();
		}
		catch (IOException e)
		{
			FlexUnitPlugin.log(
			    e.getMessage(),
				e);
		}
	}

	public String getEditorName()
	{
		return Messages.getString("FlexUnitFileTemplates.Rootname"); //$NON-NLS-1$
	}
	
	/**
	 * Every id gets an empty string here, so this provider supplies no built-in default text.
	 */
	protected String getDefaultTemplateText(
			String id,
			IActionScriptProject as3Project,
		    IFileTemplatesParameterTable parameterTable)
	{
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Always null, whatever project is passed.
	 */
	public String getMainApplicationTemplateIdOfSupportedProject(
			IActionScriptProject as3Project)
	{
		return null;
	}
	
	/**
	 * Returns null when there is no project. Otherwise variables are added one by one, and any
	 * exception is logged, after which the map holds only the variables put before the failure.
	 */
	public HashMap<String, String> getPreDefinedVariablesWithValues(
			TemplatePersistenceData templateData,
		    IActionScriptProject as3Project,
		    IFileTemplatesParameterTable parameterTable)
	{
		HashMap<String, String> returnValue = new HashMap<String, String>();

		try
		{
			if (as3Project == null)
			{
				return null;
			}

			returnValue.put(
	            "project_name", //$NON-NLS-1$
				as3Project.getProject()
					.getName());
			
		    returnValue.put(
		    	"file_name", //$NON-NLS-1$
		    	(String) parameterTable.getAttributeValue(
		    		"com.adobe.flexbuilder.project.filetemplates.parameters.file_name")); //$NON-NLS-1$
		    
	        String importDecl = ""; //$NON-NLS-1$
	        // A non-empty import block is made to end with a newline, so "import a.B;" becomes
	        // "import a.B;" followed by newLine. A missing or empty value stays "".
	        if (parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration") != null) //$NON-NLS-1$
	        {
		        String newLine = FlexUnitConstants.newLine;
	        	importDecl = (String) parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration"); //$NON-NLS-1$
		        if ((importDecl.length() > 0) && !importDecl.endsWith(newLine))
		        {
			        importDecl += newLine; 
		        }
	        }
	        
			returnValue.put(
				"package_name", //$NON-NLS-1$
				(String) parameterTable.getAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.package_name")); //$NON-NLS-1$

			returnValue.put(
				"package_declaration", //$NON-NLS-1$
				(String) parameterTable.getAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration")); //$NON-NLS-1$
			returnValue.put(
				"import_declaration", //$NON-NLS-1$
				importDecl);

			returnValue.put(
				"class_name", //$NON-NLS-1$
				(String) parameterTable.getAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.type_name")); //$NON-NLS-1$
			returnValue.put(
				"class_declaration", //$NON-NLS-1$
				(String) parameterTable.getAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration")); //$NON-NLS-1$
			returnValue.put(
				"class_body", //$NON-NLS-1$
				(String) parameterTable.getAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.type_body")); //$NON-NLS-1$
			
			// Only the two test case templates receive test_method_stubs; the suite templates get
			// no such variable.
			if (templateData.getId().equals("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit1_testcase_class") || //$NON-NLS-1$
				templateData.getId().equals("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit4_testcase_class")) //$NON-NLS-1$
			{
				returnValue.put(
					"test_method_stubs", //$NON-NLS-1$
					(String) parameterTable.getAttributeValue(
						"com.adobe.flexbuilder.project.filetemplates.parameters.testmethod_stubs")); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			FlexUnitPlugin.log(
			    e.getMessage(),
				e);
		}

		return returnValue;
	}
	
	public boolean isProviderTemplateType(
			String templateId)
	{
		// True only for the FlexUnit 1 and FlexUnit 4 test case and test suite template ids.
		if (templateId.equals("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit1_testcase_class") || //$NON-NLS-1$
			templateId.equals("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit4_testcase_class") || //$NON-NLS-1$
			templateId.equals("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit1_testsuite_class") || //$NON-NLS-1$
			templateId.equals("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit4_testsuite_class")) //$NON-NLS-1$
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	protected String applyAutoIndentation(
			String s)
	{
		// The text is wrapped in a temporary ActionScript document so the indenter can correct
		// every line, from 0 to the last.
		IFlexDocument tempDoc = new ASDocument(
			s);
		
		try
		{
			ASAutoIndent xmlIndent = new ASAutoIndent();
			xmlIndent.correctIndentation(
				tempDoc,
				0,
				tempDoc.getNumberOfLines() - 1);
			return tempDoc.get();
		}
		catch (BadLocationException ex)
		{
			ASCorePlugin.log(
			    ex.getLocalizedMessage(),
			    ex);
			// If indentation fails on a bad location, the text is returned unindented rather than
			// lost.
			return s;
		}
	}
	
}
