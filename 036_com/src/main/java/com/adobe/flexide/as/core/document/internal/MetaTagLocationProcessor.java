package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.metadata.IMetaTagsNode;
import com.adobe.flexbuilder.codemodel.tree.DecorationInformation;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;

@SuppressWarnings ("restriction")
public class MetaTagLocationProcessor
	implements IMetaTagInsertLocationProcessor
{	
	/**
	 * @see IMetaTagInsertLocationProcessor#getInsertLocation(IASModel, IDefinition, MetaTagInsertPosition)
	 */
	public InsertLocation getInsertLocation(IASModel document, IDefinition refDefinition, MetaTagInsertPosition insertMethod)
	{	
		InsertLocation loc = null;
		IMetaTagsNode metaTags = refDefinition.getNode().getMetaTags();
		// With existing tags, only BEFORE_FIRST_TAG yields a location; other settings than
		// AFTER_LAST_TAG return null.
		if (metaTags != null && insertMethod != MetaTagInsertPosition.AFTER_LAST_TAG)
		{
			// Insert before first metatag if that's the setting;
			// any other setting yields no location
			if(insertMethod == MetaTagInsertPosition.BEFORE_FIRST_TAG)
			{
				loc = new InsertLocation(metaTags.getSpanningStart());
			}
		}
		else
		{
			// use the reference definition and set insert location 
			// either on top of Asdoc 
			DecorationInformation info = new DecorationInformation(refDefinition);
			if (info.hasExplicitComment())
			{
				loc = new InsertLocation(info.getCommentStart());
			}
			// or on top of the reference definition
			else
			{
				loc = new InsertLocation(refDefinition.getNode().getSpanningStart());

			}
		}
		return loc;
	}
}
