/*
 * Builds either a signed AIR package or an unsigned intermediate AIRI package from the project's
 * exported files, using the AIR SDK packager. create() first installs a listener that collects
 * packager messages into packagerErrors and forwards progress to the monitor. It then sets the
 * descriptor, output and package contents and, for AIR only, the signing certificate, and then
 * builds. Each step first asks getModifiedFile or getModifiedParameterString for a user override
 * keyed by a parameter name, and otherwise uses the project value. Errors come back as a list of
 * strings instead of being thrown.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.AIRPackager;
import com.adobe.air.Listener;
import com.adobe.air.Message;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.export.IAIRPackager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.IPackagerParameterNames;
import com.adobe.ucf.Packager;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Apollo implementation of the IAIRPackager interface.
 */
public class AIRFilePackager extends AbstractFilePackager implements IAIRPackager
{

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Member Variables
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * If true, packages in AIRI format.  If false, packages as AIR file.
     */
    protected boolean isAIRI = false;

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Adds the files to be packaged.
     */
    protected void addFilesToPackage(Packager packager, AIRPackageParameterModificationHandler parameterModificationHandler)
    {
        // Numbering starts at 1 and counts only non-descriptor files. With files [app.xml, a.swf,
        // icon.png] and app.xml as the descriptor, a.swf is looked up as FILE_TO_PACKAGE1 and
        // icon.png as FILE_TO_PACKAGE2.
        int packageIndex = 0;
        // Adds files to be packaged.
        for (int i = 0; i < filesForExport.length; i++)
        {
            // The descriptor is skipped here because create() hands it to the packager separately
            // through setDescriptor.
            if (!appXMLFile.equals(filesForExport[i]))
            {
                packageIndex++;
                setPackageContent(packager, filesForExport[i].getLocation().toFile(), packageIndex, parameterModificationHandler);
            }
        }

        // Extra contents added through the handler are appended after the project files. Entries
        // whose value is null or only whitespace are ignored.
        if (parameterModificationHandler != null)
        {
            ArrayList<ILaunchParameter> addedPackageContents = parameterModificationHandler.getAddedPackageContents();

            if (addedPackageContents != null)
            {
                for (ILaunchParameter param : addedPackageContents)
                {
                    String newPath = param.getValue();

                    if (newPath != null && newPath.trim().length() != 0)
                    {
                        File newFile = new File(newPath);
                        handleNewFileAddition(packager, newFile);
                    }
                }
            }
        }
    }

    /**
     * Add a file to be packaged. A root folder is provided if the file can be added to the package
     * using a relative path.
     *
     * @param packager Adobe Packager that is to be used to create the package
     * @param fileToPackage File to be added to the package
     */
    protected void setPackageContent(Packager packager, File fileToPackage, int index, AIRPackageParameterModificationHandler parameterModificationHandler) {
        // Checks if the modified location for this file has to be used or not
        File modifiedContentFile = getModifiedFile("FILE_TO_PACKAGE" + index, fileToPackage, parameterModificationHandler);

        // A null result from getModifiedFile leaves this file out of the package.
        if (modifiedContentFile != null)
        {
            // An unchanged file is added relative to the project root folder. A replaced location
            // goes through handleNewFileAddition, which treats relative and absolute paths
            // differently.
            if (!isFileDifferent(fileToPackage, modifiedContentFile))
            {
                packager.addSourceWithRoot(fileToPackage, rootFolder.toFile());
            }
            else
            {
                handleNewFileAddition(packager, modifiedContentFile);
            }
        }
    }
    
    /**
     * Relative paths are resolved against the project root folder. An absolute path is passed with
     * its own parent directory as the root argument. A null packager makes this a no-op.
     */
    protected void handleNewFileAddition(Packager packager, File modifiedFileToExport)
    {
        File basePath = null;
        if (!modifiedFileToExport.isAbsolute())
        {
            basePath = rootFolder.toFile();
        }
        if(packager != null)
        {
            if(basePath != null)
                packager.addSourceWithRoot(modifiedFileToExport, basePath);
            else
                packager.addSourceFileOrDir(modifiedFileToExport, modifiedFileToExport.getParentFile());        
        }
    }

    public ArrayList<String> create() throws CoreException
    {
        String correctFileExtension = isAIRI? "airi" : "air";
        packagerErrors = new ArrayList<String>();
        AIRPackageParameterModificationHandler parameterModificationHandler = getModificationPackageHandler();
        AIRPackager packager = new AIRPackager();

        // The listener writes into the same packagerErrors list that create() returns, and reports
        // to the shared monitor.
        Listener listener = new Listener()
        {
            // -1 means beginTask has not been called yet; after that it holds the last soFar value
            // reported.
            private int worked = -1;

            public void message(Message message)
            {
                String err;
                try
                {
                    // Reflection checks whether this Message class has an errorDescription field.
                    // When it does not, the NoSuchFieldException branch builds the text from code,
                    // type and identifiers instead, e.g. "code: type, id1, id2".
                    message.getClass().getField("errorDescription");
                    err = message.errorDescription;
                    // Paths under the project are shortened. With root C:\proj, "C:\proj\bin\a.swf
                    // not found" becomes "bin\a.swf not found", and the leading separator is
                    // dropped too.
                    if (err.startsWith(rootFolder.toOSString()))
                    {
                        err = err.substring(rootFolder.toOSString().length());
                        if (err.startsWith("/") || err.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            err = err.substring(1);
                        }
                    }
                }
                catch (java.lang.NoSuchFieldException e)
                {
                    err = message.code + ": " + message.type; //$NON-NLS-1$
                    if (message.identifiers != null)
                    {
                        for (int i = 0; i < message.identifiers.length; i++)
                        {
                            err += ", " + message.identifiers[i]; //$NON-NLS-1$
                        }
                    }
                }
                packagerErrors.add(err);
            }

            public void progress(int soFar, int total)
            {
                if (monitor != null)
                {
                    // The first callback starts the task with the packager's total; later calls
                    // report only the increment. soFar values 10 then 25 produce worked(10) then
                    // worked(15).
                    if (worked == -1)
                    {
                        monitor.beginTask("", total); //$NON-NLS-1$
                        worked = 0;
                    }
                    monitor.worked(soFar - worked);
                    worked = soFar;
                }
            }
        };

        packager.setListener(listener);
        // Steps run in this order: descriptor, output, contents, then signing. Any exception from
        // them is recorded as an error string rather than propagated.
        try
        {
            // Application descriptor file
            setDescriptor(packager, appXMLFile.getLocation().toFile(), parameterModificationHandler);
            setOutput(packager, destination.toFile(), parameterModificationHandler, correctFileExtension);
            
            // Adds files to be packaged.
            addFilesToPackage(packager, parameterModificationHandler);

            if (!isAIRI)
            {
                // Certificate signer.
                setCertificate(packager, certificate.toFile(), certificatePassword, parameterModificationHandler);

                // Clearing the timestamp URL turns off timestamping of the signature when the user
                // disabled it.
                if (!timestamp)
                {
                    packager.setTimestampURL(null);
                }
    
                packager.createAIR();
            }
            else
            {
                // Creates an .airi package
                packager.createIntermediate();
            }
        }
        catch (Exception ex)
        {
            packagerErrors.add(ex.getLocalizedMessage());
        }
        finally
        {
            // The packager is closed and the monitor finished whether or not packaging succeeded;
            // markDerived runs only after that.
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
     * Sets whether the package is created in AIRI format.
     */
    public void setAIRI(boolean isAIRI)
    {
        this.isAIRI = isAIRI;
    }


    /**
     * The passed handler is ignored; the packager's own modification handler is used.
     */
    public ArrayList<String> create(AIRPackageParameterModificationHandler overridenParameterModificationHandler) throws CoreException
    {
        return create();
    }


    protected void setDescriptor(AIRPackager packager, File appXMLFile, AIRPackageParameterModificationHandler parameterModificationHandler)
    {
        File modifiedXMLFile = getModifiedFile("APP_DESCRIPTOR", appXMLFile, parameterModificationHandler);
        packager.setDescriptor(modifiedXMLFile);
    }

    /**
     * The "APPLICATION" override can replace the destination. validatePackageExtension then
     * applies the extension ("air" or "airi" from create()) before the path is validated and
     * handed to the packager. A null extension keeps the path as it is.
     */
    protected void setOutput(AIRPackager packager, File destinationFile, AIRPackageParameterModificationHandler parameterModificationHandler, String extension) throws IOException
    {
        File modifiedDestinationFile = getModifiedFile("APPLICATION", destinationFile, parameterModificationHandler);
        if(extension != null) {
            modifiedDestinationFile = new File(validatePackageExtension(extension, (new Path(modifiedDestinationFile.getAbsolutePath()))).toOSString());
        }
        validateDestination(modifiedDestinationFile);
        packager.setOutput(modifiedDestinationFile);
    }

    /**
     * The "-keystore" and "-storepass" overrides take precedence over the project's certificate
     * and password. P12Reader then supplies the private key, signer certificate and chain from
     * that file.
     */
    protected void setCertificate(AIRPackager packager, File certificateFile, String certificatePassword, AIRPackageParameterModificationHandler parameterModificationHandler) throws GeneralSecurityException, IOException
    {
        File modifiedCertificateFile = getModifiedFile("-keystore", certificateFile, parameterModificationHandler);
        String certificatePasswordModified = getModifiedParameterString("-storepass", certificatePassword, parameterModificationHandler);
        P12Reader p12Reader = new P12Reader(modifiedCertificateFile, certificatePasswordModified);
        packager.setPrivateKey(p12Reader.getPrivateKey());
        packager.setSignerCertificate(p12Reader.getCertificate());
        packager.setCertificateChain(p12Reader.getCertificateChain());
    }
    
    public IPackagerParameterNames.TargetType getTargetType()
    {
        if(isAIRI)
        {
            return IPackagerParameterNames.TargetType.AIRI;
        }
        else 
            return IPackagerParameterNames.TargetType.AIR;        
    }
  


}
