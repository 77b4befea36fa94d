package com.adobe.flexide.mxml.core.ui.preferences;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Bridges a PropertiesList to a TableViewer, applying list changes to the table incrementally
 * instead of rebuilding it.
 */
class OrderContentProvider implements IStructuredContentProvider, IPropertyListChangeListerner
{
	private TableViewer tableViewer = null;
	private PropertiesList propertiesList = null;
	
	public OrderContentProvider(TableViewer tableViewer)
	{
		this.tableViewer = tableViewer;
	}
	
	/**
	 *  @param inputElement is the top level PropertiesList used in the contentProvider
	 *         which consists of a set of elements.
	 *         The getElements should return the set of top level elements which is
	 *         an empty array if the PropertiesList is empty.
	 */
	public Object[] getElements(Object inputElement)
	{
		// Remembers the latest input; a null input yields null rather than an empty array.
		propertiesList = (PropertiesList)inputElement;
		
		if (propertiesList != null)
		{
			return propertiesList.getProperties();
		}

		return null;
	}

	public void dispose() {
	}

	/**
	 * Notifies this content provider that the given PropertiesList has been replaced
	 * with a different PropertiesList of elements. Registers this provider as a change
	 * listener on the new list and removes it from the old one.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// Listener registration follows the viewer input, so only the current list notifies this
		// provider.
		if (newInput != null)
		{
			((PropertiesList)newInput).addChangeListener(this);
		}

		if (oldInput != null) 
		{
			((PropertiesList)oldInput).removeChangeListener(this);
		}
	}
	/**
	 * add a new property to the tableViewer
	 */
	public void addProperty(String property) 
	{
		// Selecting and revealing the new row lets the user see where it landed.
		tableViewer.add(property);
		tableViewer.setSelection(new StructuredSelection(property));
		tableViewer.refresh(property);
		tableViewer.reveal(property);
	}
	/**
	 * remove the property from the table viewer by refreshing it
	 * @param property the removed property
	 */
	public void removeProperty(String property)
	{
		// A full refresh is used because only the removed value is known, not its row.
		tableViewer.refresh();
	}
	/**
	 * update the table element at the given position depending on the user's input in the TextCellEditor
	 */
	public void updateProperty(String property, int elementPosition)
	{
		// Replaces the row in place at the index the list used, keeping table and list positions
		// aligned.
		tableViewer.replace(property, elementPosition);
		tableViewer.setSelection(new StructuredSelection(property));
	}
}
