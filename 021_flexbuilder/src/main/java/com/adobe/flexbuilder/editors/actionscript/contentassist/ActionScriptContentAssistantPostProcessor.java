package com.adobe.flexbuilder.editors.actionscript.contentassist;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexide.editorcore.contentassist.IFlexContentAssistantPostProcessListener;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Does specific editor processing on proposal post-processing specific to
 * ActionScript files.  This is currently used for handling adding imports
 * after an existing hint has been accepted.
 *
 */
public class ActionScriptContentAssistantPostProcessor implements IFlexContentAssistantPostProcessListener
{
	/*
	 * @see IFlexContentAssistantPostProcessListener
	 */
	public void postProcess(ICompletionProposal proposal)
	{
		// This uses the active editor's insertion point as the cursor. If apply already added the
		// import, the cleared flag makes this a no-op.
		if (proposal instanceof ActionScriptCompletionProposal)
		{
			((ActionScriptCompletionProposal)proposal).applyImport(EditorUtility.getActiveEditor().getInsertionPointOffset(), EditorUtility.getActiveDocument());
		}
	}
}
