/*
 * Wraps an SWT Label as a clickable image button: the label shows the enabled or disabled image to
 * match its enabled state, and passes its mouse, mouse-track, focus and key events to this object.
 * A mouse press notifies the click listeners registered through AbstractButton. Focus and, on
 * Windows, mouse entry draw a focus rectangle straight onto the label, and updateImage, run on
 * exit, focus loss and enablement changes, resets the label image. setEnabledDisplayImage swaps in
 * a temporary enabled image and tooltip, which resetEnabledDisplayImageAndToolTip undoes; dispose
 * frees the label and the images this button created.
 */
package com.adobe.flexide.editorcore.ui.controls;

import org.eclipse.core.runtime.Platform;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * The IconButton class.
 * A simple class holding individual button functionality.
 *
 */
public class IconButton extends AbstractButton
                        implements MouseListener,
                                   MouseTrackListener,
                                   FocusListener,
                                   KeyListener {
    protected Label fLabel;
    
    protected Image fEnabledImage;
    
    protected Image fDisabledImage;
    
    /**
     * True only when the constructor built the disabled image itself, so dispose frees it; a
     * caller-supplied disabled image is never disposed here.
     */
    private boolean fOwnDisabled = false;
    
    /**
     * Holds the enabled image from before the first setEnabledDisplayImage call, so a reset can
     * restore it.
     */
    protected Image fOrigianlEnabledImage;
    
    /**
     * Starts true and turns false on the first setEnabledDisplayImage call; no method sets it
     * back.
     */
    protected boolean fIsEnabledImageOriginal;
    
    protected String fOriginalToopTip;

    /**
     * Constructor which takes 2 images and a tool tip
     * @param enabled
     * @param disabled
     * @param toolTip
     */
    public IconButton(Composite parent,
                      String id,
                      Image enabled,
                      Image disabled,
                      String toolTip) {
        fLabel = new Label(parent, 0);
        fEnabledImage = enabled;
        fOrigianlEnabledImage = fEnabledImage;
        fOriginalToopTip = toolTip;
        fIsEnabledImageOriginal = true;
        if (disabled == null) {
            // derive a disabled-looking copy of the enabled image
            fDisabledImage = new Image(parent.getDisplay(), fEnabledImage, 1);
            fOwnDisabled = true;
        }
        else {
            fDisabledImage = disabled;    
        }
       
        // The label has to exist before this call, because updateImage reads its enabled state.
        updateImage();
        
        fLabel.setToolTipText(toolTip);
        fLabel.addMouseListener(this);
        fLabel.addMouseTrackListener(this);
        fLabel.addFocusListener(this);
        fLabel.addKeyListener(this);
        
        fId = id;

    }
    
    public void setEnabled(boolean enabled) {
        fLabel.setEnabled(enabled);
        updateImage();
    }

    public void mouseDoubleClick(MouseEvent e) {
    }

    public void mouseDown(MouseEvent e) {
        // Listeners are told on press, not release, because mouseUp is empty.
        sendClickEvent();
    }

    public void mouseUp(MouseEvent e) {
        
    }

    public void mouseEnter(MouseEvent e) {
        if (getEnabled() && Platform.getOS().equals(Platform.OS_WIN32)) {
            addFocusRing();
        }
    }

    public void mouseExit(MouseEvent e) {
        performMouseExit();
    }
    
    protected void performMouseExit() {
		// Resetting the image lets the label repaint, which clears any focus rectangle that
		// addFocusRing drew.
		updateImage();
    }
    
    public void mouseHover(MouseEvent e) {

    }

    public Point computeSize(int wHint, int hHint) {
        return fLabel.computeSize(wHint, hHint);
    }
    
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return fLabel.computeSize(wHint, hHint, changed);
    }
    
    public Point getLocation() {
        return fLabel.getLocation();
    }
    
    public Rectangle getBounds() {
        return fLabel.getBounds();
    }
    
    public void setBounds(int x, int y, int width, int height) {
        fLabel.setBounds(x,y,width,height);
    }
    
    public void setBounds(Rectangle r) {
        fLabel.setBounds(r);
    }
    
    public boolean getEnabled() {
        return fLabel.getEnabled();
    }
    
    public void setLayoutData(Object data) {
        fLabel.setLayoutData(data);
    }
    
    public void setData(String key, Object value) {
        fLabel.setData(key, value);
    }
    
    /**
     * Focus Ring Hooks
     */
	public void focusGained(FocusEvent e) {
		addFocusRing();
	}

	private void addFocusRing() {
		// The rectangle is drawn onto the label's current pixels and not stored, so the next
		// repaint erases it.
		GC gc = new GC(fLabel);
		Point size = fLabel.getSize();
		gc.drawFocus(0,0,size.x,size.y);
		gc.dispose();
	}

	public void focusLost(FocusEvent e) {
		updateImage();
	}

	public void keyPressed(KeyEvent e) {
        if (e.character == '\r' || e.character == 16777296) {  // enter or numpad enter
            // Enter only refreshes the image; it never calls sendClickEvent.
            performMouseExit();
        }
	}

	public void keyReleased(KeyEvent e) {
	}

	public void setToolTip(String toolTip) {
		fLabel.setToolTipText(toolTip);
	}
    
    
    public void dispose() {
        if (fOwnDisabled && fDisabledImage != null) {
            fDisabledImage.dispose();
        }

        // After a temporary image has been set, the current enabled image and the saved original
        // are both freed. After a reset they are the same image, so the isDisposed checks stop a
        // second dispose.
        if (fIsEnabledImageOriginal == false){
            if (fEnabledImage != null && !fEnabledImage.isDisposed()) {
                fEnabledImage.dispose();
            }
    
            if (fOrigianlEnabledImage != null && !fOrigianlEnabledImage.isDisposed()) {
                fOrigianlEnabledImage.dispose();
            }
        }

		if (fLabel != null && !fLabel.isDisposed()) {
			fLabel.removeMouseListener(this);
	        fLabel.removeMouseTrackListener(this);
	        fLabel.removeFocusListener(this);
	        fLabel.removeKeyListener(this);
			fLabel.dispose();
			// Clearing the field makes a later updateImage return early instead of touching a
			// disposed label.
			fLabel = null;
		}
        
   		super.dispose();
    }
    
    protected void updateImage() {
    	if (fLabel == null || fLabel.isDisposed()) {
    		return;
    	}
    	
    	if (getEnabled()) {
            // Goes through getEnabledImage so that a subclass can supply a different image.
            fLabel.setImage(getEnabledImage());
        } else {
            fLabel.setImage(fDisabledImage);
        }
    }

    protected Image getEnabledImage() {
    	return fEnabledImage;
    }
	
	public void setEnabledDisplayImage(Image tempImage, String toolTipString) {
        // The original is saved only on the first call. Later calls see the flag false and keep
        // the first saved image. A null tempImage still replaces fEnabledImage, but leaves the
        // label's image as it was.
        if ((fIsEnabledImageOriginal == true) && (fEnabledImage != null)) {
            fOrigianlEnabledImage = new Image(Display.getCurrent(), fEnabledImage, 0);
        }
        fIsEnabledImageOriginal = false;
		
		fEnabledImage = tempImage;
        if (fEnabledImage != null) {
            fLabel.setImage(fEnabledImage);
        }
        if (toolTipString != null) {
            fLabel.setToolTipText(toolTipString);
        }
	}
	
	public void resetEnabledDisplayImageAndToolTip() {
       if (fIsEnabledImageOriginal == false) {
            if (fOrigianlEnabledImage != null) {
                fEnabledImage = fOrigianlEnabledImage;
                fLabel.setImage(fEnabledImage);
            }
            // The flag stays false, so a later setEnabledDisplayImage takes no new snapshot, and
            // dispose still treats the enabled image as owned.
            fLabel.setToolTipText(fOriginalToopTip);
       } 
	}

}
