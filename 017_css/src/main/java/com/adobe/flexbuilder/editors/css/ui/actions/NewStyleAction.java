/*
 * Asks for a style name with NewStyleDialog, adds a rule of that name to the active CSS editor's
 * model, and places the caret just inside the new rule's braces in the code view. run handles the
 * dialog and caret placement, while findNewRuleInsertionOffset chooses the document offset from
 * the partition at the caret and the model selection. Failures are printed, not rethrown.
 */
package com.adobe.flexbuilder.editors.css.ui.actions;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleRulePrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSRoot;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleProperty;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editorcore.ui.dialogs.NewStyleDialog;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

public class NewStyleAction extends Action
{

    public NewStyleAction()
    {
        super(Messages.getString("NewStyleAction.Name"));    	
    }

    @Override
	public void run()
    {
    	IFlexEditor editor = EditorUtility.getActiveEditor();
        if (!(editor instanceof CSSEditor))
            return;

    	try {
    		CSSEditor cssEditor = (CSSEditor) editor;
    		ICSSModel model = cssEditor.getModel();

    		if (!model.isValid())
    			return;
    		
			// create the dialog
            NewStyleDialog dialog = new NewStyleDialog(
                    CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
                    editor, ((ICSSModel)model).getRoot()); 
	        
            // A cancelled dialog adds nothing.
            if (dialog.open() == IDialogConstants.OK_ID)
            {
                String styleName = dialog.getStyleName();
               
                ICSSRoot root = model.getRoot();
                try {
					// If newRule returns null, no caret movement happens.
					IStyleRule rule = root.newRule(styleName, findNewRuleInsertionOffset(model, editor));
					if (rule != null)
					{
						// The caret target starts at the end of the new rule's left-curly range
						// and, for a CSSRoot, moves forward by the root's configured offset; for
						// example, a brace range ending at 120 with an offset of 2 gives 122.
						int rightCurly = ((IStyleRulePrivate) rule).getStyleRule().getRule().leftCurlyRange.end;
						if (root instanceof CSSRoot) {
							rightCurly += ((CSSRoot)root).getNewRuleSelectionOffsetFromOpenCurly();
						}
						// When the code editor is active, the position is revealed there and focus
						// moves to it; otherwise it is only selected, with the last argument false
						// and no focus change.
						if (cssEditor.isCodeEditorActive()) 
						{
							cssEditor.selectAndRevealInCodeView(rightCurly, 0, true);
							cssEditor.getCodeEditorPart().setFocus();
						}
						else
						{
							cssEditor.selectAndRevealInCodeView(rightCurly, 0, false);
						}								
					}
				} catch (ModelEditException e) {
					e.printStackTrace();
				}
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        
    }

    /**
     * The event is ignored; the same logic as run is used.
     */
    @Override
	public void runWithEvent(Event event)
    {
    	run();
    }
    
    // Finds the document offset at which a new rule should be inserted
    
	private int findNewRuleInsertionOffset(ICSSModel model, IFlexEditor editor)
	{		
		// Stays 0 when the selection is null, or when the selected item is neither null, the root,
		// nor a CSSItem.
		int insertionOffset = 0;	
		CSSRoot root = (CSSRoot) ((ICSSModel)model).getRoot();
		// first figure out if we're dealing with a <cs:Style> state or not
		Point selectedRange = editor.getSelectedRange();
		// this is to get the current offset
		IDocumentPartitioner documentPartitioner = editor.getCurrentActiveDocument().getDocumentPartitioner();
		// The partition is looked up at the end of the selected range, so a selection at 40 with
		// length 5 queries offset 45.
		ITypedRegion partition = documentPartitioner.getPartition(selectedRange.x + selectedRange.y);
		
		// For a "csml" partition the result is the partition's end; for example, a partition at
		// 200 with length 50 gives 250.
		if (partition.getType().equals("csml"))
		{
			// we are in a <cs:Style> block - insert at the end of it
			insertionOffset = partition.getLength() + partition.getOffset(); 
		}
		else 
		{
			
			// not in embedded CSS mode - we have few possiblities to consider
			DesignModelSelection selection = (DesignModelSelection)((ICSSModel)model).getSelectionProvider().getSelection();
			IDesignItem selectedItem = null;
			if (selection != null)
			{
				selectedItem = selection.getPosition().item();

				// With no item or the root selected, the rule goes after the closing brace of the
				// root's last child, which is cast to IStyleRulePrivate; if the root has no
				// children, it goes at the selection start.
				if (selectedItem == null || selectedItem instanceof CSSRoot ) 
				{
				    if (root.hasChildren()) {
				        insertionOffset =  ((IStyleRulePrivate)root.getChildren().get(root.getChildren().size()-1)).getStyleRule().getRule().rightCurlyRange.end;
                    } else {
                        // use the current selection
                        insertionOffset = selectedRange.x;
                    }
				}
				else
				{
					if (selectedItem instanceof CSSItem)
					{
						IDesignItem item = selectedItem;
						// A selected property is replaced by its parent, so the comparison below
						// uses the containing rule's offsets.
						if (selectedItem instanceof CSSStyleProperty)
						{
							item = selectedItem.getParentItem();
						}

						assert item instanceof CSSStyleRule;
						
						IStyleRulePrivate jrule = (IStyleRulePrivate) item;
						assert(jrule != null);
						// insert at the caret if it is before the current rule, otherwise after the rule
						int offset = selectedRange.x + selectedRange.y;
						IStyleRulePrivate firstRule = (IStyleRulePrivate) root.getChildren().get(0);
						int startOffset = firstRule.getStyleRule().getRule().rightCurlyRange.end;
						// Compares the end of the selected range with the rule's start. With the
						// rule at 30, a caret at 10 inserts at the selection start, while a caret
						// at 45 inserts after this rule's closing brace.
						if (offset < jrule.getStyleRule().getOffset())
							insertionOffset = selectedRange.x;
						else
							insertionOffset = jrule.getStyleRule().getRule().rightCurlyRange.end;
					}
				}
			}
		}
		return insertionOffset;
	}

}
