/*
 * Asks which SDK a project from an earlier tool version should be upgraded to, and whether to use
 * compatibility mode, unless a remembered answer makes asking unnecessary. open either returns OK
 * at once with values taken from plugin preferences, or shows the dialog. createDialogArea builds
 * the message, the SDK chooser, an information link and a remember check box. okPressed copies the
 * chooser's answer into the result fields, which callers read through getChosenFlexSDK and
 * getUseFlex3ComaptibilityMode after open returns.
 */
package com.adobe.flexide.editorcore.ui.project.dialogs;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.sdks.FlexSDKChooserControl;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ProjectUpgradeDialog
    extends Dialog
{
	private FlexSDKChooserControl  m_flexSDKChooserControl;
	private Button m_rememberButton;
	/**
	 * Results are set either by the shortcut in open or by okPressed; they stay unset when the
	 * dialog closes without OK.
	 */
	private String m_chosenSDK;
    private IActionScriptProjectSettings m_settings;
    private boolean m_isPreMoxie;
    private boolean m_isPreGumbo;
    private IFlexSDKFilter m_sdkFilter;
    private boolean m_flex3CompatibilityModeChosen;
    
    private final String UPGRADE_SDK_INFORMATION_URL = "http://vendor.example/articles/sdk-upgrade.html"; //$NON-NLS-1$
    
	
    public ProjectUpgradeDialog(Shell parentShell,
    		IActionScriptProjectSettings settings,
    		IFlexSDKFilter sdkFilter,
    		boolean isPreMoxie,
    		boolean isPreGumbo)
    {
        super(parentShell);
        m_settings = settings;
        m_isPreMoxie = isPreMoxie;
        m_isPreGumbo = isPreGumbo;
        m_sdkFilter = sdkFilter;
    }
    
    /**
     * When a usable SDK is remembered, this returns OK without creating a shell, and both results
     * come from preferences instead of the chooser.
     */
    @Override
    public int open() {
        String sdk = getDefaultUpgradeSDKIfValid();
        if (sdk == null)
            return super.open(); //will end up calling create
        m_chosenSDK = sdk;
        m_flex3CompatibilityModeChosen = getDefaultFlex3CompatibilityMode();
        return OK;
    }
    
    /**
     * Returns the remembered SDK name, or null to force the prompt when the stored value is
     * "_PROMPT" or names an SDK no longer found in the SDK preferences.
     */
    private String getDefaultUpgradeSDKIfValid()
    {
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        
        String sdk = store.getString("com.adobe.flexbuilder.project.sdkToUseWhenImporting"); //$NON-NLS-1$
        
        if (sdk.equals("_PROMPT")) //$NON-NLS-1$
        {
            return null;
        }
        else if (FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(sdk) == null) // pref exists, but deleted sdk
        {
            return null;
        }
        
        return sdk;
    }
    
    private boolean getDefaultFlex3CompatibilityMode()
    {
    	Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        return store.getBoolean("com.adobe.flexbuilder.project.useFlex3CompatModeWhenImporting"); //$NON-NLS-1$
    }
	
    @Override
    protected void configureShell(final Shell shell) {
    	super.configureShell(shell);
    	
    	final String title = Messages.getString("ProjectUpgradeDialog.chooseFlexSDKVersion_TitleBar");
        shell.setText(title);
    }
    
    /**
     * Create the message and the SDK Chooser select.
     * 
     * @see Dialog#createDialogArea(Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        
        // The project name fills the placeholder in the first message line, and the question
        // follows on its own line.
        String part1 = MessageFormat.format(Messages.getString("ProjectUpgradeDialog.projectWasCreatedWithEarlierVersionOfFlexBuilder"),
        		m_settings.getProjectName());
        String part2 = Messages.getString("ProjectUpgradeDialog.whichVersionOfSDKWouldYouLikeToUse");
        String newline = System.getProperty("line.separator");
        Label label = new Label(composite, SWT.NULL);
        label.setText(part1 + newline + part2);
        
        // The chooser is configured before createControl builds its widgets, and is reset to its
        // defaults first when m_isPreMoxie is set.
        m_flexSDKChooserControl = new FlexSDKChooserControl(m_settings, m_sdkFilter, m_isPreGumbo);
        m_flexSDKChooserControl.setApolloChoiceVisible(false);
        m_flexSDKChooserControl.setShowInfoText(true);
        if (m_isPreMoxie)
        {
        	m_flexSDKChooserControl.performDefaults();
        }
        m_flexSDKChooserControl.setLabel(""); //$NON-NLS-1$
        Control chooserControl = m_flexSDKChooserControl.createControl(composite);
        chooserControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        
        Link findSDKLabel = new Link(composite, SWT.NULL);
		findSDKLabel.setText("<A>" + Messages.getString("ProjectUpgradeDialog.sdkLink") + "</A>");
		// The address is localized through LocalizationUtil and opened in the external browser; a
		// browser that fails to open or a malformed address is only logged, and the dialog stays
		// open.
		findSDKLabel.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try
				{
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(
						new URL(LocalizationUtil.localizeGoURL(UPGRADE_SDK_INFORMATION_URL)));
				}
				catch (PartInitException e)
				{
					GlobalLog.log(null, e);
				}
				catch (MalformedURLException e)
				{
					GlobalLog.log(null, e);
				}
			}
		});
                
        m_rememberButton = new Button(composite, SWT.CHECK );
        m_rememberButton.setText(JFaceResources.getString("MessageDialogWithToggle.defaultToggleMessage"));

        m_flexSDKChooserControl.getControl().setFocus();
        
        return composite;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) 
    {
        // OK is the default
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
    
    public String getChosenFlexSDK(){
        return m_chosenSDK;
    }
    
    public boolean getUseFlex3ComaptibilityMode()
    {
    	return m_flex3CompatibilityModeChosen;
    }
    
    @Override
    protected void okPressed()
    {
    	// The chooser must be read before super.okPressed closes the dialog and disposes its
    	// widgets.
    	m_flex3CompatibilityModeChosen = m_flexSDKChooserControl.useFlex3CompatibilityMode();
        m_chosenSDK = m_flexSDKChooserControl.getFlexSDKName();
        // When remember is ticked, both answers go to the keys that getDefaultUpgradeSDKIfValid
        // and getDefaultFlex3CompatibilityMode read and are saved at once, so later calls to open
        // skip the dialog.
        if (m_rememberButton.getSelection())
        {
            Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
            store.setValue("com.adobe.flexbuilder.project.sdkToUseWhenImporting", m_chosenSDK); //$NON-NLS-1$
            store.setValue("com.adobe.flexbuilder.project.useFlex3CompatModeWhenImporting", m_flex3CompatibilityModeChosen); //$NON-NLS-1$
            FlexProjectCore.getDefault().savePluginPreferences();
        }
        
        super.okPressed();
    }
}
