package com.adobe.flexbuilder.DCDService.introspection.internal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One argument of an introspected operation: its name and type name (a trailing
 * "[]" marks an array).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArgumentType")
public class ArgumentType
{

    /**
     * Marked required for the schema. With field access, JAXB binds these fields directly, and the
     * setters are not used when reading XML.
     */
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String type;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String value)
    {
        this.type = value;
    }

}
