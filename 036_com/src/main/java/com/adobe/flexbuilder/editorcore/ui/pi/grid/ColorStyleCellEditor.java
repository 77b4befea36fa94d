/*
 * Edits a color value in a grid cell as a text field showing the color string beside a small
 * swatch label showing the parsed color. Both sit in a FocusBox composite that draws a frame
 * around the text on platforms other than Mac. Setting a value parses the string through
 * ColorAttribute and redraws the swatch image. Clicking the swatch opens a ColorPicker dialog, and
 * the chosen color is written back as a string and applied. While the dialog is open a flag stops
 * the text field's focus loss from ending the edit, and platform checks choose pixel offsets and
 * which mouse event opens the picker.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexide.editorcore.ui.controls.colorpicker.ColorPicker;

import org.eclipse.core.runtime.Platform;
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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ColorStyleCellEditor extends GridCellEditor
{

	private class CellLayout extends Layout
		{
		  protected Point computeSize (Composite composite, int wHint, int hHint, boolean flushCache) 
		{
			// When both hints are given they are returned unchanged. Otherwise the width is the
			// swatch width plus the text width and the height is the taller of the two, so a 16x16
			// swatch and 60x20 text give 76x20.
			if (wHint != -1 && hHint != -1)
			    return new Point (wHint, hHint);
			
			Point swatchSize = myColorSwatch.computeSize(-1, -1, flushCache);
			Point textSize = myTextField.computeSize(-1, -1, flushCache);
			
			return new Point(swatchSize.x + textSize.x, Math.max(swatchSize.y, textSize.y));
		}

		 protected void layout (Composite composite, boolean flushCache) 
		{
			Rectangle bounds = composite.getClientArea();
				
			Point swatchSize = myColorSwatch.computeSize(-1, -1, flushCache);
			Point textSize = myTextField.computeSize(-1, -1, flushCache);
			// On Mac the text's left edge comes from the cell height (x + height - 7) rather than
			// from the swatch width, and the text is centred vertically. For a 20-pixel-high cell
			// at x 0 the text starts at 13 and is width - 14 wide.
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				myColorSwatch.setBounds(bounds.x, bounds.y + 3, swatchSize.x, swatchSize.y);
				myTextField.setBounds(bounds.x + bounds.height - 7, bounds.y + (bounds.height - textSize.y) / 2, bounds.width - bounds.x - bounds.height + 6, textSize.y);			
			}
			else 
			{
				// Elsewhere the text follows the swatch with a 2-pixel gap. A 16-wide swatch at x
				// 0 puts the text at 18, with width - 19 remaining.
				myColorSwatch.setBounds(bounds.x - 1, bounds.y, swatchSize.x, swatchSize.y);
				myTextField.setBounds(bounds.x + swatchSize.x + 2, bounds.y + 1, bounds.width - bounds.x - swatchSize.x - 3, textSize.y);
			}
		}
	}	
	
	private class FocusBox extends Composite
	{
		public FocusBox(Composite parent, int style)
		{
			super(parent, style);
			
			addPaintListener(new PaintListener() 
			{
				public void paintControl(PaintEvent inEvent) 
				{	
					// The frame is drawn one pixel outside the text field's bounds so it surrounds
					// the text but not the swatch. Mac gets no frame because its text field is
					// created with SWT.BORDER.
					Rectangle bounds = myTextField.getBounds();
			    	if (!Platform.getOS().equals(Platform.OS_MACOSX))
			    		inEvent.gc.drawRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);	
				}
			});
		}
				
		/**
		 * Enlarges the caller's Rectangle in place before applying it. On Mac it is 3 narrower, 4
		 * higher and 8 taller; elsewhere it is 1 taller. The following layout() makes CellLayout
		 * place the children in the new client area.
		 */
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
				inBounds.height += 1;
			}
			
			super.setBounds(inBounds);
			layout();
		}		
	}
	
	private class SwatchClickDetector extends MouseAdapter
	{
		/**
		 * Listens on the parent and is registered only on Windows. Swatch bounds are relative to
		 * the editor, so they are shifted by the editor's origin before the hit test against the
		 * parent's mouse coordinates.
		 */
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
	}
	
	private Composite myParent;
	private Composite myEditor;
	private Label myColorSwatch;
    private Image mySwatchImage;
	private Text myTextField;
	
	private SwatchClickDetector myClickDetector;
	
	/**
	 * True once a non-empty value has been set or the swatch has received a mouse-down. It gates
	 * both the parent-click path and the Mac mouse-up path.
	 */
	private boolean myEnableColorSwatch;
	/**
	 * True only around the picker's open call, so focus moving to the dialog does not end the
	 * edit.
	 */
	private boolean myColorPickerOpen;
	
	/**
	 * Static, so each constructor overwrites it for every editor and for makeColorSwatchImage.
	 */
	private static int ourSwatchHeight;
	
	public ColorStyleCellEditor(Composite inParent, TraverseListener inTraverser, Listener inSetFocusListener, int inSwatchHeight) 
	{
	    super(inParent, inTraverser, inSetFocusListener);
	    ourSwatchHeight = inSwatchHeight;
	}
	
	/**
	 * Disposes the swatch image this editor created and removes the Windows-only click detector
	 * from the parent, so the detector does not outlive the editor.
	 */
	public void dispose()
	{
		super.dispose();
		
		if (mySwatchImage != null)
		{
			mySwatchImage.dispose();
			mySwatchImage = null;
		}
		
		if (myClickDetector != null)
			myParent.removeMouseListener(myClickDetector);
	}	
	
	protected Control createControl(Composite inParent) 
	{
		myParent = inParent;
		
		Color backColor = inParent.getBackground();
		
	    myEditor = new FocusBox(inParent, getStyle());

		int textStyle = SWT.LEFT;
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			textStyle |= SWT.BORDER;
		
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
	    
	    // Mouse-down always sets the enable flag first. Windows then opens the picker at once,
	    // while Mac opens it on mouse-up, which therefore proceeds after any press on the swatch.
	    myColorSwatch.addMouseListener(new MouseAdapter() 
		{
			public void mouseDown(MouseEvent inEvent) 
			{
				myEnableColorSwatch = true;
				if (Platform.getOS().equals(Platform.OS_WIN32))
					useColorPicker();
			}
			public void mouseUp(MouseEvent inEvent) 
			{
				if (myEnableColorSwatch == false)
					return;
				
				if (Platform.getOS().equals(Platform.OS_MACOSX))
					useColorPicker();
			}
		});
		
		myTextField.setBackground(backColor);
	    myTextField.setFont(inParent.getFont());
	    
	    setEditControl(myTextField);
	    
		// Default selection (Return in the single-line text) applies the value and deactivates the
		// editor.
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
				if (!myColorPickerOpen)
					ColorStyleCellEditor.this.focusLost();
			}
		});
		
		myTextField.addKeyListener(new KeyAdapter() 
		{
			public void keyPressed(KeyEvent e) 
			{
				keyReleaseOccured(e);
				
				if (getControl() != null && !getControl().isDisposed())
					return;
			}
		});
		
		backColor.dispose();
	    
	    return myEditor;
	}
	
	protected Object doGetValue() 
	{
	    return myTextField.getText();
	}
	
	protected void doSetFocus() 
	{
	    super.doSetFocus();
	    myTextField.selectAll();
	    myTextField.setFocus();
	}
	
	/**
	 * inValue must be non-null because toString is called on it. An empty string leaves rgbColor
	 * null, which draws a gray, unfilled swatch and clears the enable flag.
	 */
	protected void doSetValue(Object inValue) 
	{
	    String colorString = inValue.toString();
	    
	    myTextField.setText(colorString);
	    
	    RGB rgbColor = null;
	    if (colorString.length() > 0)
	    	rgbColor = ColorAttribute.makeRGBFromString(colorString);
	    
	    setColorSwatch(rgbColor);
	    myEnableColorSwatch = (colorString.length() > 0);
	}
	
	public LayoutData getLayoutData() 
	{
	
	    LayoutData result = new LayoutData();
	
	    result.minimumWidth = 1;
	
	    return result;
	}
	
	/**
	 * Return goes on to the base class only with Ctrl on a multi-line field, or as keypad Enter on
	 * Mac. Otherwise it stops here and is handled through default selection instead.
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) 
	{
	    if (keyEvent.character == '\r') 
	    {
	    	if (myTextField != null && !myTextField.isDisposed() && (myTextField.getStyle() & SWT.MULTI) != 0)
	    	{
	        	if ((keyEvent.stateMask & SWT.CTRL) != 0) 	    
	        		super.keyReleaseOccured(keyEvent);
	    	}
	    	else if (Platform.getOS().equals(Platform.OS_MACOSX) && keyEvent.keyCode == SWT.KEYPAD_CR)
	    		super.keyReleaseOccured(keyEvent);
	        return;
	    }
	    // Selects all text itself and still passes the key on to the base class.
	    if (keyEvent.character == 0x1 && !myTextField.isDisposed())// ctrl-a
	        myTextField.selectAll();
	    super.keyReleaseOccured(keyEvent);
	}
	
	private void doDefaultSelection(SelectionEvent inEvent)
	{
		fireApplyEditorValue();
		deactivate();
	}
	
	/**
	 * Refreshes the swatch from the current text so the dialog starts at that color. Empty text
	 * opens the dialog with null. A confirmed choice is converted to a string, stored through
	 * setValue and applied at once.
	 */
	private void useColorPicker()
	{
		RGB rgbColor = null;
	    String colorString = myTextField.getText();
	    if (colorString.length() > 0)
	    {
	    	rgbColor = ColorAttribute.makeRGBFromString(colorString);
	    	setColorSwatch(rgbColor);
	    }

	   	ColorPicker dialog = new ColorPicker(myColorSwatch.getShell(), false);
		
		myColorPickerOpen = true;
		
		boolean result = dialog.open(rgbColor, myColorSwatch);
		
		myColorPickerOpen = false;

		if (result)
		{
			RGB chosenColor = dialog.getColor();
			setValue(ColorAttribute.makeStringFromRGB(chosenColor));
			fireApplyEditorValue();
		}
	}

	/**
	 * Disposes the previous image before replacing it, so each editor holds at most one swatch
	 * image.
	 */
	private void setColorSwatch(RGB inColor)
	{
		if (mySwatchImage != null)
			mySwatchImage.dispose();
		
		mySwatchImage = makeColorSwatchImage(inColor);
		myColorSwatch.setImage(mySwatchImage);
	}
	
	public static Image makeColorSwatchImage(RGB colorValue)
	{
	    // The image is a square ourSwatchHeight wide, with a 10-pixel box centred in it. A height
	    // of 16 gives coord 3, an outline covering pixels 3 to 12 and an 8x8 fill starting at 4.
	    int coord = (ourSwatchHeight - 10) / 2;
        Image theSwatch = new Image(null, ourSwatchHeight, ourSwatchHeight);
        GC theGC = new GC(theSwatch);
                
        // A null color gets a gray outline and no fill. Any other color gets the GC's default
        // outline with the interior filled in that color.
        if (colorValue == null)
        {
	     	Color theColor = new Color(null, 128, 128, 128);
	     	theGC.setForeground(theColor);
	     	theColor.dispose();
  		}
		
	    theGC.drawRectangle(coord, coord, 9, 9);
		if (colorValue != null)
		{	      
		   	Color theColor = new Color(null, colorValue);
	    	theGC.setBackground(theColor);
	    	theColor.dispose();
	      	theGC.fillRectangle(coord + 1, coord + 1, 8, 8);			      		

		}
		theGC.dispose();
		
		return theSwatch;
	}

}
