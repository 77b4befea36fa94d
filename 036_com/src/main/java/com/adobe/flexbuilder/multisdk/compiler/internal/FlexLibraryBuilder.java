/*
 * Builds a Flex library project into its debug SWC location through a subclass of the compiler's
 * library builder. setup must run first: it takes the project from the parent setup, creates the
 * MyLibrary instance and loads the library settings into its configuration. build attaches a
 * logger and progress meter, switches to an optimized non-debug configuration for a release
 * library pass, compiles and links through mybuild, then refreshes the workspace file and records
 * a report and the compiled source names. dispose clears caches and nulls the builder and project,
 * so build cannot run again afterwards.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.NotCompiledFilesRepository;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.tools.flexbuilder.BuilderLibrary;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Configuration;
import flex2.tools.oem.Report;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class FlexLibraryBuilder extends ASBuilder implements IBuilder
{
	@Override
	public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
	{
		super.setup(setupData);
		// m_asProject is set by super.setup; the cast assumes this builder is only set up for
		// library projects and throws ClassCastException otherwise.
		m_libraryProject = (IFlexLibraryProject)m_asProject;
		m_builder = new MyLibrary();
		m_releaseLibraryBuild = setupData.isReleaseLibraryBuild();
		// Must stay after the two assignments above, because applySettings reads both m_builder
		// and m_libraryProject.
		applySettings(setupData);
	}
	
	@Override
	public synchronized void dispose()
	{
		super.dispose();
		// The application cache is cleared only for SDK 4.5 or later, and getApplicationCache is
		// reached only when the version test passes.
		if (m_flexSDK != null &&
			m_flexSDK.getVersion().compareTo(
					FlexProjectConstants.FLEX_VERSION_450) >= 0 && 
					m_builder.getApplicationCache() != null)
		{
			m_builder.getApplicationCache().clear();
		}
		// Output is detached before clean; the fields are then nulled, so any later build or
		// applySettings call on this instance fails with NullPointerException.
		m_builder.setOutput(null);
		m_builder.clean();
		m_builder = null;
		m_libraryProject = null;
	}
	
	@Override
	public Builder getBuilder()
	{
		return m_builder;
	}
	
	@Override
	protected IPath getGeneratedFolderPath()
	{
		// The generated folder sits beside the debug SWC, e.g. /proj/bin/lib.swc gives
		// /proj/bin/generated.
		return m_libraryProject.getOutputDebugSWCFile().getFullPath().
					removeLastSegments(1).append("generated");
	}
	
	@Override
	public synchronized boolean build(CompileResult result, IProblemManager problemManager, boolean forceRecompile, IProgressMonitor monitor,
	                                            IFile outputDebugSWF, IFile outputReleaseSWF, Map<IFile, String[]> definitions)
		throws IOException, CoreException
	{
		m_builder.setLogger(new MyLogger(m_libraryProject, null, problemManager));
		m_builder.setProgressMeter(new MyProgressMeter(monitor));
		
		// Both the normal and the release pass write to this debug SWC path; outputDebugSWF and
		// outputReleaseSWF are not used as output targets.
		IFile outputSWCFile = m_libraryProject.getOutputDebugSWCFile();
		
		// If this is the special step to generate the final release SWC
		if (outputReleaseSWF != null && m_releaseLibraryBuild) 
		{
			// Optimize it
			Configuration c = ((Configuration)m_builder.getConfiguration());
			c.enableDebugging(false, "" );
			c.optimize(true);
			// reset the configuration
			m_builder.setConfiguration(c);
		}
		
		
		m_builder.setOutput( new File(outputSWCFile.getLocation().toOSString() ));
		

		// mybuild takes an incremental flag, the inverse of forceRecompile; a return of 0 (output
		// up to date) or 1 (output written) counts as success, -1 as failure.
		boolean buildOk = ( m_builder.mybuild(!forceRecompile) >= 0 );
		
		// Debug settings are restored whether or not the build succeeded, so a following normal
		// build is not left optimized.
		if (outputReleaseSWF != null && m_releaseLibraryBuild) 
		{
			// Set back to debug
			Configuration c = ((Configuration)m_builder.getConfiguration());
			c.enableDebugging (true, "");
			c.optimize(false);
			// reset the configuration
			m_builder.setConfiguration(c);
		}
		
		if (buildOk)
		{
			// Refreshing makes the workspace see the file mybuild wrote outside of it; it is
			// marked derived only if it really exists.
			outputSWCFile.refreshLocal( IResource.DEPTH_ONE, null );
            if (outputSWCFile.exists())
            {
                outputSWCFile.setDerived(true);
            }
			
			IActionScriptProjectSettings settings = m_libraryProject.getProjectSettings();
			
			// Determine the Flex SDK
			IFlexSDK flexSDK = m_flexSDK != null ? m_flexSDK : settings.getFlexSDK();
			// Flex 4 and later: refresh the builder's last-modified state
			if (flexSDK != null && flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
			{
				m_builder.refreshLastModified();
			}
		}
		// The report is replaced even after a failed build, so getReport describes the latest
		// attempt.
		m_report = new BuildReport(m_builder.getReport());
		
		//	Add all the files compiled to the list of files for which not compiled warnings will be removed
		if ( buildOk)
		{
			processReport();
		}
		
		return buildOk;
	}
	
	protected void processReport()
	{
		Report report = m_builder.getReport();
		// Compiled source names are handed to the repository only when it is collecting them for
		// this project.
		if ( NotCompiledFilesRepository.getInstance().getCollectCompilableFiles(m_asProject)) 
		{
			String[] list = report.getSourceNames(Report.COMPILER);
			NotCompiledFilesRepository.getInstance().addProjectSourceFiles(m_asProject, list);
		}
	}
	
	/**
	 * Returns null until build has run once.
	 */
	public IReport getReport()
	{
		return m_report;
	}

	protected void applySettings(IBuilderSetupConfig setupData)
	{
		// Shared ActionScript settings go in first; the configuration is read back afterwards, so
		// the library additions below build on them.
		applySettings(m_builder, true, setupData);
		
		IFlexLibraryProjectSettings settings = m_libraryProject.getFlexLibraryProjectSettings();
		
		// add includes
		Configuration config = (Configuration)m_builder.getConfiguration();
		
		if (settings.isIncludeAllClasses())
		{
			// when includeAllClasses, add the source folders as File components
			m_builder.addComponent(new File(getSourceFolderAbsPath(settings)));
			 

			// With includeAllClasses, each source path entry is added as a component as well as
			// the main source folder.
			File[] sourcePaths = classPathToFileList(settings.getSourcePath(), settings.getEffectiveDefaultLinkType(), new int[]{-1} );
			
			for (File sourcePath : sourcePaths)
			{
				m_builder.addComponent(sourcePath);
			}
		}
		else
		{
			String[] includeClasses = settings.getIncludeClasses();
			for (int j = 0; j < includeClasses.length; j++) {
				// Only the text after the first slash is kept, e.g. "src/com.foo" becomes
				// "com.foo" and "a/b/c" becomes "b/c".
				int slashIndex = includeClasses[j].indexOf('/');
				if (slashIndex >= 0) // a package, remove the directory part, and keep just the package name
				{
					String entry = includeClasses[j].substring(slashIndex + 1);
					m_builder.addComponent(entry);
				}
				else
					m_builder.addComponent(includeClasses[j]);
			}
			
		}
		
		// Keys become file system locations of the files to embed and values their paths inside
		// the SWC archive.
		Map<IPath, IPath> includeFiles = resolveLinkedResources (m_libraryProject.getMainSourceContainer(), settings.getIncludeFiles());
		for (Map.Entry<IPath, IPath> entry : includeFiles.entrySet()) {
			String s = entry.getValue().toString();
			File f = new File(entry.getKey().toOSString());
			m_builder.addArchiveFile(s, f);
		}
		
		XMLNamespaceManifestPath[] namespaceManifests = settings.getManifestPaths(); 
		for (int i = 0; i < namespaceManifests.length; i++)
		{
			XMLNamespaceManifestPath entry = namespaceManifests[i];
			if (entry != null) 
			{
				try {
					// A namespace that is not a valid URI is silently skipped as a component, but
					// its manifest is still registered below.
					m_builder.addComponent(new URI(entry.getXmlNamespace()));
				} catch (URISyntaxException e) {
					// ignore
				}
				IPath manifestPath = entry.getManifestPath();
				// A relative manifest path is resolved against the main source container;
				// getRawLocation is the fallback when getLocation returns null.
				if (!manifestPath.isAbsolute())
				{
					IFile theFile = m_libraryProject.getMainSourceContainer().getFile(manifestPath);
					manifestPath = theFile.getLocation();
					if (manifestPath == null)
						manifestPath = theFile.getRawLocation();
				}
				config.setComponentManifest(entry.getXmlNamespace(), 
											new File(manifestPath.toOSString()));
			}
		}

		// Always add the main source folder to the source path
		String sourceLocation = m_libraryProject.getMainSourceContainer().getLocation().toOSString();
		config.addSourcePath(new File[] {new File(sourceLocation)});
		
		
		IPath projLoc = settings.getProjectLocation();
		if (projLoc != null)
		{
			if (projLoc.toOSString() != null)
			{
			}
			
		}
		
		// re-apply config back into builder
		m_builder.setConfiguration(config);
	}
	
	/**
	 * Absolute source keys pass through with their destination unchanged. A relative key is
	 * resolved first through the project's source path, then as a file of the main source
	 * container, and only then is its destination resolved. If two entries resolve to the same
	 * location, the later one overwrites the earlier in the HashMap.
	 */
	private Map<IPath, IPath> resolveLinkedResources (IContainer sourceContainer, Map<IPath, IPath> resources) {
		Map<IPath, IPath> newMap = new HashMap<IPath, IPath>(resources.size());
		for (Map.Entry<IPath, IPath> mapEntry : resources.entrySet()) {
			IPath source = mapEntry.getKey();
			IPath dest = mapEntry.getValue();
			if (!source.isAbsolute())
			{
				Object o = m_libraryProject.resolveSourcePath(source.toPortableString());
				if (o == null)
					o = sourceContainer.getFile(source);
				if (o != null) {
					source = ((IResource)o).getLocation();
					// getRawLocation covers resources whose local location is unknown.
					if (source == null)
						source = ((IResource)o).getRawLocation();
				}
				dest = SourcePathLinkUpdater.resolveRelativePath(dest);
			}
			newMap.put(source, dest);
		}
		return newMap;
	}
		
	
	
	public boolean needsHtml() {
		// A library build produces no HTML wrapper.
		return false;
	}



	private MyLibrary m_builder;
	private IFlexLibraryProject m_libraryProject;
	private BuildReport m_report;
	/**
	 * Set from the setup config; when true, a build call given a non-null outputReleaseSWF
	 * compiles with optimization and no debugging.
	 */
	private boolean m_releaseLibraryBuild;
	

	private static class MyLibrary extends BuilderLibrary
	{
		
		/**
		 * Returns -1 on failure, 0 when compile reports nothing to do and the output already
		 * exists, and 1 after linking and writing. Linking goes to an in-memory buffer first, so
		 * the file on disk is opened only once link has produced a positive size; a failed link
		 * leaves the existing SWC untouched.
		 */
		public long mybuild(boolean incremental) throws IOException
		{
			// With only a directory set, this check passes, but tempOut stays null and the method
			// returns -1 after link.
			if (this.getOutput() == null && this.getDirectory() == null)
			{
				return -1;
			}

			InputStream in = null;
			ByteArrayOutputStream tempOut = null;
			OutputStream out = null;

			long size = 0;
			try
			{
				int result = compile(incremental);

				// A compile result of 0 with a missing output file falls through to linking, so a
				// deleted SWC is regenerated.
				if (result == 0)
				{
					if (this.getOutput().exists())
				    {
				        return 0;
				    }
				}

				if (result < 0)
				{
				    return -1;
				}
				
			    if(this.getOutput() != null)
			    {
			        tempOut = new ByteArrayOutputStream();
			    }
			    
			    size = link(tempOut);

				if (this.getOutput() == null)
	            {
	                return -1;
	            }
				
				tempOut.flush();
				if (size <= 0)
				{
					return -1;
				}

				in = new ByteArrayInputStream(tempOut.toByteArray());
				out = new BufferedOutputStream(new FileOutputStream(this.getOutput()));

				FlexLibraryBuilder.streamOutput(in, out);
			}
			finally
			{
				// Close failures are ignored so every stream still gets its own close attempt.
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception ee)
					{
					}
				}
				if (tempOut != null)
				{
					try
					{
						tempOut.close();
					}
					catch (Exception ee)
					{
					}
				}
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (Exception ee)
					{
					}
				}
			}
			return 1;
        }
	}
}
