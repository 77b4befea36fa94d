/*
 * Dialog with a single multi-line value field for one package content entry. The text is read on
 * any button press, before the dialog closes. getPackageContent then wraps it in a
 * NewLaunchParameter with no location info, named from a running counter.
 */
package com.adobe.flexbuilder.project.ui.parameterui;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This UI class is dependant on Eclipse SWT widgets.
 */
public class AddPackageContentDialogBase extends MessageDialog
{
	
	private Text valueText;
	private String fPackageContent;

	int existingCount = -1;
	public AddPackageContentDialogBase(Shell parentShell, String title, String message, int existingCount ) 
	{
		super(parentShell, title, null, message, MessageDialog.WARNING,
				new String[] {Messages.getString("LaunchParameterUI.OK"),
				Messages.getString("LaunchParameterUI.Cancel")}, 0);
		// Seeds the counter used to build the FILE_TO_PACKAGE names.
		this.existingCount = existingCount ;
	}


	protected Control createCustomArea(Composite parent)
	{
		Composite mainCompositeParent = createMainComposite( parent );
		createValueComponents( mainCompositeParent ) ;
		
		// Returns the given parent, not the composite built inside it.
		return parent;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Box : Create Components 
	private void createValueComponents(Composite mainComposite)
	{
		UIUtilsBase.createLabel( mainComposite, 
										Messages.getString( "LaunchParameterUI.NewParameter.Value" ), 1 ) ;

		valueText = UIUtilsBase.createMultiLineText( mainComposite, "", 1, true, 400, 70 ) ;
		UIUtilsBase.addTraverseListener( valueText ) ;
	}
	
	protected Composite createMainComposite( Composite parent )
	{
		Composite mainComposite = UIUtilsBase.createComposite( parent, 4, 1, 5, 2, 
				        										SWT.FILL, SWT.CENTER, false);
		// The value label and text are placed in this two-column group nested in the outer
		// composite, not in the outer composite itself.
		return UIUtilsBase.createGroup(mainComposite, "", 2, 5, 5, 5, SWT.FILL);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.MessageDialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId ) 
	{
		// The text must be read before super.buttonPressed, because the default handling closes
		// the dialog and disposes valueText.
		collectDataFromUI() ;
		super.buttonPressed(buttonId);
	}

	
	private void collectDataFromUI() 
	{
		fPackageContent = valueText.getText();
	}
	
	public NewLaunchParameter getPackageContent()
	{
		// The counter is post-incremented: with existingCount 3, the first call names the entry
		// "FILE_TO_PACKAGE3" and leaves 4, so a second call yields "FILE_TO_PACKAGE4".
		return new NewLaunchParameter("FILE_TO_PACKAGE" + (existingCount++), fPackageContent, ILaunchParameter.LocationInfo.NO_INFO, null); 
	}

	public Image getWarningImage()
	{
		return FlexImageDatabase.get("/icons/project/customizelaunch/P_Warning_14x14_N_D.png"); //$NON-NLS-1$
	}
}
