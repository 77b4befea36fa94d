/*
 * Decides whether ANE use is valid for a chosen AIR package type, platform and build target, and
 * reflects the outcome on an ANE tab and its path control. The main entry point normalizes the
 * platform id and classifies the issue through isAneUsageValid. That check combines
 * isANESupportedForPacakgeType with the ANEController's knowledge of which ANEs the project uses
 * and whether their packaging is valid. It then turns the result into a message and puts the tab
 * into a no-error, warning or error state. The static validationNeeded flag gates nearly every
 * method. showAnePackagingErrorMessage asks the user on the UI thread whether to proceed despite
 * packaging problems.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

public class ANEValidator {

    /**
     * When false, most checks return a passing result (true, NONE, null or OK_STATUS), and the tab
     * updaters other than the warning one return without touching the UI.
     */
    private static boolean validationNeeded = true;

    /**
     * Static so the anonymous Runnable run through syncExec can hand the confirm dialog's answer
     * back to showAnePackagingErrorMessage.
     */
    private static boolean currentValidationResult = true;

    /**
     * Result of isAneUsageValid; NONE means no message is produced.
     */
    public enum AneIssueType {
	PACKAGRE_TYPE_NOT_SUPPORTED, PACKAGING_ERROR, NONE
    }

    /**
     * Only the EXPORTING context restricts types: PLATFORM is always allowed, and otherwise only
     * NATIVE and CAPTIVE_RUNTIME_BUNDLE pass. For example, EXPORTING with AIR gives false, while
     * any other context with AIR gives true.
     */
    public static boolean isANESupportedForPacakgeType(
	    ANEpathControl.DisplayContext displayContext,
	    IApolloBuildTargetSettings.IPackageType packageType) {
	if (validationNeeded == false)
	    return true;

	boolean aneSupported = true;
	if (packageType == IApolloBuildTargetSettings.IPackageType.PLATFORM) {
	    aneSupported = true;
	}
	else if (displayContext == ANEpathControl.DisplayContext.EXPORTING
		&& packageType != IApolloBuildTargetSettings.IPackageType.NATIVE
		&& packageType != IApolloBuildTargetSettings.IPackageType.CAPTIVE_RUNTIME_BUNDLE) {
	    aneSupported = false;
	} else {
	    aneSupported = true;
	}
	return aneSupported;
    }

    public static String getANENotApplicableMessageAndRefreshANEPageContents(
	    IAIRBasedProject project,
	    ANEpathControl.DisplayContext displayContext,
	    IApolloBuildTargetSettings.IPackageType packageType, String platformId,
	    String launchConfigBuildTargetName, String selectedBuildTargetName,
	    TabItem aneTab, ANEpathControl anePathControl) {
	// Normalized once so the message lookup and the ignore check below see the same id.
	platformId = AneUtils.getCompletePlatformIdIfAir(platformId);

	String aneErrorMessage = null;
	aneErrorMessage = getANEUsageErrorMessage(project, displayContext,
		packageType, platformId, launchConfigBuildTargetName,
		selectedBuildTargetName);

	// A blank message counts as no issue, the same as null.
	if (aneErrorMessage == null
		|| aneErrorMessage.trim().length() == 0) {
	    setAneNoErrorOnAneTab(displayContext, anePathControl, aneTab,
		    packageType);
	} else {
	    // An error the user chose to ignore for this platform and target is shown as a warning
	    // instead of an error.
	    if (isErrorIgnored(anePathControl, platformId,
		    selectedBuildTargetName)) {
		setAneWarningOnAneTab(displayContext, anePathControl, aneTab,
			packageType);
	    } else {
		setAneErrorOnAneTab(displayContext, anePathControl, aneTab,
			packageType);
	    }
	}
	return aneErrorMessage;
    }

    /**
     * Unlike the other delegating helpers, this returns false when no controller is available.
     */
    public static boolean isAnePackagingValid(IActionScriptProject project, String platformId,
	    String launchConfigBuildTargetName, String selectedBuildTargetName) {
	ANEController aneController = ANEController.getANEController();
	if (aneController != null) {
	    return aneController.isCurrentAnePackagingValid(project, platformId, 
		    launchConfigBuildTargetName,
		    selectedBuildTargetName);
	}
	return false;
    }

    /**
     * With no path control, errors are never considered ignored, so the caller shows the error
     * state.
     */
    private static boolean isErrorIgnored(ANEpathControl anePathControl,
	    String platformId, String buildTargetName) {
	if (anePathControl != null) {
	    return anePathControl.isErrorIgnored(platformId, buildTargetName);
	}
	return false;
    }

    /**
     * PLATFORM and any other unlisted type map to an empty string; a null type makes the switch
     * throw NullPointerException.
     */
    private static String getPackageTypeString(
	    IApolloBuildTargetSettings.IPackageType packageType) {
	String packageTypeString = "";
	switch (packageType) {
	case AIR:
	    packageTypeString = "AIR";
	    break;
	case AIRI:
	    packageTypeString = "AIRI";
	    break;
	case NATIVE:
	    packageTypeString = "NATIVE";
	    break;
	case CAPTIVE_RUNTIME_BUNDLE:
	    packageTypeString = "CAPTIVE_RUNTIME_BUNDLE";
	    break;
	default:
	    break;
	}
	return packageTypeString;
    }

    /**
     * Only AIR-based projects are checked. An unsupported package type is an issue only if some
     * ANE is actually used, while a supported type is checked for packaging validity. Without a
     * controller the result is NONE.
     */
    private static AneIssueType isAneUsageValid(IActionScriptProject project,
	    ANEpathControl.DisplayContext displayContext,
	    IApolloBuildTargetSettings.IPackageType packageType, String platormId,
	    String launchConfigBuildTargetName, String selectedBuildTargetName) {
	if (validationNeeded == false)
	    return AneIssueType.NONE;

	if (!(project instanceof IAIRBasedProject))
	    return AneIssueType.NONE;

	boolean aneSupported = isANESupportedForPacakgeType(displayContext,
		packageType);

	ANEController aneController = ANEController.getANEController();
	if (!aneSupported) {
	    if (aneController != null
		    && aneController.isAnyANEUsedInApplication(project)) {
		return AneIssueType.PACKAGRE_TYPE_NOT_SUPPORTED;
	    }
	} else {
	    if (aneController != null
		    && (!aneController.isCurrentAnePackagingValid(project,
			    platormId, launchConfigBuildTargetName,
			    selectedBuildTargetName))) {
		return AneIssueType.PACKAGING_ERROR;
	    }
	}
	return AneIssueType.NONE;
    }

    private static String getANEUsageErrorMessage(
	    IActionScriptProject project,
	    ANEpathControl.DisplayContext displayContext,
	    IApolloBuildTargetSettings.IPackageType packageType, String platformId,
	    String launchConfigBuildTargetName, String selectedBuildTargetName) {
	if (validationNeeded == false)
	    return null;

	AneIssueType issue = isAneUsageValid(project, displayContext,
		packageType, platformId, launchConfigBuildTargetName,
		selectedBuildTargetName);
	if (issue != AneIssueType.NONE) {
	    // Both message keys take the package type string as their single argument.
	    if (issue == AneIssueType.PACKAGRE_TYPE_NOT_SUPPORTED) {
		return Messages
			.format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGE_TYPE_NOTSUPPORTED_ERROR",
				new String[] { getPackageTypeString(packageType) });
	    } else if (issue == AneIssueType.PACKAGING_ERROR) {
		return Messages
			.format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR1",
				new String[] { getPackageTypeString(packageType) });
	    }
	}
	return null;
    }

    /**
     * Clears the tab icon. For a type that does not support ANEs, it shows an informational note,
     * marks all ANEs ignored for packaging and disables the controls. Otherwise it restores the
     * initial message and re-enables everything.
     */
    private static void setAneNoErrorOnAneTab(
	    ANEpathControl.DisplayContext displayContext,
	    ANEpathControl anePathControl, TabItem aneTab,
	    IApolloBuildTargetSettings.IPackageType packageType) {
	if (validationNeeded == false)
	    return;

	aneTab.setImage(null);
	if (isANESupportedForPacakgeType(displayContext, packageType)) {
	    anePathControl.showInitialMessage();
	    anePathControl.ignoreAllAnesForPackaging(false);
	    anePathControl.showControlAreaEnabled(true);
	} else {
	    anePathControl.showSpecialMessage(getANENotApplicableDetailedMessage(
		    packageType, false));
	    anePathControl.ignoreAllAnesForPackaging(true);
	    anePathControl.showControlAreaEnabled(false);
	}
	// Refreshed last so the tree reflects the ignore flag set above.
	anePathControl.refreshTree();
    }

    /**
     * Does not check validationNeeded, but is only reached after a non-null message, which
     * requires validation. It leaves the ignore flags and control enablement unchanged.
     */
    private static void setAneWarningOnAneTab(
	    ANEpathControl.DisplayContext displayContext,
	    ANEpathControl anePathControl, TabItem aneTab,
	    IApolloBuildTargetSettings.IPackageType packageType) {
	anePathControl.showSpecialMessage(getANEPackagingErrorMessage(
		packageType, true));
	aneTab.setImage(PlatformUI.getWorkbench().getSharedImages()
		.getImage("IMG_OBJS_WARN_TSK"));
    }

    private static void setAneErrorOnAneTab(
	    ANEpathControl.DisplayContext displayContext,
	    ANEpathControl anePathControl, TabItem aneTab,
	    IApolloBuildTargetSettings.IPackageType packageType) {
	if (validationNeeded == false)
	    return;

	// Mirrors setAneNoErrorOnAneTab, but shows error wording and always sets the error icon.
	if (isANESupportedForPacakgeType(displayContext, packageType)) {
	    anePathControl.showSpecialMessage(getANEPackagingErrorMessage(
		    packageType, false));
	    anePathControl.ignoreAllAnesForPackaging(false);
	    anePathControl.showControlAreaEnabled(true);
	} else {
	    anePathControl.showSpecialMessage(getANENotApplicableDetailedMessage(
		    packageType, true));
	    anePathControl.ignoreAllAnesForPackaging(true);
	    anePathControl.showControlAreaEnabled(false);
	}
	aneTab.setImage(PlatformUI.getWorkbench().getSharedImages()
		.getImage("IMG_OBJS_ERROR_TSK"));
	anePathControl.refreshTree();
    }

    /**
     * Returns the same fixed packaging text for both the warning and error states.
     */
    private static String getANEPackagingErrorMessage(
	    IApolloBuildTargetSettings.IPackageType packageType,
	    boolean isErrorsIgnored) {
	String message = Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR");
	return message;
    }

    public static String getANENotApplicableDetailedMessage(
	    IApolloBuildTargetSettings.IPackageType packageType, boolean errror) {
	String packageTypeMessage = "";
	// true selects the error wording and false the informational wording, with the package type as
	// the argument in either case.
	if (errror) {
	    packageTypeMessage = Messages
		    .format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGE_TYPE_NOTSUPPORTED_ERROR",
			    new String[] { getPackageTypeString(packageType) });
	} else {
	    packageTypeMessage = Messages
		    .format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGE_TYPE_NOTSUPPORTED_NOERROR",
			    new String[] { getPackageTypeString(packageType) });
	}
	return packageTypeMessage;
    }

    /**
     * With no controller, usage details are treated as known so callers do not wait on them.
     */
    public static boolean isANEUsageDetailsKnown(IAIRBasedProject project) {
	if (validationNeeded == false)
	    return true;
	ANEController aneController = ANEController.getANEController();
	if (aneController != null) {
	    return aneController.isANEUsageDetailsKnown(project);
	}
	return true;
    }

    /**
     * Delegates to the controller; returns OK_STATUS when validation is off or no controller
     * exists.
     */
    public static IStatus getAnePackagingErrorMessage(IActionScriptProject project,
	    String platformId, String launchConfigBuildTargetName,
	    String selectedBuildTargetName,
	    String specialMessage) {
	if (validationNeeded == false)
	    return Status.OK_STATUS;
	ANEController aneController = ANEController.getANEController();
	if (aneController != null) {
	    return aneController.getAnePackagingErrorMessage(project, platformId,
		    launchConfigBuildTargetName,
		    selectedBuildTargetName, specialMessage);
	}
	return Status.OK_STATUS;
    }

    /**
     * Returns true when packaging should proceed. It is reset first so an earlier dialog answer
     * cannot leak into this call. A non-OK status with a blank message also passes, since there
     * would be nothing to show.
     */
    public static boolean showAnePackagingErrorMessage(
	    IActionScriptProject project, String platformId,
	    String launchConfigBuildTargetName,
	    String selectedBuildTargetName,
	    String specialMessage) {
	currentValidationResult = true;
	if (validationNeeded == false)
	    return currentValidationResult;

	IStatus anePackagingStatus = getAnePackagingErrorMessage(project, 
		platformId,
		launchConfigBuildTargetName, selectedBuildTargetName, specialMessage);
	if (anePackagingStatus.getSeverity() != IStatus.OK) {
	    final String anePackagingMessage = anePackagingStatus.getMessage();
	    if (anePackagingMessage == null
		    || anePackagingMessage.trim().length() == 0)
		return currentValidationResult;
	    // The status message is followed on a new line by the continue question, so OK in the
	    // dialog means proceed anyway.
	    final String anePackagingCompleteMessage = anePackagingMessage
		    + "\n"
		    + Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_QUESTION");

	    // Ask the user on the UI thread whether to continue despite the packaging error
	    Runnable r = new Runnable() {
		@Override
		public void run() {
		    currentValidationResult = MessageDialog.openConfirm(
			    PlatformUI.getWorkbench()
				    .getWorkbenchWindows()[0].getShell(),
			    Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_TITLE"),
			    anePackagingCompleteMessage);
		}

	    };
	    // syncExec blocks until the dialog closes on the UI thread, so the field read below
	    // already holds the user's answer.
	    PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}
	return currentValidationResult;
    }
}
