/*
 * Pushes placeholder data into design-view items in the player, so that lists, data groups, item
 * renderers and text displays show sample content. A single helper registered through
 * registerHelper produces the sample values, and each supplyFor method first looks up the item's
 * design ID with the DesignCommander. Lists and data groups get a new dataProvider built as a
 * nested series of player calls: object property, then ArrayCollection, then source array, then
 * one entry per value, each closed in reverse order. Renderers and displays get a single property
 * set through setItemProperty.
 */
package com.adobe.flexide.data;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.designitems.surface.AttributeInfo;
import com.adobe.flexide.designitems.surface.DesignCommander;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DummyDataProvider
{
	public static String ourDynamicDataPlaceholder = null;
	
	/**
	 * Wraps one sample value for the player; supplyForList and supplyForDataGroup pick the player
	 * call by the concrete class, so a value of any other class is skipped.
	 */
	public static interface IASSerializable
	{
		public Object getValue();
	}
	
	public static class ASString implements IASSerializable
	{
		private final String myValue;
		
		public ASString(String inValue)
		{
			// The text is unescaped once, here in the constructor, so callers read a ready value
			// from getValue.
			myValue = ItemUtils.unescapeMXMLString(inValue);
		}
		
		public String getValue()
		{
			return myValue;
		}
	}
	
	public static class ASObject implements IASSerializable
	{			
		private final Map<String,String> myValue;
		
		/**
		 * The map passed in is kept and changed in place: each value is replaced by its unescaped
		 * form, so the caller's map sees the change too.
		 */
		public ASObject(Map<String,String> inValue)
		{
			myValue = inValue;
			
			Set<String> nameSet = myValue.keySet();
			for(String name : nameSet)
			{
				String unescaped = ItemUtils.unescapeMXMLString(myValue.get(name));
				myValue.put(name, unescaped);
			}
		}
		
		public Map<String,String> getValue()
		{
			return myValue;
		}
	}
	
	public static class ASDummyDataObject implements IASSerializable
	{
		/**
		 * Carries no value; the list builders turn it into a DummyDataObject item, and
		 * supplyForItemRenderer passes this null as the renderer's data.
		 */
		public Object getValue()
		{
			return null;
		}
	}
	
	/**
	 * Shared by every supplyFor method; one registration at a time, and a later registerHelper
	 * replaces the earlier helper.
	 */
	private static IDataRenderingHelper ourDataRenderingHelper = null;
	public static interface IDataRenderingHelper
	{
		public List<IASSerializable> createListDummyData(IComponentInstance inListItem);
		public List<IASSerializable> createDataGroupDummyData(IComponentInstance inDataGroupItem);
		public IASSerializable createItemRendererDummyData(IMXMLModel inModel);
		
		public String createLabelDisplayDummyData(IComponentInstance inLabelDisplay);
		public String createTextDisplayDummyData(IComponentInstance inTextDisplay);
		public String createPromptDisplayDummyData(IComponentInstance inPromptDisplay);
	}
	public static void registerHelper(IDataRenderingHelper inHelper)
	{
		ourDataRenderingHelper = inHelper;
	}
	/**
	 * Lets callers test for a registered helper, since the supplyFor methods call it without
	 * checking.
	 */
	public static boolean suppliesDummyData()
	{
		if(ourDataRenderingHelper != null)
			return true;
		
		return false;
	}
	
	
	/**
	 * Returns the new dataProvider's ID, or the empty string when the list has no design ID, the
	 * helper gives null, or the player refuses the property; in those cases nothing is begun in
	 * the player.
	 */
	public static String supplyForList(IComponentInstance inListItem, DesignCommander inCommander)
	{
		String listDesignID = inCommander.peekItemID(inListItem);
		if(listDesignID == null)
			return IMXMLConstants.emptyString;
		
		List<IASSerializable> dummyData = ourDataRenderingHelper.createListDummyData(inListItem);
		if(dummyData == null)
			return IMXMLConstants.emptyString;
		
		String dataProviderID = 
			inCommander.callPlayerFunction("beginObjectProperty", "dataProvider", listDesignID, false);
		
		if(dataProviderID.length() == 0)
			return IMXMLConstants.emptyString;

		// The ArrayCollection is created inside the dataProvider property, and its source array
		// inside it, so the end calls below must close source, collection and property in that
		// inverse order.
		String arrayCollectionID = 
			inCommander.rawBeginItem(dataProviderID, null, "mx.collections.ArrayCollection", IMXMLConstants.emptyString);

		String sourceID =
			inCommander.callPlayerFunction("beginArrayProperty", "source", arrayCollectionID);
		
		for(IASSerializable element : dummyData)
		{
			if(element instanceof ASString)
			{
				inCommander.callPlayerFunction(
					"addValueItem", ITypeConstants.String, sourceID, -1, element.getValue());
			}
			
			else if(element instanceof ASObject)
			{
				// Each map entry becomes one attribute of a plain Object built with rawBeginItem,
				// which is closed at once with endItem since it has no children.
				List<AttributeInfo> objectData = new ArrayList<AttributeInfo>();
				Map<String,String> attributes = ((ASObject)element).getValue();
				
				Set<String> nameSet = attributes.keySet();
				for(String name : nameSet)
				{
					objectData.add(new AttributeInfo(name, attributes.get(name)));
				}
				
				String elementID =
					inCommander.rawBeginItem(sourceID, objectData, ITypeConstants.Object, IMXMLConstants.emptyString);
				
				inCommander.callPlayerFunction("endItem", elementID, sourceID, -1);
			}
			else if(element instanceof ASDummyDataObject)
			{
				String elementID =
					inCommander.rawBeginItem(sourceID, null, "com.adobe.flexide.data.DummyDataObject", IMXMLConstants.emptyString);
				
				inCommander.callPlayerFunction("endItem", elementID, sourceID, -1);
			}
		}
		
		inCommander.callPlayerFunction("endArrayProperty", sourceID);
		inCommander.callPlayerFunction("endItem", arrayCollectionID, dataProviderID, -1);
		inCommander.callPlayerFunction("endObjectProperty", dataProviderID);
		
		return dataProviderID;
	}
	
	/**
	 * Works the same way as supplyForList, but first leaves any data group whose dataProvider is
	 * already set in the model untouched and returns the empty string.
	 */
	public static String supplyForDataGroup(IComponentInstance inDataGroupItem, DesignCommander inCommander)
	{
		if(inDataGroupItem.getChildProperty("dataProvider") != null)
		{
			return IMXMLConstants.emptyString;
		}
		
		String dgDesignID = inCommander.peekItemID(inDataGroupItem);
		if(dgDesignID == null)
			return IMXMLConstants.emptyString;
		
		List<IASSerializable> dummyData = ourDataRenderingHelper.createDataGroupDummyData(inDataGroupItem);
		if(dummyData == null)
			return IMXMLConstants.emptyString;
		
		String dataProviderID = 
			inCommander.callPlayerFunction("beginObjectProperty", "dataProvider", dgDesignID, false);
		
		if(dataProviderID.length() == 0)
			return IMXMLConstants.emptyString;

		String arrayCollectionID = 
			inCommander.rawBeginItem(dataProviderID, null, "mx.collections.ArrayCollection", IMXMLConstants.emptyString);

		String sourceID =
			inCommander.callPlayerFunction("beginArrayProperty", "source", arrayCollectionID);
		
		for(IASSerializable element : dummyData)
		{
			if(element instanceof ASString)
			{
				inCommander.callPlayerFunction(
					"addValueItem", ITypeConstants.String, sourceID, -1, element.getValue());
			}
			
			else if(element instanceof ASObject)
			{
				List<AttributeInfo> objectData = new ArrayList<AttributeInfo>();
				Map<String,String> attributes = ((ASObject)element).getValue();
				
				Set<String> nameSet = attributes.keySet();
				for(String name : nameSet)
				{
					objectData.add(new AttributeInfo(name, attributes.get(name)));
				}
				
				String elementID =
					inCommander.rawBeginItem(sourceID, objectData, ITypeConstants.Object, IMXMLConstants.emptyString);
				
				inCommander.callPlayerFunction("endItem", elementID, sourceID, -1);
			}
			else if(element instanceof ASDummyDataObject)
			{
				String elementID =
					inCommander.rawBeginItem(sourceID, null, "com.adobe.flexide.data.DummyDataObject", IMXMLConstants.emptyString);
				
				inCommander.callPlayerFunction("endItem", elementID, sourceID, -1);
			}
		}
		
		inCommander.callPlayerFunction("endArrayProperty", sourceID);
		inCommander.callPlayerFunction("endItem", arrayCollectionID, dataProviderID, -1);
		inCommander.callPlayerFunction("endObjectProperty", dataProviderID);
		
		return dataProviderID;
	}
	
	public static void supplyForItemRenderer(IComponentInstance inItemRenderer, DesignCommander inCommander)
	{
		String itemID = inCommander.peekItemID(inItemRenderer);
		if(itemID == null)
			return;
		
		// The helper receives the whole model, not the renderer item, and the result's raw value
		// (a String, a Map or null) becomes the renderer's data.
		IASSerializable dummyData = ourDataRenderingHelper.createItemRendererDummyData(inItemRenderer.getModel());
		if(dummyData == null)
			return;
		
		inCommander.callPlayerFunctionNoStrip("setItemProperty", itemID, "data", dummyData.getValue());
	}
	
	public static void supplyForLabelDisplay(IComponentInstance inLabelDisplay, DesignCommander inCommander)
	{
		String itemID = inCommander.peekItemID(inLabelDisplay);
		if(itemID == null)
			return;
		
		String dummyLabel = ourDataRenderingHelper.createLabelDisplayDummyData(inLabelDisplay);
		if(dummyLabel == null)
			return;
		
		// The helper's string is unescaped here, since plain strings don't pass through ASString.
		dummyLabel = ItemUtils.unescapeMXMLString(dummyLabel);
		
		inCommander.callPlayerFunctionNoStrip("setItemProperty", itemID, "text", dummyLabel);
	}
	
	public static void supplyForTextDisplay(IComponentInstance inTextDisplay, DesignCommander inCommander)
	{
		String itemID = inCommander.peekItemID(inTextDisplay);
		if(itemID == null)
			return;
		
		String dummyText = ourDataRenderingHelper.createTextDisplayDummyData(inTextDisplay);
		if(dummyText == null)
			return;
		
		dummyText = ItemUtils.unescapeMXMLString(dummyText);
		
		inCommander.callPlayerFunctionNoStrip("setItemProperty", itemID, "text", dummyText);
	}
	
	/**
	 * Does the same as the label and text variants, with the prompt text from the helper set as
	 * the item's text property.
	 */
	public static void supplyForPromptDisplay(IComponentInstance inPromptDisplay, DesignCommander inCommander)
	{
		String itemID = inCommander.peekItemID(inPromptDisplay);
		if(itemID == null)
			return;
		
		String dummyText = ourDataRenderingHelper.createPromptDisplayDummyData(inPromptDisplay);
		if(dummyText == null)
			return;
		
		dummyText = ItemUtils.unescapeMXMLString(dummyText);
		
		inCommander.callPlayerFunctionNoStrip("setItemProperty", itemID, "text", dummyText);
	}
}
