package com.adobe.flexbuilder.flexunit.launchers;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitContextMenuRunActionDelegate;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Runs FlexUnit tests for the current text selection, or for the file of the
 * active editor when there is no text selection.
 *
 */
public class FlexUnitExecuteHandler extends AbstractHandler
{

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute( final ExecutionEvent event ) throws ExecutionException
	{
        // try finding a selection
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		
        // if no text selection, get the MXML using EditorUtility.getActiveDocument() and get the IFile
        if( selection == null || !(selection instanceof ITextSelection) )
        {     	
        	// Any non-text selection, such as a tree selection in a navigator, is replaced here by
        	// the active document's file, so only text selections reach the delegate as they are.
        	IFlexDocument doc = EditorUtility.getActiveDocument();
        	if( doc == null )
        	{
        		// Without an open Flex document there is nothing to run, so the command does
        		// nothing.
        		return null;
        	}
        	IFile file = doc.getIFile();
        	
        	if( file == null ) 
        	{ 
        		return null; 
        	}
        	
        	// The delegate takes a selection, so the file is wrapped to look like a navigator
        	// selection.
        	selection = new StructuredSelection(file);
        }

        // A new delegate per execution, so no selection carries over between runs.
        FlexUnitContextMenuRunActionDelegate action = new FlexUnitContextMenuRunActionDelegate();
        action.setSelection( selection );
        action.run();
        return null;
	}
}
