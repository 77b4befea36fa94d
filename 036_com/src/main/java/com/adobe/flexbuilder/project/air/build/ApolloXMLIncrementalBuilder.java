/*
 * Eclipse project builder that regenerates the AIR launch descriptors and shows problems as
 * workspace markers. Each build first clears this builder's markers across the whole project, then
 * hands the project's application paths to a lazily created ApolloXMLBuilder that uses this object
 * as its context. Errors and warnings reported through logError and logWarning become markers of
 * one problem type, which is why the next build's clearing step removes them.
 */
package com.adobe.flexbuilder.project.air.build;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project builder that generates the launch application descriptors and
 * reports problems as markers.
 */
public class ApolloXMLIncrementalBuilder extends IncrementalProjectBuilder
        implements IApolloXMLBuilderContext2
{
    /**
     * Used both when creating markers and when clearing them, so the two stay matched.
     */
    private static final String PROBLEM_MARKER_ID = "com.adobe.flexbuilder.project.airproblemmarker"; //$NON-NLS-1$

    private ApolloXMLBuilder m_builder;

    /**
     * Created once per builder instance and reused, with this object as the context it reports to.
     */
    private ApolloXMLBuilder getBuilder()
    {
        if (m_builder == null)
        {
            m_builder = new ApolloXMLBuilder(this);
        }

        return m_builder;
    }

    /**
     * @see org.eclipse.core.internal.events.InternalBuilder#build(int,
     * java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
    {
        IActionScriptProject project = ActionScriptCore.getProject(getProject());
        // Markers are cleared before delegating so problems from an earlier run vanish once a
        // descriptor is fixed; infinite depth covers every resource in the project.
        IPath[] applications = project.getProjectSettings().getApplicationPaths();

        // Clear all problem markers of this builder before building again
        getProject().deleteMarkers(PROBLEM_MARKER_ID, false, IResource.DEPTH_INFINITE);

        getBuilder().build(applications, monitor);

        // An empty array tells Eclipse this builder needs no deltas from other projects on its
        // next run.
        return new IProject[0];
    }

    /**
     * @see org.eclipse.core.internal.events.InternalBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void clean(IProgressMonitor monitor) throws CoreException
    {
    }

    protected void createMarker(IResource resource, String message)
    {
        createMarker(resource, message, IMarker.SEVERITY_ERROR);
    }

    /**
     * If the marker can't be created the failure is logged and the message dropped; getAttributes
     * can return null for a fresh marker, so a new map is used then, and message and severity are
     * set in one setAttributes call.
     */
    protected void createMarker(IResource resource, String message, int severity)
    {
        IMarker marker;
        Map attributes;

        try
        {
            marker = resource.createMarker(PROBLEM_MARKER_ID);
            attributes = marker.getAttributes();
            if (attributes == null)
            {
                attributes = new HashMap<String, Object>();
            }
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Error creating marker for " + resource, e); //$NON-NLS-1$
            return;
        }

        attributes.put(IMarker.MESSAGE, (Object) message);
        attributes.put(IMarker.SEVERITY, (Object) new Integer(severity));

        try
        {
            marker.setAttributes(attributes);
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Could not set marker attributes for " + resource, e); //$NON-NLS-1$
        }

    }

    // //// APOLLO CONTEXT SPECIFIC ////////
    public IFile getOutputDebugSWFFile(IFile targetFile)
    {
        return getApolloProject().getOutputDebugSWFFile(targetFile);
    }

    public IFile getOutputReleaseSWFFile(IFile targetFile)
    {
        // Outside Thermo installations this returns null, which makes ApolloXMLBuilder skip the
        // run descriptor and generate only the debug one.
        if (FlexBuilderInstallation.isThermo())
        {
            return getApolloProject().getOutputReleaseSWFFile(targetFile);
        }

        // Release output is only generated in Thermo installations
        return null;
    }

    public void logError(IFile application, String message)
    {
        createMarker(application, message);
    }

    public void logWarning(IFile application, String message)
    {
        createMarker(application, message, IMarker.SEVERITY_WARNING);
    }

    public IApolloActionScriptProject getApolloProject()
    {
        return (IApolloActionScriptProject) ActionScriptCore.getProject(getProject());
    }

    /**
     * This null is what ApolloXMLBuilder passes on to getLaunchApplicationXml for both modes.
     */
    public IContainer getOutputContainer()
    {
        // No dedicated output container for this builder
        return null;
    }
}
