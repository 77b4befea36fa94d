/*
 * Code hint that, when applied, runs a skin-generation action against the active MXML editor's
 * code editor. It does not insert its text directly. The mode the action runs in depends on
 * whether the hint's display string matches the localized generate-skin label.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.ui.actions.GenerateSkinAction;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

public class MXMLSkinClassCompletionProposal extends MXMLCompletionProposal
{
	private boolean isCopyOfProposal = false;
	
	@Override
	public Image getImage() {
		return FlexImageDatabase.get("skin"); //$NON-NLS-1$
	}
	
//Constructor
	public MXMLSkinClassCompletionProposal(MXMLVersion version, String displayString, String replacementString,
		HintClassification hintClass, HintType hintType) 
	{
		super(version, displayString, replacementString, hintClass, hintType);
		
		// The comparison is against the localized label, so this flag is true only when the
		// display string equals that label exactly in the current locale.
		if (displayString.equals(com.adobe.flexbuilder.mxml.editor.design.Messages.getString("CodeHintAction.GenerateSkinAction"))) //$NON-NLS-1$
		{
			isCopyOfProposal = true;
		}
	}

	public void apply(IDocument document)
	{
		IFlexEditor flexEditor = EditorUtility.getActiveEditor();
		
		// If the active editor is not an MXML editor, or it has no code editor, applying the hint
		// does nothing.
		if(flexEditor instanceof MXMLEditor)
		{
			MXMLEditor mxmlEditor = (MXMLEditor)flexEditor;
			if(mxmlEditor.getCodeEditor() != null)
			{
				if (isCopyOfProposal)
				{
					// The constructor flag is the only difference between the two branches: true
					// for the generate-skin hint, false for any other hint.
					GenerateSkinAction m_generateSkinAction = new GenerateSkinAction(true);
					m_generateSkinAction.installCodeAction(mxmlEditor.getCodeEditor());
					m_generateSkinAction.run();
				}
				else
				{
					GenerateSkinAction m_generaAction = new GenerateSkinAction(false);
					m_generaAction.installCodeAction(mxmlEditor.getCodeEditor());
					m_generaAction.run();
				}

			}
       	} 
	}
}
