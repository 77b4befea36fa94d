/*
 * Adapts a compiler Problem to an Eclipse Status by mapping its severity and building a message
 * from its resources. The constructor stores the short form, with a file-name prefix, while
 * getAntMessage rebuilds a long form with the full OS path and the line for command-line output.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReleaseProblemStatus extends Status
{
    
    public ReleaseProblemStatus (Problem problem)
    {
        // The helpers are static because they must run before the superclass constructor.
        super (getSeverityFromProblem (problem), FlexProjectCore.getDefault ().getBundle ().getSymbolicName (), 43, getMessageFromProblem (problem, false), null);
        
        this.problem = problem;
    }
    
    public Problem getProblem ()
    {
        return problem;
    }
    
    public String getAntMessage ()
    {
        return getMessageFromProblem (getProblem (), true);
    }
    
    private static String getMessageFromProblem (Problem problem, boolean forAnt)
    {
        StringBuilder sb = new StringBuilder ();
        
        IResource [] resources = problem.getResources ();
        if (resources.length == 1)
        {
            if (forAnt)
            {
                sb.append (resources [0].getLocation ().toOSString ());
                sb.append (":");
                int line = problem.getLine ();
                // -1 means no line is known, so only the path and colon are written.
                if (line != -1)
                {
                    sb.append (line);
                    sb.append (":");
                }
                sb.append (" ");
            }
            else
            {
                sb.append (resources [0].getName ());
                sb.append (": ");
            }
        }
        sb.append (problem.getMessage ());
        
        return sb.toString ();
    }
    
    private static int getSeverityFromProblem (Problem problem)
    {
        ProblemSeverity severity = problem.getSeverity ();
        if (severity.equals (ProblemSeverity.ERROR))
            return IStatus.ERROR;
        if (severity.equals (ProblemSeverity.WARNING))
            return IStatus.WARNING;
        if (severity.equals (ProblemSeverity.INFO))
            return IStatus.INFO;
        // Any other severity becomes OK, which ReleaseProblemManager drops.
        return IStatus.OK;
    }
    
    private final Problem problem;
    
}
