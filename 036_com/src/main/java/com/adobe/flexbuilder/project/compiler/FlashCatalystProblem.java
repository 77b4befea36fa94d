/*
 * Gives Flash Catalyst problems (FXG files, FXP projects) their own marker types. The marker type
 * is chosen from the problem's type rather than fixed per class. Each marker id is the plugin
 * bundle's symbolic name plus a suffix. getMarkerType maps five known problem types to their ids
 * and sends any other type to the general Flash Catalyst marker. A static factory builds the
 * project-level warning about unsaved files.
 */
package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * This subclass is for Flash Catalyst related problems (fxg files, fxp project). It allows them to be stored as
 * IMarkers with a different type so that they can be filtered out of the problems view.
 */
public class FlashCatalystProblem extends Problem
{
    /**
     * These ids are built once, when the class is initialized, so FlexProjectCore.getDefault() and
     * its bundle must already be available at that point.
     */
    public static final String FLASHCATALYST_PROBLEM_MARKER = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".flashcatalystproblem";

    public static final String FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM_MARKER = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".flashcatalystprojectincompatibilityproblem";
    public static final String FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM_MARKER = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".flashcatalystfileincompatibilityproblem";
    public static final String FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM_MARKER = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".flashcatalystdesigntimedataincompatibilityproblem";
    public static final String FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM_MARKER = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".flashcatalystskinnablecomponentincompatibilityproblem";

    /**
     * Shared by every unsaved-files warning this class creates.
     */
    private static final ProblemType FLASHCATALYST_TRANSIENT_PROBLEM = new ProblemType.TransientProblemType("flashcatalystproblem");

    public FlashCatalystProblem(ProblemSeverity severity, ProblemType type, IProject project, IFile application, IResource[] resources, IPath sourceFilePath, int line, int column,
            String message, String source, String url)
    {
        super(severity, type, project, application, resources, sourceFilePath, line, column, message, source, -1, url);
    }

    /**
     * Lets the problems view filter Flash Catalyst problems by marker type, separately from
     * ordinary compiler problems.
     */
    @Override
    public String getMarkerType()
    {
        // Types are compared by their string form, not by reference, so a different ProblemType
        // instance with the same string still maps to the same marker id.
        String problemType = getType().toString();
        if (problemType.equals(ProblemType.FLASHCATALYST_PROBLEM.toString()))
        {
            return FLASHCATALYST_PROBLEM_MARKER;
        }
        else if (problemType.equals(ProblemType.FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM.toString()))
        {
            return FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM_MARKER;
        }
        else if (problemType.equals(ProblemType.FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM.toString()))
        {
        	return FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM_MARKER;
        }
        else if (problemType.equals(ProblemType.FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM.toString()))
        {
        	return FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM_MARKER;
        }
        else if (problemType.equals(ProblemType.FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM.toString()))
        {
        	return FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM_MARKER;
        }
        else
        {
            // Any type not matched above, including one passed to the public constructor, falls
            // back to the general Flash Catalyst marker.
            return FLASHCATALYST_PROBLEM_MARKER;
        }
    }
    
    public static Problem getFilesNotSavedWarningProblem(IActionScriptProject project)
    {
        // The warning is tied to the project itself, not to a file. It has no application, an
        // empty resource array, the project location as its path, line and column -1, and no
        // source or URL.
        return new FlashCatalystProblem(ProblemSeverity.WARNING, FLASHCATALYST_TRANSIENT_PROBLEM, project.getProject(), null, new IResource[0], project.getProject().getLocation(), -1, -1,
            Messages.getString("FlashCatalystValidatorUnsavedFilesWarning.warning"), null, null);
    }
}
