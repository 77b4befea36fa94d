package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;

/**
 * This class represents an implict flex objects defined using the language specific in the fx namespace
 * <fx:component> and <fx:graphics>.  This is the base class and it differentiates from real language
 * tags (e.g., fx:id, fx:Array, etc. than these kind of tags.
 * 
 * It servers as the base class for representing implicit objects (fx:Component, fx:Graphic) and to contain
 * their analysis.
 *
 */
public interface IMXMLLanguageTagDefinition  extends IDefinition {
 	
	/**
	 * MXML version of the language that defined this tag.
	 */
	public MXMLVersion getVersion();	 	 
	
	/**
	 * @return returns the extra tag related data mxml tag data held inside the MXMLTagData
	 */
	public MXMLTagData getExtraTagData();
	 
 	/**
 	 * Provider for the file that holds the tag.
 	 */
 	public IMXMLDataProvider getDataProvider();

}
