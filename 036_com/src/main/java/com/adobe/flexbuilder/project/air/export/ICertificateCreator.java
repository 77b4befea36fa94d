package com.adobe.flexbuilder.project.air.export;

import java.io.File;
import java.io.IOException;

/**
 * 
 * ICertificateCreator handles creating of a new PKCS12 certificate and writing
 * it out to a file.
 * 
 */
public interface ICertificateCreator
{

    /**
     * 
     * Set the name of the certificate
     * 
     * @param name
     *            The name for the certificates common name
     */
    public void setName(String name);

    /**
     * 
     * Set the Organizational Unit of the certificate
     * 
     * @param ou
     */
    public void setOrganizationalUnit(String ou);

    /**
     * 
     * Sets the Organization Name.
     * 
     * @param on
     */
    public void setOrganizationName(String on);

    /**
     * 
     * Set the country for the certificate
     * 
     * @param country
     *            The two letter country code
     */
    public void setCountry(String country);

    /**
     * 
     * Set the key type
     * 
     * @param type
     *            type of key to generate
     */
    public void setKeyType(String type);

    /**
     * 
     * Set the output location for the file when created
     * 
     * @param output
     *            The location on the file system to write the certificate to
     */
    public void setOutput(File output);

    /**
     * 
     * Set the certificate password
     * 
     * @param password
     *            The password or passphrase to create the certificate with.
     */
    public void setPassword(String password);

    /**
     * 
     * Set the validity of the certificate
     * 
     * @param valid
     *            how many years the certificate will be valid for.
     */
    public void setValidity(String valid);

    /**
     * 
     * @throws IOException
     */
    void create() throws IOException;

}
