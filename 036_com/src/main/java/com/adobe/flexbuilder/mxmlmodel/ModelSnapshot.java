/*
 * Records a model's viewed state, and optionally its selection, so that both can be applied to the
 * model again later. A selection is stored as one path per item from MXMLItemPath, made of Integer
 * and String elements. These paths are resolved against the model again when the snapshot is
 * applied. The model is held weakly, so applying a snapshot after the model has been collected
 * does nothing. FreezeDriedItem and FreezeDriedMXMLItem wrap a single-item selection and give it a
 * string form that can be parsed back.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple snapshot of a model's viewed state and, optionally, its selection,
 * which can be reapplied later.
 */
public class ModelSnapshot
{
    /**
     * Null unless captured at construction; in that case apply sends a change notification instead
     * of restoring a selection.
     */
    protected FreezeDriedSelection selection;
    /**
     * Never null once set by the public constructor: it is an empty string when the root is not
     * stateful or reports no viewed state.
     */
    private String currentState;
    /**
     * Held weakly, so a snapshot does not keep a discarded model alive.
     */
    protected WeakReference<IMXMLModel> modelRef;
    
    /**
     * The state and selection are read immediately, so later changes to the model's selection do
     * not alter the snapshot.
     */
    public ModelSnapshot(IMXMLModel model, boolean captureSelection)
    {
        currentState = getCurrentState(model);
        modelRef = new WeakReference<IMXMLModel>(model);
        if (captureSelection)
        {
            DesignModelSelection ss = model.getSelectionProvider().getSelection();
            selection = new FreezeDriedSelection(ss);
        }
    }
    
    /**
     * Leaves modelRef null; a subclass must set it before apply, getModel or deferredApply is
     * called, or they throw NullPointerException.
     */
    protected ModelSnapshot()
    {
        
    }
    
    private
    void log(String s)
    {
        // Logging is disabled.
    }
    
    public void apply()
    {
        log("apply");
        IMXMLModel model = modelRef.get();
        if (model == null)
            return;
        IMXMLItem root = model.getRoot();
        // The viewed state is set before the selection is recreated.
        if (root instanceof IStatefulComponentInstance)
        {
            ((IStatefulComponentInstance)root).setViewedState(currentState);
        }
        // Selection and notification apply only to MXMLModel; for other models only the viewed
        // state is restored.
        if (model instanceof MXMLModel)
        {
            if (selection != null)
            {
                // Without a stored selection, a changing event of type CODE_UNDO on the root is
                // sent instead.
                model.getSelectionProvider().setSelection(selection.recreate(model));
            } else {
                ((MXMLModel)model).changing(model.getRoot(), DesignModelEvent.Type.CODE_UNDO);
            }
        }
    }
    
    /**
     * Returns the snapshot's model, or null if it is no longer referenced.
     */
    public IMXMLModel getModel()
    {
        return modelRef.get();
    }
    
    /**
     * Lets the model's text provider restore this snapshot.
     */ 
    public void deferredApply()
    {
        // Does nothing once the model has been collected; otherwise the text provider is handed
        // this snapshot to restore.
        IMXMLModel model = modelRef.get();
        if (model == null)
            return;
        model.getTextProvider().restore(this);
    }
    
    private static
    String getCurrentState(IMXMLModel model)
    {
        IMXMLItem root = model.getRoot();
        String result = null;
        if (root instanceof IStatefulComponentInstance)
        {
            result = ((IStatefulComponentInstance)root).getViewedState();
        }
        // An empty string stands for "no viewed state", so currentState is never null.
        if (result == null)
            result = "";
        return result;
    }
    
    
    /**
     * Stores selected items as paths of indexes and property names instead of
     * direct references to MXMLItems, so that they can be looked up again in
     * the model later.
     */

    public
    static
    class FreezeDriedSelection
    {
        /**
         * One path per selected item, in selection order; each path element is an Integer or a
         * String.
         */
        private List<List<?>> items = new ArrayList<List<?>>();
        
        /**
         * The after flag is read from the source selection only when it is an insertion point.
         */
        private boolean insertionPoint = false;
        private boolean insertionPointAfter = false;
        
        /**
         * Stays null when the selection is built from text or from an instance list.
         */
        private DesignModelSelection.TextSelectionInfo textSelectionInfo = null;

        /**
         * Formats the single stored path as one string of its elements,
         * separated by "/".
         */
        public
        String asString()
        {
            // Valid only for exactly one stored path. With assertions off, extra paths are ignored
            // and zero paths throw IndexOutOfBoundsException. Example: [3, "label", 0] gives
            // "3/label/0".
            assert items.size() == 1;
            StringBuilder result = new StringBuilder();
            for (Object element : items.get(0))
            {
                if (result.length() > 0)
                    result.append("/");
                result.append(element);
            }
            return result.toString();
        }

        public
        FreezeDriedSelection(String text)
        {
            List<Object> path = new ArrayList<Object>();
            // Parses the asString form into one path: all-digit tokens become Integers, other
            // non-empty tokens become Strings, and empty tokens are dropped. Example: "3//label/0"
            // gives [3, "label", 0]. A digit run too large for an int throws
            // NumberFormatException.
            String [] tokens = text.split("/");
            for (String token : tokens)
            {
                if (token.matches("[0-9]+"))
                {
                    path.add(new Integer(token));
                } else if (token.length() > 0)
                {
                    // A non-numeric token is kept as a name
                    path.add(token);
                }
            }
            items.add(path);
        }
                
        public
        FreezeDriedSelection(DesignModelSelection selection)
        {
            insertionPoint = selection.isInsertionPoint();
            if (selection.isInsertionPoint())
                insertionPointAfter = selection.getInsertionPointAfter();
            for (IDesignItem item : selection.toList())
            {
                // Every selected item must be an IMXMLItem, or the cast throws ClassCastException.
                items.add(MXMLItemPath.getStrictPathForItem((IMXMLItem)item));
            }
            textSelectionInfo = selection.getTextSelectionInfo();
        }

        public
        FreezeDriedSelection(List<? extends IInstance> selection)
        {
            for (IInstance item : selection)
            {
                // Instances no longer contained in their model are logged and left out, so the
                // stored list can be shorter than the input.
                if (!item.getModel().contains(item))
                {
                    GlobalLog.log("FreezeDriedSelection has non-model components");
                    continue;
                }
                items.add(MXMLItemPath.getStrictPathForItem(item));
            }
            textSelectionInfo = null;
        }

        /** Like recreate() but returns a list of instances */
        public
        List<? extends IInstance> recreateInstanceList(IMXMLModel model)
        {
            List<IInstance> result = new ArrayList<IInstance>();
            for (List<?> path : items)
            {

                // A path that no longer resolves throws AssertionError when assertions are enabled
                // and is silently dropped otherwise.
                IMXMLItem item = MXMLItemPath.getItemForStrictPath(path, model);
                if (item != null)
                    result.add((IInstance)item);
                else if (!assertionsDisabled)
                {
                    throw new AssertionError();
                }
            }
            return result;
        }
        
        public
        DesignModelSelection recreate(IMXMLModel model)
        {
            List<IMXMLItem> result = new ArrayList<IMXMLItem>();
            for (List<?> path : items)
            {

                // Here a failed lookup throws only if the model is also valid, so an invalid model
                // yields a partial selection.
                IMXMLItem item = MXMLItemPath.getItemForStrictPath(path, model);
                if (item != null)
                    result.add(item);
                else if (model.isValid() && !assertionsDisabled)
                {
                    throw new AssertionError();
                }
            }
            DesignModelSelection resultSelection;
            // An insertion point uses the first resolved item. If none resolves, a plain selection
            // of the resolved items is built instead.
            if (insertionPoint && !result.isEmpty())
                resultSelection = new DesignModelSelection(result.get(0), insertionPointAfter);
            else
                resultSelection = new DesignModelSelection(result);
            resultSelection.setTextSelectionInfo(textSelectionInfo);
            return resultSelection;
        }
                
        /**
         * Hash and equality both go through asString, so they agree with each other and share its
         * single-path rule.
         */
        public int hashCode()
        {
            return asString().hashCode();
        }
        
        public boolean equals(Object obj)
        {
            if (!(obj instanceof FreezeDriedSelection)) return false;
            return this.asString().equals(((FreezeDriedSelection)obj).asString());
        }
        
        /**
         * Reads the desired assertion status of ModelSnapshot rather than of this nested class.
         */
        static private final boolean assertionsDisabled = !ModelSnapshot.class.desiredAssertionStatus();
    }
    




    /**
     * Remembers one component by its path so it can be found again in a model; the string from
     * asString can be passed back to the text constructor.
     */
    public static
    class FreezeDriedItem
    {
        private final FreezeDriedSelection freezeDriedSelection;
        
        public
        FreezeDriedItem(IComponentInstance comp)
        {
            DesignModelSelection tempSelection = new DesignModelSelection(comp);
            freezeDriedSelection = new FreezeDriedSelection(tempSelection);
        }
        
        public
        FreezeDriedItem(String text)
        {
            freezeDriedSelection = new FreezeDriedSelection(text);
        }
        
        public
        String asString()
        {
            return freezeDriedSelection.asString();
        }
        
        public
        IComponentInstance recreate(IMXMLModel model)
        {
            // Returns null unless exactly one instance resolves and it is an IComponentInstance.
            List<? extends IInstance> items = freezeDriedSelection.recreate(model).getInstances();
            if (items.size() == 1)
            {
                IInstance item = items.get(0);
                if (item instanceof IComponentInstance)
                    return (IComponentInstance)item;
            }
            return null;
        }
    }




    /**
     * Works like FreezeDriedItem but holds any IMXMLItem, and recreate makes no type check.
     */
    public static
    class FreezeDriedMXMLItem
    {
        private final FreezeDriedSelection freezeDriedSelection;
        
        public
        FreezeDriedMXMLItem(IMXMLItem item)
        {
            DesignModelSelection tempSelection = new DesignModelSelection(item);
            freezeDriedSelection = new FreezeDriedSelection(tempSelection);
        }
        
        public
        IMXMLItem recreate(IMXMLModel model)
        {
            // Returns null when the path resolves to no instance.
            List<? extends IInstance> items = freezeDriedSelection.recreate(model).getInstances();
            if (items.size() == 1)
            {
                return items.get(0);
            }
            return null;
        }
        
        public
        String asString()
        {
            return freezeDriedSelection.asString();
        }
        
        public
        FreezeDriedMXMLItem(String text)
        {
            freezeDriedSelection = new FreezeDriedSelection(text);
        }
    }
}
