/*
 * Dialog for choosing one image file for each state sub-property of a skin property. initTableData
 * makes one row per state and fills it from existing plain image embeds. Table cells are edited
 * through ImageFileCellEditor, and the OK button needs at least one file. open() returns absolute
 * paths in state order, or null if the dialog is cancelled.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.dialogs;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MultiImageSkins extends MultiSkinsDialog
{
    private ListElement[] listData;
    
	public MultiImageSkins( Shell parentShell, IPropertiesModel model )
    {
        super( parentShell, model );
    }
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText( SkinMessages.getString("SkinDialog.ChooseImageMulti") );
	}

	/**
	 * initTableData must run before create() because the table is built from listData.
	 */
	public String[] open( Control positionReference, String propertyName )
    {
	    this.property = propertyName;
	    initTableData();
	    
	    create();
	    updateOkButton();
	    
        // Centres the dialog on the reference control's top-left corner, offset by half the shell
        // size.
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
	        String[] result = new String[listData.length];
            for (int i = 0; i < listData.length; i++)
            {
                // Unset rows come back as empty strings, because getAbsoluteFileName passes empty
                // names through unchanged.
                result[i] = getAbsoluteFileName( listData[i].file );
            }
            return result;
	    }
	    return null;
    }
	
	/**
	 * Expects the property to have state sub-properties; states whose values are not plain image
	 * embeds start with no file.
	 */
	private void initTableData()
	{
	    String[] states = getStateProperties( property );
	    String[] uiNames = getStateNames( property );
	    assert( states != null );
	    
	    listData = new ListElement[states.length];
        for (int i = 0; i < states.length; i++)
        {
            listData[i] = new ListElement();
            listData[i].stateName = uiNames[i];
            String curVal = model.getAttributeByName( states[i] ).getStringValue();
            if( curVal != null )
            {
                EmbedDirective directive = EmbedDirective.parse( curVal );
                // only plain image embeds are shown
                if( directive != null && directive.getType() == EmbedDirective.TYPE_GRAPHIC )
                {
                    listData[i].file = directive.getFileName();
                }
            }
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

		createTable( parent, SkinMessages.getString( "SkinDialog.colImage" ) );
		
		return parent;
	}
	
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
                if( item.file.trim().length() == 0 )
                {
                    return SkinMessages.getString( "SkinDialog.NotSet" );
                }
                return item.file;
            }
        };
    }

    protected CellEditor createCellEditor(Table parentTable)
    {
        // Uses the image-filtered file editor so that each cell's browse dialog offers the image
        // types.
        return new ImageFileCellEditor( parentTable, new GridTraverseListener( parentTable, listData ) );
    }

    protected ICellModifier createCellModifier()
    {
        return new CellModifierBase()
        {
            public Object getValue(Object element, String property)
            {
                ListElement item = (ListElement) element;
                assert( property.equals( "asset" ) );
                // Whitespace-only values are handed to the editor as an empty string; for example,
                // "  " becomes "".
                if( item.file.trim().length() == 0 )
                {
                    return "";
                }
                return item.file;
            }

            // Each edit re-checks the OK button, so that choosing the first file enables it.
            protected void doModify(Object element, Object value)
            {
                ListElement item = (ListElement) element;
                item.file = (String) value;
                updateOkButton();
            }
        };
    }

	/**
	 * OK is enabled as soon as any row has a non-blank file; if every row is blank it is disabled.
	 */
	private void updateOkButton()
	{
        for (int i = 0; i < listData.length; i++)
        {
            if( listData[i].file.trim().length() > 0 )
            {
                getButton( IDialogConstants.OK_ID ).setEnabled( true );
                return;
            }
        }
        getButton( IDialogConstants.OK_ID ).setEnabled( false );
	}

	/**
	 * Skips path conversion for empty names so that unset states stay empty in the result.
	 */
	private String getAbsoluteFileName( String fileName )
	{
	    if( fileName.length() == 0 )
	    {
	        return fileName;
	    }
	    return PathUtility.embedToAbsolutePath( fileName, EditorUtility.getActiveActionScriptOrFlexProject(), EditorUtility.getActiveFilePath() );
	}
	
    private static class ListElement
    {
        public String stateName;
        /**
         * Defaults to an empty string so that the trim() checks never see a row with no file set.
         */
        public String file = "";
    }
}
