package com.adobe.flexbuilder.editors.common.ui.wizards;

import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The wizard that does the work for an AbstractNewFlexFileWizard.
 */
public class NewFlexFileWizardDelegate extends BasicNewResourceWizard
{
    /**
     * The Wizard for which this is a delegate class.
     */
    private AbstractNewFlexFileWizard delegator;
    
    /**
     * Default Wizard Page
     */
    private AbstractNewFlexFileWizardPage mainPage;


    public NewFlexFileWizardDelegate(AbstractNewFlexFileWizard delegator){
    	this.delegator = delegator;
    }


    public void addPages()
    {
        super.addPages();
        mainPage = delegator.createMainWizardPage("mainPage",getSelection());
        mainPage.setDelegator(delegator);
        Object[] args = new Object[] { delegator.getFileTypeNameDescription() };
        mainPage.setTitle(
            MessageFormat.format(
                Messages.getString("AbstractNewFlexFileWizard.WizardPageTitle"), 
                args));
        mainPage.setDescription(
            MessageFormat.format(
                Messages.getString("AbstractNewFlexFileWizard.WizardPageDescription"),
                args));
        addPage(mainPage);
        // This must run after setDelegator, because extensions are matched by the delegator's
        // class name.
        mainPage.addPageExtensions(this);
    }

    /**
     * The wizard can finish only when the main page and all extended pages
     * for the selected project are complete.
     */
    public boolean canFinish() {
    	if(!mainPage.isPageComplete()) return false;
    	// Extension pages count only for the project currently selected, so changing the folder
    	// can change whether Finish is allowed.
    	IWizardPage[] pages = mainPage.getExtendedPagesForSelectedProject();
    	for(int i = 0; i<pages.length;i++){
    		if(!pages[i].isPageComplete()) return false;
    	}
    	return true;
    }
    
    public void createPageControls(Composite pageContainer) {}
    
    /**
     * Every page, extension pages included, reports the outer wizard as its wizard, so the page
     * container talks to the outer wizard.
     */
    public void addPage(IWizardPage page){
        super.addPage(page);
        page.setWizard(this.delegator);
    }
    
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        super.init(workbench, selection);
        Object[] args = new Object[] { delegator.getFileTypeNameTitle() };
        setWindowTitle(
            MessageFormat.format(
                Messages.getString("AbstractNewFlexFileWizard.WizardTitle"), 
                args));
        setNeedsProgressMonitor(true);
    }

    /**
     * Set the image used when the file creation wizard is presented
     */
    protected void initializeDefaultPageImageDescriptor() {
        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("newFileWizard"));
    }


    public boolean performFinish()
    {
        // The main file is created first, so extension pages can see it. If an extension fails
        // afterwards, the file is kept, and a retry returns the same file.
        IFile file = mainPage.createMainFile();
        if (file == null) {
        	return false;
        }
        
        //performFinish from selected extension pages
        INewFlexFileWizardExtendedPage[] exts = 
        	mainPage.getExtendedPagesForSelectedProject();
        for (int i = 0; i<exts.length; i++) {
        	// The first extension that fails stops the rest and keeps the wizard open.
        	boolean ok = exts[i].performFinish();
        	if (!ok) return false;
        }

        selectAndReveal(file);

        IWorkbenchWindow dw = getWorkbench().getActiveWorkbenchWindow();
        try {
            if (dw != null) {
                IWorkbenchPage page = dw.getActivePage();
                if (page != null) {
                    IEditorPart part = IDE.openEditor(page, file, true);
                    if (part instanceof IFlexEditor)
                        ((IFlexEditor) part).selectAndRevealInCodeView(
                            mainPage.getCursorPosition(), 0, false);
                }
            }
        }
        catch (PartInitException e) {
            // Failing to open the editor does not cancel the finish, because the file already
            // exists.
            ErrorDialog.openError(dw.getShell(), Messages.getString("AbstractNewFlexFileWizard.CreationError"), e.getMessage(), e.getStatus());
        }

        return true;
    }

    /**
     * Return the name of the main file being created by the wizard.
     * @return String like "Foo.mxml"
     */
    public String getMainFileName() {
        return mainPage.getMainFileName();
    }

    /**
     * Return the path to the main file that was created. Will be something 
     * like "/energy/src/test/Foo.as".
     * @return the path to the file
     */
    public IPath getMainFilePath() {
        return mainPage.getMainFilePath();
    }
}
