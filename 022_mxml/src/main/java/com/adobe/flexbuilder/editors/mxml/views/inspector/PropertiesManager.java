/*
 * Connects MXML editors to the shared properties view and provides helpers that show dialogs on
 * the UI thread. register adds one instance as a provider; the view uses isApplicable to select it
 * for MXMLEditor instances, then asks it for a model and form content. One static PropertiesModel
 * is shared by every call and is pointed at the requesting editor each time. The static dialog
 * helpers can be called from any thread: they return silently if the display is missing or
 * disposed, and otherwise post the work to the display.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector;

import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.IPropertyInspectorProvider;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormSections;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.PropertiesModel;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class PropertiesManager implements IPropertyInspectorProvider
{
    private static PropertiesModel myModel;

    /**
     * Private, so within this class instances are created only by register.
     */
    private PropertiesManager()
    {
        // Not externally instantiated
    }

    /**
     * Call this to register this class as a provider of property inspector content
     */
    public static void register()
    {
        PropertiesView.addProvider(new PropertiesManager());
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.ui.pi.IPropertyInspectorProvider#isApplicable(org.eclipse.ui.IEditorPart)
     */
    public boolean isApplicable(IEditorPart editor)
    {
        return editor instanceof MXMLEditor;
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.ui.pi.IPropertyInspectorProvider#getPropertiesModel(org.eclipse.ui.IEditorPart)
     */
    public IPropertiesModel getPropertiesModel(IEditorPart editor)
    {
        // Created on first request and then reused for every editor.
        if (myModel == null)
        {
            myModel = new PropertiesModel();
        }

        // Points the shared model at this editor on each call, replacing the previous editor.
        myModel.setEclipseEditor(editor);
        return myModel;
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.ui.pi.IPropertyInspectorProvider#createFormContent(org.eclipse.ui.IEditorPart,
     *      org.eclipse.swt.widgets.Composite)
     */
    public IAttributesPanel createFormContent(IEditorPart editor, Composite parent)
    {
        final IPropertiesModel model = this.getPropertiesModel(editor);
        // The form gets the same shared model instance.
        return new FormSections((Composite)parent, model);
    }

    public static void showAttributeClearedDialog(final String tagName, final String newValue)
    {
        final Display display = PlatformUI.getWorkbench().getDisplay();
        // Skips the dialog when the workbench has no display or the display is disposed.
        if (display == null || display.isDisposed())
        {
            return;
        }

        // asyncExec queues the dialog on the UI thread and returns at once, so the caller never
        // waits for the user.
        display.asyncExec(new Runnable() {
            public void run()
            {
                final String title = InspectorMessages.getString("AttributeClearedDialog.Title"); //$NON-NLS-1$
                // tagName fills argument {0} and newValue fills argument {1} of the message
                // pattern.
                final String text = MessageFormat.format(InspectorMessages.getString("AttributeClearedDialog.Text"), //$NON-NLS-1$
                        new Object[] { tagName, newValue });
                // The parent shell is looked up when the runnable runs, not when it is posted.
                MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title,
                        text);
            }
        });
    }

    public static void showErrorDialog(final String title, final String error)
    {
        final Display display = PlatformUI.getWorkbench().getDisplay();
        if (display == null || display.isDisposed())
        {
            return;
        }

        display.asyncExec(new Runnable() {
            public void run()
            {
                // Like the dialog above, this runs later on the UI thread and uses the shell of
                // the window that is active at that time.
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title, error);
            }
        });
    }

    /**
     * When async is true, the openDialog call is queued and this returns immediately. When it is
     * false, the calling thread blocks until openDialog has returned. In both cases openDialog
     * runs on the UI thread, as IDialogProvider expects.
     */
    public static void showDialog(final IDialogProvider provider, boolean async)
    {
        final Display display = PlatformUI.getWorkbench().getDisplay();
        if (display == null || display.isDisposed())
        {
            return;
        }

        if (async)
        {
            display.asyncExec(new Runnable() {
                public void run()
                {
                    provider.openDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                }
            });
        }
        else
        {
            display.syncExec(new Runnable() {
                public void run()
                {
                    provider.openDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                }
            });
        }
    }

}
