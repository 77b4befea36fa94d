package com.adobe.flexide.as.core.document;

/**
 * This is an interface for the objects which returns the 
 * generic location of the current code element in the document.
 * Implementors of this class would have a generic way of finding the desired offset in the document
 * both in AS and MXML.
 * 
 * e.g. Import is to be added to the current cursor/ mouse pointer location. This object
 * could implement how specifically the location needs to be identified.
 * 
 */
public interface ILocationProcessor {
	/*
	 * Provides the location for the current offset.
	 * @param model
	 * @param currentOffset
	 * @return InsertLocation Holds InsertLocation based upon current position containing information about
	 * where text should be inserted, and how much text should be replaced during insertion.
	 */
	public InsertLocation getInsertLocation(IASModel model, int currentOffset);
}
