/*
 * Builds a caller tree for ActionScript and MXML definitions, one level per call.
 * getCallHierarchyRoot picks the root definition. Each getCallHierarchy call then resolves a
 * match's definition and runs a reference search through the shared filter. computeCaller maps
 * every occurrence to the enclosing definition that makes the call, and occurrences are grouped
 * into one child match per caller. loadDocumentSnippets then opens each caller's file once and
 * records offset, line and source text for every occurrence. Code-model reads happen while holding
 * CMFactory's lock object.
 */
package com.adobe.flexide.as.core.search;

import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * The only field, the filter, is set once in the constructor and never changed, so one instance
 * can serve any number of getCallHierarchy calls.
 */
public class CallHierarchyProcessor {

    /**
     * Keeps every occurrence the index reports, in arrival order, and forwards progress to a
     * monitor. searchStarted opens a task sized by the file count, each searched file adds one
     * unit, and searchFinished ends the task. The other listener callbacks do nothing.
     */
    private static class ProgressSearchCollector extends CollectorAdapter implements ISearchProgressListener {

        /**
         * Read directly by getCallHierarchy once the search returns; it is only appended to and
         * then copied out once.
         */
        private List<IOccurrence> fOccurrences;
        /**
         * The sub-monitor handed in by getCallHierarchy; it gets beginTask, worked and done from
         * the search callbacks.
         */
        private IProgressMonitor fMonitor;

        public ProgressSearchCollector(IProgressMonitor parentMonitor) {
            fMonitor = parentMonitor;
            fOccurrences = new LinkedList<IOccurrence>();
        }

        @Override
        public boolean addOccurrence(IOccurrence result) {
            // No filtering happens here; computeCaller decides later which occurrences count as
            // calls.
            fOccurrences.add(result);
            return true;
        }

        public void fileIndexed(int fileNumber) {
        }

        public void fileSearched(int fileNumber) {
            // One unit per searched file matches the numFiles total given to beginTask in
            // searchStarted.
            fMonitor.worked(1);
        }

        public void indexLoading(String indexName) {
        }

        public void searchAboutToBegin() {
        }

        public void searchFinished() {
            fMonitor.done();
        }

        public void searchStarted(int numFiles) {
            fMonitor.beginTask(Messages.getString("SearchProgressListener.Indexing"), numFiles);
        }

        @Override
        public boolean isCancelled() {
            // Lets the search stop when the progress monitor passed to getCallHierarchy is
            // cancelled.
            return fMonitor.isCanceled();
        }

        public void loading(String filePath) {
        }

        public void phaseEnd(int phase) {
        }

        public void phaseStart(int phase) {
        }

        public void progress(int percentage) {
        }
    }

    /**
     * A reference search whose visitor rejects identifiers inside import statements, so an import
     * never shows up as a call.
     */
    private AdvancedSearchFilter filter;

    public CallHierarchyProcessor() {
        filter = new AdvancedSearchFilter(SearchFilter.REFERENCES_FILTER);
        filter.setAdvancedSearchVisitor(new CallHierarchySearchVisitor());
    }

    /**
     * Creates a call hierarchy root match for the definition. If the definition is a function that implements or
     * overrides another function, the implemented or overridden function is used; otherwise the definition itself.
     * 
     * @param definition
     *            The AS definition.
     * @return The root call hierarchy match, which in turn will be used to obtain the caller tree.
     */
    public CallHierarchyMatch getCallHierarchyRoot(IDefinition definition) {
        // Null in gives null out, so callers must handle a missing root.
        if (definition == null)
            return null;

        IDefinition resolvedDefinition = definition;

        if (definition instanceof IFunctionDefinition) {

            IFunctionDefinition function = (IFunctionDefinition) definition;
            // Implementation is checked before override, so when both hold, the implemented
            // function becomes the root.
            if (function.isImplementation(CodeModelSupport.findCompilerProjectForDefinition(function))) {
                resolvedDefinition = function.resolveImplementedFunction(CodeModelSupport.findCompilerProjectForDefinition(function));
            } else if (function.isOverride()) {
                resolvedDefinition = function.resolveOverriddenFunction(CodeModelSupport.findCompilerProjectForDefinition(function));
            }
        }

        // If resolution yields null, the original definition is used, so a non-null input always
        // gives a root with a definition.
        if (resolvedDefinition != null) {
            // The root has no parent and no occurrences; its null parent is where the ancestor
            // walk in getCallHierarchy stops.
            return new CallHierarchyMatch(null, resolvedDefinition, null);
        }
        return new CallHierarchyMatch(null, definition, null);
    }

    /**
     * Decides whether one occurrence counts as a call and, if so, returns the definition that
     * makes it; null means skip it. The flags describe the searched definition: getters count only
     * where read, setters only where assigned, and constructors only inside a function call
     * expression. Plain functions and variables skip these checks and go straight to finding the
     * enclosing definition.
     */
    private IDefinition computeCaller(IDefinitionOccurrence occurrence, boolean isGetter, boolean isSetter,
            boolean isContructor) {

        // For MXML occurrence, the IClass is the caller
        IASNode asNode = occurrence.getNode();
        // For MXML occurrences the caller is the first class definition among the file's top-level
        // definitions. Getter hits in MXML are never callers, and a hit inside a closing tag is
        // dropped so that only the opening tag counts.
        if (asNode instanceof IMXMLFileNode) {

            if (isGetter) {
                return null; // These are not callers
            }
            MXMLOffsetInformation info = new MXMLOffsetInformation(occurrence.getStart(), occurrence
                    .getFileSpecification());

            if (info.isInsideCloseTag()) {
                return null;
            }

            IDefinition[] mxmlDefs = ((IMXMLFileNode) asNode).getTopLevelDefinitions(false, false);

            // Top-level definitions that are not classes are passed over; if none is a class,
            // there is no caller.
            if (mxmlDefs.length > 0) {
                for (IDefinition mxmlDef : mxmlDefs) {
                    if (mxmlDef instanceof IClassDefinition) {
                        IClassDefinition caller = (IClassDefinition) mxmlDef;
                        return caller;
                    }
                }
                return null;

            } else {
                return null;
            }
        }

        if (isGetter || isSetter) {
            boolean foundAssignment = false;
            IBinaryOperatorNode expr = (IBinaryOperatorNode) asNode
                    .getAncestorOfType(IBinaryOperatorNode.class);
            IVariableDefinition varDecl = (IVariableDefinition) CodeModelSupport.getDefinition(asNode.getAncestorOfType(IVariableNode.class));

            // Occurrences flagged as accessor matches are never treated as calls.
            if (occurrence.isAccessorMatch()) {
                return null;
            }

            // A getter read must sit inside some expression or inside a variable declaration; a
            // bare reference anywhere else is not counted as a read.
            boolean isGetterExpression = asNode.getAncestorOfType(IExpressionNode.class) != null || varDecl != null;
            if (isGetter && !isGetterExpression) {
                return null;
            }
            // Walks outward through enclosing binary operators looking for an assignment whose
            // left operand holds this node. In "obj.prop = 5" the node is on the left, so this is
            // a write. In "a = obj.prop" the left operand is a, so the walk goes on and finds no
            // write.
            while (expr != null) {
                // The contains check on the start offset catches a node nested inside the left
                // side, such as obj.prop.x = 5; the identity check catches the node being exactly
                // the left operand.
                boolean asnmnt = expr.getOperator() == IBinaryOperatorNode.OperatorType.ASSIGNMENT
                        && (expr.getLeftOperandNode().contains(asNode.getStart()) || expr.getLeftOperandNode() == asNode);
                if (asnmnt) {
                    foundAssignment = true;
                    break;
                }

                expr = (IBinaryOperatorNode) expr.getAncestorOfType(IBinaryOperatorNode.class);
            }
            // A getter hit on an assignment target is a write, not a call to the getter.
            if (isGetter && foundAssignment) {
                return null;
            }

            // A setter hit outside any assignment is a read, so it is not a setter call.
            if (isSetter && !isGetter && !foundAssignment) {
                return null;
            }
        } else if (isContructor) {
            // Only the nearest enclosing expression is checked; if it is missing or is not a
            // function call, such as new Foo(), this use of the constructor name is dropped.
            IExpressionNode expr = (IExpressionNode) asNode.getAncestorOfType(IExpressionNode.class);
            if (expr == null) {
                return null;
            }

            if (!(expr instanceof IFunctionCallNode)) {
                return null;
            }
        }

        // Caller lookup order: the enclosing function first, then the class of the MXML document
        // when the node sits in an MXML file, and last the nearest enclosing definition node. The
        // result is null only if all three fail.
        IDefinition ancestorDefinition = (IFunctionDefinition) CodeModelSupport.getDefinition(asNode.getAncestorOfType(IFunctionNode.class));
        if (ancestorDefinition == null) {
            IMXMLFileNode mxmlFile = (IMXMLFileNode) asNode.getAncestorOfType(IMXMLFileNode.class);
            if (mxmlFile != null) {
                ancestorDefinition = mxmlFile.getDocumentNode().getClassDefinition();
            }
        }
        if (ancestorDefinition == null) {
            ancestorDefinition = CodeModelSupport.getDefinition(asNode.getAncestorOfType(IDefinitionNode.class));
        }
        return ancestorDefinition;
    }

    /**
     * Computes the direct callers of "root". Callers that already appear among the ancestors of "root" are marked
     * as recursive.
     * 
     * @param searchIndex
     *            The search index
     * @param root
     *            the match whose callers are computed
     * @param scope
     *            the search scope
     * @param monitor
     *            the progress monitor
     * @return the caller matches
     */

    public CallHierarchyMatch[] getCallHierarchy(ISearchIndex searchIndex, CallHierarchyMatch root, SearchScope scope,
            IProgressMonitor monitor) {
        // Stays empty and is returned as-is when the root no longer resolves.
        CallHierarchyMatch[] children = new CallHierarchyMatch[0];
        boolean isFunction = true;
        boolean isGetter = false;
        boolean isSetter = false;
        boolean isContructor = false;
        // Holds the signatures of the root and all its ancestors; callers are matched against it
        // by signature string, not by object.
        Set<String> ancestors = new HashSet<String>();

        // The flags and the ancestor set are built under the code-model lock. The lock is released
        // before beginTask and taken again for the search.
        synchronized (CMFactory.getLockObject()) {
            IDefinition def = root.getDefinitionLink().resolveLink();
            if (def == null) {
                return children;
            }
            isFunction = def instanceof IFunctionDefinition;
            if (isFunction) {
                IFunctionDefinition function = (IFunctionDefinition) def;
                isGetter = (function instanceof IGetterDefinition);
                isSetter = (function instanceof ISetterDefinition);
                isContructor = function.isConstructor();
            }
            CallHierarchyMatch node = root;

            // Climbs from the root up its parent links, adding each signature. It stops at the
            // first parent that is null or whose link no longer resolves. Example: with A at the
            // top, B a caller of A, and C a caller of B, computing C's callers gives ancestors {C,
            // B, A}; if A also calls C, A becomes a recursive child.
            do {

                ancestors.add(ASDefinitionLabelProvider.getDefinitionSignature(def));
                def = null;
                node = node.getParent();
                if (node != null) {
                    def = node.getDefinitionLink().resolveLink();
                }
            } while (def != null);
        }
        Map<IDefinition, List<IDefinitionOccurrence>> callMap = new HashMap<IDefinition, List<IDefinitionOccurrence>>();
        try {
            // 100 units split evenly: 50 for the search through the collector and 50 for loading
            // snippets.
            monitor.beginTask(Messages.getString("SearchProgressListener.FindRefs"), 100);
            ProgressSearchCollector collector = new ProgressSearchCollector(new SubProgressMonitor(monitor, 50));

            IOccurrence[] occurrences = null;
            synchronized (CMFactory.getLockObject()) {
                IDefinition def = root.getDefinitionLink().resolveLink();
                searchIndex.getOccurrences(def, scope, filter, collector);

                // The collected occurrences are copied to an array before they are turned into
                // callers.
                occurrences = collector.fOccurrences.toArray(new IOccurrence[0]);

                for (IOccurrence occurrence : occurrences) {

                    if (occurrence instanceof IDefinitionOccurrence) {
                        IDefinitionOccurrence defOccurrence = (IDefinitionOccurrence) occurrence;
                        // One caller may have several occurrences; putCallMap groups them, so each
                        // caller yields exactly one child.
                        IDefinition caller = computeCaller(defOccurrence, isGetter, isSetter, isContructor);
                        if (caller == null) {
                            continue;
                        }

                        putCallMap(callMap, defOccurrence, caller);
                    }
                }
                // One child per distinct caller; the HashMap gives no stable order, so the order
                // is set by the sort below.
                children = new CallHierarchyMatch[callMap.size()];
                int i = 0;
                for (Map.Entry<IDefinition, List<IDefinitionOccurrence>> entry : callMap.entrySet()) {
                    CallHierarchyMatch child = new CallHierarchyMatch(root, entry.getKey(), entry.getValue());
                    children[i++] = child;
                    // a caller already on the ancestor chain is recursive and gets no children
                    if (ancestors.contains(ASDefinitionLabelProvider.getDefinitionSignature(entry.getKey()))) {
                        child.setChildren(new CallHierarchyMatch[0]);
                        child.setRecursive(true);
                    }
                }
            }

            // Sorted by CallHierarchyMatch's natural ordering, outside the lock.
            Arrays.sort(children);

            // Snippets are filled in only after the children exist, because they are stored on the
            // child matches.
            loadDocumentSnippets(children, new SubProgressMonitor(monitor, 50));

        } catch (OperationCanceledException ex) {
            throw ex;
        } catch (Exception ex) {
            ASCorePlugin.log("Exception while processing Call Hieararchy", ex);
        } finally {
            // Runs on every path, so the outer monitor is always marked done.
            callMap.clear();
            monitor.done();
        }

        return children;
    }

    /**
     * Groups occurrences by caller and creates the list the first time a caller is seen. Keys are
     * matched by IDefinition equals and hashCode.
     */
    private void putCallMap(Map<IDefinition, List<IDefinitionOccurrence>> callMap, IDefinitionOccurrence defOccurrence,
            IDefinition caller) {
        List<IDefinitionOccurrence> occurrenceList = callMap.get(caller);
        if (occurrenceList == null) {
            occurrenceList = new LinkedList<IDefinitionOccurrence>();
            callMap.put(caller, occurrenceList);
        }
        occurrenceList.add(defOccurrence);

    }

    /**
     * Fills in offset, line and text for each occurrence of each match. Matches are grouped by
     * their caller definition's file path, so each file is opened once. Progress is one unit per
     * file, and cancellation is checked between files, where it throws OperationCanceledException.
     */
    private void loadDocumentSnippets(CallHierarchyMatch[] matches, IProgressMonitor monitor) {
        // Divide them into buckets based on the absolute path
        Map<String, List<CallHierarchyMatch>> pathToMatchMap = new HashMap<String, List<CallHierarchyMatch>>();
        for (CallHierarchyMatch match : matches) {
            List<CallHierarchyMatch> matchesForFile = pathToMatchMap.get(match.getASDefinition()
                    .getDefinitionActualPath());
            if (matchesForFile == null) {
                matchesForFile = new LinkedList<CallHierarchyMatch>();
                pathToMatchMap.put(match.getASDefinition().getDefinitionActualPath(), matchesForFile);
            }
            matchesForFile.add(match);
        }

        monitor.beginTask(Messages.getString("SearchProgressListener.FindRefs"), pathToMatchMap.size());
        for (Map.Entry<String, List<CallHierarchyMatch>> entry : pathToMatchMap.entrySet()) {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException("Cancelled by user");
            }
            synchronized (CMFactory.getLockObject()) {
                IResource resource = CMFactory.getResourceFromAbsolutePath(entry.getKey());
                IASModel model = null;
                // A file outside the workspace is read through the text file buffer manager:
                // connect, copy its text into an ASDocument, then disconnect. On a CoreException
                // the file's matches are skipped.
                if (resource == null) // Not a workspace resource: read it through a file buffer
                {
                    IPath path = new Path(entry.getKey());
                    ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
                    try {
                        manager.connect(path, LocationKind.LOCATION, new NullProgressMonitor());
                        IDocument textDocument = manager.getTextFileBuffer(path, LocationKind.LOCATION).getDocument();
                        model = new ASDocument(textDocument.get());
                        manager.disconnect(path, LocationKind.LOCATION, new NullProgressMonitor());
                    } catch (CoreException e) {
                        if (model != null) {
                            model.close();
                        }
                        continue;
                    }
                } else if (resource instanceof IFile) {

                    // Workspace files come from the shared model provider and are closed after use
                    // below.
                    model = ASModelProvider.getProvider().getModel((IFile) resource);

                } else {
                    // Resources that are not files are skipped, and their matches keep no snippet.
                    continue; // not a file
                }

                IASNode expression = null;
                MXMLOffsetInformation info = null;
                int occurrenceLength = 0;
                for (CallHierarchyMatch match : entry.getValue()) {
                    for (IDefinitionOccurrence occurrence : match.getOccurrences()) {
                        boolean isMXMLNode = occurrence.getNode() instanceof IMXMLFileNode;
                        // For ActionScript hits the snippet covers the enclosing expression from
                        // getExpression. For MXML hits the offset info, taken at the occurrence
                        // end, describes the tag or attribute. Exactly one of the two is non-null.
                        expression = isMXMLNode ? null : getExpression(occurrence.getNode());
                        info = isMXMLNode ? new MXMLOffsetInformation(occurrence.getEnd(), occurrence
                                .getFileSpecification()) : null;
                        int offset = getOccurrenceStart(occurrence, expression, info);
                        occurrenceLength = getOccurrenceLength(occurrence, expression, info);
                        try {
                            // The line from the model is turned into a one-based line number by
                            // adding one.
                            int lineNumber = model.getLineOfOffset(offset) + 1;
                            match.setOccurreceInfo(occurrence, offset, lineNumber, model.get(offset, occurrenceLength));
                        } catch (BadLocationException ex) {
                            // A bad offset loses only this occurrence's snippet; the loop goes on
                            // with the rest.
                            ASCorePlugin.log(
                                    String.format("Failed to read file %s at offset %s", entry.getKey(), offset), ex);
                        }
                    }
                }
                // Closed once all occurrences in this file are done, then one progress unit is
                // reported.
                model.close();
                monitor.worked(1);
            }
        }
        pathToMatchMap.clear();
        monitor.done();
    }

    /**
     * Picks the node whose text stands for the call site; it never returns null for a non-null
     * node. A node with no parent returns itself. Under is, as, typeof or instanceof the node
     * itself is used, and under an assignment the whole assignment is used (e.g. x.prop = 5). Any
     * other expression or variable parent is returned as is.
     */
    private IASNode getExpression(IASNode node) {

        IASNode parent = node.getParent();
        if (parent == null) {
            return node;
        }
        if (parent instanceof IBinaryOperatorNode) {
            IBinaryOperatorNode opExNode = (IBinaryOperatorNode) parent;
            if (opExNode.getOperator().equals(IBinaryOperatorNode.OperatorType.IS)
                    || opExNode.getOperator().equals(IBinaryOperatorNode.OperatorType.AS)
                    || opExNode.getOperator().equals(IBinaryOperatorNode.OperatorType.TYPEOF)
                    || opExNode.getOperator().equals(IBinaryOperatorNode.OperatorType.INSTANCEOF)) {
                // for type operators only the node itself is used
                return node;
            } else if (opExNode.getOperator().equals(IBinaryOperatorNode.OperatorType.ASSIGNMENT)) {
                return opExNode;
            }
        } else if (parent instanceof IExpressionNode || parent instanceof IVariableNode) {
            return parent;

        }
        // Reached for other binary operators and for parents that are not expressions. It uses the
        // nearest member access, or that access's expression parent when it has one.
        IASNode memberAccess = node.getAncestorOfType(IMemberAccessExpressionNode.class);
        if (memberAccess != null) {
            if (memberAccess.getParent() instanceof IExpressionNode) {
                return memberAccess.getParent();
            } else {
                return memberAccess;
            }
        }

        return node;
    }

    /**
     * Follows the same order as getOccurrenceLength: expression, then attribute name, then tag,
     * then the raw occurrence. info is used only when expression is null, which
     * loadDocumentSnippets sets only for MXML hits.
     */
    private int getOccurrenceStart(IDefinitionOccurrence occurrence, IASNode expression, MXMLOffsetInformation info) {
        if (expression != null) // start of the enclosing expression
        {
            return expression.getStart();
        } else if (info.isInsideAttributeName()) // <a:b c="blah"/> :: c is the name
                                                 // start
        {
            return info.getTagAttributeData().getNameStart();
        } else if (info.isInsideTag()) // Foo foo =new Foo() can be mxml now
                                       // <foo:Foo id= "foo" width = "1" />
        {
            return info.getTagData().getStart();
        } else {
            return occurrence.getStart();
        }
    }

    private int getOccurrenceLength(IDefinitionOccurrence occurrence, IASNode expression, MXMLOffsetInformation info) {
        if (expression != null) // length of the enclosing expression
        {
            return expression.getEnd() - expression.getStart();
        } else if (info.isInsideAttributeName()) {
            // Spans the whole attribute from its start to its end.
            return info.getTagAttributeData().getEnd() - info.getTagAttributeData().getStart();
        } else if (info.isInsideTag()) {
            IMXMLTagData tagData = info.getTagData();
            int tagLength = tagData.getEnd() - tagData.getStart();
            if (tagData.isEmptyTag()) {
                return tagLength + 2; // includes the "/>" of an empty tag
            }

            // in case of mxml tags we need to compute the length
            IMXMLTagData nextTag = tagData.getNextTag();
            // A non-empty tag whose next tag is its own close tag, as in <Foo></Foo>, spans up to
            // the close tag's end; otherwise only the opening tag is used.
            if ((nextTag != null) && tagData.getName().equals(nextTag.getName()) && nextTag.isCloseTag()) {
                return nextTag.getEnd() - tagData.getStart();
            } else {
                return tagLength;
            }
        } else {
            // The raw occurrence length, used when the MXML hit is neither in an attribute name
            // nor in a tag.
            return occurrence.getLength();
        }
    }

}
