/*
 * Writes a project's compiler settings into a Flex ConfigurationBuffer, tagging every value with
 * the source flex-builder. The constructor only stores settings. When useConfigFile is true, load
 * points the compiler at the SDK's config file. Otherwise it sets source path, library paths, RSLs
 * and warning flags, most flags only if the buffer doesn't already hold them. Both branches then
 * call setDebug and default optimize to true. clearUsedVars removes a fixed set of the
 * peek-guarded flags, so the next load can set them again.
 */
package com.adobe.flexide.editorcore.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/*
 * This class uses the project properties to set the flex compiler options.
 * Create an instance of this and then call load() on the configuration buffer
 * that you plug into a configuration.
 */
public class ActionScriptProjectConfigurator
{
    /**
     * Constants whose dotted or hyphenated text serves as compiler configuration variable names,
     * passed as keys to setVar, peekConfigurationVar and clearVar.
     */
    protected static final String COMPILER_DEBUG_VAR = "compiler.debug"; //$NON-NLS-1$
    protected static final String CONFIG_VAR = "load-config"; //$NON-NLS-1$
    protected static final String COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR = "compiler.show-actionscript-warnings"; //$NON-NLS-1$
    protected static final String COMPILER_SHOW_BINDING_WARNINGS_VAR = "compiler.show-binding-warnings"; //$NON-NLS-1$
    protected static final String COMPILER_SHOW_DEPRECATION_WARNINGS_VAR = "compiler.show-deprecation-warnings"; //$NON-NLS-1$
    protected static final String COMPILER_SHOW_FONT_SHADOW_WARNINGS_VAR = "compiler.show-shadowed-device-font-warnings"; //$NON-NLS-1$
    protected static final String COMPILER_WARN_NO_CONSTRUCTOR = "compiler.warn-no-constructor"; //$NON-NLS-1$
    protected static final String COMPILER_STRICT_VAR = "compiler.strict"; //$NON-NLS-1$
    protected static final String COMPILER_ACCESSIBLE_VAR = "compiler.accessible"; //$NON-NLS-1$
    protected static final String COMPILER_LIBRARY_PATH_VAR = "compiler.library-path"; //$NON-NLS-1$ 
    protected static final String COMPILER_EXTERNAL_LIBRARY_PATH_VAR = "compiler.external-library-path"; //$NON-NLS-1$ 
    protected static final String COMPILER_INCLUDE_LIBRARIES = "compiler.include-libraries"; //$NON-NLS-1$ 
    protected static final String COMPILER_ACTIONSCRIPT_CLASSPATH_VAR = "compiler.source-path"; //$NON-NLS-1$
    protected static final String COMPILER_OPTIMIZE = "compiler.optimize"; //$NON-NLS-1$
    protected static final String COMPILER_LOCALE_VAR = "compiler.locale"; //$NON-NLS-1$
    protected static final String RUNTIME_SHARED_LIBRARIES_VAR = "runtime-shared-libraries"; //$NON-NLS-1$
    protected static final String RUNTIME_SHARED_LIBRARY_PATH_VAR = "runtime-shared-library-path"; //$NON-NLS-1$
    protected static final String FLEXLIB_VAR = "flexlib"; //$NON-NLS-1$
    protected static final String COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR = "compiler.keep-generated-actionscript"; //$NON-NLS-1$
    protected static final String COMPILER_NAMESPACE_VAR = "compiler.namespaces.namespace";
    
    /**
     * Source tag passed with every value set here, and the same tag clearUsedVars passes when
     * clearing.
     */
    protected static final String FLEX_BUILDER_SOURCE = "flex-builder"; //$NON-NLS-1$

    protected final IFlexSDK flexSDK;
    protected final IClassPathEntry[] classPath;
    protected final IClassPathEntry[] libPath;
    protected final boolean generateAccessibleSWF;
    protected final boolean strictCompile;
    protected boolean showWarnings;
    protected boolean isIncludeNetmonSwc;
    protected boolean verifyDigests;
    /**
     * Base path that relative resolved class path and library entries are appended to.
     */
    protected IPath sourceRoot;
    /**
     * True sends load down the config-file branch, which skips all project-derived paths and
     * warning flags.
     */
    protected boolean useConfigFile;

    public ActionScriptProjectConfigurator(
        IPath sourceRoot,
        IClassPathEntry[] classPath,
        IClassPathEntry[] libPath,
        boolean generateAccessibleSWF,
        boolean isStrictCompile,
        boolean showWarnings,
        boolean isIncludeNetmonSwc,
        boolean verifyDigests,
        IFlexSDK flexSDK,
        boolean useConfigFile)
    {
        this.classPath = classPath;
        this.libPath = libPath;
        this.generateAccessibleSWF = generateAccessibleSWF;
        this.strictCompile = isStrictCompile;
        this.showWarnings = showWarnings;
        this.isIncludeNetmonSwc = isIncludeNetmonSwc;
        this.verifyDigests = verifyDigests;        
        this.flexSDK = flexSDK;
        this.sourceRoot = sourceRoot;
        this.useConfigFile = useConfigFile;
    }

    public void load(ConfigurationBuffer configurationBuffer) throws ConfigurationException
    {
        /* Gets the current Workspace. */
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        
        // Project-derived settings apply only in this branch.
        if (!useConfigFile) {
            Object currentVar;
    
            /* Sets default value for the configuration variables. */                
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR);
            // peekConfigurationVar returns null when nothing has set the variable, so an existing
            // value is left untouched; the same guard recurs for most flags below.
            if (currentVar == null)
            {
                configurationBuffer.setVar(COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR, createValueList(Boolean.FALSE.toString()), FLEX_BUILDER_SOURCE, -1);
            }
                                
            /* Configures the Action Script Source Path*/
            List<String> classpath = new ArrayList<String>(classPath.length + 1);            
            // Entries without a resolved path are dropped. A relative path is appended to
            // sourceRoot, e.g. src under /ws/proj gives /ws/proj/src.
            for (int i = 0; i < classPath.length; i++)
            {
                IClassPathEntry entry = classPath[i];
    
                IPath resolvedPath = entry.getResolvedPath();
                if (resolvedPath != null)
                {
                    if (!resolvedPath.isAbsolute())
                    {
                        resolvedPath = sourceRoot.append(resolvedPath);
                    }
                    
                    File file = resolvedPath.toFile();
                    if (file != null)
                    {
                        classpath.add(resolvedPath.toOSString());
                    }
                }           
            }
            // Unlike the flags, the source path is set without a peek check.
            configurationBuffer.setVar(
                    COMPILER_ACTIONSCRIPT_CLASSPATH_VAR,
                    classpath,
                    FLEX_BUILDER_SOURCE,
                    -1,
                    null,
                    true);
            
            /* Configures the Library Path */
            int length = libPath.length;
            
            List<String> libpath = new ArrayList<String>();
            List<String> externLibpath = new ArrayList<String>();            
            List<String> rslList = new ArrayList<String>();
            
            // Each entry lands by link type: internal goes to library-path, external to
            // external-library-path, RSL to external-library-path with its URL added to
            // runtime-shared-libraries, and cross-domain RSL to its own
            // runtime-shared-library-path setting. Other link types are dropped.
            for (int i = 0; i < length; i++)
            {
                IClassPathEntry entry = libPath[i];
    
                IPath resolvedPath = entry.getResolvedPath();
                if (resolvedPath != null) 
                {
                    // A relative path is joined to sourceRoot. An absolute path with no segments,
                    // or one not found in the workspace, is kept as given.
                    if (!resolvedPath.isAbsolute())
                    {
                        resolvedPath = sourceRoot.append(resolvedPath);
                    }
                    else
                    {
                        // if the path is in the workspace, use the file's location for the compiler
                        if (resolvedPath.segmentCount() > 0
                                && workspaceRoot.exists(resolvedPath))
                        {
                            resolvedPath = workspaceRoot.getFile(resolvedPath).getLocation();
                        }
                    }
                    File file = resolvedPath.toFile();
                    if (file != null) 
                    {
                        // Asserts only take effect when assertions are enabled. Otherwise an entry
                        // of kind KIND_FLEX_SDK is processed like any other.
                        assert (entry.getKind() != IClassPathEntry.KIND_FLEX_SDK);
                        if (entry.getLinkType() == IClassPathEntry.LINK_TYPE_INTERNAL)
                        {
                            libpath.add(resolvedPath.toOSString());                        
                        }
                        else if (entry.getLinkType() == IClassPathEntry.LINK_TYPE_EXTERNAL)
                        {
                            externLibpath.add(resolvedPath.toOSString());
                        }
                        else if (entry.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
                        {
                            externLibpath.add(resolvedPath.toOSString());
                            assert (entry.getRslUrl() != null);
                            if (entry.getRslUrl() != null)
                                rslList.add(entry.getRslUrl());
                        }
                        else if (entry.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL)
                        {
                            // The argument list is the library path followed by URL and
                            // policy-file pairs, e.g. [lib.swc, u1, p1, u2, p2] for two RSL
                            // entries.
                            List<String> cdRslArgs = new ArrayList<String>();
                            cdRslArgs.add(resolvedPath.toOSString());
                            
                            CrossDomainRslEntry[] rsls = entry.getCrossDomainRsls();
                            for (int j = 0; j < rsls.length; j++)
                            {
                                cdRslArgs.add(rsls[j].getRslUrl());
                                cdRslArgs.add(rsls[j].getPolicyFileUrl());
                            }
                            
                            // Set once per cross-domain entry inside the loop, rather than
                            // collected into one list like the other link types.
                            configurationBuffer.setVar(RUNTIME_SHARED_LIBRARY_PATH_VAR,
                                    cdRslArgs,
                                    FLEX_BUILDER_SOURCE,
                                    -1,
                                    null,
                                    true);                            
                        }
                    }
                }
            }
            
            // The three path lists are set even when empty and without peek checks.
            configurationBuffer.setVar(
                COMPILER_LIBRARY_PATH_VAR,
                libpath,
                FLEX_BUILDER_SOURCE, 
                -1, 
                null, 
                true);
            
            configurationBuffer.setVar(
                COMPILER_EXTERNAL_LIBRARY_PATH_VAR,
                externLibpath,
                FLEX_BUILDER_SOURCE,
                -1, 
                null, 
                true);
    
            configurationBuffer.setVar(
                RUNTIME_SHARED_LIBRARIES_VAR,
                rslList,
                FLEX_BUILDER_SOURCE,
                -1, 
                null, 
                true);
        
            /* Set accessible mode (for creating accessible SWFs) */
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_ACCESSIBLE_VAR);
            // With generateAccessibleSWF false and no earlier value, compiler.accessible gets the
            // single value false.
            if (currentVar == null)
            {
                configurationBuffer.setVar(
                        COMPILER_ACCESSIBLE_VAR,
                        createValueList(Boolean.toString(generateAccessibleSWF)),
                        FLEX_BUILDER_SOURCE,
                        -1);
            }
            
            /* Get the strict mode properties*/
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_STRICT_VAR);
            if (currentVar == null)
            {
                configurationBuffer.setVar(
                        COMPILER_STRICT_VAR,
                        createValueList(Boolean.toString(strictCompile)),
                        FLEX_BUILDER_SOURCE,
                        -1);
            }
            
            /* Compiler warnings */
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR);
            // The one showWarnings flag drives the ActionScript, binding and deprecation warnings
            // alike.
            if (currentVar == null)
            {
                configurationBuffer.setVar(
                    COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR,
                    createValueList(Boolean.toString(showWarnings)),
                    FLEX_BUILDER_SOURCE,
                    -1);
            }
            
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_SHOW_BINDING_WARNINGS_VAR);
            if (currentVar == null)
            {
                configurationBuffer.setVar(
                    COMPILER_SHOW_BINDING_WARNINGS_VAR,
                    createValueList(Boolean.toString(showWarnings)),
                    FLEX_BUILDER_SOURCE,
                    -1);
            }
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_SHOW_DEPRECATION_WARNINGS_VAR);
            if (currentVar == null)
            {
                configurationBuffer.setVar(
                    COMPILER_SHOW_DEPRECATION_WARNINGS_VAR,
                    createValueList(Boolean.toString(showWarnings)),
                    FLEX_BUILDER_SOURCE,
                    -1);
            }
            // Set to false without a peek check and independent of showWarnings; clearUsedVars
            // does not clear it.
            configurationBuffer.setVar(
                COMPILER_SHOW_FONT_SHADOW_WARNINGS_VAR,
                createValueList(Boolean.toString(false)),
                FLEX_BUILDER_SOURCE,
                -1);
            // The missing-constructor warning defaults to off when unset.
            currentVar = configurationBuffer.peekConfigurationVar(COMPILER_WARN_NO_CONSTRUCTOR);
            if (currentVar == null)
            {
                configurationBuffer.setVar(
                    COMPILER_WARN_NO_CONSTRUCTOR,
                    createValueList(Boolean.FALSE.toString()),
                    FLEX_BUILDER_SOURCE,
                    -1);
            }
        } else {
            // Only the SDK's config file is loaded here; no project paths or warning flags are set
            // in this branch.
            configurationBuffer.setVar(
                CONFIG_VAR,
                createValueList(flexSDK.getFlexConfigFile().getAbsolutePath()),
                FLEX_BUILDER_SOURCE,
                -1);
        }

        /* Sets the debug mode */
        setDebug(configurationBuffer); 
        
        /* Add the optimize option (defaults to true) */
        Object currentVar = configurationBuffer.peekConfigurationVar(COMPILER_OPTIMIZE);
        // Runs after both branches; optimize becomes true only when nothing set it first.
        if (currentVar == null)
        {   
            configurationBuffer.setVar(                    
                    COMPILER_OPTIMIZE,
                        createValueList(Boolean.TRUE.toString()),
                    FLEX_BUILDER_SOURCE,
                    -1);
        }
        
    }
    
    /**
     * Configures the debug mode in the compiler.
     */       
    protected void setDebug(ConfigurationBuffer configurationBuffer) throws ConfigurationException
    {        
        // Debug is set to true without a peek check; subclasses can override setDebug to change
        // this.
        configurationBuffer.setVar(
            COMPILER_DEBUG_VAR,
            createValueList(Boolean.TRUE.toString()),
            FLEX_BUILDER_SOURCE,
            -1);
    }
    
    /**
     * Clear out some of the properties that we use so that they are reset before the next arguments are
     * used.
     * @param configurationBuffer The current buffer from the arguments and previous properties.
     */
    public static void clearUsedVars(ConfigurationBuffer configurationBuffer)
    {
        // Each clear has its own try, so an exception on one variable doesn't stop the rest;
        // exceptions are discarded.
        try
        {
            // Clears optimize, the three warning flags, strict, accessible and keep-generated.
            // Debug, font-shadow, warn-no-constructor and the path variables are not cleared here.
            configurationBuffer.clearVar(COMPILER_OPTIMIZE, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }
        try
        {
            configurationBuffer.clearVar(COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }
        try
        {
            configurationBuffer.clearVar(COMPILER_SHOW_BINDING_WARNINGS_VAR, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }        
        try
        {
            configurationBuffer.clearVar(COMPILER_SHOW_DEPRECATION_WARNINGS_VAR, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }        
        try
        {
            configurationBuffer.clearVar(COMPILER_STRICT_VAR, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }        
        try
        {
            configurationBuffer.clearVar(COMPILER_ACCESSIBLE_VAR, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }
        try
        {
            configurationBuffer.clearVar(COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR, FLEX_BUILDER_SOURCE, -1);
        }
        catch (ConfigurationException e)
        {
        }
    }
    
    /**
     * Wraps one value in a one-element list, the form setVar takes for a single flag, e.g. "true"
     * becomes ["true"].
     */
    protected List<String> createValueList(String value)
    {
        ArrayList<String> list = new ArrayList<String>(1);
        list.add(value);
        return list;
    }

}
