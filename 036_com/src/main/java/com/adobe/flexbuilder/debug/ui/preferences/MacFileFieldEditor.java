/*
 * Extends the standard file field editor to also accept a directory whose name ends in ".app", the
 * form a macOS application bundle takes. Any other input is checked by the base class as before.
 */
package com.adobe.flexbuilder.debug.ui.preferences;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class MacFileFieldEditor extends FileFieldEditor
{

    public MacFileFieldEditor(String name, String labelText, boolean allowEmptyStringValue,
            int validateStrategy, Composite parent)
    {
        super(name, labelText, allowEmptyStringValue, validateStrategy, parent);
    }
    
    // accepts an existing ".app" bundle directory as a valid path
    @Override
    protected boolean checkState()
    {
        // A null text is treated as empty and surrounding whitespace is trimmed before any check.
        String path = this.getTextControl().getText();
        
        if (path != null)
        {
            path = path.trim();
        }
        else
        {
            path = ""; //$NON-NLS-1$
        }
        // An empty path is left to the base rule, which accepts it only if allowEmptyStringValue
        // was true.
        if (path.length() == 0)
        {
            
            return super.checkState();
            
        }
        
        File file = new File(path);
        
        Path p = new Path(path);
        String test = p.getFileExtension();
        
        // The extension match ignores case. For example, "/Applications/Tool.app" or
        // "/Applications/Tool.APP" is accepted if it is an existing directory. A plain directory
        // without that extension falls through to the base check.
        if (file.isDirectory() && test != null && test.compareToIgnoreCase("app") == 0) //$NON-NLS-1$
        {
            clearErrorMessage();
            return true;
        }
        else
        {
            return super.checkState();
        }
        
    }   
}
