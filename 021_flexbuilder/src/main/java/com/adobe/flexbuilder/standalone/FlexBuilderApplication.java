package com.adobe.flexbuilder.standalone;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.FlexProduct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Workbench application entry point: takes the workspace lock, installs the splash swap for
 * licence changes, runs the workbench and maps its return code to a platform exit code.
 */
public class FlexBuilderApplication implements IPlatformRunnable {

    private final static String PROP_EXIT_CODE = "eclipse.exitcode"; //$NON-NLS-1$
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
     */
    public Object run(Object args) {
        WorkbenchAdvisor workbenchAdvisor = new FlexBuilderWorkbenchAdvisor();

        // The display is created before the lock check so the "already running" dialog has a
        // display to open on; the finally block always disposes it.
        Display display = PlatformUI.createDisplay();
        boolean locked = false;
        Location instanceLoc = null;
        try {
            instanceLoc = Platform.getInstanceLocation();
            // Reading the URL makes the location resolve its default before locking; lock() on an
            // unset location would have nothing to lock.
            if (!instanceLoc.isSet()) {
                // force lazy initialization of instance location
                instanceLoc.getURL();
            }
                        
            try {
                // A lock failure is treated like the workspace being held elsewhere, so the user
                // is still asked instead of the launch aborting.
                locked = instanceLoc.lock();
            } catch (Exception e) {
                FlexBuilderApplicationPlugin.log("Couldn't try to lock workspace", e); //$NON-NLS-1$
                locked = false;
            }
            
            if (!locked) {
                Shell shell = new Shell(display, SWT.ON_TOP);
                
                // Declining returns before the workbench starts; the finally block still disposes
                // the display, and no lock is released because none was taken.
                boolean openAnyway = MessageDialog.openQuestion(shell, 
                	Messages.getString("FlexBuilderAlreadyRunningTitle"), //$NON-NLS-1$
                	Messages.getString("FlexBuilderAlreadyRunningQuestion")); //$NON-NLS-1$
                if (!openAnyway)
                    return EXIT_OK;
                
                shell.dispose();
            }
            
            // On a licence change to the educational version, splash.bmp is backed up to
            // backup.bmp and overwritten with splash_edu.bmp. If that copy fails, the backup is
            // renamed back so a splash file stays in place.
            ASNBridge.getDefault().addLicenseChangedListener(new ASNBridge.ILicenseChangedListener() {
                public void licenseChanged(FlexProduct productPreLicenseChange) {
                    try {
                        if (ASNBridge.getDefault().isFlexBuilderEducationalVersion()) {

                            URL splashURL = FlexBuilderApplicationPlugin.getDefault().find(new Path("splash.bmp")); //$NON-NLS-1$
                            Path splashPath;
                            try {
                                splashPath = new Path(Platform.asLocalURL(splashURL).getPath());
                                Path backupPath = (Path)splashPath.removeLastSegments(1).append("backup.bmp"); //$NON-NLS-1$
                                File splashFile = splashPath.toFile();                                        
                                copy(splashFile, backupPath.toFile());
                                {
                                    // The splash file is deleted before the copy so that renameTo
                                    // in the failure path has no existing target to collide with.
                                    splashFile.delete();                                                                                                        
                                    splashURL = FlexBuilderApplicationPlugin.getDefault().find(new Path("splash_edu.bmp")); //$NON-NLS-1$
                                    splashPath = new Path(Platform.asLocalURL(splashURL).getPath());
                                    try {
                                        File splashEduFile = splashPath.toFile();                                        
                                        copy(splashEduFile, splashFile);
                                    } catch(IOException e) {
                                        backupPath.toFile().renameTo(splashFile);
                                    }
                                }
                            } catch(IOException e) {
                            }
                        }                                        
                    } catch(Exception e) {
                        // Really, there's nothing to do here but fail silently.                                    
                    }
                }
            });
            int returnCode = PlatformUI.createAndRunWorkbench(display,
                    workbenchAdvisor);

            // Only a restart request is passed on; any other workbench result ends the platform
            // normally.
            if (returnCode != PlatformUI.RETURN_RESTART)
                return EXIT_OK;

            // A restart becomes a relaunch only when the eclipse.exitcode system property equals
            // EXIT_RELAUNCH; otherwise it is a plain restart.
            return EXIT_RELAUNCH.equals(Integer.getInteger(PROP_EXIT_CODE)) 
            ? EXIT_RELAUNCH
            : EXIT_RESTART;
            
        } finally {
            display.dispose();
            // The lock is released only if it was taken, so an instance that opened "anyway" never
            // frees another instance's lock.
            if (instanceLoc != null && locked)
                instanceLoc.release();
        }
    }

    /**
     * Copies src to dst byte for byte through a 1024-byte buffer, truncating dst. If read or write
     * throws, neither stream is closed.
     */
    void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
    
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }    

    /**
     * Entry point of the application container: runs the application with the command line
     * arguments.
     */
    public Object start(IApplicationContext context) throws Exception {
        return run(context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
    }

    /**
     * Closes the workbench, if one is running, on its display thread.
     */
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning())
            return;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed())
                    workbench.close();
            }
        });
    }

    /**
     * Creates the display the workbench runs on.
     */
    protected Display createDisplay() {
        return PlatformUI.createDisplay();
    }

    /**
     * Refuses to start on a Java runtime older than 1.5, with an error dialog on the given shell.
     * 
     * @return true when this Java runtime can run the application
     */
    protected boolean checkJavaVersion(Shell shell) {
        if (isSupportedJavaVersion(System.getProperty("java.version"))) //$NON-NLS-1$
            return true;
        MessageDialog.openError(shell,
            Messages.getString("FlexBuilderJavaVersionTitle"), //$NON-NLS-1$
            Messages.getString("FlexBuilderJavaVersionMessage")); //$NON-NLS-1$
        return false;
    }

    /**
     * Java 1.3 and 1.4 (every 1.3.x and 1.4.x release) are refused.
     */
    static boolean isSupportedJavaVersion(String javaVersion) {
        return javaVersion != null && !javaVersion.startsWith("1.3") //$NON-NLS-1$
            && !javaVersion.startsWith("1.4"); //$NON-NLS-1$
    }

    /**
     * Makes sure the application runs on a workspace it may use: there must be an instance
     * location (none is given with -data @none), and it is locked for this instance. When the lock
     * cannot be taken, the user is asked whether to open the workspace anyway, as in run().
     * 
     * @return true when the application may go on with this workspace
     */
    protected boolean checkInstanceLocation(Shell shell) {
        Location instanceLoc = Platform.getInstanceLocation();
        if (instanceLoc == null) {
            MessageDialog.openError(shell,
                Messages.getString("FlexBuilderNoWorkspaceTitle"), //$NON-NLS-1$
                Messages.getString("FlexBuilderNoWorkspaceMessage")); //$NON-NLS-1$
            return false;
        }
        if (!instanceLoc.isSet()) {
            // force lazy initialization of instance location
            instanceLoc.getURL();
        }

        boolean locked;
        try {
            locked = instanceLoc.lock();
        } catch (Exception e) {
            FlexBuilderApplicationPlugin.log("Couldn't try to lock workspace", e); //$NON-NLS-1$
            locked = false;
        }
        if (locked)
            return true;

        return MessageDialog.openQuestion(shell, 
            Messages.getString("FlexBuilderAlreadyRunningTitle"), //$NON-NLS-1$
            Messages.getString("FlexBuilderAlreadyRunningQuestion")); //$NON-NLS-1$
    }
}
