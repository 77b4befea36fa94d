/*
 * Builds a workbench preference page for editor indentation, brace handling, code hints and
 * folding, and moves values between its controls and two preference stores. FlexProjectCore plugin
 * preferences hold indent size, indent type and tab size, while the CommonPlugin store holds the
 * brace and folding flags. createContents lays out the controls, then initEditorFields loads
 * stored values before the initializing flag is cleared. From then on every edit of a size field
 * or change of indent type reruns validateFields, which sets the page's error message and
 * validity. performDefaults puts default values into the controls only, and performOk writes the
 * controls back to both stores.
 */
package com.adobe.flexbuilder.editors.common.ui.preferences;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class EditorPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage
{

    // Indent using tabs radio button.
    private Button fUseTabs;

    // Indent using spaces radio button.
    private Button fUseSpaces;

    // Number fields associated with tabs and spaces.
    Text fIndentSize;
    /**
     * Tab width field; unlike the indent size it is checked on every validation, whatever the
     * indent type, and must lie in 1..32.
     */
    private Text fTabSize;

    // Associated with auto-indent of code braces.
    private Button fBraceIndent;

    // Outdents braces.
    private Button fBalance;

    // Highlights matching braces.
    private Button fHighlight;

    // Handles preferences controlling code completion behaviour popups.
    private CodeAssistActivationWidget fCodeHints;

    // Code folding effects checkbox.
    private Button fFolding;

    // We use the initializing flag and the validate method so we can perform
    // error checking and enable/disabling widgets on the same method
    private boolean initializing = true;

    @Override
    protected Control createContents( Composite parent )
    {

        // Set help
        PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(
                        parent,
                        "com.adobe.flexbuilder.help.EditorPreferencePage"); //$NON-NLS-1$

        //Set description
        setDescription( Messages.getString( "EditorPreferencePage.EditorsTitle" ) //$NON-NLS-1$
        );


        // The cast requires parent to use a GridLayout, or a ClassCastException is thrown; the 10
        // pixel spacing separates the groups stacked below as rows of that layout.
        Composite editor = parent;
        ( (GridLayout) editor.getLayout() ).verticalSpacing = 10;

        /*
         * Format group.
         */

        Group indentGroup = new Group( editor, SWT.NONE );
        indentGroup.setText( Messages.getString( "EditorPreferencePage.IndentationTitle" ) ); //$NON-NLS-1$
        indentGroup.setLayoutData( new GridData( SWT.FILL,
                                                 SWT.TOP,
                                                 false,
                                                 false ) );
        // Three columns: row one holds the indent label and the two radios; rows two and three
        // each hold a size label, its text field and an empty spacer from createEmptySpace, which
        // fills the third cell so the next label starts a new row.
        indentGroup.setLayout( new GridLayout( 3, false ) );

        Label using = new Label( indentGroup, SWT.NONE );
        using.setText( Messages.getString( "EditorPreferencePage.IndentUsing" ) ); //$NON-NLS-1$

        fUseTabs = new Button( indentGroup, SWT.RADIO );
        fUseTabs.setText( Messages.getString( "EditorPreferencePage.Tabs" ) ); //$NON-NLS-1$

        fUseSpaces = new Button( indentGroup, SWT.RADIO );
        fUseSpaces.setText( Messages.getString( "EditorPreferencePage.Spaces" ) ); //$NON-NLS-1$

        // Only the spaces radio needs a listener: SWT also sends a selection event to a radio that
        // loses its selection, so choosing tabs reaches this code with getSelection false and
        // disables the indent size field.
        fUseSpaces.addSelectionListener( new SelectionListener() {

            public void widgetSelected( SelectionEvent e )
            {
                fIndentSize.setEnabled( ( (Button) e.widget ).getSelection() );
                // Revalidate because the enabled state decides whether the indent size text is
                // checked at all.
                validateFields();
            }

            public void widgetDefaultSelected( SelectionEvent e )
            {
                widgetSelected( e );
            }
        } );
       
        
        Label size = new Label( indentGroup, SWT.NONE );
        size.setText( Messages.getString( "EditorPreferencePage.IndentSize" ) ); //$NON-NLS-1$

        fIndentSize = new Text( indentGroup, SWT.BORDER | SWT.SINGLE );
        // Each keystroke in either size field revalidates the page; while createContents is still
        // running the initializing flag makes these calls return at once.
        fIndentSize.addModifyListener( new ModifyListener() {

            public void modifyText( ModifyEvent e )
            {
                validateFields();
            }
        } );
        
        createEmptySpace( indentGroup, 1 );
        Label tabSize = new Label( indentGroup, SWT.NONE );
        tabSize.setText( Messages.getString( "EditorPreferencePage.TabSize" ) ); //$NON-NLS-1$
        fTabSize = new Text( indentGroup, SWT.BORDER | SWT.SINGLE );
        fTabSize.addModifyListener( new ModifyListener() {

            public void modifyText( ModifyEvent e )
            {
                validateFields();
            }

        } );
        createEmptySpace( indentGroup, 1 );

        GridData forTabs = new GridData();
        forTabs.grabExcessHorizontalSpace = false;
        forTabs.horizontalAlignment = GridData.BEGINNING;
        forTabs.horizontalSpan = 1;
        fUseTabs.setLayoutData( forTabs );

        GridData forSpaces = new GridData();
        forSpaces.grabExcessHorizontalSpace = true;
        forSpaces.horizontalSpan = 1;
        forSpaces.horizontalAlignment = GridData.BEGINNING;
        fUseSpaces.setLayoutData( forSpaces );

        GridData forText = new GridData();
        forText.grabExcessHorizontalSpace = false;
        forText.horizontalAlignment = GridData.BEGINNING;
        // The 30 pixel width hint keeps the number fields narrow; no text limit is set, so the
        // range is enforced only by validateFields.
        forText.widthHint = 30;
        fIndentSize.setLayoutData( forText );

        GridData forTab = new GridData();
        forTab.grabExcessHorizontalSpace = false;
        forTab.horizontalAlignment = GridData.BEGINNING;
        forTab.widthHint = 30;
        fTabSize.setLayoutData( forTab );

        /*
         * Braces group.
         */


        Group bracesGroup = new Group( editor, SWT.NONE );
        bracesGroup.setText( Messages.getString( "EditorPreferencePage.BracesTitle" ) ); //$NON-NLS-1$
        bracesGroup.setLayoutData( new GridData( SWT.FILL,
                                                 SWT.TOP,
                                                 false,
                                                 false ) );
        bracesGroup.setLayout( new GridLayout( 1, false ) );
        fBraceIndent = new Button( bracesGroup, SWT.CHECK );
        fBraceIndent.setText( Messages.getString( "EditorPreferencePage.AutoIndentBraces" ) ); //$NON-NLS-1$

        fBalance = new Button( bracesGroup, SWT.CHECK );
        fBalance.setText( Messages.getString( "EditorPreferencePage.BraceIndent" ) ); //$NON-NLS-1$

        fHighlight = new Button( bracesGroup, SWT.CHECK );
        fHighlight.setText( Messages.getString( "EditorPreferencePage.Highlight" ) ); //$NON-NLS-1$

       
        /*
         * Code Assist group
         */
        fCodeHints = new CodeAssistActivationWidget( this );
        // The code hint widget builds its own controls inside editor and is given this page;
        // validateFields asks it whether its values are valid.
        fCodeHints.addToParent( editor );

        /*
         * Code Folding
         */
        fFolding = new Button( editor, SWT.CHECK );
        fFolding.setText( Messages.getString( "EditorPreferencePage.CodeFolding" ) ); //$NON-NLS-1$

        GridData forAdjust = new GridData();
        forAdjust.horizontalAlignment = GridData.BEGINNING;
        forAdjust.horizontalSpan = 3;

        fFolding.setLayoutData( new GridData( SWT.LEFT,
                                              SWT.TOP,
                                              false,
                                              false ) );

        // create link to the General Text Editor preference page
        String linkText = new StringBuffer( "<A>" ) //$NON-NLS-1$
                .append( Messages.getString( "EditorPreferencePage.GeneralTextEditorLink" ) ) //$NON-NLS-1$
                .append( "</A>" ) //$NON-NLS-1$
                .toString();
        // The link opens the General Text Editor page inside the same preference dialog;
        // getContainer is cast to IWorkbenchPreferenceContainer, so this page must be shown in a
        // workbench preference dialog.
        PreferenceLinkArea link = new PreferenceLinkArea( parent,
                                                          SWT.NONE,
                                                          "org.eclipse.ui.preferencePages.GeneralTextEditor",
                                                          linkText,
                                                          (IWorkbenchPreferenceContainer) getContainer(),
                                                          null );
        // Grabbing excess vertical space pushes the link to the bottom of the page, with a 10
        // pixel gap above it.
        GridData gd = new GridData( SWT.BEGINNING, SWT.BOTTOM, false, true );
        gd.verticalIndent = 10;
        link.getControl().setLayoutData( gd );

        // Order matters: the setText calls in initEditorFields fire the modify listeners, and
        // validateFields ignores them until initializing is cleared on the next line, so checking
        // starts from the loaded values.
        initEditorFields();
        initializing = false;

        // Every control was added to parent directly, so this extra composite is empty.
        return new Composite( parent, SWT.NONE );
    }

    /**
     * Checks tab size, then indent size only while its field is enabled, then the code hint
     * values, stopping at the first failure with an error message and setValid(false); success
     * clears the message and marks the page valid. Example: spaces selected with indent size 40
     * fails the 0..32 range, while the same 40 with tabs selected passes because the disabled
     * field is skipped.
     */
    void validateFields()
    {
        if( this.initializing )
            return;

        // Empty or non-numeric text in either size field raises NumberFormatException, handled by
        // the catch below.
        try
        {
            // Tab size must lie in 1..32, so 0 fails here even though 0 is accepted for the indent
            // size.
            int tabSize = Integer.parseInt( fTabSize.getText() );
            if( Math.round( tabSize ) != tabSize )
            {
                setErrorMessage( Messages.getString( "EditorPreferencePage.TabSizeError" ) //$NON-NLS-1$
                );
                setValid( false );
                return;
            }
            else if( tabSize < 1 || tabSize > 32 )
            {
                setErrorMessage( Messages.getString( "EditorPreferencePage.TabSizeError" ) //$NON-NLS-1$
                );
                setValid( false );
                return;
            }

            if( this.fIndentSize.getEnabled() )
            {
                // Indent size accepts 0..32 and is parsed only while spaces are chosen.
                int indentSize = Integer.parseInt( fIndentSize.getText() );
                if( Math.round( indentSize ) != indentSize )
                {
                    setErrorMessage( Messages.getString( "EditorPreferencePage.IndentSizeError" ) //$NON-NLS-1$
                    );
                    setValid( false );
                    return;
                }
                else if( indentSize < 0 || indentSize > 32 )
                {
                    setErrorMessage( Messages.getString( "EditorPreferencePage.IndentSizeError" ) //$NON-NLS-1$
                    );
                    setValid( false );
                    return;
                }
            }
            // The code hint values are checked last, only after both sizes have passed.
            if( !this.fCodeHints.valuesAreValid() )
            {
                setErrorMessage( Messages.getString( "CodeAssistActivationWidget.Error" ) //$NON-NLS-1$
                );
                setValid( false );
                return;
            }
        }
        catch( NumberFormatException e )
        {
            setErrorMessage( Messages.getString( "EditorPreferencePage.IndentSizeError" ) //$NON-NLS-1$
            );
            setValid( false );
            return;
        }

        // Reached only when every check passed.
        setErrorMessage( null );
        setValid( true );
    }

    @Override
    protected void performDefaults()
    {

        // Get the default preferences and set them for each of the controls; the stores keep
        // their values until performOk.
        resetEditorPreferences();
    }

    /**
     * Reset the controls to the default values of the preferences.
     */
    private void resetEditorPreferences()
    {

        // Reads getDefaultInt and getDefaultBoolean, so stored values stay as they are until
        // performOk writes the control state. Each setText here runs validateFields because
        // initializing is already false; fTabSize is set last, after the radios and the enabled
        // state, so the final check sees the full default state.
        Preferences store = FlexProjectCore.getDefault()
                .getPluginPreferences();
        fIndentSize.setText( String.valueOf( store.getDefaultInt( "indentSize" ) ) ); //$NON-NLS-1$
        int indentType = store.getDefaultInt( "indentType" ); //$NON-NLS-1$
        // A default indent type of 2 selects spaces and any other value selects tabs, the same
        // rule that initEditorFields applies.
        fUseSpaces.setSelection( indentType == 2 );
        fUseTabs.setSelection( indentType != 2 );
        fIndentSize.setEnabled( indentType == 2 );
        fTabSize.setText( String.valueOf( store.getDefaultInt( "tabSize" ) ) ); //$NON-NLS-1$

        IPreferenceStore editorStore = CommonPlugin.getDefault()
                .getPreferenceStore();
        fBraceIndent.setSelection( editorStore.getDefaultBoolean( "autoInsert" ) ); //$NON-NLS-1$
        fBalance.setSelection( editorStore.getDefaultBoolean( "outdentCloseBrace" ) ); //$NON-NLS-1$
        fHighlight.setSelection( editorStore.getDefaultBoolean( "highlightBraces" ) ); //$NON-NLS-1$
        fFolding.setSelection( editorStore.getDefaultBoolean( "foldingMode" ) ); //$NON-NLS-1$
        // This key is reset in the store at once, since the page has no control for it.
        editorStore.setToDefault( "prefDialogNoProject" ); //$NON-NLS-1$

        // The code hint widget resets its own controls to their defaults.
        fCodeHints.resetData();

    }

    /**
     * Restore the preference settings associated with the controls.
     */
    private void initEditorFields()
    {
        // Reads the current values from the same two stores that performOk writes; it runs while
        // initializing is still true, so its setText calls do not validate.
        Preferences store = FlexProjectCore.getDefault()
                .getPluginPreferences();

        fIndentSize.setText( String.valueOf( store.getInt( "indentSize" ) ) ); //$NON-NLS-1$

        int indentType = store.getInt( "indentType" ); //$NON-NLS-1$

        // 2 means indent with spaces, anything else indent with tabs
        if( indentType == 2 )
        {
            fUseSpaces.setSelection( true );
            fUseTabs.setSelection( false );
        }
        else
        {
            fUseTabs.setSelection( true );
            fUseSpaces.setSelection( false );
        }
        // The indent size field is editable only with spaces, matching the listener on fUseSpaces.
        fIndentSize.setEnabled( indentType == 2 );

        fTabSize.setText( String.valueOf( store.getInt( "tabSize" ) ) ); //$NON-NLS-1$


        IPreferenceStore editorStore = CommonPlugin.getDefault()
                .getPreferenceStore();
        fBraceIndent.setSelection( editorStore.getBoolean( "autoInsert" ) ); //$NON-NLS-1$
        fBalance.setSelection( editorStore.getBoolean( "outdentCloseBrace" ) ); //$NON-NLS-1$
        fHighlight.setSelection( editorStore.getBoolean( "highlightBraces" ) ); //$NON-NLS-1$
        fFolding.setSelection( editorStore.getBoolean( "foldingMode" ) ); //$NON-NLS-1$

        // The code hint widget fills its own controls from their stored values.
        fCodeHints.loadData();
    }

    public boolean performOk()
    {
        Preferences store = FlexProjectCore.getDefault()
                .getPluginPreferences();
        // Integer.parseInt throws on empty or non-numeric text. The dialog normally calls
        // performOk only when the page is valid, but a disabled indent size field is not
        // validated, so invalid text there keeps the stored indent size.
        try
        {
            store.setValue( "indentSize", //$NON-NLS-1$
                            Integer.parseInt( fIndentSize.getText() ) );
        }
        catch( NumberFormatException e )
        {
            // keep the stored indent size
        }
        // Spaces are stored as 2 and tabs as 1; initEditorFields treats every value other than 2
        // as tabs.
        int type = fUseSpaces.getSelection()
            ? 2
            : 1;
        store.setValue( "indentType", type ); //$NON-NLS-1$

        // There is no catch here: the tab size field is checked on every validation, so a valid
        // page holds an integer in it.
        store.setValue( "tabSize", //$NON-NLS-1$
                        Integer.parseInt( fTabSize.getText() ) );

        // Saves the FlexProjectCore preferences once the three indentation values are set; the
        // CommonPlugin values below are set after this call.
        FlexProjectCore.getDefault().savePluginPreferences();

        IPreferenceStore editorStore = CommonPlugin.getDefault()
                .getPreferenceStore();
        editorStore.setValue( "autoInsert", //$NON-NLS-1$
                              fBraceIndent.getSelection() );
        editorStore.setValue( "outdentCloseBrace", //$NON-NLS-1$
                              fBalance.getSelection() );
        editorStore.setValue( "highlightBraces", //$NON-NLS-1$
                              fHighlight.getSelection() );
        editorStore.setValue( "foldingMode", //$NON-NLS-1$
                              fFolding.getSelection() );

        // The code hint widget stores its own settings.
        fCodeHints.saveData();

        // Returning true lets the dialog go ahead and close.
        return true;
    }

    /**
     * No setup is needed here; all controls and state are created in createContents.
     */
    public void init( IWorkbench workbench )
    {
    }

    /**
     * Creates an empty, zero-sized label spanning the given number of columns.
     */
    protected Label createEmptySpace( Composite parent, int hSpan )
    {
        // Zero width and height hints let the label take up its grid cells without adding any
        // size, so it only moves the layout on to the next row.
        Label label = new Label( parent, SWT.LEFT );
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = hSpan;
        gd.horizontalIndent = 0;
        gd.widthHint = 0;
        gd.heightHint = 0;
        label.setLayoutData( gd );

        return label;
    }

}
