/**
 * Binds this package's JAXB classes to the service-description namespace with qualified elements.
 */
@XmlSchema(namespace = "http://ns.adobe.com/flex/service-description/2008", elementFormDefault = XmlNsForm.QUALIFIED)
package com.adobe.flexbuilder.DCDService.introspection.internal.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
