/*
 * Find/replace target that wraps another target and moves the document's partitioners out of the
 * way during replace-all. Base IFindReplaceTarget calls go straight through; extension calls go
 * through only when the wrapped target implements that extension, and otherwise do nothing or
 * return null, false or 0. setReplaceAllMode(true) removes all partitioners from fDocument into
 * fRememberedPartitioners, and setReplaceAllMode(false) adds them back, so the calls are expected
 * in that on-then-off order.
 */
package com.adobe.flexide.editorcore.editor;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;

public class FlexFindReplaceTarget 
    implements IFindReplaceTarget,
               IFindReplaceTargetExtension,
               IFindReplaceTargetExtension2,
               IFindReplaceTargetExtension3 {
    
    /**
     * The wrapped target that does the actual finding and replacing.
     */
    private IFindReplaceTarget fTarget;
    /**
     * Partitioners removed for replace-all, in the map form TextUtilities returns; null until
     * replace-all mode is first entered.
     */
    private Map fRememberedPartitioners;
    /**
     * The document whose partitioners are removed and restored around replace-all.
     */
    private IDocument fDocument;
    
    public FlexFindReplaceTarget(IFindReplaceTarget target, IDocument doc) {
        fTarget = target;
        fDocument = doc;
    }
    
    
    public boolean canPerformFind() {
        return fTarget.canPerformFind();
    }

    public int findAndSelect(int widgetOffset, String findString, 
            boolean searchForward, boolean caseSensitive, 
            boolean wholeWord) {
        return fTarget.findAndSelect(widgetOffset, findString, searchForward, 
                caseSensitive, wholeWord);
    }

    public Point getSelection() {
        return fTarget.getSelection();
    }

    public String getSelectionText() {
        return fTarget.getSelectionText();
    }

    public boolean isEditable() {
        return fTarget.isEditable();
    }

    public void replaceSelection(String text) {
        fTarget.replaceSelection(text);
    }

    public void beginSession() {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            ((IFindReplaceTargetExtension)fTarget).beginSession();
        }
    }

    public void endSession() {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            ((IFindReplaceTargetExtension)fTarget).endSession();    
        }
    }

    public IRegion getScope() {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            return ((IFindReplaceTargetExtension)fTarget).getScope();
        }
        return null;    
    }

    public void setScope(IRegion scope) {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            ((IFindReplaceTargetExtension)fTarget).setScope(scope);
        }
    }

    public Point getLineSelection() {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            return ((IFindReplaceTargetExtension)fTarget).getLineSelection();
        }
        
        return null;
    }

    public void setSelection(int offset, int length) {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            ((IFindReplaceTargetExtension)fTarget).setSelection(offset, length);    
        }
    }

    public void setScopeHighlightColor(Color color) {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            ((IFindReplaceTargetExtension)fTarget).setScopeHighlightColor(color);
        }
    }

    /**
     * Partitioners are removed before the wrapped target enters replace-all mode and restored
     * before it leaves it; when the target lacks the extension, neither the partitioners nor the
     * target are touched.
     */
    public void setReplaceAllMode(boolean replaceAll) {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            if (replaceAll) {
                fRememberedPartitioners = TextUtilities.removeDocumentPartitioners(fDocument);
            } else if (fRememberedPartitioners != null)
                TextUtilities.addDocumentPartitioners(fDocument, fRememberedPartitioners);
            ((IFindReplaceTargetExtension)fTarget).setReplaceAllMode(replaceAll);
        }
    }

    /**
     * Returns false when the wrapped target lacks the second extension.
     */
    public boolean validateTargetState() {
        if (fTarget instanceof IFindReplaceTargetExtension2) {
            return ((IFindReplaceTargetExtension2)fTarget).validateTargetState();
        }
        return false;
    }

    /**
     * Regex-capable search; without the third extension it returns 0 and does not fall back to the
     * five-argument findAndSelect.
     */
    public int findAndSelect(int offset, String findString, 
            boolean searchForward, boolean caseSensitive, 
            boolean wholeWord, boolean regExSearch) {
        if (fTarget instanceof IFindReplaceTargetExtension3) {
            return ((IFindReplaceTargetExtension3)fTarget).findAndSelect(
                    offset, findString, searchForward, 
                    caseSensitive, wholeWord, regExSearch);
        }
        return 0;
    }

    /**
     * Without the third extension the replacement is not performed at all.
     */
    public void replaceSelection(String text, boolean regExReplace) {
        if (fTarget instanceof IFindReplaceTargetExtension3) {
            ((IFindReplaceTargetExtension3)fTarget).replaceSelection(text, regExReplace);
        }
    }
}
