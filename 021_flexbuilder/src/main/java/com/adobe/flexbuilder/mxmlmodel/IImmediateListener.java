package com.adobe.flexbuilder.mxmlmodel;

/**
 * Listeners should implement this if they want editing notifications to be done before the noitication to the normal listeners.
 */
public interface IImmediateListener {

}
