/*
 * Shows a modal pop-up holding a Scale between two labels that display the formatted minimum and
 * maximum. open() places the shell above or below a given rectangle and then runs a nested event
 * loop until the shell is hidden or disposed. Scale selection and mouse events are passed on to
 * listeners registered here, and state listeners are told when the pop-up opens and closes. An
 * optional SliderValueFormatter converts between the scale's integer positions and the values
 * callers read and write. The label text is computed when the limits are set, so the formatter and
 * isDouble must be set before setMinimum and setMaximum.
 */
package com.adobe.flexbuilder.editors.mxml.ui.controls;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

public class PopUpSlider implements SelectionListener {
	
	/**
	 * The scale's height in pixels. It is used as the layout height hint and as the base height in
	 * open(), where the two label heights are added before any clamping.
	 */
	private static final int SCALE_HEIGHT = 125;
	Shell shell;
	Scale scale;
	Label top, bottom;
	private int minimumWidth;
	private ArrayList fListeners = new ArrayList(5);
	ArrayList fMouseListeners = new ArrayList(5);
	/**
	 * When this is null, values pass between callers and the scale unchanged.
	 */
	SliderValueFormatter fFormatter = null;
	/**
	 * This only changes how setMinimum and setMaximum format the label text.
	 */
	private boolean isDouble = false;
	ArrayList fStateListeners = new ArrayList(5);
	/**
	 * This is set once state listeners have been told to close and is cleared by open(). It makes
	 * the close notice go out at most once per opening, whether deactivation or close() triggers
	 * it.
	 */
	private boolean fSentClose = false;
	
	public PopUpSlider(Shell parent, int style) {
		shell = new Shell(parent, PopUpSlider.checkStyle(SWT.APPLICATION_MODAL));
		Color white = new Color(MXMLPlugin.getDefault().getWorkbench().getDisplay(), 255, 255, 255);
		shell.setForeground(white);
		shell.setBackground(white);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		
		shell.setLayout(gridLayout);
		top = new Label(shell, SWT.NONE);
		top.setBackground(white);
		top.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		scale = new Scale(shell, style | 0x4000);
		scale.setForeground(white);
		scale.setBackground(white);
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data.heightHint = SCALE_HEIGHT;
		scale.setLayoutData(data);
		
		bottom = new Label(shell, SWT.NONE);
		bottom.setBackground(white);
		bottom.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		white.dispose();

		// Clicking outside hides the pop-up, and hiding ends the nested loop in open(). The
		// finally block sets the flag even if a listener throws, so no second close notice
		// follows.
		shell.addListener(SWT.Deactivate, new Listener() {

			public void handleEvent(Event e) {
				if (!fSentClose) {
					try {
						Iterator itc = fStateListeners.iterator();
			
						while (itc.hasNext()) {
							((StateListener) itc.next()).close();
						}
					} finally {
						fSentClose = true;
					}
				} 
				shell.setVisible(false);
			}
			
		});

		shell.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {
			}

			// Keeps the scale filling the client area on every resize, including the one caused by
			// setBounds in open().
			public void controlResized(ControlEvent e) {
				Rectangle shellSize = shell.getClientArea();
				scale.setSize(shellSize.width, shellSize.height);
			}

		});

		scale.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				// Iterates over a copy so a listener may add or remove mouse listeners during
				// dispatch without a ConcurrentModificationException.
				Iterator it = ((ArrayList)fMouseListeners.clone()).iterator();
				while (it.hasNext()) {
					((MouseListener) it.next()).mouseDoubleClick(e);
				}

			}

			public void mouseDown(MouseEvent e) {
				Iterator it = ((ArrayList)fMouseListeners.clone()).iterator();
				while (it.hasNext()) {
					((MouseListener) it.next()).mouseDown(e);
				}

				// On Mac OS X a press also forwards mouseUp right away and closes the pop-up. The
				// finally block closes it even if a listener throws.
				if (Platform.getOS().equals(Platform.OS_MACOSX)) {
					try {
						it = ((ArrayList)fMouseListeners.clone()).iterator();
						while (it.hasNext()) {
							((MouseListener) it.next()).mouseUp(e);
						}
					} finally {
						close();
					}
				}
			}

			public void mouseUp(MouseEvent e) {
				// Closes first, so mouse listeners run after the pop-up is hidden and state
				// listeners have been notified.
				close();
				Iterator it = ((ArrayList)fMouseListeners.clone()).iterator();
				while (it.hasNext()) {
					((MouseListener) it.next()).mouseUp(e);
				}
			}

			
		});

		scale.addSelectionListener(this);
	}

	public void open(Rectangle rect) {
		Point listSize = scale.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		listSize.y = SCALE_HEIGHT;
		listSize.y += top.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y + bottom.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		Rectangle screenSize = shell.getDisplay().getBounds();
		// A 30-pixel margin is kept from the screen edges. For example, on a 1000-pixel-high
		// screen with rect y=900 and height=20, spaceBelow=50 and spaceAbove=870. A 155-pixel list
		// does not fit below, so it goes above: the height becomes 157 and y=743.
		int spaceBelow = screenSize.height - (rect.y + rect.height) - 30;
		int spaceAbove = rect.y - 30;
		int y = 0;
		if (spaceAbove > spaceBelow && listSize.y > spaceBelow) {
			if (listSize.y > spaceAbove) {
				listSize.y = spaceAbove;
			} else {
				listSize.y += 2;
			}
			y = rect.y - listSize.y;
		} else {
			if (listSize.y > spaceBelow) {
				listSize.y = spaceBelow;
			} else {
				listSize.y += 2;
			}
			y = rect.y + rect.height;	
		}
		
		// The width follows the rectangle but is at least minimumWidth. The right edge lines up
		// with the rectangle's right edge before the shell is shifted 10 pixels left and widened
		// by 5.
		listSize.x = rect.width;
		
		if (listSize.x < minimumWidth) {
			listSize.x = minimumWidth;
		}
		
		int x;
		x = rect.x + rect.width - listSize.x;
		
		shell.setBounds(x - 10, y, listSize.x + 5, listSize.y);
		shell.open();
		
		// The flag is reset before listeners are told the pop-up is open, so the next close
		// notifies them again.
		fSentClose = false;
		Iterator it = fStateListeners.iterator();
				
		while (it.hasNext()) {
			((StateListener) it.next()).open();			
		}
		
		scale.setFocus();

		Display display = shell.getDisplay();
		// Blocks the caller until close(), deactivation or dispose() hides or disposes the shell.
		while (!shell.isDisposed() && shell.isVisible()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void close() {
		shell.setVisible(false);
		if (!fSentClose) {
			try {
				Iterator itc = fStateListeners.iterator();
	
				while (itc.hasNext()) {
					((StateListener) itc.next()).close();
				}
			} finally {
				fSentClose = true;
			} 
		} 
	}
	
	/**
	 * Keeps only the text-direction bits and clears every other bit of style.
	 */
	private static int checkStyle (int style) {
		int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
		return style & mask;
	}
	
	public void setMinimumWidth(int width) {
		// SWT.error throws IllegalArgumentException for a negative width.
		if (width < 0) SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		minimumWidth = width;
	}
	
	public int getMinimumWidth() {
		return minimumWidth;
	}

	public void setMinimum(int min) {
		scale.setMinimum(min);
		if (isDouble && fFormatter != null) {
			top.setText(String.valueOf(fFormatter.formatSelectionAsDouble(min)));
		} else if (fFormatter != null) {
			top.setText(String.valueOf(fFormatter.formatSelectionAsInt(min)));
		} else {
			top.setText(String.valueOf(min));
		}
	}

	public void setMaximum(int max) {
		scale.setMaximum(max);
		// Makes the page increment equal the maximum, so a page step jumps across the whole range.
		scale.setPageIncrement(max);
		if (isDouble && fFormatter != null) {
			bottom.setText(String.valueOf(fFormatter.formatSelectionAsDouble(max)));
		} else if (fFormatter != null) {
			bottom.setText(String.valueOf(fFormatter.formatSelectionAsInt(max)));
		} else {
			bottom.setText(String.valueOf(max));
		}
	}

	public void setIncrement(int increment) {
		scale.setIncrement(increment);
	}

	/**
	 * With a formatter set, the value is turned into a scale position through
	 * formatIntForSelection.
	 */
	public void setSelection(int value) {
		if (fFormatter != null) {
			scale.setSelection(fFormatter.formatIntForSelection(value));
		} else {
			scale.setSelection(value);
		}
	}
	
	public void setSelectionFromDouble(double value) {
		if (fFormatter != null) {
			scale.setSelection(fFormatter.formatDoubleForSelection(value));
		} else {
			// Without a formatter, the cast drops the fraction toward zero, so 2.7 becomes 2 and
			// -2.7 becomes -2.
			scale.setSelection((int) value);
		}
	}

	public void setValueFormatter(SliderValueFormatter formatter) {
		fFormatter = formatter;
	}

	/**
	 * Passes scale selections on to registered listeners by iterating the live list, not a copy.
	 */
	public void widgetSelected(SelectionEvent e) {
		Iterator it = fListeners.iterator();
		while (it.hasNext()) {
			((SelectionListener) it.next()).widgetSelected(e);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		fListeners.add(listener);
	}
	
	public void addMouseListener(MouseListener listener) {
		fMouseListeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		fListeners.remove(listener);
	}
	
	public void removeMouseListener(MouseListener listener) {
		fMouseListeners.remove(listener);
	}
	
	public void addStateListener(StateListener listener) {
		fStateListeners.add(listener);
	}
	
	public void removeStateListener(StateListener listener) {
		fStateListeners.remove(listener);
	}
		
	/**
	 * Converts the raw scale position back through the formatter when one is set.
	 */
	public double getSelectionAsDouble() {
		if (fFormatter != null) {
			return fFormatter.formatSelectionAsDouble(scale.getSelection());
		} else {
			return scale.getSelection();
		}		
	}
	
	public int getSelection() {
		if (fFormatter != null) {
			return fFormatter.formatSelectionAsInt(scale.getSelection());
		} else {
			return scale.getSelection();
		}
	}
	
	public void setIsDouble(boolean isDouble) {
		this.isDouble = isDouble;
	}
	
	/**
	 * Disposing the shell also ends the nested loop in open().
	 */
	public void dispose() {
		shell.dispose();
	}
		
	public interface StateListener {
		public void open();
		public void close();
	}
}
