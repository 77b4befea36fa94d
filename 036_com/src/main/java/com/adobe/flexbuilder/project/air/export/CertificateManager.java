package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.UnrecoverableKeyException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The CertificateManager manages certificate passwords for certificates used in
 * packaging certificates.
 * 
 */
public class CertificateManager
{
    private CertificateManager()
    {
    }

    private static CertificateManager INSTANCE;

    /**
     * Lazy, synchronized singleton; the password map is static anyway, so every caller shares the
     * same state.
     */
    public synchronized static CertificateManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CertificateManager();
        }
        return INSTANCE;
    }
    
    /**
     * Only proves the file can be opened for reading; the stream is closed at once and its
     * contents are never examined.
     */
    static public IPath getCertificatePath(final String path) throws CoreException
    {
        // Validity of path provided as certificate can be trusted, even if file
        // does not exist.
        // Hence file of the given path is checked for availability to open
        // for reading.
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(path);
        }
        catch (final FileNotFoundException e)
        {
            // A missing or unreadable file becomes a CoreException carrying the localized reason.
            throw FlexProjectCore.createCoreException(MessageFormat.format(Messages
                    .getString("CertificateManager.errorOpeningFile"), e.getLocalizedMessage()), null); //$NON-NLS-1$
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    // A failure on close is ignored because the file has already been shown to be
                    // openable.
                    fis.close();
                }
                catch (IOException eio)
                {
                }
            }
        }
        return new Path(path);
    }

    
    
    /**
     * the map holding certificate passwords based off their path.
     * This map is shared between all CertificateManager instances.
     */
    static protected Map<IPath, String> fCertificatePasswords = null;

    /**
     * Paths whose password should outlive rememberPassword; all other entries are dropped when
     * that method runs.
     */
    protected Set<IPath> rememberPasswords = new HashSet<IPath>();

    /**
     * Gets the password for this certificate.
     * 
     * @param certificate
     * @return
     */
    public String getCertificatePassword(final IPath certificate)
    {
        // The map is created lazily, so a null map means no password has been set yet.
        if (fCertificatePasswords != null)
        {
            return fCertificatePasswords.get(certificate);
        }
        return null;
    }

    /**
     * Sets the password for this certificate. if rememberPassword is set to true store the
     * password in the UI session
     * 
     * @param certificate
     *            the path to the certificate.
     * @param pass
     *            the password to save for this certificate.
     * @param rememberPassword
     *            if true the password for the certificate can be stored for
     *            this session only.
     */
    public void setCertificatePassword(final IPath certificate, final String pass, boolean rememberPassword)
    {
        // The map is created without synchronization.
        if (fCertificatePasswords == null)
            fCertificatePasswords = new HashMap<IPath, String>();
            
        // A null certificate is ignored, but it still triggers creation of the map.
        if (certificate != null)
        {
            // A null password is stored as a value, which getCertificatePassword cannot tell apart
            // from no entry.
            fCertificatePasswords.put(certificate, pass);
            if (rememberPassword)
            {
                rememberPasswords.add(certificate);
            }
            else if (rememberPasswords.contains(certificate))
            {
                rememberPasswords.remove(certificate);
            }
        }
    }

    /**
     * Removes the password for the certificate path of the given settings
     * unless it is set to be remembered
     * 
     * @param airSettings
     *            the settings holding the path to the certificate.
     */
    public void rememberPassword(IApolloBuildTargetSettings airSettings)
    {
        // Despite its name, this drops the stored password unless its path was marked to be
        // remembered; a null settings object does nothing.
        if ((airSettings != null) && (!rememberPasswords.contains(airSettings.getCertificatePath())))
        {
            if (fCertificatePasswords != null)
            {
                fCertificatePasswords.remove(airSettings.getCertificatePath());
            }
        }
    }

    /**
     * Resolve a path against the project's and the workspace's path variables
     * 
     * @param path
     * @param project
     * @return
     */
    public static IPath resolvePath(IPath path, IActionScriptProject project)
    {
        // Null, empty or project-less paths are returned unchanged and unresolved.
        if (path == null || path.isEmpty() || project == null)
        {
            return path;
        }

        // Project variables are resolved before workspace variables, so a project variable takes
        // precedence when both define the same name.
        path = PathVariableResolver.resolvePath(path, project.getProjectSettings());
        path = ResourcesPlugin.getWorkspace().getPathVariableManager().resolvePath(path);

        // A relative result is taken relative to the project location on disk, not the workspace
        // root.
        if (!path.isAbsolute())
        {
            path = project.getProject().getLocation().append(path);
        }

        return path;
    }

    /**
     * Checks whether the password provided is valid for the certificate given.
     * 
     * @param certFile
     *            the path to the .p12 file.
     * @param password
     *            the password.
     * @return true if the password provided can validate the private key
     *         contained in the certificate.
     * @throws GeneralSecurityException
     */
    public static boolean validatePassword(final File certFile, final String password) throws GeneralSecurityException,
            IOException
    {
        try
        {
            // Opening with the wrong password surfaces as an IOException or
            // UnrecoverableKeyException, which are reported as false below.
            P12Reader p12Reader = new P12Reader(certFile, password);
            if (p12Reader.getPrivateKey() != null)
            {
                return true;
            }
            else
            {
                // Certificate has no private key: invalid
                return false;
            }
        }
        catch (IOException e)
        {
            // Are we being asked with a non-existing file?
            if (e instanceof FileNotFoundException)
            {
                // A missing file is passed back to the caller so it is not mistaken for a wrong
                // password.
                throw e;
            }

            // Certificate can't be open: invalid
            return false;
        }
        catch (UnrecoverableKeyException e1)
        {
            // Certificate and key can't be open hence invalid
            return false;
        }
    }
}
