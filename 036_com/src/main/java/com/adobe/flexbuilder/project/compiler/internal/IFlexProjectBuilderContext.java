package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;

import java.io.FileNotFoundException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Callbacks a Flex project builder uses to find its project, output locations, problem managers
 * and build decisions. The delta and the output files it returns come from the builder's context,
 * so each assembly is compiled against the current project state.
 */
public interface IFlexProjectBuilderContext {

    /** Return the associated project */
    IProject getProject();

    /** Return the associated problem manager for the given root resource (project file or main SWF file) */
    IProblemManager getProblemManager(IResource rootResource);

    /** Return the executable (debug) file given the associated assembly file */
    IFile getOutputDebugSWFFile(IFile asFile);

    /** Return the executable (release) file given the associated assembly file */
    IFile getOutputReleaseSWFFile(IFile asFile);

    /** Return the output folder to store the built SWFs */
    IContainer getOutputContainer();

    /**
     * Checks the output folder before SWFs are written there. It may report progress on the
     * monitor and throws CoreException when the folder cannot be used.
     */
    void checkOutputFolder(IProgressMonitor monitor) throws CoreException;

    /** Return the resource delta for the project */
    IResourceDelta getDelta(IProject project);

    /**
     * Given the resource delta, check it to see if it requires project
     * rebuild, or only a single assembly to recompile 
     */
    int shouldCompile(int buildArgument);

    /** Returns true if the item should be built */
    boolean shouldBuildItem(IFile asFile);

    /**
     * Called before the given assembly is (re)-built to initialize the compiler;
     * if the compilation should not proceed, return null while setting up problem list
     * markers if needed 
     */
    IBuilder preBuild(IBuilderSetupConfig factory) throws CoreException, FileNotFoundException;

    /** Called after the build to put the latest compiled files in the correct location */
    void postBuild(IBuilder builder, IFile asFile);

    /** Return the advanced telemetry password */
    public String getAdvancedTelemetryPassword();
}
