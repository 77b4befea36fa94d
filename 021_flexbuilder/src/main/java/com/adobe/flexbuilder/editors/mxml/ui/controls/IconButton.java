/*
 * Wraps an SWT Label as an image button. The label's mouse, focus and key events are routed back
 * to this object, a mouse press calls sendClickEvent, and size, bounds, enablement, layout data
 * and tooltip calls are forwarded to the label. A focus ring is drawn when the label gains focus,
 * and on Windows also on hover. If no disabled image is given, one is made from the enabled image
 * and freed in dispose().
 */
package com.adobe.flexbuilder.editors.mxml.ui.controls;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An image button with basic hover for MXML editor usage
 */
public class IconButton extends AbstractButton implements MouseListener, MouseTrackListener, FocusListener, KeyListener   
{	
	protected Label					   fLabel;
	protected Image                    fEnabledImage;
	protected Image                    fDisabledImage;
	/**
	 * True only when the constructor created fDisabledImage itself, so dispose() frees that image
	 * but never one supplied by the caller.
	 */
	private   boolean				   fOwnDisabled = false;
	
	public IconButton(Composite parent, String id, Image enabled, Image disabled, String toolTip) 
	{
		
		fLabel = new Label(parent, SWT.NONE);
		fEnabledImage = enabled;

		if (disabled == null)
		{
			// SWT.IMAGE_DISABLE builds a greyed copy of the enabled image; this new Image holds
			// native resources released in dispose().
			fDisabledImage = new Image(parent.getDisplay(), fEnabledImage, SWT.IMAGE_DISABLE);
			fOwnDisabled = true;
		}
		else
		{
			fDisabledImage = disabled;
		}
		
		fLabel.setImage(fEnabledImage);
		fLabel.setToolTipText(toolTip);
		fLabel.addMouseListener(this);
		fLabel.addMouseTrackListener(this);
		fLabel.addFocusListener(this);
		fLabel.addKeyListener(this);

		fId = id;
	}

	public void setEnabled(boolean enabled) 
	{
		// The image is swapped before the label's enabled state changes, so the picture always
		// matches the state.
		if (enabled == false && fLabel != null) 
		{
			fLabel.setImage(fDisabledImage);
		} 
		else 
		{
			fLabel.setImage(fEnabledImage);
		}
		fLabel.setEnabled(enabled);
	}

	public void mouseDoubleClick(MouseEvent e){}
	
	public void mouseDown(MouseEvent e) 
	{
		// The click fires on press, not release, which is why mouseUp does nothing.
		sendClickEvent();
	}
	
	public void mouseUp(MouseEvent e){}

	public void mouseEnter(MouseEvent e) 
	{
		// Only on Windows does hovering draw the focus ring; elsewhere it appears only when the
		// label gains focus.
		if (Platform.getOS().equals("win32")) 
		{
			addFocusRing();
		}
	}

	
	public void mouseExit(MouseEvent e) 
	{
		performMouseExit();
	}

	protected void performMouseExit() {
		fLabel.setImage(fEnabledImage);
	}
	
	public void mouseHover(MouseEvent e){}	

	public Point computeSize(int wHint, int hHint) 
	{
		return fLabel.computeSize(wHint, hHint);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) 
	{
		return fLabel.computeSize(wHint, hHint, changed);
	}

	public Point getLocation() 
	{
		return fLabel.getLocation();
	}
	public Rectangle getBounds()
	{
		return fLabel.getBounds();
	}

	public void setBounds(int x, int y, int width, int height) 
	{
		fLabel.setBounds(x, y, width, height);
	}

	public void setBounds(Rectangle rect)
	{
		fLabel.setBounds(rect);
	}
	
	public boolean getEnabled() 
	{
		return fLabel.getEnabled();
	}

	public void setLayoutData(Object data) 
	{
		fLabel.setLayoutData(data);
	}
	
	public void focusGained(FocusEvent e) 
	{ 
		addFocusRing();
	}
	
	private void addFocusRing() 
	{
		// The ring is drawn straight onto the label with a temporary GC, so a later repaint of the
		// label can paint over it; the GC is disposed at once to free its native handle.
		GC gc = new GC(fLabel);
		Point size = fLabel.getSize();
		gc.drawFocus(0,0,size.x,size.y);
		gc.dispose();
	}
	public void focusLost(FocusEvent e) {
		fLabel.setImage(fEnabledImage);
	}
	
	public void keyPressed(KeyEvent e) 
	{
		// Enter on the main keyboard or the keypad only restores the enabled image, as a mouse
		// exit does; it sends no click.
		if (e.character == '\r' || e.keyCode == SWT.KEYPAD_CR) 
		{
			performMouseExit();
		}
	}
	
	public void keyReleased(KeyEvent e){}

	public void setToolTip(String toolTip) 
	{
		fLabel.setToolTipText(toolTip);
	}	
	
	public void dispose()
	{
		// Frees only the image this class created, then leaves the rest of the cleanup to
		// AbstractButton.
		if (fOwnDisabled && fDisabledImage != null)
		{
			fDisabledImage.dispose();
		}			
		super.dispose();
	}	
}
