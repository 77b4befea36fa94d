/*
 * Lists the service kinds that IFlexService's getServiceType returns, including Unknown.
 */
package com.adobe.flexbuilder.DCDService.core;

public enum ServiceTypeEnum
{
    RemoteObject, WebService, HTTPMultiService, DataService, LCDS, AbstractServiceExtension, Unknown
}
