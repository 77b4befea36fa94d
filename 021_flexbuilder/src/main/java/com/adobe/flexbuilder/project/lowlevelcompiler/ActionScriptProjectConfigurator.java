/*
 * Fills a Flex compiler ConfigurationBuffer for one ActionScript project. load() either points the
 * compiler at the project's configuration file or builds the settings from the project's source
 * path, library path and flags. Paths are always set, while most flags are set only when the
 * buffer has no value yet. Every value is tagged with the flex-builder source, which
 * clearUsedVars() uses to remove those values again.
 */
package com.adobe.flexbuilder.project.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.compiler.WebApplication;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * <tt>ActionScriptProjectConfigurator</tt> sets up the compiler configuration
 * variables of an ActionScript project in Eclipse.
 */
public class ActionScriptProjectConfigurator
{

	protected static final String COMPILER_DEBUG_VAR = "compiler.debug"; //$NON-NLS-1$

	protected static final String CONFIG_VAR = "load-config"; //$NON-NLS-1$

	protected static final String COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR = "compiler.show-actionscript-warnings"; //$NON-NLS-1$

	protected static final String COMPILER_SHOW_BINDING_WARNINGS_VAR = "compiler.show-binding-warnings"; //$NON-NLS-1$

	protected static final String COMPILER_SHOW_DEPRECATION_WARNINGS_VAR = "compiler.show-deprecation-warnings"; //$NON-NLS-1$
	
	protected static final String COMPILER_WARN_NO_CONSTRUCTOR = "compiler.warn-no-constructor";

	protected static final String COMPILER_STRICT_VAR = "compiler.strict"; //$NON-NLS-1$

	protected static final String COMPILER_ACCESSIBLE_VAR = "compiler.accessible"; //$NON-NLS-1$

	protected static final String COMPILER_LIBRARY_PATH_VAR = "compiler.library-path"; //$NON-NLS-1$

	protected static final String COMPILER_EXTERNAL_LIBRARY_PATH_VAR = "compiler.external-library-path"; //$NON-NLS-1$

	protected static final String COMPILER_INCLUDE_LIBRARIES = "compiler.include-libraries"; //$NON-NLS-1$

	protected static final String COMPILER_ACTIONSCRIPT_CLASSPATH_VAR = "compiler.source-path"; //$NON-NLS-1$

	protected static final String COMPILER_OPTIMIZE = "compiler.optimize"; //$NON-NLS-1$

	protected static final String COMPILER_LOCALE_VAR = "compiler.locale"; //$NON-NLS-1$

    protected static final String RUNTIME_SHARED_LIBRARIES_VAR = "runtime-shared-libraries"; //$NON-NLS-1$
	
	protected static final String FLEXLIB_VAR = "flexlib";

	protected static final String COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR = "compiler.keep-generated-actionscript"; //$NON-NLS-1$

	protected static final String COMPILER_NAMESPACE_VAR = "compiler.namespaces.namespace"; //$NON-NLS-1$

	protected static final String FLEX_BUILDER_SOURCE = "flex-builder"; //$NON-NLS-1$

	/**
	 * Used only when useConfigFile is true, to find the configuration file to load.
	 */
	protected final WebApplication webAppManager;

	protected final IClassPathEntry[] classPath;

	protected final IClassPathEntry[] libPath;

	protected final boolean generateAccessibleSWF;

	protected final boolean strictCompile;

	/**
	 * One flag drives the ActionScript, binding and deprecation warning settings together.
	 */
	protected boolean showWarnings;
	
	protected IPath sourceRoot;
	
    protected boolean useConfigFile;

	/**
	 * 
	 * @param sourceRoot
	 *            root against which relative path entries are resolved
	 * @param classPath
	 *            source path entries of the actionscript project
	 * @param libPath
	 *            library path entries of the actionscript project
	 * @param webAppManager
	 *            web application of the project
	 * @param useConfigFile
	 *            whether to load the project's configuration file instead
	 */
	public ActionScriptProjectConfigurator(IPath sourceRoot, IClassPathEntry[] classPath, IClassPathEntry[] libPath,
											boolean generateAccessibleSWF, boolean strictCompile, boolean showWarnings,
											WebApplication webAppManager, boolean useConfigFile)
	{
		// The arrays are kept as given; load() reads them on every call.
		this.classPath = classPath;
		this.libPath = libPath;
		this.generateAccessibleSWF = generateAccessibleSWF;
		this.strictCompile = strictCompile;
		this.showWarnings = showWarnings;
		this.webAppManager = webAppManager;
		this.sourceRoot = sourceRoot;
        this.useConfigFile = useConfigFile;
	}

	/**
	 * Sets the configuration variables needed for compiling the project,
	 * either from the project settings or from the configuration file.
	 * 
	 * @param configBuffer
	 *            buffer receiving the compile configuration variables
	 */
	public void load(ConfigurationBuffer configBuffer) throws ConfigurationException
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// With useConfigFile true, only load-config is set, to the absolute path of the web
		// application's configuration file; debug and optimize below are set in both modes.
		if (!useConfigFile)
		{
			// The peek guard lets a value already in the buffer win; keep-generated-actionscript
			// defaults to false.
			if (configBuffer.peekConfigurationVar(COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR) == null) {
			    configBuffer.setVar(COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR, this.createValueList(Boolean.FALSE.toString()),
			                        FLEX_BUILDER_SOURCE, -1);
			}

			// A relative entry is resolved against sourceRoot, e.g. "src" under /home/u/proj
			// becomes /home/u/proj/src; absolute entries are used as they are.
			List<String> sourcePath = new ArrayList<String>(classPath.length + 1); 
			for (int i = 0; i < this.classPath.length; i++)
			{
				IPath path = this.classPath[i].getResolvedPath();
				if (!path.isAbsolute())
					path = this.sourceRoot.append(path);
				if (path.toFile() != null)
					sourcePath.add(path.toOSString());
			}
			configBuffer.setVar(COMPILER_ACTIONSCRIPT_CLASSPATH_VAR, sourcePath, 
								FLEX_BUILDER_SOURCE, -1, null, true);

			int libPathLength = this.libPath.length;
			List<String> libSWCPath = new ArrayList<String>();
			List<String> externalLibSWCPath = new ArrayList<String>();
            List<String> runtimeSharedLibs = new ArrayList<String>();
			for (int i = 0; i < libPathLength; i++)
			{
				IClassPathEntry cp = this.libPath[i];
				IPath libPath = cp.getResolvedPath();
				// An absolute path naming an existing workspace resource, such as
				// /OtherProj/libs/a.swc, becomes its file-system location; segmentCount() > 0
				// excludes the workspace root itself.
				if (!libPath.isAbsolute())
					libPath = this.sourceRoot.append(libPath);
				else if (libPath.segmentCount() > 0 && root.exists(libPath))
				    libPath = root.getFile(libPath).getLocation();

				if (libPath.toFile() != null)
				{
					// Internal links go to library-path and external links to
					// external-library-path; an entry of any other link type is left out.
					if (cp.getLinkType() == IClassPathEntry.LINK_TYPE_INTERNAL)
						libSWCPath.add(libPath.toOSString());
					else if (cp.getLinkType() == IClassPathEntry.LINK_TYPE_EXTERNAL)
					    externalLibSWCPath.add(libPath.toOSString());
                    else if (cp.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
                    {
                        // An RSL library is compiled against as external, and its URL, if set,
                        // goes into runtime-shared-libraries.
                        externalLibSWCPath.add(libPath.toOSString());
                        assert(cp.getRslUrl() != null);
                        if (cp.getRslUrl() != null)
                            runtimeSharedLibs.add(cp.getRslUrl());
                    }
				}
			}

			// The three library lists are always set, even when empty, with no peek guard.
			configBuffer.setVar(COMPILER_LIBRARY_PATH_VAR, libSWCPath, FLEX_BUILDER_SOURCE, -1, null, true);
            configBuffer.setVar(COMPILER_EXTERNAL_LIBRARY_PATH_VAR, externalLibSWCPath, FLEX_BUILDER_SOURCE, -1, null, true);
            configBuffer.setVar(RUNTIME_SHARED_LIBRARIES_VAR, runtimeSharedLibs, FLEX_BUILDER_SOURCE, -1, null, true);
	
			// Accessible and strict take the constructor flags only when the buffer has no value
			// for them yet.
			if (configBuffer.peekConfigurationVar(COMPILER_ACCESSIBLE_VAR) == null)
				configBuffer.setVar(COMPILER_ACCESSIBLE_VAR, this.createValueList(Boolean.toString(this.generateAccessibleSWF)),
						FLEX_BUILDER_SOURCE, -1);

			if (configBuffer.peekConfigurationVar(COMPILER_STRICT_VAR) == null)
				configBuffer.setVar(COMPILER_STRICT_VAR, this.createValueList(Boolean.toString(this.strictCompile)), FLEX_BUILDER_SOURCE, -1);

			// The same showWarnings flag feeds this setting and the binding and deprecation
			// warnings below.
			if (configBuffer.peekConfigurationVar(COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR) == null)
				configBuffer.setVar(COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR, this.createValueList(Boolean.toString(this.showWarnings)),
						FLEX_BUILDER_SOURCE, -1);

			if (configBuffer.peekConfigurationVar(COMPILER_SHOW_BINDING_WARNINGS_VAR) == null)
				configBuffer.setVar(COMPILER_SHOW_BINDING_WARNINGS_VAR, this.createValueList(Boolean.toString(this.showWarnings)),
						FLEX_BUILDER_SOURCE, -1);

			if (configBuffer.peekConfigurationVar(COMPILER_SHOW_DEPRECATION_WARNINGS_VAR) == null)
				configBuffer.setVar(COMPILER_SHOW_DEPRECATION_WARNINGS_VAR, this.createValueList(Boolean.toString(this.showWarnings)),
						FLEX_BUILDER_SOURCE, -1);

			// Warnings for missing constructors default to off.
			if (configBuffer.peekConfigurationVar(COMPILER_WARN_NO_CONSTRUCTOR) == null)
				configBuffer.setVar(COMPILER_WARN_NO_CONSTRUCTOR, this.createValueList(Boolean.FALSE.toString()), 
						FLEX_BUILDER_SOURCE, -1);
		}
		else
		{
			// Create configurationBuffer using the compile configuration file
			configBuffer.setVar(CONFIG_VAR, 
					this.createValueList(this.webAppManager.getFlexConfigFile().getAbsolutePath()), 
					FLEX_BUILDER_SOURCE, -1);
		}

		// setDebug() runs after either branch; subclasses may override it to change the debug
		// setting.
		this.setDebug(configBuffer);

		// Optimization defaults to on unless the buffer already holds a value.
		if (configBuffer.peekConfigurationVar(COMPILER_OPTIMIZE) == null)
			configBuffer.setVar(COMPILER_OPTIMIZE, this.createValueList(Boolean.TRUE.toString()), FLEX_BUILDER_SOURCE, -1);
	}

	/**
	 * Sets compiler.debug to true without checking for an earlier value.
	 */
	protected void setDebug(ConfigurationBuffer configBuffer) throws ConfigurationException
	{
		configBuffer.setVar(COMPILER_DEBUG_VAR, this.createValueList(Boolean.TRUE.toString()), FLEX_BUILDER_SOURCE, -1);
	}

	/**
	 * Removes the flex-builder values of seven settings that load() sets; each clear has its own
	 * try block, so one failure does not stop the others.
	 */
	public static void clearUsedVars(ConfigurationBuffer configBuffer)
	{
		// remove the values of these variables that were set from the
		// flex-builder source

		try {
			configBuffer.clearVar(COMPILER_OPTIMIZE, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}

		try {
			configBuffer.clearVar(COMPILER_SHOW_ACTIONSCRIPT_WARNINGS_VAR, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}

		try {
			configBuffer.clearVar(COMPILER_SHOW_BINDING_WARNINGS_VAR, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}

		try {
			configBuffer.clearVar(COMPILER_SHOW_DEPRECATION_WARNINGS_VAR, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}

		try {
			configBuffer.clearVar(COMPILER_STRICT_VAR, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}

		try {
			configBuffer.clearVar(COMPILER_ACCESSIBLE_VAR, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}

		try {
			configBuffer.clearVar(COMPILER_KEEP_GENERATED_ACTIONSCRIPT_VAR, FLEX_BUILDER_SOURCE, -1);
		} catch (ConfigurationException ex) {}
	
	}

	/**
	 * Wraps one string in a one-element list, the form setVar expects for a single value.
	 */
	protected List createValueList(String value)
	{
		ArrayList values = new ArrayList(1);
		values.add(value);
		return values;
	}
}
