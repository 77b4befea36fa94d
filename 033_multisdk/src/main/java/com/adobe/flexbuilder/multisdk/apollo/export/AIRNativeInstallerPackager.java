/*
 * Builds a native installer: an EXE on win32 and a DMG on every other OS, as reported by
 * Platform.getOS(). When the "-target" override names AIRN, it builds an AIRN package instead. It
 * reuses the descriptor, output, content and certificate steps of AIRFilePackager, with overloads
 * here for native packagers. Just before building, setNativeExtensionDetails lets the default
 * native-extension handler update the application descriptor and adds the extension folder if it
 * exists. Separate installer signing with the native certificate, password and timestamp flag
 * happens only after setNativeUnsigned(false); failures are returned as error strings.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.ADT;
import com.adobe.air.AIRNPackager;
import com.adobe.air.InvalidInputException;
import com.adobe.air.nai.DMGPackager;
import com.adobe.air.nai.EXEPackager;
import com.adobe.air.nai.NativePackager;
import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.IAIRNativeInstallerWithNativeExtensionPackager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.IPackagerParameterNames;
import com.adobe.flexbuilder.project.air.export.LaunchParameter;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.UCF;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Apollo implementation of the IAIRNativeInstallerWithNativeExtensionPackager interface.
 */
public class AIRNativeInstallerPackager extends AIRFilePackager implements IAIRNativeInstallerWithNativeExtensionPackager
{

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Member Variables
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * If true, packages as native installer without signing the output package.
     * If false, packages as native installer and signs the output package.
     */
    boolean isNativeUnsigned = true;

    /**
     * Stores the location of the certificate used for signing the native installer package.
     */
    IPath nativeCertificate;

    /**
     * Stores the certificate password needed for signing the native installer package.
     */
    String nativeCertificatePassword;

    /**
     * If true, Timestamps the native installer package. If false, doesn't timestamp the package.
     */
    boolean nativeTimestamp = true;

    /**
     * Stores the location of the folder where the native extension files are stored.
     */
    private IPath nativeExtensionFolder = null;

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Methods
    //
    ////////////////////////////////////////////////////////////////////////////


    /**
     * Creates a package.
     */
    @SuppressWarnings("nls")
    public ArrayList<String> create() throws CoreException
    {        
        // if mac always do dmg, if win always do exe
        String correctFileExtension  = "dmg";
        // The extension must match the packager chosen below: "exe" with EXEPackager on win32, and
        // "dmg" with DMGPackager everywhere else.
        if (Platform.getOS().equals("win32"))
        {
            correctFileExtension  = "exe";
        }

        packagerErrors = new ArrayList<String>();
        NativePackager packager = new DMGPackager();
        if (Platform.getOS().equals("win32"))
        {
            packager = new EXEPackager();
        }
        
            try
            {                
               
                // Application descriptor file
                AIRPackageParameterModificationHandler parameterModificationHandler = getModificationPackageHandler();
                // The target comes only from the modification handler, with null as the default.
                // It is compared with TargetType.AIRN's string form after trimming, ignoring case.
                String targetType = AIRPackageParameterModificationHelper.getModifiedParameterString("-target", null, parameterModificationHandler);
                if((targetType != null) && targetType.trim().equalsIgnoreCase(IPackagerParameterNames.TargetType.AIRN.toString()))            
                {
                    // Target is airn: the package is created by an AIRN packager.
                    AIRNPackager nativePackager = new AIRNPackager();
                
                    setDescriptor(nativePackager, appXMLFile.getLocation().toFile(), parameterModificationHandler);
                    setOutput(nativePackager, destination.toFile(), parameterModificationHandler, correctFileExtension);

                    // Adds files to be packaged.
                    addFilesToPackage(nativePackager, parameterModificationHandler);
                    // This branch signs with the project keystore and its "-keystore"/"-storepass"
                    // overrides only. The native certificate fields and native signing options are
                    // not used here.
                    setCertificate(nativePackager, certificate.toFile(), certificatePassword, parameterModificationHandler);

                    if (!timestamp)
                    {
                        nativePackager.setTimestampURL(null);
                    }
                    setNativeExtensionDetails(nativePackager, parameterModificationHandler);
                    nativePackager.createPackage();
                }
                else // Air native installer.
                {
                    setDescriptor(packager, appXMLFile.getLocation().toFile(), parameterModificationHandler);
                    setOutput(packager, destination.toFile(), parameterModificationHandler, correctFileExtension);
    
                    // Adds files to be packaged.
                    addFilesToPackage(packager, parameterModificationHandler);

                    // Certificate signer.
                    setCertificate(packager, certificate.toFile(), certificatePassword, parameterModificationHandler);
    
                    if (!timestamp)
                    {
                        packager.setTimestampURL(null);
                    }
    
    
                    // Native signing options are built from a new ADT instance plus the native
                    // keystore path and password. nativeCertificate must have been set, because
                    // its toString() is read here.
                    if(!isNativeUnsigned)
                    {
                        ADT adt = new ADT();
                        UCF.SigningOptions options = new UCF.SigningOptions(adt);
                        options.keyStoreFile = nativeCertificate.toString();
                        options.storePass = nativeCertificatePassword;
    
                        // Turning off the native timestamp clears only the installer signing
                        // timestamp URL; the package signature timestamp is controlled separately
                        // by timestamp above.
                        if (!nativeTimestamp)
                        {
                            options.timestampURL = null;
                        }
                        if (packager instanceof NativePackager)
                        {
                            ((NativePackager)packager).setNativeSigningOptions(options);
                        }
                    }
    
                    // In both branches the extension details are applied last, just before
                    // createPackage.
                    setNativeExtensionDetails(packager, parameterModificationHandler);
                    packager.createPackage();
                }

               
            }
            catch (IOException ex)
            {
                // Only IOException and GeneralSecurityException are caught, recorded and logged.
                // Any other exception leaves create() after the finally block has run.
                packagerErrors.add(ex.getLocalizedMessage());
                GlobalLog.log(ex.getLocalizedMessage(), ex);
            }
            catch (GeneralSecurityException ex)
            {
                packagerErrors.add(ex.getLocalizedMessage());
                GlobalLog.log(ex.getLocalizedMessage(), ex);
            }
            finally
            {
                packager.close();
                if (monitor != null)
                {
                    monitor.done();
                }
            }


        markDerived();
        return packagerErrors;
    }

    /**
     * Reports the extension folder as an "-extdir" launch parameter. The parameter is added even
     * when no folder was set, with a null value.
     */
    public void addAdditionalParameters(ArrayList<ILaunchParameter> parameters)
    {
        LaunchParameter parameter = new LaunchParameter("-extdir", 
                (nativeExtensionFolder != null) ? nativeExtensionFolder.toOSString() : null);        
        parameters.add(parameter);
    }

    /** 
    * The appXMLFile is here passed as an IFile. It should be as a File so that the editors for this package can
    * pass files from their side.   
    */        
    protected void modifyAppXMLforPackaging(IActionScriptProject project, IFile appXMLFile)
    {
        // Either lookup may return null; the descriptor is then left unmodified and packaging
        // continues.
        ANEPackageHandler handler = ANEPackageHandler.getHandler();
        if(handler != null)
        {
            // The "default" platform handler receives the project, the descriptor and the current
            // build target name for that platform.
            IANEPackageHandler airANEHandler = handler.getPlatformANEHandlder("default");
            if(airANEHandler != null)
            {
                airANEHandler.modifyAppXMLforPackaging(project, appXMLFile, getCurrentBuildTargetName(project));
            }
        }        
    }

    /**
     * Used only when native signing is enabled through setNativeUnsigned(false).
     */
    public void setNativeCertificate(IPath certificate)
    {
        this.nativeCertificate = certificate;
    }

    public void setNativeCertificatePassword(String password)
    {
        this.nativeCertificatePassword = password;
    }

    /**
     * Defaults to true; when false, create() clears the native signing timestamp URL.
     */
    public void setNativeTimestampEnabled(boolean enabled)
    {
        this.nativeTimestamp = enabled;
    }

    /**
     * Defaults to true, so the installer is signed natively only after this is called with false.
     */
    public void setNativeUnsigned(boolean isUnsigned)
    {
        this.isNativeUnsigned = isUnsigned;
    }

    /**
     * May be null; then only an "-extdir" override can supply a folder.
     */
    public void setNativeExtensionFolder(IPath nativeExtensionDir)
    {
        nativeExtensionFolder = nativeExtensionDir;
    }
    
    protected String getCurrentBuildTargetName(IActionScriptProject project)
    {        
        return ActionscriptBuildTargetSettingsHelper.getCurrentBuildTargetName(project, ("default").toLowerCase());        
    }

    /**
     * Returned for both the installer and the AIRN builds, because create() picks between them
     * only at build time.
     */
    public IPackagerParameterNames.TargetType getTargetType()
    {
        return IPackagerParameterNames.TargetType.AIR_NATIVE;
    }
    
    /**
     * The "APP_DESCRIPTOR" override, when present, replaces the project descriptor, as in the
     * parent's version for AIR packagers.
     */
    protected void setDescriptor(NativePackager packager, File appXMLFile, AIRPackageParameterModificationHandler parameterModificationHandler)
    {
        File modifiedXMLFile = getModifiedFile("APP_DESCRIPTOR", appXMLFile, parameterModificationHandler);
        packager.setDescriptor(modifiedXMLFile);
    }

    /**
     * Works like the parent's setOutput. create() passes "dmg" or "exe", so the destination gets
     * the platform's installer extension before it is validated.
     */
    protected void setOutput(NativePackager packager, File destinationFile, AIRPackageParameterModificationHandler parameterModificationHandler, String extension) throws IOException
    {
        File modifiedDestinationFile = getModifiedFile("APPLICATION", destinationFile, parameterModificationHandler);
        if(extension != null) {
            modifiedDestinationFile = new File(validatePackageExtension(extension, (new Path(modifiedDestinationFile.getAbsolutePath()))).toOSString());
        }
        validateDestination(modifiedDestinationFile);
        packager.setOutput(modifiedDestinationFile);
    }
    
    /**
     * Sets the packager's own key and certificate chain from the project keystore unless the
     * "-keystore"/"-storepass" overrides exist. This is separate from the native signing options
     * that create() sets.
     */
    protected void setCertificate(NativePackager packager, File certificateFile, String certificatePassword, AIRPackageParameterModificationHandler parameterModificationHandler) throws GeneralSecurityException, IOException
    {
        File modifiedCertificateFile = getModifiedFile("-keystore", certificateFile, parameterModificationHandler);
        String certificatePasswordModified = getModifiedParameterString("-storepass", certificatePassword, parameterModificationHandler);
        P12Reader p12Reader = new P12Reader(modifiedCertificateFile, certificatePasswordModified);
        packager.setPrivateKey(p12Reader.getPrivateKey());
        packager.setSignerCertificate(p12Reader.getCertificate());
        packager.setCertificateChain(p12Reader.getCertificateChain());
    }

    /**
     * Runs the native-extension descriptor update first, then adds the extension folder only when
     * the resolved path exists and is a directory. A null, missing or non-directory path is
     * skipped without error.
     */
    protected void setNativeExtensionDetails(NativePackager nativePackager, AIRPackageParameterModificationHandler parameterModificationHandler) throws InvalidInputException
    {
        /** This line gets the platform specific native extension handlder, invokes the modify app xml. */
        modifyAppXMLforPackaging(project, appXMLFile);

        File modifiedExtensionFolder = getModifiedFile("-extdir", (nativeExtensionFolder != null) ? nativeExtensionFolder.toFile() : null, parameterModificationHandler);

        if(modifiedExtensionFolder != null && modifiedExtensionFolder.exists() && modifiedExtensionFolder.isDirectory())
        {
            nativePackager.addExtensionDir(modifiedExtensionFolder);
        }      
    }

}
