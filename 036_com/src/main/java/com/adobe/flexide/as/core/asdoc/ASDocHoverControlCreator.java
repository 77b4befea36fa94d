/*
 * Builds the toolbar-equipped ASDoc control that replaces a hover. Each control gets its own
 * ASDocToolBarManager holding back, forward and open-declaration actions, and the control connects
 * those actions to its browser. The control also receives the input factory if one was set here;
 * otherwise it keeps the default factory it installs itself.
 */
package com.adobe.flexide.as.core.asdoc;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ASDocHoverControlCreator extends AbstractReusableInformationControlCreator {

    private IHTMLInputFactory fFactory;
    
    public class ASDocToolBarManager extends ToolBarManager {
        
        private ASDocBrowser.BackAction fBackAction;
        private ASDocBrowser.ForwardAction fForwardAction;
        private ASDocBrowser.OpenDeclarationAction fOpenDeclarationAction;
        
        /**
         * Back and forward start disabled and are enabled only by history callbacks after connect.
         * Open declaration starts enabled.
         */
        public ASDocToolBarManager() {
            super(SWT.FLAT);
            fBackAction = ASDocBrowser.createBackAction();
            fBackAction.setEnabled(false);
            add(fBackAction);
            fForwardAction = ASDocBrowser.createForwardAction();
            fForwardAction.setEnabled(false);
            add(fForwardAction);
            fOpenDeclarationAction = ASDocBrowser.createDeclarationAction();
            add(fOpenDeclarationAction);
        }
        
        /**
         * Must be called before any action runs, because each action reaches the browser only
         * through the reference stored here.
         */
        public void connect(ASDocBrowser asDocControl) {
            fBackAction.connect(asDocControl);
            fForwardAction.connect(asDocControl);
            fOpenDeclarationAction.connect(asDocControl);
        }
        
        /**
         * The actions unregister from the browser history before the toolbar itself is disposed.
         */
        @Override
        public void dispose() {
            fBackAction.dispose();
            fForwardAction.dispose();
            fOpenDeclarationAction.dispose();
            super.dispose();
        }
    }

    public void setIHTMLInputFactory (IHTMLInputFactory factory) {
        fFactory = factory;
    }
    
    @Override
    protected IInformationControl doCreateInformationControl(Shell parent) {    
        ASDocInformationControl.isAvailable(parent);
        ASDocInformationControl  control = new ASDocInformationControl(parent, new ASDocToolBarManager());
        if (fFactory != null) {
            control.setIHTMLInputFactory(fFactory);
        }
        
        return control;
    }
}
