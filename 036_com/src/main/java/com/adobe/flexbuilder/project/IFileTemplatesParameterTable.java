package com.adobe.flexbuilder.project;

/**
 * Maintains all the file parameters in one place to be used between the main page
 * and the file page while creating the file from file templates.
 * 
 *
 */
public interface IFileTemplatesParameterTable
{
	/**
	 * Attribute name for template file creation parameter: <i>File name</i>.
	 */
	public static final String FILE_NAME = "com.adobe.flexbuilder.project.filetemplates.parameters.file_name";
	
	/**
	 * Attribute name for template file creation parameter: <i>Package name</i>.
	 */
	public static final String PACKAGE_NAME = "com.adobe.flexbuilder.project.filetemplates.parameters.package_name";
	
	/**
	 * Getter for parameter value.
	 * 
	 * @param attributeName Name of the parameter attribute for which value is desired.
	 */
	public Object getAttributeValue(String attributeName);
	
	/**
	 *	Setter for parameter value.
	 *  
	 * @param attributeName Name of the parameter attribute which value needs to be set.
	 * @param value Value to be set for the parameter attribute.
	 */
	public void setAttributeValue(String attributeName, Object value);
}
