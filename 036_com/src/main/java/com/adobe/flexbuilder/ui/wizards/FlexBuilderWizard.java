package com.adobe.flexbuilder.ui.wizards;

import com.adobe.flexbuilder.ui.widgets.PageInfoSectionControl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * A new base class for wizards in FlexBuilder. This base class provides support 
 * to display a Page Info Section widget on wizards.
 */
public abstract class FlexBuilderWizard extends Wizard
{
    /**
     * pageInfo widget, shown on the bottom of the wizard.
     */
    protected PageInfoSectionControl pageInfoSection;

    /**
     * <code>true</code> when wizard must display the section with page info.
     */
    protected boolean hasPageInfoSection;

    /**
     * Set only by createPageControls; the page info section is built in it, so nothing may create
     * that section before this is stored.
     */
    private Composite pageContainer;

    /**
     * Creates the wizard.
     * 
     * @param windowTitle :
     *            title of the wizard window
     * @param hasPageInfoSection :
     *            a <code>boolean</code> to determine if a page info section
     *            should be created with the wizard
     */
    public FlexBuilderWizard(String windowTitle, boolean hasPageInfoSection)
    {
        super();
        this.setWindowTitle(windowTitle);
        this.hasPageInfoSection = hasPageInfoSection;
    }

    /**
     * Empty implementation.
     * @param workbench  - current workbench
     * @param selection  - current selection
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }

   
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#dispose()
     */
    @Override
    public void dispose()
    {
        // workaround only for MACOSX
        if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
        {
            // If the Tray is currently open, we're forced to close it before the wizard is
            // disposed, or it will crash the VM.
            // Close it here if necessary.
            IWizardContainer container = getContainer();
            try 
            {
                // Looked up by reflection so this works with any container; if the container lacks
                // getTray or closeTray, the exception is swallowed below and disposal goes on.
                Method getTrayMethod = container.getClass().getMethod("getTray", null); //$NON-NLS-1$
                Object tray = getTrayMethod.invoke(container, null);
                if (tray != null)
                {
                    Method closeTrayMethod = container.getClass().getMethod("closeTray", null); //$NON-NLS-1$
                    closeTrayMethod.invoke(container, null);
                }
            }
            // Ignore any errors
            catch (Exception e) {}
        }

        // must be disposed in the dispose() method
        if (pageInfoSection != null && !pageInfoSection.isDisposed())
        {
            // Disposed before super.dispose(), so the section goes away while its parent composite
            // still exists.
            pageInfoSection.dispose();
        }
        super.dispose();
    }

    /**
     * Stores the page container and creates the page info section in it.
     *  
     * @param pageContainer
     */
    public void createPageControls(Composite pageContainer)
    {
        this.pageContainer = pageContainer;
        // Requires the pages to be added already, because the section's page list is taken from
        // getPages() once and never rebuilt.
        createPageInfoSectionControls();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                        pageContainer.getParent(), getHelpID());
    }

    private void createPageInfoSectionControls()
    {
        if (this.hasPageInfoSection)
        {
            if (this.pageInfoSection == null)
            {
                // Only FlexBuilderWizardPage instances are listed, so indexes here can differ from
                // getPages() indexes when other page types come first.
                List<String> pageNames = new ArrayList<String>();
                for (IWizardPage page : this.getPages())
                {
                    if (page instanceof FlexBuilderWizardPage)
                    {
                        String pageName = ((FlexBuilderWizardPage)page)
                                .getPageName();
                        // With assertions disabled a null page name falls back to the page's own
                        // name instead of failing.
                        assert pageName != null;
                        if (pageName != null)
                            pageNames.add(pageName);
                        else
                            pageNames.add(page.getName());
                    }
                }
                this.pageInfoSection = new PageInfoSectionControl(
                        pageContainer, pageNames
                                .toArray(new String[pageNames.size()]));
            }
        }
    }

    /**
     * Send to the Page info section widget the page being shown.
     * The widget is shown if it was not show before. 
     * 
     * @param currentPage
     * @param visible     if the page will be shown or hidden.
     */
    public void updateCurrentPage(IWizardPage currentPage, boolean visible)
    {
        if (this.hasPageInfoSection)
        {
            // Builds the section lazily when a page is shown before createPageControls ran or
            // after the section was removed below; it needs pageContainer to be set.
            createPageInfoSectionControls();
            if (visible && currentPage instanceof FlexBuilderWizardPage)
            {
                IWizardPage[] pages = this.getPages();
                // The index counts only FlexBuilderWizardPage pages, matching the position in the
                // section's name list.
                int index = 0;
                for (int i = 0; i < pages.length; i++)
                {
                    if (pages[i].equals(currentPage))
                    {
                        this.pageInfoSection.setCurrentPage(index);
                    }
                    if (pages[i] instanceof FlexBuilderWizardPage)
                        index++;
                }
                this.pageInfoSection.setVisible(true);
            }
        }

        // remove page info section if not FlexBuilderWizardPage (i.e. page list wizard)
        if (!(this.getContainer().getCurrentPage() instanceof FlexBuilderWizardPage) && this.pageInfoSection != null)
        {        	
            this.pageInfoSection.dispose();
            this.pageInfoSection = null;
            // Re-lays out the parent so the space of the disposed section is given back to the
            // pages.
            pageContainer.getParent().layout();
        }
    }

    /**
     * Used for the context help of the container's parent; it must not return null.
     */
    protected abstract String getHelpID();

}
