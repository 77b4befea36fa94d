/*
 * Builds a preference page that mixes JFace field editors with one hand-managed checkbox. The two
 * warning checkboxes and the standalone-path file editor are field editors bound to the launching
 * handlers' preference store. The base class loads and saves them. The "execute getters" checkbox
 * lives in a different store, the debug plugin's preferences, so it is read when the controls are
 * built and written back in performOk. performOk also passes the chosen standalone path to the
 * debugger callbacks.
 */
package com.adobe.flexbuilder.debug.ui.preferences;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.launching.ui.status_handlers.FlashPlayerMayShowSecurityErrorStatusHandler;
import com.adobe.flexbuilder.launching.ui.status_handlers.LaunchingWillTerminateExistingLaunchHandler;
import com.adobe.flexide.launching.FlexLaunchUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * The debug preference page for Flex that contains a setting for enabling the execution of variable
 * getter methods.
 */
public class FlexDebugPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	/**
	 * Constructor
	 */
	public FlexDebugPreferencePage()
	{
		// GRID makes the base class lay out each field editor's controls in a grid on the field
		// editor parent. The blank labels and the file composite below are sized to span three
		// columns of that grid.
		super(GRID);

		
		// Both warning preference keys are stored in one store. The page binds all its field
		// editors to it, so the two handlers must agree on that store.
		assert LaunchingWillTerminateExistingLaunchHandler.getPreferenceStore() == FlashPlayerMayShowSecurityErrorStatusHandler.getPreferenceStore();		
		// we store the preference in the same IPreferenceStore for both plugins
		this.setPreferenceStore(LaunchingWillTerminateExistingLaunchHandler.getPreferenceStore());
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) 
	{	
		// Attaches the help context to the page's parent before the base class builds the controls
		// inside it.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parent,
				"com.adobe.flexbuilder.help.FlexDebugPreferencePage"); //$NON-NLS-1$
		
		return super.createContents(parent);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors()
	{
		// Reused for the two warning checkbox labels. The macOS or Windows wording is chosen
		// below.
		String prefText;
		
		// this returns a Label and a Link. The link will take the user to a preference page that lets them
		// choose a browser.
		
		new PreferenceLinkArea(
				getFieldEditorParent(),
				SWT.NONE, 
				"org.eclipse.ui.browser.preferencePage", 
				Messages.getString("FlexDebugPreferencePage.webBrowserLine1") + System.getProperty("line.separator") +  //$NON-NLS-1$//$NON-NLS-2$
					Messages.getString("FlexDebugPreferencePage.webBrowserLine2"),
				(IWorkbenchPreferenceContainer) getContainer(),
				null);
				
		GridData gData;
		// Each control gets its own GridData because SWT layout data must not be shared between
		// controls. For that reason a new object is created before every setLayoutData call.
		gData = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		// add a blank label in the middle		
		Label blankLabel = new Label(getFieldEditorParent(), SWT.NONE);
		// A three-column span makes the blank label fill a whole row, which puts vertical space
		// between the link area and the checkboxes.
		gData.horizontalSpan = 3;
		blankLabel.setLayoutData(gData);
		
		// select the right text for the checkbox
		if (Platform.OS_MACOSX.equals(Platform.getOS()))
		{
			prefText = Messages.getString("FlexDebugPreferencePage.checkboxText_WarnWhenLaunchWillTerminateDebuggerMac"); //$NON-NLS-1$
		}
		else
		{
			prefText = Messages.getString("FlexDebugPreferencePage.checkboxText_WarnWhenLaunchWillTerminateDebuggerWindows"); //$NON-NLS-1$
		}
		
		// As a field editor, this checkbox is loaded from the shared store and saved to it by the
		// base class. The page itself never reads this key.
		addLaunchUIPrefCheckbox("com.adobe.flexbuilder.launching.ui.warnLaunchingWillTerminateExistingLaunch", prefText); //$NON-NLS-1$
		
		prefText = Messages.getString("FlexDebugPreferencePage.warnAboutPossibleSecurityErrorAfterLaunch"); //$NON-NLS-1$
		addLaunchUIPrefCheckbox("com.adobe.flexbuilder.launching.ui.warnPlayerMayShowSecurityError", prefText); //$NON-NLS-1$
		
		// A plain SWT button rather than a field editor. Its value goes to the debug plugin's
		// preferences, not to the page's store, so it is loaded here and saved by hand in
		// performOk.
		fExecuteGetters = new Button(getFieldEditorParent(), SWT.CHECK);
		fExecuteGetters.setText(Messages.getString("FlexDebugPreferencePage.checkboxText_ExecuteGetters")); //$NON-NLS-1$
		
		Preferences prefs = FlexDebugPlugin.getDefault().getPluginPreferences();
		boolean currentValue = prefs.getBoolean("executeGetters"); //$NON-NLS-1$
		fExecuteGetters.setSelection(currentValue);
		
		gData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gData.horizontalSpan = 3;
		fExecuteGetters.setLayoutData(gData);
		
		// add a blank label in the middle		
		gData = new GridData(SWT.FILL, SWT.FILL, true, false);
		blankLabel = new Label(getFieldEditorParent(), SWT.NONE);
		gData.horizontalSpan = 3;
		blankLabel.setLayoutData(gData);
		
		// add file picker
		gData = new GridData(SWT.FILL, SWT.FILL, true, false);
		Label standaloneLabel = new Label(getFieldEditorParent(), SWT.NONE);
		standaloneLabel.setText(Messages.getString("FlexDebugPreferencePage.labelText")); //$NON-NLS-1$
		gData.horizontalSpan = 3;
		standaloneLabel.setLayoutData(gData);
		
		// A nested composite with its own three-column grid holds the file editor's label, text
		// field and browse button. The 400-pixel width hint keeps the path field wide.
		Composite comp = new Composite(getFieldEditorParent(), SWT.NONE);
		
		GridLayout preferenceLayout = new GridLayout (3, false);
        comp.setLayout(preferenceLayout);
        
        gData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gData.widthHint = 400;
        comp.setLayoutData(gData);
        
        // On Windows the stock editor checks that the path is an existing file. On every other OS
        // the Mac variant also accepts a ".app" bundle directory.
        if (Platform.OS_WIN32.equals(Platform.getOS())) {
            
            fFileFieldEditor = new FileFieldEditor(
                    "com.adobe.flexbuilder.launching.ui.debugStandalonePath", //$NON-NLS-1$
            		"", //$NON-NLS-1$
            		true,
            		FileFieldEditor.VALIDATE_ON_KEY_STROKE,
            		comp);
            
        } else {
            
            fFileFieldEditor = new MacFileFieldEditor(
                    "com.adobe.flexbuilder.launching.ui.debugStandalonePath", //$NON-NLS-1$
            		"", //$NON-NLS-1$
            		true,
            		FileFieldEditor.VALIDATE_ON_KEY_STROKE,
            		comp);
        }
		
		// Registering the editor lets the base class load it and store it under the
		// debugStandalonePath key. Its validation also drives the page's valid state.
		addField(fFileFieldEditor);
	}
	
	/**
	 * Despite the parameter name, this helper serves both warning keys. It creates one boolean
	 * field editor for the given key and label and registers it.
	 */
	private void addLaunchUIPrefCheckbox(String warnLaunchingWillTerminateExistingLaunchPreferenceKey, String prefText)
	{
		BooleanFieldEditor booleanFieldEditor;
		booleanFieldEditor = new BooleanFieldEditor(warnLaunchingWillTerminateExistingLaunchPreferenceKey, prefText, getFieldEditorParent());
		addField(booleanFieldEditor);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) 
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() 
	{
		// The base class stores every field editor first. If that fails, the getter preference and
		// the standalone path are left unchanged.
		if (!super.performOk())
		{
			return false;
		}
		
		boolean newValue = fExecuteGetters.getSelection();
		
		FlexDebugPlugin flexDebugPlugin = FlexDebugPlugin.getDefault();
		Preferences prefs = flexDebugPlugin.getPluginPreferences();
		prefs.setValue("executeGetters", newValue); //$NON-NLS-1$
		
		flexDebugPlugin.savePluginPreferences();
		
		// The same path that the field editor just stored is also pushed to the debugger
		// callbacks, so a running session sees it without re-reading preferences.
		FlexLaunchUtils.getFlexDebuggerCallbacks().setUserStandalonePath(
		        fFileFieldEditor.getStringValue());
		
		return true;
	}
	
	private Button fExecuteGetters;
	
	private FileFieldEditor fFileFieldEditor;
}
