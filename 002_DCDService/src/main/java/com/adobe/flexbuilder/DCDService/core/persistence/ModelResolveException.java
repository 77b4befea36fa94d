/*
 * Checked exception raised when a model fails to resolve; its message holds the captured resolve
 * output or a fixed text.
 */
package com.adobe.flexbuilder.DCDService.core.persistence;

public class ModelResolveException extends Exception {
    private static final long serialVersionUID = 7949211222930480808L;

    public ModelResolveException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        
    }
    public ModelResolveException(String errorMessage) {
        super(errorMessage);
    }
}
