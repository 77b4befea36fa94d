/*
 * Quick assist proposal that generates a getter and setter by handing the viewer's document and
 * offset to SimpleGenerateGetterSetterAction and running it.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.SimpleGenerateGetterSetterAction;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

/** 
* Quick assist proposal for generating a getter and setter for a field.
* 
*/
public class GetterSetterProposal extends QuickAssistProposal
{
	//--------------------------------------------------------------------------
	//
	//  Constructor
	//
	//--------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param offset
	 * @param variableName 
	 */
	public GetterSetterProposal(ITextViewer viewer, int offset, String variableName)
	{
		super(viewer, offset);
		// The variable name is only used to fill in the display label; the action finds the field
		// again from the offset.
		setDisplayString(QuickAssistMessages.getString("QuickAssist.GenerateGetterSetter", variableName)); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.GenerateGetterSetterInfo")); //$NON-NLS-1$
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
		// The document is cast to IFlexDocument, so this proposal only works in viewers whose
		// document implements it. The offset passed in, not the one stored in the base class,
		// tells the action where the field is.
		SimpleGenerateGetterSetterAction getterSetterAction = new SimpleGenerateGetterSetterAction((IFlexDocument)viewer.getDocument(), offset);
		getterSetterAction.run();
	}
}
