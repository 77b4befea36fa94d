package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentString;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentTag;
import com.adobe.flexbuilder.mxmlmodel.IObjectTag;
import com.adobe.flexbuilder.mxmlmodel.IOtherTag;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.util.logging.GlobalLog;

/**
 * Helper class for generating inline*state* model items
 */
public class SItemFactory
{

	/**
	 * Single shared factory, created when the class loads.
	 */
	private static SItemFactory instance = new SItemFactory();

	/**
	 * @return Global instance of the SItemFactory
	 */
	public static SItemFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * Creates a stateful model item based on the given base model item. 
	 * @return The generated stateful version of the given base model item; null on failure
	 */
	public SMXMLItem<?> createStatefulItem(SMXMLModel model, IBaseMXMLItem item)
	{
		// The first matching entry wins, so the table order decides which wrapper class is used.
		Class<? extends SMXMLItem> outClass = null;
		for(int i = 0; i < classMap.length; i++)
		{
			if (classMap[i].from.isInstance(item))
			{
				outClass = classMap[i].to;
				break;
			}
		}
		// No entry matched; with the default IMXMLItem entry last this only happens for items
		// outside that type.
		if (outClass == null)
		{
			assert false;
			return null;
		}
		
		try 
		{
			// Wrapper classes need a public no-argument constructor; model and base item are set
			// after construction.
			SMXMLItem<?> stItem = outClass.newInstance();
			stItem.setModel(model);
			stItem.setBaseItem(item);
			return stItem;
		}
		catch (Exception e)
		{
			// A failed construction is logged and reported as null, not thrown.
			GlobalLog.log(null, e);
			assert false;
			return null;
		}
	}
	
	
	/**
	 * Maps a base item interface class to a corresponding stateful item class.  
	 */
	private static class ClassMapping 
	{
		/**
		 * Tested with isInstance against the base item.
		 */
		Class<?> from;  /* Base item interface class */
		Class<? extends SMXMLItem> to; /* Stateful item class */
		
		public ClassMapping(Class<?> from, Class<? extends SMXMLItem> to)
		{
			this.from = from;
			this.to = to;
		}
	}
	
	/**
	 * Map from base item interface classes to corresponding stateful item classes.
	 */
	private static ClassMapping[] classMap = {
			// Must sort more specific classes to the top of the list
			// (e.g. IStringData before IMXMLItem)
			new ClassMapping(IMixedContentString.class, SMixedContentString.class),
			new ClassMapping(IStringData.class, SStringData.class),
			new ClassMapping(IArray.class, SArray.class),
			new ClassMapping(IObjectTag.class, SObjectTag.class),
			new ClassMapping(IData.class, SData.class),
			new ClassMapping(IDeclarations.class, SDeclarations.class),
			new ClassMapping(IContainerInstance.class, SContainerInstance.class),
			new ClassMapping(IContentHolder.class, SContentHolder.class),
			new ClassMapping(IComponentInstance.class, SComponentInstance.class),
			new ClassMapping(IStyle.class, SStyle.class),
			new ClassMapping(IStyleProperty.class, SStyleProperty.class),
			new ClassMapping(IStyleRule.class, SStyleRule.class),
			new ClassMapping(IDesignLayer.class, SDesignLayerTag.class),
			new ClassMapping(IOtherTag.class, SOtherTag.class),
			new ClassMapping(IUnknownTag.class, SUnknownTag.class),
			new ClassMapping(IProperty.class, SComponentProperty.class),
			new ClassMapping(IPrivateAttribute.class, SPrivateAttribute.class),
			new ClassMapping(IMixedContentTag.class, SMixedContentTag.class),
			new ClassMapping(IMixedContentHost.class, SMixedContentHost.class),
			new ClassMapping(IMXMLItem.class, SMXMLItem.class)  /* This default choice must come last */
		};
	
	/**
	 * Checks that classes appear in classMap after all their subclasses.
	 * Only runs with assertions enabled (-ea)
	 * 
	 * @return true iff all subclasses of a given entry in classMap appear above it
	 */
	private static boolean isClassMapSorted()
	{
		// Fails if any entry is assignable from a later one, since that later entry could never be
		// reached.
		for(int i = 0; i < classMap.length-1; i++)
		{
			for(int j = i+1; j < classMap.length; j++)
			{
				if (classMap[i].from.isAssignableFrom(classMap[j].from))
				{
					// The i'th class is a superclass of the later j'th class, so it is listed too early
					GlobalLog.log("SItemFactory.isClassMapSorted() failed", null);
					return false;
				}
			}
		}
		return true;
	}
    static
    {
        // Checked once at class load, and only when assertions are enabled.
        assert isClassMapSorted();
    }
}
