package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;

/**
 * Interface for a class responsible for finding and returning the insert location
 * for class members.
 */
public interface IVariableLocationProcessor
{	
	/**
	 * Returns an insert location based on a model, the reference node
	 * to insert the variable on, the insert position (either before or after the reference)
	 * and an offset which is where in the line the method should begin looking for an insert
	 * location.
	 * 
	 * @param document -- <code>IASModel </code> object
	 * @param refNode -- insertion point based on the current node of the document
	 * @param insertPosition --insert position of either BEFORE or AFTER
	 * @param offset -- offset to start in the reference node's line
	 * 
	 * @return <code>InsertLocation</code> object
	 */
	public InsertLocation getInsertLocation(IASModel document, IASNode refNode, VariableInsertPosition insertPosition, int offset);
	
}
