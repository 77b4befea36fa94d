/*
 * Builds the FlexUnit page of the preferences dialog: field editors for the launch mode, the
 * custom application name and the port number, plus a hand-built group for an alternative
 * framework directory. The field editors load and save themselves through the plug-in's preference
 * store, while the framework checkbox and path are written separately when OK is pressed.
 * Validation state is shared: the custom-name editor records its error in customNameError, and
 * validateFilePath merges that with the directory check so one message and one validity flag cover
 * both. On OK the entered port is parsed and ClientSocketsManager is asked to listen on it, unless
 * it is already active on that port.
 */
package com.adobe.flexbuilder.flexunit.preferences;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitNameValidator;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;

import java.net.ServerSocket;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * 
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */
public class FlexUnitPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage {

    /**
     * Path text field with a Browse button; its text is what performOk saves as the custom
     * framework path.
     */
    private StringButtonDialogField frameworkLocation;
    /**
     * Checkbox that turns the framework path on; while it is cleared the path is neither checked
     * nor editable.
     */
    private Button useCustomFrameworkLocation;
    /**
     * The text widget inside frameworkLocation, cached so validateFilePath can read the path; it
     * stays null until createFieldEditors runs, which is why validateFilePath guards against null.
     */
    private Text textControl;
    /**
     * Cached Browse button so performDefaults can disable it without the inner composite that
     * created it.
     */
    private Button browseButton;
    /**
     * Kept as a field because performOk reads its value and startServerOnEnteredPort marks it with
     * the port-in-use error.
     */
    private StringFieldEditor portNumberEditor;
    /**
     * Last error from the custom application name check; null when the name is empty or valid.
     * validateFilePath shows it whenever the framework path is off or the path exists.
     */
    private String customNameError;

    /**
     * Uses the FLAT layout and the plug-in's store, so every added field editor loads from and
     * saves to the same store the rest of the page reads directly.
     */
    public FlexUnitPreferencePage() {

        super(FLAT);
        IPreferenceStore store = FlexUnitPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
     * createFieldEditors()
     */
    protected void createFieldEditors() {

        // Create layout so we have some margins to play with
        GridLayout gridLayout = new GridLayout(2, false);

        // Create a new composite to hold the combo dialog fields
        Composite fieldComposite = new Composite(getFieldEditorParent(),
                SWT.NONE);
        // Two columns: field labels go in the left column and controls or descriptions in the
        // right, so every description row below starts with an empty cell.
        fieldComposite.setLayout(gridLayout);

        // All of the choices for the combo box
        String[][] fEntryNamesAndValues = new String[][] {
                {
                        Messages.getString("FlexUnitPreference.RunlaunchModeLabel"),
                        ILaunchManager.RUN_MODE
                },
                {
                        Messages.getString("FlexUnitPreference.DebuglaunchModeLabel"),
                        ILaunchManager.DEBUG_MODE
                },
                {
                        Messages.getString("FlexUnitPreference.ProfilelaunchModeLabel"),
                        ILaunchManager.PROFILE_MODE
                } };

        // Create the combo field control
        ComboFieldEditor comboFieldEditor = new ComboFieldEditor(
                FlexUnitPreference.LAUNCH_MODE.getName(),
                Messages.getString("FlexUnitPreference.launchModeLabel"),
                fEntryNamesAndValues, fieldComposite);

        // Grab the row
        comboFieldEditor.fillIntoGrid(fieldComposite, 2);
        // Registering the editor lets the page load, store, reset and validate it; the hand-made
        // widgets below are not registered and are handled by hand.
        addField(comboFieldEditor);

        // Force a textual description of the field
        GridData descriptionGridData = new GridData();
        // A fixed width hint lets the SWT.WRAP label wrap at 300 pixels instead of widening the
        // page to the length of its text.
        descriptionGridData.widthHint = 300;

        // Fills the left cell so the description sits in the right column under the combo.
        createEmptyLabel(fieldComposite);

        Label launchDescription = new Label(fieldComposite, SWT.WRAP);
        launchDescription.setText(Messages.getString("FlexUnitPreference.launchModeDescription"));
        launchDescription.setLayoutData(descriptionGridData);

        // Add empty label rows to add some separation
        createEmptyLabel(fieldComposite);
        // Each empty label consumes one grid cell, so two of them make one blank row in this
        // two-column grid.
        createEmptyLabel(fieldComposite);

        // Create a new string field editor for specifying the
        // default custom application
        StringFieldEditor defaultApplicationField = new StringFieldEditor(
                FlexUnitPreference.CUSTOM_APPLICATION_NAME.getName(),
                Messages.getString("FlexUnitPreference.customApplicationName"),
                fieldComposite) {

            // Runs on every edit of the name. An empty name is accepted; a non-empty one must pass
            // the validator. When the name is fine, validity is decided by validateFilePath, so a
            // framework path error still shows.
            protected void valueChanged() {

                String currentText = getStringValue();
                // Cleared before checking so a previous error does not linger once the name is
                // fixed or emptied.
                customNameError = null;
                if ((currentText != null) && !currentText.trim().equals("")) {
                    String errorMessage = FlexUnitNameValidator.validateCustomApplicationQualifiedName(currentText);
                    // The validator signals success with null or an empty string; any other text
                    // is the message to show.
                    if ((errorMessage != null) && !errorMessage.equals("")) {
                        customNameError = errorMessage;
                        showErrorMessage(errorMessage);
                        // Marks the whole page invalid, which disables OK until the name is
                        // corrected.
                        setValid(false);
                    } else {
                        showErrorMessage(null);
                        validateFilePath();
                    }
                } else {
                    showErrorMessage(null);
                    validateFilePath();
                }
            }
        };

        // Saved under CUSTOM_APPLICATION_NAME when OK is pressed.
        addField(defaultApplicationField);

        // Add empty label rows to add some separation
        createEmptyLabel(fieldComposite);

        Label defaultApplicationDescription = new Label(fieldComposite,
                SWT.WRAP);
        defaultApplicationDescription.setText(Messages.getString("FlexUnitPreference.customApplicationNameDescription"));

        GridData gridData = new GridData();
        gridData.widthHint = 300;
        defaultApplicationDescription.setLayoutData(gridData);

        // Add empty label rows to add some separation
        createEmptyLabel(fieldComposite);
        createEmptyLabel(fieldComposite);

        // Create a new string field editor for Port number
        portNumberEditor = new StringFieldEditor(
                FlexUnitPreference.PORT_NUMBER.getName(),
                Messages.getString("FlexUnitPreference.portNumber"),
                fieldComposite) {

            // Runs on every edit of the port text and sets page validity from the port check
            // alone.
            protected void valueChanged() {

                String currentText = getStringValue();

                boolean validPort = validatePortNumber(currentText);
                if (!validPort) {
                    showErrorMessage(Messages.getString("FlexUnitPreference.portNumberError")); //$NON-NLS-1$
                    setValid(false);
                } else {
                    showErrorMessage(null);
                    setValid(true);
                }
            }

            // Trims, then accepts only a whole number from 1 to 65535. For example " 8080 "
            // passes; "70000" fails the range check; "80a" fails with NumberFormatException; blank
            // or null fails at once.
            private boolean validatePortNumber(String s) {

                boolean success = true;

                if (s == null || s.trim().equalsIgnoreCase("")) //$NON-NLS-1$
                {
                    success = false;
                } else {
                    s = s.trim();
                    try {
                        int number = Integer.parseInt(s);
                        if (number < 1 || number > 65535) {
                            success = false;
                        }

                    } catch (NumberFormatException e) {
                        success = false;
                    }
                }

                return success;
            }
        };

        addField(portNumberEditor);

        // Add empty label rows to add some separation
        createEmptyLabel(fieldComposite);
        Label portNumberDescription = new Label(fieldComposite, SWT.WRAP);
        portNumberDescription.setText(Messages.getString("FlexUnitPreference.portNumberDescription")); //$NON-NLS-1$

        GridData gridDataDescription = new GridData();
        gridDataDescription.widthHint = 300;
        portNumberDescription.setLayoutData(gridDataDescription);

        // Add empty label rows to add some separation
        createEmptyLabel(fieldComposite);

        // The group spans both columns of fieldComposite and stacks its contents in one column.
        final Group group = new Group(fieldComposite, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        group.setLayout(new GridLayout(1, false));
        group.setText(Messages.getString("FlexUnitPreference.AlternativeFrameworkHeader"));

        useCustomFrameworkLocation = new Button(group, SWT.CHECK);
        useCustomFrameworkLocation.setText(Messages.getString("FlexUnitPreference.UseCustomLocation"));
        GridData gdLocation = new GridData();
        gdLocation.horizontalSpan = 2;
        useCustomFrameworkLocation.setLayoutData(gdLocation);

        // The adapter is called when the Browse button is pressed and opens the directory chooser.
        frameworkLocation = new StringButtonDialogField(
                new IStringButtonAdapter() {

                    public void changeControlPressed(DialogField field) {

                        browseForFrameworkDir();
                    }
                });
        frameworkLocation.setLabelText(Messages.getString("FlexUnitPreference.FrameworkDirectory"));
        frameworkLocation.setButtonLabel(Messages.getString("FlexUnitPreference.Browse"));

        GridLayout layout = new GridLayout(3, false);

        final Composite composite = new Composite(group, SWT.NONE);
        composite.setLayout(layout);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        composite.setLayoutData(gd);

        // Three columns: label, text field, Browse button.
        frameworkLocation.doFillIntoGrid(composite, 3);
        Label label = frameworkLocation.getLabelControl(composite);
        // The cast depends on doFillIntoGrid having given the label GridData.
        GridData lgd = (GridData) label.getLayoutData();
        lgd.grabExcessHorizontalSpace = false;
        // 140 matches the spacer label at the bottom of the group, so the description lines up
        // under the path text field.
        lgd.widthHint = 140;

        Text text = frameworkLocation.getTextControl(composite);
        GridData tgd = (GridData) text.getLayoutData();
        tgd.grabExcessHorizontalSpace = true;

        // The field width is given in characters and converted to pixels with the page font, with
        // one character less on win32.
        if (SWT.getPlatform().equals("win32")) {
            tgd.widthHint = convertWidthInCharsToPixels(47);
        } else {
            tgd.widthHint = convertWidthInCharsToPixels(48);
        }

        // Toggling the checkbox enables or disables the path controls, fills an empty path from
        // the stored value when turned on, and always revalidates.
        useCustomFrameworkLocation.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                if (!useCustomFrameworkLocation.getSelection()) {
                    frameworkLocation.getTextControl(composite).setEnabled(
                            false);
                    frameworkLocation.getChangeControl(composite).setEnabled(
                            false);
                } else {
                    Text fileText = frameworkLocation.getTextControl(composite);
                    fileText.setEnabled(true);
                    frameworkLocation.getChangeControl(composite).setEnabled(
                            true);

                    // When the user selects the checkbox, pre-load the
                    // path if the textbox is empty
                    if (fileText.getText() == null
                            || fileText.getText().trim().equalsIgnoreCase("")) {
                        // Reads the stored path directly from the store, since these widgets are
                        // not field editors.
                        String customFrameWorkPath = FlexUnitPlugin.getDefault().getPreferenceStore().getString(
                                "customFrameworkPath");
                        if (customFrameWorkPath != null)
                            fileText.setText(customFrameWorkPath.trim());
                    }
                }
                // Revalidating on both branches means turning the checkbox off drops any path
                // error and leaves only the name error, if any.
                validateFilePath();
            }
        });

        // get the Textbox
        textControl = frameworkLocation.getTextControl(composite);

        // Each key release revalidates, so the error updates while typing.
        textControl.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {

                validateFilePath();
            }

            public void keyPressed(KeyEvent e) { /* Do nothing */
            }
        });

        // Also revalidates on modification, which covers text set from code, such as the stored
        // value preloaded below.
        textControl.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {

                validateFilePath();
            }

        });

        // Cached for performDefaults.
        this.browseButton = frameworkLocation.getChangeControl(composite);

        // Get the framework path from preference store and pre-load the
        // textbox
        String customFrameWorkPath = FlexUnitPlugin.getDefault().getPreferenceStore().getString(
                "customFrameworkPath");
        // This setText fires the modify listener. The checkbox is still unselected at this point,
        // so validateFilePath takes its early branch and does not check the path.
        if (customFrameWorkPath != null)
            textControl.setText(customFrameWorkPath.trim());

        // Check if the user has custom framework location specified. If yes,
        // check the checkbox and enable textbox. Else, grey out the
        // UI elements.
        boolean isCustomFrameworkSelected = FlexUnitPlugin.getDefault().getPreferenceStore().getBoolean(
                "isCustomFrameworkPathSpecified");
        // Restores the saved checkbox state; the path controls stay enabled only when it is on.
        useCustomFrameworkLocation.setSelection(isCustomFrameworkSelected);
        if (!isCustomFrameworkSelected) {
            frameworkLocation.getTextControl(composite).setEnabled(false);
            frameworkLocation.getChangeControl(composite).setEnabled(false);
        }

        // Consume some space

        GridData descGridData = new GridData();
        descGridData.widthHint = 300;

        // Two columns: a 140-pixel empty label as a spacer, then the description, so the text
        // lines up with the path field above.
        GridLayout labelGridLayout = new GridLayout(2, false);
        Composite labelComposite = new Composite(group, SWT.NONE);
        labelComposite.setLayout(labelGridLayout);

        Label fillLabel = new Label(labelComposite, SWT.NONE);
        GridData fillLabelGridData = new GridData();
        fillLabelGridData.widthHint = 140;
        fillLabel.setLayoutData(fillLabelGridData);

        Link description = new Link(labelComposite, SWT.WRAP);

        description.setText(Messages.getString("FlexUnitPreference.customDescription"));
        description.setLayoutData(descGridData);
        // event.text is the href of the clicked anchor in the link text; only the
        // "flexUnitHelpLink" anchor opens the help topic.
        description.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (event.text.equals("flexUnitHelpLink")) {
                    PlatformUI.getWorkbench().getHelpSystem().displayHelp(
                            "com.adobe.flexbuilder.help.FlexUnitPreferencePage");
                }
            }
        });

        // Ties the page control to the same help context, so context help on the page shows this
        // topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                "com.adobe.flexbuilder.help.FlexUnitPreferencePage"); //$NON-NLS-1$
    }

    /**
     * Decides page validity from the framework path and the stored name error. With the checkbox
     * off, only customNameError counts. With it on, the path must exist on disk; a missing path
     * takes precedence over the name error, which shows only once the path exists.
     */
    private void validateFilePath() {

        if (!useCustomFrameworkLocation.getSelection()) {
            setErrorMessage(customNameError);
            setValid(customNameError == null);
            return;
        }

        // Get the file path
        String filePath = ""; //$NON-NLS-1$
        // Guards calls made before the text control has been created.
        if (textControl != null)
            filePath = textControl.getText();

        Path path = new Path(filePath);
        // Only existence is tested, so any existing file or directory is accepted.
        if (!path.toFile().exists()) {
            setErrorMessage(Messages.getString("FlexUnitPreference.PathNotExist")); //$NON-NLS-1$
            setValid(false);
        } else {
            setErrorMessage(customNameError);
            setValid(customNameError == null);
        }
    }

    /**
     * Opens a directory chooser that starts at the current path. Cancel returns null and leaves
     * the field unchanged.
     */
    private void browseForFrameworkDir() {

        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(this.frameworkLocation.getText());
        dialog.setMessage(Messages.getString("FlexUnitPreference.FrameworkDirectory"));
        String newPath = dialog.open();
        if (newPath != null)
            frameworkLocation.setText(newPath);
    }

    /**
     * Creates an empty label row to use up empty spaces in the layout design.
     * 
     * @param parent
     *            Composite the parent where the label row will be created.
     */
    private static void createEmptyLabel(Composite parent) {

        // A plain label fills exactly one cell of the parent grid.
        new Label(parent, SWT.NONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk() {

        // Stores the field editors first (launch mode, name, port), then the framework settings,
        // which are not field editors.
        super.performOk();

        FlexUnitPreference.setCustomFrameworkPreference(
                FlexUnitPlugin.getDefault().getPreferenceStore(),
                useCustomFrameworkLocation.getSelection(),
                frameworkLocation.getText());

        // Blank, non-numeric or below-1 text returns false, which keeps the dialog open; the port
        // editor has already rejected these while typing.
        int portNum = -1;
        String currentText = portNumberEditor.getStringValue();

        if (currentText == null || currentText.trim().equalsIgnoreCase("")) //$NON-NLS-1$
        {
            return false;
        } else {
            currentText = currentText.trim();
            try {
                portNum = Integer.parseInt(currentText);
            } catch (NumberFormatException nue) {
                return false;
            }

            if (portNum < 1) {
                return false;
            }
        }

        // The OK result depends on whether the server can listen on the entered port.
        return startServerOnEnteredPort(portNum);
    }

    /**
     * Returns true at once when the manager is already active on this port. Otherwise it tries to
     * open a server socket on the new port; if that fails it reports the port as occupied and
     * returns false.
     */
    private boolean startServerOnEnteredPort(int portNum) {

        ClientSocketsManager inst = ClientSocketsManager.getInstance();
        if (inst.getPort() == portNum && inst.isActive()) {
            return true;
        }
        ServerSocket server = null;
        server = inst.startServer(portNum);

        // A null socket means the port could not be opened.
        if (null == server) {
            portNumberEditor.setErrorMessage(Messages.getString("FlexUnitPreference.portNumberOccupied"));
            portNumberEditor.showErrorMessage();
            setValid(false);
            // Writes the port still in use back to the store, overwriting the entered value that
            // super.performOk just saved. For example, with the manager on 8765 and 8080 busy, the
            // store goes back to "8765".
            FlexUnitPlugin.getDefault().getPreferenceStore().setValue(
                    FlexUnitPreference.PORT_NUMBER.getName(),
                    inst.getPort() + ""); //$NON-NLS-1$

            return false;
        }

        // The old listener is stopped before the new socket is handed over, so only one listener
        // runs at a time.
        inst.stopListening();
        inst.startListening(server, portNum);

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {

        // super resets the field editors on the page, then the store defaults are reinitialised.
        // The framework widgets are not field editors and are reset by hand below.
        super.performDefaults();

        FlexUnitPreference.initializeDefaultPreferences(
                FlexUnitPlugin.getDefault().getPreferenceStore());

        // Reset the custom framework preferences
        useCustomFrameworkLocation.setSelection(false);
        // The checkbox is cleared first, so the modify event from this setText reaches the early
        // branch of validateFilePath rather than failing the path check.
        textControl.setText(""); //$NON-NLS-1$
        textControl.setEnabled(false);
        // Disabled to match the cleared checkbox, the same state the checkbox listener produces
        // when it is turned off.
        browseButton.setEnabled(false);
    }
}
