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
 * A wizard page of the ExportReleaseVersionWizard that shows a single
 * IExportReleaseVersionBuildPackagingPageContent inside of it.
 */
public class ExportReleaseVersionBuildPackagingPage extends WizardPage
		implements IExportReleaseVersionWizardPage
{
	/**
	 * Rebuilt content is parented here, so the page control itself is never replaced when the
	 * content is swapped.
	 */
	private Composite mainComposite;
	private IExportReleaseVersionBuildPackagingPageContent fPageContent;

	protected ExportReleaseVersionBuildPackagingPage(String pageName)
	{
		super(pageName);
		setTitle(Messages.getString("ExportReleaseVersionWizard.BuildPackagingPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("ExportReleaseVersionWizard.BuildPackagingPage.description")); //$NON-NLS-1$			
	}	

	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);
		
		mainComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
				GridData.GRAB_VERTICAL);
		mainComposite.setLayoutData(gridData);		
		mainComposite.setLayout(new GridLayout(1,true));
		
		// May be null when the wizard has no UI manager; every later use outside the package swap
		// checks for that.
		fPageContent = getPageContent();
		if (fPageContent != null)
		{
			fPageContent.setWizardPage(this);
			fPageContent.createControls(mainComposite);
		}
		
		// setControl must come before validate so the message and completion state apply to a page
		// that has a control.
		setControl(mainComposite);
		loadSettings();
		validate();
	}

	public void loadSettings() 
	{		
		if (fPageContent != null)
			fPageContent.loadSettings();		
	}
	
	public void saveSettings() throws CoreException 
	{		
		if (fPageContent != null)
			fPageContent.saveSettings();	
	}
	
	private ExportReleaseVersionWizard getExportWizard() 
	{
		return (ExportReleaseVersionWizard)getWizard();
	}
	
	private IExportReleaseVersionBuildPackagingPageContent getPageContent()
	{		
		IExportReleaseVersionUIManager manager = getExportWizard().getUIManager();
		
		if (manager == null)
			return null;
		
		return manager.getBuildPackagingPageContent(getExportWizard().getPackageType());
	}
	
	public IActionScriptProject getProject() 
	{
		return getExportWizard().getProject();
	}
	
	public void setVisible(boolean visible) 
	{
		// The output container is pushed each time the page is shown, since it can be changed on
		// another page; a null content is skipped.
		if (visible && fPageContent != null)
			fPageContent.setBuildOutputContainer(getExportWizard().getOutputContainer());
		super.setVisible(visible);
		
		// Re-layout so that the current page contents are shown.
		mainComposite.layout();
	}
	
	/**
	 * @see IExportReleaseVersionWizardPage#selectedProjectChanged()
	 */
	public void selectedProjectChanged(IActionScriptProject newProject)
	{		
		// Old controls are disposed first so the new content's composite is the only child of
		// mainComposite.
		for (Control control : mainComposite.getChildren())
			if (!control.isDisposed())
				control.dispose();
		
		if (fPageContent != null)
			fPageContent.dispose();		
		// As in createControl, the manager may return no content, in which case none is created.
		fPageContent = getPageContent();
		if (fPageContent != null)
		{
			fPageContent.setWizardPage(this);
			fPageContent.createControls(mainComposite);
		}
	}
	
	/**
	 * @see IExportReleaseVersionWizardPage#update(int, Object)
	 */
	public void update(int eventID, Object data)
	{
		// Project Selection Changed
		if (1 == eventID)
			selectedProjectChanged((IActionScriptProject)data);
		// Package type changed
		else if (4 == eventID)
			selectedPackageChanged((IApolloBuildTargetSettings.IPackageType)data);		
		else if ( fPageContent != null )
			fPageContent.update(eventID, data);
		
		// Runs after every event, including project and package swaps, so the message always
		// reflects the current content.
		validate();
	}
	
	/**
	 * Called whenever the package type changes.  Checks if the current page content is still appropriate, or if
	 * it needs to be swapped out.
	 */
	private void selectedPackageChanged(IApolloBuildTargetSettings.IPackageType newType) 
	{
		IExportReleaseVersionBuildPackagingPageContent newPageContent = getPageContent();		
		
		// Content is only rebuilt when the page type differs; otherwise the existing controls just
		// get the new package type.
		if (!newPageContent.getPageType().equals(fPageContent.getPageType()))
		{
			for (Control control : mainComposite.getChildren())
				if (!control.isDisposed())
					control.dispose();
			
			fPageContent = newPageContent;		
			// dispose is called on the new content before createControls, which only disposes its
			// composite, and the new content has none yet.
			fPageContent.dispose();
			fPageContent.setWizardPage(this);
			fPageContent.createControls(mainComposite);
		}
		else
			fPageContent.update(4, newType);
	}

	/**
	 * @see IExportReleaseVersionWizardPage#validate()
	 */
	public void validate()
	{		
		// Message, error and completion are reset first so an earlier ERROR or WARNING does not
		// linger once the content is valid.
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
				
		if (fPageContent != null)
		{
			IStatus status = fPageContent.validate();
			if (status.getSeverity() == IStatus.ERROR)
			{
				setErrorMessage(status.getMessage());
				setPageComplete(false);
			}
			else if (status.getSeverity() == IStatus.WARNING)
			{
				setMessage(status.getMessage(), WizardPage.WARNING);
				setPageComplete(true);
			}
			// Called after every validation, whatever the severity.
			fPageContent.validationCompleted();						
		}
	}
}
