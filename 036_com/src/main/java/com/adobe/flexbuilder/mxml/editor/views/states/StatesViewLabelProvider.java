package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the StatesView viewer.
 * 
 */
class StatesViewLabelProvider extends LabelProvider
{
    /**
     * The model that this provider is providing labels for. It's used to get
     * information about the start state.
     */
    private IMXMLModel myModel;

    /**
     * Picks Flex 3 labelling: the root gets a fixed name, and String nodes are not treated as
     * rename holders.
     */
    private boolean isSDK3;
    /**
     * Creates a label provider.
     * 
     * @param sdk3 whether the Flex 3 SDK labelling is used
     */
    public StatesViewLabelProvider(boolean sdk3)
    {
        // Until setModel() is called, labels are empty unless the node is a rename holder.
        myModel = null;
        isSDK3 = sdk3;
    }

    /**
     * The model is needed to unwrap tree nodes and find the start state; null leaves labels blank.
     */
    public void setModel(IMXMLModel model)
    {
        myModel = model;
    }

    /**
     * Empty override: the provider holds no images or listeners of its own to release.
     */
    public void dispose()
    {
    }

    /**
     * Labels a node with its state name, adding the start-state postfix to the start state.
     */
    public String getText(Object obj)
    {
        // Starts empty so a non-SDK3 root component gets only the postfix, or nothing.
        String result = "";

        // Outside the sdk3 case a string node is the "new state" temporary
        // tree node used during in-place rename.
        if (obj instanceof String && isSDK3 == false)
            return Messages.getString("StatesView.HolderStateName");

        // Without a model the empty result is returned unchanged.
        if (myModel != null)
        {
            // Unwrap the tree node if appropriate.
            obj = StatesViewer.treeNodeToData(obj, myModel);

            // Find out what the start state is.
            String startStateName = StateUtils.getStartStateName(myModel);

            // The root component counts as start only when no named start state exists, so just
            // one node gets the postfix.
            boolean isStartState = false;

            if (obj instanceof IState)
            {
                // getStateName() may return null; that is handled after the block.
                result = ((IState) obj).getStateName();

                // Is this the name of the start state?
                if ((startStateName != null) && (result != null) && result.equals(startStateName))
                    isStartState = true;
            }
            else if (obj instanceof IComponentInstance)
            {
                // Outside SDK3 the root keeps an empty name.
                if (isSDK3)
                    result = Messages.getString("StatesView.RootStateName");
                if (startStateName == null || startStateName.equals(""))
                    isStartState = true;

            }
            else
            {
                // Unknown nodes are logged and keep the empty label.
                MXMLPlugin.log("StatesView: LabelProvider called with something other than an IComponentInstance or IState", null);
            }

            // A start state with a null name would get a label starting with "null", since +=
            // turns null into that text.
            if (isStartState)
            {
                // Append the start state postfix to the name
                result += " ";
                result += Messages.getString("StatesView.StartStatePostfix");
            }
        }

        // Only a null state name reaches here; empty names stay empty.
        if (result == null)
            result = Messages.getString("StatesView.UnnamedState");

        return result;
    }

    /*
     * Gets the appropriate image for the object.
     * 
     * @param obj the object in the tree for which to get the icon
     * @return the icon for the object
     */
    @Override
    public Image getImage(Object obj)
    {
        // Every node uses the state icon
        return FlexImageDatabase.get("states/C_State_md.png");
    }
}
