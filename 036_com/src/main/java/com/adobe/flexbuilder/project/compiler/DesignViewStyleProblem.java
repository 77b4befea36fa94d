package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * This Problem is for style (.mxml code structure) problems from the designviews plugin.
 */
public class DesignViewStyleProblem extends Problem
{
    /**
     * Built from the bundle symbolic name, so class loading needs the plug-in to be active.
     */
    public static final String DESIGN_VIEW_STYLE_PROBLEM_MARKER = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".designviewstyleproblem";

    public DesignViewStyleProblem(ProblemSeverity severity, IProject project, IResource[] resources, IPath sourceFilePath, int line, int column, String message, String source)
    {
        // The -1 and null are passed through to Problem unchanged for this persistent constructor.
        super(severity, ProblemType.DESIGNVIEW_PROBLEM, project, null, resources, sourceFilePath, line, column, message, source, -1, null);
    }

    /**
     * Constructor used for transient problems that can only be resolved by saving or closing an open file. The open file
     * is also the source of the problem.
     */
    public DesignViewStyleProblem(ProblemSeverity severity, IProject project, IPath sourceFilePath, int line, int column, String message, String source)
    {
        // There is no resource array, so the problem is bound to no resource and is transient.
        super(severity, ProblemType.DESIGNVIEW_PROBLEM, project, null, null, sourceFilePath, line, column, message, source, (String)null);
    }

    @Override
    public String getMarkerType()
    {
        return DESIGN_VIEW_STYLE_PROBLEM_MARKER;
    }
}
