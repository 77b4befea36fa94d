/*
 * Wizard page where the user picks a server type and its options for a project. On each change,
 * SelectServerTypeControl notifies an observer, which copies the choice into the wizard and its
 * shared FlexServerConfiguration, shows the matching ServerOptionsViewStack panel and revalidates.
 * validatePage clears messages, checks the options panel and the Java source folder, and records
 * the result on the configuration with setIsValid. On success it also saves the choices through
 * rememberState. Hiding the page while it is invalid resets the type to NO_SERVER, and only new
 * projects move on to a freshly reset build-paths page.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.SelectServerTypeControl;
import com.adobe.flexbuilder.project.ui.utils.ServerOptionsViewStack;

import java.io.File;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FlexProjectServerOptionsPage extends
		FlexProjectWizardPage
{
	private ServerOptionsViewStack serverOptions;
	protected SelectServerTypeControl serverTypeControl;
	private Composite parentComposite;
	/**
	 * Becomes true only at the end of createControl. The server-type observer checks it before
	 * defaulting to CF remote object, so that default is not applied while the page is still being
	 * built.
	 */
	private boolean bCreationComplete = false;

	public FlexProjectServerOptionsPage(String pageName)
	{
		super(pageName);
		setDescription(FlexProjectUI.getString("wizard.serverOptionsPageDescription")); //$NON-NLS-1$
		bCreationComplete = false;
	}
	
	/**
	 * Creates the top level control for this page under the given parent
	 * composite.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setFont(parent.getFont());
		parentComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parentComposite.setLayout(new GridLayout(1, false));
		
		// Now construct the server type controls
		createServerTypeControls();
		
		// The configuration's current type decides which options panel is shown first.
		FlexServerType type = getServerConfiguration().getFlexServerType();
		serverOptions = new ServerOptionsViewStack(new ServerOptionsWizardHost(getFlexProjectWizard(), this));
		serverOptions.createControl(parentComposite, getServerConfiguration());
		serverOptions.showServerOptionsForType(type);
		
		// refresh the layout on macs
		if (Platform.getOS().equals(Platform.OS_MACOSX) && !(Platform.getWS().equals(Platform.WS_CARBON)))
		{
			parentComposite.layout();
		}
		
		setControl(parentComposite);

		Dialog.applyDialogFont(parentComposite);
		
		// Need to validate the page
		setPageComplete(validatePage());
		// Set after the first validation, so the observer's CF default applies only to later type
		// changes.
		bCreationComplete = true;
	}
	
	/**
	 * Order matters: the options panel is checked first, and a failure there skips the Java-source
	 * check. Settings are saved only when both checks pass, and each failure path sets the
	 * configuration invalid.
	 */
	protected boolean validatePage()
	{
		// All three message slots are cleared, so text from an earlier run does not stay when this
		// run passes.
		setErrorMessage(null);
		setMessage(null, IMessageProvider.WARNING);
		setMessage(null, IMessageProvider.INFORMATION);
		
		FlexServerConfiguration serverConfiguration = getServerConfiguration();
		serverConfiguration.setIsValid(true);
		
		// serverOptions is null while createControl is still building the type controls, so this
		// check is skipped in that phase.
		if (serverOptions != null && !serverOptions.validate())
		{
			serverConfiguration.setIsValid(false);
			return false;
		}
		
		if (!validateJavaSource())
		{
			serverConfiguration.setIsValid(false);
			return false;
		}

		rememberState();	
		
		serverConfiguration.setIsValid(true);
		return true;
	}
	
	/**
	 * Also passes the completion state to the options panel, which is null until createControl
	 * builds it.
	 */
	@Override
	public void setPageComplete(boolean complete)
	{
		super.setPageComplete(complete);
		if (serverOptions != null)
		{
			serverOptions.notifyPageComplete(complete);
		}
	}
	
	/**
	 * Existing projects stop here with no next page. New projects go to the build-paths page,
	 * which is reset every time the next page is asked for.
	 */
	public IWizardPage getNextPage()
	{
		if (!getFlexProjectWizard().isNewProject())
		{
			return null;
		}

		// Update the build paths information, make sure it's initialized.
		ProjectBuildPathsPage buildPaths = getFlexProjectWizard()
				.getBuildPathsPage();
		buildPaths.reset();

		return buildPaths;
	}
	
	@Override
	public AbstractFlexProjectWizard getFlexProjectWizard()
	{
		return (AbstractFlexProjectWizard) getWizard();
	}

	public AbstractActionScriptProjectWizard getASWizard()
	{
		return (AbstractActionScriptProjectWizard) getWizard();
	}
	
	public void setWarningMessage(String message)
	{
		setMessage(message, IMessageProvider.WARNING);
	}

	

	@Override
	public boolean isCurrentPage()
	{
		return super.isCurrentPage();
	}

	public String getPageName()
	{
		return FlexProjectUI
				.getString("wizard.FlexProjectServerSetupPage.pageInfo.name");
	}

	protected void createServerTypeControls()
	{
		serverTypeControl = new SelectServerTypeControl(getShell(), getFlexProjectWizard().isNewProject());
		serverTypeControl.addObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// Redraw stays off while the panel is switched and laid out, then it is turned
				// back on before the container resizes.
				parentComposite.setRedraw(false);
				FlexServerConfiguration serverConfiguration = getServerConfiguration();
				FlexServerType type = serverTypeControl.getServerType();
				int selectionType = serverTypeControl.getServerTypeSelection();
								
				// Index 0 clears the output folder. Index 2 turns on CF remote object only after
				// creation and only when the wizard's previous selection was not 2, so
				// re-selecting the same type keeps the user's setting.
				if(serverTypeControl.getServerTypeSelection() == 0)
				{
					// Reset the flexOutput folder.
					getFlexProjectWizard().getServerConfiguration()
							.setFlexOutputFolder(null);
				}
				else if(bCreationComplete && serverTypeControl.getServerTypeSelection() == 2 &&
						getFlexProjectWizard().getServerTypeSelected() != 2)
				{
					// Default to CF remote object when switching to this server type
					serverTypeControl.setUseCfRemoteObject(true);
				}

				// The wizard's stored selection is updated only after the comparison above, which
				// needs the previous value.
				getFlexProjectWizard().setServerTypeSelected(selectionType);
				getFlexProjectWizard().setUseLcds(serverTypeControl.useLcds());   
				getFlexProjectWizard().setUseBlazeDs(serverTypeControl.useBlazeDs());   
				serverConfiguration.setUseBlazeDs(serverTypeControl.useBlazeDs());
				serverConfiguration.setFlexServerType(type);

				if (serverOptions != null)
				{
					serverOptions.showServerOptionsForType(type);
				}

				parentComposite.layout();
				parentComposite.setRedraw(true);			
				// Containers that support it resize to fit the newly shown options panel.
				IWizardContainer container = getWizard().getContainer();
				if (container instanceof IWizardContainer2)
					((IWizardContainer2) container).updateSize();

				setPageComplete(validatePage());
			}
		});

		serverTypeControl.createServerTypeControls(parentComposite);
	}
	
	// validate java source folder
	protected boolean validateJavaSource()
	{
		String javaSourceFolder = (serverTypeControl == null) ? null
				: serverTypeControl.getJavaSourceFolder();

		//details page controls the J2EE_Server settings so skip these checks on J2EE servers when setting up from details page
		if (getFlexProjectWizard().isNewProject())
		{
			IStatus javaSrcStatus = (serverTypeControl == null) ? Status.OK_STATUS
					: serverTypeControl.validateJavaSrcFolder();
			if (!javaSrcStatus.isOK())
			{
				setErrorMessage(javaSrcStatus.getMessage());
				return false;
			}

			if (javaSourceFolder == null)
				getServerConfiguration().setJavaSrc(null);
			getServerConfiguration().setJavaSrc(javaSourceFolder);

			// Immediately set the java source settings in the dialog store
			FlexBuilderProjectUI
					.getDefault()
					.getDialogSettings()
					.put(
							"com.adobe.flexbuilder.project.ui.last.java.javasrc", //$NON-NLS-1$
							javaSourceFolder);
		}
		// we still need to store off the java source folder
		else if (getServerConfiguration().getFlexServerType() == FlexServerType.J2EE_SERVER
				&& serverTypeControl != null && serverTypeControl.useWTP())
		{
			getServerConfiguration().setJavaSrc(javaSourceFolder);
		}

		// Uses the wizard's project location, or the current project location when that is null.
		IPath root = getASWizard().getProjectLocation();
		if (root == null)
			root = getASWizard().getCurrentProjectLocation();
		FlexServerConfiguration serverConfiguration = getServerConfiguration();
		File file = root.toFile();
		// Example: a J2EE_SERVER choice with a location folder holding one file fails, while a
		// missing or empty folder passes. file.list() is reached only after exists() is true.
		if (isCurrentPage() && file.exists()
				&& file.list().length != 0
				&& serverConfiguration.getFlexServerType() == FlexServerType.J2EE_SERVER)
		{
			String errorMes = MessageFormat
					.format(
							FlexProjectUI
									.getString("wizard.FlexProjectServerTypePage.errors.existingProject"), //$NON-NLS-1$
							new Object[] { root.toOSString() });
			setErrorMessage(errorMes);
			return false;
		}

		return true;
	}

	/**
	 * The type index is saved whenever the control exists. The useLcds, useWTP and useRemoteObject
	 * flags are saved only for ENTERPRISE, J2EE and CF types, so other types leave the earlier
	 * stored values unchanged.
	 */
	public void rememberState()
	{
		if (serverTypeControl != null)
		{
			FlexBuilderProjectUI
					.getDefault()
					.getDialogSettings()
					.put(
							"com.adobe.flexbuilder.project.ui.last.server.type", //$NON-NLS-1$
							serverTypeControl
									.getServerTypeSelection());
		}

		FlexServerType type = getServerConfiguration().getFlexServerType();
		if (serverTypeControl != null	&&
				(type == FlexServerType.ENTERPRISE_SERVER
				|| type == FlexServerType.J2EE_SERVER	|| type == FlexServerType.CF_SERVER))
		{
			FlexBuilderProjectUI
					.getDefault()
					.getDialogSettings()
					.put(
							"com.adobe.flexbuilder.project.ui.last.java.uselcds", //$NON-NLS-1$
							serverTypeControl
									.useLcds());

			FlexBuilderProjectUI
					.getDefault()
					.getDialogSettings()
					.put(
							"com.adobe.flexbuilder.project.ui.last.usewtp", //$NON-NLS-1$
							serverTypeControl
									.useWTP());

			FlexBuilderProjectUI
					.getDefault()
					.getDialogSettings()
					.put(
							"com.adobe.flexbuilder.project.ui.last.useremoteobject", //$NON-NLS-1$
							serverTypeControl
									.useRemoteObject());
		}	
	}
	
	/**
	 * When hidden, an invalid page falls back to NO_SERVER so an unvalidated type is not kept, and
	 * a valid one has its choices saved by validatePage. When shown, the options panel resets its
	 * output folder, which needs createControl to have run.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (!visible)
		{
			// Enforce a valid flex server type
			if (!validatePage() && getServerConfiguration() != null)
			{
				// Default NO_SERVER as well.
				getServerConfiguration().setFlexServerType(
						FlexServerType.NO_SERVER);
			}
		}
		else
		{
			serverOptions.resetOutputFolder();
		
		}
	}
	
}
