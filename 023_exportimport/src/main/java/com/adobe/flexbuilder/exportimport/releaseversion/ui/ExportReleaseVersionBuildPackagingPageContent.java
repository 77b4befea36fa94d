/*
 * Supplies the build packaging controls for the export wizard page by wrapping the AIR project
 * build packaging UI, and only for AIR-based projects. The host page calls setWizardPage first,
 * then createControls, then forwards validate, update and dispose calls. The content watches the
 * wrapped UI as an observer, so changes made in the UI trigger revalidation of the host page. On
 * save, the UI's values are written into a clone of the project settings, which is stored back
 * through a progress dialog. The certificate password is stored in and read from the
 * CertificateManager singleton.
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
 * The content of the build packaging page of the export release version wizard.
 * Provides a default implementation of an ReleaseVersion build packaging page's
 * content. Reuses the AIR project build packaging UI.
 */
public class ExportReleaseVersionBuildPackagingPageContent implements
		IExportReleaseVersionBuildPackagingPageContent, Observer
{	
	/**
	 * Set by setWizardPage and dereferenced by createControls, getExportWizard and the observer
	 * callback, so it must be set before any of them runs.
	 */
	protected ExportReleaseVersionBuildPackagingPage fWizardPage;
	protected Composite mainComposite;
	/**
	 * Stays null unless createControls ran for an AIR-based project; the public methods check for
	 * null, so such content validates as OK and saves nothing.
	 */
	protected IProjectBuildPackagingUI buildPackagingUI;

	/**
	 * The host page compares this string with the replacement content's type when the package type
	 * changes; if they are equal it keeps this instance and forwards only event 4 instead of
	 * rebuilding the controls.
	 */
	public String getPageType() 
	{		
		return ExportReleaseVersionBuildPackagingPageContent.class.getName();
	}

	public void createControls(Composite parent) 
	{
		// For a project that is not AIR-based nothing is built, leaving mainComposite and
		// buildPackagingUI null.
		if (!(fWizardPage.getProject() instanceof IAIRBasedProject))
			return;
		
		IAIRBasedProject project = (IAIRBasedProject)fWizardPage.getProject();
		
		mainComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
				GridData.GRAB_VERTICAL);
		mainComposite.setLayoutData(gridData);		
		mainComposite.setLayout(new GridLayout(1,true));
		
		// Use the standard BuildPackagingUI class to get the controls
		buildPackagingUI = FlexProjectUI.getAIRProjectBuildPackagingUI(project, null);			
		buildPackagingUI.setProject(project);
		buildPackagingUI.setApplication(getExportWizard().getApplication());
		// Parent type of the export wizard
		buildPackagingUI.setParentType(2);
		buildPackagingUI.createPlatformPackagingContents(mainComposite);		
		// The package type comes from the wizard and is applied only after
		// createPlatformPackagingContents has built the controls.
		buildPackagingUI.setPackageType(((ExportReleaseVersionWizard)fWizardPage.getWizard()).getPackageType());
		// Registering as observer routes every UI notification to update(Observable, Object),
		// which revalidates the host page.
		buildPackagingUI.addObserver(this);			
		
		// Runs last so the UI already holds a certificate path to look up a stored password for.
		loadSettings();
	}
	
	protected ExportReleaseVersionWizard getExportWizard()
	{
		return (ExportReleaseVersionWizard)fWizardPage.getWizard();
	}
	
	public void initialize() 
	{
	}

	public void loadSettings() 
	{
		loadCertificatePassword();
	}

	/**
	 * Saves the current settings in the fields on the wizard page
	 */
	public void saveSettings() throws CoreException 
	{
        if (buildPackagingUI != null)
        {
            // The UI writes its values into this clone, and the clone is then saved to the
            // project; if the clone is null, a CoreException naming the build target is thrown
            // instead.
            IMutableApolloActionScriptProjectSettings buildPackagingCloneSettings = (IMutableApolloActionScriptProjectSettings)getExportWizard().getProject().getProjectSettingsClone();            
            buildPackagingUI.applySettings(buildPackagingCloneSettings);
            if (buildPackagingCloneSettings != null)
            	setProjectDescription(fWizardPage.getProject(), buildPackagingCloneSettings);
            else
            	throw ExportImportPlugin.createCoreException(Messages.format (
            			"ExportReleaseVersionWizard.SaveSettings.BuiltTargetNotFoundError", buildPackagingUI.getBuildTarget()), //$NON-NLS-1$
            			null);            
            
            // The certificate password is not stored when the wizard's package type is AIRI.
            if (getExportWizard().getPackageType() != IApolloBuildTargetSettings.IPackageType.AIRI)            
            	saveCertificatePassword();
        }
	}
	
	/**
	 * Saves the given build settings clone to the given project.  Shows a
	 * dialog with a progress bar during the save.
	 */
	protected boolean setProjectDescription(final IActionScriptProject project, 
										  final IMutableActionScriptProjectSettings description)
	{		
		// A one-element array lets the anonymous runnable report back; it starts true and becomes
		// false only when setProjectDescription throws CoreException, so the two exceptions caught
		// from run leave it true.
		final boolean[] result = new boolean[]{true};
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(fWizardPage.getShell());				
		try 
		{
			// The first false runs the operation in the calling UI thread instead of a forked one,
			// and the second false makes the dialog non-cancelable.
			pmd.run(false, false, new IRunnableWithProgress() 
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					try 
					{														 
						project.setProjectDescription(description, monitor);
					} 
					catch (CoreException e) 
					{
						GlobalLog.log("Could not set project description", e);						 //$NON-NLS-1$
						result[0] = false;
					}
				}
			});
		} 
		catch (InvocationTargetException e) 
		{
		} 
		catch (InterruptedException e) 
		{
		}
		return result[0];
	}				
	
	/**
	 * @see IExportReleaseVersionBuildPackagingPageContent#setBuildOutputContainer()
	 */
	public void setBuildOutputContainer(IContainer container)
	{
		if (buildPackagingUI != null)
			buildPackagingUI.setBuildOutputContainer(container);
	}
	
	public void setWizardPage(IExportReleaseVersionWizardPage wizardPage)
	{
		// The cast means only an ExportReleaseVersionBuildPackagingPage is accepted; any other
		// page type throws ClassCastException.
		fWizardPage = (ExportReleaseVersionBuildPackagingPage)wizardPage;
	}
	
	/**
	 * @see IExportReleaseVersionBuildPackagingPageContent#selectedPackageTypeChanged()
	 */
	public void selectedPackageTypeChanged(IApolloBuildTargetSettings.IPackageType newPackageType)
	{
		if (buildPackagingUI != null)
			buildPackagingUI.setPackageType(newPackageType);
	}
	
	/**
	 * Updates the UI based on the new application that was selected.
	 */
	protected void selectedApplicationChanged(IFile applicationFile)
	{
		if (buildPackagingUI != null)
			buildPackagingUI.setApplication(applicationFile);
	}	
	
	/**
	 * Save the certificate password using the CertificateManager so that it can
	 * be reused.
	 */
	private void saveCertificatePassword()
	{
		IExportReleaseVersionManager Manager = getExportWizard().getManager();
		
		// The password is stored only when the wizard's manager is an ExportReleaseVersionManager,
		// keyed by the certificate path along with the remember-session flag.
		if (Manager instanceof ExportReleaseVersionManager)
		{
			CertificateManager certificateManager = CertificateManager.getInstance();
			certificateManager.setCertificatePassword(buildPackagingUI.getCertificatePath(), 
					buildPackagingUI.getCertificatePassword(), 
					buildPackagingUI.getRememberSessionPassword());
		}
	}
	
	/**
	 * Loads the password for the current certificate from the CertificateManager.
	 */
	private void loadCertificatePassword()
	{
		if (buildPackagingUI != null)
		{
			IExportReleaseVersionManager Manager = getExportWizard().getManager();
			
			if (Manager instanceof ExportReleaseVersionManager)
			{
				IPath certificatePath = buildPackagingUI.getCertificatePath(); 
				// A null or empty certificate path skips the lookup, so the password field keeps
				// its current value.
				if (certificatePath != null && !certificatePath.isEmpty())
				{
					CertificateManager certificateManager = CertificateManager.getInstance();
					String password = certificateManager.getCertificatePassword(certificatePath);			
					// A stored password also turns on the remember-session flag in the UI.
					if (password != null)
					{
						buildPackagingUI.setCertificatePassword(password);
						buildPackagingUI.setRememberSessionPassword(true);
					}
				}
			}			
		}
	}
	
	/**
	 * Validates the user's entries on this page.
	 * @return An IStatus object defining the validity of the page contents;
	 * OK if there is no build packaging UI.
	 */
	public IStatus validate() 
	{
		if (buildPackagingUI == null)
			return Status.OK_STATUS;
		
		return buildPackagingUI.validate(true);
	}	
	
	public void validationCompleted()
	{
		
	}

	/**
	 * Observable updates from the BuildPackagingUI.
	 */
	public void update(Observable o, Object arg)
	{
		// Any notification other than PASSWORD_CHANGED, such as a new certificate path, reloads
		// the stored password; a password edit does not trigger a reload, which would overwrite
		// what was typed.
		if (arg != ProjectBuildPackagingUI.PASSWORD_CHANGED)
			loadCertificatePassword();
		
		fWizardPage.validate();
	}
	
	/**
	 * Event 4 is package type, 2 is application and 1 is project; each check is independent and
	 * other IDs are ignored. A project change here only reloads the password, because the page
	 * replaces the whole content on a project change.
	 */
	public void update(int eventID, Object data)
	{
		// Package type changed
		if (4 == eventID)
			selectedPackageTypeChanged((IApolloBuildTargetSettings.IPackageType)data);
		// Application changed
		if (2 == eventID)
			selectedApplicationChanged((IFile)data);
		// Project changed
		if (1 == eventID)			
			loadCertificatePassword();
	}

	public void dispose() 
	{
		// Only the composite is disposed; buildPackagingUI and the observer registration stay as
		// they are.
		if (mainComposite != null && !mainComposite.isDisposed())
			mainComposite.dispose();
	}
}
