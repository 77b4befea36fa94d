/*
 * Quick assist proposal that starts a workspace-wide rename refactoring for the definition link it
 * was built with, using the file behind the viewer's document.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.SimpleRenameRefactorAction;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

/** 
* Quick assist proposal for applying the rename refactor.
* 
*/
public class RenameInWorkspaceProposal extends QuickAssistProposal
{
	//--------------------------------------------------------------------------
	//
	//  Constructor
	//
	//--------------------------------------------------------------------------
	       
	/**
	 * Constructor
	 * @param offset
	 * @param definitionLink
	 */
	public RenameInWorkspaceProposal(ITextViewer viewer, int offset, IDefinitionLink definitionLink)
	{
		super(viewer, offset);
        setDisplayString(QuickAssistMessages.getString("QuickAssist.RenameInWorkspace")); //$NON-NLS-1$
        setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.RenameInWorkspaceInfo")); //$NON-NLS-1$
        
        // The link is resolved later by the refactoring action, not here.
        fDefinitionLink = definitionLink;
	}	
	
	//--------------------------------------------------------------------------
	//
	//  Properties
	//
	//--------------------------------------------------------------------------	
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("correctionRename"); //$NON-NLS-1$
	}

	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------	
	public void apply(ITextViewer viewer, int offset)
	{
		// The document is cast to IFlexDocument to get its file, so the proposal only works with
		// such documents. The link stored at construction and that file are passed to
		// SimpleRenameRefactorAction, which is run at once; the offset passed to apply is not
		// used.
		SimpleRenameRefactorAction renameRefactorAction = new SimpleRenameRefactorAction(fDefinitionLink, ((IFlexDocument)viewer.getDocument()).getIFile());
		renameRefactorAction.run();
	}
	
    //--------------------------------------------------------------------------
    //
    //  Variables
    //
    //--------------------------------------------------------------------------   
    private IDefinitionLink fDefinitionLink;
}
