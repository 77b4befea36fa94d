package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractFlexProjectPropertyPage extends PropertyPage
{
    /**
     * Implemented by subclasses.
     * @return true if projectsettings are applied successfully, otherwise false
     */
    protected abstract boolean applyProjectSettings();

    /**
     * The project is the facet to which this page is attached.
     * @return selected IProject
     */
    protected IProject getProject()
    {
        IProject project = null;
        // The page element is either the project itself or something that adapts to one; a failed
        // adaptation returns null, and callers do not check for it.
        IAdaptable adaptable = getElement();
        if (adaptable instanceof IProject)
        {
            project = (IProject) adaptable;
        }
        else
        {
            project = adaptable.getAdapter(IProject.class);
        }
        return project;
    }

    /**
     * A convenience method for acquiring the ActionScript project facet.
     * 
     * @return An IActionScriptProject, which permits action script 
     * or MX/Flex project association.
     */
    protected IActionScriptProject getActionScriptProject()
    {
        return FlexProjectManager.getActionScriptOrFlexProject(getProject());
    }

    /**
     * A convenience method for acquiring the Flex project facet.
     * @return IFlexProject; the MX/Flex project facet.
     */
    protected IFlexProject getFlexProject()
    {
        return FlexProjectManager.getFlexProject(getProject());
    }
    
    /**
     * A convenience method for acquiring the Flex Library project facet.
     * @return IFlexLibraryProject; the Flex Library project facet.
     */
    protected IFlexLibraryProject getFlexLibraryProject()
    {
        return FlexLibraryCore.getProject(getProject());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply()
    {
        // The result is ignored here; only performOk uses it to decide whether the dialog may
        // close.
        applyProjectSettings();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk()
    {
        boolean succeeded = applyProjectSettings();
        if (!succeeded)
        {
            // On failure the container buttons are refreshed and false is returned, which keeps
            // the properties dialog open.
            getContainer().updateButtons();
        }

        return succeeded;
    }

    /**
     * Tests whether two objects are equal, handling the case where either one
     * or both are <code>null</code>.
     * 
     * @param  object1  First object.
     * @param  object2  Second object.
     * @return Whether the two objects are equal.
     */
    protected boolean equals(Object object1, Object object2)
    {
        // Same reference, including both null, is equal; exactly one null is unequal; otherwise
        // the first object's equals decides.
        if (object1 == object2)
        {
            return true;
        }
        if (object1 == null || object2 == null)
        {
            return false;
        }

        return object1.equals(object2);
    }


    /**
     * Set the project description.
     * 
     * @param  project  ActionScript project.
     * @param  description  New project description.
     * @return true if successful
     */
    protected boolean setProjectDescription(
                                               final IActionScriptProject project,
                                               final IMutableActionScriptProjectSettings description)
    {
        // A one-element array so the anonymous runnable can report failure back; local variables
        // it captures must be final.
        final boolean result[] = { true };

        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        try
        {
            // run(false, false, ...) runs in the UI thread and cannot be cancelled, so the
            // description is set before this method returns.
            dialog.run(false, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor)
                                                         throws InvocationTargetException,
                                                             InterruptedException
                {
                    try
                    {
                        project.setProjectDescription(description, monitor);
                    }
                    catch (CoreException e)
                    {
                        GlobalLog.log("Could not set project description", e);
                        // A CoreException is logged and turned into a false result instead of
                        // being thrown.
                        result[0] = false;
                    }
                }
            });
        }
        catch (InvocationTargetException e)
        {
            // Do nothing.
        }
        catch (InterruptedException e)
        {
            GlobalLog.logFatal("Interrupted exception in setProjectDescription", e);
        }
        return result[0];
    }
    
    
    /**
     * Prompt the user to apply settings.
     * 
     * @param dialogTitle - dialog title
     * @param propertyPageName - Property page name
     * @return - index of the selected button
     */
    protected int promptUnsavedChanges(String dialogTitle, String propertyPageName)
    {
        final String title = FlexProjectUI.getString(dialogTitle);
        final String message =
            FlexProjectUI.formatString("AbstractFlexProjectPropertyPage.settingsChangedMessage",
                                         new Object[]{propertyPageName});
        final String [] labels =
        {
            FlexProjectUI.getString("AbstractFlexProjectPropertyPage.apply"),
            FlexProjectUI.getString("AbstractFlexProjectPropertyPage.applyLater")
        };
        
        MessageDialog dialog =
            new MessageDialog(getShell(), title, null, message, 
                              MessageDialog.QUESTION, labels, 0);
        // Returns the index in labels: 0 is apply, 1 is apply later; closing the dialog some other
        // way returns a value outside that range.
        return dialog.open();
    }

    /**
     * Prompt the user to apply settings or possibly lose data.
     * 
     * @param dialogTitle - dialog title
     * @param propertyPageName - Property page name
     * @return - index of the selected button
     */
    protected int promptUnsavedChangesOrDataLoss(String dialogTitle, String propertyPageName)
    {
        final String title = FlexProjectUI.getString(dialogTitle);
        final String message =
            FlexProjectUI.formatString("AbstractFlexProjectPropertyPage.settingsChangedDataLossMessage",
                                         new Object[] { propertyPageName});
        final String[] labels =
        {
            FlexProjectUI.getString("AbstractFlexProjectPropertyPage.apply"),
            FlexProjectUI.getString("AbstractFlexProjectPropertyPage.ok")
        };

        MessageDialog dialog =
            new MessageDialog(getShell(), title, null, message,
                              MessageDialog.QUESTION, labels, 0);

        // Returns 0 for apply and 1 for the OK label, which goes on without applying.
        return dialog.open();
    }
}
