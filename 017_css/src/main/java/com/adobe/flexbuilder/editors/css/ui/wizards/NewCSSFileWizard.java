/*
 * Supplies the CSS specifics for a generic new-file wizard: the base class runs the wizard and
 * calls the overrides here for the page titles, the main page and the page controls. The inner
 * page fixes the extension as css, fills each new file with one comment line ending in the
 * platform line separator, and puts no CSS-specific limits on the file name. When the current
 * selection yields a container, the main page starts with that container as its target path.
 */
package com.adobe.flexbuilder.editors.css.ui.wizards;

import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Main class for 'New CSS File' wizard.
 */
public class NewCSSFileWizard extends AbstractNewFlexFileWizard
{
	@Override
	public void createPageControls(Composite pageContainer)
    {
        // The base controls are created first, so the help context is attached to a container that
        // already holds them.
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewCSSFileWizard");
    }

	@Override
    protected String getFileTypeNameDescription()
    {
        return CSSMessages.getString("NewCSSFileWizard.FileTypeNameDescription");
    }

	@Override
    protected String getFileTypeNameTitle()
    {
        return CSSMessages.getString("NewCSSFileWizard.FileTypeNameTitle");
    }

	@Override
    protected AbstractNewFlexFileWizardPage createMainWizardPage(String name,
    		IStructuredSelection selection)
    {
		NewCSSFileWizardPage page = new NewCSSFileWizardPage(name, selection);
		IContainer unprotectedParent =
			getContainerFromSelection(selection);

		// When the selection yields no container, the page keeps its default path.
		if (unprotectedParent != null)
		{
			page.setContainerFullPath(unprotectedParent);
		}

        return page;
    }

	private class NewCSSFileWizardPage extends AbstractNewFlexFileWizardPage
	{
        public NewCSSFileWizardPage(String name, IStructuredSelection selection)
        {
        	super(name, selection);
        }

        @Override
        protected String getFileExtension()
        {
            return "css"; //$NON-NLS-1$
        }

        @Override
        protected String getFileTypeName()
        {
            return CSSMessages.getString("NewCSSFileWizard.cssFiles");//$NON-NLS-1$
        }

        @Override
        protected String getFileContents()
        {
            String lineSeparator = System.getProperty(
            	"line.separator", "\n");
            String cssContents = "/* CSS file */";
            String fileText = new StringBuffer(String.valueOf(cssContents)).append(lineSeparator).toString();

            return fileText;
        }

		@Override
        protected String validateFileName(String fileName)
        {
	        // Returns null for every name, so this override adds no check of its own on the file
	        // name.
	        return null;
        }
	}
}
