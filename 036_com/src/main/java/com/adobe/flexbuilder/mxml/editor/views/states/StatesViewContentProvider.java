package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the tree viewer in the states view.
 * 
 */
class StatesViewContentProvider implements ITreeContentProvider, IDesignModelListener
{
    /** The viewer that we're providing content for. */
    TreeViewer myViewer;

    /** The model that we're providing content for. */
    IBaseMXMLModel myModel;

    /**
     * Creates a new <code>StatesViewContentProvider</code> that provides
     * content to the <code>StatesView</code> view.
     */
    public StatesViewContentProvider()
    {
        // Both stay null until inputChanged() supplies a viewer and model.
        myViewer = null;
        myModel = null;
    }

    // Implementation of ITreeContentProvider

    /**
     * Called when the model of the viewer has changed. Listens for changes to
     * the model and updates the viewer accordingly.
     * 
     * @param viewer the viewer for which this content provider is providing
     *            content
     * @param oldModel the old model that the old viewer was displaying
     * @param newModel the new model that the new viewer will be displaying
     * @exception IllegalArgumentException if the viewer is not a TreeViewer, if
     *                the model is not an IMXMLModel
     */
    public void inputChanged(final Viewer viewer, Object oldModel, Object newModel)
    {
        // Only TreeViewer is accepted, because modelChanged() relies on its refresh().
        if (!(viewer instanceof TreeViewer))
            throw new IllegalArgumentException("StatesView: Tree content provider must be attached to a tree viewer");

        // A null input is allowed and means no model; it clears the listener below.
        if ((newModel != null) && !(newModel instanceof IMXMLModel))
            throw new IllegalArgumentException("StatesView: Tree content provider must be attached to an IMXMLModel");

        // Stop listening to the old model.
        if (myModel != null)
            myModel.removeModelListener(this);

        // The old model's listener is removed before the fields are swapped, or the old model
        // would keep refreshing this viewer.
        myViewer = (TreeViewer) viewer;
        myModel = (IBaseMXMLModel) newModel;

        // Listen to changes to the model
        if (myModel != null)
            myModel.addModelListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose()
    {
        // The field is not cleared, so a later inputChanged() would try to remove the listener
        // again.
        if (myModel != null)
            myModel.removeModelListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.
     * Object)
     */
    public Object[] getElements(Object inputElement)
    {
        // Tree roots: a single node for the root component, whose children are the states derived
        // from the start state.
        if (inputElement instanceof IMXMLModel)
        {
            // The input element must be the same object that the last call to
            // SetInput indicated.
            assert (inputElement == myModel);

            // Get the root state for this model
            IComponentInstance root = StateUtils.getRootComponent(myModel);

            // A model whose root isn't a component gives an empty tree plus a warning.
            if (root != null)
                return new Object[] { StatesViewer.dataToTreeNode(root) };
            else
                MXMLPlugin.warn("StatesView: getElements() called with an IMXMLModel with a non-component root", null);
        }
        else if (inputElement != null)
        {
            MXMLPlugin
                    .warn("StatesView: getElements() called with something other than an IMXMLModel", null);
        }

        // Empty array for null or bad input, because viewers expect non-null.
        return new Object[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang
     * .Object)
     */
    public Object getParent(Object child)
    {
        // Without a model no node can be resolved, so every node counts as top level.
        if (myModel == null)
            return null;

        // Unwrap the tree node if appropriate.
        child = StatesViewer.treeNodeToData(child, myModel);

        // A state's parent is the state it is based on, or the root component when it has no base.
        if (child instanceof IState)
        {
            IBaseComponentInstance root = StateUtils.getRootComponent(myModel);
            String baseStateName = ((IState) child).getBasedOn();

            // Blank basedOn means derived from the start state, which the root component node
            // stands for.
            if (baseStateName == null || baseStateName.equals(""))
                return StatesViewer.dataToTreeNode(root);
            else
            {
                if (root != null)
                    return StatesViewer.dataToTreeNode(root.getState(baseStateName));
                else
                {
                    MXMLPlugin.warn("StatesView: getElements() called with an IMXMLModel with a non-component root", null);
                    return null;
                }
            }
        }
        else if (child instanceof IComponentInstance)
        {
            // The root component is the tree's top node and has no parent.
            return null;
        }
        else if (child != null)
        {
            MXMLPlugin
                    .warn("StatesView: getParent() called with something other than a State", null);
            return null;
        }
        else
        {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang
     * .Object)
     */
    public Object[] getChildren(Object das_parent)
    {
        // Every branch returns an array, never null, because callers expect one.
        if (myModel == null)
            return new Object[0];

        // Unwrap the tree node if appropriate.
        das_parent = StatesViewer.treeNodeToData(das_parent, myModel);

        // Stays null for unknown parents and when the root is missing, giving an empty result.
        IState[] childStates = null;

        if (das_parent instanceof IState)
        {
            IState parentState = (IState) das_parent;
            IBaseComponentInstance root = StateUtils.getRootComponent(myModel);
            if (root != null)
                childStates = root.getDerivedStates(parentState.getStateName());
        }
        else if (das_parent instanceof IBaseComponentInstance)
        {
            // Gather all the states that are derived from the start state.
            IBaseComponentInstance compInstance = (IBaseComponentInstance) das_parent;
            // The empty name stands for the start state, so this gathers the root's top-level
            // states.
            childStates = compInstance.getDerivedStates("");
        }
        else
        {
            MXMLPlugin.warn("StatesView: getChildren() called with something other than a State", null);
        }

        // Children come back sorted as tree nodes, so the display order does not follow document
        // order.
        if (childStates != null)
            return StatesViewer.dataToSortedTreeNodes(childStates);
        else
            return new Object[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang
     * .Object)
     */
    public boolean hasChildren(Object das_parent)
    {
        // Must agree with getChildren(): each branch queries the same derived states and checks
        // for any.
        if (myModel == null)
            return false;

        // Unwrap the tree node if appropriate.
        das_parent = StatesViewer.treeNodeToData(das_parent, myModel);

        if (das_parent instanceof IState)
        {
            IState parentState = (IState) das_parent;
            IBaseComponentInstance root = StateUtils.getRootComponent(myModel);
            if (root != null)
            {
                IState[] children = root.getDerivedStates(parentState.getStateName());
                return (children != null) && (children.length > 0);
            }
            else
            {
                MXMLPlugin.warn("StatesView: getElements() called with an IMXMLModel with a non-component root", null);
                return false;
            }
        }
        else if (das_parent instanceof IBaseComponentInstance)
        {
            IBaseComponentInstance compInstance = (IBaseComponentInstance) das_parent;
            // Same empty-name query as getChildren(), keeping expand arrows in step with the real
            // children.
            IState[] children = compInstance.getDerivedStates("");
            return (children != null) && (children.length > 0);
        }
        else if (das_parent == null)
        {
            return false;
        }
        else
        {
            MXMLPlugin
                    .warn("StatesView: hasChildren() called with something other than an IComponentInstance or IState", null);
            return false;
        }
    }

    // Implementation of the IDesignModelListener interface

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
     */
    public void modelChanged(DesignModelEvent event)
    {
        // Just refresh the entire tree. We could write more fine-grained
        // methods here that refreshed import parts of this, but this works
        // just fine.
        myViewer.refresh();
    }

    /**
     * Since <code>modelAboutToBeChanged()</code> implies that we will be
     * <em>making</em> changes to the model in the near future, and since we
     * don't make any on this side, this notification is ignored.
     * 
     * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelAboutToBeChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
     */
    public void modelAboutToBeChanged(DesignModelEvent event)
    {
    }
}
