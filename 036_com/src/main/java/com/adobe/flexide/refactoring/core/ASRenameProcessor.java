/*
 * Base LTK rename processor for ActionScript definitions, driven by shared fields set before the
 * checks run: a definition link, the file being edited, the new name, the search scope and the
 * update flags. Callers set parameters and the new name first, then the framework calls
 * checkInitialConditions, checkFinalConditions and createChange in that order.
 * checkFinalConditions queries the project search index and filters the hits into fReferences,
 * which createChange later turns into one document change per file inside a composite change.
 * Code-model reads happen inside the CMFactory lock. Workspace edit validation runs outside that
 * lock. Subclasses supply the scope and may override the hooks that say whether references are
 * required, whether the definition is package level, and how edits are built.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISWCOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexRefactoringStatus;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.search.SearchProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.text.edits.ReplaceEdit;

public abstract class ASRenameProcessor extends RenameProcessor
{

    // Used to collect results of a search.
    protected class RenameCollector extends SearchProgressListener
    {
        // store all results in a HashSet. This will guarantee that
        // this list does not contain duplicates
        private HashSet<IOccurrence> fResults = new HashSet<IOccurrence>();

        /**
         * The monitor is passed to SearchProgressListener; collection itself only touches the set
         * below.
         */
        public RenameCollector(IProgressMonitor monitor)
        {
            super(monitor);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.adobe.flexide.as.core.search.SearchProgressListener#addPotentialResult(com.adobe.flexbuilder.codemodel.search.IOccurrence)
         */
        public void addPotentialResult(IOccurrence result)
        {
            // Potential results are stored exactly like confirmed ones; whether a hit was
            // confirmed is examined later through isConfirmedMatch in checkFinalConditions.
            addOccurrence(result);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.adobe.flexide.as.core.search.SearchProgressListener#addOccurrence(com.adobe.flexbuilder.codemodel.search.IOccurrence)
         */
        @Override
        public boolean addOccurrence(IOccurrence result)
        {
            // Returns false when an equal occurrence is already held, so duplicates depend on the
            // occurrence's equals and hashCode.
            return fResults.add(result);
        }

        public IOccurrence[] getResults()
        {
            // The array's order follows HashSet iteration, not the order in which the search
            // reported hits.
            return fResults.toArray(new IOccurrence[0]);
        }
    }

    // An array of all references to be renamed
    protected IOccurrence[] fReferences = new IOccurrence[0];

    // The new name of the element
    protected String fName;

    // The link to the definition being renamed
    protected IDefinitionLink fLink;

    // The scope of the search for references
    protected SearchScope fScope;

    // Flag to indicate whether all possible textual occureences should
    // be updated
    protected boolean fTextMatches;

    // Flag to specify whether we should update references
    protected boolean fUpdateRefs = true;

    /*
     * Set to true if the instance being renamed is required to be updated.
     * Otherwise only the definition will be renamed
     */
    protected boolean fUpdateInstance = true;

    // The file that will be searched when determining references
    protected IFile fFile;

    /**
     * Resolves the provider to its definition and continues through the IDefinition overload.
     */
    public void setParameters(IDefinitionProvider item, IFile file)
    {
        IDefinition definition = item.getDefinition();
        setParameters(definition, file);
    }

    public void setParameters(IDefinition definition, IFile file)
    {
        // The link is built against the compiler project that owns the definition; if the link or
        // file comes out null, the scope is left as it was and checkInitialConditions later
        // reports the missing parameters.
        fLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(definition), definition);
        fFile = file;

        if (fLink != null && fFile != null)
        {
            synchronized (CMFactory.getLockObject())
            {
                // determineScope reads the code model, so it runs under the shared code-model
                // lock.
                fScope = determineScope(definition);
            }
        }
    }

    public void setParameters(IDefinitionLink item, IFile file)
    {
        fLink = item;
        fFile = file;

        if (fLink != null && fFile != null)
        {
            synchronized (CMFactory.getLockObject())
            {
                // The supplied link is resolved once here only to compute the scope; fLink keeps
                // the link itself.
                IDefinition definition = item.resolveLink();
                fScope = determineScope(definition);
            }
        }
    }

    public boolean needsReferencesToRename()
    {
        // Subclasses return false when a rename may proceed with no references; with true, an
        // empty search result is a fatal error in checkFinalConditions.
        return true;
    }

    public void setUpdateInstance(boolean update)
    {
        // When false, checkFinalConditions drops definition occurrences whose isInstance is true,
        // keeping every other hit.
        fUpdateInstance = update;
    }

    protected IPath getFilePath()
    {
        // Absolute filesystem location, or null without a file; used to build a single-file scope
        // when references are not updated.
        return fFile != null ? fFile.getLocation() : null;

    }

    /**
     * Called with the code-model lock held, from both setParameters overloads that take a file.
     */
    protected abstract SearchScope determineScope(IDefinition definition);

    public void setNewName(String name)
    {
        fName = name;
    }

    public void setScope(SearchScope scope)
    {
        // Replaces the scope computed in setParameters; checkFinalConditions still swaps in a file
        // scope when fUpdateRefs is false.
        fScope = scope;
    }

    public void setFindTextualMatches(boolean find)
    {
        // Read by getSearchFilter, by the unconfirmed-match warning and by createChange's decision
        // whether to edit textual occurrences.
        fTextMatches = find;
    }

    protected RenameCollector getCollector(IProgressMonitor pm)
    {
        // Overridable hook so subclasses can collect search results differently.
        return new RenameCollector(pm);
    }

    protected boolean isPackageLevelDefinition()
    {
        // When a subclass returns true, checkFinalConditions checks for short-name conflicts and
        // createReplaceEdit may package-qualify the replacement.
        return false;
    }

    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
            CheckConditionsContext context) throws CoreException,
            OperationCanceledException
    {
        ISchedulingRule rule;
        RenameCollector collector;
        RefactoringStatus status = new RefactoringStatus();

        // A null or empty new name fails before any lock is taken or any search runs.
        if (fName == null || fName.length() == 0)
        {
            status.addFatalError(Messages.getString("ASRenameProcessor.NoIdError"));
            return status;
        }

        // Taking a numer of the project locks here because we
        // synchronize on the code model while we're messing
        // around with IFiles below.
        FlexProjectManager.getActionScriptAndFlexProjects();
        RefactoringFileValidator validator;
        // Index lookups, result filtering and building the validation rule all happen under the
        // code-model lock; the validator is only created here and runs after the lock is released.
        synchronized (CMFactory.getLockObject()) {

            // Relies on fFile being set, which checkInitialConditions reports as a fatal error
            // when it is not.
            IProject project = CMFactory.getManager().getProjectForFile(fFile.getLocation());
            if (project == null) {
                status.addFatalError(Messages
                        .getString("ASRenameProcessor.ProjectsError"));
                return status;
            }

            // First check for shortname conflict
            if (isPackageLevelDefinition()) {
                // A name clash with any indexed class, namespace, variable, function or interface
                // is only a warning, so the rename can still proceed.
                if (hasShortnameConflict(project, fName)) {
                    status
                            .addWarning(Messages
                                    .getString("ASRenameProcessor.ShortNameWarning"));
                }
            }

            pm.subTask(Messages.getString("ASRenameProcessor.FindElementsMsg"));
            // The search index is fetched by the "searchIndex" key and cast; the other indices in
            // this class use different keys.
            ISearchIndex index = (ISearchIndex)project.getIndex("searchIndex");
            collector = getCollector(pm);

            // Reset the search scope in case we're not updating references.
            if (!fUpdateRefs)
                fScope = SearchScope.createFileScope(getFilePath());

            // Do the search
            index.getOccurrences(fLink, fScope, getSearchFilter(), collector);

            // No results is an error, unless the processor can rename
            // without any references
            IOccurrence[] result = collector.getResults();
            // With, say, zero hits and the default needsReferencesToRename, the rename stops here
            // and fReferences keeps its previous value.
            if (result.length == 0 && needsReferencesToRename()) {
                status.addFatalError(Messages
                        .getString("ASRenameProcessor.NoRefsError"));
                return status;
            }

            // Collect the files to validate for editing, and add warnings
            // for SWC occurrences and unconfirmed matches
            boolean addedSWCWarning = false;
            boolean hasUnconfirmed = false;
            HashSet<IFile> resources = new HashSet<IFile>(result.length);
            ArrayList<IOccurrence> kept = new ArrayList<IOccurrence>(result.length);
            // An occurrence is kept unless all three hold: fUpdateInstance is false, it is a
            // definition occurrence, and isInstance is true. With fUpdateInstance true every hit
            // is kept.
            for (int i = 0; i < result.length; i++) {

                // skip over the instance variables in the case that fUpdateInstance
                // is set to false
                if (fUpdateInstance || !(result[i] instanceof IDefinitionOccurrence) ||
                        !((IDefinitionOccurrence)result[i]).isInstance())
                {
                    kept.add(result[i]);
                    if (!(result[i] instanceof ISWCOccurrence)) {
                        // SWC occurrences are not validated for editing; an occurrence that does
                        // not adapt to a resource returns null and adds nothing to the validation
                        // set.
                        IFile file = (IFile)result[i].getAdapter(IResource.class);
                        if (file != null) {
                            resources.add(file);
                        }
                    }

                    // Warn once if a SWC occurrence is outside of any project
                    if (!addedSWCWarning && result[i] instanceof ISWCOccurrence) {
                        // A SWC path that no code-model project owns triggers the SWC warning, and
                        // addedSWCWarning keeps it to one warning for the whole result set.
                        IProject p = CMFactory.getManager().getProjectForFile(
                                new Path(result[i].getPath()));
                        if (p == null) {
                            addedSWCWarning = true;
                            status.addWarning(Messages
                                            .getString("ASRenameProcessor.SwcWarning"));
                        }
                    }

                    // One warning suffices for all unconfirmed matches
                    if (!fTextMatches && !hasUnconfirmed && !result[i].isConfirmedMatch()) {
                        // Issued only when textual matches were not requested, and only for the
                        // first unconfirmed hit.
                        hasUnconfirmed = true;
                        status
                                .addWarning(Messages
                                        .getString("ASRenameProcessor.ConfirmedWarning"));
                    }
                }
            }

            // set up the resource validation.
            IFile[] filesArray = resources.toArray(new IFile[0]);
            // The workspace rule factory derives a scheduling rule covering validate-edit on every
            // file that will be changed.
            rule = ResourcesPlugin.getWorkspace().getRuleFactory().validateEditRule(
                    filesArray);
            // The validator is run below through the workspace, and its result field is inspected
            // after the run.
            validator = new RefactoringFileValidator(filesArray);
            // References are stored only after the scan, so createChange works on the occurrences
            // kept by it.
            fReferences = kept.toArray(new IOccurrence[0]);

        } /* synchronized */

        // Runs outside the code-model lock under the validate-edit rule; AVOID_UPDATE batches
        // resource change notifications until the run ends.
        ResourcesPlugin.getWorkspace().run(validator, rule, IWorkspace.AVOID_UPDATE, pm);

        if (!validator.result.isOK())
        {
            // Each child of a multi-status becomes its own fatal error, so three failing files
            // give three messages; a plain status gives one.
            if (validator.result instanceof MultiStatus)
            {
                IStatus[] subStatus = ((MultiStatus)(validator.result))
                        .getChildren();

                for (int i = 0; i < subStatus.length; i++)
                {
                    status.addFatalError(subStatus[i].getMessage());
                }
            }
            else
            {
                status.addFatalError(validator.result.getMessage());
            }

            // After failed validation fReferences is null, so getElements returns null until
            // another successful check.
            fReferences = null;
            return status;
        }

        return status;
    }

    protected SearchFilter getSearchFilter()
    {
        // Equivalent to new SearchFilter(fUpdateRefs, true, fTextMatches); only the third argument
        // differs between the branches.
        if (fTextMatches)
        {
            return new SearchFilter(fUpdateRefs, true, true);
        }
        else
        {
            return new SearchFilter(fUpdateRefs, true, false);
        }
    }

    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
            throws CoreException, OperationCanceledException
    {
        ISchedulingRule rule;
        FlexRefactoringStatus status = new FlexRefactoringStatus();

        // Checks run in a fixed order and return at the first fatal error: missing parameters,
        // missing file, read-only file, native definition, file outside any project; error markers
        // only add a warning.
        pm.subTask(Messages.getString("ASRenameProcessor.ParametersMsg"));

        synchronized (CMFactory.getLockObject())
        {
            // Only reads the fields, but takes the same lock that setParameters holds while it
            // writes them.
            if (fFile == null || fLink == null)
            {
                status.addFatalError(Messages
                        .getString("ASRenameProcessor.MissingParams"));
                return status;
            }
        }

        // Don't allow to rename if the file is actually missing
        if (!fFile.exists())
        {
            status.addFatalError(Messages.getString("ASRenameProcessor.FileMissing"));
            return status;
        }

        rule = ResourcesPlugin.getWorkspace().getRuleFactory().validateEditRule(
                new IResource[] { fFile });
        RefactoringFileValidator validator = new RefactoringFileValidator(
                new IFile[] { fFile });
        // Validate-edit runs on the single source file before the read-only test below, so that
        // test sees the file's state after validation.
        ResourcesPlugin.getWorkspace().run(validator, rule, IWorkspace.AVOID_UPDATE, pm);

        if (fFile.isReadOnly())
        {
            status.addFatalError(Messages.getString("ASRenameProcessor.FileReadOnly"));
            return status;
        }

        synchronized (CMFactory.getLockObject()) {

            IDefinition def = fLink.resolveLink();
            // Native definitions cannot be renamed, so they fail the check right away.
            if (def.hasModifier(ASModifier.NATIVE))
            {
                status.addFatalError(Messages
                        .getString("ASRenameProcessor.NativeMethodError"));
                return status;
            }

            // Don't run for files in SWCs because they won't have any references
            IProject project = CMFactory.getManager().getProjectForFile(
                    fFile.getLocation());
            // A file that no code-model project owns (for example one inside a SWC) is rejected.
            if (project == null)
            {
                status.addFatalError(Messages
                        .getString("ASRenameProcessor.ProjectsOnlyErrir"));
                return status;
            }

            pm.subTask(Messages.getString("ASRenameProcessor.CheckingStatusMsg"));

            // Warn if there are errors on the project that may prevent possible references
            // from appearing in the search result.
            IActionScriptProject project2 = FlexProjectManager.getActionScriptOrFlexProject(fFile);
            // Searches the whole Eclipse project, at infinite depth and including marker subtypes,
            // for the Flex problem marker type.
            IMarker[] marks = project2
                    .getProject().findMarkers(
                            "com.adobe.flexbuilder.project.problem", true,
                            IResource.DEPTH_INFINITE);

            if (marks.length > 0)
            {
                for (int i = 0; i < marks.length; i++)
                {
                    Object att = marks[i]
                            .getAttribute(IMarker.SEVERITY);
                    // The severity attribute may be absent, which the instanceof test tolerates;
                    // warnings and info markers are ignored.
                    if (att instanceof Integer
                        && ((Integer)att).intValue() == IMarker.SEVERITY_ERROR)
                    {
                        // The first error marker adds a single warning and ends the check, leaving
                        // any remaining markers unexamined.
                        status
                                .addWarning(Messages
                                        .getString("ASRenameProcessor.CreateChangeError"));
                        return status;
                    }
                }
            }

        } /* synchronized */

        return status;
    }

    // Checks for short name collision
    protected boolean hasShortnameConflict(IProject project, String name)
    {
        // make sure we have a colision
        int res = 0;

        // Sums the short-name hit counts from five indices; a single class named like the new name
        // gives 1 and so a conflict.
        res += ((IClassNameIndex)project
                .getIndex("className"))
                .getByShortName(name).length;

        res += ((INamespaceNameIndex)project
                .getIndex("namespaceIndex"))
                .getByShortName(name).length;

        res += ((IVariableNameIndex)project.getIndex(
                "variableName")).getByShortName(name).length;

        res += ((IFunctionNameIndex)project.getIndex(
                "functionName")).getByShortName(name).length;

        res += ((IInterfaceNameIndex)project
                .getIndex("interface"))
                .getByShortName(name).length;

        if (res > 0)
            return true;
        else
            return false;
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException,
            OperationCanceledException
    {
        // The whole edit-building pass runs under the code-model lock because it resolves the link
        // and walks AST nodes.
        synchronized (CMFactory.getLockObject()) {

            // gather all files to be changed
            HashMap<IPath, IFlexDocumentChange> changeMap = new HashMap<IPath, IFlexDocumentChange>();

            // Iterates the occurrences kept by checkFinalConditions; an empty array yields a
            // composite change with no children.
            for (int i = 0; i < fReferences.length; i++)
            {
                // skip any ISWCOccurrences
                IResource res = null;
                Object obj = fReferences[i].getAdapter(IResource.class);
                // SWC occurrences and any occurrence without a resource leave res null and are
                // skipped. Otherwise an edit is made when references are updated, when the
                // occurrence is textual and textual matches were requested, or when it is the
                // declaration itself.
                if (obj instanceof IResource)
                {
                    res = (IResource)obj;
                }

                // only update the file if we are going to
                if ((fUpdateRefs ||
                        (fReferences[i] instanceof ITextualOccurrence && fTextMatches) ||
                        (fReferences[i] instanceof IDefinitionOccurrence && ((IDefinitionOccurrence)fReferences[i]).isDeclaration()))
                    && res != null)
                {
                    // An exception while building this occurrence's edit is logged and only this
                    // occurrence is skipped; the loop carries on with the rest.
                    try {

                        // Check to see if change exsists for this file.
                        if (!changeMap.containsKey(res.getLocation()))
                        {
                            // Changes are keyed by file location, so the first occurrence seen in
                            // a file supplies that change's name through createChange(IOccurrence,
                            // IFile), and later ones add edits to it.
                            IFlexDocumentChange tempChange = createChange(fReferences[i], (IFile)res);
                            changeMap.put(res.getLocation(), tempChange);
                        }

                        // Get the definition we're updating. We need to check
                        // this to handle the case where the definition
                        // is in a package, but inside of a namespace instead
                        // of being a top-level namespace
                        IDefinition definition = fLink.resolveLink();

                        // add a replacement text change
                        if (fReferences[i] instanceof ITextualDefinitionOccurrence)
                        {
                            // Records whether the search judged the matched text to be a
                            // package-qualified name.
                            boolean qualified = ((ITextualDefinitionOccurrence)fReferences[i])
                                    .getProbableIdentifierType() == ITextualDefinitionOccurrence.ProbableIdentifierType.QUALIFIED_NAME;

                            String id = ((ITextualDefinitionOccurrence)fReferences[i])
                                    .getText();
                            // A colon after the first character of the definition's qualified name
                            // selects the tail-only edit. For text "a.b.Foo" at offset s with
                            // length 7, idx is 3, so the edit covers s+4 for 3 characters and
                            // replaces "Foo" with fName.
                            if (definition.getQualifiedName().indexOf(':') > 0 )
                            {
                                // The qualified name contains a ':' separator;
                                // only replace the text after the last '.'
                                int idx = id.lastIndexOf('.');
                                int start = fReferences[i].getStart() + idx + 1;
                                int length = fReferences[i].getLength() - idx - 1;
                                // With no dot (idx is -1) or a leading dot (idx is 0), no edit is
                                // added for this occurrence.
                                if ( idx > 0 ) // something was there
                                {
                                    IFlexDocumentChange docChange = changeMap
                                            .get(res.getLocation());
                                    docChange
                                            .addEdit(
                                                    new ReplaceEdit(start, length,
                                                            fName),
                                                    fReferences[i]);
                                }
                            }
                            else
                            {
                                // By default the whole matched text is replaced by the bare new
                                // name.
                                String originalStr = fName;

                                // Look for any uses where the textual occurrence
                                // contains the package name,
                                // and add the package to the replace string
                                if (qualified)
                                {
                                    String pkgName = definition.getPackageName();
                                    if (pkgName != null && pkgName.length() > 0)
                                    {
                                        // For package "a.b" and new name "Bar", a qualified match
                                        // is replaced by "a.b.Bar"; an empty or null package keeps
                                        // the bare name.
                                        originalStr = definition.getPackageName()
                                                + "." + fName;
                                    }
                                }

                                IFlexDocumentChange docChange = changeMap
                                        .get(res.getLocation());

                                docChange
                                        .addEdit(
                                                new ReplaceEdit(fReferences[i]
                                                        .getStart(), fReferences[i]
                                                        .getLength(), originalStr),
                                                fReferences[i]);
                            }
                        }
                        else if (fReferences[i] instanceof IDefinitionOccurrence)
                        {
                            // Definition occurrences go through createReplaceEdit, which
                            // subclasses can override.
                            IFlexDocumentChange docChange = changeMap
                                    .get(res.getLocation());

                            docChange.addEdit(
                                    createReplaceEdit(
                                            (IDefinitionOccurrence)fReferences[i], fName),
                                    fReferences[i]);
                        }
                    } catch (Exception e) {
                        // catch any errors while adding the define node
                        // to the list
                        Activator.log(Messages
                                .getString("ASRenameProcessor.15"), e);
                    }
                }
            } /* for():fReferences */

            // Update the components of the refactoring
            Object[] change = changeMap.values().toArray(new Change[0]);
            // Each child is one per-file document change; the map gives them no particular order.
            CompositeChange cc = new CompositeChange(Messages
                    .getString("ASRenameProcessor.ChangesTitle"),
                    (Change[])change);
            cc.markAsSynthetic();
            return cc;
        }
    }

    protected ReplaceEdit createReplaceEdit(IDefinitionOccurrence reference, String replace)
    {
        // Only package-level definitions get import-aware handling; everything else falls through
        // to a plain replacement.
        if (isPackageLevelDefinition()) {
            IASNode node = reference.getNode();
            // Occurrences inside an import statement, or without a node, get the plain replacement
            // at the end.
            if (node != null && node.getAncestorOfType(IImportNode.class) == null)
            {
                // Fully-qualified names are already correctly matched
                IASNode idNode = node.getAncestorOfType(IIdentifierNode.class);
                if (idNode instanceof IIdentifierNode) {
                    IIdentifierNode id = (IIdentifierNode)idNode;
                    // An occurrence already written as a fully-qualified name is replaced as it
                    // stands.
                    if (id.getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
                        return new ReplaceEdit(reference.getStart(), reference
                                .getLength(), replace);
                    }
                }

                // If an import in scope targets the new name, qualify the
                // replacement with the definition's package
                IScopedNode sc = node.getContainingScope();
                ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
                // Gathers the import nodes visible from the occurrence's containing scope into the
                // list.
                sc.getAllImportNodes(imports);

                Iterator<IImportNode> itr = imports.iterator();
                while (itr.hasNext())
                {
                    IImportNode node2 = itr.next();
                    String name = node2.getImportTarget().getTargetName();

                    // An exact, case-sensitive match between an import target and the new name
                    // triggers qualification. For package "com.x" and new name "Foo", the edit
                    // text becomes "com.x.Foo".
                    if (name.compareTo(replace) == 0)
                    {
                        IDefinition definition = fLink.resolveLink();
                        if (definition != null)
                        {
                            String oPackage = definition.getPackageName();
                            // A definition in the default package has an empty package name, so
                            // the loop moves on to the next import.
                            if (oPackage.length() > 0)
                            {
                                StringBuilder sb = new StringBuilder();
                                sb.append(oPackage);
                                sb.append(".");
                                sb.append(replace);

                                return new ReplaceEdit(reference.getStart(), reference
                                        .getLength(), sb.toString());
                            }
                        }
                    }
                }
            }
        }

        // The fallback replaces exactly the occurrence's start and length with the replacement
        // text.
        return new ReplaceEdit(reference.getStart(), reference.getLength(), replace);
    }

    protected IFlexDocumentChange createChange(IOccurrence reference, IFile file)
    {
        // Try to get the qualified name of the definition containing
        // The current reference.
        String qname = "";
        // The change name is the qualified name of the containing definition, or failing that of
        // the container; otherwise it stays empty.
        if (reference instanceof IDefinitionRelativeLocation) {
            if (((IDefinitionRelativeLocation)reference)
                    .getContainingDefinition() != null)
            {
                qname = ((IDefinitionRelativeLocation)reference)
                        .getContainingDefinition().getQualifiedName();

                // Use "(default)" for things in the default package
                if (qname.length() == 0 && ((IDefinitionRelativeLocation)reference)
                        .getContainingDefinition() instanceof IPackageDefinition)
                {
                    // A reference whose containing definition is the unnamed default package gets
                    // "(default)" instead of an empty name.
                    qname = "(default)";
                }
            }
            else if (((IDefinitionRelativeLocation)reference).getContainer() != null) {
                qname = ((IDefinitionRelativeLocation)reference).getContainer()
                        .getQualifiedName();
            }
        }

        // The extension is compared case-insensitively, so "CSS" and "css" both produce a CSS
        // change; every other extension produces an ActionScript change.
        if(file.getFileExtension().toLowerCase().equals("css"))
        {
            CSSDocumentChange change = new CSSDocumentChange(qname, file);
            change.setTextType(file.getFileExtension());
            // KEEP_SAVE_STATE leaves an unsaved editor buffer unsaved after the change, and saves
            // a file that was already saved.
            change.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
            return change;
        }
        else
        {
            ASDocumentChange change = new ASDocumentChange(qname, file);
            change.setTextType(file.getFileExtension());
            change.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
            return change;
        }
    }

    public Object[] getElements()
    {
        // Before any successful final check this is the initial empty array.
        return fReferences;
    }

    public String getIdentifier()
    {
        // Falls back to an empty string when there is no link.
        IDefinition def = getDefinition();
        if (def != null)
        {
            return def.getBaseName();
        }
        else
        {
            return "";
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#isApplicable
     * ()
     */
    public boolean isApplicable() throws CoreException
    {
        // Always reports itself applicable; the check methods do the real validation.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#loadParticipants
     * (org.eclipse.ltk.core.refactoring.RefactoringStatus,
     * org.eclipse.ltk.core.refactoring.participants.SharableParticipants)
     */
    public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
            SharableParticipants sharedParticipants) throws CoreException
    {
        // No rename participants are loaded, so only this processor's changes are produced.
        return new RefactoringParticipant[0];
    }

    /**
     * @return the definition that is being renamed
     */
    public IDefinition getDefinition()
    {
        // Resolves the link under the code-model lock each time it is called; returns null before
        // setParameters has supplied a link.
        synchronized(CMFactory.getLockObject())
        {
            if (fLink != null)
            {
                return fLink.resolveLink();
            }
            else
            {
                return null;
            }
        }
    }

    public void setUpdateReferences(boolean update)
    {
        // Read by getSearchFilter, by checkFinalConditions, which narrows the scope to the file
        // when it is false, and by createChange's edit filter.
        fUpdateRefs = update;
    }
}
