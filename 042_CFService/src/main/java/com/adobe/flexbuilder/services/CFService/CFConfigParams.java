package com.adobe.flexbuilder.services.CFService;

/**
 * Provides a list of constants to identify the ColdFusion service attributes. 
 */
public enum CFConfigParams {
	/**
	 * Absolute location of the CFC file.
	 */
	CFC_LOCATION("CFC_LOCATION"),			  				  //$NON-NLS-1$

	/**
	 * Location of the CFC relative to the server web root, e.g. "services/EmployeeService.cfc".
	 */
	CFC_RELATIVE_LOCATION("CFC_RELATIVE_LOCATION"),			  //$NON-NLS-1$

	/**
	 * Name of the component (the CFC file name without extension).
	 */
	CFC_CLASS_NAME("CFC_CLASS_NAME"),						  //$NON-NLS-1$

	/**
	 * Root URL of the ColdFusion server.
	 */
	COLDFUSION_SERVER_ROOT_URL("COLDFUSION_SERVER_ROOT_URL"), //$NON-NLS-1$

	/**
	 * Context root of the ColdFusion server.
	 */
	COLDFUSION_SERVER_CONTEXT_ROOT("COLDFUSION_SERVER_CONTEXT_ROOT"), //$NON-NLS-1$

	/**
	 * Lowest access level of the CFC functions taken as operations.
	 */
	COLDFUSION_METHOD_ACCESS_LEVEL("COLDFUSION_METHOD_ACCESS_LEVEL"); //$NON-NLS-1$
	
	/**
	 * Each attribute name is spelled the same as its constant. Renaming a constant does not change
	 * its attribute name.
	 */
	private String _attributeName;
	
	private CFConfigParams(String attributeName) {
		_attributeName = attributeName;
	}
	
	public String attributeName() {
		return _attributeName;
	}
	
}
