/*
 * Drives one build of a project through the Flex compiler and writes the resulting files. compile
 * first checks the problem manager and state types, routes compiler messages to the problem
 * manager through a thread-local logger, and makes sure the output folder exists. It then
 * validates the compilation units held in the state to decide whether a recompile is needed. When
 * validation found errors or the outputs are missing, it compiles either a library or an
 * application and stores the units back in the state, then links and writes debug and/or release
 * SWF files or exports a SWC. getDefault hands out one shared instance, and compile is
 * synchronized on it, so builds through that instance run one at a time.
 */
package com.adobe.flexbuilder.project.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IProblemTransform;
import com.adobe.flexbuilder.project.compiler.Messages;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.ProblemLogger;
import com.adobe.flexbuilder.project.compiler.internal.ProblemManager;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import flash.swf.Movie;

import flex2.compiler.API;
import flex2.compiler.CompilerException;
import flex2.compiler.CompilerSwcContext;
import flex2.compiler.LicenseException;
import flex2.compiler.Logger;
import flex2.compiler.ResourceBundlePath;
import flex2.compiler.ResourceContainer;
import flex2.compiler.SourcePath;
import flex2.compiler.SymbolTable;
import flex2.compiler.config.ConfigurationException;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.swc.SwcCache;
import flex2.compiler.swc.SwcException;
import flex2.compiler.util.ThreadLocalToolkit;
import flex2.linker.LinkerException;
import flex2.tools.CommandLineConfiguration;
import flex2.tools.CompcConfiguration;
import flex2.tools.PostLink;
import flex2.tools.Tool;
import flex2.tools.ToolsConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import macromedia.asc.util.ContextStatics;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class Compiler extends Tool
{
	/**
	 * Created lazily in getDefault under the class lock and then reused by every caller.
	 */
	private static Compiler instance = null;
	/**
	 * Baseline heap use in bytes, recorded by startDebug and subtracted in endDebug.
	 */
	private long usedMem;
	/**
	 * Wall-clock start time in milliseconds, set by startDebug and read by endDebug.
	 */
	private long start;
	
	/**
	 * @return the default Compiler instance
	 */
	public static Compiler getDefault()
	{
	    // Locking on the class object makes the null check and the creation one step, so
	    // concurrent first callers get the same instance.
	    synchronized (Compiler.class) {
			if (instance == null)
			{
				instance = new Compiler();
			}
			
			return instance;
	    }
	}

    /**
     * private constructor to support Singleton usage, do not create an instance
     * with this constructor - use Compiler.getDefault()
     */
    private Compiler()
	{
		super();
	}

	/**
	 * Throws IllegalArgumentException unless both arguments are this package's concrete
	 * ProblemManager and CompilerState. Throws OperationCanceledException on expiry or when the
	 * monitor is found cancelled at any checkpoint, so monitor must be non-null. Returns an empty
	 * CompileResult when the build stops early: the output folder can't be created, or a license,
	 * compiler, SWC, configuration or setupClasses error occurs. Otherwise the result holds
	 * whichever movies or SWC were written. full_compile may be forced to true inside.
	 */
	public synchronized CompileResult compile(final ICompilerState compilerState, final IProblemManager problemManager, final IPath outputPath, final String debugFileName, final String runtimeFileName, boolean full_compile, final IProgressMonitor monitor)
	{
	    if (!(problemManager instanceof ProblemManager)) {
	        throw new IllegalArgumentException();
	    }
	    if (!(compilerState instanceof CompilerState)) {
	        throw new IllegalArgumentException();
	    }
        CompileResult result = null;
		// Checked before any logger or state is touched, so an expired product cancels the build
		// outright.
		if (ASNBridge.getDefault().isFlexBuilderExpired())
		{
			throw new OperationCanceledException();
		}
		
		result = new CompileResult();
		
		// setup logger for compiler
		ProblemManager pm = (ProblemManager)problemManager;
		// Installed before any compiler call so that messages logged through ThreadLocalToolkit on
		// this thread land in pm; the assertions in the catch blocks below rely on errors having
		// been counted this way.
		ThreadLocalToolkit.setLogger(new ProblemLogger(pm));
		
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}
		boolean buildNeeded = false;
		List units = null;

		// A null outputPath passes this check and still compiles, but the writing step at the end
		// is then skipped.
		buildNeeded = checkOutputDirectory(outputPath, pm);
		
		if (buildNeeded == false)
		{
			return result;
		}
		
		if (FlexProjectCore.DEBUG_COMPILER)
		{
			startDebug();
		}
		
	    if (monitor.isCanceled())
	    {
	        throw new OperationCanceledException();
	    }
	    CompilerState state = (CompilerState)compilerState;
	    // Runs before the configuration and SWC context are read from the state.
	    state.initThreadLocals(((ProblemManager)problemManager).getProject()); // per-compilation inits
	    
	    // true when nothing changed and the existing output files can be kept
	    boolean upToDate = false;
        ToolsConfiguration toolsConfiguration = state.getConfiguration(true);
		
        CompilerSwcContext compilerSwcContext = null;
		
		try
		{
			compilerSwcContext = state.getSwcContext(full_compile);

			// If the libraries' checksum differs from the one stored by the last build, or the
			// cached state could not be read, the build becomes a full compile and the new
			// checksum is stored; for example, a stored 17 and a computed 42 force full_compile
			// and store 42.
			int checkSumValue = compilerSwcContext.checksum();
			
			if (state.getSwcChecksum() != checkSumValue || state.hasCacheReadError())
			{
				full_compile = true;
				state.setSwcChecksum(checkSumValue);
			}
			
			flex2.compiler.Compiler[] additionalCompilers = state.createCompilers();
			SourcePath sourcePath = state.getSourcePath();
            // Cached source and bundle lookups are dropped so that files changed since the last
            // build are looked up again.
            sourcePath.clearCache();
            ResourceBundlePath bundlePath = state.getBundlePath();
            bundlePath.clearCache();

            ResourceContainer resources = state.getResourceContainer(full_compile);
            resources.refresh();
			
			// always validate as AS3
            API.useAS3();
		    // An incremental build passes the previous per-compile data; a full compile passes
		    // null in its place. The returned count of errors decides below whether a recompile is
		    // needed.
		    int errorCount = API.validateCompilationUnits(state.getFileSpec(), state.getSourceList(), sourcePath, bundlePath, resources, compilerSwcContext, (full_compile == true ? null : state.getPerCompileData()), full_compile, toolsConfiguration.getCompilerConfiguration().strict());

            // Outputs count as up to date only when validation found no errors, the build is
            // incremental and units from a prior build exist. For an application with a release
            // file name, the release file's presence alone decides; otherwise the debug file's
            // presence does. For example, a present debug file with a missing release file gives
            // false.
            if (errorCount == 0 && !full_compile && state.getCompilationUnits() != null)
		    {
		        if (debugFileName != null && outputPath.append(debugFileName).toFile().exists())
		        {
		            upToDate = true;
		        }
		        if (!state.getIsLibrary() && runtimeFileName != null)
		        {
		            if (outputPath.append(runtimeFileName).toFile().exists())
		            {
		                upToDate = true;
		            }
		            else
		            {
		                upToDate = false;
		            }
		        }
		    }

			// Recompile when validation reported errors or the outputs are not current; otherwise
			// the stored units are kept and nothing is written.
			if (errorCount > 0 || !upToDate)
			{
				SymbolTable perCompileData;
			    // Reuses the stored per-compile data wrapped in a new SymbolTable; on the first
			    // build it creates one from the strictness, dialect and incremental-warning
			    // settings and stores its per-compile data for later builds.
			    if (state.getPerCompileData() != null)
			    {
			        perCompileData = new SymbolTable(state.getPerCompileData());
			    }
			    else
			    {
			        perCompileData = new SymbolTable(toolsConfiguration.getCompilerConfiguration().strict(), toolsConfiguration.getCompilerConfiguration().dialect(), toolsConfiguration.getCompilerConfiguration().suppressWarningsInIncremental());
			        state.setPerCompileData(perCompileData.perCompileData);
			    }
                // If no license map is configured, it is read from the configured license file by
                // name; it stays null when neither exists.
                Map licenseMap = toolsConfiguration.getLicensesConfiguration().getLicenseMap();
                if (licenseMap == null)
                {
                    VirtualFile licenseFile = toolsConfiguration.getLicenseFile();
                    if (licenseFile != null)
                        licenseMap = getLicenseMapFromFile(licenseFile.getName());
                }
                    
	            if (state.getIsLibrary())
	            {
	                try
	                {
                        // A failure here is logged and ends the build with an empty result, before
                        // compileSwc is reached.
                        state.setupClasses();
	                }
	                catch (ConfigurationException e)
	                {
                        ThreadLocalToolkit.log(e);
	                    return result;
	                }
	                // Library builds compile the selected classes into SWC units, while
	                // application builds compile the source list; either way the units are stored
	                // in the state for the next incremental check.
	                units = API.compileSwc(state.getFileSpec(), state.getClasses().values(), sourcePath, resources, bundlePath, compilerSwcContext, perCompileData, toolsConfiguration, additionalCompilers, state.getPreLink(), licenseMap);
	            }
	            else
	            {
	                units = API.compile(state.getFileSpec(), state.getSourceList(), sourcePath, resources, bundlePath, compilerSwcContext, perCompileData, toolsConfiguration, additionalCompilers, state.getPreLink(), licenseMap);
	            }
	            state.setCompilationUnits(units);
			}
		}
		catch (LicenseException ex)
		{
			// A license failure goes to the plugin log and ends the build with an empty result.
			FlexProjectCore.log("Flex license exception", ex);
			return result;
		}
        catch (CompilerException ex)
        {
            // These compiler exceptions are expected to have logged their errors through the
            // thread-local logger already; the build returns without writing output.
            assert (ThreadLocalToolkit.errorCount() > 0);
            return result;
        }
        catch (SwcException ex)
        {
            assert (ThreadLocalToolkit.errorCount() > 0);
            return result;
        }
        catch (ConfigurationException e)
        {
            assert (ThreadLocalToolkit.errorCount() > 0);
            return result;
        }
        finally
        {
            // release the per-compile data for reuse
            if (state.getPerCompileData() != null)
            {
                ((ContextStatics)state.getPerCompileData()).reuse();
            }
        }
		
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}
		// Writing is skipped when the outputs are up to date; the units from the try block feed
		// the linker or the SWC export here.
		if (outputPath != null && upToDate == false)
		{
			if (state.getIsLibrary())
			{
			    // For a library, the SWC goes to the debug file name and runtimeFileName is not
			    // used.
			    writeSwc((CompcConfiguration)toolsConfiguration, units, state.getNamespaceComponents(), state.getSwcCache(), outputPath.append(debugFileName), pm, result, monitor);
			}
			else
			{
				if (debugFileName != null)
				{
					// Debug and release movies are linked separately from the same units, and each
					// is skipped when its file name is null.
					writeDebugMovie(outputPath.append(debugFileName), result, units, compilerSwcContext, (CommandLineConfiguration)toolsConfiguration, pm, monitor);
				}
				if (runtimeFileName != null)
				{
					writeReleaseMovie(outputPath.append(runtimeFileName), result, units, compilerSwcContext, (CommandLineConfiguration)toolsConfiguration, pm, monitor);
				}
			}
		}
		
		if (FlexProjectCore.DEBUG_COMPILER)
		{
			endDebug();
		}

		return result;
	}
	
	/**
	 * attempts to create the output directory if it does not exist, otherwise
	 * logs a problem
	 * @param outputPath
	 * @param pm
	 * @return true if it created the output directory or it already existed,
	 * otherwise false
	 */
	private boolean checkOutputDirectory(IPath outputPath, ProblemManager pm)
	{
		// A null path needs no directory and counts as success.
		if (outputPath != null)
		{
			if (createIfNotExists(outputPath) == false)
			{
				pm.logTransientProjectConfigurationProblem(MessageFormat.format(Messages.getString("Compiler.couldNotCreateOutputDirectory"), outputPath.lastSegment()), ProblemSeverity.ERROR);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true if the directory already existed or exists after mkdirs; the second exists
	 * check decides, not mkdirs' return value.
	 */
	private boolean createIfNotExists(IPath outputDir)
	{
		File dir = outputDir.toFile();
		boolean created = false;
	
		if (dir.exists() == false)
		{
			dir.mkdirs();
			if (dir.exists() == false)
			{
				created = false;
			}
			else
			{
				created = true;
			}
		}
		else
		{
			created = true;
		}
		
		return created;	
	}
	
	private void endDebug()
	{
		// Reports heap in use minus the startDebug baseline before and after a garbage collection,
		// then the elapsed time.
		System.out.println("Compiler Memory used: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() - usedMem) + " bytes");
		System.gc();
		System.out.println("Compiler Memory used after GC: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() - usedMem) + " bytes");
		long end = System.currentTimeMillis();
		System.out.println("Compliation complete: " + (end - start) + "ms");
	}
	
	private void startDebug()
	{
	    usedMem = 0;
	    start = 0;
	    // collect garbage first so the memory usage measurement is trustworthy
	    System.gc();
	    // The baseline that endDebug subtracts.
	    usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		System.out.println("Compilation start");
		start = System.currentTimeMillis();		
	}
	
	private void writeReleaseMovie(IPath outputPath, CompileResult result, List units, CompilerSwcContext compilerSwcContext, CommandLineConfiguration configuration, ProblemManager pm, IProgressMonitor monitor)
	{
		if (outputPath != null)
		{
			// The release link turns debug tags and opcodes off on the shared configuration and
			// turns them back on afterwards, so a later debug link sees them on.
			configuration.setGenerateDebugTags(false);
			configuration.setKeepDebugOpcodes(false);
			
			try
			{
				// A LinkerException is only logged; it leaves no release movie, so the write below
				// is skipped.
				result.setReleaseMovie(flex2.linker.API.link(units, new PostLink(configuration), configuration));
			}
			catch (LinkerException ex)
			{
				FlexProjectCore.log("Error during release linking", ex);
			}
			if (result.hasReleaseMovie())
			{
				// Each file write gets a one-unit slice of the caller's monitor, or none when the
				// monitor is null.
				writeSwf(result.getReleaseMovie(), outputPath, pm, monitor == null ? null : new SubProgressMonitor(monitor,1));
			}
			configuration.setGenerateDebugTags(true);
			configuration.setKeepDebugOpcodes(true);
		}
	}
	
	private void writeDebugMovie(IPath outputPath, CompileResult result, List units, CompilerSwcContext compilerSwcContext, CommandLineConfiguration configuration, ProblemManager pm, IProgressMonitor monitor)
	{
		if (outputPath != null)
		{
			try
			{
				result.setDebugMovie(flex2.linker.API.link(units, new PostLink(configuration), configuration));
			}
			catch (LinkerException ex)
			{
				FlexProjectCore.log("Error during debug linking", ex);
			}
			if (result.hasDebugMovie())
			{
				writeSwf(result.getDebugMovie(), outputPath, pm, monitor == null ? null : new SubProgressMonitor(monitor,1));
			}
		}
	}

	private void writeSwf(Movie movie, IPath outputPath, ProblemManager pm, IProgressMonitor monitor)
	{
		if (monitor != null)
		{
			// Progress for this file is a single unit of work.
			monitor.beginTask(MessageFormat.format(Messages.getString("Compiler.writing"), outputPath.lastSegment()), 1);
		}
		
		BufferedOutputStream movieBos = null;
		File file = null;
		
		try
		{
			file = outputPath.toFile();
			movieBos = new BufferedOutputStream(new FileOutputStream(file));
		}
		catch (FileNotFoundException ex)
		{
			// An output file that can't be opened is reported to the user as a permission problem,
			// and nothing is encoded.
			pm.logTransientProjectConfigurationProblem(MessageFormat.format(Messages.getString("Compiler.couldNotWriteFilePermissionDenied"), outputPath.lastSegment()), ProblemSeverity.ERROR);
			FlexProjectCore.log("Could not open output steam on " + outputPath.toOSString(), ex);
			return;
		}
		
		try
		{
			// Encoding errors are only logged; the stream is still closed in finally.
			API.encode(movie, movieBos);
		}
		catch (IOException ex)
		{
			FlexProjectCore.log("Error during encoding", ex);
		}
		finally
		{
			try
			{
				movieBos.close();
			}
			catch (IOException ex)
			{
				FlexProjectCore.log("Could not close output stream for " + outputPath.toOSString(), ex);
			}
		}
		
		if (monitor != null)
		{
			monitor.done();
		}
	}
	
	private void writeSwc(CompcConfiguration configuration, List units, List namespaceComponents, SwcCache swcCache, IPath outputPath, ProblemManager pm, CompileResult result, IProgressMonitor monitor)
	{
		if (monitor != null)
		{
			monitor.beginTask(MessageFormat.format(Messages.getString("Compiler.writing"), outputPath.lastSegment()), 1);
		}
		
		try
		{
            // outputPath is not passed to exportSwc; the result records outputPath's file only
            // when the export returns normally.
            flex2.compiler.swc.API.exportSwc(configuration, units, namespaceComponents, swcCache);
            result.setSwc(outputPath.toFile());
		}
		catch (FileNotFoundException ex)
		{
			// On this failure the method returns before monitor.done is called.
			pm.logTransientProjectConfigurationProblem(MessageFormat.format(Messages.getString("Compiler.couldNotWriteFilePermissionDenied"), outputPath.lastSegment()), ProblemSeverity.ERROR);
			FlexProjectCore.log("Could not open output steam on " + outputPath.toOSString(), ex);
			return;
		}
		catch (IOException e)
		{
			FlexProjectCore.log("Error writing swc", e);
		}
		catch (LinkerException e)
		{
			FlexProjectCore.log("Error during swc linking", e);
		}
		catch (SwcException e)
		{
			FlexProjectCore.log("Error during swc export", e);
		}
		catch (Throwable e)
		{
            // Any other failure is reported as a compiler error through the thread-local logger
            // rather than the plugin log.
            ThreadLocalToolkit.logError(e.getMessage());
		}
		
		if (monitor != null)
		{
			monitor.done();
		}
	}
	
	public static IProblemManager createProblemManager(IProject project, IFile file, IProblemTransform transform)
	{
	    return new ProblemManager(project, file, transform);
	}
	
	public static Logger createLogger(IProject project, IFile file, IProblemTransform transform)
	{
	    // Wraps a fresh ProblemManager in the same kind of logger that compile installs.
	    return new ProblemLogger(new ProblemManager(project, file, transform));
	}
	
	/**
	 * @param sourceRoot
	 * @param sourcePath
	 * @param classPath
	 * @param libraryPath
	 * @param applicationFileSpec
	 * @throws CompilerException 
	 * @throws ConfigurationException 
	 */
    public static ICompilerState createCompilerState(IPath sourceRoot, IPath[] sourcePath, IClassPathEntry[] classPath, IClassPathEntry[] libraryPath, String applicationFileSpec) throws com.adobe.flexbuilder.project.internal.ConfigurationException, ConfigurationException, CompilerException
	{
	    // Builds state with all three boolean options false and a default web application.
	    return new CompilerState(sourceRoot, sourcePath, classPath, libraryPath, applicationFileSpec, false, false, false, new DefaultWebApplication());
	}
}
