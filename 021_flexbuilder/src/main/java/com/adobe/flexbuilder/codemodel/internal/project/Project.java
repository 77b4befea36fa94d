package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.ResourceHandlerManager;
import com.adobe.flexbuilder.codemodel.internal.tree.BaseProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.project.IDefinitionListener;
import com.adobe.flexbuilder.codemodel.project.IFileListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectListener;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

public class Project
    extends BaseProject
    implements IProject
{
    private Map fIndices;
    protected ArrayList fListeners;
    protected DefinitionsGateway fDefinitionsGateway;
    /**
     * Holds file nodes parsed from open, unsaved documents. Every lookup through
     * getLiveTreeBaseNode flushes pending edits into it first.
     */
    protected ProjectRootNode fLiveProjectRoot;
    /**
     * Maps a file path to the latest unsaved document spec that is waiting to be parsed into the
     * live tree.
     */
    protected Hashtable fDeferredFiles;
    /**
     * Set only while processDeferredUpdates runs. Any call made in that window returns at once,
     * because removeUnsavedFile and addUnsavedFile reach processDeferredUpdates again through
     * getLiveTreeBaseNode, and without this guard that would recurse.
     */
    boolean fInProcessDeferrals;
    
    protected IASNode fApplicationRoot;

    /** 
     * Map of included files / included locations 
     */
    protected IncludeMap fIncludeMap;
    
    /** XML namespace manifest map */
    protected XMLNamespaceManifestAggregator fManifestMap;
    
    protected boolean fDeferIncluders;
    /**
     * Holds the direct includers recorded while fDeferIncluders is set. It is emptied whenever
     * deferral starts, is processed, or is cleared.
     */
    protected HashSet fDeferredIncluders;
    
    protected boolean fIsLoading = false;

    /** Cached class object for IScopedNode */
    static Class scopedNodeClass;

    public Project(BaseProjectSpecification spec)
    {
        super(spec);

        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fListeners = new ArrayList();
        fDefinitionsGateway = new DefinitionsGateway(this);
        fDeferredFiles = new Hashtable();
        fInProcessDeferrals = false;
        fLiveProjectRoot = new ProjectRootNode(this);
        // Index factories receive this project before fIncludeMap and fManifestMap are assigned,
        // so createIndex must not use either map.
        buildIndices();
        fIncludeMap = new IncludeMap();
        fManifestMap = new XMLNamespaceManifestAggregator();
        fDeferIncluders = false;
        fDeferredIncluders = new HashSet();
    }

    /**
     * Resets the project, removing all current files from the existing tree
     * and from indicies.
     */
    public void reset()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // we can't defer updates anymore
        processDeferredUpdates(null);

        // Listeners hear about the reset only after pending document edits have been flushed.
        beforeReset();
        
        // create a new XMLNamespaceManifestAggregator so that
        // we don't have to try to figure out which namespace manifest
        // is not used anymore.  we can recalculate easily as we reload the project.
        fManifestMap = new XMLNamespaceManifestAggregator();

        // Clearing the root lets checkForApplicationRootAdd find it again as files are re-added.
        setApplicationRoot(null);
    }

    /**
     * True if the project is loading (i.e. parsing and connecting files)
     */
    public boolean isLoading()
    {
        return fIsLoading;
    }
    
    /**
     * Set the isLoading flag
     * @param loading True if the project is loading (i.e. parsing and connecting files)
     */
    public void setIsLoading(boolean loading)
    {
        fIsLoading = loading;
    }
    
    /*
     * @see BaseProject#initProjectRoot()
     */
    protected void initProjectRoot()
    {
        // This fills fProjectRoot, the saved-file tree. It is separate from fLiveProjectRoot,
        // which holds parsed unsaved documents.
        fProjectRoot = new ProjectRootNode(this);
    }

    /**
     * Write any object data that's needed to be saved.
     * @param anOutputStream Output stream to write the object data to.
     */
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        // write out all include data
        fIncludeMap.writeObjectData(anOutputStream);
    }

    /**
     * Read any object data which was saved with {@link #writeObjectData}.
     * @param anInputStream Input stream to read object data from.
     */
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        // read in all include data
        fIncludeMap.readObjectData(anInputStream);
    }

    /**
     * If the specified include file node is a top-level include file
     * and it is included something in the project..
     * The enclosing scope for the file, which does not live in the AST,
     * is set by this method.
     * @param rootNode Include file node (root node) to connect.
     * @return True if the file was connected correctly.
     */
    public boolean connectToIncluder(IFileNode rootNode)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // If it is the right kind of node (i.e. a file node)...
        if (rootNode instanceof FileNode)
        {
            FileNode fileNode = (FileNode)rootNode;

            // Get the include file's name and retrieve all of its
            // includers.
            String filePath = fileNode.getPath();
            // A null or empty includer set leaves the file unconnected and returns false.
            Set includers = fIncludeMap.getIncluders(fileNode.getPath());
            // If the set is not empty...
            if ((includers != null) && !includers.isEmpty())
            {
                // Only the first includer of the file is used
                Iterator includerIterator = includers.iterator();
                if (includerIterator.hasNext())
                {
                    String includerPath = (String)includerIterator.next();
                    // Get the include statement which specifies the file
                    IncludeStatement
                        includeStatement = fIncludeMap.getIncludeStatement(
                        includerPath, filePath);

                    // Get the root of the file's containing file (i.e. the
                    // includer).
                    IASNode includerNode = findFileNodeInProject(
                        new Path(includerPath));

                    // Find the scoped node which lives in the includer-file at the
                    // point where the statement is specified.
                    ASOffsetInformation offsetInfo = new ASOffsetInformation(includeStatement.getEndOffset(),
                        includerNode);

                    // The IScopedNode class object is loaded by name once and cached in a static
                    // field. A failed lookup is rethrown as NoClassDefFoundError.
                    Class c = scopedNodeClass;
                    if (c == null)
                    {
                        try
                        {
                            c = Class.forName("com.adobe.flexbuilder.codemodel.tree.IScopedNode");
                        }
                        catch (ClassNotFoundException e)
                        {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        scopedNodeClass = c;
                    }
                    IScopedNode scopedNode = (IScopedNode)offsetInfo.getContainingNodeOfType(c);

                    // If the scope is found...
                    if (scopedNode != null)
                    {
                        // Set it on the include file which will allow
                        // things to bubble up from the file and continue
                        // through to the scope of the include statement.
                        fileNode.setTemporaryEnclosingScope(scopedNode);
                        // Tell caller that the file was connected.
                        return true;
                    }
                }
            }
        }
        // Returns false for a non-FileNode, for a file with no includers, or when no scoped node
        // encloses the include point.
        return false;
    }

    /**
     * Disconnects the specified node from any enclosing scopes set with
     * {@link #connectToIncluder}.
     * @param rootNode Include-file node to disconnect from any includers.
     */
    public void disconnectFromIncluder(IFileNode rootNode)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // If it is the right kind of node (i.e. a file node)...
        if (rootNode instanceof FileNode)
        {
            FileNode fileNode = (FileNode)rootNode;
            // Set the temporary enclosing scope to null, which in turn
            // clears out the scopes
            fileNode.setTemporaryEnclosingScope(null);
        }
    }

    /**
     * Adds the specified file listener to the project.
     * @param dependent File listener to add.
     */
    public void addFileListener(IFileListener dependent)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fListeners.add(dependent);
    }

    /**
     * Removes the specified file listener from the project.
     * @param dependent File listener to remove.
     */
    public void removeFileListener(IFileListener dependent)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fListeners.remove(dependent);
    }

    /**
     * Adds the specified definition listener to the project.
     * @param dependent Definition listener to add.
     */
    public void addDefinitionListener(IDefinitionListener dependent)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fDefinitionsGateway.addListener(dependent);
    }

    /**
     * Removes the specified definition listener from the project.
     * @param dependent Definition listener to remove.
     */
    public void removeDefinitionListener(IDefinitionListener dependent)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fDefinitionsGateway.removeListener(dependent);
    }

    //
    // Following are listener methods to be invoked by ProjectManager.
    //

    /**
     * Invoked after a file has been parsed and a file node
     * created and before it is added to the AST.
     * @param node File node instance that was created.
     * @param topLevelDefinitions List of top-level definitions defined by the file.
     */
    protected void beforeAddNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // notify all listeners
        Iterator depIter = fListeners.iterator();
        // Listeners are notified in the order they were added. A listener that throws stops
        // delivery to the rest.
        while (depIter.hasNext())
        {
            IFileListener listener = (IFileListener)depIter.next();
            listener.beforeNodeAdd(new NodeAddEvent(getSpecification(),
                node, topLevelDefinitions));
        }
    }

    /**
     * Invoked after a file node has been added to the AST.
     * @param node File node instance added to the AST.
     * @param topLevelDefinitions List of top-level definitions defined by the file.
     */
    protected void afterAddNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // we need to determine if this is the new application root
        checkForApplicationRootAdd(node);

        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IFileListener listener = (IFileListener)depIter.next();
            listener.afterNodeAdd(new NodeAddEvent(getSpecification(),
                node, topLevelDefinitions));
        }
    }

    /**
     * Invoked when a file node is about to be deleted from the AST.
     * @param node File node instance that will be deleted.
     * @param topLevelDefinitions List of top-level definitions defined by 
     * the file being removed.  NOTE: the definitions should not be 
     * invoked after {@link #afterDeleteNode} has been invoked.
     */
    protected void beforeDeleteNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // we need to determine if this is the application root
        checkForApplicationRootRemove(node);

        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IFileListener listener = (IFileListener)depIter.next();
            listener.beforeNodeDelete(new NodeDeleteEvent(getSpecification(),
                node, topLevelDefinitions));
        }
    }

    /**
     * Invoked after a file node has been removed from the AST and before
     * it is disposed.
     * @param node File node instance that will be deleted.
     * @param topLevelDefinitions List of top-level definitions defined by
     * the file being removed.  NOTE: the definitions should not be 
     * invoked after this method has been invoked.
     */
    protected void afterDeleteNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IFileListener listener = (IFileListener)depIter.next();
            listener.afterNodeDelete(new NodeDeleteEvent(getSpecification(),
                node, topLevelDefinitions));
        }
    }

    /**
     * Invoked before a reset operation occurs, which means that
     * the entire project is going to be reloaded.
     */
    protected void beforeReset()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            // Every listener is cast to IProjectListener here, so any listener added through
            // addFileListener must also implement IProjectListener. Listeners must not add or
            // remove listeners from inside a callback, since the ArrayList iterator would then
            // fail.
            IProjectListener listener = (IProjectListener)depIter.next();
            listener.beforeReset();
        }
    }
    
    protected void beforeBlockOperation()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IProjectListener listener = (IProjectListener)depIter.next();
            listener.beforeBlockOperation();
        }
    }
    
    protected void afterBlockOperation()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IProjectListener listener = (IProjectListener)depIter.next();
            listener.afterBlockOperation();
        }
    }

    protected void beforeClose()
    {
        // notify all listeners
        Iterator depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IProjectListener listener = (IProjectListener)depIter.next();
            listener.beforeClose();
        }
    }

    /**
     * Invoked before a file is about to be opened and parsed.
     * @param spec File specification which will be opened.
     */
    protected void beforeFileChanged(IFileSpecification spec)
    {
        // if this is a swc
        if (spec.getPath().endsWith(".swc"))
        {
            // When the swc is gone from disk, 0 is passed instead of the recorded modification
            // time.
            long lastModified = spec.getLastModified();
            File file = new File(spec.getPath());
            if (!file.exists())
                lastModified = 0;

            // update the swc manager with the new swc
            CMFactoryInternal.getSwcManager().updateSwc(
                new Path(spec.getPath()), lastModified);

            // add it to our list of manifests
            fManifestMap.addManifestKey(XMLNamespaceManifest.getHashKey(spec, ""));
        }
    }

    /**
     * Invoked to determine if the specified file is an include file.
     * @param spec FileSpecification instance to determine if its an include file.
     */
    protected boolean isIncludeFile(IFileSpecification spec)
    {
        return fIncludeMap.isIncludeFile(spec.getPath());
    }

    /**
     * Invoked after a file has been opened and the file node created and
     * added to the AST.
     * @param spec FileSpecification instance that was opened.
     * @param fileChanged True if the file has changed (parsed) since the last parse or the file has
     * not been parsed.
     * @param reparseIncluders True if the includers of the file should be reparsed.
     * @param newIncludes List of new includes that the file locates.
     */
    protected void afterFileChanged(IFileSpecification spec,
        boolean fileChanged, boolean reparseIncluders, List newIncludes)
    {
        // An unchanged file leaves the include map, the dirty flag and its includers untouched.
        if (fileChanged)
        {
            // update the include map with any new includes
            fIncludeMap.fileParsed(spec.getPath(), newIncludes);

            // the local tree must be dirty after each add
            fIsDirty = true;

            // reparse any includers if necessary..
            if (reparseIncluders)
                reparseIncludersOfFile(spec);
        }
    }

    /**
     * Invoked before a file is about to be removed from the
     * AST.
     * @param spec FileSpecification instance which will be removed.
     */
    protected void beforeFileRemoved(IFileSpecification spec)
    {
        // update the include map
        fIncludeMap.fileDeleted(spec.getPath());
    }

    /**
     * Invoked after a file has been removed.
     * @param spec Specification for the file that is being removed.
     * @param reparseIncluders True if the includers of the file should be reparsed.
     */
    protected void afterFileRemoved(IFileSpecification spec, boolean reparseIncluders)
    {
        // the local tree must be dirty after each removal
        fIsDirty = true;

        // reparse any includers if necessary..
        if (reparseIncluders)
            reparseIncludersOfFile(spec);

        // if this is a swc
        if (spec.getPath().endsWith(".swc"))
        {
            // remove the swc from the swc manager
            CMFactoryInternal.getSwcManager().removeSwc(
                new Path(spec.getPath()));

            // remove it from our list of manifests
            fManifestMap.removeManifestPath(spec.getPath());
        }

        // if the file is still in the live file node tree, remove it
        String filePath = spec.getPath();
        // This lookup flushes any pending edit for the path first, so a deferred unsaved version
        // is parsed before it is removed.
        ProjectUnitNode projectUnitForFile = getLiveTreeBaseNode(filePath);
        FileNode fileNode = (FileNode)projectUnitForFile.findFileNode(filePath);
        if (fileNode != null)
        {
            // Finds the live unit again. The deferred entry for this path was already consumed
            // above, so this call does no further parsing.
            getLiveTreeBaseNode(filePath).removeFile(filePath);
        }
    }

    /**
     * Indicates that the document for a file has changed. Supports
     * delayed parse of the file until absolutely necessary.
     */
    public void documentChanged(IFileSpecification spec)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // Outside a deferral pass only the latest spec per path is kept, and it is parsed on the
        // next lookup of that path. During a pass the edit is parsed at once, because the pass
        // clears the table when it ends and would drop the entry.
        if (!fInProcessDeferrals)        
            // add it to the table
            fDeferredFiles.put(spec.getPath(), spec);
        else
        {
            // re-parse the file now
            removeUnsavedFile(spec);
            // The old live node is removed before the new one is added, so each path has at most
            // one live node.
            addUnsavedFile(spec);
        }
    }

    /**
     * Parse a new version of a file that isn't saved and add it
     * to the live tree
     * @param spec - Specification of the unsaved content
     */
    protected FileNode addUnsavedFile(IFileSpecification spec)
    {
        // files from the document will reside in the local files bucket
        Project projectForFile = this;
        // Getting the unit first also flushes any pending edit for this path.
        ProjectUnitNode projectUnitForFile = projectForFile.getLiveTreeBaseNode(spec.getPath());

        FileNode newFile = null;

        if (newFile == null)
        {
            // Unsaved content is parsed into the saved tree's local unit with timestamp -1, the
            // same value reparseIncluders uses to mark includers for reparsing. isSaved is false,
            // so the node is not decimated. The node is then added to the live tree.
            ResourceHandlerManager.ParseResult result = parseFile(getLocalUnit(), spec, -1, false, false);
            if (result != null)
                newFile = (FileNode)result.getBaseNode();
        }

        // parseFile swallows exceptions, so a failed parse returns null here and nothing is added.
        if (newFile == null)
            return null;

        // add the file node to the AST
        projectUnitForFile.addFile(newFile);

        return newFile;
    }
    
    /**
     * The pending entry is dropped before removal. Otherwise the lookup inside removeUnsavedFile
     * would first parse the closed document back into the live tree.
     */
    public void documentClosed(IFileSpecification spec)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // we can't defer updates anymore
        fDeferredFiles.remove(spec.getPath());
        removeUnsavedFile(spec);
    }
    
    
    /**
     * Remove a local version of file that isn't saved
     * @param spec - Specification of the unsaved content
     */
    protected void removeUnsavedFile(IFileSpecification spec)
    {
        // get rid of the old file node if its on the local bucket
        IFileNode fileNode = null;
        String filePath = spec.getPath();
        fileNode = getLiveTreeBaseNode(filePath).findFileNode(filePath);

        // remove it
        if (fileNode != null)
        {
            ProjectUnitNode projectUnitForFile = getLiveTreeBaseNode(filePath);
            projectUnitForFile.removeFile(filePath);
        }
    }

    /**
     * Parse any supported files that are in the deferred list
     * @param filePath - File we must process immediately, or null for all files
     */
    synchronized protected void processDeferredUpdates(String filePath)
    {
        // don't process while another process is going on
        if (fInProcessDeferrals)
            return;

        // mark that deferrals are being processed
        fInProcessDeferrals = true;

        // A null path flushes every pending document. Each entry is removed before it is reparsed,
        // and the final clear drops anything put in during the loop.
        if (filePath == null)
        {
            // re-parse all the files
            Enumeration keys = fDeferredFiles.keys();
            while (keys.hasMoreElements())
            {
                String path = (String)keys.nextElement();
                IFileSpecification spec = (IFileSpecification)fDeferredFiles.remove(path);
                removeUnsavedFile(spec);
                addUnsavedFile(spec);
            }
            // clear the list
            fDeferredFiles.clear();
        }
        else
        {        
            // otherwise get called for the specific path that we are interested in
            IFileSpecification spec = (IFileSpecification)fDeferredFiles.get(filePath);
            if (spec != null)
            {
                removeUnsavedFile(spec);
                addUnsavedFile(spec);
            }
            // The entry is removed even when no spec was pending for this path.
            fDeferredFiles.remove(filePath);
        }

        // done with deferrals
        fInProcessDeferrals = false;
    }

    /**
     * Defer reparsing any include files.
     */
    protected void deferIncluders()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fDeferIncluders = true;
        fDeferredIncluders.clear();
    }

    /**
     * Process any files that we are deferring
     */
    protected void processDeferredIncluders()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // The transitive includers must be computed before the deferred set is cleared below,
        // otherwise nothing would be reparsed.
        Set allIncluders = fIncludeMap.getAllIncluders(fDeferredIncluders, false);

        // we don't have to defer anymore
        fDeferIncluders = false;
        fDeferredIncluders.clear();

        // pass the request on to reparse all the dependents
        reparseIncluders(allIncluders);
    }

    /** 
     * Stop deferring includers and drop the deferred ones
     */
    protected void clearDeferredIncluders()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fDeferIncluders = false;
        fDeferredIncluders.clear();
    }

    /**
     * Reparse all the include files
     */
    protected void reparseIncluders(Set allIncluders)
    {
        ProjectManager manager = CMFactoryInternal.getManager();

        // defer again, in case any nested includes are dirtied
        deferIncluders();

        Iterator includersIterator;

        // Reset the time stamp for the includers, we are going to reparse everything.
        includersIterator = allIncluders.iterator();
        // All timestamps are reset to -1 before any includer is reparsed, so each one is treated
        // as changed when fileChanged reaches it.
        while (includersIterator.hasNext())
        {
            String includerPath = (String)includersIterator.next();
            IFileSpecification includerSpec = new FileSpecification(includerPath);
            FileNode includerNode = findFileNode(includerSpec);
            if (includerNode != null)
                includerNode.setTimeStamp(-1);
        }

        // now allow this project to parse the include in case there is work to do with them
        includersIterator = allIncluders.iterator();
        while (includersIterator.hasNext())
        {
            String includerPath = (String)includersIterator.next();

            ProjectUnitNode projectUnitForFile = getLiveTreeBaseNode(includerPath);
            // Liveness is read before removal. Only includers that had a live node are restored
            // afterwards, and only when their document is still open.
            boolean includerIsLive = projectUnitForFile.findFileNode(includerPath) != null;

            // If the file was open, remove it and reopen it. We deferred updates so this will
            // make the AST and file node live again
            if (includerIsLive)
                projectUnitForFile.removeFile(includerPath);

            // and lets force the includer to reparse as well
            IFileSpecification includerSpec = new FileSpecification(includerPath);
            // With the live node removed, this rebuilds the saved version from disk. The open
            // document is then fed back through documentChanged, which parses it now or defers it.
            manager.fileChanged(includerSpec, this, false);

            // if the document exists.. lets add it back in
            if (includerIsLive)
            {
                IDocument document = CMFactoryInternal.getManager().getDocumentForPath(new Path(includerPath));
                if (document != null)
                {
                    // put this document in as a live document, which means
                        // we'll add it back in and lock into the AST
                        documentChanged(new FileDocumentSpecification(includerPath, document));
                }
            }
        }

        // done.
        clearDeferredIncluders();
    }

    /**
     * Find the files that include us and reparse them
     */
    protected void reparseIncludersOfFile(IFileSpecification spec)
    {
        // first get a list of anyone that includes this file
        if (fDeferIncluders == true)
        {
            // get the includers of the file
            Set includers = fIncludeMap.getIncluders(spec.getPath());
            // Only direct includers are recorded while deferring. Expansion to all includers
            // happens later in processDeferredIncluders.
            fDeferredIncluders.addAll(includers);

            // don't immediately process includes that are deferred
            return;
        }

        // otherwise collect and start processing work
        Set allIncluders = fIncludeMap.getAllIncluders(spec.getPath(), true);
        reparseIncluders(allIncluders);
    }

    public IIndex[] getIndices()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // Array order follows HashMap iteration and is unspecified.
        return (IIndex[])fIndices.values().toArray(new IIndex[0]);
    }

    public IIndex getIndex(String indexID)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        return (IIndex)fIndices.get(indexID);
    }
    
    protected void buildIndices()
    {
        fIndices = new HashMap();
        IIndexFactory[] indexRegistries = CMFactoryInternal.getIndexRegistry().getFactories();
        for (int index = 0; index < indexRegistries.length; index++)
        {
            IIndex ind = indexRegistries[index].createIndex(this);
            // Indices are keyed by ID, so a later factory returning an existing ID replaces the
            // earlier index.
            fIndices.put(ind.getIndexID(), ind);
        }
    }
    
    public IASNode getApplicationRoot()
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        return fApplicationRoot;
    }

    public void setApplicationRoot(IASNode root)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        fApplicationRoot = root;
    }

    protected void checkForApplicationRootRemove(IASNode baseNode)
    {
        IASNode current = getApplicationRoot();

        // if there is no existing ApplicationRoot, or the node being removed is a null node
        // forget about it
        if (current == null || baseNode == null)
            return;

        // otherwise lets see if the root we are removeing is the ApplicationRoot
        // work our way up the tree, looking for our applicationRoot
        while (current != null && current != baseNode)
          current = current.getParent();           

        // if this node was found, lets reset the ApplicationRoot (it will be found when we add the node)
        if (current == baseNode)
            setApplicationRoot(null);
   }

    protected boolean checkForApplicationRootAdd(IASNode baseNode)
    {
        IASNode appRoot = getApplicationRoot();
 
        // we should only look if we don't have an existing application root
        if (appRoot == null && baseNode != null)
        {
            // get the name using the application root path
            String appRootName = (fSpec != null) ? fSpec.getApplicationRootName() : "";

            // Only ClassNode children and PackageNode contents are searched, depth first. The
            // first class whose qualified name matches wins. Nothing is searched while a root is
            // already set.
            for(int i = 0; i < baseNode.getChildCount(); i++)
            {
                if (baseNode.getChild(i) instanceof ClassNode)
                {
                    if (((ClassNode)baseNode.getChild(i)).getQualifiedName().equals(appRootName))
                    {
                        setApplicationRoot(baseNode.getChild(i));
                        return true;
                    }
                }
                else if (baseNode.getChild(i) instanceof PackageNode)
                {
                        // search this package
                    if (checkForApplicationRootAdd(((PackageNode)baseNode.getChild(i)).getContents()))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the manifests for the project to use when calling resolveUsingManifests.
     * @param manifestPaths  A list of URIs, or paths, to namespace manifest files to load.
     */
    public void setManifests(XMLNamespaceManifestPath[] manifestPaths)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // create a new manifest aggregator
        fManifestMap = new XMLNamespaceManifestAggregator();
        // and for each namespace...
        for (int i = 0; i < manifestPaths.length; ++i)
        {
            XMLNamespaceManifestPath namespace = manifestPaths[i];

            // add the namespace
            XMLNamespaceManifest manifest
                = CMFactoryInternal.getXMLNamespaceManifestManager().
                        addManifest(namespace);

            // if it's been opened immediately..
            if (manifest != null)
            {
                // add it to our list of manifests
                fManifestMap.addManifestKey(manifest.getHashKey());
            }
        }
    }

    /**
     * Resolve the specified XMLName into an FQCN using the
     * manifests that are looked at when doing a reflection on
     * the project.
     */
    public String resolveUsingManifests(XMLName tagName)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        // The manifest map is replaced in setManifests and reset, so a resolve sees only the
        // manifests registered since the last replacement.
        return fManifestMap.resolve(tagName);
    }
    
    /**
     * Resolve the specifed simple or qualified MXML short class name into FQCNs 
     * using the manifests that are looked at when doing a reflection on
     * the project.
     */
    public List resolveUsingManifests(String className)
    {
        // caller needs to obtain lock
        assert (CMFactory.hasLockObject());

        return fManifestMap.resolve(className);
    }
    
    protected static ResourceHandlerManager.ParseResult parseFile(ProjectUnitNode projectUnit,
        IFileSpecification spec, long newTimeStamp, boolean isSaved,
        boolean isInclude)
    {
        FileNode newFile = null;
        ResourceHandlerManager.ParseResult result = null;

        {
            try
            {
                // the resource handler manager picks the parser
                // per the current plug-in configuration
                result = CMFactoryInternal.getResourceHandlerManager().
                    parseFile(spec, isSaved, projectUnit);
                // Any exception from the handler is swallowed. Callers get null, or a result whose
                // base node is not a FileNode, and must check both.
                if (result != null && result.getBaseNode() != null && result.getBaseNode() instanceof FileNode)
                {
                    newFile = (FileNode)result.getBaseNode();
                    if (isInclude)
                        newFile.setTokens(result.getIncludeTokens());
                }
            }   
            catch (Exception ex)
            {
                // do nothing here
            }
        }

        //file node
        if (newFile != null)
        {
            // for open files, memory only
            if (isSaved && !spec.isOpen())
                newFile.decimate();
    
            // set the timestamp
            newFile.setTimeStamp(newTimeStamp);
        }
        
        return result;
    }

    // bucket for the user file in edit mode
    protected ProjectUnitNode getLiveTreeBaseNode(String filePath)
    {        
        // make sure this file is up and running in the AST 
        processDeferredUpdates(filePath);

        // The same local-files unit is returned for every path. The path only chooses which
        // pending edit is parsed first, so the caller sees the current unsaved version of that
        // file.
        return fLiveProjectRoot.getLocalFiles();
    }

    public FileNode findFileNode(IFileSpecification fileSpec)
    {
        assert (CMFactory.hasLockObject());
        FileNode result = null;

        ProjectUnitNode projectUnitForFile = fileSpec.getProjectUnitForFile(this, false);
        if (projectUnitForFile != null)
        {
            IASNode fileNode = projectUnitForFile.findFileNode(fileSpec.getPath());
            if (fileNode instanceof FileNode)
                result = (FileNode)fileNode;
        }

        return result;
    }

    public IFileNode findFileNodeInProject(IPath filePath)
    {
        assert (CMFactory.hasLockObject());

        // always look in the local units. Note, the file may be in the AST in an included project unit
        String filePathString = filePath.toOSString();
        // Files with a node in the live tree are found here first. The source-path unit is
        // consulted only when none is found.
        IFileNode fileNode = getLiveTreeBaseNode(filePathString).findFileNode(filePathString);

        // if we didn't get through that, it may be a source file we did not see before. lets double check
        // the source paths and we should be able to find it
        if (fileNode == null && fSpec instanceof ProjectSpecification)
        {
            ProjectSource source = ((ProjectSpecification)fSpec).getSourcePathSource();
            // Only paths under the project's source path get the fallback lookup. Library and
            // class paths are not searched.
            if (source != null && source.containsPath(filePath))
            {
                FileSpecification fileSpec = new FileSpecification(filePath.toOSString());
                ProjectUnitNode projectUnitForFile = fileSpec.getProjectUnitForFile(this, false);
                if (projectUnitForFile != null)
                    fileNode = projectUnitForFile.findFileNode(filePathString);
            }
        }

        return fileNode;
    }

    // builds a list of project units that a file may be in based on its path
    protected ProjectUnitNode[] getProjectUnitsForFile(IPath absolutePath, boolean includeClassAndLibPaths)
    {
        // A set is used so a unit matched by several sources appears only once.
        HashSet projectUnits = new HashSet();

        BaseProjectRootNode projectRootForFile = null;
        BaseProject projectForFile = this;

        // sdk files may be in the shared project
        FileSpecification fileSpec = new FileSpecification(absolutePath.toOSString());
        // SDK files are placed in the shared project's tree, but the matching sources still come
        // from this project's specification.
        if (fileSpec.isShared(this))
             projectForFile = CMFactoryInternal.getManager().getSharedProject();

        if (projectForFile != null)
        {
            IProjectRootNode temp = projectForFile.getTreeBaseNode();

            // tricky, we have to get the project for the treeBaseNode, since the file may be
            // in the shared project, but its sources are in the project
            if (temp instanceof BaseProjectRootNode)
                projectRootForFile = (BaseProjectRootNode)temp; 
        }

        // do we not have a root for this?
        if (projectRootForFile != null)
        {  
            ProjectSource allMatchingSources[] = fSpec.getSources(absolutePath, includeClassAndLibPaths);
            for (int i = 0; i < allMatchingSources.length; i++)
                // create one if necessary
                projectUnits.add(projectRootForFile.getOrAddUnit(allMatchingSources[i]));
        }

        return (ProjectUnitNode[]) projectUnits.toArray(new ProjectUnitNode[0]);
    }

    protected ProjectUnitNode getLocalUnit()
    {
        // we need access to the source path object
        if (fSpec instanceof ProjectSpecification)
        {
            ProjectSource projectSource = ((ProjectSpecification)fSpec).getSourcePathSource();
            return fProjectRoot.getOrAddUnit(projectSource);
        }
        
        // Null is returned for a specification that is not a ProjectSpecification, and
        // addUnsavedFile passes that value on to parseFile.
        return null;
    }
}
