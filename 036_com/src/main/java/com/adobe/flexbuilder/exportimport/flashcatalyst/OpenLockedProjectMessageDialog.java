/*
 * Shows a message dialog for opening a locked project, with radio buttons to resume or cancel
 * editing and push buttons to cancel or confirm the operation. createDialogArea builds the radios
 * and resets selectedOption, and their listeners keep that field in step with the checked radio.
 * showOptions opens the dialog and returns the radio choice only when the confirm button closes
 * it, otherwise CANCEL_OPR.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Message Dialog asking whether opening a locked project should resume or cancel editing.
 * 
 */

public class OpenLockedProjectMessageDialog extends MessageDialog
{
	/**
	 * Options provided in the dialog
	 */
	public enum Option
	{
		/**
		 * Titles are looked up once, when the enum is first initialised; CANCEL_OPR gets no radio
		 * button and only comes back from showOptions.
		 */
		RESUME_EDIT(FlexProjectUI.getString("OpenLockedProject.resume_edit")),
		CANCEL_EDIT(FlexProjectUI.getString("OpenLockedProject.cancel_edit")),
		CANCEL_OPR(FlexProjectUI.getString("OpenLockedProject.cancel_opr"));

		private String title;

		Option(String title)
		{
			this.title = title;
		}

		public String getTitle()
		{
			return title;
		}
	}
	
	/**
	 * Read by showOptions after the dialog closes and written by the radio listeners.
	 */
	protected Option selectedOption = Option.RESUME_EDIT;

	/**
	 * Default constructor for resume edit dialog.
	 */
	public OpenLockedProjectMessageDialog() 
	{
        // Button index 0 is the cancel label and index 1 the confirm label, which is also the
        // default button; showOptions depends on this order.
        super(
        	Display.getDefault().getActiveShell(),
			FlexProjectUI.getString("OpenLockedProject.title"),
			null,
			FlexProjectUI.getString("OpenLockedProject.message"),
			MessageDialog.INFORMATION, 
			new String[] {FlexProjectUI.getString("OpenLockedProject.cancel_opr"), FlexProjectUI.getString("OpenLockedProject.ok_opr") }, 1);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.MessageDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) 
    {
    	Composite container = (Composite) super.createDialogArea(parent);
    	
    	final RadioGroup radioGroup = new RadioGroup(container);
    	radioGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    	radioGroup.setLayout(new GridLayout(1, false));
    	
    	Button radioButton = radioGroup.addRadioButton(Option.RESUME_EDIT.getTitle(), Option.RESUME_EDIT);
    	radioButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The cast holds because every value added to this group is an Option.
				selectedOption = (Option)radioGroup.getSelectedValue();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
    	});
    	// Setting the selection in code fires no SWT selection event, so the field is assigned
    	// directly next, which also clears a choice left from an earlier open.
    	radioButton.setSelection(true);
    	selectedOption = Option.RESUME_EDIT;
    	
    	radioButton = radioGroup.addRadioButton(Option.CANCEL_EDIT.getTitle(), Option.CANCEL_EDIT);
    	radioButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				selectedOption = (Option)radioGroup.getSelectedValue();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
    	});
    	
    	return container;
    }

    /**
     * Show the options dialog.
     * 
     * @return Option - 
     * 	 Returns the selected option.
     * 	 Or returns CANCEL_OPR if dialog is cancelled
     */
    public Option showOptions()
    {
        int resultIndex = super.open();
        // Index 0 is the cancel button, and any negative return code also lands here; only index 1
        // yields the radio choice.
        if (resultIndex <= 0) // user either closed the dialog or selected 'cancel'
        {
        	return Option.CANCEL_OPR;
        }
		
		return selectedOption;
    }	
}
