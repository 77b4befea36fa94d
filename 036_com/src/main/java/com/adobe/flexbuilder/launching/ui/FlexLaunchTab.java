/*
 * Launch tab contents for Flash launches that let the user either accept the project's default run
 * URL or type a custom URL or local path. The widgets are built in createRemainingFields.
 * abstractInitializeFrom copies the configuration into them and abstractPerformApply writes them
 * back. The validation hooks refresh the field and reject an empty run URL. Text set by code
 * rather than typed is bracketed by an increment and a decrement of the inherited
 * m_ignoreModifications counter.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;
import com.adobe.flexide.launching.FlexLaunchConfiguration;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class FlexLaunchTab extends AbstractFlexLaunchTab
{
	/**
	 * When checked the default URL is used: the URL field is disabled and shows the default.
	 */
	private Button m_useDefaultUrlButton;

	/**
	 * Holds the custom run URL or path; its text is saved as the custom URL only when the checkbox
	 * is off.
	 */
	private TextWithBrowseButton m_runUrl;

	public FlexLaunchTab()
	{
		super();
	}

	@Override
	protected void createRemainingFields(Composite comp, GridLayout topLayout)
	{
		Font font = comp.getFont();

		// Create a separator
		createVerticalSpacer(comp, topLayout.numColumns);

		Group launchUrlChooserGroup = new Group(comp, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 3;
		launchUrlChooserGroup.setLayout(groupLayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		// The group spans as many columns of the surrounding layout as it has columns itself,
		// three.
		gd.horizontalSpan = groupLayout.numColumns;
		launchUrlChooserGroup.setLayoutData(gd);
		launchUrlChooserGroup.setText(Messages.getString("FlexLaunchTab.URLOrPathToLaunchLabel")); //$NON-NLS-1$
		launchUrlChooserGroup.setFont(font);

		m_useDefaultUrlButton = new Button(launchUrlChooserGroup, SWT.CHECK);
		gd = new GridData();
		gd.horizontalSpan = groupLayout.numColumns;
		m_useDefaultUrlButton.setLayoutData(gd);
		m_useDefaultUrlButton.setText(Messages.getString("FlexLaunchTab.CheckBoxToUseDefaultURLForLaunch")); //$NON-NLS-1$
		m_useDefaultUrlButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The field is not changed here; abstractPreIsValid later enables it or fills it
				// from the configuration.
				updateLaunchConfigurationDialog();
			}
		});

		m_runUrl = new TextWithBrowseButton(launchUrlChooserGroup, null, groupLayout.numColumns, 2);

		// Create a hint label
		createLabel(launchUrlChooserGroup, Messages.getString("FlexLaunchTab.ExampleURL1"), font, groupLayout.numColumns); //$NON-NLS-1$
		createLabel(launchUrlChooserGroup, Messages.getString("FlexLaunchTab.ExampleURL2"), font, groupLayout.numColumns); //$NON-NLS-1$

		String exampleLocalPath;
		// The sample local path depends on the host: the Windows form when the os.name property
		// contains Windows, the other form otherwise.
		if (System.getProperty("os.name").indexOf("Windows")>=0) //$NON-NLS-1$//$NON-NLS-2$
		{
			exampleLocalPath = Messages.getString("FlexLaunchTab.ExampleURL3"); //$NON-NLS-1$
		}
		else
		{
			exampleLocalPath = Messages.getString("FlexLaunchTab.ExampleURL4"); //$NON-NLS-1$
		}
		createLabel(launchUrlChooserGroup, exampleLocalPath, font, groupLayout.numColumns);
	}

	protected void abstractInitializeFrom(ILaunchConfiguration configuration)
	{
		IFlexLaunchConfiguration flexLaunchConfiguration = new FlexLaunchConfiguration(configuration);
		m_useDefaultUrlButton.setSelection(flexLaunchConfiguration.isUseDefaultLaunchURLs());
		m_runUrl.setText(flexLaunchConfiguration.getLaunchURL(LaunchMode.RUN, true));
		// The field is editable only while the configuration does not use default URLs.
		enableURLField(!flexLaunchConfiguration.isUseDefaultLaunchURLs());
	}

	private void enableURLField(boolean enable)
	{
		m_runUrl.setEnabled(enable);
	}

	protected void abstractPerformApply(ILaunchConfigurationWorkingCopy configuration)
	{
		FlexLaunchConfigurationWorkingCopy flexLaunchConfig = new FlexLaunchConfigurationWorkingCopy(configuration);
		String customRunUrl;

		final boolean useDefaultLaunchURL = m_useDefaultUrlButton.getSelection();
		
		flexLaunchConfig.setUseDefaultURLs(useDefaultLaunchURL);

		// With defaults on, the computed default is also stored as the custom URL; otherwise the
		// trimmed field text is stored, which may be empty.
		if (useDefaultLaunchURL)
		{
			customRunUrl = flexLaunchConfig.getDefaultLaunchURL(LaunchMode.RUN, false);
		}
		else
		{
			customRunUrl = m_runUrl.getText().trim();
		}
		
		flexLaunchConfig.setCustomURL(LaunchMode.RUN, customRunUrl);
	}

	protected void abstractPreIsValid(IFlexLaunchConfiguration flexLaunchConfiguration)
	{
		enableURLField(!flexLaunchConfiguration.isUseDefaultLaunchURLs());
		// Refilling the field with the default keeps it in step with project or application
		// changes while the checkbox is on.
		if (flexLaunchConfiguration.isUseDefaultLaunchURLs())
		{
			applyDefaultURL(flexLaunchConfiguration);
		}
	}

	private void applyDefaultURL(IFlexLaunchConfiguration flexLaunchConfiguration)
	{
		// A counter rather than a flag, so nested suppressed updates stay balanced; the finally
		// restores it even if the URL lookup throws.
		m_ignoreModifications++;
		
		try
		{		
			m_runUrl.setText(flexLaunchConfiguration.getDefaultLaunchURL(LaunchMode.RUN, true));
		}
		finally
		{		
			m_ignoreModifications--;
		}
	}
	
	protected boolean abstractPostIsValid(IFlexLaunchConfiguration flexLaunchConfiguration)
	{
		// Only the run mode is checked; an empty URL sets the error message and makes the tab
		// invalid.
		if (!validateURL(flexLaunchConfiguration,LaunchMode.RUN,"FlexLaunchTab.SpecifyUrlForRunning")) //$NON-NLS-1$
			return false;
		
		return true;
	}

	private boolean validateURL(IFlexLaunchConfiguration flexLaunchConfiguration,LaunchMode lm,String i18n_propname)
	{
		String launchUrl = flexLaunchConfiguration.getLaunchURL(lm, false);
		// An empty URL is rejected with the message stored under the given key.
		if (launchUrl.length() == 0)
		{
			setErrorMessage(Messages.getString(i18n_propname)); 
			return false;
		}
		return true;
	}
	
	private void updateURL()
	{
		// Only acts when the checkbox is on, so a URL the user typed is never overwritten.
		final boolean useDefaultLaunchURL = m_useDefaultUrlButton.getSelection();

		if (useDefaultLaunchURL)
		{
			String runUrl = ""; //$NON-NLS-1$
			// With no application chosen, or no project resolved, the field is cleared to an empty
			// string.
			if (m_application.length() > 0)
			{
				IActionScriptProject project = getActionScriptProject();
				if (project != null)
				{
					// m_application is resolved as a path inside the project, and the default run
					// URL for that file is shown in its display form.
					IFile application = project.getProject().getFile(m_application);
					runUrl = PathOrUri.getDisplayForm(project.getDefaultLaunchURL(LaunchMode.RUN, application, null).toString());
				}
			}
			m_ignoreModifications++;
			try
			{
				m_runUrl.setText(runUrl); 
			}
			finally
			{		
				m_ignoreModifications--;
			}
		}
	}
	
	protected void abstractHandleProjectChanged()
	{
		updateURL();
	}

}
