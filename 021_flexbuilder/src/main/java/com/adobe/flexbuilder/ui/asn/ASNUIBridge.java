package com.adobe.flexbuilder.ui.asn;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.FlexProduct;
import com.adobe.flexbuilder.ui.UIPlugin;
import com.adobe.flexide.amt.Activator;
import com.adobe.flexide.amt.DeactivationHandler;
import com.adobe.flexide.amt.RegistrationHandler;
import com.adobe.flexide.amt.UpdateHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Entry points for license checks at startup and before licensed features are used; every method
 * is static.
 */
public final class ASNUIBridge
{
    /**
     * Starts the ASN manager for ASN manager related checks<br>
     * 
     * @return false if the license does not allow the product to run, true otherwise.
     */
    public static final boolean start() throws Exception
    {
        // If we are running a Developer Build, just skip out.
        if( FlexBuilderInstallation.isDevBuild() == true )
        {
            return true;
        }
        
        // The license manager is initialized at most once per session; the bridge records this so
        // a later start() skips re-initialization.
        if( ASNBridge.getDefault().isAMTInitialized() == false )
        {
            Activator.AMT_Initialize();
            ASNBridge.getDefault().setAMTisInitialized();
        }

        // Console access is allowed only when no workbench is running, so headless builds can
        // obtain a license without UI.
        boolean consoleAccess = true;
        
        if (PlatformUI.isWorkbenchRunning() == true)
            consoleAccess = false;
        int productActionIndicator = Activator.AMT_ObtainLicense("FlashBuilder_Base", "FlashBuilder_Prem", "FlashBuilder_PHP", 4, 7, consoleAccess);
        // Records that a license answer exists before any handler below runs, since they are
        // initialized after this point.
        ASNBridge.getDefault().setAMTAnswerIsObtained();

        // Are we in an interactive build?
        if (consoleAccess != true)
        {
            // Everything is initialized from this point forward.
            // Call any registration handlers we have.
            RegistrationHandler.initAfterAMT();
            // Handlers are initialized only in an interactive session; headless runs skip them.
            DeactivationHandler.initAfterAMT();
            UpdateHandler.initAfterAMT();
        }

        // Map all unknown AMT numbers to -5.
        if (productActionIndicator > 2)
        {
            // Any indicator above 2 is folded into -5, so the blocking branch below also treats
            // unknown positive codes as blocking.
            productActionIndicator = -5;
        }
        ASNBridge.getDefault().setProductActionIndicator(productActionIndicator);

        // Trial
        if( productActionIndicator == -20 )
        {
            // Trial sessions are marked as Zend only when the Zend core bundle is installed.
            ASNBridge.getDefault().setIsTrial();
            Bundle zendBundle = Platform.getBundle("com.zend.php.flashbuilder.core");

            if (zendBundle != null)
            {
                ASNBridge.getDefault().setIsZend();
            }
        }

        // Premium versions
        if (productActionIndicator == -10)
            ASNBridge.getDefault().setIsPremium();

        // Zend versions
        if (productActionIndicator == -12)
            ASNBridge.getDefault().setIsZend();

        // Zend Premium
        if (productActionIndicator == -14)
        {
            // Code -14 sets both flags, which -10 and -12 set separately.
            ASNBridge.getDefault().setIsZend();
            ASNBridge.getDefault().setIsPremium();
        }

        // Trial sessions never write a serial number; every other indicator, including the
        // blocking ones, does.
        if (productActionIndicator != -20)
        {
            // Extract the serial number
            String encryptedSN = Activator.AMT_GetSerialNumber();
            ASNBridge.getDefault().writeSerialNumberToLicenseProperties(FlexProduct.FLASHBUILDER4, encryptedSN);
        }

        // Switch on the provided productActionIndicator for this activation.
        if (productActionIndicator == 2 ||
                productActionIndicator == -5)
        {
            // Are we in an interactive build?
            if (PlatformUI.isWorkbenchRunning())
            {
                // Are we standalone?
                if (FlexBuilderInstallation.isFlexBuilderStandalone())
                {
                    // Exit the process.
                    System.exit(0);
                }
                else
                {
                    // Close the perspectives.
                    UIPlugin.getDefault().closePerspectives();
                    // Inside a host IDE the process is kept alive; only this plugin's perspectives
                    // are closed, and start() reports failure.
                    return false;
                }
            }
            else
            {
                // Headless runs report failure to the caller without exiting the process.
                return false;
            }
        }
        return true;
    }
    
    /**
     * 
     * Checks if the current license allows access to the FlexBuilderPro features. If the features are not enabled and if a message has to be shown, it is done so here.
     * @param showMessage  whether to show a message if the feature is unavailable
     * 
     * @return true if the feature is enabled with the current license, false otherwise.
     */
    public static boolean areFlexBuilderProFeaturesEnabled(boolean showMessage)
    {
        // Developer builds always count as enabled, whatever the license state.
        boolean result = ( FlexBuilderInstallation.isDevBuild() ||
        				   ASNBridge.getDefault().isFlexBuilderProOrTrial());
        // The message is shown only when a workbench exists; headless callers just get the false
        // result.
        if (!result && showMessage && PlatformUI.isWorkbenchRunning())
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            Display display = workbench.getDisplay();
            if (!display.isDisposed())
            {
				// syncExec blocks until the user closes the message box, so this call does not
				// return until then.
				display.syncExec(new Runnable()
				{
					public void run()
					{
						// The workbench may have shut down between scheduling and running this
						// runnable, so the check is repeated here.
						if (PlatformUI.isWorkbenchRunning())
						{
							IWorkbenchWindow window = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
							if (window != null)
							{
								Shell shell = window.getShell(); 
								if (shell != null && !shell.isDisposed())
								{
								    MessageBox mbox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
								    // This title text is also the CoreException message in
								    // throwIfFlexBuilderProFeaturesDisabled.
								    mbox.setText(Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro")); //$NON-NLS-1$
	
								    // We want general upgrade Text, followed by upgrade link.
								    String msgText = Messages.getString("ASNUIBridge.upgradeText") + 
								    		Messages.getString("ASNUIBridge.upgradeURL");
	
								    mbox.setMessage(msgText);
								    mbox.open();
								}
							}
						}
					}
				});
            }
        }	
        return result;
    }
    
    /**
     * Error code exception for 'thisFeatureRequiresFBPro'
     */
    public static final int FLASH_BUILDER_PREMIUM_REQUIRED = 2389;
    
    /**
     * 
     * Throws a CoreException if FlexBuilderPro specific features are not available on the current license.<br>
     * 
     * @throws CoreException
     */
    public static void throwIfFlexBuilderProFeaturesDisabled() throws CoreException
    {
        // Don't do this check in thermo mode.
        if (!FlexBuilderInstallation.isThermo())
        {
            // Passing true means a blocked feature shows the warning box before the exception is
            // thrown.
            if (!areFlexBuilderProFeaturesEnabled(true))
            {
                // The CANCEL severity and the FLASH_BUILDER_PREMIUM_REQUIRED code let callers tell
                // this case apart from a real failure.
                throw new CoreException(new Status(IStatus.CANCEL, UIPlugin.getDefault().getBundle().getSymbolicName(), FLASH_BUILDER_PREMIUM_REQUIRED, Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro"), null)); //$NON-NLS-1$
            }
        }
    }
    /**
     * Shows the activation dialog for the given licence state on the active workbench window.
     */
    public static void runDialog(final ActivationDialog.ActivationType type)
    {
        if (!PlatformUI.isWorkbenchRunning())
            return;
        final Display display = PlatformUI.getWorkbench().getDisplay();
        if (display.isDisposed())
            return;
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                Shell shell = window != null ? window.getShell() : null;
                new ActivationDialog(shell, type).open();
            }
        });
    }
}
