/*
 * Names the resource-bundle keys for introspection errors and entity page labels. Each constant
 * carries its key string, and toString returns that key, so Messages.getString(MessageKey) can
 * look it up directly.
 */
package com.adobe.flexbuilder.DCDService;

public enum MessageKey {
    PHP_HTTP_ERROR("Introspection.PHP.HttpError"),
    PHP_CONNECTION_ERROR("Introspection.PHP.ConnectionError"),
    PHP_MISSING_PARAMETER("Introspection.PHP.MissingParameter"),
    PHP_PARSING_ERROR("Introspection.PHP.ParsingError"),
    PHP_SERVICE_CLASS_NOT_FOUND("Introspection.PHP.ServiceClassNotFound"),
    PHP_ERROR("Introspection.PHP.PHPError"), INTERNAL_ERROR("Introspection.PHP.InternalError"),
    UNAUTHORIZED("Introspection.Unauthorized"), RESULT_LABEL("EntityDefinitionPage.ResultLabel"),
    PHP_UNSUPPORTED_OP_RETURN_TYPE("Introspection.PHP.UnsupportedOPReturnType"),
    RETURN_TYPE_LABEL("EntityDefinitionPage.ReturnTypeLabel");

    private String key = null;

    MessageKey(String k) {
        key = k;
    }

    public String key() {
        return key;
    }

    public String toString() {
        return key;
    }
}
