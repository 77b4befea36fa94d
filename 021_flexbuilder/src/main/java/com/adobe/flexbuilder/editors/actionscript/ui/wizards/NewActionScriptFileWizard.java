/*
 * Builds a wizard for a plain ActionScript source file. Its page uses the "as" extension, checks
 * names with ActionScriptNameValidator, and fills the new file with a single comment line. The
 * page records the length of that text so the cursor can be placed right after it. The page's
 * container is preset from the current selection when one can be derived.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard to create a new ActionScript file
 */

public class NewActionScriptFileWizard extends AbstractNewFlexFileWizard
{
    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewActionScriptFileWizard");
    }

    protected String getFileTypeNameDescription()
    {
        return ASMessages.getString("NewActionScriptFileWizard.FileTypeNameDescription"); //$NON-NLS-1$
    }

    protected String getFileTypeNameTitle()
    {
        return ASMessages.getString("NewActionScriptFileWizard.FileTypeNameTitle"); //$NON-NLS-1$
    }

    protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
    {
        NewActionScriptFileWizardPage page = new NewActionScriptFileWizardPage(pageName, selection);

        IContainer container = getContainerFromSelection(selection);
        // When no container can be derived from the selection, the page keeps its default
        // location.
        if (container != null)
        {
            page.setContainerFullPath(container);
        }

        return page;
    }

    /**
     * Wizard page to create new files
     */
    private class NewActionScriptFileWizardPage extends AbstractNewFlexFileWizardPage
    {
        private int fOffset = 0;

        public NewActionScriptFileWizardPage(String pageName, IStructuredSelection selection)
        {
            super(pageName, selection);
        }

        protected String getFileExtension()
        {
            return "as"; //$NON-NLS-1$
        }

        protected String getFileContents()
        {
            // Falls back to "\n" when the line.separator property is not set.
            String newLine = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

            String fileContents = "// ActionScript file"; //$NON-NLS-1$
            fileContents += newLine;
            // The offset is set as a side effect, so getCursorPosition returns 0 until
            // getFileContents has run. The comment is 20 characters, so the offset is 21 with "\n"
            // and 22 with "\r\n".
            fOffset = fileContents.length();

            return fileContents;
        }

        protected String validateFileName(String filename)
        {
            return ActionScriptNameValidator.validateFileName(filename);
        }
        
        /**
         * @see com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage#getCursorPosition()
         */
        public int getCursorPosition()
        {
            return fOffset;
        }
    }
}
