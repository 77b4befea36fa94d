/*
 * Caches the node objects the Flex package explorer tree shows, so that each workspace resource,
 * library path, library, SDK library, library package, library type and outline element is served
 * by a reused node rather than a new one per request. A single lazily created instance registers
 * itself as an ActionScript project listener. Callers obtain nodes through get methods that look
 * up a per-project or per-file map and create and store a node on a miss, and most of these
 * methods hold the fLock monitor. Outline rebuilding runs in order: beginOutlineContentEdit starts
 * a fresh record, the get...OutlineContent calls add each node they create to it, and
 * finishOutlineContentEdit evicts recorded nodes that are missing from the file's final children.
 * The clear methods and dispose remove cached nodes per file, per project or all at once.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerCodeFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibrary;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ui.outliner.LinkableActionScriptTreeElement;
import com.adobe.flexide.css.core.CSSModelOutlineContentUtility;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Receives projectDescriptionChanged callbacks because the constructor adds the instance as a
 * project listener on FlexProjectCore; dispose removes it again.
 */
public class FlexPackageExplorerContentManager implements IActionScriptProjectListener
{
    /**
     * Shared instance, created by the first getInstance call and set back to null by dispose, so
     * the next getInstance builds a new, empty cache.
     */
    private static FlexPackageExplorerContentManager fpeContentManager;

    /**
     * Monitor for the cache maps. The synchronized blocks nest, for example
     * clearResourcesForProject calls clearOutlineContentForContainer, which also locks it; this
     * works because Java monitors are reentrant.
     */
    private Object fLock;
    /**
     * Per project, the explorer node for each workspace resource. getSourceRoot and getPackage
     * write it, while getResource and getPackageAncestors only read it.
     */
    private Map<IProject, Map<IResource, IFlexPackageExplorerResource>> fResourceMap;
    /**
     * Per project, the library-path node for each ActionScript project. The outer key is that
     * ActionScript project's own IProject.
     */
    private Map<IProject, Map<IActionScriptProject, FlexPackageExplorerLibraryPath>> fLibraryPathMap;
    /**
     * Per project, the library type node for each outline tree element. getLibraryType fills it,
     * keyed by the element object itself.
     */
    private Map<IProject, Map<LinkableActionScriptTreeElement, IFlexPackageExplorerLibraryType>> fLibraryClassMap;
    /**
     * Secondary index of library type nodes by element id, shared by all projects. One id can list
     * types from several projects, so clearing a project removes only its entries and drops an id
     * once its list is empty.
     */
    private Map<String, ArrayList<IFlexPackageExplorerLibraryType>> fLibraryClassNameMap;
    /**
     * Per project, library package nodes keyed by the parent library's path followed directly by
     * the qualified package name.
     */
    private Map<IProject, Map<String, FlexPackageExplorerLibraryPackage>> fLibraryPackageMap;
    /**
     * Per project, library nodes keyed by the library path label followed by the class path
     * entry's linkable path.
     */
    private Map<IProject, Map<String, FlexPackageExplorerLibrary>> fLibraryMap;
    /**
     * SDK counterpart of fLibraryMap with the same key form. Because it is a separate map, a
     * library and an SDK library with equal keys do not replace each other.
     */
    private Map<IProject, Map<String, FlexPackageExplorerSDKLibrary>> fSDKLibraryMap;
    /**
     * Per file, outline nodes keyed by the strings built in the getKeyFor... methods, each of
     * which begins with the file's full workspace path.
     */
    private Map<IFile, Map<String, IFlexPackageExplorerFileOutlineContent>> fOutlineContentMap;
    /**
     * Nodes created since the last beginOutlineContentEdit, stored under the same key as their
     * cache entry. finishOutlineContentEdit checks them against the final tree and then empties
     * this map. Library outline nodes are recorded here too.
     */
    private Map<String, IFlexPackageExplorerFileOutlineContent> fCurrentOutlineContentEdit;
    /**
     * Library outline nodes keyed by library type path, parent text and element text. The key
     * carries no project, so only clearCache empties this map.
     */
    private Map<String, IFlexPackageExplorerLibraryFileOutlineContent> fLibraryOutlineContentMap;

    /**
     * Creates the singleton on first call. A call after dispose creates a new instance, which
     * registers itself as a listener again.
     */
    public static FlexPackageExplorerContentManager getInstance()
    {
        if (fpeContentManager == null)
        {
            fpeContentManager = new FlexPackageExplorerContentManager();
        }

        return fpeContentManager;
    }

    /**
     * Returns true only for the extensions css, mxml, as and fxg. String.equals makes the match
     * case-sensitive, so "AS" returns false, and a file with no extension, where getFileExtension
     * returns null, also returns false.
     */
    public static boolean isCodeFile(IFile file)
    {
        String extension = file.getFileExtension();
        if (extension != null
                && (extension.equals("css") || extension.equals("mxml")
                        || extension.equals("as") || extension.equals("fxg")))
        {
            return true;
        }

        return false;
    }

    /**
     * Asks the code-model load service to load the project, passing the workbench's active shell,
     * then reads the code-model project while holding the CMFactory lock. Any exception is logged
     * and the method returns null, so callers must handle a null result.
     */
    public static com.adobe.flexbuilder.codemodel.project.IProject getCodeModelProject(
            IProject project)
    {
        com.adobe.flexbuilder.codemodel.project.IProject cmProject = null;
        try
        {
            CMLoadServiceProvider.getLoadService()
                .loadProject(project,
                        FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
            synchronized (CMFactory.getLockObject())
            {
                cmProject = CMFactory.getManager().getProjectFor(project);
            }
        }
        catch (Exception e)
        {
            GlobalLog.log("error: ", e);
        }

        return cmProject;
    }

    /**
     * Private so that getInstance controls creation. The listener is added after every map exists,
     * so a projectDescriptionChanged callback finds fLibraryPathMap ready.
     */
    private FlexPackageExplorerContentManager()
    {
        this.fResourceMap = new HashMap<IProject, Map<IResource, IFlexPackageExplorerResource>>();
        this.fLibraryPathMap = new HashMap<IProject, Map<IActionScriptProject, FlexPackageExplorerLibraryPath>>();
        this.fLibraryClassMap = new HashMap<IProject, Map<LinkableActionScriptTreeElement, IFlexPackageExplorerLibraryType>>();
        this.fLibraryClassNameMap = new HashMap<String, ArrayList<IFlexPackageExplorerLibraryType>>();
        this.fLibraryPackageMap = new HashMap<IProject, Map<String, FlexPackageExplorerLibraryPackage>>();
        this.fLibraryMap = new HashMap<IProject, Map<String, FlexPackageExplorerLibrary>>();
        this.fSDKLibraryMap = new HashMap<IProject, Map<String, FlexPackageExplorerSDKLibrary>>();
        this.fOutlineContentMap = new HashMap<IFile, Map<String, IFlexPackageExplorerFileOutlineContent>>();
        this.fCurrentOutlineContentEdit = new HashMap<String, IFlexPackageExplorerFileOutlineContent>();
        this.fLibraryOutlineContentMap = new HashMap<String, IFlexPackageExplorerLibraryFileOutlineContent>();
        this.fLock = new Object();
        FlexProjectCore.getDefault().addProjectListener(this);

    }

    /**
     * Unregisters the listener, empties every map and drops the singleton. Does nothing when no
     * instance exists.
     */
    public static void dispose()
    {
        if (fpeContentManager != null)
        {
            FlexProjectCore.getDefault().removeProjectListener(fpeContentManager);
            fpeContentManager.clearCache();
            fpeContentManager = null;
        }
    }

    /**
     * Empties all ten cache maps but keeps the map objects, so the instance stays usable and
     * repopulates on the next get call.
     */
    public void clearCache()
    {
        fResourceMap.clear();
        fLibraryPathMap.clear();
        fLibraryClassMap.clear();
        fLibraryPackageMap.clear();
        fLibraryMap.clear();
        fSDKLibraryMap.clear();
        fLibraryClassNameMap.clear();
        fOutlineContentMap.clear();
        fCurrentOutlineContentEdit.clear();
        fLibraryOutlineContentMap.clear();
    }

    /**
     * Walks the container recursively and clears the cached outline of every file below it. An
     * inaccessible container, such as a closed project, is skipped. A CoreException from members()
     * is printed, and files visited before it stay cleared.
     */
    public void clearOutlineContentForContainer(IContainer container)
    {
        synchronized (fLock)
        {
            try
            {
                if (container.isAccessible())
                {
                    IResource[] members = container.members();
                    for (int i = 0; i < members.length; i++)
                    {
                        // Nested folders recurse, so a project clears outlines at every depth.
                        if (members[i] instanceof IContainer)
                        {
                            clearOutlineContentForContainer((IContainer)members[i]);
                        }
                        else if (members[i] instanceof IFile)
                        {
                            clearOutlineContentForFile((IFile)members[i]);
                        }
                    }
                }
            }
            catch (CoreException ce)
            {
                ce.printStackTrace();
            }
        }
    }

    /**
     * Removes the file's outline map. The map is also cleared, so any code still holding a
     * reference to it sees it empty. Keys for this file in fCurrentOutlineContentEdit stay until
     * the next begin or finish call.
     */
    public void clearOutlineContentForFile(IFile file)
    {
        synchronized (fLock)
        {
            Map<String, IFlexPackageExplorerFileOutlineContent> contentMap = fOutlineContentMap
                    .get(file);
            if (contentMap != null)
            {
                fOutlineContentMap.remove(file);
                contentMap.clear();
                contentMap = null;
            }
        }
    }

    /**
     * Removes everything cached for one project: its files' outline nodes (found by a full
     * resource walk), then its library content, then its resource nodes.
     */
    public void clearResourcesForProject(IProject project)
    {
        synchronized (fLock)
        {
            clearOutlineContentForContainer(project);
            clearLibraryContentForProject(project);

            Map<IResource, IFlexPackageExplorerResource> resourceMap = fResourceMap.get(project);
            if (resourceMap != null)
            {
                resourceMap.clear();
                fResourceMap.remove(project);
            }
        }
    }

    /**
     * Drops the project's entry from each per-project library map. The shared id index needs a
     * filter pass of its own below.
     */
    public void clearLibraryContentForProject(IProject project)
    {
        synchronized (fLock)
        {
            Map<IActionScriptProject, FlexPackageExplorerLibraryPath> pathMap = fLibraryPathMap
                    .get(project);
            if (pathMap != null)
            {
                pathMap.clear();
                fLibraryPathMap.remove(project);
            }

            Map<LinkableActionScriptTreeElement, IFlexPackageExplorerLibraryType> documentMap = fLibraryClassMap
                    .get(project);
            if (documentMap != null)
            {
                documentMap.clear();
                fLibraryClassMap.remove(project);
            }

            // The id index spans projects, so each id's list is filtered rather than dropped.
            // Example: list [A in p1, B in p2] cleared for p1 leaves [B]; cleared for p2
            // afterwards leaves [], and the id is then removed.
            Iterator<String> docNameIter = fLibraryClassNameMap.keySet().iterator();
            while (docNameIter.hasNext())
            {
                String next = docNameIter.next();
                ArrayList<IFlexPackageExplorerLibraryType> docs = fLibraryClassNameMap.get(next);
                // Matches are collected first and removed afterwards, so removals do not shift the
                // indexes of the loop over docs.
                ArrayList<IFlexPackageExplorerLibraryType> docsToRemove = new ArrayList<IFlexPackageExplorerLibraryType>();
                for (int i = 0; i < docs.size(); i++)
                {
                    if (docs.get(i).getProject().equals(project))
                    {
                        docsToRemove.add(docs.get(i));
                    }
                }

                for (int i = 0; i < docsToRemove.size(); i++)
                {
                    docs.remove(docsToRemove.get(i));
                }

                if (docs.size() == 0)
                {
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // the ongoing keySet iteration.
                    docNameIter.remove();
                }
            }

            Map<String, FlexPackageExplorerLibrary> libMap = fLibraryMap.get(project);
            if (libMap != null)
            {
                libMap.clear();
                fLibraryMap.remove(project);
            }

            Map<String, FlexPackageExplorerSDKLibrary> sdkLibMap = fSDKLibraryMap.get(project);
            if (sdkLibMap != null)
            {
                sdkLibMap.clear();
                fSDKLibraryMap.remove(project);
            }

            Map<String, FlexPackageExplorerLibraryPackage> libPackageMap = fLibraryPackageMap
                    .get(project);
            if (libPackageMap != null)
            {
                libPackageMap.clear();
                fLibraryPackageMap.remove(project);
            }
        }
    }

    /**
     * Returns the cached CSS outline node for a design item. A new node is created only for css
     * and mxml files; other files get null and nothing is cached. The node object is reused as
     * long as its key (file path, parent label, item name, offset, length) stays equal. A newly
     * created node is also recorded in the current edit so that finishOutlineContentEdit can evict
     * it later.
     */
    public FlexPackageExplorerCSSOutlineContent getCSSFileOutlineContent(
            Object contentItem,
            AbstractFlexPackageExplorerDesignModelOutlineContent parentContentItem,
            IFile file)
    {
        FlexPackageExplorerCSSOutlineContent outlineContent = null;

        synchronized (fLock)
        {
            Map<String, IFlexPackageExplorerFileOutlineContent> contentMap = fOutlineContentMap
                    .get(file);
            // The file's map is created even when no node results, for example for an .as file.
            if (contentMap == null)
            {
                contentMap = new HashMap<String, IFlexPackageExplorerFileOutlineContent>();
                fOutlineContentMap.put(file, contentMap);
            }

            String key = getKeyForCSSOutlineContent(contentItem, parentContentItem, file);
            outlineContent = (FlexPackageExplorerCSSOutlineContent)contentMap.get(key);
            if (outlineContent == null && isCodeFile(file))
            {
                String extension = file.getFileExtension();
                if (extension != null && (extension.equals("css") || extension.equals("mxml")))
                {
                    FlexPackageExplorerCSSOutlineContent parentCSSContent = null;
                    // A non-null parent must be a FlexPackageExplorerCSSOutlineContent; any other
                    // kind makes this cast throw ClassCastException.
                    if (parentContentItem != null)
                    {
                        parentCSSContent = (FlexPackageExplorerCSSOutlineContent)parentContentItem;
                    }
                    outlineContent = new FlexPackageExplorerCSSOutlineContent(contentItem,
                            parentCSSContent, file);
                    contentMap.put(key, outlineContent);
                    fCurrentOutlineContentEdit.put(key, outlineContent);
                }
            }
            else if (outlineContent != null)
            {
                // On a cache hit the existing node is refreshed with the current item and parent
                // rather than replaced, so the tree keeps the same object.
                outlineContent.updateDesignItem(contentItem, parentContentItem);
            }
        }

        return outlineContent;
    }

    /**
     * Returns one package node per project for each pair of library path and qualified name.
     * Example: a library path P and the name mx.core give the key P immediately followed by
     * mx.core.
     */
    public FlexPackageExplorerLibraryPackage getLibraryPackage(
            IFlexPackageExplorerLibrary parentLibrary, String qualifiedName)
    {
        FlexPackageExplorerLibraryPackage libPackage;
        synchronized (fLock)
        {
            IProject proj = parentLibrary.getProject();
            Map<String, FlexPackageExplorerLibraryPackage> libMap = fLibraryPackageMap.get(proj);
            if (libMap == null)
            {
                libMap = new HashMap<String, FlexPackageExplorerLibraryPackage>();
                fLibraryPackageMap.put(proj, libMap);
            }

            String key = parentLibrary.getPath() + qualifiedName;
            libPackage = libMap.get(key);
            if (libPackage == null)
            {
                libPackage = new FlexPackageExplorerLibraryPackage(parentLibrary, qualifiedName);
                libMap.put(key, libPackage);
            }
        }

        return libPackage;
    }

    /**
     * Same caching scheme as the CSS variant, applied to ActionScript outline elements and limited
     * to as, mxml and fxg files. Example: element foo under MyClass in /p/src/A.as gets the key
     * "/p/src/A.asMyClassfoo".
     */
    public IFlexPackageExplorerASOutlineContent getASFileOutlineContent(
            LinkableActionScriptTreeElement element, IFile file)
    {
        IFlexPackageExplorerASOutlineContent outlineContent;

        synchronized (fLock)
        {
            String key = getKeyForASOutlineContent(element, file);
            Map<String, IFlexPackageExplorerFileOutlineContent> contentMap = fOutlineContentMap
                    .get(file);
            if (contentMap == null)
            {
                contentMap = new HashMap<String, IFlexPackageExplorerFileOutlineContent>();
                fOutlineContentMap.put(file, contentMap);
            }

            outlineContent = (IFlexPackageExplorerASOutlineContent)contentMap.get(key);
            if (outlineContent == null && isCodeFile(file))
            {
                String extension = file.getFileExtension();
                if (extension != null
                        && (extension.equals("as") || extension.equals("mxml") || extension.equals("fxg")))
                {
                    outlineContent = new FlexPackageExplorerASOutlineContent(element, file);
                    contentMap.put(key, outlineContent);
                    fCurrentOutlineContentEdit.put(key, outlineContent);
                }
            }
            else if (outlineContent != null)
            {
                // On a cache hit the node is pointed at the newly parsed tree element, so it
                // reflects the latest parse.
                outlineContent.setTreeElement(element);
            }
        }

        return outlineContent;
    }
    
    /**
     * Caches library outline nodes in one map for all projects, with no extension check. A cache
     * hit is returned as it is, without receiving the new element. The cast on return holds
     * because only this method puts entries into fLibraryOutlineContentMap.
     */
    public FlexPackageExplorerLibraryOutlineContent getLibraryOutlineContent(
            LinkableActionScriptTreeElement element,
            IFlexPackageExplorerLibraryType libraryDocument)
    {
        IFlexPackageExplorerLibraryFileOutlineContent outlineContent;

        synchronized (fLock)
        {
            String parentString = null;
            // A root element contributes the literal "null" as its parent text, matching the key
            // form built in getKeyForASOutlineContent(content).
            if (element.parent != null)
                parentString = element.parent.text;
            else
                parentString = "null";

            String key = libraryDocument.getPath() + parentString + element.text;
            outlineContent = fLibraryOutlineContentMap.get(key);
            
            if (outlineContent == null)
            {
                outlineContent = new FlexPackageExplorerLibraryOutlineContent(element, libraryDocument);
                fLibraryOutlineContentMap.put(key, outlineContent);
                fCurrentOutlineContentEdit.put(key, outlineContent);
            }
        }

        return (FlexPackageExplorerLibraryOutlineContent) outlineContent;
    }

    
    /**
     * Re-keys a node whose element changed: the old node's key is removed and the new node is
     * stored under its own key in the new node's file map. Nothing happens when that file has no
     * map.
     */
    public void updateOutlineContent(IFlexPackageExplorerCodeFileOutlineContent oldContent,
            IFlexPackageExplorerCodeFileOutlineContent newContent)
    {
        synchronized (fLock)
        {
            IFile file = newContent.getFile();
            Map<String, IFlexPackageExplorerFileOutlineContent> fileContentMap = fOutlineContentMap
                    .get(file);
            if (fileContentMap != null)
            {
                fileContentMap.remove(getKeyForASOutlineContent(oldContent));
                fileContentMap.put(getKeyForASOutlineContent(newContent), newContent);
            }
        }
    }

    /**
     * Builds the key as full path, parent label or "null", item name, offset, a comma, then
     * length. Example: /p/s.css, no parent, item Button at offset 120 with length 30 gives
     * "/p/s.cssnullButton120,30". Because the offset is part of the key, an item that moves within
     * the file gets a new key and therefore a new node.
     */
    private String getKeyForCSSOutlineContent(Object contentItem, AbstractFlexPackageExplorerDesignModelOutlineContent parentContentItem, IFile file)
    {
        String parentString = null;
        if (parentContentItem == null)
        {
            parentString = "null";
        }
        else
        {
            parentString = parentContentItem.getLabel();
        }

        String contentItemName = parentString + CSSModelOutlineContentUtility.getName(contentItem);
        int length = CSSModelOutlineContentUtility.getLength(contentItem);
        int offset = CSSModelOutlineContentUtility.getOffset(contentItem);
        return file.getFullPath().toString() + contentItemName + offset + "," + length;

    }

    /**
     * Builds the key as full path, parent text or "null", then element text. It holds no position,
     * so a node survives edits that only move its element.
     */
    private String getKeyForASOutlineContent(TreeElement element, IFile file)
    {
        String parentString;
        if (element.hasParent())
        {
            parentString = element.parent.text;
        }
        else
        {
            parentString = "null";
        }

        String contentItemName = parentString + element.text;
        return file.getFullPath().toString() + contentItemName;
    }

    /**
     * Rebuilds the key for a node that is already cached. The ActionScript branch must match the
     * element-and-file overload, and the library branch must match getLibraryOutlineContent, or
     * updateOutlineContent will miss entries. Any other content kind yields null.
     */
    private String getKeyForASOutlineContent(IFlexPackageExplorerFileOutlineContent content)
    {
        String key = null;

        synchronized (fLock)
        {
            if (content instanceof IFlexPackageExplorerASOutlineContent)
            {
                TreeElement element = (TreeElement)((IFlexPackageExplorerASOutlineContent)content).getTreeElement();
                IFile file = ((IFlexPackageExplorerASOutlineContent)content).getFile();
                String parentString = null;
                if (element.hasParent())
                {
                    parentString = element.parent.text;
                }
                else
                {
                    parentString = "null";
                }
    
                String contentItemName = parentString + element.text;
                key = file.getFullPath().toString() + contentItemName;
            }
            else if (content instanceof IFlexPackageExplorerLibraryFileOutlineContent)
            {
                TreeElement element = (TreeElement)((IFlexPackageExplorerLibraryFileOutlineContent)content).getTreeElement();
                IFlexPackageExplorerLibraryType libraryDocument = ((IFlexPackageExplorerLibraryFileOutlineContent)content).getLibraryType();
                String parentString = "null";
                if (element.parent != null)
                    parentString = element.parent.text;
                
                key = libraryDocument.getPath() + parentString + element.text;
            }
        }
        
        return key;
    }

    /**
     * Starts an outline rebuild by replacing the record of new nodes with an empty map. Every node
     * that a later get...OutlineContent call creates is added to it until finishOutlineContentEdit
     * runs.
     */
    public void beginOutlineContentEdit()
    {
        synchronized (fLock)
        {
            fCurrentOutlineContentEdit = new HashMap<String, IFlexPackageExplorerFileOutlineContent>();
        }
    }

    /**
     * Ends a rebuild for one file. Each node recorded since beginOutlineContentEdit is searched
     * for in the final child tree, and keys whose node is not found are removed from this file's
     * map. Keys recorded for other files or for libraries do not occur in this map, so removing
     * them changes nothing. The record is emptied even when the file has no map.
     */
    public void finishOutlineContentEdit(IFile file, Object[] finalFileChildren)
    {
        synchronized (fLock)
        {
            Map<String, IFlexPackageExplorerFileOutlineContent> contentMap = fOutlineContentMap
                    .get(file);
            if (contentMap != null)
            {
                Iterator currentEditIterator = fCurrentOutlineContentEdit.keySet().iterator();
                while (currentEditIterator.hasNext())
                {
                    String key = (String)currentEditIterator.next();
                    if (fCurrentOutlineContentEdit.get(key) != null)
                    {
                        IFlexPackageExplorerFileOutlineContent content = fCurrentOutlineContentEdit
                                .get(key);
                        // The copy into a typed array throws ArrayStoreException if any final
                        // child is not an IFlexPackageExplorerFileOutlineContent.
                        IFlexPackageExplorerFileOutlineContent[] contentChildren = new IFlexPackageExplorerFileOutlineContent[finalFileChildren.length];
                        System.arraycopy(finalFileChildren, 0, contentChildren, 0, finalFileChildren.length);
                        IFlexPackageExplorerFileOutlineContent contentForChild = findContentChild(
                                contentChildren, content);
                        if (contentForChild == null)
                        {
                            contentMap.remove(key);
                        }
                    }
                }
            }

            fCurrentOutlineContentEdit.clear();
        }
    }

    /**
     * Compares items in order using equals. On reaching an item that has children, the search
     * moves into those children and returns whatever that search returns.
     */
    private IFlexPackageExplorerFileOutlineContent findContentChild(
            IFlexPackageExplorerFileOutlineContent[] items,
            IFlexPackageExplorerFileOutlineContent contentToFind)
    {
        synchronized (fLock)
        {
            for (int i = 0; i < items.length; i++)
            {
                IFlexPackageExplorerFileOutlineContent item = items[i];
                if (item.equals(contentToFind))
                {
                    return item;
                }
    
                if (item.getChildren(false).length > 0)
                {
                    Object[] children = item.getChildren(false);
                    IFlexPackageExplorerFileOutlineContent[] contentChildren = new IFlexPackageExplorerFileOutlineContent[children.length];
                    System.arraycopy(children, 0, contentChildren, 0, children.length);
                    return findContentChild(contentChildren, contentToFind);
                }
            }
        }
        return null;
    }
    
    /**
     * Appends the cached package node of each ancestor folder, nearest first, by looking up the
     * package's parent in the resource map and recursing on it. It stops at the first parent not
     * cached as a package, such as a source root. Example: package c in a/b/c with a and b cached
     * appends b, then a. The list passed in is the list returned.
     */
    public List<FlexPackageExplorerPackage> getPackageAncestors(
            List<FlexPackageExplorerPackage> fpePackages, FlexPackageExplorerPackage fpePackage)
    {
        synchronized (fLock)
        {
            Map<IResource, IFlexPackageExplorerResource> resourceMap = fResourceMap.get(fpePackage.getResource().getProject());
            if (resourceMap == null)
            {
                resourceMap = new HashMap<IResource, IFlexPackageExplorerResource>();
                fResourceMap.put(fpePackage.getResource().getProject(), resourceMap);
            }
            
            if (fpePackage.getParent() instanceof IContainer)
            {
                IFlexPackageExplorerResource parent = resourceMap.get(fpePackage.getParent());
                if (parent != null && parent instanceof FlexPackageExplorerPackage)
                {
                    fpePackages.add((FlexPackageExplorerPackage)parent);
                    getPackageAncestors(fpePackages, (FlexPackageExplorerPackage)parent);
                }
            }
        }
        
        return fpePackages;
    }

    /**
     * With createIfNull false this only reads and returns null on a miss, although it still
     * creates the empty per-project map.
     */
    public FlexPackageExplorerLibraryPath getLibraryPath(IActionScriptProject asProject,
            boolean createIfNull)
    {
        IProject project = asProject.getProject();
        synchronized (fLock)
        {
            Map<IActionScriptProject, FlexPackageExplorerLibraryPath> pathMap = fLibraryPathMap
                    .get(project);
            if (pathMap == null)
            {
                pathMap = new HashMap<IActionScriptProject, FlexPackageExplorerLibraryPath>();
                fLibraryPathMap.put(project, pathMap);
            }
    
            FlexPackageExplorerLibraryPath fpeLibPath = null;
            fpeLibPath = pathMap.get(asProject);
            if (createIfNull && fpeLibPath == null)
            {
                fpeLibPath = new FlexPackageExplorerLibraryPath(asProject);
                pathMap.put(asProject, fpeLibPath);
            }
            
            return fpeLibPath;
        }
    }

    /**
     * Returns the cached source-root node for the source container whose path is a prefix of the
     * resource's path, creating the node on a miss. When several containers match, the last one in
     * getSourceContainers order is used. Returns null when the resource is outside an ActionScript
     * or Flex project or under no source container.
     */
    public FlexPackageExplorerSourceRoot getSourceRoot(IResource resource)
    {
        synchronized (fLock)
        {
            FlexPackageExplorerSourceRoot fpeSrc = null;
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
            if (asProject != null)
            {
                IContainer[] sourceContainers = asProject.getSourceContainers();
    
                IContainer sourceRoot = null;
                for (int j = 0; j < sourceContainers.length; j++)
                {
                    if (sourceContainers[j].getFullPath().isPrefixOf(resource.getFullPath()))
                    {
                        sourceRoot = sourceContainers[j];
                    }
                }

                Map<IResource, IFlexPackageExplorerResource> resourceMap = fResourceMap.get(resource.getProject());
                if (resourceMap == null)
                {
                    resourceMap = new HashMap<IResource, IFlexPackageExplorerResource>();
                    fResourceMap.put(resource.getProject(), resourceMap);
                }
                
                if (sourceRoot != null)
                {
                    // A node of another kind cached for the same container, such as a package, is
                    // replaced by a new source root.
                    if (resourceMap.get(sourceRoot) != null && resourceMap.get(sourceRoot) instanceof FlexPackageExplorerSourceRoot)
                    {
                        fpeSrc = (FlexPackageExplorerSourceRoot)resourceMap.get(sourceRoot);
                    }
                    else
                    {
                        fpeSrc = new FlexPackageExplorerSourceRoot(sourceRoot);
                        resourceMap.put(sourceRoot, fpeSrc);
                    }
                }
            }
            return fpeSrc;
        }
    }

    /**
     * Returns the cached package node for the folder, creating it with fpeSrc on a miss; on a hit
     * fpeSrc is ignored. With shouldResetQualifiedNameStatus true, the node is set to hide its
     * qualified name and given an empty string.
     */
    public FlexPackageExplorerPackage getPackage(FlexPackageExplorerSourceRoot fpeSrc,
            IFolder container, boolean shouldResetQualifiedNameStatus)
    {
        synchronized (fLock)
        {
            FlexPackageExplorerPackage fpePackage = null;
            Map<IResource, IFlexPackageExplorerResource> resourceMap = fResourceMap.get(container.getProject());
            if (resourceMap == null)
            {
                resourceMap = new HashMap<IResource, IFlexPackageExplorerResource>();
                fResourceMap.put(container.getProject(), resourceMap);
            }

            if (resourceMap.get(container) != null && resourceMap.get(container) instanceof FlexPackageExplorerPackage)
            {
                fpePackage = (FlexPackageExplorerPackage)resourceMap.get(container);
            }
            else
            {
                fpePackage = new FlexPackageExplorerPackage(fpeSrc, container);
                resourceMap.put(container, fpePackage);
            }
            
            if (shouldResetQualifiedNameStatus)
            {
                fpePackage.setShowQualifiedName(false, "");
            }
            
            return fpePackage;
        }
    }

    /**
     * Lookup only: returns null for any resource that getSourceRoot or getPackage has not cached,
     * though an empty per-project map may be created.
     */
    public IFlexPackageExplorerResource getResource(IResource resource)
    {
        synchronized (fLock)
        {
            IFlexPackageExplorerResource fpeResource = null;
            
            Map<IResource, IFlexPackageExplorerResource> resourceMap = fResourceMap.get(resource.getProject());
            if (resourceMap == null)
            {
                resourceMap = new HashMap<IResource, IFlexPackageExplorerResource>();
                fResourceMap.put(resource.getProject(), resourceMap);
            }
            fpeResource = resourceMap.get(resource);
                
            return fpeResource;
        }
    }

    /**
     * Creates one library node per key per project, where the key is the library path label
     * followed by the entry's linkable path. Example: label L and linkable path /libs/x.swc give
     * "L/libs/x.swc".
     */
    public FlexPackageExplorerLibrary getLibrary(IFlexPackageExplorerLibraryPath path,
            IClassPathEntry cpe)
    {
        synchronized (fLock)
        {
            IProject proj = path.getActionScriptProject().getProject();
            Map<String, FlexPackageExplorerLibrary> libMap = fLibraryMap.get(proj);
            if (libMap == null)
            {
                libMap = new HashMap<String, FlexPackageExplorerLibrary>();
                fLibraryMap.put(proj, libMap);
            }
    
            String key = path.getLabel() + cpe.getLinkablePath().toString();
            FlexPackageExplorerLibrary fpeLibrary = libMap.get(key);
            if (fpeLibrary == null)
            {
                fpeLibrary = new FlexPackageExplorerLibrary(path, cpe);
                libMap.put(key, fpeLibrary);
            }
    
            return fpeLibrary;
        }
    }

    /**
     * Same scheme as getLibrary, but SDK entries use their own map.
     */
    public FlexPackageExplorerSDKLibrary getSDKLibrary(IFlexPackageExplorerLibraryPath path,
            IClassPathEntry cpe)
    {
        synchronized (fLock)
        {
            IProject proj = path.getActionScriptProject().getProject();
            Map<String, FlexPackageExplorerSDKLibrary> libMap = fSDKLibraryMap.get(proj);
            if (libMap == null)
            {
                libMap = new HashMap<String, FlexPackageExplorerSDKLibrary>();
                fSDKLibraryMap.put(proj, libMap);
            }
    
            String key = path.getLabel() + cpe.getLinkablePath().toString();
            FlexPackageExplorerSDKLibrary fpeSDKLibrary = libMap.get(key);
            if (fpeSDKLibrary == null)
            {
                fpeSDKLibrary = new FlexPackageExplorerSDKLibrary(path, cpe);
                libMap.put(key, fpeSDKLibrary);
            }
    
            return fpeSDKLibrary;
        }
    }

    /**
     * Caches one type node per tree element per project, relying on the element's equals and
     * hashCode. A new node is also added to the id index so that lookups by id find types from
     * every project. A cache hit returns the existing node even when parentLibrary or parent
     * differ from the first call.
     */
    public IFlexPackageExplorerLibraryType getLibraryType(LinkableActionScriptTreeElement element,
            IFlexPackageExplorerLibrary parentLibrary, IFlexPackageExplorerLibraryPathChild parent)
    {
        synchronized (fLock)
        {
            Map<LinkableActionScriptTreeElement, IFlexPackageExplorerLibraryType> documentMap = fLibraryClassMap
                    .get(parent.getProject());
            if (documentMap == null)
            {
                documentMap = new HashMap<LinkableActionScriptTreeElement, IFlexPackageExplorerLibraryType>();
                fLibraryClassMap.put(parent.getProject(), documentMap);
            }
    
            IFlexPackageExplorerLibraryType libDocument = documentMap.get(element);
            if (libDocument == null)
            {
                libDocument = new FlexPackageExplorerLibraryType(element, parentLibrary, parent);
                documentMap.put(element, libDocument);
                // The id's list is created when the first type with that id is cached.
                ArrayList<IFlexPackageExplorerLibraryType> docs = fLibraryClassNameMap.get(element.id);
                if (docs != null)
                {
                    docs.add(libDocument);
                }
                else
                {
                    docs = new ArrayList<IFlexPackageExplorerLibraryType>();
                    docs.add(libDocument);
                    fLibraryClassNameMap.put(element.id, docs);
                }
            }
    
            return libDocument;
        }
    }

    /**
     * Removes one library type from both indexes. If the project has no document map, only the
     * class-name index is updated.
     */
    public void removeLibraryClass(IProject project, LinkableActionScriptTreeElement element)
    {
        synchronized (fLock)
        {
            Map<LinkableActionScriptTreeElement, IFlexPackageExplorerLibraryType> documentMap = fLibraryClassMap
                    .get(project);
    
            if (fLibraryClassNameMap != null)
            {
                ArrayList<IFlexPackageExplorerLibraryType> docs = fLibraryClassNameMap
                        .get(element.id);
                if (docs != null)
                {
                    if (documentMap != null)
                    {
                        // The type node is found through documentMap, so it must be taken out of
                        // the id list before the element is removed from documentMap below. If the
                        // element is not cached, get returns null and removing null leaves the
                        // list unchanged.
                        docs.remove(documentMap.get(element));
                    }
                    if (docs.isEmpty())
                    {
                        fLibraryClassNameMap.remove(element.id);
                    }
                }
                if (documentMap != null)
                {
                    documentMap.remove(element);
                }
            }
        }
    }

    public IFlexPackageExplorerLibraryType getLibraryTypeByProjectlessInput(FlexProjectlessFileInput input)
    {
        return null;
    }

    /**
     * Marks the project's cached library path node dirty when project settings change. Passing
     * false means a project with no cached node gets none created, and then nothing happens.
     */
    public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings)
    {
        FlexPackageExplorerLibraryPath path = getLibraryPath(project, false);
        if (path != null)
        {
            path.makeLibraryPathDirty();
        }
    }
};
