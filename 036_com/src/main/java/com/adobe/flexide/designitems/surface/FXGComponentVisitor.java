package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor class for finding FXG compiled swfs which need to be rendered on the design surface.
 */
public class FXGComponentVisitor implements IItemVisitor
{
    private FXGComponentManager myFXGComponentManager;
    
    // List of other files to scan, these should contain the skin of the component
    private ArrayList<IBaseMXMLModel> mySkinModelsToVisit = new ArrayList<IBaseMXMLModel>();
    
    public FXGComponentVisitor( FXGComponentManager componentManager, ArrayList<IBaseMXMLModel> inSkinModelsToVisit )
    {
        myFXGComponentManager = componentManager;
        // The caller's list is kept, not copied, so skin models found during the visit are added
        // straight into the list the caller passed in. A null argument leaves this field null and
        // makes the first skin found throw.
        mySkinModelsToVisit = inSkinModelsToVisit;
    }

    public boolean beginArrayBlock(IMXMLItem inArrayBlock, String inBlockID) {
        // Returning false from these begin methods is read by the walker as a request not to
        // descend. Array blocks, component blocks, declarations, object properties, style blocks
        // and vector properties are therefore never searched.
        return false;
    }

    public boolean beginArrayProperty(IMXMLItem inHostItem,
            IMXMLProperty inArrayProperty, List<IMXMLItem> inElements) {
        
        // Array properties are the only property kind entered, so components held in array
        // children are still reached and checked.
        return true;
    }

    public boolean beginComponentBlock(IMXMLItem inComponentBlock,
            String inBlockID, IMXMLItem inParent) {
        return false;
    }

    public int beginCustomComponent(IMXMLModel inCustomModel,
            IMXMLItem inClientItem, IMXMLItem inClientParentItem,
            List<IMXMLProperty> inAttrProperties,
            List<IMXMLProperty> inArrayProperties,
            List<IMXMLProperty> inObjectProperties, List<IMXMLItem> inSubItems) {
        
        // 255 is returned unchanged from every int-returning begin method. Its meaning to the
        // walker is not defined here, so change all three together.
        return 255;
    }

    public boolean beginDeclarations(IMXMLItem inDeclarations) {
        return false;
    }

    public int beginItem(IMXMLItem inItem, IMXMLItem inParentItem,
            List<IMXMLProperty> inAttrProperties,
            List<IMXMLProperty> inArrayProperties,
            List<IMXMLProperty> inObjectProperties, List<IMXMLItem> inSubItems) {

        checkItem( inItem, inAttrProperties );
        
        return 255;
    }
    
    /**
     * This method checks the given item to see if it has a custom skin on it.  If it does the skin model is added
     * to the skin model list to be visited
     * @param inItem - item from the model to check
     */
    private void checkForSkin( IMXMLItem inItem, List<IMXMLProperty> inAttrProperties )
    {
        // If the item is a skinnable component and has a skin set on it add it to the list to check
        if( inItem instanceof IComponentInstance )
        {
            // Loop through each attribute and if one is a "skinClass" add its model to the list to visit
            for( IMXMLProperty attrProperty : inAttrProperties )
            {
                // The AttributeInfo is built for every attribute only to read its name. The skin
                // check runs only when that name is exactly "skinClass".
                AttributeInfo info = new AttributeInfo( (IComponentInstance) inItem, attrProperty, null );
                if( info.getName().equals( "skinClass" ) )
                {
                    // The item is a SkinnableComponent
                    if( inItem.isInstanceOf( "spark.components.supportClasses.SkinnableComponent" ) )
                    {
                        //Resolve the skin class to the model of its file
                        IBaseMXMLModel baseCompModel = ModelUtils.getModelForCustomComponent( info.getValue(), inItem.getModel().getContext() );
                        if( baseCompModel != null )
                        {
                            // Add the skin file to the list of files to visit, unless it is already there
                            if( mySkinModelsToVisit.indexOf( baseCompModel ) == -1 )
                            {
                                mySkinModelsToVisit.add( baseCompModel );
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean beginObjectProperty(IMXMLItem inHostItem,
            IMXMLProperty inObjectProperty) {
        
        return false;
    }

    public int beginRootItem(IComponentInstance inAppRoot,
            List<IMXMLProperty> inAttrProperties,
            List<IMXMLProperty> inArrayProperties,
            List<IMXMLProperty> inObjectProperties, List<IMXMLItem> inSubItems) {
        
        return 255;
    }

    public boolean beginStyleBlock(IStyleBlock inStyleBlock) {
        
        return false;
    }

    public boolean beginVectorProperty(IMXMLItem inHostItem,
            IMXMLProperty inVectorProperty, List<IMXMLItem> inElements,
            boolean suppressChildChangedCalls) {
        
        return false;
    }

    public void beginVisit() {
        // nothing to do
    }

    public void endArrayBlock(IMXMLItem inArrayBlock, String inBlockID) {
        // nothing to do

    }

    public void endArrayProperty(IMXMLProperty inArrayProperty) {
        // nothing to do

    }

    public void endComponentBlock(IMXMLItem inComponentBlock, String inBlockID) {
        // nothing to do
        
    }

    public void endCustomComponent(IMXMLModel inCustomModel,
        IMXMLItem inClientItem, IMXMLItem inClientParentItem) {
        // nothing to do
    }

    public void endDeclarations(IMXMLItem inDeclarations) {
        // nothing to do
    }

    public void endItem(IMXMLItem inItem, IMXMLItem inParentItem) {
        // nothing to do
    }

    public void endObjectProperty(IMXMLProperty inObjectProperty) {
        // nothing to do
    }

    public void endRootItem(IComponentInstance inAppRoot) {
        // nothing to do
    }

    public void endStyleBlock(IStyleBlock inStyleBlock) {
        // nothing to do
    }

    public void endVectorProperty(IMXMLProperty inVectorProperty) {
        // nothing to do
    }

    public void endVisit() {
        // nothing to do
    }

    public void examineCustomComponent(IComponentInstance item) {
        // nothing to do
    }

    /**
     * Items reached through processItem get the same check as those reached through beginItem, so
     * both walker paths collect FXG components and skins.
     */
    public void processItem(IMXMLItem inItem, IMXMLItem inParentItem, List<IMXMLProperty> inAttrProperties) {

        checkItem( inItem, inAttrProperties );
    }
    
    private void checkItem( IMXMLItem inItem, List<IMXMLProperty> inAttrProperties )
    {
        // FXG components are only registered with the manager and never checked for a skinClass.
        // Any other item, including one that is not a component instance, falls through to the
        // skin check.
        if( inItem instanceof IComponentInstance && 
            DesignTypeRegistry.isFXGComponent( (IComponentInstance)inItem ) )
        {
            // Without a manager, FXG components are skipped, but skin classes on other items are
            // still collected.
            if( myFXGComponentManager != null )
            {
                myFXGComponentManager.addCompSWF( (IComponentInstance)inItem );
            }
        }
        else
        {
            // If the item was not an FXG compiled swf file check for a skin class
            // and add the skin file to the list of models to visit
            checkForSkin( inItem, inAttrProperties);
        }
    }

    public void processObjectProperty(IMXMLItem inHostItem,
            IMXMLProperty inObjectProperty, IMXMLItem inObject,
            List<IMXMLProperty> inAttrProperties) {
        // nothing to do
    }

    public void visitMixedContent(IMixedContentHost inMixedContent,
            IMXMLProperty inProperty, IMXMLItem inHostItem) {
        // nothing to do
    }

    public void visitStringData(IStringData inStringData, IMXMLItem inParentItem) {
        // nothing to do
    }

    public void visitStyleRule(IStyleRule inStyleRule) {
        // nothing to do
    }

    public void visitXMLData(IData inXMLData, IMXMLItem inParentItem) {
        // nothing to do
    }

}
