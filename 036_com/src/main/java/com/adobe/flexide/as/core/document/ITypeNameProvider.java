package com.adobe.flexide.as.core.document;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Callback Interface to provide names for types represented by the IType interface.
 * Since Typesare used in ActionScript files, this object could provide ways to 
 * get correct name to be used for the type. It is possible that some complex processing for 
 * the name of the type needs to be performed (e.g. FlexModules).
 *
 */
public interface ITypeNameProvider {

	/**
	 * Returns the type name for the provided argument.
	 * 
	 * @param document
	 * @param currentOffset
	 * @return
	 */
	public String getTypeName(IFlexDocument document, int currentOffset, IArgumentElement argumentElement);
	
	/**
	 * Same as the argument form, for a function's return type.
	 */
	public String getTypeName(IFlexDocument document, int currentOffset, IReturnElement returnElement);
}
