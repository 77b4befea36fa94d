package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.MultiImageSourceData;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewActionContributor;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewExtensionPointManager;
import com.adobe.flexbuilder.mxml.editor.design.IComponentConfigurationParameter;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignPart;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.mxml.editor.design.ModifyActions;
import com.adobe.flexbuilder.mxml.editor.design.NavAddDialog;
import com.adobe.flexbuilder.mxml.editor.design.ViewNavAddDialog;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.views.appearance.AppearanceView;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.util.DebugUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.Activator;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.factory.ComponentFactoryManager;
import com.adobe.flexide.designitems.loaders.ILoaderListener;
import com.adobe.flexide.designitems.loaders.ISWFLoader;
import com.adobe.flexide.designitems.loaders.LibrarySWCLoader;
import com.adobe.flexide.designitems.modeltree.IModelWalkerController;
import com.adobe.flexide.designitems.styles.DesignStylist;
import com.adobe.flexide.designitems.surface.AttributeInfo;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.designitems.surface.DesignTypeFilter;
import com.adobe.flexide.designitems.surface.FXGComponentManager;
import com.adobe.flexide.designitems.surface.IFXGComponentManagerListener;
import com.adobe.flexide.designitems.surface.ISurfaceManager;
import com.adobe.flexide.designitems.surface.MultiDesignSurface;
import com.adobe.flexide.designitems.types.DesignModeExcludedSWCInfo;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;
import com.adobe.flexide.designitems.types.IDesignModeSWCInfo;
import com.adobe.flexide.designitems.types.IDesignTypeFilter;
import com.adobe.flexide.designitems.types.VersionMismatchPerFileInfo;
import com.adobe.flexide.designitems.utils.AssetWatcher;
import com.adobe.flexide.designitems.utils.DesignCursors;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLViewContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorUtils;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;
import com.adobe.flexide.playerview.IPlayerListener;
import com.adobe.flexide.playerview.PlayerCaller;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Handles the model part of the design view. Library SWCs are loaded, then
 * runtime styles are loaded. Design surface install is deferred until most
 * initialize calls have completed.
 */
public class MXMLDesignView4Controller extends MXMLDesignViewController
        implements IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor,
        SelectionListener, TraverseListener, ISurfaceManager, IModelWalkerController,
        ICompilationStatusInternalListener
{
    private final static String NOT_VISUAL_EXTENSION = "NOT_VISUAL";

    private static final String TOOL_DIRECT_SELECT = "1"; //$NON-NLS-1$
    private static final String icon_DVMessage = "Message";//$NON-NLS-1$

    private DesignSurface myDesignSurface;
    private DesignViewCallbacks myCallbacks = new DesignViewCallbacks();
    private DesignTypeRegistry myDesignTypeRegistry;
    private IDesignTypeFilter myDesignTypeFilter;
    private DesignStylist myDesignStylist;
    private ComponentFactoryManager myComponentFactoryManager;
    private IDesignAssetContext myDesignAssetContext;
    private AssetWatcher myAssetWatcher;

    private boolean myDvInitialized = false;
    private List<String> myRuntimeStyleDeclarations;

    private boolean myShowContainerBorders = false;
    private IMXMLItem myLayoutCompleteItem;
    private boolean myPINeedsRefresh = false;
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private IMXMLItem myInPlaceEditorItem = null;

    private IStatefulMXMLModel.IStateChangeListener myStateChangeListener = null;
    private boolean myInModelChanged = false;
    private boolean myIsInvalid = false;
    private FXGComponentManager myFXGComponentManager;

    private long startTimeMillis;
    private boolean currentLoadingCancelled;
    private long allowedDelay;
    private boolean checkNeeded = true;
    private final int DVPreLoadingMaxAllowedTime = 5000;
    private final int DVPreLoadingRecheckTime = 10000;
    private boolean librarySWFLoaded = false;
    private boolean compilationThreadInProgress = false;
    private int assetSWFCount = 0;
    boolean embeddedAssetsSwfsLoaded = false;

    public MXMLDesignView4Controller(IMXMLModel doc, MXMLDesignPart player,
            MXMLDesignEditor editor, IAssetManager embedMgr)
    {
        super(doc, player, editor, embedMgr);

        m_customTagToModelMap = new HashMap<>();
        m_customModelToTagMap = new HashMap<>();

        myDesignTypeRegistry = new DesignTypeRegistry(editor.getProject());

        // Adding failure details to list of errors
        Map<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>> failureDetails = myDesignTypeRegistry
                .getFailureDetails();
        // Failures gathered while building the registry are reported once here and then cleared,
        // so a later read does not report them twice.
        addSwcInterpretingFailureDetails(failureDetails);
        addToBeExcludedSWCDetails(failureDetails);

        // clear failure details
        myDesignTypeRegistry.clearFailureDetails();

        myDesignTypeFilter = DesignTypeFilter.create();
        myDesignTypeRegistry.setTypeFilter(myDesignTypeFilter);
        myDesignAssetContext = new FlexBuilderDesignAssetContext(m_embedInstanceManager, this);

        myDesignStylist = new DesignStylist(m_player.getExternalPlayer(), myDesignAssetContext,
                doc.getContext().getProject());
        myComponentFactoryManager = new ComponentFactoryManager(this, m_player.getExternalPlayer(),
            myDesignTypeRegistry, myDesignStylist, myDesignAssetContext, null);

        myFXGComponentManager = new FXGComponentManager(editor.getProject(),
                m_player.getExternalPlayer(), m_player.getPlayerListenerHost());

        myAssetWatcher = new AssetWatcher(m_player.getExternalPlayer(), editor.getProject()
                .getProject());

        m_player.getPlayerListenerHost().addPlayerListener(myCallbacks);

        try
        {
            m_mxmlDoc.addModelListener(this);
        }
        catch (Exception ex)
        {
            GlobalLog.log("MXMLDesignView4Controller couldn't add listeners: ", ex);
        }
    }

    @Override
    public int getMajorVersion()
    {
        return 4;
    }

    public DesignSurface getDesignSurface()
    {
        return myDesignSurface;
    }

    /**
     * Dispose of the design view. Be sure to disconnect any listeners.
     */
    public void dispose()
    {
        if (myDesignStylist != null)
        {
            myDesignStylist.dispose();
            myDesignStylist = null;
        }
        if (myDesignSurface != null)
        {
            myDesignSurface.dispose();
            myDesignSurface = null;
        }
        if (myFXGComponentManager != null)
        {
            myFXGComponentManager.dispose();
            myFXGComponentManager = null;
        }
        if (myAssetWatcher != null)
        {
            myAssetWatcher.dispose();
            myAssetWatcher = null;
        }
        if (myStateChangeListener != null)
        {
            ((IStatefulMXMLModel)m_mxmlDoc).removeStateChangeListener(myStateChangeListener);
            myStateChangeListener = null;
        }
        m_mxmlDoc.removeModelListener(this);

        // Removing the player listener stops further callbacks into this controller after dispose.
        if(m_player != null)
        {
            m_player.getPlayerListenerHost().removePlayerListener(myCallbacks);
            m_player = null;
        }
        myCallbacks = null;
    }

    /**
     * Is this part already disposed?
     * @return true if disposed
     */
    private boolean isDisposed()
    {
        // dispose sets myCallbacks to null last, so this test marks the whole teardown. The
        // asynchronous load steps check it before going on.
        if (myCallbacks == null)
            return true;
        else
            return false;
    }

    /**
     * Has the APE already been initialized?  Controlled by the
     * load sequence.
     * @return true if DV is initialized and ready (list configured...)
     */
    public boolean isDesignViewReady()
    {
        return myDvInitialized;
    }

    /**
     * Get the DVID for a MXML model item.
     *
     * @param item a model item
     * @return the ID used by the DV for this item
     */
    public String getDesignId(IMXMLItem item)
    {
        // An empty ID is returned until the surface exists.
        return myDesignSurface != null ? myDesignSurface.getItemID(item) : "";
    }

    @Override
    public IMXMLItem getItem(String id)
    {
        return myDesignSurface.getItem(id);
    }

    /**
     * Load library SWCs. After the library SWFs are loaded,
     * libraryPathSwfsLoaded is called to start the next asynchronous step.
     */
    private void loadLibrarySWCs()
    {
        if (isDisposed())
            return;

        m_designEditor.inInitialization(true);

        ArrayList<IPath> librarySWCs = new ArrayList<IPath>();
        ArrayList<IPath> swfsToLoad = new ArrayList<IPath>();

        // The mobile theme SWC is added ahead of the library-path SWCs.
        if (m_designEditor.withinMultiPlatformProject())
        {
            // Multi-platform projects also load the mobile theme SWC
            IPath mobileSwcPath = new Path("${PROJECT_FRAMEWORKS}/themes/Mobile/mobile.swc");
            mobileSwcPath = PathVariableResolver.resolvePath(mobileSwcPath,
                    m_designEditor.getProject().getProjectSettings());
            librarySWCs.add(mobileSwcPath);
        }

        // Populate list of SWCs and SWFs in library-path
        Map <String, String> errorDetails = EditorUtility.getLibraryPathDesignFiles(m_mxmlDoc, librarySWCs,
                swfsToLoad);
        if ((errorDetails != null) && (errorDetails.size() != 0))
        {
            String circularDependancyIssue = errorDetails
                    .get("circularDependancy");
            if ((circularDependancyIssue != null)
                    && (circularDependancyIssue.trim().length() != 0))
            {
                addCircularDependancyError(circularDependancyIssue);
            }
        }

        m_designEditor.filterSwcsAndSwfs(librarySWCs, swfsToLoad, true, true);

        // The loader is started only when there are SWFs to load. Its LoaderListener continues the
        // chain, and the loading status is marked beforehand so that loadComplete can tell whether
        // any load failed.
        if (swfsToLoad.size() > 0)
        {
            IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
                    .getDesignModeErrorHandler();
            if (designModeErrorHandler != null)
            {
                String projectName = designModeErrorHandler.getProjectName(m_designEditor);
                designModeErrorHandler.setLastLoadingStatus(projectName, true);
            }

            new LibrarySWCLoader(this.m_player.getExternalPlayer(),
                    this.m_player.getPlayerListenerHost(), new LoaderListener(m_designEditor
                            .getMXMLEditor().getTitle()),
                          myDesignStylist, myDesignTypeRegistry, librarySWCs,
                          swfsToLoad);
        }
        else
        {
            // No Lib SWCs to compile and load, let's continue
            libraryPathSwfsLoaded();
        }
    }

    private DesignSurface createDesignSurface()
    {
        IMXMLModel hostModel = null;
        String runningProduct = "Builder"; //$NON-NLS-1$
        // Multi-platform projects use a host model when one is found. Without one they still fall
        // back to a plain DesignSurface, but keep the mobile product name.
        if (m_designEditor.withinMultiPlatformProject())
        {
            // Get the host MXML Model
            hostModel = MultiDesignSurface.determineHostModel(m_mxmlDoc);
            runningProduct = "BuilderMobile"; //$NON-NLS-1$
        }

        if (hostModel != null)
        {
            myDesignSurface = new MultiDesignSurface(hostModel, m_mxmlDoc, m_player.getExternalPlayer(),
                                          m_player.getPlayerListenerHost(), myDesignTypeRegistry,
                                          myDesignStylist, myComponentFactoryManager,
                                          myDesignAssetContext, this, "Document",
                                          myFXGComponentManager, null);
        }
        else
        {
            myDesignSurface = new DesignSurface(m_mxmlDoc, m_player.getExternalPlayer(),
                                          m_player.getPlayerListenerHost(), myDesignTypeRegistry,
                                          myDesignStylist, myComponentFactoryManager,
                                          myDesignAssetContext, this, "Document",
                                          myFXGComponentManager, null);
        }
        myDesignSurface.getCommander().setRunningProduct(runningProduct);
        myDesignSurface.getCommander().setRunningPlatform();
        myDesignSurface.getCommander().supplyLocalizedStrings(Messages.getPlayerStringMap());
        myDesignSurface.getCommander().setZoomLevels(m_designEditor.getMagnificationList());

        ConfigurationManager configMgr = m_designEditor.getConfigurationManager();
        if (configMgr != null)
        {
            myDesignStylist.initMediaAttributes(configMgr.getDevicePPI(), configMgr.getPlatformName());
        }
        else
        {
            myDesignStylist.initMediaAttributes();
        }
        myDesignStylist.setDocumentModel(m_mxmlDoc);
        this.needsRefreshPI();

        if (DesignViewDebug.option_EnableObjectTracker)
        {
            PlayerCaller.callFunction(m_player.getExternalPlayer(),
                                "_setEnableObjectTracker", new Object[] { true }); //$NON-NLS-1$
        }

        // for debug dialog
        DesignViewDebug.ourActiveSurface = myDesignSurface;

        // Kept for the debug dialog as the most recently created surface.
        return myDesignSurface;
    }

    /**
     * Finish the installation of the design surface. Called after library SWCs
     * (if any) have been loaded and the compilation thread as completed. (if
     * there is one). Create the design surface (but don't show the components
     * until the root item says it has loaded and created it's children).
     */
    private void installDesignSurface()
    {
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        // createDesignSurface calls needsRefreshPI, which uses myDesignSurface, so the field must
        // be set before that call inside createDesignSurface.
        final DesignSurface surface = this.createDesignSurface();

        surface.getModelWalker().registerModelWalkerController(this);
        setTimer(DVPreLoadingMaxAllowedTime);

        // The walker controller stays registered and the timer runs only while this method is
        // active. When the FXG manager is present, finishing happens in its listener, which
        // removes itself after the first notification.
        try {
            if ( myFXGComponentManager != null )
            {
                myFXGComponentManager.addListener(new IFXGComponentManagerListener() {

                    @Override
                    public void notifyAllSwfsLoaded(IMXMLModel inModel)
                    {
                        finishDesignSurfaceInstall(
                                (IMXMLItem)inModel.getRootItem(), surface);
                        myFXGComponentManager.removeListener(this);
                    }
                });

                // The scan triggers notifyAllSwfsLoaded, and the install finishes from there.
                myFXGComponentManager.scanModel(m_mxmlDoc);
            }
            else {
                finishDesignSurfaceInstall(rootItem, surface);
            }
        }
        finally
        {
            surface.getModelWalker().unRegisterModelWalkerController(this);
            stopTimer();
        }
    }

    private void finishDesignSurfaceInstall(IMXMLItem rootItem,
        final DesignSurface surface)
    {
        initializePreferences();

        surface.install();
        surface.activate();

        // Reset the tool to make sure it is in the right state.
        surface.getCommander().setActiveTool(TOOL_DIRECT_SELECT);

        Float[] rect = getMXMLDesignView4Commander().getPlayerBounds();
        float width = rect[0];
        float height = rect[1];
        surface.setPlayerWindowSize(height, width);

        // Validate MXML Model & contents. if invalid show prompt to open
        // MXML source
        if (!m_mxmlDoc.isValid() || (rootItem instanceof IUnknownTag))
        {
            handleInvalid(rootItem);
        }
        else
        {
            // An unsupported root stops the install before the selection sync and the wait for
            // rendering.
            if (checkForUnsupportedRoot(rootItem))
            {
                return;
            }

            // sync the model to the surface
            surface.syncToModelSelection();

            // wait for the root item to finish rendering before
            // showing the properties view
            listenForItemUpdateComplete(m_mxmlDoc.getRoot());

            syncRootItemSize();

            //Let editor know that initialize completion
            m_designEditor.inInitialization(false);
        }
    }

    private void initializePreferences()
    {
        // Read these values from the preferences and set them to flex sdk
        boolean bSnapping = MXMLCorePlugin.getDefault().getPluginPreferences()
                .getBoolean("snapping");
        boolean bCollapseDataBindings = MXMLCorePlugin.getDefault().getPluginPreferences()
                .getBoolean("collapseDataBindings");

        m_player.getMXMLDesignViewCommander().showAlignmentGuides(bSnapping);
        m_player.getMXMLDesignViewCommander().collapseDataBindings(bCollapseDataBindings);
    }

    public DesignSurface findSurfaceForItemID(String inItemID)
    {
        return (myDesignSurface != null && myDesignSurface.getItem(inItemID) != null) ? myDesignSurface
                : null;
    }

    @Override
    public void syncDesignSurfaces()
    {
        // do nothing here
    }

    @Override
    public void syncRootItemSize()
    {
        // make sure the design editor syncs the root item size
        m_designEditor.getMXMLEditor().syncRootItemSize();
    }

    public void needsSyncDummyData()
    {
        // DV4 doesn't deal with dummy data (data provider in state)
        // do nothing here.
    }

    /**
     * Tell the DV to signal us when it has refreshed the UI. After this happens
     * the Properties and Appearance views are refreshed.
     */
    public void needsRefreshPI()
    {
        // Requests are coalesced. Only the first one asks the player for an update callback, and
        // updateComplete clears the flag after refreshing the views.
        if (!myPINeedsRefresh)
        {
            myPINeedsRefresh = true;
            myDesignSurface.getCommander().listenForUpdateComplete();
        }
    }

    /**
     * Listen for the item to say that it is finished updating. If it is not a
     * visual item, go on to the next step (rootItemUpdateComplete)
     * @param inItem the item we want to know about
     */
    private void listenForItemUpdateComplete(IMXMLItem inItem)
    {
        // Nothing happens before the surface exists. A non-UI root has nothing to render, so the
        // next step runs at once.
        if (myDesignSurface != null)
        {
            if (inItem.isInstanceOf("mx.core.UIComponent")) //$NON-NLS-1$
            {
                myLayoutCompleteItem = inItem;
                myDesignSurface.getCommander().listenForItemUpdateComplete(inItem);
            }
            else
            {
                // no UI, no need to wait for this item to render
                rootItemUpdateComplete();
            }
        }
    }

    public int getMXMLItemCount()
    {
        return myDesignSurface == null ? 0 : myDesignSurface.getMXMLItemCount();
    }

    /**
     * Load the runtime style declarations. When they have all been loaded,
     * continue on.
     */
    private void loadRuntimeStyleDeclarations()
    {
        // See if there are any remaining style declarations that need loading.
        if (myRuntimeStyleDeclarations != null && !myRuntimeStyleDeclarations.isEmpty())
        {
            // Only one declaration is sent at a time. The player's runtimeStylesLoaded callback
            // comes back through runtimeStylesLoaded, which calls this method again until the list
            // is empty.
            String path = myRuntimeStyleDeclarations.remove(0);
            m_player.getDesignViewCommander().loadStyleDeclarations(path);
        }
        else
        {
            runtimeStylesLoaded();
        }
    }

    /**
     * Set the style declarations. These must be loaded when appropriate to the
     * computed project theme. Most component loading is deferred until the styles are loaded.
     * @param swfPaths paths
     */
    public void setRuntimeStyleDeclarations(IPath[] swfPaths)
    {
        // Empty path strings are dropped. A null or empty array leaves no queue, and the style
        // step then passes straight on.
        myRuntimeStyleDeclarations = null;
        if (swfPaths != null && swfPaths.length > 0)
        {
            myRuntimeStyleDeclarations = new ArrayList<String>(swfPaths.length);
            for (IPath swfPath : swfPaths)
            {
                String path = swfPath.toString();
                if (path.length() > 0)
                    myRuntimeStyleDeclarations.add(path);
            }
        }
    }

    /**
     * Add a single style declaration. It is presumed that this is being done
     * before the style declarations are loaded, in other words, during the
     * "load library SWCs" step.
     * @param inURL a URL some place on disk that contains a style sheet
     */
    public void addRuntimeStyleDeclaration(String inURL)
    {
        // The list is created on first use, so declarations can be added before
        // setRuntimeStyleDeclarations has run, or when it was given nothing.
        if (myRuntimeStyleDeclarations == null)
            myRuntimeStyleDeclarations = new ArrayList<String>(1);
        myRuntimeStyleDeclarations.add(inURL);
    }

    public void showContainerBorders(boolean show)
    {
        myShowContainerBorders = show;
        if (myDesignSurface != null)
        {
            myDesignSurface.getCommander().showContainerBorders(show);
        }
    }

    private List<AttributeInfo> createAttributeList(ComponentInsertParams data)
    {
        List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();

        ComponentDescriptor component = data.getComponentDescriptor();
        IDefaultAttribute[] defaultAttributes = component.getDefaultAttributes();
        for (int i = 0; i < defaultAttributes.length; i++)
        {
            IDefaultAttribute attr = defaultAttributes[i];
            attributes.add(new AttributeInfo(attr.getName(), attr.getValue()));
        }
        return attributes;
    }

    /**
     * Start a drag insert of the component described by the insert parameters.
     * @param data the component to insert
     */
    public void enterDragInsert(ComponentInsertParams data)
    {
        List<AttributeInfo> attrProperties = createAttributeList(data);
        ComponentDescriptor compDesc = data.getComponentDescriptor();
        String componentName = compDesc.getFullyQualifiedClassName();

        String extensionName = null;

        // Get the rest of the component info
        synchronized (CMFactory.getLockObject())
        {
            IClassDefinition compClass = compDesc.getComponentDefinition();
            if (compClass == null)
            {
                IClassNameIndex index = getClassNameIndex();
                if (index != null)
                {
                    compClass = index.getByQualifiedName(componentName);
                    compDesc.setComponentDefinition(compClass);
                }
            }

            if (compClass != null)
            {
                componentName = compClass.getQualifiedName();
                extensionName = myDesignTypeRegistry.getExtensionName(componentName);
                if (extensionName == null)
                {
                    String[] names = getExtensionForClass(compClass, componentName);
                    extensionName = names[0];
                    componentName = names[1];
                }
            }
            // Fallback when no extension was found: flash placeholders use the UIComponent
            // extension, GraphicElement subclasses keep a null extension, and everything else is
            // marked not visual.
            if (extensionName == null)
            {
                // Flash placeholders use the UIComponent extension
                if (componentName.equals("FlashComponentPlaceholder")
                        || (componentName.equals("FlashContainerPlaceholder")))
                {
                    extensionName = "com.adobe.flexide.extensions.components.mx.core.UIComponentExtension";
                }
                else
                {
                    // is the class null, or does it not derive from GraphicElement?
                    if ((compClass == null)
                            || (!compClass.isInstanceOf("spark.primitives.supportClasses.GraphicElement", getCompilerProject())))
                    {
                        extensionName = NOT_VISUAL_EXTENSION;
                    }
                }
            }
        }

        if (myDesignSurface != null && myDesignSurface.getCommander() != null)
        {
            myDesignSurface.getCommander().enterDragInsert(myDesignSurface.getID(),
                    componentName, extensionName, attrProperties);
        }
    }

    private static boolean isDisplayClass(IClassDefinition inClass, ICompilerProject cp)
    {
        if(inClass != null &&
           ((inClass.isInstanceOf("mx.core.IUIComponent", cp) &&
           (inClass.isInstanceOf("flash.display.DisplayObject", cp))) ||
                (inClass.isInstanceOf("spark.primitives.supportClasses.GraphicElement", cp))) )
        {
            return true;
        }

        return false;
    }

    private String[] getExtensionForClass(IClassDefinition inClass, String inComponentName)
    {
        String extensionName = NOT_VISUAL_EXTENSION;

        // Non-display classes keep the not-visual marker. Display classes start from null, and the
        // first ancestor with a registered extension is used.
        if (isDisplayClass(inClass, getCompilerProject()))
        {
            extensionName = null;

            IClassDefinition [] tagAncestors = inClass.resolveAncestry(getCompilerProject());
            int ancestorCount = tagAncestors.length;

            for (int i=0; i < ancestorCount; i++)
            {
                extensionName = myDesignTypeRegistry.getExtensionName(tagAncestors[i].getQualifiedName());
                if (extensionName != null)
                {
                    String path = inClass.getContainingFilePath();
                    // Components from a SWC keep their own name. Other classes are inserted under
                    // the name of the ancestor that supplied the extension.
                    if (!path.endsWith(".swc"))
                        inComponentName = tagAncestors[i].getQualifiedName();
                    break;
                }
            }
        }

        // Return the extension name and the component name
        String [] result = new String[2];
        result[0] = extensionName;
        result[1] = inComponentName;

        return result;
    }

    /**
     * Return the position of the insertion point for the given skin part, such as a View in a ViewNavigator.
     * @param inHostItem A ViewNavigator or TabbedViewNavigator
     * @param inTemplateProperty The name of the skin part property
     * @param inInsertPosition The position within the content array
     * @return an IModelPosition for the insertion point
     */
    private IDesignModel.IModelPosition getTemplatePropertyIP(IComponentInstance inHostItem,
            String inTemplateProperty, int inInsertPosition)
    {
        IArray propertyArray = inHostItem.getArrayAccessor (inTemplateProperty);

        // Make sure that IArray is properly initialized
        try
        {
            // The failure is ignored on purpose; the lookups below are still expected to work
            // without it.
            propertyArray.makeInsertionPosition();
        }
        catch (ModelEditException ex)
        {
            // Don't do anything, we should still be able to get the insertion position
        }

        // A position past the end of the array falls back to -1, which means "append after the
        // last child". For example, position 5 in a 3-item array appends.
        if (inInsertPosition > propertyArray.size())
        {
            inInsertPosition = -1;
        }

        IDesignModel.IModelPosition position;
        if (inInsertPosition == 0)
        {
            // Insert as first
            position = propertyArray.getInsertionPosition(2);
        }
        else if (inInsertPosition > 0)
        {
            // Insert before inInsertPosition
            position = propertyArray.get(inInsertPosition -1).getPosition(1);
        }
        else
        {
            if (propertyArray.size() > 0)
            {
                // Insert after last child
                position = propertyArray.get(propertyArray.size() -1).getPosition(1);
            }
            else
                // Insert as first in empty list
                position = propertyArray.getInsertionPosition(3);
        }

        return position;
    }

    /**
     * Move the current selection into the container given by the design IDs.
     * The first ID is the parent, the optional second one the item to insert
     * after, followed by optional x/y locations for each selected item.
     * @param params array of design IDs and locations
     * @throws ModelEditException
     */
    private void moveSelection(ArrayList<String> params) throws ModelEditException
    {
        DesignModelSelection selection = m_mxmlDoc.getSelectionProvider().getSelection();
        IMXMLItem parentItem = getItem(params.get(0));
        IDesignModel.IModelPosition position;
        IComponentInstance componentParent;
        IMXMLItem partParent = null;
        // A single param means there is no after-item, so the selection goes into the parent
        // itself.
        String afterId = (params.size() > 1) ? params.get(1) : EMPTY_STRING;
        String[] insertContainerAndPart = myDesignSurface.getCommander().getProxyItemInfo(params.get(0));

        // Determine insert position and container item
        if (afterId.length() == 0) //Insert into an empty parent
        {
            if (insertContainerAndPart != null) // Inserting a part
            {
                String containerId = insertContainerAndPart[0];
                String part = insertContainerAndPart[1];

                componentParent = (IComponentInstance) getItem(containerId);

                int insertPosition = 0;
                // With a basic layout the part is appended at the end (-1). Otherwise it is
                // inserted first (0).
                if (partGroupUsesBasicLayout(part, componentParent))
                {
                    insertPosition = -1;
                }
                position = getTemplatePropertyIP(componentParent, part, insertPosition);
                partParent = componentParent.getProperty(part);
            }
            else
            {
                // A non-component parent cannot take children, so the whole move is refused.
                if (!(parentItem instanceof IComponentInstance))
                {
                    throw new ModelEditException("Parent for move selection is invalid"); //$NON-NLS-1$
                }
                componentParent = (IComponentInstance)parentItem;
                if (!(componentParent instanceof IInstanceHolder))
                {
                    if (m_designEditor.usesAbsolutePositioning(componentParent, null))
                        position = componentParent.getPosition(3);
                    else
                        position = componentParent.getPosition(2);

                    // Insert before the first visual child, if there is one
                    List<? extends IMXMLItem> children = componentParent.getChildren();
                    for (int i=0; i < children.size(); i++)
                    {
                        IMXMLItem child = children.get(i);

                        if (ModelUtils.isVisualComponent(child))
                        {
                            position = ((IComponentInstance)child).getPosition(0);
                            break;
                        }
                    }
                }
                else
                {
                    IInstanceHolder instanceHolder = (IInstanceHolder)componentParent;
                    instanceHolder.makeInsertionPosition();

                    if (m_designEditor.usesAbsolutePositioning(componentParent, null))
                        position = instanceHolder.getInsertionPosition(3);
                    else
                        position = instanceHolder.getInsertionPosition(2);
                }
            }
        }
        else //Insert after another item
        {
            // The position is placed after the given item. For a part inside the host model of a
            // multi surface, it is replaced below.
            position = getItem (afterId).getPosition(1);

            if (insertContainerAndPart != null) // Inserting a part
            {
                String containerId = insertContainerAndPart[0];
                String part = insertContainerAndPart[1];

                componentParent = (IComponentInstance) getItem(containerId);

                if ((myDesignSurface instanceof MultiDesignSurface)
                        && ((MultiDesignSurface)myDesignSurface).isHostModelItem(afterId))
                {
                    // The parent is the host model and it has a template part.
                    position = getTemplatePropertyIP(componentParent, part, 0);
                }

                partParent = componentParent.getProperty(part);
            }
            else
            {
                if (!(parentItem instanceof IComponentInstance))
                {
                    throw new ModelEditException("Parent for move selection is invalid"); //$NON-NLS-1$
                }
                componentParent = (IComponentInstance)parentItem;
            }
        }

        // Parse after items locations if they exist.
        FloatPoint[] locations = (FloatPoint[])null;
        int count = selection.size();
        // The params are laid out as the parent ID, the after ID, then one x/y pair per selected
        // item. Locations are parsed only when the pair count matches the selection exactly: 3
        // selected items need 2 + 6 = 8 params, with the pairs at indices 2/3, 4/5 and 6/7.
        if (params.size() - 2 == 2*count)
        {
            locations = new FloatPoint[count];
            for (int i=0; i<count; i++)
            {
                float x = 0.0f;
                float y = 0.0f;
                try
                {
                    x = Float.parseFloat(params.get(2+i*2));
                    y = Float.parseFloat(params.get(2+i*2+1));
                }
                catch (NumberFormatException ex) {}
                locations[i] = new FloatPoint(x, y);
            }
        }

        // Move selection into insert position with optional locations
        moveSelection(selection, componentParent, partParent, position, locations);
    }

    /**
     * Get the current selection from either the IP or the first item in the IP list.
     * @return the appropriate selection.
     */
    @Override
    public DesignModelSelection getSelectionFromCurrentIP()
    {
        int insertPosition = myDesignSurface.getCommander().getInsertPosition();
        String[] hostAndProperty = myDesignSurface.getCommander().getIPContainer();
        String ipItemID = hostAndProperty[0];
        IMXMLItem ipItem = getItem(ipItemID);

        // Check to see if this is a component part
        if (hostAndProperty.length == 2)
        {
            IDesignModel.IModelPosition modelPosition =
                getTemplatePropertyIP((IComponentInstance)ipItem, hostAndProperty[1],
                                      insertPosition);
            return modelPositionToDesignModelSelection(modelPosition);
        }

        return ipToSelection(insertPosition, ipItem);
    }

    /**
     * Get the correct selection for the position in the DV list.
     * @param insertPosition
     * @param containerId design ID of the container
     * @return selection object
     */
    public DesignModelSelection ipToSelection(int insertPosition, String containerId)
    {
        return ipToSelection(insertPosition, getItem(containerId));
    }

    /**
     * Get the correct selection for the position in the DV list.
     * @param insertPosition
     * @param containerItem the container item
     * @return selection object
     */
    private DesignModelSelection ipToSelection(int insertPosition, IMXMLItem containerItem)
    {
        IDesignModel.IModelPosition position =
            m_mxmlDoc.findInsertionPosition(containerItem, insertPosition);
        return modelPositionToDesignModelSelection(position);
    }

    private DesignModelSelection modelPositionToDesignModelSelection(IDesignModel.IModelPosition inPosition)
    {
        // convert IModelPosition to DesignModelSelection; relationship 1 means "after"
        boolean after = inPosition.relationship() == 1;
        return new DesignModelSelection(inPosition.item(), after);
    }

    /**
     * Called by the SWF loader when all library SWFs are loaded. Continues
     * with the embedded assets unless asset compilation is still running.
     */
    @Override
    public void libraryPathSwfsLoaded()
    {
        librarySWFLoaded = true;

        if (isDisposed())
            return;

        // Library loading and asset compilation finish in either order. Whichever ends last
        // continues: this side does so only when no compilation is running, and
        // assetCompilationOver does so only when the library SWFs are already in.
        if ( !compilationThreadInProgress )
        {
            continueWithEmbeddedAssetLoading();
        }
    }

    /**
     * Called when the compilation thread is started to compile assets.
     */
    @Override
    public void assetCompilationStarted()
    {
        compilationThreadInProgress = true;
    }

    /**
     * Called by the compilation thread when asset compilation is over.
     * Continues with the embedded assets if the library SWFs are already loaded.
     */
    @Override
    public void assetCompilationOver(boolean compilationResult)
    {
        compilationThreadInProgress = false;

        // The library SWFs are not in yet, so libraryPathSwfsLoaded will continue once they
        // arrive.
        if(!librarySWFLoaded)
        {
            return;
        }

        continueWithEmbeddedAssetLoading();
    }

    private void continueWithEmbeddedAssetLoading()
    {
        // Reset at the start of each pass so that a new round of asset callbacks is counted from
        // zero.
        embeddedAssetsSwfsLoaded = false;

        assetSWFCount = 0;

        IPath path = m_embedInstanceManager.getGeneratedAssetsSWFPath();

        boolean currentFileAssetNeeded = false;
        // Only an existing, non-empty generated SWF is counted. A path whose file is missing or
        // zero bytes long is skipped, so no callback is awaited for it.
        if (path != null
              && m_embedInstanceManager.hasAssets()
              && path.toFile().exists() && path.toFile().length() > 0L)
        {
            currentFileAssetNeeded = true;
            assetSWFCount++;
        }

        boolean mainFileAssetNeeded = false;
        IPath mainAssetPath = null;
        IAssetManager mainAssetManager = null;
        if (! m_embedInstanceManager.isMainFile())
        {
            mainAssetManager = m_embedInstanceManager.getMainfileAssetManager();

            if (mainAssetManager != null && mainAssetManager.hasAssets())
            {
                mainAssetPath = mainAssetManager.getGeneratedAssetsSWFPath();
                // If the main file's usual asset SWF is missing or empty, the main-file-specific
                // path is tried next. That path is used only if it too exists and has content.
                if (mainAssetPath == null ||
                        ! mainAssetPath.toFile().exists() ||
                        mainAssetPath.toFile().length() == 0L)
                {
                    mainAssetPath = mainAssetManager.getGeneratedMainFileAssetsSWFPath();
                }
                if (mainAssetPath != null
                        && mainAssetPath.toFile().exists() && mainAssetPath.toFile().length() > 0L)
                {
                    mainFileAssetNeeded = true;
                    assetSWFCount++;
                }
            }
        }

        // When the count is 0, no player callback will ever come, so the next step has to be
        // called here directly.
        if (assetSWFCount != 0)
        {
            if (currentFileAssetNeeded && path != null)
            {
                m_player.getMXMLDesignViewCommander().setGeneratedAssetsSWFPath(path.toString(),
                        m_embedInstanceManager.getFontAssetCount());
            }
            if (mainFileAssetNeeded && mainAssetPath != null && mainAssetManager != null)
            {
                m_player.getMXMLDesignViewCommander().setGeneratedAssetsSWFPath(
                        mainAssetPath.toString(), mainAssetManager.getFontAssetCount());
            }
        }
        else
        {
            // No assets to compile and load, let's continue
            embeddedAssetsSwfLoaded();
        }
    }

    /**
     * Called when the embedded asset SWF is loaded. After the assets are loaded
     * DV is ready to have styles loaded. When the styles are loaded the component
     * loading is allowed to start.
     */
    private void embeddedAssetsSwfLoaded()
    {
        if (isDisposed())
            return;

        // Once the assets are marked loaded, later callbacks return here, so the runtime styles
        // are loaded only once per pass.
        if (embeddedAssetsSwfsLoaded)
            return;

        // Each loaded asset SWF takes one off the count taken in continueWithEmbeddedAssetLoading,
        // and the style step starts only once it reaches zero or below. With two SWFs (current
        // file and main file), the first callback leaves 1 and the second leaves 0. When no SWF is
        // needed, this method is called straight away and the count goes from 0 to -1, which also
        // passes the test.
        assetSWFCount--;
        if (assetSWFCount <= 0)
        {
            embeddedAssetsSwfsLoaded = true;

            // load project-specific style declarations (if any)
            loadRuntimeStyleDeclarations();
        }
    }

    /**
     * All runtime styles are now loaded. Just use as a trigger to start loading
     * the components.
     */
    private void runtimeStylesLoaded()
    {
        // Declarations still queued are loaded one per round trip. The design surface is installed
        // only after the last one has come back.
        if (myRuntimeStyleDeclarations != null && !myRuntimeStyleDeclarations.isEmpty())
        {
            loadRuntimeStyleDeclarations();
            return;
        }

         if (isDisposed())
             return;

         // Start installing design surface and loading components.
        installDesignSurface();
    }

    /**
     * Is called when the root item is finished updating. This means that all UI
     * items in the DV should be visible.
     */
    private void rootItemUpdateComplete()
    {
        // unlock the refresh of the PI
        myDvInitialized = true;

        // controller will set the correct size for the fitToContent state
        adjustRootViewSize();

        // make sure the container borders are showing correctly
        myDesignSurface.getCommander().showContainerBorders(myShowContainerBorders);

        // set magnification correctly
        int percent = m_designEditor.getMagnificationPercent();
        m_designEditor.setUIMagnification(Integer.toString(percent));

        // center the view, or go to the previous scroll location
        m_designEditor.setCenterPoint(new Point(0, 0));

        // Set the Mode ToolBar button at the appropriate state
        int mode = m_designEditor.getMode();
        m_designEditor.setMode(mode);

        if (m_designEditor != null)
        {
            m_designEditor.resetOptions();
        }

        // sync the surface to the model selection
        myDesignSurface.syncToModelSelection();

        // center the selection if requested, otherwise the stored center point
        if (m_designEditor.getCenterSelection())
        {
            m_designEditor.centerSelection();
            // need to reset the value since this was a one shot deal
            m_designEditor.setCenterSelection(false);
        }
        else
        {
            // A (0, 0) center point means no stored scroll position. A stored point is used once
            // and then reset.
            if (!m_designEditor.getCenterPoint().equals(new Point(0, 0)))
            {
                m_designEditor.centerXY(m_designEditor.getCenterPoint().x,
                        m_designEditor.getCenterPoint().y);
                m_designEditor.setCenterPoint(new Point(0, 0));
            }
        }

        m_designEditor.designViewReady();
    }

    /**
     * Return the name of the custom component if only that component is
     * selected in design view. Return null otherwise.
     * @return name of the selected custom component
     */
    public String getSelectedCustomComponentName()
    {
        String customComponentName = null;
        List<IMXMLItem> selectedItems = m_player.getMXMLDesignViewCommander().getSelectedItems();
        IMXMLItem mxmlItem = null;
        if (selectedItems != null && selectedItems.size() > 0)
            mxmlItem = selectedItems.get(0);
        if (mxmlItem != null)
        {
            IMXMLModel mxmlModel = mxmlItem.getModel();
            if (mxmlModel != null && mxmlItem instanceof IComponentInstance)
            {
                IMXMLModel customModel = ((IComponentInstance)mxmlItem).getComponentDefinition();
                if (customModel != null && customModel != m_mxmlDoc && customModel.isValid())
                {
                    customComponentName = mxmlItem.getName().getName();
                }
            }
        }
        return customComponentName;
    }

    /**
     * The user has double clicked on a component. Open the appropriate editor
     * for this component or bring up the in-place editor for the text.
     * @param where where the user double-clicked on a component. The most
     *          specific component at the coordinates is returned.
     */
    public void openComponent(Point where, boolean bEditLabel)
    {
        String itemID = null;
        IMXMLItem mxmlItem = null;

        // If the selected component is a composite component, load its definition ifile
        DesignModelSelection selection = m_mxmlDoc.getSelectionProvider().getSelection();
        Iterator<IDesignItem> iter = selection.iterator();
        while(iter.hasNext())
        {
            IDesignItem next = iter.next();
            if(next instanceof IMXMLItem)
            {
                mxmlItem = (IMXMLItem) next;
                break;
            }
        }

        // With nothing selected, only a multi surface offers label editing on its wrapped root.
        if (mxmlItem == null)
        {
            if (myDesignSurface instanceof MultiDesignSurface)
                editMultiDesignSurfaceLabel(where);

            return;
        }

        IMXMLModel customModel = null;
        if (mxmlItem instanceof IComponentInstance)
        {
            customModel = ((IComponentInstance)mxmlItem).getComponentDefinition();
        }

        // check to see if this is an external component
        IClassDefinition tagClass = null;
        String compFilePath = null;
        itemID = getDesignId(mxmlItem);

        if (customModel == null && mxmlItem instanceof IComponentInstance)
        {
            synchronized (CMFactory.getLockObject())
            {
                tagClass = ((IComponentInstance)mxmlItem).getCodeModelClass();
                compFilePath = tagClass.getContainingFilePath();
                // components from SWCs fall through to the handling below
                if (compFilePath.indexOf(".swc") == -1)
                {
                    // add support for opening .as files
                    EditorUtility.openEditorForFilePath(compFilePath, 0, 0);
                    return;
                }
            }
        }

        int flashType = -1;

        if ( mxmlItem instanceof IComponentInstance )
        {
            flashType = FlashLaunchAndEdit.getInstance().getFlashTypeForComponentInstance(
                    (IComponentInstance)mxmlItem );
        }

        // Label editing, non-custom components and the document itself go to Flash editing or the
        // in-place editor. Custom components open their definition file.
        if ( bEditLabel || customModel == null || customModel == m_mxmlDoc )
        {
            // not a custom component the user double clicked on
            if ( flashType == 4 )
            {
                // action for swf component inside swf loader is set
                // to only launch the swf loader in flash
                ModifyActions modifyAction = new DesignViewActionContributor()
                        .getModifyActions();
                ModifyActions.MySWFLoaderEditInFlashAction mySWFLoaderEditInFlashAction =
                    (ModifyActions.MySWFLoaderEditInFlashAction)modifyAction.getMySWFLoaderEditInFlashAction();

                modifyAction.setDesignEditor(this.m_designEditor);

                // get the swf file url from the swf loader to pass to the
                // action
                String swfFileUrlStr = mxmlItem.getSource();
                if ( swfFileUrlStr != null && swfFileUrlStr.length() > 0 )
                {
                    URI uri = URI.create(swfFileUrlStr);
                    IPath swfFilePath = new Path( uri.getPath() );

                    // check if swf path is an absolute path
                    if ( !swfFilePath.isAbsolute() )
                    {
                        swfFilePath = PathUtils.relativeToAbsolute(
                                swfFilePath,
                                EditorUtility.getActiveDocument().getIFile()
                                        .getLocation().removeLastSegments(1));
                    }

                    // set the swf file path to the action
                    mySWFLoaderEditInFlashAction.setSwfFilePath( swfFilePath );
                }

                if ( mxmlItem instanceof IComponentInstance )
                {
                    mySWFLoaderEditInFlashAction
                            .setMXMLItem((IComponentInstance) mxmlItem);
                    mySWFLoaderEditInFlashAction.run();
                }
            }
            else if ( flashType == 1
                    || flashType == 2 )
            {
                ModifyActions modifyAction = new DesignViewActionContributor()
                        .getModifyActions();

                ModifyActions.MyComponentEditInFlashAction myComponentEditInFlashAction =
                    (ModifyActions.MyComponentEditInFlashAction)modifyAction.getMyComponentEditInFlashAction();

                modifyAction.setDesignEditor(this.m_designEditor);

                if ( mxmlItem instanceof IComponentInstance )
                {
                    myComponentEditInFlashAction.setMXMLItem((IComponentInstance) mxmlItem);
                    myComponentEditInFlashAction.run();
                }
            }
            else if ( where != null && mxmlItem instanceof IComponentInstance
                    && selection.size() == 1 )
            {
                // In place editor
                if (mxmlItem.isInstanceOf("spark.components.TabbedViewNavigatorApplication"))
                {
                    editTabbedViewNavAppLabel(itemID, (IComponentInstance)mxmlItem, where);
                }
                else
                {
                    showPopUpEditor(itemID, (IComponentInstance)mxmlItem, where, false);
                }
            }
        }
        else
        {
            // only open the component if the double click was inside it
            if (where != null)
            {
                FloatRectangle itemRect = myDesignSurface.getCommander().getItemGlobalBounds(mxmlItem);
                // A double click outside the item's global bounds does nothing.
                if (!itemRect.pointIn(where.x, where.y))
                    return;
            }

            // open file corresponding to custom component
            IFile compFile = null;
            compFile = customModel.getTextProvider().getFile();
            if (compFile != null && compFile.exists())
            {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                IWorkbenchPage page = win.getActivePage();
                try
                {
                    IDE.openEditor(page, compFile, true);
                }
                catch (PartInitException e1)
                {
                    MXMLPlugin.log("MXMLDesignView4Controller.openComponent() problem with IDE.openEditor", e1); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Popup an editor to allow label editing on a wrapped component.
     */
    private void editMultiDesignSurfaceLabel(final Point inWhere)
    {
        asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (myDesignSurface != null)
                {
                    // get the root item of the wrapped model
                    IMXMLModel wrappedModel =
                            ((MultiDesignSurface)myDesignSurface).getWrappedModel();
                    if (wrappedModel == null)
                        return;

                    IMXMLItem rootItem = wrappedModel.getRoot();
                    if (!(rootItem instanceof IComponentInstance))
                        return;

                    String rootID = myDesignSurface.getItemID(rootItem);
                    showPopUpEditor(rootID, (IComponentInstance)rootItem, inWhere, true);
                }
            }
        });

        return;
    }

    /**
     * Popup an editor to allow label editing on a TabbedViewNavigatorApplication.
     */
    private void editTabbedViewNavAppLabel(final String inItemID,
            final IComponentInstance inItem, final Point inWhere)
    {
        asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                showPopUpEditor(inItemID, inItem, inWhere, true);
            }
        });
        return;
    }

    /**
     * Show a popup text editor for the editable field of a component at the
     * given location. If inSelectItem is true, the edited item is selected.
     * @param itemID designID of the component item
     * @param mxmlItem the component item
     * @param where where the double click occured. (local coordinates)
     * @param inSelectItem if true, the supplied item is selected
     */
    private void showPopUpEditor(String itemID, IComponentInstance mxmlItem, Point where,
            boolean inSelectItem)
    {
        //  Return: "propertyInComponent,editedProperty,xLocation,yLocation,Width,Height,isMultiline"
        String editFieldObj = getMXMLDesignView4Commander().getEditField(itemID, where.x, where.y);
        String[] editField = editFieldObj .split(","); //$NON-NLS-1$
        // The reply must have all 7 comma-separated fields and a defined property name. Anything
        // shorter means there is no editable field at the click, so no editor opens.
        if (editFieldObj .length() == 0 || editField.length < 7
                || editField[1].equals("undefined")) //$NON-NLS-1$
            return;

        myInPlaceEditorItem = mxmlItem;
        String itemToEditID = itemID;
        // If the "propertyInComponent" field is not empty, that means the
        // edited field belongs to a component other than the one we clicked on
        if (editField[0].length() > 0)
        {
            itemToEditID = editField[0];
            myInPlaceEditorItem = getItem(itemToEditID);
            if (!(myInPlaceEditorItem instanceof IComponentInstance))
                return;
        }

        // Ensure that the selection is set to the edited item
        if (inSelectItem)
        {
            m_mxmlDoc.getSelectionProvider().setSelection(
                    new DesignModelSelection(myInPlaceEditorItem));
        }

        m_designEditor.setInPlaceEditorActive(true);
        m_designEditor.enableTextEditingActions();
        m_designEditor.setFocus();
        m_designEditor.getDesignPart().getPlayerViewer().focusAPE();

        String attr = editField[1];
        String x = editField[2];
        String y = editField[3];
        boolean multiLine = editField[6].equals(IMXMLConstants.TRUE);

        String originalText = ((IComponentInstance)myInPlaceEditorItem).getPropertyStringValue(attr);
        getMXMLDesignView4Commander().showPopUpTextEditor(itemToEditID, attr,
            originalText, x, y, multiLine);

        // Changing state closes the text editor. The listener is removed again in
        // popupEditorComplete and in dispose.
        if (m_mxmlDoc instanceof IStatefulMXMLModel)
        {
            myStateChangeListener = new IStatefulMXMLModel.IStateChangeListener()
            {
                @Override
                public void stateChanged(IStatefulComponentInstance componentInstance, String oldState)
                {
                    getMXMLDesignView4Commander().removePopUpTextEditor();
                }
            };
            ((IStatefulMXMLModel)m_mxmlDoc).addStateChangeListener(myStateChangeListener);
        }
    }

    /**
     * Post operation of popup editor completion.
     */
    private void popupEditorComplete()
    {
        m_designEditor.setInPlaceEditorActive(false);
        m_designEditor.getDesignPart().getPlayerViewer().focusKeyboard();
        m_designEditor.updateActionStates();

        if (myStateChangeListener != null)
        {
            ((IStatefulMXMLModel)m_mxmlDoc).removeStateChangeListener(myStateChangeListener);
            myStateChangeListener = null;
        }
    }

    /**
     * This will be called before an item(s) is to be deleted
     *
     * @param event object that contains the details of the to-be-deleted items
     */
    public void modelAboutToBeChanged(DesignModelEvent event)
    {
        DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
        for (int i = 0; i < itemEvents.length; i++)
        {
            DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
            IMXMLItem item = (IMXMLItem)itemEvent.item;
            if (itemEvent.type == DesignModelEvent.Type.DELETE)
            {
                handleDelete(item);
            }
        }
    }

    /**
     * This will be called after an item(s) has changed (add, change, delete)
     *
     * @param event object that contains the details of the changed items
     */
    public void modelChanged(DesignModelEvent event)
    {
        // Prevent re-entrant calls to modelChanged
        if (!myInModelChanged)
        {
            myInModelChanged = true;
            processEvent(event);
            myInModelChanged = false;
        }
    }

    /**
     * Handle a design model event
     * @param event design model event
     */
    private void processEvent(DesignModelEvent event)
    {
        IMXMLItem processedItem = null;
        String isModelValid = null;

        DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
        for (int i = 0; i < itemEvents.length; i++)
        {
            DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
            IMXMLItem item = (IMXMLItem)itemEvent.item;
            switch (itemEvent.type)
            {
                case ADD:
                    handleAdd(item);
                    break;
                case VALID:
                    processedItem = item;
                    isModelValid = "true";
                    break;
                case INVALID:
                    // Invalid events with subtype 2 are ignored
                    if (itemEvent.subtype != 2)
                    {
                        isModelValid = "false";
                        processedItem = item;
                    }
                    break;
                default:
                    break;
            }
        }

        // When a batch holds several VALID/INVALID events, the last one decides, applied to its
        // own item.
        if (isModelValid != null && processedItem != null)
        {
            if (isModelValid.equals("true"))
            {
                handleValid(processedItem);
            }
            else
            {
                handleInvalid(processedItem);
            }
        }
    }

    private void handleDelete(IMXMLItem item)
    {
    }

    private void handleAdd(IMXMLItem item)
    {
        // While the view shows an error, adding an item that is valid in a valid model clears the
        // error.
        if (myIsInvalid)
        {
            if (item.isValid() && item.getModel().isValid())
            {
                handleValid(item);
            }
        }
    }

    private void handleValid(IMXMLItem item)
    {
        myIsInvalid = false;

        try
        {
            m_errorComponent = null;
            m_errorOffset = -1;
            // Clearing the error still does not show a root that fails the unsupported-root check.
            if (item == m_mxmlDoc.getRoot())
            {
                if (checkForUnsupportedRoot(item))
                    return;
            }

            getMXMLDesignView4Commander().clearErrorState();
        }
        catch (Exception ex)
        {
            MXMLPlugin.log("Error in handleValid() in MXMLDesignView4Controller: ", ex); //$NON-NLS-1$
        }
    }

    private void handleInvalid(IMXMLItem inItem)
    {
        myIsInvalid = true;
        m_errorComponent = null;
        m_errorOffset = -1;

        // Message sources are tried in order: the document's last error, then the component
        // definition's error (which also marks that component as the one to open on click), then a
        // message built from the line and name, and finally a generic invalid-document text.
        String errorMsg = constructLastErrorMessage(m_mxmlDoc, EMPTY_STRING,
            "MXMLDesignViewController.InvalidMXML"); //$NON-NLS-1$

        if (errorMsg == null && inItem instanceof IComponentInstance)
        {
            IMXMLModel theModel = ((IComponentInstance)inItem).getComponentDefinition();
            if (theModel != null)
            {
                errorMsg = constructLastErrorMessage(theModel, inItem.getName().getName(),
                    "MXMLDesignViewController.InvalidComponent"); //$NON-NLS-1$

                if (errorMsg != null)
                    m_errorComponent = inItem;
            }
        }

        if (errorMsg == null)
        {
            int errLine = getLastErrorLine(m_mxmlDoc);
            String itemName = inItem.getName().getName();
            // The name "DummyRoot:Root" marks a file whose root type could not be determined.
            boolean isUnknownRoot =
                (itemName != null && inItem.getName().toString().equals("DummyRoot:Root")); //$NON-NLS-1$

            // There are errors in the model at a known line
            if (errLine > 0 && itemName != null)
            {
                if (isUnknownRoot)
                {
                    // type of invalid file is unknown, but MXML is present in the file
                    // display a different message.
                    errorMsg = MessageFormat.format(
                        Messages.getString("MXMLDesignViewController.InvalidRootLine"), //$NON-NLS-1$
                        String.valueOf(errLine));
                }
                else
                {
                    errorMsg = MessageFormat.format(Messages
                        .getString("MXMLDesignViewController.InvalidItem"), //$NON-NLS-1$
                        String.valueOf(errLine), itemName);
                }
            }
            // No error line is known for the model, display another error message
            else if (itemName != null)
            {
                if (isUnknownRoot)
                {
                    // Offset 0 makes errorStateClicked reveal the start of the source. Other cases
                    // keep -1, which reveals nothing.
                    m_errorOffset = 0;
                    errorMsg = Messages.getString("MXMLDesignViewController.InvalidRoot"); //$NON-NLS-1$
                }
                else
                {
                    errLine = getErrorLineForItem(inItem);
                    errorMsg = MessageFormat.format(Messages
                        .getString("MXMLDesignViewController.InvalidItem"), //$NON-NLS-1$
                        String.valueOf(errLine), itemName);
                }
            }
        }

        if (errorMsg == null)
            errorMsg = Messages.getString("MXMLDesignViewController.InvalidDocument"); //$NON-NLS-1$

        getMXMLDesignView4Commander().showErrorState(errorMsg, "Error");
    }

    private boolean checkForUnsupportedRoot(IMXMLItem inRootItem)
    {
        // The root must derive from UIComponent and also be a visual component instance. Otherwise
        // a message (not an error) is shown and true is returned.
        if (!inRootItem.isInstanceOf("mx.core.UIComponent")) //$NON-NLS-1$
        {
            String errorMsg = MessageFormat.format(Messages
                    .getString("MXMLDesignViewController.UnsupportedRoot"), //$NON-NLS-1$
                    inRootItem.getName().getName());
            getMXMLDesignView4Commander().showErrorState(errorMsg, icon_DVMessage);
            return true;
        }

        if (inRootItem instanceof IComponentInstance
            && ((IComponentInstance)inRootItem).isVisual())
            return false;

        String errorMsg = MessageFormat.format(Messages
                .getString("MXMLDesignViewController.NonVisualRoot"), //$NON-NLS-1$
                inRootItem.getName().getName());
        getMXMLDesignView4Commander().showErrorState(errorMsg, icon_DVMessage);
        return true;
    }

    private void invalidCustomComponentChild(IMXMLItem myParent)
    {
        String errorMsg = MessageFormat.format(Messages
                .getString("MXMLDesignViewController.InvalidCustomComponent"), //$NON-NLS-1$
                myParent.getName().getName());
        getMXMLDesignView4Commander().showErrorState(errorMsg, "Error");
    }

    public void componentError(IMXMLItem inItem, IDesignAssetContext.ErrorKind inErrorKind)
    {
        if (inErrorKind == IDesignAssetContext.ErrorKind.CLEAR)
            getMXMLDesignView4Commander().clearErrorState();
        else if(inErrorKind == IDesignAssetContext.ErrorKind.INVALID_CUSTOM_COMPONENT_CHILD)
            invalidCustomComponentChild(inItem);
        else if(inErrorKind == IDesignAssetContext.ErrorKind.INVALID_CUSTOM_COMPONENT)
            handleInvalid(inItem);
    }

    public void handleReturnKeyPress()
    {
        getMXMLDesignView4Commander().handleReturnKeyPressed();
    }

    public void doTextPaste()
    {
        getMXMLDesignView4Commander().doTextPaste();
    }

    public void doTextCopy()
    {
        getMXMLDesignView4Commander().doTextCopy();
    }

    public void doTextDelete()
    {
        getMXMLDesignView4Commander().doTextDelete();
    }

    public void doTextCut()
    {
        getMXMLDesignView4Commander().doTextCut();
    }

    public void doTextSelectAll()
    {
       getMXMLDesignView4Commander().doTextSelectAll();
    }

    private MXMLDesignView4Commander getMXMLDesignView4Commander()
    {
        return (MXMLDesignView4Commander)m_player.getMXMLDesignViewCommander();
    }

    /**
     * Handle fit to content.
     */
    public void fitToContent()
    {
        asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped when the surface is gone or inactive by the time the runnable runs.
                if (myDesignSurface != null && myDesignSurface.isActive())
                    removeSizes();
            }
        });
    }

    private void removeSizes()
    {
        String value = null;

        try
        {
            // Wrap the properties change in its own transaction (i.e. undo)
            m_mxmlDoc.beginEditBatch();
            try
            {
                if (m_mxmlDoc.getRoot() instanceof IStatefulComponentInstance)
                {
                    IStatefulComponentInstance comp = (IStatefulComponentInstance)m_mxmlDoc.getRoot();
                    // A null value is set on all four size properties. The batch makes them a
                    // single undo step.
                    comp.setProperty("width", value);
                    comp.setProperty("height", value);
                    comp.setProperty("minWidth", value);
                    comp.setProperty("minHeight", value);
                }
            }
            finally
            {
                m_mxmlDoc.endEditBatch();
            }
        }
        catch (Exception ex)
        {
            Activator.log("Error in design view commander fit to content: ", ex); //$NON-NLS-1$
        }
    }

    public String getSkinClassCurrentValue(IMXMLItem item)
    {
        return getMXMLDesignView4Commander().getSkinClassCurrentValue(item);
    }

    public void selectionChanged(SelectionChangedEvent event)
    {
    }

    /**
     *  Override to check that the paste operation is allowed
     */
    @Override
    public void pasteClipboard() throws ModelEditException
    {
        // Check that we are allowed to paste here.
        IDesignModel.IModelPosition pastePosition = m_mxmlDoc.determinePastePosition();
        IDesignItem positionParent = pastePosition.parent();

        // Pasting into a view navigator container is allowed only under navigationContent,
        // titleContent or actionContent. Elsewhere the paste is dropped without notice.
        if (positionParent instanceof IMXMLItem)
        {
            IComponentInstance pasteContainer = ModelUtils.getContentParent((IMXMLItem)positionParent);
            // The insertion parent may require special processing
            if (pasteContainer != null &&
                (pasteContainer.isInstanceOf("spark.components.supportClasses.ViewNavigatorApplicationBase") ||
                 pasteContainer.isInstanceOf("spark.components.ViewNavigator") ||
                 pasteContainer.isInstanceOf("spark.components.TabbedViewNavigator")))
            {
                if (!allowPasteInViewNav((IMXMLItem)positionParent))
                {
                    return;
                }
            }
        }

        super.pasteClipboard();
    }

    /**
     * Determine if the paste is allowed in a particular position in a ViewNavigatorBase
     * @param inPositionParent The parent of the paste position
     * @return true paste is allowed
     */
    private boolean allowPasteInViewNav(IMXMLItem inPositionParent)
    {
        IMXMLItem positionGrandparent = inPositionParent.getParent();
        if (positionGrandparent instanceof IMXMLProperty)
        {
            // Check for valid property for the site of the paste
            String propertyName = positionGrandparent.getName().getName();
            if (propertyName.equals("navigationContent") ||
                propertyName.equals("titleContent") ||
                propertyName.equals("actionContent"))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void pasteComplete(DesignModelSelection selection, String[] xtra)
    {
        System.out.println("Unimplemented: MXMLDesignView4Controller.pasteComplete");
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        System.out.println("Unimplemented: MXMLDesignView4Controller.widgetDefaultSelected");
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        System.out.println("Unimplemented: MXMLDesignView4Controller.widgetSelected");
    }

    @Override
    public void keyTraversed(TraverseEvent e) {
        System.out.println("Unimplemented: MXMLDesignView4Controller.keyTraversed");
    }

    @Override
    public void setAdjustRootSize(boolean bValue)
    {
    }

    public void setRootViewSizeForZoom()
    {
    }

    /**
     * Create a ViewNavigator and handle the insert into the TabbedViewNavigator item.
     * @param inTabbedNavViewID Design ID of the item to append the ViewNavigator to.
     * @param inAfterID Optional item to insert after
     */
    private void addViewNavigator(String inTabbedNavViewID, String inAfterID)
    {
        // Open up the Wizard
        m_designEditor.setIgnoreFXGResoureChanges(true);
        Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        ViewNavAddDialog dialog = new ViewNavAddDialog(shell, m_designEditor.getProject());
        int dialogResponse = dialog.open();
        m_designEditor.setIgnoreFXGResoureChanges(false);
        // 1 is the cancel return code
        if (dialogResponse == 1)
        {
            return;
        }

        IContentHolder tabbedNavView = (IContentHolder)getItem(inTabbedNavViewID);
        Object insertionPosition = tabbedNavView.getInsertionPosition(3);
        // A non-empty after ID that resolves to an item replaces the default insertion point with
        // a position after that item. An ID that does not resolve keeps the default.
        if (inAfterID.length() > 0)
        {
            // Insert after the currently selected item.
            IMXMLItem afterItem = getItem(inAfterID);
            if (afterItem != null)
                insertionPosition = new DesignModel.DesignModelPosition(afterItem, IDesignModel.IModelPosition.positionAfter);
        }

        // Make the content of the view navigator
        String tabLabel = dialog.getTabLabelValue();

        Set<String> existingViewNames = new HashSet<>();
        List<? extends IInstance> navigators = tabbedNavView.getInstances();
        for (IInstance item : navigators)
        {
            IMXMLProperty viewName = item.getChildProperty("firstView");
            if (viewName != null)
            {
                existingViewNames.add(viewName.getValue().toString());
            }
        }
        // The new tab's position is one past the existing navigators: with 2 present it is 3.
        // Existing firstView names are passed in so the generated view name can be told apart from
        // them.
        String viewName = createViewNavFirstView(dialog.getTabLabelValue(),
                navigators.size() + 1, existingViewNames);

        // Add new ViewNavigator to tabbed view navigator
        IMXMLModel model = tabbedNavView.getModel();
        IComponentInstance viewNav = null;
        model.beginEditBatch();
        try
        {
            viewNav = (IComponentInstance)tabbedNavView.newInstance(
                    "spark.components.ViewNavigator", (IDesignModel.IModelPosition)insertionPosition, 1);
            viewNav.setProperty("width", "100%");
            viewNav.setProperty("height", "100%");
            viewNav.setProperty("firstView", viewName);
            String title = dialog.getTitleValue();
            if (title.length() > 0)
                viewNav.setProperty("title", title);
            if (tabLabel.length() > 0)
                viewNav.setProperty("label", tabLabel);
            Object tabIcon = dialog.getTabIconValue();
            if (tabIcon != null)
            {
                // The icon is either a plain source string or image data that writes its own FXG
                // code into the icon property.
                if (tabIcon instanceof String)
                    viewNav.setProperty("icon", tabIcon.toString());
                else if (tabIcon instanceof MultiImageSourceData)
                {
                    // This generates and imports the fxg icons into the mxml model in the property slot
                    ((MultiImageSourceData)tabIcon).generateCode(viewNav, "icon");
                }
            }
        }
        catch (ModelEditException ex)
        {
            MXMLPlugin.log("MXMLDesignView4Controller.addViewNavigator failed", ex);
            return;
        }
        finally
        {
            model.endEditBatch();

            // Finish up by selecting the new ViewNavigator
            model.getSelectionProvider().setSelection(new DesignModelSelection(viewNav));
        }

        ArrayList<String> fxgIcons = dialog.getFxgIcons();
        // FXG class imports are added after the batch closes, at the offset of the root tag.
        // Entries that give no binding target are skipped.
        if ((fxgIcons == null) || (fxgIcons.isEmpty()))
            return;

        MXMLDocument currentMXMLDocument = (MXMLDocument)m_designEditor.getMXMLEditor().getCurrentActiveDocument();
        int insertOffset = model.getRoot().getOffset();
        for (String fxg : fxgIcons)
        {
            // If the FXG class is NOT to be imported then it will be null
            String fxgClass = DataBindingUtils.getSimpleBindingTarget(fxg);
            if (fxgClass != null)
                currentMXMLDocument.insertImport(fxgClass, insertOffset);
        }
    }

    private String createViewNavFirstView(String inViewNavLabel, int inTabPosition,
            Set<String> existingViewNames)
    {
        // This static field is set before the name is generated so the generator can read the tab
        // position.
        MXMLFileContentGeneratorUtils.viewPosition = inTabPosition;
        String firstViewName = MXMLFileContentGeneratorUtils.generateViewName(m_designEditor.getProject().getProject(),
                inViewNavLabel, null, "views", true, existingViewNames);
        IMXMLViewContentGenerator viewGenerator = MXMLFileContentGeneratorUtils.createViewContentGenerator(firstViewName,
                inViewNavLabel, m_designEditor.getProject().getProject(), "views");
        MXMLFileContentGeneratorUtils.createView(viewGenerator, null);
        return viewGenerator.getActionScriptClassModel().getQualifiedName();
    }

    /**
     * Forward new DPI settings to the DesignStylist and refresh the styles.
     * @param inDeviceDPI
     * @param inOSPlatform
     */
    public void mediaAttributesChanged(int inDeviceDPI, String inOSPlatform)
    {
        myDesignStylist.setDeviceDPI(inDeviceDPI);
        myDesignStylist.setOSPlatform(inOSPlatform);
        myDesignStylist.refreshStyles();
    }

    /**
     * Refresh the Properties view after the styles are reloaded
     */
    @Override
    public void stylesRefreshed()
    {
        this.needsRefreshPI();
    }

    // Model Walker methods

    private void setTimer(long delayAcceptable)
    {
        startTimeMillis = System.currentTimeMillis();
        allowedDelay = delayAcceptable;
        checkNeeded = true;
    }

    /**
     * The timer is armed with DVPreLoadingMaxAllowedTime (5000 ms) when installDesignSurface
     * starts. After stopTimer it always reports false.
     */
    private boolean isTimeElapsed()
    {
        if (checkNeeded)
        {
            if (System.currentTimeMillis() > startTimeMillis + allowedDelay)
                return true;
        }

        return false;
    }

    /**
     * Stop checking how long the model interpretation takes.
     */
    private void stopTimer()
    {
        checkNeeded = false;
    }

    /**
     * Overridden method from IModelWalkerController
     */
    @Override
    public boolean continueModelInterpretation(IMXMLItem inItem)
    {
        // The cancel flag is checked before and after the dialog. The dialog itself can set it, so
        // the second check catches a cancel made during this call.
        if (currentLoadingCancelled)
            return false;

        // check if EnableDV preference is switched off on preference page
        if (!FlexBuilderEditorCore.getDefault().getPreferenceStore()
                .getBoolean("enableDV"))
            return false;

        if (isTimeElapsed())
        {
            triggerMessageDialog();
        }

        if (currentLoadingCancelled)
            return false;

        return true;
    }

    /**
     * Trigger the message dialog
     */
    private void triggerMessageDialogImpl()
    {
        MessageDialogWithToggle userFeedbackDialog = new MessageDialogWithToggle(Display.getDefault()
                .getActiveShell(), Messages
                .getString("MXMLDesignView4Controller.DVLoadingCanelDialog.Title"), null, //$NON-NLS-1$
                Messages
                        .getString("MXMLDesignView4Controller.DVLoadingCanelDialog.Message1"), //$NON-NLS-1$
                3, new String[] {
                        Messages
                                .getString("MXMLDesignView4Controller.DVLoadingCanelDialog.StopLoading"), //$NON-NLS-1$
                        Messages
                                .getString("MXMLDesignView4Controller.DVLoadingCanelDialog.ContinueLoading") }, //$NON-NLS-1$
                1, Messages.getString("MXMLDesignView4Controller.DVLoadingCanelDialog.ToggleMessage"), //$NON-NLS-1$
                false);

        int buttonId = userFeedbackDialog.open();
        boolean toggleStaus = userFeedbackDialog.getToggleState();
        handleDesignViewLoadOptionDialogClosing(buttonId, toggleStaus);
    }

    private void triggerMessageDialog()
    {
        triggerMessageDialogImpl();
    }

    @Override
    public boolean isModelLoadingCancelled()
    {
        return currentLoadingCancelled;
    }

    /**
     * Handle options selected on message dialog Post this call, this instance of controller can detect user's chosen option
     * @param buttonId ID of button selected as user action
     * @param toggleStatus Status of toggle to indicate if user does not want to interpret boolean(true for yes and false for No
     */
    public void handleDesignViewLoadOptionDialogClosing(int buttonId, boolean toggleStatus)
    {
        // 256 is the id of the stop loading button, 257 of the continue loading button
        if (buttonId == 256)
        {
            stopTimer();
            currentLoadingCancelled = true;
            getMXMLDesignView4Commander().showErrorState(Messages
                    .getString("MXMLDesignView4Controller.DVMessage.IncompleteLoadigMessage"),
                    "Error");
        }
        else
        {
            currentLoadingCancelled = false;
            // Continuing with the toggle set turns off timing for the rest of this load.
            // Continuing without it asks again after DVPreLoadingRecheckTime (10000 ms).
            if (buttonId == 257 && toggleStatus)
            {
                stopTimer();
            }
            else
            {
                setTimer(DVPreLoadingRecheckTime);
            }
        }
    }

    static public void asyncExec(final Runnable inRunnable)
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
                inRunnable.run();
            }
        });
    }

    public void designViewInitializationStarted()
    {
        // Cleared at the start of each initialisation, so a new load waits for fresh library SWFs
        // before continuing.
        librarySWFLoaded = false;
    }

    private void addCircularDependancyError(String errorDetails)
    {
        IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
                .getDesignModeErrorHandler();
        if (designModeErrorHandler != null)
        {
            String projectName = designModeErrorHandler.getProjectName(m_designEditor);
            designModeErrorHandler.addCircularDependencyError(projectName, errorDetails, m_designEditor);
        }
    }

    /**
     * Report SWCs whose design mode version does not match.
     */
    private void addSwcInterpretingFailureDetails(
            Map<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>> failureDetails)
    {
        if ((failureDetails != null) && (failureDetails.size() != 0))
        {
            ArrayList<IDesignModeSWCInfo> details = failureDetails
                    .get(IDesignModeSWCInfo.DesignModeSWCInfo.VERSION_MISMATCH);
            if (details != null)
            {
                IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
                        .getDesignModeErrorHandler();
                if (designModeErrorHandler != null)
                {
                    String projectName = designModeErrorHandler.getProjectName(m_designEditor);
                    ArrayList<VersionMismatchPerFileInfo> versionMismatchDetails =
                        new ArrayList<VersionMismatchPerFileInfo>();
                    for (IDesignModeSWCInfo info : details)
                    {
                        if ((info != null) && (info instanceof VersionMismatchPerFileInfo))
                        {
                            versionMismatchDetails.add((VersionMismatchPerFileInfo)info);
                        }
                    }
                    designModeErrorHandler.addVersionMismatchFailureDetails(projectName,
                            versionMismatchDetails, m_designEditor);
                }
            }
        }
    }

    /**
     * Report SWCs that are not needed in design view.
     */
    private void addToBeExcludedSWCDetails(
            Map<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>> failureDetails)
    {
        if ((failureDetails != null) && (failureDetails.size() != 0))
        {
            ArrayList<IDesignModeSWCInfo> details = failureDetails
                    .get(IDesignModeSWCInfo.DesignModeSWCInfo.NOT_NEEDED_IN_DV);
            if (details != null)
            {
                IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
                        .getDesignModeErrorHandler();
                if (designModeErrorHandler != null)
                {
                    String projectName = designModeErrorHandler.getProjectName(m_designEditor);
                    ArrayList<DesignModeExcludedSWCInfo> excludedSWCDetails =
                        new ArrayList<DesignModeExcludedSWCInfo>();
                    for (IDesignModeSWCInfo info : details)
                    {
                        if ((info != null) && (info instanceof DesignModeExcludedSWCInfo))
                        {
                            excludedSWCDetails.add((DesignModeExcludedSWCInfo)info);
                        }
                    }
                    designModeErrorHandler.addExcludedSWCDetails(projectName, excludedSWCDetails,
                            m_designEditor);
                }
            }
        }
    }

    public class DesignViewCallbacks implements IPlayerListener
    {
        public void _artBoardStarted(ArrayList<String> inParams)
        {
            if (DesignViewDebug.option_DisableTraceCallsDuringUnitTests && DebugUtil.isRunningArtBoardTests())
            {
                PlayerCaller.callFunction(m_player.getExternalPlayer(),
                        "_setDebugConfigOption", new Object[] { "traceCallbacks", false }); //$NON-NLS-1$ //$NON-NLS-2$
                PlayerCaller.callFunction(m_player.getExternalPlayer(),
                        "_setDebugConfigOption", new Object[] { "traceExternalCalls", false }); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        /**
         * 1st Step in design view initialization
         */
        public void designViewInitialized(ArrayList<String> inParams)
        {
            try
            {
                loadLibrarySWCs();
            }
            catch (Throwable t)
            {
                MXMLPlugin.log("MXMLDesignView4Controller.designViewInitialized failed", t); //$NON-NLS-1$
            }
        }

        public boolean getSnappingPreference(ArrayList<String> inParams)
        {
            return MXMLCorePlugin.getDefault().getPluginPreferences()
                    .getBoolean("snapping");
        }

        public void moveSelection(final ArrayList<String> inParams)
        {
            // Post the operation to run on the UI thread
            asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (myDesignSurface != null)
                        moveSelectionNow(inParams);
                }

            });
        }

        public void moveSelectionNow(ArrayList<String> inParams)
        {
            try
            {
                // The whole move is one edit batch and is closed even when the move fails.
                m_mxmlDoc.beginEditBatch();
                MXMLDesignView4Controller.this.moveSelection(inParams);
            }
            catch (ModelEditException ex)
            {
                MXMLPlugin.log("MXMLDesignView4Controller.moveSelectionNow failed", ex); //$NON-NLS-1$
            }
            finally
            {
                m_mxmlDoc.endEditBatch();
            }
        }

        public void changeCursor(ArrayList<String> inParams)
        {
            DesignCursors.setCursor(inParams.get(0), m_player.getPlayerControl());
        }

        public void reportInternalError(ArrayList<String> inParams)
        {
            StringBuilder message = new StringBuilder(inParams.get(0));
            int count = inParams.size();
            // The first param leads the message, the middle params are appended with commas, and
            // the last param is added on its own line unless it equals the NULL constant. For
            // example, ["E1","a","b","trace"] logs "E1,a,b" followed by "trace" on a new line.
            for (int i = 1; i < count - 1; i++)
                message.append(new StringBuilder(",").append(inParams.get(i)).toString()); //$NON-NLS-1$

            if (!inParams.get(count-1).equals(IMXMLConstants.NULL))
                message.append(new StringBuilder("\n").append(inParams.get(count-1)).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            GlobalLog.log(message.toString(), null);
        }

        public void callLaterErrorOccurred(ArrayList<String> inParams)
        {
            GlobalLog.log("An exception occurred during a Flex sdk callLater() call"); //$NON-NLS-1$
            GlobalLog.log(inParams.get(0));
        }

        public void itemLayoutFailed(ArrayList<String> inParams)
        {
            final String itemID = inParams.get(0);
            asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (myDesignSurface != null)
                    {
                        DesignSurface surface = findSurfaceForItemID(itemID);
                        if (surface != null)
                        {
                            surface.refreshFailedLayoutItem(itemID, false);
                        }
                    }
                }
            });
        }

        public void flexLayoutErrorOccurred(ArrayList<String> inParams)
        {
            GlobalLog.log("An exception occurred during Flex layout"); //$NON-NLS-1$
            GlobalLog.log(inParams.get(0));
            String message = Messages.getString("MXMLDesignViewController.dvError.layoutError");
            addProblem(message);
        }

        public void moduleErrorLoadErrorOccurred(ArrayList<String> inParams)
        {
            GlobalLog.log(new StringBuilder("An error occurred loading module ").append(inParams.get(0)).toString()); //$NON-NLS-1$
        }

        public void embeddedAssetsSwfLoaded(ArrayList<String> inParams)
        {
            MXMLDesignView4Controller.this.embeddedAssetsSwfLoaded();
        }

        /**
         * 2nd Step in design view initialization
         */
        public void runtimeStylesLoaded(ArrayList<String> inParams)
        {
            // A non-empty first param carries a loading message, which is logged before
            // continuing.
            if (!IMXMLConstants.emptyString.equals(inParams.get(0)))
            {
                GlobalLog.log(inParams.get(0), null);
            }
            MXMLDesignView4Controller.this.runtimeStylesLoaded();
        }

        /**
         * 3rd Step in design view initialization.
         * Fired when the item we listen for has finished updating.
         */
        public void itemUpdateComplete(ArrayList<String> inParams)
        {
            if (isDisposed())
                return;

            IMXMLItem item = myDesignSurface.getItem(inParams.get(0));
            // Only the item that was registered in listenForItemUpdateComplete moves the load
            // forward. Other update notifications are ignored.
            if (item == myLayoutCompleteItem)
            {
                myLayoutCompleteItem = null;
                rootItemUpdateComplete();
            }
        }

        public void updateComplete(ArrayList<String> inParams)
        {
            if (myPINeedsRefresh)
            {
                // Clearing the flag here lets the next needsRefreshPI ask for another update.
                myPINeedsRefresh = false;
                PropertiesView.refreshUI();
                AppearanceView.refreshUI();
            }
        }

        public String navAddView(ArrayList<String> inParams) throws ModelEditException
        {
            String retValue = IMXMLConstants.FALSE;
            if (inParams.size() > 0)
            {
                String itemId = inParams.get(0);
                String parentId = (inParams.size() > 1) ? inParams.get(1) : ""; //$NON-NLS-1$
                String afterId = (inParams.size() > 2) ? inParams.get(2) : ""; //$NON-NLS-1$

                IMXMLItem mxmlItem = getItem(itemId);
                // Tabbed navigators get a ViewNavigator through a separate dialog, and that path
                // always answers TRUE.
                if (mxmlItem.isInstanceOf("spark.components.TabbedViewNavigatorApplication") ||
                    mxmlItem.isInstanceOf("spark.components.TabbedViewNavigator"))
                {
                    addViewNavigator(itemId, afterId);
                    return IMXMLConstants.TRUE;
                }

                List<IMXMLItem> selectedItems = m_player.getSelectedItems();

                IMXMLItem selectedItem = null;
                if (selectedItems != null && selectedItems.size() > 0)
                    selectedItem = selectedItems.get(0);

                // Adding inline navigator components (including view navigators
                // and action bars)
                Shell shell = MXMLPlugin.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getShell();

                // the item we are adding a navigator component to determines
                // if we need to put up the full dialog or not.
                NavAddDialog dialog = new NavAddDialog(shell, m_designEditor, m_mxmlDoc,
                    itemId.equals(parentId), mxmlItem, selectedItem);

                if (dialog.open() == Window.OK)
                {
                    // Get selections back and add selected view or action bar
                    // to the proper view stack
                    XMLName component = dialog.getComponentClassname();
                    String panelLabel = dialog.getPanelLabel();

                    IComponentInstance viewStack = dialog.getViewStackRef();
                    String viewStackId = ""; //$NON-NLS-1$
                    if (viewStack != null)
                    {
                        parentId = getDesignId(viewStack);
                        viewStackId = dialog.getViewStackId();
                    }

                    // Do not allow empty or undefined ids
                    if (!parentId.equals("")) //$NON-NLS-1$
                    {
                        DesignModelSelection insertWhere = null;
                        if (afterId.equals(""))
                        {
                            IMXMLItem viewStackItem = null;
                            // With a known view stack, the new component goes after its last
                            // non-property child, or first inside an empty stack.
                            if (viewStackId != null)
                            {
                                viewStackItem = m_mxmlDoc.findItemByID(viewStackId);
                            }

                            if (viewStackItem != null)
                            {
                                List<? extends IMXMLItem> viewStackChildren =
                                    viewStackItem.getNonPropertyChildren();

                                IMXMLItem lastChild = null;
                                if (viewStackChildren.size() > 0)
                                {
                                    lastChild = viewStackChildren.get(viewStackChildren
                                        .size() - 1);
                                    insertWhere = new DesignModelSelection(lastChild, true);
                                }
                                else
                                {
                                    insertWhere = new DesignModelSelection(viewStackItem,
                                        false);
                                }
                            }
                            else
                            {
                                insertWhere = new DesignModelSelection(getItem(parentId),
                                    false);
                            }
                        }
                        else
                        {
                            insertWhere = new DesignModelSelection(getItem(afterId), true);
                        }

                        // If a view stack was chosen, bind the selected item's
                        // dataProvider to it
                        m_mxmlDoc.beginEditBatch();
                        try
                        {
                            // The selected item's dataProvider is bound to the chosen view stack
                            // in the same undo batch as the insert.
                            if (viewStackId != null && !viewStackId.equals("")
                                && selectedItem != null)
                            {
                                ((IComponentInstance)selectedItem).setProperty("dataProvider",
                                    ModelUtils.createBindingExpression(viewStackId));
                            }

                            IComponentInstance result = m_mxmlDoc.newComponentInstance(
                                component, insertWhere, 2);
                            if (result != null)
                            {
                                result.setProperty("label", panelLabel);
                                result.setProperty("width", "100%");
                                result.setProperty("height", "100%");

                                selectOneItem(result);
                            }
                        }
                        finally
                        {
                            m_mxmlDoc.endEditBatch();
                        }

                        retValue = IMXMLConstants.TRUE;
                    }
                }
            }

            return retValue;
        }

        public String navDelView(ArrayList<String> inParams)
        {
            String retValue = IMXMLConstants.FALSE;
            String compId = inParams.get(0);
            IMXMLItem item = getItem(compId);

            // The document root is never deleted through this call.
            if (item != null && item != m_mxmlDoc.getRoot())
            {
                deleteNavItem(item);
                retValue = IMXMLConstants.TRUE;
            }

            return retValue;
        }

        private void deleteNavItem(IMXMLItem inItemToDelete)
        {
            IComponentInstance itemToSelect = null;

            // If the item to delete is selected, select its
            // content parent afterwards
            DesignModelSelection currentSelection = m_mxmlDoc.getSelectionProvider().getSelection();
            // When the deleted item was selected, its content parent is selected afterwards so the
            // selection does not point at a removed item.
            if (currentSelection.toList().contains(inItemToDelete))
            {
                itemToSelect = ModelUtils.getContentParent(inItemToDelete);
            }

            m_mxmlDoc.beginEditBatch();
            try
            {
                inItemToDelete.remove();
                if (itemToSelect != null)
                    selectOneItem(itemToSelect);
            }
            catch (ModelEditException ex)
            {
                // Failures on read-only items are not logged
                if (!ex.isReadOnly())
                {
                    MXMLPlugin.log("Error deleting navigator item", ex);
                }
            }
            finally
            {
                m_mxmlDoc.endEditBatch();
            }
        }

        public void labelEditorDone(ArrayList<String> inParams)
        {
            asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (myDesignSurface != null)
                    {
                        popupEditorComplete();
                    }
                }
            });
        }

        public void updateTextProperty(ArrayList<String> text)
        {
            final ArrayList<String> inText = text;
            asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if ((myDesignSurface != null) && myDesignSurface.isActive())
                        updateTextNow(inText);
                }
            });
        }

        private void updateTextNow(ArrayList<String> text)
        {
            String name = text.get(0);
            String value = null;
            if (text.size() > 2)
            {
                // the value contained commas; join the remaining parts again
                Iterator<String> iter = text.iterator();
                iter.next();
                value = new String();
                while (iter.hasNext())
                    value += iter.next()+",";
                value = value.substring(0, value.length()-1);
            }
            else if (text.size() == 2)
                value = text.get(1);

            try
            {
                 // Wrap the properties change in its own transaction (i.e. undo)
                 m_mxmlDoc.beginEditBatch();
                 try
                 {
                     // Only a stateful component instance is edited. Any other in-place item makes
                     // the batch a no-op.
                     if (myInPlaceEditorItem instanceof IStatefulComponentInstance)
                     {
                         IStatefulComponentInstance comp = (IStatefulComponentInstance)myInPlaceEditorItem;
                         comp.setProperty(name, value);
                     }
                 }
                 finally
                 {
                     m_mxmlDoc.endEditBatch();
                 }
             }
             catch (Exception ex)
             {
                 Activator.log("Error in DesignCallbacks.updateTextNow: ", ex); //$NON-NLS-1$
             }
        }

        /**
         * Open the source editor at the error when the error indicator is clicked
         */
        public void errorStateClicked(ArrayList<String> inParams)
        {
            // A component error opens that component's definition file. Otherwise the current
            // editor's source page is shown.
            if (m_errorComponent != null)
            {
                // open the definition of the component with the error
                IMXMLModel mxmlModel = ((IComponentInstance)m_errorComponent).getComponentDefinition();
                IFile compFile = mxmlModel.getTextProvider().getFile();
                if (compFile != null && compFile.exists())
                {
                    IWorkbench wb = PlatformUI.getWorkbench();
                    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                    IWorkbenchPage page = win.getActivePage();
                    try
                    {
                        IEditorPart editor = IDE.openEditor(page, compFile, true);
                        if (editor instanceof MXMLEditor)
                        {
                            ((MXMLEditor)editor).activateCodeEditor();
                            if (m_errorOffset >= 0)
                            {
                                ((MXMLEditor)editor).getCodeEditor().selectAndReveal(m_errorOffset, 0);
                            }
                        }
                    }
                    catch (PartInitException e1)
                    {
                        GlobalLog.log("MXMLDesignView4Controller.errorStateClicked: Could not open editor for component", e1); //$NON-NLS-1$
                    }
                }
            }
            else
            {
                m_designEditor.getMXMLEditor().activateCodeEditor();
                if (m_errorOffset >= 0)
                {
                    m_designEditor.getMXMLEditor().getCodeEditor().selectAndReveal(m_errorOffset, 0);
                }
            }
        }

        public void changeDataBinding(ArrayList<String> inParams)
                throws ModelEditException
        {
            String itemId = inParams.get(0);

            IMXMLItem mxmlItem = getItem(itemId);
            if(mxmlItem instanceof IComponentInstance)
            {
                IComponentInstance componentInstance = (IComponentInstance)mxmlItem;
                String className = componentInstance.getAsClass();
                if(className != null)
                {
                    IComponentConfigurationParameter[] configurationParameters =
                        DesignViewExtensionPointManager.getInstance().getConfigurationParameters(className);

                    // Configurations registered for the class come first. The "*" configurations
                    // are tried only when none of the class ones applied.
                    if(configureComponent(componentInstance, configurationParameters))
                        return;

                    configurationParameters =
                        DesignViewExtensionPointManager.getInstance().getConfigurationParameters("*");
                    configureComponent(componentInstance, configurationParameters);
                }
            }
        }

        private boolean configureComponent(IComponentInstance componentInstance,
            IComponentConfigurationParameter[] configurationParameters)
        {
            if(configurationParameters != null && configurationParameters.length > 0)
            {
                for(int i = 0; i < configurationParameters.length; i++)
                {
                    String mode = configurationParameters[i].getMode();
                    // The first parameter whose mode mentions dataBinding or all runs, and no
                    // further parameters are tried.
                    if(mode.contains("dataBinding") || mode.contains("all"))
                    {
                        IComponentConfiguration config = configurationParameters[i].getComponentConfiguration();
                        config.setComponentInstance(componentInstance);
                        config.run();
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Call back interface from the SWF loader thread to the main thread.
     */
    private class LoaderListener implements ILoaderListener
    {
        public LoaderListener(String editorNmae)
        {
        }

        /**
         * Called when the library SWFs are loaded. Go on to the embedded assets,
         * or reinitialize the design view if the last loading failed.
         */
        public void loadComplete(ISWFLoader inLoader)
        {
            // The status stays true when no error handler exists, so loading simply continues.
            Boolean lastLoadStatus = true;
            IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
                    .getDesignModeErrorHandler();

            if (designModeErrorHandler != null)
            {
                String projectName = designModeErrorHandler
                        .getProjectName(m_designEditor);
                lastLoadStatus = designModeErrorHandler
                        .getLastLoadingStatus(projectName);
                if (lastLoadStatus)
                {
                    designModeErrorHandler.libarySWFLoadingOver(projectName);
                }
            }

            if (lastLoadStatus)
            {
                try
                {
                    libraryPathSwfsLoaded();
                }
                catch (Throwable t)
                {
                    MXMLPlugin.log("MXMLDesignView4Controller.loadComplete failed", t); //$NON-NLS-1$
                }
            }
            else
            {
                asyncExec(new Runnable()
                {
                    public void run()
                    {
                        m_designEditor.disposePlayer();
                        m_designEditor.initializeDesignView(false,false);
                    }
                });
            }
        }

        public boolean loadFailed(ISWFLoader inLoader, String inFailedItem, String inErrorMsg)
        {
            // Swc has failed to load, hence registering this failure event with
            // the problem reporter.
            ((MXMLEditor) m_designEditor.getParentEditor()).getProblems().reportToLogCouldNotLoadSwc(
                    inFailedItem, inErrorMsg);

            // Adding failure details to list of errors
            IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler
                    .getDesignModeErrorHandler();

            if (designModeErrorHandler != null)
            {
                String projectName = designModeErrorHandler
                        .getProjectName(m_designEditor);
                designModeErrorHandler.addfialureDetails(projectName, inFailedItem,
                        inErrorMsg, null, m_designEditor);
                designModeErrorHandler.setLastLoadingStatus(projectName,false);
            }

            // With the recoverDV preference on, false is returned to the loader; otherwise true.
            if (MXMLPlugin.getDefault().getPreferenceStore().getBoolean(
                    "recoverDV"))
            {
                return false;
            }
            return true;
        }
    }
}
