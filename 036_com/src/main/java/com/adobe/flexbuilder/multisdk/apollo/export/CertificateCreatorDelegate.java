/*
 * Implements ICertificateCreator by forwarding each setter and create to one CertificateCreator
 * instance. That instance keeps the state, so values must be set before create for them to take
 * effect.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.CertificateCreator;
import com.adobe.flexbuilder.project.air.export.ICertificateCreator;

import java.io.File;
import java.io.IOException;

public class CertificateCreatorDelegate implements ICertificateCreator
{
    /**
     * This single instance receives every setter call and the final create, so all the forwarded
     * values accumulate in it.
     */
    CertificateCreator creator = new CertificateCreator();

    public void create() throws IOException
    {
        creator.create();
    }

    public void setCountry(String country)
    {
        creator.setCountry(country);
    }

    public void setKeyType(String keytype)
    {
        creator.setKeyType(keytype);
    }

    public void setName(String name)
    {
        creator.setName(name);
    }

    public void setOrganizationName(String organizationName)
    {
        creator.setOrganizationName(organizationName);
    }

    public void setOrganizationalUnit(String organizationalUnit)
    {
        creator.setOrganizationalUnit(organizationalUnit);
    }

    public void setOutput(File dest)
    {
        creator.setOutput(dest);
    }

    public void setPassword(String password)
    {
        creator.setPassword(password);
    }

    /**
     * The validity is passed on as a string of years.
     */
    public void setValidity(String years)
    {
        creator.setValidity(years);
    }
}
