package com.adobe.flexbuilder.project.air.export;

import java.io.File;

/**
 * Packager for .apk binary files
 * 
 */
public interface IAPKPackager extends IPackager
{
    /**
     * Inidicate if the packaging must be perfromed in debug mode
     * @param debug
     */
    public void setDebug(boolean debug);
    
    /**
     * Indicates if the packages must assume the device can run it
     * or only the emulator
     * 
     * @return a true value to indicate that the package targets the emulator
     */
    public boolean isEmulator();
    
    /**
     * Set if the package must assume the device can run it
     * or only the emulator
     * 
     * @param isEmulator: true to indicate that the package targets the emulator
     */
    public void setEmulator(boolean isEmulator);

    /**
     * 
     * @return true to indicate the application wants to include debug informaion
     */
    public boolean isDebug();

    /**
     * Set the debug host
     * 
     * @param host: the host to bind debugging
     */
    public void setDebugHost(String host);

    /**
     * Return the debug host
     * @return The debug host
     */
    public String getDebugHost();


    /**
     * Builds a unique package ID from the application package ID
     * of its descriptor
     * 
     * @param applicationId: The application package ID
     * @return A valid unique package ID 
     */
    public String getUniqueApplicationID( String applicationId );
    
    /**
     * Set the debug port
     *
     * @param port: the port to bind debugging
     */
    public void setDebugPort(int port);
    
    /**
     * 
     * @return the debug port
     */
    public int getDebugPort();
    
    /**
     * AIR Installer url in apk installer
     * 
     */
    public void setAIRDownloadURL(String url);
    
    /**
     * User able to set the CaptiveRuntime include option 
     *  
     * @param include: true means captive
     */
    public void setIncludeCaptiveRuntime(boolean include);
    
    /**
     * If CaptiveRuntime enabled in the apk this will return true
     * 
     * @return captive runtime status
     */
    public boolean isIncludeCaptiveRuntime();
    
    /**
     * AIR extensions ( *.ane) directory ref.
     * 
     */
	public void setExtensionDir(File extDir);

}
