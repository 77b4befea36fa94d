/*
 * Deletes the style rule that contains the current selection in the active CSS editor, then moves
 * the selection to a neighbouring rule. Both run and updateEnablement build a DeleteStyleHelper,
 * which reads the active editor, its CSS model and its selection. A non-null selectedRule is the
 * only condition for enabling the action and for deleting. The replacement rule is chosen before
 * remove is called, while the deleted rule's siblings can still be reached from it.
 */
package com.adobe.flexbuilder.css.editor.ui.actions;

import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.css.editor.Messages;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Event;

/**
 * Deletes an existing style rule.
 *
 */
public class DeleteStyleAction extends Action
{
    /**
     * The action label is looked up from the Messages key "DeleteStyleAction.Name".
     */
    public DeleteStyleAction()
    {
        super(Messages.getString("DeleteStyleAction.Name"));
    }
    
    /**
     * Convenience class to hold the data necessary to run the action.
     *
     */
    private static class DeleteStyleHelper
    {
        public ICSSModel        cssModel;
        public IStyleRule       selectedRule;
        public ISelectionProvider selProvider;

        /**
         * Each early return leaves selectedRule null, which callers treat as "nothing to delete".
         * This happens when the editor is not a CSSEditor, the model is null or invalid, or the
         * selection is not a DesignModelSelection. When selectedRule is set, selProvider was
         * already set.
         */
        public DeleteStyleHelper() throws ModelEditException
        {
            IFlexEditor curEditor = EditorUtility.getActiveEditor();
            if ( !(curEditor instanceof CSSEditor) )
                return;
            cssModel = ( (CSSEditor)curEditor).getModel();
            if ( cssModel == null || !cssModel.isValid() )
                return;
            selProvider = cssModel.getSelectionProvider();
            ISelection curSelection = selProvider.getSelection();
            if ( curSelection instanceof DesignModelSelection )
                selectedRule = getSelectedRule(curSelection);
        }
    }
    
    @Override
    public void run()
    {
        try
        {
            // A new helper is built on every run, so the rule deleted is the one selected now, not
            // the one selected when enablement was last computed.
            DeleteStyleHelper helper = new DeleteStyleHelper();
            if ( helper.selectedRule != null )
            {
                // Determine the best item to be selected after the delete.  This needs
                // to be done before we do the delete.
                IStyleRule newSelectedItem = getNewSelectedItem(helper.selectedRule);
                
                // Delete the style
                helper.selectedRule.remove();
                
                // Select the new item (or none)
                if ( newSelectedItem != null )
                    helper.selProvider.setSelection(new DesignModelSelection(newSelectedItem));
                else
                    helper.selProvider.setSelection(new DesignModelSelection());
            }
        }
        catch (ModelEditException e)
        {
            // If remove throws, the selection-change steps after it are skipped and the selection
            // is left as it was.
            GlobalLog.log(null, e);
        }
    }

    /**
     * Recomputes enablement from the current editor state; a ModelEditException leaves the action
     * disabled.
     */
    public void updateEnablement()
    {
        boolean enable = false;
        
        try
        {
            DeleteStyleHelper helper = new DeleteStyleHelper();
            enable = (helper.selectedRule != null);
        }
        catch (ModelEditException e)
        {
            // Nothing to do here, the action will remain disabled
        }
        
        setEnabled(enable);
    }
 
    /**
     * Returns the "best" style rule to appear as the selected rule after the current
     * selected rule is deleted.
     */
    private IStyleRule getNewSelectedItem(IStyleRule selectedRule)
    {
        IStyleRule newSelectedStyle = null;
        // The previous sibling is preferred over the next one. With rules A, B, C, deleting B
        // selects A and deleting A selects B. A neighbour that is not an IStyleRule yields null,
        // and run then sets an empty selection.
        IDesignItem designItem = selectedRule.getPrevNonPropertySibling();
        if ( designItem == null )
            designItem = selectedRule.getNextNonPropertySibling();
        if ( designItem instanceof IStyleRule )
            newSelectedStyle = (IStyleRule) designItem;
        return newSelectedStyle;
    }
    
    /**
     * Only the first selected element is examined. Selecting a property inside rule .foo climbs to
     * .foo. A first element that is not an IDesignItem, or one with no rule among its ancestors,
     * yields null.
     */
    private static IStyleRule getSelectedRule(ISelection curSelection)
    {
        IStyleRule selectedRule = null;
        // Walk up the parents looking for a style rule
        Object firstSelectedItem = ( (DesignModelSelection)curSelection).getFirstElement();
        IDesignItem selectedItem = null;
        if ( firstSelectedItem instanceof IDesignItem )
            selectedItem = (IDesignItem) firstSelectedItem;
        while ( selectedItem != null )
        {
            if ( selectedItem instanceof IStyleRule )
            {
                selectedRule = (IStyleRule) selectedItem;
                break;
            }
            selectedItem = selectedItem.getParentItem();
        }
        return selectedRule;
    }    
    
    /**
     * The event is ignored; the action behaves exactly as when run is called directly.
     */
    @Override
    public void runWithEvent(Event event)
    {
        run();
    }
}
