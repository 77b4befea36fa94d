package com.adobe.flexbuilder.project.ui.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The "project location" group of the project wizards: a "use default location" check box and,
 * enabled only when it is cleared, the folder field with its browse button. The pages that hold
 * the panel listen to its widgets.
 */
public class FlexProjectPanelProjectLocation
{
	/**
	 * All four fields are null until createControl runs; calling the getters or
	 * setLocationControlsEnablement before then gives null or throws.
	 */
	private Button defaultLocation;
	private Label locationLabel;
	private Text locationText;
	private Button locationButton;

	public void createControl(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.getString("FlexProjectPanelProjectLocation.group")); //$NON-NLS-1$
		// Three columns hold the label, the folder field and the browse button; the check box
		// spans all three on a row of its own.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		defaultLocation = new Button(group, SWT.CHECK);
		defaultLocation.setText(Messages.getString("FlexProjectPanelProjectLocation.useDefault")); //$NON-NLS-1$
		GridData data = new GridData();
		data.horizontalSpan = 3;
		defaultLocation.setLayoutData(data);
		// Starts on the default location, so the enablement call below disables the custom
		// location controls.
		defaultLocation.setSelection(true);

		locationLabel = new Label(group, SWT.NONE);
		locationLabel.setText(Messages.getString("FlexProjectPanelProjectLocation.folder")); //$NON-NLS-1$

		locationText = new Text(group, SWT.BORDER);
		locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		locationButton = new Button(group, SWT.PUSH);
		locationButton.setText(Messages.getString("FlexProjectPanelProjectLocation.browse")); //$NON-NLS-1$

		setLocationControlsEnablement();
	}

	/**
	 * The folder field and its browse button can be edited only when the default location is not
	 * used.
	 */
	public void setLocationControlsEnablement()
	{
		// The panel does not listen to its own check box, so the page holding it must call this
		// after every toggle.
		boolean custom = !defaultLocation.getSelection();
		locationLabel.setEnabled(custom);
		locationText.setEnabled(custom);
		locationButton.setEnabled(custom);
	}

	public Button getDefaultLocation()
	{
		return defaultLocation;
	}

	public Text getLocationText()
	{
		return locationText;
	}

	public Button getLocationButton()
	{
		return locationButton;
	}
}
