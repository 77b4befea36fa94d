/*
 * Builds the anchor editor as a fixed-size Composite holding a ConstraintsSample preview and, for
 * each of six anchors, a checkbox, an arrow label, a value field and a hidden invalid-value
 * marker, all indexed like Anchor.types. A checkbox toggle or a committed value rebuilds a
 * ConstraintsState from the controls, lets the ConstraintsModel adjust it, notifies listeners,
 * then writes it back through setConstraints. Checkboxes hold only two states, so myMixed
 * remembers which anchors are MIXED between those round trips. determineLayout fills the static
 * layout sizes before any control is sized.
 */
package com.adobe.flexbuilder.mxml.editor.ui.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.SelectAllUtil;
import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConstraintsWidget
{
	private Composite               myContainer;
	private ConstraintsSample       mySampleControl;
	/**
	 * All per-anchor arrays hold UI_COUNT entries indexed alike, and each checkbox and field
	 * stores its index as Integer data for the listeners.
	 */
	private Button[]    mySettings = new Button[6];
	/**
	 * True where the last applied state was MIXED for that anchor; getConstraints uses it to
	 * report a checked box as MIXED rather than SET.
	 */
	private boolean[]     myMixed  = new boolean[6];
	private Text[]       myValues  = new Text[6];
	private Label[]      myValids  = new Label[6];
	private Label[]     myArrows   = new Label[6];

	/**
	 * Checkbox whose focus outline the container paints; null while no checkbox has focus.
	 */
	private Button myFocusedSetting;

	/**
	 * True only while listeners are being notified, so a value field that loses focus during that
	 * time does not apply its value a second time.
	 */
	private boolean myConstraintsChangeInProgress = false;

	/**
	 * These sizes are static and shared by all instances; determineLayout rewrites them each time
	 * a widget is built.
	 */
	private static int widget_Width;
	private static int widget_Height;
	private static int setting_Width;
	private static int setting_Height;
	private static int valid_Width;
	private static int valid_Height;
	private static int arrow_Long;
	private static int arrow_Short;
	private static int value_Width;
	private static int value_Height;

	private static int sample_Width;
	private static int sample_Height;

	/**
	 * Edges and centers of the preview in container coordinates, derived from the sizes above.
	 */
	private static int sample_Top;
	private static int sample_Bottom;
	private static int sample_Left;
	private static int sample_Right;
	private static int sample_VCenter;
	private static int sample_HCenter;

	private ArrayList<IConstraintsWidgetListener> myListeners = new ArrayList<IConstraintsWidgetListener>();

	private ConstraintsModel myModel;

	private static final int UI_COUNT = 6;

	/**
	 * Arrow image per anchor index: top, bottom and vertical center get the up-down arrow, and
	 * left, right and horizontal center get the left-right one.
	 */
	private static final String[] images_Arrows = {
		"icons/updownArrow.gif",
		"icons/leftrightArrow.gif",
		"icons/updownArrow.gif",
		"icons/leftrightArrow.gif",
		"icons/leftrightArrow.gif",
		"icons/updownArrow.gif",
	};

	/* Listener for checkbox form elements. Also paints the focus indicator if any */
	private class SettingListener implements SelectionListener, FocusListener, PaintListener
	{
		/*
		 * SelectionListener methods
		 */
		public void widgetSelected(SelectionEvent inEvent)
		{
			// The Integer data set in createAnchorControls maps the checkbox back to its anchor
			// index.
			Button checkBox = (Button)inEvent.widget;
			int index = ((Integer)checkBox.getData()).intValue();

			// Clearing the mixed flag first makes the toggled anchor read back as plain SET or
			// UNSET.
			myMixed[index] = false;

			ConstraintsState constraints = getConstraints();

			// The model works on the same object that is then sent and applied, so any change it
			// makes reaches both the listeners and the controls.
			myModel.computeSettingChange(Anchor.types[index], constraints);

			sendConstraintsChanged(constraints);

			// A listener may dispose this widget, so the write-back is skipped once the container
			// is gone.
			if (!isDisposed())
			{
				setConstraints(constraints);
			}
		}

		public void widgetDefaultSelected(SelectionEvent inEvent)
		{
		}

		/*
		 * FocusListener methods
		 */
		public void focusGained(FocusEvent inEvent)
		{
			// Remembered so paintControl can draw the outline; the redraw covers only the area
			// around this checkbox.
			myFocusedSetting = (Button)inEvent.widget;

			Rectangle bounds = getFocusBounds(myFocusedSetting);
			myContainer.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
			
			// tell listeners we got focus
			myContainer.notifyListeners(SWT.FocusIn, new Event());
		}

		public void focusLost(FocusEvent inEvent)
		{
			myFocusedSetting = null;

			Rectangle bounds = getFocusBounds((Button)inEvent.widget);
			myContainer.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
			
			// tell listeners we lost focus
			myContainer.notifyListeners(SWT.FocusOut, new Event());
		}

		/*
		 * PaintListener methods
		 */
		public void paintControl(PaintEvent inEvent)
		{
			if (myFocusedSetting != null)
			{
				// A fresh gray is created and disposed within each paint, so no color outlives the
				// call.
				Color gray = new Color(null, 128, 128, 128);
				inEvent.gc.setForeground(gray);
				inEvent.gc.drawRectangle(getFocusBounds(myFocusedSetting));
				gray.dispose();
			}
		}

		private Rectangle getFocusBounds(Control inControl)
		{
			// getBounds returns a new Rectangle, so widening it leaves the control untouched. The
			// top-left corner moves out 2 pixels and the size grows by 2, so the right and bottom
			// edges stay put, and drawRectangle lands them one pixel past the control.
			Rectangle bounds =  inControl.getBounds();
			bounds.x      -= 2;
			bounds.y      -= 2;
			bounds.width  += 2;
			bounds.height += 2;
			return bounds;
		}
	}

	/* Listener for values entered for each anchor point */
	private class ValueListener implements KeyListener, FocusListener, SelectionListener
	{
		/*
		 * KeyListener methods
		 */
		public void keyPressed(KeyEvent inEvent)
		{
			// restrict the characters users can type into the value fields
			Text tf = (Text)inEvent.widget;
			// Skips keys that arrive for a field that is already disposed.
			if ( tf.isDisposed() )
				return;

			// At the first position only digits, '.', '-', '{' and control keys pass. Later, a
			// value that does not start with '{' stops growing once it is longer than five
			// characters, unless a selection would be replaced, and it takes only digits, '.' and
			// control keys. So "123456" rejects another '7', while "{w" accepts any character.
			if ( tf.getCaretPosition() == 0 &&
						 !Character.isDigit(inEvent.character) &&
						 inEvent.character != '.' &&
						 !Character.isISOControl(inEvent.character) &&
						 inEvent.character != '{' && inEvent.character != '-' )
				// prevent non-digits, but allow backspace, tab, etc.
				inEvent.doit = false;
			else if ( tf.getText().length() > 5 &&
						 tf.getText().charAt(0) != '{' &&
						 !Character.isISOControl(inEvent.character) &&
						 tf.getSelectionCount() == 0 )
				inEvent.doit = false;
			// after the first position, only digits, decimal points and control
			// characters are allowed, unless the value starts with '{'.
			else if (tf.getCaretPosition() != 0 &&
						 tf.getText().charAt(0) != '{' &&
						!Character.isDigit(inEvent.character) &&
						 inEvent.character != '.' &&
						 !Character.isISOControl(inEvent.character) )
				inEvent.doit = false;
		}

		public void keyReleased(KeyEvent inEvent)
		{
		}

		/*
		 * FocusListener methods
		 */
		public void focusGained(FocusEvent inEvent)
		{
			// tell listeners we got focus
			myContainer.notifyListeners(SWT.FocusIn, new Event());
		}

		public void focusLost(FocusEvent inEvent)
		{
			// Ignore the focus loss when it's caused by us changing states.
			if (!myConstraintsChangeInProgress)
			{
				Text textField = (Text)inEvent.widget;
				int index = ((Integer)textField.getData()).intValue();

				applyAnchorValue(index);
			}

			// tell listeners we lost focus
			myContainer.notifyListeners(SWT.FocusOut, new Event());
		}

		/*
		 * SelectionListener methods
		 */
		public void widgetSelected(SelectionEvent inEvent)
		{
		}

		/**
		 * Default selection on a single-line Text fires on Enter and commits the value the same
		 * way leaving the field does.
		 */
		public void widgetDefaultSelected(SelectionEvent inEvent)
		{
			Text textField = (Text)inEvent.widget;
			int index = ((Integer)textField.getData()).intValue();

			applyAnchorValue(index);
		}

		/**
		 * Reads all six anchors back from the controls, so the text just typed into this field is
		 * already in the state.
		 */
		private void applyAnchorValue(int inIndex)
		{
			ConstraintsState constraints = getConstraints();

			// Example: clearing the text of a SET anchor unchecks it and lets the model react. An
			// empty value on a MIXED or UNSET anchor changes nothing here.
			if (constraints.getValue(Anchor.types[inIndex]).length() == 0)
			{
				if (constraints.getSetting(Anchor.types[inIndex]) == ConstraintsState.SET)
				{  // Set to unset
					constraints.setSetting(Anchor.types[inIndex], ConstraintsState.UNSET);
					myModel.computeSettingChange(Anchor.types[inIndex], constraints);
				}
			}
			else
			{
				// A typed value on a MIXED anchor makes it SET and hands it to the model;
				// otherwise only its valid flag is recomputed from the text.
				if (constraints.getSetting(Anchor.types[inIndex]) == ConstraintsState.MIXED)
				{  // Clear mixed
					constraints.setSetting(Anchor.types[inIndex], ConstraintsState.SET);

					myModel.computeValueChange(Anchor.types[inIndex], constraints);
				}
				else
					constraints.setValid(Anchor.types[inIndex], ConstraintsModel.anchorValueIsValid(constraints.getValue(Anchor.types[inIndex])));
			}

			sendConstraintsChanged(constraints);

			if (!isDisposed())
			{
				setConstraints(constraints);
			}
		}
	}

	/**
	 * Controls are built at once; fields and arrows stay hidden until setConstraints shows the
	 * checked anchors.
	 */
	public ConstraintsWidget(Composite inParent, ConstraintsModel inModel)
	{
		myModel = inModel;
		createControls(inParent);
	}

	public void dispose()
	{
		// Disposing the container disposes its child controls too; the check avoids disposing it
		// twice.
		if (!myContainer.isDisposed())
			myContainer.dispose();
	}

	public boolean isDisposed()
	{
		return myContainer.isDisposed();
	}

	/**
	 * The hints are ignored and the size comes from determineLayout, for example 240 by 190 off
	 * macOS.
	 */
	public Point computeSize(int inWHint, int inHHint)
	{
		return new Point(widget_Width, widget_Height);
	}

	public void addListener(IConstraintsWidgetListener inListener)
	{
		myListeners.add(inListener);
	}

	public void removeListener(IConstraintsWidgetListener inListener)
	{
		myListeners.remove(inListener);
	}

	/**
	 * The finally block clears the flag even when a listener throws, so later focus losses are
	 * still applied.
	 */
	private void sendConstraintsChanged(ConstraintsState inConstraints)
	{
		myConstraintsChangeInProgress = true;

		try
		{
			Iterator<IConstraintsWidgetListener> iter = myListeners.iterator();
			while (iter.hasNext())
				iter.next().constraintsChanged(inConstraints);
		}
		finally
		{
			myConstraintsChangeInProgress = false;
		}
	}

	private void createControls(Composite inParent)
	{
		// for outer composite, provide a fixed computeSize()
		myContainer = new Composite(inParent, SWT.NONE)
		{
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed)
			{
				return new Point(widget_Width, widget_Height);
			}
		};
			
		mySampleControl = new ConstraintsSample(myContainer, SWT.NONE);

		// Order matters: createAnchorControls runs determineLayout and fills the arrays that
		// positionControls then places.
		createAnchorControls(myContainer);
		positionControls();
	}
	
	/**
	 * Forwards to the container, since this class is not itself a Control.
	 */
	public void setLayoutData(Object data){
		myContainer.setLayoutData(data);
	}

	private void positionControls()
	{
		// control indices: 0 = top, 1 = left, 2 = bottom, 3 = right, 4 = horizontal center, 5 = vertical center
		mySampleControl.setBounds(sample_Left, sample_Top, sample_Width, sample_Height);

		// Vertical-axis checkboxes form a column at x = 2 and horizontal-axis ones a row at y = 2.
		// The 15 pixel offsets match the preview's edge-line margins. Off macOS, sample_VCenter is
		// 20 + 135 / 2 = 87, so the vertical-center box sits at y = 87 - 7 = 80.
		mySettings[0].setLocation(2, sample_Top + 15);
		mySettings[5].setLocation(2, sample_VCenter - setting_Height / 2);
		mySettings[2].setLocation(2, sample_Bottom - setting_Height - 15);

		mySettings[1].setLocation(sample_Left + 15,        2);
		mySettings[4].setLocation(sample_HCenter - setting_Width /2, 2);
		mySettings[3].setLocation(sample_Right - setting_Width - 15,  2);

		myArrows[0].setSize(arrow_Short, arrow_Long);
		myArrows[5].setSize(arrow_Short, arrow_Long);
		myArrows[2].setSize(arrow_Short, arrow_Long);

		myArrows[1].setSize(arrow_Long, arrow_Short);
		myArrows[4].setSize(arrow_Long, arrow_Short);
		myArrows[3].setSize(arrow_Long, arrow_Short);

		// Arrows, fields and markers for vertical-axis anchors stack to the right of the preview,
		// and those for horizontal-axis anchors sit below it. Off macOS the field column starts at
		// x = 175 + 3 + 8 + 2 = 188.
		myArrows[0].setLocation(sample_Right + 3, sample_Top);
		myArrows[5].setLocation(sample_Right + 3, sample_VCenter - arrow_Long / 2);
		myArrows[2].setLocation(sample_Right + 3, sample_Bottom - arrow_Long);

		myArrows[1].setLocation(sample_Left, sample_Bottom + 4);
		myArrows[4].setLocation(sample_HCenter - arrow_Long / 2, sample_Bottom + 4);
		myArrows[3].setLocation(sample_Right - arrow_Long, sample_Bottom + 4);

		myValues[0].setLocation(sample_Right + 3 + arrow_Short + 2, sample_Top);
		myValues[5].setLocation(sample_Right + 3 + arrow_Short + 2, sample_VCenter - value_Height / 2);
		myValues[2].setLocation(sample_Right + 3 + arrow_Short + 2, sample_Bottom - value_Height);

		myValues[1].setLocation(sample_Left, sample_Bottom + 4 + arrow_Short + 2);
		myValues[4].setLocation(sample_HCenter - value_Width / 2, sample_Bottom + 4 + arrow_Short + 2);
		myValues[3].setLocation(sample_Right - value_Width, sample_Bottom + 4 + arrow_Short + 2);

		myValids[0].setLocation(sample_Right + 3 + arrow_Short + 2 + value_Width + 2, sample_Top + 1);
		myValids[5].setLocation(sample_Right + 3 + arrow_Short + 2 + value_Width + 2, sample_VCenter - valid_Height / 2);
		myValids[2].setLocation(sample_Right + 3 + arrow_Short + 2 + value_Width + 2, sample_Bottom - valid_Height - 1);

		myValids[1].setLocation(sample_Left + (value_Width - valid_Width) / 2, sample_Bottom + 4 + arrow_Short + value_Height + 3);
		myValids[4].setLocation(sample_HCenter - valid_Width / 2, sample_Bottom + 4 + arrow_Short + value_Height + 3);
		myValids[3].setLocation(sample_Right - (value_Width + valid_Width) / 2,
				sample_Bottom + 4 + arrow_Short + value_Height + 3);

		// computing tab order that considers the value controls
		// i.e. creates groups of checkboxes that are adjacent to their corresponding values
		Control[] tabList = new Control[12];
		// Horizontal-axis checkboxes come first because their fields sit in the bottom row, which
		// is reached last.
		tabList[0] = mySettings[1];
		tabList[1] = mySettings[4];
		tabList[2] = mySettings[3];
		tabList[3] = mySettings[0];
		tabList[4] = myValues[0];
		tabList[5] = mySettings[5];
		tabList[6] = myValues[5];
		tabList[7] = mySettings[2];
		tabList[8] = myValues[2];
		tabList[9] = myValues[1];
		tabList[10] = myValues[4];
		tabList[11] = myValues[3];
		myContainer.setTabList(tabList);

	}

	/*
	 * Create the anchor point controls
	 */
	private void createAnchorControls(Composite inContainer)
	{
		SettingListener checkListener = new SettingListener();
		ValueListener valueListener = new ValueListener();

		// Must run before the loop, which sizes each control from the static values it sets.
		determineLayout();

		for (int i = 0; i < UI_COUNT; i++)
		{
			myValids[i] = new Label(inContainer, SWT.NONE);
			// Markers, arrows and fields start hidden; setConstraints shows them per anchor.
			myValids[i].setVisible(false);
			myValids[i].setImage(FlexImageDatabase.get("InvalidValue.gif"));
			myValids[i].setSize(valid_Width, valid_Height);

			myArrows[i] = new Label(inContainer, SWT.NONE);
			myArrows[i].setVisible(false);
			myArrows[i].setImage(FlexImageDatabase.get(images_Arrows[i]));

			mySettings[i] = new Button(inContainer, SWT.CHECK);
			mySettings[i].addSelectionListener(checkListener);
			mySettings[i].addFocusListener(checkListener);
			mySettings[i].setData(new Integer(i));
			mySettings[i].setSize(setting_Width, setting_Height);

			myValues[i] = new Text(inContainer, SWT.LEFT | SWT.BORDER );
			myValues[i].setVisible(false);
			myValues[i].addKeyListener(valueListener);
			myValues[i].addFocusListener(valueListener);
			myValues[i].addSelectionListener(valueListener);
			SelectAllUtil.attachTo( myValues[i] );
			myValues[i].setData(new Integer(i));
			myValues[i].setSize(value_Width, value_Height);
		}

		// The container paints the focus outline because it lies outside the checkbox's own
		// bounds.
		myContainer.addPaintListener(checkListener);

	}

	private void determineLayout()
	{
		// On macOS the checkboxes, markers and fields are larger, and the field height there also
		// depends on the EclipseVersion check.
		if (Platform.getOS().equals("macosx"))
		{
			setting_Width  = 20;
			setting_Height = 20;
			valid_Width    = 15;
			valid_Height   = 15;
			value_Width    = 45;
			value_Height   = EclipseVersion.isEclipse33orLater() ? 29 : 23;
		}
		else
		{
			setting_Width  = 15;
			setting_Height = 15;
			valid_Width    = 14;
			valid_Height   = 14;
			value_Width    = 42;
			value_Height   = 20;
		}

		widget_Width   = 240;
		widget_Height  = (Platform.getOS().equals("macosx")) ? 200 : 190;

		arrow_Long     = 16;
		arrow_Short    = 8;

		sample_Width   = 155;
		sample_Height  = 135;

		// The preview is offset by the checkbox size plus 5 to leave room for the checkbox row and
		// column. Off macOS, top and left are 20, right is 175 and bottom is 155.
		sample_Top     = setting_Height + 5;
		sample_Bottom  = sample_Top + sample_Height;
		sample_Left    = setting_Width + 5;
		sample_Right   = sample_Left + sample_Width;
		sample_VCenter = sample_Top + sample_Height / 2;
		sample_HCenter = sample_Left + sample_Width / 2;
	}

	public void setConstraints(ConstraintsState inState)
	{
		// Does nothing once the container is disposed.
		if (isDisposed())
			return;

		for (int i = 0; i < UI_COUNT; i++)
		{
			boolean isValid = inState.isValid(Anchor.types[i]);
			myValids[i].setVisible(!isValid);
			// The model supplies a tooltip reason only for invalid anchors; valid ones get an
			// empty tooltip.
			myValids[i].setToolTipText(isValid ? "" : myModel.getReasonForInvalidity(Anchor.types[i]));

			// Both SET and MIXED check the box; myMixed keeps the difference.
			mySettings[i].setSelection(inState.getSetting(Anchor.types[i]) != ConstraintsState.UNSET);
			myMixed[i] = inState.getSetting(Anchor.types[i]) == ConstraintsState.MIXED;

			myArrows[i].setVisible(mySettings[i].getSelection());
			myValues[i].setVisible(mySettings[i].getSelection());
			// Text is copied even into hidden fields, so getConstraints also returns values for
			// unchecked anchors.
			myValues[i].setText(inState.getValue(Anchor.types[i]));
		}

		mySampleControl.setConstraints(inState);
	}

	public ConstraintsState getConstraints()
	{
		ConstraintsState constraints = new ConstraintsState();

		for (int i = 0; i < UI_COUNT; i++)
		{
			// Writes 0 for unchecked, 1 for checked and 2 for checked and mixed. Validity is read
			// back from whether the marker is showing.
			int setting = 0;
			if (mySettings[i].getSelection())
				setting = myMixed[i] ? 2 : 1;
			constraints.setSetting(Anchor.types[i], setting);
			constraints.setValue(Anchor.types[i], myValues[i].getText());
			constraints.setValid(Anchor.types[i], ! myValids[i].isVisible());
		}

		return constraints;
	}

	/**
	 * @see Control#addFocusListener
	 */
	public void addFocusListener(FocusListener listener)
	{
		// Null is ignored. Other listeners go on the container, which also fires FocusIn and
		// FocusOut for its checkboxes and fields.
		if (listener != null)
		{
			myContainer.addFocusListener(listener);
		}
	}
	
	public void setEnabled( boolean enabled )
	{
		setEnabledRecursively( myContainer, enabled );
	}
	
	/**
	 * Walks the tree depth first. Each Composite, the preview included, is enabled or disabled and
	 * its children handled the same way; null or disposed children are skipped.
	 */
	private void setEnabledRecursively( Composite composite, boolean enabled )
	{
		if ( composite == null )
			return;
		
		composite.setEnabled( enabled );
		
		Control[] children = composite.getChildren();
		if ( children == null || children.length == 0 )
			return;
		
		for ( int j = 0; j < children.length; j++ )
		{
			Control child = children[j];
			if ( child == null || child.isDisposed() )
				continue;
			
			if ( child instanceof Composite )
				setEnabledRecursively( (Composite) child, enabled );
			else
				child.setEnabled( enabled );
		}
	}
}
