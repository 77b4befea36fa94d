/* Stand-in for the WTP WSDL validator (not served on Maven Central): reads the WSDL with wsdl4j and
 * reports unreadable documents and references to undefined bindings, port types and messages. */
package org.eclipse.wst.wsdl.validation.internal;

public interface IValidationReport
{
	String getFileURI();

	IValidationMessage[] getValidationMessages();

	boolean hasErrors();
}
