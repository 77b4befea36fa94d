/*
 * Defines the lower-case file extensions treated as design assets and gathers all nine into one
 * shared list when the class loads.
 */
package com.adobe.flexide.designitems.utils;

import java.util.ArrayList;
import java.util.List;

public class AssetConstants {
	
	public static final String aiFileSuffix = "ai";
	public static final String pngFileSuffix = "png";
	public static final String psdFileSuffix = "psd";
	public static final String fxgFileSuffix = "fxg";
	public static final String gifFileSuffix = "gif";
	public static final String swfFileSuffix = "swf";
	public final static String jpgFileSuffix = "jpg";
	public final static String jpeFileSuffix = "jpe";
	public final static String jpegFileSuffix = "jpeg";
	
	
	public static List<String> ALL_ASSET_TYPES = new ArrayList<String>();
	
	/**
	 * Runs once at class load, so the list holds the suffixes in this order; the three JPEG
	 * spellings are separate entries because each is an exact string.
	 */
	static 
	{
		ALL_ASSET_TYPES.add(aiFileSuffix);
		ALL_ASSET_TYPES.add(pngFileSuffix);
		ALL_ASSET_TYPES.add(psdFileSuffix);
		ALL_ASSET_TYPES.add(fxgFileSuffix);
		ALL_ASSET_TYPES.add(gifFileSuffix);
		ALL_ASSET_TYPES.add(swfFileSuffix);
		ALL_ASSET_TYPES.add(jpgFileSuffix);
		ALL_ASSET_TYPES.add(jpeFileSuffix);
		ALL_ASSET_TYPES.add(jpegFileSuffix);
	}
	
}
