/*
 * Builds one group of seven checkboxes for MXML tag completion, each loaded from and saved to a
 * single key in MXMLPlugin's preference store. createContents reads each current value as it
 * creates that checkbox, performOk writes all seven back, and performDefaults puts default values
 * into the widgets. A selection listener on the close-tag checkbox drives whether the newline
 * checkbox is enabled, so the newline option can only be changed while close-tag insertion is on.
 */
package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference Page for configuring general mxml preferences
 */
public class GeneralPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage
{
	
	/**
	 * Widget fields shared by createContents, performOk and performDefaults; each stays null until
	 * createContents runs.
	 */
	private Button fXMLTags;
	private Button fCdata;
	// Insert CDATA Section option for HTMLText content
	private Button fCdataHTMLText;
	// close tag completion and the new line option
	private Button fAutoComplete;
	private Button fAddSpaceForAutoComplete;
	private Button fChildCdata;
	private Button fInsertQuote;

	/**
	 * Default Constructor
	 */
	public GeneralPreferencePage()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
	    // Attaches a help context id to parent so that workbench help shows that topic for this
	    // page.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parent,
				"com.adobe.flexbuilder.help.MXMLEditorPreferencePage");
		setDescription(Messages.getString("GeneralPreferencePage.PrefsDescription")); 
		
		// A one-column grid that fills the page width, so each checkbox sits on its own row.
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		group.setText(Messages.getString("GeneralPreferencePage.MXML_TAG_COMPLETION")); 
		
		fAutoComplete= new Button(group, SWT.CHECK);
		fAutoComplete.setText(Messages.getString("GeneralPreferencePage.CLOSE_TAG_INSERT")); 
		fAutoComplete.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_ADD_CLOSE_TAG));
		// The listener reads fAddSpaceForAutoComplete only when the user clicks, and by then that
		// field has been created below.
		fAutoComplete.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default-selection event is handled the same way as a plain click.
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				fAddSpaceForAutoComplete.setEnabled(((Button)e.widget).getSelection());
			}});
		
		// Indent the option to the right. 
		fAddSpaceForAutoComplete= new Button(group, SWT.CHECK);
		fAddSpaceForAutoComplete.setText(Messages.getString("GeneralPreferencePage.InsertOptionNewLine")); 
		// The 15-pixel horizontalIndent places this option under the close-tag option it depends
		// on.
		GridData gData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1);
		gData.horizontalIndent=15;
		fAddSpaceForAutoComplete.setLayoutData(gData);
	
		fAddSpaceForAutoComplete.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_ADD_NL_FOR_CLOSE));
		// SWT's setSelection fires no selection events, so the listener never runs at load time
		// and the first enabled state is set here by hand; with close-tag insertion off, the box
		// is greyed out but keeps its stored value.
		fAddSpaceForAutoComplete.setEnabled(fAutoComplete.getSelection());
		
		// Option for adding xmlns completion.
		fXMLTags = new Button(group, SWT.CHECK);
		fXMLTags.setText(Messages.getString("GeneralPreferencePage.DEFAULT_NAMESPACE")); 
		fXMLTags.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_XML_ATTR_INSERT));
			
		
		fCdata= new Button(group, SWT.CHECK);
		fCdata.setText(Messages.getString("GeneralPreferencePage.CDATA_FOR_SCRIPT"));
		fCdata.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_INSERT_CDATA));
		
		fChildCdata = new Button(group, SWT.CHECK);
		fChildCdata.setText(Messages.getString("GeneralPreferencePage.InsertChildCdata")); 
		fChildCdata.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_INSERT_CDATA_EVENT));
		
		fCdataHTMLText = new Button (group, SWT.CHECK);
		fCdataHTMLText.setText(Messages.getString("GeneralPreferencePage.InsertCdataHTML"));
		fCdataHTMLText.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_INSERT_CDATA_FOR_HTMLTEXT));
		
		fInsertQuote = new Button(group, SWT.CHECK);
		fInsertQuote.setText(Messages.getString("CodeAssistPreferencePage.InsertQuote"));
		fInsertQuote.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_CA_AUTO_ADD_QUOTE));
		
		
	
		// The checkboxes live in the group; the composite returned is a separate, empty child of
		// parent.
		return new Composite(parent, SWT.NONE);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk()
	{
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_XML_ATTR_INSERT, fXMLTags.getSelection());
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_INSERT_CDATA, fCdata.getSelection());
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_INSERT_CDATA_EVENT, fChildCdata.getSelection());
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_INSERT_CDATA_FOR_HTMLTEXT, fCdataHTMLText.getSelection());
		
		// save auto insert options.
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_ADD_CLOSE_TAG, fAutoComplete.getSelection());
		// Saved even when the checkbox is disabled, because a disabled button still reports its
		// last selection.
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_ADD_NL_FOR_CLOSE, fAddSpaceForAutoComplete.getSelection());
		
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_CA_AUTO_ADD_QUOTE, fInsertQuote.getSelection());
		
		// Returning true lets the dialog accept the change.
		return true;
	}
	
	protected void performDefaults()
	{
		super.performDefaults();
		// These lines change only the widgets; the store keeps its values until performOk.
		fXMLTags.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_XML_ATTR_INSERT));
		fCdata.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_INSERT_CDATA));
		fChildCdata.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_INSERT_CDATA_EVENT));
		fCdataHTMLText.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_INSERT_CDATA_FOR_HTMLTEXT));
		fAutoComplete.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_ADD_CLOSE_TAG));
		fAddSpaceForAutoComplete.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_ADD_NL_FOR_CLOSE));
		// Here the default is written to the store at once and then read back through getBoolean,
		// so this one option is reset even if OK is never pressed.
		MXMLPlugin.getDefault().getPreferenceStore().setToDefault(IPreferenceIDs.PREF_CA_AUTO_ADD_QUOTE); 
		fInsertQuote.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_CA_AUTO_ADD_QUOTE));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}
}
