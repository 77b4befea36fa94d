package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.css.core.ui.hyperlink.CSSScriptDefinition;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

/**
 * This class is the go-to-definition action on a word in the code. It is responsible for retrieving the correct
 * ASDefinition object for a given input word and then asking the definition object to open itself up in the editor.
 */
public class GotoDefinitionAction extends Action {

    /**
     * Default constructor
     */
    public GotoDefinitionAction() {
        super();
        setText(Messages.getString("GotoDefinitionAction.Name")); //$NON-NLS-1$
    }

    /**
     * Find the ASDefinition object that matches the word that caret is on and have it open itself up for editing.
     * Falls back to the CSS script definition when no ASDefinition is found.
     */
    public void run() {
		// The ActionScript lookup is tried first; the CSS script lookup is used only when it finds
		// nothing.
		ASDefinition def = LookupManager.Instance()
				.getDefinition(
						EditorUtility.getActiveDocument(),
						EditorUtility.getActiveEditor()
								.getInsertionPointOffset());
		if (def != null) {
			LookupManager.openDefinitionInEditor(def);
		} 
		else {
			// Both lookups use the same active document and caret offset.
			CSSScriptDefinition asDefinition = CSSScriptDefinition.getASDefinition(EditorUtility.getActiveDocument(),
					EditorUtility.getActiveEditor().getInsertionPointOffset());
			
			// When neither lookup finds a definition, the action does nothing.
			if (asDefinition != null) {
				asDefinition.openInEditor();
			}
		}
    }

    /**
     * Execute the action with an event.
     * 
     * @see Action#runWithEvent(Event)
     */
    public void runWithEvent(Event event) {
        run();
    }

}
