/*
 * Shows launch command options in a resizable dialog with a single OK button. The options string
 * goes into a read-only, wrapping, multi-line text box below the message. createCustomArea builds
 * a margined single-column composite and then places the text box inside it.
 */
package com.adobe.flexbuilder.project.ui.parameterui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LaunchParameterCommandWindowBase extends MessageDialog {

	private String commandOptions;
	
	public LaunchParameterCommandWindowBase(Shell parentShell, String title,	String message, String commandOptions) {
		
		super(parentShell, title, MessageDialog.getImage(""), message, MessageDialog.NONE , new String[] { Messages.getString("LaunchParameterUI.OK") }, 0 ); ////$NON-NLS-1$
		
		this.commandOptions = commandOptions;
	}	

	@Override
	protected Control createCustomArea(Composite parent)
	{
		// With null options no extra area is added, so the dialog shows only its message.
		if(this.commandOptions != null)
		{
			Composite mainComposite = createMainComposite(parent);
			createMultiLineText(mainComposite, commandOptions, false);
		}
		return parent;
	}
	
	@Override
	protected boolean isResizable() {
		// Returning true lets the user enlarge the dialog when the options text is long.
		return true;
	}
	
	private Composite createMainComposite(Composite parent){
		
		Composite composite = new Composite(parent, SWT.FILL);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginLeft = 5;
		
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		
		composite.setLayout(gridLayout);
		composite.setLayoutData(gd);
		
		return composite;
	}
	
	private Text createMultiLineText(Composite parent, String data, boolean isEditable ){
		Text text = new Text(parent, SWT.BORDER | SWT.WRAP | SWT.MULTI  );
		
		GridData gridDataTF = new GridData(SWT.FILL, SWT.CENTER, false, false );
		// Without this width hint a wrapping text box would size itself to its longest line; 500
		// pixels makes long option strings wrap instead.
		gridDataTF.widthHint = 500;
		
		text.setLayoutData(gridDataTF);
		text.setText(data!=null ? data : "No Parameter Passed" ); ////$NON-NLS-1$
		// The caller passes false, so the options can be read but not changed.
		text.setEditable(isEditable);
		
		return text;
	}
}
