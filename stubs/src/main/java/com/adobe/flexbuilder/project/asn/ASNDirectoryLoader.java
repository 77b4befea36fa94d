/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. Compiled with the program, whose classes it uses. */
package com.adobe.flexbuilder.project.asn;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the licence properties in the file license.properties of the project plug-in's state
 * folder; the evaluation code is the property named by getEvaluationKey().
 */
public abstract class ASNDirectoryLoader implements LicenseLoader, LicenseDecoder
{
    /**
     * @return the property that holds the evaluation code, or null when the product has none
     */
    protected abstract String getEvaluationKey();

    protected File getLicenseFile()
    {
        return FlexProjectCore.getDefault().getStateLocation().append(AbstractFlexLicenseServiceImpl.LICENSE_FILE_NAME).toFile();
    }

    public Properties loadProperties() throws IOException
    {
        Properties properties = new Properties();
        File file = getLicenseFile();
        if (file.exists())
        {
            InputStream in = new FileInputStream(file);
            try
            {
                properties.load(in);
            }
            finally
            {
                in.close();
            }
        }
        return properties;
    }

    public void saveProperties(Properties properties) throws IOException
    {
        OutputStream out = new FileOutputStream(getLicenseFile());
        try
        {
            properties.store(out, null);
        }
        finally
        {
            out.close();
        }
    }

    public Long getEvalCode()
    {
        String key = getEvaluationKey();
        if (key == null)
            return null;
        try
        {
            String value = loadProperties().getProperty(key);
            return value == null ? null : Long.valueOf(value.trim());
        }
        catch (IOException e)
        {
            return null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * The licensing service refuses every key.
     */
    public boolean isValidKey(String licenseKey, long evalCode)
    {
        return false;
    }
}
