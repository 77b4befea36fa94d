/*
 * Handles the packaging-completed status by scheduling, on the UI thread, an information dialog
 * that names the packaged app and offers a link to reveal the folder holding the package. The
 * source must be an IOSOnDevicePackageInfo; the dialog's overrides read the app name and package
 * path from it.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IOSOnDevicePackageInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class IOSPackagingCompletedStatusHandler implements IStatusHandler
{
    public Object handleStatus(IStatus status, Object source) throws CoreException
    {
        // Any other source type fails here with ClassCastException; a null source passes the cast
        // but fails later when the dialog reads it.
        final  IOSOnDevicePackageInfo info = (IOSOnDevicePackageInfo)source;
        // asyncExec lets this method return at once from whatever thread calls it; the dialog
        // opens later on the display thread.
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                IOSPackagingCompletedMessageDialog dialog = new IOSPackagingCompletedMessageDialog(IOSUIPlugin
                        .getShell(),
                        Messages.getString("IOSPackagingCompletedStatusHandler.Title"), //$NON-NLS-1$
                        null,
                        Messages.format("IOSPackagingCompletedStatusHandler.Message", info.getAppName()), //$NON-NLS-1$ //$NON-NLS-2$
                        MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0)
                {
                    protected Control createCustomArea(Composite parent)
                    {
                        Composite customArea = (Composite) super.createCustomArea(parent);                    
                        // Adds an empty label beneath the reveal link, leaving extra space at the
                        // bottom of the area.
                        new Label(customArea,SWT.NONE);
                        
                        return customArea;
                    }

                    @Override
                    protected boolean isDebug()
                    {
                        // Returning false leaves the launch-application step out of the
                        // instructions.
                        return false;
                    }

                    @Override
                    protected IPath getPackageFolderPath()
                    {
                        // Drops the file name from the package path so the link opens the
                        // containing folder; for example, a path ending in out/App.ipa yields out.
                        return info.getPackagePath().removeLastSegments( 1 );
                    } 
                };
        
                dialog.open();
            }
        });
        // Returns true right away, before the scheduled dialog has even been shown.
        return true;
    }
}
