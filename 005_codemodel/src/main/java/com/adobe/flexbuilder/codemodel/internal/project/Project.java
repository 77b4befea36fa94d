package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.asdoc.IASDocBundleDelegate;
import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.common.IFileSpecificationGetter;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.mxml.MXMLDialect;
import org.apache.flex.compiler.internal.projects.LibraryPathManager;
import org.apache.flex.compiler.internal.scopes.ASProjectScope;
import org.apache.flex.compiler.internal.tree.as.ClassNode;
import org.apache.flex.compiler.internal.tree.as.PackageNode;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.mxml.IMXMLNamespaceMapping;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.projects.ProjectFactory;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.IInvisibleCompilationUnit;
import org.apache.flex.compiler.units.requests.ISyntaxTreeRequestResult;
import org.apache.flex.compiler.workspaces.IWorkspace;
import org.apache.flex.swc.ISWC;
import org.apache.flex.swc.dita.IDITAList;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.TransientIndex;
import com.adobe.flexbuilder.codemodel.internal.as.indices.tag.TagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ICommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.LibraryCommentRef;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.CompilerGuava;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IFileListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectListener;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.ProjectRootNode;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * 
 * Concrete implementation of {@link IProject}.
 * 
 */
public class Project extends BaseProject implements IProject, IFileSpecificationGetter
{
    /**
     * True while {@link #load()} runs.
     */
    protected boolean fIsLoading = false;

    /**
     * Records all indices for the project, keyed by index id.
     */
    private Map<String, IIndex> fIndices;

    /**
     * Listeners that are registered on this project.
     */
    protected ArrayList<IProjectListener> fListeners;

    /**
     * The application root if known.
     */
    protected IASNode fApplicationRoot;

    /**
     * The compiler project backing this project.
     */
    private IFlexProject fCompilerProject;

    /**
     * Invisible compilation units for open documents, keyed by absolute
     * file name.
     */
    private final Map<String, IInvisibleCompilationUnit> documentCompilationUnits;

    /**
     * {@link IFileSpecification}s for the currently open (indexed) documents
     * mapped by absolute filename.
     */
    private final Map<String, IFileSpecification> documentFileSpecifications;

    /**
     * Creates a non-loaded project from a workspace and a specification. Warning: This
     * class does nothing special to validate consistency with the specification.
     * 
     * @param w workspace reference
     * @param spec Specification to project
     */
    public Project(IWorkspace w, BaseProjectSpecification spec)
    {
        super(w, spec);

        assert CMFactoryInternal.hasLockObject();

        fListeners = new ArrayList<IProjectListener>(3);

        documentCompilationUnits = new HashMap<String, IInvisibleCompilationUnit>();
        documentFileSpecifications = new HashMap<String, IFileSpecification>();
    }

    public void reset()
    {
        assert CMFactoryInternal.hasLockObject();

        beforeReset();
        setApplicationRoot( null );
        // Clearing the compiler project's dependencies is skipped when load() has not created it
        // yet.
        if( fCompilerProject != null )
            fCompilerProject.setDependencies( Collections.emptyMap() );
    }

    public void load()
    {
        try
        {
            fIsLoading = true;

            // The compiler project is created only once and reused by later loads; close() sets it
            // to null so a later load creates a fresh one.
            if( fCompilerProject == null )
            {
                IFlexProject compProj = ProjectFactory.createFlexProject(
                        CMFactoryInternal.getCompilerWorkspace(), new ASDocBundleDelegate() );
                fCompilerProject = compProj;
            }

            // Order matters: the project root and the indices are built before the specification
            // configures the compiler project.
            initProjectRoot( CMFactoryInternal.getCompilerWorkspace() );
            buildIndices();

            // Configure the compiler project from the specification.
            fSpec.initializeCompilerProject( fCompilerProject );
        }
        finally
        {
            fIsLoading = false;
        }
    }

    @Override
    public void resetCache()
    {
        super.resetCache();
        // The base cache is reset first, then listeners, the tag index, the application root and
        // dependencies.
        reset();
    }

    /**
     * Gets the flag which determines whether or not this project is in the
     * middle of {@link #load()}.
     * 
     * @return True if the project is in the middle of a {@link #load()}.
     */
    public boolean isLoading()
    {
        return fIsLoading;
    }

    @Override
    protected void initProjectRoot(IWorkspace w)
    {
        fProjectRoot = new ProjectRootNode( w, this );
    }

    /**
     * This calls the BaseProject's implementation of this function.
     */
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData( anOutputStream );
    }

    /**
     * This calls the BaseProject's implementation of this function.
     */
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData( anInputStream );
    }

    /**
     * Documented in the interface.
     */
    @Override
    public void addFileListener(IFileListener dependent)
    {
        assert CMFactoryInternal.hasLockObject();
        fListeners.add( dependent );
    }

    /**
     * Documented in interface.
     */
    @Override
    public void removeFileListener(IFileListener dependent)
    {
        assert CMFactoryInternal.hasLockObject();
        fListeners.remove( dependent );
    }

    /**
     * An output file is a SWC that the specification lists as this project's build output; a null
     * source path is never treated as one.
     */
    private boolean isOutputFile(IFileNode node)
    {
        String containingFilePath = (node).getSourcePath();
        if (containingFilePath == null)
        {
            // A null source path means we assume this is NOT an output path.
            return false;
        }
        File containingFile = new File(containingFilePath);
        if (LibraryPathManager.isSWCFile(containingFile) && getSpecification().isOutputFile(new Path(containingFilePath)))
        {
            return true;
        }
        return false;
    }

    /**
     * Notifies us when a node has been added to the tree. We just need to
     * check for the app root and send an event to all of our listeners that
     * an add has occurred.
     * 
     * @param node The new file node.
     * @param topLevelDefinitions Top level definitions in this node.
     */
    protected void afterAddNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // Do not bother to notify listeners for output file
        // nodes.
        if (isOutputFile(node))
        {
            return;
        }

        checkForApplicationRootAdd((IASNode)node);

        Iterator<IProjectListener> depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            // Every registered listener is cast to IFileListener, so every listener added to this
            // project must implement it.
            IFileListener listener = (IFileListener)depIter.next();
            listener.afterNodeAdd(new NodeAddEvent(getSpecification(), node, topLevelDefinitions));
        }
    }

    /**
     * Notifies us when a node is about to be deleted.
     * 
     * @param node The node that is going to be removed from the tree.
     */
    protected void beforeDeleteNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // Do not bother to notify listeners for output file
        // nodes.
        if (isOutputFile(node))
        {
            return;
        }

        checkForApplicationRootRemove((IASNode)node);
        Iterator<IProjectListener> depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IFileListener listener = (IFileListener)depIter.next();
            listener.beforeNodeDelete(new NodeDeleteEvent(getSpecification(), node, topLevelDefinitions));
        }
    }

    /**
     * Notifies us that a node has been removed from the tree.
     * 
     * @param node The node that has been removed from the tree.
     */
    protected void afterDeleteNode(IFileNode node, IDefinition[] topLevelDefinitions)
    {
        // Do not bother to notify listeners for output file
        // nodes.
        if (isOutputFile(node))
        {
            return;
        }

        Iterator<IProjectListener> depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IFileListener listener = (IFileListener)depIter.next();
            listener.afterNodeDelete(new NodeDeleteEvent(getSpecification(), node, topLevelDefinitions));
        }
    }

    /**
     * This is called before a reset occurs, so that all indices etc. can be
     * cleared out.
     */
    protected void beforeReset()
    {
        assert CMFactoryInternal.hasLockObject();
        Iterator<IProjectListener> depIter = fListeners.iterator();
        while (depIter.hasNext())
        {
            IProjectListener listener = depIter.next();
            listener.beforeReset();
        }

        // The tag index exists only after buildIndices has run, which reset() may precede.
        if (fIndices != null) {//We need this if here because this method might be called before the indices are built.
            TagInformationIndex tagIndex = (TagInformationIndex)getIndex("tagInfo");
            if (tagIndex != null)
            {
                tagIndex.reset();
            }
        }
    }

    /**
     * Notifies listeners that the project is closing, removes the project
     * from the search index manager and closes the tag index.
     */
    @Override
    protected void beforeClose()
    {
        //listeners may remove themselves when notified, so iterate over a copy
        for (IProjectListener listener : new ArrayList<IProjectListener>(fListeners))
        {
            listener.beforeClose();
        }	

        // Deregisters the project from the search index manager by its OS path, matching how the
        // project was registered.
        CMFactoryInternal.getSearchIndexManager().projectDeleted(getSpecification().getPath().toOSString());
        // As in beforeReset, the indices may never have been built if the project did not finish
        // loading.
        if (fIndices != null) {
            TagInformationIndex tagIndex = (TagInformationIndex)getIndex("tagInfo");

            if (tagIndex != null)
            {
                tagIndex.close();
            }
        }
    }

    protected void makeDirty()
    {
        fIsDirty = true;
    }

    /**
     * Clean the cached data in a compilation unit associated to the same file
     * in an active code model session.
     * 
     * @param rootSourceFileName The absolute file name of the compilation unit.
     */
    private void cleanDocumentCompilationUnit(String rootSourceFileName)
    {
        IInvisibleCompilationUnit cu = documentCompilationUnits.get(rootSourceFileName);
        if (cu != null)
        {
            assert cu.getProject() == getCompilerProject();
            cu.clean();
        }
    }

    /**
     * Notify the Project that the contents of a document have changed
     * 
     * @param spec The new content of the document
     */
    public synchronized void documentChanged(IFileSpecification spec)
    {
        // Clean the cached compilation unit for the changed document.
        String rootSourceFileName = spec.getPath();
        assert FilenameNormalization.normalize(rootSourceFileName).equals(rootSourceFileName);
        cleanDocumentCompilationUnit(rootSourceFileName);

        // Invalidate any existing definition links to the root doc.
        CMFactoryInternal.getManager().invalidateDefinitionLinksForFile(rootSourceFileName);

        // Invalidate cached MXML data for this document.
        IFlexProject compilerProject = getCompilerProject();
        Workspace compilerWorkspace = (Workspace)compilerProject.getWorkspace();
        compilerWorkspace.getMXMLDataManager().invalidate(spec);
        // Registering the specification here makes getFileSpecification return the editor contents
        // instead of the disk file until the document is closed.
        documentFileSpecifications.put(rootSourceFileName, spec);

        // While load() runs, the search index manager is not told of changes; indices are being
        // built at that time.
        if( !fIsLoading )
            CMFactoryInternal.getSearchIndexManager().fileChanged(spec);

        // If the doc is an include, handle all compilation units which
        // include it as well
        Iterable<ICompilationUnit> includingCompilationUnits = compilerProject.getIncludingCompilationUnits(rootSourceFileName);
        for (ICompilationUnit includingCompilationUnit : includingCompilationUnits)
        {
            String includingFileName = includingCompilationUnit.getAbsoluteFilename();
            cleanDocumentCompilationUnit(includingFileName);

            // Invalidate any existing definition links which may have been derived
            // from the incoming file specification.
            CMFactoryInternal.getManager().invalidateDefinitionLinksForFile(includingFileName);

            // If the including file doesn't have a document compilation
            // unit yet, create one and build its syntax tree now.
            if (!hasDocumentCompilationUnit(includingFileName))
            {
                IInvisibleCompilationUnit cu = getDocumentCompilationUnit(includingFileName);
                if (cu != null)
                {
                    try
                    {
                        cu.getSyntaxTreeRequest().get();
                    }
                    catch (InterruptedException e)
                    {}
                }
            }
        }
    }

    /**
     * Notify the project that a document has been closed
     * 
     * @param spec The name of the document
     */
    public synchronized void documentClosed(IFileSpecification spec)
    {
        assert CMFactoryInternal.hasLockObject();

        // Replace the named source file with a file system
        // file specification.
        if (spec instanceof FileDocumentSpecification)
        {
            String rootSourceFileName = spec.getPath();
            assert FilenameNormalization.normalize(rootSourceFileName).equals(rootSourceFileName);
            IFlexProject compilerProject = getCompilerProject();
            Iterable<ICompilationUnit> includingCompilationUnits = compilerProject.getIncludingCompilationUnits(rootSourceFileName);
            for (ICompilationUnit includingCompilationUnit : includingCompilationUnits)
            {
                String includingFileName = includingCompilationUnit.getAbsoluteFilename();
                IDocumentSpecification doc = CMFactoryInternal.getCodeChangeProxy().getDocumentForPath(new Path(includingFileName));
                // An including file that is itself still open in an editor keeps its document
                // unit; only units without an open document are closed.
                if (doc == null)
                {
                    closeDocumentCompilationUnit(includingFileName);
                }

                // Clear out definitionLinks associated with the file being closed.  Swapping the
                // associated documentSpecification / fileSpecification can affect the resolution
                // of type information.
                CMFactoryInternal.getManager().invalidateDefinitionLinksForFile(includingFileName);
            }

            closeDocumentCompilationUnit(rootSourceFileName);

            CMFactoryInternal.getManager().invalidateDefinitionLinksForFile(rootSourceFileName);

            Workspace compilerWorkspace = (Workspace)getCompilerProject().getWorkspace();
            compilerWorkspace.getMXMLDataManager().invalidate(spec);
            // After removal, getFileSpecification falls back to the workspace's disk file for this
            // name.
            documentFileSpecifications.remove(rootSourceFileName);

            // Reindex the file from its on-disk contents.
            FileSpecification fileSystemSpec = new FileSpecification(spec.getPath());
            CMFactoryInternal.getSearchIndexManager().fileChanged(fileSystemSpec);
        }
    }

    public synchronized void processAllDeferredUpdates()
    {
    }

    /**
     * Returns all indices of this project.
     */
    public IIndex[] getIndices()
    {
        // Fails with a NullPointerException if called before buildIndices has run.
        return fIndices.values().toArray(new IIndex[0]);
    }

    /**
     * Returns the compilerProject for this project. It must be set before it
     * is retrieved.
     */
    @Override
    public IFlexProject getCompilerProject()
    {
        assert fCompilerProject != null : "Compiler project should always be set before it is retrieved!";
        return fCompilerProject;
    }

    /**
     * Returns the compilation unit for a document, creating it if the file
     * exists. Whoever calls this function should pair it with a corresponding
     * call to closeDocumentCompilationUnit.
     * 
     * @param rootSourceFileName Absolute file name of the document.
     */
    @Override
    public final IInvisibleCompilationUnit getDocumentCompilationUnit(String rootSourceFileName)
    {
        IInvisibleCompilationUnit result = documentCompilationUnits.get(rootSourceFileName);
        if (result == null)
        {
            if (new File(rootSourceFileName).exists())
            {
                result = createDocumentCompilationUnit( rootSourceFileName );
                documentCompilationUnits.put(rootSourceFileName, result);
                return result;
            }
        }
        else
        {
            return result;
        }

        return result;
    }

    protected IInvisibleCompilationUnit createDocumentCompilationUnit(String rootSourceFileName)
    {
        return fCompilerProject.createInvisibleCompilationUnit( rootSourceFileName, this );
    }

    /**
     * Returns whether a document compilation unit is active for a document.
     * 
     * @param rootSourceFileName Absolute file name of the document.
     */
    @Override
    public final boolean hasDocumentCompilationUnit(String rootSourceFileName)
    {
        return documentCompilationUnits.containsKey(rootSourceFileName);
    }

    /**
     * Closes and removes the compilation unit opened for a document.
     * 
     * @param rootSourceFileName Absolute file name of the document.
     */
    @Override
    public final void closeDocumentCompilationUnit(String rootSourceFileName)
    {
        // Removing from the map before calling remove() means a second close for the same name
        // does nothing.
        IInvisibleCompilationUnit documentCU = documentCompilationUnits.remove(rootSourceFileName);
        if (documentCU != null)
        	documentCU.remove();
    }

    @Override
    public Collection<ICompilationUnit> getLatestIncludingCompilationUnits(String path)
    {
        ICompilerProject compilerProject = getCompilerProject();
        Collection<ICompilationUnit> compilationUnits = compilerProject.getIncludingCompilationUnits(path);
        ArrayList<ICompilationUnit> result = new ArrayList<ICompilationUnit>(compilationUnits.size());
        for (ICompilationUnit cu : compilationUnits)
        {
            String cuPath = cu.getAbsoluteFilename();
            if (hasDocumentCompilationUnit(cuPath))
            {
                try
                {
                    IInvisibleCompilationUnit documentCompilationUnit = getDocumentCompilationUnit(cuPath);
                    // A document compilation unit may have dropped the include since the last
                    // build, so its freshly parsed syntax tree decides membership rather than the
                    // compiler project's include graph.
                    // getIncludedFiles() is typed with the compiler bundle's own Guava, which the
                    // program's class loader cannot link to: it is read by reflection, as the Set it is.
                    Collection<String> includedFiles = (Collection<String>)CompilerGuava.call(documentCompilationUnit.getSyntaxTreeRequest().get(), ISyntaxTreeRequestResult.class, "getIncludedFiles"); //$NON-NLS-1$
                    for (String file : includedFiles)
                    {
                        if (file.equals(path))
                        {
                            result.add(documentCompilationUnit);
                            break;
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // If the request is interrupted, return an empty set.
                    return Collections.<ICompilationUnit> emptyList();
                }
            }
            else
            {
                result.add(cu);
            }
        }

        return result;

    }

    /**
     * Documented in interface.
     */
    public IFileSpecification getFileSpecification(String fileName)
    {
        assert FilenameNormalization.normalize(fileName).equals(fileName);

        // First, check docs.
        IFileSpecification result = documentFileSpecifications.get(fileName);
        if (result != null)
        {
            return result;
        }

        // Return a filespecification that corresponds to a disk file.
        result = getWorkspace().getFileSpecification(fileName);
        return result;
    }

    /**
     * Find the workspace associated with this project.
     */
    public IWorkspace getWorkspace()
    {
        return getCompilerProject().getWorkspace();
    }

    /**
     * Returns the project index with the given id.
     */
    @Override
    public synchronized IIndex getIndex(String indexID)
    {
        return fIndices.get(indexID);
    }

    /**
     * Builds all of the indices for this project from the factories of the
     * index registry and registers them with the search index manager.
     */
    protected void buildIndices()
    {
        // Each load replaces the previous index map; indices with the same ID from two factories
        // keep only the last one.
        fIndices = new HashMap<String, IIndex>();

        IIndexFactory[] factories = CMFactoryInternal.getIndexRegistry().getFactories();

        for (int index = 0; index < factories.length; index++)
        {
            IIndex ind = factories[index].createIndex(this);
            fIndices.put(ind.getIndexID(), ind);
        }

        (CMFactoryInternal.getSearchIndexManager()).addToIndicesMap(this, fIndices);
    }

    /**
     * @see IProject#getApplicationRoot()
     */
    @Override
    public IASNode getApplicationRoot()
    {
        assert CMFactoryInternal.hasLockObject();
        return fApplicationRoot;
    }

    public void setApplicationRoot(IASNode root)
    {
        fApplicationRoot = root;
    }

    /**
     * This function checks to see if the portion of the program being removed
     * contains the application root. If this is the case, application root is
     * set to null.
     * 
     * @param baseNode The node that is going to be removed from the tree.
     */
    protected void checkForApplicationRootRemove(IASNode baseNode)
    {
        IASNode current = getApplicationRoot();

        // Climbs from the application root to the top of the tree; if the removed node is the root
        // itself or any of its ancestors, the root is cleared.
        if ((current != null) && (baseNode != null))
        {
            // Walk up from the application root looking for the removed node.
            while ((current != null) && (current != baseNode))
            {
                current = current.getParent();
            }

            if (current == baseNode)
            {
                setApplicationRoot(null);
            }
        }
    }

    /**
     * This function checks to see if the program being added has the same
     * package and class name as the one specified in the properties file. If it
     * does, we set the new application root to be that class.
     * 
     * @param baseNode The node that has been added. Can be a package, class or
     *            file node.
     * @return True if the application root was found in this node, false otherwise.
     */
    protected boolean checkForApplicationRootAdd(IASNode baseNode)
    {
        // SWC files are not searched for the application root.
        if (baseNode instanceof IFileNode)
        {
            Path path = new Path(((IFileNode)baseNode).getSourcePath());
            if (path.getFileExtension().compareTo("swc") == 0)
            {
                return false;
            }

            // If the root is named and the file name doesn't match it,
            // this file cannot be the application root.
            if (fSpec.getApplicationRootName() != null)
            {
                String name = path.removeFileExtension().lastSegment();
                if (name.compareTo(fSpec.getApplicationRootName()) != 0)
                    return false;
            }
        }

        IASNode appRoot = getApplicationRoot();
        if ((appRoot == null) && (baseNode != null))
        {
            // With no specification the name is empty, and no class name is expected to match it.
            String appRootName = (fSpec != null) ? fSpec.getApplicationRootName()
                    : ""; //$NON-NLS-1$

            int childCount = baseNode.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                IASNode child = baseNode.getChild(i);

                if (child instanceof ClassNode)
                {
                    if (((ClassNode)child).getQualifiedName().equals(appRootName))
                    {
                        setApplicationRoot(child);
                        return true;
                    }
                }
                else if (child instanceof PackageNode)
                {
                    // Packages are searched recursively through their scoped node, so classes
                    // nested in a package block are found.
                    if (checkForApplicationRootAdd(((PackageNode)child).getScopedNode()))
                        return true;
                }
            }
            return false;
        }
        return false;
    }       

    /**
     * Used to see if a namespace to manifest mapping is installed in this
     * project and project's manifests.
     */
    public boolean hasManifest( IMXMLNamespaceMapping mapping )
    {
        assert CMFactoryInternal.hasLockObject();

        for( IMXMLNamespaceMapping mappingInProject : getCompilerProject().getNamespaceMappings() )
        {
            if( mappingInProject.equals( mapping ) )
                return true;
        }

        return false;
    }

    /**
     * Get all namespace mappings installed in this project and project's manifests
     */
    public IMXMLNamespaceMapping[] getManifestPaths()
    {
        assert CMFactoryInternal.hasLockObject();
        return getCompilerProject().getNamespaceMappings();
    }

    /**
     * Resolves a tag name to a qualified class name using the manifests.
     * 
     * @param tagName The tag name to resolve.
     */
    @Override
    public String resolveUsingManifests(XMLName tagName)
    {
        assert CMFactoryInternal.hasLockObject();
        return getTreeBaseNode().getCompilerProject().resolveXMLNameToQualifiedName(tagName, MXMLDialect.DEFAULT);
    }

    /**
     * Resolves a class name to its tag names using the manifests.
     * 
     * @param className The qualified class name to resolve.
     */
    @Override
    public Collection<XMLName> resolveUsingManifests(String className)
    {
        assert CMFactoryInternal.hasLockObject();
        return getTreeBaseNode().getCompilerProject().getTagNamesForClass( className );
    }

    /**
     * Get the IFileNode representing the specified IFileSpecification.
     */
    public IFileNode findFileNode(IFileSpecification fileSpec)
    {
        return findFileNode( fileSpec.getPath() );
    }

    /**
     * Finds the file node for a path in the project tree and populates its
     * function nodes.
     */
    private IFileNode findFileNode( String filePath )
    {
        assert CMFactoryInternal.hasLockObject();

        IFileNode fileNode = getTreeBaseNode().findFileNode(filePath);

        // Ask the file node to create all of the function nodes.
        if( fileNode != null )
            fileNode.populateFunctionNodes();

        return fileNode;
    }

    @Override
    public IFileNode findFileNodeInProject(IPath path, boolean includeClasspath)
    {
        return findFileNodeInProject(path);
    }
    /**
     * Public callable variant of findFileNode, which checks document compilation units first,
     * and falls back on the project tree.
     */
    @Override
    public IFileNode findFileNodeInProject(IPath filePath)
    {
        assert CMFactoryInternal.hasLockObject();

        if (filePath == null)
            return null;

        // Normalized the same way as the document map keys; an unnormalized path would miss a
        // document unit and fall back to the project tree.
        String normalizedOSPath = FilenameNormalization.normalize(filePath.makeAbsolute().toOSString());
        IInvisibleCompilationUnit documentCU = documentCompilationUnits.get(normalizedOSPath);
        if (documentCU != null)
        {
            try
            {
                return (IFileNode)documentCU.getSyntaxTreeRequest().get().getAST();
            }
            catch (InterruptedException e)
            {
                assert false : "This mehtod should not be interrupted!";
                return null;
            }
        }

        return findFileNode(filePath.toOSString());
    }

    /**
     * Returns whether the definition is active in the compiler project's scope.
     */
    @Override
    public boolean isActiveDefinition(IDefinition def)
    {
        // The scope is expected to be an ASProjectScope; any other scope reports every definition
        // as inactive.
        IASScope pscope = fCompilerProject.getScope();
        assert pscope instanceof ASProjectScope;

        boolean ret = false;
        if (pscope instanceof ASProjectScope)
        {
            ASProjectScope projectScope = (ASProjectScope)pscope;
            ret = projectScope.isActiveDefinition(def);
        }

        return ret;
    }

    /**
     * Resets all transient indices of this project.
     */
    public void clearTransientIndices()
    {
        Iterator<String> it = fIndices.keySet().iterator();
        while (it.hasNext())
        {
            // Only TransientIndex instances are reset; other indices keep their contents.
            Object object = fIndices.get(it.next());

            if (object instanceof TransientIndex)
            {
                ((TransientIndex)object).reset();
            }
        }
    }

    @Override
    public Collection<IDefinition> getSWCDefinitions(String swcPath)
    {
        return CodeModelSupport.getSWCDefinitions(swcPath, fCompilerProject);
    }

    private final class ASDocBundleDelegate implements IASDocBundleDelegate
    {
        /**
         * Returns the ASDoc bundle file for a SWC, or the SWC file itself if
         * the specification has no bundle for it.
         * 
         * @param def Definition to look-up
         * @param containingSWCFileName SWC file name containing the definition
         * @return File holding the ASDoc for this definition.
         */
        private File getDITABundleFileForDefinition(IProjectSpecification projectSpec,
                IDocumentableDefinition def, String containingSWCFileName)
        {
            File asDocBundleFile = projectSpec.getASDocBundleForSWC(containingSWCFileName);
            if (asDocBundleFile != null)
                return asDocBundleFile;
            return new File(containingSWCFileName);
        }

        public IASDocComment getComment(IDocumentableDefinition def, final String containingSWCFileName)
        {
            // First see if we have a locally open project that matches
            // this SWC as the output. In that case, we would use the
            // ASDoc from the open project.
            Iterator<Project> projects =  CMFactoryInternal.getManager().getProjects();
            final IPath containingSWCIPath =  new Path(containingSWCFileName);
            // Takes the first open code-model project whose specification lists this SWC as an
            // output file; the default of null means no open project builds it.
            Project libraryProject =  Iterators.find(projects , new Predicate<Project>(){

                @Override
                public boolean apply(Project project)
                {
                    IProjectSpecification projectSpec = project.getSpecification();
                    return projectSpec.isOutputFile(containingSWCIPath);
                }

            }, null);

            // An open project that builds this SWC is asked first; its comment wins over the
            // bundle's DITA list, and an invalid reference falls through to the DITA lookup.
            if (libraryProject != null)
            {
                // If we have comment just return that, else fall through to
                // the ditalist method.
                LibraryCommentRef result = new LibraryCommentRef(libraryProject.getCompilerProject(), def);
                if (result.isValidReference())
                    return result;
            }

            // Look up the comment in the DITA list of the ASDoc bundle.
            IProjectSpecification projectSpec = getSpecification();
            File asDocBundleFile = getDITABundleFileForDefinition(projectSpec, def, containingSWCFileName);
            assert containingSWCFileName != null;
            ISWC asDocBundleSWC = fCompilerProject.getWorkspace().getSWCManager().get(asDocBundleFile);
            IDITAList ditaList = asDocBundleSWC.getDITAList();
            if (ditaList == null)
                return null;
            try
            {
                IASDocComment result = ditaList.getComment(def);
                if (result == null)
                    return null;

                // Set the comment's project. This is always the code-model project.
                ((ICommentRef)result).setParent(def, getCompilerProject());

                return result;
            }
            catch (Exception e)
            {
                return null;
            }
        }        
    }

    @Override
    public Configurator getConfigurator()
    {
    	return fSpec.getConfigurator();
    }
    
    /**
     * Determines the package name for a file from its path relative to the
     * project specification.
     */
    @Override
    public final String getPackageNameForFileName(String absoluteFileName)
    {
        assert absoluteFileName != null;

        IPath filePath = new Path(absoluteFileName);
        IPath relPath = ((getSpecification() != null) ? getSpecification().getRelativePath(filePath, false, true) : null);
        if ((relPath != null) && (relPath.segmentCount() > 0))
        {
            // build package path by combining sequence of segments.
            String[] pathSegs = relPath.segments();
            String packagePath = "";
            int i;
            // Appends every segment except the last two with a trailing dot, so the last directory
            // segment can be appended below without one.
            for (i = 0; i < (pathSegs.length - 2); i++)
            {
                packagePath += pathSegs[i];
                packagePath += ".";
            }
            // True whenever there are at least two segments; a single segment means the file sits
            // at the root, which maps to the empty package.
            if ((pathSegs.length - 2) >= 0)
            {
                packagePath += pathSegs[pathSegs.length - 2];
            }
            else
            {
                packagePath = "";
            }
            return packagePath;
        }
        return "";
    }

    /**
     * Returns the file paths of the documents that have a document
     * compilation unit.
     */
    public Set<String> getOpenDocuments( )
    {
    	// The returned set is the live key view of the document map, so it changes as documents
    	// are opened and closed.
    	return documentCompilationUnits.keySet();
    }

    /**
     * When the project is being closed, clean up all the references to 
     * the project so that we shouldn't get any memory leaks on garbage collection.
     */
    @Override
    public void close( boolean allClosing )
    {
        super.close( allClosing );
        // The compiler project is deleted after the base close, and the field is set to null so it
        // can no longer be used; getCompilerProject asserts on null.
        fCompilerProject.delete();
        fCompilerProject = null;
    }
}
