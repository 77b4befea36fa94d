/*
 * Collects compiler problems into an Eclipse MultiStatus instead of resource markers. Each log
 * method builds a Problem and hands it to logProblem, which passes it through the transform, wraps
 * it in a ReleaseProblemStatus and keeps it only if it is a warning or an error. Every clear
 * method simply calls reset, which swaps in a fresh, empty status, so callers must read
 * hasProblems or getStatus before any clear call discards what was collected.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IProblemTransform;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class ReleaseProblemManager implements IProblemManager
{
    
    public ReleaseProblemManager (IProject project, IFile buildItem, IProblemTransform problemTransform)
    {
        this.project = project;
        this.buildItem = buildItem;
        // A null transform falls back to the default, so logProblem can call transform without a
        // null check.
        this.problemTransform = problemTransform == null ? ProblemManager.DEFAULT_PROBLEM_TRANSFORM : problemTransform;
        
        // Must run here so status is non-null before any log, hasProblems or getStatus call.
        reset ();
    }
    
    public boolean hasProblems ()
    {
        // An empty MultiStatus is OK; once a warning or error child is added, its severity rises
        // and this returns true.
        return !status.isOK ();
    }
    
    public IStatus getStatus ()
    {
        return status;
    }
    
    public void clearMarkers (IResource[] resources, String markerType)
    {
        reset ();
    }
    
    public void logProblem (Problem problem)
    {
        if (FlexProjectCore.DEBUG_COMPILER)
            ProblemManager.printDebugMessage (problem);
        
        // Runs before the severity is mapped, so a transform that changes severity decides whether
        // the problem is kept.
        problem = problemTransform.transform (problem);
        
        IStatus ps = new ReleaseProblemStatus (problem);
        
        // only warnings and errors are collected
        int severity = ps.getSeverity();
        // INFO problems, and any severity that ReleaseProblemStatus maps to OK, are dropped here.
        if (severity == IStatus.OK || severity == IStatus.INFO)
            return;
        
        status.add (ps);
    }
    
    public void reset ()
    {
        // The build item is preferred; when it is null, the project's name goes into the header
        // message instead.
        IResource resource = buildItem == null ? project : buildItem;
        // Code 43 matches the code used by ReleaseProblemStatus; replacing the object drops every
        // previously collected child.
        status = new MultiStatus (FlexProjectCore.getDefault ().getBundle ().getSymbolicName (), 43, Messages.formatString ("ReleaseProblemManager.errorsOrWarningsExist", new Object [] { resource.getName () }), null); //$NON-NLS-1$
    }
    
    public void clearMarkers ()
    {
        reset ();
    }
    
    public void clearOtherMarkers ()
    {
        reset ();
    }
    
    public void clearMarkers (ProblemType type)
    {
        reset ();
    }
    
    public void clearMarkers (ProblemSeverity severity)
    {
        reset ();
    }
    
    public void logInternalProblem (String msg, ProblemSeverity severity)
    {
        logProblem (new Problem (severity, ProblemType.INTERNAL_ERROR, project, buildItem, msg, null));
    }
    
    public void logPersistentProjectConfigurationProblem (String msg, ProblemSeverity severity)
    {
        logProblem (new Problem (severity, ProblemType.PERSISTENT_PROJECT_CONFIGURATION_PROBLEM, project, buildItem, msg, null));
    }
    
    public void logPersistentProjectConfigurationProblem (String msg, ProblemSeverity severity, String keyString)
    {
        logProblem (new Problem (severity, ProblemType.PERSISTENT_PROJECT_CONFIGURATION_PROBLEM, project, buildItem, msg, null));
    }
    
    public void logTransientProjectConfigurationProblem (String msg, ProblemSeverity severity)
    {
        logProblem (new Problem (severity, ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM, project, buildItem, msg, null));
    }
    
    public void logTransientProjectConfigurationProblem (String msg, ProblemSeverity severity, String keyString)
    {
        logProblem (new Problem (severity, ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM, project, buildItem, msg, null));
    }
    
    public void logWarning (String msg)
    {
        // Line and column -1 mean no position, and the empty resource array means the status
        // message carries no file prefix.
        logProblem (new Problem (ProblemSeverity.WARNING, ProblemType.COMPILER_PROBLEM, project, buildItem, Problem.EMPTY_RESOURCE_ARRAY, null, -1, -1, msg, null, -1, null));
    }
    
    public void clearCatalystMarkers (IResource rsrc)
    {
        reset ();
    }
    
    /**************
     * Members
     **************/
    private IProject project;
    private IFile buildItem;
    private IProblemTransform problemTransform;
    /**
     * Replaced, never emptied in place, by reset.
     */
    private MultiStatus status;
    
}
