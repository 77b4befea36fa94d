/*
 * Builds an ActionScript class from a template whose id is given at construction. It adds five
 * guidance-comment values to the parent's template parameters, for setData, measure,
 * layoutContents, createChildren and drawBackground. Each value is a localized message when the
 * model asks for comments and an empty string otherwise, so every one of these parameters is
 * always set.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flexide.as.core.filetemplates.Messages;

public class ASMobileItemRendererClassBuilder
    extends ActionScriptClassBuilder
{

    public ASMobileItemRendererClassBuilder(String templateId, ActionScriptClassModel model)
    {
        super(model);
        fTemplateId = templateId;
        // The model is also kept here so that setElementComments can read its isGenerateComments
        // flag.
        asClassModel = model;
    }

    @Override
    protected String getTemplateId()
    {
        return fTemplateId;
    }

    @Override
    public void setElementVariables()
    {
        // Parent variables are set first; the comment parameters are then written into the same
        // fParameterTable.
        super.setElementVariables();

        setElementComments();
    }

    private void setElementComments()
    {
        // The flag is read once for all five attributes. For example, when it is false, each of
        // the five attributes gets "" rather than being left unset.
        boolean generateGuidanceComments = asClassModel.isGenerateComments();

        fParameterTable.setAttributeValue("comment_guidance_setData", generateGuidanceComments ? //$NON-NLS-1$
                Messages.getString("filetemplates.parameters.comment_guidance_set_data") : //$NON-NLS-1$
                ""); //$NON-NLS-1$


        fParameterTable.setAttributeValue("comment_guidance_measure", generateGuidanceComments ? //$NON-NLS-1$
                Messages.getString("filetemplates.parameters.comment_guidance_measure") : //$NON-NLS-1$
                ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue("comment_guidance_layoutContents", generateGuidanceComments ? //$NON-NLS-1$
                Messages.getString("filetemplates.parameters.comment_guidance_layout") : //$NON-NLS-1$
                ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue("comment_guidance_createChildren", generateGuidanceComments ? //$NON-NLS-1$
                Messages.getString("filetemplates.parameters.comment_guidance_create_children") : //$NON-NLS-1$
                ""); //$NON-NLS-1$

        fParameterTable.setAttributeValue("comment_guidance_drawBackground", generateGuidanceComments ? //$NON-NLS-1$
                Messages.getString("filetemplates.parameters.comment_guidance_drawbackground") : //$NON-NLS-1$
                ""); //$NON-NLS-1$
    }

    String fTemplateId;
    ActionScriptClassModel asClassModel;
}
