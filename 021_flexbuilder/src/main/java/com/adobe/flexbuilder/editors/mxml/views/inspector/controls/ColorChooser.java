package com.adobe.flexbuilder.editors.mxml.views.inspector.controls;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.ColorAttribute;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Pairs a single-line hex text field with a ColorSwatch inside one private two-column composite;
 * it listens to its own swatch so picks made there are echoed into the text and passed on to this
 * chooser's listeners.
 */
public class ColorChooser implements IColorChangedListener
{
	private Text fColorText;
	private ColorSwatch fColorSwatch;
	private ArrayList fListeners; //use internal list of listeners, it's easyer to contol this way
	private Composite fInternal;
	protected String fFocusValue;
	protected boolean fIsSelected = false;
	
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	
	public static final int DEFAULT_COLOR_WIDTH = 55;
	
	public ColorChooser(Composite parent)
	{
		this(parent, RIGHT);
	}
	
	/**
	 * Before creating the ColorChooser object, 
	 * make sure the parent composite has the grap abilities you need, that is,
	 * if the swatch is grabbing horizontal, the parent composite needs to grap horizontal too
	 */
	public ColorChooser(Composite parent, int side)
	{
		fListeners = new ArrayList();
		fInternal = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 2;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 2;
		gl.marginWidth = 0;
		fInternal.setLayout(gl);
		
		// Any value other than RIGHT, including LEFT, puts the swatch first; creation order alone
		// decides the column order in the two-column grid.
		if (side == RIGHT)
		{
			createText(fInternal);
			createSwatch(fInternal);
		}
		else
		{
			createSwatch(fInternal);
			createText(fInternal);
		}
		parent.redraw();
	}

	private void createText(Composite internal) 
	{
		fColorText = new Text(internal, SWT.BORDER | SWT.SINGLE);
		fColorText.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e) 
			{
				// Enter commits the typed text. Listeners are notified even when the text does not
				// parse, but the swatch then falls back to DEFAULT_COLOR.
				if (e.keyCode == SWT.CR 
						|| e.keyCode == SWT.KEYPAD_CR)
				{
					RGB rgb = ColorAttribute.makeRGBFromString(fColorText.getText());
					if (rgb != null)
					{
						updateColors(fColorText.getText());
						fColorSwatch.setSwatchColor(rgb);
						fColorText.selectAll();
					}
					else
					{
						fColorSwatch.setSwatchColor(ColorSwatch.DEFAULT_COLOR);
						updateColors(fColorText.getText());
					}
				}
				else if (e.character == 1)// Ctrl-A => select all
				{
					fColorText.selectAll();
				}
			}
			public void keyReleased(KeyEvent e) 
			{
			}
		});
		fColorText.addFocusListener(new FocusListener()
		{	
			public void focusGained(FocusEvent e)
			{
				// Remembers the value on entry so that focusLost notifies only when the text
				// actually changed.
				fFocusValue = ((Text)e.widget).getText();
				fColorText.selectAll();
			}	
			public void focusLost(FocusEvent e) 
			{
				fIsSelected = false;
				// Focus can be lost while the inspector is being torn down, so the swatch and text
				// are checked for disposal before they are touched.
				if (!((Text)e.widget).getText().equals(fFocusValue) && !e.widget.isDisposed())
				{
					RGB rgb = ColorAttribute.makeRGBFromString(((Text)e.widget).getText());
					if (rgb != null)
					{
						updateColors(((Text)e.widget).getText());
						if (!fColorSwatch.isDisposed())
							fColorSwatch.setSwatchColor(rgb);
						if (!fColorText.isDisposed())
							fColorText.selectAll();	
					}
					else
					{
						updateColors(((Text)e.widget).getText());
						if (!fColorSwatch.isDisposed())
							fColorSwatch.setSwatchColor(ColorSwatch.DEFAULT_COLOR);							
					}
				}		
			}		
		});
		
		fColorText.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e)
			{
				// Only the first click after focus arrives selects everything; later clicks can
				// then place the caret normally.
				if (!fIsSelected)
				{
					fColorText.selectAll();
					fIsSelected = true;
				}		
			}
		});
		
		GridData cdata = new GridData();
		cdata.grabExcessHorizontalSpace = false;
		cdata.grabExcessVerticalSpace = false;
		cdata.horizontalSpan = 1;
		cdata.verticalAlignment = SWT.CENTER;
		cdata.horizontalAlignment = SWT.LEFT;
		// The text width is fixed at DEFAULT_COLOR_WIDTH (55) pixels and does not grab extra
		// space; horizontal growth belongs to the outer composite through setLayoutData.
		cdata.widthHint = DEFAULT_COLOR_WIDTH;
		fColorText.setLayoutData(cdata);
	}
	
	public void addFocusListener(FocusListener listener)
	{
		fColorText.addFocusListener(listener);
	}
	
	private void createSwatch(Composite internal) 
	{
		fColorSwatch = new ColorSwatch(internal);
		this.fColorSwatch.addColorChangedListener(this);
		GridData ldata = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		ldata.horizontalSpan = 1;
		fColorSwatch.setLayoutData(ldata);
	}

	public void addColorChangedListener(IColorChangedListener listener)
	{
		fListeners.add(listener);
	}
	
	public void removeColorChangedListener(IColorChangedListener listener)
	{
		fListeners.remove(listener);
	}
	
	/**
	 * Listeners are called in registration order with the raw string, which may be unparseable or
	 * null.
	 */
	void sendColorChanged(String color)
	{
		Iterator it = fListeners.iterator();
		while (it.hasNext()) {
			((IColorChangedListener) it.next()).colorChanged(color);
		}
	}
	
	public void setEnabled(boolean enabled)
	{
		fColorSwatch.setEnabled(enabled);
		fColorText.setEnabled(enabled);
	}
	
	/*
	 * Updates the text box and notifies the listeners of colorChanged() events.
	 */
	void updateColors(String rgb)
	{
		if (rgb != null)
			fColorText.setText(rgb);
		sendColorChanged(rgb);
	}
	
	/*
	 * Sets the initial value of the color swatch and it's text box without notifying the listeners.
	 */
	public void setInitialValue(RGB rgb)
	{
		if (!fColorText.isDisposed())
		{
			fColorText.setText(ColorAttribute.makeStringFromRGB(rgb));
			fColorSwatch.setSwatchColor(rgb);
		}
	}
	
	/*
	 * Sets the initial value of the color swatch and it's text box without notifying the listeners.
	 */
	public void setInitialValue(String color)
	{
		if (color != null)
		{
			if(!fColorText.isDisposed())
			{
				fColorText.setText(color);
				// An unparseable string is shown as typed while the swatch falls back to
				// DEFAULT_COLOR, because setSwatchColor maps null to it.
				fColorSwatch.setSwatchColor(ColorAttribute.makeRGBFromString(color));
			}
		}
	}

	/*
	 * Own echo when the ColorSwatch changes
	 */
	public void colorChanged(String newColor) 
	{
		//echo
		updateColors(newColor);
	}

	/** 
	 * Wrapper
	 */
	public Point computeSize(int wHint, int hHint)
	{
		// The hints are ignored and the composite reports its preferred size.
		return fInternal.computeSize(-1, -1);
	}

	/*
	 * Only dispose the interior of color chooser (slave of color chooser)
	 */
	public void dispose() 
	{
		if (fColorSwatch != null && !fColorSwatch.isDisposed())
			fColorSwatch.dispose();
		if (fColorText != null && !fColorText.isDisposed())		
			fColorText.dispose();
		if (fInternal != null && !fInternal.isDisposed())
			fInternal.dispose();
	}

	public boolean isDisposed()
	{
		// Disposing any one part counts as disposing the whole chooser.
		if(fColorSwatch.isDisposed() || fColorText.isDisposed() || fInternal.isDisposed())
			return true;
		return false;
	}

	public void setToolTipText(String name)
	{
		fColorText.setToolTipText(name);
		fColorSwatch.setToolTipText(name);
	}
	
	/*
	 * Set grabing data to the container of the control, rather than the control itself
	 */
	public void setLayoutData(Object data)
	{
		fInternal.setLayoutData(data);
	}

	/**
	 * Swatch doesn't return useful value, so using text control
	 */
	public boolean hasValue() 
	{
		// Returns false for empty text even when the swatch shows a color.
		if (fColorText.getText().length() > 0)
			return true;
		return false;
	}
}
