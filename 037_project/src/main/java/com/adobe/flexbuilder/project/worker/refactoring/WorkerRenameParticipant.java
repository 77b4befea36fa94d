/*
 * Adds worker bookkeeping edits to the rename of an ActionScript definition whose file is
 * registered as an embedded worker. The edits rename the worker's getter everywhere in the
 * project, and rename its embed variable and Embed metadata in the worker manager file. initialize
 * resolves the renamed definition, its file, project and worker entry and stores them in fields.
 * checkConditions then gathers per-file document changes into one composite change, which
 * createChange hands back. So createChange yields null unless checkConditions ran after a
 * successful initialize and built a change.
 */
package com.adobe.flexbuilder.project.worker.refactoring;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.search.TextualOccurrence;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.text.edits.ReplaceEdit;

public class WorkerRenameParticipant extends RenameParticipant
{
    /**
     * File holding the renamed definition; stays null when initialize could not resolve it, which
     * makes checkConditions do nothing.
     */
    private IFile fFile;
    /**
     * Definition resolved from the rename element; its package name is reused for the new worker
     * ids.
     */
    private IDefinition oldDefinition;
    /**
     * Worker entry whose source path resolves to fFile; its getter and embed variable ids are the
     * ones being replaced.
     */
    private IActionScriptWorker oldWorker;
    private IActionScriptProject asProject;
    /**
     * Built by checkConditions and returned as-is by createChange; reset to null at the start of
     * each check and on any exception.
     */
    private CompositeChange compositeChange;

    @Override
    protected boolean initialize(Object element) 
    {
        // Any element other than a definition link leaves the fields unset and declines
        // participation.
        if (element instanceof IDefinitionLink) 
        {
            IResource resource = null;
            // Link resolution and the AST walk to the file node happen under the code model lock;
            // the project and worker lookups below run after it is released.
            synchronized(CMFactory.getLockObject()) 
            {
                this.oldDefinition = ((IDefinitionLink)element).resolveLink();
                if (this.oldDefinition != null)
                {
                    IDefinitionNode definitionNode = this.oldDefinition.getNode();
                    if (definitionNode != null)
                    {
                        // Climbs from the definition node to its enclosing file node, whose
                        // absolute source path is mapped back to a workspace resource.
                        IASNode ancestorOfType = definitionNode.getAncestorOfType(IFileNode.class);
                        if (ancestorOfType instanceof IFileNode)
                        {
                            String path = ((IFileNode)ancestorOfType).getSourcePath();
                            resource = CMFactory.getResourceFromAbsolutePath(path);
                        }
                    }
                }
            }
            if (resource != null && resource instanceof IFile)
            {
                this.fFile = (IFile)resource;
                asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
                oldWorker = this.getWorker(asProject, fFile);
                // Only embedded workers take part; returning false tells the LTK framework to
                // leave this participant out of the rename.
                if (oldWorker != null && oldWorker.isEmbed())
                {
                    return true; 
                }
            }
        }

        return false;
    }
    
    @Override
    public String getName()
    {
        return "workerRenameParticipant"; //$NON-NLS-1$
    }

    @Override
    public RefactoringStatus checkConditions(final IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException
    {        
        RefactoringStatus status = new RefactoringStatus();
        
        // Both fields are set only together in initialize, so a null here means there is nothing
        // to do and the status stays OK.
        if (this.fFile == null || this.oldDefinition == null)
        {
            return status;
        }
        compositeChange = null;
        
        // Keyed by file location so that all edits landing in the same file are collected into one
        // document change.
        HashMap<IPath, IFlexDocumentChange> changes = new HashMap<IPath, IFlexDocumentChange>();

        String newWorkerName = getArguments().getNewName();

        // A null or empty new name is reported as an error and no change is built.
        if (newWorkerName == null || newWorkerName.length() <= 0)
        {
            status.addError(FlexProjectUI.getString("WorkerRenameParticipant.errorInvalidWorkerName")); //$NON-NLS-1$
            return status;
        }
            
        // This model is closed in the finally block once the try is entered.
        IASModel workersClassModel = WorkerCreationUtil.getWorkerManagerModel( asProject );
        if (fFile == null || workersClassModel == null )
        {
            return status;
        }

        try
        {
            // lock codemodel for processing
            synchronized(CMFactory.getLockObject()) 
            {
                // find the class definition for the workersClassModel
                IASNode baseNode = workersClassModel.getBaseFileNode();
                IClassDefinition clazz = null;
                if (baseNode != null)
                {
                    IASNode classNode = WorkerCreationUtil.getPublicClassNode(baseNode);
                    if (classNode instanceof IClassNode)
                    {
                        clazz = ((IClassNode)classNode).getDefinition();
                    }
                }

                // oldWorker is non-null here because initialize only succeeds when it found one.
                IProject project = CMFactory.getManager().getProjectFor(asProject.getProject());
                // Old ids come from the existing worker; new ids combine the old package with the
                // new name, so the worker keeps its package and only its name changes.
                String oldWorkerGetterFunctionId = WorkerCreationUtil.getWorkerGetterId( oldWorker );
                String oldWorkerEmbedVarId = WorkerCreationUtil.getWorkerEmbedVariableId( oldWorker );
                String oldWorkerPackageName = oldDefinition.getPackageName();
                String newWorkerGetterFunctionId = WorkerCreationUtil.getWorkerGetterId( oldWorkerPackageName, newWorkerName );
                String newWorkerEmbedVarId = WorkerCreationUtil.getWorkerEmbedVariableId( oldWorkerPackageName, newWorkerName );
                IVariableDefinition functionDef = WorkerCreationUtil.getGetterForWorker( oldWorkerGetterFunctionId, clazz, project );
                // Without a code model project or a new getter id, no edits are made and only a
                // warning is returned.
                if (project != null && newWorkerGetterFunctionId != null)
                {
                    ISearchIndex index = (ISearchIndex)project.getIndex("searchIndex"); //$NON-NLS-1$
                    if (functionDef != null)
                    {
                        // Search for references to the getter function ID in the project 
                        SearchScope functionSearchScope = SearchScope.createProjectScope( fFile.getLocation() );
                        SearchFilter functionSearchFilter = new SearchFilter(true, true, false);
                        // Getter references are searched across the project scope of the worker
                        // file, so callers outside the worker manager are rewritten too.
                        IOccurrence[] getterFunctionOccurrences = index.getOccurrences(functionDef, functionSearchScope, functionSearchFilter);

                        if (getterFunctionOccurrences != null && getterFunctionOccurrences.length > 0)
                        {
                            // Create a change object for each file modified
                            for (IOccurrence functionOccurrence : getterFunctionOccurrences)
                            {
                                // Only definition occurrences that adapt to a resource are edited;
                                // others are skipped silently.
                                if (functionOccurrence != null && functionOccurrence instanceof IDefinitionOccurrence)
                                {
                                    IResource occurrenceResource = null;
                                    Object adapter = functionOccurrence.getAdapter(IResource.class);
                                    if (adapter instanceof IResource)
                                    {
                                        occurrenceResource  = (IResource)adapter;

                                        // The first occurrence in a file creates its document
                                        // change and later ones reuse it; for example, three
                                        // references in A and one in B give two changes holding
                                        // three and one edits.
                                        if( !changes.containsKey(occurrenceResource.getLocation()) )
                                        {
                                            IFlexDocumentChange change = createChange(functionOccurrence, (IFile)occurrenceResource);
                                            changes.put(occurrenceResource.getLocation(), change);
                                        }
                                        // Each edit replaces exactly the occurrence's start and
                                        // length with the new getter id.
                                        changes.get(occurrenceResource.getLocation()).addEdit(createReplaceEdit(functionOccurrence, newWorkerGetterFunctionId), functionOccurrence);
                                    }
                                }
                            }
                        }
                    }
                    else 
                    {
                        // Warn user that we can't find the getter for the worker in WorkerManager
                        status.addWarning(this.substituteStringWithWorkerManagerPath("WorkerRenameParticipant.errorPartialRefactoringWorkers")); //$NON-NLS-1$
                    }

                    IVariableDefinition variableDef = WorkerCreationUtil.getEmbedVariableForWorker( oldWorkerEmbedVarId, clazz, project );
                    if (variableDef != null)
                    {
                        // Search for references to the embed variable ID in the WorkerManager file
                        SearchScope varSearchScope = SearchScope.createFileScope(workersClassModel.getLocation());
                        SearchFilter varSearchFilter = new SearchFilter(true, true, false);
                        // The embed variable search is limited to the worker manager file, where
                        // that variable is declared and used.
                        IOccurrence[] varOccurrences = index.getOccurrences(variableDef, varSearchScope, varSearchFilter);

                        if (varOccurrences != null && varOccurrences.length > 0 )
                        {
                            // Create a change object for each file modified
                            for (IOccurrence varOccurrence : varOccurrences)
                            {
                                if (varOccurrence != null && varOccurrence instanceof IDefinitionOccurrence)
                                {
                                    IResource occurrenceResource = null;
                                    Object adapter = varOccurrence.getAdapter(IResource.class);
                                    if (adapter instanceof IResource)
                                    {
                                        occurrenceResource = (IResource)adapter;

                                        if( !changes.containsKey(occurrenceResource.getLocation()) )
                                        {
                                            IFlexDocumentChange change = createChange(varOccurrence, (IFile)occurrenceResource);
                                            changes.put(occurrenceResource.getLocation(), change);
                                        }
                                        changes.get(occurrenceResource.getLocation()).addEdit(createReplaceEdit(varOccurrence,newWorkerEmbedVarId), varOccurrence);
                                    }
                                }
                            }
                        }
                        
                        // Find the embed metatag associated with variableDef
                        IMetaTag metaTag = variableDef.getMetaTagByName("Embed"); //$NON-NLS-1$
                        if (metaTag != null)
                        {
                            int metaTagStart = metaTag.getAbsoluteStart();
                            int metaTagEnd = metaTag.getAbsoluteEnd();
                            // Span of the existing tag; for a tag from 120 to 180 the length is
                            // 60, and the new text replaces those 60 characters.
                            int metaTagLength = metaTagEnd - metaTagStart;
                            MetaTagElement embedMetaTagElement = WorkerCreationUtil.createEmbedMetaTagElement( newWorkerName, oldWorkerPackageName, false );
                            InsertLocation location = new InsertLocation( metaTagStart, metaTagLength );
                            // Text for the new tag is generated by the worker manager model at the
                            // old tag's location.
                            String metaTagContent = embedMetaTagElement.generate( workersClassModel, location );
                        
                            // Replace the meta tag with the new one
                            // add an edit to the change
                            IPath workerClassPath = workersClassModel.getIFile().getLocation();
                            // The tag edit is added only when the worker manager file already has
                            // a change from the variable occurrences; otherwise the old tag is
                            // left untouched.
                            if (changes.containsKey(workerClassPath))
                            {
                                // Records the replaced span as an occurrence for the edit,
                                // mirroring how the search results are passed to addEdit.
                                TextualOccurrence metatagTextualOccurrence = new TextualOccurrence( workerClassPath.toOSString(), metaTagStart, metaTagEnd );
                                changes.get(workerClassPath).addEdit(new ReplaceEdit( metaTagStart, metaTagLength, metaTagContent), metatagTextualOccurrence);
                            }                   
                        }
                    }
                    else 
                    {
                        // Warn user that we can't find the embed variable for the worker in WorkerManager
                        status.addWarning(this.substituteStringWithWorkerManagerPath("WorkerRenameParticipant.errorPartialRefactoringWorkers")); //$NON-NLS-1$
                    }
                    
                    // Create the composite change object
                    Object[] toArray = changes.values().toArray(new Change[]{});
                    compositeChange = new CompositeChange(FlexProjectUI.getString("WorkerRenameParticipant.changesTitle"), (Change[])toArray); //$NON-NLS-1$
                    // Marks the composite as synthetic in LTK terms, meaning it follows from the
                    // rename rather than being the renamed element itself.
                    compositeChange.markAsSynthetic();
                }
                else 
                {
                    // Warn user that we can't modify the file
                    status.addWarning(this.substituteStringWithWorkerManagerPath("WorkerRenameParticipant.errorRefactoringWorkers")); //$NON-NLS-1$
                }
            }
        }    
        catch (Exception e)
        {
            compositeChange = null;
            // log the exception and warn the user
            FlexProjectCore.log(null, e);
            status.addWarning(this.substituteStringWithWorkerManagerPath("WorkerRenameParticipant.errorRefactoringWorkers")); //$NON-NLS-1$
        }
        finally
        {
            // Runs whether the try completes or throws.
            if( workersClassModel != null) {
                workersClassModel.close();
            }
        }
        return status;
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
    {
        // Returns whatever the last checkConditions stored, which is null when no composite was
        // built or an exception cleared it.
        return this.compositeChange;
    }

    /**
     * Replaces substitution token with WorkerManager path
     * @param key key for the string to substitute in
     * @return string with substituted values
     */
    private String substituteStringWithWorkerManagerPath( String key )
    {
        // Fills the message's substitution token with the project's configured worker manager file
        // path.
        return FlexProjectUI.formatString(key, new Object[]{ asProject.getProjectSettings().getWorkerManagerFilePath() });
    }    

    /**
     * Create a document change for the occurrence
     * @param reference occurrence to create a change for
     * @param file file that the occurrence exists in
     * @return change created
     */
    private IFlexDocumentChange createChange(IOccurrence reference, IFile file)
    {
        // The change is labelled with the qualified name of the definition that contains the
        // occurrence, falling back to its container.
        String qName = ""; //$NON-NLS-1$

        if (reference instanceof IDefinitionRelativeLocation)
        {
            if (((IDefinitionRelativeLocation) reference).getContainingDefinition() != null)
            {
                qName = ((IDefinitionRelativeLocation) reference).getContainingDefinition().getQualifiedName();
                // A package with an empty qualified name is the default package and is shown as
                // "(default)" instead of a blank label.
                if (qName.length() == 0 && ((IDefinitionRelativeLocation) reference).getContainingDefinition() instanceof IPackageDefinition)
                    qName = "(default)"; //$NON-NLS-1$
            }
            else if (((IDefinitionRelativeLocation) reference).getContainer() != null)
            {
                qName = ((IDefinitionRelativeLocation) reference).getContainer().getQualifiedName();
            }
        }

        ASDocumentChange change = new ASDocumentChange(qName, file);
        // The text type is taken from the file extension of the edited file.
        change.setTextType(file.getFileExtension());
        change.setSaveMode(1);
        return change;
    }

    /**
     * Create a replace edit object for an occurrence
     * @param occurrence refactoring occurrence
     * @param name new name
     * @return replace edit object
     */
    private ReplaceEdit createReplaceEdit( IOccurrence occurrence, String name)
    {
        // Offsets are taken from the occurrence unchanged, so the edit assumes the document still
        // matches the index it came from.
        return new ReplaceEdit(occurrence.getStart(), occurrence.getLength(), name);
    }
    
    /**
     * Gets the worker whose file is represented by targetWorkerFile
     * located in a project
     */
    private IActionScriptWorker getWorker(IActionScriptProject project, IFile targetWorkerFile)
    {
        // Returns null when either input is null or no configured worker maps to the file.
        IActionScriptWorker targetWorker = null;
        if( project != null && targetWorkerFile != null )
        {
            IActionScriptWorker [ ] workers = project.getProjectSettings().getWorkers( );
            for( int i = 0; i < workers.length; i++ )
            {			
                // Each worker's source path is resolved as a file inside the project, then
                // compared with the target; the first match wins.
                IFile workerFile = project.getProject().getFile(workers[ i ].getSourcePath( ));
                if ( workerFile.equals(targetWorkerFile) )
                {
                    targetWorker = workers[ i ];
                    break;
                }
            }            
        }
        return targetWorker;
    }    
}
