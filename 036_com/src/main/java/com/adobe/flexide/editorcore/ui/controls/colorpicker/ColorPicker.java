/*
 * Runs a modal color-selection dialog over one shared RGB value, which may be null, that several
 * controls keep in sync. A saturation-brightness square, a hue strip with two slider arrows, and
 * the RGB and hex text fields each write the value through their listeners. After each write the
 * code redraws the other views from it, using the hueY/satX/briY coordinates as the bridge between
 * pixels and HSB. Callers must use open(RGB, Control), which builds the widgets with create()
 * before any value is applied, and then read getColor() after it returns. The reset button sets
 * the value to null and ends with OK.
 */
package com.adobe.flexide.editorcore.ui.controls.colorpicker;

import com.adobe.flexide.editorcore.EditorCore;

import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The ColorPicker class represents a modal dialog that allows the user to select a color.
 */
public class ColorPicker extends Dialog 
{
    // -------------------------------
    // MEMBERS
    // -------------------------------

    // COORDINATES
    private static final int COLORS_TOP = 25;
    /**
     * The square is 256 pixels wide, one pixel per step of saturation or brightness, so the
     * coordinates 0..255 index it directly; the outer size adds a one-pixel border on each side
     * (258).
     */
    private static final int COLORSQ_SIZE = 256;
    private static final int COLORSQ_OUTER_SIZE = COLORSQ_SIZE + 2;
    private static final int HUE_WID = 16;
    private static final int HUE_OUTER_WID = 2 + HUE_WID;
    /**
     * Pixel coordinates inside the bitmaps, excluding the border: hueY picks the hue row, satX the
     * saturation column and briY the brightness row, where row 0 is full brightness.
     */
    private int hueY = 0; // 0..255
    private int satX = 50; // 0..255
    private int briY = 50; // 0..255
    private static final int CIRCLE_DIAM = 11;
    private static final int RGB_TEXT_WID = 30;
    private static final int HEX_TEXT_WID = 50;

    /**
     * Set on mouse down and cleared on mouse up, so move events only change the color while a
     * button is held over that control.
     */
    private boolean hueMouseDown = false;
    private boolean squareMouseDown = false;

    // COLOR
    private RGB value;      // current RGB value
    /**
     * Only chooses the label of the reset button.
     */
    private boolean isGradientPart;
    
    // SAT-BRI
    private Canvas satBriSquare;
    /**
     * satBriImage is rebuilt whenever the hue changes, and hueImage is built once; both are drawn
     * one pixel in from the canvas edge to leave room for the border.
     */
    private Image satBriImage;
    private Cursor satBriCursor;

    // HUE
    private Canvas hueStrip;
    private Image hueImage;
    /**
     * Both arrows track the same hueY, and both also accept drags just like the strip itself.
     */
    private SliderImage leftHueSlider;
    private SliderImage rightHueSlider;

    // SWATCHES UI
    private Swatch swatchCur;
    private Swatch swatchOrig;

    // TEXT EDITORS
    private Text txtRed;
    private Text txtGreen;
    private Text txtBlue;
    private Text txtHex;
    private CLabel lblError;

    /**
     * Black for the borders and for the marker circle on light areas, grey for the marker on dark
     * areas.
     */
    private Color borderColor;
    private Color circleColorLt;
    private Color circleColorDk;

    /**
     * Releases the images, cursor, colors and slider images owned by the dialog.
     */
    public void dispose()
    {
        // Frees every SWT resource created in createDialogArea, because SWT images, cursors and
        // colors are not released with their widgets; it runs from the dispose listener on the
        // dialog area.
        satBriImage.dispose();
        satBriCursor.dispose();
        hueImage.dispose();

        borderColor.dispose();
        circleColorLt.dispose();
        circleColorDk.dispose();
        
        rightHueSlider.dispose();
        leftHueSlider.dispose();
    }

    /**
     * Creates the color picker dialog.
     * @param parent
     * @param isGradientPart
     */
    public ColorPicker(Shell parent, boolean isGradientPart) 
    {
        super(parent);
        this.isGradientPart = isGradientPart;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) 
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("Dialog.title"));
        newShell.setImage(null);
        // Routes a close from the window frame through cancelPressed, so open() reports CANCEL
        // rather than some other return code.
        newShell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e)
            {
                ColorPicker.this.cancelPressed();
            }
        });
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createDialogArea(Composite container) {
        Composite parent = new Composite(container, SWT.NULL);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Created here rather than in the constructor because the display is needed and
        // createDialogArea runs on the UI thread.
        borderColor = new Color(Display.getCurrent(), 0, 0, 0);
        circleColorDk = new Color(Display.getCurrent(), 0, 0, 0);
        circleColorLt = new Color(Display.getCurrent(), 200, 200, 200);
        
        // STATUS LINE
        lblError = new CLabel(parent, SWT.NONE);
        lblError.setLocation(3, 0);

        // SAT-BRI COLOR SQUARE
        satBriSquare = new Canvas(parent, SWT.NO_BACKGROUND);
        satBriSquare.addPaintListener(satBriPaintListener);
        // The dialog area has no layout, so every control is placed at fixed coordinates; the
        // square spans x 5 to 263 below the status line at COLORS_TOP.
        satBriSquare.setBounds(5, COLORS_TOP, COLORSQ_OUTER_SIZE, COLORSQ_OUTER_SIZE);
        updateSatBriImage();

        // The hotspot (7, 7) puts the click point at the middle of the cursor image.
        satBriCursor = new Cursor(Display.getCurrent(),
                imageDataFromURL("icons/controls/cpicker_cursor.gif"), 7, 7);
        satBriSquare.setCursor(satBriCursor);

        // HUE STRIP
        hueStrip = new Canvas(parent, SWT.NO_BACKGROUND);
        hueStrip.addPaintListener(huePaintListener);
        // The strip starts 14 pixels past the square's right edge at 263, which leaves room for
        // the left slider arrow.
        int hueStripX = 277;
        hueStrip.setBounds(hueStripX, COLORS_TOP, HUE_OUTER_WID, COLORSQ_OUTER_SIZE);
        initHueStripImage();

        // SLIDER ICONS
        leftHueSlider = new SliderImage(parent, imageFromURL("icons/controls/cpickerarrow_l.png"), COLORSQ_SIZE);
        rightHueSlider = new SliderImage(parent, imageFromURL("icons/controls/cpickerarrow_r.png"), COLORSQ_SIZE);
        // The left arrow sits just left of the strip and the right arrow just right of it, and
        // both start aligned to the first hue row inside the border.
        leftHueSlider.setLocation(hueStripX - leftHueSlider.getSize().x - 1, leftHueSlider.getAlignedY(COLORS_TOP + 1));
        rightHueSlider.setLocation(rightEdge(hueStrip) + 1, rightHueSlider.getAlignedY(COLORS_TOP + 1));

        // LISTENERS FOR HUE STRIP
        // ..directly on strip
        hueStrip.addMouseListener(hueMouseListener);
        hueStrip.addMouseMoveListener(hueMouseMoveListener);
        // ..on slider image icons
        leftHueSlider.addMouseListener(hueMouseListener);
        leftHueSlider.addMouseMoveListener(hueMouseMoveListener);
        rightHueSlider.addMouseListener(hueMouseListener);
        rightHueSlider.addMouseMoveListener(hueMouseMoveListener);

        // LISTENERS FOR SAT-BRI COLORS SQUARE
        satBriSquare.addMouseListener(satBriMouseListener);
        satBriSquare.addMouseMoveListener(satBriMouseMoveListener);

        // SWATCHES AND TEXT EDITORS
        int textSwatchX = rightEdge(rightHueSlider) + 5;
        
        // Swatches and text editors are laid out with their own layouts, then packed so that their
        // sizes are known before they are placed to the right of the hue sliders.
        Composite swatches = createSwatches(parent);
        swatches.pack();
        swatches.setLocation(textSwatchX, COLORS_TOP);

        Composite textEditors = createTextEditors(parent);
        textEditors.pack();
        // The text editors go 18 pixels below the bottom of the swatch box.
        textEditors.setLocation(textSwatchX, COLORS_TOP + swatches.getSize().y + 18);
        
        // Hooks resource cleanup to the disposal of the dialog area, so it runs however the dialog
        // closes.
        container.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        });

        // With no layout set, pack sizes the area to the bounds of its fixed-position children.
        parent.pack();
        
        return parent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) 
    {
        // The reset button selects "no color": it sets the value to null, which empties the fields
        // and resets the coordinates to 0, then closes with OK so the caller sees getColor()
        // return null.
        String resetLabel = isGradientPart ? Messages.getString("Button.removeGradient")
                : Messages.getString("Button.useDefault");
        // CLIENT_ID + 1 keeps this button's id apart from the standard OK and Cancel ids.
        Button resetButton = this.createButton(parent, IDialogConstants.CLIENT_ID + 1, resetLabel, false);
        resetButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setColor(null);
                setReturnCode(OK);
                close();
            }
        });
        // The superclass adds OK and Cancel after the reset button, so reset comes first in the
        // bar.
        super.createButtonsForButtonBar(parent);
        
        // Lets the reset button keep its natural width, which would otherwise widen OK and Cancel
        // to match its label.
        if (parent.getLayout() instanceof GridLayout) {
            GridLayout buttonBarLayout = (GridLayout)parent.getLayout();
            buttonBarLayout.makeColumnsEqualWidth = false;
        }
    }

    /**
     * Creates the RGB and hex text editors
     * @param dialog
     * @return the composite holding the editors
     */
    private Composite createTextEditors(Composite dialog) {
        Composite textEditors = new Composite(dialog, SWT.NULL);
        // Two columns hold label and field pairs; the spacer below spans both columns to separate
        // RGB from hex.
        textEditors.setLayout(new GridLayout(2, false));
        
        // RGB
        txtRed = createColorTextEditor(textEditors, "Label.R");
        txtGreen = createColorTextEditor(textEditors, "Label.G");
        txtBlue = createColorTextEditor(textEditors, "Label.B");

        Label spacer = new Label(textEditors, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.heightHint = 8;
        spacer.setLayoutData(gd);

        // HEX
        Label lblHex = new Label(textEditors, SWT.NONE);
        lblHex.setText(Messages.getString("Label.hex"));
        lblHex.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtHex = new Text(textEditors, SWT.SINGLE | SWT.BORDER);
        txtHex.addModifyListener(hexModifyListener);
        // Six characters fit exactly one RRGGBB value.
        txtHex.setTextLimit(6);
        gd = new GridData();
        gd.widthHint = HEX_TEXT_WID;
        txtHex.setLayoutData(gd);
        
        return textEditors;
    }

    private Text createColorTextEditor(Composite parent, String labelProperty) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.getString(labelProperty));
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        Text txt = new Text(parent, SWT.SINGLE | SWT.BORDER);
        // Three characters allow 0..255; larger numbers such as 300 are still caught by the range
        // check.
        txt.setTextLimit(3);
        GridData gd = new GridData();
        gd.widthHint = RGB_TEXT_WID;
        txt.setLayoutData(gd);
        txt.addModifyListener(rgbModifyListener);
        
        return txt;
    }

    /**
     * Creates color swatches
     * @param dialog
     * @return the composite holding the swatches
     */
    private Composite createSwatches(Composite dialog) {
        // COLOR TEST RECTANGLES
        Composite swatches = new Composite(dialog, SWT.BORDER);

        swatchCur = new Swatch(swatches);
        swatchOrig = new Swatch(swatches);
        // Stacks the original-color swatch directly below the current one.
        swatchOrig.setLocation(0, bottomEdge(swatchCur));
        // Clicking the original swatch restores the color the dialog opened with.
        swatchOrig.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                setColor(swatchOrig.getColor());
            }
        });
        
        return swatches;
    }

    /**
     * Opens the modal dialog.
     * @param initialColor
     * @param positionReference
     * @return True if user selected - OK
     */
    public boolean open(RGB initialColor, Control positionReference) {
        // create() must come first because the update calls below touch the widgets and the OK
        // button, which exist only after the shell is built.
        create();

        // apply current color value(could be: null, RGB)
        value = initialColor;
        // Both swatches start with the initial color; only swatchCur follows later edits.
        swatchOrig.setColor(initialColor);
        swatchCur.setColor(initialColor);

        // clearError runs last because updateTextFields already cleared it and the status label
        // must show the default prompt on open.
        updateHSB_UI();
        updateTextFields();
        updateColorSwatch();
        clearError();

        // Position dialog in middle of positionReference
        if (positionReference != null) {
            // toDisplay(0, 0) is the top-left corner of the reference control in screen
            // coordinates.
            Point pos = positionReference.toDisplay(0, 0);
            Point size = getShell().getSize();
            // Subtracting half the shell size centres the dialog on that corner; for a 400x300
            // shell at point (800, 500) it lands at (600, 350).
            pos.x -= size.x / 2;
            pos.y -= size.y / 2;
            getShell().setLocation(pos);
        }
        
        // Blocks until the dialog closes; only OK, including the reset button, yields true.
        if (open() == Window.OK) {
            return true;
        }
        else {
            return false;
        }
    }
                
    /**
     * Returns the updated color
     * @return the current color, or null
     */
    public RGB getColor() {
        return value;
    }

    /**
     * Sets the color value and updates the UI
     * @param newValue
     */
    private void setColor(RGB newValue) {
        // Refreshes every view from the new value, including null, which empties all text fields.
        value = newValue;
        updateHSB_UI();
        updateTextFields();
        updateColorSwatch();
    }
    
    /**
     * Updates controls that show the current color
     */
    private void updateColorSwatch() {
        swatchCur.setColor(value);
    }
    
//
// RGB AND HEX TEXT EDITORS
//

    private final SuppressibleModifyListener rgbModifyListener = new SuppressibleModifyListener() 
    {
        // Reads all three RGB fields on every keystroke, whichever field changed, and rebuilds the
        // whole color from them.
        public void doModify(ModifyEvent e) {
            // clear error first, then trigger it below as appropriate
            clearError();
            
            // will return default value if error occurs
            int red = getComponent(txtRed, value != null ? value.red : 0);
            int green = getComponent(txtGreen, value != null ? value.green : 0);
            int blue = getComponent(txtBlue, value != null ? value.blue : 0);
            
            // regardless of any error, set the new color value
            value = new RGB(red, green, blue);
                
            // Uses the two-argument updateTextFields so that the error just set by getComponent is
            // not cleared, and refreshes only the hex field so the RGB text being typed is left as
            // is.
            updateHSB_UI();
            updateTextFields(false, true);
            updateColorSwatch();
        }
        
        // Any field that is empty, not a number or outside 0..255 shows the error, which disables
        // OK, and keeps that channel of the previous color, or 0 when there was none; typing "300"
        // in red keeps the old red and sets the other two channels from their fields.
        private int getComponent(Text field, int defaultValue) {
            int component;
            
            try {
                component = Integer.parseInt(field.getText());
                if (component < 0 || component > 255) {
                    showError(Messages.getString("Error.RGB"));
                    component = defaultValue;
                }
            }
            catch (NumberFormatException e) {
                showError(Messages.getString("Error.RGB"));
                component = defaultValue;
            }
            
            return component;
        }
    }; 

    private final SuppressibleModifyListener hexModifyListener = new SuppressibleModifyListener() {
        // Like the RGB listener, it keeps the previous whole color when the hex text does not
        // parse, and refreshes only the RGB fields.
        public void doModify(ModifyEvent e) {
            // clear error first, then trigger it below as appropriate
            clearError();
            
            // regardless of any error, set the new color value
            value = getColorValue(value);
                
            updateHSB_UI();
            updateTextFields(true, false);   // only the RGB editors, not the hex field being edited
            updateColorSwatch();
        }
        
        private RGB getColorValue(RGB defaultValue) {
            RGB rgb;
            
            try {
                // Parsed in base 16, so a leading minus sign is accepted by parseInt, and the
                // range check below then rejects it; for example "-1" gives -1 and shows the
                // error.
                int rawValue = Integer.parseInt(txtHex.getText(), 16);
                if (rawValue < 0 || rawValue > 0xffffff) {  
                    showError(Messages.getString("Error.hex"));
                    rgb = defaultValue;
                }
                else {
                    // Splits the 24-bit number into bytes: "ff8000" is 0xff8000, giving red 255,
                    // green 128 and blue 0.
                    int red = (rawValue & 0xff0000) >> 16;
                    int green = (rawValue & 0x00ff00) >> 8;
                    int blue = (rawValue & 0x0000ff);

                    rgb = new RGB(red, green, blue);
                }
            }
            catch (NumberFormatException e) {
                showError(Messages.getString("Error.hex"));
                rgb = defaultValue;
            }
            
            return rgb;
        }
    }; 

    /**
     * Clears any error and updates the RGB and hex text fields from the current color value.
     */
    private void updateTextFields() {
        // Full refresh of the text fields from the value, used when a change came from the mouse
        // or from setColor, so any earlier input error no longer applies.
        clearError();
        updateTextFields(true, true);
    }
    
    private void updateTextFields(boolean updateRGB, boolean updateHex)
    {
        // note: these text fields may currently have focus so use suppressible field updater
        // so that we don't cause modify event notification - and thus a glitchy circular dependency 
        if (updateRGB) {
            // when value == null, show empty fields
            rgbModifyListener.setWithIgnore(txtRed, value != null ? "" + (value.red) : "");
            rgbModifyListener.setWithIgnore(txtGreen, value != null ? "" + (value.green) : "");
            rgbModifyListener.setWithIgnore(txtBlue, value != null ? "" + (value.blue) : "");
        }
        // Every write below goes through setWithIgnore on the listener that owns the field, so
        // filling a field does not run that listener's doModify again.
        if (updateHex) {
            if (value != null) {
                // convert rgb to unsigned hex
                int colorUns = (value.red<<16) | (value.green << 8) | value.blue;
                // Base-16 text drops leading zeros, so pure blue RGB(0,0,255) gives 0xff as "ff",
                // and the loop below pads it to "0000ff".
                String hexString = Integer.toString(colorUns, 16);
                
                // pad zeros
                while (hexString.length() < 6) {
                    hexString = "0" + hexString;
                }
    
                hexModifyListener.setWithIgnore(txtHex, hexString);
            }
            else {
                hexModifyListener.setWithIgnore(txtHex, "");
            }
        }
    }

//
// ERROR DISPLAY
//

    private void showError(String message)    {
        // Showing an error also disables OK, so an unparsed entry cannot be confirmed; clearError
        // turns OK back on.
        setErrorText(message, true);
        
        // disable OK button
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
    
    private void clearError() {
        // The default prompt text shares the status label with the errors and has no icon.
        setErrorText(Messages.getString("Dialog.topLabel"), false);
        
        // enable OK button
        getButton(IDialogConstants.OK_ID).setEnabled(true);
    }
    
    private void setErrorText(String text, boolean showIcon)
    {
        // Resizes the label to its text on every change because the dialog area has no layout that
        // would size it.
        lblError.setImage(showIcon ? 
                JFaceResources.getImageRegistry().get(Dialog.DLG_IMG_MESSAGE_ERROR) : null);
        lblError.setText(text);
        lblError.setSize(lblError.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
    
//
// HUE (STRIP AND SLIDERS)
//

    private final MouseListener hueMouseListener = new MouseAdapter() {
        // Handles the press position at once by calling the move handler, so a single click
        // without a drag still selects a hue.
        public void mouseDown(MouseEvent e) {
            hueMouseDown = true;
            hueMouseMoveListener.mouseMove(e);
        }

        public void mouseUp(MouseEvent e) {
            hueMouseDown = false;
        }
    };

    private final MouseMoveListener hueMouseMoveListener = new MouseMoveListener() {
        public void mouseMove(MouseEvent e) {
            // The strip and both arrows share this handler; e.widget tells which one sent the
            // coordinates.
            if (hueMouseDown) {
                int y;
                if (e.widget == hueStrip) {
                    // The strip has a one-pixel border, so strip pixel 1 is hue row 0.
                    y = e.y - 1;    // compensate for border
                }
                else {
                    // sliders can go off the top or the bottom
                    y = leftHueSlider.localYToHueY(e.y);
                }
                
                // clamp it
                if (y < 0) {
                    y = 0;
                }
                if (y > 255) {
                    y = 255;
                }
                // After clamping, drags above or below the strip pin the hue to row 0 or row 255.
                hueY = y;

                // Saturation and brightness keep their coordinates, so only the hue of the value
                // changes.
                value = rgbFromHsb();
                // The square shows every saturation and brightness at the current hue, so it must
                // be rebuilt when the hue changes.
                updateSatBriImage();
                satBriSquare.redraw();
                updateSliderIcons();
                updateTextFields();
                updateColorSwatch();
            }
        }
    };

    private final PaintListener huePaintListener = new PaintListener() {
        public void paintControl(PaintEvent e) {
            GC gc = e.gc;

            // draw hairline border
            // outer
            gc.setLineWidth(1);
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setForeground(borderColor);
            // The rectangle's last pixel is at size minus one, so the border fills the outermost
            // pixel ring of the canvas.
            gc.drawRectangle(0, 0, HUE_OUTER_WID - 1, COLORSQ_OUTER_SIZE - 1);

            // Drawn at (1, 1) so the hue image sits inside the border.
            gc.drawImage(hueImage, 1, 1);               // fill in hue strip
        }
    };

    private void updateSliderIcons() {
        // The position mapping lives in the slider, so both arrows receive the same hue row.
        leftHueSlider.setSliderY(hueY);
        rightHueSlider.setSliderY(hueY);
    }

    /**
     * Updates hue, saturation, and brightness user interface based on the current Color value
     */
    private void updateHSB_UI() {
        if (value != null) {
            // getHSB returns hue in degrees 0..360 with saturation and brightness in 0..1, and
            // these are scaled to the 0..255 coordinates.
            float hsb[] = value.getHSB();

            // For example, hue 180 gives 180 / 360 * 255 = 127.5, which rounds to row 128.
            hueY = Math.round(hsb[0] / 360.0f * 255.0f);
            satX = Math.round(hsb[1] * 255.0f);
            // Brightness is flipped so that full brightness is row 0: pure red (0°, 1, 1) gives
            // hueY 0, satX 255 and briY 0.
            briY = Math.round(255.0f - hsb[2] * 255.0f);
        }
        else {
            // no color value
            hueY = 0;
            // With no color, the coordinates go to the top-left corner and the first hue row.
            satX = 0;
            briY = 0;
        }

        updateSatBriImage();
        satBriSquare.redraw();
        updateSliderIcons();
    }

    private final MouseListener satBriMouseListener = new MouseAdapter() {
        public void mouseDown(MouseEvent e) {
            // As with the hue strip, the press position is applied at once so a click alone picks
            // a color.
            squareMouseDown = true;
            satBriMouseMoveListener.mouseMove(e);
        }
        public void mouseUp(MouseEvent e) {
            squareMouseDown = false;
        }
    };

    private final MouseMoveListener satBriMouseMoveListener = new MouseMoveListener() {
        public void mouseMove(MouseEvent e) {
            if (squareMouseDown) {
                // x y are indexes into sat-bri bitmap
                satX = e.x - 1;
                briY = e.y - 1;
                
                // clamp it
                if (satX < 0) {
                    satX = 0;
                }
                if (satX > 255) {
                    satX = 255;
                }
                if (briY < 0) {
                    briY = 0;
                }
                if (briY > 255) {
                    briY = 255;
                }
    
                // The hue is unchanged, so the square's image stays the same, and only the marker
                // circle is redrawn at its new place.
                value = rgbFromHsb();
                satBriSquare.redraw();
                updateTextFields();
                updateColorSwatch();
            }
        }
    };

    private final PaintListener satBriPaintListener = new PaintListener() {
        public void paintControl(PaintEvent e) {
            GC gc = e.gc;
            
            // draw hairline border
            gc.setLineWidth(1);
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setForeground(borderColor);
            // Border around the whole 258-pixel canvas, with the image placed inside it at (1, 1).
            gc.drawRectangle(0, 0, COLORSQ_OUTER_SIZE - 1, COLORSQ_OUTER_SIZE - 1);

            gc.drawImage(satBriImage, 1, 1);

            // draw circle over sat-bright match 
            gc.setForeground(briY > 127 ? circleColorLt : circleColorDk);
            // The +1 steps over the border and the -5 moves the 11-pixel circle back so that it is
            // centred on (satX, briY).
            gc.drawOval(satX + 1 - 5, briY + 1 - 5, CIRCLE_DIAM, CIRCLE_DIAM);

        }
    };

//
// HSB CONVERSION ALGO
//

    private float getHue() {
        // Maps row 0..255 to degrees 0..360; row 128 gives about 180.7°.
        return ((float)hueY) / 255.0f * 360.0f;
    }

    private float getSat(int satX) {
        // Column 0 is grey (saturation 0) and column 255 is full saturation.
        return ((float)satX / 255.0f);
    }

    private float getBri(int briY) {
        // Inverted so that row 0 is brightness 1.0 and row 255 is 0.0; row 51 gives 204 / 255 =
        // 0.8.
        return ((float) (255 - briY) / 255.0f);
    }

    private RGB rgbFromHsb() {
        // SWT's RGB constructor converts hue, saturation and brightness to red, green and blue.
        return new RGB(getHue(), getSat(satX), getBri(briY));
    }
    
    private void updateSatBriImage()
    {
        // The old image is freed before a new one is made because this runs on every hue change.
        if (satBriImage != null) {
            satBriImage.dispose();
        }
        // 32-bit direct palette whose masks put blue in the top byte, then green, then red, which
        // matches the byte order written below.
        ImageData data = new ImageData(256, 256, 32, new PaletteData(0x0000FF00, 0x00FF0000, 0xFF000000));
        float hue = getHue();
        for (int x = 0; x < 256; ++x) {
            float sat = getSat(x);
            for (int y = 0; y < 256; ++y) {
                // Four bytes per pixel in row-major order over 256-pixel rows, so pixel (x, y)
                // starts at (y * 256 + x) * 4.
                int offset = (y*256 + x)*4;
                float brightness = getBri(y);
                assert sat <= 1.0f && brightness <= 1.0f && hue <= 360.0f;
                RGB rgb = new RGB(hue, sat, brightness);
                // The fourth byte of each pixel is left at zero and no mask reads it.
                data.data[offset] = (byte)rgb.blue;
                data.data[offset +1] = (byte)rgb.green;
                data.data[offset +2] = (byte)rgb.red;
            }
        }

        satBriImage = new Image(Display.getCurrent(), data);
    }

    private void initHueStripImage() {
        assert(hueImage == null);
        // Built once at creation, because the hue strip never changes, unlike the square.
        hueImage = new Image(Display.getCurrent(), HUE_WID, 256);

        // fill in rect with single-pixel lines
        GC igc = new GC(hueImage);
        igc.setAntialias(SWT.OFF);
        for (int y = 0; y < 256; ++y) {
            // hue varies by row, at full saturation and brightness
            Color c = new Color(Display.getCurrent(), new RGB((float)y/256.0f * 360.0f, 1.0f, 1.0f));
            igc.setForeground(c);
            c.dispose();
            // Each row gets the hue y / 256 * 360 at full saturation and brightness, so row 0 is
            // red and the rows run through the spectrum.
            igc.drawLine(0, y, HUE_WID, y);
        }
        igc.dispose();
    }

    private static Image imageFromURL(String urlStr)
    {
        // Loads the image from the EditorCore plug-in bundle by its path inside the bundle.
        URL url = EditorCore.getDefault().getBundle().getEntry(urlStr);
        return ImageDescriptor.createFromURL(url).createImage();
    }

    private static ImageData imageDataFromURL(String urlStr)
    {
        URL url = EditorCore.getDefault().getBundle().getEntry(urlStr);
        return ImageDescriptor.createFromURL(url).getImageData();
    }

    private static int bottomEdge(Control c)
    {
        // Used to stack one control below another when placing controls by fixed coordinates.
        return c.getLocation().y + c.getSize().y;
    }
    
    private static int rightEdge(Control c)
    {
        return c.getLocation().x + c.getSize().x;
    }
}
