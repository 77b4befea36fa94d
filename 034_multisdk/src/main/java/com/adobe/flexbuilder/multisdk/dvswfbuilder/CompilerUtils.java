/*
 * Compiles one main source file into a SWF with the Flex OEM BuilderApplication, taking its
 * settings from the project's Flex SDK, library path, source containers and additional compiler
 * arguments. compileSwf builds a Configuration step by step and writes the compiler output to the
 * requested path. If a problem manager is given, compiler messages pass through MyLogger into it.
 * When the caller supplies no library paths, getProjectLibraryPathOfType splits the project's
 * flattened library path into normal and external entries. AsProjectPathResolver lets the compiler
 * resolve paths through the project's source path resolver.
 */
package com.adobe.flexbuilder.multisdk.dvswfbuilder;

import com.adobe.flexbuilder.multisdk.compiler.internal.ASBuilder;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.ProjectSourcePathResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.CompilerArgs;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.tools.flexbuilder.BuilderApplication;
import flex2.tools.flexbuilder.BuilderConfiguration;
import flex2.tools.oem.Configuration;
import flex2.tools.oem.Logger;
import flex2.tools.oem.Message;
import flex2.tools.oem.PathResolver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CompilerUtils implements ICompilerUtils
{   
	/**
	 * Chooses which part of the flattened library path getProjectLibraryPathOfType returns.
	 */
	private enum LibraryPathType
	{
		Normal,
		External,
	}
	
    /**
     * Turns each OEM compiler message into a compiler Problem attached to the project it was built
     * with.
     */
    public static class MyLogger implements Logger
    {
    	private IActionScriptProject m_asProject;
    	private IProblemManager m_problemManager;
    	
    	public MyLogger(IActionScriptProject project, IProblemManager problemManager)
    	{
    		m_asProject = project;
    		m_problemManager = problemManager;
    	}
    	
    	/**
    	 * A message with no path produces a Problem with a null location; line, column, source and
    	 * code are copied from the message as they are.
    	 */
    	public void log(Message m, int code, String source)
        {
            String msg = m.toString();
    
            if (msg == null)
            {
                msg = "Unknown problem"; //$NON-NLS-1$
            }
    
            m_problemManager.logProblem(new Problem(
            		messageLevel2ProblemSeverity(m.getLevel()),
            		ProblemType.COMPILER_PROBLEM, m_asProject.getProject(),
    
                    null, Problem.EMPTY_RESOURCE_ARRAY,
    
                    m.getPath() == null ? null : new Path (m.getPath()),
    
                    m.getLine(), m.getColumn(), msg, source, code, null));
        }
        
        /**
         * Maps the level strings "error", "warning" and "info" to severities. Any other string
         * trips the assertion when assertions are enabled; otherwise it becomes DEBUG.
         */
        private static ProblemSeverity messageLevel2ProblemSeverity(String messageLevel)
        {
        	ProblemSeverity result;
        	
            if (messageLevel.equals("error")) //$NON-NLS-1$
                result = ProblemSeverity.ERROR;
            else if (messageLevel.equals("warning")) //$NON-NLS-1$
                result = ProblemSeverity.WARNING;
            else if (messageLevel.equals("info")) //$NON-NLS-1$
                result = ProblemSeverity.INFO;
            else {
                assert false;
                result = ProblemSeverity.DEBUG;
            }
        	
        	return result;
        }
    }
    
    public boolean compileSwf(File mainAppSourceFile,
    		EnableDebugging enableDebugging,
    		UseAdditionalCompilerArgs useAdditionalCompilerArgs,
    		IPath swfOutputPath,
    		IProblemManager problemManager,
    		IActionScriptProject asProject,
    		File sourceFolder,
    		CompilerArgs config) throws FileNotFoundException, IOException
    {
    	boolean result;
    	
		// The previous context class loader is saved so that the outer finally can restore it,
		// even if the build throws.
		ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
		// While the compiler runs, this class's loader serves as the thread's context class
		// loader.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		try
		{
			// Set up default args if needed.
			if (config == null)
			{
				// A null config means every override below falls back to defaults, so both library
				// paths come from the project.
				config = new CompilerArgs();
			}
	
			// Create an application
			BuilderApplication app = new BuilderApplication(mainAppSourceFile);
	
			// Without a problem manager no logger is installed, and compiler messages are not
			// recorded anywhere here.
			if (problemManager != null)
			{
				Logger errorLogger = new MyLogger(asProject, problemManager);
				app.setLogger(errorLogger);
			}
	
			Configuration c = app.getDefaultConfiguration();
	
			IFlexSDK flexSDK = asProject.getProjectSettings().getFlexSDK();
	
			// Points the compiler's "flexlib" token at the SDK's configuration directory, so
			// configuration paths that use the token resolve against it.
			c.setToken("flexlib", flexSDK.getFlexConfigDir().getAbsolutePath()); //$NON-NLS-1$
	
			c.enableDebugging(enableDebugging == EnableDebugging.yes ? true : false, ""); //$NON-NLS-1$
	
			// A library path from the caller replaces the project's own. Otherwise only the
			// non-external project entries are used.
			if (config.libraryPath != null)
			{
				c.setLibraryPath(config.libraryPath);
			}
			else
			{
				c.setLibraryPath(getProjectLibraryPathOfType(asProject, LibraryPathType.Normal));
			}
	
	        if (config.externalLibraryPath != null)
	        {
	        	c.setExternalLibraryPath(config.externalLibraryPath);
	        }
	        else
	        {
	        	c.setExternalLibraryPath(getProjectLibraryPathOfType(asProject, LibraryPathType.External));
	        }
	
			if (config.defaultsCSSFile != null)
			{
				c.setDefaultCSS(config.defaultsCSSFile);
			}
	
	        // All extra arguments are collected here and applied in a single setConfiguration call
	        // further down.
	        List<String> additionalCompilerArgsList = new ArrayList<String>();

	        // Only for Flex SDK 4 and above
	        if (flexSDK.getVersion().getMajor() >= 4)
	        {
	        	// Link the framework into the swf
	        	additionalCompilerArgsList.add("-static-link-runtime-shared-libraries=true"); //$NON-NLS-1$
	        	
	        	// Keeps trace statements in the compiled SWF.
	        	additionalCompilerArgsList.add("-compiler.omit-trace-statements=false");
	        }
	        
			String additionalCompilerArgs = asProject.getProjectSettings().getAdditionalCompilerArgs();
	
			// Apply the project's additional compiler args, if any
			if (additionalCompilerArgs != null)
			{
				// With "yes", the whole argument string is tokenized and passed on. With any other
				// value, only a locale found in the arguments is applied, directly on the
				// configuration.
				if (useAdditionalCompilerArgs == UseAdditionalCompilerArgs.yes)
				{
		            String[] tokenizedArgs = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);
		            additionalCompilerArgsList.addAll(Arrays.asList(tokenizedArgs));
				}
				else
				{
					// If the locale was specified in the compiler arg, tell it to the compiler directly
					String locale = CommandLineArgumentsTokenizer.getLocale(additionalCompilerArgs);
					
					if (locale != null)
					{
						c.setLocale(new String[]{locale});
					}
				}
			}
	
			// The cast to BuilderConfiguration and the call are skipped when no extra arguments
			// were collected, for example on an SDK below 4 with args not in use.
			if (additionalCompilerArgsList.size() > 0)
			{
				((BuilderConfiguration)c).setConfiguration(additionalCompilerArgsList.toArray(new String[0]));
			}
	
			// A CSS main file gets no source path; every other file gets the project's source
			// containers followed by sourceFolder.
			boolean isCss = mainAppSourceFile.getName().toLowerCase().endsWith(".css"); //$NON-NLS-1$
	
			if (!isCss)
			{
		        IContainer[] sourceContainers = asProject.getSourceContainers();
		        File[] sourceContainerFiles = new File[sourceContainers.length];
		        for (int containerIndex = 0; containerIndex < sourceContainers.length; containerIndex++)
		        {
		        	sourceContainerFiles[containerIndex] = sourceContainers[containerIndex].getLocation().toFile();
		        }
		        c.setSourcePath(sourceContainerFiles);
		        // sourceFolder is appended after the project containers, not put in their place.
		        c.addSourcePath(new File[] {sourceFolder});
			}
	
			ASBuilder.setCompilerLicense(c);
	
			c.showShadowedDeviceFontWarnings(false);
			
			// Include libraries explicitly requested by the caller
			if (config.includeLibraries != null)
			{
				c.includeLibraries(config.includeLibraries);
			}
			
			// Resolve paths against the project's sources
			app.setPathResolver(new AsProjectPathResolver(asProject));
			app.setConfiguration(c);
	
			// Any old output is deleted first. Opening the FileOutputStream then creates the file
			// again before the build.
			File outputFile = new File(swfOutputPath.toOSString());
			outputFile.delete();
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
	
			try
			{
				// Return true only if the result generated a positive number of bytes
				result = (app.build(outputStream, true) > 0);
			}
			finally
			{
				// Closing in finally releases the file even when build throws. A zero-length file,
				// such as one from a failed compile, is then deleted so that no empty SWF is left.
				outputStream.close();
				
				// If compilation failed, delete the swf
				if (outputFile.length() == 0)
				{
				    outputFile.delete();
				}
			}
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(oldContextClassLoader);
		}
		
    	// true only when build reported more than zero bytes. IOExceptions from opening or closing
    	// the output propagate to the caller instead.
    	return result;
    }
    
    /**
     * Keeps entries whose link type is 2 for External and all other entries for Normal, in
     * flattened order. For example, with entries of link types 1, 2 and 3, External returns the
     * second entry and Normal returns the first and third.
     */
    private File[] getProjectLibraryPathOfType(IActionScriptProject asProject, LibraryPathType libraryPathType)
    {
        ArrayList<File> libPath = new ArrayList<File>();
        
        IClassPathEntry[] libraryPath = asProject.getLibraryPathFlattened();
        for (int i = 0; i < libraryPath.length; i++)
        {
        	IClassPathEntry libraryPathItem = libraryPath[i];
			IPath swcPath = libraryPathItem.getResolvedPath();
        	boolean match = false;
        	
        	// link type 2 is an external link
        	if (libraryPathType == LibraryPathType.External)
        	{
        		if (libraryPathItem.getLinkType() == 2)
        		{
        			match = true;
        		}
        	}
        	else // LibraryPathType.Normal
        	{
        		if (libraryPathItem.getLinkType() != 2)
        		{
        			match = true;
        		}
        	}
        	
 			if (match)
			{
                // Each File is built from the string form of the entry's resolved path.
                libPath.add(new File (swcPath.toString()));
			}
        }
        
        return libPath.toArray(new File[libPath.size()]);
    }
    
    /**
     * Adds nothing to ProjectSourcePathResolver except the OEM PathResolver type, so the compiler
     * can be handed the project's resolver.
     */
    private static class AsProjectPathResolver extends ProjectSourcePathResolver
			implements PathResolver
	{
		public AsProjectPathResolver(IActionScriptProject project)
		{
			super(project);
		}
	}
    
}
