package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A Button that always shows a down arrow.
 */
public class PopupSliderButton extends Button 
{

	/**
	 * ARROW and DOWN are OR-ed into whatever style the caller passes.
	 */
	public PopupSliderButton(Composite parent, int style) {
		super(parent, style | SWT.ARROW | SWT.DOWN);

	}

	// allows subclassing Button
	@Override
	protected void checkSubclass() {
	}

}
