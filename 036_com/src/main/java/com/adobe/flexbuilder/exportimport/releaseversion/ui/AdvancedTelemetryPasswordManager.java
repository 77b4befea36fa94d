package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * This class provides an interface to inject and quickly retrieve
 * passwords for "Advanced Telemetry" - Release Export Package Generation 
 */
public class AdvancedTelemetryPasswordManager
{
  //  singleton implementation
  private static AdvancedTelemetryPasswordManager INSTANCE = null;
  
  // cached (app descriptor path/password) pairs for this application session
  protected Map<IPath, String> fCertificatePasswords;
  
  /**
   * Private so that getInstance is the only way to obtain the shared instance.
   */
  private AdvancedTelemetryPasswordManager(){}

  /** return the singleton instance */
  public static synchronized AdvancedTelemetryPasswordManager getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new AdvancedTelemetryPasswordManager();
    }
    return INSTANCE;
  }

  /** Getter: is a password cached for the given app descriptor? */
  public boolean isPasswordPresent(IPath appFilePath)
  {
    if (null != fCertificatePasswords)
    {
      // Uses containsKey, so a path stored with a null password still counts as present while
      // getPassword returns null for it.
      return fCertificatePasswords.containsKey(appFilePath);
    }
    return false;
  }
  
  /** Getter: return password for given app descriptor */
  public String getPassword(IPath appFilePath)
  {
    if (null != fCertificatePasswords)
    {
      return fCertificatePasswords.get(appFilePath);
    }
    
    return null;
  }

  /** Setter: setPassword */
  public void setPassword(IPath appFilePath, String pwd)
  {
    // A null path is ignored so that the map never holds a null key.
    if (null == appFilePath)
    {
      // do nothing
      return;
    }
    
    // lazily initialize the map
    if (null == fCertificatePasswords)
    {
      fCertificatePasswords = new HashMap<IPath, String>();
    }
    
    // set the password
    fCertificatePasswords.put(appFilePath, pwd);
  }
  
  public void removePassword(IPath appFilePath)
  {
    if (null != fCertificatePasswords)
    {
      fCertificatePasswords.remove(appFilePath);
    }
  }
}
