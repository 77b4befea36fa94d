/*
 * Produces ASDocInformationControl instances for two uses. The code assist control has a fixed
 * status message and a resizable flag chosen by the caller. The hover control's status message
 * names the key currently bound to Show Information, and the hover creator also carries a
 * replacing creator: an ASDocHoverControlCreator with a full ASDocInputFactory. Each created
 * control hands out that replacing creator when it is replaced by its toolbar-equipped form.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * Creates the ASDoc information controls, with a status message
 * and an optionally resizable content.
 */
public class ASDocControlCreator extends AbstractReusableInformationControlCreator {

    /**
     * Creates the control for the assist.
     */
    public static IInformationControlCreator createAssistControl(boolean isResizable) {
        return new ASDocControlCreator(Messages.getString("ASDocControlCreator.TabMessage"), isResizable); //$NON-NLS-1$
    }
    
    /**
     * Creates the control for the hover.
     */
    public static IInformationControlCreator createHoverControlControl() {

        // key stays null when the binding service is unavailable or no binding is active; the
        // status text is then the empty string.
        String key = null;
        
        Object service = ASCorePlugin.getDefault().getWorkbench().getService(IBindingService.class);
    
        if (service instanceof IBindingService) {
            IBindingService bindingService = (IBindingService)service;
            TriggerSequence trigger = bindingService.getBestActiveBindingFor(ITextEditorActionDefinitionIds.SHOW_INFORMATION);
            if (trigger != null) {
                key = trigger.format();
            }
        }
        
        String message = ""; //$NON-NLS-1$
        if (key != null) {
            message = Messages.format("ASDocControlCreator.FocusMessage", new Object[]{key}); //$NON-NLS-1$
        }
        
        // Hover controls are never resizable, while the replacing creator builds toolbar controls,
        // which ASDocInformationControl always makes resizable.
        ASDocControlCreator creator = new ASDocControlCreator(message, false);
        ASDocHoverControlCreator factoryCreator = new ASDocHoverControlCreator();
        factoryCreator.setIHTMLInputFactory(new ASDocInputFactory());
        
        // Hook up the creator used when the hover gets replaced
        creator.setReplacingInformationControlCreator(factoryCreator);
        return creator;
    }
    
    private String fText;
    private boolean fCanResize = false;
    /**
     * Optional. When it is null, created controls fall back to the creator chosen in
     * ASDocInformationControl.getInformationPresenterControlCreator.
     */
    private IInformationControlCreator fCreator;
    
    public ASDocControlCreator(String message, boolean isResizable){
        fCanResize = isResizable;
        fText = message;
    }
    
    public void setReplacingInformationControlCreator(IInformationControlCreator replacingCreator) {
		fCreator = replacingCreator;
	}
     
    /**
     * Each call builds a new control with the stored status text and, if one is set, the replacing
     * creator.
     */
    @Override
    protected IInformationControl doCreateInformationControl(Shell parent) {    
        ASDocInformationControl.isAvailable(parent);
        ASDocInformationControl  control = new ASDocInformationControl(parent, fCanResize);
        control.setStatusText(fText);
        
        if (fCreator != null) {
            control.setIInformationControlCreator(fCreator);
        }
        
        return control;
    }
}
