package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionMainPageContent;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBasedProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class MultiPlatformExportReleaseVersionMainPageContent extends
		ExportReleaseVersionMainPageContent {

	// Qualified names that will be used to load/save our settings as persistent
	// project properties.  Note PLUGIN_NAME is defined in superclass
	private static final QualifiedName PROPERTY_EXPORT_PLATFORMS = 
		new QualifiedName(PLUGIN_NAME, "ExportReleasePlatforms"); //$NON-NLS-1$
	
	// ID of the property page whose custom server we need to check for below
	private static final String MULTIPLATFORM_SERVER_PROPERTY_PAGE =
		"com.adobe.flexbuilder.editorcore.ui.project.MultiPlatformServerPropertyPage"; //$NON-NLS-1$
	
	// Target platforms section
	private Group platformsGroup;
	
	public void createControls(Composite parent) 
	{
		// Add the target platforms section, which will get updated later
		// when we know which project was selected by the user.
		createPlatformSection(parent);
		
		// The empty labels act as spacers between sections in the parent's layout.
		new Label(parent, SWT.NONE);

		// Add the standard target platform or AIR file options
		createLocationControls(parent);
		this.parent = parent; // note parent defined in superclass

		new Label(parent, SWT.NONE);

		// Add the local host warning message at the bottom of the dialog if needed
		if (showLocalHostWarningMessage(getProject()))  // note getProject() defined in superclass
		{
			createLocalHostWarningMessageComposite(parent);  // note method defined in superclass
		}
	}
	
	/**
	 * Creates a section for target platform selection.
	 */
	private void createPlatformSection(Composite parent) 
	{
		platformsGroup = new Group(parent, SWT.NONE);
		platformsGroup.setText(Messages
				.getString("MultiPlatformExportReleaseBuildVersion.TargetPlatforms.title")); //$NON-NLS-1$
		platformsGroup.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		// Three equal-width columns, so the check boxes wrap three per row.
		platformsGroup.setLayout(new GridLayout(3, true));
	}

	/**
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionMainPageContent#initialize()
	 * 
	 * Augmented to make sure our target platforms section is updated before we 
	 * enable/disable controls to match saved settings.
	 */
	@Override
	public void initialize()
	{
		// Check boxes must exist before super.initialize() applies saved settings and enablement.
		// Otherwise those settings would act on an empty group.
		updatePlatformSection();
		super.initialize();
	}
	
	/**
	 * Update the target platform list according to the currently-selected project.
	 */
	private void updatePlatformSection() 
	{
		// First clear out the old list of check boxes
		for (Control child : platformsGroup.getChildren()) 
		{
			// Dispose only children that are still live; the group is emptied before new boxes are
			// added, so stale platforms never remain selectable.
			if (!child.isDisposed()) 
			{
				child.dispose();
			}
		}
		
		// If no platform-supporting project was selected, leave the section empty
		IMultiPlatformActionScriptProject multiPlatformProject = getMultiPlatformProject();
		if (multiPlatformProject == null)
		{
			platformsGroup.layout();
			return;
		}
		
		// Fill the platform section with "Target platform" options
		for (IPlatform platform : multiPlatformProject.getMultiPlatformProjectSettings().getPlatforms()) 
		{
			Button platformCheck = new Button(platformsGroup, SWT.CHECK);
			platformCheck.setText(MultiPlatformManager.getManager().getPlatformMnemonicName(platform));
			// The platform is stored on the widget, so selection reading and restoring can find it
			// without a separate list. Children whose data is not an IPlatform are skipped there.
			platformCheck.setData(platform);
			platformCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			
			// By default, all platform options will be selected.
			platformCheck.setSelection(true);
			
			// Notify everyone else when the user has changed the selected options
			platformCheck.addSelectionListener(new SelectionListener() 
			{
				public void widgetSelected(SelectionEvent e) 
				{
					// 16: platforms selection changed event
					getExportWizard().notifyChange(
							16,
							getSelectedPlatforms());
				}

				public void widgetDefaultSelected(SelectionEvent e) 
				{
				}
			});
		}
		
		// Layout refresh
		platformsGroup.layout();
	}

	/**
	 * Retrieves the multi-platform supporting project that is currently selected.
	 */
	private IMultiPlatformActionScriptProject getMultiPlatformProject()
	{
		IActionScriptProject project = getProject(); // note defined in superclass
		if (project instanceof IMultiPlatformActionScriptProject)
		{
			return (IMultiPlatformActionScriptProject)project;
		}
		// If no platform-supporting project was selected, there's nothing to update
		return null;
	}
	
	/**
	 * Without packaging this returns null, and the superclass decides how to handle that. With
	 * packaging, the array order is the order in which the options are offered.
	 */
	protected IPackageType[] getPackageTypes() 
	{
		if (isRequirePackaging()) 
		{
			return new IPackageType[] {
					IPackageType.PLATFORM,
					IPackageType.AIR,
					IPackageType.AIRI,
			};
		}
		return null;
	}
	
	@Override
	protected String getPackageTypeLabel(IPackageType packageType) 
	{
		if (packageType == IPackageType.PLATFORM) 
		{
			return Messages.getString("MultiPlatformExportReleaseVersionWizard.exportToPlatformSpecific"); //$NON-NLS-1$
		}
		if (packageType == IPackageType.AIRI) 
		{
			return Messages.getString("MultiPlatformExportReleaseVersionWizard.exportToAIRI"); //$NON-NLS-1$	
		}
		if (packageType == IPackageType.AIR) 
		{
			return Messages.getString("MultiPlatformExportReleaseVersionWizard.exportToAIR"); //$NON-NLS-1$
		}
		return super.getPackageTypeLabel(packageType);
	}
	
	@Override
	protected String getPackageExtensions(IPackageType packageType) 
	{
		// In case of target platform or AIRI packaging we don't set a file extension
		// in the text field.
		if (packageType == IPackageType.PLATFORM || packageType == IPackageType.AIRI) 
		{
			return ""; //$NON-NLS-1$
		}
		return super.getPackageExtensions(packageType);
	}

	/*
	 * Gets a list of the target platforms that are currently selected by the user in the UI
	 */
	protected IPlatform[] getSelectedPlatforms() 
	{
		List<IPlatform> platforms = new ArrayList<IPlatform>();
		for (Control child : platformsGroup.getChildren()) 
		{
			if (child instanceof Button 
					&& ((Button) child).getSelection() 
					&& child.getData() instanceof IPlatform) 
			{
				platforms.add((IPlatform) child.getData());
			}
		}
		return platforms.toArray(new IPlatform[0]);
	}

	/*
	 * Sets the check boxes in the UI for the list of target platforms selected by the user
	 */
	protected void setSelectedPlatforms(String[] ids) 
	{
		for (Control child : platformsGroup.getChildren()) 
		{
			if (child instanceof Button 
					&& child.getData() instanceof IPlatform)
			{
				IPlatform platform = (IPlatform) child.getData();
				
				// See whether current platform is in the list
				boolean isSelected = false;
				// Linear scan over the saved ids; a duplicate id simply matches again and has no
				// further effect.
				for (String id : ids) 
				{
					if (platform.getPlatformId().equals(id)) 
					{
						isSelected = true;
						break;
					}
				}
				
				// Now update UI to match what was loaded
				((Button) child).setSelection(isSelected);			
			}
		}
	}
	
	/**
	 * Overridden to check with the multiplatform project whether a package is required or not
	 */
	public boolean isRequirePackaging() 
	{
		// If we have a multiplatform project, we will always require packaging
		return (getProject() instanceof IMultiPlatformBasedProject);
	}
	
	protected boolean isPublishSourceSupported() 
	{
		return false;
	}
	
	/**
	 * Overridden to add our own list of settings (e.g., the UI choices as to which
	 * platforms are used)
	 */
	@Override
	public void loadSettings() 
	{
		super.loadSettings(); // note this is the superclass, defined in superclass
		try {
			IProject project = getProject().getProject(); // note getProject() defined in superclass
			String platformsStr = project
					.getPersistentProperty(PROPERTY_EXPORT_PLATFORMS);
			if (platformsStr != null && platformsStr.length() > 0) 
			{
				// Ids are stored '$'-joined, so split on a literal '$' (escaped because split
				// takes a regex); an id containing '$' would not round-trip. Ids that no longer
				// match a platform are ignored, and platforms absent from the list end up
				// unchecked.
				String[] ids = platformsStr.split("\\$"); //$NON-NLS-1$
				setSelectedPlatforms(ids);
			}

			// Update other fields as if the user had selected the loaded
			// platforms and packaging type.  This allows for validation, etc.
			IPackageType packageType = getSelectedPackage(); // note defined in superclass
			// Replays the loaded package type and platforms through the same handlers the update()
			// events use. This brings check box enablement and the manager's platform list in line
			// with the restored state.
			selectedPackageChanged(packageType);
			selectedPlatformsChanged(getSelectedPlatforms());
			
		} catch (CoreException e) {
			GlobalLog.log("Couldn't load export release version dialog settings", e); //$NON-NLS-1$
		} finally {
			// Runs in finally, so the help context is set even when reading the persistent
			// property throws.
			PlatformUI
					.getWorkbench()
					.getHelpSystem()
					// note getExportWizard() defined in superclass
					.setHelp(getExportWizard().getShell(), "com.adobe.flexbuilder.help.ExportReleaseVersionMobileWizard"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Overridden to save mobile-specific options (e.g., the list of target platforms
	 * selected by the user in the dialog)
	 */
	@Override
	public void saveSettings() throws CoreException 
	{
		super.saveSettings(); // note this is the superclass, defined in superclass
		try {
			String platformsStr = ""; //$NON-NLS-1$
			for (IPlatform platform : getSelectedPlatforms()) 
			{
				// Every id gets a trailing '$', which the substring below strips. For example, ids
				// "a" and "b" build "a$b$" and are stored as "a$b". An empty selection stores null
				// rather than "".
				platformsStr += platform.getPlatformId() + "$"; //$NON-NLS-1$
			}
			// getSelectedPlatforms() reads the check boxes, so this must run while platformsGroup
			// and its children are still undisposed.
			getProject().getProject().setPersistentProperty(
					PROPERTY_EXPORT_PLATFORMS, platformsStr.length() > 0 ?
							platformsStr.substring(0, platformsStr.length() - 1) : null);

		} catch (CoreException e) {
			throw ExportImportPlugin
					.createCoreException(
							com.adobe.flexbuilder.exportimport.releaseversion.ui.Messages
									.getString("ExportReleaseVersionWizard.SaveSettings.Error"), //$NON-NLS-1$
							e);
		}
	}
	
	/**
	 * Overridden so that we can update the list of selectable target platforms
	 * when the user switches between projects
	 */
	@Override
	public void selectedProjectChanged(IActionScriptProject selectedProject) 
	{
		// Rebuilds the check boxes for the new project before the superclass reacts to the change.
		// The rebuild also resets every box to checked.
		updatePlatformSection();
		super.selectedProjectChanged(selectedProject);
	}
	
	@Override
	public void update(int eventId, Object arguments) 
	{
		super.update(eventId, arguments);

		// Handle package option change (event 4), e.g., so that we can disable platform 
		// selection if AIR package is chosen
		if (eventId == 4) 
		{
			selectedPackageChanged((IPackageType) arguments);
		}
		
		// Handle platform selection changes (event 16)
		if (eventId == 16) 
		{
			selectedPlatformsChanged((IPlatform[]) arguments);
		}
	}

	/**
	 * This method is called when something happens that will affect which platforms are selected.
	 */
	private void selectedPlatformsChanged(IPlatform[] platforms) 
	{
		// Now notify the manager that the list of platforms has changed
		IExportReleaseVersionManager manager = getExportWizard().getManager(); // note getExportWizard() defined in superclass
		// Platforms are pushed only to a multi-platform manager; any other manager never sees the
		// selection.
		if (manager instanceof MultiPlatformExportReleaseVersionManager) 
		{
			((MultiPlatformExportReleaseVersionManager) manager)
					.setPlatforms(platforms);
		}
	}
	
	/**
	 * This method is called when something happens that will affect which package format is selected.
	 */
	private void selectedPackageChanged(IPackageType packageType) 
	{
		// This arrangement ensures if the selected package type is changed anything
		// depending on the selected package type will be updated
		boolean enablePlatformsGroup = !IPackageType.AIR.equals(packageType);
		for (Control child : platformsGroup.getChildren()) 
		{
			if (child instanceof Button) 
			{
				((Button) child).setEnabled(enablePlatformsGroup);
			}
		}
	}

	/**
	 * Overridden to disable overwrite checking for multi-platform/mobile.
	 */
	protected boolean shouldCheckForOverwrite() 
	{
		return false;
	}

	/**
	 * Overridden to handle target platform export UI validation
	 */
	@Override
	public IStatus validate() 
	{
		// Make sure at least one target platform is checked
		if (!IPackageType.AIR.equals(getSelectedPackage())
		&& getSelectedPlatforms().length == 0) 
		{
			return new Status(
					IStatus.ERROR,
					"com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
					Messages.getString("MultiPlatformExportReleaseVersionWizard.error.noPlatformSelected")); //$NON-NLS-1$
		}
		else if (getSelectedPackage() == IPackageType.PLATFORM) 
		{
			// Even in target platform only case, all target platforms must be validated for their file extension accuracy against output file name
			for (IPlatform platform : getSelectedPlatforms())
			{
				// The destination's last segment is the output file name. It must satisfy every
				// selected platform, and the first platform that rejects it fails validation.
				IPath destinationLocation = getDestination(); // note defined in superclass
				String outputFileName = destinationLocation.lastSegment();
				if (!platform.validateFileName(outputFileName))
				{
					return new Status(
							IStatus.ERROR,
							"com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
							Messages.getString("MultiPlatformExportReleaseVersionWizard.error.invalidFileNameForPlatform")); //$NON-NLS-1$
				}
			}
		}
		
		// All's well at this point
		return super.validate();
	}
	
	@Override 
	public void dispose() 
	{
		// The group is null if createControls never ran, so it is checked before disposal.
		if (platformsGroup != null)
		{
			if (!platformsGroup.isDisposed())
			{
				platformsGroup.dispose();
			}
		}
		super.dispose();
	}

	/**
	 * This is overridden to explicitly point to our mobile-specific server property page.
	 */
	protected String getServerPropertyPage()
	{
		return MULTIPLATFORM_SERVER_PROPERTY_PAGE;
	}
}
