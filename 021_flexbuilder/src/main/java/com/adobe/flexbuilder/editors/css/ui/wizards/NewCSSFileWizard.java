/*
 * Defines the new-CSS-file wizard on top of the shared Flex file wizard. The base class drives the
 * pages, and this subclass supplies localized titles, a help context, and a main page that fixes
 * the extension to css and seeds new files with a comment header. When the user's selection
 * resolves to a container, the main page starts out pointing at it.
 */
package com.adobe.flexbuilder.editors.css.ui.wizards;

import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewCSSFileWizard extends AbstractNewFlexFileWizard
{
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    public void createPageControls(Composite pageContainer)
    {
        // Base controls are built first so that pageContainer is populated before the help context
        // is attached to it.
        super.createPageControls(pageContainer);
        //Set the context sensitive help
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewCSSFileWizard"); //$NON-NLS-1$
    }
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameDescription()
     */
    protected String getFileTypeNameDescription()
    {
        // Both wizard labels come from CSSMessages by key.
        return CSSMessages.getString("NewCSSFileWizard.FileTypeNameDescription"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#getFileTypeNameTitle()
     */
    protected String getFileTypeNameTitle()
    {
        return CSSMessages.getString("NewCSSFileWizard.FileTypeNameTitle"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard#createMainWizardPage(java.lang.String, org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected AbstractNewFlexFileWizardPage createMainWizardPage(String name, IStructuredSelection selection)
    {
        NewCSSFileWizardPage curPage = new NewCSSFileWizardPage(name, selection);
        // A selection that yields no container leaves the page's default target folder in place.
        IContainer container = getContainerFromSelection(selection);
        if (container != null)
        {
            curPage.setContainerFullPath(container);
        }
        return curPage;
    }
    
    /**
     * Inner page class that overrides only the base page's extension, starting contents and
     * file-name check.
     */
    private class NewCSSFileWizardPage extends AbstractNewFlexFileWizardPage 
    {
        public NewCSSFileWizardPage(String pageName, IStructuredSelection selection)
        {
            super(pageName, selection);
        }

        /*
         * (non-Javadoc)
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#getFileExtension()
         */
        protected String getFileExtension()
        {
            return "css"; //$NON-NLS-1$
        }

        /*
         * (non-Javadoc)
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#getFileContents()
         */
        protected String getFileContents()
        {
            // Falls back to a bare newline if line.separator is unset, so on Windows the result is
            // the comment header followed by CR LF.
            String newLine = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            
            String fileContents = "/* CSS file */"; //$NON-NLS-1$
            fileContents += newLine; 
            return fileContents;
        }

        /*
         * (non-Javadoc)
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#validateFileName(java.lang.String)
         */
        protected String validateFileName(String newFileName)
        {
            // Returns null for every name, so no CSS-specific file-name rule is applied here.
            return null;
        }

    }

}
