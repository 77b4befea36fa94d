package com.adobe.flexbuilder.project.air.export;

import org.eclipse.core.runtime.IPath;

/**
 * Packager for AIR-based native installation files.
 * 
 */
public interface IAIRNativeInstallerPackager extends IAIRPackager
{
    /**
     * The native package settings are separate from the certificate settings in IPackager, so the
     * two packages can be signed differently.
     */
    public void setNativeUnsigned(final boolean unsigned);

    /**
     * Controls timestamping for the native package signature only.
     */
    public void setNativeTimestampEnabled(final boolean enabled);
    
    /**
     * Sets the certificate used in signing of the native package.
     * 
     * @param certificate
     */
    public void setNativeCertificate(final IPath certificate);
    
    /**
    * 
    * Sets certificate password used in signing of the native package.
    * 
    * @param password
    */
    public void setNativeCertificatePassword(final String password);
}
