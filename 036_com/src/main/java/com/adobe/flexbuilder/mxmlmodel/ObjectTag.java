package com.adobe.flexbuilder.mxmlmodel;

/**
 * An object that came in as a Tag in the MXML document, but that really isn't
 * a component instance, but rather is data.
 */
class ObjectTag extends NonVisualComponentInstance implements IData, IObjectTag
{
}
