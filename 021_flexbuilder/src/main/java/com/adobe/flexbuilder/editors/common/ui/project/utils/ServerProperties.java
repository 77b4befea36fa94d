/*
 * Builds an SWT panel for a server's root folder, URL and context root, with an optional checkbox
 * that locks the panel to configured defaults. Each field is prefilled from the plugin's dialog
 * settings and, where a settings key is given, written back on every edit. Every edit calls
 * fireEvent, and the inner Validator, as an Observer, recomputes the host page's validity and
 * messages. A Test button validates the root folder on demand, and runs network (UNC) paths under
 * a progress dialog.
 */
package com.adobe.flexbuilder.editors.common.ui.project.utils;


import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.StringDialogField;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;

public class ServerProperties extends Observable implements IStringButtonAdapter, IDialogFieldListener, SelectionListener
{
	/**
	 * Holds construction options and the dialog-settings keys. Both example hooks return null
	 * here, so example widgets appear only if a subclass overrides them.
	 */
	public static class ServerPropertiesConfig
	{
		public boolean disable;
		public boolean compactLayout;
		public boolean showDefaultBox;
		public String defaultRoot;
		public String defaultURL;
		public String defaultContext;
		public String lastRootDialogSetting;
		public String lastURLDialogSetting;
		public String lastContextDialogSetting;
		public String useDefaultLabel;

		public ServerPropertiesConfig(boolean disable, boolean compactLayout, boolean showDefaultBox,
				String defaultRoot, String defaultURL, String defaultContext, String lastRootDialogSetting,
				String lastURLDialogSetting, String lastContextDialogSetting, String useDefaultlabel)
		{
			this.disable = disable;
			this.compactLayout = compactLayout;
			this.showDefaultBox = showDefaultBox;
			this.defaultRoot = defaultRoot;
			this.defaultURL = defaultURL;
			this.defaultContext = defaultContext;
			this.lastRootDialogSetting = lastRootDialogSetting;
			this.lastURLDialogSetting = lastURLDialogSetting;
			this.lastContextDialogSetting = lastContextDialogSetting;
			this.useDefaultLabel = useDefaultlabel;
		}

		/**
		 * Gets the options composite after the root field and Test button are filled in, so any
		 * widgets it adds land below them; the constructor skips a null result.
		 */
		public EnablingComposite configCreateFolderExamples(Composite serverOptions)
		{
			return null;
		}

		public EnablingComposite configCreateURLExamples(Composite serverOptions)
		{
			return null;
		}
	}
	
	/**
	 * Supplies the shell, the grid layout and the message and validity state that the Test button
	 * and the Validator write to.
	 */
	private IDialogOrWizardPage fPage;
	private ServerPropertiesConfig fConfig;

	// private server options ui field
	private StringDialogField contextRoot;
	private StringButtonDialogField serverRootLocation;
	private StringDialogField serverRootURL;

	// Composite that allows swapping between default server/user defined
	// server
	private Composite serverOptions;
	/**
	 * Stays null when showDefaultBox is false, so isUseDefault then returns false.
	 */
	private Button useDefaultServer;

	/**
	 * Widgets are created in grid order, and the Validator is attached only after all three fields
	 * exist, because its first update reads every field.
	 */
	public ServerProperties(Composite parent, IDialogOrWizardPage page, ServerPropertiesConfig config)
	{

		fPage = page;
		fConfig = config;

		// A disabled panel gets an extra description and separator, and no Validator is attached
		// later, so its page state is never updated here.
		if (config.disable)
		{
			Composite descSection = new Composite(parent, SWT.NONE);
			descSection.setFont(parent.getFont());
			descSection.setLayout(page.initGridLayout(new GridLayout(1, false), false));
			descSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Label label = new Label(descSection, SWT.NONE);
			label.setText(FlexProjectUI.getString("properties.FlexServerPropertyPage.pageDescriptionNoServer.desc")); //$NON-NLS-1$

			Label separator = new Label(descSection, SWT.HORIZONTAL | SWT.SEPARATOR);
			separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		// get the last stored values
		String lastRootValue = CommonPlugin.getDefault().getDialogSettings().get(config.lastRootDialogSetting);
		String lastURLValue = CommonPlugin.getDefault().getDialogSettings().get(config.lastURLDialogSetting);
		String lastContextValue = CommonPlugin.getDefault().getDialogSettings().get(config.lastContextDialogSetting);

		// Default mode holds when there is no checkbox, when none of the three settings was ever
		// stored, or when all three stored values match the defaults ignoring case. Example: root
		// stored equal to the default but URL stored differently gives false, so the checkbox
		// starts unchecked and the stored values are shown.
		boolean useDefault = (!config.showDefaultBox ||
				(lastRootValue == null && lastURLValue == null && lastContextValue == null) ||
					(lastRootValue != null &&
						lastRootValue.compareToIgnoreCase(config.defaultRoot) == 0 &&
							lastURLValue != null && lastURLValue.compareToIgnoreCase(config.defaultURL) == 0 &&
							lastContextValue != null && lastContextValue.compareToIgnoreCase(config.defaultContext) == 0));

		if (config.showDefaultBox)
		{
			// Create use the default server panel
			useDefaultServer = new Button(parent, SWT.CHECK);
			useDefaultServer.setText(config.useDefaultLabel);
			useDefaultServer.setSelection(useDefault);
			useDefaultServer.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					if (e.widget == useDefaultServer)
					{
						boolean enable = !useDefaultServer.getSelection();
						// Checking the box copies the defaults into the fields and fires an
						// explicit event so the Validator re-runs; unchecking keeps the current
						// text and only re-enables the fields.
						if (!enable)
						{
							serverRootLocation.setText(config.defaultRoot);
							serverRootURL.setText(config.defaultURL);
							contextRoot.setText(config.defaultContext);

							fireEvent();
						}
						serverOptions.setEnabled(enable);
					}
				}
			});
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.BEGINNING;
			useDefaultServer.setLayoutData(gridData);
		}

		// Create server options
		serverOptions = new EnablingComposite(parent, SWT.NONE);
		// Compact mode uses 3 columns, otherwise 4: the root field fills 3 columns and the Test
		// button takes the fourth.
		serverOptions.setLayout(page.initGridLayout(new GridLayout(config.compactLayout ? 3 : 4, false), false));

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		serverOptions.setLayoutData(gridData);

		serverRootLocation = new StringButtonDialogField(this);
		serverRootLocation.setDialogFieldListener(this);
		serverRootLocation.setLabelText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.serverLocation.desc")); //$NON-NLS-1$
		serverRootLocation.setButtonLabel(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
		// A stored value wins only outside default mode; nonNull turns a missing default into an
		// empty field.
		serverRootLocation.setText(nonNull((!useDefault && lastRootValue != null) ? lastRootValue : config.defaultRoot));
		serverRootLocation.setEnabled(true);
		serverRootLocation.doFillIntoGrid(serverOptions, 3);
		FlexUIUtils.setGrabExcessHorizontalSpace(serverRootLocation.getTextControl(null));

		Button testButton = new Button(serverOptions, SWT.PUSH);
		testButton.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.testButtonLabel")); //$NON-NLS-1$

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.END;
		if (config.compactLayout)
		{
			// With only 3 columns the button wraps to its own row, spanning it and aligned right.
			gridData.horizontalSpan = 3;
		}
		testButton.setLayoutData(gridData);
		testButton.setEnabled(true);
		testButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				final IPath serverRoot = getServerRootFolderPath();
				// A one-element array lets the anonymous runnable hand its result back, since
				// captured locals must be final.
				final IStatus[] status = new IStatus[1];

				// network (UNC) paths are validated with a progress dialog
				if (serverRoot.toOSString().startsWith("\\\\")) //$NON-NLS-1$
				{
					IRunnableWithProgress runnable = new IRunnableWithProgress()
					{
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
						{
							status[0] = FlexProjectManager.validateServerRoot(serverRoot, monitor, true);
						}
					};

					ProgressMonitorDialog dialog = new ProgressMonitorDialog(fPage.getShell());
					try
					{
						dialog.run(true, false, runnable);
					}
					catch (InvocationTargetException e)
					{
						// status[0] then stays null, and the handler returns below without
						// touching the page.
						CommonPlugin.log("Could not validate server root folder", e); //$NON-NLS-1$
					}
					catch (InterruptedException e)
					{
						// do nothing
					}
				}
				else
				{
					status[0] = FlexProjectManager.validateServerRoot(serverRoot, null, true);
				}

				// Null also covers an interrupted run; the page message and validity are left as
				// they were.
				if (status[0] == null)
				{
					return;
				}

				if (status[0].isOK())
				{
					fPage.setErrorMessage(null);
					fPage.setMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.Message.validFlexRootFolder"), IMessageProvider.INFORMATION); //$NON-NLS-1$
					// A valid folder makes the page valid only if the URL text also parses.
					fPage.setValid(getServerURL() != null);
				}
				else
				{
					fPage.setErrorMessage(status[0].getMessage());
					fPage.setValid(false);
				}
			}
		});

		Composite folderExampleComposite = config.configCreateFolderExamples(serverOptions);
		if (folderExampleComposite != null)
		{
			folderExampleComposite.setEnabled(!useDefault);
		}

		serverRootURL = new StringDialogField();
		serverRootURL.setDialogFieldListener(this);
		serverRootURL.setLabelText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.serverURL.desc")); //$NON-NLS-1$
		serverRootURL.setText(nonNull((!useDefault && lastURLValue != null) ? lastURLValue : config.defaultURL));
		serverRootURL.setEnabled(true);
		// The URL field spans the full row in either layout.
		serverRootURL.doFillIntoGrid(serverOptions, config.compactLayout ? 3 : 4);

		Composite exampleComposite = config.configCreateURLExamples(serverOptions);
		if (exampleComposite != null)
		{
			exampleComposite.setEnabled(!useDefault);
		}

		contextRoot = new StringDialogField();
		contextRoot.setDialogFieldListener(this);
		contextRoot.setLabelText(FlexProjectUI.getString("ServerProperties.contextRoot")); //$NON-NLS-1$
		contextRoot.setText(nonNull((!useDefault && lastContextValue != null) ? lastContextValue : config.defaultContext));
		contextRoot.doFillIntoGrid(serverOptions, fConfig.compactLayout ? 3 : 4);
		FlexUIUtils.setGrabExcessHorizontalSpace(contextRoot.getTextControl(null));

		if (config.showDefaultBox)
		{
			// Disabling the composite greys out all three fields and the Test button while
			// defaults are in use.
			serverOptions.setEnabled(!useDefault);
		}
		
		if (!config.disable)
		{
			// The direct update call shows the initial validation state without waiting for a
			// first edit.
			Validator validator = new Validator();
			this.addObserver(validator);
			validator.update(this, null);
		}
	}

	private String nonNull(String s)
	{
		return (s != null) ? s : ""; //$NON-NLS-1$
	}

	/**
	 * setChanged is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set.
	 */
	protected void fireEvent()
	{
		setChanged();
		notifyObservers();
	}

	/**
	 * The browse dialog starts at the current field text, or at the last stored root when the
	 * field is empty, and a filter path is set only if that folder exists. A chosen folder goes
	 * into the field and the root setting; cancelling changes nothing.
	 */
	public void changeControlPressed(DialogField field)
	{
		DirectoryDialog dialog = new DirectoryDialog(fPage.getShell());
		dialog.setMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.directory.message")); //$NON-NLS-1$
		String directoryName = serverRootLocation.getText().trim();

		if (directoryName.length() == 0)
		{
			String prevLocation = CommonPlugin.getDefault().getDialogSettings().get(fConfig.lastRootDialogSetting);
			if (prevLocation != null)
			{
				directoryName = prevLocation;
			}
		}

		if (directoryName.length() > 0)
		{
			File path = new File(directoryName);
			if (path.exists())
			{
				dialog.setFilterPath(new Path(directoryName).toOSString());
			}
		}

		String selectedDirectory = dialog.open();
		if (selectedDirectory != null)
		{
			serverRootLocation.setText(selectedDirectory);
			CommonPlugin.getDefault().getDialogSettings().put(fConfig.lastRootDialogSetting, selectedDirectory);
		}
	}

	/**
	 * Root and URL are stored trimmed, the context root untrimmed; a field whose settings key is
	 * null is not stored. An event is fired for every change either way.
	 */
	public void dialogFieldChanged(DialogField field)
	{
		if (field == serverRootLocation && fConfig.lastRootDialogSetting != null)
		{
			CommonPlugin.getDefault().getDialogSettings().put(fConfig.lastRootDialogSetting, serverRootLocation.getText().trim());
		}
		else if (field == serverRootURL && fConfig.lastURLDialogSetting != null)
		{
			CommonPlugin.getDefault().getDialogSettings().put(fConfig.lastURLDialogSetting, serverRootURL.getText().trim());
		}
		else if (field == contextRoot && fConfig.lastContextDialogSetting != null)
		{
			CommonPlugin.getDefault().getDialogSettings().put(fConfig.lastContextDialogSetting, contextRoot.getText());
		}
		
		fireEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse
	 * .swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent event)
	{
	}

	/**
	 * Returns null only before the constructor has created the field; blank text gives an empty
	 * path.
	 */
	public IPath getServerRootFolderPath()
	{
		if (serverRootLocation == null)
		{
			return null;
		}
		return new Path(serverRootLocation.getText().trim());
	}

	/**
	 * Compares the trimmed text with the default case-sensitively, unlike the case-insensitive
	 * check in the constructor.
	 */
	public boolean isServerRootChanged()
	{
		return !serverRootLocation.getText().trim().equals(fConfig.defaultRoot);
	}

	/**
	 * Blank text and unparseable text both yield null; only the second is logged. The Validator
	 * reports both as an invalid URL.
	 */
	public URL getServerURL()
	{
		if (serverRootURL == null)
		{
			return null;
		}
		String text = serverRootURL.getText().trim();

		if (text.length() == 0)
			return null;

		URL url = null;
		try
		{
			url = new URL(text);
		}
		catch (MalformedURLException e)
		{
			FlexProjectCore.log("Server root was invalid", e);
		}

		return url;
	}

	public String getContextRoot()
	{
		if (contextRoot == null)
		{
			return null;
		}
		return contextRoot.getText();
	}

	public boolean isUseDefault()
	{
		if (useDefaultServer != null && useDefaultServer.getSelection())
		{
			return true;
		}

		return false;
	}

	/**
	 * Only the text is reset; the checkbox and the enabled state are left as they are.
	 */
	public void performDefaults()
	{
		contextRoot.setText(fConfig.defaultContext);
		serverRootLocation.setText(fConfig.defaultRoot);
		serverRootURL.setText(fConfig.defaultURL);
	}

	/**
	 * Runs on every fireEvent and sets the page's validity, error and message from the current
	 * field values.
	 */
	private final class Validator implements Observer
	{
		Validator()
		{
		}

		public void update(Observable o, Object arg)
		{
			// Later checks overwrite errorMessage, so the last failing check wins. Example: empty
			// root plus blank URL shows the invalid-URL error, not the missing-location message.
			boolean complete = true;
			String errorMessage = null;
			String message = null;
			boolean isWarning = false;

			// server root
			String location = getServerRootFolderPath().toOSString();
			// An empty root in default mode means the default root is empty and is reported as an
			// error; otherwise the user is just prompted to enter one.
			if (location.length() == 0)
			{
				if (isUseDefault())
				{
					errorMessage = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.fesNotInstalled"); //$NON-NLS-1$
				}
				else
				{
					message = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.Message.enterLocation"); //$NON-NLS-1$
				}

				complete = false;
			}

			// Checks only path syntax, not whether the folder exists.
			if (!Path.EMPTY.isValidPath(location))
			{
				errorMessage = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.invalidDirectory"); //$NON-NLS-1$
				complete = false;
			}

			// server url
			if (getServerURL() != null)
			{
				// UNC roots are not checked here and keep the page incomplete; only the Test
				// button's handler can mark them valid.
				if (location.startsWith("\\\\")) //$NON-NLS-1$
				{
					errorMessage = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.rootFolderMustBeValidated"); //$NON-NLS-1$
					complete = false;
				}
				else
				{
					IPath path = getServerRootFolderPath();
					// Uses the two-argument validation, unlike the three-argument call made by the
					// Test button.
					IStatus s = FlexProjectManager.validateServerRoot(path, null);
					if (!s.isOK())
					{
						errorMessage = s.getMessage();
						complete = false;
					}
				}
			}
			else
			{
				errorMessage = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.invalidURL"); //$NON-NLS-1$
				complete = false;
			}

			URL serverURL = getServerURL();
			String urlPath = (serverURL != null) ? serverURL.getPath() : null;

			if (urlPath != null)
			{
				// Example: path "/app/" splits to ["", "app"] (trailing empty strings are
				// dropped), so lastSeg is "app"; a context root "/app" becomes "app" and matches.
				// A path "" splits to [""], giving lastSeg "".
				String[] urlSegs = urlPath.split("/");
				String lastSeg = ((urlSegs.length > 0) ? urlSegs[urlSegs.length - 1] : "");

				if (getContextRoot() != null)
				{
					String contextNoSlashes = getContextRoot().replaceAll("/", "");

					// warn when the context root does not match the last URL segment
					if (!contextNoSlashes.equalsIgnoreCase(lastSeg))
					{
						// A mismatch is only a warning and does not change completeness.
						isWarning = true;
						message = FlexProjectUI.getString("ServerProperties.contextURLMismatch");
					}
				}
			}

			// update status to the user
			fPage.setValid(complete);
			// An error replaces any informational or warning message; the plain message is cleared
			// first.
			if (errorMessage != null)
			{
				fPage.setMessage(null);
				fPage.setErrorMessage(errorMessage);
			}
			else
			{
				fPage.setErrorMessage(null);

				if (isWarning)
				{
					fPage.setMessage(message, IMessageProvider.WARNING);
				}
				else
				{
					// message may be null here, which clears any earlier message.
					fPage.setMessage(message);
				}
			}
		}
	}
}
