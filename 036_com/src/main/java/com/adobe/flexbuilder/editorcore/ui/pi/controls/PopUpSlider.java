package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import com.adobe.flexbuilder.project.internal.EclipseVersion;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides a class for an vertical slider that pops out of a text field. Not
 * intended for general purpose.
 * 
 */
public class PopUpSlider implements SelectionListener
{
    public interface StateListener
    {
        void open();

        void close();
    }

    private static final int SCALE_HEIGHT = 125;

    private static final boolean isCocoa = Platform.getOS().equals(
            Platform.OS_MACOSX)
            && !Platform.getWS().equals(Platform.WS_CARBON);

    private Shell shell;
    private Scale scale;
    private Label top;
    private Label bottom;

    private int minimumWidth;
    private SliderValueFormatter fFormatter = null;
    private boolean isDouble = false;
    private int minValue;
    private int maxValue;

    private ArrayList<SelectionListener> fListeners = new ArrayList<SelectionListener>(
            5); // SelectionListener
    private ArrayList<MouseListener> fMouseListeners = new ArrayList<MouseListener>(
            5); // MouseListener
    private ArrayList<StateListener> fStateListeners = new ArrayList<StateListener>(
            5); // StateListener

    // Ensures the close state is only sent once per open.
    private boolean fSentClose = false;

    /*
     * Constructor
     */
    public PopUpSlider(Shell parent, int style, String fId)
    {
        shell = new Shell(parent, SWT.NONE);
        Color white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        shell.setForeground(white);
        shell.setBackground(white);
        final GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        shell.setLayout(gridLayout);

        // The top and bottom labels show the formatted maximum and minimum.
        top = new Label(shell, SWT.NONE);
        top.setBackground(white);
        top.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        scale = new Scale(shell, style | SWT.LEFT);
        scale.setData("name", fId + "Slider"); //$NON-NLS-1$ //$NON-NLS-2$
        scale.setForeground(white);
        scale.setBackground(white);
        GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        data.heightHint = SCALE_HEIGHT;
        scale.setLayoutData(data);
        bottom = new Label(shell, SWT.NONE);
        bottom.setBackground(white);
        bottom.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        // Hide the popup when it loses activation.
        shell.addListener(SWT.Deactivate, new Listener()
        {
            public void handleEvent(Event e)
            {
                close();
            }
        });

        shell.addTraverseListener(new TraverseListener()
        {
            public void keyTraversed(TraverseEvent e)
            {
                if (e.detail == SWT.TRAVERSE_ESCAPE)
                {
                    // Stops Escape from traversing further, so only the popup closes and the
                    // parent shell is left alone.
                    e.doit = false;
                    close();
                }
            }
        });

        shell.addControlListener(new ControlListener()
        {
            // nop
            public void controlMoved(ControlEvent e)
            {
            }

            // respond by resizing the scale
            public void controlResized(ControlEvent e)
            {
                Rectangle shellSize = shell.getClientArea();
                scale.setSize(shellSize.width, shellSize.height);
            }
        });

        /** Handle the mouse listeners on the scale. */
        scale.addMouseListener(new MouseListener()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                // Listeners are iterated over a copy so one can add or remove listeners during the
                // callback without a ConcurrentModificationException.
                for (MouseListener listener : (ArrayList<MouseListener>) fMouseListeners
                        .clone())
                {
                    listener.mouseDoubleClick(e);
                }
            }

            public void mouseDown(MouseEvent e)
            {
                for (MouseListener listener : (ArrayList<MouseListener>) fMouseListeners
                        .clone())
                {
                    listener.mouseDown(e);
                }

                /**
                 * On Mac with Eclipse versions before 3.3, act as though the
                 * control also received a MouseUp event and close the popup.
                 */
                if (Platform.getOS().equals(Platform.OS_MACOSX)
                        && !EclipseVersion.isEclipse33orLater())
                {
                    // The finally makes sure the popup still closes if a listener throws while
                    // receiving the synthetic mouse up.
                    try
                    {
                        for (MouseListener listener : (ArrayList<MouseListener>) fMouseListeners
                                .clone())
                        {
                            listener.mouseUp(e);
                        }
                    }
                    finally
                    {
                        close();
                    }
                }
            }

            public void mouseUp(MouseEvent e)
            {
                // remember to hide ourselves
                close();

                for (MouseListener listener : (ArrayList<MouseListener>) fMouseListeners
                        .clone())
                {
                    listener.mouseUp(e);
                }
            }
        });

        // Tie the scale's selection event to this.
        scale.addSelectionListener(this);
    }

    /**
     * Causes the popup to appear
     * 
     * @param rect
     *        The area of the widget over which the list should appear
     */
    public void open(Rectangle rect)
    {
        Point listSize = scale.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);

        // Compute y.
        listSize.y = SCALE_HEIGHT;
        // Height is the fixed scale height plus both labels; the computed scale height is ignored.
        listSize.y += top.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y
                + bottom.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

        // Get total screen height.
        Rectangle screenSize = shell.getDisplay().getBounds();
        // 30 is the amount we subtract off the top and bottom so that the top
        // of the slider and the bottom of the slider are not right at the edges
        // of the screen.
        int spaceBelow = screenSize.height - (rect.y + rect.height) - 30;
        int spaceAbove = rect.y - 30;

        int y = 0;

        // There is more space above.
        if (spaceAbove > spaceBelow && listSize.y > spaceBelow)
        {
            // Not enough height above, so clip to the space available.
            if (listSize.y > spaceAbove)
            {
                listSize.y = spaceAbove;
            }
            else
            {
                // Two extra pixels are added only when the full height fits, so a clipped popup
                // never exceeds the space left.
                listSize.y += 2;
            }
            // The popup's bottom edge sits on the top edge of the anchor area.
            y = rect.y - listSize.y;
        }
        // There is more space below, or we have enough space below.
        else
        {
            // Not enough height below, so clip to the space available.
            if (listSize.y > spaceBelow)
            {
                listSize.y = spaceBelow;
            }
            else
            {
                listSize.y += 2;
            }
            y = rect.y + rect.height;
        }

        // Compute x.
        listSize.x = rect.width;
        if (listSize.x < minimumWidth)
        {
            listSize.x = minimumWidth;
        }

        // Align with the right edge of the given area.
        int x = (rect.x + rect.width) - listSize.x;

        // Set the bounds.
        shell.setBounds(x - 10, y, listSize.x + 5, listSize.y);

        // Show the shell.
        shell.open();
        // Notify the state listeners that the popup is open.
        fSentClose = false;
        for (StateListener listener : fStateListeners)
        {
            listener.open();
        }
        // set focus
        scale.setFocus();

        // wait until we are hidden
        Display display = shell.getDisplay();
        // Runs a nested event loop, so open blocks the caller until close hides the shell or it is
        // disposed. Anything done after open runs only once the popup is gone.
        while (!shell.isDisposed() && shell.isVisible())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }

    /**
     * Cause our popup to go away
     */
    private void close()
    {
        // Several paths reach close for one opening (deactivate, escape, mouse up, and the older
        // Mac mouse down), so hiding must be harmless to repeat.
        shell.setVisible(false);

        // Send the close state only once.
        if (!fSentClose)
        {
            try
            {
                for (StateListener listener : fStateListeners)
                {
                    listener.close();
                }
            }
            finally
            {
                // Set in finally so a throwing listener cannot cause a second close notice for the
                // same opening; fSentClose is cleared again only in open.
                fSentClose = true;
            }
        }
    }

    /**
     * Set the minimum width for our popup.
     * 
     * @param width
     *        The width we need to be, at a minimum
     */
    public void setMinimumWidth(int width)
    {
        if (width < 0)
        {
            // Negative widths raise an SWT IllegalArgumentException and leave the old width
            // unchanged.
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
        }
        minimumWidth = width;
    }

    /**
     * Get the minimum width for our list
     * 
     * @return The minimum width for the popup list
     */
    public int getMinimumWidth()
    {
        return minimumWidth;
    }

    /**
     * Update the value on the lowest point.
     * 
     * @param min
     */
    public void setMinimum(int min)
    {
        minValue = min;
        updateSliderRange();

        // The formatter is applied to the raw min, not a slider position; without one the int is
        // shown as is.
        if (isDouble && fFormatter != null)
        {
            this.bottom.setText(String
                    .valueOf(fFormatter.formatSelectionAsDouble(min)));
        }
        else if (fFormatter != null)
        {
            this.bottom.setText(String.valueOf(fFormatter
                    .formatSelectionAsInt(min)));
        }
        else
        {
            this.bottom.setText(String.valueOf(min));
        }
    }

    /**
     * Update the value on the highest point.
     * 
     * @param max
     */
    public void setMaximum(int max)
    {
        maxValue = max;
        updateSliderRange();

        if (isDouble && fFormatter != null)
        {
            this.top.setText(String.valueOf(fFormatter
                    .formatSelectionAsDouble(max)));
        }
        else if (fFormatter != null)
        {
            this.top.setText(String.valueOf(fFormatter.formatSelectionAsInt(max)));
        }
        else
        {
            this.top.setText(String.valueOf(max));
        }
    }

    /**
     * Update the increment while using the up/down arrows.
     * 
     * @param increment
     */
    public void setIncrement(int increment)
    {
        this.scale.setIncrement(increment);
    }

    /**
     * Update the pageUp/pageDown increment.
     * 
     * @param pageIncrement
     */
    public void setPageIncrement(int pageIncrement)
    {
        this.scale.setPageIncrement(pageIncrement);
    }

    /**
     * Set the location of the current value on the slider.
     * 
     * @param selection
     */
    public void setSelection(int selection)
    {
        int actualSelection = selection;
        if (fFormatter != null)
        {
            // The formatter turns the value into the int domain before it is mapped onto the
            // zero-based scale.
            actualSelection = fFormatter.formatIntForSelection(selection);
        }
        scale.setSelection(valueToSlider(actualSelection));
    }

    /**
     * Set the location of the current value on the slider from a double.
     * 
     * @param selection
     */
    public void setSelectionFromDouble(double selection)
    {
        // Without a formatter the double is truncated toward zero, so 2.9 selects 2 and -2.9
        // selects -2.
        int actualSelection = (int) selection;
        if (fFormatter != null)
        {
            actualSelection = fFormatter.formatDoubleForSelection(selection);
        }
        scale.setSelection(valueToSlider(actualSelection));
    }

    /**
     * Set the range of the slider. This forces the slider to be zero based.
     */
    private void updateSliderRange()
    {
        // Get the range.
        int range = maxValue - minValue;

        // Need the range [0, range].
        this.scale.setMinimum(0);
        // The scale always runs from 0 to max minus min, so labels and getSelection depend on
        // sliderToValue to shift back. If max is below min the range is negative and SWT may
        // reject it.
        this.scale.setMaximum(range);
    }

    /**
     * Get the actual number from the current slider position.
     * 
     * @param sliderPosition
     * @return The int representation of the sliderPosition.
     */
    private int sliderToValue(int sliderPosition)
    {
        // Get the range.
        int range = maxValue - minValue;

        // We have to return the selection differently on cocoa.
        // sliderPosition between [0, range]. Need it between [minValue,
        // maxValue]
        if (isCocoa)
        {
            // The scale is inverted off Cocoa: position 0 is the top, so with min 10 and max 50,
            // position 0 maps to 50 and position 40 maps to 10. On Cocoa, position 0 maps to 10
            // directly.
            return maxValue - (range - sliderPosition);
        }
        else
        {
            return minValue + (range - sliderPosition);
        }
    }

    /**
     * Get the slider position for an actual number.
     * 
     * @param value
     * @return The slider position for the value.
     */
    private int valueToSlider(int value)
    {
        // Get the range.
        int range = maxValue - minValue;

        // We have to return the selection differently on cocoa.
        // value between [minValue, maxValue]. Need it between [0, range]
        if (isCocoa)
        {
            // Inverse of sliderToValue; with min 10 and max 50, value 20 gives position 10 on
            // Cocoa and 30 elsewhere. Keep both methods changed together or round trips drift.
            return range - (maxValue - value);
        }
        else
        {
            return range - (value - minValue);
        }
    }

    /**
     * Set the formatter for the values.
     * 
     * @param format
     */
    public void setValueFormatter(SliderValueFormatter format)
    {
        fFormatter = format;
    }

    public void widgetSelected(SelectionEvent e)
    {
        // Unlike the mouse listeners, this iterates the live list, so a listener must not add or
        // remove selection listeners from inside the callback.
        for (SelectionListener listener : fListeners)
        {
            listener.widgetSelected(e);
        }
    }

    public void widgetDefaultSelected(SelectionEvent e)
    {
        // Default selection is forwarded as a plain selection, so listeners see both through
        // widgetSelected.
        widgetSelected(e);
    }

    /**
     * Add a selection listener.
     * 
     * @param listener
     */
    public void addSelectionListener(SelectionListener listener)
    {
        fListeners.add(listener);
    }

    /**
     * Add a mouse listener.
     * 
     * @param listener
     */
    public void addMouseListener(MouseListener listener)
    {
        fMouseListeners.add(listener);
    }

    /**
     * Remove a selection listener.
     * 
     * @param listener
     */
    public void removeSelectionListener(SelectionListener listener)
    {
        fListeners.remove(listener);
    }

    /**
     * Remove a mouse listener.
     * 
     * @param listener
     */
    public void removeMouseListener(MouseListener listener)
    {
        fMouseListeners.remove(listener);
    }

    /**
     * Add a state listener.
     * 
     * @param listener
     */
    public void addStateListener(StateListener listener)
    {
        fStateListeners.add(listener);
    }

    /**
     * Remove a state listener.
     * 
     * @param listener
     */
    public void removeStateListener(StateListener listener)
    {
        fStateListeners.remove(listener);
    }

    /**
     * Get the selection as a double.
     * 
     * @return The double value with the formatter applied.
     */
    public double getSelectionAsDouble()
    {
        int scaleValue = sliderToValue(this.scale.getSelection());
        if (fFormatter != null)
        {
            return fFormatter.formatSelectionAsDouble(scaleValue);
        }
        return scaleValue;
    }

    /**
     * Get the selection as an int.
     * 
     * @return The int value with the formatter applied.
     */
    public int getSelection()
    {
        int scaleValue = sliderToValue(this.scale.getSelection());
        if (fFormatter != null)
        {
            return fFormatter.formatSelectionAsInt(scaleValue);
        }
        return scaleValue;
    }

    /**
     * Set if the underlying control is doubles or ints.
     * 
     * @param val
     */
    public void setIsDouble(boolean val)
    {
        isDouble = val;
    }

    public void dispose()
    {
        shell.dispose();
    }
}
