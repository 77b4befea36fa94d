package com.adobe.flexide.refactoring.core;

import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.mxml.IMXMLNamespaceAttributeData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.mxml.IMXMLTagAttributeData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.editor.Messages;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.CreateArguments;
import org.eclipse.ltk.core.refactoring.participants.CreateParticipant;
import org.eclipse.ltk.core.refactoring.participants.DeleteArguments;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;
import org.eclipse.ltk.core.refactoring.participants.MoveArguments;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Main implementation of Move refactoring (supports both AS and MXML)
 */
public class FlexMoveRefactoringProcessor extends RefactoringProcessor
{
    private MovePlan fPlan;
    
    private ArrayList<CreateFolderChange> fCreateFolderChanges; 
    private HashMap<IPath, FlexDocumentChange> fDocumentChanges; 
    private ArrayList<MoveFileChange> fMoveFileChanges;
    private ArrayList<DeleteResourceChange> fDeleteFolderChanges;
    private HashMap<IFlexLibraryProject, LibraryProjectIncludedClassChange> fIncludedClassChanges;
    private HashMap<IFile, RefactoringPrefixManager> fPrefixManagers;
    private HashMap<IFile, RefactoringPrefixManager> fCSSPrefixManagers;
    
    private NewImportTracker fNewImportTracker;

    private RefactoringStatus fStatus;
    private HashMap<IFile, IASModel> fDocuments;
    private HashMap<IFile, ICSSDataProvider> fCSSDocuments;

    public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException
    {
        RefactoringStatus status = new RefactoringStatus();
        checkProjectsForErrors(pm, status);
        return status;
    }
    
    /**
     * Checks the final conditions for this refactor: checks the move parameters, 
     * loads necessary projects, creates folders, and updates references. If there 
     * are any errors at any step, returns immediately. 
     */
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException,
            OperationCanceledException
    {
        fStatus = new RefactoringStatus();
        fDocuments = new HashMap<IFile, IASModel>();
        fCSSDocuments = new HashMap<IFile, ICSSDataProvider>();
        fDocumentChanges = new HashMap<IPath, FlexDocumentChange>();
        fMoveFileChanges = new ArrayList<MoveFileChange>();
        fCreateFolderChanges = new ArrayList<CreateFolderChange>();
        fDeleteFolderChanges = new ArrayList<DeleteResourceChange>();
        fIncludedClassChanges = new HashMap<IFlexLibraryProject, LibraryProjectIncludedClassChange>();
        fPrefixManagers = new HashMap<IFile, RefactoringPrefixManager>();
        fCSSPrefixManagers = new HashMap<IFile, RefactoringPrefixManager>();
        fNewImportTracker = new NewImportTracker();
        
        // Plan building, searching and edit collection all read the shared code model, so they run
        // under its global lock; every early return inside still calls cleanup so opened models
        // are closed.
        synchronized (CMFactory.getLockObject())
        {
            AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring) getRefactoring();

            fPlan = refactoring.buildMovePlan(fStatus);
            // Each phase depends on the previous one succeeding; stopping at the first error keeps
            // partial edits from being built on a bad plan.
            if (fStatus.hasError())
            {
                cleanup();
                return fStatus;
            }

            fPlan.validate(fStatus);
            if (fStatus.hasError())
            {
                cleanup();
                return fStatus;
            }

            // Projects are loaded only after the plan is valid, so reference searches in the later
            // phases can see every affected project.
            refactoring.loadNecessaryProjects();

            createFolders(); 
            if (fStatus.hasError())
            {
                cleanup();
                return fStatus;
            }
            
            updateReferences();
            if (fStatus.hasError())
            {
                cleanup();
                return fStatus;
            }
            
            // Imports are gathered per file and offset during updateReferences and only turned
            // into edits here, so several imports needed at one spot become one insertion.
            fNewImportTracker.buildChanges();
            if (fStatus.hasError())
            {
                cleanup();
                return fStatus;
            }
            
            // Folder deletions are recorded last so they are added to the composite change after
            // the file moves that empty those folders.
            deleteFolders();
            if (fStatus.hasError())
            {
                cleanup();
                return fStatus;
            }
        }
        
        // Validation runs outside the code-model lock and after the documents are still open;
        // cleanup follows so documents are closed on both success and failure.
        validateAllPendingFiles(pm);

        cleanup();
        return fStatus;
    }

    /**
     * Clean up: close any open documents
     */
    private void cleanup()
    {
        closeAllDocuments();
    }
    
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
    {
        // Define composite change
        FlexDocumentChange[] documentChanges = fDocumentChanges.values().toArray(new FlexDocumentChange[0]);
        // Sort the document changes
        Arrays.sort(documentChanges);
        // The double cast through Object lets an array of FlexDocumentChange be passed where
        // Change[] is expected; documentChanges was sorted first, so text edits appear in a stable
        // order ahead of folder, move and delete changes.
        CompositeChange compositeChange = new CompositeChange(Messages.getString("ASMoveProcessor.MoveChangeName"), (Change[]) (Object) documentChanges);
        // A synthetic composite is not shown as its own node in the preview; its children are.
        compositeChange.markAsSynthetic();
        
        // Add folder changes
        if (fCreateFolderChanges != null) 
        {
            CreateFolderChange[] createFolderChanges = fCreateFolderChanges.toArray(new CreateFolderChange[0]);
            Arrays.sort(createFolderChanges);
            compositeChange.addAll((Change[]) (Object) createFolderChanges);
        }
        
        // Add file moves
        if (fMoveFileChanges != null)
        {
            MoveFileChange[] moveFileChanges = fMoveFileChanges.toArray(new MoveFileChange[0]);
            Arrays.sort(moveFileChanges);
            compositeChange.addAll(moveFileChanges);
        }

        // Add library included-class edits
        if (fIncludedClassChanges != null && fIncludedClassChanges.size() > 0)
        {
            LibraryProjectIncludedClassChange[] includeClassChanges = fIncludedClassChanges.values().toArray(new LibraryProjectIncludedClassChange[0]);
            Arrays.sort(includeClassChanges);
            compositeChange.addAll(includeClassChanges);
        }
        
        // Add folder deletions
        if (fDeleteFolderChanges != null) 
        {
            // Deletions are added last so the folders are emptied by the earlier moves before they
            // are removed.
            compositeChange.addAll(fDeleteFolderChanges.toArray(new DeleteResourceChange[0]));
        }

        return compositeChange;
    }

    /**
     * Create all folders necessary for this move
     */
    private void createFolders()
    {
        List<IPath> folders = fPlan.getFoldersToCreate();
        for (IPath folder : folders) 
        {
            CreateFolderChange change = new CreateFolderChange(folder);
            fCreateFolderChanges.add(change); 
        }
    }

    /**
     * Delete all folders necessary for this refactoring
     */
    private void deleteFolders()
    {
        List<IPath> folders = fPlan.getFoldersToDelete(); 
        for (IPath folder : folders) 
        {
            // The false flag asks DeleteResourceChange not to force deletion of resources that are
            // out of sync with the file system.
            DeleteResourceChange change = new DeleteResourceChange(folder, false);
            fDeleteFolderChanges.add(change);
        }
    }

    /**
     * Update wildcard imports of renamed packages, then update references to and within
     * each moved file, its library settings, and record the file move.
     */
    private void updateReferences()
    {
        AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring) getRefactoring();
        
        // Handle wildcard imports and MXML namespaces of renamed packages
        for (MovePlan.PackageRenaming pr : fPlan.getPackageRenamings())
        {
            IProject cmProject = CMFactory.getManager().getProjectForFile(pr.fOldFolder.getLocation());
            updateImportWildcards(cmProject, pr);
            if (fStatus.hasError())
            {
                return;
            }
        }
        
        // Update references to ALL files
        for (MoveSubject fileMoveInfo : fPlan.getFilesToMove())
        {
            IFile file = fileMoveInfo.getFile(); 
            boolean hasPackageDeclaration = false; 
            
            // Only .mxml and .as files carry a definition whose references can be rewritten; other
            // files are still moved below.
            if (file.getName().endsWith(".mxml") || file.getName().endsWith(".as"))
            {
                IDefinition definition = getDefinitionForFile(file);
                // A file whose definition is missing or has no package name gets no reference or
                // library update, only the move itself.
                hasPackageDeclaration = (definition != null && definition.getPackageName() != null); 
                if (hasPackageDeclaration)
                {
                    // Library settings are updated even when the user chose not to update
                    // references, because the include list must follow the new class name.
                    if (refactoring.getUpdateReferences())
                    {
                        updateReferencesInFile(fileMoveInfo, definition);
                        updateReferencesToFile(fileMoveInfo, definition);
                        if (fStatus.hasError())
                        {
                            return;
                        }
                    }
        
                    // Update library settings
                    updateLibrarySettings(fileMoveInfo, definition);
                    if (fStatus.hasError())
                    {
                        return;
                    }
                }
            }
            
            // Move old file to new location
            moveFile(fileMoveInfo);
            if (fStatus.hasError())
            {
                return;
            }
        }
    }

    /**
     * Implementation of {@link IAdvancedSearchVisitor} for wildcard import searches. 
     */
    class WildcardSearchVisitor implements IAdvancedSearchVisitor
    {
        private String fPackageNameToMatch;

        public WildcardSearchVisitor(String packageNameToMatch)
        {
            fPackageNameToMatch = packageNameToMatch;
        }

        public boolean accept(IASNode node)
        {
            // The search yields nodes inside imports; only wildcard imports whose target package
            // equals the renamed package are accepted.
            IImportNode importNode = (IImportNode) node.getAncestorOfType(IImportNode.class);
            if (importNode != null)
            {
                if (importNode.getImportTarget().isWildcard())
                {
                    if (importNode.getImportTarget().getTargetPackage().equals(fPackageNameToMatch))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Find all import-wildcard statements (of either AS or MXML type) targeting the old package,
     * and change them to reference the new location (by constructing and inserting an appropriate 
     * namespace into the MXML file if necessary). 
     * 
     * @param cmProject the project containing the move operation
     * @param pr the just-performed package renaming operation which contains the old and new names of
     *      the package which was just renamed. 
     */
    private void updateImportWildcards(IProject cmProject, MovePlan.PackageRenaming pr)
    {
        String oldPackageName = pr.fOldName; 
        IPackageNameIndex pkgIndex = (IPackageNameIndex) cmProject.getIndex("packageName"); 
        IPackageDefinition oldPackage = pkgIndex.getByQualifiedName(oldPackageName);
        if (oldPackage != null)
        {
            ISearchIndex index = (ISearchIndex) cmProject.getIndex("searchIndex");
            SearchScope scope = SearchScope.createWorkspaceScope(cmProject.getSpecification().getPath());
            AdvancedSearchFilter filter = new AdvancedSearchFilter(SearchFilter.REFERENCES_FILTER);
            filter.setAdvancedSearchVisitor(new WildcardSearchVisitor(oldPackageName)); 
            
            IOccurrence[] references = index.getOccurrences(oldPackage, scope, filter);
            for (IOccurrence curRef : references)
            {
                if (curRef instanceof IDefinitionRelativeLocation)
                {
                    IDefinitionRelativeLocation curRefRelLoc = (IDefinitionRelativeLocation) curRef;
                    IASNode referenceNode = curRefRelLoc.getNode();
                    IFile curFile = (IFile) CMFactory.getResourceFromAbsolutePath(curRef.getPath());
                    IImportNode importNode = (IImportNode) referenceNode.getAncestorOfType(IImportNode.class);
                    // Only script-scoped imports and MXML namespace imports are rewritten; any
                    // other import kind is left untouched.
                    if (importNode.getImportKind() == IImportNode.ImportKind.AS_SCOPED_IMPORT)
                    {
                        updateASWildcardImport(curFile, importNode, pr);
                    }
                    else if (importNode.getImportKind() == IImportNode.ImportKind.MXML_NAMESPACE_IMPORT)
                    {
                        updateMXMLNamespaceImport(curFile, importNode, pr);
                    }
                }
            }
        }
    }

    /**
     * Handle an AS import wildcard when a package is renamed
     * @param file the AS file 
     * @param importNode the import-wildcard statement node
     * @param pr the PackageRenaming command which was used to perform the move
     */
    private void updateASWildcardImport(IFile file, IImportNode importNode, MovePlan.PackageRenaming pr)
    {
        String newPackageName = pr.fNewName;
        IExpressionNode importNameNode = importNode.getImportNameNode(); 
        int start = importNameNode.getStart(); 
        if (start >= 0)
        {
            // Remove '.*' to get offset of old folder name 
            int end = importNameNode.getEnd() -2; 
            addReplaceEditForFile(file, start, end-start, newPackageName);
        }
    }

    /**
     * Handle an MXML namespace when a package is renamed 
     * @param file the MXML file 
     * @param importNode the import-wildcard statement node
     * @param pr the PackageRenaming command which was used to perform the move
     */
    private void updateMXMLNamespaceImport(IFile file, IImportNode importNode, MovePlan.PackageRenaming pr)
    {
        // Find out what the prefix for this namespace is
        MXMLDocument doc = (MXMLDocument) obtainDocument(file);
        MXMLData mxmlData = doc.getMXMLData();
        IExpressionNode importNameNode = importNode.getImportNameNode(); 
        int start = importNameNode.getStart(); 
        IMXMLTagData surroundingTag = mxmlData.findTagContainingOffset(start);
        IMXMLTagAttributeData attr = ((MXMLTagData)surroundingTag).findAttributeContainingOffset(start);
        String namespacePrefix = null;
        if (attr instanceof IMXMLNamespaceAttributeData)
        {
            IMXMLNamespaceAttributeData namespaceAttr = (IMXMLNamespaceAttributeData) attr;
            namespacePrefix = namespaceAttr.getNamespacePrefix();
            
            // Now we have the prefix; need to find out if we can change it safely. If any tag in this 
            // document uses the same prefix but doesn't reference the moved package, we cannot change it. 
            boolean canRename = true;
            IMXMLUnitData[] units = mxmlData.getUnits();
            for (IMXMLUnitData curUnit : units)
            {
                if (curUnit instanceof IMXMLTagData && curUnit.isOpenTag())
                {
                    IMXMLTagData tagData = (IMXMLTagData) curUnit;
                    String curUnitPrefix = tagData.getPrefix();
                    // A tag using the same prefix whose definition lives outside the moved folder
                    // would change meaning if the namespace changed, so any such tag blocks the
                    // rename.
                    if (curUnitPrefix.equals(namespacePrefix)) 
                    {
                        MXMLOffsetInformation.MXMLDefinitionReference tagReference = new MXMLOffsetInformation(((MXMLTagData)tagData).getNameStart() + 1, doc).getDefinitionReference(CMFactory.getManager().getProjectForFile(file.getLocation()));
                        IDefinition thisTagsDefinition = tagReference != null ? tagReference.getDefinition() : null;
                        if (thisTagsDefinition != null)
                        {
                            IPath containingFilePath = new Path(thisTagsDefinition.getContainingFilePath());
                            IPath containingFilePackagePath = containingFilePath.removeLastSegments(1);
                            IPath movedPackageLocation = pr.fOldFolder.getLocation();
                            // Comparison is by folder location, so only definitions whose file
                            // sits directly in the old folder count as belonging to the moved
                            // package.
                            if (! containingFilePackagePath.equals(movedPackageLocation))
                            {
                                canRename = false; 
                                break; 
                            }
                        }
                    }
                }
            }
            
            if (canRename)
            {
                // There are no tags referencing the old package that wouldn't also update, so clear
                // out the old namespace part and use the new wildcard package name. 
                RefactoringPrefixManager prefixMgr = getClonedPrefixManagerForFile(file, doc);
                String wildcardedNamespace = pr.fNewName + ".*"; 
                // When the new wildcard namespace is already declared, the old declaration is
                // removed; tags keep their old prefix text, so this relies on the check above.
                if (prefixMgr.hasPrefix(wildcardedNamespace))
                {
                    // Cool; the desired namespace already exists in this document. Remove the old namespace declaration
                    int attrStart = attr.getStart(); 
                    int attrEnd = attr.getEnd(); 
                    try
                    {
                        // Widening to whole lines removes the attribute's line when only
                        // whitespace surrounds it; on a bad offset the bare attribute range is
                        // used instead.
                        attrStart = doc.findStartOfLineIfAllWhitespaceBetween(attrStart);
                        attrEnd = doc.findStartOfNextLineIfAllWhitespaceBetween(attrEnd);
                    }
                    catch (BadLocationException ble)
                    {
                        // ignore
                    }
                    addReplaceEditForFile(file, attrStart, attrEnd-attrStart, ""); 
                    
                    prefixMgr.removeExistingPrefix(namespacePrefix);
                }
                else
                {
                    // An empty prefix is the default namespace; only its value is replaced, since
                    // every unprefixed tag already depends on it.
                    if (namespacePrefix.length() == 0) 
                    {
                        // default-namespace. Nothing affected except the value, so 
                        // jamming the new namespace in is ok (this will not conflict with other 
                        // tags in the document, it is file-wide)
                        prefixMgr.remapPrefixToNewNamespace(namespacePrefix, wildcardedNamespace);
                        int valueStart = attr.getValueStart(); 
                        int valueEnd = attr.getValueEnd(); 
                        addReplaceEditForFile(file, valueStart, valueEnd-valueStart, wildcardedNamespace); 
                    }
                    else
                    {
                        // In this case, we have a namespace that must be renamed, but that prefix cannot be 
                        // used any more without the namespace. If we change the namespace part (as above), it 
                        // can change the meaning of all the tags that referenced that prefix instead of the moved
                        // class. However, if we lose the namespace definition, those tags will become invalid. 
                        // Therefore, we remove the old namespace def and create a new namespace using a different 
                        // prefix. We can ONLY do that because we have already verified that each tag that DOES 
                        // resolve to the moved class is on the same package as the moved class. 
                        prefixMgr.removeExistingPrefix(namespacePrefix);
                        IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
                        // The replacement prefix must be marked used immediately so later calls
                        // for the same file do not hand it out again.
                        String replacementPrefix = prefixMgr.createUnusedPrefix(wildcardedNamespace, asProject.getProject());
                        prefixMgr.makeUnusedUsed(replacementPrefix);
                        int attrStart = attr.getStart();
                        int attrEnd = attr.getEnd();
                        String newAttr = buildXmlnsAttribute(replacementPrefix, wildcardedNamespace);
                        addReplaceEditForFile(file, attrStart, attrEnd-attrStart, newAttr); 
                    }
                }
            }
        }
    }
    
    /**
     * Updates all references to things defined in the file being moved. 
     * This is necessary to ensure that all references to the new package 
     * location are set properly: unresolved references to other things in 
     * the old package must be added, but circular or self-package refs 
     * must be removed, and a package-declaration update is necessary. 
     * @param fileBeingMoved the file which is being moved. 
     * @param definition the definition inside fileContainingReference that is being moved. 
     */
    private void updateReferencesInFile(MoveSubject fileBeingMoved, IDefinition definition)
    {
        // This handles the moved file itself: new package declaration, imports for siblings left
        // behind, and removal of imports that become same-package.
        String sourcePackageName = definition.getPackageName(); 
        String targetPackageName = fileBeingMoved.getNewPackageName(); 
        IFile file = fileBeingMoved.getFile(); 
        if (file == null)
        {
            return;
        }
        IASModel doc = obtainDocument(file);
        
        updatePackageDeclaration(file, definition, targetPackageName);
        if (fStatus.hasError())
        {
            return;
        }
        
        // Imports for old siblings are needed only when the package actually changes and the old
        // package was not the default package, which needs no import.
        if (!sourcePackageName.equals(targetPackageName) && sourcePackageName.length() > 0)
        {
            IProject cmProject = CMFactory.getManager().getProjectForFile(file.getLocation());
            
            ISearchIndex index = (ISearchIndex) cmProject.getIndex("searchIndex");
            IPackageNameIndex pkgIndex = (IPackageNameIndex) cmProject.getIndex("packageName"); 
            IPackageDefinition sourcePackage = pkgIndex.getByQualifiedName(sourcePackageName);
            ASDefinitionFilter typeFilter = ASDefinitionFilter.createImmediateMemberFilter(sourcePackage, ASDefinitionFilter.ClassificationValue.ALL, true);
            typeFilter.setIncludeImplicitsAndConstructors(false);
            typeFilter.setIncludeExcludedClasses(true);
            IDefinition[] packageTypes = MemberedDefinitionUtils.getAllMembers(sourcePackage, CodeModelSupport.findCompilerProjectForDefinition(sourcePackage), typeFilter);
            ArrayList<IDefinitionLink> packageTypeLinks = new ArrayList<IDefinitionLink>();
            for (int i = 0; i < packageTypes.length; i++)
            {
                IDefinition curType = packageTypes[i];
                // Virtual packages and the moved definition itself are skipped, as are siblings
                // moving to the same destination folder, since those stay in the same package.
                if ((curType instanceof IPackageDefinition && ((IPackageDefinition) curType).getPackageKind() == IPackageDefinition.PackageKind.VIRTUAL)
                        || curType.getBaseName().equals(definition.getBaseName()))
                    continue;
                if (fPlan.filesHaveSameDestinationFolder(new Path(curType.getContainingFilePath()), fileBeingMoved.getFile().getLocation()))
                    continue;
                IDefinitionLink newLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(curType), curType);
                packageTypeLinks.add(newLink); 
            }

            for (IDefinitionLink curLink : packageTypeLinks)
            {
                // Each remaining sibling is searched only within the moved file.
                SearchScope scope = SearchScope.createFileScope(file.getLocation());
                SearchFilter filter = new SearchFilter(true, false, false);
                IOccurrence[] occurrences = index.getOccurrences(curLink, scope, filter);
                for (IOccurrence curOccurence : occurrences)
                {
                    // The offset is shifted by one so the lookup lands inside the reference rather
                    // than on its first boundary.
                    if (file.getName().endsWith(".mxml"))
                    {
                        // In MXML, tag and qualified property value references don't need an import.
                        MXMLOffsetInformation offsetinfo = new MXMLOffsetInformation(curOccurence.getStart() + 1, (IMXMLDataProvider) doc);
                        MXMLOffsetInformation.MXMLDefinitionReference reference = offsetinfo.getDefinitionReference(CMFactory.getManager().getProjectForFile(file.getLocation()));
                        MXMLOffsetInformation.MXMLDefinitionReferenceKind kind = reference != null ? reference.getReferenceKind() : null;

                        if (kind != null)
                        {
                            // Tag names and qualified property values in MXML resolve through
                            // namespaces or full names, so they need no script import.
                            if (kind == MXMLOffsetInformation.MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE
                                    || kind == MXMLOffsetInformation.MXMLDefinitionReferenceKind.TAG)
                                continue;
                        }
                    }
                    if (curOccurence instanceof IDefinitionRelativeLocation)
                    {
                        // If the occurence is inside a meta tag, then skip it.
                        IDefinitionRelativeLocation curRefRelLoc = (IDefinitionRelativeLocation) curOccurence;
                        IASNode node = curRefRelLoc.getNode();
                        IASNode parentNode = node.getParent();
                        // References whose parent is a metadata tag use names that an import does
                        // not affect.
                        if (parentNode instanceof IMetaTagNode)
                            continue;
                    }

                    // this file has at least one reference to a type defined in the source package. We need an import statement!
                    String newImportFQName = sourcePackageName + "." + curLink.resolveLink().getBaseName();  //$NON-NLS-1$
                    // The current occurrence's offset is used to place the import, so it is
                    // anchored at a reference that actually needs it.
                    addImport(file, curOccurence.getStart(), newImportFQName);
                    if (fStatus.hasError())
                    {
                        return;
                    }
                    break;
                }
            } // for each type in the package
        }

        // Once the file lives in the target package, any import of a definition from that package
        // is redundant and is removed.
        if (!sourcePackageName.equals(targetPackageName) && targetPackageName.length() > 0)
        {
            // Make sure there's no import of the target package for this file; the references should be from that package directly
            IScopedNode scope = definition.getNode().getContainingScope(); 
            
            ArrayList<IImportNode> allImports = new ArrayList<IImportNode>();
            ((BaseASModel)doc).descendAndFindImports(scope, allImports, true);
            for (IImportNode importNode : allImports)
            {
                if (importNode.getImportKind() == IImportNode.ImportKind.AS_SCOPED_IMPORT)
                {
                    String fqnForThisImport = importNode.getImportName();
                    int lastDot = fqnForThisImport.lastIndexOf('.');
                    // An import with no dot has package "", so "a.b.C" gives "a.b" and "C" gives
                    // "".
                    String pkgForThisImport = lastDot > -1 ? fqnForThisImport.substring(0, lastDot) : ""; 
                    if (targetPackageName.equals(pkgForThisImport))
                    {
                        removeImport(file, importNode); 
                    }
                }
            }
        }
    }
    
    /**
     * Updates all references in other files of the project that point at a definition that is being moved. 
     * This includes specifically the following: 
     * <ul><li>FQN references</li>
     * <li>imports</li>
     * <li>package-relative references</li>
     * <li>namespace references</li></ul>
     * @param fileMoveInfo information about the move operation, including the file being moved and the new destination. 
     * @param definition the definition in that file being moved
     */
    private void updateReferencesToFile(MoveSubject fileMoveInfo, IDefinition definition)
    {
        // This walks every reference to the moved definition in the workspace and rewrites it by
        // the kind of file that holds it.
        String sourcePackageName = definition.getPackageName(); 
        String targetPackageName = fileMoveInfo.getNewPackageName();
        IFile fileBeingMoved = fileMoveInfo.getFile();
        
        AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring) getRefactoring();
        
        IProject cmProject = CMFactory.getManager().getProjectForFile(fileBeingMoved.getLocation());
        ISearchIndex index = (ISearchIndex) cmProject.getIndex("searchIndex");
        String newFQName = buildFQN(targetPackageName, definition.getBaseName()); 

        // Find all references to this type and  update them
        SearchScope scope = SearchScope.createWorkspaceScope(fileBeingMoved.getLocation());
        // Textual (non-code) matches are included only when the user asked to update text
        // references.
        SearchFilter filter = new SearchFilter(true, false, refactoring.getUpdateTextReferences());
        IOccurrence[] references = index.getOccurrences(definition, scope, filter);
        for (IOccurrence curRef : references)
        {
            IFile curFile = (IFile) CMFactory.getResourceFromAbsolutePath(curRef.getPath());
            // A textual match that looks like a qualified name is replaced as a whole by the new
            // full name.
            if (curRef instanceof ITextualDefinitionOccurrence && 
                    ((ITextualDefinitionOccurrence) curRef).getProbableIdentifierType() == ITextualDefinitionOccurrence.ProbableIdentifierType.QUALIFIED_NAME)
            {
                // replace the range with the new Qualified name.
                int start = curRef.getStart();
                int len = curRef.getEnd() - start;
                addReplaceEditForFile(curFile, start, len, newFQName);
            }
            else if (curRef instanceof IDefinitionRelativeLocation)
            {
                IDefinitionRelativeLocation curRefRelLoc = (IDefinitionRelativeLocation) curRef;
                // Dispatch is by file extension: CSS, MXML, otherwise ActionScript.
                if (curFile.getName().endsWith(".css"))
                {
                    updateCSSReference(fileBeingMoved, definition, curFile, curRefRelLoc, 
                            sourcePackageName, targetPackageName, newFQName, readFile(curFile));
                }
                else if (curFile.getName().endsWith(".mxml"))
                {
                    updateMXMLReference(fileBeingMoved, definition, curFile, curRefRelLoc, curRef.getStart(),
                            sourcePackageName, targetPackageName, newFQName);
                }
                else
                {
                    updateASReference(fileBeingMoved, definition, curFile, curRefRelLoc, sourcePackageName, targetPackageName, newFQName);
                }

                if (fStatus.hasError())
                {
                    return;
                }
            }
        }
    }
    
    /**
     * CSS documents are cached per file and connected once; a connect failure is logged and yields
     * null, which updateCSSReference handles by parsing the file from its path.
     */
    private ICSSDataProvider readFile(IFile curFile)
    {
        ICSSDataProvider document = fCSSDocuments.get(curFile);
        
        if (document != null)
        {
            return document; 
        }
        
        IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(curFile.getFileExtension());

        try
        {
            provider.connect(curFile);
            document = (ICSSDataProvider) provider.getDocument(curFile);
            fCSSDocuments.put(curFile,  document);
            return document;
        }
        catch (CoreException e)
        {
            GlobalLog.log(null, e);
        }
        return null; 
    }

    /**
     * Update library configuration if necessary: if the old or the new location is part
     * of a library project, update the include-classes list of that project.
     *     
     * NOTE: These operations are part of CMFactory synchronized block! 
     *         
     * @param fileBeingMoved the containing resource which is being moved
     * @param definition the definition of the class which is being moved
     */
    private void updateLibrarySettings(MoveSubject fileBeingMoved, IDefinition definition)
    {
        String sourcePackageName = definition.getPackageName(); 
        String targetPackageName = fileBeingMoved.getNewPackageName();
        IFile file = fileBeingMoved.getFile(); 
        
        // sourceLibProject is null when the file is not in a library project; destAsProject is
        // assumed non-null for the destination source folder.
        IFlexLibraryProject sourceLibProject = FlexLibraryCore.getProject(file); 
        IContainer destSourceRoot = fileBeingMoved.getDestSrcFolder();
        IActionScriptProject destAsProject = FlexProjectManager.getActionScriptOrFlexProject(destSourceRoot);
        IFlexLibraryProject destLibProject = FlexLibraryCore.getProject(destAsProject.getProject());
        
        String oldFQN = buildFQN(sourcePackageName, definition.getBaseName()); 
        String newFQN = buildFQN(targetPackageName, definition.getBaseName());
        
        if (sourceLibProject != null)
        {
            LibraryProjectIncludedClassChange libChange = getLibraryClassChangeForProject(sourceLibProject);
            // Within one library the entry is renamed; across projects the old name is removed
            // from the source and the new name added to the destination.
            if (sourceLibProject.equals(destLibProject)) 
            {
                libChange.addChange(oldFQN, newFQN); 
            }
            else
            {
                libChange.addClassToDelete(oldFQN);
            }
        }
        
        if (destLibProject != null && !destLibProject.equals(sourceLibProject))
        {
            LibraryProjectIncludedClassChange libChange = getLibraryClassChangeForProject(destLibProject);
            libChange.addClassToAdd(newFQN); 
        }
    }

    /**
     * Get or create the library change request for a given project. All data must be within a synchronized 
     * block for CM factory. 
     * @param project the library project under which changes must be made. 
     * @return the record of changes for that project in this refactoring operation (inclusion). 
     */
    private LibraryProjectIncludedClassChange getLibraryClassChangeForProject(IFlexLibraryProject project)
    {
        // One change record per library project collects every rename, add and delete from all
        // moved files.
        LibraryProjectIncludedClassChange result = fIncludedClassChanges.get(project);
        if (result == null)
        {
            result = new LibraryProjectIncludedClassChange(project);
            fIncludedClassChanges.put(project, result);
        }
        return result; 
    }
    
    /**
     * Update an AS reference to a type that is now in a different package
     * @param mainDefinition mainDefinition the definition which is being moved
     * @param referenceRelativeLocation the referenceRelativeLocation to the definition that is being moved
     * @param oldPackageName Fully qualified name of original package
     * @param targetPackageName  Fully qualified name of new package
     * @param newFQName Fully qualified name of main definition
     */
    private void updateASReference(IFile fileBeingMoved, IDefinition mainDefinition, IFile fileContainingReference,
            IDefinitionRelativeLocation referenceRelativeLocation, String oldPackageName, String targetPackageName, String newFQName)
    {
        // oldFQN is computed before the move from the definition's current package, for comparing
        // against member-access definitions.
        String oldFQN = buildFQN(mainDefinition.getPackageName(), mainDefinition.getBaseName());
        
        IASNode referenceNode = referenceRelativeLocation.getNode();
        IASNode fqNode;
        boolean isImport = false;
        boolean isMetaTagNode = false;
        if (referenceNode != null)
        {
            isImport = referenceNode.getAncestorOfType(IImportNode.class) != null;
            isMetaTagNode = (referenceNode.getAncestorOfType(IMetaTagNode.class) != null);
        }
        
        // Need ancestor-or-self behavior here
        if (isMetaTagNode)
        {
            updateFullyQualifiedReference(newFQName, fileContainingReference, referenceNode);
            return;
        }
        else
        {
            // The search starts at the node itself if it is an identifier, otherwise at its
            // nearest identifier ancestor, and climbs until a fully qualified identifier is found.
            fqNode = referenceNode != null && !(referenceNode instanceof IIdentifierNode) ? referenceNode.getAncestorOfType(IIdentifierNode.class) : referenceNode;
            while (fqNode != null)
            {
                if (((IIdentifierNode) fqNode).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME)
                {
                    break; 
                }
                else
                {
                    fqNode = fqNode.getAncestorOfType(IIdentifierNode.class); 
                }
            }
            
            // Without a fully qualified identifier, a dotted member-access chain whose definition
            // is the old full name is treated as the qualified reference.
            if (fqNode == null && referenceNode != null)
            {
                fqNode = referenceNode.getAncestorOfType(IMemberAccessExpressionNode.class); 
                while (fqNode != null)
                {
                    IDefinition definition = ExpressionNodeUtils.getDefinition(((IMemberAccessExpressionNode) fqNode));
                    if (definition != null)
                    {
                        if (definition.getQualifiedName().equals(oldFQN))
                        {
                            break;
                        }
                    }
                    fqNode = fqNode.getAncestorOfType(IMemberAccessExpressionNode.class);
                }
            }
        }
        String referencePackageName = referenceRelativeLocation.getPackage();
        if (isImport)
        {
            // An import becomes unneeded when the referencing file is in the target package or the
            // target is the default package, which cannot be imported by full name.
            if (referencePackageName != null && (referencePackageName.equals(targetPackageName)
                    || isDefaultPackage(targetPackageName)))
            {
                // target file is being moved directly into the same package or to default package now, so remove the import 
                IImportNode importNode = (IImportNode) referenceNode.getAncestorOfType(IImportNode.class);
                removeImport(fileContainingReference, importNode);
                if (fStatus.hasError())
                {
                    return;
                }
            }
            else
            {
                if (fqNode != null)
                {
                    // change the import statement to the new fully qualified name
                    updateFullyQualifiedReference(newFQName, fileContainingReference, fqNode);
                    if (fStatus.hasError())
                        return;
                }
                else
                {
                    // if reference is by simple name and reference is import statement, 
                    // just change the fully qualified package with new qualifier
                    updateFullyQualifiedReference(newFQName, fileContainingReference, referenceNode);
                    if (fStatus.hasError())
                        return;
                }
            }
        }
        else 
        {
            if (fqNode != null)
            {
                updateFullyQualifiedReference(newFQName, fileContainingReference, fqNode);
                if (fStatus.hasError())
                    return;
            }
            // Check to see if the two files are in the same package as each other after the move
            if (fileBeingMoved.getFullPath().equals(fileContainingReference.getFullPath()))
            {
                // didn't previously import because they were in the same package in the same file, and 
                // the target can't be itself. 
                return;
            }
            else if (fPlan.filesHaveSameDestinationFolder(fileContainingReference.getLocation(), fileBeingMoved.getLocation())) 
            {
                // this file moved with ours, so don't worry about references from it
                return;
            }
            else if (isDefaultPackage(targetPackageName) || 
                         ((referencePackageName == null) && ! isDefaultPackage(oldPackageName))) 
            {
                // this file, its old or new location is in the default package, so we 
                // should not add an explicit script-scoped import. (Namespace there 
                // unknown; could be MXML scoped)
                return; 
            }
            else if (targetPackageName.equals(referencePackageName))
            {
                // this file will be in the target package after the move
                return; 
            }
            else if (oldPackageName.equals(referencePackageName) || isDefaultPackage(oldPackageName))
            {
                // the main definition's file has to be in the same package as the reference OR the old package
                // was the default package (in which case, everything should have been qualified in this file, 
                // but imports are nonetheless allowed)
                
                // we need to add an import statement
                addImport(fileContainingReference, referenceNode.getStart(), newFQName);
                if (fStatus.hasError())
                    return;
            }
        }
    }

    /**
     * Update an MXML reference to a type that is now in a different package
     * @param mainDefinition mainDefinition the definition which is being moved
     * @param referenceRelativeLocation the reference to the definition that is being moved
     * @param referenceOffset Char offset corresponding to the reference location
     * @param oldPackageName Fully qualified name of original package
     * @param targetPackageName Fully qualified name of new package
     * @param newFQName Fully qualified name of main definition
     */
    private void updateMXMLReference(IFile fileBeingMoved, IDefinition mainDefinition, IFile fileContainingReference,
            IDefinitionRelativeLocation referenceRelativeLocation, int referenceOffset, String oldPackageName, String targetPackageName, String newFQName)
    {
        // must convert the occurrence location from mxml to as
        IASModel asModel = obtainDocument(fileContainingReference);

        // References in non-MXML models are ignored here.
        if (asModel != null && asModel instanceof MXMLDocument)
        {
            MXMLDocument doc = (MXMLDocument) asModel;
            MXMLOffsetInformation offsetinfo = new MXMLOffsetInformation(referenceOffset + 1, doc);
            MXMLOffsetInformation.MXMLDefinitionReference reference = offsetinfo.getDefinitionReference(CMFactory.getManager().getProjectForFile(fileContainingReference.getLocation()));
            if (reference != null)
            {
                MXMLOffsetInformation.MXMLDefinitionReferenceKind kind = reference.getReferenceKind();

                if (kind == MXMLOffsetInformation.MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE)
                {
                    int offset = reference.getReferenceOffset();
                    int len = reference.getReferenceLength();
                    // <MyStyle fontSize="50" color="blue"/>  <Object foo="{MyStyle}"/>
                    addReplaceEditForFile(fileContainingReference, offset, len, newFQName);
                }
                else if (kind == MXMLOffsetInformation.MXMLDefinitionReferenceKind.TAG)
                {
                    IMXMLTagData tag = offsetinfo.getTagData();
                    RefactoringPrefixManager prefixMgr = getClonedPrefixManagerForFile(fileContainingReference, doc);
                    // Types in the default package are reached through the "*" namespace;
                    // otherwise "pkg.*" is used, e.g. "a.b" gives "a.b.*".
                    String namespaceName = targetPackageName.length() > 0 ? targetPackageName + ".*" : "*";
                    String newPrefix = getOrAddNamespace(namespaceName, prefixMgr, fileContainingReference, doc);
                    String newTagText = newPrefix; 
                    // An empty prefix means the default namespace, so the tag name gets no colon.
                    if (newPrefix.length() > 0)
                    {
                        newTagText += ":"; 
                    }
                    newTagText += mainDefinition.getBaseName(); 
                    int start = ((MXMLTagData)tag).getNameStart(); 
                    int length = ((MXMLTagData)tag).getNameEnd() - start;
                    addReplaceEditForFile(fileContainingReference, start, length, newTagText);
                }
                else
                {
                    updateASReference(fileBeingMoved, mainDefinition, fileContainingReference, referenceRelativeLocation, oldPackageName, targetPackageName, newFQName);
                }
            }
            else
            {
                // may need special treatment
                IMXMLTagData containingTag = offsetinfo.getContainingTag();
                // Inside a Style tag the reference is CSS, so it goes through the CSS path with
                // the MXML document as CSS data provider.
                XMLName resolveStyle = ((IMXMLDataProvider)doc).getCoreMXMLLanguage().resolveStyle();
                String tagName = doc.buildTagName(resolveStyle);
                if (containingTag != null && containingTag.getName().equals(tagName))
                {
                    updateCSSReference(fileBeingMoved, mainDefinition, fileContainingReference, referenceRelativeLocation, oldPackageName, targetPackageName, newFQName, doc);
                }
                else
                {
                    updateASReference(fileBeingMoved, mainDefinition, fileContainingReference, referenceRelativeLocation, oldPackageName, targetPackageName, newFQName);
                }
            }
        }
    }
    
    /**
     * Update a CSS class reference or type selector for a type that is now in a different package
     */
    private void updateCSSReference(IFile fileMoved, IDefinition mainDefinition, IFile fileContainingReference,
            IDefinitionRelativeLocation referenceRelativeLocation, String oldPackageName, String targetPackageName, String newFQName, ICSSDataProvider doc)
    {
        if (referenceRelativeLocation instanceof IDefinitionOccurrence)
        {
            IDefinitionOccurrence textOccurance = (IDefinitionOccurrence) referenceRelativeLocation;
            int offset = textOccurance.getStart();
            ICSSData cssData = null;
            if (doc != null)
            {
                cssData = doc.getCSSData(offset);
            }
            else
            {
                // With no open document the CSS is parsed straight from the occurrence's file
                // path.
                cssData = (ICSSData) new CSSData(textOccurance.getPath());
            }
            CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
            
            ICSSDeclarationData declaration = offsetInfo.getDeclaration();
            if (declaration != null)
            {
                CSSUtils.ClassReferenceData classData = CSSUtils.getClassReferenceData(declaration);
                if (classData != null)
                {
                    String className = classData.fClassName;
                    int length = className.length();
                    // Only a class reference whose text equals the old qualified name is
                    // rewritten.
                    if (className.equals(mainDefinition.getQualifiedName()))
                    {
                        addReplaceEditForFile(fileContainingReference, classData.fOffset, length, newFQName);
                    }
                }
            }
            
            ICSSRuleSetData ruleSet = offsetInfo.getRuleSet();
            if (ruleSet != null)
            {
                // The occurrence counts as a selector only if it falls before the rule's opening
                // brace, or before the rule end when there is no brace.
                int ruleEndOffset = ruleSet.getLBraceToken() != null ? ruleSet.getLBraceToken().getEnd(): ruleSet.getEnd();
                if (ruleEndOffset > offset)
                {
                     // look for the selector that has the name; it might be qualified or it might not
                    String name = mainDefinition.getBaseName(); 
                    assert(ruleSet.getSelector().contains(name));

                    RefactoringPrefixManager prefixMgr = getClonedPrefixManagerForFile(fileContainingReference, doc, cssData);
                    String namespaceName = targetPackageName.length() > 0 ? targetPackageName + ".*" : "*";
                    String newPrefix = getOrAddNamespace(namespaceName, prefixMgr, fileContainingReference, doc, cssData, offset);
                    String newTagText = newPrefix; 
                    if (newPrefix.length() > 0)
                    {
                        // CSS namespaced type selectors use "|" between prefix and name, e.g.
                        // "ns|Button".
                        newTagText += "|"; 
                    }
                    newTagText += name; 
                    
                    int start = ruleSet.getStart();
                    // The whole selector text from the rule start is replaced by one prefixed type
                    // name.
                    int length = ruleSet.getSelector().length();
                    addReplaceEditForFile(fileContainingReference, start, length, newTagText);
                }
            }
        }
    }
    
    /**
     * Get the prefix for a namespace in a CSS document, adding an @namespace declaration if none exists.
     */
    private String getOrAddNamespace(String namespaceName, RefactoringPrefixManager prefixMgr, IFile fileContainingReference, ICSSDataProvider doc, ICSSData cssData, int offset)
    {
        String prefix = prefixMgr.getExistingPrefix(namespaceName);
        if (prefix == null)
        {
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(fileContainingReference);
            prefix = prefixMgr.createUnusedPrefix(namespaceName, asProject.getProject());
            
            // The new @namespace goes after the last existing one, else before the first rule,
            // else at the start of the reference's line.
            NamespaceInsertInfo namespaceInsertInfo = computeOffsetForNewNamespaces((IDocument)doc, cssData, offset);

            StringBuilder insertTextBuilder = new StringBuilder();
            insertTextBuilder.append(namespaceInsertInfo.leadingWhitespace);
            insertTextBuilder.append("@namespace ");
            insertTextBuilder.append(prefix);
            insertTextBuilder.append(" \"");
            insertTextBuilder.append(namespaceName);
            insertTextBuilder.append("\";");
            insertTextBuilder.append(getLineDelimiterAtOffset((IDocument)doc, offset));

            String namespaceString = insertTextBuilder.toString();
            FlexDocumentChange change = getChangeForFile(fileContainingReference);
            InsertEdit edit = new InsertEdit(namespaceInsertInfo.offset, namespaceString);
            change.addEdit(edit);
            // The prefix is only marked used after its declaration edit has been added.
            prefixMgr.makeUnusedUsed(prefix);
        }
        return prefix;
    }

    protected String getLineDelimiterAtOffset(IDocument document, int offset)
    {
        String delim = null;
        try
        {
            int line = document.getLineOfOffset(offset);
            delim = document.getLineDelimiter(line);
        }
        catch (BadLocationException e)
        {
            // ignore
        }
        // The delimiter falls back from the line at the offset, to the document default, to the
        // platform separator.
        if ((delim == null) && (document instanceof IDocumentExtension4)) 
        {
            delim = ((IDocumentExtension4)document).getDefaultLineDelimiter();
        }
        if (delim == null)
        {
            delim = System.getProperty("line.separator");
        }
        return delim;
    }

    private static class NamespaceInsertInfo
    {
        int offset = 0;
        String leadingWhitespace = "";
    }

    private NamespaceInsertInfo computeOffsetForNewNamespaces(IDocument document, ICSSData cssData, int replacementOffset)
    {
        NamespaceInsertInfo nsInsertInfo = new NamespaceInsertInfo();
        ICSSNamespaceData[] namespaces = cssData.getNamespaces();
        if (namespaces.length > 0)
        {
            int last = -1;
            for (int i = 0; i < namespaces.length; i++)
            {
                int end = namespaces[i].getEnd();
                if (end > last)
                {
                    last = end;
                }
            }
            try
            {
                // Insertion after the namespaces happens only if the last one ends in ';'; it goes
                // at the start of the following line with that line's indentation.
                if (last != -1 && document.getChar(last) == ';')
                {
                    int line = document.getLineOfOffset(last);
                    IRegion lineInfo = document.getLineInformation(line + 1);
                    nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
                    nsInsertInfo.offset = lineInfo.getOffset();
                    return nsInsertInfo;
                }
            }
            catch (BadLocationException e)
            {
                // ignore
            }
        }

        ICSSRuleSetData[] ruleSets = cssData.getRuleSets();
        if (ruleSets.length > 0)
        {
            // MAX_VALUE marks "no rule seen"; the insertion goes at the start of the earliest
            // rule's line.
            int first = Integer.MAX_VALUE;
            for (int i = 0; i < ruleSets.length; i++)
            {
                int start = ruleSets[i].getStart();
                if (start < first)
                {
                    first = start;
                }
            }
            if (first != Integer.MAX_VALUE)
            {
                try
                {
                    int line = document.getLineOfOffset(first);
                    IRegion lineInfo = document.getLineInformation(line);
                    nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
                    nsInsertInfo.offset = lineInfo.getOffset();
                    return nsInsertInfo;
                }
                catch (BadLocationException e)
                {
                    // ignore
                }
            }
        }

        // no rule sets either, just insert at the beginning of the line
        // that contains the replacement
        try
        {
            int line = document.getLineOfOffset(replacementOffset);
            IRegion lineInfo = document.getLineInformation(line);
            nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
            nsInsertInfo.offset = lineInfo.getOffset();
        }
        catch (BadLocationException e)
        {
            GlobalLog.log(null, e);
        }
        return nsInsertInfo;
    }

    protected String getLeadingWhitespace(IDocument document, int line)
    {
        try
        {
            IRegion lineInfo = document.getLineInformation(line);
            String s = document.get(lineInfo.getOffset(),
                    lineInfo.getLength());
            // Keeps only leading spaces and tabs, e.g. "\t  a {" gives "\t  ".
            return s.replaceAll("^([ \t]*).*$", "$1");
        }
        catch (BadLocationException e)
        {
            GlobalLog.log(null, e);
        }
        return "";
    }
    
    private RefactoringPrefixManager getClonedPrefixManagerForFile(IFile file, ICSSDataProvider doc, ICSSData cssData)
    {
        RefactoringPrefixManager result = fCSSPrefixManagers.get(file);
        
        if (result == null)
        {
            PrefixMap prefixMap = new PrefixMap();
            ICSSNamespaceData[] namespaces = cssData.getNamespaces();
            for (ICSSNamespaceData namespace : namespaces)
            {
                String prefix = namespace.getPrefix();
                prefixMap.add(prefix,  namespace.getNamespace());
            }
            
            result = new RefactoringPrefixManager(prefixMap);
            fCSSPrefixManagers.put(file, result);
            
            return result;
        }
        return result;
    }
    
    /**
     * Get the cloned prefix map for the mxml file. If none exists, create one.
     * @param file the mxml file
     * @param doc AS model for the source file
     * @return a newly-created prefix management cache for changes to this file. 
     */
    private RefactoringPrefixManager getClonedPrefixManagerForFile(IFile file, MXMLDocument doc)
    {
        RefactoringPrefixManager result = fPrefixManagers.get(file);
        if (result == null)
        {
            // The MXML prefix map is cloned so prefix changes planned here do not alter the live
            // document's map.
            PrefixMap prefixMap = ((IMXMLDataProvider) doc).getPrefixToXmlNamespaceMap().clone();
            result = new RefactoringPrefixManager(prefixMap);
            fPrefixManagers.put(file, result);
        }
        
        return result; 
    }
    
    /**
     * Update the package declaration within an AS file that is being moved
     * @param file the AS file in which to modify the package definition
     * @param mainDefinition the definition being moved, inside the package
     * @param newPackageName the new package name 
     */
    private void updatePackageDeclaration(IFile file, IDefinition mainDefinition, String newPackageName)
    {
        IPackageDefinition pkg = (IPackageDefinition) mainDefinition.getAncestorOfType(IPackageDefinition.class);
        if (pkg != null && !pkg.isImplicit())
        {
            int nameStart = pkg.getNameStart();
            int curPkgLen = pkg.getNameEnd() - nameStart; 
            // When the package has no name text, the edit inserts right after the "package"
            // keyword with length zero.
            if (nameStart == -1 || pkg.getNameEnd() == -1) 
            {
                nameStart = pkg.getNode().getSpanningStart() + IASKeywordConstants.PACKAGE.length(); 
                curPkgLen = 0; 
            }
            
            if (curPkgLen == 0)
            {
                // With nothing replaced, a leading space keeps the keyword and new name separate,
                // giving "package a.b".
                newPackageName = " " + newPackageName; // Add a space 
            }            
            addReplaceEditForFile(file, nameStart, curPkgLen, newPackageName);
        }
    }

    /**
     * Add an AS import for another definition
     * @param file the file that needs an import added
     * @param occurrenceOffset the full-document offset of an occurrence within
     *      the file for which an import is being created
     * @param newFullName the name of the definition which needs to be imported
     */
    private void addImport(IFile file, int occurrenceOffset, String newFullName)
    {
        IASModel doc = obtainDocument(file);
        if (doc != null)
        {
            fNewImportTracker.addImportToFile(file, occurrenceOffset, newFullName); 
        }
    }

    /**
     * Remove an AS import statement, from the start of its line if only whitespace precedes it,
     * up to and including any trailing semicolons.
     * 
     * @param file the file which needs an import removed
     * @param importNode the import node of a container scoped import statement which 
     *     needs to be removed
     */
    private void removeImport(IFile file, IImportNode importNode)
    {
        // The model is assumed to be a BasicFlexDocument; bad offsets are logged and the import is
        // left in place.
        BasicFlexDocument doc = (BasicFlexDocument) obtainDocument(file);
        if(doc != null) 
        {
            try {
                int start = importNode.getStart(); 
                start = doc.findStartOfLineIfAllWhitespaceBetween(start);
                int end = importNode.getEnd();
                end = doc.findSemicolonsAndOrEndOfLine(end);
                addReplaceEditForFile(file, start, end-start, "");
            }
            catch (BadLocationException e)
            {
                Activator.log(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Update a fully qualified reference in the given file
     * @param newFullName the new identifier for the definition 
     * @param file the file within which an identifier must be modified
     * @param node the node within that file that must be modified 
     */
    private void updateFullyQualifiedReference(String newFullName, IFile file, IASNode node)
    {
        int nameStart = node.getStart(); 
        int nameLen = node.getEnd() - nameStart;
        // A zero-length node has no text to replace, so no edit is made.
        if (nameLen != 0)
        {
            addReplaceEditForFile(file, nameStart, nameLen, newFullName);
        }
    }

    /**
     * Record a change that moves the file into its destination folder.
     * @param fileMoveInfo information about the file that's moving, including the old location 
     *      and the new folder
     */
    private void moveFile(MoveSubject fileMoveInfo)
    {
        IFile file = fileMoveInfo.getFile(); 

        MoveFileChange change = new MoveFileChange(file.getFullPath(), 
                fileMoveInfo.getDestFolder().append("/" + file.getName()));
        fMoveFileChanges.add(change);
    }

    /**
     * Get or add a namespace to the file 
     * @param namespaceName the namespace name
     * @param prefixMgr the PrefixManager for that file
     * @param file the IFile which needs to contain the namespace
     * @param doc the model for that file 
     */
    private String getOrAddNamespace(String namespaceName, RefactoringPrefixManager prefixMgr, IFile file, MXMLDocument doc)
    {
        String prefix = prefixMgr.getExistingPrefix(namespaceName);
        if (prefix == null)
        {
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
            prefix = prefixMgr.createUnusedPrefix(namespaceName, asProject.getProject()); 
            String declaration = buildXmlnsAttribute(prefix, namespaceName);
            Pair<Integer, String> insertInfo = doc.buildNamespaceInsert(declaration);
            // If the document offers no place for the declaration, the prefix is still returned
            // but not marked used.
            if (insertInfo != null)
            {
                FlexDocumentChange change = getChangeForFile(file);
                InsertEdit edit = new InsertEdit(insertInfo.getLeft(), insertInfo.getRight());
                change.addEdit(edit);
                prefixMgr.makeUnusedUsed(prefix);
            }
        }
        return prefix;
    }
    
    /**
     * Get the first type, namespace, variable or function defined at the top level of the
     * given file, or null if there is none (or, for an .as file, if its name differs from the file name)
     * @param file the file in which a definition is being renamed
     * @return the definition that is top of the outline for this file
     */
    private IDefinition getDefinitionForFile(IFile file)
    {
        if (file == null)
            return null;

        IPath location = file.getLocation();
        IProject cmProject = CMFactory.getManager().getProjectForFile(location);
        if (cmProject == null)
            return null;
        IFileNode node = cmProject.findFileNodeInProject(location);
        if (node == null)
            return null;
        IDefinition[] topLevelDefinitions = node.getTopLevelDefinitions(false, true);
        for (IDefinition curDef : topLevelDefinitions)
        {
            if (curDef instanceof ITypeDefinition
                    || curDef instanceof INamespaceDefinition
                    || curDef instanceof IVariableDefinition
                    || curDef instanceof IFunctionDefinition)
            {
                // For .as files the first definition must match the file base name, so "Foo.as"
                // needs a definition named Foo; otherwise no definition is returned.
                if (file.getName().endsWith(".as"))
                {
                    String basename = file.getLocation().removeFileExtension().lastSegment();
                    String defname = curDef.getBaseName();
                    if (! defname.equals(basename))
                    {
                        return null;
                    }
                }

                return curDef;
            }
        }
        return null; 
    }
    
    public Object[] getElements()
    {
        return null;
    }
    
    public String getIdentifier()
    {
        return "com.adobe.flexide.refactoring.core.FlexMoveRefactoringProcessor";
    }
    
    public String getProcessorName()
    {
        return Messages.getString("ASMoveProcessor.MoveChangeName");        
    }
    
    public boolean isApplicable() throws CoreException
    {
        // Always false; this processor is not offered as applicable on its own.
        return false;
    }

    public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
            SharableParticipants shared) throws CoreException
    {
        AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring) getRefactoring();
        // Participants are loaded only for projects with this Flex nature, for each created
        // folder, moved file and deleted folder.
        String[] flexNature = new String[] { "com.adobe.flexbuilder.project.flexnature" };
        
        ArrayList<RefactoringParticipant> result = new ArrayList<RefactoringParticipant>();
        CreateArguments createArgs = new CreateArguments(); 
        for (IPath folder : fPlan.getFoldersToCreate())
        {
            CreateParticipant[] creates = ParticipantManager.loadCreateParticipants(status, this, folder, createArgs, flexNature, shared);
            result.addAll(Arrays.asList(creates));
        }

        for (MoveSubject file : fPlan.getFilesToMove())
        {
            MoveArguments moveArg = new MoveArguments(file.getNewPath(), refactoring
                    .getUpdateReferences());
            MoveParticipant[] moves = ParticipantManager.loadMoveParticipants(status, this, file.getFile(), moveArg, flexNature, shared);
            result.addAll(Arrays.asList(moves));
        }

        DeleteArguments delArgs = new DeleteArguments(); 
        for (IPath folder : fPlan.getFoldersToDelete())
        {
            DeleteParticipant[] deletes = ParticipantManager.loadDeleteParticipants(status, this, folder, delArgs, flexNature, shared);
            result.addAll(Arrays.asList(deletes));
        }
        
        return result.toArray(new RefactoringParticipant[result.size()]);
    }
    
    /**
     * Tests if the give package name represents the default package
     * @param packageName the package name
     * @return if the name represents default package
     */
    private boolean isDefaultPackage (String packageName)
    {
        if (packageName.length() == 0)
        {
            return true;
        }        
        return false;
    }
    

    /**
     * Construct the fully-qualified-name for a class from its package and short name
     * @param packageName the package name to be prepended to the name, potentially empty
     * @param className the short name for the class
     * @return packageName.className, or simply className if packageName is empty
     */
    private String buildFQN(String packageName, String className)
    {
        if (isDefaultPackage(packageName))
        {
            return className; 
        }
        return packageName + "." + className; 
    }
    
    /**
     * Build the xlmns attribute for an MXML file
     * @param prefix the prefix (which may be empty)
     * @param wildcardedNamespace the namespace being added to the prefix
     * @return xmlns:prefix="namespace" (if prefix is not empty) or xmlns="namespace" (if prefix 
     *      is empty)
     */
    private String buildXmlnsAttribute(String prefix, String wildcardedNamespace)
    {
        String result = "xmlns";
        if (prefix.length() > 0)
        {
            result += ":" + prefix; 
        }
        result += "=\"" + wildcardedNamespace + "\""; 
        return result; 
    }
    
    /**
     * Check all projects in the workspace for errors prior to the refactoring. Projects
     * with error markers produce a warning.
     * @param pm the progress monitor to be used 
     * @param status the refactoring status used to return errors
     */
    protected void checkProjectsForErrors(IProgressMonitor pm, RefactoringStatus status) throws CoreException
    {
        synchronized (CMFactory.getLockObject())
        {
            // The key is passed through getString twice; the outer call receives the already
            // looked-up text.
            pm.subTask(Messages.getString(Messages.getString("ASMoveProcessor.CheckingProjectStatus"))); 

            // Check status of all projects in workspace.
            IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
            //all projects in the workspace
            org.eclipse.core.resources.IProject[] allEclipseProjects = workspace.getProjects();
            
            for (org.eclipse.core.resources.IProject eclipseProject : allEclipseProjects)
            {
                // Each open registered project is checked separately; the first marker with error
                // severity adds one warning and ends that project's scan.
                if (eclipseProject.isAccessible()) // Closed Eclipse projects can't be CMFactory projects
                {
                    if (CMFactory.getRegistrar().isProjectRegistered(eclipseProject.getLocation()))
                    {
                        // This only queries whether this project itself has errors, so we have to 
                        //   query all projects. 
                        IMarker[] markers = eclipseProject.getProject().findMarkers(
                                "com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE);
                        if(markers.length > 0)
                        {
                            // Walk down the list of markers until you find one that is an error.
                            for (int i = 0; i < markers.length; i++)
                            {
                                Object attribute = markers[i].getAttribute(IMarker.SEVERITY); 
                                if (attribute instanceof Integer && ((Integer) attribute).intValue() == IMarker.SEVERITY_ERROR)
                                {
                                    String name = com.adobe.flexide.editorcore.editor.Messages.format("ASMoveProcessor.ProjectContainsErrors", new String[] {eclipseProject.getName()});
                                    status.addWarning(name);
                                    break; 
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    

    /**
     * Get the FlexDocumentChange for a given file resource
     * @param file the file being changed in the refactoring
     * @return a change which can be used to make edits to the file
     */
    private FlexDocumentChange getChangeForFile(IFile file)
    {
        // Changes are keyed by file location, so every edit to one file goes into one change; CSS
        // files get a CSS change type.
        FlexDocumentChange change = fDocumentChanges.get(file.getLocation());
        if (change == null)
        {
            if (file.getFileExtension().toLowerCase().equals("css"))
            {
                change = new CSSDocumentChange(Messages.getString("ASMoveProcessor.MoveChangeName"), file);
                change.setTextType(file.getFileExtension());
                // KEEP_SAVE_STATE leaves open editors dirty or saved as they were.
                change.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
                fDocumentChanges.put(file.getLocation(), change);
            }
            else
            {
                change = new ASDocumentChange(Messages.getString("ASMoveProcessor.MoveChangeName"), file);
                change.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
                change.setTextType(file.getFileExtension());
                fDocumentChanges.put(file.getLocation(), change);
            }
        }
        
        return change; 
    }
    
    /**
     * Get (or create) the AS character model for a given resource. 
     * @param file the file for which character information is needed
     * @return a character model for the given file
     */
    private IASModel obtainDocument(IFile file)
    {
        IASModel result = fDocuments.get(file); 
        if (result == null)
        {
            result = ASModelProvider.getProvider().getModel(file);            
            fDocuments.put(file, result);
        }
        return result; 
    }
    
    /**
     * Close all the models that were used during this operation
     *   NOTE: *Must* call this if the refactoring leaves the individual phases 
     *   via any mechanism other than success
     */
    private void closeAllDocuments()
    {
        for (IASModel doc : fDocuments.values())
        {
            // Every model opened through obtainDocument is closed here.
            if (doc != null)
            {
                doc.close();
            }
        }
        for (IFile cssFile : fCSSDocuments.keySet())
        {
            IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(cssFile.getFileExtension());
            provider.disconnect(cssFile);
        }
    }

    /**
     * Add a replace edit for a file, skipping it when the text in the range (outside of
     *   CSS files) already equals the replacement
     * @param file the file whose edits are being tracked this time
     * @param start the character offset in the file of the edit
     * @param len the number of characters replaced by the edit
     * @param replacement the text being added
     */
    private void addReplaceEditForFile(IFile file, int start, int len, String replacement)
    {
        boolean needEdit = false;
        try
        {
            // Pure inserts and deletes always get an edit; otherwise an edit whose text already
            // matches is skipped, except in CSS files.
            if(len == 0 || replacement.length() == 0) 
            {
                needEdit = true;
            }
            else
            {
                if(file.getName().endsWith(".css")) 
                {
                    needEdit = true; // always perform edits for css files
                }
                else 
                {
                    IASModel doc = obtainDocument(file);
                    if(doc != null) 
                    {
                        String substr = doc.get(start, len);
                        if (!substr.equals(replacement)) 
                            needEdit = true;
                    }
                }
            }
        }
        catch (BadLocationException e)
        {
            Activator.log(e.getLocalizedMessage(), e);
            // When the current text cannot be read, the edit is added anyway.
            needEdit = true; 
        }
        
        if (needEdit)
        {
            FlexDocumentChange change = getChangeForFile(file);
            ReplaceEdit edit = new ReplaceEdit(start, len, replacement);
            change.addEdit(edit);
        }
    }
    
    /**
     * Bookkeeper for each FlexDocumentChange of all the imports that need to 
     * be added to each file.
     */
    private class NewImportTracker
    {

        /**
         * mapping from file to possible locations to import lists (simple map offset to string)
         */
        private HashMap<IFile, HashMap<Integer, HashSet<String>>> fImportListsPerFile;
        
        NewImportTracker()
        {
            fImportListsPerFile = new HashMap<IFile, HashMap<Integer, HashSet<String>>>();
        }
        
        /**
         * Add an import to the given file at the occurence offset for an import without
         * a package to the type indicated in FQN
         * @param file the file to modify
         * @param occurenceOffset the offset in the file of an occurrence that needs 
         *      an imported type
         * @param FQN the type needed by an occurrence in the file
         */
        void addImportToFile(IFile file, int occurenceOffset, String FQN)
        {
            IASModel doc = obtainDocument(file);
            if (doc != null)
            {
                // The model picks the insertion offset; imports mapping to the same offset are
                // grouped and deduplicated by the set.
                AutoInsertData importInfo = doc.buildInsertImport(FQN, occurenceOffset, false);
                if (importInfo != null) 
                {
                    int insertOffset = importInfo.getOffset();
                    HashMap<Integer, HashSet<String>> importListForFile = fImportListsPerFile.get(file);
                    if (importListForFile == null)
                    {
                        importListForFile = new HashMap<Integer, HashSet<String>>();
                        fImportListsPerFile.put(file, importListForFile);
                    }
                    HashSet<String> importsAtOffset = importListForFile.get(insertOffset);
                    if (importsAtOffset == null) 
                    {
                        importsAtOffset = new HashSet<String>();
                        importListForFile.put(insertOffset, importsAtOffset);
                    }
                    
                    importsAtOffset.add(FQN);
                }
            }
        }

        /**
         * Build edits for all changes in handled within.
         */
        void buildChanges()
        {
            Set<IFile> allFiles = fImportListsPerFile.keySet();
            for (IFile file : allFiles) 
            {
                IASModel doc = obtainDocument(file); 
                if (doc != null) 
                {
                    HashMap<Integer, HashSet<String>> offsetsAndImportLists = fImportListsPerFile.get(file);
                    Set<Integer> offsetsWithImports = offsetsAndImportLists.keySet();
                    for (Integer offset : offsetsWithImports)
                    {
                        String[] imports = offsetsAndImportLists.get(offset).toArray(new String[0]);
                        // Imports inserted together are sorted by name so the result is
                        // deterministic.
                        Arrays.sort(imports);
                        Pair<Integer, String> importInfo = doc.buildInsertMultipleImports(imports, offset, false);
                        if (importInfo != null)
                        {
                            InsertEdit edit = new InsertEdit(importInfo.getLeft(), importInfo.getRight());
                            FlexDocumentChange change = getChangeForFile(file);
                            change.addEdit(edit);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Validate that all pending changes are valid
     */
    protected void validateAllPendingFiles(IProgressMonitor pm) throws CoreException
    {
        // Construct list of all files to be synchronized
        HashSet<IFile> allResources = new HashSet<IFile>();
        for (FlexDocumentChange curChange : fDocumentChanges.values())
        {
            allResources.add(curChange.getFile());
        }
        IFile[] array = allResources.toArray(new IFile[0]);        
        // All changed files are validated for editing in one workspace operation under the
        // validate-edit rule; each failing child status becomes a fatal error.
        ISchedulingRule validateEditRule = ResourcesPlugin.getWorkspace().getRuleFactory().validateEditRule(array);
        RefactoringFileValidator validator = new RefactoringFileValidator(array);
        ResourcesPlugin.getWorkspace().run(validator, validateEditRule, IWorkspace.AVOID_UPDATE, pm);
        if (!validator.result.isOK())
        {
            if (validator.result instanceof MultiStatus)
            {
                IStatus[] children = ((MultiStatus) validator.result).getChildren();
                for (int i = 0; i < children.length; i++)
                {
                    fStatus.addFatalError(children[i].getMessage());
                }
            }
            else
            {
                fStatus.addFatalError(validator.result.getMessage());
            }
        }
    }
}
