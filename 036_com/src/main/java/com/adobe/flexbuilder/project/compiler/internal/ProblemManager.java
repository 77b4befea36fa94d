/*
 * Records compiler and configuration problems for one project and application as Eclipse workspace
 * markers, and removes those markers again. Problems enter through the log methods and pass
 * through a problem transform that maps source paths to workspace files. Severity and type then
 * decide whether logProblem creates a marker synchronously in the caller's thread, and every
 * marker is stamped with this instance's id and application path. Error and warning counters grow
 * as markers are created and are zeroed by clearMarkers and reset. Deletion runs later in
 * scheduled system WorkspaceJobs, so markers can still exist after a clear call returns.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.FlashCatalystProblem;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IProblemTransform;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.decorator.IMarkerDecorator;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.PrintStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;

/**
 * This implements the IProblemManager interface. It provides an 
 * abstraction to the management of ConfigurationProblems.  It ensures that
 * the problems appear in the IDE as markers.
 * 
 */
public class ProblemManager implements IProblemManager {
	/**
	 * Passed for line, column and compiler error when they are unknown; formatMessage adds a code
	 * prefix only for codes of 0 or more, and createMarker stores the problem ID name when the
	 * code is -1.
	 */
	private static final int NO_ERROR_CODE = -1;

	/**
	 * Counted once per marked ERROR problem, not once per resource that receives its marker.
	 */
	private int errorCount;
	private int warningCount;
	
	/**
	 * Package-visible; the deletion job reads project and application to decide which markers
	 * belong to this manager's application.
	 */
	final IProject project;
	final IFile application;
	
	private IProblemTransform problemTransform;
	
	/**
	 * Shared by all instances and read only inside the class lock in the constructor, so each
	 * instance gets a distinct id.
	 */
	private static int s_problemManagerIdCounter = 0;
	/**
	 * Written as the markergroup attribute of every marker this instance creates;
	 * deleteAllMyMarkers deletes only markers whose group equals it.
	 */
	private final int id;
	
	/**
	 * Default transform that maps an absolute source path to existing files of the problem's own
	 * project. It returns the input unchanged when there is no path, the path is relative or no
	 * workspace file matches. The filtered array can still be empty when every match lies in
	 * another project, and createMarker then puts the marker on the project itself.
	 */
	public static IProblemTransform DEFAULT_PROBLEM_TRANSFORM = new IProblemTransform() {
		
		public Problem transform(Problem problem)
		{
			IPath sourceFilePath = problem.getSourceFilePath();
			if(sourceFilePath == null)
				return problem;
			
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			URI uri = URIUtil.toURI(sourceFilePath);
			// A relative IPath gives a relative URI, and findFilesForLocationURI only resolves
			// absolute locations, so the problem is returned as is.
			if(!uri.isAbsolute())
				return problem;
			
			IFile [] files = root.findFilesForLocationURI(uri);
			if(files.length == 0)
				return problem;
			
			IProject project = problem.getProject();
			List<IFile> filteredFiles = new ArrayList<IFile>(files.length);
			for(int i = 0; i < files.length; i++)
			{
				IFile file = files[i];
				// A location can map to several IFiles, for example through linked resources in
				// other projects; only files of this problem's project that exist are kept.
				if(file.getProject().equals(project) && file.exists())
					filteredFiles.add(file);
			}
			
			files = filteredFiles.toArray(new IFile[0]);
			
			// The rebuilt problem carries no url, and callers cannot rely on it keeping start, end
			// or problem ID; logProblem copies those back.
			return new Problem(problem.getSeverity(), problem.getType(), project, 
				problem.getApplication(), 
				files, 
				problem.getSourceFilePath(), 
				problem.getLine(),
				problem.getColumn(), 
				problem.getMessage(),
				problem.getSource(), problem.getCompilerError(),
				null);
		}
		
		public String getUniqueIdentifier()
		{
			return "com.adobe.flexbuilder.project.compiler.internal.defaultResourceMapping";
		}
		
	};
	
	public ProblemManager(IProject project, IFile application, IProblemTransform problemTransform) {
		this.project = project;
		this.application = application;
		// A null transform falls back to DEFAULT_PROBLEM_TRANSFORM, so logProblem never needs a
		// null check.
		this.problemTransform = (problemTransform == null) ? DEFAULT_PROBLEM_TRANSFORM : problemTransform;
		
		errorCount = 0;
		warningCount = 0;

        // Locks on the class rather than the instance because the counter is static and
        // constructors on different threads must not share an id.
        synchronized (ProblemManager.class)
        {
			id = s_problemManagerIdCounter++;
		}
	}

	public void logWarning(String message) {
		// Without a path the default transform leaves the resources empty, so the warning is
		// marked on the project.
		logWarning(null, NO_ERROR_CODE, NO_ERROR_CODE, message, null, NO_ERROR_CODE);
	}
	
	public void logError(String path, String error) {
		// An absolute path that lies in this project is resolved by the transform to its file,
		// which then receives the marker.
		logError(path, NO_ERROR_CODE, NO_ERROR_CODE, error, null, NO_ERROR_CODE);
	}

	private void logWarning(String sourceFilePath,
			int line, int column, String message,
			String sourceCode,
			int compilerError) {
		// Starts with an empty resource array; resources are filled in only by the transform from
		// the source path.
		logProblem(new Problem(ProblemSeverity.WARNING,
				ProblemType.COMPILER_PROBLEM,
				project,
				application,
				Problem.EMPTY_RESOURCE_ARRAY,
				(sourceFilePath == null) ? null : new Path(sourceFilePath),
				line, column, message, sourceCode, compilerError, null));
	}

	private void logError(String sourceFilePath, 
			int line, int column, String message,
			String sourceCode,
			int compilerError) {
		logProblem(new Problem(ProblemSeverity.ERROR,
				ProblemType.COMPILER_PROBLEM,
				project,
				application,
				Problem.EMPTY_RESOURCE_ARRAY,
				(sourceFilePath == null) ? null : new Path(sourceFilePath),
				line, column, message, sourceCode, compilerError, null));
	}

	/**
	 * Returns true if the given type is one of the FlashCatalyst problem types.
	 */
	private boolean isCatalystProblem(ProblemType problemType)
	{
		// Compares by toString rather than by reference, so any ProblemType whose string matches
		// one of the five FLASHCATALYST types counts.
		String type = problemType.toString();
		if (type.equals( ProblemType.FLASHCATALYST_PROBLEM.toString())
			|| type.equals(  ProblemType.FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM.toString())
			|| type.equals(  ProblemType.FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM.toString())
			|| type.equals(  ProblemType.FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM.toString())
			|| type.equals(  ProblemType.FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM.toString()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Transforms the problem, then decides by severity whether to create a marker. ERROR and
	 * WARNING are always marked. INFO is marked only for FLASHCATALYST types; any other INFO
	 * problem becomes a compilation notice that clears old compiler markers. Other severities
	 * create nothing.
	 */
	public void logProblem(Problem inputProblem) {
		try
		{
	        if(FlexProjectCore.DEBUG_COMPILER)
	        	printDebugMessage(inputProblem);
			
			// The transform may return a new Problem, so start, end and problem ID are copied from
			// the input to keep the character range and ID on the marker.
			Problem problem = problemTransform.transform(inputProblem);
			problem.setStart(inputProblem.getStart());
			problem.setEnd(inputProblem.getEnd());
			problem.setProblemID(inputProblem.getProblemID());
				
			boolean shouldCreateMarker = false;
			
			//Create a marker if we have something that is an error or a warning 
			
			ProblemSeverity errorType = problem.getSeverity();
			if( errorType == ProblemSeverity.ERROR || errorType == ProblemSeverity.WARNING ){
				shouldCreateMarker = true;
			}
			
			//Info problems only get a marker if they are FlashCatalyst problems.
			else if( errorType == ProblemSeverity.INFO)
			{
				if( isCatalystProblem(problem.getType()))
				{
					shouldCreateMarker = true;
				}
				else
				{
					// Take the message and see if we can reassign it to another source file.
					problem = resolveCompilationNoticeResource(problem);
					
					// If the problem now maps to resources, clear their old compiler problem markers.
					if (isCompilationNotice(problem)) 
					{
						// Deletion is only scheduled here; the notice itself never gets a marker.
						clearMarkers(problem.getResources(), Problem.FLEX_COMPILER_PROBLEM_MARKER);	
					}
				}
			}

			if(shouldCreateMarker)
			{
				createMarker(problem);
			}
		}
		catch(RuntimeException e)
		{
			// Logged and rethrown so that the caller still sees the failure.
			GlobalLog.log("ConfigurationProblem logging info", e);
			throw e;
		}
	}

    private boolean isCompilationNotice(Problem problem) {
        // True whenever the problem maps to at least one resource, whether through the message
        // path or through its own source path.
        if ( problem.getResources().length > 0 ) {
            return true;
        }

        return false;
    }

	/**
	 * If the message of the problem is an absolute path, runs the problem transform again
	 * with that path as the source file, so the problem can be mapped to the matching resource.
	 */
	private Problem resolveCompilationNoticeResource(Problem problem) {
		String pathStr = problem.getMessage();
		// isValidPath is a syntax check only; messages that are not paths fail it or are relative,
		// and the problem is returned unchanged.
		if(new Path("").isValidPath(pathStr))
		{
			IPath path = new Path(pathStr);
			if(path.isAbsolute())
			{
				// The message is reused as the source path, and the transform result replaces the
				// whole problem, including any resources found earlier.
				Problem tempProblem = new Problem(problem.getSeverity(), problem.getType(), problem.getProject(), problem.getApplication(),
					problem.getResources(), path, problem.getLine(), problem.getColumn(), problem.getMessage(),
					problem.getSource(), (String)null);
					
					problem = problemTransform.transform(tempProblem);		
			}
		}        
		return problem;
	}
	
	private void createMarker(Problem problem) {
		// Counters grow before any marker is attempted, so they also count problems whose marker
		// creation later fails.
		ProblemSeverity type = problem.getSeverity();
		if(type == ProblemSeverity.ERROR)
			errorCount++;
		else if(type == ProblemSeverity.WARNING)
			warningCount++;

		IResource[] resources = problem.getResources();
		// A set so that each resource gets one marker; for example resources {workspace root,
		// project} both collapse to a single marker on the project.
		Set<IResource> filteredResources = new HashSet<IResource>();
		if(resources != null && resources.length > 0)
		{
			for(int i = 0; i < resources.length; i++)
			{
				IResource resource = resources[i];
				// The workspace root is swapped for the project so that markers stay in this
				// project and are found by project-level clears.
				if(resource.equals(ResourcesPlugin.getWorkspace().getRoot()))
					filteredResources.add(problem.getProject());
				else
					filteredResources.add(resource);
			}
		}
		else
		{
			filteredResources.add(problem.getProject());
		}
		
		for (IResource markerResource : filteredResources)
		{
			createMarker(markerResource, problem);
		}
	}
	
	/**
	 * Builds one marker on one resource; attribute values come from the problem, then from every
	 * registered marker decorator, and are written in one setAttributes call.
	 */
	private void createMarker(IResource resource, Problem problem) {
		IMarker marker = null;
		try {
			marker = resource.createMarker(problem.getMarkerType());
		} catch (CoreException ce) {
            // A failure is logged only when the resource exists, so problems on deleted files are
            // dropped without a log entry.
            if (resource.exists())
                GlobalLog.log("Could not create marker for " + resource,
                        ce);
		}
		if (marker == null)
			return;
		
		Map<String, Object> asMarkerAttributes = null;
		try
		{
			asMarkerAttributes = marker.getAttributes();
		}
		catch(CoreException ce)
		{
			return;
		}
		
		// Eclipse returns null attributes for a marker that has none yet, which is the usual state
		// just after createMarker.
		if(asMarkerAttributes == null)
			asMarkerAttributes = new HashMap<String, Object>();
		
		asMarkerAttributes.put(IMarker.TRANSIENT, problem.isTransient());
		asMarkerAttributes.put(IMarker.SEVERITY, new Integer(problem.getSeverity().getMarkerSeverity()));
		asMarkerAttributes.put(IMarker.MESSAGE, formatMessage(problem));
		asMarkerAttributes.put(IMarker.USER_EDITABLE, Boolean.FALSE);
		asMarkerAttributes.put(IMarker.LINE_NUMBER, new Integer(problem.getLine()));
		asMarkerAttributes.put("columnOffset", new Integer(problem.getColumn()));
		
		//Without a numeric compiler error, store the problem ID name instead
		if(problem.getCompilerError() == -1 && problem.getProblemID() != null)
			asMarkerAttributes.put("flexCompilerError", problem.getProblemID().name());
		else
			asMarkerAttributes.put("flexCompilerError", new Integer(problem.getCompilerError()));
		
		// deleteAllMyMarkers matches this value to delete only this instance's markers.
		asMarkerAttributes.put("com.adobe.flexbuilder.project.markergroup", id);
		asMarkerAttributes.put("com.adobe.flexbuilder.project.marker.type", problem.getType().toString());
		
		if (problem.getApplication() != null)
			asMarkerAttributes.put("com.adobe.flexbuilder.project.marker.application", problem.getApplication().getFullPath().toPortableString());
		if (problem.getUrl() != null)
			asMarkerAttributes.put("com.adobe.flexbuilder.project.marker.url", problem.getUrl());
		asMarkerAttributes.put(IMarker.CHAR_START, new Integer(problem.getStart()));
		asMarkerAttributes.put(IMarker.CHAR_END, new Integer(problem.getEnd()));
		
		// Decorators run last so that they can add to or overwrite any attribute above before it
		// is written.
		for (IMarkerDecorator markerDecorator : FlexProjectCore.getDefault().getMarkerDecorators())
			markerDecorator.decorateMarkerAttributes(resource, problem, asMarkerAttributes);
		
		try
		{
			marker.setAttributes(asMarkerAttributes);
		}
		catch(CoreException e)
		{
			GlobalLog.log("Could not set marker attributes", e);
			return;
		}
	}

	public void clearMarkers() {
		// Counters are zeroed at once although the deletions run later in jobs, so counts are
		// already 0 while old markers may still be shown.
		clearMarkers(ProblemType.ALL_TYPES);
		clearCatalystMarkers(project);

		errorCount = 0;
		warningCount = 0;
	}

	public void clearMarkers(ProblemType type)
	{
		// Searches the whole project tree; with force off, FLASHCATALYST markers and markers owned
		// by another existing buildable item are kept.
		clearMarkers(project, Problem.FLEX_COMPILER_PROBLEM_MARKER, IResource.DEPTH_INFINITE, type, null);
	}
	
	public void clearCatalystMarkers(IResource resource)
	{
		if (!resource.exists())
			return;
		
		IMarker[] markers = (IMarker[])null;
		try {
			// Markers are looked up on the whole project, whatever resource was passed; that
			// resource is used only for the existence check and the log text.
			markers = project.findMarkers(FlashCatalystProblem.FLASHCATALYST_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		} catch (CoreException ce) {
			GlobalLog.log("Could not find markers for " + resource, ce);
		}
		if (markers == null || markers.length == 0)
		{
			return;
		}
		
		// No severity filter, all Catalyst markers of these types are deleted.
		deleteMarkers(markers, ProblemType.FLASHCATALYST_PROBLEM, null, true);
		deleteMarkers(markers, ProblemType.FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM, null, true);
		deleteMarkers(markers, ProblemType.FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM, null, true);
		deleteMarkers(markers, ProblemType.FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM, null, true);
		deleteMarkers(markers, ProblemType.FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM, null, true);
		
	}
	
	public void clearMarkers(ProblemSeverity severity)
	{
		clearMarkers(project, Problem.FLEX_COMPILER_PROBLEM_MARKER, IResource.DEPTH_INFINITE, ProblemType.ALL_TYPES, severity);
		
		//Clear all FlashCatalyst problems regardless of severity
		clearCatalystMarkers(project);
		
		// Only the error counter is reset, and only for ERROR; warningCount stays as it is.
		if (severity == ProblemSeverity.ERROR)
			errorCount = 0;
	}

	public void clearOtherMarkers()
	{
		// Removes only ERROR-severity compiler problem markers of all types and leaves both
		// counters unchanged.
		clearMarkers(project, Problem.FLEX_COMPILER_PROBLEM_MARKER, IResource.DEPTH_INFINITE, ProblemType.ALL_TYPES, ProblemSeverity.ERROR);
	}
	
	public void clearMarkers(IResource[] resources, String markerType) {
		if (resources == null)
			return;
		
		// Null entries are skipped, and each resource schedules a separate deletion job.
		for (int i = 0; i < resources.length; i++) {
			IResource resource = resources[i];
			if (resource != null)
				clearMarkers(resource, markerType, IResource.DEPTH_INFINITE, ProblemType.ALL_TYPES, null);
		}
	}
	
	private void clearMarkers(IResource resource, String markerType, int depth, ProblemType type, ProblemSeverity severity) {
		// A resource that no longer exists has no markers to find, so the call returns without
		// scheduling anything.
		if (!resource.exists())
			return;
		
		IMarker[] markers = (IMarker[])null;
		try {
			markers = resource.findMarkers(markerType, true, depth);
		} catch (CoreException ce) {
			GlobalLog.log("Could not find markers for " + resource, ce);
		}
		if (markers == null || markers.length == 0)
		{
			return;
		}
		
		// Force is false, so FLASHCATALYST markers and other applications' markers survive.
		deleteMarkers(markers, type, severity, false);
	}

	/**
	 * Filters and deletes the given markers in a system WorkspaceJob. A marker is skipped when it
	 * is gone, when it is a FLASHCATALYST marker without force, when it does not match a type
	 * other than ALL_TYPES, or when another buildable item owns it without force. The rest are
	 * deleted when severity is null or matches the marker's severity.
	 */
	private void deleteMarkers(final IMarker[] markers, final ProblemType type, final ProblemSeverity severity, final boolean forceDeleteType) {
		WorkspaceJob j = new WorkspaceJob(Messages.getString("ErrorMarkerLogger.removingCompilerProblemMarkers")) //$NON-NLS-1$
		{
			private boolean isNotTypeOfCatalyst(IMarker m)
			{
				return (
					!ProblemType.FLASHCATALYST_PROBLEM.isTypeOf(m) &&
					!ProblemType.FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM.isTypeOf(m) &&
					!ProblemType.FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM.isTypeOf(m) &&
					!ProblemType.FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM.isTypeOf(m) &&
					!ProblemType.FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM.isTypeOf(m)
				);
			}
			   
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				// The class lock serializes these deletion loops across all ProblemManager
				// instances.
				synchronized (ProblemManager.class) {
					for (int i = 0; i < markers.length; i++) {
						IMarker marker = markers[i];
						// The marker may have been deleted between lookup and the job's run, so
						// existence is checked again.
						if (!marker.exists() || (!isNotTypeOfCatalyst(marker) && !forceDeleteType))	// Catalyst markers are only deleted when forced
							continue;
						
						// Make sure we are in the correct "type"
						if(type != ProblemType.ALL_TYPES && !type.isTypeOf(marker))
							continue;
	
						String appPathStr = (String)marker.getAttribute("com.adobe.flexbuilder.project.marker.application");
						IPath appPath = appPathStr == null ? null : new Path(appPathStr);
						IFile appFile = appPath == null ? null : project.getWorkspace().getRoot().getFile(appPath);

						//Keep markers that belong to another existing buildable item of the project, unless forced.
						if (appFile != null && appFile.exists() && !appFile.equals(application) && isBuildableItem(asProject, appFile) && !forceDeleteType)
							continue;
						
						// Relies on every marker here having an integer severity, which
						// createMarker always sets.
						int severityInt = ((Integer)marker.getAttribute(IMarker.SEVERITY)).intValue();
						if (severity == null || severity.getMarkerSeverity() == severityInt)
							marker.delete();
					}
				}
				return Status.OK_STATUS;
			}
		};
		
        // The job is limited to marker rules of the affected resources, so it does not lock the
        // whole workspace.
        ISchedulingRule rule = getMarkerRules(markers);
        if ( rule != null)
            j.setRule(rule);
		// System jobs are not shown in the progress UI.
		j.setSystem(true);	// Run as a system job
		j.schedule();
	}
	
	/**
	 * Checks whether the given file is a buildable item of the project: an application,
	 * a module, a worker or a build CSS file.
	 * @param asProject A reference to the AS project.
	 * @param appFile The file to check
	 * @return true if the file is one of the project's buildable items. 
	 */
	protected boolean isBuildableItem(IActionScriptProject asProject, IFile appFile) {
		//If we don't have an application, we can't determine that this is a buildable item.
		if (appFile == null)
			return false;
		
		//If appFile is an application, then it is buildable
		if (asProject.isApplication(appFile))
			return true;
		
		//Otherwise check the other buildable types: modules, workers, and CSS files.
		
		for (IFile moduleFile : asProject.getModuleFiles())
		{
			if (moduleFile.equals(appFile))
			{
				return true;
			}
		}
		
		for (IFile workerFile : asProject.getWorkerFiles())
		{
			if (workerFile.equals(appFile))
			{
				return true;
			}
		}
		
		// The keys of the build CSS map are treated as project-relative paths and resolved against
		// the project.
		for (Iterator cssIt = asProject.getProjectSettings().getBuildCSSFiles().keySet().iterator(); cssIt.hasNext(); )
		{
			IPath cssPath = (IPath)cssIt.next();
			IFile cssFile = asProject.getProject().getFile(cssPath);
			if (appFile.equals(cssFile))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Finds the project's compiler problem markers now and deletes, later in a job, only those
	 * whose markergroup equals this instance's id.
	 */
	private void deleteAllMyMarkers() {
		IMarker[] temp = (IMarker[])null;
		try {
			temp = project.findMarkers(Problem.FLEX_COMPILER_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		} catch (CoreException ce) {
			GlobalLog.log("Could not find markers for " + project, ce);
		}
		if (temp == null || temp.length == 0)
		{
			return;
		}
		
		final IMarker[] markers = temp;
		
		WorkspaceJob j = new WorkspaceJob(Messages.getString("ErrorMarkerLogger.removingCompilerProblemMarkers")) //$NON-NLS-1$
		{
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				synchronized (ProblemManager.class) {
					for (int i = 0; i < markers.length; i++) {
						IMarker marker = markers[i];
						if (!marker.exists())
							continue;
						
						// Only delete markers created by this manager
						if ( ((Integer)marker.getAttribute("com.adobe.flexbuilder.project.markergroup")).intValue() == id )
								marker.delete();
					}
				}
				return Status.OK_STATUS;
			}
		};
        ISchedulingRule rule = getMarkerRules(markers);
        if ( rule != null)
            j.setRule(rule);
		j.setSystem(true);	// Run as a system job
		j.schedule();
	}
	
    /**
     * Combines one marker rule per marker's resource into a MultiRule. A single marker returns its
     * rule directly, null rules are skipped, and if no rule remains it returns null so the job
     * runs without a rule.
     */
    private ISchedulingRule getMarkerRules(IMarker[] markers) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IResourceRuleFactory ruleFactory = workspace.getRuleFactory();
        if ( markers.length == 1)
            return ruleFactory.markerRule(markers[0].getResource());

        List resourceList = new ArrayList(markers.length);
        for (int i = 0; i < markers.length; i++)
            resourceList.add(markers[i].getResource());
        if (resourceList.size() == 1)
            return ruleFactory.markerRule((IResource)resourceList.iterator().next());
        
        ISchedulingRule[] rules = new ISchedulingRule[resourceList.size()];
        int index = 0;
        for (Iterator iter = resourceList.iterator(); iter.hasNext();) {
            IResource res = (IResource) iter.next();
            ISchedulingRule schedRule = ruleFactory.markerRule(res);
            if (schedRule != null)
                rules[index++] = schedRule;
        }
        if (index == 0)
            return null;
        if (index == 1)
            return rules[0];
        return new MultiRule(rules);
    }

	public static void printDebugMessage(Problem problem)
	{
		ProblemSeverity type = problem.getSeverity();
		// Errors go to standard error and all other severities to standard output.
		PrintStream out = (type == ProblemSeverity.ERROR)
			? System.err : System.out;
		
		out.println("Compiler problem:");
		out.println("\tType: " + type.getDebugString());
		
		IProject proj = problem.getProject();
        out.println("\tProject: " + proj.getName());
		IResource[] resources = problem.getResources();
		if (resources.length > 0) {
			for (int i = 0; i < resources.length; i++) {
				IResource resource = resources[i];
				out.println("\tResource: " + resource.getProjectRelativePath().toOSString());
			}
		}
		IPath path = problem.getSourceFilePath();
		if (path != null)
			out.println("\tPath: " + path);
		int line = problem.getLine();
		// Values of -1, such as NO_ERROR_CODE, are not printed.
		if (line > -1)
			out.println("\tLine: " + line);
		int col = problem.getColumn();
		if (col > -1)
			out.println("\tColumn: " + col);
		String message = problem.getMessage();
		if (message != null)
			out.println("\tMessage: " + message);
		String source = problem.getSource();
		if (source != null)
			out.println("\tSource: " + source);
	}
	
	public boolean hasProblems() {
		// Only errors count; a build with warnings alone reports no problems.
		if (errorCount > 0)
			return true;
		return false;
	}

	public int getErrorCount() {
		return errorCount;
	}
	
	public int getWarningCount() {
		return warningCount;
	}

	public IProject getProject() {
		return project;
	}

	public IFile getApplication() {
		return application;
	}
	
	public void reset()
	{
		errorCount = 0;
		warningCount = 0;
		
		// Counters are zeroed at once, while this instance's markers are removed later by a job.
		deleteAllMyMarkers();
	}

	public void logInternalProblem(String message, ProblemSeverity severity) {	
		// These log methods pass no source path, so the default transform leaves the problem on
		// the project, and any url is stored as a marker attribute.
		logProblem(new Problem(severity, ProblemType.INTERNAL_ERROR, project, application, message, null));
	}

	public void logTransientProjectConfigurationProblem(String message, ProblemSeverity severity) {	
		logProblem(new Problem(severity, ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM, project, application, message, null));
	}

	public void logTransientProjectConfigurationProblem(String message, ProblemSeverity severity, String url) {	
		logProblem(new Problem(severity, ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM, project, application, message, url));
	}

	public void logPersistentProjectConfigurationProblem(String message, ProblemSeverity severity)
	{
		logProblem(new Problem(severity, ProblemType.PERSISTENT_PROJECT_CONFIGURATION_PROBLEM, project, application, message, null));		
	}

	public void logPersistentProjectConfigurationProblem(String message, ProblemSeverity severity, String url)
	{
		logProblem(new Problem(severity, ProblemType.PERSISTENT_PROJECT_CONFIGURATION_PROBLEM, project, application, message, url));		
	}
	
	private String formatMessage(Problem problem) {
		String errorMessage = problem.getMessage();
		int errorCode = problem.getCompilerError();
		if(errorCode >= 0)
		{
			final Object[] msgArgs = new Object[]{ new Integer(errorCode), errorMessage};
			// The # pattern prints the code without grouping, so code 1120 and message "Access of
			// undefined property x." give "1120: Access of undefined property x." rather than
			// "1,120: …".
			MessageFormat form = new MessageFormat("{0,number,#}: {1}");
			errorMessage = form.format(msgArgs); 
		}
		
		return errorMessage;
	}

}
