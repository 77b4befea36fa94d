/*
 * A table cell editor and a static helper that open a file dialog preset to image types, both
 * through doInitDialog; the cell editor stores a chosen path and fires an apply event, while
 * browseForSingleImage just returns the dialog's result.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.dialogs;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.FileCellEditor;

import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Subclass to provide a specific filter for image files.
 */
public class ImageFileCellEditor extends FileCellEditor {
    
    
    /**
     * The two arrays are matched by index: entry 0 pairs the combined pattern with the "all" name,
     * and each later extension pairs with the same-position name.
     */
    static public String[] FILTER_EXTENSIONS = new String[] { "*.png;*.gif;*.jpg;*.svg", "*.png", "*.jpg", "*.gif", "*.svg" };
    static public String[] FILTER_NAMES = new String[] {
    	SkinMessages.getString("SkinDialog.fileAll"),
        SkinMessages.getString("SkinDialog.filePNG"),
        SkinMessages.getString("SkinDialog.fileJPG"),
        SkinMessages.getString("SkinDialog.fileGIF"),
        SkinMessages.getString("SkinDialog.fileSVG")
    };

    public ImageFileCellEditor( Table parent, TraverseListener tabListener )
    {
        super( parent, tabListener, null );
    }

    protected void initDialog(String curValue, FileDialog dialog)
    {
        doInitDialog( curValue, dialog );
    }
    
    /**
     * Static so that the cell editor and browseForSingleImage set up their dialogs the same way;
     * an empty or null current value leaves the file name unset.
     */
    protected static void doInitDialog(String curValue, FileDialog dialog)
    {
        if( curValue != null && curValue.length() > 0 )
        {
            dialog.setFileName( curValue );
        }
        dialog.setFilterExtensions( FILTER_EXTENSIONS );
        dialog.setFilterNames( FILTER_NAMES );
    }

    /**
     * A null chosen file leaves the cell value unchanged and fires no apply event.
     */
    protected void dialogClosed(String chosenFile)
    {
        if( chosenFile != null )
        {
            setValue( chosenFile );
            fireApplyEditorValue();
        }
    }
    
    public static String browseForSingleImage( String curValue, Shell parent )
    {
        FileDialog dialog = new FileDialog( parent );
        doInitDialog( curValue, dialog );
        // Returns the dialog result directly, which is null if the user cancels the SWT file
        // dialog.
        return dialog.open();
    }
    
    
}
