package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.importexport.AbstractImportExportExtension;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.PHPService.zend.ZendInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

public class PHPExportImportImpl extends AbstractImportExportExtension{

	private static final String TEMP = ".phpconfig";
	private static final String AMF_CONFIG = "amf_config.ini";
	private static final String GATEWAY = "gateway.php";
	public PHPExportImportImpl()
	{
		
	}
	/**
	 * This is used to delete the temporary folder which is created
	 * during Fxp Export 
	 */
	public void notifyFxpExportSuccess(IContainer projectFolder) {
		IFolder folderTemp = projectFolder.getFolder(new Path(TEMP));
		if (folderTemp.exists())
		{
			try {
				folderTemp.delete(true, null);
			} catch (CoreException e) {
				DCDServicePlugin.log(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * This method will copy the php files (DOT files) to the respective
	 * location form which it was imported
	 */
	public void notifyImportSuccess(IContainer projectFolder, final ServerConfiguration serverConfiguration) {
		final HashMap<ProjectConfigParams, String> projectSettings = new HashMap<ProjectConfigParams, String>();
	    projectSettings.put(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, serverConfiguration.getAbsoluteOutputFolder());   
	    copyPhpFilesToOutputFolder(projectFolder, serverConfiguration);
	    
	    Display.getDefault().asyncExec
		(
		  	new Runnable()
		  	{
		    	public void run()
		    	{
		    		ZendInstaller.validate(serverConfiguration.getServerRoot().toFile(), projectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER));    		
		    	}
		 	}
		);
	}

	/**
	 * Here we get the project folder and output folder which will be then
	 * processed further and php specific files are copied accordingly
	 */
	public void packageAdditionalResources(IContainer projectFolder,
			IContainer outputFolder) {
		packagePhpSpecificArtifacts(projectFolder, outputFolder);
	}
	
	/**
	 * We search the outputfolder for the amf_config.ini  and gateway.php
	 * files and then we copy them from outputfolder to the projectFolder
	 * location , under a .phpconfig sub folder
	 * @param projectFolder - IContainer on which the operations will be done  
	 * @param outputFolder - IContainer which contains all the php files
	 */
	private void packagePhpSpecificArtifacts(IContainer projectFolder, IContainer outputFolder)
	{
		try 	
	     {
			
			IResource[] resources = outputFolder.members();
			if (resources != null)
			{
				for (int i =0; i< resources.length; i++)
				{
					String name= resources[i].getName();
					if ((name.equalsIgnoreCase(AMF_CONFIG)) || (name.equalsIgnoreCase(GATEWAY)))
					{
					 	IFolder folder = projectFolder.getFolder(new Path(TEMP));
					 	IFile file = folder.getFile(name);
						copyFiles(resources[i].getLocation().toFile(), file.getLocation().toFile());
					}
				 		
				}
			}
		
	     } 
	     catch (CoreException e) 
	     {
	    	 DCDServicePlugin.log(e.getLocalizedMessage(), e);
	     } 
	     catch (IOException e) 
	     {
	    	 DCDServicePlugin.log(e.getLocalizedMessage(), e);
		 }
		
	}
	
	/**
	 * We copy the files from out Input location ie from the outputfolder to
	 * the output location ie the projectFolder location
	 * @param in - for input file
	 * @param out - for output file
	 * @throws IOException
	 */
    private void copyFiles(File in, File out) throws IOException 
    {
        if (in.exists()) 
        {
        	out.delete();
           	if (in.isDirectory()) 
        	{
                out.mkdirs();
                String[] children = in.list();
                for (int i = 0; i < children.length; i++) {
                    File inChild = new File(in, children[i]);
                    File outChild = new File(out, children[i]);
                    copyFiles(inChild, outChild);
                }
            } 
        	else 
        	{
                FileChannel inChannel = null, outChannel = null;
                try {                		
                	out.delete();     
                	
                	out.getParentFile().mkdirs();     	                		 
                	out.createNewFile();
                	
                    inChannel = new FileInputStream(in).getChannel();
                    outChannel = new FileOutputStream(out).getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } 
                catch (IOException e) {
                    throw e;
                } 
                finally {
                    if (inChannel != null)
                        inChannel.close();
                    if (outChannel != null)
                        outChannel.close();
                }
            }
        }
    }   
    
    /**
     * Here we copy all the .php files to the Absolute path where
     * it was imported from. The temporary folder .phpconfig is then
     * deleted form the projectFolder location
     * @param projectFolder
     */
    private static void copyPhpFilesToOutputFolder(IContainer projectFolder, ServerConfiguration serverConfiguration)
    {
    	 try {
			IFolder folderTemp = projectFolder.getFolder(new Path(TEMP));
			if (folderTemp.exists())
			{
				IResource[] files =  folderTemp.members();
				
				 IPath path = new Path(serverConfiguration.getAbsoluteOutputFolder());
				 
				 for (int i =0; i< files.length; i++)
				 {
					 File outputFolder = path.toFile();
					 FileOutputStream fileOutputStream = null;
					 
					 try{
						File file = new File(outputFolder,files[i].getName());
			            fileOutputStream = new FileOutputStream(file);
			            FileInputStream fileInputStream = new FileInputStream(files[i].getLocation().toFile());
			            ByteArrayOutputStream byteArrayOutputStream = getFileContent(fileInputStream);
			            fileOutputStream.write(byteArrayOutputStream.toByteArray());
					}
				 	finally{
				            if(fileOutputStream != null){
				                fileOutputStream.close();
				            }
				        }
				 }
			}
			folderTemp.delete(true, null);
			
		} catch (CoreException e) {
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
		} 
		 catch (IOException e) 
	     {
	    	 DCDServicePlugin.log(e.getLocalizedMessage(), e);
		 }
		 
    }
    
    private static ByteArrayOutputStream getFileContent(InputStream fis) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();        
        
        int bufferSize =2048;
        byte[] bytes = new byte[bufferSize];
        try{
            int count;
            while ((count = fis.read(bytes, 0, bytes.length)) > 0) {
                bos.write(bytes, 0, count);
            }
        }catch(IOException e)
        {
        	 DCDServicePlugin.log(e.getMessage(), e);
        	 
        }
        finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ioe) {
                DCDServicePlugin.log(ioe.getMessage(), ioe);                
            }
        }
        return bos;
    }
}
