/*
 * Builds the JFace template context types used for new MXML files, and registers one for each
 * template kind with a ContextTypeRegistry. registerFileTemplateContextTypes creates one instance
 * for each of fourteen ids. Each constructor first adds the Eclipse global variables and the
 * shared MXML variables. It then picks extra variables by matching its id. Each MXML-specific
 * variable is wrapped in a FileTemplateVariableResolver whose description comes from the Messages
 * bundle, under a key built from the variable name.
 */
package com.adobe.flexide.mxml.core.filetemplates;

import static com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplatesConstants.*;

import com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;

/**
 * Context type whose set of resolvable variables depends on the id given at construction; the
 * shared variables come first, then the id-specific ones.
 */
public class MXMLFileTemplateContextType extends FileTemplateContextType 
{	
	/**
	 * contextTypeId must not be null, because after being handed to super it is compared with
	 * equals, which would throw NullPointerException on null.
	 */
	public MXMLFileTemplateContextType(String contextTypeId) 
	{
		super(contextTypeId);
		// add common resolvers
		addResolver(new GlobalTemplateVariables.Dollar());
		// Date, Year, Time and User are the standard JFace resolvers for the current date, year,
		// time and user name, and Dollar handles the escaped dollar sign.
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
		// These calls use the one-argument createResolver, which is not declared in this class; of
		// the shared variables, only wizard_tags uses the two-argument form, passing true.
		addResolver(createResolver(VARIABLE_FILE_NAME));
		addResolver(createResolver(VARIABLE_NS_PREFIX));
		addResolver(createResolver(VARIABLE_PROJECT_NAME));
		addResolver(createResolver(VARIABLE_WIZARD_ATTRIBUTES));
		addResolver(createResolver(VARIABLE_WIZARD_TAGS, true));
		addResolver(createResolver(VARIABLE_XML_TAG));
		addResolver(createResolver(VARIABLE_XMLNS));
		addResolver(createResolver(VARIABLE_DECLARATIONS));
				
		// add template specific ones
		if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_WEB_APPLICATION)) 
		{
			// The chain compares the id with each constant in turn and runs only the first
			// matching branch; web applications get min_size in addition to application.
			addResolver(createResolver(VARIABLE_MIN_SIZE));
			addResolver(createResolver(VARIABLE_APPLICATION));	
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_DESKTOP_APPLICATION)) 
		{
			addResolver(createResolver(VARIABLE_APPLICATION));
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_MOBILE_APPLICATION)) 
		{
			addResolver(createResolver(VARIABLE_APPLICATION));
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_FLASHCATALYST_APPLICATION)) 
		{
			// Flash Catalyst applications take fc_min_size in place of min_size, still paired with
			// application.
			addResolver(createResolver(VARIABLE_FC_MIN_SIZE));
			addResolver(createResolver(VARIABLE_APPLICATION));	
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_COMPONENT)) 
		{
			addResolver(createResolver(VARIABLE_COMPONENT));
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_MODULE)) 
		{
			addResolver(createResolver(VARIABLE_MODULE));	
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_SPARK_MXML_MODULE)) 
		{
			// Both module ids resolve the same module variable.
			addResolver(createResolver(VARIABLE_MODULE));	
		}	
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.NEW_MXML_SKIN)) 
		{
			addResolver(createResolver(VARIABLE_SKIN));	
		}
		else if (contextTypeId.equals(MXMLFileTemplatesConstants.MOBILE_ICON_ITEMRENDERER))
		{
			// mobile_icon_itemrenderer is the only item-renderer id with a branch; the other
			// item-renderer ids registered below match no branch and keep only the common
			// variables.
			addResolver(createResolver(VARIABLE_TAG_ATTRIBUTES));
		}	
	}
	
	/**
	 * Adds fourteen context types, one for each id listed; every id goes through the same
	 * constructor, so the id alone decides its variable set.
	 */
	public static void registerFileTemplateContextTypes(ContextTypeRegistry registry)
	{
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_WEB_APPLICATION));		
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_DESKTOP_APPLICATION));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_MOBILE_APPLICATION));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_FLASHCATALYST_APPLICATION));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_COMPONENT));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_MODULE));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_SPARK_MXML_MODULE));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.NEW_MXML_SKIN));		
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.SPARK_ITEMRENDERER));		
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.SPARK_DG_ITEMRENDERER));		
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.HALO_ADG_ITEMRENDERER));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.HALO_DG_ITEMRENDERER));
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.HALO_TREE_ITEMRENDERER));		
		registry.addContextType(new MXMLFileTemplateContextType(MXMLFileTemplatesConstants.MOBILE_ICON_ITEMRENDERER));		
	}
	
	/**
	 * Builds a resolver for var whose description is looked up in Messages under
	 * MXMLFileTemplates.Variables. plus var; for example file_name gives the key
	 * MXMLFileTemplates.Variables.file_name, and the flag is passed through unchanged.
	 */
	protected FileTemplateVariableResolver createResolver(String var, boolean ignoreLineIfVariableEmpty)
	{
		FileTemplateVariableResolver resolver = new FileTemplateVariableResolver(var, Messages.getString("MXMLFileTemplates.Variables." //$NON-NLS-1$
			+ var), ignoreLineIfVariableEmpty);
		return resolver;
	}
	
	
}
