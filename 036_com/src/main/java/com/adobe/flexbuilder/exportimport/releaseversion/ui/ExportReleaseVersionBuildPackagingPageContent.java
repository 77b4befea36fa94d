/*
 * Default build-packaging content for the export wizard. For AIR-based projects it builds a
 * packaging UI from FlexProjectUI, gives it the project, application and package type, and
 * observes it. Saving applies the UI's choices to a clone of the project settings and writes that
 * clone back under a progress dialog. Except for AIRI packages, saving also stores the certificate
 * password with CertificateManager, and loading restores a remembered password. Non-AIR projects
 * get no controls, and methods that use the packaging UI check it for null first.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.ExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectBuildPackagingUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Default implementation of BuildPackagingPageContent for Export Release Version. Includes Packaging
 * options.
 */
public class ExportReleaseVersionBuildPackagingPageContent implements IExportReleaseVersionBuildPackagingPageContent, Observer {

	protected ExportReleaseVersionBuildPackagingPage fWizardPage;
	protected Composite mainComposite;
	protected IProjectBuildPackagingUI buildPackagingUI;
	
	public String getPageType() {
		return ExportReleaseVersionBuildPackagingPageContent.class.getName();
	}
	
	public void createControls(Composite parent) {
		// Returns before creating anything, leaving mainComposite and buildPackagingUI null, so
		// validate returns OK and saveSettings does nothing.
		if(!(fWizardPage.getProject() instanceof IAIRBasedProject))
			return;
		
		IAIRBasedProject project = (IAIRBasedProject) fWizardPage.getProject();

		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));
		mainComposite.setLayout(new GridLayout(1, true));

		buildPackagingUI = FlexProjectUI.getAIRProjectBuildPackagingUI(project, null);
		buildPackagingUI.setProject(project);
		buildPackagingUI.setApplication(getExportWizard().getApplication());
		buildPackagingUI.setParentType(2);

		buildPackagingUI.createPlatformPackagingContents(mainComposite);
		// The package type is set only after the platform contents are created, and this object
		// starts observing the UI after that setup; loadSettings then may fill in a remembered
		// password.
		buildPackagingUI.setPackageType(getExportWizard().getPackageType());
		buildPackagingUI.addObserver(this);
        
		loadSettings();
	}
	
	protected ExportReleaseVersionWizard getExportWizard() {
    	return (ExportReleaseVersionWizard)fWizardPage.getWizard();
    }
	
	public void initialize() {
		
	}
	
	public void loadSettings() {
		// See if we can load remembered session password for certificate if set
		loadCertificatePassword();
	}
	
	public void saveSettings() throws CoreException {
		if (buildPackagingUI != null) {
			// Works on a clone, not the live settings; the cast requires the project's settings
			// clone to be an Apollo settings type.
			IMutableApolloActionScriptProjectSettings settings = (IMutableApolloActionScriptProjectSettings) getExportWizard()
					.getProject().getProjectSettingsClone();
			// Make sure we update the project with user settings (we do this by modifying project clone)
			buildPackagingUI.applySettings(settings);
			// A null clone is reported as a CoreException naming the packaging UI's build target;
			// otherwise the modified clone is written back to the project.
			if (settings == null) {
				throw ExportImportPlugin.createCoreException(
						Messages.format("ExportReleaseVersionWizard.SaveSettings.BuiltTargetNotFoundError", buildPackagingUI.getBuildTarget()), null); 
			} else {
				// Save modifications to the project
				setProjectDescription( fWizardPage.getProject(), settings );
			}
			// Remember session password setting if possible
			if (getExportWizard().getPackageType() != IApolloBuildTargetSettings.IPackageType.AIRI)
				saveCertificatePassword();
		}
	}
	
	protected boolean setProjectDescription(final IActionScriptProject project, final IMutableActionScriptProjectSettings description) {
		// A one-element array lets the anonymous runnable report back to this method; it starts
		// true and turns false only when setProjectDescription throws a CoreException.
		final boolean[] result = new boolean[] {true};
		
    	ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(fWizardPage.getShell());
    	try {
    		// run(false, false, ...) runs the work in the calling UI thread without a cancel
    		// button; InvocationTargetException and InterruptedException are swallowed, leaving
    		// the result true.
    		progressMonitorDialog.run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						project.setProjectDescription(description, monitor);
					}
					catch (CoreException e) {
						GlobalLog.log("Could not set project description", e);
						result[0] = false;
					}
				}
    		});
    	}
    	catch (InvocationTargetException e) {}
    	catch (InterruptedException e) {}
    	return result[0];
	}
	
	public void setBuildOutputContainer(IContainer container) {
		if (buildPackagingUI != null)
			buildPackagingUI.setBuildOutputContainer(container);
	}
	
	public void setWizardPage(IExportReleaseVersionWizardPage wizardPage) {
		fWizardPage = (ExportReleaseVersionBuildPackagingPage) wizardPage;
	}
	
	public void selectedPackageTypeChanged(IApolloBuildTargetSettings.IPackageType packageType) {
		if (buildPackagingUI != null)
			buildPackagingUI.setPackageType(packageType);
	}
	
	/**
	 * notification sent when the selected application changes
	 * @param application new selected application/mxml file
	 */
	protected void selectedApplicationChanged(IFile application) {
		if (buildPackagingUI != null)
			buildPackagingUI.setApplication(application);
	}
	
	/**
	 * Save the current certificate password with the certificate manager.
	 * Does nothing if the manager is not an ExportReleaseVersionManager
	 */
	private void saveCertificatePassword() {
		IExportReleaseVersionManager manager = getExportWizard().getManager();
		if (manager instanceof ExportReleaseVersionManager) {
			// Resolves the certificate path against the packaging UI's project, then stores the
			// password with the remember-session flag under that path.
			IPath certificatePath = CertificateManager.resolvePath(buildPackagingUI.getCertificatePath(), buildPackagingUI.getProject());
			CertificateManager.getInstance().setCertificatePassword(certificatePath, buildPackagingUI.getCertificatePassword(),
					buildPackagingUI.getRememberSessionPassword());
		}
	}
	
	/**
	 * Load the remembered session password (if set)
	 */
	private void loadCertificatePassword() {
		if (buildPackagingUI != null) {
			IExportReleaseVersionManager manager = getExportWizard().getManager();
			if (manager instanceof ExportReleaseVersionManager) {
				// Here the path is resolved against the manager's Apollo project, not the
				// packaging UI's project used when saving.
				IPath certificatePath = CertificateManager.resolvePath(buildPackagingUI.getCertificatePath(), 
						((ExportReleaseVersionManager)manager).getApolloProject());
				// A null or empty path, or no stored password, leaves the UI as it is; a found
				// password also turns on remember-session.
				if (certificatePath != null && !certificatePath.isEmpty()) {
					String password = CertificateManager.getInstance().getCertificatePassword(certificatePath);
					if (password != null) {
						buildPackagingUI.setCertificatePassword(password);
						buildPackagingUI.setRememberSessionPassword(true);
					}
				}
			}
		}
	}

	
	public IStatus validate() {
		if(buildPackagingUI == null)
			return Status.OK_STATUS;
		
		return buildPackagingUI.validate(true);
	}
	
	public void validationCompleted() {
	
	}
	
	public void update(Observable obs, Object obj) {
		// Every notification except PASSWORD_CHANGED reloads the stored password, so a password
		// being typed is not replaced; the page is revalidated on every notification.
		if(obj != ProjectBuildPackagingUI.PASSWORD_CHANGED)
			loadCertificatePassword();
		
		fWizardPage.validate();
	}

	public void update(int updateType, Object data) {
		// 4 = package type changed, 2 = application changed, 1 = project changed
		if(4 == updateType)
			selectedPackageTypeChanged((IApolloBuildTargetSettings.IPackageType)data);
		if (2 == updateType)
			selectedApplicationChanged((IFile)data);
		if (1 == updateType) { // Reload cert password 
			loadCertificatePassword();
		}
	}
	
	public void dispose(){
		if (mainComposite != null && !mainComposite.isDisposed())
			mainComposite.dispose();
		// Dispose is called through the concrete ProjectBuildPackagingUI type; other
		// implementations are not disposed here.
		if (buildPackagingUI instanceof ProjectBuildPackagingUI)
			((ProjectBuildPackagingUI) buildPackagingUI).dispose();
	}
}
