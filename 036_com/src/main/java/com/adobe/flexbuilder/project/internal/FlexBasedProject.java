/*
 * Abstract base for Flex projects that adds Flex-specific compiler inputs to the ActionScript
 * project. It collects XML namespace manifests for the compiler, and it decides whether an SDK 4
 * or later project is MX-only or Spark-only. Manifests come from the SDK's config file, read
 * through FlexConfigFile, plus any config file loaded by the additional compiler arguments. When
 * none are found, the SDK's built-in MXML manifest is used instead. Namespace options in the same
 * arguments are parsed on their own, with relative manifest paths resolved against the main source
 * folder. Both classification checks read the project settings, require an SDK entry in the
 * library path, then scan the tooling library path for known SWC values.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public abstract class FlexBasedProject extends ActionScriptProject implements IFlexBasedProject
{
    protected static final String DASH = "-";

    /**
     * All three constructors only forward to the matching ActionScript project constructor; Flex
     * behaviour comes from the methods below.
     */
    public FlexBasedProject(IMutableActionScriptProjectSettings actionScriptSettings, boolean createMainApplication,
            IProgressMonitor monitor) throws CoreException {
        super(actionScriptSettings, createMainApplication, monitor);
    }

    public FlexBasedProject(IMutableActionScriptProjectSettings actionScriptSettings, IProject eclipseProj,
            IProgressMonitor monitor) throws CoreException {
        super(actionScriptSettings, eclipseProj, monitor);
    }

    public FlexBasedProject(ActionScriptNature nature, IProgressMonitor monitor) throws CoreException {
        super(nature, monitor);
    }
    
    /**
     * Absolute paths are returned unchanged. A relative one is appended to the main source
     * container's file-system location, e.g. manifest.xml with a source folder at /ws/app/src
     * becomes /ws/app/src/manifest.xml. With no container, or one without a location, the relative
     * path comes back as given.
     */
    protected IPath resolvePathRelativeToSourceFolder(IPath path)
    {
        File file = path.toFile();
        // The absolute test uses java.io.File, so it follows the host OS's rules for what counts
        // as absolute.
        if (!file.isAbsolute()) {
            IContainer container = getMainSourceContainer();
            if (container != null)
            {
                IPath containerPath = container.getLocation();
                if (containerPath != null) {
                    path = containerPath.append(path);
                }
            }
        }
        return path;
    }
    
    /**
     * Gets the config file for this project.
     */
    protected File getConfigFile() {
        // Null when the settings name no SDK; otherwise the SDK supplies the config file.
        IFlexSDK flexSDK = getProjectSettings().getFlexSDK();
        if (flexSDK != null) {
            return flexSDK.getFlexConfigFile();
        }
        return null;
    }
    
    /**
     * Gets a list of manifest paths (XML namespace and manifest file) that are 
     * to be passed down to the compiler.
     * 
     * @return A list of manifest paths.
     */
    protected XMLNamespaceManifestPath[] getToolCompileManifestPaths() {
        // A set, so entries that XMLNamespaceManifestPath treats as equal are kept once, and the
        // order of the returned array is not defined.
        HashSet<XMLNamespaceManifestPath> paths = new HashSet<XMLNamespaceManifestPath>();
        
        // Get the manifest paths contained in the default Flex config file.
        IFlexSDK flexSDK = getProjectSettings().getFlexSDK();
        if (flexSDK != null) {
            File configFile = getConfigFile();
            // False marks the path as the config file itself rather than a server web application;
            // the XML is parsed only when getManifestPaths is called.
            FlexConfigFile config = new FlexConfigFile(new Path(configFile.getAbsolutePath()), false);
        	
            // For an MX-only SDK 4 project the spark namespace's manifest is left out, and every
            // other entry from the config is kept.
            if( isSDK4MXOnlyProject() )
        	{
        		XMLNamespaceManifestPath[] manifestPaths = config.getManifestPaths();
        		int length = manifestPaths.length;
        		for( int i= 0 ; i<length ; i++ )
        		{
        			XMLNamespaceManifestPath manifestPath = manifestPaths[i];
        			
            		// Don't add namespace if it pertains to spark
        			if( !manifestPath.getXmlNamespace().equals("library://ns.adobe.com/flex/spark") )
                	{
                		paths.add(manifestPath);                	
                	}
        		}
        	}
        	else
        	{
        		paths.addAll(Arrays.asList(config.getManifestPaths()));
        	}

            // Get the manifest paths contained in custom config file from Additional Compiler Options.
            String additionalCompilerArgs = getProjectSettings().getAdditionalCompilerArgs(); 
            // Only the first -load-config option is used, in any of three spellings: '-load-config
            // path' as two tokens, '-load-config=path' or '-load-config+=path'.
            if (additionalCompilerArgs != null && additionalCompilerArgs.length() > 0) {
            	String customConfigFileStr = null;
            	String[] args = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);
            	for (int i = 0; i < args.length; i++) {
					if (args[i].equals("-load-config")) {
						// A trailing -load-config with no token after it yields no custom file,
						// but it still ends the search.
						if (i + 1 < args.length) {
							customConfigFileStr = args[i + 1];
						}
						break;
					} else if (args[i].startsWith("-load-config")) {
						if (args[i].substring("-load-config".length()).startsWith("+=")) {
							customConfigFileStr = args[i].substring(
									"-load-config".length() + 2);
							break;
						} else if (args[i].substring("-load-config".length()).startsWith("=")) {
							customConfigFileStr = args[i].substring(
									"-load-config".length() + 1);
							break;
						}
					}
				}
            	if (customConfigFileStr != null) {
	            	IPath customConfigFullPath = null;
	            	// Lookup order is a source-path resource, then a project member, then an
	            	// existing file on disk. The first hit gives the path, and a string that
	            	// matches none adds nothing.
	            	IResource customConfigResource = resolveSourcePath(customConfigFileStr);
	            	if (customConfigResource == null) {
	            		customConfigResource = getProject().findMember(customConfigFileStr);
	            	}
	            	if (customConfigResource == null) {
	            		File customConfigFile = new File(customConfigFileStr);
	            		if (customConfigFile.exists())
	            		{	
	            			// In the case of an absolute path eg. /Volumes/DiskName/config.xml
	            			customConfigFullPath = new Path(customConfigFileStr);
	            		}
	            	} else {	
	            		// In the case of a relative path eg. config/sample_config.xml
	            		customConfigFullPath = customConfigResource.getLocation(); 
	            	}  	
	    			if (customConfigFullPath != null) {
	                    FlexConfigFile customConfig = new FlexConfigFile(customConfigFullPath, false);
	                    paths.addAll(Arrays.asList(customConfig.getManifestPaths()));
	    			}
	            }
            }
            
            // Fall back to the SDK's built-in MXML manifest if nothing was found.
            if (paths.size() == 0) {
                XMLNamespaceManifestPath manifest = getBuiltInManifestPath(
                        "http://www.adobe.com/2006/mxml", //$NON-NLS-1$
                        flexSDK.getMXMLManifestFile());
                paths.add(manifest);
            }
        }
        
        // Empty when the settings have no SDK.
        return paths.toArray(new XMLNamespaceManifestPath[0]);
    }
    
    /**
     * Parses the Additional Compiler Options for any additional Manifest files.
     * @return A list of manifest paths.
     */
    protected List<XMLNamespaceManifestPath> getManifestPathsFromCompilerArguments() {
        LinkedList<XMLNamespaceManifestPath> manifestPathsList = new LinkedList<XMLNamespaceManifestPath>();

        String compilerArgs = getProjectSettings().getAdditionalCompilerArgs();
        // Tokens are scanned left to right; each one starting with a dash has it stripped and is
        // compared with the two namespace option spellings.
        String[] args = CommandLineArgumentsTokenizer.tokenize(compilerArgs);
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) { //$NON-NLS-1$
                String argument = args[i].substring(1);
                String uri = null;
                String manifest = null;
                if (argument.equals("namespace") || //$NON-NLS-1$
                        argument.equals("compiler.namespaces.namespace")) { //$NON-NLS-1$
                    if (i + 2 < args.length) {
                        uri = args[i + 1];
                        manifest = args[i + 2];
                        i += 2;
                    }
                } else if (argument.startsWith("namespace+=") || //$NON-NLS-1$
                        argument.startsWith("compiler.namespaces.namespace+=")) { //$NON-NLS-1$
                    int commaIndex = argument.indexOf(','); 
                    if (commaIndex != -1) {
                        uri = argument.substring(argument.indexOf("+=") + 2, commaIndex); //$NON-NLS-1$
                        manifest = argument.substring(commaIndex + 1);
                    }
                }
                
                // Repeated options are all kept, since a list is used here rather than a set.
                if (uri != null && manifest != null) {
                    IPath manifestPath = resolvePathRelativeToSourceFolder( new Path(manifest) );
                    if (manifestPath != null) {
                        manifestPathsList.add(new XMLNamespaceManifestPath(uri, manifestPath));
                    }
                }
            }
        }
        
        return manifestPathsList;
    }
    
    /**
     * Converts a manifest file on disk to an XMLNamespaceManifestPath
     * object. Path variables in the manifest path are resolved.
     * 
     * @param namespaceURI The XML namespace URI that the manifest encodes.
     * @param manifestFile The manifest file on disk.
     * @return An XMLNamespaceManifestPath object containing manifest information.
     */
    protected XMLNamespaceManifestPath getBuiltInManifestPath(String namespaceURI, File manifestFile) {
        // The workspace-wide manager is used, so the variables expanded are the workspace's
        // definitions.
        IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
        IPath manifestPath = new Path(manifestFile.getAbsolutePath());
        manifestPath = pathVariableManager.resolvePath(manifestPath);
        return new XMLNamespaceManifestPath(namespaceURI, manifestPath);
    }

    @Override
    public boolean supportsFXP() {
        return true;
    }

    @Override
    public boolean isSDK4MXOnlyProject() {
        final IActionScriptProjectSettings settings = getProjectSettings();
        // The conditions short-circuit, so the SDK is read only when settings exist, and the
        // version is compared only when an SDK is set. Below version 4, or with no SDK, the result
        // is false.
        if ((settings != null) && (settings.getFlexSDK() != null) && settings.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0) {
			final IClassPathEntry[] libPath = settings.getLibraryPath();
			boolean bFoundSDKNode = false;
			for( final IClassPathEntry next : libPath )
			{
				if( next instanceof IFlexSDKClassPathEntry )
				{
					bFoundSDKNode = true;
					break;
				}
			}

			// Without an SDK entry in the library path the answer is false, whatever the tooling
			// path holds.
			if( bFoundSDKNode == false ) return false;
			
			// Values are matched as exact unexpanded strings, including the ${PROJECT_FRAMEWORKS}
			// prefix.
			final IClassPathEntry[] toolingLibPath = settings.computeToolingLibraryPath();
			for( final IClassPathEntry next : toolingLibPath )
			{
				// any spark library means the project is not MX-only
				if( next.getValue().equals( "${PROJECT_FRAMEWORKS}/libs/spark.swc") ||
				    next.getValue().equals("${PROJECT_FRAMEWORKS}/libs/sparkskins.swc") ||
				    next.getValue().equals("${PROJECT_FRAMEWORKS}/libs/air/airspark.swc") )
					return false;
			}
			return true;
        }
        return false;
    }

    @Override
    public boolean isSDK4SparkOnlyProject() {
    	final IActionScriptProjectSettings settings = getProjectSettings();
        // Same version gate and SDK-entry check as isSDK4MXOnlyProject; only the disqualifying
        // SWCs differ, here the MX, data visualization and spark_dmv libraries.
        if ((settings != null) && (settings.getFlexSDK() != null) && settings.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0) {
			final IClassPathEntry[] libPath = settings.getLibraryPath();
			boolean bFoundSDKNode = false;
			for( final IClassPathEntry next : libPath )
			{
				if( next instanceof IFlexSDKClassPathEntry )
				{
					bFoundSDKNode = true;
					break;
				}
			}

			if( bFoundSDKNode == false ) return false;
			
			final IClassPathEntry[] toolingLibPath = settings.computeToolingLibraryPath();
			for( final IClassPathEntry next : toolingLibPath )
			{
				// if any mx code is there, fail
				if( next.getValue().equals( "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc") ||
				    next.getValue().equals("${PROJECT_FRAMEWORKS}/libs/datavisualization.swc") ||
				    next.getValue().equals("${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc") )
					return false;
			}
			// A tooling path holding both spark and MX SWCs makes the project neither Spark-only
			// nor MX-only.
			return true;
        }
        return false;
    }
}
