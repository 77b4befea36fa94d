/*
 * Preference page where the user edits two comma-separated exclusion lists, one of extensions and
 * one of file names, each held in the UI plugin preference store. createFieldEditors builds a
 * filling composite with two ExclusionFieldEditor instances, which are ListEditor subclasses that
 * store their items as a comma-joined string and read it back by splitting on commas.
 * ExclusionFieldEditor relabels the Add and Remove buttons, hides the reorder buttons and asks for
 * new entries in a trimmed input dialog. When the user presses OK, the page first saves the
 * editors and then has FileExclusionContributor reread the store.
 */
package com.adobe.flexbuilder.ui.fileexclusion;

import com.adobe.flexbuilder.ui.UIPlugin;
import com.adobe.flexbuilder.ui.fileassoc.Messages;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class FileExclusionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    public FileExclusionPreferencePage()
    {
        // FLAT lays the field editors out without grid adjustment, so the hand-built composite
        // below controls the layout.
        super(FLAT);
        // Same store that FileExclusionContributor reads, which lets flushLists pick up what this
        // page saves.
        setPreferenceStore(UIPlugin.getDefault().getPreferenceStore());
        setDescription(Messages.getString("FileExclusionPreferencePage.chooseLabel"));
    }

    public void init(IWorkbench workbench)
    {
        // not doing anything here yet
    }
    
    @Override
    public boolean performOk() 
    {
    	// Must run before flushLists: the field editors write their strings to the store here, and
    	// flushing first would reread the old values.
    	boolean value = super.performOk();
    	FileExclusionContributor.flushLists();
    	return value;
    }
    /* ------------------------ */
    /* -------- UTILS ----------- */
    /* ------------------------ */

    private Composite createComposite(Composite parent,
            int vPadding, int hPadding, boolean fillVerticalSpace,
            boolean fillHorizontalSpace, int indent)
    {
        // Grab and FILL flags are set only when asked, so a composite can stretch in one direction
        // alone.
        GridData gridData = new GridData();

        if (fillHorizontalSpace)
        {
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
        }

        if (fillVerticalSpace)
        {
            gridData.grabExcessVerticalSpace = true;
            gridData.verticalAlignment = GridData.FILL;
        }

        gridData.horizontalIndent = indent;

        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = hPadding;
        gridLayout.verticalSpacing = vPadding;
        // Padding is used both as the spacing between cells and as the outer margin.
        gridLayout.marginWidth = hPadding;
        gridLayout.marginHeight = vPadding;

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(gridData);
        composite.setLayout(gridLayout);

        return composite;
    }

    private Label createLabel(Composite composite, String text,
            int style, int indent)
    {
        // The label always stretches horizontally, so long text takes the full row width.
        GridData gridData = new GridData();
        
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalIndent = indent;

        Label label = new Label(composite, style);
        label.setText(text);
        label.setLayoutData(gridData);

        return label;
    }
    
    /**
     * FieldEditorPreferencePage impl
     */
    protected void createFieldEditors()
    {
    	// Zero padding and both fill flags let the two lists take all the space the page gives.
    	Composite c1 = createComposite(getFieldEditorParent(), 0, 0, true, true, 0);    	
    	// Empty labels act as vertical spacers above, between and below the two editors.
    	createLabel(c1, "", SWT.NONE, 0);
        addField(new ExclusionFieldEditor(PreferenceInitializer.EXCLUDES_EXTENSIONS_FILTER, 
        		c1, Messages.getString("FileExclusionPreferencePage.extensionsTitle"), 
        		Messages.getString("FileExclusionPreferencePage.addfilterLabelExtensions"),
        		Messages.getString("FileExclusionPreferencePage.addfilterTitleExtensions"),
        		Messages.getString("FileExclusionPreferencePage.newButton1"),
        		Messages.getString("FileExclusionPreferencePage.removeButton1")));
        createLabel(c1, "", SWT.NONE, 0);
        
        addField(new ExclusionFieldEditor(PreferenceInitializer.EXCLUDES_FILES_FILTER, 
        		c1, Messages.getString("FileExclusionPreferencePage.filesTitle"), 
        		Messages.getString("FileExclusionPreferencePage.addfilterLabelFiles"), 
        		Messages.getString("FileExclusionPreferencePage.addfilterTitleFiles"), 
        		Messages.getString("FileExclusionPreferencePage.newButton2"), 
        		Messages.getString("FileExclusionPreferencePage.removeButton2")));

        createLabel(c1, "", SWT.NONE, 0);
                
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();

        // Attaches the context help ID to the page control so the help key opens this page's
        // topic.
        helpSystem.setHelp(getControl(), "com.adobe.flexbuilder.help.FileExclusionPreferencePage");
    }

    /**
     * This Field Editor assumes that Strings contain hardcoded delimiters between data. 
     */
    abstract class DefinitionFieldEditor extends ListEditor
    {        

        /**
         * Base for list editors whose whole list is stored as one comma-delimited string.
         */
        DefinitionFieldEditor(String name, String labelText, Composite parent)
        {
            super(name, labelText, parent);
        }

	    /* (non-Javadoc)
	     * @see org.eclipse.jface.preference.ListEditor#createList(java.lang.String[])
	     */
	    protected String createList(String[] items)
	    {
	        // Output begins and ends with a comma: ["a","b"] becomes ",a,b,", and no items becomes
	        // ",". parseString drops the empty pieces, so the list survives a save and reload.
	        StringBuffer b = new StringBuffer(",");
	        
	        for (int i = 0; i < items.length; i++)
	        {
	            b.append(items[i]);
	            b.append(",");
	        }
	
	        return b.toString();
	    }

        /**
         * Called by ListEditor when Add is pressed; returning null adds nothing.
         */
        protected abstract String getNewInputObject();

        /**
         * @param stringList
         * @return an array of strings
         */
        protected String[] parseString(String stringList)
        {
            
            // Inverse of createList: ",a,b," yields {"a","b"}. An item that itself contains a
            // comma would be split in two on reload.
            StringTokenizer st = new StringTokenizer(stringList, ",");
            ArrayList<String> v = new ArrayList<String>(st.countTokens());
            while (st.hasMoreTokens())
            {
                String t = st.nextToken();
                if (t != null && t.length() > 0)
                    v.add(t);
            }
            return v.toArray(new String[v.size()]);
        }
    }

    /******* INNER CLASSES *********/

    class ExclusionFieldEditor extends DefinitionFieldEditor
    {
    	/**
    	 * Text and title of the dialog shown when adding an entry.
    	 */
    	private String addFilterLabel;
    	private String addFilterTitle;
        
    	/**
    	 * Arguments: title labels the list, label and addTitle feed the add dialog, newTitle and
    	 * removeTitle relabel the buttons.
    	 */
    	ExclusionFieldEditor(String name, Composite parent, String title, String label, String addTitle, String newTitle, String removeTitle)
        {
            super(name, title, parent);
            // ListEditor's button box holds Add, Remove, Up and Down; buttons are changed only
            // when exactly four children are found, so any other layout is left untouched.
            Composite buttonBoxControl = getButtonBoxControl(parent);
            if (buttonBoxControl != null)
            {
                Control[] buttons = buttonBoxControl.getChildren();
                if (buttons != null && buttons.length == 4)
                {
                    ((Button)buttons[0]).setText(newTitle);
                    ((Button)buttons[1]).setText(removeTitle);
                    // Up and Down are hidden, since entry order does not matter for an exclusion
                    // list.
                    buttons[2].setVisible(false);
                    buttons[3].setVisible(false);
                }
            }
            List l = getListControl(parent);
            ((GridData) l.getLayoutData()).grabExcessVerticalSpace = true;
            addFilterLabel = label;
            addFilterTitle = addTitle;
        }


        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.ui.fileexclusion.FileExclusionPreferencePage.DefinitionFieldEditor#getNewInputObject()
         */
        @Override
        protected String getNewInputObject()
        {
            // Empty initial value and no validator, so any text is accepted until the checks
            // below.
            InputDialog d = new InputDialog(getPage().getShell(), addFilterTitle, addFilterLabel, "", null);
            d.setBlockOnOpen(true);
            if  (d.open() == InputDialog.OK)
                // trim string to strip whitespace
            {
                // Trimming means input of only spaces becomes empty and is refused by returning
                // null.
                String value = d.getValue().trim();
                if(value.equals(""))
                    return null;
                else
                    return value;
            }
            return null;
        }
    }
}
