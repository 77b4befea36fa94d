package com.adobe.flexbuilder.editors.mxml.ui.controls;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.Iterator;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Emulates modal dialog behavior so that a label will popup above a control in-place.
 * This is used like a "tooltip" to allow editing of the label text for a control in
 * the MXML view of the MXML Editor.
 */
public class PopUpLabel implements SelectionListener
{

	private Shell fShell;
	private Text fLabel;
	private ArrayList fListeners = new ArrayList(5);
	private ArrayList fTraverseListeners = new ArrayList(5);
	private ArrayList fMouseListeners = new ArrayList(5);

	/**
	 * Creates a new PopUpLabel Object. Emulates a modal dialog with a text control in-place so that
	 * users can add and edit labels in the MXML View for the MXML Editor.
	 * 
	 * @param parent - A parent control. Its shell is used as the parent of the pop-up shell.
	 * @param style - The style of the text widget. Specifies a one of the text style constants
	 * (i.e. SWT.SINGLE, SWT.BORDER, SWT.PASSWORD, SWT.SINGLE, SWT.MULTI).
	 */
	public PopUpLabel(Composite parent, int style)
	{
		// The IME input mode of the active workbench window is copied onto the pop-up, so text
		// entry behaves the same as in the window it pops over.
		int imeMode = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell().getImeInputMode();
		fShell = new Shell(parent.getShell(), checkStyle(SWT.APPLICATION_MODAL));
		fShell.setImeInputMode(imeMode);
		
		Color white = new Color(MXMLPlugin.getDefault().getWorkbench().getDisplay(), 255, 255, 255);
		Color black = new Color(MXMLPlugin.getDefault().getWorkbench().getDisplay(), 0, 0, 0);

		fShell.setForeground(black);
		fShell.setBackground(white);
		GridLayout gridLayout;
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		
		fShell.setLayout(new FillLayout());

		// The caller's style goes to the Text widget, not to the shell.
		int textStyle = style;
		// On Mac the text control always gets a border
		if (NativeControl.isMacOSX())
		{
			textStyle |= SWT.BORDER;
		}
		
		fLabel = new Text(fShell, textStyle);
		
		white.dispose();
		black.dispose();

		/**
		 * When the shell is deactivated, hide it and notify the selection listeners
		 * so that the edited label can be applied.
		 */

		fShell.addListener(SWT.Deactivate, new Listener()
		{

			// Losing activation ends the edit. The visibility check makes this run once per open,
			// and hiding first also ends the loop in open. The event is retargeted to the text
			// widget, so listeners see fLabel as the source.
			public void handleEvent(Event e)
			{

				if (fShell.getVisible())
				{
					fShell.setVisible(false);
					e.widget = fLabel;
					SelectionEvent evt = new SelectionEvent(e);
					widgetSelected(evt);
				}
			}
		});

		fShell.addControlListener(new ControlListener()
		{
			public void controlMoved(ControlEvent e)
			{
			}

			// Keeps the text widget filling the whole client area whenever the shell is resized.
			public void controlResized(ControlEvent e)
			{

				Rectangle shellSize = fShell.getClientArea();
				fLabel.setSize(shellSize.width, shellSize.height);
			}
		});

		fLabel.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent e)
			{
				// The listener list is iterated over a copy, so a listener can add or remove
				// listeners while being called without disturbing this loop.
				Iterator i = ((ArrayList)fTraverseListeners.clone()).iterator();
				while(i.hasNext())
				{
					TraverseListener listener = (TraverseListener)i.next();
					listener.keyTraversed(e);
				}
			}
		});

		fLabel.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e) {
				
				// The list is copied before dispatch, so listeners may remove themselves during
				// the callback.
				Iterator i = ((ArrayList)fMouseListeners.clone()).iterator();
				while(i.hasNext())
				{
					MouseListener listener = (MouseListener)i.next();
					listener.mouseDoubleClick(e);
				}
				
			}

			public void mouseDown(MouseEvent e) {
				
				Iterator i = ((ArrayList)fMouseListeners.clone()).iterator();
				while(i.hasNext())
				{
					MouseListener listener = (MouseListener)i.next();
					listener.mouseDown(e);
				}
			}

			public void mouseUp(MouseEvent e)
			{
				Iterator i = ((ArrayList)fMouseListeners.clone()).iterator();
				while(i.hasNext())
				{
					MouseListener listener = (MouseListener)i.next();
					listener.mouseUp(e);
				}
			}
		});

		/*
		 * Forward selection events of the text control to the registered listeners.
		 */
		fLabel.addSelectionListener(this);

	}

	/**
	 * Sets the bounds of the Shell according to the rectangle that is passed through. 
	 * The width is increased by 4 pixels (at least 30 pixels) and the height is at least
	 * the preferred height of the Text widget. The shell is shifted up and left to make room
	 * for the border: by 2 pixels on Mac, by 1 pixel elsewhere.
	 * Then events are dispatched until the shell is hidden or disposed.
	 */
	public void open(Rectangle rect)
	{
		// The preferred size of the text is used only as a minimum height, so one line of text is
		// never clipped.
		Point labelSize = fLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		// Example: a 10-pixel-wide rect gives max(14, 30) = 30, and a 100-pixel rect gives 104.
		int labelWidth = Math.max(rect.width + 4, 30); // account for growth when entering text
		int labelHeight = Math.max(rect.height, labelSize.y);
		
		//adjust for the border
		final int offset = NativeControl.isMacOSX() ? 2:1;
		
		// Example: rect (50, 20) on Mac puts the shell at (48, 18), and at (49, 19) elsewhere.
		fShell.setBounds(rect.x - offset, rect.y - offset, labelWidth, labelHeight);
		
		fShell.open();
		
		fLabel.setFocus();

		// manual modal loop
		Display display = fShell.getDisplay();
		// This call blocks until the shell is hidden, for example by deactivation, or until it is
		// disposed. The caller resumes only after the edit ends.
		while (!fShell.isDisposed() && fShell.isVisible())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	// --- private methods ------------------------------------------------------------------------

	/**
	 * Returns the given style reduced to its orientation bits (SWT.LEFT_TO_RIGHT, SWT.RIGHT_TO_LEFT).
	 * 
	 * @param style - The requested style
	 */
	private static int checkStyle(int style)
	{
		// All other style bits passed in are discarded.
		int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
		return style & mask;
	}

	// --- public methods -------------------------------------------------------------------------

	/**
	 * Sets the newly edited label
	 * 
	 * @param lblText - New text to be applied to the label. 
	 */
	public void setLabel(String lblText)
	{
		// Selecting all the text lets the first keystroke replace the existing label.
		fLabel.setText(lblText);
		fLabel.selectAll();
	}

	/**
	 * Closes the pop-up
	 */
	public void close()
	{
		fShell.close();
	}
	
	// --- SelectionListener methods ---------------------------------------------------------------

	public void widgetSelected(SelectionEvent e)
	{
		// This is iterated directly, not over a copy, so a listener must not add or remove
		// selection listeners while it is being notified.
		Iterator i = fListeners.iterator();
		while (i.hasNext())
		{
			SelectionListener listener = (SelectionListener)i.next();
			listener.widgetSelected(e);
		}

	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		Iterator i = fListeners.iterator();
		while (i.hasNext())
		{
			SelectionListener listener = (SelectionListener)i.next();
			listener.widgetDefaultSelected(e);
		}
	}

	// --- public methods -------------------------------------------------------------------------

	public void addSelectionListener(SelectionListener listener)
	{
		fListeners.add(listener);
	}

	public void addTraverseListener(TraverseListener listener)
	{
		fTraverseListeners.add(listener);
	}

	public void addMouseListener(MouseListener listener)
	{
		fMouseListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		fListeners.remove(listener);
	}

	public void removeMouseListener(MouseListener listener)
	{
		fMouseListeners.remove(listener);
	}

}
