/*
 * Builds the URL section of the launch tab and moves the run, debug and profile URLs between its
 * widgets and a launch configuration. abstractInitializeFrom fills the fields,
 * abstractPerformApply writes them back, and the two isValid hooks keep field enablement in step
 * with the use-defaults flag and check that URLs are present. While defaults are on, the fields
 * show computed default URLs and are disabled. The widget fields are null until
 * createRemainingFields runs, so the methods that touch them rely on it being called first.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.launching.FlexLaunchConfiguration;
import com.adobe.flexbuilder.debug.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexbuilder.debug.launching.IFlexLaunchConfiguration;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;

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

/**
 *  AS3 run and debug launch configuration tab.  Delegates to the abstract dialog
 *  by implementing the abstract methods.
 */

public class FlexLaunchTab extends AbstractFlexLaunchTab
{	
	@Override
	protected void createRemainingFields(Composite parent, GridLayout layout)
	{			
		Font font = parent.getFont();
		
		createVerticalSpacer(parent, layout.numColumns);

		// The group has its own three-column grid and spans three columns of the parent, filling
		// the width, so the checkbox, URL rows and example labels are laid out inside it.
		Group launchUrlGroup = new Group(parent, SWT.NONE);
		GridLayout urlGroupLayout = new GridLayout();
		urlGroupLayout.numColumns = 3;
		launchUrlGroup.setLayout(urlGroupLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);				
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = urlGroupLayout.numColumns;
		launchUrlGroup.setLayoutData(gridData);
		launchUrlGroup.setText(Messages.getString("FlexLaunchTab.URLOrPathToLaunchLabel")); //$NON-NLS-1$
		launchUrlGroup.setFont(font);
		
		m_useDefaultUrlsButton = new Button(launchUrlGroup, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = urlGroupLayout.numColumns;
		m_useDefaultUrlsButton.setLayoutData(gridData);
		m_useDefaultUrlsButton.setText(Messages.getString("FlexLaunchTab.CheckBoxToUseDefaultURLsForLaunch")); //$NON-NLS-1$
		// A toggle only asks the dialog to refresh; enabling the fields and refilling the defaults
		// are done in abstractPreIsValid and updateURLs, not in this listener.
		m_useDefaultUrlsButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateLaunchConfigurationDialog();
			}
		});
				
		m_debugUrl = new TextWithBrowseButton(launchUrlGroup, Messages.getString("FlexLaunchTab.UrlToDebugLabel"), 3, 2); //$NON-NLS-1$
		m_profileUrl = new TextWithBrowseButton(launchUrlGroup, Messages.getString("FlexLaunchTab.UrlToProfileLabel"), 3, 2); //$NON-NLS-1$
		m_runUrl = new TextWithBrowseButton(launchUrlGroup, Messages.getString("FlexLaunchTab.UrlToRunLabel"), 3, 2); //$NON-NLS-1$
		
		createLabel(launchUrlGroup, Messages.getString("FlexLaunchTab.ExampleURL1"), font, urlGroupLayout.numColumns); //$NON-NLS-1$
		createLabel(launchUrlGroup, Messages.getString("FlexLaunchTab.ExampleURL2"), font, urlGroupLayout.numColumns); //$NON-NLS-1$
		String defaultUrl = null;
		// Any os.name containing "Windows" gets the third example; every other system gets the
		// fourth.
		if (System.getProperty("os.name").indexOf("Windows") >= 0) { //$NON-NLS-1$
			defaultUrl = Messages.getString("FlexLaunchTab.ExampleURL3"); //$NON-NLS-1$
		} else {
			// not Windows
			defaultUrl = Messages.getString("FlexLaunchTab.ExampleURL4"); //$NON-NLS-1$
		}
		createLabel(launchUrlGroup, defaultUrl, font, urlGroupLayout.numColumns);
	}
	
	@Override
	protected void abstractInitializeFrom(ILaunchConfiguration configuration)
	{
		IFlexLaunchConfiguration flexConfig = new FlexLaunchConfiguration(configuration);
		
		m_useDefaultUrlsButton.setSelection(flexConfig.isUseDefaultLaunchURLs());
		m_debugUrl.setText(flexConfig.getLaunchURL(LaunchMode.DEBUG, true));
		m_profileUrl.setText(flexConfig.getLaunchURL(LaunchMode.PROFILE, true));
		m_runUrl.setText(flexConfig.getLaunchURL(LaunchMode.RUN, true));
		
		// Fields are disabled when the stored flag says defaults are used, so only custom URLs can
		// be edited.
		enableURLFields(!flexConfig.isUseDefaultLaunchURLs());
	}
	
	private void enableURLFields(boolean enabled)
	{
		m_runUrl.setEnabled(enabled);
		m_debugUrl.setEnabled(enabled);
		m_profileUrl.setEnabled(enabled);
	}

	@Override
	protected void abstractPerformApply(ILaunchConfigurationWorkingCopy configuration)
	{
		FlexLaunchConfigurationWorkingCopy flexConfig = new FlexLaunchConfigurationWorkingCopy(configuration);
		
		boolean useDefaultURLs = m_useDefaultUrlsButton.getSelection();
		flexConfig.setUseDefaultURLs(useDefaultURLs);
		
		String debugUrlString, runUrlString, profileUrlString;
		// With defaults on, all three custom URLs are stored as empty strings rather than the
		// defaults shown in the fields. Otherwise each field is trimmed, e.g. "  main.html " is
		// saved as "main.html".
		if (useDefaultURLs)
		{
			profileUrlString = runUrlString = debugUrlString = ""; //$NON-NLS-1$
		}
		else
		{
			debugUrlString = m_debugUrl.getText().trim();
			runUrlString = m_runUrl.getText().trim();
			profileUrlString = m_profileUrl.getText().trim();
		}
		
		// All three modes are written in both branches, so turning defaults on overwrites any
		// stored custom URL with an empty string.
		flexConfig.setCustomURL(LaunchMode.DEBUG, debugUrlString);
		flexConfig.setCustomURL(LaunchMode.RUN, runUrlString);
		flexConfig.setCustomURL(LaunchMode.PROFILE, profileUrlString);	
	}

	@Override
	protected void abstractPreIsValid(IFlexLaunchConfiguration flexConfig)
	{
		// Fields are enabled only for custom URLs; with defaults on they are refreshed from
		// getDefaultLaunchURL.
		enableURLFields(!flexConfig.isUseDefaultLaunchURLs());
		
		if (flexConfig.isUseDefaultLaunchURLs())
		{
			applyDefaultURLs(flexConfig);
		}
	}

	/**
	 * The m_ignoreModifications counter is raised for these programmatic edits and lowered in
	 * finally, so it returns to its earlier value even if a call throws.
	 */
	private void applyDefaultURLs(IFlexLaunchConfiguration flexConfig)
	{
		m_ignoreModifications++;
		try
		{
			m_debugUrl.setText(flexConfig.getDefaultLaunchURL(LaunchMode.DEBUG, true));
			m_profileUrl.setText(flexConfig.getDefaultLaunchURL(LaunchMode.PROFILE, true));
			m_runUrl.setText(flexConfig.getDefaultLaunchURL(LaunchMode.RUN, true));
		}
		finally
		{
			--m_ignoreModifications;
		}
	}

	@Override
	protected boolean abstractPostIsValid(IFlexLaunchConfiguration flexConfig)
	{
		// Checks debug, profile, then run, stopping at the first error. An empty debug or profile
		// URL is an error only when the plugin disallows manual launch; otherwise a plain message
		// is set and checking goes on. An empty run URL is always an error, e.g. manual launch
		// allowed with debug and run empty sets the manual-launch message, then the run error, and
		// returns false.
		if(flexConfig.getLaunchURL(LaunchMode.DEBUG,false).length() == 0) 
		{
			if(!FlexDebugPlugin.getDefault().getAllowManualFlashLaunch())
			{
				setErrorMessage(Messages.getString("FlexLaunchTab.SpecifyUrlForDebugging")); //$NON-NLS-1$
				return false;
			}
			else
			{
				setMessage(Messages.getString("FlexLaunchTab.SpecifyURLOrBlankForManualLaunch")); //$NON-NLS-1$
			}
		}
		if(flexConfig.getLaunchURL(LaunchMode.PROFILE, false).length() == 0) 
		{
			if(!FlexDebugPlugin.getDefault().getAllowManualFlashLaunch())
			{
				setErrorMessage(Messages.getString("FlexLaunchTab.SpecifyUrlForProfiling")); //$NON-NLS-1$
				return false;
			}
			else
			{
				setMessage(Messages.getString("FlexLaunchTab.SpecifyURLOrBlankForManualLaunch")); //$NON-NLS-1$
			}
		}
		if(flexConfig.getLaunchURL(LaunchMode.RUN, false).length() == 0) 
		{
			setErrorMessage(Messages.getString("FlexLaunchTab.SpecifyUrlForRunning")); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	/**
	 * Acts only while the checkbox is selected, leaving custom text alone otherwise. With no
	 * application path or no project, all three fields become empty; else each mode's default URL
	 * for the application file is shown through PathOrUri.getDisplayForm.
	 */
	private void updateURLs()
	{
		if (m_useDefaultUrlsButton.getSelection())
		{
			String urlStringP = ""; //$NON-NLS-1$
			String urlStringD = ""; //$NON-NLS-1$
			String urlStringR = ""; //$NON-NLS-1$
			if (m_application.length() > 0)
			{					
				IActionScriptProject project = getActionScriptProject();
				if (project != null)
				{
					IFile file = project.getProject().getFile(m_application);
					urlStringP = PathOrUri.getDisplayForm( project.getDefaultLaunchURL(LaunchMode.PROFILE, file, null).toString() );
					urlStringD = PathOrUri.getDisplayForm( project.getDefaultLaunchURL(LaunchMode.DEBUG, file, null).toString() );
					urlStringR = PathOrUri.getDisplayForm( project.getDefaultLaunchURL(LaunchMode.RUN, file, null).toString() );
				}				
			}

			m_ignoreModifications++;
			try
			{
				m_debugUrl.setText(urlStringD);
				m_runUrl.setText(urlStringR);
				m_profileUrl.setText(urlStringP);
			}
			finally
			{
				--m_ignoreModifications;
			}
		}
	}
	
	@Override
	protected void abstractHandleProjectChanged()
	{
		// A project change refreshes the shown URLs only when defaults are in use.
		updateURLs();
	}
		
    private Button m_useDefaultUrlsButton;
    private TextWithBrowseButton m_profileUrl;
    private TextWithBrowseButton m_debugUrl;
    private TextWithBrowseButton m_runUrl;
}
