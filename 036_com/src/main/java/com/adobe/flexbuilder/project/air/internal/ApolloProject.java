/*
 * Specialises a Flex project for AIR: questions about packaging, excluded files, SDK and AIR
 * versions, application descriptor XML and launch URLs are passed to an AIRBasedProjectDelegate,
 * while server-side compilation is switched off by throwing or doing nothing. The delegate is
 * built by createDelegate, which each constructor and also initialize call; its null check keeps
 * this to one delegate however many of these calls run. A lazily created listener list is told
 * whenever an application descriptor is created, after the delegate has handled it.
 */
package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IAPPXMLCreatorListener;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.internal.FlexConfigFile;
import com.adobe.flexbuilder.project.internal.FlexNature;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

public class ApolloProject

    extends FlexProject
    implements IApolloProject
{
	/**
	 * Has no initializer, so a delegate assigned by initialize while the superclass constructor is
	 * still running is not reset afterwards; every AIR-specific query below depends on it being
	 * non-null.
	 */
	private AIRBasedProjectDelegate fAIRDelegate; 

    private static final String[] APOLLO_APPLICATION_ROOT_CLASSES;
	private ArrayList<IAPPXMLCreatorListener> appXMLCreatorListeners;

    /**
     * Builds the root-class list once: the ActionScript roots, then the Flex roots, then
     * mx.core.WindowedApplication; order is kept and duplicates are not removed.
     */
    static
    {
        List<String> rootClasses = new ArrayList<String>();
        rootClasses.addAll(Arrays.asList(ACTIONSCRIPT_APPLICATION_ROOT_CLASSES));
        rootClasses.addAll(Arrays.asList(FLEX_APPLICATION_ROOT_CLASSES));
        rootClasses.add("mx.core.WindowedApplication");
        APOLLO_APPLICATION_ROOT_CLASSES = rootClasses.toArray(new String[rootClasses.size()]);
    }
    
    
    
    public ApolloProject( IMutableApolloProjectSettings apolloSettings, boolean createMainApplication, IProgressMonitor monitor)
		throws CoreException
	{
		super(apolloSettings, createMainApplication, monitor);
		
		createDelegate();
	}
    
    public ApolloProject( IMutableApolloProjectSettings apolloSettings, IProject eclipseProj, IProgressMonitor monitor)
		throws CoreException
	{	
		super(apolloSettings, eclipseProj, monitor);
		
		createDelegate();
	}
	
	public ApolloProject(ActionScriptNature nature, FlexNature flexNature, ApolloNature apolloNature, IProgressMonitor monitor)
			throws CoreException
	{
		super( nature, flexNature, monitor );
		
		createDelegate();
	}
	
	/**
	 * Creating the delegate here, before super.initialize, means any AIR-specific override reached
	 * during superclass initialization already finds a delegate; the later createDelegate call in
	 * the constructor then does nothing.
	 */
	protected void initialize( ActionScriptProjectSettings actionScriptProjectSettings, IProject eclipseProj, boolean shouldCreateMainApp, IProgressMonitor monitor ) 
		throws CoreException
	{
		// Make sure the delegate exists before the superclass initializes the project.
		createDelegate();
		super.initialize(actionScriptProjectSettings, eclipseProj, shouldCreateMainApp, monitor);
	}

    protected ActionScriptProjectSettings justCreateDescription()
    {
        return new ApolloProjectSettings(getProject());
    }

    /**
     * @see com.adobe.flexbuilder.project.internal.FlexProject#addNatures(org.eclipse.core.resources.IProject, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void addNatures(IProject project, IProgressMonitor monitor)
        throws CoreException
    {
        // AIR natures are added before the ones the superclass adds.
        AIRBasedProjectDelegate.addNatures(project, monitor);
        super.addNatures(project, monitor);
    }

    public String getProjectType()
    {
        return "apollo"; //$NON-NLS-1$
    }

    public String getConfigName()
    {
        return "air"; //$NON-NLS-1$
    }

    /**
     * Tool-compile manifests come first, followed by those taken from the compiler arguments; the
     * same path appearing in both is kept twice.
     */
    public XMLNamespaceManifestPath[] getManifestPaths()
    {
        ArrayList<XMLNamespaceManifestPath> manifestPaths = new ArrayList<XMLNamespaceManifestPath>();
        manifestPaths.addAll(Arrays.asList(getToolCompileManifestPaths()));
        manifestPaths.addAll(getManifestPathsFromCompilerArguments());
        return manifestPaths.toArray(new XMLNamespaceManifestPath[0]);
    }

    public boolean isToolCompile()
    {
        return true;
    }

    /**
     * Compares case-insensitively and without a leading dot, so "MXML" and "as" are launchable
     * while ".mxml" or "swf" are not; a null extension throws NullPointerException.
     */
    protected boolean isLaunchableExtension(String extension)
    {
        if (!extension.equalsIgnoreCase("mxml") && !extension.equalsIgnoreCase("as"))
            return false;
        else
            return true;
    }

    public boolean isWebLaunchable()
    {
        return false;
    }

    public String[] getApplicationRootClasses()
    {
        return APOLLO_APPLICATION_ROOT_CLASSES;
    }

    /**
     * refresh the config file for this project. Throws
     * UnsupportedOperationException because apollo projects are not
     * server-compiled.
     */
    public void refreshConfigFile() throws CoreException
    {
        // Callers must not rely on a config file for this project type; the call always fails.
        throw new UnsupportedOperationException("Apollo projects are never server-compiled");
    }

    /**
     * Throws UnsupportedOperationException because apollo projects are not
     * server-compiled.
     */
    protected FlexConfigFile getFlexConfig(boolean forceReparse) throws CoreException
    {
        throw new UnsupportedOperationException("Apollo projects are never server-compiled");
    }

    /**
     * Since apollo projects are never server-compiled, this is a no-op.
     */
    protected void updateServerCompileSettings(IFlexProjectSettings oldDescription, IProgressMonitor monitor)
            throws CoreException
    {
    }

    /**
     * Adds nothing to the superclass contents.
     */
    public String getDefaultApplicationContents(IPath applicationPath)
    {
        return super.getDefaultApplicationContents(applicationPath);
    }

	/**
	 * Unlike isLaunchableExtension, these entries include the leading dot.
	 */
	private static final Set<String> EXTENSIONS = new HashSet<String>(2);
	static {
		EXTENSIONS.add(".as");
		EXTENSIONS.add(".mxml");
	}

    public Set<String> getValidApplicationExtensions()
    {
        // Returns the shared static set itself, so every project and caller sees the same
        // instance.
        return EXTENSIONS;
    }

    public String getDefaultApplicationExtension()
    {
        return ".mxml";
    }

    public IFlexSDKFilter getFlexSDKFilter()
    {
        return AIRBasedProjectDelegate.APOLLO_SDK_FILTER;
    }

    /**
     * Skips the SWCs that the AIR delegate rules out of design view.
     */
    public boolean shouldLoadIntoDesignView(IPath swc)
    {
        // The delegate can veto a SWC; only if it allows it does the superclass decide, so both
        // must agree for the SWC to be loaded.
        if (!fAIRDelegate.shouldLoadIntoDesignView(swc))
    		return false;
        
        return super.shouldLoadIntoDesignView(swc);
    }
    
	/**
	 * Does nothing.
	 */
	protected void updateProjectTrustFile(IProgressMonitor monitor)
	{
	}
	



	//
	//	AIR PROJECT DELEGATE
    //
	
    private void createDelegate()
    {
    	// Idempotent: a second call from a constructor after initialize keeps the existing
    	// delegate.
    	if ( fAIRDelegate == null )   	
    		fAIRDelegate = new AIRBasedProjectDelegate(this);
    }
    
    public boolean isDesktopProject()
    {
    	// Relies on the delegate; called before createDelegate has run it would throw
    	// NullPointerException.
    	return fAIRDelegate.isDesktopProject( );
    }
    
    public Set<IResource> getAirExcludeFiles(String targetName, IPath applicationPath, IContainer outputFolder)
	throws CoreException 
	{
		return fAIRDelegate.getAirExcludeFiles( targetName, applicationPath, outputFolder );
	}

	public IFile[] getFilesForPackaging(String targetName, IPath applicationPath,
			IContainer outputFolder) throws CoreException 
	{
		return fAIRDelegate.getFilesForPackaging(targetName, applicationPath, outputFolder);
	}

	public Version getAirSDKVersion() 
	{
		return fAIRDelegate.getAirSDKVersion();
	}
	
	public Version getAirVersion( IPath applicationPath)
	{
		return fAIRDelegate.getAirVersion( applicationPath );
	}


	/**
	 * Element in the output/deploy directory.
	 */
    public IFile getLaunchApplicationXml( LaunchMode launchMode, IPath applicationPath, IContainer outputContainer )
	{
		// Resolves the descriptor inside the output container used for the given launch mode, as
		// opposed to the source copy returned below.
		return fAIRDelegate.getLaunchApplicationXml( launchMode, applicationPath, outputContainer );
	}
    
    /**
     * Element in the source/project folder.
     */
	public IFile getSourceApplicationXml( IPath applicationPath )
	{
		return fAIRDelegate.getSourceApplicationXml( applicationPath );
	}
	

	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.internal.FlexProject#getDefaultLaunchURL(com.adobe.flexbuilder.project.LaunchMode, org.eclipse.core.resources.IFile, org.eclipse.core.resources.IContainer)
	 */
	public URL getDefaultLaunchURL( LaunchMode launchMode, IFile applicationFile, IContainer outputContainer ) 
	{
		// The delegate builds the URL; the superclass version is not consulted.
		return fAIRDelegate.getDefaultLaunchURL( launchMode, applicationFile, outputContainer );
	}


	public Set<String> getBuildAutoExcludeExtensions(String targetName) 
	{
		
		return fAIRDelegate.getBuildAutoExcludeExtensions( targetName );
	}


	public void onApplicationDescriptorCreation( IApplicationXMLModelWriter rewriter)
	{
		// The delegate sees the rewriter first, so listeners receive it with whatever the delegate
		// has already written.
		fAIRDelegate.onApplicationDescriptorCreation( rewriter );
		
		// Notify listeners of the newly created descriptor.
		informXMLFileCreationListerners( rewriter );
	}

	/**
	 * The list is created on first registration; adding an already registered listener (by equals)
	 * is ignored, so each listener is notified at most once per descriptor.
	 */
	public void addAPPXMLCreatorListener(IAPPXMLCreatorListener listener) {
		
		if(appXMLCreatorListeners==null)
			appXMLCreatorListeners = new ArrayList<IAPPXMLCreatorListener>();
		
			// Locks on the list itself, the same lock used by removal and notification, so
			// registration cannot change the list while it is being iterated.
			synchronized(appXMLCreatorListeners)
			{
				if(!appXMLCreatorListeners.contains(listener)){
					appXMLCreatorListeners.add(listener);
				}
			}
	}

	/**
	 * Does nothing if no listener was ever added or the listener is not registered.
	 */
	public void removeAPPXMLCreatorListener(IAPPXMLCreatorListener listener) {
		
		if(appXMLCreatorListeners!=null){
			synchronized(appXMLCreatorListeners)
			{
				if(appXMLCreatorListeners.contains(listener)){
					appXMLCreatorListeners.remove(listener);
				}	
			}
		}
	}

	/**
	 * Listeners are called in registration order with this project and the rewriter, while the
	 * list lock is held.
	 */
	public void informXMLFileCreationListerners(
			IApplicationXMLModelWriter rewriter) {

		if(appXMLCreatorListeners!=null){
		synchronized(appXMLCreatorListeners)
		{
			for(IAPPXMLCreatorListener listener : appXMLCreatorListeners)
				listener.onApplicationDescriptorCreation(this,rewriter);
		}
		}
	}

	/**
	 * Intentionally empty here: the file is accepted without checks.
	 */
	public void validateAppXML(IFile fileToValidate,  IApolloXMLBuilderContext2 writer) 
	{
		// No validation is done here.
	}
}
