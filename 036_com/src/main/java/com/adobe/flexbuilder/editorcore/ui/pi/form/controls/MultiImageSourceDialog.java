/*
 * A modal dialog for editing a list of labelled image source paths, one row per item with a text
 * field and a browse button, plus an optional "embed all" checkbox. The constructor sets up the
 * embed status of the passed data, and createCustomArea copies that data into a working copy and
 * builds the rows. A row's text reaches the working copy when its field loses focus, when Enter is
 * pressed, or through the browse callback handleSourceBrowseResult; a rejected update rolls the
 * working copy back to a snapshot. OK copies every field's raw text, then closes only if the
 * working copy reports itself valid. The shared index currentSelectionIdex links the row picked by
 * a button or field to the item that gets updated.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Implements ISourceDataControl so that SourceDataHelper can call back into the dialog: the dialog
 * passes itself to browseForSourceFile and handleFileSelection.
 */
public class MultiImageSourceDialog extends MessageDialog implements ISourceDataControl
{

    public static final String ASSETLOCATIONDIALOGTITLE = CommonMessages.getString("MultiImageSource.MultiBitmapDialog.Title"); //$NON-NLS-1$

    public static final String ASSETLOCATIONDIALOGMESSAGE = CommonMessages.getString( "MultiImageSource.MultiBitmapDialog.Message" ); //$NON-NLS-1$

    /**
     * Input data given to the constructor. It supplies the row labels and initial values; user
     * edits are applied to currentData, not here.
     */
    MultiImageSourceData passedData;

    /**
     * Working copy of passedData, created and filled in createCustomArea. It stays null until the
     * dialog area is built, so getModifiedData returns null before then.
     */
    MultiImageSourceData currentData;

    /**
     * Parallel to buttons: index i in both lists is the same row and the same item index in
     * currentData.
     */
    private ArrayList<Text> textFields = new ArrayList<Text>();

    private ArrayList<Button> buttons = new ArrayList<Button>();

    private SourceDataHelper.ExtensionType componentType;

    private IActionScriptProject myProject;

    /**
     * Row most recently chosen by a browse-button click or by text-field focus, Enter or mouse
     * input; -1 when no row matched. updateCurrentData and getCurrnetSelectedTextFiled act on this
     * row.
     */
    private int currentSelectionIdex = -1;

    private Button embedCheckBoxButton;

    private Label embedLabel;

    private boolean showEmbedCheckBox;

    /**
     * -1 lets the user choose the embed status. Any other value fixes it: 1 means embed, and every
     * other value is treated as no embed.
     */
    private int embedFixedValue = -1;

    /**
     * Created by this class, because the super constructor is given only the Cancel label.
     */
    Button okButton;

    public MultiImageSourceDialog( Shell parentShell,
            MultiImageSourceData passedData,
            SourceDataHelper.ExtensionType componentType,
            IActionScriptProject myProject,
            boolean showEmbedCheckBox,
            int embedFixedValue )
    {
        // Only the Cancel label is passed and the default button index is -1, so MessageDialog
        // builds just Cancel; OK is added in createButtonsForButtonBar.
        super( parentShell,
               ASSETLOCATIONDIALOGTITLE,
               null,
               ASSETLOCATIONDIALOGMESSAGE,
               MessageDialog.NONE,
               new String [] {
                IDialogConstants.CANCEL_LABEL
               },
               -1 );

        this.componentType = componentType;
        this.myProject = myProject;
        this.showEmbedCheckBox = showEmbedCheckBox;
        this.embedFixedValue = embedFixedValue;

        // if the entry is new, initialize everything required such as embed status, class type etc.
        validateMultiSourceEmbedStatus( passedData );

        // Stored after the embed-status setup above, so createCustomArea copies the adjusted data.
        this.passedData = passedData;
    }

    @Override
    protected void configureShell( Shell newShell )
    {
        super.configureShell( newShell );
    }

    public MultiImageSourceData getModifiedData()
    {
        return currentData;
    }

    /**
     * The boolean result is ignored by the constructor; the call runs only for its effect on the
     * data.
     */
    private boolean validateMultiSourceEmbedStatus( MultiImageSourceData data ){
        return data.validateMultiSourceEmbedStatus(embedFixedValue);
    }

    protected Control createCustomArea( Composite parent )
    {
        // The working copy object is reused if it exists, but createCopy refills it from
        // passedData each time the area is built, which discards earlier edits.
        if (currentData == null)
        {
            currentData = new MultiImageSourceData();
        }
        // initialize the current data to passed. create a local copy.
        currentData.createCopy( passedData );

        Composite dialogComposite = new Composite( parent, SWT.FILL );

        // Three columns match the three controls addSourceEntry adds per row: label, text field,
        // browse button.
        GridLayout gridLayout = new GridLayout( 3, false );
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginTop = 5;

        GridData gd = new GridData();
        gd.widthHint = 500;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;

        dialogComposite.setLayout( gridLayout );
        dialogComposite.setLayoutData( gd );

        // The label list decides the number of rows, and row i takes its value from item i. An
        // empty or null list gives a dialog with no rows.
        ArrayList<String>  labels = passedData.getItemLabels();

        int index = 0;
        if (labels != null && labels.size() != 0)
        {
            for ( String label : labels )
            {
                addSourceEntry( dialogComposite,
                                label,
                                passedData.getItemSourceValue( index ) );
                index++;
            }
        }

        // The separator and checkbox go into parent, not dialogComposite, so they sit below the
        // grid of rows.
        createSeparator( parent );

        if ( showEmbedCheckBox )
        {
            createEmbedCheckBox( parent );
        }
        else
        {
            // With no checkbox, representFixedEmbedValue only stores the fixed value in
            // currentDecision.
            representFixedEmbedValue();
        }


        // Must run after the rows and checkbox exist, because the listener setup walks the text
        // field and button lists and reads embedCheckBoxButton.
        addListeners();

        return dialogComposite;
    }

    @Override
    protected Control createButtonBar( Composite parent )
    {
        return super.createButtonBar( parent );
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // Two columns hold the OK and Cancel buttons in one row, aligned to the end of the bar.
        GridLayout gridLayout = new GridLayout( 2, false );
        gridLayout.horizontalSpacing = 0;

        GridData gd = new GridData();

        gd.horizontalAlignment = SWT.END;

        parent.setLayout( gridLayout );
        parent.setLayoutData( gd );
        
        // On Mac the cancel button comes before the OK button, elsewhere after it.
        boolean isMac = "macosx".equals(Platform.getOS());
        // On macOS the super call adds Cancel first, then OK follows; on other platforms OK is
        // created first and Cancel after it.
        if(isMac){
            super.createButtonsForButtonBar( parent );
        }
        
        okButton = new Button(parent, SWT.PUSH);
        // Spaces on both sides widen the button around the standard OK label.
        okButton.setText( "       " + IDialogConstants.OK_LABEL + "       " ); //$NON-NLS-1$ //$NON-NLS-2$
        okButton.setSize(200, okButton.getBounds().width);
        if(!isMac){
            super.createButtonsForButtonBar( parent );
        }
        // the cancel button is the first (index 0) button of the message dialog
        addOkCancelButtonListeners( okButton,
                                    getButton( 0 ) );

    }

    private void addOkCancelButtonListeners( Button okButton,
            Button cancelButton )
    {
        addOkCancelButton_Listener( okButton );
        addOkCancelButton_Listener( cancelButton );
    }

    /**
     * Skips a missing button, since getButton can give null when no button is registered at that
     * index.
     */
    private void addOkCancelButton_Listener( Button currentButton )
    {

        if ( currentButton == null )
        {
            return;
        }

        currentButton.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent e )
            {
                handleOkCancelPress( (Button) e.getSource() );
            }

        } );
    }


    /**
     * Tells the buttons apart by their text. A disposed or null source, or a button labelled
     * Cancel, cancels. Any other button takes the OK path: copy every field, sync the checkbox,
     * and close only if the data is valid. Otherwise the dialog stays open with no message.
     */
    private void handleOkCancelPress( Button sourceButton )
    {

        if ( sourceButton == null || sourceButton.isDisposed() == true )
        {
            cancelPressed();
        }
        else
        {
            if ( sourceButton.getText()
                    .equals( IDialogConstants.CANCEL_LABEL ) )
            {
                cancelPressed();
            }
            else
            {
                // Picks up text typed into a field that was never committed by focus loss or
                // Enter.
                updateAllTextFieldDataWithoutValidation();

                updateEmbedCheckBox();

                // Close only if all the entered data is valid.
                if ( currentData.isCurrentDataValid() )
                {
                    okPressed();
                }
                // else, do nothing.
            }
        }
    }


    /**
     * Builds the checkbox and its label in a small two-column composite below the rows. It also
     * sets the initial checked state from the data and the fixed embed value.
     */
    private void createEmbedCheckBox( Composite parent )
    {
        Composite embedComposite = new Composite( parent, SWT.FILL );
        GridLayout gridLayout = new GridLayout(2, false);

        // Keep the spacing small so the label sits next to the checkbox.
        boolean isMac = "macosx".equals(Platform.getOS());
        if(isMac){
            gridLayout.horizontalSpacing = 0;
        }else{
            gridLayout.horizontalSpacing = 3;
        }
        
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.LEFT;

        embedComposite.setLayout( gridLayout );
        embedComposite.setLayoutData( gd );

        embedCheckBoxButton = new Button( embedComposite, SWT.CHECK );
        embedLabel = FormControlBuilder.createLeftLabel( embedComposite,
                                    CommonMessages.getString( "MultiImageSouce.AllEmbedLabel" ), //$NON-NLS-1$
                                    1 );

        // Defaults to checked. The data's embed status replaces this only when there is at least
        // one source value, so an empty list stays checked.
        embedCheckBoxButton.setSelection( true );

        if ( currentData != null && currentData.getItemSourceValues() != null &&
             currentData.getItemSourceValues().size() != 0 )
        {
            embedCheckBoxButton.setSelection( currentData.isEmbed() );
        }

        // A fixed embed value, if set, overrides the selection chosen above and disables the
        // checkbox.
        representFixedEmbedValue();
    }

    /**
     * With a checkbox present and a fixed value, forces the selection and disables the control;
     * with value -1 the checkbox is left alone. Without a checkbox, the fixed value is recorded as
     * currentDecision instead.
     */
    private void representFixedEmbedValue()
    {
        if ( embedCheckBoxButton != null )
        {
            if ( embedFixedValue != -1 )
            {
                // accepted values are '0' and '1';
                setEmbedSelection( embedFixedValue == 1 ? true : false );
                disableEmbedCheckBox();
            }
        }
        else
        {
            // When embedFixedValue is -1 this stores false.
            currentDecision = (embedFixedValue == 1);
        }
    }


    private void createSeparator( Composite parent )
    {

        FormControlBuilder.createHorizonalSeperator( parent, 1, 5 );
        FormControlBuilder.createVSpacer( parent, 1, 5 );
    }

    /**
     * Adds one three-cell row. The text field and the button are added to their lists at the same
     * position, which keeps the two lists aligned.
     */
    private void addSourceEntry( Composite parent,
            String label,
            String sourcePath )
    {

        FormControlBuilder.createLabel( parent, label, 1 );

        Text currentTextField = FormControlBuilder.createTextField( parent, 1 );

        currentTextField.setText( sourcePath );

        textFields.add( currentTextField );

        Button currentButton = new Button( parent, SWT.NONE );

        currentButton.setText( CommonMessages.getString( "MultiImageSource.MultiBitmapDialog.Browse" ) ); //$NON-NLS-1$

        currentButton.setFont( parent.getFont() );

        buttons.add( currentButton );

    }

    /**
     * Rewrites the fields from the working copy after a rollback or an embed change. Values beyond
     * the number of fields are skipped, and fields with no matching value keep their text.
     */
    private void updateSourcePathEntriesForCurrentData()
    {
        if ( currentData != null )
        {
            ArrayList<String> sourcePaths = currentData.getItemSourceValues();

            if ( sourcePaths != null )
            {
                int index = 0;
                for ( String currentPath : sourcePaths )
                {
                    if ( textFields.size() > index )
                    {
                        textFields.get( index ).setText( currentPath );
                    }
                    index++;
                }
            }
        }
    }

    private void addListeners()
    {
        addBrowseButtonListeners();
        addTextFieldListeners();

        if ( showEmbedCheckBox )
        {
            addEmbedCheckBoxListener();
        }
    }

    private void addTextFieldListeners()
    {
        if ( textFields == null || textFields.size() == 0 )
        {
            return;
        }

        for ( Text currentTextField : textFields )
        {
            addTextFieldKeyInputListener( currentTextField );
            addTextFieldFocusListener( currentTextField );
            addTextFiledMouseListener( currentTextField );
            addTextFieldModifyListener( currentTextField );
        }
    }


    /**
     * Set once a field's change has been committed and cleared on each focus gain. After Enter
     * commits, the following focus loss on the same field does not commit a second time.
     */
    boolean textFieldDataHandled = false;

    /**
     * True after the first mouse-up in a field, so later clicks place the caret instead of
     * selecting all. Cleared when focus is lost.
     */
    private boolean fIsTextFieldSelected;

    /**
     * Field text captured at focus gain, used to tell whether the text changed. After focus loss
     * it is set to the text form of Integer.MIN_VALUE.
     */
    private String fIsFocusInValue;

    private void addTextFieldKeyInputListener( final Text currentTextField )
    {

        currentTextField.addKeyListener( new KeyListener()
        {

            public void keyReleased( KeyEvent e )
            {
                // do nothing on keyreleased.
            }

            public void keyPressed( KeyEvent e )
            {
                // Enter commits only if this focus session has not already committed.
                if ( textFieldDataHandled == false &&
                     ( e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR ) )
                {
                    handleTextFieldChange( currentTextField );
                }
                else if ( e.character == 1 )
                { // CTRL-A for mac and win
                    currentTextField.selectAll();
                }
            }
        } );

    }

    private void addTextFieldFocusListener( final Text currentTextField )
    {
        currentTextField.addFocusListener( new FocusListener()
        {

            // The selection flag is cleared, the edit is committed, and only then is the focus-in
            // value reset, because handleTextFieldChange compares against the old value.
            public void focusLost( FocusEvent e )
            {
                fIsTextFieldSelected = false;
                handleTextFieldChange( currentTextField );
                fIsFocusInValue = String.valueOf( Integer.MIN_VALUE );
            }

            // Records the starting text, selects it all, and re-arms committing for this focus
            // session.
            public void focusGained( FocusEvent e )
            {
                fIsFocusInValue = currentTextField.getText();
                currentTextField.selectAll();
                textFieldDataHandled = false;
            }
        } );
    }

    private void addTextFiledMouseListener( final Text currentTextField )
    {
        currentTextField.addMouseListener( new MouseAdapter()
        {

            // Only the first click after focus selects all, and it also makes this field's row the
            // current row.
            public void mouseUp( MouseEvent e )
            {
                if ( fIsTextFieldSelected == false )
                {
                    calculateCurrentActiveTextFieldIndex( e.getSource() );
                    currentTextField.selectAll();
                    fIsTextFieldSelected = true;
                }
            }

        } );
    }

    private void addTextFieldModifyListener( final Text currentTextField )
    {
        currentTextField.addModifyListener( new ModifyListener()
        {

            public void modifyText( ModifyEvent e )
            {
                // The data is not updated on textField modification,
                // only on change events.
            }
        } );
    }

    /**
     * Commits a field's text only when it differs from the text at focus gain. For example, focus
     * is gained on "a.png", the user types "b.png" and presses Enter: the value changed, the
     * handled flag is set, and the data is updated. The focus loss that follows finds the flag set
     * and does nothing. If no focus-in value was ever recorded, the text counts as changed.
     */
    private void handleTextFieldChange( Text currentTextField )
    {

        calculateCurrentActiveTextFieldIndex( currentTextField );

        boolean valueChanged = true;

        if ( fIsFocusInValue != null )
            valueChanged = !( fIsFocusInValue.equals( currentTextField.getText() ) );

        if ( textFieldDataHandled == false && valueChanged )
        {

            textFieldDataHandled = true;

            currentTextField.setFocus();

            updateCurrentData( currentTextField.getText(), false );
        }
    }

    /**
     * Returns true when the value is unchanged or was accepted, and false when it was rejected. On
     * rejection the whole working copy is replaced by a snapshot taken beforehand, and every field
     * is refreshed from it. On success the checkbox is synced with the data's embed status.
     */
    protected boolean updateCurrentData( String processedPath,
            boolean changeAllValuestoReflectNewEmbedStatus )
    {
        boolean updated = true;

        if ( !currentData.getItemSourceValue( currentSelectionIdex )
                .equals( processedPath ) )
        {

            // Snapshot of the whole working copy, so a failed set can be undone completely.
            MultiImageSourceData dataBeforeChange = new MultiImageSourceData();

            if ( currentData != null )
            {
                dataBeforeChange.createCopy( currentData );
            }

            if ( !currentData.setItemSourceValueAt( currentSelectionIdex,
                                                    processedPath,
                                                    changeAllValuestoReflectNewEmbedStatus,
                                                    embedFixedValue ) )
            {
                // Setting the value failed. Undoing
                currentData = dataBeforeChange;
                updateSourcePathEntriesForCurrentData();
                updated = false;
            }
            else
            {
                updateEmbedCheckBox();
            }
        }

        return updated;
    }

    /**
     * Copies each field's text into the item at the same index with no checks.
     */
    protected void updateAllTextFieldDataWithoutValidation()
    {
        int index = 0;
        for ( Text currentText : textFields )
        {
            currentData.setItemSourceValueAtWithoutAnyValidation( index,
                                                                  currentText.getText() );
            index++;
        }

        // Runs after all values are in place, so the embed status is worked out from the full set.
        currentData.initEmbedStatus();
    }

    /**
     * No effect when the checkbox is not shown.
     */
    private void updateEmbedCheckBox()
    {
        if ( embedCheckBoxButton != null )
        {
            embedCheckBoxButton.setSelection( currentData.isEmbed() );
        }
    }

    private void addEmbedCheckBoxListener()
    {
        if ( embedCheckBoxButton != null )
        {

            embedCheckBoxButton.addSelectionListener( new SelectionAdapter()
            {

                public void widgetSelected( SelectionEvent e )
                {
                    handleEmbedClick();
                }

            } );
        }
    }

    /**
     * Commits all field text first, so the embed change applies to the latest values. If
     * changeEmbedStatus reports a change, the fields are rewritten. The checkbox is then set from
     * the data, so a refused change puts the checkbox back.
     */
    private void handleEmbedClick()
    {
        if ( embedCheckBoxButton != null )
        {

            // Update the data entered so far.
            updateAllTextFieldDataWithoutValidation();

            // Apply the embed status to all the entries.
            if ( currentData.changeEmbedStatus( embedCheckBoxButton.getSelection(),
                                                true ) )
            {
                // reset String values.
                updateSourcePathEntriesForCurrentData();
            }

            // update state of the embed button.
            embedCheckBoxButton.setSelection( currentData.isEmbed() );
        }
    }

    private void addBrowseButtonListeners()
    {
        if ( buttons == null || buttons.size() == 0 )
        {
            return;
        }

        for ( Button currentButton : buttons )
        {
            addBrowseButton_Listener( currentButton );
        }

    }

    private void addBrowseButton_Listener( final Button currentButton )
    {
        currentButton.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent e )
            {
                handleButtonClick( e.getSource() );
            }

        } );

    }


    /**
     * The button's index becomes the current row before the browse starts, because the result is
     * written to that row in handleSourceBrowseResult.
     */
    private void handleButtonClick( Object source )
    {

        calculateCurrentClickedButtonIndex( source );

        SourceDataHelper.browseForSourceFile( componentType,
                                              myProject,
                                              getPathToOpen(),
                                              getSourceDataControl() );

    }

    private String lastSelectedPath = null;

    boolean currentDecision;

    /**
     * Before any file has been picked this is the current row's text, or "" when no row is
     * selected. After a pick it is the folder of that file, for any row.
     */
    private String getPathToOpen()
    {

        if ( lastSelectedPath == null )
        {
            return getCurrnetSelectedTextFiledString();
        }
        return lastSelectedPath;
    }

    /**
     * indexOf gives -1 for a source that is not one of the browse buttons.
     */
    private void calculateCurrentClickedButtonIndex( Object source )
    {
        if ( source != null )
        {
            currentSelectionIdex = buttons.indexOf( source );
        }
        else
        {
            currentSelectionIdex = -1;
        }
    }

    private void calculateCurrentActiveTextFieldIndex( Object source )
    {
        if ( source != null )
        {
            currentSelectionIdex = textFields.indexOf( source );
        }
        else
        {
            currentSelectionIdex = -1;
        }
    }

    /**
     * Returns null when no row is selected.
     */
    private Text getCurrnetSelectedTextFiled()
    {
        if ( currentSelectionIdex != -1 )
        {
            return textFields.get( currentSelectionIdex );
        }
        return null;
    }

    private String getCurrnetSelectedTextFiledString()
    {

        Text selectedTextField = getCurrnetSelectedTextFiled();

        if ( selectedTextField != null )
        {
            return selectedTextField.getText();
        }
        return ""; //$NON-NLS-1$
    }

    public int open()
    {
        return super.open();
    }

    public void setEmbedControlsEnabled( boolean enable )
    {
        // Not supported; the "All" embed checkbox is left unchanged.
    }

    /**
     * Depends on createEmbedCheckBox having run whenever showEmbedCheckBox is true, since both
     * controls are used without null checks.
     */
    public void disableEmbedCheckBox()
    {
        // disable the "All" embed checkbox if and only if it is shown.
        if ( showEmbedCheckBox )
        {
            embedCheckBoxButton.setEnabled( false );
            embedLabel.setEnabled( false );
        }
    }

    public void enableEmbedCheckBox()
    {
        // enable the "All" embed checkbox if and only if it is shown.
        if ( showEmbedCheckBox )
        {
            embedCheckBoxButton.setEnabled( true );
            embedLabel.setEnabled( true );
        }
    }

    /**
     * currentDecision is always recorded, even without a checkbox. The checkbox is only written
     * when its state differs.
     */
    public void setEmbedSelection( boolean selection )
    {

        currentDecision = selection;

        if ( embedCheckBoxButton != null )
        {
            boolean currentSelection = embedCheckBoxButton.getSelection();

            // update if there is a change in value
            if ( currentSelection != selection )
            {
                // Inside this branch the values differ, so the checkbox takes the new value.
                currentSelection = selection;
                embedCheckBoxButton.setSelection( currentSelection );
            }
        }
    }

    public boolean getCurrentEmbedDecision()
    {
        return currentDecision;
    }

    /**
     * Reads the checkbox when it exists, and otherwise the working copy's embed status.
     */
    public boolean getEmbedSelection()
    {
        if ( embedCheckBoxButton != null )
        {
            return embedCheckBoxButton.getSelection();
        }
        else
        {
            return currentData.isEmbed();
        }
    }

    /**
     * Stores the picked file's folder for the next browse. For example, "/proj/assets/a.png"
     * becomes "/proj/assets" in OS form, while a single-segment path such as "a.png" is kept as it
     * is. The file is then passed through SourceDataHelper and written into the row chosen by the
     * last browse click.
     */
    public void handleSourceBrowseResult( String selectedFilePathString )
    {

        // Remember the folder of the selected file for the next browse.
        IPath tempPath = new Path( selectedFilePathString );

        if ( !tempPath.isEmpty() && tempPath.segmentCount() > 1 )
        {
            tempPath = tempPath.removeLastSegments( 1 );
            lastSelectedPath = tempPath.toOSString();
        }
        else
        {
            lastSelectedPath = selectedFilePathString;
        }

        if ( selectedFilePathString != null )
        { // we have some file selected.

            Text currentTextField = getCurrnetSelectedTextFiled();

            if ( currentTextField != null )
            {

                boolean isCurrentSelectionFXG = SourceDataHelper.isSourceFXG( currentData.isClassExpected(),
                                                                              selectedFilePathString );

                boolean embeddingOptional = true; 
                boolean newEmbedValue = currentData.isEmbed();

                // A fixed embed value makes embedding non-optional and overrides the data's
                // current embed status.
                if ( embedFixedValue != -1 )
                {
                    // The embed value is fixed, so it is not optional.
                    embeddingOptional = false;
                    newEmbedValue = (embedFixedValue == 1);
                }

                String processedPath = SourceDataHelper.handleFileSelection( myProject,
                                                                             this,
                                                                             selectedFilePathString,
                                                                             isCurrentSelectionFXG,
                                                                             embeddingOptional,
                                                                             newEmbedValue,
                                                                             currentData.isClassExpected(),
                                                                             currentTextField.getText(),
                                                                             null );

                // The field shows the processed path, then the working copy is updated for the
                // same row. If the update is rejected, the rollback rewrites the field.
                currentTextField.setText( processedPath );

                updateCurrentData( processedPath, false );

                currentTextField.setFocus();
            }
        }
    }

    /**
     * Gives SourceDataHelper this dialog as the callback that receives the browse result.
     */
    private ISourceDataControl getSourceDataControl()
    {
        return this;
    }
}
