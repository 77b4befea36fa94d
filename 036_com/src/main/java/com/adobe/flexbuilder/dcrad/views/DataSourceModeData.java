/*
 * Holds the data source choices for a mode: the service, a complex entity, the selected operation
 * and whether an operation rather than an entity was chosen.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.mxml.editor.modes.DataSourceModeDataBase;

import java.util.HashMap;

public class DataSourceModeData extends DataSourceModeDataBase 
{
	public boolean isOperation;
	public IFlexService service;
	public IComplexType entity;
	public IFlexServiceOperation selectedOperation;
	HashMap<String, String> propertyMap;
	

	public DataSourceModeData()
	{
		this.isOperation=false;
	}

}
