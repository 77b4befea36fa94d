/*
 * Updates the worker manager file when an embedded ActionScript worker source file is moved, and
 * renames references to that worker across its project. initialize matches the moved file against
 * the project's configured workers and accepts only embedded ones. checkConditions builds a
 * replacement worker from the destination path. It then uses the project search index to find the
 * old getter and embed variable, and groups ReplaceEdits into one document change per file inside
 * a CompositeChange. createChange only returns that stored change, so it depends on
 * checkConditions having run first; every problem is reported as a warning, which does not block
 * the move.
 */
package com.adobe.flexbuilder.project.worker.refactoring;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.search.TextualOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.ActionScriptWorker;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.refactoring.core.ASDocumentChange;
import com.adobe.flexide.refactoring.core.IFlexDocumentChange;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.text.edits.ReplaceEdit;

@SuppressWarnings("restriction")
public class WorkerMoveParticipant extends MoveParticipant {

	/**
	 * The file being moved; set by initialize and read by checkConditions and the message helper.
	 */
	private IFile fFile;
	private IActionScriptProject asProject;
	/**
	 * The configured worker whose source path equals fFile; non-null and embedded whenever
	 * initialize returned true.
	 */
	private IActionScriptWorker oldWorker;
	
	/**
	 * Result of the last checkConditions run, handed out by createChange; stays null when the move
	 * could not be mapped or an exception occurred.
	 */
	private CompositeChange compositeChange;
	
	@Override
	protected boolean initialize(Object element) {
		// Returning false for anything but an embedded worker file keeps this participant out of
		// the move entirely.
		if (element instanceof IFile){
			fFile = (IFile)element;
			asProject = FlexProjectManager.getActionScriptOrFlexProject(fFile);			
			// return true if this is a worker and it is embedded
			oldWorker = getWorker(asProject, fFile);
			if (oldWorker != null && oldWorker.isEmbed()){
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return "workerMoveParticipant";
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws OperationCanceledException {
		RefactoringStatus status = new RefactoringStatus();
		
		// Guards against checkConditions being reached without a successful initialize.
		if (fFile != null && oldWorker != null){
			
			// reset
			compositeChange = null;
			
			Object destination = this.getArguments().getDestination();
			
			// find new worker
			IActionScriptWorker newWorker = null;
			IPath newWorkerPath = null;
			// Only a path destination can be turned into a new worker location; any other
			// destination type ends with a warning and no change.
			if (destination instanceof IPath){
				newWorkerPath = (IPath) destination;
			} else {
				status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorRefactoringWorkers"));
				return status;
			}			
			
			// getFileForLocation resolves an absolute file-system location and returns null when
			// it maps to no workspace file, so the fallback below treats the path as a workspace
			// full path instead.
			IFile newWorkerFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(newWorkerPath);
			
			if(newWorkerFile == null) {
				//The newWorkerPath may not exist
				try {
					// getFile throws IllegalArgumentException for paths it cannot accept;
					// newWorkerFile then stays null and the check further down turns that into a
					// warning.
					newWorkerFile = ResourcesPlugin.getWorkspace().getRoot().getFile(newWorkerPath);
				} catch (IllegalArgumentException ex) {
					//even getFile fails
				}
			}
			
			if(newWorkerFile != null) {
				IProject newWorkerProject = newWorkerFile.getProject();
				IProject oldWorkerProject = fFile.getProject();
				// Moving a worker into another project is not supported, because the worker
				// manager and search index are per project.
				if(newWorkerProject == null || oldWorkerProject == null || !newWorkerProject.equals(oldWorkerProject)) {
					status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorMovingToDifferentProject"));
					return status;
				}
				IPath packagePath = newWorkerFile.getProjectRelativePath();
				// The new worker keeps the old embed flag, so only its location, and therefore its
				// name and package, differ.
				newWorker = new ActionScriptWorker(packagePath, oldWorker.isEmbed());
			}

			// initialize
			HashMap<IPath, IFlexDocumentChange> changes = new HashMap<IPath, IFlexDocumentChange>();
			// Opened here and closed in the finally block below, whatever path checkConditions
			// takes after this point.
			IASModel workersClassModel = WorkerCreationUtil.getWorkerManagerModel(asProject);
			
			// newWorker is null when the destination could not be resolved to a workspace file.
			if (fFile == null || newWorker == null || workersClassModel == null){ 
				status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorRefactoringWorkers"));
				return status;
			}

			// Create the composite change
			try{
				// Every code-model and index query below runs under the shared code-model lock.
				synchronized (CMFactory.getLockObject()) {
					// find the public class of the worker manager file
					IASNode baseNode = workersClassModel.getBaseFileNode();
					
					IClassDefinition clazz = null;
					// clazz stays null when the manager file has no base node or no public class;
					// the lookups below then receive null.
					if(baseNode != null) {
						IASNode classNode = WorkerCreationUtil.getPublicClassNode(baseNode);
						if(classNode instanceof IClassNode) {
							clazz = ((IClassNode)classNode).getDefinition();
						}
					}
					
					com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(asProject.getProject());
					
					// Old identifiers come from the existing worker and new ones from the new
					// package and name, so each found occurrence is replaced with its counterpart.
					String oldWorkerGetterFunctionId = WorkerCreationUtil.getWorkerGetterId(oldWorker);
					String oldWorkerEmbedVarId = WorkerCreationUtil.getWorkerEmbedVariableId(oldWorker);
					String newWorkerName = newWorker.getName();
					String newWorkerPackageName = newWorker.getPackageName();
					String newWorkerGetterFunctionId = WorkerCreationUtil.getWorkerGetterId(newWorkerPackageName, newWorkerName);
					String newWorkerEmbedVarId = WorkerCreationUtil.getWorkerEmbedVariableId(newWorkerPackageName, newWorkerName);
					
					// need to update getter function name in other places in project
					IVariableDefinition functionDef = WorkerCreationUtil.getGetterForWorker(oldWorkerGetterFunctionId, clazz, project);
					// Without a code-model project or a new getter id, nothing can be searched,
					// and the final else only warns.
					if (project != null && newWorkerGetterFunctionId != null){ 
						
						ISearchIndex index = (ISearchIndex)project.getIndex("searchIndex");
						
						if(functionDef != null) {
							// get the scope
							SearchScope functionSearchScope = SearchScope.createProjectScope(fFile.getLocation());
							SearchFilter functionSearchFilter = new SearchFilter(
									true,//isReference
									true,//isDefinition
									false);//isDeclaration
							
							IOccurrence[] getterFunctionOccurrences = index.getOccurrences(functionDef,
									functionSearchScope, functionSearchFilter);
							
							if ((getterFunctionOccurrences != null) && (getterFunctionOccurrences.length > 0)) {
								for(IOccurrence functionOccurrence : getterFunctionOccurrences){
									if (functionOccurrence != null && functionOccurrence instanceof IDefinitionOccurrence){
										IResource occurrenceResource = null;
										Object adapter = functionOccurrence.getAdapter(IResource.class);
										if (adapter instanceof IResource) {
											occurrenceResource = (IResource) adapter;
											// Changes are keyed by absolute file location: the
											// first occurrence in a file creates its change and
											// later occurrences in that file add further edits to
											// it.
											if (!changes.containsKey(occurrenceResource.getLocation())) {
												IFlexDocumentChange change = createChange(functionOccurrence, (IFile) occurrenceResource);
												changes.put(occurrenceResource.getLocation(), change);
											}
											changes.get(occurrenceResource.getLocation()).addEdit(createReplaceEdit(functionOccurrence, newWorkerGetterFunctionId), functionOccurrence);
										}
									}
								}
							}
						} else {
							// no getter found for the old worker
							status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorPartialRefactoringWorkers"));
						}
						
						// need to update embedded variable name in the worker manager file
						IVariableDefinition variableDef = WorkerCreationUtil.getEmbedVariableForWorker(oldWorkerEmbedVarId, clazz, project);
						// A missing embed variable gives a partial-refactoring warning, but getter
						// edits already collected are still kept.
						if(variableDef != null) {
							// get the scope
							SearchScope varSearchScope = SearchScope.createFileScope(workersClassModel.getLocation());
							SearchFilter varSearchFilter = new SearchFilter(
									true,//isReference
									true,//isDefinition
									false);//isDeclaration
							
							IOccurrence[] varOccurrences = index.getOccurrences(variableDef,
									varSearchScope, varSearchFilter);
							if ((varOccurrences != null) && (varOccurrences.length > 0)) {
								for(IOccurrence varOccurrence : varOccurrences){
									if (varOccurrence != null && varOccurrence instanceof IDefinitionOccurrence){
										IResource occurrenceResource = null;
										Object adapter = varOccurrence.getAdapter(IResource.class);
										if (adapter instanceof IResource) {
											occurrenceResource = (IResource) adapter;
											if (!changes.containsKey(occurrenceResource.getLocation())) {
												IFlexDocumentChange change = createChange(varOccurrence, (IFile) occurrenceResource);
												changes.put(occurrenceResource.getLocation(), change);
											}
											changes.get(occurrenceResource.getLocation()).addEdit(createReplaceEdit(varOccurrence, newWorkerEmbedVarId), varOccurrence);
										}
									}
								}
							}
							
							// get the meta tag for the variable and update it
							IMetaTag metaTag = variableDef.getMetaTagByName("Embed");
							// The whole Embed tag is regenerated for the new name and package and
							// replaces the old text span.
							if (metaTag != null) {
								int metaTagStart = metaTag.getAbsoluteStart();
								int metaTagEnd = metaTag.getAbsoluteEnd();
								// For example, a tag starting at offset 120 and ending at 180
								// gives a length of 60 characters to replace.
								int metaTagLength = metaTagEnd - metaTagStart;
								MetaTagElement embedMetaTagElement = WorkerCreationUtil.createEmbedMetaTagElement(newWorkerName, newWorkerPackageName, false);
								InsertLocation location = new InsertLocation(metaTagStart, metaTagLength);
								String metaTagContent = embedMetaTagElement.generate(workersClassModel, location);
								IPath workerClassPath = workersClassModel.getIFile().getLocation();
								// The tag edit is added only when a change for the manager file
								// already exists, that is when at least one variable occurrence
								// was found there.
								if (changes.containsKey(workerClassPath)){
									TextualOccurrence metatagTextualOccurrence  = new TextualOccurrence(workerClassPath.toOSString(), metaTagStart, metaTagEnd);
									changes.get(workerClassPath).addEdit(
											new ReplaceEdit(metaTagStart, metaTagLength,
													metaTagContent),
											metatagTextualOccurrence);
								}
							}
						} else {
							// no embed variable found for the old worker
							status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorPartialRefactoringWorkers"));
						}
						
						// One child change per touched file; the map's iteration order decides
						// their order in the composite.
						Change[] toArray = changes.values().toArray(new Change[0]);
						compositeChange = new CompositeChange(FlexProjectUI.getString("WorkerMoveParticipant.changesTitle"), toArray); //$NON-NLS-1$
						// Marked synthetic because the edits follow from the move rather than
						// being requested by the user directly.
						compositeChange.markAsSynthetic();
					} else {
						status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorRefactoringWorkers"));;
					}
				}
			} catch (Exception ex){
				// Any failure drops the partially built change, so no half-done set of edits is
				// applied.
				compositeChange = null;
				FlexProjectCore.log(null, ex);
				status.addWarning(substituteStringWithWorkerManagerPath("WorkerMoveParticipant.errorRefactoringWorkers"));;
			} finally { 
				if (workersClassModel != null){
					workersClassModel.close();
				}
			}
		}
		
		return status;
	}

	
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		// May return null when checkConditions built nothing; a participant returning null
		// contributes no change.
		return compositeChange;
	}

	/**
	 * Fills the message's placeholder with the configured worker manager file path, so warnings
	 * name the file needing manual edits.
	 */
	private String substituteStringWithWorkerManagerPath(String key) {
		return FlexProjectUI.formatString(key, new Object[] {asProject.getProjectSettings().getWorkerManagerFilePath()});
	}
	
	/**
	 * Builds an empty per-file change labelled with the qualified name of the definition or
	 * container holding the occurrence.
	 */
	private IFlexDocumentChange createChange(IOccurrence reference, IFile file) {
		String qName = ""; //$NON-NLS-1$
		if (reference instanceof IDefinitionRelativeLocation) {
			if (((IDefinitionRelativeLocation) reference).getContainingDefinition() != null) {
				qName = ((IDefinitionRelativeLocation) reference).getContainingDefinition().getQualifiedName();
				// A package with an empty qualified name is the default package, so it is shown as
				// "(default)" rather than with a blank label.
				if (qName.length() == 0 && ((IDefinitionRelativeLocation) reference).getContainingDefinition() instanceof IPackageDefinition) {
					qName = "(default)"; //$NON-NLS-1$
				}
			} else if (((IDefinitionRelativeLocation) reference).getContainer() != null) {
				qName = ((IDefinitionRelativeLocation) reference).getContainer().getQualifiedName();
			}
		}

		ASDocumentChange change = new ASDocumentChange(qName, file);
		change.setTextType(file.getFileExtension());
		change.setSaveMode(1);
		return change;
	}
	
	/**
	 * Replaces exactly the occurrence's span with the new identifier, using the start and length
	 * from the index.
	 */
	private ReplaceEdit createReplaceEdit(IOccurrence occurrence, String name) {
		return new ReplaceEdit(occurrence.getStart(), occurrence.getLength(), name);
	}
	
	/**
	 * Linear scan over the configured workers, resolving each source path against the project; the
	 * first match wins and null means no match or null input.
	 */
	private IActionScriptWorker getWorker(IActionScriptProject project, IFile targetWorkerFile){
		IActionScriptWorker targetWorker = null;
		
		if (project != null && targetWorkerFile != null) {
			IActionScriptWorker[] workers = project.getProjectSettings().getWorkers();
			for (int i = 0; i < workers.length; i++) {
				IFile workerFile = project.getProject().getFile(workers[i].getSourcePath()); 
				if (workerFile.equals(targetWorkerFile)) {
					targetWorker = workers[i];
					break;
				}
			}
		}
		
		return targetWorker;
	}


}
