/*
 * Compiles FXG graphics into SWF files, loads them into an external player, and then adds the
 * waiting items to their design surfaces. scanModel clones a stateful model and walks it once per
 * state through preVisitState. loadAllSWFs then starts loading the queued SWFs. loadComplete adds
 * the deferred items and tells listeners once no load is in flight. getFXGSwf caches each FXG path
 * against its SWF and, on a miss, builds a temporary ActionScript wrapper class that references
 * the FXG class and compiles it into the plugin's CompiledFXG folder. A workspace listener drops
 * cache entries for deleted FXG files and marks them dirty, so the next build compiles a renamed
 * copy.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.util.DebugUtil;
import com.adobe.flexbuilder.util.FileCopy;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.loaders.FxgSWFLoader;
import com.adobe.flexide.designitems.loaders.ILoaderListener;
import com.adobe.flexide.designitems.loaders.ISWFLoader;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.types.DesignTypeInfo;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.mxml.core.utils.FileUtils;
import com.adobe.flexide.playerview.PlayerListenerHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;

public class FXGComponentManager implements ILoaderListener, ModelUtils.IStateVisitor {
    
    /**
     * Compared with IPath.getFileExtension(), which returns the extension without its dot.
     */
    private static final String EXT_FXG = "fxg";            //$NON-NLS-1$
    
    /**
     * Keys are FXG paths in OS form, and values are SWF path strings; getFXGSwf and
     * setPrecompiledDefaultSwfs add entries, and the resource listener removes them.
     */
    private Map<String, String> myFXGFileToSWF = new HashMap<String, String>();
    
    /**
     * SWF paths whose load finished; loadSWF returns true for these without loading again.
     */
    private ArrayList<String> myLoadedSWFs = new ArrayList<String>();
    /**
     * SWF paths with a loader in flight, from loadSWF until loadComplete or loadFailed; an empty
     * list means no load is pending.
     */
    private ArrayList<String> myloadStartedSWFs = new ArrayList<String>();
    /**
     * Items waiting for a SWF to load, keyed by SWF path; loadComplete adds them to their
     * surfaces. dispose sets this to null.
     */
    private Map<String, ArrayList<DeferredItem>> mySWFToDeferredItems = new HashMap<String, ArrayList<DeferredItem>>();
    /**
     * FXG paths that were compiled and later deleted; generateASReferenceFile compiles a renamed
     * copy for any path listed here.
     */
    private ArrayList<String> myDirtyFXGList = new ArrayList<String>(); 
    /**
     * Original FXG class name to its generated G-prefixed copy name; loadCompSWF uses it to
     * rewrite the type to create.
     */
    private Map<String, String> myFXGClassNameToGeneratedName = new HashMap<String, String>();
    
    private ExternalPlayer myExternalPlayer;
    private PlayerListenerHost myPlayerListenerHost;
    
    private IActionScriptProject m_ASProjectToBuild;
    
    private FXGComponentVisitor myVisitor;
    private ModelWalker myModelWalker;

    /**
     * SWFs queued by addCompSWF and setPrecompiledDefaultSwfs and drained by loadAllSWFs.
     */
    private ArrayList<String> mySWFsToLoad = new ArrayList<String>();
    
    private ListenerList myListeners = new ListenerList();
    
    /**
     * Clone of the last scanned model, handed to listeners when loading finishes and then reset to
     * null.
     */
    private IMXMLModel myModel = null;
    
    private IResourceChangeListener myResourceChangeListener;
    
    /**
     * Temporary FXG copies from generateFXGClass, deleted after every compile attempt.
     */
    private ArrayList<IPath> myFilesToDelete = new ArrayList<IPath>();
    
    /**
     * Registers a workspace resource listener that stays active until dispose removes it.
     */
    public FXGComponentManager(final IActionScriptProject asProject, final ExternalPlayer inExternalPlayer, final PlayerListenerHost inPlayerListenerHost) {
        m_ASProjectToBuild = asProject;
        myExternalPlayer = inExternalPlayer;
        myPlayerListenerHost = inPlayerListenerHost;
        
        myResourceChangeListener = new IResourceChangeListener() {
            public void resourceChanged(IResourceChangeEvent event) {
                IResourceDelta delta = event.getDelta();
                // Events that carry no delta are ignored.
                if (delta != null) {
                    IResourceDelta[] projectResources = delta.getAffectedChildren();
                    for (int i = 0; i < projectResources.length; ++i) {
                        IResourceDelta projDelta = projectResources[i];
                        IProject eclipseProj1, eclipseProj2;
                        // Only top-level deltas for this manager's own project are examined.
                        if (m_ASProjectToBuild != null) {
                            eclipseProj1 = m_ASProjectToBuild.getProject();
                            eclipseProj2 = projDelta.getResource().getProject();
                            if (eclipseProj1.equals(eclipseProj2)) {
                                checkDelta(projDelta, eclipseProj1);
                            }
                        }
                    }
                }
            } 
            
            // Recurses from projects and folders down to files; only REMOVED or REMOVED_PHANTOM
            // deltas for .fxg files change any state.
            private void checkDelta(final IResourceDelta delta, final IProject proj) {
                switch (delta.getResource().getType()) {
                    case IResource.FILE: {
                        IPath path = delta.getProjectRelativePath();
                        IFile file = proj.getFile(path);
                        // The absolute location is needed so that toOSString matches the keys
                        // stored in myFXGFileToSWF.
                        path = file.getLocation(); 
                        if (path != null && path.isValidPath(path.toString())) {
                            if (delta.getKind() == IResourceDelta.REMOVED ||
                                delta.getKind() == IResourceDelta.REMOVED_PHANTOM)
                            {
                                if (EXT_FXG.equals(path.getFileExtension())) {
                                    final String fxgPath = path.toOSString();
                                    // Only an FXG that already had a SWF is marked dirty; taking
                                    // its SWF out of myLoadedSWFs makes the next loadSWF load it
                                    // again.
                                    final String SWFPathStr = myFXGFileToSWF.remove(fxgPath);
                                    if (SWFPathStr != null) {
                                        myLoadedSWFs.remove(SWFPathStr);
                                        myDirtyFXGList.add(fxgPath);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case IResource.PROJECT:
                    // Projects and folders recurse into their changed children; other resource
                    // types are skipped.
                    case IResource.FOLDER: {
                        IResourceDelta[] children = delta.getAffectedChildren();
                        for (int i = 0; i < children.length; i++) {
                            checkDelta(children[i], proj);
                        }
                    }
                }
            }
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(myResourceChangeListener);
    }

    /**
     * Deletes the whole CompiledFXG folder, which holds the subfolders of every project, not just
     * this one.
     */
    public void dispose() {
        if (mySWFToDeferredItems != null) {
            mySWFToDeferredItems.clear();
            mySWFToDeferredItems = null;
        }
        
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(myResourceChangeListener);
        IPath fxgSwfFolder = getCompiledFXGFolder();
        if (fxgSwfFolder.toFile().exists()) {
            FileUtils.deleteFolderRecursively(fxgSwfFolder.toFile());
        }
        
        m_ASProjectToBuild = null;
        myExternalPlayer = null;
        myPlayerListenerHost = null;
        
        if (myDirtyFXGList != null) {
            myDirtyFXGList.clear();
            myDirtyFXGList = null;
        }
        
        if (myFXGClassNameToGeneratedName != null) {
            myFXGClassNameToGeneratedName.clear();
            myFXGClassNameToGeneratedName = null;
        }
    }
    
    /**
     * Returns the path of the file that defines the item's class; this path is the FXG key used
     * throughout.
     */
    public String getFXGSource(IComponentInstance inItem) {
        String val;
        
        // Code model reads are made while holding the shared CMFactory lock.
        synchronized (CMFactory.getLockObject()) {
            IClassDefinition componentClass = inItem.getCodeModelClass();
            val = componentClass.getContainingFilePath(); 
        }
        
        return val;
    }

    private String getFXGPackage(IComponentInstance inItem) {
        String val;
        
        synchronized (CMFactory.getLockObject()) {
            IClassDefinition componentClass = inItem.getCodeModelClass();
            val = componentClass.getPackageName();
        }
        
        return val;
    }
    
    /**
     * Writes a wrapper .as file, compiles it with the project's SDK, and then deletes the wrapper
     * and any FXG copies whatever the outcome. Returns the SWF path, or null when there is no
     * project, no wrapper, or the compile fails or throws.
     */
    private String buildFXGswf(final IComponentInstance inItem, final String fxgFile) {
        
        if (m_ASProjectToBuild == null) {
            return null;
        }
        
        IPath asFile = null;
        
        try {
            asFile = generateASReferenceFile(inItem, m_ASProjectToBuild);
        } catch (IOException ioe) {
            // TODO: how are we going to present this error?
        }
        
        boolean compileResult = false;
        
        try  {
            if (asFile != null) {
                // Requests the MXMLC feature; the compile runs with debugging and additional
                // compiler arguments turned off.
                ICompilerUtils compilerUtils = m_ASProjectToBuild.getProjectSettings().getFlexSDK().createSDKDependentImplementation(ICompilerUtils.class, null, new FlexSDKFeature[] {FlexSDKFeature.MXMLC});
                compileResult = compilerUtils.compileSwf(asFile.toFile(), ICompilerUtils.EnableDebugging.no, ICompilerUtils.UseAdditionalCompilerArgs.no, getSWFPathForASFile(asFile), null, m_ASProjectToBuild, null,null);
            }
        } catch (Exception e) {
            compileResult = false;
            GlobalLog.log("Error building fxg swf", e); //$NON-NLS-1$
        } finally {
            // These temporary files sit beside the user's FXG source, so they are removed even
            // when the compile fails.
            if (asFile != null) {
                asFile.toFile().delete();    
            }
            
            while (myFilesToDelete.size() != 0) {
                IPath path = myFilesToDelete.remove(0);
                path.toFile().delete();
            }
        }
        
        if (compileResult == false) {
            return null;
        }
        
        // Yields the same path that was handed to the compiler, because it is derived only from
        // the wrapper's file name.
        return getSWFPathForASFile(asFile).toString();
    }

    /**
     * Example: W123.as maps to <state location>/CompiledFXG/<project name>/W123.swf. The parent
     * folders are created so that the compiler can write the output file.
     */
    protected IPath getSWFPathForASFile(IPath asFile) {
        IPath path = getCompiledFXGFolder();
        final String asFileName = asFile.lastSegment().replace(".as",".swf"); //$NON-NLS-1$ //$NON-NLS-2$
        path = path.append("/" + m_ASProjectToBuild.getProjectSettings().getProjectName()); //$NON-NLS-1$
        path = path.append(asFileName);
        File file = path.toFile();
        // mkdirs is called on the SWF's parent folder, so that folder is created
        // when nothing exists there yet.
        if (file.exists() == false) {
            file.getParentFile().mkdirs();
        }
        return path;
    }
    
    /**
     * A shared root under the editor plugin's state location, with one subfolder per project name.
     */
    private IPath getCompiledFXGFolder() {
        IPath path = EditorCore.getDefault().getStateLocation();
        path = path.append("/CompiledFXG"); //$NON-NLS-1$
        return path;
    }
    
    private static final String AS_FILE_EXTENSION = "as"; //$NON-NLS-1$
    /**
     * Builds a class named "W" plus the current milliseconds in the FXG's package. It declares a
     * field of the FXG class type, so compiling it pulls the FXG into the SWF. Write errors are
     * only logged, and the path is returned anyway.
     */
    private IPath generateASReferenceFile(final IComponentInstance inItem, final IActionScriptProject projectToBuild) throws IOException {
        
        final String fxgSource = getFXGSource(inItem);
        String fxgClassName = getFXGClassName(inItem);
        final String uniqueSuffix = Long.toString(Calendar.getInstance().getTimeInMillis());
        
        // A dirty FXG is compiled as a copy named "G" plus the same suffix, and the wrapper
        // references that copy's class name instead.
        if (myDirtyFXGList.indexOf(getFXGSource(inItem)) != -1) {
            fxgClassName = generateFXGClass(fxgSource, fxgClassName, uniqueSuffix);  
        }
        
        IPath fxgSourcePath = new Path(fxgSource);
        IPath outputFolderPath = fxgSourcePath.removeLastSegments(1);
        
        final String uniqueASClassName = "W" + uniqueSuffix; //$NON-NLS-1$
        
        // The wrapper is placed in the FXG's own folder, next to the source file, using the
        // package name taken from the FXG class.
        IPath tempASFilePath = outputFolderPath.append(uniqueASClassName).addFileExtension(AS_FILE_EXTENSION);
        
        try {
            File file = tempASFilePath.toFile();
            // Any file left with the same name is replaced.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Writer asRefFile = null;
            asRefFile = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
            
            String packageName = getFXGPackage(inItem);
            
            // For package a.b and class Foo, this yields: package a.b { import flash.display.*;
            // public class W123 extends Sprite { public var asset:Foo; public function W123() {} }
            // }.
            String refFileStr = "package "+packageName+" {\n"+ //$NON-NLS-1$ //$NON-NLS-2$
                        "import flash.display.*;\n"+ //$NON-NLS-1$
                        "public class "+uniqueASClassName+" extends Sprite  {\n"+ //$NON-NLS-1$ //$NON-NLS-2$
                            "public var "+"asset:"+ fxgClassName+"; "+ //$NON-NLS-1$ //$NON-NLS-2$
                            "public function "+uniqueASClassName+"() {} "+ //$NON-NLS-1$ //$NON-NLS-2$
                        "}\n"+ "}\n"; //$NON-NLS-1$ //$NON-NLS-2$
            asRefFile.write(refFileStr);
            asRefFile.close();
        } catch (IOException e) {
           GlobalLog.log(null, e);
        }
        
        return tempASFilePath;
    }

    /**
     * Copies the FXG to G<suffix>.fxg in the same folder, queues the copy for deletion after the
     * compile, and records the mapping from the original name to the copy's name.
     */
    private String generateFXGClass(final String fxgSource, String fxgClassName, final String uniqueSuffix) throws IOException {
        
        IPath fxgSourcePath = new Path(fxgSource);
        IPath fxgSrcFolderPath = fxgSourcePath.removeLastSegments(1);
        String uniqueFXGName = "G" + uniqueSuffix; //$NON-NLS-1$
        IPath newFXGPath = fxgSrcFolderPath.append(uniqueFXGName + "." + EXT_FXG);
        FileCopy.copyFileToFile(fxgSourcePath, newFXGPath);
        String origFxgClassName = fxgClassName;
        fxgClassName = uniqueFXGName;
        myFilesToDelete.add(newFXGPath);
        
        myFXGClassNameToGeneratedName.put(origFxgClassName, fxgClassName);
        
        return fxgClassName;
    }

    /**
     * Uses the item's short name, which must match the FXG class name for the rewrite in
     * loadCompSWF to apply.
     */
    private String getFXGClassName(IComponentInstance inItem) {
        return inItem.getName().getName();
    }

    /**
     * Returns true only if the SWF is already loaded; otherwise the item is deferred until
     * loadComplete. Example: a typeToCreate of "pkg.Foo" with the mapping Foo→G123 becomes
     * "pkg.G123"; replace rewrites every occurrence.
     */
    public boolean loadCompSWF(IComponentInstance inItem, DesignSurface inSurface, DesignTypeInfo typeInfo) {
        String swfFile = getFXGSwf(inItem);
        if (swfFile != null)   {
            final String fxgClassName = getFXGClassName(inItem);
            final String generatedClassName = myFXGClassNameToGeneratedName.get(fxgClassName);
            if (generatedClassName != null) {
                typeInfo.typeToCreate = typeInfo.typeToCreate.replace(fxgClassName, generatedClassName);
            }
            final boolean ret = loadSWF(swfFile, inItem, inSurface);
            return ret;
        }
        return false;
    }
    
    /**
     * At most one loader is started per SWF, and it reports back to this manager through
     * loadComplete or loadFailed. Callers that pass a null surface only start the load.
     */
    private boolean loadSWF(final String swfFile, final IComponentInstance inItem, final DesignSurface inSurface) {
        // A null swfFile fails this test and returns true, so loadAllSWFs drops it as if it were
        // loaded.
        if (myLoadedSWFs.indexOf(swfFile) == -1 && swfFile != null) {
            if (myloadStartedSWFs.indexOf(swfFile) == -1) {
                myloadStartedSWFs.add(swfFile);
                new FxgSWFLoader(myExternalPlayer, myPlayerListenerHost, this, new Path(swfFile));
            }
            if (inSurface != null) {
                ArrayList<DeferredItem> dItems = mySWFToDeferredItems.get(swfFile);
                if (dItems == null) {
                    dItems = new ArrayList<FXGComponentManager.DeferredItem>();
                    mySWFToDeferredItems.put(swfFile, dItems);
                }
                dItems.add(new DeferredItem(inItem, inSurface));
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Only successful builds are cached, so after a failure each call compiles again.
     */
    private String getFXGSwf(IComponentInstance inItem) {
        final String fxgFile = getFXGSource(inItem);
        String swfFile = myFXGFileToSWF.get(fxgFile);
        if (swfFile == null) {
            swfFile = buildFXGswf(inItem, fxgFile);
            if (swfFile != null) {
                myFXGFileToSWF.put(fxgFile, swfFile);
            }
        }
        return swfFile;
    }
    
    /**
     * Moves the SWF from started to loaded and adds each deferred item that still exists and is
     * not yet on its surface. Listeners are notified once no other load is in flight.
     */
    public void loadComplete(ISWFLoader inLoader) {
        myLoadedSWFs.add(inLoader.getloadedSWF());
        myloadStartedSWFs.remove(inLoader.getloadedSWF());
        final ArrayList<DeferredItem> deferredItems = mySWFToDeferredItems.get(inLoader.getloadedSWF());
        if (deferredItems != null) {
            for (int i = 0; i < deferredItems.size(); i++) {
                final DeferredItem dItem = deferredItems.get(i);
                if (dItem.ds != null && dItem.ds.getItemID(dItem.item) == null) {
                    if (ItemUtils.itemExists(dItem.item)) {
                        dItem.ds.addItem(dItem.item);
                    }
                }
                // Selection is resynced for every deferred item, including those that were not
                // added.
                dItem.ds.syncToModelSelection();
            }
        }
        mySWFToDeferredItems.remove(inLoader.getloadedSWF());
        inLoader.dispose();
        if (myloadStartedSWFs.size() == 0) {
            notifyAllSwfsLoaded(); 
        }
    }

    /**
     * Drops the pending entry and its deferred items, which are never added. Unlike loadComplete,
     * this sends no notification, even when it ends the last pending load.
     */
    public boolean loadFailed(ISWFLoader inLoader, String inFailedItem,String inErrorMsg) {
        myloadStartedSWFs.remove(inLoader.getloadedSWF());
        mySWFToDeferredItems.remove(inLoader.getloadedSWF());
        return true;
    }
    
    public void addListener(IFXGComponentManagerListener inListener) {
        myListeners.add(inListener);
    }

    public void removeListener(IFXGComponentManagerListener inListener) {
        myListeners.remove(inListener);
    }
    
    /**
     * Works on a clone, so switching states does not change the caller's model. Non-stateful
     * models return at once, and no listener is notified.
     */
    public void scanModel(IMXMLModel inMXMLModel) {
        // Cannot proceed for non-statefull model
        if (!(inMXMLModel instanceof IStatefulMXMLModel)) {
            return;
        }
        IBaseMXMLModel baseModel = null; 
        baseModel = ((IStatefulMXMLModel)inMXMLModel).getBaseModel();
        myModel = ModelUtils.cloneStatefulModel((IStatefulMXMLModel) inMXMLModel);
        final IStatefulComponentInstance root =  (IStatefulComponentInstance) myModel.getRoot();
        final String curState = root.getViewedState();
        
        // visitStates calls preVisitState and postVisitState on this manager.
        ModelUtils.visitStates(baseModel, null, this);
        
        // Restores the clone's viewed state to what it was before the visit.
        root.setViewedState(curState);
        loadAllSWFs();
    }

    @Override
    public void postVisitState(IState state) {
    }

    /**
     * A null state sets a null viewed-state name on the clone. The loop reads size() on every
     * pass, so skin models collected during earlier walks are walked too.
     */
    @Override
    public void preVisitState(IState state) {
        final String stateName = (state == null) ? null : state.getStateName();
        final IStatefulComponentInstance root =  (IStatefulComponentInstance) myModel.getRoot();
        root.setViewedState(stateName);
        final ArrayList<IBaseMXMLModel> skinModelsToVisit = new ArrayList<IBaseMXMLModel>();
        myVisitor = new FXGComponentVisitor(this, skinModelsToVisit);
        myModelWalker = new ModelWalker(myVisitor, true);
        myModelWalker.visitMXMLModel(myModel);
        
        for (int i = 0; i < skinModelsToVisit.size(); i++) {
            myModelWalker.visitMXMLModel((IMXMLModel) skinModelsToVisit.get(i));
        }
        skinModelsToVisit.clear();
    }

    /**
     * Resolving the SWF can compile the FXG when it is not cached. Only the last matching pair for
     * this surface and item is removed.
     */
    public void removeItemFromDeferredList(IComponentInstance inItemToDelete, DesignSurface ds) {
        final String swfFile = getFXGSwf(inItemToDelete);
        ArrayList<DeferredItem> dItems = mySWFToDeferredItems.get(swfFile);
        if (dItems != null) {
            for (int i = dItems.size() - 1; i > -1; i--) {
                final DeferredItem dItem = dItems.get(i);
                if (dItem.ds == ds && dItem.item == inItemToDelete) {
                    dItems.remove(i);
                    mySWFToDeferredItems.put(swfFile, dItems);
                    return;
                }
            }
        }
    }

    /**
     * A failed build queues null once; loadAllSWFs then treats it as loaded.
     */
    public void addCompSWF(IComponentInstance inItem) {
        final String swfFile = getFXGSwf(inItem);
        if (mySWFsToLoad.indexOf(swfFile) == -1) {
            mySWFsToLoad.add(swfFile);
        }
    }

    /**
     * Walks backwards so that removing by index skips nothing; already-loaded SWFs leave the
     * queue. If every SWF is loaded, listeners are notified now. Otherwise the queue is cleared
     * and loadComplete sends the notification once the started list empties.
     */
    public void loadAllSWFs() {
        for (int i = mySWFsToLoad.size() - 1; i > -1; i--) {
            if (loadSWF(mySWFsToLoad.get(i), null, null)) {
                mySWFsToLoad.remove(i);
            }
        }
        if (mySWFsToLoad.size() == 0) {
            notifyAllSwfsLoaded();
        } else {
            mySWFsToLoad.clear();
        }
    }

    /**
     * A listener that throws has its stack trace printed, and the remaining listeners are still
     * called. The model is then cleared, so a later notification passes null unless scanModel runs
     * again.
     */
    private void notifyAllSwfsLoaded() {
        final Object[] listenerArray = myListeners.getListeners();
        for (int i = 0; i < listenerArray.length; i++) {
            try {     
                ((IFXGComponentManagerListener) listenerArray[i]).notifyAllSwfsLoaded(myModel);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        myModel = null;
    }
    
    /**
     * Pairs an item with the surface it waits to be added to.
     */
    class DeferredItem {
        public final IComponentInstance item;
        public final DesignSurface ds;
        
        public DeferredItem(final IComponentInstance inItem, final DesignSurface inDS) {
            item = inItem;
            ds = inDS;
        }
    }

    /**
     * True when no loader is in flight.
     */
    public boolean compSWFsLoaded() {
        if (myloadStartedSWFs.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Copy compiled default fxg symbol swfs to compiled fxg folder for the project
     * Loads this swf for sourcepath symbols.
     */
    public void setPrecompiledDefaultSwfs(IPath sourcePath, IPath destPath) {
        // Each file is expected to be named <fxgName>&<swfName>. Example: "Star&W1.swf" is copied
        // to CompiledFXG/<project>/W1.swf, and destPath/Star.fxg is mapped to that copy.
        if (sourcePath == null) {
            GlobalLog.log("FXGComponentManager.setPrecompiledDefaultSwfs: Source path is null");
            return;
        }
        if (DebugUtil.isRunningThermoUnitTests()) {
            return;
        }    
        
        File precompiledSwfDirectory = sourcePath.toFile();
        if (!precompiledSwfDirectory.isDirectory()) {
            GlobalLog.log(
                    "FXGComponentManager.setPrecompiledDefaultSwfs: Invalid precompiled SWFs directory" + 
                    precompiledSwfDirectory.getName());
            return;
        }
        
        File[] files = precompiledSwfDirectory.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                try {
                    IPath filePath = new Path(file.getAbsolutePath());
                    if ("swf".equalsIgnoreCase(filePath.getFileExtension())) { //$NON-NLS-1$
                        String separatingChar = "&";       //$NON-NLS-1$
                        int start = filePath.lastSegment().indexOf(separatingChar);
                        if (start == -1) {
                            // A SWF name without "&" ends the whole scan, so the files listed
                            // after it are skipped.
                            break;
                        }
                        
                        String[] fileInfo = filePath.lastSegment().split(separatingChar);
                        String fxgFileName = fileInfo[0];
                        String swfFileName = fileInfo[1];
                        
                        IPath projectPath = getCompiledFXGFolder();
                        projectPath = projectPath.append("/" + m_ASProjectToBuild.getProjectSettings().getProjectName()); //$NON-NLS-1$
                        IPath newFilePath = projectPath.append(swfFileName);
                        FileCopy.copyFileToFile(filePath, newFilePath);
                        IPath graphicsPath = destPath.append(fxgFileName + "." + EXT_FXG);
                                                
                        // An FXG that is already mapped keeps its mapping and is not queued,
                        // although its file has still been copied.
                        if (!myFXGFileToSWF.containsKey(graphicsPath.toOSString())) {
                            mySWFsToLoad.add(newFilePath.toString());
                            myFXGFileToSWF.put(graphicsPath.toOSString(), newFilePath.toString());
                        }      
                    }
                } catch (IOException e) {
                    GlobalLog.log("Unable to copy copy default precompiled swfs: " + e.getLocalizedMessage());
                }            
            }
        }
        
        if (!mySWFsToLoad.isEmpty()) {
            loadAllSWFs();
        }
    }
   
}
