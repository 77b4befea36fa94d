/*
 * Extracts a project stored as a zip archive into a destination folder and turns that folder into
 * a workspace project, sending entries that sit under a "[source path] <theme>" folder to a
 * per-user themes folder instead. The constructor reads the archive model and collects the path
 * variables named in the project description files. importFlexProject then streams every zip entry
 * through writeEntries, which writes a file or directory only when its canonical path stays inside
 * the chosen base folder. Because the archive carries no UUIDs, a random one is generated for the
 * project name, and the project type depends on whether the Flex description file is present.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IExternalVariableElement;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Importer for archived projects in the legacy archive format.
 */
public class LegacyArchiveImporter extends ArchivedProjectImporter
{
    /*
     * Constructor.
     *
     * @param sourcePath path to the project
     */
    public LegacyArchiveImporter(IPath sourcePath)
    {
        super(sourcePath);
        
        // Only an existing regular file is read. For a directory or a missing path, the model and
        // the path variables are left unset.
        if (sourcePath.toFile().exists() && !sourcePath.toFile().isDirectory())
        {
            populateModel();
            // retrievePathVariables does no work while fProjectArchive is null. If reading fails,
            // it leaves fPathVariables as an empty array.
            retrievePathVariables();
        }
    }

    /**
     * Returns null when extraction does not report OK, or when a CoreException or IOException is
     * caught, because each is only printed or logged. Callers must check for null. Closing the
     * ZipInputStream in the finally block also closes the underlying URL stream.
     */
    public IActionScriptProject importFlexProject( IProgressMonitor monitor ) throws CoreException
    {
        IActionScriptProject flexProject = null;
        IProject project = null;
        
        InputStream inStream = null;
        ZipInputStream zipInput = null;

        // Passed on to createFile, where true makes every entry be rewritten whatever its
        // timestamp.
        boolean overwrite = true;
        
        try
        {
            File source = fSourcePath.toFile();
            URL url = source.toURI().toURL();
            inStream = url.openStream();
            zipInput = new ZipInputStream( inStream );

            File destFolderFile = fDestinationFolder.toFile();
            IStatus status = writeEntries( destFolderFile, zipInput, overwrite, monitor );
            
            if ( status.isOK() )
            {
                // Runs only after an OK status. The extracted folder is then registered as a
                // workspace project and resolved to an ActionScript or Flex project.
                cleanPathVariables();
                project = ProjectImportUtility.createEclipseProject( monitor, fDestinationFolder );
                flexProject = FlexProjectManager.getActionScriptOrFlexProject( project );
            }
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        catch ( MalformedURLException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
        catch ( IOException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
        finally
        {
            try
            {
                if ( zipInput != null )
                    zipInput.close();
            }
            catch ( IOException e )
            {
                GlobalLog.log( e.getMessage(), e );
            }
        }

        return flexProject;
    }

    /**
     * Walks the zip once. Each entry name is mapped onto the destination by dropping the leading
     * segments that lead to the project description, so a project stored in a subfolder of the
     * archive is extracted flat. A read error ends the walk by setting entry to null instead of
     * failing. The returned status is OK on every path.
     */
    private IStatus writeEntries( File destFolderFile, ZipInputStream zipInput, boolean overwrite, IProgressMonitor monitor )
    {
        ZipEntry entry = null;
        
        try
        {
            // If this first read fails, entry stays null, the loop below never runs, and nothing
            // is written.
            entry = zipInput.getNextEntry();
        }
        catch ( IOException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }

        boolean importTheme = true;
        String zipThemePath = getThemePath(destFolderFile, zipInput);
        String userHomePath = System.getProperty("user.home"); //$NON-NLS-1$		
        File themeDestFolder;	
        byte[] buffer = new byte[ 8192 ];
        IPath filePath;
        File file;
        File paret;
        File baseFolder;
        File themesRoot;
        
        // themesRoot is the containment base for theme entries: the per-user themes folder on
        // Windows and macOS, and the destination folder itself on any other system, so there
        // themes land inside the project.
        if (Platform.getOS().equals(Platform.OS_WIN32))
        {
            themesRoot = new File(userHomePath + "\\Application Data\\Adobe\\Flash Builder\\Themes"); //$NON-NLS-1$
        }
        else if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            themesRoot = new File(userHomePath + "/Library/Application Support/Adobe/Flash Builder/Themes"); //$NON-NLS-1$
        }
        else
        {
            themesRoot = destFolderFile;
        }
        
        if(zipThemePath != "") //$NON-NLS-1$
        {
            if (Platform.getOS().equals(Platform.OS_WIN32))
            {
                themeDestFolder = new File(userHomePath + "\\Application Data\\Adobe\\Flash Builder\\Themes" + "\\" + zipThemePath); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (Platform.getOS().equals(Platform.OS_MACOSX))
            {
                themeDestFolder = new File(userHomePath + "/Library/Application Support/Adobe/Flash Builder/Themes" + "/" + zipThemePath); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                themeDestFolder = new File(destFolderFile,zipThemePath);
            }
            String[] buttons = {Messages.getString("import.page.warning.ok"), Messages.getString("import.page.warning.cancel")}; //$NON-NLS-1$ //$NON-NLS-2$ 
    		MessageDialog mDialog = new MessageDialog(null, Messages.getString("import.page.warning.warning"), null, SWT	.getMessage(MessageFormat //$NON-NLS-1$
    						.format(Messages.getString("import.page.warning.overwrite4"), themeDestFolder.getAbsolutePath())), MessageDialog.WARNING, buttons, 1); //$NON-NLS-1$
    		mDialog.create();
    		// The overwrite prompt appears only when the theme folder already exists under
    		// themesRoot. OK deletes that folder first, so no stale files mix with the archive's
    		// copy. Cancel, the default button at index 1, makes the loop skip every theme entry.
    		// When no such folder exists, importTheme stays true.
    		if(themeDestFolder.exists() && isInside(themesRoot, themeDestFolder))
    		{
    			int index = mDialog.open();
    			if( index == MessageDialog.OK)
    			{
    				importTheme = true;
    				FlexThemeUtility.deleteFiles(themeDestFolder, themeDestFolder);
    			}
    			else
    			{
    				importTheme = false;
    			}
    		}
    	}
        while (entry != null)
        {
            // Example: if fRelativePathToProjectDescription has two segments, the entry name
            // proj/a/src/Main.as becomes src/Main.as.
            String entryPath = Path.fromOSString( entry.getName() ).removeFirstSegments( fRelativePathToProjectDescription.segmentCount() ).toOSString();
            filePath = new Path(entryPath);
            // Only entries whose first segment is exactly "[source path] " followed by the theme
            // name are routed to the themes folder. All other entries go under destFolderFile.
            if(zipThemePath != "" && filePath.segment(0) != null && filePath.segment(0).equals("[source path] " + zipThemePath)) //$NON-NLS-1$
            {
                // When the user cancelled the overwrite, theme entries are skipped without being
                // written and without advancing the monitor.
                if(!importTheme)
                {
                    try
                    {
                        entry = zipInput.getNextEntry();
                    }
                    catch (IOException e)
                    {
                    	GlobalLog.log(e.getMessage(), e);
                    	entry = null;
                    }
                    continue;
                }
                else
                {
                    // Drops the first 14 characters, the length of the "[source path] " prefix.
                    // For example, "[source path] T/x.css" becomes "T/x.css" under the themes
                    // root.
                    entryPath = entryPath.substring(14);
                    if (Platform.getOS().equals(Platform.OS_WIN32))
                    {
                        themeDestFolder = new File(userHomePath + "\\Application Data\\Adobe\\Flash Builder\\Themes" + "\\" + entryPath); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else if (Platform.getOS().equals(Platform.OS_MACOSX))
                    {
                        themeDestFolder = new File(userHomePath + "/Library/Application Support/Adobe/Flash Builder/Themes" + "/" + entryPath); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else
                    {
                        themeDestFolder = new File(destFolderFile,entryPath);
                    }
                    file = themeDestFolder;
                    baseFolder = themesRoot;
                }
            }
            else
            {
                file = new File( destFolderFile, entryPath );
                baseFolder = destFolderFile;
            }
            // An entry whose canonical target falls outside baseFolder, such as a name containing
            // "../", is skipped: nothing is written and the monitor is not advanced.
            if ( !isInside( baseFolder, file ) )
            {
                try
                {
                    entry = zipInput.getNextEntry();
                }
                catch (IOException e)
                {
                    GlobalLog.log(e.getMessage(), e);
                    entry = null;
                }
                continue;
            }
            // Zip archives need not list directory entries before their files, so a file's parent
            // folder is created on demand before the file is written.
            if ( entry.isDirectory() )
            {
                createDirectory( file );
            }
            else
            {
                paret = file.getParentFile();
                
                if ( paret != null && !paret.exists() )
                {
                    createDirectory( paret );
                }
                    
                createFile( zipInput, entry, buffer, file, overwrite );
            }
            
            // A null monitor is allowed. Otherwise each written entry counts one unit of work.
            if ( monitor != null )
            {
                monitor.worked( 1 );
            }
            
            try
            {
                entry = zipInput.getNextEntry();
            }
            catch ( IOException e )
            {
            	GlobalLog.log(e.getMessage(), e);
            	entry = null;
            }
        }

        return  Status.OK_STATUS;
    }
    
    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the test. A
     * separator is appended to the base so that a sibling such as /dest2 does not count as inside
     * /dest. Example: base /dest and file /dest/../etc/x resolve to /dest and /etc/x, which fail
     * both tests. An IOException counts as outside.
     */
    private static boolean isInside( File base, File file )
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
            return filePath.equals( basePath ) || filePath.startsWith( prefix );
        }
        catch ( IOException e )
        {
            GlobalLog.log( e.getMessage(), e );
            return false;
        }
    }
    
    /**
     * When overwrite is false, a file is rewritten only if it is missing or its modification time
     * differs from the entry's. After writing, the entry's time is copied onto the file so that
     * the next comparison matches. If the file cannot be opened, no bytes are read, and the next
     * getNextEntry call moves past the entry.
     */
    private IStatus createFile( ZipInputStream zipInput, ZipEntry zipEntry, byte[] buffer, File file, boolean overwrite )
    {
        if ( overwrite || !file.exists() || zipEntry.getTime() != file.lastModified() )
        {
            OutputStream outStream = null;
            try
            {
                outStream = new FileOutputStream( file );
            }
            catch (FileNotFoundException e)
            {
            	GlobalLog.log(e.getMessage(), e);
            }
            
            try
            {
                if ( outStream != null )
                {
                    // ZipInputStream reports -1 at the end of the current entry, not the end of
                    // the archive, so this loop copies exactly one entry. Any count of zero or
                    // less stops it.
                    int bytesRead = zipInput.read( buffer );

                    while ( bytesRead > 0 )
                    {
                        outStream.write( buffer, 0, bytesRead );
                        bytesRead = zipInput.read( buffer, 0, buffer.length );
                    }
                }
            }
            catch (IOException e)
            {
            	GlobalLog.log(e.getMessage(), e);
            }
            finally
            {
                try
                {
                    if ( outStream != null )
                    {
                        outStream.close();
                    }
                }
                catch (IOException e)
                {
                	GlobalLog.log(e.getMessage(), e);
                }
                
                // Runs in the finally block, so the timestamp is set even when copying failed
                // partway.
                file.setLastModified( zipEntry.getTime() );
            }
        }
        
        return  Status.OK_STATUS;
    }
    
    /**
     * Retrieves path variables for the project that will be imported by searching for variables contained
     * in the .actionScriptProperties file and the .flexProperties file.
     */
    protected void retrievePathVariables()
    {
        InputStream inFlexProps = null;
        InputStream inASProps = null;
        BufferedReader reader = null;

        IExternalVariableElement[] pathVariables = new IExternalVariableElement[0];
        String[] variables = null;
        
        try
        {
            // Without a loaded archive, nothing is read and the empty array below becomes
            // fPathVariables.
            if (fProjectArchive != null)
            {
                // First make sure we know the location of the .as/.flexProperties file(s) in the archive
                locateProjectDescription();

                IPath asProjectDescPath = fRelativePathToProjectDescription.append(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
                IPath aspProjectDescPath = fRelativePathToProjectDescription.append(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
        
                // Open the .as/.flexProperties file from within the archive
                inFlexProps = getInputStream(asProjectDescPath.toPortableString());
                // Either stream may be null when its description file is not in the archive. The
                // matching text then stays empty and is still passed on.
                inASProps = getInputStream(aspProjectDescPath.toPortableString());
                
                String contentsASP = ""; //$NON-NLS-1$
                String contentsAS = ""; //$NON-NLS-1$
                String nextLineAS = null;
                
                // Read the lines of the file and extract the contents into a string
                if (inASProps != null)
                {
                    // Lines are concatenated with no separator, so the text handed to
                    // extractPathVariables contains no line breaks.
                    reader = new BufferedReader(new InputStreamReader(inASProps));
            
                    while ((nextLineAS = reader.readLine()) != null)
                    {
                        contentsASP += nextLineAS;
                    }
            
                    reader.close();
                }

                if (inFlexProps != null) {
                    reader = new BufferedReader(new InputStreamReader(inFlexProps));

                    while ((nextLineAS = reader.readLine()) != null)
                    {
                        contentsAS += nextLineAS;
                    }

                    reader.close();
                }

                // Now pass the string to the extractPathVariables() function in ProjectImportUtility to perform the search algorithm
                variables = ProjectImportUtility.extractPathVariables(contentsASP, contentsAS);
                // The variable names found in the joined texts become the elements that
                // fPathVariables exposes.
                pathVariables = populateVariableElements(variables);
            }
        }
        catch (FileNotFoundException ex)
        {
            GlobalLog.log(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            GlobalLog.log(ex.getMessage(), ex);
        }
        finally
        {
            try
            {
                // Streams and the reader are closed here as well, so they are released even when a
                // read throws partway.
                if (inASProps != null)
                    inASProps.close();
                if (inFlexProps != null)
                    inFlexProps.close();
                if (reader != null)
                    reader.close();
            }
            catch (IOException ex)
            {
                GlobalLog.log(ex.getMessage(), ex);
            }
        }

        // The assignment happens after the finally block, so fPathVariables is replaced even when
        // reading failed. In that case it is set to the initial empty array.
        fPathVariables = pathVariables;
    }

    /**
     * mkdirs also creates any missing parent folders. The returned status is OK whether or not the
     * folder could be made.
     */
    private IStatus createDirectory( File directory )
    {
        if ( !directory.exists() )
        {
            directory.mkdirs();
        }
        
        return Status.OK_STATUS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProjectUUIDs( boolean knownValidArchive )
    {
        // Both lookups run only for their side effect of filling fProjectUUIDs and fProjectTypes.
        // The knownValidArchive flag is not used here.
        getProjectUUIDs();
        getProjectTypes();
    }

    /**
     * We don't have any UUIDs in the legacy archive, so generate a random UUID for the project.
     * 
     * @return project UUIDs
     */
    @Override
    public Map<String,String> getProjectUUIDs()
    {
        // Computed once and cached, so repeated calls return the same random UUID for the project
        // name.
        if ( fProjectUUIDs == null )
        {
            String projectName = getProjectName();
            
            fProjectUUIDs = new HashMap<String,String>();
            fProjectUUIDs.put( projectName, UUID.randomUUID().toString() );
        }
        
        return fProjectUUIDs;
    }

    /**
     * Determine the type of this project directly.
     * 
     * @return project types
     */
    @Override
    public Map<String,Boolean> getProjectTypes()
    {
        // Computed once and cached. The type is true when the Flex project description file can be
        // opened from the archive, and false otherwise. The map is keyed by fProjectName.
        if ( fProjectTypes == null )
        {
            IPath flexPropertiesPath = fRelativePathToProjectDescription.append(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
            
            // Determine if this .flexProperties file exists in the archive
            InputStream inFlexProps = getInputStream(flexPropertiesPath.toPortableString());
            boolean isFlexProject = inFlexProps != null;
            
            fProjectTypes = new HashMap<String,Boolean>();
            fProjectTypes.put( fProjectName, isFlexProject );
        }
        
        return fProjectTypes;
    }
}
