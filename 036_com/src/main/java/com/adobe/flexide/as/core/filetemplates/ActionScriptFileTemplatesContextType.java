/*
 * Builds one template context type per ActionScript file template and decides which variables a
 * template of that kind may reference. The constructor always adds the JFace global variables and
 * the file and project names. It then adds a set of resolvers chosen by comparing the context name
 * with the short names in the constants. The static registration method creates one instance for
 * each of the five short names and adds it to the given registry. Each resolver gets a localized
 * description through Messages.
 */
package com.adobe.flexide.as.core.filetemplates;

import com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;

public class ActionScriptFileTemplatesContextType extends
		FileTemplateContextType {

	/**
	 * The name both identifies the context type and selects its variables. A name matching no
	 * branch, such as the plain new-file name, ends up with only the global, file-name and
	 * project-name resolvers. A null name throws NullPointerException at the first equals call.
	 */
	public ActionScriptFileTemplatesContextType(String name) {
		super(name);

		// Standard Eclipse variables: dollar, date, year, time, user and cursor position.
		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
		addResolver(new GlobalTemplateVariables.Cursor());

		addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_FILE_NAME));
		addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PROJECT_NAME));
		
		// Class templates get package, import, class declaration, class name and class body
		// variables.
		if (name.equals(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_CLASS)) {
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION));
			// Imports and class body pass true for ignoreLineIfVariableEmpty. The declaration and
			// name variables go through the one-argument createResolver instead.
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_BODY, true));
			
		}
		else if (name.equals(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_SKINNABE_COMPONENT)) {
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_BODY, true));		
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_SKINNABLE_COMP_REF, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_SKINSTATE_HELP, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_SKINPART, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_GETSKINSTATE, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_PARTADDED, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_AS_PARTREMOVED, true));
		}
		else if (name.equals(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_INTERFACE)) {
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_INTERFACE_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_INTERFACE_NAME));
		}
		else if (name.equals(ActionScriptFileTemplatesConstants.MOBILE_ITEMRENDERER)) {
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_PACKAGE_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_IMPORT_DECLARATION, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_DECLARATION));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_NAME));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_CLASS_BODY, true));	
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_SET_DATA, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_CREATE_CHILDREN, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_DRAWBACKGROUND, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_LAYOUT, true));
			addResolver(createResolver(ActionScriptFileTemplatesConstants.VARIABLE_COMMENTS_GUIDANCE_MEASURE, true));
		}
	}

		
	/**
	 * This method is used to register all the context types defined in this
	 * package.
	 * 
	 * @param registry
	 *            context type registry to register with
	 */
	public static void registerFileTemplateContextTypes(ContextTypeRegistry registry) {

		// Five context types are registered. The plain file type among them receives no per-kind
		// variables from the constructor.
		registry.addContextType(new ActionScriptFileTemplatesContextType(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_FILE));
		registry.addContextType(new ActionScriptFileTemplatesContextType(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_CLASS));
		registry.addContextType(new ActionScriptFileTemplatesContextType(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_INTERFACE));
		registry.addContextType(new ActionScriptFileTemplatesContextType(ActionScriptFileTemplatesConstants.NEW_ACTIONSCRIPT_SKINNABE_COMPONENT));
		registry.addContextType(new ActionScriptFileTemplatesContextType(ActionScriptFileTemplatesConstants.MOBILE_ITEMRENDERER));
	}

	
	/**
	 * The description comes from the bundle key "ASFileTemplates.Variables." plus the variable
	 * name, for example "ASFileTemplates.Variables.class_name". A missing key yields that key
	 * wrapped in exclamation marks.
	 */
	protected FileTemplateVariableResolver createResolver(String type, boolean ignoreLineIfVariableEmpty) {
		return new FileTemplateVariableResolver(type, Messages.getString("ASFileTemplates.Variables." + type), ignoreLineIfVariableEmpty);
	}
}
