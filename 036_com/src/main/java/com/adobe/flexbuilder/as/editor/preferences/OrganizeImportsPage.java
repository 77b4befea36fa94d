/*
 * Builds the Eclipse preference page for organizing ActionScript imports: a check box to keep
 * imports organized, an ordered list of package prefixes, a check box to consolidate imports and a
 * numeric text field. The list is a field editor bound to "orderOfImports" in this page's store,
 * while the other three widgets are read and written by hand in the core plugin's store through
 * loadValues, performOk and performDefaults. createFieldEditors must build the widgets before
 * loadValues fills them, and the numeric field's listener marks the page invalid while its text is
 * not an integer.
 */
package com.adobe.flexbuilder.as.editor.preferences;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.as.core.ASCorePlugin;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class OrganizeImportsPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	private Text fNumberofImports;
	private Button fKeepOrganized;
	private Button fconsolidateImports;
	
	public OrganizeImportsPage()
	{
		// GRID makes the field editors share one grid whose column count suits the editors added.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(ActionScriptPlugin.getDefault().getPreferenceStore());
		setDescription(Messages.getString("OrganizeImportsPage.MainDescription")); //$NON-NLS-1$
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors()
	{
		Composite parent = getFieldEditorParent();
		// Zero padding and indent; the vertical flag only sets FILL alignment and does not grab
		// extra height (see createComposite).
		Composite composite = this.createComposite(parent, 0, 0, true, true, 0);
		
		// Empty labels take grid cells so the check box and list line up below them.
		createLabel(composite, "", SWT.NONE, 0);
		createLabel(composite, "", SWT.NONE, 0);
		fKeepOrganized = new Button(composite,SWT.CHECK);
		fKeepOrganized.setText( Messages.getString("OrganizeImportsPage.KeepOrganized") );
		createLabel(composite, "", SWT.NONE, 0);
		
		// The third argument reaches ListEditor as its label text, not as a default value.
		addField(new ImportPackageOrder(
				"orderOfImports", composite, //$NON-NLS-1$
				Messages.getString("OrganizeImportsPage.SortDescription"), Messages.getString("OrganizeImportsPage.ImportGroup"), Messages.getString("OrganizeImportsPage.AddPrefix"), Messages.getString("OrganizeImportsPage.New"),Messages.getString("OrganizeImportsPage.Remove"),Messages.getString("OrganizeImportsPage.Up"),Messages.getString("OrganizeImportsPage.Down")));		
		
		fconsolidateImports = new Button(composite, SWT.CHECK);
		fconsolidateImports.setText(Messages.getString("OrganizeImportsPage.ConsolidateImports"));
		createLabel(composite, "", SWT.NONE, 0);
		Composite numberComposite = new Composite(composite, SWT.NONE);
		GridData numberCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		
		numberComposite.setLayoutData(numberCompositeLayoutData);
		numberComposite.setLayout(new GridLayout(2, false));
		
		Label numberLabel = new Label(numberComposite, SWT.NONE);
		numberLabel.setText(Messages.getString("OrganizeImportsPage.NumberOfImports"));
		
		fNumberofImports = new Text(numberComposite, SWT.BORDER);
		// Three characters cap the input, so the largest positive value that can be typed is 999.
		fNumberofImports.setTextLimit(3);
		GridData fNumberofImportsLayoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		fNumberofImportsLayoutData.widthHint = 40;
		fNumberofImports.setLayoutData(fNumberofImportsLayoutData);
		fNumberofImports.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					String input = fNumberofImports.getText();
					try
					{
						// The parsed number is discarded; only whether parsing succeeds matters,
						// so empty text or spaces give the error.
						Integer.parseInt(input);
						setErrorMessage(null);
						setValid(true);
					}
					catch(Exception ex)
					{
						setErrorMessage(Messages.getString("OrganizeImportsPage.InvalidImportNumber"));
						setValid(false);
					}
					updateApplyButton();
				}
			});
		
		// Must run after every widget above exists, because loadValues writes into them.
		loadValues();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.adobe.flexbuilder.help.OrganizeImportsPreferencePage");	 //$NON-NLS-1$
	}
	
	private Label createLabel(Composite composite, String text, int style, int indent)
	{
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
	 * The two padding values serve both as spacing between cells and as outer margins.
	 */
	private Composite createComposite(Composite parent, int vPadding, int hPadding, boolean fillVerticalSpace, boolean fillHorizontalSpace, int indent)
	{
		GridData gridData = new GridData();
		if(fillHorizontalSpace)
		{
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
		}
		
		if(fillVerticalSpace)
		{
			gridData.grabExcessVerticalSpace = false;
			gridData.verticalAlignment = GridData.FILL;
		}
		
		gridData.horizontalIndent = indent;
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = hPadding;
		gridLayout.verticalSpacing = vPadding;
		gridLayout.marginWidth = hPadding;
		gridLayout.marginHeight = vPadding;
	
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(gridData);
		composite.setLayout(gridLayout);
		
		return composite;
	}
	
	private void loadValues()
	{
		// Uses the core plugin's store, so these three values bypass the field editor load and
		// store cycle.
		IPreferenceStore store = com.adobe.flexide.as.core.ASCorePlugin.getDefault().getPreferenceStore();
		
		fKeepOrganized.setSelection(store.getBoolean("keepImports")); //$NON-NLS-1$
		// Text.setText fires the modify listener, so a stored value that is not an integer, such
		// as an empty one, marks the page invalid at once.
		fNumberofImports.setText(store.getString("numberOfImports")); //$NON-NLS-1$
		
		fconsolidateImports.setSelection(store.getBoolean("consolidateImports"));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#performDefaults()
	 */
	protected void performDefaults()
	{
		// Resets only the field editors, here the prefix list, shown on the page.
		super.performDefaults();

		IPreferenceStore store = com.adobe.flexide.as.core.ASCorePlugin.getDefault().getPreferenceStore();
		//no need to set orderOfImports since it will do default by default
		store.setToDefault("keepImports");
		// Unlike the list, these keys are reset in the store right away, before OK is pressed.
		store.setToDefault("numberOfImports");
		store.setToDefault("consolidateImports");

		
		// Refreshes the widgets from the store now holding defaults.
		loadValues();
	
		ActionScriptPlugin.getDefault().savePluginPreferences();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk()
	{
		// Stores the prefix list into this page's own store; the rest is written below.
		super.performOk();

		IPreferenceStore store = com.adobe.flexide.as.core.ASCorePlugin.getDefault().getPreferenceStore();
		store.setValue("keepImports", fKeepOrganized.getSelection()); //$NON-NLS-1$
		// Saved as the raw text, so the number stays a string preference.
		store.setValue("numberOfImports", fNumberofImports.getText()); //$NON-NLS-1$
		store.setValue("consolidateImports", fconsolidateImports.getSelection());
	
		ActionScriptPlugin.getDefault().savePluginPreferences();
	
		// Always reports success, so the dialog can close once OK is enabled.
		return true;
	}
	
	/**
	 * Keeps the ordered package prefixes as one comma-separated preference string.
	 */
	class ImportPackageOrder extends ListEditor
	{
		ImportPackageOrder(String preferenceName, Composite parent, String defaultValue, String addLabel, String addFilterTitle, String newButtonLabel, String removeButtonLabel, String upButtonLabel, String downButtonLabel)
		{
			super(preferenceName, defaultValue, parent);
			
			// The button box already exists after the super constructor; buttons are relabelled
			// only when exactly four children are found, in order New, Remove, Up, Down.
			Composite c = getButtonBoxControl(parent);
			if(c != null)
			{
				Control buttons[] = c.getChildren();
				if(buttons != null && buttons.length == 4)
				{
					//set the label names on the buttons
					((Button)buttons[0]).setText(newButtonLabel);
					((Button)buttons[1]).setText(removeButtonLabel);
					((Button)buttons[2]).setText(upButtonLabel);
					((Button)buttons[3]).setText(downButtonLabel);
				}
			}
			
			List list = getListControl(parent);
			GridData fListLayoutData = (GridData) list.getLayoutData();
			// Keeps the list from taking leftover height on the page.
			fListLayoutData.grabExcessVerticalSpace = false;
			
			// The dialog title ends up as the addLabel argument and the prompt as the
			// addFilterTitle argument, as the two assignments cross over.
			this.addFilterLabel = addFilterTitle;
			this.addFilterTitle = addLabel;
			
		}
		
		protected String getNewInputObject()
   	 	{
			// getPage is the page set by addField; the dialog starts empty and has no validator.
			InputDialog dlg = new InputDialog(getPage().getShell(), addFilterTitle, addFilterLabel, "", null); //$NON-NLS-1$
			dlg.setBlockOnOpen(true);
			if(dlg.open() == InputDialog.OK)
			{
				// Input that is blank once trimmed returns null, so ListEditor adds no item.
				String s = dlg.getValue().trim();
				if (s.equals("")) { //$NON-NLS-1$
					return null;
				}
				return s;
			}
			return null;
   	 	}
		
		/**
		 * Each item is followed by a comma, so {"flash","mx"} gives "flash,mx,".
		 */
		protected String createList(String[] items)
		{
			StringBuffer result= new StringBuffer();

			for(String item : items)
			{
				result.append(item);
				result.append( "," ); //$NON-NLS-1$
			}
			return result.toString();
		}
		
		/**
		 * StringTokenizer skips empty tokens, so "flash,mx," yields {"flash","mx"}, an empty
		 * string yields an empty array, and a prefix holding a comma is split in two.
		 */
		protected String[] parseString(String stringList)
        {
			StringTokenizer tokenizer= new StringTokenizer(stringList, ","); //$NON-NLS-1$
			ArrayList<String> v= new ArrayList<String>(tokenizer.countTokens());
			while (tokenizer.hasMoreTokens()) 
			{
				String token= tokenizer.nextToken();
				if (token != null && token.length() > 0)
					v.add(token);
			}
			return v.toArray(new String[v.size()]);
        }
		
		private String addFilterLabel;
		private String addFilterTitle;
	}
}
