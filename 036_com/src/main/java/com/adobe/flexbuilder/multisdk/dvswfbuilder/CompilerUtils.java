/*
 * Compiles one ActionScript, MXML or CSS file into a SWF using the project's Flex SDK settings,
 * and reports compiler messages to a problem manager. compileSwf builds a BuilderApplication and
 * fills its default configuration from the project settings and the optional CompilerArgs, whose
 * non-null fields override the project values. It then attaches the project path resolver and
 * writes the build output to the given path. MyLogger turns each compiler message into a Problem
 * with a mapped severity, and getProjectLibraryPathOfType splits the flattened project library
 * path into external and non-external entries. The thread's context class loader is swapped for
 * the whole build and restored in a finally block.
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

/**
 * This class is a utility to compile an "AS file" in the context of an
 * ActionScript project.
 */
public class CompilerUtils implements ICompilerUtils
{
    /**
     * Selects which part of the flattened library path getProjectLibraryPathOfType returns:
     * External keeps only LINK_TYPE_EXTERNAL entries, and Normal keeps every other link type.
     */
    private enum LibraryPathType { Normal, External };
    
	/**
	 * Adapts the compiler's Logger callback to the project problem manager, attributing every
	 * message to the project passed in.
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
		
		public void log(Message message, int code, String source)
		{
			String text = message.toString();
            // A message whose toString yields null still produces a problem, with this fallback
            // text.
            if (text == null) {
                text = "Unknown problem"; //$NON-NLS-1$
            }
            
            // The problem carries the message's path only when it has one; line, column, source
            // and code are copied as given.
            m_problemManager.logProblem(new Problem(
            	messageLevel2ProblemSeverity(message.getLevel()),
            	ProblemType.COMPILER_PROBLEM, m_asProject.getProject(),
            	null,
            	Problem.EMPTY_RESOURCE_ARRAY,
            	message.getPath() == null ? null : new Path(message.getPath()),
            	message.getLine(),
            	message.getColumn(),
            	text,
            	source, code, null));
		}
	
		/**
		 * Matches the compiler's level strings exactly and case-sensitively; any other value trips
		 * the assertion, and with assertions disabled it falls back to DEBUG. A null level throws
		 * NullPointerException.
		 */
		private static ProblemSeverity messageLevel2ProblemSeverity(String messageLevel)
		{
            ProblemSeverity result;
            if (messageLevel.equals("error"))
            {
            	result = ProblemSeverity.ERROR;
            }
            else if (messageLevel.equals("warning"))
            {
            	result = ProblemSeverity.WARNING;
            }
            else if (messageLevel.equals("info"))
            {
            	result = ProblemSeverity.INFO;
            }
            else 
            {
            	assert false;
            	result = ProblemSeverity.DEBUG;
            }
            
            return result;
        }
	}

	/*
	 * compileSwf compiles the specified "AS file".
	 * "AS file" can be a mxml or an as file.
	 * It compiles that "AS File" in context of the specified project.
	 */
	public boolean compileSwf(File asFileToCompile,
	                           EnableDebugging enableDebugging,
	                           UseAdditionalCompilerArgs useAdditionalCompilerArgs,
	                           IPath swfOutputPath,
	                           IProblemManager problemManager,
	                           IActionScriptProject asProject,
	                           File sourceFolder,
	                           CompilerArgs config)
		     throws FileNotFoundException, IOException
	{
		ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
		
		/*
		 * The BuilderApplication uses the thread's context class loader, so use
		 * this plug-in's class loader while building; the original is restored afterwards.
		 */
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		
		try
		{
			// A null config is replaced with a fresh CompilerArgs so the field reads below do not
			// dereference null.
			if (config == null)
			{
				config = new CompilerArgs();
			}
	
			BuilderApplication app = new BuilderApplication(asFileToCompile);
	
			// Messages are routed to the problem manager only when one is given.
			if (problemManager != null)
			{
				Logger errorLogger = new MyLogger(asProject, problemManager);
				app.setLogger(errorLogger);
			}
			
			Configuration c = app.getDefaultConfiguration();
			
			IFlexSDK flexSDK = asProject.getProjectSettings().getFlexSDK();
			// Points the flexlib token at the configuration directory of the project's SDK, so
			// settings that use the token resolve against that SDK.
			c.setToken("flexlib", flexSDK.getFlexConfigDir().getAbsolutePath());
			
			c.enableDebugging(enableDebugging == EnableDebugging.yes, "");
			
			// Each non-null CompilerArgs path replaces the project-derived path outright; the two
			// are never merged.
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
	
			if (config.themeFiles != null)
			{
				c.setTheme(config.themeFiles);
			}
	
			// For Flex 4 and later, link runtime shared libraries statically and keep trace statements
			List<String> additionalCompilerArgsList = new ArrayList<String>();
			// Example: an SDK with major version 4 or higher starts the list with the two flags
			// below, while a 3.x SDK starts it empty.
			if (flexSDK.getVersion().getMajor() >= 4)
			{
				additionalCompilerArgsList.add("-static-link-runtime-shared-libraries=true");
				// note that this argument is just passed as is to the compiler
				additionalCompilerArgsList.add("-compiler.omit-trace-statements=false");
			}
			
			
			// Add user specified additional compiler args if requested
			String additionalCompilerArgs = asProject.getProjectSettings().getAdditionalCompilerArgs();
			if (additionalCompilerArgs != null)
			{
				// With yes, every tokenized user argument is appended after the SDK flags, so user
				// options come later in the array than those flags.
				if (useAdditionalCompilerArgs == UseAdditionalCompilerArgs.yes)
				{
					String[] tokenizedArgs = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);
					additionalCompilerArgsList.addAll(Arrays.asList(tokenizedArgs));
				}
				else
				{
					// only the -locale option is supported when additional compiler args should not be used
					String locale = CommandLineArgumentsTokenizer.getLocale(additionalCompilerArgs);
					if (locale != null)
					{
						c.setLocale(new String[]{locale});
					}
				}
			}
	
			// setConfiguration is called only when there is at least one argument; the cast
			// requires the default configuration to be a BuilderConfiguration.
			if (additionalCompilerArgsList.size() > 0)
			{
				((BuilderConfiguration)c).setConfiguration(additionalCompilerArgsList.toArray(new String[0]));
			}
	
			// CSS inputs get no source path; for other files the project source containers come
			// first and sourceFolder is appended after them.
			boolean isCss = asFileToCompile.getName().toLowerCase().endsWith(".css");
			if (!isCss)
			{
				IContainer[] sourceContainers = asProject.getSourceContainers();
				File[] sourceContainerFiles = new File[sourceContainers.length];
				
				for (int containerIndex = 0; containerIndex < sourceContainers.length; containerIndex++)
				{
					sourceContainerFiles[containerIndex] = sourceContainers[containerIndex].getLocation().toFile();
				}
				
				c.setSourcePath(sourceContainerFiles);
				c.addSourcePath(new File[]{sourceFolder});
			}
			
			
			// set the compiler license
			ASBuilder.setCompilerLicense(c);
	
			// suppress shadowed device font warnings
			c.showShadowedDeviceFontWarnings(false);
	
			if (config.includeLibraries != null)
			{
				c.includeLibraries(config.includeLibraries);
			}
			
			app.setPathResolver(new AsProjectPathResolver(asProject));
			app.setConfiguration(c);
			
			// Any earlier SWF at the output path is removed before a new stream opens it, and the
			// finally below removes the new file again if nothing gets written.
			File outputFile = new File(swfOutputPath.toOSString());
			outputFile.delete();
			
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			boolean built;
			try
			{
				// The build counts as successful only when app.build returns a positive value;
				// zero or less reports failure.
				built = app.build(outputStream, true) > 0;
			}
			finally
			{
				// Closing before the length check flushes the buffer, so the size reflects
				// everything written; this also runs when build throws.
				outputStream.close();
				// if nothing was written to the swf output path, delete the empty file
				if (outputFile.length() == 0)
				{
					outputFile.delete();
				}
				
			}
			return built;
		}
		finally
		{
			// Runs on every exit, including exceptions from opening the output file or from the
			// build.
			Thread.currentThread().setContextClassLoader(oldContextClassLoader);
		}
	}

	/**
	 * Returns the resolved paths of the flattened library path, either only entries with link type
	 * LINK_TYPE_EXTERNAL (External) or all others (Normal), in project order.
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
			if (libraryPathType == LibraryPathType.External)
			{
				if (libraryPathItem.getLinkType() == IClassPathEntry.LINK_TYPE_EXTERNAL)
				{
					match = true;
				}
			}
			else
			{
				if (libraryPathItem.getLinkType() != IClassPathEntry.LINK_TYPE_EXTERNAL)
				{
					match = true;
				}
			}
			
			if (match)
			{
				libPath.add(new File(swcPath.toString()));
			}
		}
		return libPath.toArray(new File[libPath.size()]);
	}

	/**
	 * Lets the compiler resolve paths through the project's source path resolver; it adds nothing
	 * beyond joining the two types.
	 */
	private static class AsProjectPathResolver extends ProjectSourcePathResolver implements PathResolver
	{
		public AsProjectPathResolver(IActionScriptProject project)
		{
			super(project);
		}
	}
}
