/*
 * Defines which variables FlexUnit file templates can use. Every context gets the standard dollar,
 * date, year, time and user variables, plus resolvers for the file, project, package, import and
 * class values the provider fills. Test case contexts also get the method stubs variable, and
 * suite contexts get class_body. registerFileTemplateContextTypes adds one instance for each of
 * the four context names.
 */
package com.adobe.flexbuilder.flexunit.filetemplates;

import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;

public class FlexUnitFileTemplatesContextType extends FileTemplateContextType {

	public FlexUnitFileTemplatesContextType(String contextName) {
		super(contextName);

		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
		addResolver(createResolver("file_name")); //$NON-NLS-1$
		addResolver(createResolver("project_name")); //$NON-NLS-1$
		addResolver(createResolver("package_name")); //$NON-NLS-1$
		addResolver(createResolver("package_declaration")); //$NON-NLS-1$
		// Passes true as the ignore-line-if-empty flag, since the provider may put an empty import
		// declaration.
		addResolver(createResolver("import_declaration", //$NON-NLS-1$
				true));
		addResolver(createResolver("class_declaration")); //$NON-NLS-1$
		addResolver(createResolver("class_name")); //$NON-NLS-1$

		// Matches on bare context names. A name outside the four gets neither the stubs nor the
		// class_body resolver.
		if (contextName
				.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTCASE_CLASS)
				|| contextName
						.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTCASE_CLASS)) {
			addResolver(createResolver(FlexUnitFileTemplatesConstants.VARIABLE_TESTMETHOD_STUBS));
		} else if (contextName
				.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTSUITE_CLASS)
				|| contextName
						.equals(FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTSUITE_CLASS)) {
			addResolver(createResolver(
					"class_body", true)); //$NON-NLS-1$
		}
	}

	/**
	 * Registers the four contexts; their names must match the context names the stored templates
	 * refer to.
	 */
	public static void registerFileTemplateContextTypes(
			ContextTypeRegistry registry) {

		registry.addContextType(new FlexUnitFileTemplatesContextType(
				FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTCASE_CLASS));

		registry.addContextType(new FlexUnitFileTemplatesContextType(
				FlexUnitFileTemplatesConstants.NEW_FLEXUNIT1_TESTSUITE_CLASS));

		registry.addContextType(new FlexUnitFileTemplatesContextType(
				FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTCASE_CLASS));

		registry.addContextType(new FlexUnitFileTemplatesContextType(
				FlexUnitFileTemplatesConstants.NEW_FLEXUNIT4_TESTSUITE_CLASS));
	}

	@Override
	protected FileTemplateVariableResolver createResolver(String type,
			boolean ignoreLineIfVariableEmpty) {
		String varDescription = ""; //$NON-NLS-1$

		// The stubs description comes from the FlexUnit messages. Every other variable uses the
		// ActionScript core key "ASFileTemplates.Variables." plus the type, for example
		// "ASFileTemplates.Variables.class_name".
		if (type
				.equals(FlexUnitFileTemplatesConstants.VARIABLE_TESTMETHOD_STUBS)) {
			varDescription = Messages.getString("FlexUnitFileTemplates.Variables." + type); //$NON-NLS-1$
		} else {
			varDescription = com.adobe.flexide.as.core.filetemplates.Messages
					.getString("ASFileTemplates.Variables." + type); //$NON-NLS-1$
		}

		return new FileTemplateVariableResolver(type, varDescription,
				ignoreLineIfVariableEmpty);

	}
}
