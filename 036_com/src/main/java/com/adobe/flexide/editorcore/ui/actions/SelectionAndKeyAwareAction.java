/*
 * Extends selection-driven enabling with keyboard events by registering the action as a key
 * listener on the editor's styled text widget when it is installed.
 */
package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public abstract class SelectionAndKeyAwareAction extends SelectionAwareAction implements KeyListener
{
    @Override
    public abstract void handleSelectionChanged(ISelection selection);
    
    @Override
    public abstract void keyPressed(KeyEvent e);

    @Override
    public abstract void keyReleased(KeyEvent e);

    @Override
    public void install(AbstractFlexEditor editor) {
        super.install(editor);
        // Must come after super.install, which is what assigns fEditor.
        fEditor.getStyledText().addKeyListener(this);
    }
}
