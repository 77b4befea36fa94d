/*
 * Action delegate that switches the design view on and off through the "enableDV" preference of
 * the editor core. selectionChanged keeps the action's checked state in step with that preference,
 * and run enables or disables design view according to the current checked state.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.css.editor.design.CSSDesignEditor;
import com.adobe.flexbuilder.designview.DesignAssets;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DVActivationController implements IWorkbenchWindowActionDelegate {

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		if (!action.isChecked())
			disbaleDesignView();
		else
			enableDesignView();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (FlexBuilderEditorCore.getDefault().getPreferenceStore().getBoolean(
				"enableDV"))
			action.setChecked(true);
		else
			action.setChecked(false);
	}

	private void enableDesignView() {
		// The preference is written before the editor is looked up, so the setting persists even
		// when no code-and-design editor is active.
		FlexBuilderEditorCore.getDefault().getPreferenceStore().setValue(
				"enableDV", true);
		CodeAndDesignEditor editor = getCodeAndDesignEditor();
		if (editor != null) {
			try {
				editor.enableDesignMode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Besides switching the active editor's mode, this disposes every open MXML and CSS design
	 * editor, resets design-mode problems and clears cached asset details. Exceptions from the
	 * active editor are only printed and do not stop this cleanup.
	 */
	private void disbaleDesignView() {	
		FlexBuilderEditorCore.getDefault().getPreferenceStore().setValue(
				"enableDV", false);
		CodeAndDesignEditor editor = getCodeAndDesignEditor();
		if (editor != null) {
			try {
				editor.disbleDesignMode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MXMLDesignEditor.disposeAllDesignEditors();
		CSSDesignEditor.disposeAllDesignEditors();
		handleDesignModeProblems();
		clearAssetDetails();
		clearDesignViewRelatedProblemsFromProblemsView();
	}


	private void clearDesignViewRelatedProblemsFromProblemsView() {
	}
	
	private void clearAssetDetails(){
		DesignAssets.clearAllAssetDetails();
	}
	
	/**
	 * Resets all problems reported by the design mode error handler
	 */
	private void handleDesignModeProblems() {
		IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
				.getDesignModeErrorHandler();
		// The handler lookup may return null, in which case nothing is reset.
		if (null != designModeErrorHandler)
			designModeErrorHandler.resetAll();
	}

	private CodeAndDesignEditor getCodeAndDesignEditor() {
		// Returns null when the active editor is not a CodeAndDesignEditor, and both the enable
		// and disable paths then skip the mode switch.
		IFlexEditor editor = EditorUtility.getActiveEditor();
		if (editor instanceof CodeAndDesignEditor) {
			return (CodeAndDesignEditor) editor;
		}
		return null;
	}
}
