/*
 * Ruler action delegate that, for a problem marker with a quick fix, selects the marked text and
 * runs editor operation 1001 instead of the default ruler action. update first disables the
 * action, then scans the current markers. The first marker of type project problem that the
 * ActionScriptQuickFixProcessor can resolve sets fHasQuickFix and enables the action. run reads
 * that flag, so it depends on update having been called for the current click; without the flag it
 * falls back to the superclass behaviour.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixProcessor;
import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.editors.common.editor.FlexSelectionAnnotationDelegate;
import com.adobe.flexbuilder.editors.common.editor.Messages;
import com.adobe.flexbuilder.editors.common.quickfix.FlexQuickFixCompletionProcessor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActionScriptAnnotationSelectionDelegate extends FlexSelectionAnnotationDelegate
{

    private boolean fHasQuickFix;
    protected FlexQuickFixCompletionProcessor fProcessor;
    /**
     * Holds the ITextOperationTarget class after run first loads it by name, so later runs skip
     * the lookup.
     */
    static Class iTextOperationTargetClass;

    public ActionScriptAnnotationSelectionDelegate(ITextEditor editor, IVerticalRulerInfo ruler)
    {
        // "QuickFixProposal." is the key prefix for this action's texts in the shared message
        // bundle; update passes the same prefix again.
        super(Messages.getResourceBundle(), "QuickFixProposal.", editor, ruler);
        fHasQuickFix = false;
        setEnabled(false);
    }

    public void update()
    {
        super.update();
        // With no quick fix providers registered, fHasQuickFix keeps its earlier value, which is
        // false from the constructor unless an earlier update set it.
        if(hasIQuickFixProviders())
        {
            IMarker markerArr[] = getCurrentMarker();
            fHasQuickFix = false;
            setEnabled(false);
            for(int currMarkerCount = 0; currMarkerCount < markerArr.length; currMarkerCount++)
                try
                {
                    // The marker must be non-null, of the project problem type and resolvable; a
                    // CoreException from getType is swallowed, so that marker is skipped and the
                    // scan continues.
                    if(markerArr[currMarkerCount] != null && markerArr[currMarkerCount].getType().equals("com.adobe.flexbuilder.project.problem") && hasResolutions(markerArr[currMarkerCount]))
                    {
                        fHasQuickFix = true;
                        initialize(fBundle, "QuickFixProposal.");
                        setEnabled(true);
                        // Stops at the first marker that qualifies; later markers are not checked.
                        return;
                    }
                }
                catch(CoreException coreexception) { }

        }
    }

    public void run()
    {
        if(fHasQuickFix)
        {
            ITextEditor textEditor = fEditor;
            Class targetClass = iTextOperationTargetClass;
            if(targetClass == null)
                try
                {
                    targetClass = Class.forName("org.eclipse.jface.text.ITextOperationTarget");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
            iTextOperationTargetClass = targetClass;
            ITextOperationTarget target = (ITextOperationTarget)textEditor.getAdapter(targetClass);
            // fPosition is selected first so that the operation acts on the annotated range rather
            // than on the old caret position.
            if(target != null && target.canDoOperation(1001))
            {
                fEditor.selectAndReveal(fPosition.getOffset(), fPosition.getLength());
                target.doOperation(1001);
            }
        } else
        {
            super.run();
        }
    }

    protected boolean hasIQuickFixProviders()
    {
        if(ActionScriptQuickFixRegistry.getInstance().getProviders().length > 0)
            return true;
        return false;
    }

    protected boolean hasResolutions(IMarker marker)
    {
        // The processor is created on first use and reused for every later marker and update.
        if(fProcessor == null)
            fProcessor = new ActionScriptQuickFixProcessor();
        return fProcessor.hasResolutions(marker);
    }
}
