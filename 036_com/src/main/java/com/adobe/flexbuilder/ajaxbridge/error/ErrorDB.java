package com.adobe.flexbuilder.ajaxbridge.error;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database for errors used within the plug-in.
 * 
 */
public class ErrorDB {


	// PUBLIC PROPERTIES //

	/**
	 * Retrieve an Error object corresponding to the input error ID
	 * 
	 * @param ID
	 * @return
	 */
	public static Error getError(String ID) {
		// Without arguments, the raw message for the ID is used.
		return getError(ID,null);
	}
	
	/**
	 * Retrieve an error, given input arguments.
	 * 
	 * @param ID
	 * @param arguments
	 * @return
	 */
	public static Error getError(String ID, List arguments) {
		// NOTE: if no arguments are being passed in, this method may use a cached error object rather than a newly created one
		ErrorDB db = new ErrorDB();
		// A fresh ErrorDB is created on each call, so its cache begins empty and this branch is
		// the path taken.
		if (db.errorObjects.isEmpty() || arguments != null || !db.errorObjects.containsKey(ID)) {
			for (int i = 0; i < db.registeredIDs.length; i++) {
				String searchID = db.registeredIDs[i];
				// Only IDs listed in registeredIDs produce an error; any other ID returns null.
				if (searchID.equals(ID)) {
					String msg = Messages.getString(ID);
					if (arguments != null) {
						// get the message using the arguments supplied as an input list
						msg = AjaxBridge.sprintf(msg, arguments);
					}
					// The style comes from the ID text: any ID containing "ERROR" is an error, and
					// every other ID is a warning.
					int style = ID.indexOf("ERROR") != -1 ? STYLE_ERROR : STYLE_WARNING;
					Error err = new Error(ID, msg, style);
					// Only messages without arguments are cached, because formatted messages
					// differ from call to call.
					if (arguments == null) db.errorObjects.put(ID, err); // only stick errors without arguments into the cache
					return err;
				}
			}
			return null;
		}
		else {
			return db.errorObjects.get(ID);
		}		
	}
	
	// PRIVATE: CONSTRUCTOR //

	private ErrorDB() {};
	
	// PRIVATE CLASS VARIABLES //
	
	private String[] registeredIDs = {
			// Main Dialog Errors
			ErrorDB.ERROR_EMPTY_PATH,
			ErrorDB.ERROR_INVALID_PATH,
			ErrorDB.ERROR_ABSOLUTE_PATH,
			ErrorDB.ERROR_IO,
			ErrorDB.ERROR_GENERATION_FAILED,
			
			// Browser Errors
			ErrorDB.ERROR_NO_SELECTION,
			ErrorDB.ERROR_FOLDER_EXISTS,
			
			// Main Dialog Warnings
			ErrorDB.WARNING_NO_SELECTION,
			ErrorDB.WARNING_OVERWRITE_SINGLE,
			ErrorDB.WARNING_OVERWRITE_MULTIPLE
	};
	/**
	 * The cache is keyed by error ID.
	 */
	private final Map<String, Error> errorObjects = new HashMap<String, Error>(); // cache error objects
	
	// STATIC CONSTANTS // 

	// Define your error keys here. Each key needs a message available through Messages.
	
	public static final String ERROR_EMPTY_PATH = "MainDialog.ERROR_EMPTY_PATH";
	public static final String ERROR_INVALID_PATH = "MainDialog.ERROR_INVALID_PATH";
	public static final String ERROR_ABSOLUTE_PATH = "MainDialog.ERROR_ABSOLUTE_PATH";
	public static final String ERROR_IO = "MainDialog.ERROR_IO";
	public static final String ERROR_GENERATION_FAILED = "MainDialog.ERROR_GENERATION_FAILED";
	
	public static final String ERROR_NO_SELECTION = "Browser.ERROR_NO_SELECTION";
	public static final String ERROR_FOLDER_EXISTS = "Browser.ERROR_FOLDER_EXISTS";
	
	public static final String WARNING_NO_SELECTION = "MainDialog.WARNING_NO_SELECTION";
	public static final String WARNING_OVERWRITE_SINGLE = "MainDialog.WARNING_OVERWRITE_SINGLE";
	public static final String WARNING_OVERWRITE_MULTIPLE = "MainDialog.WARNING_OVERWRITE_MULTIPLE";
	
	public static final int STYLE_ERROR = 1;
	public static final int STYLE_WARNING = 2;

}
