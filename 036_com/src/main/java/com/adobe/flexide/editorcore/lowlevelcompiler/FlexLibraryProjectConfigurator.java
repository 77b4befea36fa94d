/*
 * Builds the compiler configuration for a library project. After the inherited ActionScript
 * settings are loaded, load writes the classes, resource files and XML namespaces to include, the
 * output file and the source path into the ConfigurationBuffer. All of these values are stored by
 * the constructor. Paths that are not absolute are resolved against sourceRoot before being
 * written, and every value is tagged with the "flex-builder" source name.
 */
package com.adobe.flexide.editorcore.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class FlexLibraryProjectConfigurator extends ActionScriptProjectConfigurator {

	private final String[] includeClasses;
	private final Map<IPath, IPath> includeResources;
	private final XMLNamespaceManifestPath[] namespaceManifests;
	private IPath outputFilePath;

	private static final String INCLUDE_RESOURCES_VAR = "include-file";
	private static final String INCLUDE_CLASSES_VAR = "include-classes";
    private static final String INCLUDE_NAMESPACES_VAR = "include-namespaces";
	private static final String OUTPUT_VAR = "output";

	public FlexLibraryProjectConfigurator(IPath sourceRoot,
			IClassPathEntry[] classPath,
			IClassPathEntry[] libPath,
			boolean generateAccessibleSWF,
			boolean isStrictCompile,
			boolean isShowWarnings,
			boolean isIncludeNetmonSwc,
			boolean isVerifyDigests,
			IFlexSDK flexSDK,
			String[] includeClasses,
			Map<IPath, IPath> includeResources,
			XMLNamespaceManifestPath[] namespaceManifests,
			IPath outputFilePath
	) {
		// The last argument is fixed to false; FlexProjectConfigurator passes its useConfigPath
		// argument in this position.
		super(sourceRoot,classPath, libPath, generateAccessibleSWF,isStrictCompile,isShowWarnings,isIncludeNetmonSwc, isVerifyDigests, flexSDK,false);

		this.includeClasses = includeClasses;
		this.includeResources = includeResources;
		this.namespaceManifests = namespaceManifests;
		this.outputFilePath = outputFilePath;

	}

	public void load(ConfigurationBuffer configurationBuffer) throws
			ConfigurationException {
		super.load(configurationBuffer);

		// includeClasses must be non-null. Null or empty names are skipped, and a name with a
		// slash keeps only the text after the first slash, e.g. "pkg/Widget" becomes "Widget" and
		// "a/b/C" becomes "b/C".
		List<String> includeClassesList = new ArrayList<String>(includeClasses.length);
		for (int i = 0; i < includeClasses.length; i++) {
			String fullyQualifiedClass = includeClasses[i];
			if (fullyQualifiedClass != null && fullyQualifiedClass.length() > 0) {
				int indexOfSlash = fullyQualifiedClass.indexOf('/');
				// remove package reference
				if (indexOfSlash >= 0) {
					fullyQualifiedClass = fullyQualifiedClass
							.substring(indexOfSlash + 1);
				}
				includeClassesList.add(fullyQualifiedClass);
			}
		}
		configurationBuffer.setVar(INCLUDE_CLASSES_VAR, includeClassesList,
				"flex-builder", -1, null, true);

		List<String> includeResourcesList = new ArrayList<String>();
		// Each map entry is written as its own include-file pair, destination first and resolved
		// source second, e.g. key assets/a.png and value res/a.png under root /p give
		// ["res/a.png", "/p/assets/a.png"].
		Set<Entry<IPath, IPath>> entrySet = includeResources.entrySet();
		for (Iterator<Entry<IPath, IPath>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Entry<IPath, IPath> mapEntry = iterator.next();
			IPath source = mapEntry.getKey();
			IPath dest = mapEntry.getValue();
			if(!source.isAbsolute()) {
				source = sourceRoot.append(source);
			}
			File file = source.toFile();
			// An entry is dropped when its resolved source file does not exist or its destination
			// is absolute; the size check then sees 0 and nothing is written. The clear below
			// keeps each setVar call to exactly one pair.
			if(file!=null && file.exists()) {
				if(!dest.isAbsolute()) {
					includeResourcesList.add(dest.toOSString());
					includeResourcesList.add(source.toOSString());
				}
			}
			if(includeResourcesList.size()==2) {
				configurationBuffer.setVar(INCLUDE_RESOURCES_VAR,
					includeResourcesList, "flex-builder", -1, null, true);
			}

			includeResourcesList.clear();
		}

        // Each non-null manifest adds its URI to the include-namespaces list and also writes one
        // compiler.namespaces.namespace pair of URI and manifest path, with the path resolved
        // against sourceRoot.
        List<String> namespacesList = new ArrayList<String>(namespaceManifests.length);
        for (int i = 0; i < namespaceManifests.length; i++) {
            XMLNamespaceManifestPath manifest = namespaceManifests[i];
            if (manifest != null) {
                namespacesList.add(manifest.getXmlNamespace());
                List<String> tmpNamespacesList = new ArrayList<String>(2);
                tmpNamespacesList.add( manifest.getXmlNamespace());
                IPath path = manifest.getManifestPath();
                if (!path.isAbsolute()) {
                    path = sourceRoot.append(path);

                }
                tmpNamespacesList.add(path.toOSString());
                configurationBuffer.setVar("compiler.namespaces.namespace",
                        tmpNamespacesList, "flex-builder", -1, null, true);
            }
        }

        // This is written even when there are no manifests, in which case the list is empty.
        configurationBuffer.setVar(INCLUDE_NAMESPACES_VAR,
                namespacesList, "flex-builder", -1, null, true);

		// A relative output path is appended to sourceRoot, e.g. bin/lib.swc under /p gives
		// /p/bin/lib.swc.
		IPath absOutputFilePath = outputFilePath;
		if (!absOutputFilePath.isAbsolute()) {
			absOutputFilePath = sourceRoot.append(outputFilePath);
		}
		configurationBuffer.setVar(OUTPUT_VAR, createValueList(absOutputFilePath.toOSString()),
				"flex-builder", -1);

		configurationBuffer.setVar("compiler.source-path", createValueList(sourceRoot.toOSString()),
				"flex-builder", -1, null, true);

	}

    /**
     * A null from peekConfigurationVar is taken to mean the value is not set yet. Any value
     * already present, true or false, is left in place.
     */
    protected void setDebug(ConfigurationBuffer configurationBuffer) throws ConfigurationException {
        Object debugSetting = configurationBuffer.peekConfigurationVar(
                "compiler.debug");
        if (debugSetting == null) {
            // Default to compiler.debug=true unless overridden elsewhere
            configurationBuffer.setVar("compiler.debug", createValueList(Boolean.TRUE.toString()),
                    "flex-builder", -1);
        }
    }

}
