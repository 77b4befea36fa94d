/*
 * Keeps the MXML outline in step with the code-and-design editor's page switches. Entering the
 * design page disables the show-class and show-MXML actions, disconnects the ActionScript updater
 * and forces mode 1 after saving the current mode. Leaving it restores the saved mode, re-enables
 * both actions and reconnects the updater.
 */
package com.adobe.flexbuilder.mxml.editor.ui.outliner;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.IMultiPageListener;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.ui.outliner.MXMLCoreOutliner;

public class MXMLOutliner extends MXMLCoreOutliner implements IMultiPageListener
{
    public MXMLOutliner(IFlexEditor editor)
    {
        super(editor);
    }
	
	@Override
	public void pageAboutToChange(CodeAndDesignEditor inEditor, int inNewPage) {}

	@Override
	public void pageChanged(CodeAndDesignEditor editor, int inNewPage) {
		
		if (inNewPage == CodeAndDesignEditor.page_Design)
		{
			// disableButtons in Design mode
			if (fShowClassAction == null)
				createShowClassAction();
			fShowClassAction.setEnabled(false);

			if (fShowMXMLAction == null)
				createShowMXMLAction();
			fShowMXMLAction.setEnabled(false);
			
			fASUpdater.disconnect(fEditor);
            // Saved here and read back by switchMode on the next non-design page.
            fRememberedMode = fMode;
			switchMode(1); // outline mode
		}
		else
		{
			switchMode(fRememberedMode);
			
			if (fShowClassAction == null)
				createShowClassAction();
			fShowClassAction.setEnabled(true);

			if (fShowMXMLAction == null)
				createShowMXMLAction();
			fShowMXMLAction.setEnabled(true);
			
            fASUpdater.connect(fEditor);
		}
		// Runs on both branches, after the mode switch.
		refreshContent();
	}

	@Override
	public void designViewReady(CodeAndDesignEditor inEditor)
	{
	}

	@Override
	public void editorAboutToDispose(CodeAndDesignEditor inEditor)
	{
	}

}
