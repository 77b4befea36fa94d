package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

class StMXMLItemFactory
{
    private static StMXMLItemFactory myInstance;
    public static StMXMLItemFactory getInstance()
    {
        // Lazy creation is not synchronized, so concurrent first calls may build two instances.
        if (myInstance == null)
            myInstance = new StMXMLItemFactory();
        return myInstance;
    }

    // need to keep this map in inheritance order - see assertion below
    // these are our stateful wrappers for base mxml items.
    //
    // check for the most derived IXXX first and then work our
    // way down until we get to IMXMLItem. ORDER COUNTS IN THE ARRAY.
    private String myClassMapInit[][] = {
        { "IStringData", "StStringData" },
        { "IArray", "StArray" },
        { "IData", "StData" },
        { "IContainerInstance", "StContainerInstance" },
        { "IComponentInstance", "StComponentInstance" },
        { "IStyle", "StStyle" },
        { "IStyleProperty", "StStyleProperty" },
        { "IStyleRule", "StStyleRule" },
        { "IOtherTag", "StOtherTag" },
        { "IUnknownTag", "StUnknownTag" },
        { "IProperty", "StProperty" },
        { "IMXMLItem", "StMXMLItem" }
    };
    private Class myClassMap[][] = new Class[myClassMapInit.length][2];

    private StMXMLItemFactory()
    {
        for (int i = 0; i < myClassMapInit.length; i++) {
            try {
                // Short names are expanded with fixed package prefixes, so every entry must live
                // in those two packages.
                myClassMap[i][0] = Class.forName("com.adobe.flexbuilder.mxmlmodel." +
                    myClassMapInit[i][0]);
                myClassMap[i][1] = Class.forName("com.adobe.flexbuilder.mxmlmodel.states." +
                    myClassMapInit[i][1]);
            } catch (ClassNotFoundException ee) {
                // A missing class leaves a null row, which would fail with a NullPointerException
                // on lookup.
                ee.printStackTrace();
                assert false;
            }
        }

        // validate that no earlier entry is a supertype of a later one.
        // e.g. IMXMLItem is the base class, so it must be last in the order
        assert isClassMapSorted();
    }
    
    private boolean isClassMapSorted()
    {
        for (int i = 0; i < myClassMap.length - 1; i++) {
            for (int j = i + 1; j < myClassMap.length; j++) {
                // Fails if an earlier interface is a supertype of a later one, because the later
                // entry could then never be matched.
                if (myClassMap[i][0].isAssignableFrom(myClassMap[j][0]))
                    return false;
            }
        }
        return true;
    }

    /**
     * Create a Stateful shell around a real IMXMLItem.
     * <p>
     * Returns a StMXMLItem if no other match. 
     * 
     * @param model The Stateful model creating this item.
     * @param item The base IMXMLItem.
     * @return StMXMLItem The stateful wrapper.
     */
    public StMXMLItem createStatefulItem(StMXMLModel model, IMXMLItem item)
    {
        assert !(item instanceof StMXMLItem);

        Class outClass = null;
        for (int i = 0; i < myClassMap.length; i++) {
            if (myClassMap[i][0].isInstance(item)) {
                outClass = myClassMap[i][1];
                break;
            }
        }

        if (outClass == null) {
            assert false;
            return null;
        }

        try {
            // Each wrapper class needs a public no-argument constructor for this reflective
            // creation.
            StMXMLItem stItem = (StMXMLItem) outClass.newInstance();
            // Model is set before the base item, and no parent or children are attached here; the
            // caller links the new wrapper into the tree.
            stItem.setModel(model);
            stItem.setBaseItem(item);
            return stItem;
        }
        catch (Exception ee) {
            ee.printStackTrace();
            assert false;
            return null;
        }
    }
}
