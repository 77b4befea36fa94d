package com.adobe.flexbuilder.project.actionscript.internal;

/**
 *	File Template class.
 *	
 *
 */

@SuppressWarnings("serial")
public class ASSkinnableComponentTemplatesParamTab extends ActionScriptFileTemplatesParameterTable
{
	/**
	 * Every parameter key below is this prefix plus a suffix, so it stays in the same key space as
	 * the base table's keys. Changing it renames every key that templates look up.
	 */
	public static final String TEMPLATE_PARAM_PREFIX = "com.adobe.flexbuilder.project.filetemplates.parameters.";
    
	//Contains the description for the getCurrentSkinState API 
	public static final String COMMENTS_GUIDANCE_AS_GETSKINSTATE   = TEMPLATE_PARAM_PREFIX  + "comment_guidance_getCurrentSkinState";
	
	//Contains the description for the partAdded API 
	public static final String COMMENTS_GUIDANCE_AS_PARTADDED      = TEMPLATE_PARAM_PREFIX  + "comment_guidance_partAdded";
	
	//Contains the description for the partRemoved API
	public static final String COMMENTS_GUIDANCE_AS_PARTREMOVED    = TEMPLATE_PARAM_PREFIX  + "comment_guidance_partRemoved";
	
	//Contains the description for the SkinState Metadata 
	public static final String COMMENTS_GUIDANCE_AS_SKINSTATE_HELP = TEMPLATE_PARAM_PREFIX  + "comment_guidance_skinstate_help";
	
	//Contains the description for the SkinPart Metadata 
	public static final String COMMENTS_GUIDANCE_AS_SKINPART       = TEMPLATE_PARAM_PREFIX  + "comment_guidance_skinpart";
	
	//Contains the description for the SkinnabledComponent Reference
	public static final String COMMENTS_GUIDANCE_AS_SKINNABLE_COMP_REF		   = TEMPLATE_PARAM_PREFIX  + "comment_guidance_as_skinnnable_component_reference"; 
}
