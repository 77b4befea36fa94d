/*
 * Builds and checks a wizard panel for choosing a server setup in one of two modes, standalone or
 * J2EE, with only one mode's controls shown at a time through a StackLayout. createControl builds
 * both sets of controls, fills them from earlier choices kept in the plugin's dialog settings, and
 * only then attaches listeners. After that, edits mark the current mode as needing validation and
 * ask the host to revalidate the page. validatePage checks the active mode's fields and the server
 * libraries the host asks for, then writes accepted values back to the dialog settings and to the
 * host's server configuration before deferring to the superclass.
 * applySettingsFromServerConfiguration goes the other way, choosing the mode and filling the
 * fields from an existing configuration.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ServerOptionsUICF extends AbstractServerOptionsUI
{

	/**
	 * Slots in containersArrCF: createStandalone and createJ2EE store their containers at these
	 * indexes, and switchLayout reads them back.
	 */
	private static final int SHOW_STANDALONE = 0;
	private static final int SHOW_J2EE = 1;
	
	/**
	 * Keys for the superclass's mustValidate/setMustValidate, so each mode keeps its own "needs
	 * validation" flag; getKeyForValidate picks one from the radio selection.
	 */
	private static final String KEY_FOR_VALIDATE_STANDALONE = "standalone";
	private static final String KEY_FOR_VALIDATE_J2EE = "j2ee";
	
	/**
	 * Radio pair; whether standalone is selected decides which fields every validation, save and
	 * default-path method below reads.
	 */
	private Button standalone;
	private Button j2ee;

	// Stack layout for CF selection
	private StackLayout stackLayoutCF;
	/**
	 * Holds both mode containers; stackLayoutCF makes only the topControl visible.
	 */
	private Composite compositeStackCF;
	private Composite[] containersArrCF = new Composite[2];

	// standalone controls
	private Composite standaloneContainer;
	/**
	 * When checked, the CF root comes from FlexProjectManager's default directory and the root row
	 * is disabled (see enableCFRoot).
	 */
	private Button defaultCF;
	private Label cfRootFolderLabel;
	private Text cfRootFolder;
	private Button cfRootFolderButton;
	/**
	 * When checked, the web root and URL get fixed defaults and their rows are disabled (see
	 * enableUseBuiltinControls).
	 */
	private Button useBuiltin;
	private Label standaloneWebRootLabel;
	private Text standaloneWebRoot;
	private Button standaloneWebRootButton;
	private Label standaloneRootUrlLabel;
	private Text standaloneRootUrl;

	// J2EE controls
	private Composite j2eeContainer;
	private Label labelRootFolder;
	private Text j2eeWebRoot;
	private Button j2eeButtonRootFolder;
	private Label labelRootUrl;
	private Text j2eeRootUrl;
	private Label labelContextRoot;
	private Text contextRoot;
	private Button validateButtonJ2ee;
	private Button validateButtonStandalone;
	/**
	 * When checked, the WAR folder text is kept equal to the J2EE web root and its row is
	 * disabled.
	 */
	private Button j2eeDefWARLocation;
	private Label labelWARFolder;
	private Text j2eeWARFolder;
	private Button j2eeButtonWARFolder;
	
	/**
	 * Pixel indent that sets dependent rows under the checkbox that controls them.
	 */
	private int indent = 18;

	
	/**
	 * The host supplies the shell, page validation and the shared server configuration used
	 * throughout.
	 */
	public ServerOptionsUICF(IServerOptionsUIHost host)
	{
		super(host);
	}

	/**
	 * Order matters here: both containers must exist before switchLayout, and the enable methods
	 * and initial J2EE values run before the listeners are attached, so the text they set does not
	 * mark a mode dirty or trigger validation.
	 */
	@Override
	public void  createControl(Composite parent)
	{
		serverOptionsComposite = new ServerOptionsComposite(parent, SWT.NULL, this);
		serverOptionsComposite.setFont(parent.getFont());
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		serverOptionsComposite.setLayoutData(gd);   
		serverOptionsComposite.setLayout(new GridLayout(1, false));
		
		// From here on, and in super.createControl, controls are added to the wrapper composite
		// instead of the caller's parent.
		parent = serverOptionsComposite;
				
		updatePageTitleAndDescription();

		Group groupTop = new Group(parent, SWT.NULL);
		groupTop.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.serverLocation")); //$NON-NLS-1$
		groupTop.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupTop.setLayout(new GridLayout(1, false));
        
		Composite typeContainer = new Composite(groupTop, SWT.NULL);        	
		typeContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;     		
		typeContainer.setLayout(layout);

		Label label = new Label(typeContainer, SWT.LEFT);
		label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.cf.remote.type")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		String useStandaloneStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(
			"com.adobe.flexbuilder.project.ui.last.cfserver.standalone"); //$NON-NLS-1$
		// A missing setting means no earlier choice, so standalone is the default; Boolean.valueOf
		// gives true only for "true" in any case.
		boolean useStandalone = (useStandaloneStr == null) ? true : Boolean
			.valueOf(useStandaloneStr).booleanValue();

		standalone = new Button(typeContainer, SWT.RADIO);
		standalone.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.cf.remote.type.standalone")); //$NON-NLS-1$
		standalone.setSelection(useStandalone);
		standalone.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT sends a selection event to the radio losing selection as well as to the one
				// gaining it; returning on the loser makes the switch run once per change.
				if (!standalone.getSelection())
					return;
				switchLayout();		
				// The page is revalidated here only when resetFlexOutputFolder returns false.
				if (!resetFlexOutputFolder()){	
					setPageComplete(host.validatePage());
				}
			}
		});
		standalone.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		j2ee = new Button(typeContainer, SWT.RADIO);
		j2ee.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.cf.remote.type.j2ee")); //$NON-NLS-1$
		j2ee.setSelection(!useStandalone);
		j2ee.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!j2ee.getSelection())
					return;
				switchLayout();		
				if (!resetFlexOutputFolder()){	
					setPageComplete(host.validatePage());
				}
			}
		});
		j2ee.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		stackLayoutCF = new StackLayout();
		compositeStackCF = new Composite(groupTop, SWT.NONE);
		compositeStackCF.setLayout(stackLayoutCF);
		compositeStackCF.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// switchLayout reads containersArrCF, so both containers are created first.
		createStandalone(compositeStackCF);
		createJ2EE(compositeStackCF);
		switchLayout();
		
		// Bring enablement and field text in line with the restored checkbox states.
		enableCFRoot();
		enableUseBuiltinControls();
		enableJ2EEWAR();

		attachListenersStandalone();
		attachListenersJ2ee();

		// The superclass adds its own controls below the server group inside the same wrapper.
		super.createControl(parent);
	}
	

	
	/**
	 * Resolves path variables in the CF root plus "wwwroot", e.g. a root of /opt/cf gives
	 * /opt/cf/wwwroot. Returns null when the root field was never created or is already disposed.
	 */
	protected IPath getStandaloneResolvePath()
	{
		if (cfRootFolder != null && !cfRootFolder.isDisposed())
		{
			return PathVariableResolver.resolvePath(new Path(cfRootFolder.getText()).append("wwwroot"), null); //$NON-NLS-1$
		}
		return null;
	}
	

	/**
	 * Resolves path variables in the WAR folder text, which mirrors the J2EE web root while the
	 * default WAR location is checked.
	 */
	protected IPath getJ2eeResolvePath()
	{
		return PathVariableResolver.resolvePath(new Path(j2eeWARFolder.getText()), null);
	}
	

	/**
	 * Wires the standalone controls; text edits mark the standalone key dirty only for values the
	 * user typed, not for defaults filled in by code.
	 */
	private void attachListenersStandalone()
	{
		defaultCF.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				enableCFRoot();
			}
		});

		cfRootFolder.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// With the default root in use the text was set by enableCFRoot, so only a custom
				// root needs revalidation.
				if (!defaultCF.getSelection())
				{
					setMustValidate(getKeyForValidate(), true);
					setMustValidateError();
				}

				// Keep the built-in web root following the CF root as it is typed.
				if (useBuiltin.getSelection())
					updateStandAloneWebRoot();

				 setPageComplete(host.validatePage());
			}
		});

		cfRootFolderButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectFolder(cfRootFolder);
				
			}
		});

		useBuiltin.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				enableUseBuiltinControls();
				// Saved right away so the next wizard restores this choice in createStandalone.
				FlexBuilderProjectUI.getDefault().getDialogSettings().put(
					"com.adobe.flexbuilder.project.ui.last.cfserver.standalone.usebuiltin", useBuiltin.getSelection()); //$NON-NLS-1$
			}
		});

		standaloneWebRoot.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Built-in values are set by code and need no revalidation; only user-entered ones
				// do.
				if (!useBuiltin.getSelection())
				{
					setMustValidate(getKeyForValidate(), true);
					setMustValidateError();
				}
				// The default output folder depends on the web root, so it is recomputed on every
				// change.
				resetFlexOutputFolder();
				 setPageComplete(host.validatePage());
			}
		});

		standaloneWebRootButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectFolder(standaloneWebRoot);
				
			}
		});       

		standaloneRootUrl.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (!useBuiltin.getSelection())
				{
					setMustValidate(getKeyForValidate(), true);
					setMustValidateError();
				}
				 setPageComplete(host.validatePage());
			}
		});
		
		// validateScriptServerRootAndURL clears the dirty flag and preserves messages; on success
		// the page is revalidated and restoreMessages puts the preserved messages back in place of
		// the ones validatePage set.
		validateButtonStandalone.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!validateScriptServerRootAndURL(standaloneWebRoot.getText(),
					standaloneRootUrl.getText()))
				{
					setPageComplete(false);
					return;
				}
				setPageComplete(host.validatePage());
				restoreMessages();
			}
		});
		
	}

	/**
	 * Opens a directory chooser starting at the field's current text when it is non-empty; cancel
	 * returns null and leaves the field alone. Setting the text fires that field's modify listener
	 * as if the user typed it.
	 */
	private void selectFolder(Text text)
	{
			DirectoryDialog dialog = new DirectoryDialog(host.getShell());
			if (!"".equals(text.getText())) //$NON-NLS-1$
			{
				String initialDir = text.getText();
				dialog.setFilterPath(initialDir);
			}
			String result = dialog.open();
			if (result != null)
			{
				text.setText(result.toString());
			}
	}


	/**
	 * Fills the J2EE fields from the dialog settings, falling back to defaults, before any
	 * listener exists; an empty saved string counts as absent.
	 */
	private void attachListenersJ2ee()
	{
		// J2EE
		String temp;

		temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.location"); //$NON-NLS-1$

		if (temp != null && !temp.equals("")) //$NON-NLS-1$
			j2eeWebRoot.setText(temp);
		else
			j2eeWebRoot.setText(FlexProjectManager.getCFServerRootDirectory()
				.toOSString());

		temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.url"); //$NON-NLS-1$

		if (temp != null && !temp.equals("")) //$NON-NLS-1$
			j2eeRootUrl.setText(temp);
		else
			j2eeRootUrl.setText("http://localhost:8500/"); //$NON-NLS-1$

		temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.contextroot"); //$NON-NLS-1$

		if (temp != null && !temp.equals("")) //$NON-NLS-1$
			contextRoot.setText(temp);
		else
			contextRoot.setText(""); //$NON-NLS-1$

		// Start the WAR folder mirrored to the web root when the default location is in use.
		if (j2eeDefWARLocation.getSelection()) {
			j2eeWARFolder.setText(j2eeWebRoot.getText());
		}

		j2eeWebRoot.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Unlike the standalone fields, any J2EE web root change marks the mode dirty,
				// since these values are never filled in by a built-in default.
				setMustValidate(getKeyForValidate(), true);
				setMustValidateError();

				if (!resetFlexOutputFolder())
					setPageComplete(host.validatePage());
				
				// Keep the WAR folder mirrored; its own listener returns early while the default
				// is checked, so this copy does not mark the mode dirty again.
				if (j2eeDefWARLocation.getSelection()) {
					j2eeWARFolder.setText(j2eeWebRoot.getText());
				}
			}
		});

		j2eeButtonRootFolder.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectFolder(j2eeWebRoot);
			}
		});

		j2eeRootUrl.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				 setPageComplete(host.validatePage());
			}
		});

		contextRoot.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				 setPageComplete(host.validatePage());
			}
		});

		j2eeDefWARLocation.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				enableJ2EEWAR();
				// Saved right away so createJ2EE restores this choice next time.
				FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.cfserver.j2ee.defwar", j2eeDefWARLocation.getSelection()); //$NON-NLS-1$
			}
		});
		
		j2eeWARFolder.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Mirrored text comes from code, so it needs no validation.
				if (j2eeDefWARLocation.getSelection()) {
					return;
				}

				setMustValidate(getKeyForValidate(), true);
				setMustValidateError();
				// Buttons are forced on so the user can clear the flag even if the page is
				// incomplete.
				setEnabledValidateButtons(true);
				setPageComplete(host.validatePage());

			}
		});

		j2eeButtonWARFolder.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectFolder(j2eeWARFolder);
				
			}
		});
		
		// Same flow as the standalone validate button, applied to the J2EE web root and URL.
		validateButtonJ2ee.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!validateScriptServerRootAndURL(j2eeWebRoot.getText(),
					j2eeRootUrl.getText()))
				{
					setPageComplete(false);
					return;
				}
				setPageComplete(host.validatePage());
				restoreMessages();
			}
		});
	}

	/**
	 * Lays out, top to bottom: the default-root checkbox, a three-column root row, the built-in
	 * checkbox, then a three-column grid for web root and URL with the validate button. Ends by
	 * restoring both checkboxes from dialog settings and registering the container in its stack
	 * slot.
	 */
	private void createStandalone(Composite composite) {
		standaloneContainer = new Composite(composite, SWT.NONE);
		standaloneContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout grid1 = new GridLayout(1, false);
		grid1.marginWidth = 0;
		grid1.marginHeight = 0;
		standaloneContainer.setLayout(grid1);

		defaultCF = new Button(standaloneContainer, SWT.CHECK);
		defaultCF.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		defaultCF.setText(FlexProjectUI
				.getString("NewActionScriptProjectWizardPage.cf.standalone.useCf")); //$NON-NLS-1$

		Composite comp1 = new Composite(standaloneContainer, SWT.NONE);
		comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout grid = new GridLayout(3, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		comp1.setLayout(grid);

		cfRootFolderLabel = new Label(comp1, SWT.LEFT);
		GridData data = new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalIndent = indent;
		cfRootFolderLabel.setLayoutData(data);
		cfRootFolderLabel
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.cf.standalone.cfRootFolder")); //$NON-NLS-1$
		
		cfRootFolder = new Text(comp1, SWT.SINGLE | SWT.BORDER);
		cfRootFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		cfRootFolderButton = new Button(comp1, SWT.PUSH);
		cfRootFolderButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		cfRootFolderButton
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.javaServer.lcds.rootButton")); //$NON-NLS-1$

		useBuiltin = new Button(standaloneContainer, SWT.CHECK);
		useBuiltin.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		useBuiltin.setText(FlexProjectUI
				.getString("NewActionScriptProjectWizardPage.cf.standalone.useBuiltin")); //$NON-NLS-1$

		Composite comp2 = new Composite(standaloneContainer, SWT.NONE);			
		comp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		grid = new GridLayout(3, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;     		
		comp2.setLayout(grid);

		standaloneWebRootLabel = new Label(comp2, SWT.LEFT);
		GridData data1 = new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		data1.horizontalIndent = indent;
		standaloneWebRootLabel.setLayoutData(data1);
		standaloneWebRootLabel
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.cf.j2ee.rootFolder")); //$NON-NLS-1$

		standaloneWebRoot = new Text(comp2, SWT.SINGLE | SWT.BORDER);
		standaloneWebRoot.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		standaloneWebRootButton = new Button(comp2, SWT.PUSH);
		standaloneWebRootButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		standaloneWebRootButton
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.cf.standalone.browse")); //$NON-NLS-1$

		standaloneRootUrlLabel = new Label(comp2, SWT.LEFT);
		GridData data2 = new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		data2.horizontalIndent = indent;
		standaloneRootUrlLabel.setLayoutData(data2);
		standaloneRootUrlLabel
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.cf.standalone.rooturl")); //$NON-NLS-1$

		standaloneRootUrl = new Text(comp2, SWT.SINGLE | SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.horizontalSpan = 2;
		// Spans the text and button columns so the URL field lines up with the web root field and
		// button above it.
		standaloneRootUrl.setLayoutData(data3);


		// Empty filler for the first column so the validate button sits under the text fields.
		Label bogus = new Label(comp2, SWT.LEFT);
		bogus.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));

		data = new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		validateButtonStandalone = createValidateButton(comp2, data);



		// Restore the last used choices, defaulting to checked
		String useDefStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.standalone.usedefault"); //$NON-NLS-1$
		boolean useDef = (useDefStr == null) ? true : Boolean.valueOf(useDefStr).booleanValue();
		defaultCF.setSelection(useDef);

		useDefStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.standalone.usebuiltin"); //$NON-NLS-1$
		useDef = (useDefStr == null) ? true : Boolean.valueOf(useDefStr).booleanValue();
		useBuiltin.setSelection(useDef);
		// Registered at its fixed slot so switchLayout can find it.
		containersArrCF[SHOW_STANDALONE] = standaloneContainer; 
	}

	/**
	 * Lays out a three-column grid: web root row, URL and context root rows spanning the last two
	 * columns, the default-WAR checkbox across all three, an indented nested grid for the WAR
	 * folder, and the validate button.
	 */
	private void createJ2EE(Composite composite) {
		j2eeContainer = new Composite(composite, SWT.NONE);
		j2eeContainer.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		GridLayout grid1 = new GridLayout(3, false);
		grid1.marginWidth = 0;
		grid1.marginHeight = 0;     		
		j2eeContainer.setLayout(grid1);

		labelRootFolder = new Label(j2eeContainer, SWT.LEFT);
		labelRootFolder.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		labelRootFolder
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.cf.j2ee.rootFolder")); //$NON-NLS-1$

		j2eeWebRoot = new Text(j2eeContainer, SWT.SINGLE | SWT.BORDER);
		j2eeWebRoot
				.setData(
						"name", //$NON-NLS-1$
						"Project.Wizard.lcds.rootFolder"); //$NON-NLS-1$
		j2eeWebRoot.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		j2eeButtonRootFolder = new Button(j2eeContainer, SWT.PUSH);
		j2eeButtonRootFolder.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));		
		j2eeButtonRootFolder
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.javaServer.lcds.rootButton")); //$NON-NLS-1$

		labelRootUrl = new Label(j2eeContainer, SWT.LEFT);
		labelRootUrl.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		labelRootUrl
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.javaServer.lcds.rootUrl")); //$NON-NLS-1$

		j2eeRootUrl = new Text(j2eeContainer, SWT.SINGLE | SWT.BORDER);
		j2eeRootUrl
				.setData(
						"name", //$NON-NLS-1$
						"Project.Wizard.lcds.rootUrl"); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		j2eeRootUrl.setLayoutData(data);

		labelContextRoot= new Label(j2eeContainer, SWT.LEFT);
		labelContextRoot.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		labelContextRoot.setText(FlexProjectUI
						.getString("ServerProperties.contextRoot")); 
		
		contextRoot = new Text(j2eeContainer, SWT.SINGLE | SWT.BORDER);
		contextRoot.setData(
			"name", //$NON-NLS-1$
			"Project.Wizard.lcds.contextRoot"); //$NON-NLS-1$
		GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
		data2.horizontalSpan = 2;
		contextRoot.setLayoutData(data2);

		// Restore the last used choice, defaulting to checked
		String useDefStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.j2ee.defwar"); //$NON-NLS-1$
		// Read before the checkbox exists so its first selection comes from the saved choice,
		// defaulting to checked when none is stored.
		boolean useDef = (useDefStr == null) ? true : Boolean.valueOf(useDefStr).booleanValue();
		
		j2eeDefWARLocation = new Button(j2eeContainer, SWT.CHECK);
		GridData data3 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data3.horizontalSpan = 3;
		j2eeDefWARLocation.setLayoutData(data3);
		j2eeDefWARLocation.setText(FlexProjectUI
				.getString("NewActionScriptProjectWizardPage.cf.j2ee.j2eeDefWARLocation")); //$NON-NLS-1$
		j2eeDefWARLocation.setSelection(useDef);

		// A nested grid spanning all three outer columns lets the WAR row be indented under its
		// checkbox while keeping its own label, text and button columns.
		Composite cont = new Composite(j2eeContainer, SWT.NONE);
		GridData data4 = new GridData(GridData.FILL_HORIZONTAL);
		data4.horizontalSpan = 3;
		data4.horizontalIndent = indent;
		cont.setLayoutData(data4);
		GridLayout grid2 = new GridLayout(3, false);
		grid2.marginWidth = 0;
		grid2.marginHeight = 0;
		cont.setLayout(grid2);
		labelWARFolder = new Label(cont, SWT.LEFT);

		labelWARFolder.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		labelWARFolder.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.cf.j2ee.WARFolder")); //$NON-NLS-1$
		
		j2eeWARFolder = new Text(cont, SWT.SINGLE | SWT.BORDER);
		j2eeWARFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		j2eeButtonWARFolder = new Button(cont, SWT.PUSH);
		j2eeButtonWARFolder.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		j2eeButtonWARFolder.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.cf.standalone.browse")); //$NON-NLS-1$

		// Empty filler for the first column so the validate button lines up under the text fields.
		Label bogus = new Label(j2eeContainer, SWT.LEFT);
		bogus.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));

		data = new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		validateButtonJ2ee = createValidateButton(j2eeContainer, data);

		
		containersArrCF[SHOW_J2EE] = j2eeContainer; 
	}
	
	/**
	 * Shows the standalone container when that radio is selected, otherwise the J2EE one; layout()
	 * is needed because StackLayout changes take effect only on relayout.
	 */
	protected void switchLayout(){		
			if (  standalone.getSelection() ){
				stackLayoutCF.topControl = containersArrCF[SHOW_STANDALONE];		
			} else {
				stackLayoutCF.topControl = containersArrCF[SHOW_J2EE];		
			}
				compositeStackCF.layout();
	}



	/**
	 * Returns early when the controls do not exist yet or are disposed. Checked: disables the root
	 * row and fills it with the default server directory minus its last segment, e.g. a default of
	 * /opt/cf/wwwroot gives /opt/cf. Unchecked: puts back the saved custom root only when one
	 * exists and differs; otherwise the current text stays.
	 */
	protected void enableCFRoot()
	{
		if (defaultCF == null || defaultCF.isDisposed())
			return;
		boolean b = !defaultCF.getSelection();
		cfRootFolderLabel.setEnabled(b);
		cfRootFolder.setEnabled(b);
		cfRootFolderButton.setEnabled(b);
		if (defaultCF.getSelection())
		{
			// Only when both defaults are in use is every standalone value code-supplied, so only
			// then is the dirty flag cleared.
			if (useBuiltin.getSelection())
				setMustValidate(getKeyForValidate(), false);

			IPath path = FlexProjectManager.getCFServerRootDirectory();
			cfRootFolder.setText(path.removeLastSegments(1).toOSString());
		}
		else
		{
			String temp = FlexBuilderProjectUI.getDefault().getDialogSettings()
				.get(
					"com.adobe.flexbuilder.project.ui.last.cfserver.standalone.cfroot"); //$NON-NLS-1$
			if (temp != null && !temp.equals(cfRootFolder.getText()))
				cfRootFolder.setText(temp);
		}
	}

	/**
	 * Checked: disables the web root and URL rows and fills them with the default server directory
	 * and the fixed local URL. Unchecked: restores saved custom values where one exists and
	 * differs from the field.
	 */
	protected void enableUseBuiltinControls()
	{
		if (useBuiltin == null)
			return;

		boolean b = !useBuiltin.getSelection();
		standaloneWebRootLabel.setEnabled(b);
		standaloneWebRoot.setEnabled(b);
		standaloneWebRootButton.setEnabled(b);
		standaloneRootUrlLabel.setEnabled(b);
		standaloneRootUrl.setEnabled(b);

		if (useBuiltin.getSelection())
		{

			// Same rule as in enableCFRoot: the flag is cleared only when both defaults apply.
			if (defaultCF.getSelection())
				setMustValidate(getKeyForValidate(), false);

			// Once listeners exist, this setText runs the web root listener, which skips the dirty
			// mark here but still resets the output folder.
			standaloneWebRoot.setText(FlexProjectManager
				.getCFServerRootDirectory().toOSString());
			standaloneRootUrl.setText("http://localhost:8500/"); //$NON-NLS-1$
		}
		else
		{
			String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get(
				"com.adobe.flexbuilder.project.ui.last.cfserver.standalone.webroot"); //$NON-NLS-1$
			String temp2 = FlexBuilderProjectUI.getDefault().getDialogSettings().get(
				"com.adobe.flexbuilder.project.ui.last.cfserver.standalone.rooturl"); //$NON-NLS-1$
			if (temp != null && !temp.equals(standaloneWebRoot.getText()))
				standaloneWebRoot.setText(temp);
			if (temp2 != null && !temp2.equals(standaloneRootUrl.getText()))
				standaloneRootUrl.setText(temp2);
		}
	}

	/**
	 * Same pattern for the WAR row: checked mirrors the web root and disables the row; unchecked
	 * restores the saved WAR folder if one exists and differs.
	 */
	protected void enableJ2EEWAR(){
		if (j2eeDefWARLocation == null || j2eeDefWARLocation.isDisposed()){
			return;
		}
		boolean enabled = !j2eeDefWARLocation.getSelection();
		labelWARFolder.setEnabled(enabled);
		j2eeWARFolder.setEnabled(enabled);
		j2eeButtonWARFolder.setEnabled(enabled);
		if (j2eeDefWARLocation.getSelection()) {
			j2eeWARFolder.setText(j2eeWebRoot.getText());
		} else {
			String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.j2ee.war"); //$NON-NLS-1$
			if (temp != null && !temp.equals(j2eeWARFolder.getText())) {
				j2eeWARFolder.setText(temp);
			}
		}

	}

	
	/**
	 * Rewrites the built-in web root as CF root plus "wwwroot" in OS form, e.g. /opt/cf becomes
	 * /opt/cf/wwwroot. Returns true only when it rewrote the field.
	 */
	private boolean updateStandAloneWebRoot()
	{
		if (standaloneWebRoot == null || !useBuiltin.getSelection())
			return false;

		IPath path = new Path(cfRootFolder.getText())
			.append("wwwroot"); //$NON-NLS-1$
		standaloneWebRoot.setText(path.toOSString());

		return true;
	}

	/**
	 * When the host needs the output on the server, a relative output is taken relative to the web
	 * root, resolved after path variables. For example, web root /srv/www with output app/bin
	 * gives /srv/www/app/bin, which passes; /tmp/out is outside and gives a warning. A warning
	 * still returns true, so it never blocks the page.
	 */
	@Override
	protected boolean validateFlexOutputFolder()
	{
		if (!super.validateFlexOutputFolder())
			return false;

		// Warn when the build output folder is outside the server web root.
		if (host.isRequireOutputLocationOnServer())
		{
			IPath webRoot;
			if ( standalone.getSelection() ){
				webRoot = new Path(standaloneWebRoot.getText());
			} else {
				webRoot = new Path(j2eeWebRoot.getText());
			}
			
			webRoot = PathVariableResolver.resolvePath(webRoot, null);

			IPath output = PathVariableResolver.resolvePath(new Path(
				getFlexOutputFolderText().getText()), null);
			if (!output.isAbsolute())
				output = webRoot.append(output);

			if (!webRoot.isPrefixOf(output))
			{
				String message = FlexProjectUI
					.getString("wizard.FlexProjectServerTypePage.errors.cf.ouputFolder"); //$NON-NLS-1$
				setWarningMessage(message);
				return true;
			}
		}

		return true;
	}
	

	/**
	 * Steps run in order: clear the CF root in the configuration, validate the active mode, check
	 * the server libraries, warn if CFIDE is missing, run the superclass checks, then save the
	 * mode. Any failing step returns false after setting its error, so the mode is saved only when
	 * all pass.
	 */
	@Override
	public boolean validatePage()
	{
		// Cleared first so the mode validators set it only in the cases where a separate CF root
		// is needed.
		host.getServerConfiguration().setCFRootFolder(null);
		if (standalone.getSelection())
		{
			if (!validatePageForStandalone())
				return false;
		}
		else
		{
			if (!validatePageForJ2ee())
				return false;
		}

		// Check to see if the flex.jar or blazeds.jar is on
		// the server.
		if (host.useLcds() || host.useBlazeDs())
		{
			// The folder checked for libraries: with the built-in standalone setup it is the CF
			// root plus wwwroot rather than the web root field.
			IPath path;
			if (standalone.getSelection())
			{
				if (useBuiltin.getSelection())
				{
					path = new Path(cfRootFolder.getText())
						.append("wwwroot"); //$NON-NLS-1$
				}
				else
					path = new Path(standaloneWebRoot.getText());
			}
			else
				path = new Path(j2eeWebRoot.getText());

			path = PathVariableResolver.resolvePath(path, null);

			if (host.useLcds())
			{
				IPath cfRoot = new Path(cfRootFolder.getText());
				cfRoot = PathVariableResolver.resolvePath(cfRoot, null);

				// An LCDS 2.5.1 install is an error in both modes, and standalone also looks for
				// it under the CF root. A missing 2.6-or-later install is an error only in
				// standalone mode.
				if ((standalone.getSelection() && FlexProjectManager
					.isCFwithLCDS251Installed(cfRoot, path))
					|| FlexProjectManager.isLCDS251Installed(path))
				{
					setErrorMessage(FlexProjectUI
						.getString("wizard.FlexProjectServerSetupPage.error.cfroot.oldLcds")); //$NON-NLS-1$
					return false;
				}
				else if (standalone.getSelection()
					&& !FlexProjectManager
						.isCFwithLCDS26OrHigherInstalled(cfRoot, path)
					&& !FlexProjectManager.isLCDS26orHigherInstalled(path))
				{
					setErrorMessage(FlexProjectUI
						.getString("wizard.FlexProjectServerSetupPage.error.cfroot.nolcds")); //$NON-NLS-1$
					return false;
				}

			}
			else if (host.useBlazeDs())
			{
				// J2EE needs BlazeDS under the web root; standalone falls back to checking under
				// the CF root before giving the same error.
				if (!FlexProjectManager.isBlazeDSinstalled(path))
				{
					// For standalone servers, BlazeDS may also be installed under the CF root.
					if (!standalone.getSelection())
					{
						setErrorMessage(FlexProjectUI
							.getString("wizard.FlexProjectServerSetupPage.error.cfroot.noBlazeDs")); //$NON-NLS-1$
						return false;
					}

					IPath cfRoot = new Path(cfRootFolder.getText());
					cfRoot = PathVariableResolver.resolvePath(cfRoot, null);

					if (!FlexProjectManager.isCFwithBlazeDSInstalled(cfRoot))
					{

						setErrorMessage(FlexProjectUI
							.getString("wizard.FlexProjectServerSetupPage.error.cfroot.noBlazeDs")); //$NON-NLS-1$
						return false;
					}
				}
			}
		}

		if (standalone.getSelection())
		{
			// Resolve variables first.

			IPath serverFullPath = PathVariableResolver
				.resolvePath(Path.fromOSString(standaloneWebRoot.getText()),
					null);
			// An INFO status counts as success here; only then does the CFIDE check run, e.g. web
			// root /srv/cf/wwwroot checks /srv/cf/wwwroot/CFIDE. A missing CFIDE folder only
			// warns.
			IStatus serverStatus = validateServer(serverFullPath.toOSString(),
				standaloneRootUrl.getText(), true);

			if (serverStatus.isOK() || serverStatus.getSeverity() == IStatus.INFO)
			{
				File cfIdeFullPath = serverFullPath.append("CFIDE").toFile(); //$NON-NLS-1$
				if (!cfIdeFullPath.exists())
					setWarningMessage(FlexProjectUI
						.getString("wizard.FlexProjectServerSetupPage.warning.cfroot.noCFIDE"));
			}
		}

		if (!super.validatePage())
			return false;

		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
			"com.adobe.flexbuilder.project.ui.last.cfserver.standalone", standalone.getSelection()); //$NON-NLS-1$

		return true;
	}

	/**
	 * A dirty J2EE flag fails the page until the validate button clears it. After the root and URL
	 * checks pass, the entered values are saved to dialog settings; the WAR folder is saved only
	 * when custom.
	 */
	private boolean validatePageForJ2ee()
	{
		if (mustValidate(KEY_FOR_VALIDATE_J2EE))
		{
			setMustValidateError();
			return false;
		}
		

		if (!validateServerRoot())
			return false;

		if (!FlexProjectManager.validateURL(j2eeRootUrl.getText().trim()))
		{
			setErrorMessage(FlexProjectUI
				.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
			return false;
		}

		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
			"com.adobe.flexbuilder.project.ui.last.cfserver.location", //$NON-NLS-1$
			j2eeWebRoot.getText());
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
			"com.adobe.flexbuilder.project.ui.last.cfserver.url", //$NON-NLS-1$
			j2eeRootUrl.getText());
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				"com.adobe.flexbuilder.project.ui.last.cfserver.contextroot", //$NON-NLS-1$
				contextRoot.getText());

		if (!j2eeDefWARLocation.getSelection()) {
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.cfserver.j2ee.war", j2eeWARFolder.getText()); //$NON-NLS-1$
		}

		// The configuration gets a CF root only for a custom WAR folder that differs from the web
		// root; otherwise it keeps the null set at the start of validatePage.
		if (!j2eeDefWARLocation.getSelection()) {
			IPath cfRoot = new Path(j2eeWARFolder.getText());
			IPath webRoot = new Path(j2eeWebRoot.getText());
			if (!cfRoot.equals(webRoot)) {
				host.getServerConfiguration().setCFRootFolder(cfRoot);
			}
		}

		return true;
	}

	

	
	/**
	 * Shared by both modes and by validateScriptServerRootAndURL. Standalone requires a non-empty,
	 * well-formed CF root whose wwwroot passes FlexProjectManager.validateServerRoot, then checks
	 * the web root and URL. J2EE checks the WAR text only when custom, but always validates the
	 * resolved WAR path, which mirrors the web root otherwise.
	 */
	protected boolean validateServerRoot()
	{
		if (standalone.getSelection())
		{
			if (cfRootFolder.getText().trim().length() == 0)
			{
				setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectServerSetupPage.Message.cfroot.enterLocation")); //$NON-NLS-1$
				return false;
			}

			// isValidPath checks path syntax only; whether the folder exists is left to
			// FlexProjectManager.validateServerRoot.
			if (!Path.EMPTY.isValidPath(cfRootFolder.getText()))
			{
				setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectServerSetupPage.error.cfroot.invalidDirectory")); //$NON-NLS-1$
				return false;
			}

			IStatus status = FlexProjectManager
				.validateServerRoot(
					PathVariableResolver.resolvePath(
						new Path(cfRootFolder.getText().trim()), null).append(
						"wwwroot"), null, null, true, //$NON-NLS-1$
					FlexServerType.CF_SERVER);
			if (!status.isOK())
			{
				setErrorMessage(status.getMessage());
				return false;
			}
			if ( !validateServerLocation(standaloneWebRoot.getText(), standaloneRootUrl.getText(), null) ){
				return false;
			}
		}
		else
		{
			if (!j2eeDefWARLocation.getSelection()) {
				if (j2eeWARFolder.getText().trim().length() == 0)
				{
					setErrorMessage(FlexProjectUI
							.getString("wizard.FlexProjectServerSetupPage.Message.cfwar.enterLocation")); //$NON-NLS-1$
					return false;
				}

				if (!Path.EMPTY.isValidPath(j2eeWARFolder.getText()))
				{
					setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.cfroot.invalidWARDirectory")); //$NON-NLS-1$
					return false;
				}
			}

			IStatus status = FlexProjectManager.validateServerRoot(PathVariableResolver.resolvePath(new Path(j2eeWARFolder.getText()), null), null, null, true,
					FlexServerType.CF_SERVER);
			if (!status.isOK()) {
				setErrorMessage(status.getMessage());
				return false;
			}

			if ( !validateServerLocation(j2eeWebRoot.getText(), j2eeRootUrl.getText(), contextRoot.getText()) ){
				return false;
			}
		}
		
	
		return true;
	}
	
	/**
	 * Checks the web root for being non-empty, well formed and existing after variable resolution,
	 * then writes the root, URL and context into the host's configuration. The root folder is
	 * stored before the URL is parsed, so a malformed URL returns false with the new root already
	 * set. A null context stores an empty context root.
	 */
	private boolean validateServerLocation(String webRoot, String rootUrl, String context){
		if (webRoot.length() == 0)
		{
			setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectServerSetupPage.Message.enterLocation")); //$NON-NLS-1$
			return false;
		}

		if (!Path.EMPTY.isValidPath(webRoot))
		{
			setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectServerSetupPage.error.invalidDirectory")); //$NON-NLS-1$
			return false;
		}

		IPath webRootPath = PathVariableResolver.resolvePath(new Path(
				webRoot), null);
		File file = webRootPath.toFile();
		if (!file.exists())
		{
			setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectServerSetupPage.error.cfroot.webRoot.notexists")); //$NON-NLS-1$ 
			return false;
		}

		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
		serverConfiguration.setServerRootFolder(new Path(webRoot));

		try {
			serverConfiguration.setServerRootURL(new URL(rootUrl));
		} catch (MalformedURLException e) {
			setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectServerSetupPage.error.invalidURL")); //$NON-NLS-1$
			return false;
		}
		
		if ( context != null ){
			String[] urlSegs = rootUrl.split("/");
			String lastSeg = urlSegs.length > 3 ? urlSegs[urlSegs.length - 1] : "";
			
			String contextNoSlashes = context.replaceAll("/", "");
			if (!contextNoSlashes.equalsIgnoreCase(lastSeg)) {
				setMessage(
					FlexProjectUI.getString("ServerProperties.contextURLMismatch"),
					IMessageProvider.WARNING);
		}
			serverConfiguration.setServerContextRoot(context);
		} else {
			serverConfiguration.setServerContextRoot("");
		}
		
		
		return true;
	}

	/**
	 * A dirty standalone flag fails the page until the validate button clears it. The custom CF
	 * root is saved once validateServerRoot passes, even if the URL check then fails; custom web
	 * root and URL are saved only after the URL check.
	 */
	private boolean validatePageForStandalone()
	{

		if (mustValidate(KEY_FOR_VALIDATE_STANDALONE))
		{
			setMustValidateError();
			return false;
		}

		if (!validateServerRoot())
			return false;
		
	 

		if (!defaultCF.getSelection())
			FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				"com.adobe.flexbuilder.project.ui.last.cfserver.standalone.cfroot", //$NON-NLS-1$
				cfRootFolder.getText());

		if (!FlexProjectManager.validateURL(standaloneRootUrl.getText().trim()))
		{
			setErrorMessage(FlexProjectUI
				.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
			return false;
		}

		if (!useBuiltin.getSelection()) {
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.cfserver.standalone.webroot", standaloneWebRoot.getText()); //$NON-NLS-1$
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.cfserver.standalone.rooturl", standaloneRootUrl.getText()); //$NON-NLS-1$
		}

		IPath cfRoot = new Path(cfRootFolder.getText());
		IPath webRoot = new Path(standaloneWebRoot.getText());
		// A separate CF root is recorded only when the web root is not under it: root /opt/cf with
		// web root /opt/cf/wwwroot stores null, while web root /var/www stores /opt/cf.
		if (!cfRoot.isPrefixOf(webRoot)) {
			host.getServerConfiguration().setCFRootFolder(cfRoot);
		} else {
			host.getServerConfiguration().setCFRootFolder(null);
		}

		return true;
	}

	/**
	 * When the project already lives under the active mode's web root, the output stays at the
	 * relative "bin-debug". Otherwise it goes under the web root, in a folder named from the
	 * project name.
	 */
	@Override
	protected String getDefaultFlexOutputFolder()
	{
		IPath p;
		if ( standalone.getSelection() ){
			p = getIPv6CompatiblePath(standaloneWebRoot.getText());
		} else {
			p = getIPv6CompatiblePath(j2eeWebRoot.getText());
		}
		
		if (p.isPrefixOf(host.getCurrentProjectLocation()))
			return "bin-debug"; //$NON-NLS-1$

		p = p.append(getDefaultServerFlexOutputName(getProjectName()));

		return p.toOSString();
	}


	@Override
	public void notifyPageComplete(boolean complete)
	{
		// Guards calls made before both validate buttons exist.
		if (this.validateButtonJ2ee == null || this.validateButtonStandalone == null)
			return;
		setEnabledValidateButtons(complete);
	}

	/**
	 * While the current mode is dirty, both buttons stay enabled so validation can be run even on
	 * an incomplete page; otherwise they follow page completeness. Both buttons are set together,
	 * although only one is visible.
	 */
	private void setEnabledValidateButtons(boolean enabled)
	{
		if (!mustValidate(getKeyForValidate()))
		{
			validateButtonJ2ee.setEnabled(enabled);
			validateButtonStandalone.setEnabled(enabled);
		}
		else
		{
			validateButtonJ2ee.setEnabled(true);
			validateButtonStandalone.setEnabled(true);

		}
	}

	/**
	 * The J2EE key when that radio is selected, otherwise the standalone key.
	 */
	private String getKeyForValidate()
	{
		if (j2ee.getSelection())
			return KEY_FOR_VALIDATE_J2EE;

		return KEY_FOR_VALIDATE_STANDALONE;
	}

	/**
	 * A dirty mode is first run through validateServerRoot; the flag is cleared whether that
	 * passes or not, leaving its error message in place. After the superclass check, messages are
	 * preserved so the validate button's listener can restore them after revalidation.
	 */
	@Override
	protected boolean validateScriptServerRootAndURL(String serverRoot, String serverURL)
	{
		if (mustValidate(getKeyForValidate()) && !validateServerRoot())
		{
			setMustValidate(getKeyForValidate(), false);
			return false;
		}
		setMustValidate(getKeyForValidate(), false);
		boolean ret = super.validateScriptServerRootAndURL(serverRoot, serverURL);

		preserveMessages();

		return ret;
	}
	
	/**
	 * Chooses standalone when the configuration has no CF root, no server root, or a server root
	 * equal to the default directory; otherwise J2EE. For example, CF root /opt/cf with server
	 * root /srv/app gives J2EE, with the WAR folder /opt/cf and the default-WAR box unchecked.
	 */
	@Override
	protected void applySettingsFromServerConfiguration() {
		
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
		
		IPath cfRoot = serverConfiguration.getCFRootFolder();
		IPath serverRoot = serverConfiguration.getServerRootFolder();
		URL serverURL = serverConfiguration.getServerRootURL();
		IPath defaultCFServer = FlexProjectManager.getCFServerRootDirectory();
		
		boolean isStandalone = (cfRoot == null || serverRoot == null || serverRoot.equals(defaultCFServer));
		if ( isStandalone ){
			j2ee.setSelection(false);
			standalone.setSelection(true);
			
			if ( cfRoot != null ){
				cfRootFolder.setText(cfRoot.toOSString());
				// A CF root above the default directory counts as the default install; any other
				// CF root leaves defaultCF as it was.
				if ( cfRoot.isPrefixOf(defaultCFServer) ){
					defaultCF.setSelection(true);
				}
			} else if ( serverRoot == null ){
				defaultCF.setSelection(true);
			} else {
				defaultCF.setSelection(false);
				// With no CF root but a custom server root, the CF root is taken as its parent,
				// e.g. /srv/cf/wwwroot gives /srv/cf.
				cfRootFolder.setText(serverRoot.removeLastSegments(1).toOSString());
			}
						
			// Built-in settings apply when neither root nor URL is stored, or when both equal the
			// defaults; otherwise the stored values are shown as custom.
			if ( (serverRoot == null && serverURL == null) || 
			     (defaultCFServer.equals(serverRoot) && serverURL.toExternalForm().equals("http://localhost:8500/")) ){
				useBuiltin.setSelection(true);
				standaloneWebRoot.setText(FlexProjectManager.getCFServerRootDirectory().toOSString());
				standaloneRootUrl.setText("http://localhost:8500/");//$NON-NLS-1$
			} else {
				useBuiltin.setSelection(false);
				standaloneWebRoot.setText(serverRoot.toOSString());
				standaloneRootUrl.setText(serverURL.toExternalForm());
			}
		} else {
			j2ee.setSelection(true);
			standalone.setSelection(false);
			
			j2eeWebRoot.setText((serverRoot == null) ? "" : serverRoot.toOSString());
			j2eeRootUrl.setText((serverURL == null) ? "" : serverURL.toExternalForm());
			if ( cfRoot != null ){
				j2eeWARFolder.setText(cfRoot.toOSString());
				j2eeDefWARLocation.setSelection(false);
			} else {
				j2eeDefWARLocation.setSelection(true);
			}
			if ( serverConfiguration.getServerContextRoot() != null ){
				contextRoot.setText(serverConfiguration.getServerContextRoot());
			}
		}
		
		// Refreshes only enabled states; the enable methods are not called here because they would
		// overwrite the text just applied with defaults or saved settings.
		updateEnablement();
		switchLayout();
			
	}

	private void updateEnablement(){
		
		if (useBuiltin == null || useBuiltin.isDisposed())
			return;

		boolean b = !useBuiltin.getSelection();
		standaloneWebRootLabel.setEnabled(b);
		standaloneWebRoot.setEnabled(b);
		standaloneWebRootButton.setEnabled(b);
		standaloneRootUrlLabel.setEnabled(b);
		standaloneRootUrl.setEnabled(b);
		
		b = !defaultCF.getSelection();
		cfRootFolder.setEnabled(b);
		cfRootFolderButton.setEnabled(b);
		
	}

	/**
	 * The title and description are set only for a new project.
	 */
	@Override
	public void  updatePageTitleAndDescription(){
			if (isNewProject()){
				setPageTitle(FlexProjectUI.getString("wizard.serverOptions.title.cf")); //$NON-NLS-1$		
				setDescription(FlexProjectUI.getString("wizard.serverOptions.desc.cf")); //$NON-NLS-1$
			}
	}
	

}
