package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Base for actions that wrap the selection in a prefix and suffix, or, when the caret sits inside
 * one of the comment partitions, strip that partition's delimiters instead.
 */
public abstract class AddBlockAction extends SelectionAndKeyAwareAction
{
    /**
     * Partition type at the last handled selection; null until a selection has been handled, and
     * run() does nothing while it stays null.
     */
    protected String fCurrentContext = null;
    protected ITypedRegion fCurrentRegion = null;      

    /**
     * 
     * @return The string that should be added before the selection.
     */
    public abstract String getPrefix();

    /**
     * 
     * @return The string that should be added after the selection.
     */
    public abstract String getSuffix();
    
    /**
     * @param partitionName
     * @return distance from the start of the partition region back to the start of its opening delimiter.
     */
    protected abstract int getStartParititionOffset(String partitionName);

    /**
     * @param partitionName
     * @return distance from the end of the partition region to the end of its closing delimiter.
     */
    protected abstract int getEndPartitionOffset(String partitionName);
    
    /**
     * 
     * @return A list of partition types in which this action can work.
     */
    public abstract HashSet<String> getValidContexts();
    
    /**
     * 
     * @return The selection the action works on.
     */
    public abstract ISelection getSelection();
    
    /**
     * 
     * @return Return true if the editor state is one that can accept new blocks.
     */
    public abstract boolean checkEditorState();
    
    /**
     * 
     * @return Return a list of partition types this action uses for multiline comments.
     */
    protected abstract HashSet<String> getPartitionCommentIdentifier();
    
    /**
     * 
     * @return The active {@link AbstractFlexEditor}.
     */
    protected abstract AbstractFlexEditor getEditor();

    protected String getCurrentContext() 
    {
        return fCurrentContext;
    }
    
    /**
     * Both inserts run inside one sequential rewrite session; the session is stopped in finally
     * even if an insert throws, and a bad location is only logged.
     */
    protected void addBlock(IFlexDocument document, ITextSelection sel)
    {
        DocumentRewriteSession session = null;
        try
        {
            session = ((IDocumentExtension4) document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            writeChange(document, sel);
        } 
        catch (BadLocationException bEx) 
        {
            EditorCore.log(bEx.getLocalizedMessage(), bEx);
        } 
        finally 
        {
            if (session != null) 
            {
                ((IDocumentExtension4)document).stopRewriteSession(session);
            }
        }        
    }

    protected void writeChange(IFlexDocument document, ITextSelection sel) throws BadLocationException
    {
        document.replace(sel.getOffset(), 0, getPrefix());
        document.replace(sel.getOffset() + sel.getLength() + getPrefix().length(), 0, getSuffix());
    }
    
    @Override
    public void run() 
    {        
        IFlexDocument document = EditorUtility.getActiveDocument();
        ISelection range = getSelection();
        if (range instanceof TextSelection) 
        {
            TextSelection sel = (TextSelection)range;
            // Computes the context on demand when no selection event has arrived yet.
            if (fCurrentContext == null) {
                handleSelectionChanged(sel);
            }
            
            if (fCurrentContext == null) {
                return;
            }

            boolean bCanWrite = EditorUtility.getActiveEditor().enableEditing();
            if (!bCanWrite) {
                return;
            }
            
            // Outside a comment partition the selection is wrapped; inside one, the enclosing
            // comment's delimiters are removed.
            if(!getPartitionCommentIdentifier().contains(fCurrentContext))
            {
              addBlock(document, sel);              
            }
            else
            {                      
                // Find start of multiline comment.
                // Look in prefix for start comment.  If it doesn't match the
                // current suffix then do not allow the remove.
                DocumentRewriteSession session = null;
                try 
                {
                    session = ((IDocumentExtension4) document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);    
                    // Works on the whole partition region from the last selection change, not on
                    // the current selection.
                    ITextSelection newSelection = new TextSelection(fCurrentRegion.getOffset(),
                                                                    fCurrentRegion.getLength());
                    int prefixLength = getPrefix().trim().length();
                    int suffixLength = getSuffix().trim().length();

                    // Both delimiters are read back and compared with the trimmed prefix and
                    // suffix; if either differs, nothing is removed.
                    String prefixAboutToDelete = document.get(newSelection.getOffset() - getStartParititionOffset (fCurrentContext), prefixLength);
                    String suffixAboutToDelete = document.get(newSelection.getOffset() + newSelection.getLength() + getEndPartitionOffset (fCurrentContext) - suffixLength, suffixLength);
                    if ( prefixAboutToDelete.equals (getPrefix().trim ()) && suffixAboutToDelete.equals (getSuffix().trim ()))
                    {
                        document.replace(newSelection.getOffset() - getStartParititionOffset (fCurrentContext), prefixLength, "");
                        // The prefix was already removed, so the suffix has moved left by
                        // prefixLength. Example: region 10..30, end offset 2, prefix and suffix
                        // length 2: the suffix is read at 30 and deleted at 28.
                        document.replace(newSelection.getOffset() + newSelection.getLength() + getEndPartitionOffset (fCurrentContext) - prefixLength - suffixLength, suffixLength, "");
                    }

                } 
                catch (BadLocationException bEx) 
                {
                  EditorCore.log(bEx.getLocalizedMessage(), bEx); 
                } 
                finally 
                {
                    if (session != null) 
                    {
                        ((IDocumentExtension4)document).stopRewriteSession(session);
                    }
                }
            }
        }
    }

    public void runWithEvent(Event event) 
    {
        run();
    }  

    /**
     * Hook for subclasses to replace the partition found for a selection; the default returns it
     * unchanged.
     */
    public ITypedRegion adaptRegion(ITypedRegion region, IFlexDocument document, ITextSelection selection) {
        return region;
    }

    @Override
    public abstract void keyPressed(KeyEvent e);

    @Override
    public abstract void keyReleased(KeyEvent e);

}
