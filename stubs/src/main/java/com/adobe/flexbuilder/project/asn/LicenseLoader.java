/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. */
package com.adobe.flexbuilder.project.asn;

import java.io.IOException;
import java.util.Properties;

/**
 * Reads and writes the stored licence properties of one product.
 */
public interface LicenseLoader
{
    Properties loadProperties() throws IOException;

    void saveProperties(Properties properties) throws IOException;

    /**
     * @return the stored evaluation code, or null when there is none
     */
    Long getEvalCode();
}
