/*
 * Holds the string constants shared by the MXML file-template code: short context type ids, their
 * fully qualified template ids, and template variable names. MXMLFileTemplateContextType receives
 * the short ids in its constructor and compares them to choose extra variables. Each variable name
 * serves as both the resolver's variable and the suffix of its Messages description key. As static
 * final String literals, the values are compile-time constants inlined into the classes that use
 * them, so changing one means recompiling those callers too.
 */
package com.adobe.flexide.mxml.core.filetemplates;

/**
 * Pulled into MXMLFileTemplateContextType by a static import, which is why the unqualified
 * VARIABLE_ names resolve there.
 */
public class MXMLFileTemplatesConstants 
{
	/**
	 * Context type ids must match exactly, case included, since the context type picks resolvers
	 * with String.equals.
	 */
	public static final String NEW_MXML_WEB_APPLICATION = "new_mxml_web_application"; //$NON-NLS-1$	
	public static final String NEW_MXML_DESKTOP_APPLICATION = "new_mxml_desktop_application"; //$NON-NLS-1$
	public static final String NEW_MXML_MOBILE_APPLICATION = "new_mxml_mobile_application"; //$NON-NLS-1$
	/**
	 * The value contains web_application although the constant name does not; the code compares
	 * values, so the string, not the name, is the id.
	 */
	public static final String NEW_MXML_FLASHCATALYST_APPLICATION = "new_mxml_flashcatalyst_web_application"; //$NON-NLS-1$
	public static final String NEW_MXML_COMPONENT = "new_mxml_component"; //$NON-NLS-1$
	public static final String NEW_MXML_MODULE = "new_mxml_module"; //$NON-NLS-1$
	public static final String NEW_SPARK_MXML_MODULE = "new_spark_mxml_module"; //$NON-NLS-1$
	public static final String NEW_MXML_SKIN = "new_mxml_skin"; //$NON-NLS-1$
	/**
	 * This and the following three renderer ids match no branch in the context type constructor,
	 * which gives them only the common variables.
	 */
	public static final String SPARK_ITEMRENDERER = "spark_itemrenderer"; //$NON-NLS-1$
	public static final String SPARK_DG_ITEMRENDERER = "spark_dg_itemrenderer"; //$NON-NLS-1$
	public static final String HALO_DG_ITEMRENDERER = "halo_dg_itemrenderer"; //$NON-NLS-1$
	public static final String HALO_TREE_ITEMRENDERER = "halo_tree_itemrenderer"; //$NON-NLS-1$
	public static final String HALO_ADG_ITEMRENDERER = "halo_adg_itemrenderer"; //$NON-NLS-1$
	/**
	 * Fully qualified form of NEW_SPARK_MXML_MODULE, placed among the short ids rather than with
	 * the other _ID constants.
	 */
	public static final String NEW_SPARK_MXML_MODULE_ID = "com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module"; //$NON-NLS-1$
	/**
	 * The only item-renderer id that also receives the tag_attributes variable.
	 */
	public static final String MOBILE_ICON_ITEMRENDERER = "mobile_icon_itemrenderer"; //$NON-NLS-1$
	public static final String MULTI_IMAGE_SOURCE_ICON_ITEMRENDERER = "multi_image_mobile_icon_itemrenderer"; //$NON-NLS-1$
	
	
	/**
	 * Each _ID value is the package name com.adobe.flexide.mxml.core.filetemplates, a dot, then
	 * the matching short id; for example NEW_MXML_SKIN_ID ends in .new_mxml_skin, so renaming a
	 * short id means updating its _ID string as well.
	 */
	public static final String NEW_MXML_WEB_APPLICATION_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application"; //$NON-NLS-1$
	public static final String NEW_MXML_DESKTOP_APPLICATION_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application"; //$NON-NLS-1$
	public static final String NEW_MXML_MOBILE_APPLICATION_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_mobile_application"; //$NON-NLS-1$
	public static final String NEW_MXML_FLASHCATALYST_APPLICATION_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_flashcatalyst_web_application"; //$NON-NLS-1$
	public static final String NEW_MXML_COMPONENT_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_component"; //$NON-NLS-1$
	public static final String NEW_MXML_MODULE_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_module"; //$NON-NLS-1$
	public static final String NEW_MXML_SKIN_ID = "com.adobe.flexide.mxml.core.filetemplates.new_mxml_skin"; //$NON-NLS-1$
	public static final String SPARK_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.spark_itemrenderer"; //$NON-NLS-1$
	public static final String SPARK_DG_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.spark_dg_itemrenderer"; //$NON-NLS-1$
	public static final String HALO_DG_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.halo_dg_itemrenderer"; //$NON-NLS-1$
	public static final String HALO_TREE_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.halo_tree_itemrenderer"; //$NON-NLS-1$
	public static final String HALO_ADG_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.halo_adg_itemrenderer"; //$NON-NLS-1$
	public static final String MOBILE_ICON_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.mobile_icon_itemrenderer"; //$NON-NLS-1$
	public static final String MULTI_IMAGE_SOURCE_ICON_ITEMRENDERER_ID = "com.adobe.flexide.mxml.core.filetemplates.multi_image_mobile_icon_itemrenderer"; //$NON-NLS-1$
	
	
	/**
	 * Each name here is both the template variable name and the suffix of its description key; for
	 * example xml_tag looks up MXMLFileTemplates.Variables.xml_tag.
	 */
	public static final String VARIABLE_FILE_NAME = "file_name"; //$NON-NLS-1$
	public static final String VARIABLE_NS_PREFIX = "ns_prefix"; //$NON-NLS-1$
	public static final String VARIABLE_PROJECT_NAME = "project_name"; //$NON-NLS-1$
	public static final String VARIABLE_WIZARD_ATTRIBUTES = "wizard_attributes"; //$NON-NLS-1$
	/**
	 * The only variable the context type creates with its boolean flag set to true.
	 */
	public static final String VARIABLE_WIZARD_TAGS = "wizard_tags"; //$NON-NLS-1$
	/**
	 * min_size is added only for web applications and fc_min_size only for Flash Catalyst
	 * applications.
	 */
	public static final String VARIABLE_MIN_SIZE = "min_size"; //$NON-NLS-1$
	public static final String VARIABLE_FC_MIN_SIZE = "fc_min_size"; //$NON-NLS-1$
	public static final String VARIABLE_XML_TAG = "xml_tag"; //$NON-NLS-1$
	public static final String VARIABLE_XMLNS = "xmlns"; //$NON-NLS-1$
	public static final String VARIABLE_DECLARATIONS = "declarations"; //$NON-NLS-1$
	/**
	 * application, component, module and skin are each added by id-specific branches of the
	 * context type; application is shared by the four application ids.
	 */
	public static final String VARIABLE_APPLICATION = "application"; //$NON-NLS-1$
	public static final String VARIABLE_COMPONENT = "component"; //$NON-NLS-1$
	public static final String VARIABLE_MODULE = "module"; //$NON-NLS-1$
	public static final String VARIABLE_SKIN = "skin"; //$NON-NLS-1$
	
	
	public static final String VARIABLE_COMMON_PRIVATE_XMLNS = "common_private_xmlns"; //$NON-NLS-1$
	public static final String VARIABLE_COMMON_PRIVATE_NS_PREFIX = "common_private_ns_prefix"; //$NON-NLS-1$
	public static final String VARIABLE_PROPERTY_USERLABEL = "property_userLabel"; //$NON-NLS-1$
	public static final String VARIABLE_CATALYST_PRIVATE_XMLNS = "catalyst_private_xmlns"; //$NON-NLS-1$
	

	public static final String VARIABLE_DEFAULT_LAYER_NAME = "default_layer_name"; //$NON-NLS-1$
	public static final String VARIABLE_WIDTH = "width"; //$NON-NLS-1$
	public static final String VARIABLE_HEIGHT = "height"; //$NON-NLS-1$	

	/**
	 * Registered only for MOBILE_ICON_ITEMRENDERER, after the common variables.
	 */
	public static final String VARIABLE_TAG_ATTRIBUTES = "tag_attributes"; //$NON-NLS-1$
}
