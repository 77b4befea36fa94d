/*
 * Gives ActionScript files an annotation model, so problem markers appear in the editor. A model
 * is built only when shouldCreateAnnotationModel allows it. Each new model registers
 * ActionScriptAnnotationFactory for project problem markers, but only while at least one quick fix
 * provider is registered.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.editorcore.editor.FlexBuilderAnnotationModel;
import com.adobe.flexide.as.core.ASCoreDocumentProvider;
import com.adobe.flexide.editorcore.editor.FlexAnnotationModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.source.IAnnotationModel;

public class ActionScriptDocumentProvider extends ASCoreDocumentProvider
{
	/**
	 * Annotations
	 */
    protected void configureAnnotationModel(FlexAnnotationModel mymodel) 
    {
        // add any factories for providing problem annotations
        if (ActionScriptQuickFixRegistry.getInstance().getProviders().length > 0)
        	mymodel.addAnnotationFactory("com.adobe.flexbuilder.project.problem", new ActionScriptAnnotationFactory());
    }
    

    /**
     * Creates Annotation Model, that allows problem markers to be displayed in the editor
     */
    protected IAnnotationModel createAnnotationModel(IFile file)
    {
    	if (shouldCreateAnnotationModel())
    	{
    		FlexBuilderAnnotationModel model = new FlexBuilderAnnotationModel(file);
    		// The factory is registered before the model is returned, so callers receive a model
    		// that is already configured.
    		configureAnnotationModel(model);
            return model;
    	}
    	else
    	{
    		// A null result means the file gets no annotation model.
    		return null;
    	}
    }
}
