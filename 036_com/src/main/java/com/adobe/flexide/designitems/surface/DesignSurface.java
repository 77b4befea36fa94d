package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.util.objtrack.ObjTracker;
import com.adobe.flexide.data.DummyDataProvider;
import com.adobe.flexide.designitems.factory.ComponentFactoryManager;
import com.adobe.flexide.designitems.modeltree.IItemFilter;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.styles.DesignStylist;
import com.adobe.flexide.designitems.types.DesignTimeSkinInfo;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;
import com.adobe.flexide.designitems.types.IDesignTypeFilter;
import com.adobe.flexide.designitems.utils.DesignCallProfiler;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.IPlayerListener;
import com.adobe.flexide.playerview.PlayerListenerHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DesignSurface owns the design items that are created in the player for an MXML Model.
 *  It keeps the map between the MXML items and their design IDs in the player.
 *  
 *  DesignSurface holds both a ModelWalker and a DesignVisitor to 
 *  process the MXML Model contents.
 * 
 */
@SuppressWarnings({ "restriction", "unused" })
public class DesignSurface
{
    private DesignTypeRegistry myDesignTypeRegistry;
    private String mySurfaceID; // the player's mapping key
    private IMXMLModel myMXMLModel;
    private ExternalPlayer myExternalPlayer;
    private PlayerListenerHost myPlayerListenerHost;
    private ComponentFactoryManager myComponentFactoryManager;
    private boolean myIsOffscreen;
    private boolean myIsActive;
    private boolean myIsInstalled;
    private String myUserKind;
    private boolean myChangeBatchInProgress = false;
    private boolean myModelChangeInProgress = false;
    private boolean myRootItemSizeChanged = false;
    private boolean myDataContextStarted = false;

    private ItemMap myItemMap;
    private DesignCommander myCommander;
    private GeometryCommander myGeometryCommander;
    private DesignVisitor myVisitor;
    private ModelWalker myModelWalker;
    private ModelListener myModelListener;
    private DesignCallbacks myDesignCallbacks;
    private IDesignAssetContext myDesignContext;
    private ISurfaceManager mySurfaceManager;

    private DesignStylist myDesignStylist;
    private boolean myNeedsRefreshStyles = false;

    private NamedItemManager myNamedItemManager;
    
    private boolean myNeedsRefreshSelectionAdornments = false;
    private DesignSurface myParentSurface;
    private IComponentInstance myItemBeingEdited;
    private boolean myIsAutoSizeComponent = true;
    private INudgeManager myNudgeMeister;
    
    private String myDummyDataItemID = IMXMLConstants.emptyString;
    private boolean myNeedsSyncDummyData = false;
    private List<IComponentInstance> myListsNeedingDummyData = null;

    public interface INudgeManager
    {
        public void nudgeSelected(int direction, int amount, DesignSurface inSurface);

        public void undoBeginning();

        public void flush();
    }

    private boolean myNeedsValidateArtBoard = false;
    private FXGComponentManager myFXGComponentManager;
    private List<IMXMLItem> myItemsToRefresh = new ArrayList<IMXMLItem>();
    private boolean myClipComponent;
    private static int ourSurfaceCount = 0;
    private ToolProperties myToolProperties;
    
    private IRootBoundsManager myRootBoundsManager;
    
    /**
     * DesignSurface constructor, creating the components needed to 
     *  manage Design Items.
     * @param inMXMLModel - the IMXMLModel that this object will 
     *  create DesignItems for.
     * @param inExternalPlayer - the ExternalPlayer which is used
     *  to send commands to the player.
     * @param inPlayerListnerHost - the PlayerListenerHost that routes
     *  player events to the appropriate IPlayerListener. One of
     *  those IPlayerListeners is a DesignCallbacks object that was
     *  created by (and referenced by) this DesignSurface.
     * @param inRegistry - the DesignTypeRegistry for this DesignSurface.
     * @param inDesignStylist - the DesignStylist that will hold the 
     *  effective styles.
     * @param inComponentFactoryManager - the ComponentFactoryManager
     *  that manages factory generated components.
     * @param inContext - the IDesignAssetContext that tracks design assets.
     * @param inSurfaceManager - the ISurfaceManager that tracks all
     *  DesignSurfaces.
     * @param inUserKind - the user kind of this surface; it also
     *  prefixes the surface ID.
     * @param inFXGComponentManager - the FXGComponentManager for 
     *  managing the list of FXG components to be rendered.
     * @param inNudgeManager - the INudgeManager for managing 
     *  arrow key nudging of selected items.
     * 
     * The other DesignSurface objects are instantiated in this 
     * constructor.
     */
    public DesignSurface (IMXMLModel inMXMLModel, ExternalPlayer inExternalPlayer, 
            PlayerListenerHost inPlayerListnerHost, DesignTypeRegistry inRegistry, 
            DesignStylist inDesignStylist, ComponentFactoryManager inComponentFactoryManager, 
            IDesignAssetContext inContext, ISurfaceManager inSurfaceManager, String inUserKind,
            FXGComponentManager inFXGComponentManager, INudgeManager inNudgeManager)
    {
        myMXMLModel = inMXMLModel;
        myExternalPlayer = inExternalPlayer;
        myPlayerListenerHost = inPlayerListnerHost;
        myDesignTypeRegistry = inRegistry;
        myDesignStylist = inDesignStylist;
        myComponentFactoryManager = inComponentFactoryManager;
        myDesignContext = inContext;
        mySurfaceManager = inSurfaceManager;
        myUserKind = inUserKind;
        myFXGComponentManager = inFXGComponentManager;
        myNudgeMeister = inNudgeManager;
        
        myIsOffscreen = false;
        myIsActive = false;
        myIsInstalled = false;

        // create the surface ID
        mySurfaceID = inUserKind + ourSurfaceCount++;

        // create the map of MXML items <--> design Items
        myItemMap = new ItemMap();
        // create the commander to send messages to the player
        myCommander = new DesignCommander(myExternalPlayer, myItemMap, this);

        // create the NamedItemManager to handle named item references
        myNamedItemManager = new NamedItemManager(myCommander);
        
        // Create the visitor for MXMLItems
        myVisitor = new DesignVisitor(this, myCommander, myDesignTypeRegistry, 
                myDesignStylist, myNamedItemManager, myComponentFactoryManager, myDesignContext, myFXGComponentManager);

        // create the ModelWalker to traverse the model with the visitor
        myModelWalker = new ModelWalker(myVisitor, true);

        // create the callback to process the player's responses
        myDesignCallbacks = new DesignCallbacks(myMXMLModel, myItemMap, this);
        // Player responses reach this surface only through this registration; dispose removes the
        // same listener, so the two calls must stay paired.
        myPlayerListenerHost.addPlayerListener(myDesignCallbacks);
        myParentSurface = null;
        myItemBeingEdited = null;

        // create a listener for the model
        myModelListener = new ModelListener(myMXMLModel, this, myCommander);
        // create a set of properties for a design tool 
        myToolProperties = new ToolProperties();
        
        // Registers this surface with the object tracker as soon as construction finishes.
        ObjTracker.track(this);
    }
    
    public void setItemFilter(IItemFilter filter)
    {
        myVisitor.setItemFilter(filter);
    }
    
    /**
     * Returns the DesignCallbacks object that was created by and is 
     * referenced by this DesignSurface object.
     * @return - the DesignCallbacks, or null after dispose
     */
    public DesignCallbacks getDesignCallbacks()
    {
        return myDesignCallbacks;
    }

    /**
     * Returns the IDesignAssetContext for this DesignSurface object.
     * @return - the IDesignAssetContext for this DesignSurface object.
     */
    public IDesignAssetContext getDesignContext()
    {
        return myDesignContext;
    }
    
    // Resets the surface counter, so IDs made after this can repeat earlier ones. Call it only
    // when no earlier surface is still installed in the player.
    public static void resetStatics()
    {
        ourSurfaceCount = 0;
    }

    /**
     * Signals the DesignSurface is no longer used.
     *  The DesignCallbacks, ModelListener and root bounds manager
     *  are disposed.
     */
    public void dispose()
    {
        // remove our player listener ourselves
        if (myDesignCallbacks != null)
        {
            // The listener is removed before the callbacks are disposed, so no player event
            // reaches a disposed callbacks object. The field is then nulled, which also makes a
            // second dispose call skip this block.
            myPlayerListenerHost.removePlayerListener(myDesignCallbacks);
            myDesignCallbacks.dispose();
            myDesignCallbacks = null;

        }
        // The model listener reference is not cleared, so getModelListener still returns it after
        // dispose.
        if (myModelListener != null) {
            myModelListener.dispose();
        }
        
        if (myRootBoundsManager != null)
        {
            myRootBoundsManager.dispose();
            myRootBoundsManager = null;
        }
    }
  
    /**
     * Signals the DesignSurface should be entirely reset.
     *  The DesignSurface is disposed, its items are cleaned up,
     *  and the associated DesignSurface on the player is removed.
     */
 
    public void removeAndDispose()
    {
        // Listeners are detached first so that the deletes sent by cleanUpItems do not feed player
        // callbacks back into this surface.
        dispose();
        cleanUpItems();

        // Only a surface that was added to the player is removed from it, so calling this twice
        // sends the remove only once.
        if(myIsInstalled)
        {
            // remove the surface from the player
            myCommander.removeDesignSurface(mySurfaceID);
            myIsInstalled = false;
        }
    }

    /**
     * Signals to install the DesignSurface as the current DesignSurface.
     */
    public void install()
    {
        // The surface must exist in the player before the DPI and the item visit are sent, because
        // those commands are addressed to this surface ID.
        myCommander.addDesignSurface(mySurfaceID, "");
        myIsInstalled = true;
		applyMainAppDPI();
        // now transit the model
        visitModel();
    }

    /**
     * Signals to install the DesignSurface as an Offscreen DesignSurface.
     */
    public void installOffscreen()
    {
        // The commander's offscreen flag is set before the surface is added, so the add and the
        // visit are both sent in offscreen mode.
        myCommander.myIsOffscreen = true;
        myIsOffscreen = true;
        myCommander.addDesignSurface(mySurfaceID, "Offscreen");
        myIsInstalled = true;
        // now transit the model
        visitModel();
    }

    /**
     * Signals that the DesignSurface is to be installed in-place.
     * @param inParentSurface - the parent DesignSurface in which we
     *  will be installed.
     * @param inEditInPlaceItem - the IComponentInstance that we are
     *  expanding in-place.
     */
    public void installForEditInPlace(DesignSurface inParentSurface, IComponentInstance inEditInPlaceItem)
    {
        // The parent must record the edited item and sync its dummy data before the child surface
        // is created in the player from the parent's current items.
        myParentSurface = inParentSurface;
        myParentSurface.setItemBeingEdited(inEditInPlaceItem);
        // sync the parent's dummy data before entering edit in place
        myParentSurface.syncDummyData();
        
        String itemIDInParentSurface = inParentSurface.getItemID( inEditInPlaceItem);
        // A null ID means the edited item has not been processed into the parent's player surface.
        // The add below is still sent, and the string then carries "null" as the item ID.
        if (itemIDInParentSurface == null) {
            GlobalLog.log("Error found in enter EIP");
            System.out.println("looking for icompinstance: " + inEditInPlaceItem.hashCode() + " " + inEditInPlaceItem);
        }
        // The add argument has the form "EditInPlace,<parentSurfaceID>,<itemID>", e.g.
        // "EditInPlace,Design0,item12".
        myCommander.addDesignSurface(mySurfaceID, "EditInPlace," + inParentSurface.getID() + "," + 
                itemIDInParentSurface);
        myIsInstalled = true;
        // now transit the model
        visitModel();
    }
    
    /**
     * Returns true if this DesignSurface was installed for 
     * In-Place Editing.
     */
    public boolean usedForEditInPlace() 
    {
        if (myParentSurface != null) 
        {
            return true;
        }
        return false;
    }

    /**
     * Signals that the DesignSurface for In-place editing
     *  is being removed.
     */
    public void removeForEditInPlace()
    {
        // The player surface is removed before the parent is told, so the parent's next dummy data
        // sync runs without the child surface.
        myCommander.removeEditInPlaceSurface(mySurfaceID);
        myIsInstalled = false;
        if (myParentSurface != null)
        { 
            myParentSurface.editInPlaceEnding(); 
            myParentSurface.setItemBeingEdited(null);
        }
    }

    /**
     * Returns true if the DesignSurface is currently installed,
     *  false if it has been removed.
     */
    public boolean isInstalled()
    {
        return myIsInstalled;
    }
    
    /**
     * Signals that the DesignSurface for In-place editing is ending.
     * Called on the parent surface when a child DesignSurface is 
     * being removed.
     */
    public void editInPlaceEnding()
    {
       // Only sets a flag. The sync itself happens when the parent's next change batch ends.
       needsSyncDummyData(); 
    }

    /**
     * Signals the beginning of a model transaction.
     */
    public void beginModelChange()
    {
        // if a change is already being processed, just return
        if (myModelChangeInProgress)
        {
            return;
        }
        myModelChangeInProgress = true;
        // if change batch is not in progress, do its semantics
        if (!myChangeBatchInProgress)
        {
            doBeginChangeBatch();
        }
        // reset the cumulative change flags
        myRootItemSizeChanged = false;
        myDataContextStarted = false;

        // for item renderers with dummy data, open a component context on the root
        if (myMXMLModel.getRoot().isInstanceOf("spark.components.supportClasses.ItemRenderer") 
                && DummyDataProvider.suppliesDummyData())
        {
            myDataContextStarted = myCommander.beginComponentContext(myMXMLModel.getRoot());
        }
    }

    /**
     * Signals the end of a model transaction.
     * @param inChangeEvent - the accumulation of change events in the
     *  model.
      */
    public void endModelChange (DesignModelEvent inChangeEvent)
    {
        // process any items that were queued for refreshing
        processRefreshLaterItems();

        try
        {
            // recompute the root size if it has changed
            if (myRootItemSizeChanged)
            {
                 determineRootItemSize();
                 myRootItemSizeChanged = false;
            }
            
            processCustomComponentFactories();

            // process the deferred references from this change
            myNamedItemManager.commitPendingReferences();

            // pass the named items to the player
            myNamedItemManager.applyReferences();

            myNamedItemManager.updateFactoryReferences(inChangeEvent);
            
            // check for any changes that affect the dummy data
            checkForDummyData(inChangeEvent);
            
            // close the component context opened in beginModelChange
            if (myDataContextStarted)
            {
                myCommander.endComponentContext();
            }

        }
        finally
        {
            myModelChangeInProgress = false;
            // if change batch is not in progress, do its semantics
            if (!myChangeBatchInProgress)
            {
                doEndChangeBatch();
            }
        }
   }

    /**
     * Signals the beginning of a series of discrete model transactions.
     */
    public void beginChangeBatch()
    {
        // The flag is set before the begin processing, so model changes inside the batch skip
        // their own batch begin and end.
        myChangeBatchInProgress = true;
        doBeginChangeBatch(); 
    }

    /*
     * processing done when a change batch starts, either explicitly
     * or implicitly by a model change
     */
     private void doBeginChangeBatch()
    {
         // Clears any dummy data sync request from before the batch, so only requests made during
         // this batch count.
         myNeedsSyncDummyData = false;
    }
   
     /**
      * Signals the end of a series of discrete model transactions.
      */
     public void endChangeBatch()
    {
        // Deferred work runs before the flag is cleared, in this order: dummy data, surface sync
        // during edit in place, styles, selection adornments, then artboard validation.
        doEndChangeBatch();
        // reset the boolean signalling change batch is in progress
        myChangeBatchInProgress = false;
    }

     /*
      * processing done when a change batch ends, either explicitly
      * or implicitly by a model change
      */
     private void doEndChangeBatch()
    {
         if (myNeedsSyncDummyData)
         {
             // The flag is cleared before the sync, so a request made during the sync stays set
             // for the next batch.
             myNeedsSyncDummyData = false;
             syncDummyData();
         }
         // if there is currently an edit in place, the surfaces need to be synced
         if (myItemBeingEdited != null)
         {
             mySurfaceManager.syncDesignSurfaces();
         }

         // When styles are not fully refreshed they are still updated, so the stylist gets one of
         // the two calls at the end of every batch.
         if (myNeedsRefreshStyles)
         {
             myNeedsRefreshStyles = false;
             refreshStyles();
         }
         else
         {
             // if the styles were not refreshed, still update them
             myDesignStylist.updateStyles();
         }

         if (myNeedsRefreshSelectionAdornments)
         {
             myNeedsRefreshSelectionAdornments = false;
             myCommander.refreshSelectionAdornments();
         }   

         if (myNeedsValidateArtBoard)
         {
             myNeedsValidateArtBoard = false;
             myCommander.validateArtBoard();
         }

     }
    
    /**
     * Called when a component has been added to this surface.
     * @param inItem - the component that has been added.
     */
    public void componentAddedToSurface(IComponentInstance inItem)
    {
        // ignore this if we're not supplying dummy data
        if (! DummyDataProvider.suppliesDummyData()) return;
        
        if (inItem.isInstanceOf("spark.components.DataGroup"))
        {
            needsSyncDummyData();
        }
        else if (inItem.isInstanceOf("spark.components.List"))
        {
            // The list is created lazily and set back to null after each sync, so null means no
            // List is waiting.
            if (myListsNeedingDummyData == null)
            {
                myListsNeedingDummyData = new ArrayList<IComponentInstance>();
            }
            myListsNeedingDummyData.add(inItem);
            needsSyncDummyData();
        }
    }
    
    /*
     * look for changes that affect our dummy data
     */
     private void checkForDummyData(DesignModelEvent inChangeEvent)
    {
        // if we're not providing dummy data, we don't need to check
        if (!DummyDataProvider.suppliesDummyData()) return;

        // if we have an item being edited in-place, the surfaces need their dummy data synced
        if (myItemBeingEdited != null)
        {
            mySurfaceManager.needsSyncDummyData();
        }
        
        // if we're already going to sync dummy data, we have nothing to do 
        if (myNeedsSyncDummyData) return;

        // for renderers, if any binding changes with a model change, they 
        //  need their dummy data remade
        if (myMXMLModel.getRoot().isInstanceOf("spark.components.supportClasses.ItemRenderer"))
        {
            if (dataBindingChanged(inChangeEvent))
            {
                needsSyncDummyData();
            }
        }
        
        // for skins, if an item that may carry dummy data changes, 
        //  we need to remake the dummy data
        if (myMXMLModel.getRoot().isInstanceOf("spark.components.supportClasses.Skin"))
        {
            if (dummyDataItemChanged(inChangeEvent))
            {
                needsSyncDummyData();
            }
        }
    }

    // Returns true if the event is null, since the change is unknown. Otherwise returns true on
    // the first item that is a component instance, a property whose value is not a String, or a
    // String property whose filtered value has a binding.
    private boolean dataBindingChanged(DesignModelEvent inChangeEvent)
    {
        // note it is true if for any of these conditions
        // -  null: we don't know what changed.
        // -  the item is an IComponentInstance
        // -  it's a property with a non-string value 
        // -  it's a string property that has a binding
        if (inChangeEvent == null) return true;
        
        for (Object itemEvent : inChangeEvent.getItems())
        {
            DesignModelEvent.ItemEvent changeItem = (DesignModelEvent.ItemEvent)itemEvent;
            if (changeItem.item instanceof IMXMLItem)
            {
                IMXMLItem item = (IMXMLItem)changeItem.item;
                if (item instanceof IComponentInstance) return true;
                
                if (item instanceof IMXMLProperty)
                {
                    IMXMLProperty prop = (IMXMLProperty)item;
                    if (! (prop.getValue() instanceof String))
                    {
                        return true;
                    }
                    else
                    {
                        if (DataBindingUtils.hasBinding(prop.getFilteredStringValue()))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
       
    // Returns true if the event is null. Otherwise returns true on the first item that is an "id"
    // property, a property whose host component has an ID, or a component instance.
    private boolean dummyDataItemChanged(DesignModelEvent inChangeEvent)
    {
        // note it is true if for any of these conditions
        // -  null: we don't know what changed.
        // -  it's an id prop, or a prop on a component that has an id
        // -  the item is an IComponentInstance
        if (inChangeEvent == null) return true;
        
        for (Object itemEvent : inChangeEvent.getItems())
        {
            DesignModelEvent.ItemEvent changeItem = (DesignModelEvent.ItemEvent)itemEvent;
            if (changeItem.item instanceof IMXMLItem)
            {
                IMXMLItem item = (IMXMLItem)changeItem.item;
                if (item instanceof IMXMLProperty)
                {
                    IMXMLProperty prop = (IMXMLProperty)item;
                    if (prop.getName().getName().equals("id"))
                    {
                        return true;
                    }
                    else
                    {
                        // see if the prop belongs to a component with an id
                        IComponentInstance host = prop.getComponent();
                        if (host.getID() != null)
                        {
                            return true;
                        }
                    }
                }
                if (item instanceof IComponentInstance)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /*
     * mark this surface as in need of synching any dummy data that it contains
     * at the end of this transaction. 
     */
    public void needsSyncDummyData()
    {
        myNeedsSyncDummyData = true;
    }
    
    /**
     * Signals the synching of any dummy data that the surface
     *  contains.
     */

    public void syncDummyData()
    {
        // if we're not providing dummy data, there is nothing to do
        if (!DummyDataProvider.suppliesDummyData()) return;
    
            // An item renderer gets renderer dummy data and returns, so Lists queued here stay
            // queued until a later sync.
            if (myMXMLModel.getRoot().isInstanceOf("spark.components.supportClasses.ItemRenderer"))
            {
                DummyDataProvider.supplyForItemRenderer((IComponentInstance)myMXMLModel.getRoot(), myCommander);
                return;
            }
            
            // for skins, supply the dummy data for the known skin parts
            if (myMXMLModel.getRoot().isInstanceOf("spark.components.supportClasses.Skin")) 
            {
                IMXMLItem dataGroup = myMXMLModel.findItemByID("dataGroup");
                if (dataGroup != null && dataGroup.isInstanceOf("spark.components.DataGroup")) 
                {
                    // remove the previously supplied dummy data item
                    if (!myDummyDataItemID.equals(IMXMLConstants.emptyString))
                    {
                        myCommander.callPlayerFunctionNoStrip("deleteItem", myDummyDataItemID);
                    }
                    myDummyDataItemID = DummyDataProvider.supplyForDataGroup((IComponentInstance)dataGroup, myCommander);
                    return;
                }

                IMXMLItem labelDisplay = myMXMLModel.findItemByID("labelDisplay");
                if (labelDisplay != null && labelDisplay.isInstanceOf("spark.components.RichText")) 
                {
                    DummyDataProvider.supplyForLabelDisplay((IComponentInstance)labelDisplay, myCommander);
                    return;
                }

                IMXMLItem textDisplay = myMXMLModel.findItemByID("textDisplay");
                if (textDisplay != null && textDisplay.isInstanceOf("spark.components.RichEditableText")) 
                {
                    DummyDataProvider.supplyForTextDisplay((IComponentInstance)textDisplay, myCommander);
                }
                
                IMXMLItem promptDisplay = myMXMLModel.findItemByID("promptDisplay");
                if (promptDisplay != null && promptDisplay.isInstanceOf("spark.components.RichText")) 
                {
                    DummyDataProvider.supplyForPromptDisplay((IComponentInstance)promptDisplay, myCommander);
                }
            }
            
            if (myListsNeedingDummyData != null)
            {
                // all Lists desiring dummy data have been collected by componentAddedToSurface
                 for (IComponentInstance listComp : myListsNeedingDummyData)  {
                    DummyDataProvider.supplyForList(listComp, myCommander); 
                 }

                 // Each queued List is supplied once and the queue is then dropped. A later sync
                 // supplies a List again only if componentAddedToSurface queues it again.
                 myListsNeedingDummyData = null;
            }
    }
    
    /**
     * Determine the size the player should make the root item,
     *  then sync the artboard with it.
     */
    public void determineRootItemSize()
    {
        // Passes -1 for the player size, so the Application rules below treat the player as having
        // no size. Then the artboard is synced to the size that was found.
        determineRootItemSize(-1, -1);
        // synch size of artBoard with the found root size 
        mySurfaceManager.syncRootItemSize();
    }
    
    // The parameter order is height then width, but the commander receives width then height.
    public void setPlayerWindowSize(double height, double width) 
    {
    	myCommander.setPlayerWindowSize(width, height);
    	determineRootItemSize(height, width);
    }
    
    public void determineRootItemSize(double inPlayerHeight, double inPlayerWidth)
    {
        double itemWidth;
        double itemHeight;

        IMXMLModel rootModel = getRootModel(); 
        // Does nothing on an invalid model, and also on a non-component root below.
        if (!rootModel.isValid()) return;

        IMXMLItem rootItem = rootModel.getRoot();
        // we only handle root items that are components 
        if (!(rootItem instanceof IComponentInstance)) return;

        Double actualWidth = inPlayerWidth;
        Double actualHeight = inPlayerHeight;
        IComponentInstance rootComp = (IComponentInstance) rootItem;
        Double[] calculatedSize;
        
             // The player sizes passed in are overwritten at once by the root's own size. They are
             // used below only for the Application rules and for the "player" design data.
             calculatedSize = getCalculatedSize(rootComp);
             actualWidth = calculatedSize[0];
             actualHeight = calculatedSize[1];

             // for skins, pass the host component and its design time skin info to the player
             if (rootItem.isInstanceOf("spark.components.supportClasses.Skin")) 
             {
                 // -1 means the skin root has no width or height of its own. A value that is set
                 // but not numeric also counts as -1.
                 itemWidth = -1L;
                 itemHeight = -1L;
                 if (rootItem.getChildProperty("width") != null) itemWidth = getLengthValue(rootItem.getChildProperty("width").getStringValue(), null);
                 if (rootItem.getChildProperty("height") != null) itemHeight = getLengthValue(rootItem.getChildProperty("height").getStringValue(), null);
                 // The code model class and its metadata are read while holding the code model
                 // lock.
                 synchronized(CMFactory.getLockObject()) 
                 {
                     IClassDefinition theClass = rootModel.getCodeModelClass(false);
                     
                     //  Check if there is a HostComponent metaTag and retrieve the host component's fully qualified name.
                      IMetaTag[] hostCompTags = theClass.getMetaTagsByName("HostComponent");
                      // The host component is sent only when exactly one HostComponent tag exists.
                      // With none or several, nothing is sent.
                      if (hostCompTags.length == 1) {
                          // for skins we assume a single host component
                          String hostComponent = hostCompTags[0].getValue();
                          if (hostComponent == null || hostComponent.isEmpty()) {
                              // nothing more to be done at this point
                          }
                          else {
                               String extension = myDesignTypeRegistry.getExtensionName( hostComponent);
                                
                               ArrayList<DesignTimeSkinInfo> skinInfoList = myDesignTypeRegistry.getDesignTimeSkinInfoList(hostComponent);
                               if (skinInfoList != null && skinInfoList.size() != 0) {
                                   // attempt to use the design skin text form when there is a single text info
                                   boolean setAsDesignSkinText = true;
                                   // A single designSkinText entry is sent as one field name and
                                   // value. Any other list, or a single entry of another type, is
                                   // sent whole through setHostComponent1.
                                   if (skinInfoList.size() == 1) {
                                       DesignTimeSkinInfo skinInfo = skinInfoList.get(0);
                                       if (skinInfo.type == DesignTimeSkinInfo.DesignSkinDataType.designSkinText) {
                                           String fieldName = "";
                                           String fieldValue = "";
                                           fieldName = skinInfo.hostCompField;
                                           fieldValue = skinInfo.fieldValue;
                                           myCommander.setHostComponent(hostComponent, extension, itemWidth, itemHeight, fieldName, fieldValue);
                                       }     
                                       else {
                                           setAsDesignSkinText = false;
                                       }               
                                   }
                                   else {
                                       setAsDesignSkinText = false;
                                   }
                                    
                                   if (!setAsDesignSkinText) {
                                       // otherwise pass the whole skin info list
                                       myCommander.setHostComponent1(hostComponent, extension, itemWidth, itemHeight, skinInfoList);
                                   }
                               }
                          }
                     }
                 }
             }
             // for applications, a size equal to the min size or an unset size becomes the player size
             if (rootItem.isInstanceOf("spark.components.Application") || rootItem.isInstanceOf("mx.core.Application"))
             {
                  String sWidth = rootComp.getPropertyStringValue("minWidth");
                  String sHeight = rootComp.getPropertyStringValue("minHeight");
                 
                 // A missing minimum counts as 0. For example, with no minWidth and an unset
                 // width, the width is -1, which is not 0, so it falls through to the negative
                 // check below.
                 Double minWidth = 0.0;
                 if (sWidth != null) minWidth = getLengthValue(sWidth, null);
                 Double minHeight = 0.0;
                 if (sHeight != null) minHeight = getLengthValue(sHeight, null);
                 
                 // A size equal to the minimum and smaller than the player grows to the player
                 // size. For example, minHeight 300 with a player height of 600 gives a height of
                 // 600.
                 if( (actualHeight.compareTo(minHeight) == 0 &&  actualHeight < inPlayerHeight) || (actualWidth.compareTo(minWidth)  == 0 &&  actualWidth < inPlayerWidth) ) {
                     // if we found the min size and it is smaller than the player, use the player size
                     if (actualHeight.compareTo(minHeight) == 0 &&  actualHeight < inPlayerHeight)       
                         actualHeight = inPlayerHeight;
                     if( actualWidth.compareTo(minWidth) == 0 &&  actualWidth < inPlayerWidth) 
                         actualWidth = inPlayerWidth;
                 }
                 
                 // correct for the case where no size was found
                 if (actualWidth < 0) actualWidth = inPlayerWidth;
                 if (actualHeight < 0) actualHeight = inPlayerHeight;
             }

             double doubleWidth = 0;
             double doubleHeight = 0;
             // Explicit sizes that do not parse count as 0, which is used only to choose
             // "explicit" or "min" below.
             if (rootComp.getPropertyStringValue("width") != null) {
                    try {
                        doubleWidth = new Double(rootComp.getPropertyStringValue("width")).doubleValue();
                    } catch (NumberFormatException ex) {
                        doubleWidth = 0;
                    }
             }   
             if (rootComp.getPropertyStringValue("height") != null) {
                    try {
                        doubleHeight = new Double(rootComp.getPropertyStringValue("height")).doubleValue();
                    } catch (NumberFormatException ex) {
                        doubleHeight = 0;
                    }
             } 
            
             // These boxed Double comparisons against a primitive unbox and compare the values. A
             // height taken from the player is marked "player", one that differs from the explicit
             // height is marked "min", and one that equals it is marked "explicit".
             if (actualHeight == inPlayerHeight) {
                 // remember that we made the size based on the player's height 
                 myCommander.setDesignData(myItemMap.getDesignID(rootItem), "usingHeight", "player");
             }
             else
             {
                 if (actualHeight != doubleHeight)
                 {
                     // remember that we didn't make the height based on any explicitly set value               
                     myCommander.setDesignData(myItemMap.getDesignID(rootItem), "usingHeight", "min");
                 }
                 else
                 {
                     // remember that we made it based on an explicit height 
                     myCommander.setDesignData(myItemMap.getDesignID(rootItem), "usingHeight", "explicit");
                 }
             }
             // Width is classified by the same three rules as height.
             if (actualWidth == inPlayerWidth) {
                 // remember that we made the size based on the player's width
                 myCommander.setDesignData(myItemMap.getDesignID(rootItem), "usingWidth", "player");
             }
             else
             {
                 if (actualWidth != doubleWidth)
                 {
                     // remember that we didn't make the width based on any explicitly set value
                     myCommander.setDesignData(myItemMap.getDesignID(rootItem), "usingWidth", "min");
                 }
                 else
                 {
                     // remember that we made it based on an explicit width 
                     myCommander.setDesignData(myItemMap.getDesignID(rootItem), "usingWidth", "explicit");
                 }
             }

             myCommander.setRootItemSize(rootItem, actualWidth, actualHeight);
    }

    
    /*
     * Return the size from the explicit or min width and height of the root,
     * -1 where none is found.
     */
    private Double[] getCalculatedSize(IComponentInstance rootComp) {
          // Each dimension uses the explicit value, then the minimum, then -1. For example, width
          // "abc" with minWidth "200" gives 200.
          Double calculatedWidth = getLengthValue(rootComp.getPropertyStringValue("width"), rootComp.getPropertyStringValue("minWidth"));
          Double calculatedHeight =  getLengthValue(rootComp.getPropertyStringValue("height"), rootComp.getPropertyStringValue("minHeight"));
          // return the calculated size [width, height]
          return new Double [] {calculatedWidth.doubleValue(), calculatedHeight.doubleValue()};
    }

    /**
     * Called to signal that the size of the root item has 
     *  changed; the size is recomputed at the end of the model change.
     */ 
    public void rootItemSizeChanged()
    {
        // Only marks the size as stale, so many changes in one model change cost one recompute in
        // endModelChange.
        myRootItemSizeChanged = true;
    }
    
    /*
     * Convert a length value into a number. The explicit value is used
     * if it can be parsed, else the min value. 
     */
    
    private double getLengthValue(String inValue, String inMinValue)
    {
        // Both values null gives -1, the same result as values that both fail to parse.
        if (inValue == null && inMinValue == null)
            return -1;

        if (inValue != null)
        {
            Double length = ItemUtils.getDoubleValue(inValue);
            if (length != null) return length;
        }
        
        if (inMinValue != null)
        {
            Double length = ItemUtils.getDoubleValue(inMinValue);
            if (length != null) return length;
        }
        
        // no usable value
        return -1;
    } 

    /*
     * Returns true if the root item has width and height
     * specified.
     */
       private boolean rootSizeIsSpecified() 
       {
           IMXMLModel rootModel = getRootModel();
           IMXMLItem rootItem = rootModel.getRoot();
           
           // we only handle components 
           if (!(rootItem instanceof IComponentInstance)) return false;

           IComponentInstance rootComp = (IComponentInstance) rootItem;
           
           // Both width and height properties must be present. Their values are not checked.
           if (rootComp.getProperty("width") != null && rootComp.getProperty("height") != null) 
           {
               return true;
           }
           else
           {
               return false;
           }
       }


    /**
     * Returns the ID of this DesignSurface.
     * @return - the ID of this DesignSurface.
     */
    public String getID()
    {
        return mySurfaceID;
    }
    
    /**
     * Return the player designID for the inItem
     *  NOTE!! this returns null if the item is not currently 
     *  processed into the player.
     * @param inItem
     * @return - the player designID for the inItem
     */
    public String getItemID(IMXMLItem inItem)
    {
        // Returns null for items that are not processed into the player, for example lazy children
        // of a stacked navigator.
        return myItemMap.getDesignID(inItem);
    }

    /**
     * Return the inItemID's MXML item,
     * @param inItemID
     * @return - a handle to the MXML item for the inItemID
     */
    public IMXMLItem getItem(String inItemID)
    {
        return myItemMap.getItem( inItemID);
    }
    

    /**
     * Gets the number of MXML items currently added 
     *  to the surface.
     * @return int - the number of MXML items contained in 
     * the surface
     */
    public int getMXMLItemCount()
    {
        return myItemMap.size();
    }

    /**
     * Gets the IMXMLModel for this DesignSurface.
     * @return the IMXMLModel for this DesignSurface
     */
    public IMXMLModel getMXMLModel()
    {
        return myMXMLModel;
    }

    /**
     * Gets the IMXMLModel for this DesignSurface.
     *  In cases where we wrap the model,  that is done 
     *  in a subclass.
     * @return the IMXMLModel for this DesignSurface
     */
        public IMXMLModel getRootModel()
        {
            return myMXMLModel;
        }

       /**
         * Gets the wrapped model, if any. 
         * @return null; there is no wrapped model here
         */
        public IMXMLModel getWrappedModel()
        {
            return null;
        }

     /**
     * Gets the root item of the root model.
     * @return IMXMLItem - the root item for this DesignSurface
     */
    public IMXMLItem getRootItem()
    {
        return getRootModel().getRoot();
    }

    /**
     * Returns the parent DesignSurface when installed for in-place 
     *  editing, else null.
     */   
    public DesignSurface getParentSurface()
    {
        return myParentSurface;
    }
    
    /**
     * Returns the item being edited in-place on the parent surface,
     *  or null if there is no parent surface.
     */   
    public IComponentInstance getEditInPlaceItem()
    {
        // the item we are editing is stored on our parent surface
        return myParentSurface == null ? null : myParentSurface.getItemBeingEdited();
    }

    /**
     * Returns the item of this surface that is being edited in-place,
     *  or null.
     */   
    public IComponentInstance getItemBeingEdited()
    {
        return myItemBeingEdited;
    }
    
    /*
     * record in this surface which item is being edited 
     * called via the enter edit in place
     */   
    private void setItemBeingEdited(IComponentInstance inItem)
    {
        myItemBeingEdited = inItem;
    }
    
    /*
     * record in this surface the item now being edited, called when the 
     * alignment item of a child surface changes
     */   
    private void syncItemBeingEdited(IComponentInstance inItem)
    {
        myItemBeingEdited = inItem;
    }
        
   public void syncAlignmentItem(IComponentInstance inItem) 
   {
        // Applies only to edit-in-place children. A missing item or parent is ignored without
        // logging.
        if (inItem == null || myParentSurface == null) 
              return;

        // just find the current item in the parent surface
        String parentItemID = myParentSurface.getItemID(inItem);
        if (parentItemID != null)
        {
            myCommander.syncAlignmentItem(parentItemID);
            
            // this is now the item being edited in the parent surface
            myParentSurface.syncItemBeingEdited(inItem);
            
        }
        else
        {
            // we can't find the alignment item in the parent surface
            GlobalLog.log("Error in DesignSurface.syncAlignmentItem: alignment item is not on parent surface");
        }
   }
    
    /**
     * Returns true if this is an offscreen DesignSurface..
     */
    public boolean isOffscreen()
    {
        return myIsOffscreen;
    }
    
    /**
     * Returns true if this surface is installed and not used
     *  for in-place editing.
     */
    public boolean isBaseDocumentSurface()
    {
        // Both an offscreen surface and an uninstalled one return false, the first when it was
        // installed for edit in place.
        if (myIsInstalled && myParentSurface == null) return true;
        return false;
    }

    /**
     * Returns the user kind this DesignSurface was created with.
     * @return - the user kind this DesignSurface was created with
     */
    public String getUserKind()
    {
        return myUserKind;
    }

    /**
     * Signals the DesignSurface that it is to be the current one.
     */
    public void activate()
    {
        myIsActive = true;
    }
    
    /**
     * Signals the DesignSurface that it is to be deactivated.
     */
    public void deactivate()
    {
        myIsActive = false;
    }

    /**
     * Returns whether this DesignSurface is the current one
     */
    public boolean isActive()
    {
        return myIsActive;
    }
    
 
 /**
   * Sets the player's selected items from the current artboard selection
   * of the model.
    */
  public void syncToModelSelection()
  {
        setSelection(new DesignModelSelection(DesignSelection.getSelectionForArtboard(myMXMLModel)));
  }
  
  /**
   * Sets the player's selected items, from the model selection we're called with. 
   * Does nothing if this surface is not active.
   * 
    * @param inSelection - the selection
    */
  public void setSelection(DesignModelSelection inSelection)
    {
        // Inactive surfaces ignore selection, so activate before syncing.
        if (! isActive()) return;
        
        if (inSelection == null || inSelection.isEmpty()) 
        { // treat an empty selection as a clear operation 
            myCommander.clearSelection();
            return;
        } 
        
        ArrayList<IMXMLItem> itemsToSelect = new ArrayList<IMXMLItem>(inSelection.size());

        Iterator<IDesignItem> selIter = inSelection.iterator(); 
        while(selIter.hasNext())
        {
            IDesignItem item = selIter.next();
            
            // select MXML items, except design layers; create lazy items first
                if ((item instanceof IMXMLItem) && !(item instanceof IDesignLayer)) 
                {
                    if (couldBeLazyItem((IMXMLItem)item)) 
                    {
                        createLazyItem((IMXMLItem)item);
                    }
                    itemsToSelect.add((IMXMLItem)item);
               }
         }

        myCommander.setSelectedItems(itemsToSelect);
    }          
  
  /**
   * Nudge any selected items
   * @param dx - delta in the x direction 
   * @param dy - delta in the y direction
   */
  public void nudgeSelected(int dx, int dy)
  {
      myNudgeMeister.nudgeSelected(dx, dy, this);
  }
  
  /* 
   * ----------------------------------------------
   * Visit and track the model (creating items)
   * ----------------------------------------------
   */
  
  /**
   * Transit the model, creating the Design Items 
    *  used to decorate it in the player.
   */
   protected void visitModel()
   {
       DesignCallProfiler.get().beginVisitModel(this);
       
       // The whole visit is one model change, so deferred references, root size and dummy data are
       // processed once at the end.
       beginModelChange();

       IMXMLItem root = myMXMLModel.getRoot();
       
       // for a base, onscreen surface whose root is not an application, 
       //  use the main application's styles
        if (myParentSurface == null && !myIsOffscreen && !(ItemUtils.isApplicationItem(root)))
        {
          applyMainAppStyles();
        }
       
        // Styles are updated before walking so that created items get the current effective
        // styles.
        myDesignStylist.updateStyles();
        myModelWalker.visitMXMLModel(myMXMLModel);

        endModelChange(null);
        
        DesignCallProfiler.get().endVisitModel(this);
   }
   
   
   /**
   * Sets the main application model, if valid, as the base document of the stylist.
   */
   protected void applyMainAppStyles()
   {
      IMXMLModel mainAppModel = ItemUtils.getMainAppMXMLModel(myMXMLModel);
      if (mainAppModel != null && mainAppModel.isValid()) {
            myDesignStylist.setBaseDocumentModel(mainAppModel);
        }
   }

   
    /**
     * Passes the application DPI specified in the stylist to the player.
     */
    private void applyMainAppDPI()
    {
       int mainAppDPI = myDesignStylist.getSpecifiedAppDPI();

       myCommander.setApplicationDPI(mainAppDPI);
    }

    /**
  * refresh the styles for the whole model. 
  */
  protected void refreshStyles()
  {
      myDesignStylist.refreshStyles();
	  // DPI is resent after a style refresh because the stylist supplies the specified application
	  // DPI.
	  applyMainAppDPI();
      mySurfaceManager.stylesRefreshed();
  }
  
  protected void updateStyles()
  {
      myDesignStylist.updateStyles();
  }
  
  /**
   * Signals the style refreshes are needed.
   */
  public void needsRefreshStyles()
  {
      myNeedsRefreshStyles = true;
  }
  
  /**
   * Signals a refresh of the selection adornments is needed.
   */
  public void needsRefreshSelectionAdornments()
  {
      myNeedsRefreshSelectionAdornments = true;
  }

  /**
   * Signals a validation of the artboard is needed.
   */
  public void needsValidateArtBoard()
  {
      myNeedsValidateArtBoard = true;
  }

  /**
     * Add a new MXML Item to the DesignSurface
     * @param inItemToAdd
     */
    public void addItem(IMXMLItem inItemToAdd)
    {    
        IMXMLItem parent = inItemToAdd.getParent();

        // use the array's property as the parent if we don't have the array 
        if(parent instanceof IArray && !myItemMap.containsEntry(parent) && parent.getParent() instanceof IMXMLProperty)
        {
            parent = parent.getParent();
        }
         
        //  items in declarations are only drawn if they are design declarations items
        if( parent instanceof IDeclarations) 
        {
            // A declarations child is drawn only when it is a design declarations item. It is then
            // parented to the declarations' parent.
            if (!ItemUtils.isDesignDeclarationsItem(inItemToAdd)) return;
                
            // the declarations' parent is the parent 
            parent = parent.getParent();
        }
        
        // A parentless component is a new root. Styles are refreshed before the walk, and the root
        // size is deferred to the end of the model change when it is not fully specified.
        if (parent == null && inItemToAdd instanceof IComponentInstance)
        {
            // a new root: refresh the styles and traverse into the root item
            refreshStyles();

            myModelWalker.visitRootItem((IComponentInstance)inItemToAdd);
            
            // if the root size isn't specified, it needs to be determined
            if (isBaseDocumentSurface() && !rootSizeIsSpecified()) 
            {
                rootItemSizeChanged();
            }
        }
        // an added array under a property is processed as the property
        else if (inItemToAdd instanceof IArray && parent instanceof IMXMLProperty)
        {
            addProperty((IMXMLProperty)parent);
        }
        else
        { 
            // Process the new item and any children. 
            myCommander.setDetermineInsertIndexItem(inItemToAdd);
            myModelWalker.visitMXMLItem(inItemToAdd, parent);
        }
    }
    
    public void invalidRootAdded(IMXMLItem inRootItem) 
    {
    }

    /**
     * Cleanup our internal structures before being disposed.
     */
    private  void cleanUpItems()
    {
        DeleteVisitor deleter = new DeleteVisitor(null, myCommander, myItemMap, 
                myComponentFactoryManager, myNamedItemManager, myDesignContext);

        ModelWalker walker = new ModelWalker(deleter, false);
        //  we traverse the model to find all the items to be processed
        walker.visitRootItem((IComponentInstance)myMXMLModel.getRoot());
    }

    /**
     * Remove an existing MXML Item from the DesignSurface
     * @param inItemToDelete
     */
    public void deleteItem(IMXMLItem inItemToDelete)
    {
        DeleteVisitor deleter = new DeleteVisitor(inItemToDelete, myCommander, myItemMap,
                myComponentFactoryManager, myNamedItemManager, myDesignContext);
        ModelWalker walker = new ModelWalker(deleter, false);
        //  we traverse the model to find all the items to be processed
        IMXMLItem parent = inItemToDelete.getParent();
        // A parentless component is deleted as a root. Anything else is deleted relative to its
        // parent.
        if (parent == null && inItemToDelete instanceof IComponentInstance)
        {
            walker.visitRootItem((IComponentInstance)inItemToDelete);
        }
        else
        {
            walker.visitMXMLItem(inItemToDelete, parent);
        }

        // For FXG components, remove the deleted item from the FXGComponentManager's deferred list
        if (inItemToDelete instanceof IComponentInstance &&
                DesignTypeRegistry.isFXGComponent((IComponentInstance)inItemToDelete) && myFXGComponentManager != null)
        {
            myFXGComponentManager.removeItemFromDeferredList((IComponentInstance)inItemToDelete, this);
        }
    }
    
    /**
     * refreshItem.
     * Refreshes the item now, or queues it to be refreshed at the end of the model change.
     * An item already covered by a queued item or its ancestor is not queued again.
     * @param inItemToRefresh
     */
    public void refreshItem(IMXMLItem inItemToRefresh, boolean inRefreshNow)
    {
        if (inItemToRefresh == null) return;
        
        if (inRefreshNow)
        {
            refreshItem(inItemToRefresh);
        }
        else
        {
            boolean addItem = true;
            // An item already queued, or one with a queued ancestor, is skipped, since refreshing
            // the ancestor re-creates it. Queued descendants are not removed when an ancestor is
            // added later.
            for (IMXMLItem item : myItemsToRefresh)
            {
                if (item == inItemToRefresh || item.isAncestorOf(inItemToRefresh))
                {
                    addItem = false;
                    break;
                }
            }
            if (addItem) myItemsToRefresh.add(inItemToRefresh);
        }
    }
    
    /**
     * Processes all items queued up for refreshing.
     */
    private void processRefreshLaterItems()
    {
        // The queue is cleared only after all items have run. If one refresh throws, the queue is
        // kept, including the items that already ran.
        for (IMXMLItem item : myItemsToRefresh)
        {
           privateRefreshItem(item);
        }
        
        myItemsToRefresh.clear();
    }

    /**
     * Remove and re-add an existing MXML Item to the DesignSurface
     * @param inItemToRefresh
     */
    public void refreshItem(IMXMLItem inItemToRefresh)
    {
        // Opens its own model change only when none is in progress, so a refresh inside a change
        // uses that change's end processing.
        boolean changeAlreadyInProgress = myModelChangeInProgress;
        if (!changeAlreadyInProgress) 
        {
            beginModelChange();
        }
        try
        {
           privateRefreshItem(inItemToRefresh); 
        }
        finally
        {
            if (!changeAlreadyInProgress) 
            {
                endModelChange(null);
            }
        }
    }
    
    /**
     * Variant on regular refresh item. This one is called when an item failed in layout, 
     *  and it explicitly removes the item that failed, marks in the registry, and then 
     *  re-adds the item.
     * @param inFailedItemID
     * @param inIsPermanaent
     */
    public void refreshFailedLayoutItem(String inFailedItemID, boolean inIsPermanaent) 
    {
        IMXMLItem failedItem = getItem( inFailedItemID);
        
        // IDs not in the item map are ignored.
        if (failedItem == null) return;
        
        // The item is deleted before the registry is marked, so the re-add below goes through the
        // type filter's failed-layout handling.
        deleteItem(failedItem);
        
        // mark the registry
        myDesignTypeRegistry.getTypeFilter().itemLayoutFailed( failedItem, inIsPermanaent);
        
        // now just refresh this item
        refreshItem(failedItem);
        
        // Flex layout is resumed only after the failed item has been rebuilt.
        myCommander.resumeFlexLayout();
    }

    /**
     * Variant on regular refresh item, used for geometry changes.
     *  It always runs in its own model change.
     * @param inItemToRefresh
     */
    public void refreshItemForGeometry(IMXMLItem inItemToRefresh)
    {
        // Unlike refreshItem, this always begins and ends a change. Inside an ongoing change, its
        // end finishes the outer change early.
        beginModelChange();
        try
        {
           privateRefreshItem(inItemToRefresh); 
        }
        finally
        {
            endModelChange(null);
        }
    }

    private void privateRefreshItem(IMXMLItem inItemToRefresh)
    {
        // Items on the surface are rebuilt by delete and add, which drops their player selection,
        // so the model selection is resent.
        if (myItemMap.containsEntry(inItemToRefresh))
        {
            myDesignTypeRegistry.getTypeFilter().itemRefreshing(inItemToRefresh);
            
            if (inItemToRefresh == myMXMLModel.getRoot())
            {
                // The root is refreshed through refreshRootItem, because deleting and re-adding it
                // needs the extra reference and style handling there.
                refreshRootItem(false);
            }
            else
            {
                deleteItem(inItemToRefresh);
                addItem(inItemToRefresh);
                // reset the selection; we lost it when we deleted  
                syncToModelSelection();
            }
        }
        else
        {
            // the item isn't on the surface: refresh its parent composite property if 
            //  there is one, else the item itself
            IMXMLProperty propertyToUpdate = ItemUtils.findParentCompositeProperty(inItemToRefresh);
            if (propertyToUpdate != null)
            {
                refreshProperty(propertyToUpdate, true);
            }
            else
            {
                if (inItemToRefresh instanceof IMXMLProperty)
                {
                    refreshProperty((IMXMLProperty)inItemToRefresh, true);
                }
                else
                {
                    if (inItemToRefresh instanceof IComponentInstance)
                    {
                        addItem(inItemToRefresh);
                        // reset the selection
                        syncToModelSelection();
                    }
                }
            }
        }
    }

    /**
     * Remove and re-add the root item to the DesignSurface
     * @param inClearItems - whether to also clear the item map and component factories
     */
    public void refreshRootItem(boolean inClearItems)
    {
    	// delete and remake the root
        boolean changeAlreadyInProgress = myModelChangeInProgress;
        if (!changeAlreadyInProgress) 
        {
            beginModelChange();
        }
        try
        {
            // The old root is deleted before any clearing, so the delete visitor can still find
            // the design IDs in the item map.
            deleteItem(myMXMLModel.getRoot());
            
            if (inClearItems)
            {
                myItemMap.clearAll();
                myComponentFactoryManager.clear();
            }

            // we have all new items, so we need to drop the property references
            myNamedItemManager.clearPropertyReferences();

            addItem(myMXMLModel.getRoot());

            // Styles and artboard validation are deferred to the end of the batch, not run here.
            needsRefreshStyles();
            if (FlexBuilderInstallation.isFlexBuilder())
            {
                needsValidateArtBoard();
            }
            syncToModelSelection();
        }
        finally
        {
            if (!changeAlreadyInProgress) 
            {
                endModelChange(null);
            }
        }
}
    
    /**
     * Process a newly set property.
     * @param inProperty
     */
    public void addProperty(IMXMLProperty inProperty)
    {
        if (inProperty.getValue() instanceof IArray)
        {
            addArrayProperty(inProperty.getPropertyHolder(), inProperty);
        }
        else
        {
            refreshProperty(inProperty, false);
        }
    }
    
    /**
     * Refresh a newly set property.
     * @param inProperty
     */
    public void refreshProperty(IMXMLProperty inProperty, boolean inRefreshNow)
    { 
        // setting useVirtualLayout to true on a BasicLayout is ignored
        if (inProperty.getParent().isInstanceOf("spark.layouts.BasicLayout") &&
                inProperty.getPropertyName().equals("useVirtualLayout")   && 
                inProperty.getValue().equals("true")) 
        {
            return;
        }
        
        IPropertyHolder host = inProperty.getPropertyHolder();

        // the type filter may require the host to be refreshed, or design data to be cleared
        IDesignTypeFilter typeFilter = myDesignTypeRegistry.getTypeFilter();
        if (typeFilter != null)
        {
            // A type filter that asks for a host refresh takes priority over every attribute-level
            // update below.
            if (typeFilter.shouldRefreshChangedItem(host))
            {
                // refresh the item and get out
                refreshItem(host, inRefreshNow);
                return;
            }
            else
            {
                String designDataToClear = typeFilter.checkSelectionFilters(host);
                if (designDataToClear != null)
                {
                    myCommander.clearDesignData(host, designDataToClear);
                    needsRefreshSelectionAdornments();
                }
            }
        }
        
        // A simple property is either sent as an attribute or makes the host refresh. A complex
        // one is handled only if its host is on the surface.
        if (ItemUtils.isSimpleProperty(inProperty))
        {
            // some properties require the host to be refreshed
            //  vs an attribute set.
            if (ItemUtils.refreshHostWhenChangeProperty(inProperty)) 
            {
                refreshItem(inProperty.getPropertyHolder(), inRefreshNow);
            }
            else
            {
                // else we just set the property, unless it should not be set
                if (!ItemUtils.shouldNotSetProperty(inProperty))
                {
                    myCommander.setItemAttribute(inProperty);
                }
            }
        }
        // not a simple property: if the host is on the surface, set the value or refresh the host
        else
        {   
            if (myItemMap.containsEntry(host))
            {
                Object value = inProperty.getValue();
                if (value instanceof IMixedContentHost)
                {
                    myCommander.setMixedContentProperty((IMixedContentHost)value, inProperty, host);                   
                }
                else if (ItemUtils.isXMLDataItem(value))
                {
                    myCommander.setXMLData((IData)value);
                }
                else
                {
                    refreshItem(host, inRefreshNow);
                }
            }
        }
    }

    /**
     * Process a newly set property whose value is an array
     * @param inHostItem
     * @param inProperty
     */
    public void addArrayProperty(IMXMLItem inHostItem, IMXMLProperty inProperty)
    {       
        if (inHostItem == null) return;
        
        // A single property is wrapped in a one-element list to reuse the array-properties walk.
        ArrayList<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>(1);
        arrayProperties.add( inProperty);
        
        myModelWalker.visitArrayProperties(inHostItem, arrayProperties);
    }

    /**
     * refreshStringData. Refresh a newly set IStringData.
     * 
     * @param inStringData
     */
    public void refreshStringData(IStringData inStringData)
    { 
        myCommander.setValueItem(inStringData);
    }
    
    /*
     * adds the children of an item only if they didn't already exist;
     * only the first non-attribute child is checked. Returns true if 
     * any items were added.
     */
    public boolean addLazyChildren(IMXMLItem inParentItem)
    {
        // check if we have already added the parentItem's children
        IDesignItem firstChild =  inParentItem.getFirstNonAttributeChild();
        // Only the first non-attribute child is checked. If it already exists, or it is not an
        // MXML item, nothing is added.
        if (! (firstChild instanceof IMXMLItem) || designItemExists( (IMXMLItem)firstChild) ) 
        {
            return false;
        }
        int beforeCount = myItemMap.size();
        beginModelChange();
        try
        {
            myModelWalker.visitItemChildren(inParentItem);
        }
        finally
        {
            endModelChange(null);
        }
        // Returns true only if the item map grew, so a walk that created nothing reports false.
        if (myItemMap.size() > beforeCount)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    //  recursive function that adds the item and its missing ancestors from the model
    public boolean createLazyItem(IMXMLItem inItem)
    {
        if (inItem == null) return false;

        IMXMLItem parent = inItem.getParent();

        //  if the parent exists, add its children
        if (designItemExists(parent)) return addLazyChildren( parent);
        
        if (parent != null)
        {
            // we'll add the ancestors first and work back down to me
            boolean laziesCreated = createLazyItem( parent);

            // now we'll try to add ourself
            if (laziesCreated && !designItemExists( inItem))
            {
                return createLazyItem( inItem);
            }
        }
        return false;
    }
    
    public boolean couldBeLazyItem( IMXMLItem inItem)
    {
       if (inItem == null) return false;
       
       // if the item is here, there is nothing to do
       if (designItemExists( inItem)) 
       {
           return false;
       }
        // the item could be lazy if it has a stacked navigator ancestor
        for (IMXMLItem container = inItem.getParent(); container != null; container = container.getParent())
        {
            if (ItemUtils.isStackedNavigator(container))
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean designItemExists(IMXMLItem inItem)
    {
        if (myItemMap.getDesignID(inItem) != null) 
        {
            return true;
        }
        return false;
    }
    
    /*
     * Lets the component factories process their references.
     */
    private void processCustomComponentFactories()
    {
        myComponentFactoryManager.processReferences(null);
    }
    
    /**
     * Returns the DesignCommander for this DesignSurface.
     *  The commander sends calls to the player.
     * @return - the DesignCommander for this DesignSurface.
     */
    public DesignCommander getCommander()
    {
        return myCommander;
    }
    
    /**
     * Returns the ModelWalker for this DesignSurface.
     * @return - the ModelWalker for this DesignSurface.
     */
    public ModelWalker getModelWalker()
    {
        return myModelWalker;
    }
    
    /**
     * Returns the ModelListener for this DesignSurface.
     * @return - the ModelListener for this DesignSurface.
     */
    public ModelListener getModelListener()
    {
        return myModelListener;
    }
    
    /**
     * Returns the surface Manager object for this DesignSurface.
     */
    public ISurfaceManager getSurfaceManager()
    {
        return mySurfaceManager;
    }
    
    /**
     * Adds an IPlayerListener to the PlayerListenerHost for 
     *  this DesignSurface.
     * @param inListener
     */
    public void addPlayerListener(IPlayerListener inListener)
    {
        myPlayerListenerHost.addPlayerListener(inListener);
    }
    /**
     * Removes an IPlayerListener from the PlayerListenerHost for 
     *  this DesignSurface.
     * @param inListener
     */
    public void removePlayerListener(IPlayerListener inListener)
    {
        myPlayerListenerHost.removePlayerListener(inListener);
    }
    
    public void setPreviewMode(boolean inPreviewMode)
    {
        myVisitor.setAddStateOverrides(inPreviewMode);
    }
    
    public void setRulersVisible(boolean visible)
    {
        myCommander.setRulersVisible(visible);
    }
    
    public void setGridVisible(boolean visible)
    {
        myCommander.setGridVisible(visible);
    }
    
    public void setSnapToGrid(boolean snap)
    {
    
        myCommander.setSnapToGrid(snap);
    }
    
    public void setGuidesVisible(boolean visible)
    {
        myCommander.setGuidesVisible(visible);
    }
    
    public void setSnapToGuides(boolean snap)
    {
        myCommander.setSnapToGuides(snap);
    }
    
    public void setGuidesLocked(boolean locked)
    {
        myCommander.setGuidesLocked(locked);
    }
    
    public void createGuideAt(int position, boolean vertical)
    {
        myCommander.createGuideAt(position, vertical);
    }
    
    public void removeGuideAt(int position, boolean vertical)
    {
        myCommander.removeGuideAt(position, vertical);
    }
    
    public void removeAllGuides()
    {
        myCommander.removeAllGuides();
    }
    
    public void setGridSpacing(int xSpacing, int ySpacing)
    {
        myCommander.setGridSpacing(xSpacing, ySpacing);
    }
    
    public void setGridProperties(int color, double alpha, boolean showPixels)
    {
        myCommander.setGridProperties(color, alpha, showPixels);
    }
    
    public void setGuideProperties(int color, double alpha, boolean showPixels)
    {
        myCommander.setGuideProperties(color, alpha, showPixels);
    }
    
    /**
     * Asks the player for the viewport bounds of this surface.
     * @return - a float rectangle representing the viewport bounds 
     */
    public FloatRectangle getViewPortBounds()
    {
    	return myCommander.getViewPortBounds(mySurfaceID);
    }
    
    /**
     * Returns the external player for this DesignSurface.
     * @return - the external player for this DesignSurface.
     */
    public ExternalPlayer getExternalPlayer()
    {
        return myExternalPlayer;
    }
    
    public ItemMap getItemMap()
    {
        return myItemMap;
    }
    
    public GeometryCommander getGeometryCommander()
    {
        // Created lazily on first use and kept for the life of the surface.
        if (myGeometryCommander == null)
        {
            myGeometryCommander = new GeometryCommander(myExternalPlayer,
                    myItemMap, mySurfaceID);
        }

        return myGeometryCommander;
    }
    
    public void setClipComponent(boolean clipComponent)
    {
        myClipComponent = clipComponent;
        if (myRootBoundsManager != null) 
        {
            myRootBoundsManager.setClipComponent(clipComponent);
        }
    }
    
    public boolean isClipComponent()
    {
        return myClipComponent;
    }

    public void setAutoSizeComponent(boolean b)
    {
        // nothing to do for offscreen surfaces
        if (myIsOffscreen) return;
        
        if (myRootBoundsManager != null) myRootBoundsManager.initAutoBounds(b);

        getCommander().setManageBounds(b, true);

        myIsAutoSizeComponent = b;
    }
    
    public void toggleAutoSizeComponent()
    {
        if (myRootBoundsManager != null) 
        {
            try
            {
                myRootBoundsManager.toggleAutoBounds();
            }
            catch (ModelEditException e)
            {
                // A failed toggle is only printed, and the auto-size flag is not updated.
                e.printStackTrace();
            }
        }
    }
    
    public boolean isAutoSizeComponent()
    {
        return myIsAutoSizeComponent;
    }

    public void updateManualBounds(FloatPoint originOffset, FloatPoint newSize)
    {
        if (myRootBoundsManager != null) myRootBoundsManager.updateManualBounds( originOffset, newSize);
    }
    
    /**
     * Passes a skin state change of a host item to the component factory manager.
     */
    public void skinStateChange(String inHostItemID, String inSkinName, String inNewState)
    {
        myComponentFactoryManager.skinStateChange(inHostItemID, inSkinName, inNewState);
    }
    
    /**
     * Passes a skin state change of a factory item to the component factory manager.
     */
    public String factoryItemSkinStateChange(String inSkinName, String inNewState)
    {
        return myComponentFactoryManager.factoryItemSkinStateChange(inSkinName, inNewState);
    }

    public void setZoom(double zoom, boolean applyWindowDPIToContent)
    {
        myCommander.setZoom( zoom, applyWindowDPIToContent);
    }

    public double getZoom()
    {
        return myCommander.getZoom();
    }

    public double getMaximumZoom()
    {
        return myCommander.getMaximumZoom();
    }

    public void zoomToFit()
    {
        myCommander.zoomToFit();
    }
    
    // an undo may change the dummy data items, so sync them at the end of the change
    public void beginUndoOperation()
    {
        // Marks dummy data for sync at the end of the change that carries the undo.
        // endUndoOperation deliberately does not sync.
        needsSyncDummyData();
        myNudgeMeister.undoBeginning();
    }

    public void endUndoOperation()
    {
        // don't sync here!
   }

    // locks or unlocks an item
    public void lockItem(IMXMLItem item, boolean bLock) 
    {
        myCommander.setLock(item, bLock);       
    }
    
    public void dumpInfo()
    {
        System.out.println("=== Design Surface: " + mySurfaceID);
        myItemMap.dumpInfo();
        myNamedItemManager.dumpInfo();
    }

    public boolean handleKeyPressed(char character, int keyCode)
    {
        return myCommander.handleKeyPressed(character, keyCode);
    }
    
    public boolean canPerformRichTextEditOp(String operation)
    {
        return myCommander.canPerformRichTextEditOp(operation);
    }
    
    public void performRichTextEditOp(String operation)
    {
        myCommander.performRichTextEditOp(operation);
    }
    
    public void exitRichTextEditMode(boolean cancelEdits)
    {
        myCommander.exitRichTextEditMode(cancelEdits);
    }
    
    public void closeRichTextEditor()
    {
        myCommander.closeRichTextEditor();
    }
    
    public List<String> getSupportedRichTextProperties()
    {
        return myCommander.getSupportedRichTextProperties();
    }
    
    public String getDefaultRichTextPropertyValue(String propertyName)
    {
        return myCommander.getDefaultRichTextPropertyValue(propertyName);
    }
    
    public String getSelectedRichTextProperty(String propertyName)
    {
        return myCommander.getSelectedRichTextProperty(propertyName);
    }
    
    public List<String> getSelectedRichTextFontFamilies()
    {
        return myCommander.getSelectedRichTextFontFamilies();
    }
    
    public void setSelectedRichTextProperty(String propertyName, String value)
    {
        myCommander.setSelectedRichTextProperty(propertyName, value);
    }
    
    public void pokeMixedContentString(IComponentInstance component, String mixedContentString)
    {
        myCommander.pokeMixedContentString(component, mixedContentString);
    }
    
    public void dumpAllInfo()
    {
        System.out.println("=== Design Surface: " + mySurfaceID);
        myItemMap.dumpInfo();
        myNamedItemManager.dumpInfo();
        myComponentFactoryManager.dumpInfo();
    }
    
    public ToolProperties getToolProperties()
    {
        return myToolProperties;
    }

    
    public void flushDeferredOperations()
    {
        myNudgeMeister.flush();
    }

    public void setAutoBoundsManager(IRootBoundsManager autoBoundsManager)
    {
        myRootBoundsManager = autoBoundsManager;
    }
    
    public IRootBoundsManager getRootBoundsManager()
    {
        return myRootBoundsManager;
    }

    

    public interface IRootBoundsManager
    {

        /**
         * @param clipComponent
         */
        public abstract void setClipComponent(boolean clipComponent);

        /**
         * @param originOffset
         * @param newSize
         */
        public abstract void updateManualBounds(FloatPoint originOffset,
                FloatPoint newSize);

        public abstract void toggleAutoBounds()
                throws ModelEditException;
        
        /**
         * @param autoBounds
         */
        public abstract void initAutoBounds(boolean autoBounds);

        public abstract FloatRectangle getContentBoundsAcrossAllStates();

        /**
         * @param insertProperties
         */
        public abstract void fixupComponentBounds(boolean insertProperties)
                throws ModelEditException;

        public abstract FloatPoint getOriginOffset();
        
        public abstract boolean isAutoBounds();
        
        /**
         * @param component
         */
        public abstract boolean fixupInstances (IComponentInstance component)
                throws ModelEditException;
                
           public abstract boolean areBoundsNormalized();
        
        public void dispose();
    }
}
