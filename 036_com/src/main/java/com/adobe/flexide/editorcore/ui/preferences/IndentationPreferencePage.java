/*
 * Builds the indentation settings widgets inside a composite that the caller supplies, fills them
 * from two preference stores, checks the typed sizes and writes them back. The constructor runs
 * createContents, which lays out the widgets and then calls initEditorFields to fill them.
 * performDefaults refills the same widgets from the stored defaults. The tab or space choice and
 * the two sizes live in the project core plugin preferences, and the paste and newline check boxes
 * live in the editor preference store. A caller is expected to check that validateFields returns
 * null before calling performOk.
 */
package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.PlatformUI;

/**
 * Indentation Preference Page that allows user to edit
 * the indentation settings dealing with tab/space size and type.
 */
public class IndentationPreferencePage
{
	/**
	 * These stay null until createContents runs; the load, validate and save methods all assume
	 * the constructor has already built them.
	 */
	private Button fUseTabs = null;
	private Button fUseSpaces = null;
	private Text fIndentSize = null;
	private Text fTabSize = null;
	private Button fIndentOnPaste = null;
	private Button fIndentOnNewLine = null;
	
	public Text getfIndentSize()
	{
		return this.fIndentSize;
	}

	public void setfIndentSize(Text fIndentSize)
	{
		this.fIndentSize = fIndentSize;
	}

	public Text getfTabSize()
	{
		return this.fTabSize;
	}

	public void setfTabSize(Text fTabSize)
	{
		this.fTabSize = fTabSize;
	}


	public IndentationPreferencePage(Composite editor)
	{
		createContents(editor);
	}

	/**
	 * Build the content for the indentation preference.
	 */
	protected Control createContents(Composite parent)
	{
		// The group stacks its children in one column: the three-column size grid first, then the
		// two check boxes below it.
		Group topParent = new Group(parent, SWT.NONE);
		topParent.setText(Messages.getString("IndentationPreferencePage.Title"));
		topParent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		topParent.setLayout(new GridLayout(1, false));
		
		Composite indentGroup = new Composite(topParent, SWT.NONE);
		indentGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// Each row has three cells: the label with the Tabs and Spaces radios, then a label, text
		// field and filler for each of the two size rows.
		indentGroup.setLayout(new GridLayout(3, false));
		
		Label using = new Label(indentGroup, SWT.NONE);
		using.setText(Messages.getString("IndentationPreferencePage.IndentUsing"));

		this.fUseTabs = new Button(indentGroup, SWT.RADIO);
		this.fUseTabs.setText(Messages.getString("IndentationPreferencePage.Tabs"));
		
		this.fUseSpaces = new Button(indentGroup, SWT.RADIO);
		this.fUseSpaces.setText(Messages.getString("IndentationPreferencePage.Spaces"));
		
		// SWT sends a selection event to a radio button both when it is selected and when it loses
		// selection, so this single listener enables the indent size field for Spaces and disables
		// it when Tabs is picked; the validation message it computes is discarded here.
		this.fUseSpaces.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				fIndentSize.setEnabled(((Button)e.widget).getSelection());
				validateFields(false);
			}

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
		});
		
		Label size = new Label(indentGroup, SWT.NONE);
		size.setText(Messages.getString("IndentationPreferencePage.IndentSize"));
		
		this.fIndentSize = new Text(indentGroup, SWT.SINGLE | SWT.BORDER);
		
		// The filler takes the third cell of this row, so the tab size label starts a new row
		// instead of sitting beside the text field.
		createEmptySpace(indentGroup, 1);
		
		Label tabSize = new Label(indentGroup, SWT.NONE);
		tabSize.setText(Messages.getString("IndentationPreferencePage.TabSize"));
		
		this.fTabSize = new Text(indentGroup, SWT.SINGLE | SWT.BORDER);
		
		createEmptySpace(indentGroup, 1);
		
		this.fIndentOnPaste = new Button(topParent, SWT.CHECK);
		this.fIndentOnPaste.setText(Messages.getString("EditorPreferencePage.CorrectIndentationOnPaste"));
		
		this.fIndentOnNewLine = new Button(topParent, SWT.CHECK);
		this.fIndentOnNewLine.setText(Messages.getString("EditorPreferencePage.AutoIndentNewlines"));
		
		GridData forTabs = new GridData();
		forTabs.grabExcessHorizontalSpace = false;
		forTabs.horizontalAlignment = GridData.BEGINNING;
		forTabs.horizontalSpan = 1;
		this.fUseTabs.setLayoutData(forTabs);
		
		GridData forSpaces = new GridData();
		// Only the Spaces radio grabs extra width, so surplus width goes to the third column and
		// both radios stay packed at the left.
		forSpaces.grabExcessHorizontalSpace = true;
		forSpaces.horizontalSpan = 1;
		forSpaces.horizontalAlignment = GridData.BEGINNING;
		this.fUseSpaces.setLayoutData(forSpaces);

		GridData forText = new GridData();
		forText.grabExcessHorizontalSpace = false;
		forText.horizontalAlignment = GridData.BEGINNING;
		// The 30-pixel hint keeps the size fields narrow whatever text they hold.
		forText.widthHint = 30;
		this.fIndentSize.setLayoutData(forText);
		
		GridData forTab = new GridData();
		forTab.grabExcessHorizontalSpace = false;
		forTab.horizontalAlignment = GridData.BEGINNING;
		forTab.widthHint = 30;
		this.fTabSize.setLayoutData(forTab);

		// The fields are filled only after every widget exists, because initEditorFields sets text
		// or selection on each one.
		initEditorFields();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.IndentationPreferencePage");

		return parent;
	}

	/**
	 * Returns null when the values are acceptable and otherwise a localized error message; passing
	 * true skips every check. Tab size must parse to 1..32, and indent size is checked only while
	 * its field is enabled and must be 0..32. For example, a tab size of "40" yields the tab size
	 * error, while a tab size of "4" with Spaces selected and an empty indent field fails to parse
	 * and yields the indent size error.
	 */
	public String validateFields(boolean initializing)
	{
		if (initializing)
		{
			return null;
		}
		
		try
		{
			int tabSize = Integer.parseInt(this.fTabSize.getText());
			
			if (Math.round(tabSize) != tabSize)
			{
				return Messages.getString("IndentationPreferencePage.TabSizeError");
			}

			if ((tabSize < 1) || (tabSize > 32))
			{
				return Messages.getString("IndentationPreferencePage.TabSizeError");
			}
			
			// A disabled field means Tabs is selected, so its text is ignored.
			if(!this.fIndentSize.getEnabled())
				{
				return null;
				}
			
			int indentSize = Integer.parseInt(this.fIndentSize.getText());
			
			if (Math.round(indentSize) != indentSize)
			{
				return Messages.getString("IndentationPreferencePage.IndentSizeError");
			}

			if ((indentSize < 0) || (indentSize > 32))
			{
				return Messages.getString("IndentationPreferencePage.IndentSizeError");
			}
		}
		catch (NumberFormatException e)
		{
			return Messages.getString("IndentationPreferencePage.IndentSizeError");
		}
	
		return null;
	}

	public void performDefaults()
	{
		resetToDefaults();
	}

	/**
	 * Loads the current stored values. An indentType of 2 selects Spaces and any other value
	 * selects Tabs, which matches the 2 or 1 that performOk writes. The indent size field is
	 * enabled only for Spaces, the same rule the Spaces listener applies.
	 */
	private void initEditorFields()
	{
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		
		this.fIndentSize.setText(String.valueOf(store.getInt("indentSize")));
		
		int indentType = store.getInt("indentType");
		
		if (indentType == 2)
		{
			this.fUseSpaces.setSelection(true);
			this.fUseTabs.setSelection(false);
		}
		else
		{
			this.fUseTabs.setSelection(true);
			this.fUseSpaces.setSelection(false);
		}
		
		this.fIndentSize.setEnabled(indentType == 2);
		
		this.fTabSize.setText(String.valueOf(store.getInt("tabSize")));
		
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
		
		this.fIndentOnPaste.setSelection(editorStore.getBoolean("indentOnPaste"));
		this.fIndentOnNewLine.setSelection(editorStore.getBoolean("autoIndentNewLines"));
	}

	/**
	 * Mirrors initEditorFields but reads each store's default values, so the widgets show the
	 * defaults without storing them until performOk runs.
	 */
	private void resetToDefaults()
	{
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		
		this.fIndentSize.setText(String.valueOf(store.getDefaultInt("indentSize")));
		
		int indentType = store.getDefaultInt("indentType");
		
		if (indentType == 2)
		{
			this.fUseSpaces.setSelection(true);
			this.fUseTabs.setSelection(false);
		}
		else
		{
			this.fUseTabs.setSelection(true);
			this.fUseSpaces.setSelection(false);
		}
		
		this.fIndentSize.setEnabled(indentType == 2);
		
		this.fTabSize.setText(String.valueOf(store.getDefaultInt("tabSize")));
		
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
		
		this.fIndentOnPaste.setSelection(editorStore.getDefaultBoolean("indentOnPaste"));
		this.fIndentOnNewLine.setSelection(editorStore.getDefaultBoolean("autoIndentNewLines"));
	}

	/**
	 * Integer.parseInt throws on non-numeric text, so validateFields should pass before this runs;
	 * a disabled indent size field is not validated, so invalid text there keeps the stored indent
	 * size.
	 */
	public boolean performOk()
	{
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		
		try
		{
			store.setValue("indentSize", Integer.parseInt(this.fIndentSize.getText()));
		}
		catch (NumberFormatException e)
		{
			// keep the stored indent size
		}
		
		// Written as 2 for Spaces and 1 for Tabs, the encoding that initEditorFields reads back.
		int type = this.fUseSpaces.getSelection() ? 2 : 1;
		store.setValue("indentType", type);
		
		store.setValue("tabSize", Integer.parseInt(this.fTabSize.getText()));
		
		// Persists the plugin preferences once all three values have been set.
		FlexProjectCore.getDefault().savePluginPreferences();
		
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
		
		editorStore.setValue("indentOnPaste", this.fIndentOnPaste.getSelection());
		editorStore.setValue("autoIndentNewLines", this.fIndentOnNewLine.getSelection());
		
		return true;
	}

	/**
	 * Create an empty label to help with space in the layout.
	 * 
	 * @param parent
	 * @param hSpan
	 * @return the Label
	 */
	protected Label createEmptySpace(Composite parent, int hSpan)
	{
		// Zero width and height hints let the label fill a grid cell without adding any visible
		// size.
		Label label = new Label(parent, SWT.LEFT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = hSpan;
		gd.horizontalIndent = 0;
		gd.widthHint = 0;
		gd.heightHint = 0;
		label.setLayoutData(gd);
		return label;
	}
}
