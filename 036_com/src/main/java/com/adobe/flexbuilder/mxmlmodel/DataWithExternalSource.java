/*
 * Defines an empty package-private subtype of XMLWithExternalSource that inherits all its behavior
 * unchanged.
 */
package com.adobe.flexbuilder.mxmlmodel;

class DataWithExternalSource extends XMLWithExternalSource
{

}
