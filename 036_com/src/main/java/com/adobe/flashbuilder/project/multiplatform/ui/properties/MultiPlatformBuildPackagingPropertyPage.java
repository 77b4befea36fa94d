package com.adobe.flashbuilder.project.multiplatform.ui.properties;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.internal.LibPathUpdater;
import com.adobe.flexbuilder.project.ui.properties.BuildPackagingPropertyPage;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Build packaging property page for multi-platform projects.
 * This shows up as a subcategory under each enabled platform
 */
public abstract class MultiPlatformBuildPackagingPropertyPage extends BuildPackagingPropertyPage
{
    // the settings made for a build target the project does not have yet
    protected IMutableApolloBuildTargetSettings newBuildTargetSettings;

    /**
     * Subclasses name their platform; the same ID also serves as the build target name.
     */
    protected abstract String getPlatformID();

    protected IPlatform getPlatform()
    {
        return MultiPlatformManager.getManager().getPlatformByID(getPlatformID());
    }
    
    protected IMultiPlatformActionScriptProject getMultiPlatformProject()
    {
        return (IMultiPlatformActionScriptProject)getActionScriptProject();
    }

    @Override
    protected IMutableMultiPlatformBuildTargetSettings createNewBuildTargetSettings()
    {
        // Created lazily and cached, so repeated calls return the same settings object.
        if (newBuildTargetSettings == null)
            newBuildTargetSettings = MultiPlatformProjectCore.createBuildTargetSettings(getCurrentBuildTargetName());

        return (IMutableMultiPlatformBuildTargetSettings)newBuildTargetSettings;
    }

    protected IMultiPlatformBuildTargetSettings getPlatformSettings()
    {
        // Falls back to fresh settings when the project has none for this platform, so callers
        // never receive null.
        IMultiPlatformBuildTargetSettings settings =
                getMultiPlatformProject()
                                                    .getMultiPlatformProjectSettings()
                                                    .getPlatformSettings(getCurrentBuildTargetName());
        if (settings == null)
            settings = (IMultiPlatformBuildTargetSettings)createNewBuildTargetSettings();
        return settings;
    }

    private Control buildPackagingControl;
    private Button enablePlatformButton;
    /**
     * Null until validatePlatformEnablement first runs, and after that it is never reset.
     * updateEnablement and validate unbox it, so createContents must call
     * validatePlatformEnablement before either of them.
     */
    private Boolean platformSupportedByProject = null; // second chance validation
    private Button includePlatformLibrariesButton; // checkbox to include or not platform-specific libraries

    @Override
    protected Control createContents(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.PlatformPackagingPropertyPage");

        setMessage(null);
        setErrorMessage(null);
        initializeDialogUnits(parent);
        // Must run before any control is built, because the button listeners and updateEnablement
        // read platformSupportedByProject.
        validatePlatformEnablement();

        Composite composite = new EnablingComposite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(initGridLayout(new GridLayout(1, false), true));
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        enablePlatformButton = new Button(composite, SWT.CHECK);
        enablePlatformButton.setText(Messages.getString("MultiPlatformBuildPackagingPropertyPage.enableTargetPlatform"));
        enablePlatformButton.setSelection(getPlatformSettings().getEnabled());
        enablePlatformButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                updateEnablement();
                validate();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
                updateEnablement();
                validate();
            }});

        // If this platform has platform-specific libraries, show the checkbox
        // to allow the user to include or exclude these.
        IPlatform platform = getPlatform();
        // The checkbox exists only for platforms with their own libraries; the other methods
        // null-check it.
        if (platform != null && platform.hasPlatformSpecificLibraries())
        {
            includePlatformLibrariesButton = new Button(composite, SWT.CHECK);
            includePlatformLibrariesButton.setText(Messages.getString("MultiPlatformBuildPackagingPropertyPage.addPlatformSpecificLibraries"));
            includePlatformLibrariesButton.setSelection(getPlatformSettings().getIncludePlatformLibraries());
        }

        buildPackagingUI = MultiPlatformProjectUI.getMultiPlatformProjectBuildPackagingUI(getMultiPlatformProject(), getCurrentBuildTargetName());
        assert(buildPackagingUI != null);
        // Hands over settings already created, for example by getPlatformSettings during checkbox
        // setup, so the UI edits the same object.
        if (newBuildTargetSettings != null)
            buildPackagingUI.setBuildTargetSettings(newBuildTargetSettings);

        buildPackagingUI.setParentType(IProjectBuildPackagingUI.PROJECT_PROPERTY_PAGE);
        buildPackagingControl = buildPackagingUI.createPlatformPackagingContents(composite);
        buildPackagingUI.setPackageType(IApolloBuildTargetSettings.IPackageType.AIR);
        buildPackagingUI.addObserver(new Observer() {
            @Override
            public void update(Observable arg0, Object arg1)
            {
                validate();
            }});
        
        // Sets the initial enabled state after every control exists; for an unsupported platform
        // this also forces the checkbox off.
        updateEnablement();
        
        return composite;
    }
    
    private void validatePlatformEnablement()
    {
        // Runs its check once; later calls keep the first result.
        if (platformSupportedByProject == null)
        {
            // Starts as unsupported and becomes supported only when the platform is in the list
            // for this project type.
            platformSupportedByProject = false;

            // second chance validation to eliminate platforms which are not supported by the project type
            boolean isFlexMobile = getMultiPlatformProject() instanceof IMultiPlatformProject;
            // Validate the project type can allow the platform
            IPlatform[] platforms = MultiPlatformManager.getManager().getPlatformsForProjectType(isFlexMobile ? IMultiPlatformProject.class : IMultiPlatformActionScriptProject.class);
            for (IPlatform platform : platforms)
            {
                // is this platform acceptable?
                if (platform.getPlatformId().equals(getPlatformID()))
                {
                    platformSupportedByProject = true;
                    break;
                }
            }

            if (!platformSupportedByProject)
            {
                // display a message explaining why the platform isn't supported for the project configuration
                String projectType = isFlexMobile ? Messages.getString("MultiPlatformProjectBuildPackagingUI.FlexMobile")
                                                      : Messages.getString("MultiPlatformProjectBuildPackagingUI.ActionScriptMobile");
                // Shown as information rather than an error, so the page stays valid while its
                // controls are disabled.
                setMessage(Messages.formatString("MultiPlatformProjectBuildPackagingUI.PlatformNotSupportedForProject", new String[] { projectType }), IMessageProvider.INFORMATION);
            }
        }
    }
    
    /**
     * Update the enablement 
     */
    private void updateEnablement()
    {
        if (enablePlatformButton != null && !enablePlatformButton.isDisposed())
        {
            enablePlatformButton.setEnabled(platformSupportedByProject);
            if (!platformSupportedByProject)
                enablePlatformButton.setSelection(false);
        }

        if (buildPackagingControl != null && !buildPackagingControl.isDisposed())
        {
        	// The packaging controls and the library checkbox follow the enable checkbox; this
        	// uses enablePlatformButton without a null check, so that button must already exist.
        	buildPackagingControl.setEnabled(enablePlatformButton.getSelection());        	
        	buildPackagingUI.setEnabled(enablePlatformButton.getSelection());
        }

        if (includePlatformLibrariesButton != null && !includePlatformLibrariesButton.isDisposed())
            includePlatformLibrariesButton.setEnabled(enablePlatformButton.getSelection());
    }
    
    @Override
    protected String getCurrentBuildTargetName()
    {
        return getPlatformID();
    }
    
    /**
     * Set the layout to be used for the specified Composite. The horizontal and vertical spacing is set to 
     * four DLUs, horizontal and vertical margins are, if margin is true, set to 7 DLU. If no margin is required, the margin 
     * width and height are set to zero pixel.
     * @param layout Grid layout to initialize.
     * @param margin Flag indicating if a margin will be applied.
     * @return Initialized Grid layout.
     */
    protected GridLayout initGridLayout(GridLayout layout, boolean margin) {
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        layout.verticalSpacing = convertVerticalDLUsToPixels(4);
        
        if (margin) {
            layout.marginWidth = convertHorizontalDLUsToPixels(7);
            layout.marginHeight = convertVerticalDLUsToPixels(7);
        } else {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }
            
        return layout;       
    }
    
    /**
     * Disabling this platform is only valid while some other platform stays enabled, so a project
     * always keeps at least one platform.
     */
    @Override
    protected void validate()
    {
        // no further validation necessary for a project type that cannot support this platform
        if (!platformSupportedByProject)
            return;
        
        // if the platform is disabled, then check that at least one other platform is enabled.
        // if none are enabled on a multi-platform project, then alert the user
        if (enablePlatformButton != null && !enablePlatformButton.isDisposed() && !enablePlatformButton.getSelection())
        {
            // check that another platform is enabled
            IPlatform[] platforms = getMultiPlatformProject().getMultiPlatformProjectSettings().getPlatforms();
            boolean hasOtherPlatform = false;
            // All other platforms are checked; a missing settings entry for one of them would make
            // getEnabled fail.
            for (IPlatform platform : platforms)
            {
                // is this platform the same?
                if (platform.getPlatformId().equals(getPlatformID()))
                    continue; // same platform as this one, move along

                IMultiPlatformBuildTargetSettings settings = getMultiPlatformProject().getMultiPlatformProjectSettings().getPlatformSettings(platform.getPlatformId());
                if (settings.getEnabled())
                {
                    hasOtherPlatform = true;
                }
            }

            if (!hasOtherPlatform)
            {
                setErrorMessage(Messages.getString("MultiPlatformBuildPackagingPropertyPage.error.noPlatforms"));
                setValid(false);
                return;
            }
            else
            {
                // Packaging validation is skipped while the platform is disabled, because its
                // controls are inert.
                setMessage(null);
                setErrorMessage(null);
                setValid(true);
                return;
            }
        }
        // otherwise delegate to build packaging UI for further validation
        super.validate();
    }
    
    @Override
    protected void performDefaults()
    {
        // restore the platform setting
        enablePlatformButton.setSelection(getPlatformSettings().getEnabled());
        // restore the include platform libraries setting
        if (includePlatformLibrariesButton != null)
            includePlatformLibrariesButton.setSelection(getPlatformSettings().getIncludePlatformLibraries());
        // restore the packaging UI
        super.performDefaults();
        // Called after super.performDefaults so enablement matches the restored checkbox.
        updateEnablement();
    }

    @Override
    protected IMutableApolloActionScriptProjectSettings getCurrentProjectSettingsClone()
    {
    	return ((IMultiPlatformActionScriptProject)getActionScriptProject()).getMultiPlatformProjectSettingsClone();
    }

    @Override
    protected void applyAdditionalSettings(IMutableApolloActionScriptProjectSettings projectSettings)
    {
        IMutableMultiPlatformActionScriptProjectSettings mobileSettings = (IMutableMultiPlatformActionScriptProjectSettings)projectSettings;
        // Works on a clone from the given settings, which is then put back under this platform's
        // target name.
        IMutableMultiPlatformBuildTargetSettings mobileBuildTargetSettings = (IMutableMultiPlatformBuildTargetSettings)mobileSettings.getBuildTargetSettingsClone(getCurrentBuildTargetName());
        mobileBuildTargetSettings.setEnabled(enablePlatformButton.getSelection());
        
        IPlatform platform = getPlatform();
        if (platform != null
            && platform.hasPlatformSpecificLibraries())
        {
            // Guarded by the same platform test that created the checkbox, so the button is not
            // null here.
            mobileBuildTargetSettings.setIncludePlatformLibraries(includePlatformLibrariesButton.getSelection());
            updatePlatformSpecificLibraries(platform, projectSettings);
        }

        projectSettings.setBuildTargetSettings(getCurrentBuildTargetName(), mobileBuildTargetSettings);
    }
    
    /**
     * Adds or removes the platform-specific libraries on the project library path
     * based on the user preference set by the checkboxes in the Build Packaging page.
     * 
     * This does not change the UI for the project libraries so what the user sees in the list does not
     * change based on the user preference.
     */
    private void updatePlatformSpecificLibraries(IPlatform platform, IMutableApolloActionScriptProjectSettings projectSettings)
    {
        // only add the library if the include libraries checkbox is selected
        final boolean shouldIncludePlatformSpecificLibraries = enablePlatformButton.getSelection()
            && includePlatformLibrariesButton.getSelection();

        final LibPathUpdater libPathUpdater = new LibPathUpdater(
            projectSettings.getLibraryPath(),
            projectSettings.getSourceAttachmentPaths(),
            projectSettings);

        List<IClassPathEntry> pathEntries = platform.getPlatformSpecificLibraryPath(projectSettings);
        for (IClassPathEntry pathEntry : pathEntries)
        {
            // Absolute entries are rejected with an exception, so platform libraries must be given
            // through a path variable.
            if (new Path(pathEntry.getValue()).isAbsolute())
                throw new IllegalArgumentException("Absolute paths should not be used as a platform specific library. Use a path variable");

            // add to or remove from the library path depending on the user's choice
            if (shouldIncludePlatformSpecificLibraries)
                libPathUpdater.addClassPathEntry(pathEntry);
            else
                libPathUpdater.removeClassPathEntry(pathEntry);
        }
        
        // Only the library path is written back; the library list shown in the UI is not
        // refreshed.
        projectSettings.setLibraryPath(libPathUpdater.getLibraryPath());
    }
    
    @Override
    protected boolean needToPromptApplyDialog(IMutableApolloBuildTargetSettings buildTargetSettings)
    {
        IMutableMultiPlatformBuildTargetSettings mobileBuildTargetSettings = (IMutableMultiPlatformBuildTargetSettings)buildTargetSettings;
        // A change to either checkbox needs the apply prompt, whatever the packaging UI reports.
        if (mobileBuildTargetSettings.getEnabled() != enablePlatformButton.getSelection())
            return true;

        if (includePlatformLibrariesButton != null
            && !includePlatformLibrariesButton.isDisposed()
            && mobileBuildTargetSettings.getIncludePlatformLibraries() != includePlatformLibrariesButton.getSelection())
        {
            return true;
        }

        return false;
    }
    
    @Override
    protected String getPropertyPageName()
    {
        // Assumes getPlatform finds the platform; a null result would fail here.
        return Messages.formatString("MultiPlatformBuildPackagingPropertyPage.name", new String[] { getPlatform().getName() });
    }
    
    @Override
    protected boolean isSettingsChanged(IMutableApolloBuildTargetSettings buildTargetSettings)
    {
        // check whether the enabled state or platform-specific libraries changed
        if (needToPromptApplyDialog(buildTargetSettings))
            return true;
        
        // otherwise ask the packaging UI
        return buildPackagingUI.isSettingsChanged();
    }
}
