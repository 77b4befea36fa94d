/*
 * Holds the shared logic for importing a Flex or ActionScript project, with subclasses supplying
 * how files are found and read under fSourcePath. Subclasses set fRelativePathToProjectDescription
 * in locateProjectDescription, and populateModel then reads the project name, server type and
 * compile settings from the description files there. The caller sets the destination with
 * setDestinationFolder before validate checks that folder and the server requirements. Variable
 * elements and path-variable cleanup depend on the server type and destination gathered by those
 * earlier steps.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IExternalVariableElement;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.dotnet.DotNetUtils;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.w3c.dom.Document;

public abstract class AbstractProjectImporter
{   
	protected IPath fSourcePath;
	/**
	 * Path is relative to the source path, use only with InputStreams
	 */
	protected IPath fRelativePathToProjectDescription = Path.fromOSString( "" );//$NON-NLS-1$
	/**
	 * Filled by populateModel from the name stored in the imported .project file; stays null if
	 * that file cannot be read.
	 */
	protected String fProjectName;
	protected FlexServerType fServerType;
	/**
	 * True when the flex properties file says toolCompile="true" or is absent, which makes
	 * validate skip the server-location checks.
	 */
	protected boolean bIsToolCompile;
	protected IPath fDestinationFolder;
	protected IExternalVariableElement[] fPathVariables;
	/**
	 * Read from the flex properties file only for ASP server projects; while false, validate
	 * requires the development server to be present.
	 */
	private boolean aspUseIIS = false;
	
	public abstract IActionScriptProject importFlexProject( IProgressMonitor monitor ) throws CoreException;
	
	/**
	 * Note: The caller is responsible for closing the stream.
	 * @param sourcePath The path relative to {@link #fSourcePath} to get the input stream for.
	 * @return The InputStream for sourcePath or null
	 */
	public abstract InputStream getInputStream( String sourcePath );
	
	/**
	 * Check if the given file path exists.
	 * @param path Path to test
	 * @return true if the file exists, false otherwise
	 */
	public abstract boolean containsFile( String path );
	
	/**
	 * Discovers the location of the project description files.  This should set the {@link #fRelativePathToProjectDescription} variable
	 * to a relative path to either the actual project description file or a directory that contains the project description file.
	 */
	public abstract void locateProjectDescription();
	
	public AbstractProjectImporter( IPath sourcePath )
	{
		fSourcePath = sourcePath;
	}
	
	protected abstract void retrievePathVariables();
	
	/**
	 * Builds one element per name and stamps each with the current fServerType, so it should run
	 * after populateModel. A null or empty array gives a zero-length array. The suffix test
	 * ignores case, so "site_web_uri" becomes "SITE_WEB_URI" and yields a URIVariableElement,
	 * while "SDK_HOME" yields a PathVariableElement.
	 */
	protected IExternalVariableElement[] populateVariableElements( String[] varNames ) 
	{
		IExternalVariableElement[] vars = new IExternalVariableElement[0];

		if ((varNames != null) && (varNames.length > 0)) 
		{
			vars = new IExternalVariableElement[varNames.length];
			
			for (int i = 0; i < varNames.length; i++) 
			{
				if(varNames[i].toUpperCase().endsWith("WEB_URI")) 
				{
					vars[i] = new URIVariableElement( varNames[i], fServerType );
				} 
				else 
				{
					vars[i] = new PathVariableElement( varNames[i], fServerType );
				}
			}
			
			return vars;
		}

		return vars;
	}
	
	/**
	 * Replaces legacy path variables in the project property files
	 * of the destination folder.
	 */
	protected void cleanPathVariables()
	{
		// Does nothing until a destination is set. Each description file is rewritten only if it
		// exists there, and a FileNotFoundException is logged rather than passed on.
		if( fDestinationFolder != null )
		{
			File asProperties = fDestinationFolder.addTrailingSeparator().append( ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE).toFile();
			File flexProperties = fDestinationFolder.addTrailingSeparator().append( FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE).toFile();
			try 
			{
				if( asProperties.exists())
					ProjectImportUtility.replaceLegacyPathVariables( asProperties );
				if( flexProperties.exists())
					ProjectImportUtility.replaceLegacyPathVariables( flexProperties );
			} 
			catch (FileNotFoundException e) 
			{
				GlobalLog.log( e.getMessage(), e);
			}
		}
	}
	
	protected boolean isUniqueProjectName(String name)
	{
		// getProject returns a handle even for absent projects, so exists() is what tells whether
		// the name is taken.
		IProject existingProject = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
		
		if( existingProject.exists() )
			return false;
		
		return true;
	}

	public boolean validate(WizardPage page)
	{
		// Checks run in order and stop at the first failure, which leaves one error message on the
		// page. A destination that starts with a space or is blank after trimming is rejected even
		// if the platform accepts it.
		if( ! Path.ROOT.isValidPath( fDestinationFolder.toOSString() )
				||  fDestinationFolder.toString().startsWith( " " )//$NON-NLS-1$
				|| fDestinationFolder.toString().trim().equals( "" ) )//$NON-NLS-1$
		{
			page.setErrorMessage( Messages.getString( "import.page.error.invalidPath" ) );
			return false;
		}
		
		// Server checks look at the destination's parent folder and apply only when the project is
		// not tool-compiled.
		if( ! bIsToolCompile && (fServerType == FlexServerType.ENTERPRISE_SERVER || fServerType == FlexServerType.CF_SERVER ))
		{
			if( ! isUnderLCDS() )
			{
				page.setErrorMessage( Messages.getString( "import.page.error.notUnderServer" ) );
				return false;
			}
			else if( ! FlexProjectManager.isLCDS26orHigherInstalled( fDestinationFolder.removeLastSegments( 1 ) ) )
			{
				page.setErrorMessage( Messages.getString( "import.page.error.notUnderLCDS26" ) );
				return false;
			}
		}
		
		// an ASP Server project not using IIS needs the development server
		if (fServerType == FlexServerType.ASP_SERVER && !aspUseIIS)
		{
			try
			{
				if (!DotNetUtils.serverExists())
				{
					page.setErrorMessage( FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.developmentServer.error") );
					return false;
				}
			} catch (IOException e) {
				// A failure to read the server folder is reported to the user the same way as a
				// missing server.
				page.setErrorMessage( FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.developmentServer.error") );
				GlobalLog.log("Could not read ASP .NET Development Server folder.", e);
				return false;
			}
		}
		return true;
	}
	
	protected boolean isValidFlexProject(IPath fileName)
	{
		// A project counts as importable only if both .project and the ActionScript description
		// file exist under the located description path.
		if (containsFile( fRelativePathToProjectDescription.append(".project").toPortableString() )
		&& containsFile(fRelativePathToProjectDescription.append(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString()).toPortableString()))
		{
			return true;
		}
		return false;
	}

	protected boolean isValidProjectName( String name )
	{
		// Delegates to the workspace's project-name rules, so any non-OK status, warnings
		// included, rejects the name.
		IStatus ret = ResourcesPlugin.getWorkspace().validateName( name, IResource.PROJECT );
		if( ! ret.isOK() )
		{
			return false;
		}
		
		return true;
	}
	
	protected void populateModel()
	{
		// Stays 0 when no flex properties file exists, so fServerType then comes from persistence
		// constant 0.
		int flexProjectType = 0;
		InputStream tmStream = null;
		try
		{
			tmStream = getInputStream( fRelativePathToProjectDescription.append( ".project" ).toPortableString() );
			if (tmStream != null)
			{
				IProjectDescription toImportDesc = ResourcesPlugin.getWorkspace().loadProjectDescription( tmStream );
				fProjectName = toImportDesc.getName();
				// Closed here because tmStream is reassigned below; the finally block closes only
				// the stream held last.
				tmStream.close();
				if (containsFile( fRelativePathToProjectDescription.append(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString()).toPortableString() ))
				{
					tmStream = getInputStream( fRelativePathToProjectDescription.append( FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString() ).toPortableString() );
					Document flexPropsDoc = XMLUtil.toDocument( tmStream );
					// Boolean.valueOf gives true only for "true" in any case, so a missing
					// attribute reads as false.
					bIsToolCompile = Boolean.valueOf( XMLUtil.getAttribute( XMLUtil.selectSingleNode( flexPropsDoc, "flexProperties" ), "toolCompile" ) ); //$NON-NLS-1$ //$NON-NLS-2$
					flexProjectType = Integer.parseInt( XMLUtil.getAttribute( XMLUtil.selectSingleNode( flexPropsDoc, "flexProperties" ), "flexServerType" ) );//$NON-NLS-1$ //$NON-NLS-2$
					if (FlexServerType.fromPersistenceConstant( flexProjectType ) == FlexServerType.ASP_SERVER)
					{
						String tmAspUseIIS = XMLUtil.getAttribute( XMLUtil.selectSingleNode( flexPropsDoc, "flexProperties"), "aspUseIIS");
						aspUseIIS = Boolean.valueOf( tmAspUseIIS );
					}
				}
				else
				{
					// no flex properties file: treat as tool compile
					bIsToolCompile = true;
				}
				
				// Reached only when .project was found; otherwise fServerType and the other fields
				// keep their earlier values.
				fServerType = FlexServerType.fromPersistenceConstant( flexProjectType );
				
			}

		}
		catch (IOException e)
		{
			GlobalLog.log( e.getMessage(), e );
		}
		catch (CoreException e)
		{
			GlobalLog.log( e.getMessage(), e );
		}
		finally
		{
			// Close failures are ignored so they cannot hide an exception already logged above.
			if (tmStream != null)
			{
				try
				{
					tmStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	protected boolean isUnderLCDS()
	{
		// Looks at the parent of the destination folder, not the destination itself.
		if( ! FlexProjectManager.isLCDSinstalled( fDestinationFolder.removeLastSegments( 1 ) ) )
		{
			return false;
		}
		
		return true;
	}

	public IPath getSourcePath() {
		return fSourcePath;
	}

	public IPath getDestinationFolder() {
		return fDestinationFolder;
	}
	
	public void setDestinationFolder( IPath path )
	{
		// Must be set before validate, which reads this path without a null check.
		fDestinationFolder = path;
	}

	public String getProjectName() {
		return fProjectName;
	}
	
	/**
	 * Returns desiredName unchanged; existingProjectName is not consulted.
	 */
	public static String createCompliantProjectName( String desiredName, String existingProjectName ) {
		return desiredName;
	}

}
