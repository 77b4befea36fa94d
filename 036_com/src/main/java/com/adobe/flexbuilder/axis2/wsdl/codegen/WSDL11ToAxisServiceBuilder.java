package com.adobe.flexbuilder.axis2.wsdl.codegen;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

/**
 * Builds the Axis service of one service and port of a WSDL 1.1 definition, for ActionScript code
 * generation.
 */
public class WSDL11ToAxisServiceBuilder extends org.apache.axis2.description.WSDL11ToAxisServiceBuilder
{
	/**
	 * The definition, service and port are passed to the Axis builder unchanged.
	 */
	public WSDL11ToAxisServiceBuilder(Definition def, QName serviceName, String portName)
	{
		super(def, serviceName, portName);
	}
}
