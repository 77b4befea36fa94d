package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor that displays a Text with a button attached to it.
 * <p>
 * This Editor consists of a SWT text control and a button (within a composite).
 * The button opens an input dialog for the value.
 * </p>
 * <p>
 * The editor returns the current text as the cell editor's value.
 * </p>
 */

public class FlexValueDialogEditor extends DialogCellEditor {

	private Text valueText;

	private Button button;

	// Has selection property.
	private boolean isSelection = false;

	private boolean isDeleteable = false;

	private boolean isSelectable = false;
	
	private ModifyListener modifyListener;

	/**
	 * True on macOS with any windowing system other than carbon; used to choose the mini button
	 * and the adjusted text bounds.
	 */
	private static final boolean isCocoa = Platform.getOS().equals("macosx") && !Platform.getWS().equals("carbon"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Creates a new text dialog cell editor with no control
	 * <p>
	 * The cell editor must be activated before it is used.
	 * </p>
	 * @param parent the composite in which to create the editor.
	 */
	public FlexValueDialogEditor(Composite parent) {
		super(parent);
	}

	/**
	 * @return The TextControl.
	 */
	public Text getTextControl() {
		return valueText;
	}

	/**
	 * @return The Button Control.
	 */
	public Button getButtonControl() {
		return button;
	}

	/**
	 * Fires the apply event.
	 * @param event if event.
	 */
	protected void handleDefaultSelection(SelectionEvent event) {
		fireApplyEditorValue();
	}

	/**
	 * Aggregate selection stuff.
	 */
	private void checkSelection() {
		boolean oldIsSelection = isSelection;
		isSelection = valueText.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) {
			fireEnablementChanged("copy"); //$NON-NLS-1$
			fireEnablementChanged("cut"); //$NON-NLS-1$
		}
	}

	/**
	 * Aggregate delete selection stuff.
	 */
	private void checkDeleteable() {
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable) {
			fireEnablementChanged("delete"); //$NON-NLS-1$
		}
	}

	/**
	 * Aggregate select all stuff.
	 */
	private void checkSelectable() {
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable) {
			fireEnablementChanged("selectall"); //$NON-NLS-1$
		}
	}

	/**
	 * Applies the value when the text loses focus.
	 */
	protected void focusLost() {
		fireApplyEditorValue();
	}

	/**
	 * Creates the modify listener;
	 * 
	 * @return ModifyListener.
	 */
	private ModifyListener getModifyListener() {
		if (modifyListener == null) {
			modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Fired on every text change; doSetValue detaches this listener, so setting a
					// value programmatically does not run validation.
					editOccured(e);
				}
			};
		}
		return modifyListener;
	}

	/**
	 * Validates the edited text and reports the change of the valid state.
	 * @param e event.
	 */
	protected void editOccured(ModifyEvent e) {
		String value = valueText.getText();
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		Object typedValue = value;
		boolean oldValidState = isValueValid();
		boolean newValidState = isCorrect(typedValue);
		// The value was set to "" above and is never null, so this assertion cannot trigger.
		if (typedValue == null && newValidState) {
			Assert.isTrue(false, "Validator isn't limiting the cell editor's type range"); //$NON-NLS-1$
		}
		if (!newValidState) {
			// The error message is used as a MessageFormat pattern, with the entered text as
			// argument {0}.
			setErrorMessage(MessageFormat.format(getErrorMessage(), value));
		}
		valueChanged(oldValidState, newValidState);
	}

	protected Control createContents(Composite cell) {
		valueText = new Text(cell, SWT.SINGLE | SWT.LEFT);
		valueText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				handleDefaultSelection(e);
			}
		});
		
		valueText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyReleaseOccured(e);

				// as a result of processing the above call, clients may have
				// disposed this cell editor
				if ((getControl() == null) || getControl().isDisposed()) {
					return;
				}
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		
		valueText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
					// Return and Escape are not used as traversal, so the text's own handlers see
					// those keys instead of the dialog.
					e.doit = false;
				}
				// On tab, tell the button's parent that focus is leaving.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					// Tab moves focus to the button, so the composite gets a synthetic FocusOut to
					// signal that editing is ending.
					button.getParent().notifyListeners(SWT.FocusOut, new Event());
				}
			}
		});
		
		valueText.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		
		valueText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				FlexValueDialogEditor.this.focusLost();
			}
		});
		// Set before the modify listener is added, so this initial empty text does not trigger
		// validation.
		valueText.setText(""); //$NON-NLS-1$
		valueText.addModifyListener(getModifyListener());

		return valueText;
	}

	protected void doSetFocus() {
		valueText.setFocus();
	}

	protected void selectValueText() {
		valueText.setSelection(0, valueText.getText().length());
	}

	protected Object doGetValue() {
		return valueText.getText();
	}

	protected void doSetValue(Object value) {
		// Only String values are accepted, and the text control must already exist.
		Assert.isTrue(valueText != null && (value instanceof String));
		valueText.removeModifyListener(getModifyListener());
		valueText.setText((String) value);
		valueText.addModifyListener(getModifyListener());
		super.doSetValue(value);
	}

	/**
	 * Creates the dialog button and installs the compact layout.
	 * @param parent the parent control
	 * @return the control
	 */
	protected Button createButton(Composite parent) {
		button = super.createButton(parent);
		if (isCocoa) {
			NativeControl.setMiniControlSize(button);
		}
		// Replaces the parent layout from DialogCellEditor with the denser layout below.
		parent.setLayout(new DialogCellLayout());
		return button;
	}
	
	/*
	 * This dialog layout allows for the control to 
	 * be denser.
	 */
	private class DialogCellLayout extends Layout {

		public void layout(Composite editor, boolean force) {
			Rectangle bounds = editor.getClientArea();
			Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
			if (valueText != null) {
				if (!isCocoa) {
					valueText.setBounds(0, 0, bounds.width - size.x,
							bounds.height);
				} else {
					// On Cocoa the text sits one pixel lower and two pixels narrower to leave room
					// around the mini button.
					valueText.setBounds(0, 1, bounds.width - size.x - 2,
							bounds.height);
				}
			}
			if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
				if (isCocoa) {
					// Keep the mini button at its own height on the right
					// hand side of the text field.
					button.setBounds(bounds.width - size.x, 0, size.x, size.y);
				} else {
					// On macOS without Cocoa the button is moved 5 pixels up but keeps the full
					// cell height.
					button.setBounds(bounds.width - size.x, -5, size.x,
							bounds.height);
				}
			} else {
				button.setBounds(bounds.width - size.x, 0, size.x,
						bounds.height);
			}
		}

		public Point computeSize(Composite editor, int wHint, int hHint,
				boolean force) {
			// When both hints are given they are returned unchanged, with no measuring.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			Point contentsSize = valueText.computeSize(SWT.DEFAULT,
					SWT.DEFAULT, force);
			Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
					force);
			// Just return the button width to ensure the button is not
			// clipped
			// if the label is long.
			// The label will just use whatever extra width there is
			return new Point(buttonSize.x, Math.max(contentsSize.y,
					buttonSize.y));
		}
	}


	/**
	 * Updates the contents of this cell editor's control to reflect the given
	 * object
	 * @param value the value.
	 */
	protected void updateContents(Object value) {
		String val = (value != null ? value.toString() : ""); //$NON-NLS-1$ 
		valueText.setText(val);
	}

	/**
	 * Opens the Dialog Box and returns the value.
	 * 
	 * @param cellEditorWindow - the Window to draw.
	 * @return value.
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
		InputDialog dialog = new InputDialog(cellEditorWindow.getShell(),
				"Input Value", "Input Value", "", null); //$NON-NLS-1$
		dialog.open();
		return dialog.getValue();
	}
}
