/*
 * Editor base that pushes the text selection to the design model. After the part control is built,
 * key-up and mouse-up events on the text widget call sendSelectionChanged, which wraps the
 * viewer's selected range in a TextSelection, sends it through DesignModelPlugin for this editor's
 * design model, and then passes the same event to fireSelectionChanged, which is empty here.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractModelAwareEditor extends AbstractFlexEditor implements IModelAwareEditor {
    public AbstractModelAwareEditor() {
        super();
    }
    
    /**
     * Always true here; a subclass returning false turns sendSelectionChanged into a no-op.
     */
    protected boolean hasModel(){return true;}
    
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);

        // One listener serves both event types, so the selection is sent after the key or button
        // is released, once the caret has moved.
        Listener l = new Listener() {
            public void handleEvent(Event e){
                switch (e.type) {
                case SWT.KeyUp:case SWT.MouseUp:
                    sendSelectionChanged();
                    break;
                }
            }};
        
        // Without a text widget no listeners are attached and selection changes are never sent.
        if (getSourceViewer().getTextWidget() != null) {            
            getSourceViewer().getTextWidget().addListener(SWT.MouseUp, l);
            getSourceViewer().getTextWidget().addListener(SWT.KeyUp, l);
        }
    }

    /**
     * Empty, so this class notifies no selection listeners itself; sendSelectionChanged calls it
     * after the design model has the event.
     */
    protected void fireSelectionChanged(SelectionChangedEvent e) {
    }
    
    
    protected void sendSelectionChanged() {
        if (hasModel()) {
            // p.x is the offset and p.y the length, so a caret at offset 40 with nothing selected
            // gives a TextSelection of offset 40 and length 0.
            Point p = getSourceViewer().getSelectedRange();
            TextSelection selection = new TextSelection(getSourceViewer().getDocument(), p.x, p.y);
            try {
                IDesignModel model = getDesignModel();
                if (model != null) {
                    SelectionChangedEvent e = new SelectionChangedEvent(model.getSelectionProvider(), selection);
                    DesignModelPlugin.getDefault().selectionEvent(model, e);
                    fireSelectionChanged(e);
                }
            } catch (Exception ex) {
                // Any failure while getting the model or sending the event is logged and does not
                // reach the SWT listener.
                EditorCore.log("Error getting model", ex); //$NON-NLS-1$
            }
        }
    }

    public void doSanityCheck() {
        // Sanity checks the state of the editor's current input.
        safelySanityCheckState(getEditorInput());
    }
}
