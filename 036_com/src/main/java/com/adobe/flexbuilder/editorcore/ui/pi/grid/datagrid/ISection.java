package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface for each of the sections (standard view, style view ...)
 */
public interface ISection 
{
	/**
	 * Adds a column node to the section's view.
	 */
	public void addColumn(DataGridColumnConfigTreeNode column);
	
	/**Used for setting meaningful name, based on the selected column*/
	public void setSelection(Object idValue);
	
	/** any clean up that needs to be done before the save */
	public void beforeSave();

	/** any cleanup should be done when Cancel is pressed */
	public void beforeCancel();
	
	/** creates the MXML page for the section. All Eclipse 
	 * UI widgets to be added to parent.
	 * @param parent 
	 * 			The SWT composite to which any widgets are to be 
	 * 			added 
	 *  @return The control to be placed in the page 
	 * */
	public Composite createPage(Composite parent);
	
	/**
	 * Initializes the Section
	 * @param sectionData Common Data for the Sections inside the Dialog Box
	 */
	public void initialise(SectionData sectionData);
	
	/**
	 * Used for disposing resources in case the Dialog is Cancelled.
	 */
	public void dispose();
	/**
	 * Used for setting this flag to true id the DataGrid Type is Spark
	 * 
	 */
	public void setIsSpark(boolean isSpark);
}
