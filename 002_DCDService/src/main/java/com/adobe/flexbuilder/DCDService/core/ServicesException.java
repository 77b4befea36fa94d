/*
 * Checked exception for service errors that carries a message and no cause.
 */
package com.adobe.flexbuilder.DCDService.core;

public class ServicesException extends Exception
{
    static final long serialVersionUID = 1L;

    public ServicesException(String message)
    {
        super(message);
    }
}
