/*
 * Deletes the style rule behind the current design-model selection in the active CSS editor, then
 * moves the selection to a neighbouring rule. run climbs from the first selected item to its
 * nearest IStyleRule, picks the sibling to select before deleting, selects and deletes the rule
 * through the model, and then selects the sibling or an empty selection. isEnabled checks a
 * different source, the design editor's sample target rule. Errors are printed, not rethrown.
 */
package com.adobe.flexbuilder.editors.css.ui.actions;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.Messages;
import com.adobe.flexbuilder.editors.css.design.CSSDesignEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Event;

public class DeleteStyleAction extends Action
{
    public DeleteStyleAction()
    {
        super(Messages.getString("DeleteStyleAction.Name"));
    }

    @Override
	public void run()
    {
        // Nothing happens unless the active editor is a CSSEditor with a valid model and a
        // DesignModelSelection.
        IFlexEditor editor = EditorUtility.getActiveEditor();
        if (!(editor instanceof CSSEditor))
            return;

        try
        {
            CSSEditor cssEditor = (CSSEditor)editor;
            ICSSModel model = cssEditor.getModel();
            if (!model.isValid())
                return;

            ISelectionProvider selProvider = model.getSelectionProvider();
            ISelection selection = selProvider.getSelection();
            if (!(selection instanceof DesignModelSelection))
                return;

            if (selection != null)
            {
                IStyleRule rule = getSelectedRule(selection);
                if (rule != null)
                {
                    // Get the previous or next rule to set as the selection change after deleting this rule
                    IStyleRule designItem = getNewSelectedItem(rule);

                    // First select the rule that's being deleted
                    selProvider.setSelection(new DesignModelSelection(rule));
                    // now we delete the selection
                    try
                    {
                        // Because the rule itself was selected just above, a selected property
                        // causes its whole parent rule to be deleted rather than only the
                        // property.
                        model.deleteSelection((DesignModelSelection)selProvider.getSelection());
                    }
                    catch (ModelEditException e)
                    {
                        // A failed delete is only printed, and the selection is still moved to the
                        // sibling below.
                        e.printStackTrace();
                    }

                    // now we change the selection to be the sibling or just empty selection
                    if (designItem != null)
                        selProvider.setSelection(new DesignModelSelection(designItem));
                    else
                        selProvider.setSelection(new DesignModelSelection());

                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Enabled only when the active editor is a CSSEditor whose design part is a CSSDesignEditor
     * with a non-null sample target rule; unlike run, this does not look at the model selection.
     */
    @Override
	public boolean isEnabled()
    {
        IFlexEditor editor = EditorUtility.getActiveEditor();
        if (!(editor instanceof CSSEditor))
            return false;

        DesignEditorPart dep = ((CSSEditor)editor).getDesignEditorPart();
        if (dep instanceof CSSDesignEditor == false)
            return false;

        Object rule = ((CSSDesignEditor)dep).getSampleTargetRule();

        if (rule != null)
            return true;

        return false;
    }

    /**
     * Prefers the previous non-property sibling and tries the next one only when there is no
     * previous sibling. It returns null when the item found is not an IStyleRule, or when there is
     * none, and run then sets an empty selection. For example, deleting the middle one of three
     * rules selects the first.
     */
    private IStyleRule getNewSelectedItem(IStyleRule rule)
    {
        IStyleRule prevRule = null;
        IDesignItem item = rule.getPrevNonPropertySibling();
        if (item == null)
            item = rule.getNextNonPropertySibling();
        if (item instanceof IStyleRule)
            prevRule = (IStyleRule)item;
        return prevRule;
    }

    /**
     * Walks up getParentItem from the first selected element until an IStyleRule is found, so a
     * selected property resolves to its rule; returns null when the element is not an IDesignItem
     * or no ancestor is a rule.
     */
    private IStyleRule getSelectedRule(ISelection selection)
    {
        IStyleRule rule = null;
        Object element = ((DesignModelSelection)selection).getFirstElement();
        IDesignItem item = null;
        if (element instanceof IDesignItem)
            item = (IDesignItem)element;

        // in case the selection is a property - we climb up the parent tree to find the rule we want to delete
        while (item != null)
        {
            if (item instanceof IStyleRule)
            {
                rule = (IStyleRule)item;
                break;
            }
            else
            {
                item = item.getParentItem();

            }
        }
        return rule;
    }

    /**
     * The event is ignored; the same logic as run is used.
     */
    @Override
	public void runWithEvent(Event event)
    {
        run();
    }

}
