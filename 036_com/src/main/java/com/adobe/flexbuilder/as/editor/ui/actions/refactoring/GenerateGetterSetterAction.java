/*
 * Offers getter and setter generation in the ActionScript editor. Each selection change enables
 * the action only when the caret sits inside a member variable declaration of an ActionScript
 * model document. Running it hands the current document and caret offset to
 * SimpleGenerateGetterSetterAction, which does the work.
 */
package com.adobe.flexbuilder.as.editor.ui.actions.refactoring;

import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.actions.SelectionAwareAction;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

public class GenerateGetterSetterAction extends SelectionAwareAction {
    
    public GenerateGetterSetterAction() 
    {
        // The label comes from the shared actions message bundle, not from this package's Messages
        // class.
        setText(com.adobe.flexbuilder.as.editor.ui.actions.Messages.getString("GenerateGetterSetterAction.text")); //$NON-NLS-1$
    }
    
    public void uninstall()
    {
        // The base class is cleaned up first; after that, this action is removed as a
        // post-selection listener, provided the editor's selection provider supports
        // post-selection events.
        super.uninstall();
        
        if (fEditor != null)
        {
            ISelectionProvider selectionProvider = fEditor.getSelectionProvider();
            if (selectionProvider != null && selectionProvider instanceof IPostSelectionProvider)
            {
                ((IPostSelectionProvider) selectionProvider).removePostSelectionChangedListener(this);
            }                    
        }        
    }      
    
    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.ui.actions.FlexEditorAction#run()
     */
    public void run() 
    {
        // The caret offset is read at run time, not kept from the last selection change, so the
        // generator sees the current position.
        SimpleGenerateGetterSetterAction getterSetterAction = new SimpleGenerateGetterSetterAction(fEditor.getCurrentActiveDocument(), fEditor.getInsertionPointOffset());
        getterSetterAction.run();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.ui.actions.SelectionAwareAction#handleSelectionChanged(org.eclipse.jface.viewers.ISelection)
     */
    public void handleSelectionChanged(ISelection selection) 
    {
        IFlexDocument curDoc = fEditor.getCurrentActiveDocument();
        boolean enable = false;
        
        // Documents that are not BaseASModel, including a null document, leave the action
        // disabled.
        if(curDoc instanceof BaseASModel)
        {
            int offset = fEditor.getInsertionPointOffset();
            IVariableDefinition variable = ((BaseASModel)curDoc).getMemberVariableDeclarationAroundOffset(offset);
            // The enable state comes from the caret offset; for example, a caret inside "private
            // var count:int" finds that variable and enables the action.
            enable = (variable != null);
        }
        
        setEnabled(enable);
    }
}
