/*
 * Edits an asset-path attribute through an AssetChooser placed beside a right-aligned label. The
 * embed, class and component-type setters must run before createControl, which reads those fields
 * to build the chooser. The model item arrives through initialize and is shown in the chooser.
 * File changes from the chooser come back through fileChanged and are pushed to the model with
 * updateAttribute. isInputValid writes the candidate into the item and keeps the previous value,
 * so that reset can restore both the item and the chooser after a rejected edit.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.AssetChooser;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.IFileChangedListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AssetProperty extends Property implements IFileChangedListener
{

	protected AssetChooser fChooser;
	private AttributeItem fItem;
	private String fOldValue;

	/**
	 * Initial embed state handed to the chooser; setShowEmbed(true) resets it to false, and
	 * setEmbed sets it from ALWAYS or NEVER.
	 */
	protected boolean fIsEmbed = false;
	protected String fToolTip;
	protected boolean showEmbed;
	protected boolean expectClass = false;
	protected String componentType;

	protected final String ALWAYS = "always";
	protected final String NEVER = "never";
	private static final boolean embedCheckboxEnabled = true;

	public AssetProperty(String id, String name)
	{
		setId(id);
		setName(name);
		fToolTip = name;
	}

	public AssetProperty(String id, String name, String toolTip)
	{
		setId(id);
		setName(name);
		fToolTip = toolTip;
	}

	@Override
	protected void createControl(Composite parent)
	{
		// Composite to hold the label
		Composite labelComposite = new Composite(parent, SWT.NONE);
		// The label column is right- and top-aligned, and the 3-pixel margin height shifts the
		// label down to line up with the chooser.
		GridData gd = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 3;

		labelComposite.setLayoutData(gd);
		labelComposite.setLayout(gl);
		createPropertyLabel(labelComposite, fName);

		// showEmbed, fIsEmbed, expectClass and componentType are read here, so setting them after
		// the control is created does not change this chooser.
		fChooser = new AssetChooser(parent, showEmbed, fIsEmbed, fModel.getProject(), expectClass);
		fChooser.setComponentType(SourceDataHelper.ExtensionType.getValueOf(componentType));

		// Both the chooser and its field get their own layout data so they fill the property page
		fChooser.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		fChooser.setLayoutDataOnField(new GridData(GridData.FILL, GridData.CENTER, true, false));
		fChooser.setToolTipText(formatTooltip(fToolTip));
		fChooser.addFocusListener(new FocusListener()
		{

			public void focusGained(FocusEvent e)
			{
				doFocusGained();

			}

			public void focusLost(FocusEvent e)
			{
				doFocusLost();

			}
		});
	}

	@Override
	public boolean isInputValid(String input)
	{
		if (fItem != null)
		{
			// The previous value is kept only for reset. The item holds the candidate, even an
			// invalid one, until reset restores it.
			fOldValue = fItem.getStringValue();
			fItem.setValue(input); // This sets the validations to be checked in the model.
			if (fItem.hasValidValue() == true)
			{
				return true;
			}
		}
		// With no bound item, every input is rejected.
		return false;
	}

	@Override
	public String getValidationErrorMessage()
	{
		// Returns null if no item has been bound through initialize.
		return fItem == null ? null : fItem.getReasonForInvalidity();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		fChooser.setEnabled(enabled);
	}

	public void fileChanged(String filePath)
	{
		updateAttribute(filePath);
	}

	@Override
	public void setValue(String value)
	{
		// Before createControl runs there is no chooser, and the value is ignored.
		if ((fChooser != null))
		{
			// Set the value, but don't update the model (only the model changes the value)
			fChooser.setInitialValue(value);
		}

	}

	@Override
	public Point computeSize(int wHint, int hHint)
	{
		// A disposed chooser cannot measure itself, so the hints are returned as the size.
		if (fChooser.isDisposed()) { return new Point(wHint, hHint); }
		return fChooser.computeSize(wHint, hHint);
	}

	@Override
	public void dispose()
	{
		fChooser.dispose();
		super.dispose();
	}

	/**
	 * Stores the attribute item and shows its value in the chooser.
	 */
	@Override
	protected void initialize(AttributeItem item)
	{
		fItem = item;
		if (fItem != null)
		{
			String stringValue = item.getStringValue();
			if (stringValue == null)
			{
				stringValue = "";
			}
			fChooser.setInitialValue(stringValue);
		}
	}

	@Override
	protected void reset()
	{
		// Relies on an earlier isInputValid call to have saved fOldValue. fOldValue is then
		// emptied, so a second reset writes the empty string into both the item and the chooser.
		fItem.setValue(fOldValue);
		if ((fOldValue != null) && (!fChooser.isDisposed()))
		{
			fChooser.setInitialValue(fOldValue);
		}
		fOldValue = "";
	}

	/**
	 * This method is used to create a new instance of the class.
	 */
	public IProperty newIPropertyFromObject()
	{
		AssetProperty assetProperty = new AssetProperty(fId,fName);
		assetProperty.setComponentType(componentType);
		assetProperty.setShowEmbed(showEmbed);
		// Runs after setShowEmbed, which clears fIsEmbed when showEmbed is true, so the copied
		// wrap flag is kept. The copy uses the name as its tooltip.
		assetProperty.setWrapInEmbed(fIsEmbed);
		assetProperty.setExpectClass(expectClass);
		return assetProperty;
	}

	public void setWrapInEmbed(boolean wrap)
	{
		fIsEmbed = wrap;
	}

	@Override
	protected Label createPropertyLabel(Composite parent, String text)
	{
		return FormControlBuilder.createLabel(parent, text, 1);
	}

	public void setEmbed(String embed) {

		// Only ALWAYS and NEVER hide the checkbox and fix the wrap flag; any other string leaves
		// both unchanged.
		if ( (embed.equals(ALWAYS) ) || ( embed.equals(NEVER) ) ) {
			showEmbed = false;
			if (embed.equals(ALWAYS)) {
				setWrapInEmbed(true);
			} else {
				setWrapInEmbed(false);
			}
		}
	}

	public void setShowEmbed(boolean embed) {
		showEmbed = embed;
		// While the user can choose, embedding starts off.
		if (showEmbed) {
			setWrapInEmbed(false);
		}
	}

	public void setComponentType(String type){
		this.componentType = type;
	}

	public void setExpectClass(boolean expect) {
		this.expectClass = expect;
	}
}
