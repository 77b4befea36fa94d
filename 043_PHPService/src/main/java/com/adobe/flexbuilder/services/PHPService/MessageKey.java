/*
 * Resource bundle keys for PHP introspection errors and wizard labels. Each constant stores its
 * key string, and toString returns that string, so Messages.getString(MessageKey) looks up text
 * through key.toString().
 */
package com.adobe.flexbuilder.services.PHPService;

public enum MessageKey {
	PHP_HTTP_ERROR("Introspection.PHP.HttpError"),     //$NON-NLS-1$
	PHP_CONNECTION_ERROR("Introspection.PHP.ConnectionError"),   //$NON-NLS-1$
	PHP_MISSING_PARAMETER("Introspection.PHP.MissingParameter"),   //$NON-NLS-1$
	PHP_PARSING_ERROR("Introspection.PHP.ParsingError"),   //$NON-NLS-1$
	PHP_SERVICE_CLASS_NOT_FOUND("Introspection.PHP.ServiceClassNotFound"),   //$NON-NLS-1$
	PHP_ERROR("Introspection.PHP.PHPError"),   //$NON-NLS-1$
	INTERNAL_ERROR("Introspection.PHP.InternalError"),   //$NON-NLS-1$
	UNAUTHORIZED("Introspection.Unauthorized"),   //$NON-NLS-1$
	RESULT_LABEL("EntityDefinitionPage.ResultLabel"),
	PHP_UNSUPPORTED_OP_RETURN_TYPE("Introspection.PHP.UnsupportedOPReturnType"),
	RETURN_TYPE_LABEL("EntityDefinitionPage.ReturnTypeLabel");

    /**
     * Set once by the constructor. key() and toString() both return it unchanged.
     */
    private String key = null;
	
	MessageKey(String k)
    {
        key = k;
    }
	
    public String key()
    {
        return key;
    }

    @Override
    public String toString()
    {
        return key;
    }
	
	
	
}
