package com.adobe.flexbuilder.mxmlmodel;

import java.util.Map;

/**
 * Callback for reporting user-interface messages back to the user
 * (such as reporting which identifiers were changed on a paste).
 */
public interface UserFeedbackCallback 
{
	/**
	 * Notification that a set of new identifiers was created as part of the paste.
	 * @param newIDs a map of old IDs to new IDs.
	 */
	public void newIDsCreatedDuringPaste( Map<String,String> newIDs );
}
