package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * Model for HTTP POST operations whose input is a raw XML body rather than form fields.
 */
public interface ITestuiModelHTTPPostXml extends ITestuiModelHTTPPost { 
	
	/**
	 * Returns a string containing the XML input sent to service
	 * 
	 * @return the XML sent to service as input
	 */
	public String getXmlInput();	
	public void setXmlInput(String xmlInput);
}
