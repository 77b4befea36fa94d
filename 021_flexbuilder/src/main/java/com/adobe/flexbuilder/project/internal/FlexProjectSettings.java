/*
 * Extends the ActionScript project settings with Flex-specific values (format version, server
 * type, tool-compile flag, server root path, root URL and context root), persisted under a
 * flexProperties element in the project description file. Each value lives in a setting object,
 * and getFlexSettingsRoot groups those same objects into a container tag. Reading, writing or
 * copying that tag therefore moves data straight into or out of the fields. validate checks the
 * output folder only when tool compile is on, applying different rules depending on whether a
 * server is configured.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.project.persist.URLSetting;
import com.adobe.flexbuilder.util.PathUtils;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class FlexProjectSettings extends ActionScriptProjectSettings implements IMutableFlexProjectSettings
{
    /**
     * Format version of the stored Flex properties. New settings write 1, and a larger value read
     * from disk is reported through newerVersionEncountered.
     */
    private IntSetting version = new IntSetting("version");

    private IntSetting serverType = new IntSetting("flexServerType");
    private BoolSetting isToolCompile = new BoolSetting("toolCompile");
	private PathSetting serverRoot = new PathSetting("serverRoot", true,true);
	private URLSetting rootURL = new URLSetting("serverRootURL");
	private StringSetting serverContextRoot = new StringSetting("serverContextRoot");

    public FlexProjectSettings(String projectName,IPath projectPath,boolean autoBuild,FlexServerType type,boolean toolCompile)
    {
    	super(projectName, projectPath, autoBuild);
    	
    	this.version.value = 1;
    	this.serverType.value = type.getPersistenceConstant();
    	this.isToolCompile.value = toolCompile;
    }

    public FlexProjectSettings(ActionScriptProjectSettings masterProject,FlexServerType flexServerType,boolean toolCompile)
    {
    	super(masterProject);
    	
    	this.version.value = 1;
    	this.serverType.value = flexServerType.getPersistenceConstant();
    	this.isToolCompile.value = toolCompile;
    }

    /**
     * Copies the base settings through super, then copies the master's container tag into this
     * instance's tag, which fills this object's own setting fields.
     */
    public FlexProjectSettings(FlexProjectSettings master)
    {
    	super(master);
    	
    	master.getFlexSettingsRoot().copyTo(getFlexSettingsRoot());
    }
    
    public ActionScriptProjectSettings createClone()
    {
    	return new FlexProjectSettings(this);
    }
    
    public FlexProjectSettings(IProject project)
    {
    	super(project);
    	// Reads the flexProperties element from the same description file the base class uses. The
    	// version check runs after reading so that it sees the stored value.
    	PersistableSettings.readPersistenceFile(project.getFile(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE),getFlexSettingsRoot());
    	if(version.value > 1)
    		newerVersionEncountered();
	}

    public void saveDescription(IProject project,IProgressMonitor monitor)
    {
    	// The base settings are written first, then the Flex container into the same description
    	// file.
    	super.saveDescription(project,monitor);
    	PersistableSettings.writePersistenceFile(project.getFile(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE),getFlexSettingsRoot(),monitor);
    }

    
    public FlexServerType getFlexServerType() 
    {
    	return FlexServerType.fromPersistenceConstant(serverType.value);
    }
    
    public boolean hasServer()
    {
    	return getFlexServerType() != FlexServerType.NO_SERVER;
    }

    public boolean isToolCompile() 
    {
		return isToolCompile.value;
	}

	public IPath getServerRoot() 
	{
		return serverRoot.value;
	}
	
	public void setServerRoot(IPath value)
	{
		// Null is rejected only when a server type other than NO_SERVER is set; a project without
		// a server may clear the root.
		if(value == null && hasServer())
			throw new IllegalArgumentException();
		serverRoot.value = value;
	}

	public URL getServerRootURL() 
	{
		return rootURL.value;
	}
	
	public void setServerRootURL(URL value)
	{
		// Same rule as setServerRoot: null is accepted only when there is no server.
		if(value == null && hasServer())
			throw new IllegalArgumentException();
		rootURL.value = value;
	}

	public String getServerContextRoot() 
	{
		// For CF_SERVER a missing context root reads as an empty string instead of null; other
		// server types return the stored value, which may be null.
		if(serverContextRoot.value == null && getFlexServerType() == FlexServerType.CF_SERVER)
			return "";
		
		return serverContextRoot.value;
	}
	
	public void setServerContextRoot(String value)
	{
		if(value == null && hasServer())
			throw new IllegalArgumentException();
		serverContextRoot.value = value;
	}

	/**
	 * Builds a new container on each call, but it wraps this instance's own setting objects, so it
	 * acts as a view over the fields rather than a copy.
	 */
	private TagSetting getFlexSettingsRoot()
	{
        return new ContainerTag("flexProperties",
                				new AttrSetting[]{version,isToolCompile,serverType,serverRoot,rootURL,serverContextRoot},
                				new TagSetting[]{});
	}

	/**
	 * Returns the first problem found with the output folder as an ERROR or WARNING status, or
	 * OK_STATUS; nothing is checked when tool compile is off. The output location is preferred
	 * over the output folder, and each path segment must be a valid workspace folder name.
	 */
	public IStatus validate() {
		// check the output
		if (isToolCompile()) 
		{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			
			IPath output = getOutputFolderLocation();
			if (output == null)
				output = getOutputFolder();
			
			if (output != null) 
			{
				// check for the invalid workspace path
				Path outputPath = new Path("");
				// The empty Path serves only as the receiver for isValidPath, which tests the OS
				// form of the output.
				if(!outputPath.isValidPath(output.toOSString()))
					return createStatus(Messages.getString("FlexProjectDescription.invalidOutputPath"), IStatus.ERROR);
				
				// check to make sure all the path segments for the output are valid in current resource system
				for (int i = 0, n = output.segmentCount(); i < n; ++i) 
				{
					IStatus status = workspace.validateName(output.segment(i),IResource.FOLDER);
					if (!status.isOK())
						return status;			
				}
				
				if(getFlexServerType() != FlexServerType.NO_SERVER)
				{
					// check that the output path is under your server root
					IPath webRoot = getServerRoot();
					IPath fullOutput = output;

					// TODO: we're not checking linked folders here
					if (!output.isAbsolute()) 
					{
						// A relative output is resolved against the project location, or against
						// the workspace root plus the project name when the location is unknown.
						// Example: a project at /ws/app with output bin and server root /srv/www
						// gives /ws/app/bin, which /srv/www does not prefix, so a WARNING is
						// returned.
						IPath path = getProjectLocation();
						if (path == null)
						{
							String name = getProjectName(); 
							path = workspace.getRoot().getLocation();
							if (name != null && name.length() > 0)
								path = path.append(name);
						}
						if (path != null)
							fullOutput = path.append(output); 
					}
					if (fullOutput.isAbsolute() && webRoot != null && !webRoot.isPrefixOf(fullOutput))
						return createStatus(Messages.getString("FlexProjectDescription.outputNotInServer"), IStatus.WARNING);
				}
				else
				{
					// you can't use the workspace or the root directory if you're using ide compilation and aren't using a server
					if (output.isAbsolute() && PathUtils.arePathsEqual(workspace.getRoot().getLocation(), output))
						return createStatus(Messages.getString("FlexProjectDescription.outputCantBeWorkspace"), IStatus.ERROR);
					// Reached only when no server is set: here the output may be neither the
					// workspace root nor a filesystem root.
					if (output.isRoot())
						return createStatus(Messages.getString("FlexProjectDescription.outputCantBeRoot"), IStatus.ERROR);
				}
			}
		}
		
		return Status.OK_STATUS;
	}
	
	private IStatus createStatus(String message, int severity)
	{
		// The status carries the plugin's bundle symbolic name and no exception.
		return new Status(severity, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message, null);
	}
}
