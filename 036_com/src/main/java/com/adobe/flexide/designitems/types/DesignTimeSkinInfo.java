package com.adobe.flexide.designitems.types;

import java.util.HashMap;

/**
 * This class holds the fxg snippet for a given skin part
 */
public class DesignTimeSkinInfo
{
	/*
	 * fieldName :- attribute type of the skin part
	 * fieldId :- Skin part id
	 * fieldValue :- fxg code snippet 
	 * hostCompField :- field of the host component
	 * type :- whether the info came from designSkinText or designSkinData
	 */
	
	public String fieldName;
	public String fieldValue; 
	public String fieldId;
	public String hostCompField;
	public DesignSkinDataType type;
	/**
	 * Marker value for a complex skin attribute type.
	 */
	public static final String complextType = "complex";
	
	public enum DesignSkinDataType
	{
		designSkinText,
		designSkinData
	}
	
	// Child property names mapped to their values.
	private HashMap<String,String> propertyDetails = null;
	
	 /**
	  * This form always records the info as coming from designSkinText.
	  */
	 public DesignTimeSkinInfo(String inType , String inId, String inValue, String inHostCompField)
	 {
		fieldName = inType;
		fieldValue = inValue;
		fieldId = inId;
		this.hostCompField = inHostCompField;
		this.type = DesignSkinDataType.designSkinText;
	 }
	 
	 public DesignTimeSkinInfo(String inType , String inId, String inValue, String inHostCompField, DesignSkinDataType inType2)
	 {
		 fieldName = inType;
		 fieldValue = inValue;
		 fieldId = inId;		 
		 this.hostCompField = inHostCompField;
		 this.type = inType2;
	 }
	 
	 public void addPropertyDetails(String _fieldName , String _fieldValue)
	 {
		 if(propertyDetails == null)
			 propertyDetails = new HashMap<String, String>(); 
		 
		 propertyDetails.put(_fieldName, _fieldValue);
	 }
	 
	 /**
	  * Null until the first call to addPropertyDetails; the live map is returned.
	  */
	 public HashMap<String,String> getProperties()
	 {
		 return this.propertyDetails;
	 }
}
