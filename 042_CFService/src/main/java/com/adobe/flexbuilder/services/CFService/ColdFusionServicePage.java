package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Class ColdFusionServicePage provides a wizard page that displays the UI that
 * is needed by the user to specify the ColdFusion service
 */

public class ColdFusionServicePage extends WizardPage implements Listener,
		IServiceHost {

	protected String sampleGenerated;
	protected boolean serviceNameModified;
	private String location;
	private CFServiceWizard wizard;
	private Text locationText;
	private ServiceDetailsComposite serviceDetailsComposite;
	/*
	 * The string is written as is so we cant translate it.
	 */
	private static final String A_TAG_END = "</A>";
	private static final String A_TAG_BEGIN = "<A>";
	public static final String COLDFUSION = "ColdFusion";
	private CFService fService;
	private static final String CFServicePageHelpId = "com.adobe.flexbuilder.help.ColdFusionServicePage";

	/**
	 * Constructor for ColdFusionServicePage
	 * 
	 * @param wizard
	 */
	public ColdFusionServicePage(CFServiceWizard wizard) {
		super("");
		sampleGenerated = "";
		serviceNameModified = false;
		this.wizard = wizard;
		setTitle(Messages.getString("ColdFusionServicePage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("ColdFusionServicePage.description"));//$NON-NLS-1$

		this.wizard = wizard;
		fService = wizard.fService;
		fService.isNew = false;
	}

	public boolean isCurrentWizardPage() {
		return isCurrentPage();
	}

	/**
	 * @see IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		container.setLayoutData(gridData);

		// The CFC group is built first because it reads fService's server root into the location
		// field before the service details exist.
		createCFCComponentGroup(container);
		createServiceDetailsGroup(container);

		setControl(container);
		// Starts incomplete so Finish stays off until validatePage accepts every field after the
		// user edits one.
		setPageComplete(false);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(container, CFServicePageHelpId);
	}

	/**
	 * Creates the service details group
	 * 
	 * @param container
	 */
	private void createServiceDetailsGroup(Composite container) {
		// service name, class location and entity package name group
		serviceDetailsComposite = new ServiceDetailsComposite(1);
		serviceDetailsComposite
				.setServiceListener(new ServiceDetailsComposite.IModifyListener() {
					@Override
					public void modify(String serviceName) {
						// Validation runs before the package list is rebuilt, so it checks the
						// packages as they stood before this name change.
						validatePage();
						serviceDetailsComposite.initPackages(serviceName);
						// Marks the name as user-typed, so the sample dialog is seeded with it
						// instead of a blank name.
						serviceNameModified = true;
					}
				});

		serviceDetailsComposite
				.setPackageListener(new ServiceDetailsComposite.IModifyListener() {
					@Override
					public void modify(String text) {
						validatePage();
					}
				});

		serviceDetailsComposite
				.setEntityPackageListener(new ServiceDetailsComposite.IModifyListener() {
					@Override
					public void modify(String text) {
						validatePage();
					}
				});
		// draw the UI for the group
		serviceDetailsComposite.create(container, true, true, true);

	}

	/**
	 * Creates the UI for the user to select the CFC file path
	 * 
	 * @param container
	 */
	private void createCFCComponentGroup(Composite container) {

		Composite composite = new Composite(container, 16);

		composite.setLayout(new GridLayout(3, false));
		GridData gridDataGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gridDataGroup);

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText(Messages
				.getString("ColdFusionServicePage.cfcLocation")); //$NON-NLS-1$

		// textbox for CFC location
		locationText = new Text(composite, SWT.BORDER);
		// Seeds the field with the server root in platform separators, e.g. "/var/www" stays as is
		// on Unix and "C:/web" becomes "C:\web" on Windows.
		locationText.setText(new Path(fService.getServerRoot()).toOSString());

		locationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				location = locationText.getText();
				validatePage();
			}
		});
		GridData gridDataLocation = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		locationText.setLayoutData(gridDataLocation);

		// Browse button to open CFC file selection dialog box
		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(Messages.getString("ServiceWizard.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				browseForCFCFile();

			}
		});

		// Captured here because the modify listener only fires on later edits, so validatePage
		// would otherwise see a null location.
		location = locationText.getText();
		/*
		 * Add a Link to Generate Sample CF Service
		 */
		Label space = new Label(composite, SWT.NONE);
		GridData gridDataspace = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataspace.grabExcessHorizontalSpace = false;
		space.setLayoutData(gridDataspace);

		Link generateSampleLink = new Link(composite, SWT.NONE);
		generateSampleLink.setText(Messages
				.getString("ColdFusionServicePage.create") + A_TAG_BEGIN + Messages
				.getString("ColdFusionServicePage.createLink") + A_TAG_END); //$NON-NLS-1$
		generateSampleLink.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				String serviceName = serviceDetailsComposite.getServiceText();
				/*
				 * validate service name
				 */
				if (!serviceName.equals("")
						&& !fService
								.validateServiceName(serviceName)) {
					serviceName = "";
					serviceNameModified = false;
				} else if (!serviceNameModified) {
					serviceName = "";
				}

				GenerateSampleDialog dlg = new GenerateSampleDialog(getShell(),
						serviceName,
						fService.fProjectSettings);
				dlg.create();

				if (dlg.open() == Dialog.OK) {
					fService.usedRDSForSampleGeneration = dlg.usedRDS;
					fService.usedSampleGeneration = true;
					// Remembering the generated path lets validatePage tell whether the user has
					// since moved away from the sample.
					sampleGenerated = dlg.location;
					// Set before setText below so that the modify listener's validatePage sees
					// matching paths and keeps the sample flags.
					location = dlg.location;
					fService.dbModel.setDatasource(dlg.tempCFService.dbModel
							.getDatasource());
					fService.dbModel
							.setPK(dlg.tempCFService.dbModel.getPK());
					fService.dbModel
							.setTableColumns(dlg.tempCFService.dbModel
									.getTableColumns());
					fService.dbModel
							.setTableName(dlg.tempCFService.dbModel
									.getTableName());

					// Only a blank name is replaced by the dialog's name, which is then treated as
					// unmodified so a later sample can replace it again.
					if (serviceName.equals("")) {
						serviceDetailsComposite
								.setServiceText(dlg.serviceNameForLocation);
						serviceNameModified = false;
					}
					locationText.setText(location);
				}
			}

		});
	}

	@Override
	public void handleEvent(Event event) {

	}

	/**
	 * 
	 * @return <code>IWizardPage</code> Implementation of
	 *         {@link IWizardPage#getNextPage()}
	 */
	@Override
	public IWizardPage getNextPage() {

		// Always moves to the second wizard page, whatever the state of this one.
		return wizard.pages[1];
	}

	/**
	 * Displays the CFC browse dialog box when the user clicks on a
	 * <code>Browse</code> button
	 */
	public void browseForCFCFile() {

		FileDialog dialog = new FileDialog(this.getShell(), SWT.OPEN);

		dialog.setText(Messages.getString("ColdFusionServicePage.selectFile"));

		String[] filterExt = { "*.cfc" };

		String folderName = locationText.getText();
		if (folderName != null) {

			// A path to a .cfc file is cut back to its folder so the dialog opens in that folder,
			// not inside the file name.
			if (folderName.toLowerCase().endsWith(".cfc")) {
				folderName = DCRADPathResolverUtility.resolvePath(folderName)
						.removeLastSegments(1).toString();
			}

			if (!folderName.trim().equals("")) {
				File serviceLocationFile = DCRADPathResolverUtility
						.resolvePath(folderName).toFile();

				// Walks up to the nearest existing ancestor; if none exists the raw text is used
				// as the start folder.
				while ((serviceLocationFile != null)
						&& !serviceLocationFile.exists()) {
					serviceLocationFile = serviceLocationFile.getParentFile();
				}

				String initialDir = (serviceLocationFile == null) ? folderName
						.toString() : serviceLocationFile.getAbsolutePath();
				dialog.setFilterPath(initialDir);
			}
		}

		dialog.setFilterExtensions(filterExt);
		String result = dialog.open();

		if (result != null) {
			locationText.setText(new Path(result).toOSString());

			/*
			 * get the file name and set it in the service name text box. The
			 * first character of the service name should be uppercase.
			 */
			String cfFileName = dialog.getFileName();
			// Strips the four characters of ".cfc", e.g. "orders.cfc" becomes "orders"; this
			// assumes the chosen name carries that extension.
			cfFileName = cfFileName.substring(0, cfFileName.length() - 4);
			// Capitalises the first letter, e.g. "orders" becomes "Orders"; a one-letter name is
			// upper-cased whole.
			if (cfFileName.length() > 1) {
				cfFileName = (cfFileName.charAt(0) + "").toUpperCase()
						+ cfFileName.substring(1, cfFileName.length());
			} else
				cfFileName = cfFileName.toUpperCase();
			// A service name the user has edited is never overwritten by the file name.
			if (!serviceDetailsComposite.getIsServiceChanged()) {
				serviceDetailsComposite.setServiceText(cfFileName);
				try {
					// Failures from setServiceName are ignored; the text box already shows the
					// name.
					fService.setServiceName(cfFileName);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Set the page complete when all information is in place Following calls
	 * the respective services to validate the input text when user makes any
	 * change in the UI
	 */
	private void validatePage() {
		// Checks run in order and stop at the first failure, so a later field is only checked once
		// the earlier ones pass.
		boolean complete = fService
				.validateServiceName(serviceDetailsComposite.getServiceText());

		if (complete)
			complete = fService.validateServiceLocation(location);

		if (complete)
			complete = fService
					.validatePackageName(serviceDetailsComposite
							.getPackageText());

		if (complete)
			complete = fService
					.validateEntityPackageName(serviceDetailsComposite
							.getEntityPackageText());

		setPageComplete(complete);

		// The error text from a failed check is left in place; only a full pass restores the
		// description.
		if (complete)
			setMessage(Messages.getString("ColdFusionServicePage.description"),
					DialogPage.NONE);

		/*
		 * If the location no longer matches the generated sample, revert
		 * usedRDSForSampleGeneration to false
		 */
		if (fService.usedRDSForSampleGeneration
				&& !sampleGenerated.equals(location)) {
			fService.usedRDSForSampleGeneration = false;
		}

		/*
		 * If the location no longer matches the generated sample, revert
		 * usedSampleGeneration to false
		 */
		if (fService.usedSampleGeneration
				&& !sampleGenerated.equals(location)) {
			fService.usedSampleGeneration = false;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// The service reports back to this page only while it is shown, and is detached when it is
		// hidden.
		if (visible) {
			fService.setHost(this);
		} else {
			fService.setHost(null);
		}
		super.setVisible(visible);
	}
}
