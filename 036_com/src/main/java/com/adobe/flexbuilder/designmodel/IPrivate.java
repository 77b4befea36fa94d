package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 * Marks an object as 'private': an object which is not exported to MXML Design models, and therefore are
 * translated to <private> tags.
 *
 */
public interface IPrivate extends IMXMLItem
{

}
