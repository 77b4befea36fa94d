package com.adobe.flexbuilder.editors.mxml.ui.controls;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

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

/**
 * The ConstraintWidget is a simple visualization and serialization of anchor constraints.
 * It displays a visual representation of the anchors applied to a sample element.
 * 
 * It supports setting each of the base anchors as well as the anchor values.
 */
public class ConstraintsWidget 
{
	//--------------------------------------------------------------------------
	//
	//  Private Classes
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Listens for changes to the six anchor setting widgets.
	 */
	private class SettingListener implements SelectionListener, FocusListener, PaintListener
	{
		public void widgetSelected(SelectionEvent inEvent)
		{
			Button checkBox = (Button) inEvent.widget;
			int index = ((Integer)checkBox.getData()).intValue();
			
			// Any direct click on a setting clears its mixed state, so getConstraints reports it
			// as plainly set (1) or unset (0), never 2.
			myMixed[index] = false;
			
			// The state is read from the widgets, changed by the model, sent to listeners and only
			// then written back, because a listener may dispose this widget while handling the
			// change.
			ConstraintsState constraints = getConstraints();
			myModel.computeSettingChange(Anchor.types[index], constraints);			
			sendConstraintsChanged(constraints);	

			// A listener may have disposed the container during sendConstraintsChanged, so the
			// write-back is skipped in that case.
			if (!isDisposed())
			{
				setConstraints(constraints);
			}
		}		
	
		public void widgetDefaultSelected(SelectionEvent unused){}	
		
		public void focusGained(FocusEvent inEvent)
		{
			myFocusedSetting = (Button) inEvent.widget;
			Rectangle bounds = getFocusBounds(myFocusedSetting);

			myContainer.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
			myContainer.notifyListeners(SWT.FocusIn, new Event());		
		}
		
		public void focusLost(FocusEvent inEvent)
		{
			myFocusedSetting = null;

			Rectangle bounds = getFocusBounds((Button) inEvent.widget);
			myContainer.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
			myContainer.notifyListeners(SWT.FocusOut, new Event());
		}
		
		public void paintControl(PaintEvent inEvent)
		{
			if (myFocusedSetting != null)
			{
				// A new color is created and disposed on each paint, so no native color outlives
				// the paint call.
				Color gray = new Color(null, 128, 128, 128);
				inEvent.gc.setForeground(gray);
				inEvent.gc.drawRectangle(getFocusBounds(myFocusedSetting));
				gray.dispose();
			}

    	}		
			
		/**
		 * The rectangle grows 2 pixels up and left but only 2 in width and height, so it ends at
		 * the control's original right and bottom edges. A 15x15 box at (2,2) gives (0,0,17,17).
		 */
		private Rectangle getFocusBounds(Control inControl)
		{
			Rectangle bounds = inControl.getBounds();			
			bounds.x -= 2;
			bounds.y -= 2;
			bounds.width += 2;
			bounds.height += 2;
			return bounds;
		}
	} 
	
	/**
	 * Listens for changes to the six value text fields.
	 */
	private class ValueListener implements KeyListener, FocusListener, SelectionListener
	{
		public void keyPressed(KeyEvent inEvent)
		{		
			Text tf = (Text)inEvent.widget;
						
			// If the widget has been disposed.
			if (tf.isDisposed())
			{
				// Do Nothing
			}
			
			// If the key pressed is not a number and the caret is in the first position.
			else if ((tf.getCaretPosition() == 0) && 
					 !Character.isDigit(inEvent.character) && 
					 (!(inEvent.character =='.')) && 
					 !Character.isISOControl(inEvent.character) && 
					 (!(inEvent.character =='{')) &&
					 (!(inEvent.character =='-')))
			{
				// At the caret's first position only a digit, '.', '{', '-' or a control key is
				// accepted, so a value may start with a sign or a brace.
				inEvent.doit = false;
			}
			
			// If the user has tried to add a character to the param that is all full of numbers
			else if (((tf.getText().length() > 5) && 
					  (tf.getText().charAt(0) != '{') 
					  && !Character.isISOControl(inEvent.character) 
					  && (tf.getSelectionCount() == 0)))
			{
				// A value that is not in braces is capped at six characters. Control keys still
				// pass, so deleting stays possible, and with a selection the typed key replaces
				// text instead of adding to it.
				inEvent.doit = false;
			}
			
			// Past the first position of a value not enclosed in braces only
			// digits and '.' may be typed.
			else if ((tf.getCaretPosition() != 0) && 
					 (tf.getText().charAt(0) != '{') && 
					 (!(Character.isDigit(inEvent.character)) && 
					 (!(inEvent.character =='.')) && 
					 !Character.isISOControl(inEvent.character)))
			{
				// After the first position, a value not in braces takes only digits and '.'. A
				// value starting with '{' is never filtered past its first position.
				inEvent.doit = false;
			}
			
		}
		
		public void keyReleased(KeyEvent unused){}
		
		public void focusGained(FocusEvent inEvent)
		{
			((Text) inEvent.widget).selectAll();
			myContainer.notifyListeners(SWT.FocusIn, new Event());
		}
		
		public void focusLost(FocusEvent inEvent)
		{
			Text textField = (Text) inEvent.widget;
			int index = ((Integer)textField.getData()).intValue();
			// The value is committed when focus leaves the field and when Enter raises
			// widgetDefaultSelected, so both paths go through applyAnchorValue.
			applyAnchorValue(index);
			myContainer.notifyListeners(SWT.FocusOut, new Event());
		}
		
		public void widgetDefaultSelected(SelectionEvent inEvent)
		{
			Text textField = (Text) inEvent.widget;
			int index = ((Integer)textField.getData()).intValue();
			applyAnchorValue(index);
		}
		
		public void widgetSelected(SelectionEvent inEvent){}
		
		/**
		 * Applies a change to an anchor value.
		 *  
		 * @param inIndex index into the array of anchor string data to the one
		 * that has been changed.
		 */
		private void applyAnchorValue(int inIndex)
		{
			ConstraintsState constraints = getConstraints();	
			
			// An empty value turns a set anchor (1) off and lets the model recompute the others.
			// An empty value on an unset (0) or mixed (2) anchor is left as it is.
			if (constraints.getValue(Anchor.types[inIndex]).length() == 0)
			{
				if (constraints.getSetting(Anchor.types[inIndex]) == 1)
				{
					constraints.setSetting(Anchor.types[inIndex], 0);
					myModel.computeSettingChange(Anchor.types[inIndex], constraints);
				}
			}
			else
			{
				// Typing a value into a mixed anchor makes it a plain set anchor and lets the
				// model react to the new value. Otherwise only the valid flag is recomputed from
				// the text.
				if (constraints.getSetting(Anchor.types[inIndex]) == 2)
				{
					constraints.setSetting(Anchor.types[inIndex], 1);
					myModel.computeValueChange(Anchor.types[inIndex], constraints);					
				}
				else
				{
					// Validity is recomputed here because getConstraints copies the flag from the
					// indicator label, which still shows the old text's result.
					constraints.setValid(Anchor.types[inIndex], ConstraintsModel.anchorValueIsValid(constraints.getValue(Anchor.types[inIndex])));
				}
			}

			sendConstraintsChanged(constraints);

			// A listener may have disposed the container during sendConstraintsChanged, so the
			// write-back is skipped in that case.
			if (!isDisposed())
			{
				setConstraints(constraints);
			}
		}		
	}

	//--------------------------------------------------------------------------
	//
	//  Private Variables
	//
	//--------------------------------------------------------------------------

	/**
	 * Model that is used to compute constraint changes
	 */
	private ConstraintsModel myModel;
	
	/**
	 * Container for the widget
	 */
	private Composite myContainer;

	/**
	 * The anchor setting that currently has focus.
	 */
	private Button myFocusedSetting;

	/**
	 * List of listeners. The listeners are instances of IConstraintsWidgetListener.
	 */
	private ArrayList myListeners = new ArrayList();
	
	//----------  Constraints Controls  ----------	
	/**
	 * Anchor Settings Checkboxes
	 */
	private Button[] mySettings = new Button[6];

	/**
	 * mix flag for all the possible constraints
	 */
	private boolean[] myMixed = new boolean[6];
	
	/**
	 * Anchor Value String Text Box
	 */	
	private Text[] myValues = new Text[6];
	
	/**
	 * Indicator images shown when an anchor value is invalid
	 */	
	private Label[] myValids = new Label[6];
	
	/**
	 * Arrow images that indicate the orientation of the anchor values
	 */	
	private Label[] myArrows = new Label[6];
	
	/**
	 * Sample control that previews the current anchors
	 */	
	private ConstraintsSample mySampleControl;
 
	//----------  Layout Variables  ----------	
	/**
	 * Layout sizes, computed by determineLayout()
	 */	
	private static int widget_Width, widget_Height, setting_Width ,setting_Height, valid_Width, valid_Height,
					   arrow_Long, arrow_Short, value_Width, value_Height, sample_Width, 
					   sample_Height, sample_Top, sample_Bottom, sample_Left, sample_Right, 
					   sample_VCenter, sample_HCenter;
	
	/**
	 * Arrow icon images
	 */	
	private static final String[] images_Arrows = new String[] {"icons/updownArrow.gif",  "icons/leftrightArrow.gif", 
																"icons/updownArrow.gif", "icons/leftrightArrow.gif", 
																"icons/leftrightArrow.gif",  "icons/updownArrow.gif"};

	//--------------------------------------------------------------------------
	//
	//  Constructor & Public Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Creates a new constraints widget.
	 * 
	 * wrapping an existing model
	 *
	 * @param inParent the parent composite
	 * @param inModel constraints model	 
	 */
	public ConstraintsWidget(Composite inParent, ConstraintsModel inModel)
	{
		myModel = inModel;
		createControls(inParent);
	}
	
	/**
	 * Cleans up the widget by disposing of its UI elements.
	 */
	public void dispose()
	{
		if (!myContainer.isDisposed())
		{
			myContainer.dispose();
		}
	}

	/**
	 * @return true if the widget has been disposed.
	 */
	public boolean isDisposed()
	{
		return myContainer.isDisposed();
	}
	
	/**
	 * Returns the preferred size of the widget.
	 * @param inWHint
	 * @param inHHint
	 */
	public Point computeSize(int inWHint, int inHHint)
	{
		return new Point(widget_Width, widget_Height);
	}
	
	/**
	 * Adds a listener.
	 */
	public void addListener(IConstraintsWidgetListener inListener)
	{
		myListeners.add(inListener);
	}

	/**
	 * Removes a listener.
	 */
	public void removeListener(IConstraintsWidgetListener inListener)
	{
		myListeners.remove(inListener);
	}
	
	/**
	 * Notifies listeners that the constraints state has changed.
	 * 
	 * @param inConstraints new constraints state.
	 */
	private void sendConstraintsChanged(ConstraintsState inConstraints)
	{
	   	Iterator iter = myListeners.iterator();
	   	while (iter.hasNext())
	   	{
	   		((IConstraintsWidgetListener) iter.next()).constraintsChanged(inConstraints);
	   	}		
	}

	//--------------------------------------------------------------------------
	//
	//  Creation Methods
	//
	//--------------------------------------------------------------------------

	/**
	 * Creates the constraints visualization.
	 * 
	 * @param inParent parent composite    
	 */
	private void createControls(Composite inParent)
	{
		myContainer = new Composite(inParent, SWT.NONE);
				
		// Sample Control.
		mySampleControl = new ConstraintsSample(myContainer, SWT.NONE);	
		
		 // Add the anchor buttons and text.
		createAnchorControls(myContainer);
		// Sized here, after determineLayout in createAnchorControls has set widget_Width and
		// widget_Height, so the first instance is not left at 0x0.
		myContainer.setSize(widget_Width, widget_Height);
		
		// Position controls
		positionControls();		
	}
	
	public void switchToGridLayout() {
		// This only moves the container 200 pixels right. Its size and children are unchanged.
		myContainer.setLocation(200, 0);
	}
	
	/**
	 * Positions the controls using the current layout variables.
	 */
	private void positionControls()
	{
		// Sample Control.
		mySampleControl.setBounds(sample_Left, sample_Top, sample_Width, sample_Height);
		
		// Settings.
		mySettings[0].setLocation(2, sample_Top + 15);						
		// Indices 0, 5 and 2 sit on the left edge, at the sample's top, middle and bottom. Indices
		// 1, 4 and 3 sit along the top edge, at its left, centre and right.
		mySettings[5].setLocation(2, sample_VCenter - setting_Height / 2);			
		mySettings[2].setLocation(2, sample_Bottom - setting_Height -15);
		mySettings[1].setLocation(sample_Left + 15, 2);						
		mySettings[4].setLocation(sample_HCenter - setting_Width / 2, 2);			
		mySettings[3].setLocation(sample_Right - setting_Width - 15, 2);			

		// Arrows
		myArrows[0].setSize(arrow_Short, arrow_Long);
		myArrows[5].setSize(arrow_Short, arrow_Long);
		myArrows[2].setSize(arrow_Short, arrow_Long);
		myArrows[1].setSize(arrow_Long, arrow_Short);
		myArrows[4].setSize(arrow_Long, arrow_Short);
		myArrows[3].setSize(arrow_Long, arrow_Short);
		
		myArrows[0].setLocation(sample_Right + 3, sample_Top);						
		myArrows[5].setLocation(sample_Right + 3, sample_VCenter - arrow_Long / 2);	
		myArrows[2].setLocation(sample_Right + 3, sample_Bottom - arrow_Long);		
		myArrows[1].setLocation(sample_Left, sample_Bottom + 4);						
		myArrows[4].setLocation(sample_HCenter - arrow_Long / 2, sample_Bottom + 4);	
		myArrows[3].setLocation(sample_Right - arrow_Long, sample_Bottom + 4);		

		// Values.
		myValues[0].setLocation(sample_Right + 3 + arrow_Short + 2 , sample_Top);							
		myValues[5].setLocation(sample_Right + 3 + arrow_Short + 2 , sample_VCenter - value_Height / 2);	
		myValues[2].setLocation(sample_Right + 3 + arrow_Short + 2, sample_Bottom - value_Height );			
		myValues[1].setLocation(sample_Left, sample_Bottom + 4 + arrow_Short + 2);							
		myValues[4].setLocation(sample_HCenter - value_Width / 2, sample_Bottom + 4 + arrow_Short + 2);		
		// The doubled '+' is a unary plus and adds nothing. This row has the same y as its two
		// neighbours.
		myValues[3].setLocation(sample_Right - value_Width, sample_Bottom + 4 + + arrow_Short + 2);			
			
		// Valids
		myValids[0].setLocation(sample_Right + 3 + arrow_Short + 2  + value_Width +2, sample_Top + 1);	
		myValids[5].setLocation(sample_Right + 3 + arrow_Short + 2  + value_Width +2, sample_VCenter - valid_Height / 2);		
		myValids[2].setLocation(sample_Right + 3 + arrow_Short + 2  + value_Width +2, sample_Bottom - valid_Height -1);			
		myValids[1].setLocation(sample_Left + (value_Width - valid_Width)/2, sample_Bottom + 4 + arrow_Short + value_Height + 3);		
		myValids[4].setLocation(sample_HCenter - valid_Width / 2, sample_Bottom + 4 + arrow_Short + value_Height + 3);				
		myValids[3].setLocation(sample_Right - (value_Width + valid_Width)/2, sample_Bottom + 4 + arrow_Short + value_Height + 3);
		
		// The tab order goes across the top settings first, then down the right side with each
		// setting followed by its value, and finally the bottom values. Arrows and validity labels
		// are not included.
		Control[] tabList = new Control[12];
		tabList[0]  = mySettings[1];
		tabList[1]  = mySettings[4];
		tabList[2]  = mySettings[3];
		tabList[3]  = mySettings[0];
		tabList[4]  = myValues[0];
		tabList[5]  = mySettings[5];
		tabList[6]  = myValues[5];
		tabList[7]  = mySettings[2];
		tabList[8]  = myValues[2];
		tabList[9]  = myValues[1];
		tabList[10] = myValues[4];
		tabList[11] = myValues[3];		
				
		myContainer.setTabList(tabList);
	}	
	
	/**
	 * Creates the six sets of anchor constraint controls.
	 * 
	 * @param inContainer container for the controls.
	 */
	private void createAnchorControls(Composite inContainer)
	{
		SettingListener checkListener = new SettingListener();
		ValueListener valueListener = new ValueListener();

		// Determine the Geometry of the grid
		determineLayout();
		
		// Creates the necessary components for the six anchors supported
		for (int i = 0; i < 6; i++)
		{
			// Invalid Indicator Bevel
			myValids[i] = new Label(inContainer, SWT.NONE);
			myValids[i].setVisible(false);
			myValids[i].setImage(FlexImageDatabase.get("inspector/InvalidValue.gif"));
			myValids[i].setSize(valid_Width, valid_Height);
			
			// Control Arrows
			myArrows[i] = new Label(inContainer, SWT.NONE);
			myArrows[i].setVisible(false);
			myArrows[i].setImage(FlexImageDatabase.get(images_Arrows[i]));

			// Settings
			mySettings[i] = new Button(inContainer, SWT.CHECK);
			mySettings[i].addSelectionListener(checkListener);
			mySettings[i].addFocusListener(checkListener);
			mySettings[i].setData(new Integer(i));
			mySettings[i].setSize(setting_Width, setting_Height);

			// Setting Values
			
			myValues[i] = new Text(inContainer, SWT.BORDER | SWT.LEFT);
			myValues[i].setVisible(false);
			myValues[i].addKeyListener(valueListener);
			myValues[i].addFocusListener(valueListener);
			myValues[i].addSelectionListener(valueListener);
			myValues[i].setData(new Integer(i));
			myValues[i].setSize(value_Width, value_Height);
		}
		
		// The focus rectangle is painted on the container around the setting's bounds, because it
		// lies outside the checkbox.
		myContainer.addPaintListener(checkListener);
	}

	/**
	 * Determines the layout geometry for the current platform.
	 */
	private void determineLayout()
	{
		if (Platform.getOS().equals("macosx"))
		{
			setting_Width = 20;
			setting_Height = 20;			
			valid_Width = 15;
			valid_Height = 15;
			value_Width = 45;
			value_Height = 23;
		}
		else
		{
			setting_Width = 15;
			setting_Height = 15;			
			valid_Width = 14;
			valid_Height = 14;
			value_Width = 42;
			value_Height = 20;
		}
		
		widget_Width = 240;
		widget_Height = 240;

		arrow_Long = 16;
		arrow_Short = 8;

		sample_Width = 155;
		sample_Height = 135;
		
		// Worked example for a non-mac OS: top 20, bottom 155, left 20, right 175, vertical centre
		// 87, horizontal centre 97. The right column of values then starts at 175+3+8+2 = 188.
		sample_Top = setting_Height + 5;
		sample_Bottom = sample_Top + sample_Height;
		sample_Left = setting_Width + 5;
		sample_Right  =  sample_Left + sample_Width;
		sample_VCenter = sample_Top + sample_Height / 2;	
		sample_HCenter = sample_Left + sample_Width / 2;
	}
	
	//--------------------------------------------------------------------------
	//
	//  Getters / Setters
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Sets all the necessary widget components to match the information (setting and values)
	 * passed into the delegate model of the current constraint state.
	 * 
	 * @param inState constraint model (setting and values for each anchor).
	 */	
	public void setConstraints(ConstraintsState inState)
	{
		if (isDisposed())
		{
			return;
		}

		for (int i = 0; i < 6; i++)
		{
			// Mark invalid values
			boolean isValid = inState.isValid(Anchor.types[i]);
			myValids[i].setVisible(!isValid);
			// The tooltip text comes from the model's latest validation rather than from inState,
			// so it can differ from the valid flag that was passed in.
			myValids[i].setToolTipText(isValid ? "" : myModel.getReasonForInvalidity(Anchor.types[i]));
			
			// Anchor settings
			mySettings[i].setSelection(inState.getSetting(Anchor.types[i]) != 0);
			// The mixed flag is kept per anchor, because a checkbox can only show on or off.
			// getConstraints uses it to rebuild setting 2.
			myMixed[i] =  inState.getSetting(Anchor.types[i]) == 2;
			
			// Arrow is shown only while the anchor is set.
			myArrows[i].setVisible(mySettings[i].getSelection());
			
			// Value
			myValues[i].setVisible(mySettings[i].getSelection());
			// The text is set even while the field is hidden, so getConstraints keeps returning
			// the value of an unset anchor.
			myValues[i].setText(inState.getValue(Anchor.types[i]));						
		}

		// Update the image associated with the layout
		mySampleControl.setConstraints(inState);
	}	
	
	/**
	 * Returns a new constraint model that matches the current state of the widget.
	 * 
	 * @return new constraint model
	 */
	public ConstraintsState getConstraints()
	{
		// This rebuilds the whole state from the controls each time, so callers get a new object
		// and not this widget's live data.
		ConstraintsState constraints = new ConstraintsState();

		for (int i = 0; i < 6; i++)
		{
			int setting = 0;

			if (mySettings[i].getSelection())
			{
				setting = myMixed[i] ? 2 : 1;
			}
			
			constraints.setSetting(Anchor.types[i], setting);
			constraints.setValue(Anchor.types[i], myValues[i].getText());
			// Validity is taken from the indicator label's visibility, so it is only as current as
			// the last setConstraints.
			constraints.setValid(Anchor.types[i], !myValids[i].isVisible());
		}

		return constraints;
	}

	/**
	 * Adds a focus listener.
	 * 
	 * @param listener listener to add.	 
	 */
	public void addFocusListener(FocusListener listener) 
	{
		if (listener != null)
		{
			myContainer.addFocusListener(listener);
		}
	}
}
