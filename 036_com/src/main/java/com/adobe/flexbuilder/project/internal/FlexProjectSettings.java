package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.ValidateFlexWarVO;
import com.adobe.flexbuilder.project.actionscript.IProjectUpgraderDataFeatures;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.PersistenceException;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.project.persist.URLSetting;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;

/**
 * 
 * <b>Internal.</b>
 * 
 * Concrete implementation of {@link IMutableFlexProjectSettings}.
 * 
 * Also can be used as a general data object to hold the settings when creating a new project. 
 */
public class FlexProjectSettings extends ActionScriptProjectSettings
	implements IMutableFlexProjectSettings
{
	// Modification stamp of the flex settings file, -1 if unknown
	private long flexSettingsFileTimeStamp;
	
	/**
	 * Construct a brand new {@link FlexProjectSettings} object.
	 * 
	 * @param projectName Should be unique and not null.
	 * @param projectLocation Should not be null.
	 * @param overrideHTMLWrapperDefault 
	 * @param serverType 
	 */
	public FlexProjectSettings(String projectName, IPath projectLocation, boolean overrideHTMLWrapperDefault,
						 	   FlexServerType serverType)
	{
		super(projectName, projectLocation, overrideHTMLWrapperDefault);	
		
		// Field initializers for fmlDataModelLocation are not used; it is created here after
		// super() returns, so every constructor must call this before touching
		// getFlexSettingsRoot() or getDataModelLocation(), or those will see a null field.
		initDataModelLocation();
		
		version.value = 2;
		
		// serverType is a special attribute, cannot be null. It also decides which kind of 
		// server-relevant fields makes sense.
		this.serverType.value = serverType.getPersistenceConstant();
				
		this.isToolCompile.value = true;
		this.isUseServerFlexSDK.value = false;
		
		this.flexSettingsFileTimeStamp = -1; // Unknown timestamp...
		
		this.setIncludeNetmonSwc(false);
		
		// Always set current user defined Preferences
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		this.uiAuthoringCategory.value = store.getString("uiAuthroingCategory");
		this.enableServiceManager.value = store.getBoolean("enableServiceManager");

	}

	/**
	 * @param baseSettings - to get the common settings from
	 * @param serverType - must be non-null
	 */
	public FlexProjectSettings(ActionScriptProjectSettings baseSettings, FlexServerType serverType)
	{
		super(baseSettings);
		
		initDataModelLocation();
		
		version.value = 2;
		
		this.serverType.value = serverType.getPersistenceConstant();

		this.isToolCompile.value = true;
		this.isUseServerFlexSDK.value = false;

		// Tag to presumably indicate that there is no file on disk...
		this.flexSettingsFileTimeStamp = -1;
		
		// Always set current user defined Preferences
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		this.uiAuthoringCategory.value = store.getString("uiAuthroingCategory");
		this.enableServiceManager.value = store.getBoolean("enableServiceManager");
	}
	
	/**
	 * A "shallow" clone of <code>projectSettings</code>.
	 */
	public FlexProjectSettings(FlexProjectSettings projectSettings)
	{
		super(projectSettings);
		
		// Must run before copyTo below, because getFlexSettingsRoot() lists fmlDataModelLocation
		// and would otherwise hold a null setting to copy into.
		initDataModelLocation();
		
		// copyTo works through a freshly built ContainerTag whose children are this object's own
		// setting fields, so values land in those fields rather than in a throwaway tree.
		projectSettings.getFlexSettingsRoot().copyTo(getFlexSettingsRoot());
		this.flexSettingsFileTimeStamp = projectSettings.flexSettingsFileTimeStamp;
		this.uiAuthoringCategory.value = projectSettings.uiAuthoringCategory.value;
		this.enableServiceManager.value = projectSettings.enableServiceManager.value;
	}
	
	public ActionScriptProjectSettings createClone()
	{
		return new FlexProjectSettings(this);
	}
		
	/**
	 * Call when getting the project settings from the description file.
	 * @param project The project that is being upgraded. Must not be null.
	 */
	protected FlexProjectSettings(IProject project)
	{
		super(project);
		
		// The setting must exist before readPersistenceFile fills the tree, or the stored data
		// model location could not be read back.
		initDataModelLocation();
		
		IFile file = project.getFile(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
		
		// Reading fills the live setting fields through the tag tree; fields missing from the file
		// keep their declared defaults, so serverFeatures stays -1 and upgrade() can detect it.
		PersistableSettings.readPersistenceFile(file, getFlexSettingsRoot());		
		// Recorded after the read so a later comparison can tell whether the file changed on disk
		// since it was loaded.
		this.flexSettingsFileTimeStamp = file.getModificationStamp();				
	}
	
	/**
	 * Defaults for fields newer than the stored version are filled in before super.upgrade(), so
	 * the base upgrade sees a complete settings set.
	 */
	protected void upgrade()
	{
        // First set up defaults for new fields...
        	
        if (version.value <= 1)
        {
        	// make a note that we still need to display SDKs and determine the sdk 
        	// to use
        	if (isUseServerFlexSDK.value)
        	{
        		// A version 1 project that used the server SDK has no SDK chosen yet, so the
        		// chooser is shown on upgrade.
        		forceSDKChooserOnUpgrade = true;
        	}
        }
        
        // -1 is the declared default of serverFeatures and means the file held no feature bits, so
        // they are derived from the server type.
        if (serverFeatures.value == -1)
        {
        	FlexServerType serverType = getFlexServerType();
        	int features = 0;
    		if (serverType.equals(FlexServerType.NO_SERVER) ||
    			serverType.equals(FlexServerType.CF_NO_REMOTE_SERVER) ||
    			serverType.equals(FlexServerType.JSP_SERVER) ||
    			serverType.equals(FlexServerType.PHP_SERVER) ||
    			serverType.equals(FlexServerType.ASP_SERVER))
    		{
    			features = 0;
    		} 
    		else if (serverType.equals(FlexServerType.CF_SERVER))
    		{
    			// 14 sets bits 2, 4 and 8; without LCDS only bit 8 remains, which
    			// hasServicesCompilerArguments checks for a CF server.
    			features = 14;
    			if (!hasLCDS())
    				features = 8;
    		} 
    		else if (serverType.equals(FlexServerType.ENTERPRISE_SERVER) ||
    				 serverType.equals(FlexServerType.J2EE_SERVER))
    		{
    			// 6 sets bits 2 and 4, the same mask hasLCDS tests.
    			features = 6;
    		}
    		setServerFeatures(features);
        }
        
        // Super call comes after the defaults for the new fields are set up.
        super.upgrade();
		
		// Version 2 is the newest this class writes; anything higher came from a newer release and
		// is reported rather than downgraded.
		if (version.value > 2)
			this.newerVersionEncountered();
		
		// The data model location falls back to a name derived from the project name, so a missing
		// or empty name is skipped to avoid charAt(0) failing in getValidFmlName.
		if (getProjectName() != null && getProjectName().length() > 0)
		{
			// getDataModelLocation starts with a file separator, so append joins it under the
			// project location.
			IPath fmlLocation = getProjectLocation().append(getDataModelLocation()); 
			
			if (new File(fmlLocation.toOSString()).exists()) 
			{
				upgradeLibPaths();
			}
		}
	}
	
	private void upgradeLibPaths()
	{
	    IExtensionRegistry extRegistry = Platform.getExtensionRegistry();
	    IExtensionPoint extPoint = extRegistry.getExtensionPoint("com.adobe.flexbuilder.project.projectDataFeaturesUpgrader");
	    IExtension[] extensions = extPoint.getExtensions();
	    // No contributed upgrader means nothing to do; only the first extension and its first
	    // configuration element are used.
	    if(extensions.length == 0)
	        return;
	    assert(extensions.length == 1);
	    IExtension firstExtension = extensions[0];
	    IConfigurationElement topElem = firstExtension.getConfigurationElements()[0];
	    
	    IProjectUpgraderDataFeatures upgrader = null;
	    try
	    {
	        upgrader = (IProjectUpgraderDataFeatures)topElem.createExecutableExtension("class");
	    }
	    catch (CoreException e)
	    {
	        FlexProjectCore.log("Error creating project upgrader", e);
	    }
	    // A failed extension creation is logged and then skipped below when assertions are off.
	    assert(upgrader != null);
	    
	    if (upgrader != null)
	       upgrader.upgradeLibraries(this);
	}
	
	public void saveDescription(IProject project, IProgressMonitor monitor)
	{
		// A null monitor is replaced so isCanceled below and the base save can be called
		// unconditionally.
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		super.saveDescription(project, monitor);
		
		// The flex file is skipped if the base save was cancelled, so the two files can be left at
		// different states.
		if (monitor.isCanceled())
			return;
		
		final IFile file = project.getFile(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);

		final IWorkspace workspace = ResourcesPlugin.getWorkspace();

		IWorkspaceRunnable wr = new IWorkspaceRunnable(){
			public void run(IProgressMonitor monitor) throws CoreException 
			{
				PersistableSettings.writePersistenceFile(file, 
						getFlexSettingsRoot(), 
						monitor);

				// Stored right after the write so this object's timestamp matches its own file and
				// is not taken as an outside edit.
				FlexProjectSettings.this.flexSettingsFileTimeStamp = file.getModificationStamp();		        
			}					
		};
		
		try {
			// The modify rule for just this file keeps the write exclusive; AVOID_UPDATE batches
			// resource change notifications until the write ends.
			FlexWorkspaceRunner.run(wr, workspace.getRuleFactory().modifyRule(file), 
				IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
			
		} catch (CoreException e) {
			FlexProjectCore.log("Error writing persistence file " + file, e);
			// Write failures surface as an unchecked PersistenceException after logging, so
			// callers are not forced to catch CoreException.
			throw new PersistenceException(Messages.getString("FlexProjectSettings.errorMessage") + file, e);
		}
	}
		
	/**
	 * @see com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings#getDefaultLibraryPathExclusionList()
	 */
	protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
	{		
		// The Flex SDK already include these libraries
		IClassPathEntry[] entries = new IClassPathEntry[]{
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/flex.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/core.swc", this), //$NON-NLS-1$
		};
		
		return entries;
	}
    
    /**
     * @return the flexSettingsFileTimeStamp
     */
    protected long getFlexSettingsFileTimeStamp() {
        return this.flexSettingsFileTimeStamp;
    }
    
    protected String getDefaultApplicationExtension()
    {
    	return ".mxml";
    }
	
    /**
     * These fields are initialized after super() returns, so the base constructors cannot see
     * them.
     */
    private IntSetting version = new IntSetting("version");
    
	private IntSetting serverType = new IntSetting("flexServerType");
	
	/**
	 * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getFlexServerType()
	 */
    public FlexServerType getFlexServerType()
    {
    	return FlexServerType.fromPersistenceConstant(this.serverType.value);
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setFlexServerType(FlexServerType)
     */
    public void setFlexServerType(FlexServerType type)
    {
        // The stored value is the persistence constant, which getFlexServerType maps back.
        this.serverType.value = FlexServerType.toPersistenceConstant(type);
	}

    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.hasServer()
     */
    public boolean hasServer()
    {
        // An ASP project that does not use IIS counts as having no server.
        if (getFlexServerType() == FlexServerType.NO_SERVER
            || ((getFlexServerType() == FlexServerType.ASP_SERVER) 
            		&& !getAspProjectType()))
        {
            return false;
        }
        else
        {
            return true;
        }
    }    
    
    /**
     * Default -1 marks "not yet derived"; as a mask -1 has every bit set, so hasServerFeatures is
     * true for any mask until upgrade() replaces it.
     */
    private IntSetting serverFeatures = new IntSetting("flexServerFeatures", -1);
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.hasServerFeatures(int)
     */
    public boolean hasServerFeatures(int features)
    {
    	// True only when all bits of the mask are set; e.g. stored 14 with mask 6 gives 6, so
    	// true, while stored 8 with mask 6 gives 0, so false.
    	if ((this.serverFeatures.value & features) == features)
    		return true;
    	else
    		return false;
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getServerFeatures()
     */
    public int getServerFeatures()
    {
    	return this.serverFeatures.value;
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setServerFeatures(int)
     */
    public void setServerFeatures(int features)
    {
    	this.serverFeatures.value = features;
    }
    
    /** 
     * Matching logic to return true if the right Adobe service is active.
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.hasServicesCompilerArguments()
     */
	public boolean hasServicesCompilerArguments() {
		// If we need to run the server as remote services,
		// OR
		// the server as traditional web.
		if (hasServerFeatures(4) &&
			(	// LCDS: enterprise or j2ee
				getFlexServerType() == FlexServerType.ENTERPRISE_SERVER ||
				// BLZDS: only j2ee w/ the war.
				(getFlexServerType() == FlexServerType.J2EE_SERVER && !"".equals(getFlexWarLocation())) 
			) ||
			hasServerFeatures(8) && getFlexServerType() == FlexServerType.CF_SERVER)
			return true;
		else
			return false;
	}
	
    private BoolSetting isToolCompile = new BoolSetting("toolCompile");

    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.isToolCompile()
     */
    public boolean isToolCompile()
    {
    	return this.isToolCompile.value;
    }
    
    private BoolSetting isUseServerFlexSDK = new BoolSetting("useServerFlexSDK");
    
    private PathSetting serverRoot = new PathSetting("serverRoot", true);

    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getServerRoot()
     */
    public IPath getServerRoot()
	{
		return this.serverRoot.value;
	}    
    
    /**
     * @throws IllegalArgumentException If the server root is null but this server entry might need it
     * (depends on the type of the server).
     * 
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setServerRoot(IPath)
     */
    public void setServerRoot(IPath path)
    {
        // A null root is allowed only when hasServer() is false, so set the server type first.
        if (path == null && hasServer())
            throw new IllegalArgumentException();

        this.serverRoot.value = path;        
    }
    
    private URLSetting rootURL = new URLSetting("serverRootURL");
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getServerRootURL()
     */
    public URL getServerRootURL()
    {
    	return this.rootURL.value;
    }
   
    /**
     * @throws IllegalArgumentException If the server root is null but this server entry might need it
     * (depends on the type of the server).
     * 
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setServerRootURL(URL)
     */
    public void setServerRootURL(URL url)
    {
        if (url == null && hasServer())
            throw new IllegalArgumentException();

        this.rootURL.value = url;
    }
    
    private StringSetting serverContextRoot 
        = new StringSetting("serverContextRoot", null);
    
    /**
     * @return the server context root; empty for a CF server without a context root
     * 
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getServerContextRoot()
     */
    public String getServerContextRoot()
    {
    	// This is a very special case for CF
    	// Most of the time in CF userland, 
    	// people will put their swfs in the cfroot
    	// for which the context root is empty
    	if (serverContextRoot.value == null && getFlexServerType() == FlexServerType.CF_SERVER)
    		return "";
    	
    	return this.serverContextRoot.value;
    }
    
    /**
     * @throws IllegalArgumentException If the context is null but this server entry might need it
     * (depends on the type of the server).
     * 
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setServerContextRoot(String)
     */
    public void setServerContextRoot(String contextRoot)
    {
        if (contextRoot == null && hasServer())
            throw new IllegalArgumentException();

        this.serverContextRoot.value = contextRoot;
    }
    
    private StringSetting flexWarLocation = new StringSetting("flexWarLocation", null);
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getFlexWarLocation()
     */
    public String getFlexWarLocation()
    {
        return flexWarLocation.value;
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setFlexWarLocation(String)
     */
    public void setFlexWarLocation(String location) 
    {
        flexWarLocation.value = location;
    }
    
    private StringSetting useIIS
    	= new StringSetting("aspUseIIS", null);

    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getAspProjectType()
     */
    public boolean getAspProjectType()
    {
        // An unset value counts as true, so older ASP projects without this attribute are taken as
        // using IIS.
        return Boolean.valueOf(this.useIIS.value != null ? this.useIIS.value : "true");
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.setAspProjectType(boolean)
     */
    public void setAspProjectType(boolean b)
    {
       	this.useIIS.value = Boolean.toString(b);
    }
    
    /*
     * CF root folder - if their CFRoot is <cfroot>/wwwroot  - this would point to <cfroot>
     * Variable is used in libraries and in compiler settings
     */
    private StringSetting CFRootFolder
        = new StringSetting("CFRoot", null);
    private StringSetting fmlDataModelLocation;	
   
    /*
     * @return the root folder of the CF server, or null if none
     */
     public String getCFRootFolder()
     {
    	 return CFRootFolder.value;
     }
     
    /*
     * Sets the root folder of the CF server.
     */
     public void setCFRootFolder(String rootFolder)
     {
    	 CFRootFolder.value = rootFolder;
     }

    /**
     * This function is the place where we encode the fact that CF has a wwwroot folder.
     * This is a user-friendly shortcut that removes the need for them explicitly set
     * it in the UI.
     * <p>
     * If the CFRoot dir has a wwwroot folder, go in there. Otherwise, leave it.
     * 
     * @return the CFROOT path, or null if no CF root folder is set
     */
    public IPath getCFWebInfParent()
    {
        if (getCFRootFolder() == null)
        	return null;
    	
    	IPath path = new Path(getCFRootFolder());
    	// If a wwwroot folder exists under the CF root it is used as the parent of WEB-INF;
    	// otherwise the CF root itself is.
    	if (path.append("wwwroot").toFile().exists()) //$NON-NLS-1$
    		path = path.append("wwwroot"); //$NON-NLS-1$
    	
    	return path;                
    }

    /**
     * @return the settings for this file, for persistence 
     */
    private TagSetting getFlexSettingsRoot()
    {
		// Built anew on each call around the live fields, so reading or copying into the returned
		// tree changes this object directly.
		return new ContainerTag("flexProperties", //$NON-NLS-1$
	    		new AttrSetting[]{
	    			version, isToolCompile, isUseServerFlexSDK, 
	    			serverType, serverRoot, rootURL, 
	    			serverContextRoot, flexWarLocation, useIIS, 
	    			CFRootFolder, serverFeatures, fmlDataModelLocation,
	    			uiAuthoringCategory, enableServiceManager},				
				new TagSetting[0]);
    }    
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getOutputFolder()
     */
    public IPath getOutputFolder()
    {
    	return super.getOutputFolder();
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.getAbsoluteOutputFolder()
     */
    public IPath getAbsoluteOutputFolder()
    {
    	return super.getAbsoluteOutputFolder();
    }
    
	/**
     * @see com.adobe.flexbuilder.project.IMutableFlexProjectSettings.validate()
	 */
	public IStatus validate() {
        // Complain if the output folder is invalid...
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        IPath outputPath = this.getAbsoluteOutputFolder();

        assert(outputPath != null);
        assert(outputPath.isAbsolute());
        	
        if (outputPath != null)
        {
            
       		// UNC paths skip the segment checks, since the host segment need not be a valid
       		// workspace folder name.
       		if (!outputPath.isUNC())
            {
        		// Make sure we have a valid path...
                if(!(new Path("")).isValidPath(outputPath.toOSString())) //$NON-NLS-1$
                {
                     return createStatus(Messages.getString("FlexProjectDescription.invalidOutputPath"), IStatus.ERROR); //$NON-NLS-1$
                }

                int segmentCount = outputPath.segmentCount();
                for (int i = 0; i < segmentCount; i++) {
                    IStatus status = workspace.validateName(outputPath.segment(i), IResource.FOLDER);
                    if (!status.isOK()) {
                    	return status; 
                    }
                }
            }
       		
           if (hasServer())
           {
        	   // J2EE and AIR outputs are not required to lie under the server root, so only other
        	   // server types get this check.
        	   if (getFlexServerType() != FlexServerType.J2EE_SERVER && ! useAIRConfig())
        	   {
        		   IPath serverRoot = PathVariableResolver.resolvePath(getServerRoot(), this);
        		   // The server root may hold an IPv6 address form while the output uses the
        		   // Windows literal host form, so the output is converted before the prefix test.
        		   IPath output = convertToIPv6Format(outputPath);
        		   
        		   // check whether to see if the output folder is actually in the server
        		   if (serverRoot != null && outputPath.isAbsolute() && !serverRoot.isPrefixOf(output)) {
        			   // Only a warning, so saving can still go ahead.
        			   return createStatus(Messages.getString("FlexProjectDescription.outputNotInServer"), IStatus.WARNING);                   
        		   }
        	   }
           } else {
        	   if (outputPath.isAbsolute())
        	   {
        		   // complain if the output folder is equal to the workspace location
        		   if (PathUtils.arePathsEqual(workspace.getRoot().getLocation(), outputPath))
                   {
                     return createStatus(Messages.getString("FlexProjectDescription.outputCantBeWorkspace"), IStatus.ERROR);
                   }
        	   }
			   // complain if the output folder is a root folder
			   if (outputPath.isRoot())
			   {
				   return createStatus(Messages.getString("FlexProjectDescription.outputCantBeRoot"), IStatus.ERROR);
			   }
           }
        }
        return Status.OK_STATUS;
	}
	
	/**
	 * On windows, converts a path given with a pure IPv6 address in literal form
	 * into the address form.
	 * i.e. //2001-db8-abcd-12-e85-e4ff-fecc-3a9c.ipv6-literal.net/dir/foo.swc
	 * 
	 * The resulting path will be //2001:db8:abcd:12:e85:e4ff:fecc:3a9c/dir/foo.swc
	 *
	 * @param outputPath
	 * @return IPath that is compatible with the pure IPv6 address on windows
	 */
	private IPath convertToIPv6Format(IPath outputPath) {
		String IPv6LateralString = ".ipv6-literal.net";

		// Only Windows paths with the literal host suffix are converted; all others come back
		// unchanged.
		if (!"win32".equals(Platform.getOS()) || !outputPath.toOSString().contains(IPv6LateralString)) {
			return outputPath;
		}

		String ip6Addr = outputPath.segment(0);
		// cutting off top level domain laterial names.
		ip6Addr = ip6Addr.replace(IPv6LateralString, "").replace('-', ':');
		outputPath = outputPath.removeFirstSegments(1);
		
		String pathString = "//" + ip6Addr + "/" + outputPath.uptoSegment(outputPath.segmentCount());
		// A null device keeps the leading double slash as a UNC host.
		return new Path(null, pathString);
		
	}
	
	/** 
	 * @param message - text to pass in the status
	 * @param severity - severity of the Status
	 * @return Status - IStatus based on a severity and message
	 */
    private IStatus createStatus(String message, int severity) {
        Status status
        	= new Status(severity, 
					FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
					43,
					message, 
					null);
        
    	return status;
   }

	public IFlexSDK getFlexSDK()
	{
		return super.getFlexSDK();
	}
	
	/**
	 * Writes the flex settings to a temporary file that is deleted on exit.
	 */
	public File getTemporaryFlexPropertiesFile()
	{
		File file = null;
		try
		{
			// The description file name is used as the suffix so the temp file keeps its
			// extension.
			file = File.createTempFile("temp", FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toOSString()); //$NON-NLS-1$
			file.deleteOnExit();
			PersistableSettings.writePersistenceFile(file, getFlexSettingsRoot(), null);
		} catch (IOException e)
		{
			// On failure the file may be null or only partly written, and callers must allow for
			// both.
			GlobalLog.log(e.getMessage(), e);
		}
		
		return file;
	}
	
	/** 
	 * @return boolean - hasServer returns true and server features includes rpc
	 */
	public boolean hasBlazeDS() {
        if (hasServer() && hasServerFeatures(4)) {
			IPath libPath = getServerRoot();
			if (null != libPath) {
				libPath = PathVariableResolver.resolvePath(libPath, this);
				return FlexProjectManager.isBlazeDSinstalled(libPath);
			}
		}
        return false;
	}

	/** 
	 * @return boolean - hasServer returns true and server features includes serviced.
	 */
	public boolean hasLCDS() {
		if (hasServer() && hasServerFeatures(6)) {
			IPath libPath = getServerRoot();
			if (null != libPath) {
				libPath = PathVariableResolver.resolvePath(libPath, this);
				return FlexProjectManager.isLCDS26orHigherInstalled(libPath);
			}
		}
		return false;
	}

	/**
	 * Returns a single space if existingArgs is not the empty string.
	 * @param existingArgs string to test
	 * @return " " or "" if existingArgs is empty
	 */
	private static String argsPrefix(String existingArgs) {
		// Keeps a single space between a prepended argument and any existing ones, e.g. "-locale
		// en_US" + " " + "-debug".
		return existingArgs.length() != 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Utility function used to set the library path and compiler args for
	 * the .actionScriptProperties.
	 */
	public void updateLibraryPathAndCompileArgs(boolean bAddLibsFolder) {
		
		LibPathUpdater pathUpdater = new LibPathUpdater(this.getLibraryPath(), this.getSourceAttachmentPaths(), this);

		if (bAddLibsFolder)
			pathUpdater.addEntryIfNew(1, FlexProjectManager.getDefaultFlexLibsName(getFlexServerType()), null, 1);
													
		/*
		 * Add an important default for locale and services compilation arguments.
		 */
		String compilerArgs = getAdditionalCompilerArgs();
		if (compilerArgs == null)
			compilerArgs = ""; //$NON-NLS-1$
		// A locale is added only when none is given and an SDK is set, and it goes in front so
		// existing user arguments keep their order.
		if (compilerArgs.indexOf("-locale") < 0 && getFlexSDK() != null) 
			compilerArgs = "-locale " + getFlexSDK().getFlexLocale() + argsPrefix(compilerArgs) + compilerArgs; //$NON-NLS-1$
   
		FlexServerType serverType = getFlexServerType();
		
		// There are a number of configural things we have to do when
		// it comes to remoting services.
		if (hasServicesCompilerArguments())
		{
			// add the services argument if it is not given yet
			if (getServerRoot() != null && compilerArgs.indexOf("-services") < 0) //$NON-NLS-1$
			{
				IPath absServicesPath;
				// Determine the services-config.xml location
				if ( getCFRootFolder() == null )
					absServicesPath = getServerRoot();
				else
					absServicesPath = getCFWebInfParent();
				
				// The CF case uses the wwwroot-aware parent here, unlike
				// addEnterpriseSwcToLibraryPathIfExists, which always appends wwwroot.
				absServicesPath = absServicesPath.removeTrailingSeparator().append("/WEB-INF/flex/services-config.xml"); //$NON-NLS-1$					
				compilerArgs = "-services \"" + absServicesPath.toOSString() + "\"" + argsPrefix(compilerArgs) + compilerArgs; //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Server Fds stuff only applies when a component
			// depends on a Flex Remoting Server.
			if (getServerRoot() != null && hasServerFeatures(2)) 
			{
				boolean added = false;
				
				ValidateFlexWarVO warValidation = null;
				// Only a J2EE server takes part in the war check; hasServicesCompilerArguments is
				// already true inside this block.
				if (serverType == FlexServerType.J2EE_SERVER && hasServicesCompilerArguments()) {
					String warLoc = getFlexWarLocation() != null ? getFlexWarLocation() : ""; //$NON-NLS-1$
					IPath warFile = new Path(warLoc);
					warValidation = FlexProjectManager.validateFlexWarFile(warFile);
				}
				// A swc that is in the war counts as present even if it is not yet on disk under
				// the server root.
				boolean flexWar = warValidation != null && warValidation.hasFds();

				// Add flex/libs/fds.swc if it exists or the war has it
				if (addEnterpriseSwcToLibraryPathIfExists("/WEB-INF/flex/libs/fds.swc",   //$NON-NLS-1$ 
				                                          this, pathUpdater, flexWar))
					added = true;
				
				boolean platformFlexWar = false;
				String platformFDS;
				if (useAIRConfig()) {
					platformFDS = "/WEB-INF/flex/libs/air/airfds.swc"; //$NON-NLS-1$
					platformFlexWar = warValidation != null && warValidation.hasAirFds();
				} else {
					platformFDS = "/WEB-INF/flex/libs/player/playerfds.swc";		 //$NON-NLS-1$
					platformFlexWar = warValidation != null && warValidation.hasPlayerFds();
				}
				
				// Add flex/libs/air/airfds.swc or
				//     flex/libs/player/playerfds.swc
				// depending on project settings
				
				if (addEnterpriseSwcToLibraryPathIfExists(platformFDS, this, pathUpdater, platformFlexWar))
					added = true;
				
				// if any of the of the flex enterprise swcs were added
				if (added)
					addLocaleDirToLibraryPath(this, pathUpdater, compilerArgs);
			}
		}	
				
		// The updated paths and arguments are written back together at the end so the three stay
		// consistent.
		this.setLibraryPath(pathUpdater.getLibraryPath());
		this.setSourceAttachmentPaths(pathUpdater.getSourceAttachmentPaths());
		this.setAdditionalCompilerArgs(compilerArgs);
	}

	private static boolean addEnterpriseSwcToLibraryPathIfExists(String relativePath, IMutableFlexProjectSettings settings, LibPathUpdater pathUpdater, boolean flexWar)
	{									
		IPath entRoot;
		
		if ( settings.getCFRootFolder() == null )
			entRoot = settings.getServerRoot();
		else
			entRoot = new Path(settings.getCFRootFolder()).append("wwwroot"); //$NON-NLS-1$
		
		// The unresolved path is what gets stored, so path variables remain in the library path;
		// only the existence check uses the resolved path.
		entRoot = entRoot.removeTrailingSeparator().append(relativePath);
		File libFile = PathVariableResolver.resolvePath(entRoot, settings).toFile();
		
		if (!libFile.exists() && !flexWar)
			return false;
		
		pathUpdater.addSwcIfNew(entRoot.toOSString());
		return true;
	}
	
	private static void addLocaleDirToLibraryPath(IMutableFlexProjectSettings settings, LibPathUpdater pathUpdater, String compilerArgs)
	{
		IPath entRoot;
		
		if ( settings.getCFRootFolder() == null )
			entRoot = settings.getServerRoot();
		else
			entRoot = settings.getCFWebInfParent();
		 																							 
		// {locale} is left in the path for the compiler to fill in per locale.
		String localeDir = entRoot.removeTrailingSeparator().append("/WEB-INF/flex/locale/{locale}").toOSString(); //$NON-NLS-1$
		pathUpdater.addPathIfNew(localeDir);
	}
	
	public static String getValidFmlName(String projectName)
	{
		// Illegal chars are now replaced with underscores
		// assume that projectName != null
		String fmlName = projectName.replaceAll("[^0-9a-zA-Z]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		// if the fml name starts with a digit then prefix it with some characters
		if (Character.isDigit(fmlName.charAt(0)))
			fmlName = "Fml_" + fmlName; //$NON-NLS-1$
		
		return fmlName;
	}
	
	public void setDataModelLocation(String modelFilePath) {
		fmlDataModelLocation.value = modelFilePath;	
	}

	public String getDataModelLocation() {
		String fmlName = fmlDataModelLocation.value;
		if (fmlName == null)
		{
			// With no stored location the default is <separator>.model<separator><valid name>.fml
			// under the project, e.g. /.model/My_App.fml.
			fmlName = File.separator + ".model" //$NON-NLS-1$
				+ File.separator + getValidFmlName(getProjectName()) 
				+ ".fml"; //$NON-NLS-1$
			
			return fmlName;
		}
		return fmlName;
	}
	
	/**
	 * Sets up the extra field that holds the fml file location for this project.
	 */
	private void initDataModelLocation()
	{
		fmlDataModelLocation = new StringSetting("fmlDataModelLocation", null);
	}


	/**
	 * If the default link type is set to automatic then use the sdk value
	 */
	public int getEffectiveDefaultLinkType()
	{
	    int linkType = getDefaultLinkType();
	    // LINK_TYPE_DEFAULT means automatic: the link type comes from the SDK, with internal as the fallback when no SDK
	    // is set.
	    if (linkType == IClassPathEntry.LINK_TYPE_DEFAULT )
	    {
	        IFlexSDK fxSdk = this.getFlexSDK();
	        if (fxSdk == null)
	        	return IClassPathEntry.LINK_TYPE_INTERNAL;
	        
	        if (useAIRConfig())
	        	linkType = getAirDefaultLinkTypeFromSDK(getFlexSDK());
	        else
	        	linkType = this.getFlexSDK().getDefaultLinkType();
	    }    	    
	    return linkType;	   
	}

	// Holds the category selected by the user for the UI Authoring Tool (UIAT) integration feature
	private StringSetting uiAuthoringCategory = new StringSetting("uiAuthroingCategory", "Default");
	public String getUIAuthoringChoice()
	{
		return uiAuthoringCategory.value;
	}
	public void setUIAuthoringChoice(String choice)
	{
		this.uiAuthoringCategory.value = choice;
	}			

	private BoolSetting enableServiceManager = new BoolSetting("enableServiceManager", false);
	public boolean getEnableServiceManager()
	{
		return enableServiceManager.value;
	}
	public void setEnableServiceManager(boolean selection)
	{
		this.enableServiceManager.value = selection;
	}
		
	/**
	 * By default no attrsettings require modification 
	 * @param attrSettings
	 * @return the given AttrSetting[], no modification required
	 */
	protected AttrSetting[] getModifiedAttributeSetting(AttrSetting[] attrSettings) {
		return attrSettings;
	}
	
	/**
	 *   By default no special setting require enable.
	 */
    protected void enableSpecialSettings() {		
	}
}
