/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. */
package com.adobe.flexbuilder.project.asn;

/**
 * Decodes a licence key of one product.
 */
public interface LicenseDecoder
{
    /**
     * @return whether the key (with the evaluation code) is a licence of this product
     */
    boolean isValidKey(String licenseKey, long evalCode);
}
