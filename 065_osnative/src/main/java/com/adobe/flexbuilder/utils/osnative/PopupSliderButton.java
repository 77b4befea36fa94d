package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.internal.carbon.Rect;
import org.eclipse.swt.internal.carbon.ThemeButtonDrawInfo;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Native button for pop-up slider.
 */
public class PopupSliderButton extends Canvas
{
	// Private constants (from Carbon headerfiles)
	private static final short kThemeArrowButtonMini = 24;
    /**
     * Passed as the adornment so the button is drawn with no extra decoration.
     */
    private static final short kThemeAdornmentNone = 0;

	/**
	 * Constructor.
	 */
	public PopupSliderButton(Composite parent, int style)
	{
		super(parent, style);

		// Add Paint Listener
        addPaintListener(new PaintListener()
        {
        	public void paintControl(PaintEvent e)
        	{
        		// Get the control bounds.
        		Point size = getSize();
        		Rect rect = new Rect();
				rect.left = 0;
				// The button is drawn one pixel below the top edge, so its bottom extends to
				// size.y plus 1.
				rect.top = 1;
				// Rect fields are shorts, so the width and height are cast; sizes above the short
				// range wrap around.
				rect.right = (short)(rect.left + size.x);
				rect.bottom = (short)(rect.top + size.y);

				// Set up the draw info (state: 1 active, 0 inactive; value 0: button off).
				ThemeButtonDrawInfo drawInfo = new ThemeButtonDrawInfo();
				// The theme draw state mirrors whether the control is enabled.
				drawInfo.state = isEnabled() ? 1 : 0;
				drawInfo.value = 0;
				drawInfo.adornment = kThemeAdornmentNone;

				// Paint the button.
				OS.DrawThemeButton(rect, kThemeArrowButtonMini, drawInfo, null, 0, 0, 0);
        	}
        });

        // Add Mouse Listener
		addMouseListener(new MouseAdapter()
		{
			public void  mouseDown(MouseEvent e)
			{
				// The selection event fires on mouse down, not on release, and it carries no event
				// data.
				notifyListeners(SWT.Selection, null);
			}
		});
	}

	/**
     * Computes the preferred size of the receiver.
     */
	public Point computeSize(int whint, int hhint, boolean changed)
	{
		// Set up default values
		int w = 18;
		// Without a hint the button is 18 by 18; each hint replaces its own dimension on its own.
		int h = 18;

		// Use overridden values if specified
		if (whint != -1) w = whint;
		if (hhint != -1) h = hhint;

		return new Point(w, h);
	}

	/**
     * Adds a selection listener to the receiver.
     */
    public void addSelectionListener(SelectionListener listener)
    {
		checkWidget();
		TypedListener typedListener = new TypedListener(listener);
		// The typed wrapper lets selection listeners receive the Selection events raised in
		// mouseDown.
		addListener(SWT.Selection, typedListener);
	}

	/**
     * Removes a selection listener from the receiver.
     */
    public void removeSelectionListener(SelectionListener listener)
    {
		checkWidget();
        // Passing the raw listener relies on SWT matching it against the wrapper added in
        // addSelectionListener.
        removeListener(SWT.Selection, listener);
	}

    /**
     * Enables/disables the receiver.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // When the state does not change, no redraw is requested.
        if (enabled == isEnabled()) return;

		super.setEnabled(enabled);

		// Trigger redraw for update
		redraw();
	}
}
