/*
 * Compiles a Flex library project into its debug SWC through one compiler library builder kept for
 * this object's lifetime. setup casts the project, creates that builder and pushes the project's
 * settings into it: component classes, archived files, namespace manifests and the source path.
 * build then attaches a logger and progress meter, points the builder at the debug SWC location,
 * compiles and links, and marks the resulting file derived. setup must run before build, and
 * dispose drops the builder, so build cannot be used again until setup runs.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.internal.ClasspathLinkUpdater;

import flex2.compiler.io.FileUtil;
import flex2.tools.flexbuilder.BuilderLibrary;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Configuration;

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
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class FlexLibraryBuilder extends ASBuilder implements BuilderFactory.IBuilder
{

	/**
	 * Created in setup and set to null in dispose; all configuration and every build go through
	 * this one instance.
	 */
	private MyLibrary m_builder;
	private IFlexLibraryProject m_libraryProject;
	
	@Override
	public void setup(IActionScriptProject asProject, IFile appFile) throws FileNotFoundException
	{
		super.setup(asProject, appFile);

		// The project stored by the superclass setup is cast here, so setup accepts only library
		// projects; any other type throws ClassCastException.
		m_libraryProject = (IFlexLibraryProject) m_asProject;		
		m_builder = new MyLibrary();
		// Settings are applied once, after the builder exists; later changes to the project
		// settings reach the compiler only through another applySettings call.
		applySettings();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// The output is cleared before clean, and the builder reference is dropped, so getBuilder
		// returns null until setup runs again.
		m_builder.setOutput(null);
		m_builder.clean();
		m_builder = null;
		m_libraryProject = null;
	}

	@Override
	public flex2.tools.oem.Builder getBuilder()
	{
		return m_builder;
	}

	/**
	 * Overrides the super implementation to place the 'generated'
	 * folder next to the debug SWC.
	 */
	@Override
	protected IPath getGeneratedFolderPath()
	{
		// Output 'generated' directory as a peer of the SWC output.
		IFile outputDebugSWC = m_libraryProject.getOutputDebugSWCFile();
		// For a debug SWC at /proj/bin/lib.swc the result is /proj/bin/generated; this is a
		// workspace path, not a file-system location.
		IPath generatedLocation = outputDebugSWC.getFullPath().removeLastSegments(1).append("generated"); //$NON-NLS-1$
		return  generatedLocation;
	}

	@Override
	public synchronized boolean build(CompileResult result, IProblemManager pm, boolean full, IProgressMonitor monitor, boolean throwCoreExceptions) throws IOException, CoreException 
	{
		// Logger and progress meter are replaced on every build so problems go to this call's
		// problem manager and progress goes to this call's monitor.
		m_builder.setLogger(new MyLogger(m_libraryProject, null, pm));
		m_builder.setProgressMeter(new MyProgressMeter(monitor));

		IFile outputDebugSWC = m_libraryProject.getOutputDebugSWCFile();
		// The compiler writes through java.io, so the workspace file is converted to its local
		// file-system path.
		File outputFile = new File(outputDebugSWC.getLocation().toOSString());
		m_builder.setOutput(outputFile);

		// A full build is passed to the compiler as the inverse flag.
		long error = m_builder.mybuild(!full);

		// Refreshing lets the workspace see the SWC written outside the resource API; only a file
		// that now exists can be marked derived.
		outputDebugSWC.refreshLocal(IFile.DEPTH_ONE, null);
		if (outputDebugSWC.exists()){
			outputDebugSWC.setDerived(true);
		}
		// mybuild returns -1 for errors or nothing to build, 0 when up to date and 1 when linked,
		// so both 0 and 1 count as success.
		boolean successfulBuild = (error >= 0);
		return successfulBuild;
	}

	@Override
	protected void applySettings()
	{	
		// Common settings from the superclass come first; the library-specific additions below are
		// layered onto the same builder.
		applySettings(m_builder); //some general settings
	
		// Get specific settings for our compiler
		IFlexLibraryProjectSettings settings = m_libraryProject.getFlexLibraryProjectSettings();
		Configuration config = m_builder.getConfiguration();
		String[] classNames = settings.getIncludeClasses();
		for (int i = 0; i < classNames.length; i++)
		{
			// Only the text after the first slash is used: x/y/Z becomes y/Z, and a name with no
			// slash is added unchanged.
			int inx = classNames[i].indexOf('/');
			if (inx >= 0)
			{
				String name = classNames[i].substring(inx + 1);
				m_builder.addComponent(name);
			}
			else
			{
				m_builder.addComponent(classNames[i]);
			}
		}

		// Add the included files to the library archive.
		Map libFileMappings = resolveLinkedResources(m_libraryProject.getSourceContainer(), settings.getIncludeFiles());
		// Each entry adds one file to the SWC under its library path-name, read from the source
		// file on disk.
		Iterator iter = libFileMappings.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();

			// The value is an IPath representing the library path-name
			String pathName = ((IPath) entry.getValue()).toString();

			// The key is an IPath representing the absolute file-system
			// location of the file.
			IPath sourceFilePath = (IPath) entry.getKey();
			File sourceFile = new File(sourceFilePath.toOSString());

			m_builder.addArchiveFile(pathName, sourceFile);
		}

		// map the namespaces to the manifest files
		XMLNamespaceManifestPath[] namespaceManifestPaths = settings.getManifestPaths();
		for (int i = 0; i < namespaceManifestPaths.length; i++)
		{
			XMLNamespaceManifestPath namespaceManifestPath = namespaceManifestPaths[i];
			// Null entries are skipped; a namespace that is not a valid URI is not added as a
			// component but is still mapped to its manifest below.
			if (namespaceManifestPath != null)
			{
				try
				{
					m_builder.addComponent(new URI(namespaceManifestPath.getXmlNamespace()));
				}
				catch (URISyntaxException ex)
				{
					// just skip
				}

				// when the metadata path in the settings is relative to the project we want
				// it to be relative to the file system.
				IPath manifestPath = namespaceManifestPath.getManifestPath();
				if (!manifestPath.isAbsolute())
				{
					// A relative manifest path is resolved against the source container, not the
					// project root, and turned into a file-system location.
					manifestPath = m_libraryProject.getSourceContainer().getFile(manifestPath).getLocation();
				}

				config.setComponentManifest(namespaceManifestPath.getXmlNamespace(), new File(manifestPath.toOSString()));
			}
		}

		// The source directory of the project is used as the source path.
		IContainer sourceContainer = m_libraryProject.getSourceContainer();
		String sourceLocation = sourceContainer.getLocation().toOSString();
		config.addSourcePath(new File[] { new File(sourceLocation) });
	
		// The project location is looked up but not used further.
		IPath projectPath = settings.getProjectLocation();
		if (projectPath != null)
		{
			projectPath.toOSString();
		}
		
		// The configuration edited above is handed back to the builder after all additions.
		m_builder.setConfiguration(config);
	}

	/**
	 * Turns a map of relative or absolute file paths to library path-names into one keyed by
	 * file-system location. Relative keys are resolved against basePath and their values through
	 * ClasspathLinkUpdater; absolute keys keep their value untouched. Two keys that resolve to the
	 * same location keep only the last value, and an empty map gives an empty map.
	 */
	private Map resolveLinkedResources(IContainer basePath, Map linkMappings)
	{
		Map resolvedMappings = new HashMap(linkMappings.size());

		Iterator iter = linkMappings.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			IPath file = (IPath) entry.getKey();
			IPath library = (IPath) entry.getValue();
			if (!file.isAbsolute())
			{
				file = basePath.getFile(file).getLocation();
				library = ClasspathLinkUpdater.resolveRelativePath(library);
			}
			resolvedMappings.put(file, library);
		}
		return resolvedMappings;
	}

	@Override
	public boolean needsHtml()
	{
		return false;
	}
	
	
	/**
	 * Library builder whose mybuild compiles, links into memory and then writes the SWC, returning
	 * -1, 0 or 1 as its status.
	 */
	private static class MyLibrary extends BuilderLibrary
	{
		MyLibrary()
		{
		}

		public long mybuild(boolean debugging) throws IOException
		{
			// With neither an output file nor an output directory there is nothing to write, and
			// this is reported as an error.
			if ((getOutput() == null) && (getDirectory() == null))
			{
				return -1; // Nothing to build
			}

			InputStream in = null;
			ByteArrayOutputStream bout = null;
			OutputStream out = null;

			long success = 0;
			try
			{
				int error = compile(debugging);
				// A clean compile with an existing output counts as up to date and skips linking;
				// a clean compile whose output is missing still goes on to link.
				if ((error == 0) && getOutput().exists())
				{
					return 0; // Up-to-date
				}

				// Negative compile results are errors; positive ones mean something changed and
				// the library is relinked.
				if (error < 0)
				{
					return -1; // Errors
				}

				if (getOutput() != null)
				{
					// Linking goes to an in-memory buffer first.
					bout = new ByteArrayOutputStream();
				}

				success = link(bout);
				if (getOutput() == null)
				{
					return -1;
				}
				bout.flush();

				if (success <= 0)
				{
					return -1; // Errors
				}

				in = new ByteArrayInputStream(bout.toByteArray());
				// The output file is opened only here, after a positive link result, so a failed
				// link leaves the previous SWC untouched.
				out = new BufferedOutputStream(new FileOutputStream(getOutput()));
				FileUtil.streamOutput(in, out);
			}
			finally
			{
				// Each stream is closed on its own and close failures are ignored, so one failing
				// close neither skips the others nor replaces the build result.
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception _ex)
					{
					}
				}
				if (bout != null)
				{
					try
					{
						bout.close();
					}
					catch (Exception _ex)
					{
					}
				}

				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (Exception _ex)
					{
					}
				}
			}
			return 1; // Built
		}


	}
}
