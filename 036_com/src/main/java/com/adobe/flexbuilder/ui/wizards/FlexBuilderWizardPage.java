package com.adobe.flexbuilder.ui.wizards;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A base class for all wizard pages in the Flex Builder
 * extends by {@link WizardPage}.
 * 
 */
public abstract class FlexBuilderWizardPage extends WizardPage
{
    /**
     * Creates a page with the given name.
     */
    public FlexBuilderWizardPage(String pageName)
    {
        super(pageName);
    }

    /**
     * If the controls of the wizard and pages are properly set
     * to complete, this method return true.
     * 
     * @return true if the values are properly sets.
     */
    protected boolean validatePage()
    {
        return true;
    }

    /**
     * Perform validation during the wizard page is displayed
     * or when the fields of the wizard are changed.
     * 
     */
    public void doValidatePage()
    {
        // Subclasses override validatePage; the default always marks the page complete.
        this.setPageComplete(this.validatePage());
    }

    /**
     * Show a error message within the wizard page.
     * The message is shown on the top (above) of the wizard page.
     * 
     * @param errorMessage   message of error.
     */
    public void setErrorMessage(String errorMessage)
    {
        // Routed through setMessage, so the error appears in the message area with ERROR type
        // instead of the separate error slot of WizardPage.
        setMessage(errorMessage, WizardPage.ERROR);
    }

    /**
     * Disposes the page control, if any, and clears it.
     *
     */
    public void reset()
    {
        if (getControl() != null)
        {
            // After this getControl() returns null, so the page can build its controls again.
            getControl().dispose();
            this.setControl(null);
        }
    }

    /**
     * Return the page name where this wizard will be displayed.
     * Used in the PageInfoSection of the wizard. If these methods returns
     * null, the wizard {@link WizardPage#getName()} will be used.
     * 
     * @return   the page name where this wizard will be shown
     */
    public String getPageName()
    {
        // Returning null makes the wizard's page info section use getName() instead.
        return null;
    }

    /**
     * Repass the visible state to the parent wizard. The wizard parent class can do what necessary 
     * for the page change.
     * 
     */
    @Override
    public void setVisible(boolean visible)
    {
        // The superclass runs first so the page's control is visible before the wizard updates the
        // section.
        super.setVisible(visible);

        // send a message to the wizard when the page visibility changes.
        if (this.getWizard() instanceof FlexBuilderWizard)
        {
            ((FlexBuilderWizard)this.getWizard())
                                    .updateCurrentPage(this, visible);
        }
    }

    /**
     * The status is set to display the message or error message
     * 
     * @param status status of the return of the operation
     * @return true if condition is ok
     */
    protected boolean validateStatus(IStatus status)
    {
        if (!status.isOK())
        {
            // Any non-OK status is shown, but only ERROR blocks; WARNING and INFO still return
            // true.
            setMessage(status.getMessage(), getMessageType(status));
            if (status.getSeverity() == IStatus.ERROR)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The message is set to the status of the operation.
     * 
     * @param status  IStatus object
     * @return type of the message.
     */
    protected int getMessageType(IStatus status)
    {
        switch (status.getSeverity())
        {
        case IStatus.INFO:
            return WizardPage.INFORMATION;
        case IStatus.ERROR:
            return WizardPage.ERROR;
        case IStatus.WARNING:
            return WizardPage.WARNING;
        // OK and CANCEL, or any other severity, map to NONE.
        default:
            return WizardPage.NONE;
        }
    }
}
