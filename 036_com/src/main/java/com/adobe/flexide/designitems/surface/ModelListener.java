/*
 * Keeps a design surface in step with an MXML model by listening for model change events and for
 * selection changes on that model. Before a change, deletions of non-style items are applied to
 * the surface. After the change, pending property deletions are resolved, adds and modifies are
 * dispatched, and the queued items are refreshed, all between beginModelChange and endModelChange.
 * Items waiting for refresh sit in a duplicate-free list that both callbacks share and that is
 * cleared after every change. The constructor registers the listener and dispose unregisters it.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IPriorityDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

@SuppressWarnings("deprecation")
public class ModelListener implements IPriorityDesignModelListener, ISelectionChangedListener
{
    /**
     * Registers with the model for change events and with the per-model selection tracker for
     * selection events; both registrations last until dispose is called.
     */
    public ModelListener(IMXMLModel inModel, DesignSurface inSurface, DesignCommander inCommander)
    {
        myModel = inModel;
        mySurface = inSurface;
        myCommander = inCommander;
        myModel.addModelListener(this);

        DesignSelection.addSelectionChangedListener(myModel, this);
    }

    public void dispose()
    {
        // Unregisters in the opposite order from the constructor; with a null model nothing is
        // removed and only a fatal log entry is written.
        if (myModel != null)
        {
            DesignSelection.removeSelectionChangedListener(myModel, this);

            myModel.removeModelListener(this);
        }
        else
        {
            GlobalLog.logFatal("Unable to remove model listener");
        }
    }

    /*************************************************************************************************
     * IDesignModelListener
     *************************************************************************************************/

    public void modelAboutToBeChanged(DesignModelEvent inEvent)
    {
        // Opens a model change on the surface; the only endModelChange call is in modelChanged.
        mySurface.beginModelChange();

        // Only DELETE entries are acted on here, while the items are still in the model; ADD and
        // MODIFY wait for modelChanged, which in turn skips DELETE.
        for (DesignModelEvent.ItemEvent event : inEvent.getItems())
        {
            if (event.type == DesignModelEvent.Type.DELETE)
            {
                if (isStyleItem(event.item))
                {
                    // ignore deletes of style items
                    continue;
                }

                // handleDelete may queue hosts or pending property deletions that stay in the
                // shared fields until modelChanged consumes them.
                handleDelete(event.item);
            }
        }
    }

    public void modelChanged(DesignModelEvent event)
    {
        mySurface.beginModelChange();
        try
        {
            // Pending deletions are resolved first, so a property that was deleted and then added
            // again is dropped from the pending set before processEvents handles its ADD;
            // deleteProperty may also queue hosts for the refresh loop below.
            processPendingPropertyDeletions(event);

            processEvents(event);

            // Refreshes every item queued by the delete pass, the pending deletions and
            // processEvents, each one once because addItemToUpdate rejects duplicates.
            for (IDesignItem item : myItemsToUpdate)
            {
                handleUpdate(item);
            }
        }
        finally
        {
            // Clearing in finally keeps a failed refresh from carrying stale items into the next
            // change, and endModelChange is reached even when an exception is thrown.
            myItemsToUpdate.clear();

            mySurface.endModelChange(event);
        }
    }

    private void updateToolProperties()
    {
        // Uses the current artboard selection rather than the items in the event, so the tool
        // properties follow the selection after every change.
        List<? extends IDesignItem> selection = DesignSelection.getSelectionForArtboard(myModel);

        mySurface.getToolProperties().setProperties(selection);
    }

    private void processEvents(DesignModelEvent inEvent)
    {
        for (DesignModelEvent.ItemEvent event : inEvent.getItems())
        {
            IDesignItem item = event.item;

            // ignore style items
            if (isStyleItem(item))
            {
                continue;
            }

            // ADD goes to handleAdd and MODIFY to processUpdate, which mostly queues items; DELETE
            // was already done in modelAboutToBeChanged.
            switch (event.type)
            {
                case ADD:
                    handleAdd(item);
                    break;
                case MODIFY:
                    processUpdate(item);
                    break;
                case DELETE:
                    // deletes are handled in modelAboutToBeChanged
                    break;
            }
        }

        // Runs once per event, after all of its items.
        updateToolProperties();
    }

    /**
     * Routes an added item by kind, checked in order: an item inside a composite property queues
     * that property, a property is added to the surface, a private attribute updates lock, size or
     * design data, and any other MXML item is added or refreshes its host.
     */
    private void handleAdd(IDesignItem inItem)
    {
        // invalid root added
        if (!inItem.isValid() && inItem.getParentItem() == null && inItem instanceof IMXMLItem)
        {
            // An item with no parent that is not valid is reported to the surface as an invalid
            // root, and it still goes through the routing below.
            mySurface.invalidRootAdded((IMXMLItem) inItem);
        }

        // Non-null only when the item sits inside a composite property; the whole property is then
        // refreshed later instead of the item itself.
        IMXMLProperty propertyToUpdate = ItemUtils.findParentCompositeProperty(inItem);
        if (propertyToUpdate != null)
        {
            addItemToUpdate(propertyToUpdate);
        }
        else if (inItem instanceof IMXMLProperty)
        {
            mySurface.addProperty((IMXMLProperty) inItem);

            // Only a clipAndEnableScrolling property directly on the model root changes clipping,
            // and clipping is on only when the value equals TRUE, so a null value gives false.
            if (inItem.getName().getName().equals("clipAndEnableScrolling") && inItem.getParentItem() == myModel.getRoot())
            {
                String clipComponent = ((IMXMLProperty) inItem).getStringValue();
                mySurface.setClipComponent(clipComponent != null && clipComponent.equals(IMXMLConstants.TRUE));
            }
        }
        else if (inItem instanceof IPrivateAttribute)
        {
            IMXMLItem parent = ((IPrivateAttribute)inItem).getParent();
            // A locked attribute whose value is not TRUE matches none of the later names and ends
            // in handleRotationPt.
            if (inItem.getName().getName().equals("locked") &&
                IMXMLConstants.TRUE.equals(((IPrivateAttribute) inItem).getStringValue()))
            {
                mySurface.lockItem(parent, true);
            }
            else if (inItem.getName().getName().equals("previewWidth") ||
                     inItem.getName().getName().equals("previewHeight"))
            {
                handlePreviewSize(inItem);
            }
            else if (inItem.getName().getName().equals("resizable"))
            {
                handleResizable(inItem, false);
            }
            else if (inItem.getName().getName().equals("manageBounds"))
            {
                String manageBounds = ((IPrivateAttribute) inItem).getStringValue();
                // Auto-size stays on unless the value equals FALSE: a missing value gives !(false)
                // = true, and FALSE gives !(true) = false.
                mySurface.setAutoSizeComponent(!(manageBounds != null && manageBounds.equals(IMXMLConstants.FALSE)));
            }
            else
            {
                // Every other attribute name ends here; handleRotationPt reads the parent's
                // rotationPt attribute itself, so any other attribute only resends the current
                // rotation point, and only if the parent has one.
                handleRotationPt(inItem);
            }
        }
        else if (inItem instanceof IMXMLItem)
        {
            // When the utility names a host to refresh, the host is redrawn as a whole and the
            // item is not added on its own.
            IMXMLItem itemToRefresh = ItemUtils.refreshHostWhenAddItem((IMXMLItem) inItem);
            if (itemToRefresh != null)
            {
                mySurface.refreshItem(itemToRefresh, false);
            }
            else
            {
                mySurface.addItem((IMXMLItem) inItem);
            }

            if (inItem instanceof IComponentInstance)
            {
                IComponentInstance instance = (IComponentInstance) inItem;

                // A root instance of either named class can carry manageBounds and
                // clipAndEnableScrolling itself, so both are applied here with the same rules as
                // the attribute and property branches above.
                if (instance.isRoot())
                {
                    if (instance.isInstanceOf("spark.skins.SparkSkin") ||
                        instance.isInstanceOf("spark.components.Group"))
                    {
                        // manage bounds
                        if (instance.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "manageBounds") != null)
                        {
                            String manageBounds = instance.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "manageBounds");
                            mySurface.setAutoSizeComponent(!(manageBounds != null &&
                                                           manageBounds.equals(IMXMLConstants.FALSE)));
                        }

                        // clip and scrolling
                        if (instance.getProperty("clipAndEnableScrolling") != null)
                        {
                            String clip = instance.getProperty("clipAndEnableScrolling").getStringValue();
                            mySurface.setClipComponent(clip != null && clip.equals(IMXMLConstants.TRUE));
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs before the model changes; removing the item from the update queue first keeps
     * modelChanged from refreshing something that is being removed.
     */
    private void handleDelete(IDesignItem inItem)
    {
        removeItemToUpdate(inItem);

        // Same composite-property rule as in handleAdd: the enclosing property is queued instead
        // of the deleted part.
        IMXMLProperty propertyToUpdate = ItemUtils.findParentCompositeProperty(inItem);
        if (propertyToUpdate != null)
        {
            addItemToUpdate(propertyToUpdate);
        }
        else if (inItem instanceof IMXMLProperty)
        {
            if (ItemUtils.refreshHostWhenChangeProperty((IMXMLProperty) inItem) ||
                ItemUtils.refreshHostWhenDeleteProperty((IMXMLProperty) inItem))
            {
                IMXMLItem hostComponent = ((IMXMLProperty)inItem).getPropertyHolder();
                // The host is queued only when the surface already maps it to an ID.
                if (mySurface.getItemID(hostComponent) != null)
                {
                    addItemToUpdate(hostComponent);
                }
            }
            else
            {
                // Properties that shouldNotSetProperty flags are ignored on delete.
                if (!ItemUtils.shouldNotSetProperty((IMXMLProperty) inItem))
                {
                    // With filtering on, the deletion waits for modelChanged; if the same holder
                    // gets a property with the same name in that event's ADDs, the entry is
                    // dropped and the surface keeps the property; otherwise deleteProperty runs
                    // then.
                    if (propertyDeletionFilteringEnabled)
                    {
                        addPendingPropertyDeletion((IMXMLProperty) inItem);
                        
                        // Clipping is turned off at once while the deletion is still pending; if
                        // the root property is added again, handleAdd sets clipping from the new
                        // value.
                        if (inItem.getName().getName().equals("clipAndEnableScrolling") && inItem.getParentItem() == myModel.getRoot())
                        {
                            mySurface.setClipComponent(false);
                        }
                    }
                    else
                    {
                        deleteProperty((IMXMLProperty) inItem);
                    }
                }
            }
        }
        else if (inItem instanceof IPrivateAttribute)
        {
            IMXMLItem parent = ((IPrivateAttribute) inItem).getParent();
            if (inItem.getName().getName().equals("locked"))
            {
                mySurface.lockItem(parent, false);
            }
            else if (inItem.getName().getName().equals("previewWidth") ||
                     inItem.getName().getName().equals("previewHeight"))
            {
                deletePreviewSize(inItem);
            }
            else if (inItem.getName().getName().equals("resizable"))
            {
                handleResizable(inItem, true);
            }
            else if (inItem.getName().getName().equals("manageBounds"))
            {
                // Removing manageBounds turns auto-size back on, which matches the add branch,
                // where a missing value also means true.
                mySurface.setAutoSizeComponent(true);
            }
            else
            {
                handleDeleteRotationPt(inItem);
            }
        }
        else if (inItem instanceof IMXMLItem)
        {
            // Mirrors handleAdd: removing such a root turns auto-size back on and clipping off if
            // it carried those settings, and then the item is deleted from the surface.
            if (inItem instanceof IComponentInstance)
            {
                IComponentInstance instance = (IComponentInstance) inItem;

                if (instance.isRoot())
                {
                    if (instance.isInstanceOf("spark.skins.SparkSkin") ||
                        instance.isInstanceOf("spark.components.Group"))
                    {
                        // manage bounds
                        if (instance.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "manageBounds") != null)
                        {
                            mySurface.setAutoSizeComponent(true);
                        }

                        // clip and scrolling
                        if (instance.getProperty("clipAndEnableScrolling") != null)
                        {
                            mySurface.setClipComponent(false);
                        }
                    }
                }
            }

            mySurface.deleteItem((IMXMLItem) inItem);
        }
    }

    /**
     * When the host is an instance with a component definition whose root declares a property of
     * the same name, the instance falls back to that definition's property instead of losing it: a
     * simple property is set on the host through the commander, and a complex one queues the host
     * for refresh. Only otherwise is the property deleted through the commander.
     */
    private void deleteProperty(IMXMLProperty inProperty)
    {
        IPropertyHolder host = inProperty.getPropertyHolder();

        IMXMLModel customModel = (host instanceof IComponentInstance)
            ? ((IComponentInstance) host).getComponentDefinition()
            : null;
        if (customModel != null)
        {
            IMXMLItem customRoot = customModel.getRoot();
            if (customRoot instanceof IComponentInstance)
            {
                IMXMLProperty customProperty =
                    ((IComponentInstance) customRoot).getProperty(inProperty.getName().getName());
                if (customProperty != null)
                {
                    if (ItemUtils.isSimpleProperty(customProperty))
                    {
                        myCommander.setItemAttribute(host, customProperty);
                    }
                    else
                    {
                        addItemToUpdate(host);
                    }
                    // Skips the plain deletion below once the definition's property has been
                    // applied.
                    return;
                }
            }
        }

        myCommander.deleteProperty(inProperty);
    }

    /**
     * A modified property that affects its host queues the host, and a private attribute is sent
     * straight to the commander by name. A locked or manageBounds attribute is not matched here
     * and goes to handleRotationPt. Every other item is queued as itself.
     */
    private void processUpdate(IDesignItem inItem)
    {
        // some property updates are turned into an update of the host component
        if (inItem instanceof IMXMLProperty && ItemUtils.refreshHostWhenChangeProperty((IMXMLProperty) inItem))
        {
            addItemToUpdate(((IMXMLProperty)inItem).getPropertyHolder());
        }
        else if (inItem instanceof IPrivateAttribute)
        {
            if (inItem.getName().getName().equals("previewWidth") ||
                inItem.getName().getName().equals("previewHeight"))
            {
                handlePreviewSize(inItem);
            }
            else if (inItem.getName().getName().equals("resizable"))
            {
                handleResizable(inItem, false);
            }
            else
            {
                handleRotationPt(inItem);
            }
        }
        else
        {
            addItemToUpdate(inItem);
        }
    }

    /**
     * Sends an empty string as the value under the attribute's own name, previewWidth or
     * previewHeight; a parent that is not a component instance is ignored. Callers pass only
     * private attributes, because of the cast.
     */
    private void deletePreviewSize(IDesignItem inItem)
    {
        IMXMLItem parent = ((IPrivateAttribute) inItem).getParent();
        if (parent instanceof IComponentInstance)
        {
            String inItemID = mySurface.getItemMap().getDesignID(parent);

            myCommander.setPreviewSize(inItemID, inItem.getName().getName(), "");
        }
    }

    /**
     * Uses the attribute's name as the design-data key; on delete the value is null, otherwise it
     * is the attribute's string value.
     */
    private void handleResizable(IDesignItem inItem, boolean bDelete)
    {
        IMXMLItem parent = ((IPrivateAttribute) inItem).getParent();
        if (parent instanceof IComponentInstance)
        {
            String inItemID = mySurface.getItemMap().getDesignID(parent);

            if (!bDelete)
            {
                myCommander.setDesignData(inItemID, inItem.getName().getName(), ((IPrivateAttribute) inItem).getStringValue());
            }
            else
            {
                myCommander.setDesignData(inItemID, inItem.getName().getName(), null);
            }
        }
    }
    
    /**
     * Forwards the attribute's current string value under its own name, keyed by the parent's
     * design ID.
     */
    private void handlePreviewSize(IDesignItem inItem)
    {
        IMXMLItem parent = ((IPrivateAttribute) inItem).getParent();
        if (parent instanceof IComponentInstance)
        {
            String inItemID = mySurface.getItemMap().getDesignID(parent);

            myCommander.setPreviewSize(inItemID, inItem.getName().getName(),
                                       ((IPrivateAttribute) inItem).getStringValue());
        }
    }

    /**
     * Sends the parent's rotationPt value, whichever attribute caused the call; nothing is sent
     * when the parent has no rotationPt.
     */
    private void handleRotationPt(IDesignItem inItem)
    {
        IMXMLItem parent = ((IPrivateAttribute) inItem).getParent();
        if (parent instanceof IComponentInstance)
        {
            String rotationPt = ((IComponentInstance)parent).getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "rotationPt");
            if (rotationPt != null)
            {
                String inItemID = mySurface.getItemMap().getDesignID(parent);

                myCommander.setDesignData(inItemID, "rotationPt", rotationPt);
            }
        }
    }
    
    /**
     * Sends null only if the parent still reports a rotationPt attribute when the delete arrives.
     */
    private void handleDeleteRotationPt(IDesignItem inItem)
    {
        IMXMLItem parent = ((IPrivateAttribute) inItem).getParent();
        if (parent instanceof IComponentInstance)
        {
            String rotationPt = ((IComponentInstance)parent).getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "rotationPt");
            if (rotationPt != null)
            {
                String inItemID = mySurface.getItemMap().getDesignID(parent);
                myCommander.setDesignData(inItemID, "rotationPt", null);
            }
        }
    }

    /**
     * The linear indexOf check keeps the list free of duplicates and in first-queued order, and
     * null entries, such as a missing property holder, are ignored.
     */
    private void addItemToUpdate(IDesignItem inItem)
    {
        if (inItem != null && myItemsToUpdate.indexOf(inItem) == -1)
        {
            myItemsToUpdate.add(inItem);
        }
    }

    /**
     * The list never holds duplicates, so removing the first match removes the item completely.
     */
    private void removeItemToUpdate(IDesignItem inItem)
    {
        myItemsToUpdate.remove(inItem);
    }

    /**
     * Checked in order: an enclosing composite property wins over the item, then properties,
     * component instances, string data, and finally any other MXML item; items of other kinds are
     * not refreshed.
     */
    private void handleUpdate(IDesignItem inItem)
    {
        IMXMLProperty propertyToUpdate = ItemUtils.findParentCompositeProperty(inItem);
        if (propertyToUpdate != null)
        {
            mySurface.refreshProperty(propertyToUpdate, false);
        }
        else if (inItem instanceof IMXMLProperty)
        {
            mySurface.refreshProperty((IMXMLProperty) inItem, false);
        }
        else if (inItem instanceof IComponentInstance)
        {
            IMXMLModel customDef = ((IComponentInstance) inItem).getComponentDefinition();
            // An instance whose component definition is invalid is skipped only while the surface
            // has no design context; with a context, or with a valid or missing definition, it is
            // refreshed.
            if (customDef != null && mySurface.getDesignContext() == null && !customDef.isValid())
            {
                return;
            }

            mySurface.refreshItem((IMXMLItem) inItem, false);
        }
        else if (inItem instanceof IStringData)
        {
            mySurface.refreshStringData((IStringData)inItem);
        }
        else if (inItem instanceof IMXMLItem)
        {
            mySurface.refreshItem((IMXMLItem) inItem, false);
        }
    }

    /**
     * Style, style rule and style property items are skipped by the delete pass and by
     * processEvents alike.
     */
    private static boolean isStyleItem(IDesignItem inItem)
    {
        if (inItem instanceof IStyle ||
            inItem instanceof IStyleRule ||
            inItem instanceof IStyleProperty)
        {
            return true;
        }

        return false;
    }

    @SuppressWarnings("unused")
    private String getDumpString(IDesignItem inItem)
    {
        StringBuilder dumpBuffer = new StringBuilder();

        ItemMap itemMap = mySurface.getItemMap();

        if (inItem instanceof IMXMLProperty)
        {
            IMXMLProperty property = (IMXMLProperty) inItem;
            String propName = property.getName().getName();
            String propID = itemMap.getDesignID(property);

            IPropertyHolder hostItem = property.getPropertyHolder();
            String hostName = hostItem.getName().getName();
            String hostID = itemMap.getDesignID(hostItem);

            dumpBuffer.append("Property: ");
            dumpBuffer.append(propName);
            if (propID != null)
            {
                dumpBuffer.append(" [" + propID + "]");
            }
            dumpBuffer.append(" = " + property.getFilteredStringValue());

            dumpBuffer.append(" Component: ");
            dumpBuffer.append(hostName);
            if (hostID != null)
            {
                dumpBuffer.append(" [" + hostID + "]");
            }
        }
        else if (inItem instanceof IMXMLItem)
        {
            IMXMLItem item = (IMXMLItem) inItem;

            String itemName = item.getName().getName();
            String itemID = itemMap.getDesignID(item);

            dumpBuffer.append("Item: ");
            dumpBuffer.append(itemName);
            if (itemID != null)
            {
                dumpBuffer.append(" [" + itemID + "]");
            }
        }

        return dumpBuffer.toString();
    }

    /*************************************************************************************************
     * ISelectionChangedListener
     *************************************************************************************************/

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void selectionChanged(SelectionChangedEvent inEvent)
    {
        // Selection changes are ignored while the surface is inactive, and the tool properties are
        // not updated then either.
        if (!mySurface.isActive())
        {
            return;
        }

        List<? extends IDesignItem> selection = DesignSelection.getSelectionForArtboard(myModel);

        // updateToolProperties fetches the selection again itself; the local copy is used only for
        // the surface selection.
        updateToolProperties();

        // The raw List cast lets the wildcard-typed selection be passed to the
        // DesignModelSelection constructor.
        mySurface.setSelection(new DesignModelSelection((List) selection));
    }

    /*************************************************************************************************
     * IPriorityDesignModelListener
     *************************************************************************************************/

    public int getPriority()
    {
        return 0;
    }

    /*************************************************************************************************
     * Property filtering on delete
     *************************************************************************************************/
    
    private void addPendingPropertyDeletion(IMXMLProperty inProperty)
    {
        // Entries are keyed by holder and name, so a second deletion of the same holder and name
        // keeps the first entry, because HashSet.add ignores equal elements.
        myPendingPropertyDeletions.add(new PendingPropertyDeletion(inProperty));
    }

    private void processPendingPropertyDeletions(DesignModelEvent inEvent)
    {
        try
        {
            // remove ADDs since property is replacement not delete
            for (DesignModelEvent.ItemEvent event : inEvent.getItems())
            {
                // An added property on a holder with the same name counts as a replacement and
                // cancels the matching pending deletion; an added property with no holder is
                // skipped.
                if (event.type == DesignModelEvent.Type.ADD && event.item instanceof IMXMLProperty)
                {
                    if (((IMXMLProperty)event.item).getPropertyHolder() != null)
                        myPendingPropertyDeletions.remove(new PendingPropertyDeletion((IMXMLProperty) event.item));
                }
            }

            // delete any remaining property deletions
            for (PendingPropertyDeletion pendingDeletion : myPendingPropertyDeletions)
            {
                // Whatever is left was not added again within this event and is deleted now.
                deleteProperty(pendingDeletion.property);
            }
        }
        finally
        {
            // Cleared even on failure, so pending deletions never carry over into the next change.
            myPendingPropertyDeletions.clear();
        }
    }

    /**
     * A key for a deferred deletion that captures the name and holder when it is created. The
     * holder is compared by identity and the name by equals, so a newly added property object can
     * match the deleted one.
     */
    private static class PendingPropertyDeletion
    {
        public IMXMLProperty property;

        private String name;

        private IPropertyHolder holder;

        public PendingPropertyDeletion(IMXMLProperty property)
        {
            this.property = property;
            this.name = property.getPropertyName();
            this.holder = property.getPropertyHolder();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof PendingPropertyDeletion)
            {
                if (((PendingPropertyDeletion)obj).holder == this.holder && ((PendingPropertyDeletion)obj).name.equals(this.name))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        
        @Override
        public int hashCode()
        {
            // Equal keys share the same holder object and an equal name, so they produce the same
            // sum.
            return holder.hashCode() + name.hashCode();
        }
    }

    /**
     * Items queued for refresh during one change, in order and without duplicates; only
     * modelChanged clears it.
     */
    private ArrayList<IDesignItem> myItemsToUpdate = new ArrayList<IDesignItem>();

    private DesignSurface mySurface;

    private IMXMLModel myModel;

    private DesignCommander myCommander;

    /**
     * Property deletions deferred from modelAboutToBeChanged to modelChanged; it stays empty when
     * filtering is off.
     */
    private Set<PendingPropertyDeletion> myPendingPropertyDeletions = new HashSet<PendingPropertyDeletion>();

    /**
     * Read once when the class loads; when false, handleDelete calls deleteProperty at once
     * instead of deferring.
     */
    private static boolean propertyDeletionFilteringEnabled = FlexBuilderInstallation.isThermo();
}
