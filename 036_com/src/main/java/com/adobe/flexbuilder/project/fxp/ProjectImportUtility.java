package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains static methods intended to make
 * importing flex projects simpler.
 */
public class ProjectImportUtility
{
	private static final String UTF8 = "UTF8";
	private static final String FLEXLIB = "flexlib";
	private static final String PROJECT_NAME_TAG = "name";
	
	/**
	 * Process name to ensure it is a unique project name and a unique folder name
	 * @return String project name
	 */
    public static String getAvailableProjectName( IPath destinationDir, String projectName, boolean matchFolderAndProjectName )
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        ArrayList<String> projectNames = new ArrayList<String>();
        IProject[] projects = workspace.getRoot().getProjects();
        
        for (int i = 0; i < projects.length; i++)
        {
        	projectNames.add(projects[i].getName() );
		}
        
        String fullDestinationDir = destinationDir + File.separator + projectName;
        File projectDestDir =  new File(fullDestinationDir);
        int num = 1;
        String newProjectName = projectName;
        // A taken folder only blocks the name when folder and project names must match, but a
        // clash with a workspace project always does. The loop passes the last tried name back in,
        // so "app" becomes "app_1", then "app_2", and so on.
        while ( (projectDestDir.exists() && matchFolderAndProjectName  ) || projectNames.contains(newProjectName))
        {
        	newProjectName = getNextProjectName(newProjectName, num);
        	fullDestinationDir = destinationDir + File.separator + newProjectName;
        	
        	projectDestDir =  new File(fullDestinationDir);
        	num++;
        }
        
        return newProjectName;
    } 
    
    // Given a project name, insert/advance the "_%i" on the end of it depending on it's previous formatting
    public static String getNextProjectName( String projectName, int number )
    {
    	// Without a trailing number the counter is appended, so "app" with 1 gives "app_1". With
    	// one, the number is bumped and the counter is ignored, so "app_3" gives "app_4".
    	String result = projectName + "_" + number;
    	
    	// if the name already ends in a "_X" numeration, advance that number instead
    	if( result.length() > 2 )
    	{
    		int lastUnderScore = projectName.lastIndexOf("_");
    		try
    		{
		    	// When there is no underscore, lastIndexOf gives -1 and the whole name is parsed,
		    	// so "7" gives "8" instead of "7_1".
		    	Integer foundNumber = new Integer( projectName.substring( lastUnderScore + 1, projectName.length() ) );
		    	// increment the number by one and append to a lesser portion of the original string
		    	result = projectName.substring( 0, lastUnderScore + 1 ) + new Integer( foundNumber.intValue() + 1 ).toString();
	    	}
	    	catch( NumberFormatException nfe )
	    	{
	    		// we couldn't parse a number off of the end of the initial name so just proceed normally
	    	}
    	}
    	
    	return result;
    }
    
	/**
	 * Adjust output folder location
	 *
	 */
	public static void updateOutputFolder(IMutableActionScriptProjectSettings projectSettings)
	{	    
		// Handle the output location
        IPath projectOutputPath = projectSettings.getAbsoluteOutputFolder();
        
        IPath relPath = makeRelativeOutputPath(projectSettings, projectOutputPath);
        
		// The identity comparison only works because a resolved path comes back as a new object
		// and an unresolved one as the same object.
		boolean isPV = PathVariableResolver.resolvePath( relPath, projectSettings ) != relPath;        

		// if this is a known path variable, keep it unresolved
		if ( isPV )
		{
			projectSettings.setOutputFolder( PathVariableResolver.unwrapPath( relPath, projectSettings ), "bin-debug" );
		}		
		// If it's a relative path, use it directly.
		// If not the following code will create the absolute path again.
		else if ( relPath != null && !relPath.isAbsolute() ) {
            // If the path is an unknown path variable, fall back to the project folder.
		    boolean pathVariable = Pattern.matches("\\$\\{[[a-zA-Z]*_*[a-zA-Z0-9]*_*]*\\}", relPath.toString());
            if (pathVariable) {
                projectSettings.setOutputFolder(new Path("")); // relative to project
			} else {
			    projectSettings.setOutputFolder( relPath );
			}
		}
		else
		{
			projectSettings.setOutputFolder( projectOutputPath, "bin-debug" );
		}
	}
	
    private static IPath makeRelativeOutputPath(IMutableActionScriptProjectSettings projectSettings, IPath projectOutputPath)
    {
        IPath newPath = projectOutputPath;
        // Only absolute paths are rewritten against the project location. A relative path, or a
        // project with no location, is returned as it is.
        if (newPath.isAbsolute()) 
        {
            IPath relativeToPath = projectSettings.getProjectLocation();
            if ( relativeToPath != null ) {
                newPath = PathUtils.absoluteToRelative( newPath, relativeToPath );
            }
        }
        return newPath;
    }
    
    /**
     * Rename a project in it's .project file
     */
    public static void renameProjectInProjectDescription(File projectDescFile, String newName)
    {
    	try
		{
			// read the file as XML
	    	Document desc = XMLUtil.toDocument(projectDescFile);
	    	
	    	// Index 0 is taken to be the root element. Every child element whose name is "name",
	    	// in any letter case, gets the new text.
	    	List<Element> nodeList = XMLUtil.getChildElements(desc);

	    	if( nodeList.get(0) != null )
	    	{
	    		Element projectDesc = nodeList.get(0);
	    		nodeList = XMLUtil.getChildElements( projectDesc );
	    		
	    		for( int i = 0; i < nodeList.size(); i ++ )
	    		{
	    			Element nextNode = nodeList.get(i);

	    			if( nextNode.getNodeName().equalsIgnoreCase(
	    					ProjectImportUtility.PROJECT_NAME_TAG))
	    			{
	    				nextNode.setTextContent(newName);
	    			}
	    		}
	    	}
	    
	    	// once we have the data manipulated, write it back out again
	    	String newDesc = XMLUtil.toString(desc);
	    	// The file is deleted and recreated before the rewrite, so if an exception is thrown
	    	// after this point the .project file may be lost. Errors are only printed, so callers
	    	// cannot tell whether the rename happened.
	    	projectDescFile.delete();
	    	projectDescFile.createNewFile();

	    	FileOutputStream fos = new FileOutputStream( projectDescFile );
	    	PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, UTF8));
			
	    	writer.println( newDesc );
			writer.close();
		}
		catch (CoreException e)
		{
    		// an error has occurred during the .project file parsing!
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();	
		}
    }

	/**
	 * Returns null when the description cannot be loaded.
	 */
	public static String getProjectName( IPath descLocation )
	{
	    String oldProjectName = null;
	    
		try
		{
			IProjectDescription projectDescription = ResourcesPlugin.getWorkspace().loadProjectDescription(
					descLocation);
			oldProjectName = projectDescription.getName();
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		return oldProjectName;
	}
	
    /**
     * This creates an Eclipse project given a path.
     * 
     * @throws CoreException
     */
    public static IProject createEclipseProject(IProgressMonitor monitor, IPath projectPath) throws CoreException
    {
        IProject proj = null;
        IWorkspace ws = ResourcesPlugin.getWorkspace();

        IProjectDescription projectDescription = ws.loadProjectDescription(projectPath
                .append(".project")); //$NON-NLS-1$
        String projectName = projectDescription.getName();

        // A project sitting directly in the workspace folder must have the same name as its
        // folder. The .project file is rewritten and loaded again, so the description that gets
        // created carries the folder name.
        boolean projectLocationSameasWorkspace = false;
        // Check whether the project folder lies directly in the workspace location.
        // On Windows the comparison ignores case.
        if (Platform.getOS().equals(Platform.OS_WIN32))
        {
            if (ws.getRoot().getLocation().toOSString().equalsIgnoreCase(
                    projectPath.removeLastSegments(1).removeTrailingSeparator().toOSString()))
            {
                projectLocationSameasWorkspace = true; //Project is already in the location same as in workspace.
            }
        }
        else
        {
            if (ws.getRoot().getLocation().equals(projectPath.removeLastSegments(1)))
            {
                projectLocationSameasWorkspace = true; //Project is already in the location same as in workspace.
            }
        }
        // if project location and workspace location are same rename
        // project to the last segment of the file.
        if (projectLocationSameasWorkspace)
        {
            String lastSegment = projectPath.lastSegment();
            if (!projectName.equals(lastSegment))
            {
                projectName = lastSegment;
                File projectDescFile = new File(projectPath.append(".project") //$NON-NLS-1$
                        .toOSString());
                renameProjectInProjectDescription(projectDescFile, lastSegment);
                projectDescription = ws.loadProjectDescription(projectPath
                        .append(".project")); //$NON-NLS-1$	
            }
        }

        // Create the project
        proj = ws.getRoot().getProject(projectName);
        // An existing project with this name is reused and opened, and its description is not
        // replaced.
        if (!proj.exists())
        {
            proj.create(projectDescription, monitor);
        }

        proj.open(monitor);

        // open readme file
        IFile readMeFile = proj.getFile("readme_flex_export.txt"); //$NON-NLS-1$
        if (readMeFile.exists())
        {
            // Opening the readme depends on an active workbench window, so this step needs the UI
            // to be running.
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try
            {
                IDE.openEditor(page, readMeFile, true);
            }
            catch (PartInitException e)
            {
                FlexProjectCore.log(e.getMessage(), e);
            }
        }

        return proj;
    }

    public static String[] extractPathVariables(File asPropertiesFile, File flexPropertiesFile)
    {
        try
		{
	        // A missing file yields an empty list, not an error. A null file is read as empty
	        // text.
	        String asProperties = asPropertiesFile != null ? getFileContent(new FileInputStream(asPropertiesFile)).toString() : "";
	        String flexProperties = flexPropertiesFile != null ? getFileContent(new FileInputStream(flexPropertiesFile)).toString() : "";
	        
	        return extractPathVariables( asProperties, flexProperties );
		}
		catch (FileNotFoundException e)
		{
            GlobalLog.log(e.getMessage(), e);
		}
        
        return new String[0];
    }
    
    /**
     * Find all path variables other than flexlib that are not already recognized
     * 
     * @param asProperties .as3properties file contents
     * @param flexProperties .flexProperties file contents
     */
    public static String[] extractPathVariables(String asProperties, String flexProperties)
    {
    	// A set removes duplicates across both files. The legacy names are wrapped first, so they
    	// are found too. flexlib is always skipped, as is any name the resolver already knows. The
    	// order of the returned array is not fixed.
    	Set<String> varSet = new HashSet<String>();
    	
    	// trap null values and assign them empty strings
    	asProperties = asProperties != null ? asProperties : "";
    	flexProperties = flexProperties != null ? flexProperties : "";
    	
    	asProperties = replaceLegacyPathVariables(asProperties);
    	flexProperties = replaceLegacyPathVariables(flexProperties);
    	
        Pattern pattern = Pattern.compile("\\$\\{[[a-zA-Z]*_*[a-zA-Z0-9]*_*]*\\}"); 

        Matcher asVarMatcher = pattern.matcher( asProperties );
    	Matcher fxpVarMatcher = pattern.matcher( flexProperties );
    	
    	while( asVarMatcher.find() )
    	{
    		String varWithDDS = asVarMatcher.group();
    		// Strips the leading "${" and the trailing "}" to get the bare name.
    		String varName = varWithDDS.substring( 2, varWithDDS.length() - 1 );
    		
    		if( !varName.equals( ProjectImportUtility.FLEXLIB ) )
    		{
	    		// convert to an IPath variable to check if this is a recognized path variable
    			IPath varPath = new Path( "${" + varName + "}" );
	    		if( !PathVariableResolver.hasRecognizedPathVariable( varPath ) )
	    		{
	                varSet.add(varName);	    			    			
	    		}
    		}
    	}

    	while( fxpVarMatcher.find() )
    	{
    		String varWithDDS = fxpVarMatcher.group();
    		String varName = varWithDDS.substring( 2, varWithDDS.length() - 1 );

    		if( !varName.equals( ProjectImportUtility.FLEXLIB ) )
    		{
    	    	// convert to an IPath variable to check if this is a recognized path variable
    			IPath varPath = new Path( "${" + varName + "}" );
    	    	if( !PathVariableResolver.hasRecognizedPathVariable( varPath ) )
    	    	{
    	    		varSet.add(varName);
    	    	}
    		}
    	}
    	
    	return varSet.toArray(new String[0]);
    }

    /**
     * Wrap path variables written in legacy syntax in "${...}".
     * Patterns which are replaced are of the form: <br/>
     * - [^\{][A-Z_]+FLEX_SERVER_ROOT[^\}] <br/>
     * - [^\{][A-Z]+CFROOT_FLEX[^\}] <br/>
     */
    public static String replaceLegacyPathVariables(String propertiesFileContents)
    {
    	// trap null values and assign them empty strings
    	propertiesFileContents = propertiesFileContents != null ? propertiesFileContents : "";
    	String contents = propertiesFileContents;
    	
    	// DDS Variables
        Pattern pattern = Pattern.compile("[^\\{][A-Z_]+FLEX_SERVER_ROOT[^\\}]");
        Matcher replacementMatcher = pattern.matcher( contents );

        // Each replacement changes the string, so a new matcher is started from the beginning of
        // the new text each time. Once a name is wrapped, the characters on both sides are braces,
        // which the pattern excludes, so the loop ends. A name at the very start or end of the
        // text has no neighbour character, so it is never matched.
        while( replacementMatcher.find() )
        {
        	int matchStart = replacementMatcher.start();
        	int matchEnd = replacementMatcher.end();

        	String matchedText = replacementMatcher.group();
        	
        	// the first and last characters of the match lie outside the variable name
        	String prefix = contents.substring( 0, matchStart + 1 );
        	String suffix = contents.substring( matchEnd - 1 );        
        	String whitespaceSeparatedText = matchedText.substring( 1, matchedText.length() - 1 );
        	
        	contents = prefix + "${" + whitespaceSeparatedText + "}" + suffix;

            replacementMatcher = pattern.matcher( contents );
        }

    	// CFLib Variables
        pattern = Pattern.compile("[^\\{][A-Z]+CFROOT_FLEX[^\\}]");
        replacementMatcher = pattern.matcher( contents );

        while( replacementMatcher.find() )
        {
        	int matchStart = replacementMatcher.start();
        	int matchEnd = replacementMatcher.end();

        	String matchedText = replacementMatcher.group();
        	
        	// the first and last characters of the match lie outside the variable name
        	String prefix = contents.substring( 0, matchStart + 1 );
        	String suffix = contents.substring( matchEnd - 1 );        
        	String whitespaceSeparatedText = matchedText.substring( 1, matchedText.length() - 1 );
        	
        	contents = prefix + "${" + whitespaceSeparatedText + "}" + suffix;
        	
            replacementMatcher = pattern.matcher( contents );
        }
        
        return contents;    	
    }
    
    public static void replaceLegacyPathVariables(File propertiesFile) throws FileNotFoundException
    {
        try
		{
            // A file that cannot be written is left as it is, with no message. println adds a line
            // separator at the end of the file each time it is rewritten.
            if( propertiesFile.canWrite() )
            {
            	String propertiesFileContents = getFileContent(new FileInputStream( propertiesFile )).toString();
    			String newContents = replaceLegacyPathVariables( propertiesFileContents );

            	FileOutputStream fos = new FileOutputStream( propertiesFile );
    	    	PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, UTF8));
    			
    	    	writer.println( newContents );
    			writer.close();
            }
            
		}
		catch (UnsupportedEncodingException e)
		{
        	GlobalLog.log(e.getMessage(), e);
		}
    }
    
    /**
     * Run a full build of every project whose library path
     * references the given library project.
     * 
     * @param dependency
     * @param monitor
     * @throws CoreException
     */
    public static void findAndCompileDependentProjects(IFlexLibraryProject dependency, IProgressMonitor monitor) throws CoreException
	{
    	for (IActionScriptProject p : FlexProjectManager.getActionScriptAndFlexProjects()) 
    	{
			for (IClassPathEntry e : p.getProjectSettings().getLibraryPath()) 
			{
				IFlexLibraryProject libProject = e.getFlexLibraryProject();
				if (libProject != null && libProject.equals(dependency))
				{
					p.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
					// One matching entry is enough, so each dependent project is built only once.
					break;
				}
			}
		}
	}
    
    public static void modifyFlexProjectSettings(IPath projectDirectory)
    {
    }

	private static ByteArrayOutputStream getFileContent(InputStream fis)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[ 2048 ];
		try {
			int size = 0;
	
			size = fis.read(buf, 0, buf.length);
			// Reads until read returns -1 or 0. A read error is logged and whatever bytes were
			// read so far are returned. The stream is always closed.
			while(size > 0)
			{
			    bos.write(buf, 0, size);
			    size = fis.read(buf, 0, buf.length);
			}
		} catch (IOException e) {
        	GlobalLog.log(e.getMessage(), e);
        }
		finally
		{
		    try
            {
                if (fis != null)
                {
                	fis.close();
                }
            }
            catch (IOException e)
            {
            	GlobalLog.log(e.getMessage(), e);
            }
		}
		
		return bos;
	}
	
	/**
	 * Heuristic method trying to determine the top most source folder based
	 * on the passed in project relative path.
	 * 
	 * @param sourceFolders
	 * @param projectRelativeDestination
	 */
	public static IContainer getSourceFolderForProjectRelativePath(IContainer[] sourceFolders, IPath projectRelativeDestination)
	{
		IContainer result = null;
		
		int bestHit = 0;

		// fallback position is just the project
		IProject project = null;
		
		for (IContainer src : sourceFolders) 
		{
			IPath curPath = src.getFullPath();
			int curHit = 0;
						
			// A source folder scores one point for each destination segment that appears as
			// "/segment" anywhere in its full path. The match is on a substring, so "/src" also
			// counts inside "/srcgen". On a tie the first folder found wins.
			for(int i = 0; i < projectRelativeDestination.segmentCount(); i++) 
			{
				if(curPath.toString().contains('/' + projectRelativeDestination.segment(i)))
				{
					curHit++;
				}
			}
			
			if (curHit > bestHit)
			{
				result = src;
				bestHit = curHit;
			}
			
			if (src instanceof IProject)
			{
				project = (IProject) src;
			}
		}
		
		// no results, fall back to the base project
		if (result == null)
		{
			result = project;
		}
		
		return result;
	}
}
