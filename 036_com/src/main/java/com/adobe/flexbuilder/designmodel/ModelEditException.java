package com.adobe.flexbuilder.designmodel;

/**  
 * Exceptions thrown by various edit operations
 * 
 * An exception of this kind is thrown when an
 * edit operation cannot be completed. Reasons include:
 * <ul>
 *   <li>Model is read-only</li>
 *   <li>Item is not valid</li>
 *   <li>Illegal location</li>
 * </ul>
 */
public class ModelEditException extends Exception
{	
	/**
	 * A constant indicating that the request cannot be performed because the current model is read-only.
	 * @see #getReason()
	 * 
	 */
	static public final String REASON_READONLY = "Model is read-only";
	
	/**
	 * A constant indicating that the request cannot be performed because the item that was being moved or inserted is not valid. 
	 * @see #getReason()
	 * 
	 */
	static public final String REASON_INVALID = "Item is not valid";
	
	/**
	 * A constant indicating that the request cannot be performed because the destination location is illegal.
	 * @see #getReason()
	 * 
	 */
	static public final String REASON_ILLEGAL_LOCATION = "Illegal location"; 

	/**
	 * A constant indicating that an ID attribute cannot be assigned because the item does not support them.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String REASON_DOESNT_SUPPORT_ID = "Unable to assign an ID to this kind of item.";
		
	/**
	 * A constant indicating that a design model cannot be created for this file type.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String REASON_UNKNOWN_FILETYPE = "Cannot create a design model for this filetype";

	/**
	 * A constant indicating that deleting this item is not allowed.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String REASON_CANNOT_DELETE = "Cannot delete this item";
	
	/**
	 * A constant indicating that the parameters are not valid
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String REASON_PARAMETERS_NOT_VALID = "The parameters are not valid";
	
	/**
	 * A constant indicating that the root of the class that contains this item does not support states.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String REASON_CONTAINING_CLASS_DOESNT_SUPPORT_STATES = "The root of the class that contains this item does not support states";
	
	/**
	 * A constant indicating that trying to add the same property twice is not allowed.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String ADDING_SAME_PROPERTY_TWICE = "The same property cannot appear twice";
	
	/**
	 * A constant indicating that the requested operation is not valid for this document version.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String THE_REQUESTED_OPERATION_IS_NOT_VALID_FOR_THIS_DOCUMENT_VERSION = "The requested operation is not valid for this document version";

	/**
	 * A constant indicating that an Actionscript class name passed as a parameter
	 * could not be resolved.
	 * @see #getReason()
	 * 
	 * 
	 */
	static public final String COULD_NOT_RESOLVE_ACTIONSCRIPT_CLASSNAME_PARAM = "The Actionscript class passed as a parameter could not be resolved";

	/**
	 * Get the explanation for the failure, in the form of one of the static REASON_ strings 
	 * @return the reason the edit operations failed
	 * See REASON_READONLY, etc.
	 */
	public String getReason()
	{
		// Any string passed to the constructor is returned, not only the constants above. The ones
		// without the REASON_ prefix are reasons too.
		return reason;
	}
	
	private String reason = null;
	
	/**
	 * Constructor.
	 */
	public ModelEditException(String reason)
	{
		// The message carries a fixed prefix, while getReason returns the bare string. Compare
		// against getReason, not getMessage.
		super("Model Edit failed: " + reason);
		this.reason = reason;
	}
	
	public boolean isReadOnly()
	{
		// This matches on the text of REASON_READONLY, so only that exact reason counts. A null
		// reason throws NullPointerException here.
		return reason.equals(REASON_READONLY);
	}
	
	private static final long serialVersionUID = -4320118837291406071L;
}
