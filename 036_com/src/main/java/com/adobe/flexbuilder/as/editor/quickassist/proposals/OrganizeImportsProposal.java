/*
 * Quick assist proposal that runs OrganizeImportsAction when applied, ignoring the viewer and
 * offset it is given.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.ui.actions.OrganizeImportsAction;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

/** 
* Quick assist proposal that organizes imports.
*/
public class OrganizeImportsProposal extends QuickAssistProposal
{
	//--------------------------------------------------------------------------
	//
	//  Constructor
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param offset
	 */
	public OrganizeImportsProposal(ITextViewer viewer, int offset)
	{
		// Only the label and the detail text are set; the viewer and offset are stored by the base
		// class but not used by apply.
		super(viewer, offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.OrganizeImports")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.OrganizeImportsInfo")); //$NON-NLS-1$
	}	

	//--------------------------------------------------------------------------
	//
	//  Properties
	//
	//--------------------------------------------------------------------------
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("correctionChange"); //$NON-NLS-1$
	}
	
	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------	
	
	public void apply(ITextViewer viewer, int offset)
	{
		// The action is built with no arguments, so it does not receive this proposal's viewer or
		// document.
		new OrganizeImportsAction().run();
	}	

}
