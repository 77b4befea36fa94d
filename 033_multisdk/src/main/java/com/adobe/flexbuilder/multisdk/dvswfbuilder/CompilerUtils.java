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

public class CompilerUtils implements ICompilerUtils {
	
    private static enum LibraryPathType {
        Normal,
        External
    }
    
	public static class MyLogger implements Logger {

        private IActionScriptProject m_asProject;

        private IProblemManager m_problemManager;
        
        public MyLogger(IActionScriptProject project, IProblemManager problemManager) {
        	m_asProject = project;
        	m_problemManager = problemManager;
        }
                
        /**
         * Every compiler message becomes a project-level problem; a missing message path gives a
         * null location rather than an error.
         */
        public void log(Message m, int code, String source)
        {
        	String msg = m.toString();
        	if (msg == null) {
        		msg = "Unknown problem"; //$NON-NLS-1$
        	}        	
        	m_problemManager.logProblem(new Problem(messageLevel2ProblemSeverity(m.getLevel()), 
        			ProblemType.COMPILER_PROBLEM,
        			m_asProject.getProject(), null, Problem.EMPTY_RESOURCE_ARRAY, 
        			m.getPath() == null ? null : new Path(m.getPath()), 
        			m.getLine(), m.getColumn(), msg, source, code, null));	        		                
        }
        
		private static ProblemSeverity messageLevel2ProblemSeverity(String messageLevel) {
			ProblemSeverity result;
			if (messageLevel.equals("error")) {
				result = ProblemSeverity.ERROR;
			} else if (messageLevel.equals("warning")) {
				result = ProblemSeverity.WARNING;
			} else if (messageLevel.equals("info")) {
				result = ProblemSeverity.INFO;
			} else {
				// An unknown level trips the assertion when assertions are on; otherwise it is
				// quietly reported as DEBUG.
				assert(false);
				result = ProblemSeverity.DEBUG;
			}
			return result;
		}
 
    }	
	
	/**
	 * @param mainAppSourceFile A main ActionScript source file for compilation.
	 * @param enableDebugging <code>EnableDebugging.yes</code> to compile a debug version
	 * @param swfOutputPath Path included name of generated SWF application module
	 * @param problemManager Optional problem manager if compile errors are desired.
	 */
	public boolean compileSwf(File mainAppSourceFile, EnableDebugging enableDebugging,
			 UseAdditionalCompilerArgs useAdditionalCompilerArgs, 
			 IPath swfOutputPath, IProblemManager problemManager,
			 IActionScriptProject asProject, File sourceFolder, CompilerArgs config
	) throws FileNotFoundException, IOException {
		boolean built;
		
    	// Use this class's ClassLoader as the context ClassLoader
    	// throughout all compiler steps.
    	ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
    	// The old loader is captured first so the finally block below can put it back on every
    	// exit path, including exceptions thrown while configuring.
    	Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
    	
    	try
    	{
    		// A missing config means every option falls back to the project's own settings below.
    		if (config == null) {
    			config = new CompilerArgs();
    		}
    		
   			BuilderApplication app = new BuilderApplication(mainAppSourceFile);
   			
   			Logger errorLogger = null;
            // If we explicitly passed in a problem manager we want to set
            // up a logger that forwards the compiler's messages to it.
            if (problemManager != null) {
            	errorLogger = new MyLogger(asProject, problemManager);
            	app.setLogger(errorLogger);
            }
               				
   			Configuration configuration = app.getDefaultConfiguration();
   			
   			IFlexSDK flexSDK = asProject.getProjectSettings().getFlexSDK();
   			// The "flexlib" token points the compiler at the config directory of the project's
   			// SDK, not of the SDK this builder ships with.
   			configuration.setToken("flexlib", flexSDK.getFlexConfigDir().getAbsolutePath());
   		    			
        	// An empty string is passed as the debug password, so no password is set for the debug
        	// build.
        	configuration.enableDebugging(enableDebugging == EnableDebugging.yes, "");
        	
        	// Set the library path if explicitly asked for
        	if (config.libraryPath != null) {
        		configuration.setLibraryPath(config.libraryPath);
        	}
        	else {
        		// With no explicit path, the library path is all non-external entries of the
        		// flattened project library path.
        		configuration.setLibraryPath(getProjectLibraryPathOfType(asProject, LibraryPathType.Normal));
        	}
        	
        	// Set the external library path
        	if (config.externalLibraryPath != null) {
        		configuration.setExternalLibraryPath(config.externalLibraryPath);
        	}
        	else {
        		configuration.setExternalLibraryPath(getProjectLibraryPathOfType(asProject, LibraryPathType.External));
        	}
        	
        	// Set the default CSS file.
        	if (config.defaultsCSSFile != null) {
        		configuration.setDefaultCSS(config.defaultsCSSFile);
        	}
        	
        	if (config.themeFiles != null) {
        		configuration.setTheme(config.themeFiles);
        	        	
        	}        	
        	
        	List<String> additionalCompilerArgsList = new ArrayList<String>();
   		
   			// if this is a 4.x or later SDK, change some compilation options...
   			if (flexSDK.getVersion().getMajor() >= 4) {
   				// statically link the runtime shared libraries
   				additionalCompilerArgsList.add("-static-link-runtime-shared-libraries=true");
   				// keep trace statements in the output
   				additionalCompilerArgsList.add("-compiler.omit-trace-statements=false");
   			}
		        	
        	String additionalCompilerArgs = asProject.getProjectSettings().getAdditionalCompilerArgs();
			if (additionalCompilerArgs != null) {
				// With additional arguments disabled, only the locale is still taken from the
				// project setting; all other extra arguments are ignored.
				if (useAdditionalCompilerArgs == UseAdditionalCompilerArgs.yes) {
					// The tokenized project arguments are added after the SDK defaults, so they
					// follow those defaults in the final argument list.
					String[] tokenizedArgs = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);
					additionalCompilerArgsList.addAll(Arrays.asList(tokenizedArgs));
				} else {
					String[] locale = CommandLineArgumentsTokenizer.getLocale(additionalCompilerArgs);
					if (locale != null) {
						configuration.setLocale(locale);
					}
				}
			}
			
			// The compiler's configuration is only replaced when there is at least one argument;
			// this cast assumes the default configuration from a BuilderApplication is a
			// BuilderConfiguration.
			if (additionalCompilerArgsList.size() > 0) {
				((BuilderConfiguration) configuration).setConfiguration(
						additionalCompilerArgsList.toArray(new String[] {}));
			}
			
			// CSS modules get no source path; the check ignores case, so "Style.CSS" also counts.
			boolean isCss = mainAppSourceFile.getName().toLowerCase().endsWith(".css");
       		
       		if (!isCss) {
       			IContainer[] sourceContainers = asProject.getSourceContainers();
       			File[] sourceContainerFiles = new File[sourceContainers.length];
       			for (int containerIndex = 0; containerIndex < sourceContainers.length; containerIndex++) {
       				sourceContainerFiles[containerIndex] = sourceContainers[containerIndex].getLocation().toFile();
       			}
       		
       			// Project source containers come first and the given source folder is appended
       			// after them, so definitions in the project containers are found before ones in
       			// sourceFolder.
       			configuration.setSourcePath(sourceContainerFiles);	
       			configuration.addSourcePath(new File[] { sourceFolder });
       		}
       			       		
			ASBuilder.setCompilerLicense(configuration);
			
			// Be sure to suppress warnings about shadowing of device fonts.
			configuration.showShadowedDeviceFontWarnings(false);

			if (config.includeLibraries != null) {
				configuration.includeLibraries(config.includeLibraries);
			}
			
			app.setPathResolver(new AsProjectPathResolver(asProject));
			
			// Set the configuration
			app.setConfiguration(configuration);
			
			// Any existing output is deleted first so a stale SWF can't be mistaken for a fresh
			// build.
			File outputFile = new File(swfOutputPath.toOSString());
			// Delete the file first so that we can determine whether compilation (if no other problems)
			// is successful as we need to return a boolean from this method.
			outputFile.delete();
			
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			try 
			{   
				// The return value is taken as built only when it is greater than zero; the stream
				// stays open until the build returns and is always closed, even if build throws.
				built = app.build(outputStream, true) > 0;
			} 
			finally 
			{
				// Closing before the length check flushes the buffer, so a zero length here means
				// the compiler wrote nothing and the empty file is removed.
				outputStream.close();
				// Do lazy deletion of partial binaries. Not critical if this fails.
				if( outputFile.length() == 0 )
					outputFile.delete();
			}
        }
        finally 
        {
        	// Always restore the old ClassLoader
        	Thread.currentThread().setContextClassLoader(oldContextClassLoader);
        }

		return built;
	}
	
	/**
	 * Each resolved SWC path becomes a File in library path order; an empty library path yields an
	 * empty array.
	 */
	private File[] getProjectLibraryPathOfType(IActionScriptProject asProject, LibraryPathType libraryPathType) {
		ArrayList<File> libPath = new ArrayList<File>();
		
        IClassPathEntry[] libraryPath = asProject.getLibraryPathFlattened();
        for (int i = 0; i < libraryPath.length; i++) {
        	IClassPathEntry libraryPathItem = libraryPath[i];
        	
        	IPath swcPath = libraryPathItem.getResolvedPath();
        	
        	// link type 2 marks an external library
        	boolean match = false;
        	if (libraryPathType == LibraryPathType.External) {
        		// Link type 2 is treated as external; every other link type, normal or merged,
        		// goes to the normal path, so each entry lands in exactly one of the two lists.
        		if (libraryPathItem.getLinkType() == 2) {
        			match = true;
        		}
        	}
        	else {
        		// If its a normal or merged type, we add it to the library path...
        		if (libraryPathItem.getLinkType() != 2) {
        			match = true;
        		}
        	}
			if (match) {        	
        		libPath.add(new File(swcPath.toString()));
			}
        }
        
        return libPath.toArray(new File[libPath.size()]);
	}
	
    private static class AsProjectPathResolver extends ProjectSourcePathResolver implements PathResolver {
        public AsProjectPathResolver(IActionScriptProject project) {
            super(project);
        }
    }
}
