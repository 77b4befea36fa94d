package com.adobe.flexide.editorcore.ui.controls;

import com.adobe.flexide.editorcore.ui.ColorUtils;
import com.adobe.flexide.editorcore.ui.controls.colorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A class for that represents a color.
 * Used in place of a label with a background, which has graphical issues with the GTK theme.
 * 
 *
 */
public class ColorSwatch {
    /**
     * Spec width for a small color swatch
     */
    public static final int WID_SMALL = 19;
    /**
     * Spec width for a standard color swatch
     */
    public static final int WID_DEFAULT = 57;
    /**
     * Spec height for all color swatches
     */
    public static final int HT_DEFAULT = 19;
    
    Composite fColorSwatch;
    /* A list of registered color listeners*/
    private ArrayList<IColorChangedListener> fListeners = new ArrayList<IColorChangedListener>();
    int fWidth;
    int fHeight;
    private RGB fSwatchColor;
    private boolean fIsGradientPart;
    private boolean fEnabled;
    private boolean fShowFrame;
    private Color defaultFrameColor;
    private Color setFrameColor;
    private Color innerFrameColor;
    private boolean defaultColorUsed = true;
    private Image fBgImage;

    /**
     * @param parent The parent composite
     */
    public ColorSwatch(Composite parent) {
        // The reported size is always fWidth by fHeight, whatever hints are passed.
        fColorSwatch = new Composite(parent, 0) {
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                return new Point(fWidth, fHeight);
            }
        };
        
        fWidth = WID_DEFAULT;
        fHeight = HT_DEFAULT;
        
        // sets the values to null.
        setValue(null);
        
        fEnabled = true;
        
        // creates an 1x1 image used as the background on mac
        fBgImage = new Image(org.eclipse.swt.widgets.Display.getDefault(), 1, 1);
        
        /**
         * On mouse up, the button will present the user a colour picker. Then the colour 
         * will be set to the selected swatch.
         */
        fColorSwatch.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                if (fEnabled) {
                    ColorPicker dlg = new ColorPicker(fColorSwatch.getShell(), fIsGradientPart);
                    
                    if (dlg.open(fSwatchColor, fColorSwatch)) {
                        RGB result = dlg.getColor();
                        setValue(result);
                        sendColorChanged(result);
                    }
                }
             }
        });
        
        Display display = Display.getCurrent();
        // System colors belong to the display and must not be disposed. The fallback colors are
        // created here, so defaultColorUsed=false tells the dispose listener to free them.
        if (display != null) {
            defaultFrameColor = display.getSystemColor(15);
            setFrameColor = display.getSystemColor(2);
            innerFrameColor = display.getSystemColor(1);
            defaultColorUsed = true;
        } else {
            defaultFrameColor = new Color(org.eclipse.swt.widgets.Display.getCurrent(), 128, 128, 128);
            setFrameColor = new Color(org.eclipse.swt.widgets.Display.getCurrent(), 0, 0, 0);
            innerFrameColor = new Color(org.eclipse.swt.widgets.Display.getCurrent(), 255, 255, 255);
            defaultColorUsed = false;
        }
        
        fColorSwatch.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                e.gc.setForeground(innerFrameColor);
                // Inner frame is inset by one pixel: on the 57x19 default it spans 1..55 by 1..17.
                e.gc.drawRectangle(1, 1, fWidth - 3, fHeight - 3);
                if (!fEnabled) {
                    // A disabled swatch draws its outer frame in system color 22, whatever the
                    // frame setting.
                    e.gc.setForeground(org.eclipse.swt.widgets.Display.getCurrent().getSystemColor(22));
                }
                else if (fShowFrame) {
                    e.gc.setForeground(setFrameColor);
                } else {
                    e.gc.setForeground(defaultFrameColor);
                }
    
                e.gc.drawRectangle(0, 0, fWidth - 1, fHeight - 1);
            }
        });

        fColorSwatch.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                fBgImage.dispose();
                if (!defaultColorUsed) {
                    innerFrameColor.dispose();
                    defaultFrameColor.dispose();
                    setFrameColor.dispose();
                }
            }
        });
        
    }
    
    /**
     * Set the widget's name.
     * Persists to the widget's data
     * 
     * @param name
     */
    public void setWidgetName(String name) {
        fColorSwatch.setData("name", name);
    }
    
    public void setWidth(int width) {
        // Only the size reported to layouts changes; no redraw or relayout is triggered here.
        fWidth = width;
    }
    
    public void addColorChangedListener(IColorChangedListener listener) {
        fListeners.add(listener);
    }
    
    public void removeColorChangedListener(IColorChangedListener listener) {
        fListeners.remove(listener);
    }
    
    protected void sendColorChanged(RGB color) {
        // Listeners get the string form, not the RGB.
        String stringVal = ColorUtils.makeStringFromRGB(color);
        
        Iterator<IColorChangedListener> it = fListeners.iterator();
        while (it.hasNext()) {
            it.next().colorChanged(stringVal);
        }

    }
    
    public void setToolTipText(String text) {
        fColorSwatch.setToolTipText(text);
    }
    
    public void setIsGradientPart(boolean value) {
        fIsGradientPart = value;
    }
 
    public void showFrame(boolean show) {
        fShowFrame = show;
        fColorSwatch.redraw();
    }

    private void setValue(RGB color) {
        fSwatchColor = color;
        
        // Can be reached after disposal, so widget and display are checked before any color is
        // created.
        if (!fColorSwatch.isDisposed() && !fColorSwatch.getDisplay().isDisposed()) {
            if (fSwatchColor != null) {
                Color swatchColor = new Color(fColorSwatch.getDisplay(), fSwatchColor);
               
                if (Platform.getOS().equals(Platform.OS_MACOSX)) {
                    // On mac os, we need to use background image otherwise background color won't draw 
                    // correctly on mac top border.
                    GC imageGC = new GC(fBgImage);
                    imageGC.setBackground(swatchColor);
                    imageGC.fillRectangle(0, 0, 1, 1);
                    imageGC.dispose();
                    fColorSwatch.setBackgroundImage(fBgImage);
                }
                else {
                    fColorSwatch.setBackground(swatchColor);
                }
                fColorSwatch.redraw();
                // Disposed right after being set; the widget is expected to keep its own copy of
                // the color.
                swatchColor.dispose();
            }
            else {
                fColorSwatch.setBackground(null);
                fColorSwatch.setBackgroundImage(null);
            }    
        }
    }
    
    public void setStringValue(String color) {
        // Unlike setRGBValue, this returns quietly when the swatch is missing or disposed.
        if (fColorSwatch == null)
            return;
        if (fColorSwatch.isDisposed())
            return;
        if (color == null) {
            setValue(null);
        } else {
            setValue(ColorUtils.makeRGBFromString(color));
        }
    }
    
    /**
     * Set the value of the swatch using an RGB
     * @param rgb
     */
    public void setRGBValue(RGB rgb) {
        if (rgb == null) {
            setValue(null);
        } else {
            setValue(rgb);
        }
    }
    
    public RGB getValue() {
        return fSwatchColor;
    }
    
    public String getStringValue() {
        return ColorUtils.makeStringFromRGB(fSwatchColor);
    }
    
    /**
     * If the color swatch has a color set to it.
     * @return
     */
    public boolean hasValue() {
        if (fSwatchColor != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Set the layout of the ColorSwatch w/ appropriate sizing properties.
     * Please be sure it matches the set width and height or defaults to WID_DEFAULT, HT_DEFAULT.
     * @param data An appropriate SWT Layout Data object
     */
    public void setLayoutData(Object data) {
        fColorSwatch.setLayoutData(data);
    }
    
    /**
     * Compute the size of the swatch (not really needed as it is hardcoded)
     * @param wHint
     * @param hHint
     * @return
     */
    public Point computeSize(int wHint, int hHint) {
        return fColorSwatch.computeSize(wHint, hHint);
    }
    
    /**
     * Set the ColorSwatch to be enabled/disabled.
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
        fColorSwatch.redraw();
    }
    
    /**
     * Determine if the ColorSwatch is enabled or disabled.
     * @return
     */
    public boolean getEnabled() {
        return fEnabled;
    }
    
    public void dispose() {
        // fBgImage is created in the constructor and owned here, so it is disposed here too.
        // Disposing the composite also runs the frame-color cleanup.
        fColorSwatch.dispose();
        fBgImage.dispose();
    }
    
    public boolean isDisposed() {
        return fColorSwatch.isDisposed();
    }
}
