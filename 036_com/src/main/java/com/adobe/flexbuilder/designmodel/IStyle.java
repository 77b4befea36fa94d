package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 * <p class="warning">This interface is not intended to be extended by API consumers.</p>
 */
public interface IStyle extends IMXMLItem, IStyleBlock
{

}
