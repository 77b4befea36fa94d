/*
 * Builds the iOS packaging settings UI on top of the shared multi-platform one. The signing tab
 * gains a provisioning profile combo and browse button, help links and, for parent type 2 only,
 * App Store or ad hoc package type radios. The permissions tab shows only an info text, and the
 * deployment tab shows runtime export options. provisioningPath, provisioningPathList and
 * releasePackageType are loaded in initSigningSettings, pushed into the controls by initSigningUI,
 * checked by validate and written back by doApplySettings. setParentType must run before the
 * signing controls are built, because hasPackageType decides whether the radios exist.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.properties;

import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flashbuilder.project.multiplatform.ui.properties.MultiPlatformProjectBuildPackagingUI;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper.IOSPackageType;
import com.adobe.flexide.multiplatform.ios.IOSMutableBuildTargetSettingsWrapper;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class IOSBuildPackagingUI extends MultiPlatformProjectBuildPackagingUI
{
	/**
	 * Editable combo whose items are the remembered provisioning paths; selecting an item and
	 * typing both copy its text into provisioningPath.
	 */
	private Combo provisioningCombo;
	private Button browseButton;

	private Button applicationStoreRadio;
	private Button adhocRadio;

	private Link helpLink;

	/**
	 * Filter for the browse dialog, so it lists only provisioning profile files.
	 */
	protected final static String[] PROVISIONING_FILE_EXTENSIONS = { "*.mobileprovision" };
	/**
	 * Key of the remembered path array inside the "ExportSigningOptions" dialog settings section,
	 * which is read in initSigningSettings and written in doApplySettings.
	 */
	private final static String REMEMBERED_PROVISION_KEY = "provisioning";
	/**
	 * Cap passed to arrayAdd when a newly applied path joins the remembered list.
	 */
	private final static int REMEMBERED_PROVISIONS_LIMIT = 5;

	/**
	 * Remembered paths shown as combo items; empty rather than null after initSigningSettings.
	 */
	private String[] provisioningPathList;
	/**
	 * Current provisioning path as typed or chosen; null until initSigningSettings finds build
	 * target settings.
	 */
	private String provisioningPath;

	/**
	 * Null when no type is chosen, which validate reports as an error while hasPackageType is
	 * true.
	 */
	private IOSBuildTargetSettingsWrapper.IOSPackageType releasePackageType;

	/**
	 * True only for parent type 2; gates the package type radios, their layout padding and their
	 * validation.
	 */
	private boolean hasPackageType;

	// Controls on the deployment tab
    private Button captiveRuntimeButton;
    private Button sharedRuntimeButton;
    private Combo airDownloadUrlCombo;
    private Composite airDownloadURLComposite;
    private Label airDownloadURLLabel;
    private Label airDownloadDescriptionLabel;
    
    
	public IOSBuildPackagingUI()
	{
		super();
		// Both constructors turn off the timestamp and certificate creation controls of the shared
		// UI.
		setHasTimestamp(false);
		setHasCreateCertificateControl(false);
	}

	public IOSBuildPackagingUI(IMultiPlatformActionScriptProject project,
			String buildTarget)
	{
		super(project, buildTarget);
		setHasTimestamp(false);
		setHasCreateCertificateControl(false);
	}

	public IPath getProvisioningPath()
	{
		// Wraps the raw text as an IPath, so isSettingsChanged and doApplySettings compare and
		// store the same form.
		return new Path(provisioningPath);
	}

	@Override
	protected Control createSigningControls(Composite parent)
	{
		// The base call builds certGroup, which every following row is added to.
		Control result = super.createSigningControls(parent);
		createEmptyLine(certGroup, 5);

		// extra vertical padding between certificate and provisioning fields
		if (hasPackageType)
			createEmptyLine(certGroup, 5);
		// Row order matters in the grid: provisioning row, then the optional package type group,
		// then the help link.
		createProvisioningControls(certGroup);
		if (hasPackageType)
		{
			createEmptyLine(certGroup, 5);
			createEmptyLine(certGroup, 5);
			createReleasePackageControls(certGroup);
		}
		createHelpLink(certGroup);

		return result;
	}

	@Override
	protected void createCertificateLine(Composite parent)
	{
        super.createCertificateLine(parent);
        ((GridLayout)parent.getLayout()).verticalSpacing = 0;
        createCertificateConvertLink(parent);
	}

	private void createEmptyLine(Composite parent, int horizontalSpan)
	{
		Label spacingLabel = new Label(parent, SWT.NONE);
		GridData spacingData = new GridData();
		spacingData.horizontalSpan = horizontalSpan;
		spacingLabel.setLayoutData(spacingData);
	}

	private void createCertificateConvertLink(Composite parent)
	{
		GridData linkGridData;
		Label label;

		// Empty label filling two cells so the link starts in the third column.
		label = new Label(parent, SWT.NONE);
		linkGridData = new GridData();
		linkGridData.horizontalSpan = 2;
		label.setLayoutData(linkGridData);

		helpLink = new Link(parent, SWT.NONE);
		FontData[] fontDatas = helpLink.getFont().getFontData();
		// Shrinks every font height to 90% with integer math, e.g. 10 becomes 10*9/10 = 9 and 11
		// becomes 99/10 = 9.
		for (int i = 0; i < fontDatas.length; i++)
		{
			fontDatas[i].setHeight(fontDatas[i].getHeight() * 9 / 10);
		}
		helpLink.setFont(new Font(helpLink.getDisplay(), fontDatas));
		helpLink.setText(Messages
				.getString("IOSBuildPackagingUI.certificateConvertInfo"));

		GridData gd = new GridData(SWT.LEFT,
				SWT.TOP, true, false);
		gd.horizontalSpan = 3;
        gd.heightHint = 20;
		helpLink.setLayoutData(gd);

		// Clicking the link opens a localized go-link in the external browser.
		helpLink.addSelectionListener(new SelectionListener()
        {
             public void widgetDefaultSelected(SelectionEvent e)
             {
             }

             public void widgetSelected(SelectionEvent e)
             {
            	 try
            	 {
            		 IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
            		 browser.openURL(new URL(LocalizationUtil.localizeGoURL("http://www.adobe.com/go/fb_ios_cert"))); //$NON-NLS-1$
                 }
            	 catch (PartInitException ex)
                 {
            		 GlobalLog.log(null, ex);
                 }
            	 catch (MalformedURLException ex)
            	 {
            		 GlobalLog.log(null, ex);
            	 }
             }
    	});
	}

	private void createProvisioningControls(Composite parent)
	{
		GridData gridData;
		Label label;

		// Empty 20-pixel label as the first cell, indenting the provisioning row.
		label = new Label(parent, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 20;
		label.setLayoutData(gridData);

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("IOSBuildPackagingUI.provisioningLabel"));
		label.setLayoutData(new GridData());

		provisioningCombo = new Combo(parent, SWT.NONE);
		provisioningCombo.setData("name", "provisioningCombo");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		gridData.grabExcessHorizontalSpace = true;
		provisioningCombo.setLayoutData(gridData);
		// The selection listener covers picking a remembered item; the modify listener below
		// covers typing, and both mark the page changed.
		provisioningCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				provisioningPath = provisioningCombo.getText();
				sendChanged();
			}
		});
		provisioningCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				provisioningPath = provisioningCombo.getText();
				sendChanged();
			}
		});

		// Spans two cells so the button closes the provisioning row.
		browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(Messages.getString("IOSBuildPackagingUI.browse"));
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		browseButton.setLayoutData(gridData);
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				browseProvisioningFile();
			}
		});
	}

	private void createReleasePackageControls(Composite parent)
	{
		// Create a group to contain package type radio buttons
		Group releasePackageGroup = new Group(parent, SWT.MAX);
		GridData gridData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		gridData.horizontalIndent = 20;
		gridData.horizontalSpan = 4;
		releasePackageGroup.setLayoutData(gridData);
		releasePackageGroup.setText(Messages
				.getString("IOSBuildPackagingUI.packageType"));
		releasePackageGroup.setLayout(new GridLayout());

		applicationStoreRadio = new Button(releasePackageGroup, SWT.RADIO);
		applicationStoreRadio.setText(Messages
				.getString("IOSBuildPackagingUI.packageApplicationStore"));
		applicationStoreRadio.setLayoutData(new GridData());
		applicationStoreRadio.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			// Deselecting a radio also fires this event, so the type is set only when this button
			// became selected; sendChanged runs either way.
			public void widgetSelected(SelectionEvent e)
			{
				if (applicationStoreRadio.getSelection())
				{
					releasePackageType = IOSPackageType.APPSTORE;
				}
				sendChanged();
			}
		});

		adhocRadio = new Button(releasePackageGroup, SWT.RADIO);
		adhocRadio.setText(Messages
				.getString("IOSBuildPackagingUI.packageAdhoc"));
		adhocRadio.setLayoutData(new GridData());
		adhocRadio.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				if (adhocRadio.getSelection())
				{
					releasePackageType = IOSPackageType.ADHOC;
				}
				sendChanged();
			}
		});
	}

	private void createHelpLink(Composite parent)
	{
		GridData linkGridData;
		Label label;

		label = new Label(parent, SWT.NONE);
		linkGridData = new GridData();
		linkGridData.horizontalSpan = 2;
		label.setLayoutData(linkGridData);

		helpLink = new Link(parent, SWT.NONE);
		helpLink.setText(Messages
				.getString("IOSBuildPackagingUI.learnMoreAboutLink"));

		// Right-aligned when the package type group sits above it, left-aligned otherwise.
		GridData gd = new GridData(
				hasPackageType ? SWT.RIGHT
						: SWT.LEFT,
				SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		helpLink.setLayoutData(gd);

		helpLink.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					IWebBrowser browser = PlatformUI.getWorkbench()
							.getBrowserSupport().getExternalBrowser();
					browser.openURL(new URL(LocalizationUtil
							.localizeGoURL("http://www.adobe.com/go/fb_ios"))); //$NON-NLS-1$
				}
				catch (PartInitException ex)
				{
					GlobalLog.log(null, ex);
				}
				catch (MalformedURLException ex)
				{
					GlobalLog.log(null, ex);
				}
			}
		});
	}

	@Override
	protected void createPermissionsTab(TabFolder tf)
	{
		super.createPermissionsTab(tf);

		permissionsTab.setText(Messages
				.getString("IOSPlatformPermissionsUI.permissionsTabTitle"));
	}

	/**
	 * The permissions tab holds only a wrapping info label; 480 pixels caps its width so the text
	 * wraps.
	 */
	protected Control createPermissionsControls(final Composite parent)
	{
		Composite permissionsContent = new Composite(parent, SWT.NONE);
		permissionsContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		permissionsContent.setLayout(new GridLayout(1, true));

		Label infoLabel = new Label(permissionsContent, SWT.WRAP);
		final GridData layoutData = new GridData(SWT.LEFT, SWT.FILL, true, true);

		layoutData.widthHint = 480;
		infoLabel.setLayoutData(layoutData);
		infoLabel.setText(Messages.getString("IOSPlatformPermissionsUI.permissionsInfo"));

		return permissionsContent;
	}

	@Override
	protected void initSigningSettings()
	{
		super.initSigningSettings();

		// Reset first so that without build target settings or remembered paths the list is empty
		// and the path stays null.
		provisioningPathList = new String[0];
		provisioningPath = null;

		IMultiPlatformBuildTargetSettings settings = (IMultiPlatformBuildTargetSettings)getCurrentBuildTargetSettings();
		if (settings != null)
		{
			IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper(settings);
			provisioningPath = iosSettings.getProvisioningPath().toOSString();
			// releasePackageType keeps its old value when settings are null, since only the list
			// and path are reset above.
			releasePackageType = iosSettings.getReleasePackageType();
		}

		// Remembered paths come from the plugin's dialog settings, not from the project, so they
		// are shared across projects.
		IDialogSettings allSigningSettings = IOSUIPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings prev = allSigningSettings
				.getSection("ExportSigningOptions");

		if (prev != null)
		{
			String[] provisionings = prev.getArray(REMEMBERED_PROVISION_KEY);
			if (provisionings != null)
			{
				provisioningPathList = provisionings;
			}
		}
	}

	@Override
	protected void initSigningUI()
	{
		// Radios are set only for the two known types; with a null type neither is selected, and
		// validate then reports it.
		updateProvisioningCombo();
		if (hasPackageType)
		{
			if (IOSPackageType.APPSTORE.equals(releasePackageType))
			{
				applicationStoreRadio.setSelection(true);
			}
			else if (IOSPackageType.ADHOC.equals(releasePackageType))
			{
				adhocRadio.setSelection(true);
			}
		}

		// Base UI initialization runs after the iOS controls are filled.
		super.initSigningUI();
	}

	private void browseProvisioningFile()
	{
		FileDialog dialog = new FileDialog(getShell());
		dialog.setText(Messages.getString("IOSBuildPackagingUI.provisioningSelect"));
		dialog.setFilterExtensions(PROVISIONING_FILE_EXTENSIONS);

		String path;
		// Starting folder: the current provisioning file if it exists, else the certificate file
		// if it exists, else the project location.
		if (provisioningPath != null && isFile(provisioningPath))
		{
			path = provisioningPath;
		}
		else
		{
			IPath certPath = getCertificatePath();
			if (certPath != null && isFile(certPath.toOSString()))
			{
				path = certPath.toOSString();
			}
			else
			{
				path = getProject().getProject().getLocation().toOSString();
			}
		}
		dialog.setFilterPath(path);

		String selectedPath = dialog.open();
		// Cancel returns null and choosing the same path again changes nothing, so neither fires a
		// change event.
		if (selectedPath != null && !selectedPath.equals(provisioningPath))
		{
			provisioningPath = selectedPath;
			updateProvisioningCombo();
			sendChanged();
		}
	}

	private void updateProvisioningCombo()
	{
		if (provisioningCombo == null)
		{
			return;
		}

		// setItems clears the combo text, and the modify listener then copies that empty text into
		// provisioningPath, so the value is saved first and restored afterwards.
		String origProvisioningPath = (provisioningPath == null) ? null
				: new String(provisioningPath);
		provisioningCombo.setItems(provisioningPathList);
		provisioningPath = origProvisioningPath; // setItems() resets this
		// setText fires the modify listener again, which reassigns the same path and calls
		// sendChanged; null shows as an empty field.
		provisioningCombo.setText((provisioningPath == null) ? "" : provisioningPath);
	}

	@Override
	public boolean isSettingsChanged()
	{
		IApolloBuildTargetSettings settings = getCurrentBuildTargetSettings();
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper((IMultiPlatformBuildTargetSettings)settings);

		// A path difference returns true at once; the package type and base settings are checked
		// only when the paths match.
		if (!iosSettings.getProvisioningPath().equals(getProvisioningPath()))
		{
			return true;
		}
		if (hasPackageType)
		{
			IOSPackageType packageType = iosSettings.getReleasePackageType();
			// Null-aware compare: stored null against a chosen type counts as a change, both null
			// does not.
			if (packageType != null)
			{
				if (!packageType.equals(releasePackageType))
				{
					return true;
				}
			}
			else if (releasePackageType != null)
			{
				return true;
			}
		}

		return super.isSettingsChanged();
	}

	@Override
	protected boolean doApplySettings(IMutableApolloBuildTargetSettings buildTargetSettings)
	{
		// Applying before initialization is refused; the assertion fails only when assertions are
		// enabled, and false is returned otherwise.
		if (provisioningPathList == null || provisioningPath == null)
		{
			assert (false);
			return false;
		}
		else
		{
			if (buildTargetSettings != null)
			{
				// The package type is stored only when its radios exist, so other parent types
				// leave the stored type untouched.
				IOSMutableBuildTargetSettingsWrapper iosSettings = new IOSMutableBuildTargetSettingsWrapper((IMutableMultiPlatformBuildTargetSettings)buildTargetSettings);
				iosSettings.setProvisioningPath(getProvisioningPath());
				if (hasPackageType)
					iosSettings.setReleasePackageType(releasePackageType);
			}
			else
			{
				GlobalLog.log("Failed to get build target settings: " + getBuildTarget());
			}

			// A path is remembered only once; a new one is appended through arrayAdd with the
			// limit of five.
			if (indexOf(provisioningPathList, provisioningPath) == -1)
				provisioningPathList = arrayAdd(provisioningPathList, provisioningPath, REMEMBERED_PROVISIONS_LIMIT);

			IDialogSettings allSigningSettings = IOSUIPlugin.getDefault().getDialogSettings();
			IDialogSettings newSettings = allSigningSettings.getSection("ExportSigningOptions");
			// The section is created on the first apply when nothing has been remembered yet.
			if (newSettings == null){
				newSettings = allSigningSettings.addNewSection("ExportSigningOptions");
			}

			newSettings.put(REMEMBERED_PROVISION_KEY, provisioningPathList);

			// Base settings are applied last, and their result is the method's result.
			return super.doApplySettings(buildTargetSettings);
		}
	}

	public boolean isDeployApplication(){
		return false;
	}

	@Override
	public void setParentType(int type){
		super.setParentType(type);

		// Type 2 gets the deployment tab and package type radios, type 1 gets the permissions tab,
		// other types get neither; every type gets the ANE tab.
		setHasDeploymentTab(type == 2);
		hasPackageType = type == 2;
		setHasPermissionsTab(type == 1);
        setHasTimestamp(false);
		setHasAneTab(true);
	}

	protected String getUILocationPlatformId()
	{
		return "com.adobe.flexide.multiplatform.ios.platform"; //$NON-NLS-1$
	}

	@Override
	public IStatus validate(boolean requireCertificate)
	{
		// non-platform packaging with parent type 2 uses the default validation
		if (getPackageType() == IApolloBuildTargetSettings.IPackageType.PLATFORM
				|| getParentType() != 2)
		{
			boolean noProv = provisioningPath == null
					|| provisioningPath.trim().length() == 0;
			boolean noCert = getCertificatePath().isEmpty();

			String errorMsg = null;
			try
			{
				// Provisioning is checked when a certificate is required or either field is
				// filled; with both empty and not required, no provisioning error is raised.
				if (requireCertificate || !noCert || !noProv)
				{
					if (noProv)
						errorMsg = Messages.getString("IOSBuildPackagingUI.noProvisioning");
					else if (!noProv && !isFile(provisioningPath))
						errorMsg = Messages.getString("IOSBuildPackagingUI.noProvisioningExist");
				}

				// The package type check runs only when provisioning produced no error, so at most
				// one message is shown.
				if (errorMsg == null && hasPackageType
						&& releasePackageType == null)
				{
					errorMsg = Messages.getString("IOSBuildPackagingUI.noPackageType");
				}
				
				// ANE validation still runs when an iOS error was found.
				super.validateANEUsage();
			}
			finally
			{
				if (errorMsg != null)
				{
					// Any error puts an error icon on the signing tab.
					signingTab.setImage(PlatformUI.getWorkbench()
							.getSharedImages().getImage(
									ISharedImages.IMG_OBJS_ERROR_TSK));
				}

				// A non-OK status from the error message is returned before the base validation
				// runs.
				IStatus status = super.getErrorStatus(errorMsg);
				if (!status.isOK())
					return status;
			}
			// The widened flag makes the base validation also require a certificate whenever
			// provisioning or a certificate was entered.
			return super.validate(requireCertificate || !noCert || !noProv);
		}
		else 
		{
			return super.validate(requireCertificate);
		}
	}
	
	
    /**
     * Builds the deployment tab: captive runtime is preselected, and the shared runtime option
     * with its download URL controls starts disabled.
     */
    private Composite createExportOptionsComposite(Composite parent)
    {
        Composite exportOptionsComposite = new Composite(parent, SWT.NONE);
        GridData exportOptionsLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        exportOptionsComposite.setLayoutData(exportOptionsLayoutData);
        GridLayout exportOptionsLayout = new GridLayout(1, false);
        exportOptionsComposite.setLayout(exportOptionsLayout);

        GridData gridData = new GridData();
        gridData.verticalIndent = 20;
        gridData.horizontalIndent = 15;
        Label exportOptionsLabel = new Label(exportOptionsComposite, SWT.NONE);
        exportOptionsLabel.setText(Messages.getString("IOSBuildPackagingUI.exportOptions"));
        exportOptionsLabel.setLayoutData(gridData);
        
        gridData = new GridData();
        gridData.horizontalIndent = 15;
        gridData.verticalIndent = 5;
        captiveRuntimeButton = new Button(exportOptionsComposite, SWT.RADIO);
        captiveRuntimeButton.setText(Messages.getString("IOSBuildPackagingUI.captiveRuntimeOption"));
        captiveRuntimeButton.setLayoutData(gridData);

        sharedRuntimeButton = new Button(exportOptionsComposite, SWT.RADIO);
        sharedRuntimeButton.setText(Messages.getString("IOSBuildPackagingUI.sharedRuntimeOption"));
        gridData = new GridData();
        gridData.horizontalIndent = 15;
        sharedRuntimeButton.setLayoutData(gridData);

        airDownloadURLComposite = new Composite(exportOptionsComposite, SWT.NONE);
        GridData airLayoutData = new GridData();
        // Indented further than the radios so the URL controls read as belonging to the shared
        // runtime option.
        airLayoutData.horizontalIndent = 45;
        airDownloadURLComposite.setLayoutData(airLayoutData);
        airDownloadURLComposite.setLayout(new GridLayout(2, false));

        airDownloadURLLabel = new Label(airDownloadURLComposite, SWT.NONE);
        airDownloadURLLabel.setText(Messages.getString("IOSBuildPackagingUI.airDownloadURL.Label")); //$NON-NLS-1$

        airDownloadUrlCombo = new Combo(airDownloadURLComposite, SWT.NONE);
        gridData = new GridData();
        gridData.widthHint = 145;
        airDownloadUrlCombo.setLayoutData(gridData);
        airDownloadUrlCombo.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Editing the download URL only notifies listeners; no field stores it here.
                sendChanged();
            }
        });

        // Empty label filling the first column so the description sits under the combo.
        new Label(airDownloadURLComposite, SWT.NONE);
        airDownloadDescriptionLabel = new Label(airDownloadURLComposite, SWT.WRAP);
        airDownloadDescriptionLabel.setText(Messages.getString("IOSBuildPackagingUI.airDownloadURL.Description")); //$NON-NLS-1$

        captiveRuntimeButton.setSelection(true);

        updateSharedRuntimeControls(false);

        return exportOptionsComposite;
    }

    @Override
    protected Control createDeploymentControls(TabFolder deploymentTabFolder)
    {
        Composite exportOptionsComposite = createExportOptionsComposite(deploymentTabFolder);
        return exportOptionsComposite;
    }
    
    /**
     * Enables or disables the shared runtime radio and all its download URL controls together.
     */
    private void updateSharedRuntimeControls(boolean enabled)
    {
        sharedRuntimeButton.setEnabled(enabled);
        airDownloadURLLabel.setEnabled(enabled);
        airDownloadUrlCombo.setEnabled(enabled);
        airDownloadDescriptionLabel.setEnabled(enabled);
    }
}
