package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.IDesignItem;

/**
 * Base interface for all CSS items.
 */
public interface ICSSItem extends IDesignItem
{

}
