package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Cell modifier for the operations table viewer
 */
public class OperationsCellModifier implements
		ICellModifier
{
	/** the page that contains the table */
	HTTPServicePage page;
	/** the cell editors for this table. There is one for each cell */
	CellEditor[] editors;
	/** the On Content combo box currently in use */
	ComboBoxCellEditor myContentEditor;
	/** used to indicate the current index */
	int myElementIndex = -1;

	/**
	 * Construct the cell modifier for the operations table.
	 * 
	 * @param aPage
	 *            the page that contains the table
	 */
	public OperationsCellModifier(HTTPServicePage aPage)
	{
		// and save that information
		page = aPage;
		// Now create the editors
		// There is one editor for each cell in a row
		// (or column). The operation name (column 0) is a
		// free-formed text string. The method and content 
		// type (columns 1 and 2) are presented as combo 
		// boxes. The remaining column gets a simple text input field
		editors = new CellEditor[4];
		// Set up the content types combo box
		myContentEditor = new ComboBoxCellEditor(
				page.opTable, page.contentTypes,
				SWT.READ_ONLY);
		// set up the operation name cell editor
		TextCellEditor textEditor = new TextCellEditor(page.opTable);
		((Text) textEditor.getControl()).setTextLimit(60);
		// The editor order must match the column order: name, method, content type, URL.
		editors[0] = textEditor;
		// set up the method combo box
		editors[1] = new ComboBoxCellEditor(page.opTable,
				page.methodTypes, SWT.READ_ONLY);
		// make the selection of the method affect the presence of the
		// "On Content" combo box
		editors[2] = myContentEditor; // set up the "On Content" combo
										// box

		// set up the url cell editor
		TextCellEditor relativeUrlTextEditor = new TextCellEditor(page.opTable);
		editors[3] = relativeUrlTextEditor;
		((Text) relativeUrlTextEditor.getControl())
				.addModifyListener(new ModifyListener()
				{

					@Override
					public void modifyText(ModifyEvent e)
					{
						// The check runs only while this editor is active, so setting the value
						// programmatically does not mark the page incomplete.
						if (relativeUrlTextEditor.isActivated())
						{
							String textUrl = (String) relativeUrlTextEditor
									.getValue();
							if (StringUtils.isEmpty(textUrl))
							{
								page.setPageComplete(false);
							}
						}
					}
				});

		((Text) relativeUrlTextEditor.getControl())
				.addTraverseListener(new TraverseListener()
				{

					@Override
					public void keyTraversed(TraverseEvent e)
					{
						switch (e.detail)
						{
							case SWT.TRAVERSE_TAB_PREVIOUS:
							{
								int itemIndex = page.opTableViewer.getTable()
										.getSelectionIndex();
								Object dataItem = page.opTableViewer.getElementAt(itemIndex);
								HTTPServiceOperation operationRow = (HTTPServiceOperation)dataItem; 
								// Shift-Tab from the URL column goes back to the method column
								// when there is no content type. Either way the default traversal
								// is cancelled.
								if (StringUtils.isEmpty(operationRow.getContent()))
								{
									page.opTableViewer.editElement(operationRow,
											1);
								}
								e.doit = false;
								break;
						}
							default:
								break;
						}
					}
				});

		
		((CCombo) editors[1].getControl())
				.addTraverseListener(new TraverseListener()
				{

					@Override
					public void keyTraversed(TraverseEvent e)
					{
						switch (e.detail)
						{
							case SWT.TRAVERSE_TAB_NEXT:
							{

								// The first method entry skips the content column and Tab goes
								// straight to the URL column. Other entries cancel the traversal
								// and stay put.
								if (((CCombo) e.widget).getSelectionIndex() == 0)
								{
									int itemIndex = page.opTableViewer
											.getTable().getSelectionIndex();
									Object dataItem = page.opTableViewer.getElementAt(itemIndex);
									HTTPServiceOperation operationRow = (HTTPServiceOperation) dataItem; 
									page.opTableViewer.editElement(operationRow,
											3);
								}
								e.doit = false;
								break;
							}
							default:
								break;
						}
					}
				});
		page.opTableViewer.setCellEditors(editors);
	}

	/**
	 * Gets the value to be displayed that is a function of the underlying
	 * operation at the row (row) and column (property). The operation models
	 * are located in the HTTPServicePage and are manipulated there.
	 * 
	 * @param row
	 *            the operation at the row in the table
	 * @param property
	 *            the name of the column
	 */
	public Object getValue(Object row, String property)
	{
		// Initialize the index value.
		int column = -1;

		// Convert the property into a column.
		for (int i = 0; i < HTTPServicePage.opColumnProperties.length; i++)
		{
			if (HTTPServicePage.opColumnProperties[i].equals(property))
			{
				column = i;
				break;
			}
		}

		// get the current row object
		HTTPServiceOperation opModel = (HTTPServiceOperation) row;
		// and the return value
		Object returnValue = null;
		// Unknown properties keep column -1 and return null.
		switch (column)
		{

			case 0:
			{
				// return the name of the operation
				returnValue = opModel.getName();
				break;
			}

			case 1:
			{
				// return the index of the current method for the
				// combo box
				String inputType = opModel.getMethod();
				String[] orgNames = page.methodTypes;
				int iType;
				// iterate through all of the methods to find a match
				for (iType = orgNames.length - 1; inputType != null
						&& !inputType.equals(orgNames[iType]) && iType > 0; iType--)
					;
				returnValue = new Integer(iType);

				break;
			}
			case 2:
			{
				// return the index of the current content type for the
				// combo box
				String inputType = opModel.getContent();
				if (inputType != null)
				{
					String[] orgNames = page.contentTypes;
					int iType;
					// iterate through all of the content types to find a match
					for (iType = orgNames.length - 1; inputType != null
							&& !inputType.equals(orgNames[iType]) && iType > 0; iType--)
						;
					returnValue = new Integer(iType);
				}
				else
				{
					// A null content type shows the first entry, as an unmatched type does.
					returnValue = new Integer(0);
				}
				break;
			}
			case 3:
			{
				returnValue = opModel.getRelativeUrl();
				if (returnValue == null)
				{
					returnValue = ""; //$NON-NLS-1$
				}
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Modify the operation with a new value
	 * 
	 * @param element
	 *            the operation element to change
	 * @param property
	 *            the property (column) that should be changed
	 * @param value
	 *            the new value for that property
	 */
	public void modify(Object element, String property, Object value)
	{
		// Convert the property into a column index
		int column = -1;
		for (int i = 0; i < HTTPServicePage.opColumnProperties.length; i++)
		{
			if (HTTPServicePage.opColumnProperties[i].equals(property))
			{
				column = i;
				break;
			}
		}

		// Get the TableItem
		TableItem tableItem = (TableItem) element;
		// Get the HTTP Operation model
		HTTPServiceOperation opModel = (HTTPServiceOperation) tableItem.getData();

		switch (column)
		{
			// column 0 is the name of the operation
			case 0:
			{
				opModel.setName(value.toString());
				break;
			}
			// column 1 is the method
			case 1:
			{
				String valueString = page.methodTypes[((Integer) value)
						.intValue()].trim();
				
				// Changing the method from its original value clears the analysed flag.
				if(opModel.oldMethod != null && !opModel.oldMethod.equals(valueString)) {
					opModel.setIsAnalyzed(false);
				}				
				if (!valueString.equalsIgnoreCase(opModel.getMethod()))
				{
					// The break inside the if and the one after it end the case the same way.
					opModel.setMethod(valueString);
					break;
				}
			
				break;
			}
			// column 2 is the "On Content" string
			case 2:
			{
				// get the specified content type
				// trim both ends of the string
				String valueString = page.contentTypes[((Integer) value)
						.intValue()].trim();
				// and set the content type in the operation
				opModel.setContent(valueString);
				break;
			}
			case 3:
			{
				String valueString = value.toString();
				try
				{
					// The URL is percent-decoded before comparing. For example "a%20b" becomes "a
					// b", and "+" becomes a space.
					valueString = URLDecoder.decode(valueString, "UTF-8"); //$NON-NLS-1$
				}
				catch (UnsupportedEncodingException e)
				{

				}

				// The original URL is compared with the trimmed value, but the untrimmed value is
				// what gets stored.
				if(opModel.oldRelativeUrl != null && !opModel.oldRelativeUrl.equals(valueString.trim()))
				{
					opModel.setIsAnalyzed(false);
				}
				if(!valueString.equals(opModel.getRelativeUrl()))
				{ 
					// Backslashes become forward slashes, so "x\y" is stored as "x/y".
					valueString = valueString.replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
					// and set the received mapping in the operation
					opModel.setRelativeUrl(valueString);
				}

				break;
			}
		}
		// update the modified object in the viewer
		page.opTableViewer.update(opModel, null);
	}

	/**
	 * Can the elemnent be modified. The "On Content" editor is removed
	 * for GET operations.
	 * 
	 * @param anElement
	 *            the operation element to change
	 * @param aProperty
	 *            the property (column) that should be checked
	 * @return always true
	 */
	public boolean canModify(Object anElement, String aProperty)
	{

		HTTPServiceOperation operation = (HTTPServiceOperation) anElement;
		// The content editor is removed for GET rows. This throws if the method is null.
		if (operation.getMethod().equals("GET")) //$NON-NLS-1$
		{
			this.editors[2] = null;
		}
		else
		{
			this.editors[2] = myContentEditor;
		}

		// The editors must be set again on the viewer each time, because the change to the array
		// only applies then.
		page.opTableViewer.setCellEditors(editors);
		// First, find the column being changed
		for (int i = 0; i < HTTPServicePage.opColumnProperties.length; i++)
		{
			String prop = HTTPServicePage.opColumnProperties[i];
			if (aProperty.equals(prop))
			{
				myElementIndex = i;
				break;
			}
		}
		// Every column is editable. The recorded index only tracks the last property checked.
		return true;
	}
}
