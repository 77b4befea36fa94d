/*
 * Signals that a name was rejected, carrying the reason and the rejected name where the chosen
 * constructor supplies them. The message comes either from a caller's string or from a Reason,
 * whose constant holds a key into Messages that is resolved when the exception is built. A Reason
 * can format its message with the name as an argument. getReason and getInvalidName return null
 * whenever the constructor used did not set them.
 */
package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.Messages;

/**
 * Thrown when a name is not acceptable for an entity, service, operation or property.
 */
public class InvalidNameException extends Exception
{
    public static enum Reason
    {
        NAME_CANNOT_BE_OBJECT("EntityDefinitionPage.RenameTypeObject"),
        NAME_CANNOT_BE_SAME_AS_EXISTING_SERVICE("EntityDefinitionPage.EntityNameCannotBeSameAsExistingService"),      
        NAME_CANNOT_BE_SAME_AS_EXISTING_SERVICE_UPPERCASE("EntityDefinitionPage.EntityNameCannotBeSameAsExistingServiceUpperCase"),
        NAME_MATCHES_AS_TYPE("FlexServiceUtils.NameIsKeyword"),
        UPCAPITALIZED_NAME_MATCHES_AS_TYPE("FlexServiceUtils.UncapitalizedNameIsKeyword"),
        NAME_INVALID("FlexServiceEntityUtils.InvalidName"),
        ANOTHER_ENTITY_WITH_DIFFERENT_CASE("EntityDefinitionPage.AnotherEntityWithDifferentCase"),
        OPERATION_WITH_SAME_NAME("EntityDefinitionPage.OperationWithSameName"),
        OPERATION_WITH_CAPITALIZED_NAME("EntityDefinitionPage.OperationWithCapitalizedName"),
        OPERATION_WITH_UNCAPITALIZED_NAME("EntityDefinitionPage.OperationWithUnCapitalizedName"),
        NAME_GROUP_FUNCTION("FlexServiceEntityUtils.InvalidNameSqlGroupFunction");
            
        /**
         * Holds the Messages key. It is looked up on each getMessage call, so the text follows the
         * current resource bundle.
         */
        private String _key = null;
        private Reason(String propertiesFileKey)
        {
            _key = propertiesFileKey;
        }
        
        public String getMessage()
        {
            return Messages.getString(_key);
        }
        /**
         * Passes the arguments to Messages for formatting. The two-argument constructor uses this
         * with the rejected name.
         */
        public String getMessage(Object... arguments)
        {
            return Messages.getString(_key,arguments);
        }
    };
    
    private String _name;
    private Reason _reason;

    private static final long serialVersionUID = 1L;
    
    public InvalidNameException(String msg)
    {
        super(msg);
    }
    
    /**
     * _name stays null here, so getInvalidName returns null.
     */
    public InvalidNameException(Reason reason)
    {
        super(reason.getMessage());
        _reason = reason;
    }
    
    public InvalidNameException(Reason reason, String name)
    {
        super(reason.getMessage(name));
        _reason = reason;
        _name = name;
    }

    public InvalidNameException(String msg, String name)
    {
        // Prefixes the quoted name and doubles every ampersand. For example, name "A&B" with msg
        // "bad" gives "'A&&B': bad", and an empty name gives just "bad". A null name throws
        // NullPointerException from name.length().
        super((name.length() == 0 ? "" : "'"+name.replaceAll("&", "&&")+"': ") + msg);
        _name = name;
    }
    
    public Reason getReason()
    {
        return _reason;
    }
    
    public String getInvalidName()
    {
        return _name;
    }
}
