package com.adobe.flexbuilder.dcrad.utils;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.core.internal.AdepRdsServersManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class AdepRdsServersUtility
{
	public static String AEP_PROPERTIES_FILE_NAME = ".aepProperties";
	public static String AEP_RDS_NAME_KEY = "aes.project.settings.rds.server";
	
	public static String AEP_PROJECT_NATURE = "com.adobe.ep.tooling.rtp.ria_nature";
	
	/**
	 * returns true if the project is an ADEP project, false otherwise
	 * @param project the project to determine if it has the ADEP nature
	 * @return boolean true if the project is an ADEP project, false otherwise
	 */
	public static boolean isAdepProject(IActionScriptProject project)
	{
		// Any failure while reading the nature counts as not an ADEP project.
		boolean ret = false;
		if (project != null)
		{
			try 
			{
				IProject eclipseProject = project.getProject();
				if (eclipseProject != null)
				{
					IProjectNature nature = eclipseProject.getNature(AEP_PROJECT_NATURE);
					if (nature != null)
					{
						ret = true;
					}
				}
			} 
			catch (Exception e) 
			{
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * returns the RDS server name for a given AEP project
	 * @param project the ActionScript project.
	 * @return a String that is the name of the RDS server.
	 */
	public static String getAdepProjectRdsServerName(IActionScriptProject project)
	{
		String rdsServerName = null;
		
		if (project != null)
		{
			Scanner scanner = null;
			InputStream inputStream = null;
			try
			{
				IProject eclipseProject = project.getProject();
				
				// lookup the file
				IFile file = eclipseProject.getFile(AEP_PROPERTIES_FILE_NAME);
				// The cache is keyed by project name and is only used while the file's
				// modification stamp matches the one stored with it, so any edit to the file
				// forces a re-read.
				boolean readRdsFromCache = false;
				String projectName = eclipseProject.getName();
				long propertiesFileModificationStamp = file.getModificationStamp();
				
				// see if the contents are cached
				AdepRdsServersManager.AdepProjectRdsServer aepProjectRdsServer = AdepRdsServersManager.getInstance().getAdepProjectRdsServer(projectName);
				if (aepProjectRdsServer != null)
				{
					// check to see if the stamp is the same
					long cachedPropertiesFileModificationStamp = aepProjectRdsServer.getPropertiesFileModificationStamp();
					
					if (cachedPropertiesFileModificationStamp == propertiesFileModificationStamp)
					{
						//check to see if we have the RDS name
						String cachedRdsServerName = aepProjectRdsServer.getRdsServerName();
						
						// A cached entry without a name does not count as a hit, so the file is
						// read again.
						if (cachedRdsServerName != null)
						{
							readRdsFromCache = true;
							rdsServerName = cachedRdsServerName;
						}
					}
				}
				
				if (!readRdsFromCache)
				{
					if ((file != null) && (file.exists()))
					{
						try
						{
							inputStream = file.getContents();
						}
						catch(CoreException ce)
						{
							IStatus status = ce.getStatus();
							int code = status.getCode();
							// for these status codes, read the file directly from the local file system
							if ((code == 368) || (code == 274))
							{
								// get the file store
								URI uri = file.getLocationURI();
								if (uri != null)
								{
									try 
									{
										IFileStore fileStore = EFS.getStore(uri);
										File localFile = fileStore.toLocalFile(EFS.NONE, null);
										// A store with no local file gives no stream, and the
										// method returns null.
										if (localFile == null)
										{
											rdsServerName = null;
											inputStream = null;
										}
										else
										{
											inputStream = new FileInputStream(localFile);
										}
									}
									catch (CoreException coreException) 
									{
										rdsServerName = null;
										inputStream = null;
										DCRADPlugin.log(coreException.getLocalizedMessage(), coreException);
									}
								}
							}
						}
					
						if (inputStream != null)
						{
							scanner = new Scanner(inputStream);
					
							while(scanner.hasNextLine())
							{
								String line = scanner.nextLine();
							
								// The contains check is only a quick filter. The exact key
								// comparison below rejects lines where the key text appears
								// elsewhere in the line.
								if ((line != null) && (line.contains(AEP_RDS_NAME_KEY)))
								{
									//split on the '='
									String[] items = line.split("=");
									if ((items != null) && (items.length >= 2))
									{
										String key = items[0];
										String value = items[1];
										
										if (key.equals(AEP_RDS_NAME_KEY))
										{
											rdsServerName = value;
											
											// set this value in the cache
											AdepRdsServersManager.getInstance().setAdepProjectServer(projectName, propertiesFileModificationStamp, rdsServerName);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			catch(Exception e) 
			{
				rdsServerName = null;
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
			finally
			{
				// The scanner and the stream are both closed here, whichever path opened the
				// stream.
				if (scanner != null)
				{
					scanner.close();
				}
				
				if (inputStream != null)
				{
					try 
					{
						inputStream.close();
					} 
					catch (IOException ioe) 
					{
						DCRADPlugin.log(ioe.getLocalizedMessage(), ioe);
					}
				}
			}
		}
		
		return rdsServerName;
	}
}
