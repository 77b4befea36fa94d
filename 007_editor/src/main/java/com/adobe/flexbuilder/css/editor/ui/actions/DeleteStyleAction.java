/*
 * Deletes the style rule that holds the current selection in the active CSS editor, then selects a
 * neighbouring rule. Both run and updateEnablement build a fresh DeleteStyleHelper, which reads
 * the active editor, its model and its selection at that moment. A null selectedRule means there
 * is nothing to delete. run picks the replacement rule before removing the old one, then sets the
 * new selection through the model's selection provider.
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

@SuppressWarnings("restriction")
public class DeleteStyleAction extends Action
{
    public DeleteStyleAction()
    {
        super(Messages.getString("DeleteStyleAction.Name")); //$NON-NLS-1$
    }
    
    /**
     * Helper class to help you connect the document belonging to the active 
     * editor.
     */
    private static class DeleteStyleHelper
    {
        public ISelectionProvider selProvider;
        public ICSSModel cssModel;
        public IStyleRule selectedRule;
        
        /**
         * If the active editor is not a CSSEditor, every field stays null. If the model is missing
         * or invalid, selProvider and selectedRule stay null. selectedRule can only be set after
         * selProvider is, so callers that first check selectedRule for null can then use
         * selProvider.
         */
        public DeleteStyleHelper() throws ModelEditException
        {
            IFlexEditor curEditor = EditorUtility.getActiveEditor();            
            if (!(curEditor instanceof CSSEditor))
    			return;
            
            cssModel = ((CSSEditor)curEditor).getModel();
            
            if (cssModel == null || !cssModel.isValid())
    			return;
                            
            selProvider = cssModel.getSelectionProvider();    

            ISelection curSelection = selProvider.getSelection();
            if (curSelection instanceof DesignModelSelection && curSelection != null)
                selectedRule = getSelectedRule(curSelection);
        }
    }
    
    public void run()
    {
        try
        {
            DeleteStyleHelper helper = new DeleteStyleHelper();
            if(helper.selectedRule != null)
            {
                // The neighbour is looked up while the rule is still in the model, before remove()
                // detaches it.
                IStyleRule newSelectedItem = getNewSelectedItem(helper.selectedRule); 
                helper.selectedRule.remove();
                if(newSelectedItem != null){
                    helper.selProvider.setSelection(new DesignModelSelection(newSelectedItem));
                }
                else{
                    // When no neighbouring rule exists, an empty selection is set so that nothing
                    // points at the removed rule.
                    helper.selProvider.setSelection(new DesignModelSelection());
                }
            }
        }
        catch (ModelEditException e)
        {
            GlobalLog.log(null, e);
        }
    }
    
    public void updateEnablement()
    {
        boolean enable = false;
        // A ModelEditException from the helper is swallowed, which leaves the action disabled.
        try
        {
            DeleteStyleHelper helper = new DeleteStyleHelper();
            enable = (helper.selectedRule != null); 
        }
        catch (ModelEditException e)
        {
        }
        setEnabled(enable);
    }

    /**
     * Prefers the previous non-property sibling and falls back to the next one only when there is
     * no previous one. If the chosen sibling is not a style rule, null is returned, even if the
     * other side holds a rule.
     */
    private IStyleRule getNewSelectedItem(IStyleRule selectedRule)
    {
        IStyleRule newSelectedStyle = null;
        IDesignItem designItem = selectedRule.getPrevNonPropertySibling();
        if(designItem==null)
            designItem = selectedRule.getNextNonPropertySibling();
        if(designItem instanceof IStyleRule){
            newSelectedStyle = (IStyleRule)designItem;
        }
        return newSelectedStyle;
    }

    /**
     * Walks up from the first selected item through getParentItem until it finds a style rule, so
     * selecting a property inside a rule still targets that rule. Returns null if the first
     * element is not a design item or if the walk runs out of parents without finding a rule.
     */
    private static IStyleRule getSelectedRule(ISelection curSelection)
    {
        IStyleRule selectedRule = null;
        Object firstSelectedItem = ((DesignModelSelection)curSelection).getFirstElement();
        IDesignItem selectedItem = firstSelectedItem instanceof IDesignItem ? (IDesignItem)firstSelectedItem : null;
        while (selectedItem != null)
        {
            if(selectedItem instanceof IStyleRule)
            {
                selectedRule = (IStyleRule)selectedItem;
                break;
            }
            selectedItem = selectedItem.getParentItem();
        }
        return selectedRule;
    }
    
    /**
     * The SWT event's details are not used; firing the action through an event does exactly what
     * run() does.
     */
    public void runWithEvent(Event event)
    {
        run();
    }
}
