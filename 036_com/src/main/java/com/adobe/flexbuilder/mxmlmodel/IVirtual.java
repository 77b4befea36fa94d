package com.adobe.flexbuilder.mxmlmodel;

/**
 * Any item that is literally virtualizing some item must notify it's
 * parent model that it has been created, so it can be added to the
 * model when a parse event occurs. Then it must be removable when, by some
 * change to any parse event, the item is no longer in teh model.
 * 
 * This notifies the models who will do what they want
 */
public interface IVirtual
{
}
