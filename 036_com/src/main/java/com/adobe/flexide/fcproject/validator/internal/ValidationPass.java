/*
 * Records compatibility problems for one validation run, along with the project, its compilation
 * result and per-run caches. The caches cover design models, stateful models and two skinning
 * caches, and each is filled lazily on first request. Named variables are stored under a pair of
 * scope object and name, so separate scopes can hold separate values. Matchers in ParserUtils push
 * and pop scoped checkers on a stack kept here, and popping hands each checker the pass so it can
 * log into it. Every push is expected to be popped before disposeAfterNormalCompletion runs.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.fcproject.FCSkinningInfo;
import com.adobe.flexide.fcproject.validator.FCCompatibilityProblem;
import com.adobe.flexide.fcproject.validator.FCCompatibilityValidator;
import com.adobe.flexide.fcproject.validator.InternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A validation pass is just a fancy problem log that remembers a few contextual variables.
 */
public class ValidationPass
{
	/**
	 * This is the raw log. getProblems returns a per-file filtered view of it, so a count taken
	 * through getProblems can go down when a more severe problem is logged.
	 */
	private final List<FCCompatibilityProblem> problems = new ArrayList<FCCompatibilityProblem>();
	
	private final IProject project;
	private final FCCompatibilityValidator.CompilationResult compilationResult;

	/**
	 * Keyed by Variable, which pairs a scope object with a VariableName, so one name can carry a
	 * different value for each scope.
	 */
	private final Map<Variable, Object> variables = new HashMap<Variable, Object>();
	/**
	 * Each base model gets one stateful model, created on first request and reused for the rest of
	 * the pass.
	 */
	private final Map<IBaseMXMLModel, IStatefulMXMLModel> stModels = new HashMap<IBaseMXMLModel, IStatefulMXMLModel>();
	private FCSkinningInfo.FCSkinningCache simpleSkinningCache = null;
	private FCSkinningInfo.FCSkinningCache verboseSkinningCache = null;
	
	/** Optional; null unless set by {@link #setDeveloperListFinder(DeveloperListSpreader)}. */
	private DeveloperListSpreader developerListFinder = null;
	
	/**
	 * The most recently pushed checker sits at the front. Push and pop both work on the head, and
	 * peekScopedChecker searches from innermost to outermost.
	 */
	private LinkedList<ParserUtils.IScopedChecker> scopedCheckers = new LinkedList<ParserUtils.IScopedChecker>();
	/**
	 * Lookups test containsKey rather than get, so a null model is cached too and is not fetched
	 * again.
	 */
	private Map<IFile, IDesignModel> modelCache = new HashMap<IFile, IDesignModel>();
	
	public ValidationPass(IProject project, FCCompatibilityValidator.CompilationResult compilationResult) {
		this.project = project;
		this.compilationResult = compilationResult;
	}
	
	public static class Variable extends Pair<Object, VariableName> {
		public Variable(Object scope, VariableName name) {
			super(scope, name);
		}
		
		public Object getScope() {
			return getLeft();
		}
		
		public VariableName getVariableName() {
			return getRight();
		}
	}
	
	public IProject getProject() {
		return this.project;
	}
	
	public FCCompatibilityValidator.CompilationResult getCompilationResult() {
		return compilationResult;
	}
	
	/**
	 * The project is registered with the code model on every call, before the lookup. If the
	 * lookup still yields nothing, an InternalException is thrown rather than returning null.
	 */
	public com.adobe.flexbuilder.codemodel.project.IProject getCMProject() throws InternalException {
		CMFactory.getRegistrar().registerProject(project, null);
		com.adobe.flexbuilder.codemodel.project.IProject result = CMFactory.getManager().getProjectFor(project);
		
		if (result == null) {
			throw new InternalException("Unable to get codemodel project for project " + project); //$NON-NLS-1$
		}
		return result;
	}
	
	public List<FCCompatibilityProblem> getProblems() {
		//For each file, only the problems with the highest squeakiness logged for that file are kept.
		final Map<IResource, Integer> maxSqueakinessPerFile = new HashMap<IResource, Integer>(); 
		// First pass: find the highest squeakiness logged for each file. Problems with no file are
		// skipped here and are always kept below.
		for (FCCompatibilityProblem problem : problems) {
			IResource file = problem.getLocation().file;
			if (file != null) {
				Integer oldMax = maxSqueakinessPerFile.get(file);
				if (oldMax == null) {
					// The MIN_VALUE seed means the first problem seen for a file sets that file's
					// maximum.
					oldMax = Integer.MIN_VALUE;
				}
				maxSqueakinessPerFile.put(file, Math.max(problem.getSqueakiness(), oldMax));
			}
		}
		
		final List<FCCompatibilityProblem> result = CollectionsUtil.filter(problems, new CollectionsUtil.IFilterFunction<FCCompatibilityProblem>() {
			@Override
			public boolean include(FCCompatibilityProblem input) {
				IResource file = input.getLocation().file;
				if (file == null) {
					return true;
				}
				else {
					// get cannot return null here, because the first loop recorded every file that
					// has a problem. Ties are kept: squeakiness values 2, 5 and 5 on one file keep
					// both 5s and drop the 2.
					if (input.getSqueakiness() < maxSqueakinessPerFile.get(file)) {
						return false;
					}
					else {
						return true;
					}
				}
			}});
		return result;
	}
	
	/**
	 * Log a problem without interrupting the validation pass.
	 */
	public void log(FCCompatibilityProblem problem) {
		problems.add(problem);
	}
	
	/** Log a problem, possibly interrupting the validation pass. */
	public void log(String message, FCCompatibilityProblem.Code problemCode, FCCompatibilityProblem.Location location, boolean fatal)
		throws FatalValidationException
	{
		// The problem is logged before the exception is thrown, so a fatal problem still appears
		// in the results.
		log(new FCCompatibilityProblem(message, problemCode, location));
		
		if (fatal) {
			throw new FatalValidationException();
		}
	}
	
	/** Log problem, don't interrupt validation pass. */
	public void log(String message, FCCompatibilityProblem.Code problemCode, FCCompatibilityProblem.Location location)
	{
		log(new FCCompatibilityProblem(message, problemCode, location));
	}
	
	
	public static enum VariableName
	{
		SRC_FOLDER_PATH,
		MAIN_APP_PATH_RELATIVE_TO_SRC,
		EXISTING_TRANSITIONS,
	}
	
	public void setVariable(Variable variable, Object value) {
		variables.put(variable, value);
	}
	
	public Object getVariable(Variable variable) {
		return variables.get(variable);
	}
	
	public IDesignModel getDesignModel(IFile file) {
		//No model for files that were not compiled.
		if (getCompilationResult().getUncompiledFiles().contains(file)) {
			return null;
		}
		if (!modelCache.containsKey(file)) {
			modelCache.put(file, DesignModelManager.getSharedModel(file));
		}
		IDesignModel result = modelCache.get(file);
		if (result != null) {
			// The cached model is still synced to its source on every call.
			result.getTextProvider().syncToSource();
		}
		return result;
	}
	
	public IStatefulMXMLModel getStatefulModel(IBaseMXMLModel baseModel) {
		if (!stModels.containsKey(baseModel)) {
			stModels.put(baseModel, StatefulMXMLModelFactory.getStatefulModel(baseModel));
		}
		return stModels.get(baseModel);
	}
	
	public FCSkinningInfo.FCSkinningCache getSimpleSkinningCache() {
		// Built the same way as the verbose cache but kept as a separate instance, so the two
		// never share state.
		if (simpleSkinningCache == null) {
			simpleSkinningCache = new FCSkinningInfo.FCSkinningCache(project);
		}
		return simpleSkinningCache;
	}
	
	public FCSkinningInfo.FCSkinningCache getVerboseSkinningCache() {
		if (verboseSkinningCache == null) {
			verboseSkinningCache = new FCSkinningInfo.FCSkinningCache(project);
		}
		return verboseSkinningCache;
	}
	
	public DeveloperListSpreader getDeveloperListSpreader() {
		return developerListFinder;
	}
	
	public void setDeveloperListFinder(DeveloperListSpreader value) {
		this.developerListFinder = value;
	}
	
	public void pushScopedChecker(ParserUtils.IScopedChecker value) {
		scopedCheckers.addFirst(value);
	}
	
	public ParserUtils.IScopedChecker popScopedChecker() {
		// LinkedList.removeFirst throws NoSuchElementException if the stack is empty, so a pop
		// with no matching push fails here.
		return scopedCheckers.removeFirst();
	}
	
	public <T extends ParserUtils.IScopedChecker> T peekScopedChecker(Class<T> type) {
		for (ParserUtils.IScopedChecker checker : scopedCheckers) {
			if (type.isInstance(checker)) {
				// Returns the innermost checker of the requested type, or null if there is none.
				return type.cast(checker);
			}
		}
		return null;
	}
	
	/**
	 * Executed once if everything goes well; hook for cleaning up temporary state.
	 */
	public void disposeAfterNormalCompletion() {
		//Every pushed scoped checker should have been popped by now.
		assert scopedCheckers.isEmpty();
	}
}
