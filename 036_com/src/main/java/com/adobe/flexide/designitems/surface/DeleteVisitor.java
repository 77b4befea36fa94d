package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexide.designitems.factory.ComponentFactoryManager;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;

import java.util.Collection;
import java.util.List;

/**
 * IItemVisitor that processes an MXML Tree to remove from cache all
 * DesignItems associated with the MXMLItems in the tree. Also removes
 * children from ArtBoard. The caller specifies the item to remove from
 * the artboard.
 */
public class DeleteVisitor implements IItemVisitor {
    private DesignCommander myCommander;
    private ItemMap myItemMap;
    private ComponentFactoryManager myComponentFactoryManager;
    private NamedItemManager myNamedItemManager;
    
    // The tree being deleted might be a fragment that is contained within a larger set
    // of items that should NOT be deleted. Therefore each item must be separately
    // identified as deletable from the artboard or not.
    private IMXMLItem myItemBeingDeleted;
    
    // Context used to clean up custom component definitions of deleted components (may be null).
    private IDesignAssetContext myDesignContext;

    public DeleteVisitor(IMXMLItem inItemBeingDeleted, DesignCommander inCommander,
                         ItemMap inItemMap, 
                         ComponentFactoryManager inComponentFactoryManager,
                         NamedItemManager inNamedItemManager,
                         IDesignAssetContext inContext)
    {
        myItemBeingDeleted = inItemBeingDeleted;
        myCommander = inCommander;
        myItemMap = inItemMap;
        myComponentFactoryManager = inComponentFactoryManager;
        myNamedItemManager = inNamedItemManager;
        myDesignContext = inContext;
    }

    public void beginVisit() {
        // nothing by default
    }

    public void endVisit() {
        // nothing by default
    }

    public int beginRootItem(IComponentInstance inAppRoot,
                             List<IMXMLProperty> inAttrProperties,
                             List<IMXMLProperty> inArrayProperties, 
                             List<IMXMLProperty> inObjectProperties,
                             List<IMXMLItem> inSubItems) {
        // Runs before any child is visited, with no component given, so the context is asked to
        // clean up once at the start of the walk.
        if(myDesignContext != null)
            myDesignContext.deleteCustomComponent(null);
        // Visits children only when the root already has a design item; 255 and 0 are the only
        // values returned here.
        return myCommander.designItemExists(inAppRoot) ? 255 : 0;
    }

    public void endRootItem(IComponentInstance inAppRoot) {
        removeItem(inAppRoot);
    }

    public int beginItem(IMXMLItem inItem, IMXMLItem inParentItem,
                         List<IMXMLProperty> inAttrProperties,
                         List<IMXMLProperty> inArrayProperties, 
                         List<IMXMLProperty> inObjectProperties,
                         List<IMXMLItem> inSubItems) {
        // A nonzero return lets the walker descend into the item; an item with no design item
        // yields 0 and its subtree is skipped.
        return myCommander.designItemExists(inItem) ? 255 : 0;
    }

    public void endItem(IMXMLItem inItem, IMXMLItem inParentItem) {
        removeItem(inItem);
        // The definition is examined only after removeItem, since by then the instance's children
        // have already been visited and removed.
        if(myDesignContext != null && inItem instanceof IComponentInstance)
        {
            IComponentInstance comp = (IComponentInstance)inItem;
            // This has the custom component definition but now the
            // children has been deleted so we can see if the definition
            // needs to be deleted too.
            if(comp.getComponentDefinition() != null)
                myDesignContext.deleteCustomComponent((IComponentInstance)inItem);
        }
    }

    /**
     * Reached for items visited without begin/end calls, so it repeats the removal and definition
     * cleanup of endItem.
     */
    public void processItem(IMXMLItem inItem, IMXMLItem inParentItem,
                            List<IMXMLProperty> inAttrProperties) {
        removeItem(inItem);
        if(myDesignContext != null && inItem instanceof IComponentInstance)
        {
            IComponentInstance comp = (IComponentInstance)inItem;
            // This has the custom component definition but now the
            // children has been deleted so we can see if the definition
            // needs to be deleted too.
            if(comp.getComponentDefinition() != null)
                myDesignContext.deleteCustomComponent((IComponentInstance)inItem);
        }
    }

    /**
     * Removes one item's design state: factory and name bookkeeping first, then either the
     * artboard entry or the map entry.
     */
    private void removeItem(IMXMLItem inItem) {
        // The design ID is read from the map before the map entry is removed below; reversing the
        // order would pass a lost ID.
        if (myComponentFactoryManager != null &&
                    inItem instanceof IComponentInstance && ((IComponentInstance)inItem).isVisual()) {
            myComponentFactoryManager.itemDeleted(myItemMap.getDesignID(inItem));
        }
        if (myNamedItemManager != null) {
            myNamedItemManager.itemDeleted(myItemMap.getDesignID(inItem));
        }

        // Normally only the item being deleted is removed from the ArtBoard.
        // When declarations are being deleted, their direct children are removed instead.
        boolean deleteItemFromArtBoard = inItem == myItemBeingDeleted;
        // Deleting a declarations block removes each direct child from the artboard, since the
        // block itself is never shown there; deeper items only leave the map.
        if (myItemBeingDeleted instanceof IDeclarations) {
            deleteItemFromArtBoard = inItem.getParent() == myItemBeingDeleted;
        }
        
        // Every other item in the subtree only drops its map entry, so items outside the deleted
        // fragment keep their artboard presence.
        if (deleteItemFromArtBoard) {
            myCommander.deleteItem(inItem);
        } else {
            myItemMap.removeEntry(inItem);
        }
    }

    public boolean beginArrayBlock(IMXMLItem inArrayBlock, String inBlockID) {
        return myCommander.designItemExists(inArrayBlock);
    }

    public void endArrayBlock(IMXMLItem inArrayBlock, String inBlockID) {
        removeItem(inArrayBlock);
    }

    public boolean beginArrayProperty(IMXMLItem inHostItem, IMXMLProperty inArrayProperty,
                                      List<IMXMLItem> inElements) {
        return myCommander.designItemExists(inArrayProperty);
    }

    public void endArrayProperty(IMXMLProperty inArrayProperty) {
        removeItem(inArrayProperty);
    }

    public boolean beginVectorProperty(IMXMLItem inHostItem, IMXMLProperty inVectorProperty,
                                       List<IMXMLItem> inElements, boolean suppressChildChangedCalls) {
        return myCommander.designItemExists(inVectorProperty);
    }

    public void endVectorProperty(IMXMLProperty inVectorProperty) {
        removeItem(inVectorProperty);
    }

    public boolean beginComponentBlock(IMXMLItem inComponentBlock, String inBlockID, IMXMLItem inParent) {
        return myCommander.designItemExists(inComponentBlock);
    }

    public void endComponentBlock(IMXMLItem inComponentBlock, String inBlockID) {
        removeItem(inComponentBlock);
    }

    public void processObjectProperty(IMXMLItem inHostItem, IMXMLProperty inObjectProperty,
                                      IMXMLItem inObject, List<IMXMLProperty> inAttrProperties) {
        // Both the property and the object it holds are removed, because the object is not visited
        // separately.
        removeItem(inObjectProperty);
        removeItem(inObject);
    }

    public boolean beginObjectProperty(IMXMLItem inHostItem, IMXMLProperty inObjectProperty) {
        return myCommander.designItemExists(inObjectProperty);
    }

    public void endObjectProperty(IMXMLProperty inObjectProperty) {
        removeItem(inObjectProperty);
    }

	/**
	 * Returning false skips style blocks, so nothing under them is removed.
	 */
	public boolean beginStyleBlock(IStyleBlock inStyleBlock) {
		// Do nothing
		return false;
	}

	public void endStyleBlock(IStyleBlock inStyleBlock) {
		// nothing to do
	}

	public void visitStyleRule(IStyleRule inStyleRule) {
		// nothing to do
	}

	public void visitMixedContent(IMixedContentHost inMixedContent,
			IMXMLProperty inProperty, IMXMLItem inHostItem) {
		// nothing to do
	}

	public void visitStringData(IStringData inStringData,
			IMXMLItem inParentItem) {
		// Handles the case where a string literal of data is removed from the XML tree.
		removeItem(inStringData);
	}
	
	public void visitXMLData(IData inXMLData, IMXMLItem inParentItem)
	{
		removeItem(inXMLData);
	}

	public int beginCustomComponent(IMXMLModel inCustomModel, IMXMLItem inClientItem,
			IMXMLItem inClientParentItem,
			List<IMXMLProperty> inAttrProperties, List<IMXMLProperty> inArrayProperties,
			List<IMXMLProperty> inObjectProperties, List<IMXMLItem> inSubItems) {
		// Returns 1 rather than the 255 used for ordinary items; both are nonzero, so the walk
		// descends the same way when the client item exists.
		return myCommander.designItemExists(inClientItem) ? 1 : 0;
	}

	public void endCustomComponent(IMXMLModel inCustomModel, IMXMLItem inClientItem, IMXMLItem inClientParentItem) {
		// Remove any of the per-instance items that were created. Look up by the client item
		// and retrieve all of the context IDs we created.
		Collection<String> customIDs = myItemMap.getCustomContextIDs(inClientItem);

		removeItem(inClientItem);
		
		// When the factory manager is null no custom ID is passed on at all, not even to the name
		// manager.
		if (customIDs != null && myComponentFactoryManager != null) {
		    for (String id : customIDs) {
		        if (myComponentFactoryManager != null) {
		            myComponentFactoryManager.itemDeleted(id);
		        }
		        if (myNamedItemManager != null) {
		            myNamedItemManager.itemDeleted(id);
		        }
		    }
		    return;
		}
	}

	public boolean beginDeclarations(IMXMLItem inDeclarations) {
		// Declarations are always descended into so their children are visited and removed.
		return true;
	}

	public void endDeclarations(IMXMLItem inDeclarations) {
	}

    public void examineCustomComponent(IComponentInstance item) {
        if(myDesignContext != null)
            myDesignContext.deleteCustomComponent(item);
    }
}
