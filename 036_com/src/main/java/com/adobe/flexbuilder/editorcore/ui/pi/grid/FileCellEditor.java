package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Borrow ideas from PropertyDialogCellEditor and TextCellEditor.
 * 
 * This includes a text field and a browse button (which is really a label)
 * that will open a file chooser dialog when pressed.
 */
public class FileCellEditor extends GridCellEditor
{
	private Text myTextField;
	private Label myBrowseLabel;
	private boolean myDialogIsOpen;
	private IPropertiesModel myPropertiesModel;
	private boolean myCreateEmbedded;
	
	/* Layout for the text field and the browse button.
	 * 
	 */
	private class CellLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			if (wHint != -1 && hHint != -1)
				return new Point(wHint, hHint);
			
			Point bSize = myBrowseLabel.computeSize(-1, -1, flushCache);
			Point tSize = myTextField.computeSize(-1, -1, flushCache);
			return new Point(bSize.x + tSize.x, Math.max(bSize.y, tSize.y));
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle bounds = composite.getClientArea();
			Point bSize = myBrowseLabel.computeSize(-1, -1, flushCache);
			Point tSize = myTextField.computeSize(-1, -1, flushCache);
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				myTextField.setBounds(
						bounds.x + 1,
						bounds.y + (bounds.height - tSize.y) / 2,
						bounds.width - bounds.x - bSize.x - 6,
						tSize.y);
				myBrowseLabel.setBounds(
						bounds.x + bounds.width - bSize.x - 1,
						bounds.y + 4, bSize.x, bSize.y);
			}
			else
			{
				myTextField.setBounds(
						bounds.x + 2,
						bounds.y + 1,
						bounds.width - bounds.x - bSize.x - 5,
						tSize.y);
				myBrowseLabel.setBounds(
						bounds.x + bounds.width - bSize.x,
						bounds.y, bSize.x, bSize.y);
			}
		}
	}
	
	private class FocusBox extends Composite
	{
		public FocusBox(Composite parent, int style) {
			super(parent, style);
			this.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent inEvent)
				{
					// draw the focus box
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
				inBounds.x -= 6;
				inBounds.width += 3;
				inBounds.y -= 5;
				inBounds.height += 9;
			}
			else
			{
				inBounds.height += 1;
			}
			super.setBounds(inBounds);
			layout();
		}
	}
	
	public FileCellEditor(Composite inParent, TraverseListener inTraverser, Listener inSetFocusListener)
	{
		super(inParent, inTraverser, inSetFocusListener);
	}

	/**
	 * Creates the text field and browse button.
	 */
	protected Control createControl(Composite inParent) {
		Color backColor = inParent.getBackground();
		Composite myEditor = new FocusBox(inParent,getStyle());
		myEditor.setBackground(backColor);					
		myEditor.setLayout(new CellLayout());
				
		myBrowseLabel = new Label(myEditor,SWT.LEFT);
		myBrowseLabel.setImage(FlexImageDatabase.get("folder_18_18.gif"));	
		myBrowseLabel.setToolTipText(GridMessages.getString("FileCellEditor.Browse"));
		myDialogIsOpen = false;
		
		myBrowseLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent inEvent) {
				if (Platform.getOS().equals("win32"))
					useFileBrowser();
			}

			@Override
			public void mouseUp(MouseEvent inEvent) {
				if (Platform.getOS().equals(Platform.OS_MACOSX))
					useFileBrowser();
			}
		});

		int textStyle = SWT.LEFT;
		if(Platform.getOS().equals(Platform.OS_MACOSX))
				textStyle |= SWT.BORDER;
		myTextField = new Text(myEditor, textStyle);
		myTextField.setBackground(backColor);
		myTextField.setFont(inParent.getFont());
		setEditControl(myTextField);	
			
		myTextField.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent inEvent) {
				doDefaultSelection(inEvent);
			}
		});
		
		myTextField.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					// When the dialog is showing, the text appears to lose focus,
					// but in fact we're going to return the same text anyway, so
					// we're not going to allow the focus to be lost (which could
					// be expensive) that way.
					if(!myDialogIsOpen) {
						FileCellEditor.this.focusLost();
					}
				}
			});
		
        myTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
            	FileCellEditor.this.keyReleaseOccured(e);
	
                if (getControl() == null || getControl().isDisposed()) {
                	return;
                }
            }
        });
		
		backColor.dispose();
		return myEditor;
	}
	
	public void setPropertiesModel(IPropertiesModel inModel)
	{
		myPropertiesModel = inModel;
	}

	/**
	 * The <code>FileCellEditor</code> implementation of
	 * this <code>CellEditor</code> framework method returns
	 * the content of the textfield as a String.
	 */
	protected Object doGetValue() {
		return myTextField.getText();
	}
	
	protected void doSetFocus() {
		super.doSetFocus();
		myTextField.selectAll();
		myTextField.setFocus();
	}

	/**
	 * The <code>FileCellEditor</code> implementation of
	 * this <code>CellEditor</code> framework method sets
	 * the File path in the text field.
	 */
	protected void doSetValue(Object inValue) {
		myTextField.setText(inValue.toString());
	}
	
	public LayoutData getLayoutData() {
		LayoutData result;
		result = new LayoutData();
		result.minimumWidth = 1;
		return result;
	}
	
    protected void keyReleaseOccured(KeyEvent keyEvent) {
    	if (keyEvent.character == '\r') { // Return key
    		// A multi-line text field only commits the edit on CTRL+ENTER; on the Mac,
    		// a single-line field commits on the keypad ENTER key.
            if(myTextField != null && !myTextField.isDisposed() && 
               (myTextField.getStyle() & SWT.MULTI) != 0)
            {
            	if ((keyEvent.stateMask & SWT.CTRL) != 0)
            		super.keyReleaseOccured(keyEvent);
            }
            else if(Platform.getOS().equals(Platform.OS_MACOSX) && keyEvent.keyCode == SWT.KEYPAD_CR){
            	super.keyReleaseOccured(keyEvent);	
            }
            
            return;
        } else 	if (keyEvent.character == '\u0001') {  // ctrl-a
            if (!myTextField.isDisposed()) {
                myTextField.selectAll();
            }
        }
        super.keyReleaseOccured(keyEvent);
	}
    
    private void doDefaultSelection(SelectionEvent inEvent) {
    	// as a result of processing the default selection, we need to simulate an
    	// ENTER key-press. From a modify perspective, it's safe to do this directly
    	// rather than by sending key events.
    	fireApplyEditorValue();
    	deactivate();
    }
    
	/**
	 * Open the file browser
	 */
	protected void useFileBrowser() {
		String newValue = null;
		String fileString = myTextField.getText();
		FileDialog dialog = new FileDialog(myBrowseLabel.getShell());
		initDialog(fileString, dialog);

		// we want to avoid expensive operations when the dialog is open, so
		// prevent this widget from losing focus now (the dialog is modal, so
		// we don't need to worry about this widget losing focus in other ways).
		myDialogIsOpen = true; 
		newValue = dialog.open();
		myDialogIsOpen = false;

		dialogClosed(newValue);
	}
	
	/**
	 * Initialize the dialog. 
	 * Set the initial selection and the start path.
	 * @param inCurValue The current value
	 * @param inDialog The dialog to be initialized 
	 */
	protected void initDialog(String inCurValue, FileDialog inDialog) {
		// Set the initial selection of the dialog.
		// Also try to set the start path 
		if ((inCurValue == null) || (inCurValue.length() == 0))
		{
			// Use the project location as the filter path
			IActionScriptProject actionScriptProject = myPropertiesModel.getProject();
			if (actionScriptProject != null)
			{
				inDialog.setFilterPath(actionScriptProject.getProject().getLocation().toOSString());
			}
		}
		else
		{
			inDialog.setFileName(inCurValue);
		}
	}
	
	/**
	 * Takes care of the events that occur after the dialog is closed. 
	 * Sets the text field to the new value if it is not null. Otherwise does nothing.
	 * @param inNewValue The new value.
	 */
	protected void dialogClosed(String inNewValue) {
		if (inNewValue != null) {
			if (!myCreateEmbedded)
			{
				String canonicalFileLocator = PathUtility.getNonEmbedPath(inNewValue, EditorUtility.getActiveActionScriptOrFlexProject());
				setValue(canonicalFileLocator);
			}
			else
			{
				setValue(myPropertiesModel.wrapInEmbed(inNewValue));
			}
			fireApplyEditorValue();
		}
	}

	public void setCreateEmbedded(boolean inCreateEmbedded)
	{
		myCreateEmbedded = inCreateEmbedded;
	}
}
