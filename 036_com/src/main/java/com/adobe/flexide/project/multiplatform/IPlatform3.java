package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;

import org.eclipse.core.resources.IFile;

/**
 * Adds a check of the application XML file before packaging.
 */
public interface IPlatform3 extends IPlatform2
{
    /**
     * Allows for platform specific validation of the app xml file before it's put into the package.
     * <p>
     * <li>Use IMarkers or Error message dialogs for error reporting to the user
     * <li>Use IApolloXMLBuilderContext2 for reporting rules errors to prevent the app from successfully being
     * packaged.
     */
    void validateAppXml(IMultiPlatformActionScriptProject project, IFile file, IApolloXMLBuilderContext2 context);
}
