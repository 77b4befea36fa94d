/*
 * Turns compiler log calls into compiler-problem Problem objects and hands them to a problem
 * manager, stamped with the manager's project and application. The many overloads fill missing
 * arguments with -1 for line and column, null extra data and NO_ERROR_CODE, then funnel into the
 * four-argument info and debug methods, the six-argument warning and error methods, or log for
 * localizable messages. Error and warning counts are read back from the same manager, and updated
 * included files clear the compiler markers on the matching workspace files.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;

import flash.localization.LocalizationManager;

import flex2.compiler.ILocalizableMessage;
import flex2.compiler.Logger;
import flex2.compiler.util.AbstractLogger;

import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Problem logger is an implementation of {@link flex2.compiler.Logger}
 * that reports all of the problems to the problem manager.
 */
public class ProblemLogger extends AbstractLogger implements Logger
{
	private ProblemManager problemManager;
	private IProject project;
	private IFile application;
	
	/**
	 * Code passed when a warning or error arrives without one.
	 */
	private static final int NO_ERROR_CODE = -1;

	public ProblemLogger(ProblemManager pm)
	{
		problemManager = pm;
		// Project and application are read once here, so later changes on the manager do not reach
		// problems logged by this logger.
		project = problemManager.project;
		application = problemManager.application;
	}

	// Implementation of Logger methods

	public int errorCount()
	{
		// Counts are kept by the manager, not here, so this logger holds no state besides the
		// manager, project and application.
		return problemManager.getErrorCount();
	}

	public int warningCount()
	{
		return problemManager.getWarningCount();
	}

	public void logInfo(String message)
	{
		// A null source path reaches the Problem as a null path, so the problem is tied to no
		// file.
		logInfo(null, message);
	}

	public void logDebug(String message)
	{
		logDebug(null, message);
	}

	public void logWarning(String message)
	{
		logWarning(null, message);
	}

	public void logError(String message)
	{
		logError(null, message);
	}

	public void logInfo(String sourcePath, String message)
	{
		logInfo(sourcePath, -1, message);
	}

	public void logDebug(String sourcePath, String message)
	{
		logDebug(sourcePath, -1, message);
	}

	public void logWarning(String sourcePath, String message)
	{
		logWarning(sourcePath, -1, message);
	}
	
	public void logWarning(String sourcePath, String message, int code)
	{
		// With a code but no line, both line and column are -1 and extra data is null.
		logWarning(sourcePath, -1, -1, message, null, code);
	}

	public void logError(String sourcePath, String message)
	{
		logError(sourcePath, -1, message);
	}
	
	public void logError(String sourcePath, String message, int code)
	{
		logError(sourcePath, -1, -1, message, null, code);
	}

	public void logInfo(String sourcePath, int line, String message)
	{
		logInfo(sourcePath, line, -1, message);
	}

	public void logDebug(String sourcePath, int line, String message)
	{
		logDebug(sourcePath, line, -1, message);
	}

	public void logWarning(String sourcePath, int line, String message)
	{
		logWarning(sourcePath, line, -1, message);
	}
	
	public void logWarning(String sourcePath, int line, String message, int code)
	{
		logWarning(sourcePath, line, -1, message, null, code);
	}

	public void logError(String sourcePath, int line, String message)
	{
		logError(sourcePath, line, -1, message);
	}
	
	public void logError(String sourcePath, int line, String message, int code)
	{
		logError(sourcePath, line, -1, message, null, code);
	}
	
	public void logInfo(String sourcePath, int line, int col, String message)
	{
		// Info and debug problems carry no error code and no extra data.
		problemManager.logProblem(new Problem(ProblemSeverity.INFO,
											  ProblemType.COMPILER_PROBLEM,
											  project, application,
											  Problem.EMPTY_RESOURCE_ARRAY,
											  sourcePath == null ? null : new Path(sourcePath),
											  line,
											  col,
											  message,
											  null));
	}

	public void logDebug(String sourcePath, int line, int col, String message)
	{
		problemManager.logProblem(new Problem(ProblemSeverity.DEBUG,
											  ProblemType.COMPILER_PROBLEM,
											  project, application,
											  Problem.EMPTY_RESOURCE_ARRAY,
											  sourcePath == null ? null : new Path(sourcePath),
											  line,
											  col,
											  message,
											  null));
	}

	public void logWarning(String sourcePath, int line, int col, String message)
	{
		logWarning(sourcePath, line, col, message, null);
	}

	public void logError(String sourcePath, int line, int col, String message)
	{
		logError(sourcePath, line, col, message, null);
	}

	public void logWarning(String sourcePath, int line, int col, String message, String extraData)
	{
		logWarning(sourcePath, line, col, message, extraData, NO_ERROR_CODE);
	}
	
	public void logWarning(String sourcePath, int line, int col, String message, String extraData, int code)
	{
		problemManager.logProblem(new Problem(ProblemSeverity.WARNING,
											  ProblemType.COMPILER_PROBLEM,
											  project, application,
											  Problem.EMPTY_RESOURCE_ARRAY,
											  sourcePath == null ? null : new Path(sourcePath),
											  line,
											  col,
											  message,
											  extraData,
											  code));
	}

	public void logError(String sourcePath, int line, int col, String message, String extraData)
	{
		logError(sourcePath, line, col, message, extraData, NO_ERROR_CODE);
	}
	
	public void logError(String sourcePath, int line, int col, String message, String extraData, int code)
	{
		problemManager.logProblem(new Problem(ProblemSeverity.ERROR,
											  ProblemType.COMPILER_PROBLEM,
											  project, application,
											  Problem.EMPTY_RESOURCE_ARRAY,
											  sourcePath == null ? null : new Path(sourcePath),
											  line,
											  col,
											  message,
											  extraData,
											  code));
	}

	public void log(ILocalizableMessage msg)
	{
		log(msg, null);
	}

	public void log(ILocalizableMessage msg, String extraData)
	{

		// Figure out the severity of the message
		ProblemSeverity severity;
		// Any level other than error or warning, including an unexpected value, becomes INFO.
		if (msg.getLevel() == "error") //$NON-NLS-1$
		{
			severity = ProblemSeverity.ERROR;
		}
		else if (msg.getLevel() == "warning") //$NON-NLS-1$
		{
			severity = ProblemSeverity.WARNING;
		}
		else
		{
			severity = ProblemSeverity.INFO;
		}

		boolean foundText = false;
		
		// Get the current localizeManager 
		LocalizationManager localizationManager = getLocalizationManager();

		// Grab the localized text for the default locale.
		String problemText = localizationManager.getLocalizedTextString(Locale.getDefault(), msg);
		// When no localized text exists for the default locale, the message class name is shown
		// instead, so the problem still has some text.
		if (problemText == null)
		{
			problemText = msg.getClass().getName();
		}
		else
		{
			foundText = true;
		}
		
		// Format exception detail
		String exceptionDetail = formatExceptionDetail(msg, localizationManager);

		// The exception detail is appended right after the text, and the position comes from the
		// message itself.
		problemManager.logProblem(new Problem(severity,
											  ProblemType.COMPILER_PROBLEM,
											  project, application,
											  Problem.EMPTY_RESOURCE_ARRAY,
											  msg.getPath() == null ? null : new Path(msg.getPath()),
											  msg.getLine(), 
											  msg.getColumn(),
											  problemText + exceptionDetail,
											  extraData));


		// The assertion runs after logging, so with assertions enabled the problem is still
		// recorded before a missing translation raises AssertionError.
		assert foundText : "Localized text missing for "+msg.getClass().getName();
	}

	
	/**
	 * Clears the compiler problem markers of the workspace files
	 * at the given location.
	 * @param filename
	 * @param reason
	 */
	public void needsCompilation(String filename, String reason)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		
		// The filename is treated as a file-system location; findFilesForLocation can return
		// several workspace files for one location, and the markers of all of them are cleared.
		Path p = new Path(filename);
		IFile[] rb = root.findFilesForLocation(p);
		// A location that matches no workspace file clears nothing.
		if (rb.length == 0)
		{
			return;
		}
		problemManager.clearMarkers(rb, Problem.FLEX_COMPILER_PROBLEM_MARKER);
	}
	
	public void includedFileAffected(String filename)
	{
	}

	
	public void includedFileUpdated(String filename)
	{
		// An updated included file is handled like a file needing compilation, clearing its old
		// compiler markers.
		needsCompilation(filename, "includedFileUpdated");		
	}

}
