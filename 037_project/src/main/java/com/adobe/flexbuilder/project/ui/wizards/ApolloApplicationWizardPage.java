/*
 * Shows one text field for the application ID, backed by an AppXMLCreator's model. createControl
 * builds the creator from the wizard's main file: the SDK comes from that file's project, and the
 * descriptor path is derived from the file's path. Each edit writes the ID into the model and
 * revalidates. validatePage turns the creator's error and warning checks into the page message and
 * its completeness. performFinish hands the model to the AIR project, if there is one, and then
 * writes the descriptor. The creator is null until createControl runs, so validatePage and
 * performFinish depend on the page having been shown.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.INewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.INewFlexFileWizardExtendedPage;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for creating an Apollo application descriptor file.
 */
public class ApolloApplicationWizardPage extends FlexBuilderWizardPage implements INewFlexFileWizardExtendedPage
{
	/**
	 * Two columns: a label and its text field.
	 */
	private static final int GRID_COLS = 2;
    /**
     * Created in createControl and used by validation and finish.
     */
    protected AppXMLCreator appXMLCreator;

    public ApolloApplicationWizardPage()
    {
    	super(Messages.getString("ApolloApplicationWizardPage.title")); //$NON-NLS-1$
    	setTitle(Messages.getString("ApolloApplicationWizardPage.title")); //$NON-NLS-1$
    	setDescription(Messages.getString("ApolloApplicationWizardPage.description")); //$NON-NLS-1$
    	// The page starts complete; validatePage clears this when the creator reports an error.
    	setPageComplete(true);
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		// The SDK of the project holding the wizard's main file is handed to the creator.
		IFlexSDK sdk = ActionScriptCore.getProject(getFileWizard().getMainFile()).getProjectSettings().getFlexSDK();

		appXMLCreator = new AppXMLCreator(ApolloProjectCore.getSourceApplicationXmlPath(getFileWizard().getMainFilePath()),
				getFileWizard().getMainFileName(), sdk);

		initializeDialogUnits(parent);

		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		topLevel.setFont(parent.getFont());

		Composite layoutGroup = new Composite(topLevel, SWT.NONE);
		GridLayout layout = new GridLayout(GRID_COLS, false);
		layout.marginWidth = 0;
		layout.marginHeight = 4;
		layoutGroup.setLayout(layout);
		layoutGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Application Id
		createLabelWidget(layoutGroup, Messages.getString("ApolloApplicationWizardPage.id_label")); //$NON-NLS-1$
		Text textWidget = createTextWidget(layoutGroup);
		// SWT's Text.setText rejects null, so a missing ID is shown as an empty field.
		textWidget.setText(nonNull(appXMLCreator.getModel().getAppId()));
		textWidget.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Each keystroke writes the ID into the model and then revalidates.
				appXMLCreator.getModel().setAppId(((Text) e.getSource()).getText());				
				validatePage();
			}				
		});
					
		// Validates once before the control is set, so a problem with the initial ID shows at
		// once.
		validatePage();
		setControl(topLevel);
	}	

	/**
	 * Convert null strings to the empty string for display purposes.
	 */
    private String nonNull(String value)
    {
    	// Used so a missing ID can be shown in the text field.
    	return value == null ? "" : value; //$NON-NLS-1$
    }

    /**
     * Create a label widget for displaying short descriptive labels.
     */
	private Label createLabelWidget(Composite parent, String text)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}
	
	private Text createTextWidget(Composite parent)
	{
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(createTextGridData());
		return text;
	}
	
	private GridData createTextGridData()
	{
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		// Fills and grabs the horizontal space so the text field takes the rest of its row.
		data.grabExcessHorizontalSpace = true;
		return data;
	}

	private INewFlexFileWizard getFileWizard()
	{
		return (INewFlexFileWizard) getWizard();
	}
	
	protected boolean validatePage()
	{
		// Errors are checked first: an error message makes the page incomplete and returns false.
		String message = appXMLCreator.errorValidate();
		if (message != null)
		{
			setMessage(message, IMessageProvider.ERROR);
			setPageComplete(false);
			return false;
		}

		setPageComplete(true);
		message = appXMLCreator.warningValidate();
		if (message != null)
		{
			setMessage(message, IMessageProvider.WARNING);
			// A warning also returns false, but the page stays complete.
			return false;
		}

		// With no error or warning, both the message and the error message are cleared.
		setMessage(null);
		setErrorMessage(null);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.INewFlexFileWizardExtendedPage#performFinish()
	 */
	public boolean performFinish()
	{
		try 
		{
			// An AIR project, if the main file belongs to one, is given the model before create
			// writes the descriptor.
			IAIRBasedProject airProject = ApolloProjectCore.getAIRProject(getFileWizard().getMainFile());
			if (airProject != null)
				airProject.onApplicationDescriptorCreation(appXMLCreator.getModel());
			appXMLCreator.create(getContainer(), getContainer().getShell());
		} 
		catch (CoreException e) 
		{
			// The failure is logged and false is returned, which the wizard passes on as its own
			// result.
			FlexBuilderProjectUI.log("Error executing application.xml wizard", e); //$NON-NLS-1$
			return false;
		}
		return true;
	}
    }
