package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IPrivate;

/**
 * A Private tag node in the mxml model.
 * <p>
 * For information regarding this API see {@link IDesignItem} which is the base interface
 * for {@link ITag} and other nodes.
 */
class PrivateTag extends OtherTag implements IPrivate
{

	/**
	 * Private tag content is deliberately left unvisited, so visitors never see its children.
	 */
	public void visitNonAttributes(IDesignModel.IDesignModelVisitor visitor)
	{
        // Don't visit non-attribute children
	}

}
