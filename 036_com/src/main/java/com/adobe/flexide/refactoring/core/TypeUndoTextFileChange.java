/*
 * Undo text change used for type moves: after recording its validation data, it waits for the Flex
 * document provider to finish with the file and records the data again.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.ContentStamp;
import org.eclipse.ltk.core.refactoring.UndoTextFileChange;
import org.eclipse.text.edits.UndoEdit;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class TypeUndoTextFileChange extends UndoTextFileChange
{
    private IFile fFile;

    public TypeUndoTextFileChange( String name, IFile file, UndoEdit undoEdit, ContentStamp stampToRestore, int saveMode )
    {
        super( name, file, undoEdit, stampToRestore, saveMode );
        
        fFile = file;
    }
    
    public void initializeValidationData( IProgressMonitor pm )
    {
        super.initializeValidationData( pm );
        
        // editor is still busy dealing with the move.  Wait until it can
        // be modified directly again
        IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider( new FileEditorInput(fFile) );
        
        // Only Flex document providers are waited on; any other provider, or an element that is
        // not a file editor input, returns after the first call.
        if ( !( provider instanceof AbstractFlexDocumentProvider ) )
            return;
        int tries = 0;
        Object element = ( ( AbstractFlexDocumentProvider )provider ).getElementForFile( fFile );
        
        if ( !( element instanceof IFileEditorInput ) )
            return;
        
        // Polls at most five times, 200 ms apart (about one second in all), while the provider
        // still maps the file to a plain FileEditorInput, recording validation data again after
        // each wait; an interrupted sleep does not count as a try.
        while ( tries < 5 && element instanceof FileEditorInput )
        {
            try
            {
                Thread.sleep( 200 );
                tries++;
                
                super.initializeValidationData( pm );
            }
            catch ( InterruptedException e )
            {
                // no sleep, that's ok, just move on
            }
            
            element =  ( ( AbstractFlexDocumentProvider )provider ).getElementForFile( fFile );
        }
    }
}
