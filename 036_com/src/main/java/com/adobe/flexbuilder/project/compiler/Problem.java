package com.adobe.flexbuilder.project.compiler;

import org.apache.flex.compiler.problems.ProblemID;

import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * This class represents a single problem related to a given Flex project.  This
 * generally (but not always) represents a compiler error associated with the project,
 * but potentially a problem with how the project has been structured.
 *
 */
public class Problem
{
    /**
     * Evaluated when the class is loaded, so FlexProjectCore.getDefault() is called at that point.
     * Every Problem reports this same marker type.
     */
    public static final String FLEX_COMPILER_PROBLEM_MARKER =
        FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".problem";  //$NON-NLS-1$

    /**
     * Zero-length array shared by all problems that have no resources; it cannot be modified.
     */
    public static final IResource[] EMPTY_RESOURCE_ARRAY = new IResource[0];

    // the project in which this problem occurred
    private final IProject project;
    
    // the (possibly null) MXML application in which this problem occurred
    private final IFile application;
    
    // the (possibly null) path to the ActionScript build path entry in which
    // this problem occurrred
    private final IPath sourceFilePath;
    
    // the line on which this problem occurred, if applicable
    private final int line;

    // the column in which this problem occurred, if applicable
    private final int column;

    // a string description of this problem
    private final String message;

    // additional source information for this problem
    private final String source;
    
    // the severity of this problem
    private final ProblemSeverity severity;

    // the resources this marker should be posted to
    private final IResource[] resources;

    // the type of this problem
    private final ProblemType type;

    // the compiler error number for this problem (only for warnings, errors, fatal)
    private final int compiler_error;
    
    // the URL with more information about this problem (only for config problems)
    private final String url;

    /**
     * Create a new Problem.
     * 
     * @param severity the severity of the problem
     * @param type the type of the problem
     * @param project the project in which the problem occurred
     * @param application the (possibly null) application in which this problem occurred
     * @param resources the (possibly null) resources to which this problem should
     * be assigned
     * @param sourceFilePath the (possibly null) build path in which this problem occurred
     * @param line the line at which this problem occurred
     * @param column the column at which this problem occurred
     * @param message a description of this problem
     * @param source additional source information for this problem (or null)
     * @param url the (possibly null) URL with more information about this problem
     */
    public Problem(ProblemSeverity severity,
                   ProblemType type, 
                   IProject project,
                   IFile application, 
                   IResource[] resources,
                   IPath sourceFilePath,
                   int line,
                   int column,
                   String message,
                   String source,
                   String url)
    {
        // Uses -1 as the error code, which means no compiler error number.
        this(severity, type, project, application, resources == null ? EMPTY_RESOURCE_ARRAY : resources, sourceFilePath, line, column, message, source, -1, url);
    }
    
    /**
     * Create a new Problem.
     * 
     * @param severity the severity of the problem
     * @param type the type of the problem
     * @param project the project in which the problem occurred
     * @param application the (possibly null) application in which this problem occurred
     * @param resources the resources to which this problem should be assigned
     * @param sourceFilePath the (possibly null) build path in which this problem occurred
     * @param line the line at which this problem occurred
     * @param column the column at which this problem occurred
     * @param message a description of this problem
     * @param source additional source information for this problem (or null)
     * @param errorCode the compiler error number for this problem (or -1)
     * @param url the (possibly null) URL with more information about this problem
     */
    public Problem(ProblemSeverity severity,
                   ProblemType type, 
                   IProject project,
                   IFile application, 
                   IResource[] resources,
                   IPath sourceFilePath,
                   int line,
                   int column,
                   String message,
                   String source,
                   int errorCode,
                   String url)
    {
        // make sure we have all the required information
        if (project == null)
            throw new IllegalArgumentException();
        
        // Only project, severity, resources and message are required. Type, application, path,
        // source and url may be null.
        if (severity == null)
            throw new IllegalArgumentException();

        if (resources == null)
            throw new IllegalArgumentException();

        // -1 means "no line" and is the value global problems use; anything below -1 is rejected.
        // The same applies to column.
        if (line < -1)
            throw new IllegalArgumentException();

        if (column < -1)
            throw new IllegalArgumentException();

        if (message == null)
            throw new IllegalArgumentException();

        this.severity = severity;
        this.type = type;
        this.project = project;
        this.application = application;
        // The caller's array is stored as given, not copied, and getResources returns it directly.
        // Later changes to it show up in this problem.
        this.resources = resources;
        this.sourceFilePath = sourceFilePath;
        this.line = line;
        this.column = column;
        // Stored trimmed, so getMessage never returns leading or trailing whitespace.
        this.message = message.trim();
        this.source = source;
        this.compiler_error = errorCode;
        this.url = url;
    }

    /**
     * Create a new compiler Problem with no error number and no URL.
     */
    public Problem(ProblemSeverity severity,
                   ProblemType type, 
                   IProject project,
                   IFile application, 
                   IResource[] resources,
                   IPath sourceFilePath,
                   int line,
                   int column,
                   String message,
                   String source)
    {
        this(severity, type, project, application, resources, sourceFilePath, line, column, message, source, -1, null);
    }

    /**
     * Create a new compiler Problem with a compiler error number (or -1) and no URL.
     */
    public Problem(ProblemSeverity severity,
                   ProblemType type, 
                   IProject project,
                   IFile application, 
                   IResource[] resources,
                   IPath sourceFilePath,
                   int line,
                   int column,
                   String message,
                   String source,
                   int errorCode)
    {
        this(severity, type, project, application, resources, sourceFilePath, line, column, message, source, errorCode, null);
    }

    /**
     * Create a new Problem reported by a compiler that identifies its problems by
     * {@link ProblemID} rather than by error number.
     */
    public Problem(ProblemSeverity severity,
                   ProblemType type, 
                   IProject project,
                   IFile application, 
                   IResource[] resources,
                   IPath sourceFilePath,
                   int line,
                   int column,
                   String message,
                   String source,
                   ProblemID problemID)
    {
        this(severity, type, project, application, resources, sourceFilePath, line, column, message, source, -1, null);
        this.problemID = problemID;
    }

    /**
     * Create a new global problem (not dependent on a source file).
     * 
     * @param severity the severity of the problem
     * @param type the type of the problem
     * @param project the project in which the problem occurred
     * @param application the (possibly null) application in which this problem occurred
     * @param message a description of this problem
     * @param url the (possibly null) URL with more information about this problem
     */
    public Problem(ProblemSeverity severity,
                   ProblemType type,
                   IProject project, 
                   IFile application,
                   String message,
                   String url)
    {
        // A global problem has no resources, no source path, and line, column and error code all
        // -1.
        this(severity, type, project, application, EMPTY_RESOURCE_ARRAY, null, -1, -1, message, null, -1, url); 
    }
    
    public String getMarkerType()
    {
        return FLEX_COMPILER_PROBLEM_MARKER;
    }

    public int getColumn()
    {
        return column;
    }

    public String getMessage()
    {
        return message;
    }

    public int getLine()
    {
        return line;
    }

    public IProject getProject()
    {
        return project;
    }
    
    public IFile getApplication()
    {
        return application;
    }

	public String getSource()
	{
		return source;
	}

    public IPath getSourceFilePath()
    {
        return sourceFilePath;
    }
    
    /**
     * Returns the severity of this problem.
     * 
     * @return the severity of this problem
     */
    public ProblemSeverity getSeverity()
    {
        return severity;
    }

    /**
     * Returns the resources this problems should be attached to.
     */
    public IResource[] getResources() {
        return resources;
    }

    /**
     * Returns a boolean indicating if this problem exists, but should not be 
     * persisted in the store.
     * 
     * @return a boolean indicating if this problem exists, but should not be 
     * persisted in the store
     */
    public boolean isTransient() {
        // The type decides this. Transient types return true; a CombinedProblemType returns true
        // only if all its members do.
        return type.isTransient(this);
    }
    
    /**
     * Returns the project problem type for this problem.
     * 
     * @return the project problem type for this problem
     */
    public ProblemType getType()
    {
        return type;
    }
    
    /**
     * Returns the compiler error number for this problem
     * (warnings, errors, fatal)
     * 
     * @return the compiler error number for this problem
     */
    public int getCompilerError()
    {
    	// -1 when the problem was built without an error code.
    	return compiler_error;
    }
    
    /**
     * Returns the URL with more information about this problem
     * (only for config problems)
     * 
     * @return the URL with more information about this problem
     */
    public String getUrl()
    {
    	return url;
    }

    /** Character offset where the problem starts in its source file, or -1. */
    private int start = -1;

    /** Character offset where the problem ends in its source file, or -1. */
    private int end = -1;

    /** The compiler's identifier of the problem, or null. */
    private ProblemID problemID;

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getEnd()
    {
        return end;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    public ProblemID getProblemID()
    {
        return problemID;
    }

    public void setProblemID(ProblemID problemID)
    {
        this.problemID = problemID;
    }
}
