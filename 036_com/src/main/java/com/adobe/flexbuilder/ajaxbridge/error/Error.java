package com.adobe.flexbuilder.ajaxbridge.error;

/**
 * Keeps track of a single error, regardless of whether it is an error
 * or a warning.
 * 
 */
public class Error {
	/**
	 * The order number starts at 0 until a queue assigns one.
	 */
	public Error(String ID, String message, int style) {
		this.ID = ID; 
		this.message = message;
		this.style = style;
	}

	@Override
	public boolean equals(Object obj) {
		// Two errors are equal when both ID and message match. The style and order number are not
		// compared.
		if (obj instanceof Error) {
			Error testError = (Error)obj;
			if (testError.getID().equals(getID()) && testError.getMessage().equals(getMessage())) {
				return true;
			} 
			return false;
		}
		return false;
	}

	// PUBLIC ACCESSORS //

	public String getID() {
		return ID;
	}

	public String getMessage() {
		return message;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getStyle() {
		return style;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	// OVERRIDDEN METHODS //

	@Override
	public String toString() {
		// Any style other than STYLE_ERROR is printed as a warning.
		return "error: " + ID + ", " + orderNumber + ", " + (style == ErrorDB.STYLE_ERROR ? "<error>" : "<warning>");
	}

	// PRIVATE CLASS VARIABLES //
	
	private String ID;
	private String message;
	private int orderNumber;
	private int style;
}
