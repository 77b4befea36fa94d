/*
 * Generates the source for a new interface. The body is always empty, and the declaration is built
 * from the model's visibility, name and extended interfaces, for example "public interface IShape
 * extends IA, IB". The parameter table is then rendered through the new-interface file template of
 * the model's ActionScript project.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flexbuilder.project.FlexProjectManager;

/**
 * Provides the generation of code for an interface.
 * 
 * 
 */
public class ActionScriptInterfaceBuilder extends ActionScriptElementBuilder
{
    /**
     * Holds the same model passed to super, typed as an interface model.
     */
    protected ActionScriptInterfaceModel iModel;
    
    public ActionScriptInterfaceBuilder(ActionScriptInterfaceModel model)
    {
        super(model);
        
        iModel = model;
    }
    
    protected String outputTypeBody()
    {
    	return ""; //$NON-NLS-1$
    }
    
    protected String outputTypeDeclaration()
    {
        StringBuffer block = new StringBuffer();
        outputModifiers(block);
        block.append("interface " + iModel.getElementName()); //$NON-NLS-1$
        
        if (iModel.getInterfaceNames() != null && iModel.getInterfaceNames().length > 0)
        {
            block.append(" extends "); //$NON-NLS-1$
            block.append(outputInterfaceList());
        }

        return block.toString();
    }

    /**
     * This should produce an interface, package and all.
     */
	public String toActionScriptElement()
	{
		// Fills the parameter table first, because the template reads every value from it.
		setElementVariables();
		return FlexProjectManager.getFileTemplateContent(
			"com.adobe.flexide.as.core.filetemplates.new_actionscript_interface", //$NON-NLS-1$
			model.getActionScriptProject(), 
			fParameterTable);
	}
}
