package com.adobe.flexbuilder.mxml.editor.views.inspector;

import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.IPropertyInspectorProvider;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.FormSections;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.PropertiesModel;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Registers itself with the Properties view and supplies the model and form content for MXML
 * editors.
 */
public class PropertiesManager implements IPropertyInspectorProvider
{
    /**
     * Instances are created only through register().
     */
    private PropertiesManager()
    {
    }

    // Public Methods
    public static void register()
    {
        PropertiesView.addProvider(new PropertiesManager());
    }

    // IPropertyInspectorProvider
    public boolean isApplicable(IEditorPart inEditor)
    {
        if (inEditor instanceof MXMLEditor)
            return true;
        else
            return false;
    }

    /**
     * Every MXML editor shares one static model; each call retargets it at the given editor, so
     * the last caller wins.
     */
    public IPropertiesModel getPropertiesModel(IEditorPart inEditor)
    {
        if (PropertiesManager.myModel == null)
        {
            PropertiesManager.myModel = new PropertiesModel();
        }
        // This runs on every call, so a previously returned model now points at this editor as
        // well.
        PropertiesManager.myModel.setEclipseEditor(inEditor);

        return PropertiesManager.myModel;
    }

    public IAttributesPanel createFormContent(IEditorPart inEditor, Composite inParent)
    {
        return new FormSections(inParent, getPropertiesModel(inEditor));
    }

    /**
	 * Displays an information message to let end users know that the latest attribute edit result to the object 
	 * being inspected in the Properties View, which got sent to the Eclipse Text Editor, was empty and resulted
	 * in flex code deletion of the specified attribute name.
	 * @param tagName Name of the cleared attribute.
	 * @param newValue New value of the attribute.
	 */
    public static void showAttributeClearedDialog(final String tagName, final String newValue)
    {
        // The dialog helpers may be called off the UI thread, so the work is posted to the display
        // rather than run directly.
        final Display display = PlatformUI.getWorkbench().getDisplay();

        // Once the display is gone, the message is dropped silently.
        if (display != null && !display.isDisposed())
        {
            // asyncExec returns at once; the caller does not wait for the user to close the
            // dialog.
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    String title = InspectorMessages.getString("AttributeClearedDialog.Title");
                    // The text pattern takes {0} as the attribute name and {1} as the new value.
                    String text = MessageFormat.format(InspectorMessages.getString("AttributeClearedDialog.Text"), 
                    		tagName, newValue);
                    MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getShell(), title, text);
                }
            });
        }
    }

    /**
     * Displays an error message dialog with the passed in title and message.
     * 
     * @param inTitle String that displays in the title of the dialog.
     * @param inError String that displays as the message of the dialog.
     */
    public static void showErrorDialog(final String inTitle, final String inError)
    {
        final Display display = PlatformUI.getWorkbench().getDisplay();
        
        if (display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {                    
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getShell(), inTitle, inError);                    
                }
            });
        }
    }

    /**
     * Displays a dialog.
     * 
     * @param inProvider Dialog provider.
     * @param inAsync Whether the dialog is opened with .asyncExec instead of .syncExec.
     */
    public static void showDialog(final IDialogProvider inProvider, final boolean inAsync)
    {
        final Display display = PlatformUI.getWorkbench().getDisplay();
        
        // With no display or a disposed one, the provider is never called.
        if (display != null && !display.isDisposed())
        {
            if (inAsync)
            {
                display.asyncExec(new Runnable()
                {
                    public void run()
                    {
                        inProvider.openDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                    }
                });
            }
            else
            {
                // syncExec blocks the calling thread until openDialog returns; calling this from
                // the UI thread runs it directly.
                display.syncExec(new Runnable()
                {
                    public void run()
                    {
                        inProvider.openDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                    }
                });
            }
        }        
    }
    
    /**
     * Shared across every PropertiesManager instance and every editor; it is created lazily by
     * getPropertiesModel.
     */
    private static PropertiesModel myModel = null;
}
