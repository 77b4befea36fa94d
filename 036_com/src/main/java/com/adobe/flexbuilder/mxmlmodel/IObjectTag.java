package com.adobe.flexbuilder.mxmlmodel;

/**
 * When an editable object tag is selected how can we put it in the timeline?
 * The IObject tag is responsible for this functionality. The only way to deal
 * with that is to expose a method to deal with that delegation.
 * 
 */
public interface IObjectTag
{
}
