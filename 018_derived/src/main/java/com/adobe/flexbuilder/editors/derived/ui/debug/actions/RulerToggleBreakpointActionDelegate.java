package com.adobe.flexbuilder.editors.derived.ui.debug.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Ruler action delegate of the "Toggle Breakpoint" entry: it creates the toggle action of
 * the active text editor through {@link #createToggleAction} and disposes of it through
 * {@link #disposeAction()} when the editor changes.
 */
public abstract class RulerToggleBreakpointActionDelegate extends AbstractRulerActionDelegate
{
	/** the toggle action of the current editor */
	protected IAction fDelegate;

	@Override
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
	{
		// The document is the one the editor's document provider holds for its current input.
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// fDelegate keeps the action so that setActiveEditor can dispose of it before another
		// editor takes over.
		fDelegate = createToggleAction(editor, document, rulerInfo);
		return fDelegate;
	}

	@Override
	public void setActiveEditor(IAction callerAction, IEditorPart targetEditor)
	{
		if (fDelegate != null)
		{
			// Dispose first: super.setActiveEditor may create the new editor's action through
			// createAction, which overwrites fDelegate.
			disposeAction();
			fDelegate = null;
		}
		super.setActiveEditor(callerAction, targetEditor);
	}

	/**
	 * Creates the action that toggles a breakpoint on the ruler line.
	 */
	protected abstract Action createToggleAction(IWorkbenchPart editorPart, IDocument document,
			IVerticalRulerInfo rulerInfo);

	/**
	 * Disposes of the current toggle action ({@link #fDelegate}).
	 */
	protected abstract void disposeAction();
}
