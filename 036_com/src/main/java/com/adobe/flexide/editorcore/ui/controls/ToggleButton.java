package com.adobe.flexide.editorcore.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The <code>ToggleButton</code> class provides functionality for an icon based button that toggles between "up" and
 * "down" positions.
 */
public class ToggleButton extends IconButton implements MouseListener
{
    /**
     * Constant identifying the up state of the ToggleButton.
     */
    public static final int UP = 0;

    /**
     * Constant identifying the down state of the ToggleButton.
     */
    public static final int DOWN = 1;

    /**
     * An image which represents the down state of the button. <i>(The up state image is given from the IconButton
     * object)</i>
     */
    private Image fDownImage;

    /**
     * State of the button.
     */
    private int fState = UP;

    /**
     * Determines whether clicking the button while it is down returns it to the up state and raises another click
     * event. If false, clicking a button that is already down does nothing.
     */
    private boolean fClickReset = false;

    /**
     * Whether or not to dispose the down image.
     */
    private boolean fDisposeDown = false;

    /**
     * Public constructor. Creates a <code>ToggleButton</code> with given values.
     * 
     * @param parent
     *            The parent <code>Composite</code>.
     * @param id
     *            The id of the button.
     * @param up
     *            The "up" image.
     * @param down
     *            The "down" image.
     * @param toolTip
     *            The tool tip for the button.
     */
    public ToggleButton(Composite parent, String id, Image up, Image down, String toolTip)
    {
        this(parent, id, up, down, null, toolTip);
    }

    /**
     * Public constructor. Creates a <code>ToggleButton</code> with given values.
     * 
     * @param parent
     *            The parent <code>Composite</code>.
     * @param id
     *            The id of the button.
     * @param up
     *            The "up" image.
     * @param down
     *            The "down" image.
     * @param disabled
     *            The disabled image.
     * @param toolTip
     *            The tool tip for the button.
     */
    public ToggleButton(Composite parent, String id, Image up, Image down, Image disabled, String toolTip)
    {
        super(parent, id, up, disabled, toolTip);
        if (down == null)
        {
            // With no down image supplied, a greyed copy of the up image is built; this button
            // owns it, so the flag below makes dispose() release it.
            fDownImage = new Image(parent.getDisplay(), up, SWT.IMAGE_DISABLE);
            fDisposeDown = true;
        }
        else
        {
            fDownImage = down;
        }
        // fId is set again after the super constructor with the same id.
        fId = id;
    }

    /**
     * Returns the state of the button.
     * 
     * @return The toggle button state (either UP or DOWN).
     */
    public int getState()
    {
        return fState;
    }

    /**
     * {@inheritDoc}
     */
    public void mouseDoubleClick(MouseEvent e)
    {
        this.sendDoubleClickEvent();
    }

    /**
     * {@inheritDoc}
     */
    public void mouseDown(MouseEvent e)
    {
        // The state changes on mouse down, not on release, so mouseUp is left empty.
        this.handleChange();
    }

    /**
     * {@inheritDoc}
     */
    public void mouseUp(MouseEvent e)
    {
        // Do nothing
    }

    /**
     * Updates the toggle button state and raises a click event accordingly.
     */
    private void handleChange()
    {

        // SET BUTTON IMAGE
        switch (fState)
        {
        // Going up to down always raises a click; going down to up raises one only when click
        // reset is on, so with the default a down button ignores clicks until setState is called.
        case UP:
            fState = DOWN;
            this.updateImage();
            this.sendClickEvent();
            break;
        case DOWN:
            if (fClickReset)
            {
                fState = UP;
                this.updateImage();
                this.sendClickEvent();
            }
            break;
        }

        // Focus goes back to the label after a click so that Enter key presses reach keyPressed.
        if (fLabel != null && !fLabel.isDisposed())
        {
            fLabel.setFocus();
        }
    }

    /**
     * Sets the state of the button.
     * 
     * @param state
     *            The toggle button state (either UP or DOWN).
     */
    public void setState(int state)
    {
        // Neither the value nor the reset flag is checked here, and no click event is sent; a
        // value other than UP or DOWN reaches the assert in getEnabledImage.
        fState = state;
        this.updateImage();
    }

    /**
     * {@inheritDoc}
     */
    public boolean getEnabled()
    {
        return fLabel.getEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        // We are listening for the enter key and numpad enter key
        if (e.character == '\r' || e.character == SWT.KEYPAD_CR)
        {
            this.handleChange();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        this.performMouseExit();
    }

    /**
     * Sets the value declaring whether a user can click a toggle button twice and get two events, once when the button
     * goes down and again when the same button goes up.
     * 
     * @param toggleResets
     *            If <code>true</code> will cause the button to expect a button click to go down and another button click
     *            to go back up. If <code>false</code> (the default value) will only cause a button click when the user
     *            toggles to the down position.
     */
    public void setCanClickReset(boolean toggleResets)
    {
        fClickReset = toggleResets;
    }

    /**
     * Disposes of the down image if this button created it, then disposes the button.
     */
    public void dispose()
    {
        // A caller-supplied down image stays the caller's to dispose; only the greyed copy made in
        // the constructor is released here.
        if (fDownImage != null && fDisposeDown)
        {
            fDownImage.dispose();
        }
        super.dispose();
    }

    @Override
    protected Image getEnabledImage()
    {
        switch (fState)
        {
        case UP:
            return super.getEnabledImage();
        case DOWN:
            return fDownImage;
        default:
            // Only UP and DOWN are valid states; any other value fails here when assertions are on
            // and yields no image otherwise.
            assert false;
            return null;
        }
    }
}
