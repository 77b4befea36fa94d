package com.adobe.flexbuilder.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Toggle dialog that can also show a link, placed between the message and the toggle checkbox.
 */
public class MessageDialogWithToggle extends
		org.eclipse.jface.dialogs.MessageDialogWithToggle {

	String linkMessage;
	String linkURL;
	
	/**
	 * linkMessage may be null, in which case no link area is shown.
	 */
	public MessageDialogWithToggle(Shell parentShell, String dialogTitle,
			Image image, String message, String linkMessage, String linkURL, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex,
			String toggleMessage, boolean toggleState) {
		super(parentShell, dialogTitle, image, message, dialogImageType,
				dialogButtonLabels, defaultIndex, toggleMessage, toggleState);
		this.linkMessage = linkMessage;
		this.linkURL = linkURL;
	}

	/*
	 * Creates the toggle button directly on the shell, after an optional link
	 * area and a blank line, so there is room between the message and the
	 * toggle button.
	 */
	protected Button createToggleButton(Composite parent) {
		// With a link, the parent composite is excluded from the layout, and the link and toggle
		// are built directly on the shell so they stack in the shell's grid.
		if (linkMessage != null) {
			GridData ld = (GridData) parent.getLayoutData();
			ld.exclude=true;
			createLinkArea(parent.getShell());
		}

		// Add an empty label so there is a gap inbetween the user's message and the toggle button
		Label spacer = new Label(parent.getShell(), SWT.NONE);
		Button button = new Button(parent.getShell(), SWT.CHECK);
		button.setFont(parent.getFont());
		button
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The toggle state follows the checkbox on every selection.
						setToggleState(button.getSelection());
					}
				});
		return button;
	}

	/**
	 * Create a link for the user to reference if necessary.
	 * 
	 * @param parent
	 *            The shell to add the link to.
	 */
	private void createLinkArea(Shell parent) {
		// Jack up the vertical gap so we can add in some more blank lines
		((GridLayout)parent.getLayout()).verticalSpacing=10;
		// The empty label acts as a blank line above the link.
		Label spacer = new Label(parent, SWT.NONE);

		Link link = new Link(parent, SWT.WRAP);
		link.setText(linkMessage);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Selecting any anchor in the link launches the same linkURL.
				Program.launch(linkURL);
			}
		});
	}
}
