/*
 * Supplies ActionScript documents with a new ActionScriptFastPartitioner on every call. It
 * attaches ActionScriptAnnotationFactory for project problem markers only when at least one quick
 * fix provider is registered; this is the same check ActionScriptAnnotationSelectionDelegate makes
 * before offering fixes.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.actionscript.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider;
import com.adobe.flexbuilder.editors.common.editor.FlexAnnotationModel;

import org.eclipse.jface.text.IDocumentPartitioner;

public class ActionScriptDocumentProvider extends AbstractFlexDocumentProvider
{

    public ActionScriptDocumentProvider()
    {
    }

    public IDocumentPartitioner getPartitioner()
    {
        return new ActionScriptFastPartitioner();
    }

    protected void configureAnnotationModel(FlexAnnotationModel model)
    {
        // With no providers registered, the model gets no annotation factory from this class.
        if(ActionScriptQuickFixRegistry.getInstance().getProviders().length > 0)
            model.addAnnotationFactory("com.adobe.flexbuilder.project.problem", new ActionScriptAnnotationFactory());
    }
}
