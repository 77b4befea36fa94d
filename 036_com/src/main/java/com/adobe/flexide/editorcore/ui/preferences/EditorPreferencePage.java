/*
 * Builds the general editor preference page, which has check boxes for folding, reporting problems
 * while typing, sub-word navigation and three brace options, plus a code-hint activation widget,
 * an indentation group and a link to the platform text editor page. createContents lays out the
 * widgets, loads their current values and only then clears the initializing flag, so validation
 * runs only after loading. validateFields turns problems from the indentation group or the
 * code-hint widget into the page's error message and valid state. performOk, performDefaults and
 * the loader all use the same store keys: five in the EditorCore store and sub-word navigation in
 * the EditorsPlugin store.
 */
package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Preference page for the general editor settings.
 */

public class EditorPreferencePage
extends PreferencePage
implements IWorkbenchPreferencePage
{
	/**
	 * The button to turn highlighting of matching braces on/off.
	 */
	private Button fHighlight;
	
	/**
	 * The button to turn code hints on/off.
	 */
	private CodeAssistActivationWidget fCodeHints;
	
	/**
	 * Button to turn code folding on/off.
	 */
	private Button fFolding;
	
	/**
	 * Report errors on typing
	 */
	private Button fReportProblemsOnType;
	
	/**
	 * Button to enable sub-word navigation.
	 */
	private Button fSubWordNavigation;
	
	/**
	 * While true, validateFields returns at once. It is cleared only at the end of createContents,
	 * after every field has been loaded.
	 */
	private boolean initializing = true;
	
	 /**
     * The auto indent braces widget
     */
	private Button fAutoIndentBraces;
	
	/**
     * The auto insert closing braces widget
     */
	private Button fAutoInsertCloseBraces;
	
	
	/**
	 * This group is created in createContents and used by validateFields, performDefaults and
	 * performOk, so those calls need createContents to have run first.
	 */
	private IndentationPreferencePage indentPrefGroup = null;
	
	/**
	 * Constructor
	 */
	public EditorPreferencePage()
	{
		super();
	}
	
	/**
	 * Create the widgets for the editor page.
	 */
	protected Control createContents( Composite parent )
	{
		// Set help contextID
    	PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.adobe.flexbuilder.help.EditorPreferencePage" );
    	
    	setDescription( Messages.getString("EditorPreferencePage.EditorsTitle" ) ); //$NON-NLS-1$

    	// UI 
        Composite editor = new Composite(parent, SWT.NONE);
        // A single column holds the groups, the code-hint widget, the indentation group and the
        // link, stacked vertically with 20 pixels between each.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 20;
        editor.setLayout(gridLayout);
        // The page fills the width and stays at the top without taking extra vertical space.
        GridData editorLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
        editor.setLayoutData(editorLayoutData);
       
        Group generalGroup = new Group(editor, SWT.NONE);
        generalGroup.setText(Messages.getString("EditorPreferencePage.GeneralTitle")); //$NON-NLS-1$ 
        generalGroup.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );
        generalGroup.setLayout( new GridLayout(1, false) );
        
        
        fFolding = new Button(generalGroup, SWT.CHECK);
        fFolding.setText(Messages.getString("EditorPreferencePage.CodeFolding")); //$NON-NLS-1$
        GridData forAdjust = new GridData();
        forAdjust.horizontalAlignment = GridData.BEGINNING;
        forAdjust.horizontalSpan = 3;
        fFolding.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, false, false ) );
        
        fReportProblemsOnType = new Button(generalGroup, SWT.CHECK);
        fReportProblemsOnType.setText(Messages.getString("EditorPreferencePage.ReportProblems")); //$NON-NLS-1$
        
        fSubWordNavigation = new Button( generalGroup, SWT.CHECK );
        fSubWordNavigation.setText( Messages.getString( "EditorPreferencePage.SubWordNavigation" ) ); //$NON-NLS-1$
        
        Group bracesGroup = new Group(editor, SWT.NONE);
        bracesGroup.setText(Messages.getString("EditorPreferencePage.BracesTitle")); //$NON-NLS-1$ 
        bracesGroup.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );
        bracesGroup.setLayout( new GridLayout(1, false) );
        
        fAutoIndentBraces = new Button( bracesGroup, SWT.CHECK );
        fAutoIndentBraces.setText( Messages.getString("EditorPreferencePage.AutoIndentBraces") ); 
          
	    fAutoInsertCloseBraces= new Button( bracesGroup, SWT.CHECK );
	    fAutoInsertCloseBraces.setText( Messages.getString("EditorPreferencePage.AutoInsertCloseBraces") ); 
	    
	    fHighlight = new Button(bracesGroup, SWT.CHECK);
        fHighlight.setText(Messages.getString("EditorPreferencePage.Highlight")); //$NON-NLS-1$
	    
        // The widget receives this page and is then added to the editor composite, so it appears
        // below the braces group.
        fCodeHints = new CodeAssistActivationWidget(this);
        
        fCodeHints.addToParent(editor);
        
        indentPrefGroup = new IndentationPreferencePage(editor);
        // Each edit of the indent size or tab size text runs validateFields again, so the page's
        // valid state follows the text as it is typed.
        indentPrefGroup.getfIndentSize().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {				
				validateFields();
			}
			});
        indentPrefGroup.getfTabSize().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {				
				validateFields();
			}
			});
        

        // Link to the general text editor preferences
        String linkText = "<A>" + Messages.getString("EditorPreferencePage.GeneralTextEditorLink") + "</A>"; //$NON-NLS-1$ //$NON-NLS-2$
        // The cast requires the page to be hosted in a workbench preference container. The link
        // opens the platform's general text editor page by its page id.
        PreferenceLinkArea link = new PreferenceLinkArea( editor, SWT.NONE, "org.eclipse.ui.preferencePages.GeneralTextEditor", linkText, (IWorkbenchPreferenceContainer)getContainer(), null ); //$NON-NLS-1$
    	GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
    	link.getControl().setLayoutData(gd);
    		       
		// Loading comes before clearing initializing, so any modify events raised while the values
		// are filled in are ignored by validateFields.
		initEditorFields();
		
		initializing = false;
		
		return editor;
	}
	
	/**
	 * The checks stop at the first failure. The indentation group is checked first, then the
	 * code-hint values. The page becomes valid again only when both checks pass.
	 */
	void validateFields(){
		if (initializing) return;
		
		try
    	{
			// A non-null result is the error text, so the method is called a second time to show
			// that text.
			if( ( indentPrefGroup.validateFields(initializing) )!=null){
				setErrorMessage( indentPrefGroup.validateFields(initializing) );
		        setValid( false );
				return;
			}
			else if(!fCodeHints.valuesAreValid()) {
			    setErrorMessage(Messages.getString("CodeAssistActivationWidget.Error")); //$NON-NLS-1$
		        setValid( false );
				return;
			}
    	}
    	catch( NumberFormatException f )
    	{
    		// A number that will not parse, thrown from either check, always shows the indent size
    		// message, even if it came from the code-hint widget.
    		setErrorMessage( Messages.getString("EditorPreferencePage.IndentSizeError") ); //$NON-NLS-1$
	        setValid( false );
    		return;
    	}
		setErrorMessage( null );
        setValid( true );
	}

	
	/**
	 * Only the widgets are reset here. The stores keep their values until performOk writes the
	 * widget state.
	 */
	protected void performDefaults()
	{
		resetEditorPreferences();
		indentPrefGroup.performDefaults();
	}
	
	/**
	 * Reset the editor preferences to their default values.
	 */
	private void resetEditorPreferences()
	{
		// The defaults come from the preference initializer, which sets each of these six keys to
		// true. A reset therefore checks all six boxes.
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
		fAutoIndentBraces.setSelection( editorStore.getDefaultBoolean( "autoIndentBraces" ) ); //$NON-NLS-1$
		fAutoInsertCloseBraces.setSelection( editorStore.getDefaultBoolean( "autoInsertCloseBraces" ) ); //$NON-NLS-1$
		fHighlight.setSelection( editorStore.getDefaultBoolean( "highlightBraces" ) ); //$NON-NLS-1$
		fFolding.setSelection( editorStore.getDefaultBoolean( "foldingMode" ) ); //$NON-NLS-1$
		fReportProblemsOnType.setSelection( editorStore.getDefaultBoolean( "reportProblemsOnType" ) ); //$NON-NLS-1$
		// Sub-word navigation is stored in the platform text editor store, not the EditorCore
		// store, so it is read and written there.
		fSubWordNavigation.setSelection( EditorsPlugin.getDefault().getPreferenceStore().getDefaultBoolean( "editorSubWordNavigation" ) ); //$NON-NLS-1$
		fCodeHints.resetData();
	}
	
	/**
	 * Initialize the editor preferences.
	 */
	private void initEditorFields()
	{
		// These keys must match the ones in performOk and resetEditorPreferences, or a saved value
		// would not be shown again.
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
		fAutoIndentBraces.setSelection( editorStore.getBoolean( "autoIndentBraces" ) ); //$NON-NLS-1$
		fAutoInsertCloseBraces.setSelection( editorStore.getBoolean( "autoInsertCloseBraces" ) ); //$NON-NLS-1$
		fHighlight.setSelection( editorStore.getBoolean( "highlightBraces" ) ); //$NON-NLS-1$
		fFolding.setSelection( editorStore.getBoolean( "foldingMode" ) ); //$NON-NLS-1$
		fReportProblemsOnType.setSelection( editorStore.getBoolean( "reportProblemsOnType" ) ); //$NON-NLS-1$
		fSubWordNavigation.setSelection( EditorsPlugin.getDefault().getPreferenceStore().getBoolean( "editorSubWordNavigation" ) ); //$NON-NLS-1$
		fCodeHints.loadData();
	}
	
	
	/**
	 * Each check box is written to the key it was loaded from, and then the code-hint widget and
	 * the indentation group save their own values. The method always returns true, so the page
	 * never blocks closing.
	 */
	public boolean performOk()
	{
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();	
		// save the editor settings
		editorStore.setValue("autoIndentBraces", fAutoIndentBraces.getSelection() ); //$NON-NLS-1$
		editorStore.setValue("autoInsertCloseBraces", fAutoInsertCloseBraces.getSelection() ); //$NON-NLS-1$
		editorStore.setValue("highlightBraces", fHighlight.getSelection() ); //$NON-NLS-1$
		editorStore.setValue("foldingMode", fFolding.getSelection() ); //$NON-NLS-1$
		editorStore.setValue("reportProblemsOnType", fReportProblemsOnType.getSelection() ); //$NON-NLS-1$
		// This key goes to the EditorsPlugin store, the same store it is read from.
		EditorsPlugin.getDefault().getPreferenceStore().setValue( "editorSubWordNavigation", fSubWordNavigation.getSelection() ); //$NON-NLS-1$
		fCodeHints.saveData();
		indentPrefGroup.performOk();
		return true;
	}


	public void init(IWorkbench workbench) {
	}

	
	/**
	 * An empty label used for layout.
	 * 
	 * @param parent
	 *            parent composite
	 * @param hSpan
	 *            horizontal span
	 * @return the created label
	 */
	protected Label createEmptySpace(Composite parent, int hSpan) {
		// A label with zero width and height fills hSpan grid cells without showing anything.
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
