package com.adobe.flexbuilder.mxml.editor.views;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * UI for defining custom sizes for the Design View.
 */
public class DesignViewCustomSizeDialog extends Dialog
implements KeyListener
{
	/**
	 * List of application resolutions
	 */
	List fSizeList;
	
	Button fRemoveDimensions;
	Label fWidthLabel;
	Label fHeightLabel;
	
	Text fWidth;
	Text fHeight;
	
	/** The app sizes preference string. */
	String fSizes = "";
	
	/**
	 * Index of the selected entry, or -1 for none; also the index selected when the list is first
	 * filled.
	 */
	public int lastIdx = 0;
	
	/**
	 * Constructor.
	 * @param parent
	 */
	public DesignViewCustomSizeDialog(Shell parent, String sizesType, int idx) 
	{
		super(parent);
		fSizes = sizesType;
		lastIdx = idx;
	}

	/**
	 * Create the dialog.
	 */
	protected Control createDialogArea(Composite parent) 
	{
		Composite fContainer = (Composite) super.createDialogArea(parent);
		
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10; 
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;
		fContainer.setLayout(mainLayout);		
		
		Composite contentLayout = new Composite(fContainer, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginHeight = 10; 
		gridLayout_1.marginWidth = 10;
		// Five columns: the list spans four and the Remove button takes the fifth; the width and
		// height rows follow in the same grid.
		gridLayout_1.numColumns = 5;
		contentLayout.setLayout(gridLayout_1);		
		GridData gridData = new GridData(SWT.CENTER);
		contentLayout.setLayoutData(gridData);
		
		createSizeList(contentLayout);
						
		// Dimension activity
		createRemoveBtn(contentLayout);
		
		// Width
		createWidthControl(contentLayout);
		
		// Restrict the input to digits.
		fWidth.addKeyListener(this);

		// Height
		createHeightControl(contentLayout);
		
		// Now that the height attribute is created, populate the list.
		populateSizeList();
		fHeight.addKeyListener(this);
		
		return fContainer;
	}

	private void createHeightControl(Composite contentLayout) 
	{
		fHeightLabel = new Label(contentLayout, SWT.NONE);
		fHeightLabel.setText(Messages.getString("DesignViewCustomSizeDialog.height"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false); 
		fHeightLabel.setLayoutData(gridData);
		
		fHeight = new Text(contentLayout, SWT.BORDER);
		GridData heightData = getTextGridData();
		fHeight.setLayoutData(heightData);
		
		addTextFocusListener(fHeight);
	}

	private void createWidthControl(Composite contentLayout) 
	{
		fWidthLabel = new Label(contentLayout, SWT.NONE);
		fWidthLabel.setText(Messages.getString("DesignViewCustomSizeDialog.width"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false); 
		fWidthLabel.setLayoutData(gridData);
		
		fWidth = new Text(contentLayout, SWT.BORDER);
		
		GridData widthData = getTextGridData();		
		fWidth.setLayoutData(widthData);
		
		addTextFocusListener(fWidth);
	}

	private GridData getTextGridData()
	{
		GridData heightData = new GridData();
		heightData.grabExcessHorizontalSpace = true;
		heightData.grabExcessVerticalSpace = true;
		heightData.horizontalSpan = 1;
		heightData.horizontalAlignment = SWT.BEGINNING;
		
		// Narrow hint sized for the four-digit limit kept by keyPressed().
		heightData.widthHint = 25;
		
		return heightData;
	}
	
	/**
	 * Listen for text focus gain: 1. Remove selection from Listbox.
	 * 				  			   2. Disable removal of custom size.
	 * @param control
	 */
	private void addTextFocusListener(Text control)
	{
		control.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e) 
			{
				// Clearing the selection while typing makes clear that the fields now describe a
				// new size, not an existing entry.
				fSizeList.setSelection(-1);
				fRemoveDimensions.setEnabled(false);
			}
		});
	}
	
	/**
	 * Creates the button that removes the selected size from the list.
	 * @param contentLayout
	 */
	private void createRemoveBtn(Composite contentLayout) 
	{
		fRemoveDimensions = new Button(contentLayout, SWT.NONE);
		fRemoveDimensions.setText(Messages.getString("DesignViewCustomSizeDialog.Remove"));
		
		GridData removeGrid = new GridData(SWT.CENTER, SWT.TOP, true, false);
		fRemoveDimensions.setLayoutData(removeGrid);
		
		fRemoveDimensions.setEnabled(false);
		
		fRemoveDimensions.addSelectionListener(
			new SelectionListener() 
			{
				public void widgetSelected(SelectionEvent event)
				{	
					// Get the current selection in the list. This is our new reference for our default idx.
					int selIdx = fSizeList.getSelectionIndex();
					
					// Remove is enabled only after something is selected, so selIdx is an index in
					// the list here.
					fSizeList.remove(selIdx);
					
					// Are there more entries in the list? If so, then select the previous entry.
					if (fSizeList.getItemCount() > 0)
					{
						// Selects the entry before the removed one, or the new first entry;
						// removing index 3 of 5 selects index 2.
						lastIdx = selIdx == 0 ? 0 : selIdx - 1;
						fSizeList.select(lastIdx);
						syncDimensions(lastIdx);
					}
					else
					{
						fWidth.setText("");
						fHeight.setText("");
					}
					
					// Enable the remove only if we have entries in the list.
					fRemoveDimensions.setEnabled(fSizeList.getItemCount() > 0);
				}
				
				public void widgetDefaultSelected(SelectionEvent event) 
				{
				}
			}		
		);
	}		
	
	private void populateSizeList()
	{
		String str = MXMLPlugin.getDefault().getPluginPreferences().getString(fSizes);
		
		// Split each resolution by semi-colon and add them to our list.
		String[] sizes = str.split(";");
		if(str.equals("") == false)
		{
			for (int cnt = 0; cnt < sizes.length; cnt++) 
			{
				fSizeList.add(sizes[cnt]);
			}
		
			// lastIdx comes from the caller and is not checked against the number of entries
			// loaded.
			fSizeList.select(lastIdx);
			
			// Pull out our last resolution and sync it.
			if(lastIdx > -1) syncDimensions(lastIdx);
		}
	}
	
	private void createSizeList(Composite contentLayout)
	{		
		// The list is created with SWT.MULTI, but only getSelectionIndex() is read, which returns
		// the first selected index.
		fSizeList = new List(contentLayout, SWT.CENTER | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);

		GridData listData = new GridData();
		listData.grabExcessHorizontalSpace = true;
		listData.grabExcessVerticalSpace = true;
		listData.horizontalSpan = 4;
		listData.horizontalAlignment = SWT.FILL;
		listData.heightHint = 77;
		fSizeList.setLayoutData(listData);
		
		fSizeList.addSelectionListener(
			new SelectionListener() 
			{
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent event)
				{						
					// Get the current selection in the list. This is our new reference for our default idx.
					lastIdx = ((List) event.widget).getSelectionIndex();
					
					// Allow removing this table entry, if one is selected.
					fRemoveDimensions.setEnabled(lastIdx > -1);
					
					// Fill in the width and height info into their respective boxes.
					if (lastIdx > -1)
						syncDimensions(lastIdx);
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent event)
				{
					// Included to force an update when the user double clicks on an entry.
					widgetSelected(event);
				}
			}		
		);
	}
	
	/**
	 * Write out each app entry from the table to the preferences string.
	 */
	private void writeAppSizeTable()
	{
		String appSizesStr = "";
		
		String[] strs = fSizeList.getItems();
		
		for (int cnt=0; cnt < strs.length; cnt++) 
		{
			// Write out the app resolutions.
			appSizesStr = appSizesStr + fSizeList.getItem(cnt);
			
			if(cnt < (strs.length - 1) )
			{
				// Add the delimiter
				appSizesStr += ";";					
			}
		}

		// Update string.
		MXMLPlugin.getDefault().getPluginPreferences().setValue(fSizes, appSizesStr);		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		createButton(parent, IDialogConstants.OK_ID,IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell( Shell newShell ) 
	{
		super.configureShell(newShell); 
		newShell.setText(Messages.getString("DesignViewCustomSizeDialog.Title"));
	}
	
	/**
	 * This handler limits the width and height fields to 4 characters and allows only digits.
	 */
	public void keyPressed(KeyEvent event) 
	{	
		if(event.widget instanceof Text)
		{
			Text tf = (Text)event.widget;
			
			if(tf.isDisposed())
			{
				return;
			}
			
			// From listener response, only ISOControls are not displayable, or identified as part of the Unicode value.
			if( (tf.getText().length() > 3)	&& 
				(Character.isISOControl(event.character) == false) && 
					tf.getSelectionCount() == 0 )
			{
				// ALL ISOControls pass in the respective fields.
				event.doit = false;
			}
			else if (!Character.isDigit(event.character) && !Character.isISOControl(event.character))
			{
				event.doit = false;
			}
		}
	}	

	/**
	 * Not supported.
	 */
	public void keyReleased(KeyEvent e) {
	}
	
	/**
	 * When a value is entered from the UI in the width and height fields, this handler makes sure that it is
	 * valid input to be displayed on screen finally. This handler is called when the OK button is clicked.
	 *
	 */
	
	private boolean addItem()
	{
		boolean retVal = true;
		String str = MXMLPlugin.getDefault().getPluginPreferences().getString(fSizes);

		// Make sure that both the width && height fields are non-zero in length before adding it to
		// the table.
		if (!fWidth.getText().equals("") && !fHeight.getText().equals(""))
		{ 
			// Verify that the dimension has a minimum size of 1 and a max of 2999 pixels.
			if(validateWidthHeight())
			{
				String newDims = fWidth.getText() + " x ";  
				newDims += fHeight.getText();
				
				// str is built here but never read after this point; the list is what gets written
				// out.
				str += ";" + newDims;
								
				// A new entry is appended at the end, so its index is the count before adding.
				lastIdx = fSizeList.getItemCount();
				
				// Do not insert, just select the field if it's already added.
				int foundIdx = -1;				
				for (int cnt = 0; cnt < fSizeList.getItemCount(); cnt++) 
				{
					// Duplicates match by exact text, so "800 x 600" typed again selects the
					// existing row.
					if(fSizeList.getItem(cnt).equals(newDims))
					{
						foundIdx = cnt;
						break;
					}
				}
				
				if (foundIdx != -1)
				{
					lastIdx = foundIdx;
				}
				else 
				{
					fSizeList.add(newDims);
				}
				
				fSizeList.select(lastIdx);
				
				// Clear the fields before adding a new custom dimension.
				fWidth.setText("");
				fHeight.setText("");
				
				// The remove function should be enabled.
				fRemoveDimensions.setEnabled(true);
			}
			else 
			{	
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Perform boundary test to make sure that the width and height requested is a valid
	 * dimension to display on screen.  
	 * @return boolean indicating that the width and height dimensions are OK.
	 */
	private boolean validateWidthHeight()
	{
		boolean bValid = true;
		
		// Pasted text can bypass keyPressed(); a field that does not parse is treated as too
		// large and cleared.
		int width = parseDimension(fWidth);
		int height = parseDimension(fHeight);
		
		// Accepted range is 1 to 2999 per side; a too-large value is cleared and gets focus.
		if ( (width > 2999) || (height > 2999) )
		{
			// Dimensions must not exceed 2999.
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.getString("DesignViewCustomSizeDialog.2"),
					Messages.getString("DesignViewCustomSizeDialog.3"));					
			// If both sides are too large, width gets focus last because its check runs second.
			bValid = false;																					

			// Select the box that is outside the range. We'll let the user correct their mistake.
			if (height > 2999)
			{
				// Set the cursor in the text editor so they can correct it. This comes after the open dialog call.
				fHeight.setText("");
				fHeight.setFocus();
			}
			
			if (width > 2999)
			{
				// Set the cursor in the text editor so they can correct it. This comes after the open dialog call.
				fWidth.setText("");
				fWidth.setFocus();	
			}															
		}
		else if ((width < 1) || (height < 1))
		{
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.getString("DesignViewCustomSizeDialog.2"),
					Messages.getString("DesignViewCustomSizeDialog.4"));					

			if (height < 1)
			{
				// Set the cursor in the text editor so they can correct it. This comes after the open dialog call.
				fHeight.setText("1");
				fHeight.setFocus();
			}
			
			if (width < 1)
			{
				// Set the cursor in the text editor so they can correct it. This comes after the open dialog call.
				fWidth.setText("1");
				fWidth.setFocus();	
			}															
			bValid = false;				
		}		
		
		return bValid;
	}
	
	/**
	 * Adds the entered size if it is valid and saves the list before closing.
	 */
	protected void okPressed() 
	{
		// An invalid size keeps the dialog open and leaves the preference unchanged.
		if (addItem())
		{
			// Make sure we write it out before quitting.
			writeAppSizeTable();	
			super.okPressed();
		}
	}	
	
	private int parseDimension(Text field)
	{
		try
		{
			return Integer.parseInt(field.getText());
		}
		catch (NumberFormatException e)
		{
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * This method takes a dimension from a specific row in the listbox 
	 * selected and populates the width and height statically positioned fields.
	 * 
	 * @param lastIdx the index of the list entry in "W x H" form
	 */
	private void syncDimensions(int lastIdx) 
	{
		// Splits on "x", so "1024 x 768" gives "1024 " and " 768", trimmed to the two numbers.
		String[] resolution = fSizeList.getItem(lastIdx).split("x");
		fWidth.setText(resolution[0].trim());
		fHeight.setText(resolution[1].trim());
		
		fRemoveDimensions.setEnabled(true);
	}
}
