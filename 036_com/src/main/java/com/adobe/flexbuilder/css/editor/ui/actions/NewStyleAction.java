package com.adobe.flexbuilder.css.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.css.editor.Messages;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleRulePrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSRoot;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleProperty;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.editorcore.ui.dialogs.NewStyleDialog;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

/**
 * Creates a new style rule
 *
 */
public class NewStyleAction extends Action
{
    public NewStyleAction()
    {
        super(Messages.getString("NewStyleAction.Name"));
    }
    
    @Override
    public void run()
    {
        IFlexEditor curEditor = EditorUtility.getActiveEditor();
        
        if ( !(curEditor instanceof CSSEditor) )
            return;
        try
        {
            ICSSModel cssModel = ((CSSEditor)curEditor).getModel();
            // Assumes the CSS editor always returns a model; only its validity is checked.
            if ( !cssModel.isValid() )
                return;
            
            NewStyleDialog dialog = new NewStyleDialog(CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), curEditor, cssModel.getRoot());
            
            if ( dialog.open() == IDialogConstants.OK_ID )
            {
                ISelectorFullName newStyleName = dialog.getStyleName();

                ICSSRoot root = cssModel.getRoot();
                try
                {
                    // Insert the new rule immediately following the current
                    // selection or at the end of the file if nothing is selected.
                    int insertionOffset = findNewRuleInsertionOffset(cssModel, curEditor);
                    // The dialog's chosen selector name is inserted at the computed offset; a null
                    // rule skips the selection step.
                    IStyleRule newRule = root.newRule(newStyleName, insertionOffset);
                    
                    if (newRule != null)
                    {
                        // Select the newly added style by selecting a location just inside the '{'
                        int selectionOffset = ((IStyleRulePrivate)newRule).getStyleRule().getRule().leftCurlyRange.end;
                        
                        // Add the root's selection offset from the open curly
                        if ( root instanceof CSSRoot)
                            selectionOffset += ( (CSSRoot) root).getNewRuleSelectionOffsetFromOpenCurly();
                        CSSEditor cssEditor = (CSSEditor) curEditor;
                        // Focus is moved to the code editor only when it is already active;
                        // otherwise the offset is selected without focusing the code view.
                        if ( cssEditor.isCodeEditorActive() )
                        {
                            cssEditor.selectAndRevealInCodeView(selectionOffset, 0, true);
                            cssEditor.getCodeEditorPart().setFocus();
                        }
                        else
                            cssEditor.selectAndRevealInCodeView(selectionOffset, 0, false);
                    }
                }
                catch (ModelEditException ex)
                {
                    GlobalLog.log(null, ex);
                }
            }
        }
        catch (ModelEditException e)
        {
            GlobalLog.log(null, e);
        }
    }

    @Override
    public void runWithEvent(Event event)
    {
        run();
    }
    
    /**
     * Returns the position to insert a new rule.
     * If the selection is inside a comment, the rule goes after the comment.
     * If nothing or the root is selected, it goes after the last rule.
     * Otherwise it goes after the selected rule, or at the selection if that
     * lies before the rule. The result is kept after any namespace declarations.
     */
    private int findNewRuleInsertionOffset(ICSSModel cssModel, IFlexEditor editor) throws ModelEditException
    {
    	int result = 0;
        ICSSRoot root = cssModel.getRoot();
        // Casts the root unchecked, so this path assumes the model root is always a CSSRoot.
        CSSRoot cssRoot = (CSSRoot)root;
        
        Point selectedPoint = editor.getSelectedRange();
        // Looks up the partition at the end of the selection, offset plus length; a "csml"
        // partition counts as a comment.
        ITypedRegion selectionRegion = editor.getCurrentActiveDocument().getDocumentPartitioner().getPartition(selectedPoint.x+selectedPoint.y);
        boolean inComment = selectionRegion.getType().equals("csml");
        
        if(inComment)
        {
        	// Inserts right after the comment, for example a comment at offset 40 with length 12
        	// gives 52.
        	result = selectionRegion.getLength() + selectionRegion.getOffset();
        }
        else
        {
	        DesignModelSelection selection = cssModel.getSelectionProvider().getSelection();
	        
	        if(selection != null)
	        {
		        IDesignModel.IModelPosition selectionPosition = selection.getPosition();
		        IDesignItem insertionItem = selectionPosition.item();
		        
		        // If nothing is selected, or the selection is the root item, then the new rule should be appended after the last rule.
		        if(insertionItem == null || insertionItem instanceof CSSRoot)
		        {
		        	// An empty file with no rules uses the caret start instead of the end of a
		        	// rule.
		        	List<? extends IStyleRule> rules = root.getRules();
		        	if(!rules.isEmpty())
		        	{
		        		// Rules exist so we want to append the new rule after them. 
		        		result = ((IStyleRulePrivate)rules.get(rules.size()-1)).getStyleRule().getRule().rightCurlyRange.end;
		        	}
		        	else
		        	{
		        		// There are no rules.  So we set the insertion point to the current selection.
		        		result = selectedPoint.x;
		        	}
		        }
		        else if(insertionItem instanceof CSSItem)
		        {
		            // Need to go backwards to find the top-level IStyleRule.
		            if(insertionItem instanceof CSSStyleProperty)
		            {
		                // Only a single parent step is taken, so a property is expected to sit
		                // directly inside its rule.
		                insertionItem = insertionItem.getParentItem();
		            }
		            
		            assert (insertionItem instanceof CSSStyleRule);
		            IStyleRulePrivate rule = (IStyleRulePrivate) insertionItem;
		            
		            assert(rule != null);
		            
		            // The first rule's end is overwritten in both branches below, and it requires
		            // at least one rule to exist.
		            result = ((IStyleRulePrivate)cssRoot.getRules().get(0)).getStyleRule().getRule().rightCurlyRange.end;
		            // A selection ending before the rule's start offset, for example in the
		            // whitespace above it, inserts at the caret rather than after the rule.
		            if(selectedPoint.x + selectedPoint.y < rule.getStyleRule().getOffset())
		            {
		            	result = selectedPoint.x;
		            }
		            else
		            {
		            	result = rule.getStyleRule().getRule().rightCurlyRange.end;
		            } 
		        }	        	
	        }
        }
        IFlexDocument document = editor.getCurrentActiveDocument();
        if(document instanceof ICSSDataProvider)
        {
        	// Namespace data are looked up at the chosen offset; without a CSS data provider or
        	// data, the result stands unchanged.
        	ICSSData cssData = ( (ICSSDataProvider)document).getCSSData(result);
        	if(cssData != null)
        	{
        		// Keep the new rule after the last namespace declaration
        		ICSSNamespaceData[] namespaces = cssData.getNamespaces();
        		int lastOffset = 0;
        		// Finds the largest namespace end offset, whatever order the declarations come in.
        		for (ICSSNamespaceData namespace : namespaces) {
        			int end = namespace.getEnd();
        			if(end > lastOffset)
        				lastOffset = end;
        		}
        		// Only an offset that falls before the last namespace declaration is moved; later
        		// offsets are kept.
        		if(result < lastOffset)
        		{
        			try {
        				int line = document.getLineOfOffset(lastOffset);
    					// When a line follows the declaration, the rule starts at the beginning of
    					// that next line, after any comment that begins there.
    					if(line < document.getNumberOfLines()-1)
    					{
    						lastOffset = document.getLineOffset(line + 1);
        					ITypedRegion insertRegion = editor.getCurrentActiveDocument().getDocumentPartitioner().getPartition(lastOffset);
        					if(insertRegion != null)
        					{
        						if(insertRegion.getType().equals("csml"))
        						{
        							lastOffset = insertRegion.getLength() + insertRegion.getOffset();
        						}
        					}
    					}
    					else
    					{
    						// On the last line there is no next line, so the rule goes at the end
    						// of that line.
    						IRegion lineInformation = document.getLineInformation(line);
    						lastOffset = lineInformation.getOffset() + lineInformation.getLength();
    					}
    				} catch (BadLocationException e) {
    				}
        			// If a line lookup fails, the end offset of the last namespace declaration is
        			// used as it stands.
        			result = lastOffset;
        		}
        	}
        }
        return result;
    }
}
