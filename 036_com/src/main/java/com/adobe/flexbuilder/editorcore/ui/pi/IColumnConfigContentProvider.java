package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.List;

/**
 * Interface for getting a list of values for a given component instance
 * based on a specific column (property) name.  
 * 
 * Use a custom class to implement this interface in order to provide
 * a list of items.
 * 
 * The content provider API defines two methods:
 * isPagingEnabled() is used to determine if paging is enabled for a particular data provider
 * getColumnValues is used to get a list of values for a particular data provider and column name
 * 
 * Clients should register the content provider using 
 * ColumnConfigContentManager.register(new MyContentProvider()) and should
 * deregister when the plugin is deactivated using 
 * ColumnConfigContentManager.deregister(myContentProvider).
 *
 */
public interface IColumnConfigContentProvider 
{
    /**	
     * Returns <code>true</code> if paging is enabled for the specified
     * list-based component.
     * 
     * @param instance The specified list-based component instance
     * @param columnDataField The column data field.
     * @return <code>true</code> if paging is supported by the associated
     * data provider.
     */
    public boolean isPagingEnabled(IComponentInstance instance, String columnDataField);
	
    /**
     * Returns a list of values for a given component instance, based on the
     * column (property) name
     * 
     * @param instance The specified list-based component instance
     * @param columnDataField The column data field.
     */	
	public List<String> getColumnValues(IComponentInstance instance, String columnDataField);
}
