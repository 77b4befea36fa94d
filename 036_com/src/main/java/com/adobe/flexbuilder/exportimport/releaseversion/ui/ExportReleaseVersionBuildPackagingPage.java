/*
 * Wizard page with no controls of its own: it builds a one-column composite and hands control
 * creation, settings load and save, validation and update events to a content object. The wizard's
 * UI manager picks that content for the current package type. When the project or package type
 * changes, the old content and its controls are disposed, and a fresh content is built into the
 * same composite. Validation clears the page messages, then turns the content's status into an
 * error (page incomplete) or a warning (page complete).
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Export Release Version BuildPackaging page
 * 
 */
public class ExportReleaseVersionBuildPackagingPage extends WizardPage implements IExportReleaseVersionWizardPage {

	private IExportReleaseVersionBuildPackagingPageContent fPageContent;
	private Composite mainComposite;
	
	protected ExportReleaseVersionBuildPackagingPage(String pageName) {
		super(pageName);
        setTitle(Messages.getString("ExportReleaseVersionWizard.BuildPackagingPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("ExportReleaseVersionWizard.BuildPackagingPage.description")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		mainComposite = new Composite(parent, SWT.NONE);
    	mainComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL |GridData.FILL_HORIZONTAL |GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));
    	mainComposite.setLayout(new GridLayout(1,true));
    	
    	// Build Page content is responsible for control creation
		fPageContent = getPageContent();
		// Content is null when the wizard has no UI manager; the other delegating methods also
		// check for null before calling it.
		if(fPageContent != null) {
			fPageContent.setWizardPage(this);
			fPageContent.createControls(mainComposite);
		}
		setControl(mainComposite);
		// Loads content settings into the newly created controls, then validates to set the first
		// message and page completeness.
		loadSettings();
		validate();
	}

	@Override
	public void dispose() {
		super.dispose();
		if(fPageContent != null)
			fPageContent.dispose();
	}
	
	public void loadSettings() {
		if(fPageContent != null)
			fPageContent.loadSettings();
	}

	public void saveSettings() throws CoreException {
		if(fPageContent != null)
			fPageContent.saveSettings();
	}

    private ExportReleaseVersionWizard getExportWizard() {
    	return (ExportReleaseVersionWizard)getWizard();
    }
    
	private IExportReleaseVersionBuildPackagingPageContent getPageContent() {
		IExportReleaseVersionUIManager uiManager = getExportWizard().getUIManager();
		if(uiManager == null)
			return null;
		return uiManager.getBuildPackagingPageContent(getExportWizard().getPackageType());
	}

	public IActionScriptProject getProject() {
    	return getExportWizard().getProject();
	}

	@Override
	public void setVisible(boolean visible) {
		// Passes the wizard's current output container to the content each time the page becomes
		// visible, before the superclass shows it.
		if (visible && fPageContent != null) {
			fPageContent.setBuildOutputContainer(getExportWizard()
					.getOutputContainer());
		}
		super.setVisible(visible);
		mainComposite.layout();
	}

	public void selectedProjectChanged(IActionScriptProject project) {
		// Remove all controls so that the page content controls can be disposed
		// before being recreated for a new project.
		for (Control control : mainComposite.getChildren()) {
			if (!control.isDisposed())
				control.dispose();
		}
		if(fPageContent != null)
			fPageContent.dispose();
		fPageContent = getPageContent();
		if(fPageContent != null) {
			fPageContent.setWizardPage(this);
			fPageContent.createControls(mainComposite);
		}
	}

	public void update(int updateType, Object data) {
		// 1 = project changed, 4 = package type changed
        if (updateType == 1) {
			selectedProjectChanged((IActionScriptProject) data);
        }
        else if(updateType == 4) {
            selectedPackageChanged((IApolloBuildTargetSettings.IPackageType)data);
        }
        else
        	if (fPageContent != null)
        		fPageContent.update(updateType, data);
		
        validate();
	}

    private void selectedPackageChanged(IApolloBuildTargetSettings.IPackageType packageType) {
        IExportReleaseVersionBuildPackagingPageContent newContent = getPageContent();
        // The content is replaced only when the manager returns content with a different page
        // type. Otherwise the existing content keeps its controls and just gets update type 4 with
        // the new package type. For example, two package types served by the same default content
        // class give equal class-name page types, so nothing is rebuilt.
        if(!newContent.getPageType().equals(fPageContent.getPageType())) {
            // Remove all controls so that the page content controls can be disposed
            // before being recreated for a new package type.
            for (Control control : mainComposite.getChildren()) {
                if (!control.isDisposed())
                    control.dispose();
            }
            fPageContent.dispose();
    		fPageContent = newContent;
    		fPageContent.setWizardPage(this);
    		fPageContent.createControls(mainComposite);
            return;
        }
        fPageContent.update(4, packageType);
    }
    
	public void validate() {
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
		
		if (fPageContent != null) {
			IStatus status = fPageContent.validate();

			// An OK or INFO status keeps the cleared messages and complete page set above; only
			// ERROR blocks completion.
			if (status.getSeverity() == IStatus.ERROR) {
				setErrorMessage(status.getMessage());
				setPageComplete(false);
			} else if (status.getSeverity() == IStatus.WARNING) {
				setMessage(status.getMessage(), WizardPage.WARNING);
				setPageComplete(true);
			}
			fPageContent.validationCompleted();
		}
	}
}
