package com.adobe.flexbuilder.DCDService.introspection.internal.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB ObjectFactory
 */
@XmlRegistry
public class ObjectFactory
{
    
    /**
     * Binds to JAXB classes for the service-description 2008 namespace.
     */
    private static final QName _ServiceDescription_QNAME = new QName("http://ns.adobe.com/flex/service-description/2008", "service-description");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.adobe.flexbuilder.DCDService.introspection.internal.xml
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link PropertyType }
     * 
     */
    public PropertyType createPropertyType()
    {
        return new PropertyType();
    }

    /**
     * Create an instance of {@link OperationsType }
     * 
     */
    public OperationsType createOperationsType()
    {
        return new OperationsType();
    }

    /**
     * Create an instance of {@link OperationType }
     * 
     */
    public OperationType createOperationType()
    {
        return new OperationType();
    }

    /**
     * Create an instance of {@link TypeType }
     * 
     */
    public TypeType createTypeType()
    {
        return new TypeType();
    }

    /**
     * Create an instance of {@link TypesType }
     * 
     */
    public TypesType createTypesType()
    {
        return new TypesType();
    }

    /**
     * Create an instance of {@link ArgumentType }
     * 
     */
    public ArgumentType createArgumentType()
    {
        return new ArgumentType();
    }

    /**
     * Create an instance of {@link ServiceDescriptionType }
     * 
     */
    public ServiceDescriptionType createServiceDescriptionType()
    {
        return new ServiceDescriptionType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ServiceDescriptionType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ns.adobe.com/flex/service-description/2008", name = "service-description")
    public JAXBElement<ServiceDescriptionType> createServiceDescription(ServiceDescriptionType value)
    {
        // A null scope makes this a global element declaration.
        return new JAXBElement<ServiceDescriptionType>(_ServiceDescription_QNAME, ServiceDescriptionType.class, null, value);
    }

}
