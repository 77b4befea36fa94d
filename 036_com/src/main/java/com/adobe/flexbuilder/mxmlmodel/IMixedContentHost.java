package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Abstracts the notion that a MXMLItem has mixed content.  
 * 
 * This is really designed to pull in the base interface -- mixed content
 * can mean a real document tag, virtual tag or an attribute of the currently
 * edited content.
 * 
 * 
 */
public interface IMixedContentHost extends IMXMLItem
{
	
	/**
	 * Create a fully parseable MixedContent item with the data string.
	 */
	public IMixedContentTag newChildTag(String data, IDesignModel.IModelPosition insertionPosition) throws ModelEditException;
	/**
	 * Create a fully parseable MixedContent item with the data string.
	 */
	public IMixedContentString newChildString(String data, IDesignModel.IModelPosition insertionPosition) throws ModelEditException;
	
	/**
	 * Returns the mixed content children of this host, text strings and tags alike, as
	 * IMixedContentItem objects.
	 */
	public List<? extends IMixedContentItem> getMixedContentChildren();

	/**
	 * String add into models
	 * 
	 * Returns null if no subtag is selected
	 */
	public IMixedContentString doAddString(String data);
}
