package com.adobe.flexbuilder.mxml.editor.views.appearance.undo;

import com.adobe.flexbuilder.editorcore.ui.pi.EditorActions;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;

/**
 * Special document actions for the appearance view - it links in matching operations to intercept undo and redo
 * requests.
 */
public class AppearanceViewEditorActions extends EditorActions
{
    public AppearanceViewEditorActions(IActionBars bars)
    {
        super(bars);
    }

    /**
     * Only undo and redo aimed at a FlexSourceViewer go through the shared operation history;
     * every other operation takes the inherited path.
     */
    @Override
    protected void doDocumentOperation(int op)
    {
        IStatus status = null;

        ITextOperationTarget operationTarget = getDocumentOperationTarget(op);
        if (!((op == ITextOperationTarget.UNDO || op == ITextOperationTarget.REDO)
                && operationTarget instanceof FlexSourceViewer))
        {
            super.doDocumentOperation(op);
        }
        else
        {
            try
            {
                IFlexEditor editor = EditorUtility.getActiveEditor();
                // The undo context wraps the viewer's undo manager, so only operations registered
                // under that manager are undone or redone here.
                IUndoContext context = new ObjectUndoContext(((FlexSourceViewer) operationTarget).getUndoManager());
                // The matching history is captured before undo or redo runs, so the last entry is still the
                // operation just attempted when it must be discarded below.
                IUndoableOperation[] undoHistory = op == ITextOperationTarget.UNDO
                        ? OperationHistoryFactory.getOperationHistory().getUndoHistory(context)
                        : OperationHistoryFactory.getOperationHistory().getRedoHistory(context);

                if (op == ITextOperationTarget.UNDO)
                    status = OperationHistoryFactory.getOperationHistory().undo(context, null, editor);
                else
                    status = OperationHistoryFactory.getOperationHistory().redo(context, null, editor);

                // Not sure if I need to the below. It seems like it could be problematic if undo fails for whatever
                // reason, but then again, as soon as we exit this scope, I think the undo manager removes its hold on
                // the operation.
                if (status.equals(IOperationHistory.OPERATION_INVALID_STATUS) && undoHistory.length > 0)
                {
                    // abort undo
                    IUndoableOperation undoableOp = undoHistory[undoHistory.length - 1];
                    // Replacing an operation with an empty array removes it from the history; this
                    // runs only for an invalid status and a non-empty captured history.
                    OperationHistoryFactory.getOperationHistory().replaceOperation(undoableOp,
                            new IUndoableOperation[0]);
                }
            }
            catch (ExecutionException e)
            {
                GlobalLog.log(e.getMessage(), e);
            }
            finally
            {
                // Runs even after a failure so the enabled state of undo and redo always matches
                // the history.
                updateDocumentActions();
            }
        }
    }
}
