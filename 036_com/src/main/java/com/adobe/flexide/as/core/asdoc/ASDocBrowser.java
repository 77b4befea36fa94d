/*
 * Shows ASDoc HTML in an SWT browser and keeps a back/forward history of what was shown. Each
 * IHTMLInput passed to open(), or built by the factory when a link is clicked, becomes fContent,
 * is pushed onto fHistory and is rendered through getHTML with the current resizable flag. back()
 * and forward() move through fHistory and re-render. The nested toolbar actions call those
 * methods, and connect() registers them as history listeners so they can enable themselves.
 * createContent must run before open, setFocus or dispose, because fBrowser is null until then.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ASDocBrowser {
    
    /**
     * HOVER lets Escape close the hosting shell; VIEW ignores Escape.
     */
    public static enum BrowserMode {
        HOVER,
        VIEW
    }

    private static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$
    
    public static final String BACK_ID = "ASDocBrowser.BackAction"; //$NON-NLS-1$
    public static final String FORWARD_ID = "ASDocBrowser.ForwardAction"; //$NON-NLS-1$
    public static final String OPEN_DECLARATION_ID = "ASDocBrowser.OpenDeclarationAction"; //$NON-NLS-1$
    
    /**
     * Toolbar action that steps back in the connected browser's history. It is enabled only while
     * the history reports a previous entry, and this is re-checked after every addition and every
     * traversal.
     */
    public static class BackAction extends AbstractNavigationAction {

        private BackAction() {
            super();
            setId(BACK_ID);
            setText(Messages.getString("ASDocHoverControlCreator.Back")); //$NON-NLS-1$
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));     
        }
        
        @Override
        public void historyChanged(IHTMLInput newItem, ASDocHistory history) {
            setEnabled(history.canNavigateBack());
        }

        @Override
        public void historyTraversed(ASDocHistory history) {
            setEnabled(history.canNavigateBack());
        }

        @Override
        public void run() {
            getASDocControl().back();
        }
    }

    
    public static BackAction createBackAction() {
        return new BackAction();
    }
    
    /**
     * Counterpart of BackAction that steps toward newer entries, enabled only while the history
     * reports a next entry.
     */
    public static class ForwardAction extends AbstractNavigationAction {

        private ForwardAction() {
            super();
            setId(FORWARD_ID);
            setText(Messages.getString("ASDocHoverControlCreator.Forward")); //$NON-NLS-1$
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
        }
        
        @Override
        public void historyChanged(IHTMLInput newItem, ASDocHistory history) {
            setEnabled(history.canNavigateForward());
        }

        @Override
        public void historyTraversed(ASDocHistory history) {
            setEnabled(history.canNavigateForward());
        }

        @Override
        public void run() {
            getASDocControl().forward();
        }
    }
    
    public static ForwardAction createForwardAction() {
        return new ForwardAction();
    }
    
    /**
     * Toolbar action that opens the declaration of the definition documented by the current
     * history entry. Its enabled state is not tied to history changes.
     */
    public static class OpenDeclarationAction extends AbstractNavigationAction {

        private OpenDeclarationAction() {
            super();
            setId(OPEN_DECLARATION_ID);
            setText(Messages.getString("ASDocHoverControlCreator.OpenDeclaration")); //$NON-NLS-1$
            setImageDescriptor(FlexImageDatabase.getDescriptor("goto_input")); //$NON-NLS-1$
        }
        
        @Override
        public void historyChanged(IHTMLInput newItem, ASDocHistory history) {
            // DO nothing
        }

        @Override
        public void historyTraversed(ASDocHistory history) {
            // Do nothing
        }

        @Override
        public void run() {
            getASDocControl().openDeclaration();
        }
    }
    
    public static OpenDeclarationAction createDeclarationAction() {
        return new OpenDeclarationAction();
    }
    
    /**
     * Base for the toolbar actions. connect must be called before run or dispose: it stores the
     * browser and registers the action on the browser's history, and dispose undoes both, after
     * which run can no longer reach a browser.
     */
    private static abstract class AbstractNavigationAction extends Action implements IASDocHistoryListener {
        
        private ASDocBrowser fASDocControl;
        
        public void connect(ASDocBrowser control) {
            fASDocControl = control;
            fASDocControl.addIASDocHistoryListener(this);
        }
        
        protected ASDocBrowser getASDocControl() {
            return fASDocControl;
        }
        
        public void dispose() {
            fASDocControl.removeIASDocHistoryListener(this);
            fASDocControl = null;
        }
        
        public abstract void historyChanged(IHTMLInput newItem, ASDocHistory history);
        public abstract void historyTraversed(ASDocHistory history);
    }    
    
    
    private Browser fBrowser;
    /**
     * Created once per browser; clearHistory empties its entries but keeps the same listeners
     * registered.
     */
    private ASDocHistory fHistory = new ASDocHistory();
    /**
     * Used only by the location listener to turn a clicked reference into a new input, so it must
     * be set before links are followed.
     */
    private IHTMLInputFactory fFactory;
    /**
     * Passed to every getHTML call, so the same input renders differently when this flag changes.
     */
    private boolean fIsResizable = false;
    private BrowserMode fMode;
    /**
     * Entry currently rendered; it is null until the first open, and getContent and
     * getLeadingImageWidth dereference it without a check.
     */
    private IHTMLInput fContent;
    
    /**
     * Defaults to HOVER, so Escape closes the shell.
     */
    public ASDocBrowser() {
        fMode = BrowserMode.HOVER;
    }
    
    public ASDocBrowser(BrowserMode mode) {
        fMode = mode;
    }
    
    public void clearHistory() {
        fHistory.clear();
    }

    public void setContentIsResizable(boolean isResizable) {
        fIsResizable = isResizable;
    }
    
    public void addIASDocHistoryListener(IASDocHistoryListener listener) {
        fHistory.addIASDocHistoryListener(listener);
    }
    
    public void removeIASDocHistoryListener(IASDocHistoryListener listener) {
        fHistory.removeIASDocHistoryListener(listener);
    }
    
    /**
     * Records the input as the newest history entry, which drops any forward entries and notifies
     * listeners, then renders it. Unlike back and forward, this does not check that the browser
     * exists or is undisposed.
     */
    public void open(IHTMLInput content) {
        fContent = content;
        fHistory.addEntry(fContent);
        fBrowser.setText(fContent.getHTML(fIsResizable));
    }
    
    public String getContent() {
        return fContent.getHTML(fIsResizable);
    }
    
    public int getLeadingImageWidth() {
        return fContent.getLeadingImageWidth();
    }
    
    /**
     * Does nothing when the browser is missing or disposed. When the history returns null, the
     * current content stays on screen, although ASDocHistory still notifies listeners of the
     * traversal.
     */
    public void forward() {
        if (fBrowser != null && !fBrowser.isDisposed()){
            IHTMLInput input = fHistory.forward();
            if (input != null) {
                fContent = input;
                fBrowser.setText(input.getHTML(fIsResizable));
            }
        }
    }
    
    public void back() {
        if (fBrowser != null && !fBrowser.isDisposed()) {
            IHTMLInput input = fHistory.back();
            if (input != null) {
                fContent = input;
                fBrowser.setText(input.getHTML(fIsResizable));
            }
        }
    }
    
    /**
     * Only ASDocInput entries can be resolved. The comment's decorated definition is read while
     * holding the code model lock, and the editor is opened only after the lock is released, so
     * the lock covers just the model lookup. Nothing happens when the comment or its definition is
     * null.
     */
    public void openDeclaration() {
        if (fBrowser != null && !fBrowser.isDisposed()) {
            ASDefinition definition = null;
            IHTMLInput input = fHistory.getCurrentInput();
            if (input instanceof ASDocInput) {
                synchronized (CMFactory.getLockObject()) {
                    IDefinitionComment comment = ((ASDocInput)input).getComment();
                    if (comment != null) {
                        IDocumentableDefinition def = comment.resolveDecoratedDefinition();
                        if (def != null) {
                            definition = new ASDefinition(def);
                        }
                    }               
                }
                if (definition != null) {
                    definition.openInEditor();
                }
            }
        }
    }
    
    public void setIHTMLInputFactory(IHTMLInputFactory factory) {
        fFactory = factory;
    }
    
    /**
     * Returns true if there is content, false otherwise
     */
    public boolean hasContents() {
        
        if (fContent != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if there is HTML content with text.
     */
    public boolean hasHTMLContents() {
        if (hasContents()) {
            return fContent.hasContent();
        }
        return false;
    }

    /**
     * Builds the SWT browser inside parent with JavaScript off and installs the key and location
     * listeners. It must be called once before any content is shown.
     */
    public void createContent(final Composite parent) {
        fBrowser = new Browser(parent, SWT.NONE);
        fBrowser.setJavascriptEnabled(false);
        
        // An empty menu is installed as the browser's context menu.
        fBrowser.setMenu(new Menu(parent));
        
        fBrowser.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {
                ;
            }

            public void keyPressed(KeyEvent e) {
                // Escape disposes the whole parent shell, not just the browser; in VIEW mode the
                // key is ignored.
                if (fMode == BrowserMode.HOVER && e.character == SWT.ESC) {
                    parent.getShell().dispose();
                }
            }

        });
        fBrowser.addLocationListener(new LocationListener() {

            // Navigation is intercepted only while the shown content is an ASDocInput. The
            // location is then looked up as a reference from the current comment.
            public void changing(LocationEvent event) {
                if (fContent instanceof ASDocInput) {  
                    // Null, empty and about:blank locations pass through untouched. Any other
                    // location is cancelled below, even when no referenced comment is found, so
                    // the browser does not navigate away from the rendered page.
                    if (event.location != null && event.location.length() > 0 && event.location.compareTo(ABOUT_BLANK) != 0) {
                        synchronized (CMFactory.getLockObject()) {
                            // getReferencedComment resolves the link target from the current
                            // comment, and this runs under the code model lock.
                            IDefinitionComment replacement = ((ASDocInput)fContent).getComment().getReferencedComment(event.location);
                            if (replacement != null) {
                                fContent = fFactory.build(replacement);
                                // A referenced comment whose built input has no HTML is neither
                                // recorded in history nor rendered.
                                if (fContent.hasContent()) {
                                    fHistory.addEntry(fContent);
                                    fBrowser.setText(fContent.getHTML(fIsResizable));
                                }
                            }
                    
                            event.doit = false;
                        }
                    }
                }
            }

            public void changed(LocationEvent event) {
                ;
            }
        });
    }

    public boolean isResizable() {
        return fIsResizable;
    }

    /**
     * Only the history's entries are dropped; its listeners stay registered. The browser widget
     * must already exist when this is called.
     */
    public void dispose() {
        // Clear the history
        fHistory.clear();
        // Dispose of the browser
        fBrowser.dispose();
    }

    public void setFocus() {
        fBrowser.setFocus();
    }

    public Browser getBrowser() {
        return fBrowser;
    }
}
