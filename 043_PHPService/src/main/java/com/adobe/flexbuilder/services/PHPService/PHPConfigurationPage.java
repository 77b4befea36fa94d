/*
 * Wizard page where the user names a PHP file to import, or generates a sample one, and sets the
 * service name and its packages. createControl builds a location row and a shared service details
 * composite. Text, link and browse actions write into the PHPService model shared with the wizard
 * and rerun validatePage, which marks the page complete only when the name, location and both
 * package names pass. The page acts as the model's host only while it is visible. The isNew flag
 * decides which location check applies and whether there is a next page.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite.IModifyListener;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.PHPService.serverproto.MySQLConfigurationDialog;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PHPConfigurationPage extends WizardPage implements Listener, IServiceHost {	
	/**
	 * Mirrors locationText2 on every edit. validatePage and browseForPHPFile read it.
	 */
	private String location = ""; //$NON-NLS-1$
	private Button defaultButton; 
	private Text locationText1;
	private Text locationText2;
	
	private Composite myImportComposite;
	private PHPServiceWizard wizard;
	private ServiceDetailsComposite serviceDetailsComposite;
	

	/**
	 * This is the wizard's newService object itself, so whatever this page sets is what the
	 * wizard's other pages read.
	 */
	private PHPService fNewService; // the model
	private static final String PHPServicePageHelpID = "com.adobe.flexbuilder.help.PHPServicePage";

	/**
	 * The constructor.
	 */

	public PHPConfigurationPage(PHPServiceWizard wiz) {
		super(""); //$NON-NLS-1$
		setTitle(Messages.getString("PHPConfigurationPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("PHPConfigurationPage.description")); //$NON-NLS-1$

		wizard = wiz;
		fNewService = wiz.newService; 
		// Only briefly true: createLocationGroup resets it to false while the controls are built.
		fNewService.setIsNew(true);
	}


	/** 
	 * Notifies when this page becomes visible. We control host visibility
	 * per page since our 'host' is a UI control hosted on this page only.
	 */
	@Override
	public void setVisible(boolean visible) {
		// The model reports through its host only while this page is showing, and is detached when
		// the page is hidden.
		if (visible)
			fNewService.setHost(this);
		else
			fNewService.setHost(null);
		super.setVisible(visible);
	}



	/**
	 * Creates the control components.
	 */
	
	private void createGroupControls(Composite container) {
		// The height hint gives the blank spacer label a fixed 20-pixel height between the
		// location row and the details composite.
		GridData data1 = new GridData();
		data1.heightHint = 20;
		createLocationGroup(container);
		
		Label space2 = new Label(container, SWT.NONE);
		space2.setText(""); //$NON-NLS-1$
		space2.setLayoutData(data1);
		
		// create things shared between "create" and "import" mode
		serviceDetailsComposite = new ServiceDetailsComposite(2);
		serviceDetailsComposite.setServiceListener(new IModifyListener()
		{
			public void modify(String text)
			{
				
				// This sets the default location of the PHP source file
				// when service name is changed
				if (fNewService.isNew() && defaultButton != null && defaultButton.getSelection()) {
					setDefaultLocation();
				}
				
				if(fNewService.validateServiceName(text))
				{
					validatePage();
				}

				serviceDetailsComposite.initPackages(text);

			}
		});

		serviceDetailsComposite.setPackageListener(new IModifyListener()
		{
			public void modify(String text)
			{
				validatePage();
			}
		});

		serviceDetailsComposite.setEntityPackageListener(new IModifyListener()
		{
			public void modify(String text)
			{
				try
				{
					// The entity package is stored in the model before validation. Any exception
					// is logged so that typing is not interrupted.
					fNewService.setEntityPackageName(text);
				}
				catch (Exception e) 
				{
					PHPPlugin.log("Error occured while trying to set package name in model: ", e);
				}

				if(fNewService.validateEntityPackageName(text))
				{
					validatePage();
				}

			}
		});
		
		serviceDetailsComposite.create(container, true, true, true);
	}

	private void createLocationGroup(Composite container) {
		Composite composite = new Composite(container, 16);
		composite.setLayout(new GridLayout(3, false));
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 3;
		composite.setLayoutData(gridData1);
		createImportLocationGroup(composite);
		// Runs on every createControl, so the page works in import mode: getNextPage returns the
		// second page and validatePage uses the import location check.
		fNewService.setIsNew(false);
	}

	
	private void guessServiceName(String phpLocation) {
		// this function tries to guess service name based on
		// PHP source file path.
		// This PHP source file path is stored in location variable.
		String phpFileName = phpLocation;
		// Only paths ending in .php or .php5, in either case, update the name. The text between
		// the last '/' or '\' and the last '.' becomes the name. For example,
		// "C:\svc\myService.php" gives "myService", which becomes "MyService". A one-character
		// name is uppercased, and an empty one stays empty.
		if (phpFileName.endsWith(".php")       //$NON-NLS-1$
			|| phpFileName.endsWith(".PHP")    //$NON-NLS-1$
			|| phpFileName.endsWith(".php5")   //$NON-NLS-1$
			|| phpFileName.endsWith(".PHP5"))  //$NON-NLS-1$
		{
			int lastPathSeparatorIndex = phpFileName.lastIndexOf('/');
			
			if (phpFileName.lastIndexOf('\\') > lastPathSeparatorIndex) {
				lastPathSeparatorIndex = phpFileName.lastIndexOf('\\');
			}		
			// strip the path and the extension
			phpFileName = phpFileName.substring(lastPathSeparatorIndex + 1, phpFileName.lastIndexOf('.'));
			if (phpFileName.length() > 1) { // change first letter to upper case
				phpFileName = String.valueOf(phpFileName.charAt(0)).toUpperCase()
					+ phpFileName.substring(1, phpFileName.length());
			}
			else {
				phpFileName = phpFileName.toUpperCase();
			}
			
			// A name the user has typed is never overwritten.
			if (!serviceDetailsComposite.getIsServiceChanged()) {
				serviceDetailsComposite.setServiceText(phpFileName);
			}
		}
	}
	
	
	private void createImportLocationGroup(Composite container) {
		myImportComposite = container;

		Label locationLabel = new Label(myImportComposite, SWT.NONE);
		locationLabel.setText(Messages.getString("PHPConfigurationPage.phpLocation"));  //$NON-NLS-1$
		locationText2 = new Text(myImportComposite, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		locationText2.setLayoutData(gridData);
		locationText2.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// This also fires when the browse button or the sample dialog sets the text, so
				// those paths guess the name and revalidate as well.
				location=locationText2.getText();
				guessServiceName(location);
				validatePage();
			}
		});
		Button browseButton = new Button(myImportComposite, SWT.NONE);
		browseButton.setText(Messages.getString("ServiceWizard.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForPHPFile();
			}

		});

		Label space = new Label(myImportComposite, SWT.NONE);
		GridData gridDataspace = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataspace.grabExcessHorizontalSpace = false;
		space.setLayoutData(gridDataspace);

		Link generateSampleLink = new Link(myImportComposite, SWT.NONE);
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		generateSampleLink.setLayoutData(gd2);
		
		generateSampleLink.setText(Messages
				.getString("PHPConfigurationPage.0")); //$NON-NLS-1$
		generateSampleLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The current generated service is kept aside and restored if the dialog is
				// cancelled.
				IFlexService backup = fNewService.getGeneratedFlexService();
				fNewService.setGeneratedFlexService(null);
				
				String chosenServiceName = null;
				
				// A name is passed to the dialog only if the user edited it and it validates.
				// Otherwise null is passed.
				if (serviceDetailsComposite.getIsServiceChanged() 
						&& fNewService.validateServiceName(fNewService.getServiceName())) {
					chosenServiceName = fNewService.getServiceName();
				}
				
				MySQLConfigurationDialog dialog = new MySQLConfigurationDialog(
						fNewService.getUrl(), fNewService
								.getProjectSettings(), chosenServiceName);

				// open the dialog 
				int retCode = dialog.open();
				
				// 0 is Window.OK, meaning the dialog was confirmed.
				if (retCode == 0) { 
					// Setting the text fires the modify listener, which updates location, may
					// guess a name and revalidates the page.
					locationText2.setText(dialog.getPhpLocation());
					// extract service name from PHP file name
					// and set it
					Path phpPath = new Path(locationText2.getText());
					String pathText = phpPath.toPortableString();

					// extract file name from path
					String phpFileName = pathText.substring(
							pathText.lastIndexOf('/') + 1, pathText.length());

					// remove .php extension
					phpFileName = phpFileName.substring(0, phpFileName.length() - 4);
					
					if (phpFileName.length() > 1) { // change first letter to upper case
						phpFileName = String.valueOf(phpFileName.charAt(0)).toUpperCase()
							+ phpFileName.substring(1, phpFileName.length());
					}
					else {
						phpFileName = phpFileName.toUpperCase();
					}
					
					fNewService.setSampleGenerated(true);
					fNewService.setGenerateFromDb(dialog.isGeneratedFromDb());
					fNewService.setGeneratedFileLocation(dialog.getPhpLocation());
					
					if (!serviceDetailsComposite.getIsServiceChanged()) {
					
						// find out an alternate service name
						int i = 0;
						String suffix = ""; //$NON-NLS-1$
						do {
							// set service name
							serviceDetailsComposite.setServiceText(phpFileName + suffix);
							i++;
							suffix = Integer.toString(i);
						}
						while (!fNewService.validateServiceName(serviceDetailsComposite.getServiceText()));
					}
					
					// Set only after the service name is settled, so the model holds the final
					// name and the new generated service together.
					fNewService.setGeneratedFlexService(dialog.getGeneratedService());
				}
				else {
					fNewService.setGeneratedFlexService(backup);
				}
				
				// give the focus back to the page
				focus();
			}
		});
	}
	@SuppressWarnings("restriction")
	private void focus()
	{
		super.getControl().forceFocus();
		
	}
	
	
	/*
	 * This is where the controls of the page are created
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(1, false));

		// set gateway URL and service folder
		fNewService.initializeServiceFolderAndGatewayURL();

		createGroupControls(container);
		setControl(container);
		// The page starts incomplete and stays so until validatePage passes.
		setPageComplete(false);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, PHPServicePageHelpID);

	}	


	private void setDefaultLocation() {
		String serviceName = serviceDetailsComposite.getServiceText();
		// Spaces are removed from the name, and underscores are removed from the file name. For
		// example, "My_Service" in folder "services" gives "services/MyService.php" in OS form. A
		// blank name leaves only the folder path.
		serviceName = serviceName.replaceAll(" ", "");      //$NON-NLS-1$ //$NON-NLS-2$
		
		// set server root and folder name
		String folderText = fNewService.getFolder();
			
		if (!StringUtils.isWhitespace(serviceName)) {
			locationText1.setText(new Path(folderText).append(serviceName.replaceAll("_", "") + ".php").toOSString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else {
			locationText1.setText(new Path(folderText).toOSString());
		}
		
		fNewService.setFileLocation(new Path(locationText1.getText()).toString());
		fNewService.setFolderName(new Path(folderText).toString());
		
		// isWhitespace is true for null and for "", so an empty location or name keeps the page
		// incomplete.
		if (StringUtils.isWhitespace(locationText1.getText()) || StringUtils.isWhitespace(serviceName)) {
			setPageComplete(false);
		}
		else {
			setPageComplete(true);
		}
	}

	public boolean isCurrentWizardPage() {
		return isCurrentPage();
	}
	
	/**
	 * Import mode goes on to the wizard's second page. New mode has no next page.
	 */
	public IWizardPage getNextPage() {

	
		if (!fNewService.isNew()) {
			return wizard.pages[1];
		}
		else
			return null;
	}
	

	protected void setSmallerFont(Control control) {
		Font font = control.getFont();
		FontData []fontDatas = font.getFontData();
		for (int i=0; i< fontDatas.length; i++)
		{
			// Integer math shrinks each height to 90%, rounded down. For example, 10 becomes 9,
			// and 11 also becomes 9 because 99/10 is 9.
			fontDatas[i].setHeight(fontDatas[i].getHeight()*9/10);
		}
		Font descriptionLabelFont = new Font(control.getDisplay() ,fontDatas );
		control.setFont(descriptionLabelFont);
	}

	
	public void handleEvent(Event event) {
		
	}

	public void browseForPHPFile() {
		FileDialog dialog = new FileDialog(this.getShell(), SWT.OPEN);
		dialog.setText(Messages.getString("PHPConfigurationPage.selectFile")); //$NON-NLS-1$
		String[] filterExt = { "*.php" };	  //$NON-NLS-1$
		// The dialog opens in the nearest existing folder at or above the current location. It
		// falls back to the raw location text if no such folder exists, and to the project server
		// root when location is blank. For example, "services/Foo.php" with only "services"
		// present opens in "services".
		dialog.setFilterExtensions(filterExt); 
			// Set the filter path relative to the Flex project.
			if(!StringUtils.isWhitespace(location))
			{
				 File serviceLocationFile = DCRADPathResolverUtility.resolvePath(location).toFile(); 
				// Check for the immediate folder to set the filterpath for opening the dialog.
				while(serviceLocationFile != null && (!serviceLocationFile.exists() || !serviceLocationFile.isDirectory())){
					serviceLocationFile = serviceLocationFile.getParentFile();
				}
				String initialDir = serviceLocationFile == null ? location
						.toString() : serviceLocationFile.getAbsolutePath();
				
				dialog.setFilterPath(initialDir);
			}
			else{
				String initialDir = (DCRADPathResolverUtility.resolvePath(fNewService.getProjectSettings().get(ProjectConfigParams.SERVER_ROOT))).toOSString();
				dialog.setFilterPath(initialDir);
		}

		String result = dialog.open();
		if (result != null) {
			// Setting the text triggers the modify listener, so a chosen file updates location and
			// the service name at once.
			locationText2.setText(new Path(result).toOSString());
		}
	}

	private void validatePage() {

		// Checks run in a fixed order and stop at the first failure: service name, then the new or
		// import location depending on isNew, then the package name, then the entity package name.
		boolean complete = fNewService.validateServiceName(
					serviceDetailsComposite.getServiceText());
		if (complete)
		{
			if (fNewService.isNew())
			{
				complete = fNewService.validateNewServiceLocation(location);
			}
			else
			{
				complete = fNewService.validateImportServiceLocation(location);
			}
			if (complete)
			{					
				complete = fNewService.validatePackageName(serviceDetailsComposite.getPackageText());
			}

			if (complete)
			{					
				complete = fNewService.validateEntityPackageName(serviceDetailsComposite.getEntityPackageText());
			}
		}
		setPageComplete(complete);
		if (complete)
		{
			// 0 is IMessageProvider.NONE. The description message is restored only on success, and
			// a failed check leaves the current message unchanged.
			setMessage(Messages.getString("PHPConfigurationPage.description"), 0);
		}	
	
	}

}
