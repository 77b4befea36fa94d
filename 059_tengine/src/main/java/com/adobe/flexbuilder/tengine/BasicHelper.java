package com.adobe.flexbuilder.tengine;

import java.util.Collection;

import org.apache.velocity.util.StringUtils;

/**
 *  class that contains some helpful string functions for velocity usage 
 *  in order to make life easier for writing code in velocity
 *  
 */
public class BasicHelper {

	/**
	 *  returns a string with the first character in the string capitalized.
	 *  
	 * @param str
	 * @return string
	 */
	public String capitalize(String str) {
		// An empty string is returned as is, before it reaches the Velocity helper; a null string
		// throws here.
		if (str.length() == 0) {
			return str;
		}
		return StringUtils.capitalizeFirstLetter(str);
	}

	/**
	 * 
	 * removes all  invalid chars for the type name by replacing them with a _
	 */
	public String clean(String typeName) {
		return typeName.replaceAll("[[^a-zA-z_0-9]\\\\]", "_");
	}
	
	/**
	 * returns the length of the given array or collection
	 * @param object
	 * @return
	 */
	public int arrayLength(Object object) {
		// Only object arrays are counted; a primitive array such as int[] is neither and falls
		// through.
		if (object instanceof Object[]) {
			return ((Object[]) object).length;
		} else if (object instanceof Collection) {
			return ((Collection<?>) object).size();
		}

		// Null and any other type report a length of zero rather than failing.
		return 0;
	}	
}
