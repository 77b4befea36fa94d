package com.adobe.flexbuilder.editors.css.ui.pi.dialogs;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.FileCellEditor;

import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * A cell editor that manages a file dialog for images.
 *
 */
public class ImageFileCellEditor extends FileCellEditor
{
    /*
     * file dialog filters for the supported image types.
     */
    public static String[] FILTER_EXTENSIONS = {"*.png;*.gif;*.jpg;*.svg", "*.png", "*.jpg","*.gif","*.svg"};
    /**
     * Must stay parallel to FILTER_EXTENSIONS: the names and the extensions are matched by index,
     * with the combined filter first.
     */
    public static String[] FILTER_NAMES = {
        SkinMessages.getString("SkinDialog.fileAll"), 
        SkinMessages.getString("SkinDialog.filePNG"), 
        SkinMessages.getString("SkinDialog.fileJPG"), 
        SkinMessages.getString("SkinDialog.fileGIF"), 
        SkinMessages.getString("SkinDialog.fileSVG")};
    
    public ImageFileCellEditor(Table parent, TraverseListener traverse_listener)
    {
    	// No initial file name is passed to the base editor.
    	super(parent, traverse_listener, null);
    }
    
    protected void initDialog(String filename, FileDialog dialog)
    {
        doInitDialog(filename, dialog);
    }

    /*
     * initializes the file dialog with the appropriate settings to only show
     * image files.
     */
    protected static void doInitDialog(String filename, FileDialog dialog)
    {
        // set the file dialog settings
        if (filename != null && filename.length() > 0)
        {
            // A null or empty file name leaves the dialog's default name unchanged.
            dialog.setFileName(filename);
        }
        dialog.setFilterExtensions(FILTER_EXTENSIONS);
        dialog.setFilterNames(FILTER_NAMES);
    }
    
    protected void dialogClosed(String filename)
    {
        // A null file name means the dialog was cancelled, so the value is kept and no apply is
        // fired.
        if (filename != null)
        {
            setValue(filename);
            fireApplyEditorValue();
        }
    }
    
    /*
     * Helper method for launching a file browser.
     */
    public static String browseForSingleImage(String filename, Shell shell)
    {
        FileDialog dialog = new FileDialog(shell);
        
        // set the file dialog settings
        doInitDialog(filename, dialog);
        // Returns the selected path, or null if the user cancels.
        return dialog.open();
    }
}
