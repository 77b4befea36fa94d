/*
 * Adds UP and DOWN states to an IconButton, each with its own image. A mouse press or the Enter
 * key moves the button from UP to DOWN and sends a click event; a press on DOWN goes back to UP
 * only when click reset is enabled. setState changes the state and image without sending events.
 * If no down image is given, a disabled-style copy of the up image is made and later disposed by
 * this button.
 */
package com.adobe.flexbuilder.editors.mxml.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ToggleButton extends IconButton implements MouseListener {

	public static final int UP = 0;
	public static final int DOWN = 1;
	private Image fDownImage;
	private int fState = UP;
	private boolean fClickReset = false;
	/**
	 * This is true only when the down image was made here, so a caller's image is never disposed.
	 */
	private boolean fDisposeDown = false;

	public ToggleButton(Composite parent, String id, Image up, Image down, String toolTip) {
		this(parent, id, up, down, null, toolTip);
	}

	public ToggleButton(Composite parent, String id, Image up, Image down, Image disabled, String toolTip) {
		super(parent, id, up, disabled, toolTip);
		if (down == null) {
			fDownImage = new Image(parent.getDisplay(), up, SWT.IMAGE_DISABLE);
			fDisposeDown = true;
		} else {
			fDownImage = down;
		}
		fId = id;
	}

	public int getState() {
		return fState;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		handleChange();
	}

	public void mouseUp(MouseEvent e) {
	}
	
	private void handleChange() {
		switch (fState) {
			case UP:
				fState = DOWN;
				fLabel.setImage(fDownImage);
				sendClickEvent();
				break;		
			case DOWN:
				// Without click reset, pressing a DOWN button only moves focus, and only setState
				// can release it.
				if (fClickReset) {
					fState = UP;
					fLabel.setImage(fEnabledImage);
					sendClickEvent();
				}
				break;
		}
		fLabel.setFocus();
	}
	
	/**
	 * Values other than UP and DOWN are ignored.
	 */
	public void setState(int state) {
		switch (state) {
			case UP:
				if (!fLabel.isDisposed()) {
					fLabel.setImage(fEnabledImage);
				}
				fState = UP;
				break;
			case DOWN:
				if (!fLabel.isDisposed()) {
					fLabel.setImage(fDownImage);
				}
				fState = DOWN;
				break;
		}
	}

	public void setEnabled(boolean enabled) {
		if (enabled) {
			if (!fLabel.getEnabled()) {
				// Re-enabling puts back the state image that the disabled image replaced.
				setState(fState);
			}
		} else if (fLabel.getEnabled() && fDisabledImage != null) { 
			fLabel.setImage(fDisabledImage);
		}
		fLabel.setEnabled(enabled);
	}
	
	public boolean getEnabled() {
		return fLabel.getEnabled();
	}

	/**
	 * Puts back the image for the current state.
	 */
	protected void performMouseExit() {
		switch (fState) {
			case UP:
				fLabel.setImage(fEnabledImage);
				break;
			case DOWN:
				fLabel.setImage(fDownImage);
				break;
		}
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == SWT.CR || e.character == SWT.KEYPAD_CR) {
			handleChange();
		}
	}

	public void focusLost(FocusEvent e) {
		performMouseExit();
	}

	/**
	 * Tell the toggle button to send a Selection event every time it's
	 * clicked.  Useful when the button is used as a generic push button.
	 */
	public void setCanClickReset(boolean toggleResets) {
		fClickReset = toggleResets;
	}
	
	public void dispose() {
		// Disposes only the image this button created.
		if (fDownImage != null && fDisposeDown) {
			fDownImage.dispose();
		}
		super.dispose();
	}
}
