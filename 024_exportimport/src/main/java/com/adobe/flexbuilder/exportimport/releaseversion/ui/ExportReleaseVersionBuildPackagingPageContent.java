/*
 * Builds and drives the AIR build and packaging section of the release export wizard page.
 * createControls creates a shared packaging UI only for AIR-based projects. It gives that UI the
 * wizard's application and package type, registers this object as its observer, and fills in any
 * stored certificate password. Later wizard events forward into that UI: package type,
 * application, output container and setting ids. saveSettings copies the UI values into project
 * settings, applies them under a progress dialog, and stores the certificate password unless the
 * package type is AIRI.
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

public class ExportReleaseVersionBuildPackagingPageContent implements
        IExportReleaseVersionBuildPackagingPageContent, Observer {

    /**
     * Set by setWizardPage, which must run before createControls, because createControls and
     * getExportWizard dereference it without a null check.
     */
    protected ExportReleaseVersionBuildPackagingPage fWizardPage;

    protected Composite mainComposite;

    /**
     * Stays null for non-AIR projects and before createControls, which is why nearly every method
     * below checks it first.
     */
    protected IProjectBuildPackagingUI buildPackagingUI;

    @Override
    public String getPageType() {
        return "com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionBuildPackagingPageContent"; //$NON-NLS-1$
    }

    @Override
    public void createControls(Composite parent) {

        // For a non-AIR project nothing is built, so both mainComposite and buildPackagingUI stay
        // null. The forwarding methods then do nothing, and validate reports OK.
        if (!(fWizardPage.getProject() instanceof IAIRBasedProject)) {
            return;
        }
        IAIRBasedProject project = (IAIRBasedProject) fWizardPage.getProject();

        mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        mainComposite.setLayout(new GridLayout(1, true));

        // The UI gets its project and application before createPlatformPackagingContents builds
        // its widgets. Package type, observer registration and loadSettings come afterwards, since
        // loading the password reads the certificate path back from the UI.
        buildPackagingUI = FlexProjectUI.getAIRProjectBuildPackagingUI(project, null);

        buildPackagingUI.setProject(project);
        buildPackagingUI.setApplication(getExportWizard().getApplication());
        buildPackagingUI.setParentType(IProjectBuildPackagingUI.EXPORT_RELEASE_WIZARD);
        buildPackagingUI.createPlatformPackagingContents(mainComposite);
        buildPackagingUI.setPackageType(getExportWizard().getPackageType());
        buildPackagingUI.addObserver(this);
        loadSettings();
    }

    protected ExportReleaseVersionWizard getExportWizard() {
        return (ExportReleaseVersionWizard) fWizardPage.getWizard();
    }

    public void initialize() {

    }

    /**
     * Loads the settings into the UI.
     */
    public void loadSettings() {
        loadCertificatePassword();
    }

    /**
     * Saves the changes.
     * 
     * @throws CoreException
     */
    public void saveSettings() throws CoreException {

        if (buildPackagingUI != null) {

            // The settings come from the project's settings clone, and applySettings writes the UI
            // values into that object. A null result after that raises a CoreException naming the
            // UI's build target instead of applying anything.
            IMutableApolloActionScriptProjectSettings settings = (IMutableApolloActionScriptProjectSettings) getExportWizard()
                    .getProject().getProjectSettingsClone();
            buildPackagingUI.applySettings(settings);

            if (settings != null) {
                setProjectDescription(fWizardPage.getProject(), settings);
            } else {
                throw ExportImportPlugin.createCoreException(Messages.format(
                        "ExportReleaseVersionWizard.SaveSettings.BuiltTargetNotFoundError", //$NON-NLS-1$
                        buildPackagingUI.getBuildTarget()), null);
            }

            // The certificate password is stored for every package type except AIRI.
            if ((getExportWizard().getPackageType() != IApolloBuildTargetSettings.IPackageType.AIRI)) {
                saveCertificatePassword();
            }
        }
    }

    /**
     * Applies the settings inside a ProgressMonitorDialog run with fork and cancel both false, so
     * the runnable executes on the calling thread. The one-element array lets the anonymous
     * runnable report failure back to this method.
     */
    protected boolean setProjectDescription(
            final IActionScriptProject project,
            final IMutableActionScriptProjectSettings description) {

        // Set up our result as true through a boolean array. We need it to be
        // final so we can use it from the inner class.
        final boolean[] result = new boolean[] { true };

        // Apply the settings to the project in a runnable operation
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                fWizardPage.getShell());
        try {
            dialog.run(false, false, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {

                    try {
                        project.setProjectDescription(description, monitor);
                    } catch (CoreException e) {
                        GlobalLog.log("Could not set project description", e); //$NON-NLS-1$
                        // Only a CoreException from the project turns the result false; it is
                        // logged rather than rethrown.
                        result[0] = false;
                    }
                }
            });

        } catch (InvocationTargetException e) {
        } catch (InterruptedException e) {
        }

        // An InvocationTargetException or InterruptedException from the dialog is swallowed above,
        // so those cases still return true.
        return result[0];
    }

    /**
     * Sets the build output container.
     * 
     * @param container
     */
    public void setBuildOutputContainer(IContainer container) {
        if (buildPackagingUI != null) {
            buildPackagingUI.setBuildOutputContainer(container);
        }
    }

    public void setWizardPage(IExportReleaseVersionWizardPage wizardPage) {
        // The cast throws ClassCastException if any other kind of page is passed.
        fWizardPage = (ExportReleaseVersionBuildPackagingPage) wizardPage;
    }

    /**
     * Update Build and Packaging page present data based on the new package
     * type
     * 
     * @param packageType
     */
    public void selectedPackageTypeChanged(
            final IApolloBuildTargetSettings.IPackageType packageType) {
        if (buildPackagingUI != null) {
            buildPackagingUI.setPackageType(packageType);
        }
    }

    /**
     * Executes when the selected application changes.
     * 
     * @param app
     */
    protected void selectedApplicationChanged(IFile app) {
        if (buildPackagingUI != null) {
            buildPackagingUI.setApplication(app);
        }
    }

    /**
     * Works only when the wizard's manager is the concrete ExportReleaseVersionManager. The
     * certificate path is resolved against the UI's project, and the remember-password flag from
     * the UI is passed along.
     */
    private void saveCertificatePassword() {

        IExportReleaseVersionManager manager = getExportWizard().getManager();

        if (manager instanceof ExportReleaseVersionManager) {
            IPath certificate = CertificateManager.resolvePath(
                    buildPackagingUI.getCertificatePath(),
                    buildPackagingUI.getProject());
            CertificateManager.getInstance().setCertificatePassword(certificate,
                    buildPackagingUI.getCertificatePassword(),
                    buildPackagingUI.getRememberSessionPassword());
        }
    }

    /**
     * Resolves the certificate path against the manager's Apollo project, unlike the save path,
     * which uses the UI's project.
     */
    private void loadCertificatePassword() {

        if (buildPackagingUI != null) {
            IExportReleaseVersionManager manager = getExportWizard()
                    .getManager();

            if (manager instanceof ExportReleaseVersionManager) {
                IPath certificatePath = CertificateManager.resolvePath(
                        buildPackagingUI.getCertificatePath(),
                        ((ExportReleaseVersionManager) manager)
                                .getApolloProject());

                // A null or empty resolved path leaves the password field exactly as it is.
                if (certificatePath == null || certificatePath.isEmpty()) {
                    // leave blank if certificate is not set
                } else {
                    String password = CertificateManager.getInstance()
                            .getCertificatePassword(certificatePath);
                    // When a stored password exists, it is written into the field and the remember
                    // option is ticked. When none is stored, the field keeps its current contents.
                    if (password != null) {
                        buildPackagingUI.setCertificatePassword(password);
                        buildPackagingUI.setRememberSessionPassword(true);
                    }
                }
            }
        }
    }

    public IStatus validate() {
        // No packaging UI means nothing to check, so the page counts as valid.
        if (buildPackagingUI == null) {
            return Status.OK_STATUS;
        }

        // The result of the packaging UI's own validation, called with true, becomes the page
        // status.
        return buildPackagingUI.validate(true);
    }

    public void validationCompleted() {
    }

    /**
     * Reacts to changes in the build packaging UI.
     * 
     * @param o
     * @param arg
     */
    public void update(Observable o, Object arg) {

        // A password edit does not trigger a reload. Otherwise a stored password would replace
        // what the user just typed. Any other change, such as a new certificate path, reloads it.
        if (arg != ProjectBuildPackagingUI.PASSWORD_CHANGED) {
            loadCertificatePassword();
        }

        // refresh the page validation
        fWizardPage.validate();
    }

    /**
     * This will be called when a build setting changes.
     */
    public void update(int settingId, Object value) {
        // Each id is checked on its own and the value is cast to match: 4 as a package type, 2 as
        // an IFile application, 1 as a trigger to reload the password. A value of the wrong type
        // throws ClassCastException, and other ids are ignored.
        if (4 == settingId) {
            selectedPackageTypeChanged((IApolloBuildTargetSettings.IPackageType) value);
        }
        if (2 == settingId) {
            selectedApplicationChanged((IFile) value);
        }
        if (1 == settingId) {
            loadCertificatePassword();
        }

    }

    public void dispose() {
        // Disposes only if the composite was created and is not already disposed, so repeated
        // calls and non-AIR pages are harmless.
        if (mainComposite != null && !mainComposite.isDisposed()) {
            mainComposite.dispose();
        }
    }

}
