/*
 * Moves the caret to the bracket that matches one next to the caret, using BracketHighlighter to
 * find the match. The character before the caret is tried first and the character at the caret
 * second. Neither is tried unless one of the two positions lies in a partition of type "ag".
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.highlighter.BracketHighlighter;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Event;

public class GotoMatchingBraceAction extends Action{
	public GotoMatchingBraceAction(){
		
	}
	
	public void run(){
		IFlexEditor editor = EditorUtility.getActiveEditor();
		if(editor != null){
			BracketHighlighter highlighter = new BracketHighlighter();
			int offset = editor.getInsertionPointOffset();
			// The editor's current document is used here, not EditorUtility.getActiveDocument as
			// in the other actions.
			IFlexDocument doc = editor.getCurrentActiveDocument();
			try{
				if(isValidContentType(doc.getPartition(offset-1).getType()) || isValidContentType(doc.getPartition(offset).getType())){
					// A null region means the character before the caret has no match, so the else
					// branch tries the character at the caret.
					IRegion region = highlighter.run(doc, offset-1, doc.getChar(offset-1));
					
					if(region != null){
						// For a closing brace the caret goes just after it, so a match at offset
						// 40 puts the caret at 41. Any other match character puts the caret on the
						// match itself.
						if(doc.getChar(region.getOffset()) == '}'){
							editor.selectAndRevealInCodeView(region.getOffset()+1, 0);
						}
						else{
							editor.selectAndRevealInCodeView(region.getOffset(), 0);
						}
					}
					else{
						region = highlighter.run(doc, offset, doc.getChar(offset));
						if(region != null){
							if(doc.getChar(region.getOffset()) == '}'){
								editor.selectAndRevealInCodeView(region.getOffset()+1, 0);
							}
							else{
								editor.selectAndRevealInCodeView(region.getOffset(), 0);
							}
						}
					}
				}
			}catch(BadLocationException e){
				
			}
		}
	}
	
	public void runWithEvent(Event e){
		run();
	}
	
	/**
	 * Overridable check; this class accepts only the "ag" type.
	 */
	protected boolean isValidContentType(String contentType){
		return contentType.equals("ag"); //$NON-NLS-1$
	}
}
