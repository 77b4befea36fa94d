package com.adobe.flexbuilder.codemodel.mxml;

/**
 * 
 *  MXML 5.0 specific information and analysis.
 *
 */
public interface IMXML5Language extends IMXML4Language {

	
	/**
	 * Hides IMXML4Language.NAMESPACE; which value a caller gets depends on the static type used to
	 * reference it.
	 */
	public static final String NAMESPACE = "http://ns.adobe.com/mxml/2012";

}
