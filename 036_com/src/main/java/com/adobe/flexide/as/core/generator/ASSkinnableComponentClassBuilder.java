/*
 * Builds an ActionScript skinnable component class from a fixed template id. It extends the
 * parent's template parameters with guidance text for getCurrentSkinState, skin state help,
 * partAdded, partRemoved, a component reference and skin parts. Each parameter name is the same
 * string as the message key it is looked up under. Whether the text is filled in depends only on
 * the model's isGenerateComments flag; when that flag is false, each of these parameters is the
 * empty string.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flexide.as.core.filetemplates.Messages;

public class ASSkinnableComponentClassBuilder
    extends ActionScriptClassBuilder
{

    /**
     * No template id is taken here, because getTemplateId always returns the constant defined
     * below.
     */
    public ASSkinnableComponentClassBuilder(ActionScriptClassModel model)
    {
        super(model);

        // The field is assigned only after super(model) returns, so any code that runs inside the
        // parent constructor still sees the field initializer's null.
        asClassModel = model;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.as.core.generator.ActionScriptClassBuilder#setElementVariables()
     */
    @Override
    public void setElementVariables()
    {
        // Parent parameters go in first; the guidance values are then added to the same table.
        super.setElementVariables();
        addGuidanceComments();
    }

    private void addGuidanceComments()
    {
        // The flag is read once and used for every parameter below, so the guidance texts are
        // either all filled or all empty.
        boolean generateGuidanceComments = asClassModel.isGenerateComments();
        
        // The attribute name and the message key are identical; changing one without the other
        // means the parameter no longer gets its intended message.
        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_getCurrentSkinState", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_getCurrentSkinState") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinstate_help", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinstate_help") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_partAdded", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_partAdded") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_partRemoved", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_partRemoved") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_as_skinnnable_component_reference", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_as_skinnnable_component_reference") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinpart", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinpart") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$
        
        fParameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinpart", //$NON-NLS-1$
                generateGuidanceComments ? 
                        Messages.getString("com.adobe.flexbuilder.project.filetemplates.parameters.comment_guidance_skinpart") : //$NON-NLS-1$
                        ""); //$NON-NLS-1$
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.as.core.generator.ActionScriptClassBuilder#getTemplateId()
     */
    @Override
    protected String getTemplateId()
    {
        // The template chosen never depends on the model, since this id is fixed.
        return "com.adobe.flexide.as.core.filetemplates.new_as_skinnable_comp"; //$NON-NLS-1$
    }
    
    /**
     * Protected so that subclasses can read the same model that addGuidanceComments uses.
     */
    protected ActionScriptClassModel asClassModel = null;
}
