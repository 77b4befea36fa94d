/*
 * Two 32-bit halves of a Windows FILETIME; clone() returns a copy of both ints.
 */
package com.adobe.flexbuilder.utils.osnative;

public class FILETIME implements Cloneable {
	public int dwLowDateTime;
	public int dwHighDateTime;
	
	public FILETIME clone() {
		try {
			return(FILETIME)super.clone();
		} catch (CloneNotSupportedException e) {
			OSNativePlugin.log(null, e);
			return null;
		}
	}
}
