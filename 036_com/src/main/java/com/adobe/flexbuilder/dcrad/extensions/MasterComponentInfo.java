/*
 * Holds what a detail form needs to know about a master component. The component instance is fixed
 * at construction. The names of its change event and selected-item property, and the operation
 * feeding its data provider, are settable and stay null until set.
 */
package com.adobe.flexbuilder.dcrad.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

public class MasterComponentInfo
{
	private IComponentInstance fComponentInstance;

	private String fChangeEventName;
	private String fSelectedItemPropertyName;
	/**
	 * FormGenerationOptions uses this operation to build the master-control property map, unless
	 * its change-event option replaces it with the selected operation.
	 */
	private IFlexServiceOperation dataProviderOperation;
	
	public MasterComponentInfo(IComponentInstance comp)
	{
		this.fComponentInstance = comp;
	}
	
	public IComponentInstance getComponentInstance()
	{
		return this.fComponentInstance;
	}
	
	public String getChangeEventName()
	{
		return fChangeEventName;
	}
	
	public void setChangeEventName(String changeEventName)
	{
		fChangeEventName = changeEventName;
	}
	
	public String getSelectedItemPropertyName()
	{
		return fSelectedItemPropertyName;
	}
	
	public void setSelectedItemPropertyName(String selectedItemPropertyName)
	{
		fSelectedItemPropertyName = selectedItemPropertyName;
	}
	
	public void setDataProviderOperation(IFlexServiceOperation dataProviderOperation) {
		this.dataProviderOperation = dataProviderOperation;
	}
	
	public IFlexServiceOperation getDataProviderOperation() {
		return dataProviderOperation;
	}
}
