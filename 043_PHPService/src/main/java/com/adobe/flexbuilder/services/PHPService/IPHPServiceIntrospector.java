/*
 * Secure introspector contract with one added check, which reports whether the PHP file is valid
 * and may throw IntrospectionException.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.extensions.ISecureIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;

public interface IPHPServiceIntrospector extends ISecureIntrospector {
		public boolean IsPHPFileValid() throws IntrospectionException;
}
