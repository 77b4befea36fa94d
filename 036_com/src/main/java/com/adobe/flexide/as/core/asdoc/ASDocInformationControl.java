/*
 * Presents ASDoc content as an information control by wrapping an ASDocBrowser and forwarding
 * input, navigation and listener calls to it. One constructor makes a plain control with a status
 * line and a chosen resizable flag. The other takes a toolbar, is always resizable, and connects
 * an ASDocToolBarManager's actions to the browser. setInput resets the history and opens the new
 * IHTMLInput, while the content reader and the leading image size feed the base class's text
 * layout.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.editors.derived.informationviewer.AbstractFlexBrowserControl;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.StringReader;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ASDocInformationControl extends AbstractFlexBrowserControl {

    private IInformationControlCreator fCreator;
    private ASDocBrowser fBrowser;

    /**
     * fBrowser must be assigned before init, because init configures it.
     */
    public ASDocInformationControl(Shell parentShell, boolean isResizable) {
        super(parentShell, ""); //$NON-NLS-1$
        fBrowser = new ASDocBrowser();
        fBrowser.setContentIsResizable(isResizable);
        init();
    }

    public ASDocInformationControl(Shell parentShell, ToolBarManager toolbar) {
        super(parentShell, toolbar);
        fBrowser = new ASDocBrowser();
        fBrowser.setContentIsResizable(true);
        init();
        if (toolbar instanceof ASDocHoverControlCreator.ASDocToolBarManager) {
            ((ASDocHoverControlCreator.ASDocToolBarManager)toolbar).connect(fBrowser);
        }
    }

    public void addIASDocHistoryListener(IASDocHistoryListener listener) {
        fBrowser.addIASDocHistoryListener(listener);
    }

    public void removeIASDocHistoryListener(IASDocHistoryListener listener) {
        fBrowser.removeIASDocHistoryListener(listener);
    }

    /**
     * Installs a default factory whose inputs carry only the comment's body, with no title or
     * image; its document-offset form returns null. A factory passed to setIHTMLInputFactory
     * replaces it.
     */
    private void init() {

        setFont("com.adobe.flexide.as.core.asdoc_font"); //$NON-NLS-1$
        fBrowser.setIHTMLInputFactory(new IHTMLInputFactory() {

            public IHTMLInput build(IDefinitionComment comment) {
                return new ASDocInput(comment);
            }

            public IHTMLInput build(IFlexDocument document, int offset) {
                return null;
            }

            public void setBuildFullHTML(boolean buildFullHTML) {
            }
        });
        create();
        super.createTextLayout();
    }

    public void forward() {
        fBrowser.forward();
    }

    public void back() {
        fBrowser.back();
    }

    @Override
    protected void createContent(Composite parent) {
        fBrowser.createContent(parent);
    }

    public boolean hasContents() {
        return fBrowser.hasContents();
    }

    @Override
    public void setInformation(String content) {
        // Do nothing - this is not currently supported for ASDocInput
    }

    @Override
    public IInformationControlCreator getInformationPresenterControlCreator() {
        if (fCreator != null) {
            return fCreator;
        }

        // A control with a toolbar presents through an assist control that takes the browser's
        // resizable flag. A plain control presents through a toolbar-equipped hover control.
        if (getToolBarManager() != null) {
            return ASDocControlCreator.createAssistControl(fBrowser.isResizable());
        }

        return new ASDocHoverControlCreator();
    }

    public void setIInformationControlCreator(IInformationControlCreator creator) {
        fCreator = creator;
    }

    public void setIHTMLInputFactory(IHTMLInputFactory factory) {
        fBrowser.setIHTMLInputFactory(factory);
    }
    
    /**
     * The browser is disposed first, which clears its history, then the text layout and finally
     * the base control.
     */
    @Override
    public void dispose() {
        fBrowser.dispose();
        disposeTextLayout();
        super.dispose();
    }

    @Override
    public void setInput(Object input) {
        // The history is cleared on every call. Any input that is not an IHTMLInput only clears
        // the history and leaves the current page displayed.
        fBrowser.clearHistory();
        if (input instanceof IHTMLInput) {
            fBrowser.open((IHTMLInput)input);
        }        
    }

    @Override
    public boolean isResizable() {
        return fBrowser.isResizable();
    }
    
    @Override
    protected Browser getBrowser() {
        return fBrowser.getBrowser();
    }
    
    @Override
    protected StringReader getContentReader() {
        // The base class reads the rendered HTML followed by a line break.
        StringBuilder builder = new StringBuilder();
        builder.append(fBrowser.getContent());
        builder.append("<br/>");
        return new StringReader(builder.toString());
    }
    
    /**
     * Allows for a 20 px distance between the edge
     * of the image, and the start of the text
     */
    @Override
    protected int getLeadingImageInInputSize() {
        // Example: an input built from a 16-pixel-wide icon reports 32, so this returns 52. An
        // input whose image width was never set reports -1, which yields 19.
        return fBrowser.getLeadingImageWidth() + 20;
    }
}
