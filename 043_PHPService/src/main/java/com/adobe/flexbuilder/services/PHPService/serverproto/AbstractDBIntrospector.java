package com.adobe.flexbuilder.services.PHPService.serverproto;

/**
 * This class is used to invoke introspection related operations on the server.
 * For example, getting a list of the tables in a particular database.
 */
public abstract class AbstractDBIntrospector extends AbstractAMFOperation implements IServerBasedDBIntrospector{

	protected AbstractDBIntrospector(String urlText) {
		super(urlText);
	}
	
	/**
	 * Overridden only to pass the call straight through to the base invoke.
	 */
	@Override
	public Object invoke(String operationName, String source, String destination, String base64credentials,  Object[] args) {
		return super.invoke(operationName, source, destination, base64credentials, args);
	}
}
