/*
 * Pops up a borderless modal shell holding a single text field over an existing control, so the
 * user can edit its value in place. The constructor builds the shell and the text, then routes the
 * text's traverse, mouse and selection events out to listener lists that callers fill through the
 * add and remove methods. open sizes and places the shell, then runs its own event loop, so it
 * blocks until the shell is hidden or disposed. Deactivation hides the shell and reports a
 * selection, so clicking away commits the edit just as pressing Enter would.
 */
package com.adobe.flexbuilder.mxml.editor.ui.controls;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Pop-up edit box shown over a control for inline editing of its value.
 *
 */
public class PopUpLabel implements SelectionListener
{
	private Shell fShell;
	private Text fLabel;

	/**
	 * Each list keeps insertion order and accepts duplicates, and remove drops only the first
	 * match.
	 */
	private ArrayList<SelectionListener> fListeners = new ArrayList<SelectionListener>(5);
	private ArrayList<TraverseListener> fTraverseListeners = new ArrayList<TraverseListener>(5);
	private ArrayList<MouseListener> fMouseListeners = new ArrayList<MouseListener>(5);
	
	public PopUpLabel(Control parent, int style) 
	{
		// The pop-up reads the IME input mode from the active workbench window's shell, so text
		// entry behaves as it does in the editor.
		int imeMode = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell().getImeInputMode();

		fShell = new Shell(parent.getShell(), checkStyle(SWT.APPLICATION_MODAL));
		fShell.setImeInputMode(imeMode);
		Color white = new Color(MXMLPlugin.getDefault().getWorkbench().getDisplay(), 255, 255, 255);
		Color black = new Color(MXMLPlugin.getDefault().getWorkbench().getDisplay(), 0, 0, 0);
		fShell.setForeground(black);
        fShell.setBackground(white);
        fShell.setLayout(new FillLayout());
        
        int textStyle = style;
        // On macOS the text gets a border. open also shifts the shell one pixel further up and
        // left there.
        if (NativeControl.isMacOSX()) 
        	textStyle |= SWT.BORDER;
		fLabel = new Text(fShell, textStyle);
		
		white.dispose();
		black.dispose();
		
		fShell.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event e) {
		          // The visibility check makes a second deactivation a no-op. Hiding the shell
		          // before notifying also ends the loop in open on its next pass.
		          if (fShell.getVisible()) {
		              fShell.setVisible(false);

		              // Losing focus commits the edit by notifying the selection listeners.
		              e.widget = fLabel;
		            SelectionEvent evt = new SelectionEvent(e);
		              widgetSelected(evt);
		          }
			}
		});
		fShell.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {}
			// The text is resized to the shell's full client area each time the shell changes
			// size.
			public void controlResized(ControlEvent event) {
				Rectangle shellSize = fShell.getClientArea();
				fLabel.setSize(shellSize.width, shellSize.height);
				
			}
		});
		fLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Iterating over a clone lets a listener add or remove listeners during dispatch
				// without breaking the loop.
				Iterator<TraverseListener> it = ((ArrayList<TraverseListener>) fTraverseListeners.clone()).iterator();
				while(it.hasNext())
					it.next().keyTraversed(e);
			}
		});
		
		fLabel.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent event) {
				Iterator<MouseListener> it = ((ArrayList<MouseListener>) fMouseListeners.clone()).iterator();
				while(it.hasNext())
					it.next().mouseDoubleClick(event);
			}

			public void mouseDown(MouseEvent event) {
				Iterator<MouseListener> it = ((ArrayList<MouseListener>) fMouseListeners.clone()).iterator();
				while(it.hasNext())
					it.next().mouseDown(event);
			}

			public void mouseUp(MouseEvent event) {
				Iterator<MouseListener> it = ((ArrayList<MouseListener>) fMouseListeners.clone()).iterator();
				while(it.hasNext())
					it.next().mouseUp(event);
			}
		});
		
		// The pop-up registers itself as the text's selection listener, so Enter reaches
		// fListeners through widgetSelected and widgetDefaultSelected.
		fLabel.addSelectionListener(this);
	}

	
	/**
	 * Opens the PopUpLabel at a location and size specified. It will take the maximum height
	 * of the suggested rectangle and computed size of the label. If the width of the suggested 
	 * rectangle is too small for the label to appear it will be widened.
	 * @param rect location and size where the PopUpLabel will be displayed
	 */
	public void open(Rectangle rect) 
	{ 
		Point labelSize = fLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);

        // minimum width of 30
		int labelWidth = Math.max(rect.width + 4, 30);
		// The height is the larger of the suggested height and the text's preferred height, so the
		// text is never clipped vertically.
		int labelHeight = Math.max(rect.height, labelSize.y);
		
		int offset = 1;
		if (NativeControl.isMacOSX()) 
			offset = 2;
		
		fShell.setBounds(rect.x - offset, rect.y - offset, labelWidth, labelHeight);
		fShell.open();
		fLabel.setFocus();

		Display display = fShell.getDisplay();
		// This nested loop keeps the caller inside open until the deactivate handler hides the
		// shell or close() disposes it.
		while (!fShell.isDisposed() && fShell.isVisible()) 
		{
			if (!display.readAndDispatch()) 
				display.sleep();
		}
	}
	
	/**
	 * Keeps only the text direction bits of the given shell style.
	 */
	private static int checkStyle(int style)
	{
		int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
		return style & mask;
	}
	
	public void setLabel(String lblText) 
	{ 
		fLabel.setText(lblText);
        // Selecting all of the new text means the user's first keystroke replaces the old value.
        fLabel.selectAll();
	}
	
	public void close() 
	{
		fShell.close();
	}

	public void widgetSelected(SelectionEvent e) 
	{
		Iterator<SelectionListener> it = fListeners.iterator();
		while (it.hasNext())
			it.next().widgetSelected(e);
	}
	
	public void widgetDefaultSelected(SelectionEvent e) 
	{
		Iterator<SelectionListener> it = fListeners.iterator();
		while (it.hasNext())
			it.next().widgetDefaultSelected(e);
	}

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
	
	public void removeTraverseListener(TraverseListener listener) 
	{
		fTraverseListeners.remove(listener);
	}
	
	public void removeMouseListener(MouseListener listener) 
	{
		fMouseListeners.remove(listener);
	}

}
