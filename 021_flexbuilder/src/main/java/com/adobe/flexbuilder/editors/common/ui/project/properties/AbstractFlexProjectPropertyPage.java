/*
 * Base class for project property pages. getProject resolves the page element to an IProject, and
 * the typed getters turn that project into ActionScript, Flex or Flex library project views. Both
 * Apply and OK go through the subclass's applyProjectSettings. setProjectDescription writes new
 * settings inside a modal progress dialog and reports whether the write succeeded.
 */
package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.dialogs.PropertyPage;

abstract public class AbstractFlexProjectPropertyPage extends PropertyPage {
    
    /**
     * Subclasses write their settings here and return false on failure, which makes performOk
     * refuse to close the page.
     */
    protected abstract boolean applyProjectSettings();
    
    /**
     * An element that is an IProject is used directly; any other element is asked for an IProject
     * adapter, which may give null. The IProject Class object is looked up once and cached in the
     * static projectClass.
     */
    protected IProject getProject() {
        IProject project = null;
        IAdaptable adaptable = getElement();
        if (adaptable instanceof IProject) {
            project = (IProject)adaptable;
        } else {
            Class adapterClass = projectClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.core.resources.IProject"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                projectClass = adapterClass;
            }
            project = (IProject)adaptable.getAdapter(adapterClass);            
        }

        return project;
    }
    
    protected IActionScriptProject getActionScriptProject() {
        return FlexProjectManager.getActionScriptOrFlexProject(getProject());
    }
    
    protected IFlexProject getFlexProject() {
        return FlexProjectManager.getFlexProject(getProject());
    }

    protected IFlexLibraryProject getFlexLibraryProject() {
        return FlexLibraryCore.getProject(getProject());
    }
    
    /**
     *  @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply() {
        // The success flag is ignored on Apply, so a failure leaves the page open without further
        // action.
        applyProjectSettings();
    }
    
    /**
     *  @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    public boolean performOk() {
        boolean succeeded = applyProjectSettings();
        if (!succeeded) {
            // After a failed apply, the container's buttons are refreshed so their state matches
            // the page.
            getContainer().updateButtons();
        }
        
        return succeeded;
    }
    
    /**
     * Null-tolerant equality: two nulls are equal, one null is unequal, and otherwise the objects'
     * own equals decides.
     */
    protected boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        } else if (obj1 == null || obj2 == null) {
            return false;
        } else {
            return obj1.equals(obj2);
        }
    }
    
    protected boolean setProjectDescription(final IActionScriptProject project, final IMutableActionScriptProjectSettings description) {
        // A one-element array lets the anonymous runnable report back; it stays true unless
        // setProjectDescription throws a CoreException.
        final boolean[] result = new boolean[] { true };
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        try {
            // fork=false runs the update in the calling thread, and cancelable=false hides the
            // cancel button.
            dialog.run(false, false, new IRunnableWithProgress() {
                /**
                 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                 */
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        project.setProjectDescription(description, monitor);
                    } catch (CoreException ce) {
                        FlexProjectCore.log("Could not set project description", ce); //$NON-NLS-1$
                        result[0] = false;
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // ignored
        } catch (InterruptedException e) {
            // ignored
        }

        // An InvocationTargetException or InterruptedException from run leaves the result true.
        return result[0];
    }
    
    static Class projectClass;
}
