/*
 * Contract for an object that supplies a delegate on request.
 */
package com.adobe.flexbuilder.DCDService.proxies;

public interface IServiceProxy {
	Object getDelegate();
}
