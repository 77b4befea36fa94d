/*
 * Enumerates the kinds of code location a metadata tag can apply to, each holding the display name
 * that getName returns.
 */
package com.adobe.flexbuilder.codemodel.metadata;

import java.util.ArrayList;
import java.util.List;

public enum ContextType {
	APPLICATION("Application"),
	CLASS("class"),
	METHOD("method"),
	GETTER("getter"),
	SETTER("setter"),
	VARIABLE("variable"),
	CONSTRUCTOR("constructor"),
	INVALID("invalid"),
	UNKNOWN("unknown");

	private String fName;
	
	ContextType(String pName)
	{
		fName = pName;
	}
	
	public String getName()
	{
	    return fName;
	}
	
	/**
	 * List of all applicable ContextTypes.
	 */
	public static List<ContextType> allTypes = new ArrayList<ContextType>();
	static {
	    // allTypes holds only six constants: CONSTRUCTOR, INVALID and UNKNOWN are left out.
	    allTypes.add(ContextType.APPLICATION);
	    allTypes.add(ContextType.CLASS);
	    allTypes.add(ContextType.METHOD);
	    allTypes.add(ContextType.GETTER);
	    allTypes.add(ContextType.SETTER);
	    allTypes.add(ContextType.VARIABLE);
	}
	
}
