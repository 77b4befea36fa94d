/*
 * Checked exception thrown by IDataModelResolver.resolve, carrying a detail message or a wrapped
 * cause.
 */
package com.adobe.flexbuilder.DCDService.datamodel.resolve;

public class DataModelResolveException extends Exception
{
	static final long serialVersionUID = 1L;

    public DataModelResolveException(String detail)
	{
		super(detail);
	}
    
    public DataModelResolveException(Exception e)
	{
		super(e);
	}
}
