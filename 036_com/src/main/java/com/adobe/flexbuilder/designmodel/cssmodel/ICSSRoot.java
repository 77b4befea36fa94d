package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.IStyleBlock;

/**
 * Representation of a CSS format file.
 */
public interface ICSSRoot extends ICSSItem, IStyleBlock
{

}
