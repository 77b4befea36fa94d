package com.adobe.flexbuilder.project.air.build;

import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;

/**
 * The services a builder gives ApolloXMLBuilder: the project, the outputs and where errors go.
 */
public interface IApolloXMLBuilderContext
{
    /**
     * Get the AS Project Object
     * @return IApolloActionScriptProject
     */
    public IApolloActionScriptProject getApolloProject();

    /**
     * Get the container where all self-built outputs go. This will be non-null only
     * if project's output is located in a container.
     */
    public IContainer getOutputContainer();

    /**
     * Get the DEBUG output SWF file
     * @return IFile
     */
    public IFile getOutputDebugSWFFile(IFile targetFile);

    /**
     * Null means no release output, and the run descriptor is not generated.
     */
    public IFile getOutputReleaseSWFFile(IFile targetFile);

    /**
     * Add the given message as an error problem marker to the given resource
     * @param application
     * @param message
     * @see org.eclipse.core.resources.IMarker
     */
    public void logError(IFile application, String message);

}
