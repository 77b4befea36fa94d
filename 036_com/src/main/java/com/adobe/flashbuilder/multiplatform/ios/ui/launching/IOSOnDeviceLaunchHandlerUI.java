/*
 * Builds and drives the launch-configuration panel for running on an iOS device. It holds a radio
 * pair for standard or quick packaging, a link that opens a help page in the external browser, and
 * a link to the project's packaging property page that gains an error icon when validation fails.
 * Outside run mode it also holds a link to the multiplatform preferences. createLaunchHandlerUI
 * must run first, because initialize, updateUI and applySettings use the widgets it creates;
 * initialize loads the packaging choice and applySettings writes it back. Each user action calls
 * setChanged and notifyObservers so Observable listeners learn the settings may have changed.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flashbuilder.launching.multiplatform.ui.IMultiPlatformLaunchHandlerUI;
import com.adobe.flashbuilder.launching.multiplatform.ui.IMultiPlatformLaunchHandlerUI2;
import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flashbuilder.multiplatform.ios.ui.properties.IOSBuildPackagingPropertyPage;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchConfiguration;
import com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class IOSOnDeviceLaunchHandlerUI extends Observable implements IMultiPlatformLaunchHandlerUI2
{

    /**
     * Fixed identifier returned by getId; it is separate from launchHandlerID, which callers set
     * through setLaunchHandlerID.
     */
    private final String                   ID = "com.adobe.flashbuilder.multiplatform.ios.ui.launching.IOSOnDeviceLaunchHandlerUI";
    
    /**
     * Root container for every widget below; updateUI enables or disables it, and dispose disposes
     * it last.
     */
    private Composite                      mainComposite;

    private Composite                      packagingTypeComp;

    private Button                         standardPackagingRadio;

    private Button                         quickPackagingRadio;

    private Link                           deviceConnectionHelpLink;

    /**
     * Holds the error icon shown beside the packaging link when validation fails; applySettings
     * sets it back to null when validation passes.
     */
    private Label						   configurePackagingSettingsImage;

    private Link                           configurePackagingSettingsLink;
    
    /**
     * Created only when the launch mode is not run mode, so it can stay null; dispose checks for
     * that.
     */
    private Link					 	   configureNetworkDebuggingLink;
    
    private String  					   launchHandlerID;
    
    private IMultiPlatformLaunchHandlerUI[] childLaunchHandlerUIs;
    
    private String                         parentClass;
    
    public void setLaunchHandlerID(String id)
    {
        launchHandlerID = id;
    }

    public String getLaunchHandlerID()
    {
        return launchHandlerID;
    }
    
    /**
     * Stores the quick-packaging choice in the configuration. Then, only when the handler is an
     * on-device handler, it validates the working copy and switches the link text and icon between
     * the normal and error variants. For other handler types the markers keep whatever state they
     * had.
     */
    public void applySettings(final IMultiPlatformLaunchConfigurationWorkingCopy launchConfiguration)
    {
        IMultiPlatformLaunchHandler launchHandler = launchConfiguration.getLaunchHandler();

        IOSLaunchConfiguration actionScriptLaunchConfiguration = new IOSLaunchConfiguration(
                launchConfiguration.getLaunchConfiguration());
        // Only the quick radio is read; standard packaging is implied when it is unselected, which
        // matches how initialize sets both radios from one flag.
        actionScriptLaunchConfiguration.setQuickPackaging(quickPackagingRadio.getSelection());
        if (launchHandler instanceof IOSOnDeviceLaunchHandler)
        {
            IStatus status = launchHandler.validate(launchConfiguration);
            if (status.isOK())
            {
                // Passing null removes an error icon left over from an earlier failed validation.
                configurePackagingSettingsImage.setImage(null);           
                configurePackagingSettingsLink.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.configurePackagingSettingsLink"));
            }
            else
            {
                configurePackagingSettingsImage
                        .setImage(PlatformUI
                                .getWorkbench()
                                .getSharedImages()
                                .getImage(
                                        org.eclipse.ui.ISharedImages.IMG_OBJS_ERROR_TSK));
                configurePackagingSettingsLink.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.configurePackagingSettingsLinkError"));
            }
        }
    }

    /**
     * Delegates with no launch handler and zero indentation.
     */
    public void createLaunchHandlerUI(Composite top, final IMultiPlatformLaunchConfiguration launchConfiguration, final String launchMode)
    {
        createLaunchHandlerUI(top, launchConfiguration, launchMode, null, 0);    
    }
    
    public boolean hasChildLaunchHandlerUIs()
    {    
        return false;    
    }
    
    public void createLaunchHandlerUI(Composite top, final IMultiPlatformLaunchConfiguration launchConfiguration, final String launchMode,
            IMultiPlatformLaunchHandler launchHandler, int indentation)
    {
        // Main Composite.
        mainComposite = new EnablingComposite(top, SWT.NONE);
        // Fills and grabs space in both directions; the single column stacks the sections
        // vertically.
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.verticalSpacing = 0;
        mainComposite.setLayout(layout);

        // Packaging type grid.
        packagingTypeComp = new EnablingComposite(mainComposite, SWT.NONE);
        layout = new GridLayout(1, false);
        // A 10-pixel bottom margin separates the radio group from the help link below it.
        layout.marginBottom = 10;
        layout.marginHeight = 3;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        packagingTypeComp.setLayout(layout);

        Link label = new Link(packagingTypeComp, SWT.WRAP);
        label.setData(new GridData());
        label.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.packagingMethod"));
        standardPackagingRadio = new Button(packagingTypeComp, SWT.RADIO);
        standardPackagingRadio.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.standartPackaging"));
        // Each radio notifies observers on selection. In SWT a switch fires widgetSelected on both
        // the newly selected and the deselected radio, so observers may hear about one switch
        // twice.
        standardPackagingRadio.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setChanged();
                notifyObservers();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });

        quickPackagingRadio = new Button(packagingTypeComp, SWT.RADIO);
        quickPackagingRadio.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.quickPackaging"));
        quickPackagingRadio.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setChanged();
                notifyObservers();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });

        // Device connection help.
        deviceConnectionHelpLink = new Link(mainComposite, SWT.NONE);
        deviceConnectionHelpLink.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.deviceConnectionHelpLink"));
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        deviceConnectionHelpLink.setLayoutData(gd);

        // Opens the localized help page in the external browser; a failure to open the browser or
        // to build the URL is logged and otherwise ignored.
        deviceConnectionHelpLink.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                try
                {
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(LocalizationUtil.localizeGoURL("http://www.vendor.example/go/fb_ios")));
                }
                catch (PartInitException e)
                {
                    GlobalLog.log(null, e);
                }
                catch (MalformedURLException e)
                {
                    GlobalLog.log(null, e);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
            }
        });

        // The two columns place the status icon to the left of the link; zero horizontal spacing
        // keeps them touching, and marginTop adds 10 pixels above.
        Composite packagingComposite = new EnablingComposite(mainComposite, SWT.NONE);
        layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 1;
        layout.horizontalSpacing = 0;
        layout.marginTop = 10;
        packagingComposite.setLayout(layout);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        packagingComposite.setLayoutData(gd);

        configurePackagingSettingsImage = new Label(packagingComposite, SWT.NONE);
        configurePackagingSettingsImage.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // Starts with no icon; applySettings sets one after validation.
        configurePackagingSettingsImage.setImage(null);

        configurePackagingSettingsLink = new Link(packagingComposite, SWT.NONE);
        configurePackagingSettingsLink.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.configurePackagingSettingsLink"));

        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        configurePackagingSettingsLink.setLayoutData(gd);
        // Opens the project's packaging property page, then returns focus to the link. It then
        // notifies observers so they can react to any project settings changed in that dialog.
        configurePackagingSettingsLink.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                // Assumes the configuration's project is a multiplatform ActionScript project; any
                // other type throws ClassCastException here.
                IMultiPlatformActionScriptProject multiPlatformActionScriptProject = (IMultiPlatformActionScriptProject)launchConfiguration
                        .getProject();

                PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(IOSUIPlugin.getShell(),
                        multiPlatformActionScriptProject.getProject(),
                        IOSBuildPackagingPropertyPage.getID(multiPlatformActionScriptProject), null,
                        null);

                dialog.open();
                configurePackagingSettingsLink.setFocus();

                setChanged();
                notifyObservers();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
            }
        });

        // Network debugging help.
        if (!ILaunchManager.RUN_MODE.equals(launchMode))
        {
            configureNetworkDebuggingLink = new Link(mainComposite, SWT.NONE);
            configureNetworkDebuggingLink.setText(Messages.getString("IOSOnDeviceLaunchHandlerUI.configureNetworkDebuggingLink"));
            gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            configureNetworkDebuggingLink.setLayoutData(gd);

            configureNetworkDebuggingLink.addSelectionListener(new SelectionListener()
            {
                @Override
                public void widgetSelected(SelectionEvent arg0)
                {
                    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(IOSUIPlugin.getShell(),
                            "com.adobe.flashbuilder.multiplatform.preferences", null, null);
                    dialog.open();

                    setChanged();
                    notifyObservers();
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent arg0)
                {
                }
            });
        }
        // With a null handler, updateUI computes isEnabled as false, so the panel starts disabled
        // until initialize supplies the configuration's handler.
        updateUI(null, null);
    }

    /**
     * Sets the radios from the stored flag so exactly one is selected. It then enables the panel
     * only if the configuration's handler is an on-device handler.
     */
    public void initialize(final IMultiPlatformLaunchConfiguration launchConfiguration)
    {
        IPlatform platform = launchConfiguration.getPlatform();
        IMultiPlatformLaunchHandler launchHandler = launchConfiguration.getLaunchHandler();

        IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
        boolean isQuickPackaging = iosLaunchConfiguration.isQuickPackaging();
        quickPackagingRadio.setSelection(isQuickPackaging);
        standardPackagingRadio.setSelection(!isQuickPackaging);

        updateUI(platform, launchHandler);
    }    

    public void updateUI(IPlatform platform, IMultiPlatformLaunchHandler launchHandler)
    {
        // A null handler or any other handler type yields false.
        boolean isEnabled = launchHandler instanceof IOSOnDeviceLaunchHandler;

        mainComposite.setEnabled(isEnabled);
        // Only on Windows is the foreground color also switched: gray when disabled, the default
        // widget color when enabled.
        if (Platform.getOS().equals(Platform.OS_WIN32))
            mainComposite.setForeground(Display.getDefault().getSystemColor(
                    isEnabled ? SWT.COLOR_WIDGET_FOREGROUND : SWT.COLOR_GRAY));
    }

    public String getId()
    {
        return ID;
    }

    /**
     * Disposes each widget that exists and is not yet disposed. mainComposite goes last, and
     * disposing it also disposes any children still alive.
     */
    public void dispose()
    {
        if (deviceConnectionHelpLink != null && !deviceConnectionHelpLink.isDisposed())
            deviceConnectionHelpLink.dispose();
        if (configurePackagingSettingsLink != null && !configurePackagingSettingsLink.isDisposed())
            configurePackagingSettingsLink.dispose();
        if (configurePackagingSettingsImage != null && !configurePackagingSettingsImage.isDisposed())
            configurePackagingSettingsImage.isDisposed();
        if (configureNetworkDebuggingLink != null && !configureNetworkDebuggingLink.isDisposed())
            configureNetworkDebuggingLink.dispose();
        if (standardPackagingRadio != null && !standardPackagingRadio.isDisposed())
            standardPackagingRadio.dispose();
        if (quickPackagingRadio != null && !quickPackagingRadio.isDisposed())
            quickPackagingRadio.dispose();
        if (mainComposite != null && !mainComposite.isDisposed())
            mainComposite.dispose();
    }
    
    public void setChildLaunchHandlerUIs(IMultiPlatformLaunchHandlerUI[] uis)
    {
        childLaunchHandlerUIs = uis;    
    }
    
    public void setParentClass(String className)
    {    
        this.parentClass = className;
    
    }

    public String getParentClass()
    {    
        return parentClass;
    }
}
