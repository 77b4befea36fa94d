/*
 * Builds and holds the compiler state for one build target: a Flex application, a Flex library, or
 * an application launched with explicit settings. A constructor copies project settings into
 * fields and runs validate, then init layers compiler defaults, flex.* system properties, extra
 * arguments, project settings and config files into a ToolsConfiguration. From that configuration
 * it builds the name mappings, the file spec, the source list, the source path and the resource
 * bundle path, and loads a SWC context. The config timestamp checksum plus the SWC checksum form a
 * state checksum, which is passed along when compilation units are loaded from or saved to a
 * per-target cache file. Callers must call setupClasses before getClasses, and
 * unloadCompilationUnitData drops the structures that isCompilationUnitDataLoaded checks.
 */
package com.adobe.flexbuilder.project.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.project.compiler.WebApplication;
import com.adobe.flexbuilder.project.compiler.internal.ProblemLogger;
import com.adobe.flexbuilder.project.compiler.internal.ProblemManager;
import com.adobe.flexbuilder.project.internal.ClasspathLinkUpdater;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.internal.ConfigurationException;
import com.adobe.flexbuilder.project.internal.ConfigurationProblem;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import flash.localization.LocalizationManager;
import flash.localization.ResourceBundleLocalizer;
import flash.localization.XLRLocalizer;

import flex2.compiler.API;
import flex2.compiler.CompilerException;
import flex2.compiler.CompilerSwcContext;
import flex2.compiler.FileSpec;
import flex2.compiler.PreLink;
import flex2.compiler.ResourceBundlePath;
import flex2.compiler.ResourceContainer;
import flex2.compiler.SourceList;
import flex2.compiler.SourcePath;
import flex2.compiler.common.CompilerConfiguration;
import flex2.compiler.common.Configuration;
import flex2.compiler.common.ConfigurationPathResolver;
import flex2.compiler.common.DefaultsConfigurator;
import flex2.compiler.common.NamespacesConfiguration;
import flex2.compiler.common.PathResolver;
import flex2.compiler.config.CommandLineConfigurator;
import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationValue;
import flex2.compiler.config.FileConfigurator;
import flex2.compiler.config.SystemPropertyConfigurator;
import flex2.compiler.io.FileUtil;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.swc.SwcCache;
import flex2.compiler.swc.SwcException;
import flex2.compiler.util.ManifestParser;
import flex2.compiler.util.NameMappings;
import flex2.compiler.util.ThreadLocalToolkit;
import flex2.tools.CommandLineConfiguration;
import flex2.tools.CompcConfiguration;
import flex2.tools.CompcPreLink;
import flex2.tools.ToolsConfiguration;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The compiler reads its inputs through these getters; init fills them once per instance, and some
 * can later be replaced or cleared through the setters, getResourceContainer(true), getSwcContext
 * and unloadCompilationUnitData.
 */
public class CompilerState implements ICompilerState {

    /**
     * Looked up next to the main MXML file by createNameMappings and parsed under
     * FLEX_QA_NAMESPACE when it resolves.
     */
    private static final String FLEXQA_MANIFEST_XML = "flexqa-manifest.xml"; //$NON-NLS-1$
    private static final String MXML_MANIFEST_XML = "mxml-manifest.xml"; //$NON-NLS-1$
    /**
     * Suffix for the per-application config file that createConfiguration loads automatically; for
     * a spec "Main.mxml" it looks for "Main-config.xml".
     */
    private static final String DASH_CONFIG_XML = "-config.xml"; //$NON-NLS-1$
    private static final String FLEX_CONFIG_ELEMENT = "flex-config"; //$NON-NLS-1$
    /**
     * Config variable that lists extra configuration files; createConfiguration clears it before
     * loading anything, so only values supplied during this build are read back later.
     */
    private static final String CONFIG_VAR = "load-config"; //$NON-NLS-1$
    /**
     * Token that points config files at the Flex SDK config directory; it is set only when no
     * earlier source has supplied it.
     */
    private static final String FLEXLIB_VAR = "flexlib"; //$NON-NLS-1$
    /**
     * Default variable for applications: bare arguments in the extra compile arguments are treated
     * as file specs.
     */
    private static final String FILE_SPECS_VAR = "file-specs"; //$NON-NLS-1$
    /**
     * Default variable for libraries: bare arguments in the extra compile arguments are treated as
     * classes to include.
     */
    private static final String INCLUDE_CLASSES_VAR = "include-classes"; //$NON-NLS-1$

    /**
     * Prefix passed to SystemPropertyConfigurator to select the system properties it reads.
     */
    private static final String FLEX_PREFIX = "flex"; //$NON-NLS-1$
    private static final String MXML_NAMESPACE = "http://www.adobe.com/2006/mxml"; //$NON-NLS-1$
    private static final String FLEX_QA_NAMESPACE = "http://www.macromedia.com/2005/flexqa"; //$NON-NLS-1$

    private ToolsConfiguration configuration;
    private NameMappings nameMappings;
    private VirtualFile mainMXMLFile;
    private SourcePath sourcePath;
    private ResourceBundlePath bundlePath;
    private SourceList sourceList;
    /**
     * Opaque value owned by callers through get/setPerCompileData; init resets it to null.
     */
    private Object perCompileData;
    private ResourceContainer resourceContainer;
    /**
     * Context built during init and handed out once by getSwcContext; it is nulled after any
     * getSwcContext call.
     */
    private CompilerSwcContext initialSwcContext;
    /**
     * Created lazily by getSwcCache; init and unloadCompilationUnitData null it so the next use
     * gets a new cache.
     */
    private SwcCache swcCache = null;

    private FileSpec fileSpec;
    private Map classes;
    private IClassPathEntry[] classPath;
    private IClassPathEntry[] libPath;
    private IPath mainMXMLApplication;
    private boolean isGenerateAccessibleSWF;
    private boolean isStrictCompile;
    private boolean isShowWarnings;
    private boolean isToolCompile;
    private String extraCompileArguments;
    private IPath[] extraSourceFiles;
    private WebApplication webApplication;
    private IPath sourceRoot;
    private List compilationUnits;
    private boolean isLibrary;
    private String[] includeClasses;
    private XMLNamespaceManifestPath[] namespaceManifests;
    private Map includeResources; // src -> targetSWC
    private IPath outputFilePath;
    private List nsComponents;
    /**
     * Cache file prefix for library projects, which have no main application name to use.
     */
    private static final String LIBRARY_CACHE_PREFIX = "libcache";
    /**
     * Last SWC checksum; setSwcChecksum keeps stateChecksum equal to configChecksum_ts plus this
     * value.
     */
    private int swcChecksum;
    /**
     * Configuration checksum, used only in the cache file name, so a change in configuration leads
     * to a different cache file.
     */
    private int configChecksum;
    /**
     * Timestamp-based configuration checksum; it is one of the two terms of stateChecksum.
     */
    private int configChecksum_ts;
    /**
     * Checksum passed to API.loadCompilationUnits and API.persistCompilationUnits together with
     * the cache stream.
     */
    private int stateChecksum;
    /**
     * Starts as the plugin's working folder for the project; init appends the cache file name. It
     * stays null for the launch constructor, which disables the cache.
     */
    private IPath cachePath;

    /**
     * The four defaults are read from the configuration in init, right after setupHeadless, so
     * getConfiguration(true) can put them back after a compile has changed them.
     */
    private int defaultScriptRecursionLimit;
    private int defaultScriptTimeLimit;
    private int defaultFrameRate;
    private int defaultBackgroundColor;

    private IPath projectLocation;

    /**
     * Set to true when reading an existing cache file failed with an IOException and to false
     * after a successful read; a missing file leaves it unchanged.
     */
    private boolean hasCacheReadError;
    
	/*
	 * The following class variables are persists as long as Flex Builder is
	 * running. 
	 */
	static Class commandLineConfigClass;
	/**
	 * Like commandLineConfigClass, this is loaded with Class.forName on first use and then reused
	 * by every instance.
	 */
	static Class compcConfigClass;
	static Class toolsConfigClass;
	

    /**
     * Fills every field that validate and init read before calling them, so this order must stay;
     * a library project takes its include lists, manifests and output SWC from the library
     * settings, and any other project takes its main file from mainApplication.
     */
    public CompilerState(IActionScriptProject project, IFile mainApplication) throws ConfigurationException,
            flex2.compiler.config.ConfigurationException, CompilerException {

        // Library projects have no main application, and validate skips its checks for them
        // because isLibrary is set here.
        if (project instanceof IFlexLibraryProject) {
            IFlexLibraryProject flp = (IFlexLibraryProject) project;
            this.includeClasses = flp.getFlexLibraryProjectSettings().getIncludeClasses();
            this.namespaceManifests = flp.getFlexLibraryProjectSettings().getManifestPaths();
            this.includeResources = resolveLinkedResources(flp);
            this.outputFilePath = flp.getOutputDebugSWCFile().getLocation();
            this.mainMXMLApplication = null;
            this.isLibrary = true;
        } else {
            this.includeClasses = null;
            this.namespaceManifests = null;
            this.includeResources = null;
            this.isLibrary = false;
            this.outputFilePath = null;

            this.mainMXMLApplication = mainApplication.getLocation();
        }

        // Projects that are not Flex projects count as tool compiles, so createConfiguration
        // resolves load-config files against the project location rather than against a web
        // application.
        if (project instanceof IFlexProject) {
            this.isToolCompile = ((IFlexProject) project).getFlexProjectSettings().isToolCompile();
        } else {
            this.isToolCompile = true;
        }

        // With no extra source files, initCompilationUnitData puts the configured file specs into
        // the SourceList rather than into the FileSpec.
        this.extraSourceFiles = new IPath[0];
        this.classPath = project.getProjectSettings().getSourcePath();
        this.libPath = project.getProjectSettings().getLibraryPath();
        this.extraCompileArguments = project.getProjectSettings().getAdditionalCompilerArgs();
        this.isGenerateAccessibleSWF = project.getProjectSettings().isGenerateAccessibleSWF();
        this.isStrictCompile = project.getProjectSettings().isStrictCompile();
        this.isShowWarnings = project.getProjectSettings().isShowWarnings();
        this.webApplication = webApplicationFor(project);
        this.sourceRoot = project.getSourceContainer().getLocation();
        this.swcChecksum = 0;
        // The working folder only; init appends a name like "Main_<configChecksum>.cache".
        this.cachePath = project.getProject().getWorkingLocation(
                FlexProjectCore.getDefault().getBundle().getSymbolicName());
        this.compilationUnits = null;
        this.projectLocation = project.getProject().getLocation();
        validate();
        init();
    }
    
    /**
     * Maps each included file to its target path inside the library. A relative source path is
     * resolved against the project's source container, and its target goes through
     * ClasspathLinkUpdater.resolveRelativePath; an absolute source keeps both key and target
     * unchanged. For example, "assets/a.png" becomes the file's full path under the source folder.
     */
    private Map resolveLinkedResources(IFlexLibraryProject flp){
        Map src2targetPath = flp.getFlexLibraryProjectSettings().getIncludeFiles();
        Map resMap = new HashMap(src2targetPath.size());
        for (Iterator iter = src2targetPath.entrySet().iterator(); iter.hasNext();){
            Map.Entry src2path = (Map.Entry)iter.next();
            IPath src = (IPath)src2path.getKey();
            IPath targetPath = (IPath)src2path.getValue();

            if (!src.isAbsolute()){
                src  = flp.getSourceContainer().getFile(src).getLocation();
                targetPath = ClasspathLinkUpdater.resolveRelativePath(targetPath);
            }
            resMap.put(src,targetPath);
        }
        return resMap;
    }
    
    /**
     * Only a Flex project that is not a tool compile and has a server root gets a WebApplication
     * on that root; every other case falls back to DefaultWebApplication.
     */
    private static WebApplication webApplicationFor(IActionScriptProject project) {
        WebApplication webApplication;

        if (project instanceof IFlexProject) {
            IFlexProject flexProject = (IFlexProject) project;
            if (!flexProject.getFlexProjectSettings().isToolCompile()) {
                IPath serverRoot = flexProject.getFlexProjectSettings().getServerRoot();
                if (serverRoot != null) {
                    webApplication = new WebApplication(serverRoot.toFile());
                } else {
                    webApplication = new DefaultWebApplication();
                }
            } else {
                webApplication = new DefaultWebApplication();
            }
        } else {
            webApplication = new DefaultWebApplication();
        }
        return webApplication;
    }

    /**
     * Settings are passed in directly rather than read from a project, for a launch outside a
     * project. isLibrary stays false, so validate requires the main file, and cachePath stays
     * null, so no cache file is read or written.
     */
    public CompilerState(IPath mainMXMLApplication, IPath[] extraSourceFiles, IClassPathEntry[] classPath,
            IClassPathEntry[] libPath, String extraCompileArguments, boolean isGenerateAccessibleSWF,
            boolean isStrictCompile, boolean isShowWarnings, WebApplication webApplication) throws ConfigurationException,
            flex2.compiler.config.ConfigurationException, CompilerException {
        this.extraSourceFiles = extraSourceFiles;
        this.classPath = classPath;
        this.libPath = libPath;
        this.extraCompileArguments = extraCompileArguments;
        this.mainMXMLApplication = mainMXMLApplication;
        this.isGenerateAccessibleSWF = isGenerateAccessibleSWF;
        this.isStrictCompile = isStrictCompile;
        this.isShowWarnings = isShowWarnings;
        this.webApplication = webApplication;
        this.compilationUnits = null;
        this.swcChecksum = 0;
        this.isToolCompile = true;
        validate();

        init();
    }
    
    /**
     * Rejects a null class path or null extra arguments with IllegalArgumentException. For
     * applications it also requires a main path that exists and is a regular file; otherwise it
     * throws ConfigurationException, passing the file name as the message argument. libPath is not
     * checked here.
     */
    public void validate() throws ConfigurationException {
    	
        if (this.classPath == null) {
            throw new IllegalArgumentException();
        }
        if (this.extraCompileArguments == null) {
            throw new IllegalArgumentException();
        }
        if (!isLibrary && this.mainMXMLApplication == null) {
            throw new IllegalArgumentException();
        }
        
        if (!isLibrary) {
            File mainFile = mainMXMLApplication.toFile();
            if (!mainFile.exists()) {
                throw new ConfigurationException(ConfigurationProblem.MISSING_MAIN, new Object[] {mainMXMLApplication
                        .lastSegment()});
            } else if (!mainFile.isFile()) {
                throw new ConfigurationException(ConfigurationProblem.MAIN_FILE_IS_DIRECTORY,
                        new Object[] { mainMXMLApplication.lastSegment() });
            }
        }
    }

    /**
     * Replaces the configuration field; libraries use the compc configuration and applications use
     * the command-line configuration.
     */
    public void initConfiguration() throws flex2.compiler.config.ConfigurationException {
        if (isLibrary) {
            configuration = createFlexLibraryProjectConfiguration();
        } else {
            configuration = createFlexProjectConfiguration();
        }
    }
    
    /**
     * The order of steps matters. The configuration must exist before setupHeadless and before the
     * defaults are captured. Name mappings must exist before the SWC context is loaded, because
     * CompilerSwcContext.load receives them. createConfiguration sets configChecksum, which names
     * the cache file, and stateChecksum must be set before loadCompilationUnitData reads the
     * cache.
     */
    private void init() throws ConfigurationException, flex2.compiler.config.ConfigurationException, CompilerException {

        try {
            initConfiguration();
            // Captured here so getConfiguration(true) can restore these values.
            API.setupHeadless(configuration);
            this.defaultScriptRecursionLimit = this.configuration.getScriptRecursionLimit();
            this.defaultScriptTimeLimit = this.configuration.getScriptTimeLimit();
            this.defaultFrameRate = this.configuration.getFrameRate();
            this.defaultBackgroundColor = this.configuration.backgroundColor();
        } catch (flex2.compiler.config.ConfigurationException e) {
            if (FlexProjectCore.DEBUG) {
                FlexProjectCore.log("Error in builder configuration", e); //$NON-NLS-1$
            }
            throw e;
        }

        if (isLibrary) {
            // Libraries take their mappings from the compiler API, which reads the configured
            // namespaces, instead of the application path below.
            this.nameMappings = API.getNameMappings(configuration);
            configuration.getCompilerConfiguration().setMetadataExport(true);
        } else {
            // read configuration
            try {
                // The cast holds because non-library builds always come from
                // createFlexProjectConfiguration; a failure is turned into a MISSING_MAIN problem
                // that names the full OS path.
                mainMXMLFile = API.getVirtualFile(((CommandLineConfiguration) configuration).getTargetFile());
            } catch (flex2.compiler.config.ConfigurationException e) {
                FlexProjectCore.log("Could not find main MXML file: " //$NON-NLS-1$
                        + ((CommandLineConfiguration) configuration).getTargetFile(), e);
                throw new ConfigurationException(ConfigurationProblem.MISSING_MAIN, new Object[] { mainMXMLApplication
                        .toOSString() });
            }

            // Built from manifests beside the main file and from the configured namespaces.
            nameMappings = createNameMappings(mainMXMLFile, configuration);
        }

        // Nulled so the SWC context loaded next uses a newly created cache.
        swcCache = null;

        initCompilationUnitData();

        // getSwcContext(true) loads a new context and clears the field, so the result is stored
        // back here for the first later call to reuse.
        initialSwcContext = getSwcContext(true);
        setSwcChecksum(initialSwcContext.checksum());
        // For example, a config timestamp checksum of 100 and a SWC checksum of 25 give a state
        // checksum of 125.
        this.stateChecksum = this.configChecksum_ts + getSwcChecksum();

        // make sure that cacheFile is reset
        if (cachePath != null) {
            String cachePrefix;
            if (isLibrary) {
                cachePrefix = LIBRARY_CACHE_PREFIX;
            } else {
                // The main file name without its extension, so "Main.mxml" gives "Main".
                cachePrefix = mainMXMLApplication.lastSegment().substring(0,
                        mainMXMLApplication.lastSegment().lastIndexOf('.'));
            }

            // Builds a name such as "Main_12345.cache" from the prefix and the configuration
            // checksum; this runs once per init.
            cachePath = cachePath.append(cachePrefix + "_" + configChecksum + ".cache");
        }

        // Fills the structures that initCompilationUnitData created from the cache file when one
        // exists.
        loadCompilationUnitData(null);

        perCompileData = null;
        
        // null means the problem manager, if one has to be created, is not tied to a project.
        initThreadLocals(null);
    }

    /**
     * Common localization code for both a Project or an external Launch.
     */
    public void initThreadLocals(IProject project) {
        final LocalizationManager lm;

        if (ThreadLocalToolkit.getLocalizationManager() == null) {
            lm = new LocalizationManager();
            lm.addLocalizer(new XLRLocalizer());
            lm.addLocalizer(new ResourceBundleLocalizer());
            ThreadLocalToolkit.setLocalizationManager(lm);
        }

        if (ThreadLocalToolkit.getLogger() == null) {
            ThreadLocalToolkit.setLogger(new ProblemLogger((ProblemManager) Compiler.createProblemManager(project, null, null)));
        }

    }
    

    /**
     * Rebuilds the file spec, source list, source path, resource container and bundle path from
     * the configuration, replacing any earlier instances. It is also called again after a failed
     * cache read to discard partly loaded state.
     */
    private void initCompilationUnitData() throws ConfigurationException, CompilerException,
            flex2.compiler.config.ConfigurationException {
        VirtualFile[] sourcePathFiles = configuration.getCompilerConfiguration().getSourcePath();

        List fileSpecs = getConfigurationFileList();
        List rootFiles = getVirtualFileList(fileSpecs);

        if (isLibrary) {

            // Libraries compile the include-sources directly and have no SourceList; their
            // SourcePath is built without a main file.
            fileSpec = new FileSpec(rootFiles, flex2.tools.API.getFileSpecMimeTypes(), false);
            sourceList = null;

            sourcePath = new SourcePath(flex2.tools.API.getSourcePathMimeTypes(), configuration.getCompilerConfiguration()
                    .allowSourcePathOverlap());
            sourcePath.addPathElements(sourcePathFiles);

        } else {
            // With extra source files, the configured root files go to the FileSpec and the
            // SourceList starts empty; otherwise the FileSpec is empty and the root files go to
            // the SourceList.
            if (extraSourceFiles.length > 0) {
                fileSpec = new FileSpec(rootFiles, flex2.tools.API.getFileSpecMimeTypes(), true);
                sourceList = new SourceList(Collections.EMPTY_LIST, sourcePathFiles, mainMXMLFile, flex2.tools.API
                        .getSourcePathMimeTypes());
            } else {
                fileSpec = new FileSpec(Collections.EMPTY_LIST, flex2.tools.API.getFileSpecMimeTypes(), true);
                sourceList = new SourceList(rootFiles, sourcePathFiles, mainMXMLFile,
                        flex2.tools.API.getSourcePathMimeTypes());
            }

            sourcePath = new SourcePath(sourcePathFiles, mainMXMLFile, flex2.tools.API.getSourcePathMimeTypes(),
                    configuration.getCompilerConfiguration().allowSourcePathOverlap());
        }

        // A new, empty container each time; getResourceContainer(true) can replace it again later.
        resourceContainer = new ResourceContainer();
        bundlePath = new ResourceBundlePath(configuration.getCompilerConfiguration(), mainMXMLFile);
    }

    /**
     * Always starts from a new, empty map. Only libraries fill it, in order, from namespace
     * components, include-classes and resource bundles, so for applications getClasses returns an
     * empty map. The compc calls read sourcePath and bundlePath, so init must have run and
     * unloadCompilationUnitData must not have cleared them.
     */
    public void setupClasses() throws flex2.compiler.config.ConfigurationException, SwcException, CompilerException {
        classes = new HashMap();

        if (isLibrary) {
            nsComponents = flex2.compiler.swc.API.setupNamespaceComponents((CompcConfiguration) configuration,
                    nameMappings, sourcePath, classes);

            flex2.compiler.swc.API.setupClasses((CompcConfiguration) configuration, sourcePath, classes);

            flex2.compiler.swc.API.setupResourceBundles(bundlePath, sourcePath, initialSwcContext,
                    (CompcConfiguration) configuration, classes);
        }
    }

    /**
     * Keeps only files whose MIME types are handled by the source path.
     */
    private List getVirtualFileList(List fileSpecs) throws flex2.compiler.config.ConfigurationException {
        return flex2.compiler.API.getVirtualFileList(fileSpecs,
                new HashSet(Arrays.asList(flex2.tools.API.getSourcePathMimeTypes())));
    }

    /**
     * Libraries compile their include-sources, and applications compile their file-specs.
     */
    private List getConfigurationFileList() {
        if (isLibrary) {
            return ((CompcConfiguration) configuration).getIncludeSources();
        } else {
            return ((CommandLineConfiguration) configuration).getFileSpecs();
        }
    }

    /**
     * Creates the configuration for a Flex application project from the compiler defaults, the project settings
     * and any referenced configuration files.
     */
    private CommandLineConfiguration createFlexProjectConfiguration()
            throws flex2.compiler.config.ConfigurationException {
        // The last flag is true for server compiles (not tool compiles) and tells the configurator
        // to use the web application setup.
        FlexProjectConfigurator configurator = new FlexProjectConfigurator(sourceRoot, classPath, libPath,
                isGenerateAccessibleSWF, isStrictCompile, isShowWarnings, webApplication, !isToolCompile,
                mainMXMLApplication, extraSourceFiles);
        
        // The class is resolved once per running JVM and stored in the static field that every
        // instance shares.
        Class configClass  = commandLineConfigClass;
        if (configClass == null){
              try {
                  configClass = Class.forName("flex2.tools.CommandLineConfiguration");
              } catch (ClassNotFoundException e) {
                  // Turn a CNF into an ncd
                  throw new NoClassDefFoundError(e.getMessage());
              }
              commandLineConfigClass = configClass;
          }
        
        // The buffer knows the variables and aliases of the command-line configuration, and
        // compiler defaults are loaded before createConfiguration layers the other sources on top.
        ConfigurationBuffer cfgBuffer = new ConfigurationBuffer(configClass, CommandLineConfiguration.getAliases());
        DefaultsConfigurator.loadDefaults(cfgBuffer);

        configClass  = commandLineConfigClass;
        if (configClass == null){
              try {
                  configClass = Class.forName("flex2.tools.CommandLineConfiguration");
              } catch (ClassNotFoundException e) {
                  // Turn a CNF into an ncd
                  throw new NoClassDefFoundError(e.getMessage());
              }
              commandLineConfigClass = configClass;
          }
        CommandLineConfiguration config = (CommandLineConfiguration) createConfiguration(cfgBuffer,
                FILE_SPECS_VAR, configurator, configClass);

        // Written only when the dump-config option is set.
        if (config.getDumpConfig() != null) {
            dumpConfig(config, cfgBuffer);
        }

        return config;
    }

    private CompcConfiguration createFlexLibraryProjectConfiguration()
            throws flex2.compiler.config.ConfigurationException {
        // Adds the library-only settings: include classes, included resources, namespace manifests
        // and the output SWC path.
        FlexLibraryProjectConfigurator configurator = new FlexLibraryProjectConfigurator(sourceRoot, classPath,
                libPath, isGenerateAccessibleSWF, isStrictCompile, isShowWarnings, webApplication, includeClasses,
                includeResources, namespaceManifests, outputFilePath);

        Class configClass  = compcConfigClass;
        if (configClass == null){
              try {
                  configClass = Class.forName("flex2.tools.CompcConfiguration");
              } catch (ClassNotFoundException e) {
                  // Turn a CNF into an ncd
                  throw new NoClassDefFoundError(e.getMessage());
              }
              compcConfigClass = configClass;
          }

        ConfigurationBuffer cfgBuffer = new ConfigurationBuffer(configClass, CompcConfiguration.getAliases());
        // Loads the compc defaults, which differ from the application defaults.
        DefaultsConfigurator.loadCompcDefaults(cfgBuffer);

        configClass  = compcConfigClass;
        if (configClass == null){
              try {
                  configClass = Class.forName("flex2.tools.CompcConfiguration");
              } catch (ClassNotFoundException e) {
                  // Turn a CNF into an ncd
                  throw new NoClassDefFoundError(e.getMessage());
              }
              compcConfigClass = configClass;
          }

        // include-classes becomes the default variable, so bare arguments in the extra compile
        // arguments name classes.
        return (CompcConfiguration) createConfiguration(cfgBuffer, INCLUDE_CLASSES_VAR, configurator, configClass);
    }

    /**
     * Fills the buffer in this order: defaults (already loaded by the caller), flex.* system
     * properties, extra compile arguments, the flexlib token, project settings, any load-config
     * files, and finally a "<app>-config.xml" next to the last file spec. It then commits the
     * buffer into a new instance of configurationClass, adds the services checksum, validates, and
     * records both configuration checksums on this object.
     */
    private ToolsConfiguration createConfiguration(ConfigurationBuffer cfgBuffer, String defaultVar,
            ActionScriptProjectConfigurator projectConfigurator, Class configurationClass)
            throws flex2.compiler.config.ConfigurationException {
        // used for updating defaultVar after extra compile options are loaded
        cfgBuffer.setDefaultVar(defaultVar);

        // reset configuration vars
        cfgBuffer.clearVar(CONFIG_VAR, null, -1);

        // load standard environment flex.* parameters
        SystemPropertyConfigurator.load(cfgBuffer, FLEX_PREFIX);

        // remove vars from the ConfigurationBuffer that got read in from the SystemPropertyConfigurator -- if users want
        // to specify those
        // values they can, this just stops them being set on every compile
        ActionScriptProjectConfigurator.clearUsedVars(cfgBuffer);

        // load the simplest configuration file by loading extra compile
        // options
        String[] extraConfig = new String[0];
        // The argument string is split into tokens and parsed against defaultVar, so for example
        // "-strict Main.mxml" sets strict and adds Main.mxml to the default variable.
        if (extraCompileArguments != null) {
            extraConfig = CommandLineArgumentsTokenizer.tokenize(extraCompileArguments);
            CommandLineConfigurator.parse(cfgBuffer, defaultVar, extraConfig);
        }

        // load the Flex SDK configuration to find the namespace definitions for
        // user
        // application configurations
        if (cfgBuffer.getToken(FLEXLIB_VAR) == null) {
            // Only applied if neither system properties nor the extra arguments supplied flexlib.
            cfgBuffer.setToken(FLEXLIB_VAR, webApplication.getFlexConfigDir().getAbsolutePath());
        }

        // load the project configuration using the project configurator
        projectConfigurator.load(cfgBuffer);

        // Resolves relative load-config paths; its root is the source folder, or the web
        // application's Flex config directory for server compiles.
        ConfigurationPathResolver pathResolver = new ConfigurationPathResolver();

        // set the builder root, so relative includes can be done from the
        // user's source root
        if (sourceRoot != null) {
            pathResolver.setRoot(sourceRoot.toOSString());
        }

        // Only values added after the clearVar call above can be present here, coming from the
        // arguments or the project configurator.
        List configVars = cfgBuffer.peekConfigurationVar(CONFIG_VAR);

        // load any extra configurations
        if (configVars != null) {
            String localName = null;
            // For server compiles, the web application root becomes the local name for
            // FileConfigurator.load and includes are resolved from the Flex config directory; tool
            // compiles use the project location.
            if (!isToolCompile) {
                localName = webApplication.getWebAppRoot().getAbsolutePath();
                pathResolver.setRoot(webApplication.getFlexConfigDir().getAbsolutePath());
            } else {
                // Save out the project root
                localName = projectLocation.makeAbsolute().toOSString();
            }

            for (Iterator iter = configVars.iterator(); iter.hasNext();) {
                ConfigurationValue configVar = (ConfigurationValue) iter.next();

                List args = configVar.getArgs();
                for (Iterator i = args.iterator(); i.hasNext();) {
                    String resource = (String) i.next();

                    // Arguments that do not resolve to a file are skipped; resolved files are
                    // added to the buffer checksum so edits to them change the state checksum.
                    VirtualFile file = ConfigurationPathResolver.getVirtualFile(resource, pathResolver, configVar);

                    if (file != null) {
                        cfgBuffer.calculateChecksum(file);
                    } else {
                        continue;
                    }

                    InputStream in;
                    try {
                        in = file.getInputStream();
                    } catch (IOException e) {
                        throw new flex2.compiler.config.ConfigurationException(e.getLocalizedMessage());
                    }
                    // A resolved file that yields no stream is reported as a ConfigurationIOError,
                    // naming the variable, its source and its line.
                    if (in != null) {
                        FileConfigurator.load(cfgBuffer, new BufferedReader(new InputStreamReader(in)), file.getName(),
                                localName, FLEX_CONFIG_ELEMENT);
                    } else {
                        throw new flex2.compiler.config.ConfigurationException.ConfigurationIOError(resource,
                                configVar.getVar(), configVar.getSource(), configVar.getLine());
                    }
                }
            }
        }

        // Look for a config file that has same name as the application
        // followed by a "-config.xml" and if it exists, load it.
        PathResolver pResolver = ThreadLocalToolkit.getPathResolver();
        // Uses the last argument of the last file-specs value, which is the main application when
        // several specs are given.
        List specVars = cfgBuffer.getVar(FILE_SPECS_VAR);
        if (specVars != null && specVars.size() > 0) {
            ConfigurationValue var = (ConfigurationValue) specVars.get(specVars.size() - 1);
            String configFileName = var.getArgs().get(var.getArgs().size() - 1);
            
            String configName;
            int idx = configFileName.lastIndexOf('.');
            // The extension is replaced when the name has a dot: "src/Main.mxml" gives
            // "src/Main-config.xml", and a name with no dot such as "Main" gives
            // "Main-config.xml".
            if (idx !=  -1)
                configName = configFileName.substring(0, idx) + DASH_CONFIG_XML;
            else
                configName = configFileName + DASH_CONFIG_XML;
            
            // When the file does not resolve, nothing is loaded and no error is raised.
            VirtualFile configFile = pResolver.resolve(pathResolver, configName);
            if (configFile != null) {
                InputStream in = null;
                try {
                    in = configFile.getInputStream();
                    FileConfigurator.load(cfgBuffer, new InputStreamReader(in), configFile.getName(),
                            FLEX_CONFIG_ELEMENT);
                } catch (IOException e) {
                    throw new flex2.compiler.config.ConfigurationException(e.getLocalizedMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            FlexProjectCore.log("Could not close project configuration file", e);
                        }
                    }
                }
            }
        }

        ToolsConfiguration config = null;
        try {
            // A failure to instantiate is reported as a localized CouldNotInstantiate
            // ConfigurationException.
            config = (ToolsConfiguration) configurationClass.newInstance();
            config.setConfigPathResolver(pathResolver);
        } catch (Exception e) {
            LocalizationManager lm = ThreadLocalToolkit.getLocalizationManager();
            throw new flex2.compiler.config.ConfigurationException(
                    lm.getLocalizedTextString(new flex2.tools.Compiler.CouldNotInstantiate(config)));
        }

        // Committing copies the buffered values into the new configuration; the services checksum
        // and validate work on the committed values.
        cfgBuffer.commit(config);
        
        // Update the checksum when web service configuration data specifies service config files.
        calculateServicesChecksum(config, cfgBuffer);
        
        config.validate(cfgBuffer);

        // Read after calculateServicesChecksum, so both checksums include service config files as
        // well as config files read through the buffer.
        this.configChecksum_ts = cfgBuffer.checksum_ts();
        this.configChecksum = cfgBuffer.checksum();
        
        // builder suppresses warnings on incremental builds
        config.getCompilerConfiguration().setSuppressWarningsInIncremental(true);

        return config;
    }
    
    /**
     * Calculate checksum to account for any changes in the contents of
     * configuration files referenced by web service configurations.
     * 
     * @param config
     *            configuration to check for web service configuration values.
     * @param cfgBuffer
     *            buffer to update with checksum data.
     */
    private static void calculateServicesChecksum(Configuration config, ConfigurationBuffer cfgBuffer) {
        // Check if the configuration specifies any service configuration files.
        Map serviceConfigs = null;
        // Each service config path is added with its stored Long value, so a change to such a file
        // changes the checksum even though the file is not loaded here. When there are no services
        // dependencies, the buffer is left unchanged.
        if (config.getCompilerConfiguration().getServicesDependencies() != null) {
            serviceConfigs = config.getCompilerConfiguration().getServicesDependencies().getConfigPaths();
        }

        if (serviceConfigs != null) {
            Iterator i = serviceConfigs.entrySet().iterator();
            Map.Entry entry;
            String configPath;
            while (i.hasNext()) {
                entry = (Map.Entry) i.next();
                configPath = (String) entry.getKey();
                // If the configuration contains a service configuration file, add its modification time to the checksum.
                cfgBuffer.calculateChecksum(configPath, (Long) entry.getValue());
            }
        }
    }

    /**
     * A relative dump path is resolved against the source folder. The file is written as the
     * formatted "flex-config" buffer, and write failures are logged rather than thrown.
     */
    private void dumpConfig(CommandLineConfiguration config, ConfigurationBuffer cfgBuffer) {
        String configName = config.getDumpConfig();
        if (configName == null) {
            return;
        }

        IPath configPath = new Path(configName);
        if (!configPath.isAbsolute()) {
            configPath = sourceRoot.append(configPath);
        }

        System.out.println("Writing configuration dump to " + configPath.toOSString()); //$NON-NLS-1$

        File configFile = configPath.toFile();
        String configFileContent = FileConfigurator.formatBuffer(cfgBuffer, FLEX_CONFIG_ELEMENT, ThreadLocalToolkit
                .getLocalizationManager(), null);

        try {
            PrintWriter configuration = new PrintWriter(new BufferedOutputStream(new FileOutputStream(configFile)));
            configuration.write(configFileContent);
            configuration.close();
        } catch (Exception e) {
            FlexProjectCore.log("Unable to write configuration dump to " + configName, e); //$NON-NLS-1$
        }
    }

    private VirtualFile locateGlobalDefinitions(String definitionsFilename, Configuration config) {
        return null;
    }

    /**
     * Accumulates mappings from several manifests into one NameMappings: an optional flexqa
     * manifest resolved from the main file under the QA namespace, then every
     * namespace-to-manifest pair from the compiler's namespaces configuration.
     */
    private NameMappings createNameMappings(VirtualFile mainMxmlFile, Configuration config) {
        NameMappings mappings = new NameMappings();

        // load global namespace mappings
        VirtualFile mapping = locateGlobalDefinitions(MXML_MANIFEST_XML, config);
        if (mapping != null) {
            ManifestParser.parse(MXML_NAMESPACE, mapping, mappings);
        }

        // load local source relative mappings
        VirtualFile sourceMapping = mainMxmlFile.resolve(FLEXQA_MANIFEST_XML);
        if (sourceMapping != null) {
            ManifestParser.parse(FLEX_QA_NAMESPACE, sourceMapping, mappings);
        }

        NamespacesConfiguration namespaces = config.getCompilerConfiguration().getNamespacesConfiguration();
        if (namespaces != null) {
            Map manifestMappings = namespaces.getManifestMappings();
            if (manifestMappings != null) {
                for (Iterator it = manifestMappings.keySet().iterator(); it.hasNext();) {
                    String manifestNS = (String) it.next();
                    ManifestParser.parse(manifestNS, (VirtualFile) manifestMappings.get(manifestNS), mappings);
                }
            }
        }

        return mappings;
    }

    /**
     * Reads a cache file with the current state checksum into the structures built by
     * initCompilationUnitData. A missing file is not an error and leaves the new, empty structures
     * as they are. Any other IOException sets hasCacheReadError and rebuilds the structures, so a
     * partly read cache is not used.
     */
    protected void loadCompilationUnitData(IProject project) throws ConfigurationException, CompilerException,
            SwcException, flex2.compiler.config.ConfigurationException {

    	initThreadLocals(project);
    	
        if (cachePath != null) {
            RandomAccessFile cacheStream = null;
            try {
                // Opened read-only; the stream is closed in finally whatever the outcome, and
                // errors on close are ignored.
                cacheStream = new RandomAccessFile(cachePath.toOSString(), "r");
                API.loadCompilationUnits(fileSpec, sourceList, sourcePath, resourceContainer, bundlePath, stateChecksum,
                        cacheStream, cachePath.lastSegment());
                hasCacheReadError = false;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                hasCacheReadError = true;
                initCompilationUnitData();
            } finally {
                if (cacheStream != null) {
                    try {
                        cacheStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Deletes the existing cache file, then writes the current compilation units to the same path
     * with the current state checksum; a write failure is printed but not thrown. It then nulls
     * the per-build structures, so isCompilationUnitDataLoaded returns false, while the
     * configuration, bundle path and name mappings are kept.
     */
    public void unloadCompilationUnitData(IProject project) {
    	
        initThreadLocals(project);

        if (this.cachePath != null) {
            // cache old state
            File oldCacheFile = FileUtil.openFile(this.cachePath.toOSString());

            if (oldCacheFile != null) {
                oldCacheFile.delete();
            }

            RandomAccessFile cacheStream = null;
            try {
                cacheStream = new RandomAccessFile(this.cachePath.toOSString(), "rw");
                API.persistCompilationUnits(fileSpec, sourceList, sourcePath, resourceContainer, bundlePath,
                        stateChecksum, "", cacheStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (cacheStream != null) {

                    try {
                        cacheStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        fileSpec = null;
        sourceList = null;
        sourcePath = null;
        resourceContainer = null;
        compilationUnits = null;
        swcCache = null;
    }

    /**
     * Static so it can run without a CompilerState, for example a project whose configuration
     * cannot be built. It derives the same prefix that init uses and deletes every
     * "<prefix>_*.cache" file in the working folder, whatever configuration checksum is in the
     * name.
     */
    public static void deleteCacheFiles(IActionScriptProject project) {
        if (project == null || project.getProject() == null) {
            // nothing to do
            return;
        }

        // Find the cache file for this project
        IPath cachePath = project.getProject().getWorkingLocation(
                FlexProjectCore.getDefault().getBundle().getSymbolicName());
        String cachePrefix; // main application file name without extension

        if (project instanceof IFlexLibraryProject) {
            cachePrefix = LIBRARY_CACHE_PREFIX;
        } else {
            IFile mainMxml = project.getMainApplication();
            String mainMxmlName = mainMxml.getName();
            int lastDotLoc = mainMxmlName.lastIndexOf('.');
            // "Main.mxml" gives prefix "Main", so the filter accepts names such as
            // "Main_12345.cache".
            if (lastDotLoc != -1) {
                cachePrefix = mainMxmlName.substring(0, lastDotLoc);
            } else {
                cachePrefix = mainMxmlName;
            }
        }

        cachePrefix += "_";

        // Get a list of files that match our pattern so we can delete them. There may be more
        // than one if the compiler configuration has changed since the last compile.
        final String prefix = cachePrefix;
        File workingDir = cachePath.toFile();
        if (workingDir != null && workingDir.exists() && workingDir.isDirectory()) {
            File[] files = workingDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.startsWith(prefix) && name.endsWith(".cache")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Delete the files we found
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    
    /**
     * True only when init or the cache reload has built the structures and
     * unloadCompilationUnitData has not cleared them since.
     */
    public boolean isCompilationUnitDataLoaded() {
        if (fileSpec != null && sourcePath != null) {
            return true;
        } else {
            return false;
        }
    }

    public SourcePath getSourcePath() {
        return sourcePath;
    }

    public ResourceBundlePath getBundlePath() {
        return bundlePath;
    }

    /**
     * Passing true replaces the container with a new, empty one before returning it.
     */
    public ResourceContainer getResourceContainer(boolean clear) {
        if (clear) {
            resourceContainer = new ResourceContainer();
        }
        return resourceContainer;
    }

    public ToolsConfiguration getConfiguration() {
        return getConfiguration(false);
    }

    /**
     * With fresh set, clears width, height and page title and restores the recursion limit, time
     * limit, frame rate and background color captured in init. This undoes values a previous
     * compile may have set on the shared configuration. The same object is returned either way.
     */
    public ToolsConfiguration getConfiguration(boolean fresh) {

        if (fresh) {
            configuration.setWidth(null);
            configuration.setHeight(null);
            configuration.setWidthPercent(null);
            configuration.setHeightPercent(null);
            configuration.setScriptRecursionLimit(this.defaultScriptRecursionLimit);
            configuration.setScriptTimeLimit(this.defaultScriptTimeLimit);
            configuration.setFrameRate(this.defaultFrameRate);
            configuration.setBackgroundColor(this.defaultBackgroundColor);
            configuration.setPageTitle(null);
        }

        return configuration;
    }

    public FileSpec getFileSpec() {
        return fileSpec;
    }

    public Map getClasses() {
        // Checked only when Java assertions are enabled; without them a null map may be returned.
        assert classes != null : "Must call setupClasses() before getClasses()"; //$NON-NLS-1$

        return classes;
    }

    /**
     * Returns the context built during init on its first use unless clear is set; every later call
     * loads a new one, because the field is nulled here. Each load adds the SWC externs to the
     * configuration, and for applications also includes and theme style sheets. SWC errors are
     * logged, and the context is returned as loaded so far.
     */
    public CompilerSwcContext getSwcContext(boolean clear) {
        CompilerSwcContext c;

        if (initialSwcContext == null || clear) {
            CompilerConfiguration cc = configuration.getCompilerConfiguration();
            c = new CompilerSwcContext(clear, true);
            SwcCache cache = getSwcCache();
            try {
                // Libraries pass null for theme files and included libraries, so only the library
                // and external library paths are loaded.
                c.load(cc.getLibraryPath(), cc.getExternalLibraryPath(), getIsLibrary() ? null : cc.getThemeFiles(),
                        getIsLibrary() ? null : cc.getIncludeLibraries(), nameMappings, cache);

                configuration.addExterns(c.getExterns());

                if (!getIsLibrary()) {
                    // For compc, we shouldn't add anything to the includes
                    configuration.addIncludes(c.getIncludes());
                    configuration.getCompilerConfiguration().addThemeCssFiles(c.getThemeStyleSheets());
                }

            } catch (SwcException ex) {
                FlexProjectCore.log("Error loading SWC", ex); //$NON-NLS-1$
            }
        } else {
            c = initialSwcContext;
        }

        initialSwcContext = null;

        return c;
    }

    public int getSwcChecksum() {
        return swcChecksum;
    }

    /**
     * Also recomputes stateChecksum, so the next cache load or save matches the new SWC contents.
     */
    public void setSwcChecksum(int swcChecksum) {
        this.swcChecksum = swcChecksum;
        this.stateChecksum = this.configChecksum_ts + swcChecksum;
    }

    /**
     * Builds the compilers from the current configuration and name mappings, plus transcoders for
     * that configuration.
     */
    public flex2.compiler.Compiler[] createCompilers() {
        return flex2.tools.API.getCompilers(getConfiguration().getCompilerConfiguration(),
                getNameMappings(), flex2.tools.API.getTranscoders(getConfiguration()));
    }

    /**
     * Libraries get a compc prelink step and applications get the application prelink step.
     */
    public PreLink getPreLink() {
        if (isLibrary) {
            return new CompcPreLink();
        } else {
            return new flex2.tools.PreLink();
        }
    }

    public boolean getIsLibrary() {
        return isLibrary;
    }

    public NameMappings getNameMappings() {
        return nameMappings;
    }

    /**
     * Creates the cache on first use after construction, init or unloadCompilationUnitData, and
     * returns the same cache after that.
     */
    public SwcCache getSwcCache() {
        if (swcCache == null) {
            swcCache = new SwcCache();
        }
        return swcCache;
    }

    public SourceList getSourceList() {
        return sourceList;
    }

    public Object getPerCompileData() {
        return perCompileData;
    }

    public void setPerCompileData(Object o) {
        perCompileData = o;
    }

    public void setCompilationUnits(List compilationUnits) {
        this.compilationUnits = compilationUnits;
    }

    public List getCompilationUnits() {
        return compilationUnits;
    }

    public List getNamespaceComponents() {
        return nsComponents;
    }

    /**
     * Reports the outcome of the last cache read that found a file; see loadCompilationUnitData.
     */
    public boolean hasCacheReadError() {
        return hasCacheReadError;
    }
}
