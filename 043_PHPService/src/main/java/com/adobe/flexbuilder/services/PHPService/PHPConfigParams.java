package com.adobe.flexbuilder.services.PHPService;

/**
 * Provides a list of constants to identify the PHP service attributes. 
 */
public enum PHPConfigParams {
	/**
	 *	PHP_LOCATION identifies the original PHP file that was used to create the PHP service.
	 *  The attribute value is a String. For example, "C:\IN\passthru.php".
	 */
	PHP_LOCATION("PHP_LOCATION"),
	
	/**
	 * PHP_RELATIVE_LOCATION identifies the location of the PHP file that is relative to the folder 
	 * of the Flex project. The PHP source file or newly generated file will be placed in this folder.
	 * The attribute value is a String. For example, "services/passthru.php".
	 * This location is not meant to be used by client code, since the file system will change based on
	 * project settings, web root, and services folder.
	 */
	PHP_RELATIVE_LOCATION("PHP_RELATIVE_LOCATION"),			  //$NON-NLS-1$
	
	/**
	 * PHP_SERVICES_FOLDER identifies the services related project-relative folder. The attribute value is a String. 
	 * For example, "/services/PHP".
	 * This location is not meant to be used by client code, since the file system will change based on
	 * project settings, web root, and services folder.
	 */
	PHP_SERVICES_FOLDER("PHP_SERVICES_FOLDER"),			 	  //$NON-NLS-1$
	
	/**
	 * PHP_CLASS_NAME identifies the PHP class that will be used to perform introspection.
	 * The attribute value is a String. For example, "myService.php".
	 */
	PHP_CLASS_NAME("PHP_CLASS_NAME"),						  //$NON-NLS-1$
	
	/**
	 * PHP_SERVER_ROOT identifies the folder where the PHP Source file or Class file will be placed.
	 * For example, "c:\inetpub\wwwroot".
	 */
	PHP_SERVER_ROOT("PHP_SERVER_ROOT"),				  		  //$NON-NLS-1$
	
	/**
	 * PHP_SERVER_ROOT_URL identifies gateway URL.
	 * For example, "http://localhost/flex-services/gateway".
	 */
	PHP_SERVER_ROOT_URL("PHP_SERVER_ROOT_URL");				  //$NON-NLS-1$
	
	/**
	 * Every constant passes its own name, so attributeName() equals name(), e.g.
	 * "PHP_SERVER_ROOT".
	 */
	private String _attributeName;
	
	private PHPConfigParams(String attributeName) {
		_attributeName = attributeName;
	}
	
	public String attributeName() {
		return _attributeName;
	}
	
}
