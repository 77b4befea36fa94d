package com.adobe.flexbuilder.debug.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 *	This factory assists in the creation of commonly used SWT components.
 *
 */
public class FlexDebugUISWTFactory
{

	// public call used to create a button with the specified label and image.  Optionally, tooltip can be provided.
	public static Button createPushButton (Composite parent, String s, Image image, String tooltip)
	{
		Button objButton = new Button(parent, SWT.PUSH);

		// A null label, image or tooltip is skipped rather than passed on, so callers may pass
		// null for any of the three.
		if (null != s)
			objButton.setText(s);
		if (null != image)
			objButton.setImage(image);
		if (null != tooltip)
			objButton.setToolTipText(tooltip);

		return objButton;
	}




	// public call to create a label that spans 1 or more horizontal grid cells in its parent's layout
	public static Label createLabel (Composite parent, String s, Font font, int hspan)
	{
		// Unlike the other factory methods, the font is taken from the argument and not from the
		// parent, so a caller who passes the parent's font gets the usual look.
		Label objLabel = new Label(parent, SWT.NONE);
		objLabel.setFont(font);
		objLabel.setText(s);
		setHSpan(objLabel, hspan);		
		
		return objLabel;
	}




	// public call to create a text that spans 1 or more horizontal grid cells in its parent's layout, and grabs excess horizontal space
	public static Text createText (Composite parent, int style, String s, int hspan)
	{
		Text objText = new Text(parent, style);
		objText.setFont(parent.getFont());
		objText.setText(s);
		// FILL_HORIZONTAL makes the text stretch across the spare width of its cells; the overload
		// below lets the caller choose the alignment instead.
		setHSpan (objText, hspan, GridData.FILL_HORIZONTAL);
		
		return objText;
	}




	// public call to create a text that spans 1 or more horizontal grid cells in its parent's layout with specified alignment
	public static Text createText (Composite parent, int style, String s, int hspan, int alignment)
	{
		Text objText = new Text(parent, style);
		objText.setFont(parent.getFont());
		objText.setText(s);
		setHSpan(objText, hspan, alignment);		
		
		return objText;
	}




	// public call to create a combo that spans 1 or more horizontal grid cells in its parent's layout
	public static Combo createCombo (Composite parent, int style, String[] listEntries, int hspan)
	{
		Combo objCombo = new Combo(parent, style);
		objCombo.setFont(parent.getFont());
		
		if (null != listEntries)
			objCombo.setItems(listEntries);
			
		// The first entry is selected even when listEntries is null, so the combo always asks for
		// index 0 whether or not it has items.
		objCombo.select(0);
		setHSpan(objCombo, hspan);
		
		return objCombo;
	}




	// public call to create a checkbox with the specified label and image
	public static Button createCheckButton (Composite parent, String s, Image image, boolean select, int hspan)
	{
		Button objButton = new Button(parent, SWT.CHECK);
		objButton.setFont(parent.getFont());
		objButton.setSelection(select);
		if (null != s)
			objButton.setText(s);
		if (null != image)
			objButton.setImage(image);
		setHSpan(objButton, hspan);
				
		return objButton;
	}




	// public call to create a radio button with the specified label
	public static Button createRadioButton (Composite parent, String s, int hspan)
	{
		Button objButton = new Button(parent, SWT.RADIO);
		objButton.setFont(parent.getFont());
		if (null != s)
			objButton.setText(s);
		setHSpan(objButton, hspan);
				
		return objButton;
	}




	// public call to create a composite with the specified layout
	public static Composite createComposite (Composite parent, int nDesiredColumnCount, int hspan, int alignment)
	{
		Composite objComposite = new Composite(parent, SWT.NONE);
		objComposite.setFont(parent.getFont());
		// The second argument false lets columns keep their own widths. The zero margins below
		// keep a nested composite flush with the controls around it.
		GridLayout gridLayout = new GridLayout(nDesiredColumnCount, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		objComposite.setLayout(gridLayout);
		setHSpan(objComposite, hspan, alignment);
				
		return objComposite;
	}



	// public call to create a group control with the specified layout
	public static Group createGroup (Composite parent, String name, int nDesiredColumnCount, int hspan, int alignment)
	{
		Group objGroup = new Group(parent, SWT.NONE);
		// The group keeps the default GridLayout margins so its children stay inset from the group
		// border.
		objGroup.setLayout(new GridLayout(nDesiredColumnCount, false));
		objGroup.setText(name);
		objGroup.setFont(parent.getFont());
		setHSpan(objGroup, hspan, alignment);
		
		return objGroup;
	}




	// private call used to specify the horizontal span for a given control
	private static void setHSpan (Control control, int hspan)
	{
		// Default GridData, so the control keeps its preferred size and only the span changes; an
		// hspan of 2 makes the control cover two columns of the parent's grid.
		GridData gd = new GridData ();
		gd.horizontalSpan = hspan;

		control.setLayoutData(gd);
	}




	// private call used to specify the horizontal span for a given control
	private static void setHSpan (Control control, int hspan, int alignment)
	{
		// The alignment is a GridData style constant such as FILL_HORIZONTAL and is applied
		// together with the span.
		GridData gd = new GridData (alignment);
		gd.horizontalSpan = hspan;

		control.setLayoutData(gd);
	}

}
