/*
 * Preference page that lets the user make this installation the default handler for .as and .mxml
 * files. checkAssociation reads the current OS associations and fetches the Windows tool and icon
 * paths once. resetControls then turns that into checkbox state: a type already handled here is
 * checked and greyed out, and an unhandled one is left enabled. Apply is enabled only while an
 * enabled box is checked. performOk registers the chosen types, through an elevated helper
 * executable on Windows or a native call on macOS, then clears the matching flags and refreshes
 * the controls. checkAssociation runs again each time the page is shown.
 */
package com.adobe.flexbuilder.ui.fileassoc;

import com.adobe.flexbuilder.ui.UIPlugin;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexbuilder.utils.osnative.OSNative;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class FlexFileAssociationPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage
{	
	private Button fASButton;
	private Button fMXMLButton;
	/**
	 * fMXMLEnabled and fASEnabled are true while that type is not associated with this
	 * installation and may still be registered. performOk clears them.
	 */
	private boolean fMXMLEnabled;
	private boolean fASEnabled;
	/**
	 * Used on Windows only. The field stays null until the first checkAssociation there, which
	 * fills it together with both icon paths, so those lookups happen once per page instance.
	 */
	private String fWindowsAssocExe = null;
	private String fWindowsASIconPath = null;
	private String fWindowsMXMLIconPath = null;
	
	/**
	 * The return code of OSNative.setAsDefaultApp that counts as success; any other code is
	 * logged.
	 */
	private static final int SETASDEFAULTAPP_SUCCESS = 11;
	
	public FlexFileAssociationPreferencePage()
	{
		super( GRID );
	}

	public void init(IWorkbench workbench)
	{
		// Do nothing
	}
	
	/**
	 * findProgram may return null when no program is registered. isFBHandlingFile then returns
	 * false, so that type shows as enabled and unchecked.
	 */
	private void checkAssociation(){
		Program programMXML = Program.findProgram("mxml");
		Program programAS = Program.findProgram("as");
		
		fMXMLEnabled = !FlexFileAssociationUtility.isFBHandlingFile(programMXML);
		fASEnabled = !FlexFileAssociationUtility.isFBHandlingFile(programAS);
		
		if(Platform.getOS().equals(Platform.OS_WIN32) && fWindowsAssocExe == null)
		{
			fWindowsAssocExe = FlexFileAssociationUtility.getFileAssocPath();
			fWindowsASIconPath = FlexFileAssociationUtility.getASIconPath();
			fWindowsMXMLIconPath = FlexFileAssociationUtility.getMXMLIconPath();
		}
		
		resetControls();
	}
	
	private void resetControls()
	{
		// The null and disposed checks let this run before createContents or after the widgets are
		// gone. Selection is the inverse of enabled, so an associated type appears checked but
		// greyed out.
		if(fASButton != null && !fASButton.isDisposed())
		{
			fASButton.setEnabled(fASEnabled);
			fASButton.setSelection(!fASEnabled);
		}
		if(fMXMLButton != null && !fMXMLButton.isDisposed()){
			fMXMLButton.setEnabled(fMXMLEnabled);
			fMXMLButton.setSelection(!fMXMLEnabled);
		}
		updateApplyButton();
	}

	@Override
	protected Control createContents(Composite parent){
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, 
	                "com.adobe.flexbuilder.help.FlexFileAssociationPreferencePage"); //$NON-NLS-1$
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1,false);
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("FlexFileAssociationPreferencePage.chooseLabel")); //$NON-NLS-1$
		
		fASButton = new Button(comp, SWT.CHECK);
		fASButton.setText(Messages.getString("FlexFileAssociationPreferencePage.asFiles")); //$NON-NLS-1$
		fASButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e)
            {
                updateApplyButton();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }});
		GridData gd = new GridData();
		gd.horizontalIndent = 16;
		gd.verticalIndent = 5;
		fASButton.setLayoutData(gd);
		
		fMXMLButton = new Button(comp, SWT.CHECK);
		fMXMLButton.setText(Messages.getString("FlexFileAssociationPreferencePage.mxmlFiles")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalIndent = 16;
		fMXMLButton.setLayoutData(gd);
		fMXMLButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e)
            {
                updateApplyButton();   
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }});
		
		label = new Label(comp, SWT.WRAP);
		label.setText(Messages.getString("FlexFileAssociationPreferencePage.note1") //$NON-NLS-1$
                      + System.getProperty("line.separator") //$NON-NLS-1$
                      + Messages.getString("FlexFileAssociationPreferencePage.note2")); //$NON-NLS-1$
		gd = new GridData();
		gd.verticalIndent = 5;
		label.setLayoutData(gd);

		// Called last, once both checkboxes exist, so resetControls can set their state.
		checkAssociation();
		return comp;
	}
	
    @Override
    public void createControl(Composite parent)
    {
        super.createControl(parent);
        // This page has no defaults to restore, so the Restore Defaults button is hidden.
        getDefaultsButton().setVisible(false);
        
        if(Platform.getOS().equals(Platform.OS_WIN32))
        {
            NativeControl.displayShieldIconOnButton(getApplyButton());
        }
    }

    public boolean isValid(){
        return true;
    }
    
    protected void updateApplyButton()
    {
        boolean enabled = false;
        // The Apply button is null while createContents runs, because the page adds its buttons
        // afterwards. The button is left alone then, and setVisible's later checkAssociation sets
        // it.
        if(getApplyButton() != null)
        {
            if(fASButton != null && !fASButton.isDisposed() 
               && fASButton.getSelection() && fASEnabled)
                enabled = true;
            if(fMXMLButton != null && !fMXMLButton.isDisposed() 
                      && fMXMLButton.getSelection() && fMXMLEnabled)
                enabled = true;
            
            getApplyButton().setEnabled(enabled);
        }
    }
    
    public boolean performOk()
    {
        // A disabled Apply means no enabled type is checked, so OK closes the page without
        // registering anything.
        if( !getApplyButton().getEnabled()) //nothing to be done
        	return true;

        final boolean mxmlEnabled = fMXMLEnabled && fMXMLButton.getSelection();
        final boolean asEnabled = fASEnabled && fASButton.getSelection();
        
        if(Platform.getOS().equals(Platform.OS_WIN32))
        {
            // The first argument is the executable path wrapped in escaped quotes inside outer
            // quotes. When that path contains flashbuilder.exe, a quoted -name option is added
            // before the closing quote.
            String computedArgs = "\"\\\"" + //$NON-NLS-1$
                        FlexFileAssociationUtility.getFBInstallationPath() + "\\\""; //$NON-NLS-1$
            
            if(computedArgs.toLowerCase().indexOf("flashbuilder.exe") != -1){ //$NON-NLS-1$
            	computedArgs += " -name \\\"Flash Builder\\\"\""; //$NON-NLS-1$
            }else{
            	computedArgs += "\""; //$NON-NLS-1$
            }
            
            computedArgs += " "; //$NON-NLS-1$
            
            // The count tells the tool how many extension and icon pairs follow. With both types
            // chosen the string ends in "2 .mxml <mxml icon> .as <as icon>"; with one type it ends
            // in "1" and only that pair.
            String argCount = "1 "; //$NON-NLS-1$
            
            if(mxmlEnabled && asEnabled)
                argCount = "2 "; //$NON-NLS-1$
            
            computedArgs += argCount;
            
            if(mxmlEnabled)
            {
                // The flags are cleared before the tool is launched, so after resetControls the
                // box shows checked and disabled whatever the tool does.
                fMXMLEnabled = false;
                computedArgs += ".mxml "; 	//$NON-NLS-1$
                computedArgs += fWindowsMXMLIconPath;
            }
            
            if(asEnabled)
            {
            	if (mxmlEnabled){
            		// The space that separates the .mxml pair from the .as pair is added only when
            		// both pairs are present.
            		computedArgs += " "; //$NON-NLS-1$
            	}
                fASEnabled = false;
                computedArgs += ".as "; 	 //$NON-NLS-1$
                computedArgs += fWindowsASIconPath;
            }
            NativeControl.launchElevated(fWindowsAssocExe, computedArgs);
        }
        else if(Platform.getOS().equals(Platform.OS_MACOSX))
        {
            // Each type is registered with its own call. A non-success code is logged, and the
            // page still returns true.
            int result = -1;
            if(mxmlEnabled)
            {
                fMXMLEnabled = false;
                result =OSNative.setAsDefaultApp("mxml"); //$NON-NLS-1$
                if(result != SETASDEFAULTAPP_SUCCESS)
                {
                    UIPlugin.log("Mac MXML file registration gave error code " + //$NON-NLS-1$
                                result, null);
                }
            }
            if(asEnabled)
            {
                fASEnabled = false;
                result = OSNative.setAsDefaultApp("as"); //$NON-NLS-1$
                if(result != SETASDEFAULTAPP_SUCCESS)
                {
                    UIPlugin.log("Mac AS file registration gave error code " + //$NON-NLS-1$
                                 result, null);
                }
            }
        }
        
        // Applies the cleared flags to the checkboxes, and through updateApplyButton disables
        // Apply.
        resetControls();
        
        return true;
    }
    
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Associations can change outside this page, so they are read again each time it becomes
		// visible.
		if( visible )
		{
			// Refresh the checkbox selections - may be different since last time page was visible
			checkAssociation();
		}
	}

	@Override
	protected void createFieldEditors() {
		// Do nothing		
	}

	public boolean okToLeave() {
		return true;
	}
}
