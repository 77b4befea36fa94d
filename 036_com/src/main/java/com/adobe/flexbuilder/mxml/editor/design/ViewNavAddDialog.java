/*
 * Dialog that asks for a view title, a tab label and a tab icon, and keeps the entered values for
 * the caller after OK. createDialogArea builds label and field rows, and a listener on the icon
 * chooser keeps the FXG icon list up to date as the user picks sources. okPressed copies the field
 * and chooser values into member fields before the dialog closes, so the value getters return null
 * until OK has been pressed.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IMultiImageSourceChangedListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.MultiImageAssetChooser;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.MultiImageSourceData;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.SourceDataHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ViewNavAddDialog extends Dialog
{
	private Text myTitleText;
	private Text myTabLabelText;
	private MultiImageAssetChooser myTabIconChooser;
	private String myTitleValue;
	private String myTabLabelValue;
	private Object myTabIconValue;
	/**
	 * Written only by the icon chooser listener; it stays null until a source is chosen and is
	 * reset to null when a single non-FXG source is picked.
	 */
	private ArrayList<String> myFxgIcons;
	private IActionScriptProject myProject;
	
	public ViewNavAddDialog(Shell inParent, IActionScriptProject inProject)
	{
		super(inParent);
		myProject = inProject;
	}
	
	public String getTitleValue() {
		return myTitleValue;
	}
	
	public String getTabLabelValue() {
		return myTabLabelValue;
	}
	
	public Object getTabIconValue() {
		return myTabIconValue;
	}
	
	public ArrayList<String> getFxgIcons() {
		return myFxgIcons;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		/* Prepare the layout */
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 15;
		// Two columns pair each Label with the field created right after it, so the creation order
		// below fixes the row layout.
		mainLayout.numColumns = 2;
		mainLayout.verticalSpacing = 5;
		container.setLayout(mainLayout);

		/* Create the label for the title field */
		Label titleLabel = new Label(container, SWT.NONE);
		titleLabel.setText(Messages.getString("ViewNavAddDialog.TitleLabel"));
		
		/* Create the title field */
		myTitleText = new Text(container, SWT.BORDER);
		GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleData.verticalIndent = 5;
		myTitleText.setLayoutData(titleData);

		/* Create the label for the tab label field */
		Label labelLabel = new Label(container, SWT.NONE);
		labelLabel.setText(Messages.getString("ViewNavAddDialog.TabLabelLabel"));
		
		/* Create the tab label field */
		myTabLabelText = new Text(container, SWT.BORDER);
		GridData tabLabelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tabLabelData.verticalIndent = 5;
		myTabLabelText.setLayoutData(tabLabelData);

		/* Create the label for the tab icon field */
		Label iconLabel = new Label(container, SWT.NONE);
		iconLabel.setText(Messages.getString("ViewNavAddDialog.TabIconLabel"));
				  
		/* Create the tab icon field */
		myTabIconChooser = new MultiImageAssetChooser(container, true, SWT.DEFAULT, myProject, false);
		GridData tabIconData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tabIconData.verticalIndent = 5;
		myTabIconChooser.setLayoutData(tabIconData);
		// The listener replaces the FXG list as a whole on every change rather than appending, so
		// the list always reflects only the latest selection.
		myTabIconChooser.addFileChangedListener(new IMultiImageSourceChangedListener()
		{
			public void multiSourceChanged(MultiImageSourceData newData)
			{
				// update instance variable with FXGs
				myFxgIcons = newData.getFXGs();
			}
			public void singleSourceChanged(String newSource)
			{
				// A single-layer asset.  If it's FXG, then add its source to the FXG list.
				if (SourceDataHelper.isSourceFXG(false, newSource))
				{
					// Single source is an FXG, so use it.
					myFxgIcons = new ArrayList<String>(1);
					myFxgIcons.add(newSource);
				}
				// This is a simple asset.
				else
				{
					myFxgIcons = null;
				}
			}
		});

		return container;
	}
	
	/**
	 * OK is created as the default button, so pressing Enter triggers okPressed.
	 */
	protected void createButtonsForButtonBar(Composite inParent) {
		createButton(inParent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(inParent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void configureShell(Shell inShell) {
		super.configureShell(inShell);
		inShell.setText(Messages.getString("ViewNavAddDialog.Title")); //$NON-NLS-1$
		// The minimum size stops the shell from shrinking below 320 by 100 pixels, so the
		// two-column rows cannot be cut off.
		inShell.setMinimumSize(320, 100);
	}
	
	@Override
	protected void okPressed() {
		// The widget values are read before super.okPressed, because the JFace superclass closes
		// the dialog and its widgets are disposed afterwards.
		myTitleValue = myTitleText.getText();
		myTabLabelValue = myTabLabelText.getText();
		myTabIconValue = myTabIconChooser.getValue();
		super.okPressed();
	}

	

}
