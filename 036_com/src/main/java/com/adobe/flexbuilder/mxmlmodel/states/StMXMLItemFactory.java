/*
 * Lazily created singleton that maps base-model interfaces to stateful wrapper classes. The
 * constructor resolves each name pair in the init table by reflection into myClassMap.
 * createStatefulItem picks the first row whose interface the base item implements, instantiates
 * that wrapper and attaches the model and the base item. Row order therefore decides which wrapper
 * wins, and isClassMapSorted checks it under assertions.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.util.logging.GlobalLog;

/**
 * @exclude
 */
class StMXMLItemFactory
{
    public static StMXMLItemFactory getInstance()
    {
        if (myInstance == null)
            myInstance = new StMXMLItemFactory();
        return myInstance;
    }
    
    private StMXMLItemFactory()
    {
        for (int i = 0; i < myClassMapInit.length; ++i)
        {
            try
            {
                // Both names are short forms completed with fixed package prefixes. A class that
                // fails to load is logged and leaves its row null.
                myClassMap[i][0] =
                    Class.forName("com.adobe.flexbuilder." + myClassMapInit[i][0]);
                myClassMap[i][1] =
                    Class.forName("com.adobe.flexbuilder.mxmlmodel.states." + myClassMapInit[i][1]);
            }
            catch (ClassNotFoundException e)
            {
                GlobalLog.log(null, e);
                assert(false);
            }
        }
        
        assert(isClassMapSorted());
    }
    
    private boolean isClassMapSorted()
    {
        // Returns false if any earlier row's interface is a supertype of a later row's, since the
        // later row could then never be chosen. For example, the catch-all IMXMLItem row placed
        // first would match every item.
        for (int i = 0; i < myClassMap.length - 1; ++i)
        { 
            for (int j = i + 1; j < myClassMap.length; ++j)
            {
                if (myClassMap[i][0].isAssignableFrom(myClassMap[j][0]))
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    public StMXMLItem createStatefulItem(StMXMLModel model, IBaseMXMLItem item)
    {
        assert(!(item instanceof StMXMLItem));
        
        Class<?> outClass = null;
        for (int i = 0; i < myClassMap.length; ++i)
        {
            // The first matching row wins, so more specific interfaces must come earlier.
            if (myClassMap[i][0].isInstance(item))
            {
                outClass = myClassMap[i][1];
                break;
            }
        }
        
        // A base item that matches no row gets no wrapper, and null is returned.
        if (outClass == null)
        {
            assert(false);
            return null;
        }
        
        try
        {
            // Class.newInstance needs a no-argument constructor reachable from this class. Model
            // and base item are set before the item is returned.
            StMXMLItem stItem = (StMXMLItem)outClass.newInstance();
            stItem.setModel(model);
            stItem.setBaseItem(item);
            return stItem;
        }
        catch (Exception e)
        {
            GlobalLog.log(null, e);
            assert(false);
            return null;
        }
    }
    
    private static StMXMLItemFactory myInstance;
    
    /**
     * Pairs of base interface and wrapper class, ordered most specific first, with IMXMLItem as
     * the catch-all last row.
     */
    private String[][] myClassMapInit = {

        { "mxmlmodel.IStringData", "StStringData" },
        { "mxmlmodel.IArray", "StArray" },
        { "mxmlmodel.IObjectTag", "StObjectTag" },
        { "mxmlmodel.IData", "StData" },
        
        { "mxmlmodel.IContainerInstance", "StContainerInstance" },
        { "mxmlmodel.IComponentInstance", "StComponentInstance" },

        { "designmodel.IStyle", "StStyle" },
        { "designmodel.IStyleProperty", "StStyleProperty" },
        { "designmodel.IStyleRule", "StStyleRule" },
       
        { "mxmlmodel.IOtherTag", "StOtherTag" },
        { "mxmlmodel.IUnknownTag", "StUnknownTag" },
        
        { "designmodel.IProperty", "StProperty" },
        
        { "mxmlmodel.IMixedContentHost", "StMixedContentHost" },
        
        { "mxmlmodel.IMXMLItem", "StMXMLItem" },
    };

    /**
     * Declared after the init table, so that table is already assigned when its length sizes this
     * array during field initialisation.
     */
    private Class<?> myClassMap[][] = new Class[myClassMapInit.length][2];
}
