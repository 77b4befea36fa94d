/*
 * Declares a named element with a label, a location path and a string value, which can be checked
 * and edited, each returning a status.
 */
package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public interface IExternalVariableElement
{
	public String getName();
	
	public void setName(String value);
	
	public String getLabel();
	
	public void setLabel(String value);

	public IPath getLocation();
	
	public void setLocation(IPath value);
	
	public String getValue();
	
	public void setValue(String value);
	
	public IStatus isValid();
	
	public IStatus edit();
}
