/*
 * Edits a file-valued property in the properties grid, using a text field and a browse icon inside
 * a bordered box. Enter fires default selection, which applies the value and deactivates the
 * editor. Losing focus commits the text, unless the file dialog is open. Clicking the icon opens a
 * FileDialog; the chosen path is turned into a locator by the properties model, or into an
 * @Embed('...') expression after setCreateEmbedded(true), then stored and applied.
 * setPropertiesModel must be called before the browse icon is used.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.PathUtility;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class FileCellEditor extends GridCellEditor 
{
	/**
	 * Outer FocusBox returned by createControl; it holds the text field and browse label, which
	 * CellLayout places.
	 */
	private Composite myEditor;
	private Label myBrowseLabel;
	private Text myTextField;
	/**
	 * True only while the FileDialog is open, so the focus loss the dialog causes does not commit
	 * the cell.
	 */
	private boolean myDialogIsOpen;
	private IPropertiesModel myPropertiesModel;
	private boolean myCreateEmbedded;
	
	/**
	 * Puts the text field on the left and pins the browse label to the right edge of the box.
	 */
	private class CellLayout extends Layout 
	{
		CellLayout()
		{
			/** Empty */
		}
		
		protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inChanged)
		{
			// When both hints are given, the caller fixes the size. Otherwise the preferred size
			// is the two widgets side by side, e.g. a 16x16 label and a 100x20 text give 116x20.
			if( inWHint != -1 && inHHint != -1 )
				return new Point( inWHint, inHHint );
				
			Point aLabelSize = myBrowseLabel.computeSize(-1, -1, inChanged);
			Point aTextSize = myTextField.computeSize(-1, -1, inChanged);
			return new Point(aLabelSize.x + aTextSize.x, Math.max(aLabelSize.y, aTextSize.y));
		}

		protected void layout(Composite inComposite, boolean inChanged)
		{
			Rectangle aCrect = inComposite.getClientArea();
			Point aLabelSize = myBrowseLabel.computeSize(-1, -1, inChanged);
			Point aTextSize = myTextField.computeSize(-1, -1, inChanged);

			// The text takes the width left of the label. For a 200-wide client area at x 0 with a
			// 16-wide label, off Mac the text is at x 2 with width 179 and the label at x 184; on
			// Mac the text is 178 wide at x 1, centred vertically, and the label sits at x 183.
			if( Platform.getOS().equals(Platform.OS_MACOSX) )
			{
				myTextField.setBounds(aCrect.x + 1, aCrect.y + (aCrect.height - aTextSize.y) / 2, 
					aCrect.width - aCrect.x - aLabelSize.x - 6, aTextSize.y);
				myBrowseLabel.setBounds(aCrect.x + aCrect.width - aLabelSize.x - 1, aCrect.y + 4, 
					aLabelSize.x, aLabelSize.y);
			}
			else
			{
				myTextField.setBounds(aCrect.x + 2, aCrect.y + 1, aCrect.width - aCrect.x - aLabelSize.x - 5, aTextSize.y);
				myBrowseLabel.setBounds(aCrect.x + aCrect.width - aLabelSize.x, aCrect.y, aLabelSize.x, aLabelSize.y);
			}
		}
	}
	
	/**
	 * Container that, off Mac, draws a one-pixel frame just outside the text field's bounds, and
	 * that adjusts the bounds it is given.
	 */
	private class FocusBox extends Composite
	{
		public FocusBox(Composite inParent, int inStyle)
		{
			super(inParent, inStyle);
			
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent inEvent)
				{
					Rectangle aSize = myTextField.getBounds();
					
					if (! Platform.getOS().equals(Platform.OS_MACOSX))
						inEvent.gc.drawRectangle(aSize.x - 1, aSize.y - 1, aSize.width + 1, aSize.height + 1);
				}
			});
		}
		
		/**
		 * Changes the caller's Rectangle in place before applying it: on Mac it grows left, up and
		 * outward, elsewhere it only adds one pixel of height; layout() then re-places the
		 * children for the new size.
		 */
		public void setBounds(Rectangle inBounds)
		{
			if(Platform.getOS().equals(Platform.OS_MACOSX)) 
			{
				inBounds.x -= 6;
				inBounds.width += 3;
				inBounds.y -= 5;
				inBounds.height += 9;
			}
			else
			{
				inBounds.height++;
			}
			super.setBounds(inBounds);
			layout();
		}
	}
	
	/***************************************************
	 * Interface
	 **************************************************/
	public FileCellEditor(Composite inParent, TraverseListener inTraverser)
	{
		super(inParent, inTraverser);
	}
	
	/**
	 * JFace calls this from the CellEditor constructor, so it runs before the subclass constructor
	 * body and before any later setter such as setPropertiesModel.
	 */
	protected Control createControl(Composite inParent) 
	{
		Color aColor = inParent.getBackground();

		myEditor = new FocusBox(inParent, getStyle());
		myEditor.setBackground(aColor);
		myEditor.setLayout(new CellLayout());
		
		myBrowseLabel = new Label(myEditor, SWT.LEFT);
		Image anImage = FlexImageDatabase.get("inspector/C_Browse_md.png");
		myBrowseLabel.setImage(anImage);
		myBrowseLabel.setToolTipText(GridMessages.getString("FileCellEditor.Browse"));
		myDialogIsOpen = false;
		// Windows opens the dialog on mouse press and Mac on release; on other platforms a click
		// on the icon does nothing.
		myBrowseLabel.addMouseListener(new MouseAdapter() {
			
			public void mouseDown(MouseEvent inEvent)
			{
				if (Platform.getOS().equals(Platform.OS_WIN32))
					useFileBrowser();
			}
			
			public void mouseUp(MouseEvent inEvent)
			{
				if (Platform.getOS().equals(Platform.OS_MACOSX))
					useFileBrowser();
			}
		});

		int aStyle = SWT.LEFT;
		
		// Mac text fields get a border
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			aStyle |= SWT.BORDER;
		
		myTextField = new Text(myEditor, aStyle);
		myTextField.setBackground(aColor);
		myTextField.setFont(inParent.getFont());
		// Installs GridCellEditor's Tab, Escape and Return traversal handling on the text field.
		setEditControl(myTextField);
		myTextField.addSelectionListener(new SelectionAdapter() {
			
			// A plain Enter in the single-line field arrives here, because keyReleaseOccured does
			// not pass it to the base handler.
			public void widgetDefaultSelected(SelectionEvent inEvent)
			{
				doDefaultSelection(inEvent);
			}
		});
		
		// when this control loses focus, its value should be stored back into the model,
		// unless the file dialog took the focus.
		myTextField.addFocusListener(new FocusAdapter() {
			
			public void focusLost(FocusEvent e)
			{
				if (! myDialogIsOpen)
					FileCellEditor.this.focusLost();
			}
		});

		myTextField.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e)
			{
				// Key presses are routed to keyReleaseOccured, so Enter and Ctrl+A are handled on
				// press rather than release.
				keyReleaseOccured(e);
				
				if (getControl() == null || getControl().isDisposed())
					return;
			}
		});
		
		aColor.dispose();
		return myEditor;
	}
	
	/**
	 * Supplies the model used to map a chosen file to a locator and to find the editor's project;
	 * needed before browsing.
	 */
	public void setPropertiesModel(IPropertiesModel inModel)
	{
		myPropertiesModel = inModel;
	}
	
	protected Object doGetValue()
	{
		return myTextField.getText();
	}
	
	/**
	 * The base switches the view's actions first; selecting all lets typing replace the old path.
	 */
	protected void doSetFocus()
	{
		super.doSetFocus();
		myTextField.selectAll();
		myTextField.setFocus();
	}
	
	/**
	 * Shows the value's toString(); a null value throws NullPointerException.
	 */
	protected void doSetValue(Object inValue)
	{
		myTextField.setText(inValue.toString());
	}
	
	public LayoutData getLayoutData() 
	{
	    LayoutData result = new LayoutData();
	    // Lets the grid shrink this editor down to one pixel wide.
	    result.minimumWidth = 1;
	    return result;
	}
	
	/***************************************************
	 * Implementation
	 **************************************************/
	protected void keyReleaseOccured(KeyEvent inEvent)
	{
		// Only Enter is filtered here. A plain Enter in a single-line field returns without
		// calling super, which leaves it to widgetDefaultSelected. Keypad Enter on Mac and
		// Ctrl+Enter in a multi-line field go to the base handler, which applies the value.
		if (inEvent.character == '\r')
		{
			if(myTextField != null && !myTextField.isDisposed() && (myTextField.getStyle() & SWT.MULTI) != 0) 
			{
				// In a multi-line text field only Ctrl+Enter finishes editing
				if ((inEvent.stateMask & SWT.CTRL) != 0)
					super.keyReleaseOccured(inEvent);
			}
			else if (Platform.getOS().equals(Platform.OS_MACOSX) && inEvent.keyCode == SWT.KEYPAD_CR)
			{
				// On Mac, enter on the number pad finishes editing
				super.keyReleaseOccured(inEvent);
			}
			return;
		}
		// Ctrl+A selects all
		if (inEvent.character == 1 && (! myTextField.isDisposed()))
			myTextField.selectAll();
		// Other keys reach the base handler, which cancels the edit on Escape.
		super.keyReleaseOccured(inEvent);
	}
	
	private void doDefaultSelection(SelectionEvent inEvent)
	{
		// Commits the text to the grid, then closes the editor.
		fireApplyEditorValue();
		deactivate();
	}
	
	private void useFileBrowser()
	{
		String aFileString = myTextField.getText();
		FileDialog aDialog = new FileDialog(myBrowseLabel.getShell());

		// A current value seeds the dialog's file name. With no value, the dialog starts in the
		// project folder of the file open in the MXML editor, when that editor's input is a
		// workspace file.
		if(aFileString != null && aFileString.length() != 0)
		{
			aDialog.setFileName(aFileString);
		}
		else 
		{
			MXMLEditor anEditor = myPropertiesModel.getMXMLEditor();
			IEditorInput anInput = anEditor.getEditorInput();

			if (anInput instanceof FileEditorInput) 
			{
				FileEditorInput fileInput = (FileEditorInput) anInput;
				IFile file = fileInput.getFile();
				IProject project = file.getProject();
				aDialog.setFilterPath(project.getLocation().toOSString());
			}
		}

		// open() blocks until the dialog closes; the flag spans that call so focusLost is ignored
		// meanwhile.
		myDialogIsOpen = true;
		String aResult = aDialog.open();
		myDialogIsOpen = false;
		
		// Null means the dialog was cancelled, and the cell keeps its text.
		if(aResult != null)
		{
			if(!myCreateEmbedded)
			{
				aResult = myPropertiesModel.getCanonicalFileLocator(aResult);
				setValue(aResult);
			}
			else
			{
				// code model access is guarded by its lock object
				synchronized (CMFactory.getLockObject()) {
					// The path is resolved against the active code model project and the active
					// file's path, then wrapped, so a resolved locator x becomes @Embed('x').
					aResult = PathUtility.getCanonicalFileLocator(aResult, EditorUtility.getActiveCodeModelProject(false).getSpecification(), EditorUtility.getActiveFilePath());
					setValue("@Embed('" + aResult + "')");
				}
			}
			
			// setValue alone notifies no listener, so this commits the browsed value to the model
			// at once.
			fireApplyEditorValue();
		}
	}

	public void setCreateEmbedded(boolean inRelative)
	{
		myCreateEmbedded = inRelative;
	}
}
