/*
 * Adds library settings to the configuration buffer when the compiler configuration is loaded: the
 * classes to include, resource files with their paths inside the output, XML namespaces mapped to
 * manifest files, the output file and the source path. Relative resource, manifest and output
 * paths are resolved against sourceRoot from the base class. Debug output is turned on unless
 * compiler.debug is already set.
 */
package com.adobe.flexbuilder.project.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.compiler.WebApplication;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class FlexLibraryProjectConfigurator extends	ActionScriptProjectConfigurator
{
	/**
	 * Names of the configuration variables written into the buffer.
	 */
	final static private String INCLUDE_RESOURCES_VAR = "include-file";
	final static private String INCLUDE_CLASSES_VAR = "include-classes";
	final static private String INCLUDE_NAMESPACES_VAR = "include-namespaces";
	final static private String OUTPUT_VAR = "output";
	
	/**
	 * Entries as given; load skips null or empty ones and strips everything up to the first slash.
	 */
	final private String[] includeClasses;
	/**
	 * Keys are resource paths, project-relative or absolute; values are the relative paths they
	 * take inside the output.
	 */
	final private Map includeResources;
	final private XMLNamespaceManifestPath[] namespaceManifests;
	private IPath outputFilePath;
	
	
	public FlexLibraryProjectConfigurator(IPath sourceRoot,
										  IClassPathEntry[] sourcePath,
										  IClassPathEntry[] libraryPath,
										  boolean debug,
										  boolean verboseErrors,
										  boolean verboseStacktraces,
										  WebApplication webApplication,
										  String[] includeClasses,
										  Map includeResources,
										  XMLNamespaceManifestPath[] namespaceManifests,
										  IPath outputFilePath)
	{
		super(sourceRoot, sourcePath, libraryPath, debug, verboseErrors, verboseStacktraces, webApplication, false);
		
		this.includeClasses = includeClasses;
		this.includeResources = includeResources;
		this.namespaceManifests = namespaceManifests;
		this.outputFilePath = outputFilePath;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.project.lowlevelcompiler.ActionScriptProjectConfigurator
	 * #load(flex2.compiler.config.ConfigurationBuffer)
	 */
	public void load(ConfigurationBuffer buffer) throws ConfigurationException
	{	
		// The base class's settings are loaded first.
		super.load(buffer);

        // For example, "src/com.foo.Bar" becomes "com.foo.Bar", "a/b/C" becomes "b/C" and a name
        // with no slash is kept as is.
        List classNamesList = new ArrayList(includeClasses.length);
        
        for (int i = 0; i < includeClasses.length; i++)
        {
            String className = includeClasses[i];
            if (className != null && className.length() > 0)
            {
                // drop everything up to and including the first slash
                int slashIndex = className.indexOf('/');
                
                if (slashIndex >= 0)
                {
                    className = className.substring(slashIndex + 1);
                }
                classNamesList.add(className);
                
            }
        }
        
        buffer.setVar(INCLUDE_CLASSES_VAR, classNamesList, "flex-builder", -1, null, true);
        
		List resourcesList = new ArrayList();
		
		// Each map entry becomes its own include-file pair of output path then absolute source
		// path. Entries whose file doesn't exist or whose output path is absolute are skipped. The
		// list is cleared after every entry so that a pair never mixes with the next one.
		for (Iterator i = includeResources.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry)i.next();
			IPath resourceFolderProjectRelativePath = (IPath)entry.getKey();
			IPath resourceProjectRelativePathInOutput = (IPath)entry.getValue();
			IPath resourceAbsoluteFilePath = resourceFolderProjectRelativePath;
			
			if (resourceFolderProjectRelativePath.isAbsolute() == false)
			{
				resourceAbsoluteFilePath = sourceRoot.append(resourceFolderProjectRelativePath);
			}
			
			File resourceFile = resourceAbsoluteFilePath.toFile();
			if (resourceFile != null && resourceFile.exists() && resourceProjectRelativePathInOutput.isAbsolute() == false)
			{
				resourcesList.add(resourceProjectRelativePathInOutput.toOSString());
				resourcesList.add(resourceAbsoluteFilePath.toOSString());
			}
			
			// A size of 2 means this entry was accepted.
			if (resourcesList.size() == 2)
			{
				buffer.setVar(INCLUDE_RESOURCES_VAR, resourcesList, "flex-builder", -1, null, true);
			}
			
			resourcesList.clear();
	
		}

		// include-namespaces
		List namespacesList = new ArrayList(namespaceManifests.length);
		
		// Null entries are skipped; each kept namespace is added to the include list and also set
		// as a namespace-to-manifest pair, with a relative manifest resolved under sourceRoot.
		for (int i = 0; i < namespaceManifests.length; i++)
		{
			XMLNamespaceManifestPath xmlNamespaceManifestPath = namespaceManifests[i];
			if (xmlNamespaceManifestPath != null)
			{
				namespacesList.add(xmlNamespaceManifestPath.getXmlNamespace());
				
				// setup namespace -> manifest relationship
				List namespacesVar = new ArrayList(2);
				namespacesVar.add(xmlNamespaceManifestPath.getXmlNamespace());
				
				IPath manifestPath = xmlNamespaceManifestPath.getManifestPath();
				
				if (manifestPath.isAbsolute() == false)
				{
					manifestPath = sourceRoot.append(manifestPath);
				}
				namespacesVar.add(manifestPath.toOSString());
				buffer.setVar("compiler.namespaces.namespace", namespacesVar, "flex-builder", -1, null, true);
			}
		}
		buffer.setVar(INCLUDE_NAMESPACES_VAR, namespacesList, "flex-builder", -1, null, true);
		
		IPath absoluteOutputPath = outputFilePath;
		
		// For example, a relative "bin/lib.swc" becomes sourceRoot/bin/lib.swc.
		if (absoluteOutputPath.isAbsolute() == false)
		{
			absoluteOutputPath = sourceRoot.append(outputFilePath);
		}
		
		buffer.setVar(OUTPUT_VAR, createValueList(absoluteOutputPath.toOSString()), "flex-builder", -1);
		
		// explicitly set compiler.source-path so that it always uses our sourceRoot
		buffer.setVar("compiler.source-path", createValueList(sourceRoot.toOSString()), "flex-builder", -1, null, true);
	}

	protected void setDebug(ConfigurationBuffer property) throws ConfigurationException
	{
		// Sets compiler.debug to true only when nothing has set it yet, so an existing value wins.
		if (property.peekConfigurationVar("compiler.debug") == null)
		{
			property.setVar("compiler.debug", createValueList(Boolean.TRUE.toString()), "flex-builder", -1);
		}
	}
};
