package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;

/**
 * This Action invoces auto indentation feature, to format the selected lines or cursor line
 * 
 */
public class AutoIndentAction extends Action
{
	protected AbstractFlexEditor fEditor;

	/**
	 * Constructor
	 */
	public AutoIndentAction()
	{
		super();
		setText(Messages.getString("AutoIndentAction.correctIndentation")); //$NON-NLS-1$
		setEnabled(true);
	}

	/**
	 * Register a text editor when the action is installed
	 * 
	 * @param editor The AbstractFlexEditor to register
	 */
	public void install(AbstractFlexEditor editor)
	{
		fEditor = editor;
	}
    
	/**
	 * Reset the reference to the text editor
	 */
	public void uninstall()
	{
		fEditor = null;
	}

	/**
	 * Run the action
	 */
	public void run()
	{
		BaseAutoIndent indenter = new ASAutoIndent();
		doIndent(indenter);
	}
	
    /**
     * This method contains code common to any indenter.
     * 
     *  @param indenter the indenter that will be used to perform the formatting operation.
     */
    protected void doIndent(BaseAutoIndent indenter)
    {
		indenter.initDebug();
		
		ITextSelection selection = fEditor.getSelection();
		// An empty selection or a bare caret is indented as one line and restored as a caret, not
		// as a range.
		boolean isSingleLine = selection.isEmpty() || (selection.getLength() == 0);
		IFlexDocument doc = fEditor.getCurrentActiveDocument();
		// All edits run in one sequential rewrite session so listeners see a single batch; the
		// finally block always stops it.
		DocumentRewriteSession session = ((IDocumentExtension4)doc).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		
		// The following two code segments are preparations for proper restoration of the selection
		// once the formatting has been performed.
		Position startPos = null;
		Position endPos = null;
		int startLine = 0, endLine = 0;
		IDocumentPartitioner partitioner = null;
		
		try
		{
			if(isSingleLine)
			{
				startLine = doc.getLineOfOffset(selection.getOffset());
				endLine = startLine;
				// Positions registered with the document are moved by each edit, so the caret and
				// selection ends follow the reindented text.
				startPos = new Position(selection.getOffset());
				doc.addPosition(startPos);
			}
			else
			{
				startLine = selection.getStartLine();
				endLine = selection.getEndLine();
				startPos = new Position(selection.getOffset());
				doc.addPosition(startPos);
				endPos = new Position(selection.getOffset() + selection.getLength());
				doc.addPosition(endPos);
			}
			
			// Above 50 lines the partitioner is detached for speed; for example lines 10 to 61
			// span 51 and trigger this.
			if ((endLine - startLine) > 50)
			{
				partitioner = doc.getDocumentPartitioner();
				partitioner.disconnect();
				doc.setDocumentPartitioner(null);		
			}
			
			// do the actual formatting
			indenter.correctIndentation(doc, startLine, endLine);
		}
		catch(BadLocationException e)
		{
			ActionScriptPlugin.log(e.getLocalizedMessage(), e);
		}
		finally
		{
			// Reconnects only when it was detached, before the session ends, so the document is
			// never left without its partitioner.
			if (partitioner != null)
			{
				doc.setDocumentPartitioner(partitioner);
				partitioner.connect(doc);
			}
			((IDocumentExtension4)doc).stopRewriteSession(session);
		}
		
		// Handle task of restoring the selection.
		if(isSingleLine)
		{
			// For this selection, the expected behavior is this: if the cursor is on a line
			// that contains nothing but whitespace (after the formatting), move the selection 
			// to the end of the line.  Otherwise, do not change the selection.
			if(startPos != null)
			{
				int offset = startPos.getOffset();
				try
				{
					IRegion lineInfo = doc.getLineInformationOfOffset(offset);
					String line = doc.get(lineInfo.getOffset(), lineInfo.getLength());
					// A whitespace-only line after formatting moves the caret to the end of the
					// line, past the new indentation.
					if(line.trim().length() == 0)
						offset = lineInfo.getOffset() + lineInfo.getLength();
				}
				catch(BadLocationException e)
				{
					ActionScriptPlugin.log(e.getLocalizedMessage(), e);
				}

				fEditor.getISourceViewer().setSelectedRange(offset, 0);
				// Each registered position must be removed, or the document keeps updating it on
				// every later edit.
				doc.removePosition(startPos);
			}
		}
		else
		{
			if(startPos != null && endPos != null)
			{
				int startOffset = startPos.getOffset();
				int len = endPos.getOffset() - startOffset;
				
				// If the caret was not at the end of the selection,
                // put it back at the start of the selection
				if(!fEditor.isCaretAtEndOfSelection(selection))
                {
					// A negative length makes the viewer put the caret at the start; for example
					// offset 10 and length 5 becomes offset 15 and length -5.
					startOffset += len;
					len = -len;
				}
				
				fEditor.getISourceViewer().setSelectedRange(startOffset, len);
				doc.removePosition(startPos);
				doc.removePosition(endPos);
			}
		}
    }
}
