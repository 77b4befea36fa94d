package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.ColorAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.ViewUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CellEditor.LayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * An editor for a style that displays a text field and a swatch of color.
 */
public class ColorStyleCellEditor extends GridCellEditor
{
    private Composite myParent;
    private Composite myEditor;
    private Label myColorSwatch;
    private Image mySwatchImage;
    private Text myTextField;
    private SwatchClickDetector myClickDetector;
    private boolean myEnableColorSwatch;
    private boolean myColorPickerOpen;
    private static int ourSwatchHeight;
    
    private class CellLayout extends Layout
    {
        CellLayout()
        {
        }
        
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
        {
            if (wHint != -1 && hHint != -1)
            {
                return new Point(wHint, hHint);
            }

            Point swatchSize = myColorSwatch.computeSize(-1, -1, flushCache);
            Point textSize = myTextField.computeSize(-1, -1, flushCache);
            return new Point(swatchSize.x + textSize.x, Math.max(swatchSize.y, textSize.y));
        }

        protected void layout(Composite composite, boolean flushCache)
        {
            Rectangle bounds = composite.getClientArea();
            Point swatchSize = myColorSwatch.computeSize(-1, -1, flushCache);
            Point textSize = myTextField.computeSize(-1, -1, flushCache);
            if (Platform.getOS().equals(Platform.OS_MACOSX))
            {
                myColorSwatch.setBounds(bounds.x, bounds.y + 3, swatchSize.x, swatchSize.y);
                
                myTextField.setBounds(bounds.x + bounds.height - 7, bounds.y + (bounds.height - textSize.y) / 2, bounds.width - bounds.x - bounds.height + 6, textSize.y);
            }
            else
            {
                myColorSwatch.setBounds(bounds.x - 1, bounds.y, swatchSize.x, swatchSize.y);
                myTextField.setBounds(bounds.x + swatchSize.x + 2, bounds.y + 1, bounds.width - bounds.x - swatchSize.x - 3, textSize.y);
            }
        }
    };
    
    /**
     * A composite widget that draws a border around what is held by it. 
     */
    private class FocusBox extends Composite
    {
        public FocusBox(Composite parent, int style)
        {
            super(parent, style);
            
            addPaintListener(new PaintListener()
            {
                public void paintControl(PaintEvent inEvent)
                {
                    Rectangle bounds = myTextField.getBounds();
                    if (!Platform.getOS().equals(Platform.OS_MACOSX))
                    {
                        inEvent.gc.drawRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);
                    }
                }
            });
        }
        
        public void setBounds(Rectangle inBounds)
        {
            if (Platform.getOS().equals(Platform.OS_MACOSX))
            {
                inBounds.width -= 3;
                inBounds.y -= 4;
                inBounds.height += 8;
            }
            else
            {
                inBounds.height++;
            }
            super.setBounds(inBounds);
            layout();
        }
    }
    
    /**
     * Opens the color picker when a mouse click on the parent lands on the swatch.
     */
    private class SwatchClickDetector extends MouseAdapter
    {
        SwatchClickDetector()
        {
        }
        
        public void mouseUp(MouseEvent inEvent)
        {
            if (myColorSwatch.isVisible())
            {
                Rectangle editorBounds = myEditor.getBounds();
                Rectangle swatchBounds = myColorSwatch.getBounds();
                swatchBounds.x += editorBounds.x;
                swatchBounds.y += editorBounds.y;
                if (myEnableColorSwatch && swatchBounds.contains(inEvent.x, inEvent.y))
                {
                    useColorPicker();
                }
            }
        }
    };

    public ColorStyleCellEditor(Composite inParent, TraverseListener inTraverser, int inSwatchHeight)
    {
        super(inParent, inTraverser);
        ourSwatchHeight = inSwatchHeight;
    }
    
    public void dispose()
    {
        super.dispose();
        
        if (mySwatchImage != null)
        {
            mySwatchImage.dispose();
            mySwatchImage = null;
        }
        
        if (myClickDetector != null)
        {
            myParent.removeMouseListener(myClickDetector);
        }
    }
    
    /**
     * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
     */
    protected Control createControl(Composite inParent)
    {
        myParent = inParent;
        
        Color backColor = inParent.getBackground();
        myEditor = new FocusBox(inParent, getStyle());
        int textStyle = SWT.LEFT;
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            textStyle |= SWT.BORDER;
        }
        myTextField = new Text(myEditor, textStyle);
        myEditor.setBackground(backColor);
        myEditor.setLayout(new CellLayout());

        myColorSwatch = new Label(myEditor, SWT.LEFT);
        myEnableColorSwatch = false;
        myColorPickerOpen = false;
        
        if (Platform.getOS().equals(Platform.OS_WIN32))
        {
            myClickDetector = new SwatchClickDetector();
            inParent.addMouseListener(myClickDetector);
        }

        myColorSwatch.addMouseListener(new MouseAdapter()
        {
            public void mouseDown(MouseEvent inEvent)
            {
                myEnableColorSwatch = true;
                
                if (Platform.getOS().equals(Platform.OS_WIN32))
                {
                    useColorPicker();
                }
            }
            
            public void mouseUp(MouseEvent inEvent)
            {
                if (!myEnableColorSwatch)
                {
                    return;
                }
                
                if (Platform.getOS().equals(Platform.OS_MACOSX))
                {
                    useColorPicker();
                }
            }
        });

        myTextField.setBackground(backColor);
        myTextField.setFont(inParent.getFont());
        
        setEditControl(myTextField);

        // add a selection listener
        myTextField.addSelectionListener(new SelectionAdapter()
        {
            public void widgetDefaultSelected(SelectionEvent inEvent)
            {
                doDefaultSelection(inEvent);
            }
        });
        
        myTextField.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (!myColorPickerOpen) {
                    ColorStyleCellEditor.this.focusLost();                    
                }
            }
        });
        
        // add a key listener
        myTextField.addKeyListener(new KeyAdapter() 
        {
            public void keyPressed(KeyEvent e) 
            {
                keyReleaseOccured(e);
                
                if (getControl() != null && !getControl().isDisposed()) 
                {
                    return;
                }
            }
        });
        
        backColor.dispose();
        return myEditor;
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
     */
    protected Object doGetValue()
    {
        String newValue = myTextField.getText();
        return newValue;
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    protected void doSetFocus()
    {
        super.doSetFocus();
        myTextField.selectAll();
        myTextField.setFocus();
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetValue(Object)
     */
    protected void doSetValue(Object inValue)
    {
        String colorString = inValue.toString();
        myTextField.setText(colorString);
        RGB rgbColor = null;
        if (colorString.length() > 0)
        {
            rgbColor = ColorAttribute.makeRGBFromString(colorString);
        }
        setColorSwatch(rgbColor);
        myEnableColorSwatch = colorString.length() > 0;
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#getLayoutData()
     */
    public LayoutData getLayoutData()
    {
        LayoutData result =  new LayoutData();
        result.minimumWidth = 1;
        return result;
    }


    /**
     * @see org.eclipse.jface.viewers.CellEditor#keyReleaseOccured
     */
    protected void keyReleaseOccured(KeyEvent keyEvent)
    {
        if (keyEvent.character == '\r') // Return key
        {
            // Enter is handled in doDefaultSelection.
            // Here the editor value is only applied for Ctrl+Enter in a
            // multi-line field, or for the keypad Enter key on the Mac.
            if (myTextField != null && !myTextField.isDisposed() && (myTextField.getStyle() & SWT.MULTI) != 0)
            {
                if ((keyEvent.stateMask & SWT.CTRL) != 0)
                {
                    super.keyReleaseOccured(keyEvent);
                }
            }
            else if (Platform.getOS().equals(Platform.OS_MACOSX) && keyEvent.keyCode == SWT.KEYPAD_CR)
            {
                super.keyReleaseOccured(keyEvent);
            }
			return;
        }
        else if (keyEvent.character == '\u0001') // ctrl-a
        {
            if (!myTextField.isDisposed())
            {
                myTextField.selectAll();
            }
        }

        // Cancel is handled in the superclass
        super.keyReleaseOccured(keyEvent);
    }

    /**
     * handle a default selection
     * @param inEvent the selection event
     */
    private void doDefaultSelection(SelectionEvent inEvent)
    {
        // trigger action
        fireApplyEditorValue();
        
        deactivate();
    }

    private void useColorPicker()
    {
        RGB rgbColor = null;
        String colorString = myTextField.getText();
        if (colorString.length() > 0)
        {
            rgbColor = ColorAttribute.makeRGBFromString(colorString);
            setColorSwatch(rgbColor);
        }
        if (rgbColor == null)
        {
            rgbColor = new RGB(255, 255, 255);
        }
        ColorDialog dialog = new ColorDialog(myColorSwatch.getShell());

        dialog.setRGB(rgbColor);
        myColorPickerOpen = true;
        RGB chosenColor = dialog.open();
        myColorPickerOpen = false;
        if (chosenColor != null)
        {
            setValue(ColorAttribute.makeStringFromRGB(chosenColor));
            fireApplyEditorValue();
        }

    }
    
    private void setColorSwatch(RGB inColor)
    {
        if (mySwatchImage != null)
        {
            mySwatchImage.dispose();
        }
        mySwatchImage = makeColorSwatchImage(inColor);
        myColorSwatch.setImage(mySwatchImage);
    }
    
    public static Image makeColorSwatchImage(RGB colorValue)
    {
    		return ViewUtilities.makeColorSwatchImage(colorValue, ourSwatchHeight, 10);
    }
}
