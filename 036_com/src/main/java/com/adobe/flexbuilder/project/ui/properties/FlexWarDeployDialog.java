package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.ValidateFlexWarVO;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for choosing a Flex WAR file whose LCDS files are then copied into the project. 
 *
 */
public class FlexWarDeployDialog extends Dialog 
{
	// widget labels
	private Label flexWarLabel;
	
	// widget text fields
	private Text flexWarLocation;
	
	// buttons
	private Button flexWarButton;
	
	/**
	 * Created in createContents before the status line control is built. Every message method
	 * needs it, so none of them may run earlier.
	 */
	private StatusLineManager statusLineManager;
	
	private IMutableFlexProjectSettings settings;
	
	private File javaSrc;
	
	/**
	 * This constructor leaves settings and javaSrc null. okPressed dereferences settings, so a
	 * dialog built this way must not reach OK.
	 */
	protected FlexWarDeployDialog(IShellProvider parentShell)
	{
		super(parentShell);	
	}

	/**
	 * @param parentShell
	 * @param settings
	 * @param javaSrc - java source location passed on when copying the LCDS files.
	 */
	protected FlexWarDeployDialog(Shell parentShell, IFlexProjectSettings settings, File javaSrc)
	{
		super(parentShell);
		// The cast fails if the caller passes settings that are not mutable. setFlexWarLocation in
		// okPressed needs the mutable form.
		this.settings = (IMutableFlexProjectSettings)settings;
		this.javaSrc = javaSrc;
	}

	@Override
	protected Control createContents(Composite parent) 
	{	
		// Must come before createStatusLine, which calls statusLineManager.createControl.
		createStatusLineManager();
		
		// set the title
		getShell().setText(FlexProjectUI.getString("flex.server.properties.flexWar.title")); //$NON-NLS-1$
		
		// create composite for this page
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns hold label, text field and browse button. The status line spans all three.
		composite.setLayout(new GridLayout(3 /*columns*/, false /*!make columns equal width*/));
		
		flexWarLabel = new Label(composite, SWT.LEFT);
		flexWarLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		flexWarLabel.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.war")); //$NON-NLS-1$
		
		flexWarLocation = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.minimumWidth = 300;
		flexWarLocation.setLayoutData(data);
		flexWarLocation.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// anytime the text is changed, we need to enable button state on the OK button.
				enableOKButton(true);
			}
		});
		
		flexWarButton = new Button(composite, SWT.PUSH);
		flexWarButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		flexWarButton.setText(FlexProjectUI.getString("flex.server.properties.flexWar.browse")); //$NON-NLS-1$
		flexWarButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				FileDialog dialog = new FileDialog(getShell());
				
				// The current text is used as the dialog's starting folder only when it is
				// non-empty. An empty filter path is never set.
				if(!"".equals(flexWarLocation.getText())) //$NON-NLS-1$
				{
                    String initialDir = flexWarLocation.getText();
					dialog.setFilterPath(initialDir);
				}
				String result = dialog.open();
				if (result != null)
				{
					flexWarLocation.setText(result.toString());
					enableOKButton(true);	
				}
			}
		});
		
		// create status line
		createStatusLine(composite);		
		
		// The superclass builds the button bar here. getOKButton returns null until then, which
		// matters because the modify listener calls enableOKButton.
		return super.createContents(parent);
	}
	
	private Control createStatusLine(Composite parent) {
		// create span for this composite
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = SWT.FILL;
		// Span must match the 3-column layout above, or the status line would take one cell and
		// shift the grid.
		grid.horizontalSpan = 3;

		Control statusLine = statusLineManager.createControl(parent);
		statusLine.setLayoutData(grid);
	
		return statusLine;
	}

	/**
	 * Create status line manager.
	 */
	private void createStatusLineManager()
	{
		statusLineManager = new StatusLineManager();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() 
	{
		// On failure the error stays in the status line and OK stays disabled until the text
		// changes.
		if (!validate())
		{
			enableOKButton(false);
			return;
		}
		
		// display deploying status
		displayInfo(FlexProjectUI.getString("flex.server.properties.flexWar.deploy")); //$NON-NLS-1$
   	
		// update project settings for the new flex war location.
		settings.setFlexWarLocation(getFlexWarLocation());
		
            	    	// get workbench display
            	    	Display display = PlatformUI.getWorkbench().getDisplay();
            	    	// The copy and the close are posted to the UI thread to run later. This
            	    	// lets the "deploying" message paint first. The copy still runs on the UI
            	    	// thread, so the dialog stays open until it finishes.
            	    	display.asyncExec(new Runnable() {
            	    		public void run()
            	    		{
            	    			// call project to copy lcds.
            	    			FlexProject.copyLcds(settings, true, false, javaSrc);
            	    			
            	    			// close the dialog
                                FlexWarDeployDialog.this.close();                	    				
            	    		}
            	    	});		
	}
	
	/**
	 * @return the flex war location.
	 */
	private String getFlexWarLocation()
	{
		if (flexWarLocation != null)
		{
			// Trimmed, so surrounding whitespace never reaches the project settings. validate
			// checks the untrimmed path for existence, though.
			return flexWarLocation.getText().trim();
		}
		return null;
	}
	
	/**
	 * Validated entered deploy issues information.
	 * 
	 * @return true if no errors, false if errors detected.
	 */
	private boolean validate() 
	{
		resetMessages();
		
		IPath path = new Path(flexWarLocation.getText());
		
		// Blank or whitespace-only input gets its own message before any filesystem check.
		if (flexWarLocation.getText().trim().length() == 0)
		{
    		displayError(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalidLocation")); //$NON-NLS-1$
			return false;
		}
		else if (!path.toFile().exists())
    	{
    		displayError(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalid")); //$NON-NLS-1$
    		return false;
    	}
		else
		{
    		// validate whether this a real flex war file or not
    		ValidateFlexWarVO res = FlexProjectManager.validateFlexWarFile(path);
 				
			if (!res.isValid())
			{
				displayError(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalid")); //$NON-NLS-1$
				return false;
			}
		}
		
		return true;	
	}

    /**
     * Display error and sets line status manager to error type.
     * 
     * @param message - error message to display.
     */
    private void displayError(String message)
    {
		resetMessages();
 
		Image img = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		statusLineManager.setErrorMessage(img, message);    	
    }

    /**
     * Display info message and sets line status manager to info type.
     * 
     * @param message - info message to display
     */
    private void displayInfo(String message)
    {
		resetMessages();
		
		// Clears the error first, because StatusLineManager shows an error message in place of a
		// plain message.
		statusLineManager.setErrorMessage(null);
		Image img = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
		statusLineManager.setMessage(img, message);
    }
    
    /**
     * Reset all error/info messages
     */
    private void resetMessages()
    {
		statusLineManager.setErrorMessage(null);
		statusLineManager.setMessage(null);
    }

    /**
     * Set OK button enablement state.
     * 
     * @param enable - flag to set OK button.
     */
    private void enableOKButton(boolean enable) {
    	// set OK button for this dialog to be enabled/disabled
    	this.getOKButton().setEnabled(enable);
	}
}
