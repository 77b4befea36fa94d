/*
 * Shows an error dialog on the given shell saying that installation into the given web root
 * failed; as a Runnable it can be handed to the thread that runs SWT UI work.
 */
package com.adobe.flexbuilder.services.PHPService.zend;

import com.adobe.flexbuilder.services.PHPService.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class InstallErrorRunnable implements Runnable {
    private final Shell shell;
    private final File webRoot;
    InstallErrorRunnable(Shell shell, File webRoot) {
        this.shell = shell;
        this.webRoot = webRoot;
    }
    public void run() {
        // The message joins localized pieces in a fixed order: the web root's absolute path goes
        // into the first, followed by the options heading, three options and a path note.
        MessageDialog.openError(shell, 
                Messages.getString("ZendInstaller.install.error.title"), //$NON-NLS-1$
                Messages.getString("ZendInstaller.install.error.message", //$NON-NLS-1$
                        webRoot.getAbsolutePath())
                + Messages.getString("ZendInstaller.install.error.optionsTitle") //$NON-NLS-1$
                + Messages.getString("ZendInstaller.install.error.option1") //$NON-NLS-1$
                + Messages.getString("ZendInstaller.install.error.option2")  //$NON-NLS-1$
                + Messages.getString("ZendInstaller.install.error.option3") //$NON-NLS-1$
                + Messages.getString("ZendInstaller.install.error.path")); //$NON-NLS-1$
    }
}
