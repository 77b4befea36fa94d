/*
 * A CSS source editor that runs either on its own or nested inside a parent editor part passed to
 * the second constructor. When nested, closing is redirected to the parent and done later on the
 * UI thread. createActions registers and installs the toggle-comment, auto-indent and
 * go-to-definition actions, and dispose uninstalls the toggle-comment one. getAdapter answers
 * undo-context requests from this editor's undo manager.
 */
package com.adobe.flexbuilder.css.editor;

import com.adobe.flexbuilder.css.editor.code.ui.actions.CSSGotoDefinitionAction;
import com.adobe.flexbuilder.css.editor.code.ui.actions.ToggleCSSCommentAction;
import com.adobe.flexbuilder.css.editor.ui.actions.CSSAutoIndentAction;
import com.adobe.flexide.css.core.code.CSSCoreEditor;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CSSCodeEditor extends CSSCoreEditor {

    /**
     * Parent editor to close instead of this one; null when built with the no-argument
     * constructor, which makes close fall through to the inherited behaviour.
     */
    private IEditorPart fEditorPart;
    private ToggleCSSCommentAction fToggleCSSCommentAction;
    private CSSAutoIndentAction fAutoIndentAction;
    private CSSGotoDefinitionAction fGotoDefinitionAction;

    public CSSCodeEditor() {
        super();
    }

    public CSSCodeEditor(IEditorPart inParentEditor) {
        super();
        fEditorPart = inParentEditor;
    }

    protected FlexSourceViewerConfiguration createSourceViewerConfig() {
        return new CSSSourceViewerConfig(getGraphicsManager());
    }

    public void close(final boolean save) {
        if (fEditorPart == null) {
            super.close(save);
        } else {
            // Sanity checking is switched off before the deferred close, so it does not run while
            // the close is pending.
            enableSanityChecking(false);
            
            final boolean saveMe = save;
            final Display display= PlatformUI.getWorkbench().getDisplay();
            // The close is queued with asyncExec rather than done inline; at run time it proceeds
            // only if the source viewer still exists, and it closes the parent part, which takes
            // this nested editor with it.
            display.asyncExec(new Runnable() {
                public void run() {
                    if (getSourceViewer() != null)
                        getSite().getPage().closeEditor(fEditorPart, saveMe);
                }
            });
        }

    }

    public String[] getShowInTargetIds()
    {
        // Show In offers just this one target view id.
        String flexPackageExplorerID = "com.adobe.flexbuilder.packageexplorer"; //$NON-NLS-1$
        String[] ids = {flexPackageExplorerID};
        
        return ids;
    }
    
    protected void createActions() {
        super.createActions();
        
        IAction action;
    
        // line comment
        fToggleCSSCommentAction= new ToggleCSSCommentAction();
        fToggleCSSCommentAction.setActionDefinitionId("com.adobe.flexbuilder.css.editor.toggle.comment.action");
        // The toggle-comment action is registered under the same string as its command definition
        // id, unlike the two actions below, whose setAction keys differ from their definition ids.
        setAction("com.adobe.flexbuilder.css.editor.toggle.comment.action", fToggleCSSCommentAction);
        fToggleCSSCommentAction.install(this);
        
        // register an auto-indent action.
        action = new CSSAutoIndentAction();
        fAutoIndentAction = (CSSAutoIndentAction) action;
        
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.autoindent");
        setAction("com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction", action);
        
        fAutoIndentAction.install(this);
        // Auto-indent is explicitly enabled after install; the other two actions are left with
        // whatever enablement install gives them.
        fAutoIndentAction.setEnabled(true);

        action = new CSSGotoDefinitionAction();
        fGotoDefinitionAction = (CSSGotoDefinitionAction) action;
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.go.to.definition");
        setAction("com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction", action);
        fGotoDefinitionAction.install(this);
    }
    
    public void dispose(){
        // Only the toggle-comment action is uninstalled here, before the inherited dispose runs.
        if (fToggleCSSCommentAction != null) {
            fToggleCSSCommentAction.uninstall();
        }

        super.dispose();
    }
    
	public Object getAdapter(Class adapter) {
	    // Each request builds a new ObjectUndoContext wrapping the same undo manager; other
	    // adapter types go to the superclass.
	    if(adapter.equals(IUndoContext.class))
            return new ObjectUndoContext(getUndoManager());
		return super.getAdapter(adapter);
	}
}
