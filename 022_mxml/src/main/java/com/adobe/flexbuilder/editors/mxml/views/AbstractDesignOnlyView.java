/*
 * Shows a design-only panel that is live only while an MXML editor is on its design page. A
 * StackLayout holds a message label and a subclass-supplied viewer, and setState picks which one
 * is on top. An activation listener hands each newly active MXML editor to an inner
 * EditorListener. That listener moves its multi-page registration to the new editor and maps page
 * changes to states. When no MXML editor is active, or the code page is showing, the label
 * explains why the panel is disabled.
 */
package com.adobe.flexbuilder.editors.mxml.views;

import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.common.editor.IMultiPageListener;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.views.components.Messages;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractDesignOnlyView extends ViewPart
{    
    private StackLayout        mvViewStack;
    private Label              myStateLabel;
    private Composite  myParentComposite;    
    private Viewer             myChildViewer;
    
    private MXMLEditorActivationListener myEditorActivationListener;
    private EditorListener myEditorListener;
    
    protected static final int STATE_DESIGN_VIEW = 0;
    protected static final int STATE_CODE_VIEW = 1;
    protected static final int STATE_NON_MXML_EDITOR = 2;
    
    /**
     * attachToEditor is the one place that swaps the tracked editor. It unregisters from the
     * previous editor first, so the view never stays registered with two editors.
     */
    private class EditorListener implements IMultiPageListener
    {
        private MXMLEditor myEditor;
    
        EditorListener()
        {
            // On construction the listener binds to whatever editor is already active; a non-MXML
            // editor counts as none and shows the non-MXML message.
            IEditorPart activePart = getSite().getPage().getActiveEditor();
            MXMLEditor activeEditor = (activePart instanceof MXMLEditor) ? (MXMLEditor) activePart : null;
            attachToEditor(activeEditor);          
        }
        
        public void dispose()
        {
            attachToEditor(null);          
        }
        
        public void attachToEditor(MXMLEditor editor)
        {
            if (myEditor != null)
                myEditor.removeMultiPageListener(this);
                
            myEditor = editor;
            
            if (myEditor == null)
            {
                setState(STATE_NON_MXML_EDITOR);
            }
            else
            {
                myEditor.addMultiPageListener(this);
                // control could be newly created; make sure the state is set properly
                pageChanged(editor, editor.getActivePage());
            }
        }
        
        public void pageAboutToChange(CodeAndDesignEditor inEditor, int inNewPage)
        {
        }

        public void pageChanged(CodeAndDesignEditor inEditor, int inNewPage)
        {
            // Only the design page shows the viewer; any other page index, such as the code page,
            // shows the disabled-in-code label.
            setState((inNewPage == CodeAndDesignEditor.page_Design) ?
                STATE_DESIGN_VIEW :
                STATE_CODE_VIEW);
        }

        public void editorAboutToDispose(CodeAndDesignEditor inEditor)
        {
        }
        
        public void designViewReady(CodeAndDesignEditor inEditor)
        {
        }
    }

    protected abstract Viewer createViewer(Composite parent);
    
    public void createPartControl(Composite parent)
    {
    	// Don't setup listeners if we have expired
    	if (ASNBridge.getDefault().isFlexBuilderExpired())
    		return;
    	
        // The parent, stack, label and viewer must all exist before the EditorListener is built,
        // because its constructor calls setState immediately.
        myParentComposite = parent;
        
        mvViewStack = new StackLayout();
        parent.setLayout(mvViewStack);
        myStateLabel = new Label(parent, SWT.LEFT | SWT.WRAP);        
        myChildViewer = createViewer(parent);
        
        myEditorActivationListener = new MXMLEditorActivationListener(getSite().getPage())
        {
            public void notifyEditorActivated(MXMLEditor editor)
            {
                // The null check covers activations reported before myEditorListener is assigned
                // at the end of createPartControl.
                if (myEditorListener != null)   
                    myEditorListener.attachToEditor(editor);
            }
        };
        
        myEditorListener = new EditorListener();
    }
    
    public void dispose()
    {
        // The null checks let dispose run after the early return for an expired install, when
        // neither listener was created.
        if (myEditorActivationListener != null)
        {
            myEditorActivationListener.dispose();
            myEditorActivationListener = null;
        }
        
        if (myEditorListener != null)
        {
            myEditorListener.dispose();
            myEditorListener = null;
        }
    }
    
    protected void setState(int state)
    {
        // Once the parent is disposed, state changes are ignored so listener callbacks never touch
        // disposed widgets.
        if (myParentComposite.isDisposed())
        {
        	return;
        }
        
        switch (state)
        {
            case STATE_DESIGN_VIEW:
                showView(myChildViewer.getControl());
                break;
            case STATE_CODE_VIEW:
                myStateLabel.setText(Messages.getString("ComponentsView.PanelDisabledInCodeView"));
                showView(myStateLabel);
                break;
            case STATE_NON_MXML_EDITOR:
                myStateLabel.setText(Messages.getString("ComponentsView.PanelDisabledInNonMXMLEditor"));
                showView(myStateLabel);
                break;
            default:
                assert(false);
                break;
        }   
    }
    
    private void showView(Control control)
    {
        // Changing topControl alone does not redraw; layout() on the parent makes the chosen
        // control visible.
        mvViewStack.topControl = control;
        myParentComposite.layout();
    }
}
