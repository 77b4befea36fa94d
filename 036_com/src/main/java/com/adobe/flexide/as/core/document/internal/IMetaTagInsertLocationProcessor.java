package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;

/**
 * Interface for a class responsible for finding and returning the insert location
 * for metatags.
 */
public interface IMetaTagInsertLocationProcessor
{	
	/**
	 * Returns an insert location based on a model, the reference definition
	 * to insert the metatag on, and an insertion method.
	 * 
	 * @param document -- <code>IASModel </code> object
	 * @param refDefinition -- definition to insert the metatag on
	 * @param insertMethod -- defines where in the metatag hierarchy we should insert the metatag
	 * 
	 * @return <code>InsertLocation</code> object
	 */
	public InsertLocation getInsertLocation(IASModel document, IDefinition refDefinition, MetaTagInsertPosition insertMethod);
	
}
