/*
 * Packages a signed Android release APK for a multi-platform ActionScript project and, if asked,
 * installs and launches it on connected devices. init must run first: it takes the certificate
 * path, captive-runtime flag, AIR download URL and extension folder from project settings and
 * caller attributes, then stores and checks the certificate password. doPackage and doDeploy later
 * read those fields. doPackage gets an APK packager from the project's SDK, configures it and
 * turns packager problems into a status. doDeploy checks each device found, installs the AIR
 * runtime when the APK does not bundle it, then installs and launches the app, collecting
 * per-device failures in one multi-status.
 */
package com.adobe.flexide.multiplatform.android.exportrelease;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.devices.AndroidDeviceFinder;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.multiplatform.android.launching.AndroidApplicationLauncher;
import com.adobe.flexide.multiplatform.android.launching.AndroidDeviceDeployer;
import com.adobe.flexide.multiplatform.android.launching.AndroidLaunchStatus;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.devices.DeviceStatus;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.osgi.framework.Version;

/**
 * Holds per-export state in instance fields, so one instance serves one init followed by its
 * packaging and deployment calls.
 */
public class AndroidExportReleaseHandler implements IMultiPlatformExportReleaseHandler {

    /**
     * Attribute keys are the lowercased platform name plus a suffix, e.g. "android.certificate";
     * init looks them up in the caller's attribute map.
     */
    private static final String ATTR_CERTIFICATE = "Android".toLowerCase() + ".certificate";

    private static final String ATTR_PASSWORD = "Android".toLowerCase() + ".password";

    private static final String ATTR_AIR_DOWNLOAD_URL = "Android".toLowerCase() + ".airdownloadurl";

    private static final String ATTR_INCLUDE_CAPTIVE_RUNTIME = "Android".toLowerCase() +
        ".includecaptiveruntime";

    /**
     * Persistent project property that gives init its starting value for includeCaptiveRuntime
     * before any attribute overrides it.
     */
    private static final QualifiedName PROPERTY_INCLUDE_CAPTIVE_RUNTIME = new QualifiedName(
        "Android", "IncludeCaptiveRuntime");

    /**
     * Resolved certificate path; a successful init leaves it non-null, since init throws when
     * neither settings nor attributes supply one.
     */
    private IPath fCertificate;

    /**
     * May be null or blank; doPackage passes it to the packager only when it has non-whitespace
     * text.
     */
    private String fAIRDownloadURL;

    /**
     * When true the APK bundles the runtime, and doDeploy skips the separate AIR runtime install
     * on each device.
     */
    private boolean includeCaptiveRuntime;

    /**
     * Extension folder from the Android ANE handler, or null when no handler is registered, in
     * which case no extension dir is set.
     */
    private IPath fANEFolder = null;

    /**
     * Precedence is settings first, then attributes: a certificate attribute replaces the settings
     * path. If an attribute map is given and a certificate is known, a password attribute is
     * mandatory. With a null map, nothing is stored here and validation uses whatever password
     * CertificateManager already holds for that path.
     */
    public void init(IMultiPlatformActionScriptProject project, HashMap<String, String> attributes)
        throws CoreException {
        // Cleared so a certificate from an earlier init on this instance cannot carry over.
        fCertificate = null;

        // Start from the project setting; the attributes below may override it
        try {
            // A failure to read the property is only logged and leaves the flag at its current
            // value, which is false on a new instance.
            Object prop = project.getProject().getPersistentProperty(PROPERTY_INCLUDE_CAPTIVE_RUNTIME);
            if (prop != null)
                includeCaptiveRuntime = Boolean.parseBoolean(prop.toString());
        } catch (CoreException e) {
            GlobalLog.log(e.getLocalizedMessage(), e);
        }

        // Settings may be null, and then the certificate and download URL can only come from the
        // attributes.
        IApolloBuildTargetSettings settings = (IApolloBuildTargetSettings) project.getProjectSettings()
            .getBuildTargetSettings("com.adobe.flexide.multiplatform.android.platform");

        if (settings != null) {
            fCertificate = CertificateManager.resolvePath(settings.getCertificatePath(), project);
            fAIRDownloadURL = settings.getStringSetting("airDownloadURL");
        }

        if (attributes != null) {
            if (attributes.containsKey(ATTR_CERTIFICATE)) {
                fCertificate = CertificateManager.getCertificatePath(attributes.get(ATTR_CERTIFICATE));
            }

            // Resolves against the project whichever path is now set, so a path from settings is
            // resolved a second time here.
            if (fCertificate != null) {
                fCertificate = CertificateManager.resolvePath(fCertificate, project);

                // A password must be supplied with the certificate; store it in the CertificateManager
                if (!attributes.containsKey(ATTR_PASSWORD))
                    throw AndroidPlugin.createCoreException(Messages.format("AndroidExportReleaseHandler.noPassword",
                        fCertificate.toOSString()), null);
                CertificateManager.getInstance().setCertificatePassword(fCertificate,
                    attributes.get(ATTR_PASSWORD), false);
            }

            // Any value other than "true", ignoring case, turns the flag off; e.g. "yes" gives
            // false.
            if (attributes.containsKey(ATTR_INCLUDE_CAPTIVE_RUNTIME)) {
                includeCaptiveRuntime = new Boolean(attributes.get(ATTR_INCLUDE_CAPTIVE_RUNTIME));
            }

            if (attributes.containsKey(ATTR_AIR_DOWNLOAD_URL)) {
                fAIRDownloadURL = attributes.get(ATTR_AIR_DOWNLOAD_URL);
            }
        }

        // Reached with null only when neither settings nor attributes gave a certificate.
        if (fCertificate == null) {
            throw AndroidPlugin.createCoreException(
                Messages.getString("AndroidExportReleaseHandler.certificateRequired"), null);
        }

        // Set before the password check, so it is already updated even when validation below
        // throws.
        fANEFolder = getANEFolder(project);

        try {
            // After resolving the certificate and checking for a stored password, validate that password
            if (!CertificateManager.validatePassword(fCertificate.toFile(), CertificateManager.getInstance()
                .getCertificatePassword(fCertificate)))
                throw AndroidPlugin.createCoreException(Messages.format(
                    "AndroidExportReleaseHandler.invalidPassword", fCertificate.toOSString()),
                    null);
        } catch (GeneralSecurityException e) {
            // Security and I/O failures during validation are logged and rethrown as the same
            // message, with the cause kept.
            GlobalLog.log(null, e);
            throw AndroidPlugin.createCoreException(Messages.format(
                "AndroidExportReleaseHandler.errorValidatingPassword",
                fCertificate.toOSString()), e);
        } catch (IOException e) {
            GlobalLog.log(null, e);
            throw AndroidPlugin.createCoreException(Messages.format(
                "AndroidExportReleaseHandler.errorValidatingPassword",
                fCertificate.toOSString()), e);
        }
    }

    /**
     * Returns null when no ANE handler exists for the Android platform, which doPackage treats as
     * no extensions.
     */
    private IPath getANEFolder(IActionScriptProject project) {
        IANEPackageHandler packageHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(
            "com.adobe.flexide.multiplatform.android.platform");
        if (packageHandler != null)
            return packageHandler.getANEFolder(project, false);

        return null;
    }

    /**
     * Returns the handler's result, or -1 when no handler exists; doPackage ignores the return and
     * relies only on the side effect on the descriptor.
     */
    private int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXMLpath, String platformID) {
        IANEPackageHandler packageHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformID);
        if (packageHandler != null) {
            return packageHandler.modifyAppXMLforPackaging(project, appXMLpath);
        }
        return -1;
    }

    /**
     * Uses -100 in errorSeverity to mean nothing failed, and any failure sets it to ERROR with a
     * message. The cancellation check in finally runs after every path through the try, including
     * the early return for a missing packager, and replaces its result with CANCEL_STATUS.
     */
    public IStatus doPackage(IMultiPlatformActionScriptProject project, IPath destination, IFile application,
        IFile applicationXml, IPath outputFolder, IContainer outputContainer, IProgressMonitor monitor) {
        String errorMsg = "";
        int errorSeverity = -100;
        String message = "";

        try {
            IAPKPackager packager = null;
            try {
                // Obtain the APK packager from the project's SDK
                IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
                // The SDK must provide an AIR-capable packager; if it cannot, packaging stops at
                // once with an error status.
                packager = flexSDK.createSDKDependentImplementation(
                    com.adobe.flexbuilder.project.air.export.IAPKPackager.class, null,
                    new FlexSDKFeature[] { FlexSDKFeature.AIR });
            } catch (CoreException e) {
                GlobalLog.log(e.getLocalizedMessage(), e);
                return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android",
                    com.adobe.flexide.multiplatform.android.launching.Messages
                        .getString("ADBLaunchHandler.APKPackagerNotFound"));
            }

            // The cast requires the project to be AIR-based; the file set is chosen for the
            // Android platform, relative to the application's location and the output container.
            IFile[] files = ((IAIRBasedProject) project).getFilesForPackaging(
                "com.adobe.flexide.multiplatform.android.platform", application.getLocation(), outputContainer);

            // init must come before the setters below, which configure the packager it set up.
            packager.init(destination, files, applicationXml, outputFolder.makeAbsolute(), project);

            packager.setCertificate(fCertificate);
            // The password comes from CertificateManager, where init stored and checked it for
            // this certificate path.
            packager.setCertificatePassword(CertificateManager.getInstance().getCertificatePassword(
                fCertificate));

            // debug-mode is turned off as default
            packager.setDebug(false);
            packager.setIncludeCaptiveRuntime(includeCaptiveRuntime);
            if (fANEFolder != null) {
                packager.setExtensionDir(new File(fANEFolder.toOSString()));
            }
            if (fAIRDownloadURL != null && fAIRDownloadURL.trim().length() > 0) {
                packager.setAIRDownloadURL(fAIRDownloadURL);
            }

            // Runs before create so the packager reads the descriptor as the ANE handler changed
            // it.
            modifyAppXMLforPackaging(project, applicationXml, "com.adobe.flexide.multiplatform.android.platform");
            // Starts empty so that, when create throws, the size check below sees no items and the
            // exception's message is kept.
            ArrayList<String> itemlist = new ArrayList<String>();
            try {
                itemlist = packager.create();
            } catch (Exception ex) {
                GlobalLog.log(ex.getLocalizedMessage(), ex);
                errorSeverity = IStatus.ERROR;
                message = com.adobe.flexide.multiplatform.android.launching.Messages.format(
                    "ADBLaunchHandler.PackagingFailed", ex.getLocalizedMessage());
            }
            // A non-empty list means the packager reported problems: each item is put on a new
            // line, e.g. items "x" and "y" give a line break, x, a line break, y, inside one
            // failure message.
            if (itemlist.size() > 0) {
                for (String item : itemlist) {
                    errorMsg = errorMsg + System.getProperty("line.separator") + item;
                }
                errorSeverity = IStatus.ERROR;
                message = Messages.format("ADBLaunchHandler.PackagingFailed", errorMsg);
            }
        } catch (CoreException e) {
            GlobalLog.log(e.getLocalizedMessage(), e);
            errorSeverity = IStatus.ERROR;
            message = com.adobe.flexide.multiplatform.android.launching.Messages.format(
                "ADBLaunchHandler.PackagingFailed", e.getLocalizedMessage());
        } finally {
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;
        }

        // An unchanged -100 means no error was recorded, so the result is OK.
        if (errorSeverity != -100)
            return new Status(errorSeverity, "com.adobe.flexide.multiplatform.android", message);
        else
            return Status.OK_STATUS;
    }

    /**
     * Installs the APK on each device found, first installing the AIR runtime when needed, then
     * launches it. Failures on one device are recorded and the loop moves on; cancellation or a
     * declined runtime install ends the whole call with CANCEL_STATUS.
     */
    public IStatus doDeploy(IMultiPlatformActionScriptProject project, IPath apk, String applicationID,
        IProgressMonitor monitor) {
        String packageName;
        try {
            // Turns the given id into the package name used for both install and launch; failure
            // ends deployment with that error's message.
            packageName = AndroidPlatformManager.getManager().getUniqueApplicationId(project, applicationID);
        } catch (CoreException e1) {
            GlobalLog.log(e1.getLocalizedMessage(), e1);
            return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", e1.getLocalizedMessage());
        }

        // Adds ".apk" only when the path has no extension at all: "out/MyApp" becomes
        // "out/MyApp.apk", while "out/MyApp.zip" is kept.
        IPath file = apk;
        if (file.getFileExtension() == null)
            file = file.addFileExtension("apk");

        IAndroidDevice[] devices = null;
        try {
            devices = getDevices(project, monitor);
        } catch (CoreException e) {
            GlobalLog.log(e.getLocalizedMessage(), e);
            return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", Messages
                .getString("AndroidExportReleaseHandler.DetermineDevicesFailed"));
        }

        if (monitor.isCanceled())
            return Status.CANCEL_STATUS;

        // With no devices nothing is installed and the result is plain OK.
        if (devices != null && devices.length != 0) {
            // Each failure is wrapped in a DeviceStatus so callers can tell which device it came
            // from; a run with no failures returns this with no children.
            MultiStatus status = new MultiStatus("com.adobe.flexide.multiplatform.android", 0, null, null);
            for (IAndroidDevice device : devices) {
                try {
                    // An ERROR skips the device and records the reason; a WARNING asks the
                    // registered handler; with no handler the install goes ahead.
                    IStatus validateStatus = device.validate();
                    if (validateStatus.getSeverity() == IStatus.ERROR) {
                        status.add(new DeviceStatus(device, validateStatus));
                        continue;
                    } else if (validateStatus.getSeverity() == IStatus.WARNING) {
                        IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(
                            AndroidLaunchStatus.DEVICE_HAS_WARNING);
                        if (handler != null) {
                            try {
                                // The handler must answer with a Boolean; false skips the device
                                // without adding a status, and a handler error is logged and the
                                // install goes ahead.
                                boolean doContinue = ((Boolean) handler.handleStatus(
                                    AndroidLaunchStatus.DEVICE_HAS_WARNING, device)).booleanValue();
                                if (!doContinue)
                                    continue;
                            } catch (CoreException e) {
                                e.printStackTrace();
                                GlobalLog.log(e.getLocalizedMessage(), e);
                                // Do nothing and install
                            }
                        }
                    }

                    // A false result means the user declined a first-time runtime install, which
                    // cancels the remaining devices too; a runtime install error is recorded but
                    // the app install is still tried.
                    if (!includeCaptiveRuntime) {
                        try {
                            boolean result = doDeployRuntime(project, device, monitor);
                            if (!result)
                                return Status.CANCEL_STATUS;
                        } catch (CoreException e) {
                            GlobalLog.log(e.getLocalizedMessage(), e);
                            status.add(new DeviceStatus(device, IStatus.ERROR,
                                "com.adobe.flexide.multiplatform.android", Messages
                                    .getString("AndroidExportReleaseHandler.DeployingRuntimeFailed")));
                        }
                    }

                    if (monitor.isCanceled())
                        return Status.CANCEL_STATUS;

                    // An install failure is recorded, yet the launch below is still attempted on
                    // the same device.
                    try {
                        // Install the app on the device
                        new AndroidDeviceDeployer().deploy(project, file, packageName, device, true, monitor);
                    } catch (CoreException e) {
                        GlobalLog.log(e.getLocalizedMessage(), e);
                        status.add(new DeviceStatus(device, IStatus.ERROR, "com.adobe.flexide.multiplatform.android",
                            Messages.getString("AndroidExportReleaseHandler.DeployingFailed")));
                    }

                    try {
                        // Launch the installed app
                        new AndroidApplicationLauncher().launch(project, packageName, device, monitor);
                    } catch (CoreException e) {
                        GlobalLog.log(e.getLocalizedMessage(), e);
                        status.add(new DeviceStatus(device, IStatus.ERROR, "com.adobe.flexide.multiplatform.android",
                            Messages.getString("AndroidExportReleaseHandler.LaunchingFailed")));
                    }

                } finally {
                    // Runs after every device, including ones skipped by continue, so cancellation
                    // stops the loop between devices.
                    if (monitor.isCanceled())
                        return Status.CANCEL_STATUS;
                }
            }
            // Holds every per-device error collected above.
            return status;
        }
        return Status.OK_STATUS;
    }

    /**
     * Compares the SDK's full AIR version with the device's, and when shouldInstallAIR says so,
     * asks whether to install (device has none) or upgrade. Returns false only when a first-time
     * install is declined; a declined upgrade returns true without installing. An exception while
     * deciding also returns true without installing.
     */
    private boolean doDeployRuntime(IMultiPlatformActionScriptProject project, IAndroidDevice device,
        IProgressMonitor monitor) throws CoreException {
        Version version = project.getProjectSettings().getFlexSDK().getFullAirVersion();
        boolean upgrade = MultiPlatformLaunchManager.shouldInstallAIR(version, device.getAIRVersion());

        try {
            if (upgrade == true) {
                IStatus status = null;
            
                if (device.getAIRVersion() == null) {
                    status = MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME;
                } else {
                    status = MultiPlatformLaunchStatus.UPGRADE_AIR_RUNTIME;
                }
            
                // Ask the user whether to install or upgrade the runtime
                IStatusHandler statushandler = DebugPlugin.getDefault().getStatusHandler(status);
                if (statushandler != null) {
                    // The handler's answer replaces the earlier decision; with no handler
                    // registered the install proceeds without a prompt.
                    upgrade = (Boolean) statushandler.handleStatus(status, version);
                    if (status == MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME && upgrade == false)
                        return false;
                }
            }
        } catch (Exception e) {
            return true;
        }

        // Picks the emulator or device runtime APK under the SDK's runtimes folder and installs it
        // under the package name com.adobe.air.
        if (upgrade == true) {
            IPath runtime = null;
            if (device.isEmulator()) {
                runtime = project.getProjectSettings().getFlexSDK().getLocation().append(
                    "/runtimes/air/android/emulator/Runtime.apk");
            } else
                runtime = project.getProjectSettings().getFlexSDK().getLocation().append(
                    "/runtimes/air/android/device/Runtime.apk");

            // Deploy the runtime now
            new AndroidDeviceDeployer().deploy(project, runtime, "com.adobe.air", device, true, monitor);
        }
        return true;
    }

    /**
     * Creates a new finder for the project on each call; a CoreException from it makes doDeploy
     * return an error before any install.
     */
    private IAndroidDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor)
        throws CoreException {
        // Choose platform device
        AndroidDeviceFinder deviceFinder = new AndroidDeviceFinder(project);
        return deviceFinder.getDevices(1, 3, monitor);
    }
}
