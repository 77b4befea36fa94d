/*
 * Builds a design-time copy of an MXML model by reacting to the callbacks of a model walk. For
 * each root, item, object or custom component, it looks up a DesignTypeInfo in the registry and
 * converts the tag's properties into AttributeInfo lists with processItemAttributes. It then asks
 * the DesignCommander to create the object; an empty item ID from the commander means nothing was
 * built. postProcessItem then sends design data, class attributes, locks and skin info for the new
 * ID. Which items and properties are dropped depends on whether the surface exists, is on screen
 * or serves geometry. Nested custom components share myCustomNestingLevel and
 * myOutermostCustomCompID between beginCustomComponent and endCustomComponent.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.NullMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.designitems.factory.ComponentFactoryManager;
import com.adobe.flexide.designitems.modeltree.IItemFilter;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.states.StateBuilder;
import com.adobe.flexide.designitems.styles.DesignStylist;
import com.adobe.flexide.designitems.types.DesignTimeSkinInfo;
import com.adobe.flexide.designitems.types.DesignTypeInfo;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Visitor class to walk through model and create a copy of it in the DesignWorld.   
 * Create new instances of components whenever a new tag is visited and call into
 * commander to pass along all of the properties specified in the tag.  
 */
public class DesignVisitor implements IItemVisitor
{
    /**
     * Stores the collaborators. inSurface may be null: surfaceIsOnScreen then returns false, and
     * postProcessItem notifies the component factory manager instead. inContext and
     * inFXGComponentManager may also be null; every use of them checks for null first.
     */
    public DesignVisitor(DesignSurface inSurface,
                                DesignCommander inCommander,
                                DesignTypeRegistry inRegistry,
                                DesignStylist inDesignStylist,
                                NamedItemManager inNamedItemManager,
                                ComponentFactoryManager inComponentFactoryManager,
                                IDesignAssetContext inContext,
                                FXGComponentManager inFXGComponentManager)
    {
        mySurface = inSurface;
        myCommander = inCommander;
        myDesignTypeRegistry = inRegistry;
        myDesignStylist = inDesignStylist;
        myNamedItemManager = inNamedItemManager;
        myComponentFactoryManager = inComponentFactoryManager;
        myDesignContext = inContext;
        myFXGComponentManager = inFXGComponentManager;
    }
    
    /**
     * The filter is consulted only by beginItem, not by beginRootItem or processItem. Passing null
     * disables it.
     */
    public void setItemFilter(IItemFilter filter)
    {
        myFilter = filter;
    }
    
    /**
     * No per-walk setup is done here, so the custom-component nesting fields keep whatever values
     * the previous walk left.
     */
    public void beginVisit()
    {
    }
    
    public void endVisit()
    {
    }
    
    /**
     * Returns 0 when no type info or no commander item exists, and 255 otherwise. Roots are never
     * filtered or deferred the way ordinary items are, and they are post-processed with no parent
     * and no data provider flag.
     */
    public int beginRootItem(IComponentInstance inRootItem, 
            List<IMXMLProperty> inAttrProperties, 
            List<IMXMLProperty> inArrayProperties,
            List<IMXMLProperty> inObjectProperties,
            List<IMXMLItem> inSubItems)
    {
        // The caller's attribute list is trimmed in place, and this must happen before
        // processItemAttributes so that currentState and fillMode never reach the commander.
        filterRootAttributes(inRootItem, inAttrProperties);
        
        // Filled as an output by processItemAttributes, but applied only in postProcessItem, once
        // the commander has produced an ID to attach the classes to.
        List<AttributeInfo>classAttributes = new ArrayList<AttributeInfo> ();
        List<AttributeInfo> attributes = processItemAttributes(inRootItem,inAttrProperties,classAttributes);
        // The second argument is true whenever the surface is missing or offscreen.
        DesignTypeInfo typeInfo = myDesignTypeRegistry.getTypeInfo(inRootItem,!surfaceIsOnScreen());
        if(typeInfo == null)
            return 0;
        
        // The design-time substitute type is created in place of the Spark Application, while the
        // model item itself still reports the original type.
        if(typeInfo.typeToCreate.equals("spark.components.Application")) 
            typeInfo.typeToCreate = "com.adobe.flexide.support.DesignApplication";

        String itemID = myCommander.beginRootItem(inRootItem,
                attributes,
                typeInfo.typeToCreate,
                typeInfo.extensionClassName);
        
        // An empty ID means the commander built nothing, so post-processing and the child visit
        // are both skipped.
        if(itemID.length() == 0)
            return 0;
        
        // Item renderer and skin roots ask the surface to resynchronize its dummy data; without a
        // surface, for example during factory builds, this step is skipped.
        if(mySurface != null && 
                (inRootItem.isInstanceOf("spark.components.supportClasses.ItemRenderer") ||
                 inRootItem.isInstanceOf("spark.components.supportClasses.Skin")))
        {
            mySurface.needsSyncDummyData();        
        }
        
        processPreviewSize(inRootItem, itemID);
        
        postProcessItem(inRootItem, itemID, null, typeInfo, false, classAttributes);
        
        return 255;
    }
    
    /**
     * Runs only in the isThermo installation. The resizable private attribute is forwarded for any
     * root, but preview sizes are forwarded only for Application roots whose model is resizable.
     * For example, a width of 800 with a null height sets only previewWidth.
     */
    private void processPreviewSize(IComponentInstance inRootItem, String itemID)
    {
        if(!FlexBuilderInstallation.isThermo())
            return;
        
        String resizable = inRootItem.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009",
                "resizable");
        if(resizable != null)
            myCommander.setDesignData(itemID, "resizable", resizable);
        
        if ( ! inRootItem.isInstanceOf("spark.components.Application"))
            return;
        
        // The preview size is read before inRootItem is swapped for its base item, so the size
        // comes from the stateful item and resizability comes from the base model.
        ItemUtils.Size previewSize = ItemUtils.getPreviewSize(inRootItem);   
        
        // resizability is read from the model of the base item
        if(inRootItem instanceof IStatefulMXMLItem)
            inRootItem = (IComponentInstance) ((IStatefulMXMLItem) inRootItem).getBaseItem();
        
        boolean isResizable = ItemUtils.isResizable((IBaseMXMLModel) inRootItem.getModel());
        if(previewSize.width != null && isResizable)
            myCommander.setPreviewSize(itemID, "previewWidth", previewSize.width);
        if(previewSize.height != null && isResizable)
            myCommander.setPreviewSize(itemID, "previewHeight", previewSize.height);      
    }
    
    /**
     * Removes the exact property objects returned by getProperty from the list. A property that is
     * absent from the list leaves the list unchanged.
     */
    private void filterRootAttributes(IComponentInstance inRootItem,
            List<IMXMLProperty> ioAttrProperties)
    {
        IMXMLProperty currentStateProp = inRootItem.getProperty("currentState");
        if(currentStateProp != null)
            ioAttrProperties.remove(currentStateProp);
        
        
        IMXMLProperty modeProp = inRootItem.getProperty("fillMode");
        if(modeProp != null)
        {
            ioAttrProperties.remove(modeProp);
        }        
    }
    
    /**
     * Skin info and any required state are attached before the commander closes the root, so they
     * become part of the root it finishes.
     */
    public void endRootItem(IComponentInstance inRootItem)
    {
        checkRootItemDesignTimeData(inRootItem);
        checkForRequiredStates(inRootItem);
        myCommander.endRootItem(inRootItem);
        
    }
    
    /**
     * A stateful item renderer root gets a normal state through the commander when its base item
     * lacks one. A base item that is not an IBaseComponentInstance is treated as lacking it.
     */
    private void checkForRequiredStates(IComponentInstance inRootItem)
    {
        // If we have itemrenderer root make sure we have normal state.
        if((inRootItem instanceof IStatefulComponentInstance) &&
                inRootItem.isInstanceOf("spark.components.supportClasses.ItemRenderer"))
        {
            boolean normalStateIsMissing = true;
            IBaseMXMLItem baseRoot = ((IStatefulMXMLModel) inRootItem.getModel()).getBaseItem(inRootItem);
            if(baseRoot instanceof IBaseComponentInstance)
                normalStateIsMissing = ((IBaseComponentInstance) baseRoot).getState("normal") == null;

            if(normalStateIsMissing)
                myCommander.addItemState(inRootItem, "normal");
        }
    }
    
    /**
     * Skin roots get the design-time skin info list registered for their host component class.
     * Nothing is sent when the host class is unknown or the list is null or empty.
     */
    private void checkRootItemDesignTimeData(IComponentInstance inRootItem)
    {
        if(inRootItem.isInstanceOf("spark.components.supportClasses.Skin"))
        {
            String hostComponent = ModelUtils.getHostComponentClass(inRootItem.getModel());
                    
            if(hostComponent != null)
            {
                ArrayList<DesignTimeSkinInfo> skinInfoList = myDesignTypeRegistry.getDesignTimeSkinInfoList(hostComponent);
                if((skinInfoList == null) || (skinInfoList.size() == 0))
                    return;
                
                myCommander.addSkinInfoList(inRootItem, skinInfoList);                   
            }
        }
    }
    
    /**
     * Uses the same lookup as checkRootItemDesignTimeData, but calls updateSkinInfo for a single
     * item. The list is fetched again for every item in a skin model.
     */
    private void checkItemDesignTimeData(IComponentInstance inItem, IComponentInstance inRootItem)
    {
        if(inRootItem.isInstanceOf("spark.components.supportClasses.Skin"))
        {
            String hostComponent = ModelUtils.getHostComponentClass(inRootItem.getModel());
                    
            if(hostComponent != null)
            {
                ArrayList<DesignTimeSkinInfo> skinInfoList = myDesignTypeRegistry.getDesignTimeSkinInfoList(hostComponent);
                if((skinInfoList == null) || (skinInfoList.size() == 0))
                    return;
                
                myCommander.updateSkinInfo(inRootItem, inItem, skinInfoList);                   
            }
        }        
    }
    
    /**
     * Returns 0 when the item is not built at all, and 2 when it is built but its children are not
     * (ignoreChildren, unknown tags, deferred containers). Otherwise it returns 255. The checks
     * run cheapest first, and the commander is called only after every skip condition has passed.
     */
    public int beginItem(IMXMLItem inItem,
            IMXMLItem inParentItem,
            List<IMXMLProperty> inAttrProperties,             
            List<IMXMLProperty> inArrayProperties,
            List<IMXMLProperty> inObjectProperties,
            List<IMXMLItem> inSubItems)
    {
        // Offscreen filters apply only when the surface is missing or offscreen, and only while
        // myUseOffscreenFilters is set.
        if (! surfaceIsOnScreen() && filterOffscreenItems(inItem))
            return 0;
        
        if (myFilter != null && myFilter.isItemIgnorable(inItem, inParentItem))
        {
            return 0;
        }
        DesignTypeInfo typeInfo = myDesignTypeRegistry.getTypeInfo(inItem,!surfaceIsOnScreen());
         
        if (typeInfo == null)
            return 0;
            
        // Non-visual items are not mirrored, so they return before any attribute processing or
        // registration happens.
        if (typeInfo.notVisualItem)
            return 0;
        
        // An FXG component whose SWF could not be loaded yet is left out of this walk entirely.
        if (checkForDeferredFXGComponent(inItem, typeInfo))
        {
            return 0;
        }
        
        // Detected from the raw properties before they are converted. The result is applied later
        // as _dataProviderSet design data.
        boolean hasDataProvider = processItemDataProviders(inItem, inAttrProperties);
        
        List<AttributeInfo>classAttributes = new ArrayList<AttributeInfo> ();
        List<AttributeInfo> attributes = processItemAttributes(inItem,inAttrProperties,classAttributes);
        
        String itemID = myCommander.beginItem(inItem,
                inParentItem,
                attributes,
                typeInfo.typeToCreate,
                typeInfo.extensionClassName);
        
        if(itemID.length() == 0)
            return 0;
        
        postProcessItem(inItem, itemID, inParentItem, typeInfo, hasDataProvider, classAttributes);
        
        // The item exists on the surface, but its children are not built.
        if(typeInfo.ignoreChildren)
            return 2;
        
        if (inItem instanceof IUnknownTag)
            return 2;
        
        // Containers inside a stacked navigator that are not its selected child keep their
        // children unbuilt.
        if(shouldDeferChildren(inItem))
            return 2;
        
        return 255;
    }
    
    /**
     * The commander closes the item first. Skin info is then updated for component instances whose
     * model root is also a component instance.
     */
    public void endItem(IMXMLItem inItem,
            IMXMLItem inParentItem)
    {
        myCommander.endItem(inItem, inParentItem);
        if (inItem instanceof IComponentInstance &&
                inItem.getModel()!=null && inItem.getModel().getRoot()!=null &&
                inItem.getModel().getRoot() instanceof IComponentInstance)
            checkItemDesignTimeData((IComponentInstance)inItem,(IComponentInstance)inItem.getModel().getRoot());
    }

    
    
    
    /**
     * Items other than an AxisRenderer always pass. An AxisRenderer passes only if the loop over
     * the processed attributes sets hasAxis. Only processItem calls this.
     */
    private boolean isLegalItem(IMXMLItem inItem,List<AttributeInfo> inAttributes) {
        if (inItem.isInstanceOf("mx.charts.AxisRenderer")) {
            boolean hasAxis = false;
            for (AttributeInfo attribute : inAttributes) {
                if (attribute.getName() == "axis") {
                    hasAxis = true;
                    break;
                }
            }
            if (! hasAxis) {
                return false;
            }
            return true;
        }        
        return true;        
    }
    
    /**
     * Builds a leaf item with the commander's addItem, so no endItem follows and nothing is
     * returned. The item filter used by beginItem is not consulted here.
     */
    public void processItem(IMXMLItem inItem,
            IMXMLItem inParentItem, 
            List<IMXMLProperty> inAttrProperties)
    {
        if (! surfaceIsOnScreen() && filterOffscreenItems(inItem))
            return;
        
        DesignTypeInfo typeInfo = myDesignTypeRegistry.getTypeInfo(inItem,!surfaceIsOnScreen());
        if (typeInfo == null)
            return;
        
        if (typeInfo.notVisualItem)
            return;
        
        boolean hasDataProvider = processItemDataProviders(inItem, inAttrProperties);

        List<AttributeInfo>classAttributes = new ArrayList<AttributeInfo> ();
        // Attributes are processed before the legality check because isLegalItem reads the
        // processed list rather than the raw properties.
        List<AttributeInfo> attributes = processItemAttributes(inItem,inAttrProperties,classAttributes);
        
        if (! isLegalItem(inItem,attributes)) {
            return;
        }
      
        if (checkForDeferredFXGComponent(inItem, typeInfo))
        {
            return;
        }
        
        // Unlike beginItem, this does not test for an empty ID here; postProcessItem returns early
        // when the ID is empty.
        String itemID = myCommander.addItem(inItem,
                                            inParentItem,
                                            attributes,
                                            typeInfo.typeToCreate,
                                            typeInfo.extensionClassName);
                
        postProcessItem(inItem, itemID, inParentItem, typeInfo, hasDataProvider, classAttributes);

        // A leaf gets no endItem call, so its skin info is updated here instead.
        if (inItem instanceof IComponentInstance &&
                inItem.getModel()!=null && inItem.getModel().getRoot()!=null &&
                inItem.getModel().getRoot() instanceof IComponentInstance)
            checkItemDesignTimeData((IComponentInstance)inItem,(IComponentInstance)inItem.getModel().getRoot());
        
    }
    
    /**
     * Returns true only when a manager exists, the item is an FXG component, and loadCompSWF
     * reports false. In every other case the item is built normally.
     */
    private boolean checkForDeferredFXGComponent(IMXMLItem inItem, DesignTypeInfo typeInfo)
    {
        if((myFXGComponentManager != null) && (inItem instanceof IComponentInstance) && 
                DesignTypeRegistry.isFXGComponent((IComponentInstance) inItem))
        {
            if(!myFXGComponentManager.loadCompSWF((IComponentInstance) inItem, mySurface, typeInfo))
                return true;
        }       
        return false;
    }
    
    /**
     * Runs only for a non-empty ID. It sends per-item design data and notifies the surface or the
     * factory manager, then applies type info, locks and class attributes. Class attributes come
     * last because they must target an item the commander has already created.
     */
    private void postProcessItem(IMXMLItem inItem, String inItemID,
            IMXMLItem inParentItem, DesignTypeInfo inTypeInfo, 
            boolean inHasDataProvider,
            List<AttributeInfo> inClassAttributes)
    {
        if(inItemID.length() == 0)
            return;
        
        // While a custom component is open, every visual element built on an on-screen surface is
        // tagged with the ID of the outermost open custom component.
        if(myOutermostCustomCompID != null && 
           surfaceIsOnScreen() &&
           inItem.isInstanceOf("mx.core.IVisualElement"))
            myCommander.setDesignData(inItemID, 
                                      "DesignVisitor.customCompRootID", 
                                     myOutermostCustomCompID);
        
        if (inItem instanceof IComponentInstance)
        {
            // The custom-skin flag is set only for skinned items that are not resizable.
            if(surfaceIsOnScreen() && 
                    ItemUtils.itemUsesCustomSkin((IComponentInstance) inItem))
            {
                boolean resizable = ItemUtils.isResizable((IComponentInstance) inItem);
                
                if(!resizable)
                    myCommander.setDesignData(inItemID, 
                            "DesignVisitor.usesCustomSkin", 
                            IMXMLConstants.TRUE);
            }
            
            // The normalize flag is sent only when the private attribute equals the model's false
            // constant; any other value, or no value, sends nothing.
            if(IMXMLConstants.FALSE.equals(((IComponentInstance) inItem).getPrivateAttribute(
                    "http://ns.adobe.com/flashcatalyst/2009", "normalize")))
            {
                myCommander.setDesignData(inItemID, 
                        "DesignVisitor.normalize", 
                        IMXMLConstants.FALSE);
            }

            String rotationPt = ((IComponentInstance) inItem).getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "rotationPt");
            if(rotationPt != null)
                myCommander.setDesignData(inItemID, "rotationPt", rotationPt);
            
            // The identity comparison turns off auto-sizing only when this item is the surface's
            // root and has no managed bounds.
            if((!ItemUtils.hasManagedBounds((IComponentInstance) inItem))&&(mySurface!=null) && (mySurface.getRootItem() == inItem))
                mySurface.setAutoSizeComponent(false);             
            String resizable = ((IComponentInstance) inItem).getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "resizable");
            if(resizable != null)
                myCommander.setDesignData(inItemID, "resizable", resizable);
            
            if(inHasDataProvider)
                myCommander.setDesignData(inItemID, "_dataProviderSet", IMXMLConstants.TRUE);            
            
            // A NullMXMLItem parent is never asked for its model, so its host class stays null and
            // no flag is set.
            if (inParentItem != null)
            {
                String hostClass;
                if(!(inParentItem instanceof NullMXMLItem))
                    hostClass = ModelUtils.getHostComponentClass(inParentItem.getModel());
                else
                    hostClass = null;
                if((hostClass != null) && 
                        (hostClass.equals("spark.components.SkinnableContainer")))
                    myCommander.setDesignData(inItemID, 
                            "DesignVisitor.insideSkinnableContainer", 
                            IMXMLConstants.TRUE);
            }
            
            // The static hook lets outside code push one extra String property for each component
            // instance. A pair whose left side is null is ignored.
            if (DesignVisitor.dynamicDataProvider != null)
            {
                Pair<String, String> dynamicData = DesignVisitor.dynamicDataProvider.getDynamicData(inItem);             
                
                if(dynamicData != null && dynamicData.getLeft() != null)
                    myCommander.pokeItemProperty(inItem, dynamicData.getLeft(), dynamicData.getRight(), ITypeConstants.String);                
            }
            
            // Exactly one listener is notified: the surface when it exists, and otherwise the
            // component factory manager.
            if(mySurface != null)
                mySurface.componentAddedToSurface((IComponentInstance) inItem);
            else
                myComponentFactoryManager.componentAddedToFactory((IComponentInstance) inItem);
        } 
        
        // Unlike the block above, these three steps also run for items that are not component
        // instances.
        processTypeInfo(inItemID, inTypeInfo);
        processLockedItems(inItem);
        processClassAttributes(inItemID,inClassAttributes);
        
    }
    
    /**
     * Returns false when there is no surface, so factory builds without a surface behave like
     * offscreen builds.
     */
    private boolean surfaceIsOnScreen()
    {
        if(mySurface != null && !mySurface.isOffscreen())
            return true;
        
        return false;
    }
    
    /**
     * Returns true only when a surface exists and its user kind is Geometry.
     */
    private boolean surfaceIsForGeometry()
    {
        if(mySurface != null && mySurface.getUserKind().equals("Geometry"))
            return true;
        
        return false;
    }
    
    /**
     * Defaults to true. filterOffscreenItems and beginArrayProperty read this flag.
     */
    public void setUseOffscreenFilters(boolean inUseFilters)
    {
        myUseOffscreenFilters = inUseFilters;
    }
    
    /**
     * Defaults to false. When false, custom components lose their first currentState and
     * transitions properties. When true, endCustomComponent generates state overrides instead.
     */
    public void setAddStateOverrides(boolean inAddStateOverrides)
    {
        myAddStateOverrides = inAddStateOverrides;
    }
   
    public boolean getAddStateOverrides()
    {
        return myAddStateOverrides;
    }
    
    /**
     * Copies each designData entry from the type info onto the item as design data. A null map
     * sends nothing.
     */
    private void processTypeInfo(String inItemID, DesignTypeInfo inInfo)
    {
        if(inInfo.designData == null)
            return;
        
        Set<Map.Entry<String, String>> designData = inInfo.designData.entrySet();
        for(Map.Entry<String, String> entry: designData)
        {
            myCommander.setDesignData(inItemID, entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Class names equal to the MissingClass marker are skipped. Generated assets go to
     * setAssetClassAttribute. Bound values are first reduced to their simple binding target, and
     * the entry is skipped when no target can be extracted.
     */
    private void processClassAttributes(String inItemID, List<AttributeInfo> inClassAttributes)
    {
        for (AttributeInfo info : inClassAttributes)
        {
            String className = info.getValue();
            if (!"com.adobe.flexide.MissingClass".equals(className))
            {
                if (info.isGeneratedAsset())
                {
                    myCommander.setAssetClassAttribute(inItemID,
                            info.getName(),
                            className,
                            info.isStyle());
                }
                else
                {
                    if (info.hasDataBinding())
                    {
                        className = DataBindingUtils.getSimpleBindingTarget(className);
                        if (className == null)
                        {
                            continue;
                        }
                    }
                    
                    myCommander.setClassAttribute(inItemID,
                                                  info.getName(),
                                                  className,
                                                  info.isStyle());
                }
            }
        }
    }
    
    /**
     * Only on-screen surfaces get locks. An item is locked when it is itself locked, or when its
     * direct parent design layer is locked or has a locked ancestor. This method only ever sets
     * locks and never clears them.
     */
    private void processLockedItems(IMXMLItem inItem)
    {
        if (!surfaceIsOnScreen())
            return;
        
        IMXMLItem parentItem = inItem.getParent();
        
        if (inItem instanceof IInstance && ((IInstance) inItem).getLock())
        {
            myCommander.setLock(inItem, true);
        }
        else if (parentItem instanceof IDesignLayer &&
                        (((IDesignLayer) parentItem).getLock() ||
                         ((IDesignLayer) parentItem).isAncestorLocked()))
        {
            myCommander.setLock(inItem, true);
        }
    }
    
    /**
     * Applies only to mx Container items. When the parent is a stacked navigator, only the
     * container returned by getChildContainerAtSelectedIndex has its children built; its siblings
     * return true and are deferred.
     */
    private boolean shouldDeferChildren(IMXMLItem inItem)
    {
        if (!inItem.isInstanceOf("mx.core.Container"))
        {
            return false;
        }        
        IMXMLItem parentItem = inItem.getParent();
        
        if (parentItem instanceof IComponentInstance && ItemUtils.isStackedNavigator(parentItem))
        {
            IMXMLItem selectedChild = ItemUtils.getChildContainerAtSelectedIndex((IComponentInstance)parentItem);
            if (inItem != selectedChild)
            {
                return true;
            }
        }
                
        return false;
    }

    /**
     * Always returns false for offscreen surfaces and for items that are not component instances.
     * It returns true from inside the loop for a dataProvider attribute typed Object or IList.
     */
    private boolean processItemDataProviders(IMXMLItem inItem, List<IMXMLProperty> inAttrProperties)
    {
        if(!surfaceIsOnScreen())
            return false;
        
        if (inItem instanceof IComponentInstance)
        {
            for (IMXMLProperty p : inAttrProperties)
            {
                if (p.getName().getName() == "dataProvider")
                {
                    AttributeInfo info = new AttributeInfo((IComponentInstance)inItem,p, myDesignContext);
                    if (info.getType().equals(ITypeConstants.Object) || info.getType().equals("IList"))
                    {
                        if (info.getName() == "dataProvider")
                            return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Sorts each valid property: it may be registered as a named-item or factory reference, placed
     * in inClassProperties, or dropped. Unless a branch continues, the property also reaches the
     * returned attribute list at the bottom of the loop. Items that are not property holders
     * bypass all of this.
     */
    private List<AttributeInfo> processItemAttributes(IMXMLItem inItem, 
            List<IMXMLProperty> inAttrProperties, 
            List<AttributeInfo> inClassProperties)
    {
        List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();
        
        if (inItem instanceof IPropertyHolder)
        {
            for (IMXMLProperty p : inAttrProperties)
            {
                AttributeInfo info = new AttributeInfo((IPropertyHolder)inItem,p, myDesignContext);
                // Invalid values are discarded before any filtering or registration.
                if(!info.hasValidValue())
                    continue;
                
                // On geometry surfaces, colour-formatted and alpha attributes of visual elements
                // are dropped.
                if(surfaceIsForGeometry())
                {
                    if (filterGeometryAttributes(p, info))
                        continue;
                }
                
                // A skinClass value is handled in one of three ways. An unknown class under
                // FlexBuilder gets a skinFactory reference, plus a class reference if it has
                // styling code. A class already known to the asset context goes to the class list.
                // Any other case gets only a skinFactory reference. In all three cases the value
                // also falls through to the attribute list.
                if (info.getName().equals("skinClass") &&
                        inItem.isInstanceOf("spark.components.supportClasses.SkinnableComponent"))
                {
                    if(myDesignContext != null && !myDesignContext.haveClassReference(info.getValue()) && 
                            FlexBuilderInstallation.isFlexBuilder())
                    {                
                        if(ModelUtils.hasStylingCode(info.getValue(), 
                                inItem.getModel().getContext(),
                                EditorUtility.getActiveProject()))
                            myDesignContext.addClassReference(info.getValue());
                        
                        myComponentFactoryManager.addReference(info.getValue(), 
                                myCommander, inItem, "skinFactory", true);
                    }
                    else if(myDesignContext != null && myDesignContext.haveClassReference(info.getValue()))
                    {
                        inClassProperties.add(info);
                    }
                    else
                        myComponentFactoryManager.addReference(info.getValue(), 
                                myCommander, inItem, "skinFactory", true);
                }
                else if (info.getType().equals("IFactory"))
                {
                    // The factory is registered, and because this branch does not continue, the
                    // value is still added to the attribute list.
                    processFactoryProperty(inItem,p,info);
                }
                else if (info.getType().equals(ITypeConstants.Class))
                {
                    // firstView of view navigators is not passed on
                    if (info.getName().equals("firstView") && (inItem.isInstanceOf("spark.components.ViewNavigator") || inItem.isInstanceOf("spark.components.ViewNavigatorApplication")))
                    {
                        continue;
                    }
                    // Class-typed values go to the class list so that postProcessItem can resolve
                    // them, and they are also added to the attribute list below.
                    inClassProperties.add(info);
                }
                else if (info.getType().equals(ITypeConstants.Object) ||
                            info.getType().equals("IList") ||
                                info.getType().equals("IAxis")) // Need to handle this a little differently.
                {
                    
                    // Object, IList and IAxis values are dropped only when
                    // filterAttributeOfTypeObject has registered or reclassified them.
                    if (filterAttributeOfTypeObject(inItem, p, info, inClassProperties))
                        continue;
                }
                else if (info.getType().equals(ITypeConstants.Array))
                {
                    if (info.getElementType().equals(ITypeConstants.Object))
                    {
                        // An Object array whose value names bound item IDs becomes a property
                        // reference and is not passed on as an attribute.
                        String[] boundItemIDs = NamedItemManager.getBoundItemIDArray(info.getValue());
                        if (boundItemIDs != null)
                        {
                            myNamedItemManager.registerPropertyReference(p, boundItemIDs);
                            continue;
                        }
                    }
                }
                else if (info.isEvent())
                    continue;
                
                // Reached by every property that no branch above has skipped with continue; events
                // never get here.
                attributes.add(info);
               
            }
        }
        else
        {
            // if the item is not an IPropertyHolder, just pass the properties as strings
            for (IMXMLProperty p : inAttrProperties)
            {
                // Only the name and the filtered string value are passed, with no type handling
                // and no validity check.
                attributes.add(new AttributeInfo(p.getName().getName(), p.getFilteredStringValue()));
            }
        }
        
        return attributes;
    }
    
    private void processFactoryProperty(IMXMLItem inHostItem, 
                                        IMXMLProperty inFactoryProperty,
                                        AttributeInfo inInfo)
    {
        // a factory bound to a named item is registered as a reference to that item,
        // anything else goes to the component factory manager
        String boundItemID = NamedItemManager.getBoundItemID(inInfo.getValue(),false);
        if (boundItemID != null)
        {
            myNamedItemManager.registerPropertyReference(inFactoryProperty, boundItemID);
        }
        else
        {
            // Unlike skinClass, which always uses the skinFactory slot, the reference here uses
            // the property's own name and style flag.
            myComponentFactoryManager.addReference(inInfo.getValue(), myCommander, inHostItem, inInfo.getName(), inInfo.isStyle());
        }
    }
    
    /**
     * Always returns false when offscreen filters are off. Otherwise effects and transitions are
     * dropped, and on geometry surfaces fills are dropped as well.
     */
    private boolean filterOffscreenItems(IMXMLItem inItem)
    {
        if(myUseOffscreenFilters == false)
            return false;
        
        if (inItem instanceof IComponentInstance)
        {
            IComponentInstance comp = (IComponentInstance)inItem;
            if (comp.isInstanceOf("mx.effects.Effect") || comp.isInstanceOf("mx.states.Transition"))
                return true;
            
            if (surfaceIsForGeometry())
            {
                if (comp.isInstanceOf("mx.graphics.IFill"))
                    return true;                
            }
        }
        
        return false;
    }
    
    /**
     * Returns true, meaning drop, for colour-formatted values and alpha on visual elements. A
     * property without a host is always kept.
     */
    private boolean filterGeometryAttributes(IMXMLProperty inProperty,
                                                AttributeInfo inInfo)
    {
        IPropertyHolder host = inProperty.getPropertyHolder();
        if(host == null || !host.isInstanceOf("mx.core.IVisualElement"))
            return false;
        
        if(inInfo.getFormat().equals("Color"))
            return true;
         
        if(inInfo.getName().equals("alpha"))
            return true;
        
        return false;
    }
    
    /**
     * On geometry surfaces, the fill object property of a FilledElement is dropped.
     * processObjectProperty and beginObjectProperty both rely on this check.
     */
    private boolean filterGeometryProperties(IMXMLProperty inProperty)
    {
        String propertyName = inProperty.getName().getName();
        IPropertyHolder host = inProperty.getPropertyHolder();
        
        if(propertyName.equals("fill") && 
                host != null && host.isInstanceOf("spark.primitives.supportClasses.FilledElement"))
            return true;
        
        return false;
    }    
    
    /*
     * returns true if this property should not be passed through to designland
     */
    private boolean filterAttributeOfTypeObject(IMXMLItem inHostItem, 
                                                IMXMLProperty inProperty,
                                                AttributeInfo inInfo,
                                                List<AttributeInfo> inClassProperties)
    {
        // Only dataProvider values and bound values are examined; all other values return false
        // and are kept. The checks run in order: a bound ID found in the model; then a binding
        // whose target is a code-model class; then any bound ID at all, even one missing from the
        // model.
        boolean isDataProvider = inInfo.getName().equals("dataProvider");
        
        if (isDataProvider || inInfo.hasDataBinding())
        {
            // a value that refers to an existing item in the model is registered as a reference to it
            String boundItemID = NamedItemManager.getBoundItemID(inInfo.getValue(), isDataProvider); 
            // A bound ID counts as valid only if the host's model can find an item with that ID.
            boolean hasValidBoundID = (boundItemID != null) && (inHostItem.getModel().findItemByID(boundItemID) != null);
            if(hasValidBoundID)
            {
                myNamedItemManager.registerPropertyReference(inProperty, boundItemID);
                return filterBoundIDs(inHostItem, inInfo);
            }
        
            // Attempt to track this DataBinding reference.
            if (inInfo.hasDataBinding())
            {
                String bindingTarget = DataBindingUtils.getSimpleBindingTarget(inInfo.getValue());
                if (bindingTarget != null)
                {
                    // The code-model class lookup runs while holding CMFactory's lock object.
                    synchronized (CMFactory.getLockObject())
                    {
                        // if it fails the code-model checks, it's not a reference to a class so let's move on
                        IProject project = inHostItem.getModel().getContext().getProject();
                        if (ModelUtils.getCodeModelClass(project, bindingTarget) != null)
                        {
                            inClassProperties.add(inInfo);
                            // A binding that resolves to a class is handed to
                            // processClassAttributes and kept out of the attribute list.
                            return true;
                        }
                    }
                }
            }
            
            // Reached when the bound ID is not in the model and the binding did not resolve to a
            // class. The reference is still registered so that it can be resolved later.
            if (boundItemID != null)
            {
                myNamedItemManager.registerPropertyReference(inProperty, boundItemID);
                return filterBoundIDs(inHostItem, inInfo);
            }
        }
        
        return false;
    }
    
    /**
     * Runs after a reference has been registered. Returns false, meaning keep the attribute as
     * well, for source, and for content on RichEditableText or RichText. For example, a bound
     * dataProvider is registered and then dropped.
     */
    private boolean filterBoundIDs(IMXMLItem inHostItem, AttributeInfo inBoundIDInfo)
    {
        if (inBoundIDInfo.getName().equals("source"))
        {
            return false;
        }
        else if (inBoundIDInfo.getName().equals("content") && 
                (inHostItem.isInstanceOf("spark.components.RichEditableText") ||
               inHostItem.isInstanceOf("spark.components.RichText")))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Returns whether the commander produced a non-empty ID for the array. Offscreen filtering
     * runs first, and state overrides are never built as arrays.
     */
    public boolean beginArrayProperty(IMXMLItem inHostItem, 
            IMXMLProperty inArrayProperty, 
            List<IMXMLItem> inElements)
    {
        String propertyName = inArrayProperty.getName().getName();
        if (!surfaceIsOnScreen() && myUseOffscreenFilters)
        {
            if (filterOffscreenItems(inHostItem))
            {
                return false;
            }
            
            // Offscreen, transitions arrays on UI components are dropped together with the
            // filtered hosts.
            if (propertyName.equals("transitions") &&
                    inHostItem.isInstanceOf("mx.core.UIComponent"))
            {
                return false;
            }
        }
        
        if (propertyName.equals("overrides") && inHostItem instanceof IState)
        {
            return false;
        }
        
        String itemID;
        // Content arrays of Spark groups and skinnable containers use the content-array path.
        // Other arrays use the template content group named by ItemUtils when one exists, and the
        // generic array path otherwise.
        if ((propertyName.equals("mxmlContent") || propertyName.equals("mxmlContentFactory")) &&
                (inHostItem.isInstanceOf("spark.components.Group") ||
                 inHostItem.isInstanceOf("spark.components.SkinnableContainer")))
        {
            itemID = myCommander.beginContentArrayProperty(inArrayProperty, inHostItem);
        }
        else
        {
            String templateGroup = ItemUtils.getTemplateContentGroup(inHostItem, propertyName);
            if(templateGroup != null)
                itemID = myCommander.beginTemplateContentProperty(inArrayProperty, templateGroup, inHostItem);
            else
                itemID = myCommander.beginArrayProperty(inArrayProperty, inHostItem);
        }
        
        if (itemID.length() > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public void endArrayProperty(IMXMLProperty inArrayProperty)
    {
        myCommander.endArrayProperty(inArrayProperty);
    }
    
    public boolean beginVectorProperty(IMXMLItem inHostItem,
            IMXMLProperty inVectorProperty,
            List<IMXMLItem> inElements, boolean inSuppressChildChangedCalls)
    {
        // The element type is read from the model and passed to the commander. Vector properties
        // get none of the offscreen or geometry filtering.
        String elementType = ModelUtils.getVectorPropertyType(inVectorProperty);
        String itemID = myCommander.beginVectorProperty(inVectorProperty, inHostItem, elementType,
                inSuppressChildChangedCalls);
        if (itemID.length() > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public void endVectorProperty(IMXMLProperty inVectorProperty)
    {
        myCommander.endVectorProperty(inVectorProperty);
    }
    
    /**
     * Attributes are processed before the layout checks, so their reference registrations happen
     * even when the layout itself is skipped. Class attributes are applied only when the commander
     * returns an ID.
     */
    public void processObjectProperty(IMXMLItem inHostItem, 
                                      IMXMLProperty inObjectProperty,
                                      IMXMLItem inObject,
                                      List<IMXMLProperty> inAttrProperties)
    {
        if (surfaceIsForGeometry() && filterGeometryProperties(inObjectProperty))
        {
            return;
        }
        
        DesignTypeInfo typeInfo = myDesignTypeRegistry.getTypeInfo(inObject,!surfaceIsOnScreen());
        if(typeInfo == null)
            return;
        
        List<AttributeInfo> classAttributes = new ArrayList<AttributeInfo>();
        List<AttributeInfo> attributes = processItemAttributes(inObject, inAttrProperties,classAttributes);     
        
        // VGroup and HGroup layouts are skipped. A BasicLayout with useVirtualLayout set to true
        // is also skipped.
        if (inObjectProperty.getName().getName() == "layout")
        {
            if (inHostItem.isInstanceOf("spark.components.VGroup") ||
                    inHostItem.isInstanceOf("spark.components.HGroup"))
                return;
                
            if (inObject.isInstanceOf("spark.layouts.BasicLayout"))
            {
                for (IMXMLProperty p : inAttrProperties)
                {
                    if (p.getPropertyName().equals("useVirtualLayout"))
                        if (p.getValue().equals("true"))
                            return;
                }
            }
        }
        
        String itemID = myCommander.addObjectProperty(inObjectProperty,
                inObject,
                inHostItem, 
                attributes,
                typeInfo.typeToCreate,
                typeInfo.extensionClassName);
        if(itemID.length() > 0)
        {
            processClassAttributes(itemID, classAttributes);
        }
    }
    
    /**
     * Applies the geometry fill filter, then reports whether the commander opened the object
     * property.
     */
    public boolean beginObjectProperty(IMXMLItem inHostItem, IMXMLProperty inObjectProperty)
    {
        if (surfaceIsForGeometry() && filterGeometryProperties(inObjectProperty))
        {
            return false;
        }
        
        String itemID = myCommander.beginObjectProperty(inObjectProperty, inHostItem);
        if (itemID.length() > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public void endObjectProperty(IMXMLProperty inObjectProperty)
    {
        myCommander.endObjectProperty(inObjectProperty);
    }
    
    /**
     * Array blocks and component blocks are opened only through the commander, and they are
     * reported open when it returns a non-empty ID.
     */
    public boolean beginArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
    {
        String itemID = myCommander.beginArrayBlock(inArrayBlock, inBlockID);
        if(itemID.length() > 0)
            return true;
        return false;
    }
    
    public void endArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
    {
        myCommander.endArrayBlock(inArrayBlock, inBlockID);
    }

    public boolean beginComponentBlock(IMXMLItem inComponentBlock, String inBlockID, IMXMLItem inParent)
    {
        String itemID = myCommander.beginComponentBlock(inComponentBlock, inBlockID, inParent);
        if(itemID.length() > 0)
            return true;
        return false;
    }
    
    public void endComponentBlock(IMXMLItem inComponentBlock, String inBlockID)
    {
        myCommander.endComponentBlock(inComponentBlock, inBlockID);
    }
    
    /**
     * Style blocks are always declined, so endStyleBlock and visitStyleRule have nothing to do.
     */
    public boolean beginStyleBlock(IStyleBlock inStyleBlock)
    {
        return false;
    }
    
    public void endStyleBlock(IStyleBlock inStyleBlock)
    {
    }
    
    public void visitStyleRule(IStyleRule inStyleRule)
    {
    }
    
    /**
     * Builds the custom component's root through beginItem, in the place of the client tag. It
     * stops early when beginItem's result means nothing is visited, in which case the nesting
     * counter stays unchanged. The first custom component at nesting level 0 becomes the outermost
     * one whose ID postProcessItem stamps on nested visual elements.
     */
    public int beginCustomComponent(IMXMLModel inCustomModel,
            IMXMLItem inClientItem,
            IMXMLItem inClientParentItem,
            List<IMXMLProperty> inAttrProperties,
            List<IMXMLProperty> inArrayProperties,
            List<IMXMLProperty> inObjectProperties,
            List<IMXMLItem> inSubItems)
    {
        // Trims the caller's lists in place before beginItem converts them.
        filterCustomComponentProperties(inAttrProperties, inArrayProperties);
        
        IMXMLItem customRoot = inCustomModel.getRoot();
        int visitOption = beginItem(customRoot, inClientParentItem, inAttrProperties, inArrayProperties,
                inObjectProperties, inSubItems);
        if (IItemVisitor.VisitOption.visitNone(visitOption))
            return visitOption;
        
        myCommander.beginCustomComponent(inClientItem, customRoot);
        String customCompID = myCommander.getItemID(customRoot);
        
        if (myCustomNestingLevel == 0)
            myOutermostCustomCompID = customCompID;
        
        ++myCustomNestingLevel;
        
        // When the client tag is the item used to determine the insert index, the custom root
        // takes its place so that the insert position is computed against the built root.
        if (inClientItem == myCommander.getDetermineInsertIndexItem())
        {
            myCommander.setDetermineInsertIndexCustomItem(customRoot);
        }
        
        String customCompType = ItemUtils.getItemType(inClientItem);
        myCommander.setDesignData(customCompID, 
                "DesignVisitor.customComponent", 
                customCompType);
        
        // Marks custom components that have visual subcomponents, in addition to their type
        // marker.
        if(ModelUtils.hasVisualSubComponents(customRoot))
        {
            myCommander.setDesignData(customCompID, 
                    "DesignVisitor.customComponentWithChild", 
                    IMXMLConstants.TRUE);
        }
        
        return visitOption;
    }
    
    /**
     * Removes at most one currentState attribute and one transitions array property. The break
     * right after each removal keeps the index-based loop from reading past the shortened list.
     */
    private void filterCustomComponentProperties(List<IMXMLProperty> ioAttrProperties,
            List<IMXMLProperty> ioArrayProperties)
    {
        if(myAddStateOverrides)
            return;
        
        // drop the first currentState attribute and the first transitions array property
        int count = ioAttrProperties.size() ;
        for(int i = 0 ;i < count; i++)
        {
            IMXMLProperty property = ioAttrProperties.get(i);
            if(property.getName().getName().equals("currentState"))
            {
                ioAttrProperties.remove(i);
                break;
            }                
        }
        
        count = ioArrayProperties.size() ;
        for(int i = 0 ;i < count; i++)
        {
            IMXMLProperty property = ioArrayProperties.get(i);
            if(property.getName().getName().equals("transitions"))
            {
                ioArrayProperties.remove(i);
                break;
            }                
        }
    }
    
    /**
     * Undoes beginCustomComponent in reverse. State overrides are generated before the root is
     * closed, then the nesting level drops, and the commander ends the custom component. The
     * outermost ID is cleared once the level reaches zero or below.
     */
    public void endCustomComponent(IMXMLModel inCustomModel,
            IMXMLItem inClientItem, 
            IMXMLItem inClientParentItem)
    {
        IMXMLItem customRoot = inCustomModel.getRoot();
        
        // generate the state overrides and use the viewed state as current state
        if( myAddStateOverrides && mySurface != null && (inCustomModel instanceof IStatefulMXMLModel))
        {
            // StateBuilder works from the surface's model walker, so overrides are added only when
            // a surface exists and the model is stateful.
            StateBuilder builder = new StateBuilder( (IStatefulMXMLModel)inCustomModel, myCommander, mySurface.getModelWalker());
            builder.generateStateOverrides();        
            
            String currentState = ((IStatefulComponentInstance)customRoot).getViewedState();
            // The viewed state becomes the built root's currentState. This is the value that
            // filterCustomComponentProperties strips when overrides are off.
            myCommander.pokeItemProperty(customRoot, "currentState", currentState, ITypeConstants.String);
        }

        endItem(customRoot, inClientParentItem);
        
        --myCustomNestingLevel;
        if(myCustomNestingLevel <= 0)
            myOutermostCustomCompID = null;
        
        myCommander.endCustomComponent(inClientItem, customRoot);
        // Locks are applied to the client tag as it appears in the outer model, not to the custom
        // root.
        processLockedItems(inClientItem);
        if (inClientItem instanceof IComponentInstance)
            myDesignStylist.addComponentModel(customRoot.getDesignModel(), ((IComponentInstance)inClientItem).getAsClass());
    }

    /**
     * Mixed content, string data and XML data are passed straight to the commander with no
     * filtering.
     */
    public void visitMixedContent(IMixedContentHost inMixedContent, 
            IMXMLProperty inProperty, IMXMLItem inHostItem)
    {
        myCommander.setMixedContentProperty(inMixedContent, inProperty, inHostItem);
    }
    
    public void visitStringData(IStringData inStringData, IMXMLItem inParentItem)
    {
        myCommander.addValueItem(inStringData, inParentItem);
    }
    
    public void visitXMLData(IData inXMLData, IMXMLItem inParentItem)
    {
        myCommander.addXMLData(inXMLData, inParentItem);
    }
    
    public boolean beginDeclarations(IMXMLItem inDeclarations)
    {
        // declarations are visited as well
        return true;
    }
    
    public void endDeclarations(IMXMLItem inDeclarations)
    {
    }
    
    /**
     * Passes the component to the asset context when one exists; without a context this does
     * nothing.
     */
    public void examineCustomComponent(IComponentInstance item) 
    {
        if (myDesignContext!=null)
            myDesignContext.examineCustomComponent(item);
    }
    

    
    private DesignCommander myCommander;
    private DesignTypeRegistry myDesignTypeRegistry;
    private DesignStylist myDesignStylist;
    private NamedItemManager myNamedItemManager;
    private ComponentFactoryManager myComponentFactoryManager;
    private DesignSurface mySurface;
    /**
     * Counts the custom components that are currently open. beginCustomComponent increments it and
     * endCustomComponent decrements it.
     */
    private int myCustomNestingLevel = 0;
    /**
     * Non-null only while at least one custom component is open; it holds the ID of the first one
     * opened at level 0.
     */
    private String myOutermostCustomCompID;
    private IDesignAssetContext myDesignContext;
    private IItemFilter myFilter;

    
    /**
     * Defaults to true, so effects, transitions and geometry fills are dropped on offscreen
     * surfaces unless this is turned off.
     */
    private boolean myUseOffscreenFilters = true;
    private boolean myAddStateOverrides = false;
    private FXGComponentManager myFXGComponentManager;

    /**
     * Supplies one extra property for a component: the left value is the property name and the
     * right value is its string value.
     */
    public static interface IDynamicDataProvider
    {
        public Pair<String, String> getDynamicData(IMXMLItem inItem);
    }
    
    /**
     * Shared by every visitor instance. It is read only in postProcessItem, and null disables it.
     */
    public static IDynamicDataProvider dynamicDataProvider = null;
    
    
}
