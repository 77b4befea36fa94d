package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl.DisplayContext;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ANEValidator
{
	/**
	 * Kinds of issues found in the ANE usage.
	 */
	public enum AneIssueType
	{
		/**
		 * NONE means nothing needs reporting. This includes the cases where validation is off or
		 * the project is not AIR based.
		 */
		PACKAGRE_TYPE_NOT_SUPPORTED, PACKAGING_ERROR, NONE
	};

    /**
     * This is never changed by the shown code, so every validationNeeded check here passes through
     * to the real logic.
     */
    private static boolean validationNeeded = true;

    /**
     * Updates the aneTab and the ANE page based on the packageType and returns the ANE error message, if any.
     * 
     * @param project - AIR project for which ANE warning(s) should be displayed
     * @param aneTab - TabItem of the ANE page
     * @param anePathControl - ANEpathControl used for the ANE page
     * @param packageType - The package type of the current build target
     * @param buildTargetId - The buildTarget id of the current build target
     */
    public static String getANENotApplicableMessageAndRefreshANEPageContents(
            IAIRBasedProject project, DisplayContext displayContext, IPackageType packageType, String buildTargetId,
            TabItem aneTab, ANEpathControl anePathControl)
    {
    	// The id is normalized before both the error lookup and the ignore check, so both use the
    	// same key.
    	buildTargetId = AneUtils.getCompleteBuildTargetIdIfAir(buildTargetId);
         
        String aneErrorMessage = null;
        aneErrorMessage = getANEUsageErrorMessage(project, displayContext, packageType, buildTargetId);
        if(aneErrorMessage!= null && aneErrorMessage.trim().length() != 0)
        {
        	// An error the user chose to ignore is downgraded to a warning icon. The tree state is
        	// then left as it is.
        	if (isErrorIgnored(anePathControl, buildTargetId))
        		setAneWarningOnAneTab(displayContext, anePathControl, aneTab, packageType, buildTargetId);
        	else
                setAneErrorOnAneTab(displayContext, anePathControl, aneTab, packageType, buildTargetId);
        }
        else
       	 	setAneNoErrorOnAneTab(displayContext, anePathControl, aneTab, packageType);
		
        return aneErrorMessage;
    }
    
    public static boolean isAnePackagingValid(IActionScriptProject project, String buildTargetId)
    {
        ANEController aneController = ANEController.getANEController();
        if (aneController != null)
            return aneController.isCurrentAnePackagingValid(project, buildTargetId);
    	return false;
    }
    
    private static boolean isErrorIgnored(ANEpathControl anePathControl, String buildTargetId)
	{
    	if(anePathControl != null)
    	{
    		return anePathControl.isErrorIgnored(buildTargetId);
    	}
    	return false;
	}

    /**
     * Package types not listed here map to an empty string, so PLATFORM yields a message with an
     * empty argument.
     */
    private static String getPackageTypeString(IPackageType packageType)
    {
        String packageTypeString = "";
        switch (packageType)
        {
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
        }
        
        return packageTypeString;
    }
	
	/**
	 * An unsupported package type is an issue only when some ANE is actually used. A supported
	 * type is an issue only when packaging is invalid. A missing controller always yields NONE.
	 */
	private static AneIssueType isAneUsageValid(IActionScriptProject project, DisplayContext displayContext,
			IPackageType packageType, String buildTargetId)
	{
	    if (!validationNeeded) return AneIssueType.NONE;

	    if (!(project instanceof IAIRBasedProject))
	        return AneIssueType.NONE;

	    boolean aneSupported = isANESupportedForPacakgeType(displayContext, packageType);	   
		
	    ANEController aneController = ANEController.getANEController();
	    if (!aneSupported)
	    {
	        // If any ANE is used in the project return AneIssueType.PACKAGRE_TYPE_NOT_SUPPORTED
	        // otherwise return AneIssueType.NONE.
	        if ((aneController != null) && (aneController.isAnyANEUsedInApplication(project)))
	        {
	          return AneIssueType.PACKAGRE_TYPE_NOT_SUPPORTED;
	        }
	    }
	    else 
	    {
	        //If ANE is supported for the packaging type, check if the packaging is proper.
	        if ((aneController != null) && (!aneController.isCurrentAnePackagingValid(project, buildTargetId)))
            {
              return AneIssueType.PACKAGING_ERROR;          
            }
	    }
	    
	    return AneIssueType.NONE;
	 }

    private static String getANEUsageErrorMessage(IActionScriptProject project, DisplayContext displayContext,
            IPackageType packageType, String buildTargetId)
    {
        if (!validationNeeded)
            return null;

        AneIssueType issue = isAneUsageValid(project, displayContext, packageType, buildTargetId);
        if (issue != AneIssueType.NONE)
        {
            if (issue == AneIssueType.PACKAGRE_TYPE_NOT_SUPPORTED)
                return Messages.format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGE_TYPE_NOTSUPPORTED_ERROR",
                        new String[] { getPackageTypeString(packageType) });
            else if (issue == AneIssueType.PACKAGING_ERROR)
                return Messages.format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR1",
                        new String[] { getPackageTypeString(packageType) });
        }

        return null;
    }

    /**
     * The order matters here. The message and enabled state are set before refreshTree, so the
     * tree redraws with the final state.
     */
    private static void setAneNoErrorOnAneTab(DisplayContext displayContext, ANEpathControl anePathControl,
            TabItem aneTab, IPackageType packageType)
    {
        if (!validationNeeded)
            return;

        aneTab.setImage(null);
        if (isANESupportedForPacakgeType(displayContext, packageType))
        {
            anePathControl.showInitialMessage();
            anePathControl.ignoreAllAnesForPackaging(false);
            anePathControl.showControlAreaEnabled(true);
        }
        else
        {
            anePathControl.showSpecialMessage(getANENotApplicableDetailedMessage(packageType, false));
            anePathControl.ignoreAllAnesForPackaging(true);
            anePathControl.showControlAreaEnabled(false);
        }
        anePathControl.refreshTree();
    }

    /**
     * Unlike the error path, this does not change ignore state or refresh the tree.
     */
    private static void setAneWarningOnAneTab(DisplayContext displayContext, ANEpathControl anePathControl,
            TabItem aneTab, IPackageType packageType, String buildTargetId)
    {
    	anePathControl.showSpecialMessage(getANEPackagingErrorMessage(packageType, true));
    	aneTab.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
    }

    private static void setAneErrorOnAneTab(DisplayContext displayContext, ANEpathControl anePathControl,
            TabItem aneTab, IPackageType packageType, String buildTargetId)
    {
        if (!validationNeeded)
            return;

        if (isANESupportedForPacakgeType(displayContext, packageType))
        {
        	anePathControl.showSpecialMessage(getANEPackagingErrorMessage(packageType, false));
            anePathControl.ignoreAllAnesForPackaging(false);
            anePathControl.showControlAreaEnabled(true);
        }
        else
        {
            anePathControl.showSpecialMessage(getANENotApplicableDetailedMessage(packageType, true));
            anePathControl.ignoreAllAnesForPackaging(true);
            anePathControl.showControlAreaEnabled(false);
        }

        aneTab.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));

        anePathControl.refreshTree();
    }

    /**
     * Both branches currently read the same message key, so the flag has no effect on the text.
     */
    private static String getANEPackagingErrorMessage(IPackageType packageType, boolean isErrorsIgnored)
    {
    	String message;
    	
    	if(isErrorsIgnored)
    	{
    		message = Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR");
    	}
    	else 
    	{
    		message = Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR");
    	}
    	
		return message;
	}

	/**
     * Returns the ANE not applicable message for the packageType.
     * 
     * @param packageType
     * @param errror True for the error variant of the message.
     * @return
     */
    public static String getANENotApplicableDetailedMessage(IPackageType packageType, boolean errror)
    {
        String packageTypeMessage = "";

        if (errror == true)
        {
            packageTypeMessage = Messages.format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGE_TYPE_NOTSUPPORTED_ERROR",
                    new String[] { getPackageTypeString(packageType) });
        }
        else
        {
            packageTypeMessage = Messages.format("ANE.VALIDATION.EXPORT.RELEASE.PACKAGE_TYPE_NOTSUPPORTED_NOERROR",
                    new String[] { getPackageTypeString(packageType) });
        }

        return packageTypeMessage;
    }
    
    public static boolean isANEUsageDetailsKnown(IAIRBasedProject project)
    {
        if (!validationNeeded)
            return true;
    	
    	ANEController aneController = ANEController.getANEController();
		if (aneController != null)
		{
			return aneController.isANEUsageDetailsKnown(project);
		}
		return true;
    }

    /**
     * Returns the status of the application's ANE packaging for the given packaging and launching platforms.
     * 
     * @return OK status if ANE packaging is valid, otherwise a status with the error message.
     */
    public static IStatus getAnePackagingErrorMessage(IActionScriptProject project, String packagingPlatformId,
            String launchingPlatformId, String specialMessage)
    {
        if (!validationNeeded)
            return Status.OK_STATUS;

        ANEController aneController = ANEController.getANEController();
        if (aneController != null)
        {
            return aneController.getAnePackagingErrorMessage(project, packagingPlatformId, launchingPlatformId,
                    specialMessage);
        }
        return Status.OK_STATUS;
    }

    /**
     * This is static because the dialog result is written from the UI-thread runnable and read
     * back after syncExec returns. Because of that, concurrent calls would share this value.
     */
    private static boolean currentValidationResult = true;

    /**
     * Show the packaging error message if any. The method returns true unless the user decides to cancel the
     * diaplaying of confirm dialog.
     * 
     * @param project Current project.
     * @param packagingPlatformId The platformId for which packaging needs to be done.
     * @param launchingPlatformId The platform on which application can be launched.
     * @param specialMessage Any additional message to be displayed.
     * @return true unless the user decides to cancel the diaplaying of confirm dialog.
     */
    public static boolean showAnePackagingErrorMessage(IActionScriptProject project, String packagingPlatformId,
            String launchingPlatformId, String specialMessage)
    {
        // The result is reset before each call so that an earlier cancel does not leak into this
        // one.
        currentValidationResult = true; // By default the result is true.

        if (!validationNeeded)
            return currentValidationResult;

        IStatus anePackagingStatus = getAnePackagingErrorMessage(project, packagingPlatformId, launchingPlatformId,
                specialMessage);

        if (anePackagingStatus.getSeverity() != IStatus.OK)
        {
            final String anePackagingMessage = anePackagingStatus.getMessage();
            // A non-OK status with a blank message is treated as valid and shows no dialog.
            if ((anePackagingMessage == null) || (anePackagingMessage.trim().length() == 0))
                return currentValidationResult;

            final String anePackagingCompleteMessage = anePackagingMessage + "\n"
                    + Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_QUESTION");

            Runnable r = new Runnable()
            {
                public void run()
                {
                    // openConfirm returns false on cancel. The first workbench window's shell is
                    // the parent, so at least one window must be open.
                    currentValidationResult = MessageDialog
                            .openConfirm(
                                    PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
                                    Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_TITLE"), anePackagingCompleteMessage);
                }
            };

            // syncExec blocks until the user answers, which lets the result be returned directly
            // from any thread.
            PlatformUI.getWorkbench().getDisplay().syncExec(r);

        }

        return currentValidationResult;
    }
    /**
     * Checks whether ANEs are supported by the given package type. When exporting, ANEs are
     * supported only for native and platform packages.
     * 
     * @param displayContext The context for which ANE's are shown.
     * @param packageType The selected package type e.g. APK, AIR, AIRI, captive bundle etc.
     * @return True if ANE is applicable for the given pacakge type.
     */
    public static boolean isANESupportedForPacakgeType(DisplayContext displayContext, IPackageType packageType)
    {
        if (!validationNeeded)
            return true;

        boolean aneSupported = true;

        // Only exporting restricts ANEs, and then only PLATFORM and NATIVE packages allow them.
        // Every other context allows all package types.
        if ((packageType != IPackageType.PLATFORM) && (displayContext == DisplayContext.EXPORTING))
            if (packageType != IPackageType.NATIVE)
            {
                aneSupported = false;
            }

        return aneSupported;
    }
    
}
