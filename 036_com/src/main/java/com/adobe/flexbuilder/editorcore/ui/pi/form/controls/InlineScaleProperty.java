/*
 * Edits a numeric attribute in the property inspector through a text field and a button that opens
 * a vertical pop-up slider. createControl builds an optional label or image, then a two-column
 * composite holding the text field and the button, and a slider created on the shell. Slider moves
 * are copied into the text through textProxy and committed through updateValue, either on every
 * move or once when the slider closes, depending on fLiveUpdate. Each opening and closing of the
 * slider brackets one edit batch on the design model. Settings made before createControl, such as
 * the formatter and the text layout data, are kept in fields and applied once the widgets exist.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.PopUpSlider;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.SliderValueFormatter;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.TextFieldListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexbuilder.utils.osnative.PopupSliderButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InlineScaleProperty extends Property implements SelectionListener, MouseListener
{
	protected PopUpSlider fScale;
	protected String fToolTip;
	/**
	 * Attribute string captured by isInputValid just before it writes the candidate input into
	 * fItem, so reset can write it back.
	 */
	protected String fOldValue;
	protected String fFocusValue;
	/**
	 * Cleared while the slider pop-up is open so that shouldReturnFocusWhenUpdating returns false,
	 * and set back to true when the pop-up closes.
	 */
	protected boolean fShouldLoseFocus = true;
	protected AttributeItem fItem;
	protected boolean fIsEnabled = true;
	protected int fMax;
	protected int fMin;
	protected int fIncrement;
	protected int fPageIncrement;
	/**
	 * Selects double or integer handling in updateFScale and updateFTextFromFScale; the slider
	 * itself receives this flag only in createControl, so it must be set before that.
	 */
	protected boolean fIsDouble;
	protected Image fImage;
	protected Text fText;
	protected Label fTextLabel;
	protected TextFieldListener textProxy;
	private PopupSliderButton fButton;

	protected Composite fInternal;

	/**
	 * Layout data requested before fText exists; createControl uses it in place of the default
	 * 45-pixel width.
	 */
	private Object fTextData;

	// If true, the Label for this control is actually displayed
	protected boolean fShouldDisplayLabel = true;

	// If true, the scale property performs its update whenever the value is changed to
	// allow for a live update of the design view.
	protected boolean fLiveUpdate = true;

	/**
	 * Formatter held until createControl creates the slider and hands it over.
	 */
	private SliderValueFormatter fFormatter;

	public InlineScaleProperty(String id, String name, int min, int max, int increment)
	{
		setId(id);
		setName(name);
		fMax = max;
		fMin = min;
		fIncrement = increment;
		// The page step starts equal to the single step until setPageIncrement changes it; both
		// are passed to the slider only in createControl.
		fPageIncrement = increment;
		fToolTip = name;
		initColors();
	}

	public InlineScaleProperty(String id, String toolTip, Image image, int min, int max, int increment)
	{
		this(id, toolTip, min, max, increment);
		fImage = image;
		// With an image the label is suppressed, so createControl shows the image with the tooltip
		// instead.
		fShouldDisplayLabel = false;
		fToolTip = toolTip;
		initColors();
	}

	public void setValueFormatter(SliderValueFormatter formatter)
	{
		// Goes straight to the slider once it exists; before that it is stored for createControl.
		if (fScale != null)
			fScale.setValueFormatter(formatter);
		else
			fFormatter = formatter;
	}

	public void setDefaultValue(String value)
	{
	}

	private String fEnableValue;

	public void setEnableValue(String value)
	{
		fEnableValue = value;
		handleBindingChange();
	}

	@Override
	public void setValue(String value)
	{
		// If parsing throws, the value is dropped; because updateFScale runs before updateFText,
		// the text field then keeps its old content too.
		try
		{
			if (value != null)
			{
				// A data-binding expression is not a number, so it goes only to the text field and
				// the slider keeps its last position.
				if (!AttributeItem.valueIsADataBinding(value))
				{
					updateFScale(value);
					updateFText(value);
				}
				else
				{
					textProxy.setValue(value);
				}
			}
		}
		catch (NumberFormatException e)
		{
			// consume this value exception if the number parsing fails
		}
	}

	protected void updateFScale(String value)
	{
		if (value.length() == 0)
		{
			// An empty string is replaced by the inherited default value before parsing.
			value = getDefaultValue();
		}

		if (fIsDouble)
		{
			fScale.setSelectionFromDouble(Double.parseDouble(value));
		}
		else
		{
			// In integer mode, a missing value leaves the slider where it is and clears the text.
			if (value != null && value.length() > 0)
				fScale.setSelection(Integer.parseInt(value));
			else
				fText.setText(""); //$NON-NLS-1$
		}
	}

	protected void updateFText(String value)
	{
		textProxy.setValue(value);
	}

	public void setShouldDisplayLabel(boolean shouldDisplay)
	{
		fShouldDisplayLabel = shouldDisplay;
	}

	public boolean isInputValid(String input)
	{
		if (fItem != null)
		{
			// The candidate is written into the item to ask it for validity; the item keeps that
			// value even when it is invalid, and reset restores fOldValue. Without an item, every
			// input is rejected.
			fOldValue = fItem.getStringValue();
			fItem.setValue(input);
			if (fItem.hasValidValue())
				return true;
		}
		return false;
	}

	public String getValidationErrorMessage()
	{
		return fItem == null ? null : fItem.getReasonForInvalidity();
	}

	@Override
	protected void createControl(Composite parent)
	{
		if (fShouldDisplayLabel)
		{
			fTextLabel = FormControlBuilder.createLabel(parent, fName, 1);

		}
		// Only display the image if there's no label. Otherwise, the draw looks
		// garbled.
		else if (fImage != null)
		{
			Label image = new Label(parent, SWT.NONE);
			image.setImage(fImage);
			image.setToolTipText(formatTooltip(fToolTip));
		}

		fInternal = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		// change canonical spacing in Mac to 0 so that scale control looks right
		layout.horizontalSpacing = NativeControl.isMacOSX() ? 0 : 1;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;

		fInternal.setLayout(layout);
		fInternal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The slider is created on the shell rather than inside fInternal, so it is not laid out
		// with the text and button; it appears only when the button handler calls open.
		fScale = new PopUpSlider(fInternal.getShell(), SWT.VERTICAL, fId);
		if (fFormatter != null)
			fScale.setValueFormatter(fFormatter);
		fScale.addSelectionListener(this);
		fScale.setIncrement(fIncrement);
		fScale.setPageIncrement(fPageIncrement);
		fScale.setIsDouble(fIsDouble);
		fScale.setMaximum(fMax);
		fScale.setMinimum(fMin);
		fScale.addMouseListener(this);
		fScale.addStateListener(new PopUpSlider.StateListener()
		{
			public void open()
			{
				doFocusGained();
				// We want to prevent AttributeTableProperty.setFocus() from
				// restoring focus to the attribute table.
				fShouldLoseFocus = false;

				// Begins a batch that close ends, so all the edits made while the slider is open
				// fall into one batch.
				fModel.getDesignModel().beginEditBatch();
			}

			public void close()
			{
				if (!fLiveUpdate)
				{
					// Without live update, no edit happens while dragging; the value shown in the
					// text is committed once here.
					updateValue(textProxy.getValue());
				}
				fShouldLoseFocus = true;
				doFocusLost();
				
				fModel.getDesignModel().endEditBatch();
			}
		});

		fText = new Text(fInternal, SWT.RIGHT | SWT.BORDER | SWT.SINGLE);
		fText.setData("name", fId + "Txt"); //$NON-NLS-1$ //$NON-NLS-2$

		fText.setToolTipText(formatTooltip(fToolTip));

		if (fTextData != null)
			fText.setLayoutData(fTextData);
		else
		{
			GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.widthHint = 45;
			fText.setLayoutData(gridData);
		}

		// Routes commits from the text field to updateValue and its focus changes to the shared
		// focus handlers, and supplies this property's default for empty input.
		textProxy = new TextFieldListener(fText)
		{
			protected void commitValue(String value)
			{
				updateValue(value);
			}

			protected String getDefaultValue()
			{
				return InlineScaleProperty.this.getDefaultValue();
			}

			protected void handleFocusGained()
			{
				doFocusGained();
			}

			protected void handleFocusLost()
			{
				doFocusLost();
			}
		};

		fButton = new PopupSliderButton(fInternal, SWT.NONE);
		fButton.setData("name", fId + "Btn"); //$NON-NLS-1$ //$NON-NLS-2$
		fButton.setToolTipText(formatTooltip(fToolTip));
		fButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		fButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (!e.widget.isDisposed())
				{
					Point location = ((PopupSliderButton)(Object)e.widget).getLocation();
					Point point = ((PopupSliderButton)(Object)e.widget).toDisplay(location);
					// getLocation is relative to the parent, and toDisplay adds the button's
					// screen origin, so subtracting location leaves that origin. For example, a
					// button at (100,5) whose origin is at (400,305) on screen gives (500,310)
					// minus (100,5), which is (400,305); a 40 by 10 rectangle there anchors the
					// slider.
					Rectangle rect = new Rectangle(point.x - location.x, point.y - location.y, 40, 10);
					fScale.open(rect);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
	}

	@Override
	public void dispose()
	{
		// The slider is not a child of fInternal, so it is disposed here before the rest.
		fScale.dispose();
		super.dispose();
	}

	@Override
	public Point computeSize(int wHint, int hHint)
	{

		// After disposal the hints are returned as the size.
		if (fInternal.isDisposed())
			return new Point(wHint, hHint);

		return fInternal.computeSize(wHint, hHint);
	}

	public Point computeScaleControlSize(int wHint, int hHint)
	{
		// Unlike computeSize, this also handles fInternal not yet being created.
		if ((fInternal != null) && (!fInternal.isDisposed()))
		{
			return fInternal.computeSize(wHint, hHint);
		}
		else
		{
			return new Point(wHint, hHint);
		}
	}

	public Point computeLabelSize(int wHint, int hHint)
	{
		if ((fTextLabel != null) && (!fTextLabel.isDisposed()))
		{
			return fTextLabel.computeSize(wHint, hHint);
		}
		else
		{
			return new Point(wHint, hHint);
		}
	}

	public Point getTextFieldSize()
	{
		return fText.getSize();
	}

	public void setPerformLiveUpdate(boolean liveUpdate)
	{
		fLiveUpdate = liveUpdate;
	}

	protected void initialize(AttributeItem item)
	{
		fItem = item;
		if (fItem != null)
		{
			String stringValue = item.getStringValue();
			// Null and empty strings both become "", which updateFScale turns into the default
			// value.
			if (stringValue != null && stringValue.length() != 0)
				setValue(stringValue);
			else
				setValue(""); //$NON-NLS-1$
		}

	}

	public void widgetSelected(SelectionEvent e)
	{
		if (!e.widget.isDisposed())
		{
			// The slider position is copied into the text first, so the commit below reads the new
			// value from textProxy.
			if (!fText.isDisposed())
				updateFTextFromFScale();
			if (fLiveUpdate)
				updateValue(textProxy.getValue());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}

	public void updateFTextFromFScale()
	{
		// For example, a double selection of 0.5 is shown as "0.5" and an integer selection of 7
		// as "7".
		if (fIsDouble)
			textProxy.setValue(String.valueOf(fScale.getSelectionAsDouble()));
		else
			textProxy.setValue(String.valueOf(fScale.getSelection()));
	}

	public void updateValue(String value)
	{
		updateAttribute(value);
	}

	public void setLayoutDataOnText(Object data)
	{
		if (fText == null)
			fTextData = data;
		else
			fText.setLayoutData(data);
	}
	
	public void setTextSize(int size)
	{
		// Builds fresh layout data, replacing any earlier data given through setLayoutDataOnText.
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		data.widthHint = size;
		if (fText != null)
			fText.setLayoutData(data);
		else
			fTextData = data;
	}

	public void setEnabled(boolean enabled)
	{
		fIsEnabled = enabled;
		// Requires createControl to have run, since the button and the text field are used without
		// null checks.
		fButton.setEnabled(enabled);
		fText.setEnabled(enabled);
		if (fTextLabel != null)
		{
			fTextLabel.setEnabled(enabled);
			// The label colours are created again if they were disposed before being applied.
			if (black.isDisposed() || gray.isDisposed())
			{
				initColors();
			}
			fTextLabel.setForeground(enabled ? black : gray);
		}
	}

	public void setIsDouble(boolean isDouble)
	{
		fIsDouble = isDouble;
	}

	public void setPageIncrement(int pageIncrement)
	{
		fPageIncrement = pageIncrement;
	}

	protected void reset()
	{
		// Writes back the value captured by the last isInputValid; fOldValue is then "", so a
		// second reset writes "" to the item but leaves the text alone.
		fItem.setValue(fOldValue);
		if (fOldValue != null)
		{
			textProxy.setValue(fOldValue);
		}
		fOldValue = ""; //$NON-NLS-1$
	}

	/**
	 * The copy keeps id, name, range, step, image and label flag; page increment, double mode,
	 * formatter and live-update setting are not carried over.
	 */
	public IProperty newIPropertyFromObject()
	{
		if (fImage != null)
		{
			InlineScaleProperty property = new InlineScaleProperty(fId, fName, fImage, fMin, fMax, fIncrement);
			property.setShouldDisplayLabel(fShouldDisplayLabel);
			return property;
		}
		else
		{
			InlineScaleProperty scaleProperty = new InlineScaleProperty(fId, fName, fMin, fMax, fIncrement);
			scaleProperty.setShouldDisplayLabel(fShouldDisplayLabel);
			return scaleProperty;
		}
	}

	@Override
	protected boolean shouldReturnFocusWhenUpdating()
	{
		return fShouldLoseFocus;
	}

	protected void handleBindingChange()
	{
		if (fModel == null)
			return;
		AttributeItem attributeByName = getAttributeItem(fBinding);
		if (attributeByName == null)
			return;
		String stringValue = attributeByName.getStringValue();
		// Enables the control when the bound attribute's value equals fEnableValue; if the
		// attribute has no value, fDefaultBindingValue is compared instead. For example, with
		// fEnableValue "true" and the attribute at "false", the control is disabled.
		if (fEnableValue != null && stringValue != null)
		{
			setEnabled(stringValue.equals(fEnableValue));
		}
		else if (fEnableValue != null && fDefaultBindingValue != null)
		{
			setEnabled(fEnableValue.equals(fDefaultBindingValue));
		}
	}

    /**
     * Registered on the slider in createControl, but all three handlers do nothing.
     */
    public void mouseDoubleClick(MouseEvent e)
    {
    }

    public void mouseDown(MouseEvent e)
    {
    }

    public void mouseUp(MouseEvent e)
    {
    }

}
