/*
 * Dialog that picks skin symbols from a SWF or SWC file for a skin property that may have
 * per-state sub-properties. open() builds the per-state rows, creates the widgets, restores the
 * saved combined/separate choice and then loads the current model values. When states exist, the
 * user either picks one symbol for the master property with the combo or one symbol per state in
 * the table; picking a file refills both choice lists and clears the table's symbols. okPressed
 * saves the radio choice and packs the absolute file path and the chosen symbols into a result
 * that open() returns.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.dialogs;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.FileChooser;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.IFileChangedListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.EnumCellEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MultiFlashSkins extends MultiSkinsDialog
{
    /**
     * Filled only by okPressed; open() returns it only when the dialog closes with OK.
     */
    private MultiFlashSkinsResult result;

    private ListElement[] listData;
    /**
     * Decides which widgets exist: rdoCombined, rdoSeparate and table are created only when this
     * is true, so every use of them is guarded by it.
     */
    private boolean multipleStatesExist;

    private FileChooser fileChooser;
    private Button rdoCombined;
    private Button rdoSeparate;
    private Combo cboSymbol;
    private Table table;
    private EnumCellEditor cellEditor;

    private static final int RDO_INDENT = 24;
    
	public MultiFlashSkins( Shell parentShell, IPropertiesModel model )
    {
        super( parentShell, model );
    }
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText( SkinMessages.getString("SkinDialog.ChooseFlashMulti") );
	}

	/**
	 * The order matters: the table data and multipleStatesExist must be ready before create()
	 * builds the widgets, and initFromModel runs after restoreDefaults so that existing model
	 * values can override the saved radio choice.
	 */
	public MultiFlashSkinsResult open( Control positionReference, String masterProperty )
    {
	    this.property = masterProperty;
	    initTableData();
	    
	    create();
		restoreDefaults();
	    initFromModel();
	    updateOkButton();
	    
	    fileChooser.setFocus();
	    
        // Centres the dialog on the reference control's top-left corner; for a control at
        // (400,300) and a 500x200 shell, the shell goes to (150,200).
        if( positionReference != null )
        {
            Point pos = positionReference.toDisplay( 0, 0 );
            Point size = getShell().getSize();
            pos.x -= size.x / 2;
            pos.y -= size.y / 2;
            getShell().setLocation( pos );
        }

	    if( open() == Window.OK )
	    {
	        return result;
	    }
	    return null;
    }
	
	/**
	 * Leaves listData unset when the property has no state sub-properties; the state names are
	 * assumed to come in the same order and number as the state properties.
	 */
	private void initTableData()
	{
	    String[] states = getStateProperties( property );
	    multipleStatesExist = (states != null);
	    if( multipleStatesExist )
	    {
    	    listData = new ListElement[states.length];
    	    String[] uiNames = getStateNames( property );
            for (int i = 0; i < states.length; i++)
            {
                listData[i] = new ListElement();
                listData[i].stateName = uiNames[i];
            }
            return;
	    }
	}

    protected Object[] getTableData()
    {
        return listData;
    }
    
	public Control createDialogArea(Composite topContainer)
	{
	    Composite parent = new Composite(topContainer, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, true));

		Label lblFile = new Label( parent, SWT.NONE );
		lblFile.setText( SkinMessages.getString("SkinDialog.ChooseFile") );

		fileChooser = new FileChooser( parent );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		// Gives the file field a minimum width so that the path stays readable.
		gd.widthHint = 300; // don't let this field get too squished, need some room.
		fileChooser.setLayoutData( gd );
		fileChooser.setLayoutDataOnField( new GridData( GridData.FILL_HORIZONTAL ) );
		fileChooser.addFileChangedListener( swfSelectHandler );
		fileChooser.setDialogPreProcessor( new FileChooser.IDialogPreProcessor()
        {
            public void process(FileDialog dialog, String fileName)
            {
                dialog.setFilterExtensions( new String[] { "*.swf;*.swc" } );
                dialog.setFilterNames( new String[] { SkinMessages.getString("SkinDialog.fileFlash") } );
                if( fileName != null && fileName.length() > 0 )
            	{
                	dialog.setFileName( fileName );
            	}
            }
        } );
		
		FormControlBuilder.createVSpacer(parent, 1, 4);
		
		// Combined layout: the combined radio and tip row, the symbol combo indented under it,
		// then the separate radio and the indented per-state table.
		if( multipleStatesExist )
		{
    		Label lblRadios = new Label( parent, SWT.NONE );
            lblRadios.setText( SkinMessages.getString("SkinDialog.ChooseSymbols") );
            rdoCombined = new Button( parent, SWT.RADIO );
            rdoCombined.setText( SkinMessages.getString( "SkinDialog.rdoCombined" ) );
            rdoCombined.addSelectionListener( radioButtonHandler );
		    Composite learnHowArea = new Composite( parent, SWT.NONE );
		    gd = new GridData();
		    gd.horizontalIndent = RDO_INDENT;
		    learnHowArea.setLayoutData( gd );
		    learnHowArea.setLayout( FormControlBuilder.createInternalGridLayout( 2 ) );
		    Label lightBulb = new Label( learnHowArea, SWT.NONE );
		    lightBulb.setImage( FlexImageDatabase.get( "C_Tips_med.png" ) );
		    Link learnHowLink = new Link( learnHowArea, SWT.NONE );
		    learnHowLink.setText( SkinMessages.getString( "SkinDialog.LearnHow" ) );
		    learnHowLink.addSelectionListener( linkHandler );
		}
		else
		{
		    Label lblChooseSymbol = new Label( parent, SWT.NONE );
            lblChooseSymbol.setText( SkinMessages.getString("SkinDialog.ChooseSymbol") );
		}
		
        cboSymbol = new Combo( parent, SWT.READ_ONLY );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        if( multipleStatesExist )
        {
            gd.horizontalIndent = RDO_INDENT;
        }
        cboSymbol.setLayoutData( gd );
        cboSymbol.setVisibleItemCount( 25 );
        cboSymbol.addSelectionListener( new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateOkButton();
            }
            public void widgetDefaultSelected(SelectionEvent e)
            {
                updateOkButton();
            }
        } );
		
		if( multipleStatesExist )
		{
		    rdoSeparate = new Button( parent, SWT.RADIO );
		    rdoSeparate.setText( SkinMessages.getString( "SkinDialog.rdoSeparate" ) );
		    rdoSeparate.addSelectionListener( radioButtonHandler );
    		table = createTable( parent, SkinMessages.getString( "SkinDialog.colSymbol" ) );
    		((GridData)table.getLayoutData()).horizontalIndent = RDO_INDENT;
		}
		
		return parent;
	}
	
    /**
     * Loads the current master and per-state values; class references are converted to symbol
     * embeds where possible and otherwise kept as they are.
     */
    private void initFromModel()
    {
        IActionScriptProject project = model.getProject();
        IPath embeddor = EditorUtility.getActiveFilePath();

        String masterVal = model.getAttributeByName( property ).getStringValue();

        boolean hasStateVals = false;
        
        if( multipleStatesExist )
        {
    	    String[] states = getStateProperties( property );
    	    EmbedDirective[] stateValues = new EmbedDirective[states.length];
            for (int i = 0; i < states.length; i++)
            {
                String curVal = model.getAttributeByName( states[i] ).getStringValue();
                if( curVal != null )
                {
                    stateValues[i] = EmbedDirective.parse( curVal );
                    if( stateValues[i] != null )
                    {
                        hasStateVals = true;
                        // class reference: try to resolve it to a symbol
                        if( stateValues[i].getType() == EmbedDirective.TYPE_CLASSREF )
                        {
                            EmbedDirective asSymbol = stateValues[i].classRefToSymbol( project, embeddor );
                            if( asSymbol != null )
                            {
                                stateValues[i] = asSymbol;
                            }
                        }
                    }
                }
            }
            int commonType = EmbedDirective.findCommonType( stateValues );
            // all states use symbols
            if( commonType == 2 )
            {
                // Only when every state's symbol comes from the same file is that file preselected
                // and the table filled.
                String commonFileName = EmbedDirective.findCommonFileName( stateValues );
                if( commonFileName != null )
                {
                    fileChooser.setInitialValue( commonFileName );
                    // Runs before the symbols are filled, because fileChanged resets every row's
                    // symbol to an empty string.
                    swfSelectHandler.fileChanged( commonFileName );
                    for (int i = 0; i < states.length; i++)
                    {
                        if( stateValues[i] != null )
                        {
                            listData[i].symbol = stateValues[i].getSymbol();
                        }
                    }
                    // The column id "asset" matches the property that the cell modifier expects.
                    tableViewer.update( listData, new String[]{ "asset" } );
                }
            }
        }
        
        EmbedDirective curValue = EmbedDirective.parse( masterVal );
        if( curValue != null )
        {
            if( curValue.getType() == EmbedDirective.TYPE_CLASSREF )
            {
                EmbedDirective asSymbol = curValue.classRefToSymbol( project, embeddor );
                if( asSymbol != null )
                {
                    curValue = asSymbol;
                }
            }
            // Only a symbol embed, whether written directly or resolved from a class reference, is
            // shown in the file field and combo.
            if( curValue.getType() == EmbedDirective.TYPE_SYMBOL )
            {
                fileChooser.setInitialValue( curValue.getFileName() );
                swfSelectHandler.fileChanged( curValue.getFileName() );
                cboSymbol.setText( curValue.getSymbol() );
            }
        }
        
        if( multipleStatesExist )
        {
            // With a master value the combined mode is selected; with only state values the
            // separate mode is selected; with neither, the choice from restoreDefaults stays.
            if( hasStateVals || masterVal != null )
            {
                rdoCombined.setSelection( masterVal != null );
                rdoSeparate.setSelection( masterVal == null );
                radioButtonHandler.widgetSelected( null );
            }
        }
    }
    
	
	/**
	 * Converts the chooser's embed-style path to an absolute one, using the active project and the
	 * active file.
	 */
	private String getAbsoluteFileName()
	{
	    return PathUtility.embedToAbsolutePath( fileChooser.getValue(), EditorUtility.getActiveActionScriptOrFlexProject(), EditorUtility.getActiveFilePath() );
	}
	
	/**
	 * Also called directly with a null event, which is fine because the event is not read; it
	 * enables the combo only in combined mode and the table only in separate mode.
	 */
	private final SelectionListener radioButtonHandler = new SelectionListener()
	{
        public void widgetSelected(SelectionEvent e)
        {
            cboSymbol.setEnabled( rdoCombined.getSelection() );
            table.setEnabled( rdoSeparate.getSelection() );
            updateOkButton();
        }
        public void widgetDefaultSelected(SelectionEvent e)
        {
            widgetSelected( e );
        }
	};
	
	/**
	 * Rebuilds the symbol choices from the chosen file's skin items, sorted alphabetically; a
	 * blank path, an unreadable file or a file with no skins gives an empty list.
	 */
	private final IFileChangedListener swfSelectHandler = new IFileChangedListener()
	{
        public void fileChanged(String filePath)
        {
            String[] symbolNames;
            if( filePath.trim().length() == 0 )
            {
                symbolNames = new String[0];
            }
            else
            {
                IPath absFilePath = new Path( getAbsoluteFileName() );
                ISkinArtworkFile artFile = ImportArtworkPlugin.newSkinArtworkFile( absFilePath );
                ISkinArtworkItem[] symbols = artFile != null ? artFile.getSkins() : null;
                if( symbols != null )
                {
                    symbolNames = new String[symbols.length];
                    for (int i = 0; i < symbols.length; i++)
                    {
                        symbolNames[i] = symbols[i].getName();
                    }
                    Arrays.sort( symbolNames );
                }
                else
                {
                    symbolNames = new String[0];
                }
            }
            cboSymbol.setItems( symbolNames );
            // Clears the per-state symbols because they may name symbols that are not in the new
            // file.
            if( multipleStatesExist )
            {
                cellEditor.setEnumerations( symbolNames );
                for (int i = 0; i < listData.length; i++)
                {
                    listData[i].symbol = "";
                }
                tableViewer.update( listData, new String[]{ "asset" } );
            }
        }
	};
	
	protected ITableLabelProvider createLabelProvider()
    {
        return new LabelProviderBase()
        {
            public String getColumnText(Object element, int columnIndex)
            {
                ListElement item = (ListElement) element;
                if( columnIndex == 0 )
                {
                    return item.stateName;
                }
                // Shows a "not set" text for a blank symbol instead of an empty cell.
                if( item.symbol.trim().length() == 0 )
                {
                    return SkinMessages.getString( "SkinDialog.NotSet" );
                }
                return item.symbol;
            }
        };
    }

    protected CellEditor createCellEditor(Table parentTable)
    {
        // Kept in a field so that swfSelectHandler can replace its list of choices when the file
        // changes.
        cellEditor = new EnumCellEditor( parentTable, new GridTraverseListener( parentTable, listData ), null );
        return cellEditor;
    }

    protected ICellModifier createCellModifier()
    {
        return new CellModifierBase()
        {
            public Object getValue(Object element, String property)
            {
                ListElement item = (ListElement) element;
                assert( property.equals( "asset" ) );
                return item.symbol;
            }

            protected void doModify(Object element, Object value)
            {
                ListElement item = (ListElement) element;
                item.symbol = (String) value;
                updateOkButton();
            }
        };
    }

	/**
	 * In separate mode at least one row needs a non-blank symbol; for example, rows "", "" and
	 * "up" enable OK. Otherwise the combo text must be non-blank.
	 */
	private void updateOkButton()
	{
	    Button okButton = getButton( IDialogConstants.OK_ID );
        // Short-circuits on multipleStatesExist because rdoCombined is null when there are no
        // states.
        if( multipleStatesExist && ! rdoCombined.getSelection() )
	    {
            for (int i = 0; i < listData.length; i++)
            {
                if( listData[i].symbol.trim().length() > 0 )
                {
                    okButton.setEnabled( true );
                    return;
                }
            }
            okButton.setEnabled( false );
	    }
		else {
		    okButton.setEnabled( cboSymbol.getText().trim().length() > 0 );
		}
	}

	
	protected void okPressed()
	{
	    // Persists the radio choice before building the result.
	    saveDefaults();
		result = new MultiFlashSkinsResult();
		result.fileName = getAbsoluteFileName();
		if( multipleStatesExist && ! rdoCombined.getSelection() )
		{
    		// One entry per state, in the same order as getStateProperties; rows left blank stay
    		// as empty strings.
    		result.symbols = new String[ listData.length ];
            for (int i = 0; i < listData.length; i++)
            {
                result.symbols[i] = listData[i].symbol;
            }
		}
		else
		{
		    // In combined mode, or when there are no states, the result holds a single symbol.
		    result.symbols = new String[]{ cboSymbol.getText() };
		}
		super.okPressed();
	}
	
    private final SelectionListener linkHandler = new SelectionAdapter()
    {
        public void widgetSelected(SelectionEvent e)
        {
            Program.launch( "http://www.adobe.com/devnet/flex/articles/flex_skins.html" );
        }
    };

    private static final String SETTINGS_SECTION = "MultiFlashSkins";
    private static final String SETTING_COMBSEP_STATE = "combOrSep";
    
    private void restoreDefaults()
	{
	    if( multipleStatesExist )
	    {
            IDialogSettings settings = CSSEditorPlugin.getDefault().getDialogSettings().getSection( SETTINGS_SECTION );
            if( settings == null )
            {
                // Without a saved section the dialog defaults to the separate mode.
                rdoSeparate.setSelection( true );
            }
            else
            {
                rdoSeparate.setSelection( settings.getBoolean( SETTING_COMBSEP_STATE ) );
            }
            rdoCombined.setSelection( !rdoSeparate.getSelection() );
            // Applies the enablement rules for the restored selection straight away.
            radioButtonHandler.widgetSelected( null );
	    }
	}

    private void saveDefaults()
    {
        if( multipleStatesExist )
        {
            IDialogSettings settings = CSSEditorPlugin.getDefault().getDialogSettings().getSection( SETTINGS_SECTION );
            if( settings == null )
            {
                // Creates the section the first time so that later put calls have somewhere to
                // store the value.
                settings = CSSEditorPlugin.getDefault().getDialogSettings().addNewSection( SETTINGS_SECTION );
            }
            settings.put( SETTING_COMBSEP_STATE, rdoSeparate.getSelection() );
        }
    }
    
    /**
     * fileName is an absolute path; symbols has either one entry for the master property or one
     * per state.
     */
    public static class MultiFlashSkinsResult
    {
        public String fileName;
        public String[] symbols;
    }
    
    private static class ListElement
    {
        public String stateName;
        /**
         * Starts as an empty string so that the blank checks on trim() work before any edit.
         */
        public String symbol = "";
    }
}
