package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Translates userpath variables into absolute file system paths.
 */
public class PathVariableResolver
{
	/**
	 * Matches a whole segment of the form ${NAME} and captures NAME; ${} captures an empty name.
	 */
	private final static Pattern wrappedVariablePattern = Pattern.compile("^\\$\\{(.*)\\}$");
		
	/**
	 * Extension point id; each contribution declares a variableName attribute and a class
	 * attribute.
	 */
	private static final String PATH_VARIABLE_EXT_POINT = "com.adobe.flexbuilder.project.pathVariables";
	
    /*
     * Wraps a path variable extension; the class implementing IPathVariable
     * is only instantiated when its resolver is first requested.
     */
	private static class PathVariable
    {
        private IConfigurationElement element;
        private IPathVariable resolver;
        
        public PathVariable(IConfigurationElement element)
        {
            super();
            this.element = element;
        }
        
        public String getVariableName()
        {
        	return element.getAttribute("variableName"); //$NON-NLS-1$
        }
        
        /**
         * Creation failures are logged and null is returned, and creation is tried again on the
         * next call.
         */
        public IPathVariable getResolver()
        {
            if (resolver == null)
            {
                try
                {
                    resolver = (IPathVariable)element.createExecutableExtension("class"); //$NON-NLS-1$
                }
                catch (ClassCastException e) 
                {
                    GlobalLog.log(null, e);
                }
                catch (CoreException e)
                {
                    GlobalLog.log(null, e);
                }
            }
            return resolver;
        }
        
        protected boolean isBundleLoaded()
        {
            // The contributor name is used as the bundle's symbolic name.
            Bundle bundle = Platform.getBundle(element.getContributor().getName());
            if (bundle == null)
                return false;
            // Only bundles that are ACTIVE count as loaded; resolved and starting bundles are
            // placed later in the order.
            return bundle.getState() == Bundle.ACTIVE;
        }
    }

    /**
     * Cached list of the registered path variables.
     */
    private static PathVariable[] pathVariableList = null;

    /**
     * Queries all {@link IPathVariable} objects that are registered by extension.
     * Path variables are returned in the order in which they are found, except
     * that loaded bundles precede unloaded bundles.
     * 
     * @return An array of the {@link IPathVariable} objects registered 
     */
	private static PathVariable[] getPathVariables() 
    {       
        // Built once and cached, so extensions added later are not picked up. Initialization is
        // not synchronized.
        if (pathVariableList == null)
        {
            List<PathVariable> loadedBundles = new ArrayList<PathVariable>();
            List<PathVariable> resolvedBundles = new ArrayList<PathVariable>();

        	// Select all contributions to the path variable extension point
        	IExtensionRegistry registry = Platform.getExtensionRegistry();
        	
        	for ( IConfigurationElement element : registry.getConfigurationElementsFor(PATH_VARIABLE_EXT_POINT) )
            {
        		PathVariable pathVariable = new PathVariable(element);
                if (pathVariable.isBundleLoaded())
                {
                    loadedBundles.add(pathVariable);
                }
                else
                {
                    resolvedBundles.add(pathVariable);
                }
        	}
            
            // Loaded bundles come first so their resolvers are tried before any that would start a
            // bundle.
            loadedBundles.addAll(resolvedBundles);
            
            pathVariableList = loadedBundles.toArray(new PathVariable[loadedBundles.size()]);
        }
        
        return pathVariableList;
    }
    
    /**
     * Gets the first or only segment in the relative path.  If the first segment
     * is surrounded by ${ }, then it's likely a path variable and this
     * function will return the variable name.  
     */
    private static String getPathVariable(IPath relativeFile)
    {
    	if (relativeFile != null)
    	{
	    	// segment(0) returns null for a path with no segments.
	    	String firstSegment = relativeFile.segment(0);
    		if (firstSegment != null)
    		{
		    	Matcher matcher = wrappedVariablePattern.matcher(firstSegment);
		    	if (matcher.matches())
		    	{
		    		// Example: ${FLEX_SDK}/x.xml gives FLEX_SDK.
		    		return matcher.group(1);
		    	}
    		}
    	}
    	return null;
    }
    
    /**
     * <p>
     * Answer whether the first element of the given path describes a known path variable.
     * This method checks that the segment is formatted as a path variable and checks
     * it against the set of registered variables.
     * </p>
     * @param path The path to check
     * @return Whether the first segment names a registered path variable
     */
    public static boolean hasRecognizedPathVariable(IPath path)
    {
    	String pathVariable = getPathVariable(path);
    	if (pathVariable != null)
    	{
    		PathVariable[] pathVariables = PathVariableResolver.getPathVariables();
    		for (int i=0; i<pathVariables.length; i++)
    		{
    			if (pathVariable.equals(pathVariables[i].getVariableName()))
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Attempts to resolve a userpath variable.  If the first segment of the
     * given relative file path isn't a resolvable userpath variable, then 
     * the path is returned unchanged.
     * @param relativeFile A file path starting with a userpath variable expression 
     *        (e.g. ${FLEX_SDK}/sdk_config.xml)
     * @param contextSettings
     * @return The same relativeFile path with the userpath variable resolved.
     *      (e.g. /Applications/Adobe Flex 2b3/sdk_config.xml)
     */
    public static IPath resolvePath(IPath relativeFile, IActionScriptProjectSettings contextSettings)
    {
    	return unwrapPath(relativeFile, contextSettings, true);
    }
    
    /**
     * Removes braces around userpath variable names.
     * 
     * @param relativeFile A file path starting with a userpath variable expression 
     *        (e.g. ${FLEX_SDK}/sdk_config.xml)
     * @param contextSettings
     * @return The same relativeFile path with the userpath variable unwrapped
     *      (e.g. FLEX_SDK/sdk_config.xml)
     */
    public static IPath unwrapPath(IPath relativeFile, IActionScriptProjectSettings contextSettings)
    {
    	return unwrapPath(relativeFile, contextSettings, false);
    }

    /**
     * Replaces the start of an absolute path with a registered path variable wrapped in braces.
     * 
     * @param absoluteFile An absolute file path
     * @param contextSettings
     * @return The path relative to a wrapped userpath variable
     *      (e.g. ${FLEX_SDK}/sdk_config.xml), or absoluteFile if none matches
     */
    public static IPath wrapPath(IPath absoluteFile, IActionScriptProjectSettings contextSettings)
    {
    	return wrapPath(absoluteFile, contextSettings, true);
    }
    
    /**
     * Replaces the start of an absolute path with a registered path variable, with or without braces.
     */
    private static IPath wrapPath(IPath absoluteFile, IActionScriptProjectSettings contextSettings, boolean wrap)
    {
    	// A null context or a relative path is returned unchanged.
    	if (contextSettings == null || !absoluteFile.isAbsolute())
    		return absoluteFile;
    	
        PathVariable[] pathVariables = PathVariableResolver.getPathVariables();
        for (int i=0; i<pathVariables.length; i++)
        {
            // The first registered variable whose path contains absoluteFile wins, so the order of
            // getPathVariables decides between overlapping variables.
            IPathVariable resolver = pathVariables[i].getResolver();
            IPath variablePath = resolver != null ? resolver.resolvePath(contextSettings) : null;
            if (variablePath != null)
            {
                IPath relativePath = PathUtils.absoluteToRelative(absoluteFile, variablePath);
                // A relative result means absoluteFile lies under variablePath.
                if (!relativePath.isAbsolute())
                {
                    return new Path((wrap ? "${" + pathVariables[i].getVariableName() + "}" : pathVariables[i].getVariableName())).append(relativePath);
                }
            }
        }
        return absoluteFile;
    }
    
    /**
     * Resolves or unwraps the first segment of the incoming path if the segment is a path variable
     * delimited by braces.
     * 
     * Resolution can be done using the registered path variables or using the project and
     * workspace path variables.
     * 
     * @param path
     * @param resolve
     * @return The unwrapped path if path variable, otherwise the path unchanged
     */
    private static IPath unwrapPath(IPath path, IActionScriptProjectSettings contextSettings, boolean resolve)
    {
    	String variable = getPathVariable(path);
    	if (variable != null)
    	{
    		IPath newPath = null;
    		
    		/* First check registered path variables */
    		PathVariable[] pathVariables = PathVariableResolver.getPathVariables();
    		// Stops at the first variable with this name that resolves to a non-null path.
    		for (int i = 0; i < pathVariables.length && newPath == null; i++)
    		{
    			if (variable.equals(pathVariables[i].getVariableName()))
    			{
    				IPathVariable resolver = pathVariables[i].getResolver();
    				if (resolver != null)
    				{
    					newPath = resolver.resolvePath(contextSettings);
    				}
    			}
    		}
    		
    		/* If we can't resolve the path using the above, then we check for a project path variable or a
    		 * workspace path variable */
    		if (newPath == null)
    		{
    			// Only resolving consults Eclipse path variables; unwrapping just removes the
    			// braces.
    			if (resolve)
    			{
        			// contextSettings must not be null here.
        			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(contextSettings.getProjectName());
        			IPathVariableManager pathVariableManager = null;
        			URI uri = null;
    				
    				// A variable defined on the project takes precedence over the workspace
    				// variable of the same name.
    				if (project != null && project.getPathVariableManager().isDefined(variable))
    				{
    					pathVariableManager = project.getPathVariableManager();
    				}
    				else
    				{
    					pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager(); 
    				}
    				
	    			uri = pathVariableManager.getURIValue(variable);
    				if (uri != null)
    				{
    					uri = pathVariableManager.resolveURI(uri);
    					if (uri != null)
    					{
    						newPath = URIUtil.toPath(uri);
    					}
    				}
    			}
    			else
    			{
    				// The bare variable name becomes the first segment.
    				newPath = new Path(variable);
    			}
    		}
    				
    		/* We found a path variable in the start of the path passed in, so we create a path
    		 * based on the resolved variable */
    		if (newPath != null)
    		{
    			// Example: ${FLEX_SDK}/a.xml with FLEX_SDK=/sdk gives /sdk/a.xml.
    			return newPath.append(path.removeFirstSegments(1));
    		}
    	}
    	// If the variable is unknown or cannot be resolved, the path comes back with its braces
    	// intact.
    	return path;
    }
    
	/**
	 * Tries to make the source of a linked resource relative to one of the paths
	 * defined by a path variable. 
	 * If the source of the linked resource contains one of the path variable paths,
	 * then the matching part of the absolute path of the linked resource is removed and
	 * replaced by the path variable name, optionally wrapped by braces.	  <br>
	 * <br>
	 * For example: <br>
	 * SDK path is defined to the user as: /Applications/Adobe Flex 2b3 <br>
	 * The linked resource has the following source: /Applications/Adobe Flex 2b3/sdk_config.xml <br>
	 * This method, if isBraced is true, returns a path of the following format: ${FLEX_SDK}/sdk_config.xml <br>
	 * If isBraced is false, it returns a path of the following format: FLEX_SDK/sdk_config.xml <br>
	 * <br>
	 * If the absolute path of the linked resource is not matching any path variable path,
	 * then the method returns the given thePath, unchanged.
	 * <br>
	 * @param thePath This is an IPath you want to find a path variable for. You will get back an IPath that has
	 * the first segments replaced with the string representation of the path variable if possible.
	 * @param contextSettings ActionScript Settings
	 * @param isBraced Whether the returned IPath should use the ${path.var} form or
	 * the plain path variable name.
	 * @return The IPath relative to a path variable or the original if no path variable matches
	 */
	public static IPath makePathVariableRelative(IPath thePath, IActionScriptProjectSettings contextSettings, boolean isBraced)
	{
		if(!thePath.isAbsolute()) {
			return thePath;
		}
		
		// first look to the registered path variables
		IPath newRelativePath = PathVariableResolver.wrapPath(thePath, contextSettings, isBraced);
		// An unchanged result means no registered variable matched.
		if(newRelativePath != null && !newRelativePath.equals(thePath)) {
			return newRelativePath;
		}

		// next look to the workspace path variables
		IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		String[] pathVariableNames = pathVariableManager.getPathVariableNames();
		for (int i=0; i<pathVariableNames.length; i++)
		{
			IPath varPath = pathVariableManager.getValue(pathVariableNames[i]);
			int matchingSegments = thePath.matchingFirstSegments(varPath); 
			// Requires every segment of the variable path to match, so /a/bc is not taken to lie
			// under /a/b, and a root variable with no segments never matches.
			if(matchingSegments > 0 && matchingSegments == varPath.segmentCount()) 
			{
				newRelativePath = new Path(isBraced ? "${" + pathVariableNames[i] + "}" : pathVariableNames[i]);
				// Example: variable V=/x/y and path /x/y/z.swc gives ${V}/z.swc.
				return newRelativePath.append(thePath.removeFirstSegments(matchingSegments));
			}
		}
		
		return thePath;
	}
}
