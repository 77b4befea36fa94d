/*
 * Shows an event attribute as a label, a text field and a drop-down toolbar button, all built by
 * the inner EventControl in a three-column composite. Typing commits through a TextFieldListener
 * to updateAttribute. The button's one action generates or edits the handler asynchronously
 * through the model, and its label switches between generate and edit depending on whether the
 * field holds text. Validation writes the input into the AttributeItem and first saves the prior
 * value in fOldValue, which reset writes back. createControl must run before setEnabled,
 * computeSize, dispose, or initialize with a non-null item, since these use fEventControl without
 * a null check.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.TextFieldListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Inline editing wrapper for the EventControl: a text field for the handler
 * plus a toolbar button that generates or edits the event handler.
 */
public class InlineEventProperty extends Property {

	/**
	 * Null until createControl runs, and set back to null by dispose.
	 */
	private EventControl fEventControl;
	private AttributeItem fItem;

	/**
	 * Holds the attribute value from before the last isInputValid call; reset writes it back and
	 * then sets it to the empty string.
	 */
	private String fOldValue;
	
	/**
	 * Copied by newIPropertyFromObject and not read anywhere else in this class.
	 */
	private boolean fIsEmbed = false;
	
	public InlineEventProperty(String id, String name) {
		setId(id);
		setName(name);
	}
	
	/**
	 * Validation has a side effect: the input is stored in the item before checking, so a false
	 * result leaves the invalid value set until reset restores fOldValue. Returns false while
	 * initialize has not supplied an item.
	 */
	public boolean isInputValid(String input) {
		
		if (fItem == null)
			return false;
		
		fOldValue = fItem.getStringValue();
        fItem.setValue(input);

        if (fItem.hasValidValue())
            return true;
        else
            return false;
	}
	
    public String getValidationErrorMessage() {
        // Returns null if initialize has not set fItem.
        return fItem == null ? null : fItem.getReasonForInvalidity();
    }
	
	protected void createControl(Composite parent) {
		createPropertyLabel(parent, fName);
		
		// The first layout data goes to the wrapping composite (through the text field's parent),
		// and the second goes to the text field itself.
		fEventControl = new EventControl(parent);
		fEventControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fEventControl.setLayoutDataOnField(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fEventControl.setToolTipText(formatTooltip(fName));
		
		// EventControl attaches this listener to both the text field and the toolbar, so focus on
		// either reaches doFocusGained and doFocusLost.
		fEventControl.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				doFocusGained();
			}

			public void focusLost(FocusEvent e) {
				doFocusLost();
			}
		});
	}
	
	/**
	 * Control method that enables / disables the UI item.
	 */
	public void setEnabled(boolean enabled) {
        fEventControl.setEnabled(enabled);
	}
	
	/**
	 * Used to set the value of the SWT widget itself, without influencing the underlying
	 * properties model.
	 */ 
	public void setValue(String value) {
		if (fEventControl != null)
			fEventControl.setInitialValue(value);
	}
	
	/**
	 * Once the widgets are disposed, returns the hints unchanged as a Point instead of measuring.
	 */
	public Point computeSize(int wHint, int hHint) {

		if (fEventControl.isDisposed())
			return new Point(wHint, hHint);
		
		return fEventControl.computeSize(wHint, hHint);
	}
	
	/**
	 * Disposes the widgets and drops the reference before the superclass cleanup.
	 */
	public void dispose() {
		
		fEventControl.dispose();
		fEventControl = null;
		
		super.dispose();
	}
	
	/**
	 * Called by the superclass, setting the AttributeItem that can be used to set or
	 * retrieve values on the properties model.
	 */
	protected void initialize(AttributeItem item) {
		
		fItem = item;
		
		if (fItem != null) {
			// A null string value is shown as empty, so the text field is never given null.
			String stringValue = item.getStringValue();
			if (stringValue == null)
				stringValue = ""; //$NON-NLS-1$
			
			fEventControl.setInitialValue(stringValue);
		}
	}

	/**
	 * Needs fItem to be set. The field is refreshed only when an old value exists and the widgets
	 * are alive, and clearing fOldValue afterwards means a second reset writes the empty string
	 * into the item.
	 */
	protected void reset() {
		fItem.setValue(fOldValue);
		
		if (fOldValue != null && !fEventControl.isDisposed())
			fEventControl.setInitialValue(fOldValue);
		
		fOldValue = ""; //$NON-NLS-1$
	}
	
	/**
	 * The copy gets only id, name and the embed flag.
	 */
	public IProperty newIPropertyFromObject() {
		InlineEventProperty eventProperty = new InlineEventProperty(fId, fName);
		eventProperty.setWrapInEmbed(fIsEmbed);
	
		return eventProperty;
	}
	
	public void setWrapInEmbed(boolean value) {
		fIsEmbed = value;
	}
	
	/**
	 * Text field with a generate / edit handler toolbar, laid out in a GridLayout.
	 */
	private class EventControl {
		private Text fText;
		private ToolBar fToolBar;
        /**
         * Bridges the field to the outer property. Commits call updateAttribute and the default
         * value comes from the outer getDefaultValue. Focus gain goes through
         * EventControl.doFocusGained for the platform check, and focus loss goes straight to the
         * outer doFocusLost.
         */
        protected TextFieldListener textProxy;
		
		public EventControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            
            // Three unequal columns with no margins, no vertical spacing and 2 pixels between
            // columns; only the text field and the toolbar are placed in it here.
            GridLayout gl = new GridLayout();
             gl.horizontalSpacing = 2;
            gl.marginHeight = 0;
            gl.verticalSpacing = 0;
            gl.makeColumnsEqualWidth = false;
            gl.numColumns = 3;
            gl.marginWidth = 0;
            composite.setLayout(gl);

            fText = FormControlBuilder.createTextField(composite, 1);
            fText.setData( "name", fId + "EvtTxtField" ); //$NON-NLS-1$ //$NON-NLS-2$
			textProxy = new TextFieldListener(fText) {
	 			protected void commitValue( String value ) {
	 				InlineEventProperty.this.updateAttribute( value );
	 			}
	 			protected String getDefaultValue() {
	                return InlineEventProperty.this.getDefaultValue();
	            }
	 			protected void handleFocusGained() {
	 				EventControl.this.doFocusGained();
	 			}
	 			protected void handleFocusLost() {
	                InlineEventProperty.this.doFocusLost();
	            }
	        };  

            final ToolBarManager toolBarManager = 
            	new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
            fToolBar = toolBarManager.createControl(composite);
            
            final ToolItem item = new ToolItem(fToolBar, SWT.DROP_DOWN);
	        item.setImage(FlexImageDatabase.get("P_EventHandlerCreate_Sm_N.png")); //$NON-NLS-1$
            // The tooltip is recomputed on every mouse enter, so it follows the field's current
            // text rather than its text at creation time.
            item.addListener(SWT.MouseEnter, new Listener() {

				public void handleEvent(Event event) {
					// Depending on if we have a function name change the tooltip
					item.setToolTipText(getItemLabel());
				}
            	
            });
	        
	        item.setData("name", fId + "EvtBtn" ); //$NON-NLS-1$ //$NON-NLS-2$
            List<IAction> actions = new LinkedList<IAction>();
            
            // The only action; its label also comes from getItemLabel, so the menu entry and the
            // tooltip always agree.
            actions.add(new Action() {

				@Override
				public void run() {
					asyncGenerateHandler();
				}

				@Override
				public String getText() {
					return getItemLabel();
				}
            	
            });

            ToolItemSelectionListener listener =
	        	new ToolItemSelectionListener(toolBarManager,
	        								  item,
	        								  actions);
	        item.addSelectionListener(listener);            
	        
	        // Brings the manager up to date with its toolbar after the item was created directly
	        // on the widget.
	        toolBarManager.update(false);
		}
		
		/**
		 * Any non-empty text, even spaces, selects the edit label; for example "onClick" gives
		 * edit and "" gives generate.
		 */
		private String getItemLabel() {
			
			String label = null;
			if (fText.getText() != null && fText.getText().length() > 0) {
				label = CommonMessages.getString("InlineEventProperty.ToolTipEdit"); //$NON-NLS-1$
			} else {
				label = CommonMessages.getString("InlineEventProperty.ToolTipGenerate"); //$NON-NLS-1$
			}
			
			return label;
		}
		
		/**
		 * Kick off the editEvent handler method.
		 */
		private void asyncGenerateHandler()
		{
			// On Mac, give the text field focus first
			if( Platform.getOS().equals( Platform.OS_MACOSX ))
			{
				fText.setFocus();
			}
			
			// Now run async, capturing the current text field
			Display display = PlatformUI.getWorkbench().getDisplay();
			// Nothing is generated when the workbench display is missing or already disposed.
			if (display == null || display.isDisposed())
				return;

			final String value = fText.getText(); // explicitly capture the current string because of asyncexec
			display.asyncExec(new Runnable() 
			{
				public void run() 
				{
					// Runs later on the UI thread and looks up the attribute by id then, while
					// using the text captured before posting.
					AttributeItem attr = getAttributeItem( getId() );
					fModel.generateEventHandler(new AttrHolder(attr), value);
				}
			});
		}
		
		public void setEnabled(boolean enabled) {
			fText.setEnabled(enabled);
			fToolBar.setEnabled(enabled);
		}
		
		/**
		 * On Mac OS X, forces focus onto the live text field before notifying the outer property.
		 */
		protected void doFocusGained() {
			if (!fText.isDisposed()) {				
				if( Platform.getOS().equals( Platform.OS_MACOSX ))
					fText.forceFocus();
			}
			InlineEventProperty.this.doFocusGained();
		}

		public void addFocusListener(FocusListener listener) {
			fText.addFocusListener(listener);
			fToolBar.addFocusListener(listener);
		}
		
		public void setFocus() {
			fText.setFocus();			
		}

		public void setInitialValue(String value) {
			
			if (!fText.isDisposed())
				fText.setText(value);
		}

		public String getValue() {
			return fText.getText();
		}

		public Point computeSize(int wHint, int hHint) {

			Point textSize = fText.computeSize(wHint, hHint);
			Point toolBarSize = fToolBar.computeSize(wHint, hHint);
			
			// Each axis takes the larger size; for example, text 120x21 and toolbar 24x22 give
			// 120x22.
			return new Point(textSize.x > toolBarSize.x ? textSize.x : toolBarSize.x, 
									 textSize.y > toolBarSize.y ? textSize.y : toolBarSize.y);
		}

		/**
		 * The toolbar is disposed before the text field, and all three references are then
		 * cleared.
		 */
		public void dispose() {
			fToolBar.dispose();
			fText.dispose();
			
			fToolBar = null;
			fText = null;
			textProxy = null;
		}

		public boolean isDisposed() {
			return fText.isDisposed();
		}

		public void setToolTipText(String name) {
			fText.setToolTipText(name);
		}
		
		public void setLayoutDataOnField(Object layoutData) {
            fText.setLayoutData(layoutData);

		}

		public void setLayoutData(Object data) {
			// Layout data goes on the wrapping composite, which is the cell in the caller's
			// layout, not on the field.
			fText.getParent().setLayoutData(data);
		}
	}
}
