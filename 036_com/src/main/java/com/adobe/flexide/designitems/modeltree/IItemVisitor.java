package com.adobe.flexide.designitems.modeltree;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IStringData;

import java.util.List;

/**
 * Operators that can be applied to concrete items within the model.
 */
public interface IItemVisitor 
{
    /**
     * Called before a visit starts.
     */
    public void beginVisit();

    /**
     * Called after a visit has finished.
     */
    public void endVisit();

    /**
     * Called when an entire component will be visited, returns an int indicating
     * what the scope of the visit should be, models, properties, and sub items
     * can all be included or excluded using the scope.
     */
    public int beginRootItem(IComponentInstance inComponent, List<IMXMLProperty> inProperties, List<IMXMLProperty> inAttributes, List<IMXMLProperty> inEvents, List<IMXMLItem> inSubItems);
    
    /**
     * Called when the visit of the root component has finished.
     */
    public void endRootItem(IComponentInstance inComponent);

    /**
     * Called when an item in the model will be visited, returns an int indicating
     * what the scope of the visit should be, models, properties, and sub items
     * can all be included or excluded using the scope.
     */
    public int beginItem(IMXMLItem inItem, IMXMLItem inParentItem, List<IMXMLProperty> inProperties, List<IMXMLProperty> inAttributes, List<IMXMLProperty> inEvents, List<IMXMLItem> inSubItems);
    
    /**
     * Called when the visit of an item has finished.
     */
    public void endItem(IMXMLItem inItem, IMXMLItem inParentItem);

    /**
     * Called to process an item with its attributes.
     */
    public void processItem(IMXMLItem inItem, IMXMLItem inParentItem, List<IMXMLProperty> inAttributes);

    /**
     * Called when an array property will be visited, it includes the items in the array
     * and returns a boolean indicating if the array will be iterated by the modelWalker
     * as if it where a sub item, or ignored.
     */
    public boolean beginArrayProperty(IMXMLItem inItem, IMXMLProperty inProperty, List<IMXMLItem> inArrayValues);
    
    /**
     * Called with the property for which the array contents had been visited, based on the
     * return from beginArrayProperty, the contents will have either been visited or ignored.
     */
    public void endArrayProperty(IMXMLProperty inProperty);
    
    /**
     * Called when a vector property will be visited, it includes the items in the vector and
     * whether or not the vector is a fixed vector.
     * <p>
     * Returns a boolean indicating if the vector will be iterated by the modelWalker as if it
     * where a sub item, or ignored.
     */
    public boolean beginVectorProperty(IMXMLItem inItem, IMXMLProperty inProperty, List<IMXMLItem> inArrayValues, boolean inFixed);

    /**
     * Called with the property for which the vector contents had been visited, based on the
     * return from beginVectorProperty, the contents will have either been visited or ignored.
     */
    public void endVectorProperty(IMXMLProperty inProperty);
    
    /**
     * Call with the parent item, given the value of the child (NOTE: the child item
     * may or may not have been previously passed to processItem/beginItem).
     */
    public void processObjectProperty(IMXMLItem inItem, IMXMLProperty inProperty, IMXMLItem inChild, List<IMXMLProperty> inAttributes);
    
    /**
     * Called when a property will be examined for which the value is an object (as opposed to a simple type).
     * <p>
     * This should return true if any model for the property should be visited,
     * false to ignore it. If it returns true, then processObjectProperty
     * will be called with the value.
     */
    public boolean beginObjectProperty(IMXMLItem inItem, IMXMLProperty inProperty);

    /**
     * Called with the property for which the object contents had been visited. Based on the
     * return from beginObjectProperty, the contents will have either been visited or ignored.
     */
    public void endObjectProperty(IMXMLProperty inProperty);

    /**
     * Called when a block representing an array will be visited, returns
     * a boolean indicating whether or not the items it contains should be
     * walked. returning true means they will be walked, false no.
     */
    public boolean beginArrayBlock(IMXMLItem inContainer, String inPropertyName);
    
    /**
     * Called with the block for which the contents has been walked. Based on the
     * return from beginArrayBlock, the contents will have either been visited or ignored.
     */
    public void endArrayBlock(IMXMLItem inContainer, String inPropertyName);
    
    /**
     * Called when a property will be tested, returns a boolean indicating whether the 
     * holders model should be visited. true means it will, false it won't.
     * <p>
     * InTopLevelItem is the topmost item.
     */
    public boolean beginComponentBlock(IMXMLItem inTopLevelItem, String inPropertyName, IMXMLItem inComponentItem);
    
    /**
     * Called with the block for which the contents has been walked. Based on the
     * return from beginComponentBlock, the contents will have either been visited or ignored.
     * <p>
     * InTopLevelItem is the topmost item.
     */
    public void endComponentBlock(IMXMLItem inTopLevelItem, String inPropertyName);
    

    /**
     * Called to examine a custom component.
     */
    public void examineCustomComponent(IComponentInstance inComponent);

    /**
     * Called with a block with style information available, return true or false
     * based on whether or not the contents should also be looked at.
     */
    public boolean beginStyleBlock(IStyleBlock inBlock);

    /**
     * Called with a block which may have had it's contents visited.
     */
    public void endStyleBlock(IStyleBlock inBlock);

    /**
     * visit a rule in a component
     */
    public void visitStyleRule(IStyleRule inRule);

    /**
     * Used to indicate a custom component has started, returns an int indicating
     * what the scope of the visit should be.
     */
    public int beginCustomComponent(IMXMLModel inComponent, IMXMLItem inComponentItem, IMXMLItem inParentComponent, List<IMXMLProperty> inProperties, List<IMXMLProperty> inAttributes, List<IMXMLProperty> inEvents, List<IMXMLItem> inSubItems);

    /**
     * Used to indicate a custom component has ended.
     */
    public void endCustomComponent(IMXMLModel inCompoent, IMXMLItem inComponentItem, IMXMLItem inParentComponent);

    /**
     * Called when the ModelWalker wants this visitor to at least examine
     * a property as if it where mixed content.
     */
    public void visitMixedContent(IMixedContentHost inHost, IMXMLProperty inProperty, IMXMLItem inItem);

    /**
     * Called when a simple text value should be examined.
     */
    public void visitStringData(IStringData inData, IMXMLItem inOptionalParent);

    /**
     * Called when non-string data is stored within a file.
     * <p>
     * inOptionalParent may be null.
     */
    public void visitXMLData(IData inData, IMXMLItem inOptionalParent);

    /**
     * Called when declarations data for a component is visited, return true if
     * sub nodes and information inside should be visited.
     */
    public boolean beginDeclarations(IMXMLItem inComponent);

    /**
     * Called when the visit of the declarations data for a component has finished.
     */
    public void endDeclarations(IMXMLItem inComponent);
    
    /**
     * Used to describe the set of entries which describe the scope which should be used
     * when visiting an item, samples include, visiting sub items, visiting the item
     * properties, ...
     * <p>
     * Multiple values can be ored together to combine scope.
     */
    public static class VisitOption 
    {
		/**
         * Specified for an option if nothing should be visited.
         */
        public static final int           Ignore = 0;
		
        /**
         * Turns every option on.
         */
        public static final int           All = 0xFF;
        
        /**
         * Indicates only the model should be visited (don't look at children or properties (ie - hierarchy))
         */
        public static final int         SelfOnly = 0x01;
        
        /**
         * Indicates that the values for each of it's immediate properties should be accessed.
         */
        public static final int             Properties = 0x02;
        
        /**
         * Indicates that it's sub items (ie - hierarchy) should be visited.
         */
        public static final int          SubItems = 0x04;
        
        /**
         * Indicates that its child custom components should be visited.
         */
        public static final int          ChildComponents = 0x08;
        
        /**
         * Does an option not indicate anything at all.
         */
        public static boolean visitNone(int inFlag)
        {
            // Only exactly 0 means nothing; any set bit, even an unknown one, returns false.
            if (inFlag == Ignore)
                return true;

            return false;
        }
        
        /**
         * Returns the visit properties flag
         */
        public static boolean visitProperties(int inFlag)
        {
            // This is a bit test, so Properties counts when combined with other flags. For
            // example, 0x06 (Properties|SubItems) returns true, and 0x01 returns false.
            if ((inFlag & Properties) != 0)
                return true;

            return false;
        }

        /**
         * Returns the visit sub items flag
         */
        public static boolean visitSubItems(int inFlag)
        {
            // This compares values rather than testing the bit. Any value of 4 or more returns
            // true, including 0x08 (ChildComponents alone), while 0x03 (SelfOnly|Properties)
            // returns false.
            if (inFlag >= SubItems)
                return true;

            return false;
        }

        /**
         * Returns the visit child components flag
         */
        public static boolean visitChildComponents(int inFlag)
        {
            // This is a bit test on 0x08, so All (0xFF) and any combination that includes
            // ChildComponents return true.
            if ((inFlag & ChildComponents) != 0)
                return true;

            return false;
        }
    };
}
