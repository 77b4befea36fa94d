/*
 * Holds the rules for the MXML language namespace under one prefix. These are a fixed table of
 * context tags built in the constructor and a table of event tags read from the project's event
 * attribute index. Lookups strip angle brackets and a leading slash before matching the prefixed
 * name. Event tags load lazily: if construction finds no project, each event query retries with
 * the active editor document until a load succeeds.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.HashMap;

public class MXNamespaceRuleDatabase extends NamespaceRuleDatabase
{
	private HashMap fContextTags = new HashMap();
	private HashMap fEventTags = new HashMap();
	private boolean fHasLoaded = false;
	
	/*
	 <mx:Script>Script</mx:Script>
	 <mx:Metadata>Metadata</mx:Metadata>
	 <mx:Style>Style</mx:Style>
	 <mx:Model>Model</mx:Model>
	 <mx:String>String</mx:String>
	 <mx:XML>XML</mx:XML>
	 <mx:Number>Number</mx:Number>
	 <mx:Boolean>Boolean</mx:Boolean> 
	 */
	
	public MXNamespaceRuleDatabase(MXMLDocument document, String namespace, String prefix)
	{
		super(namespace, prefix);
		
		// Keys carry the colon, so prefix "mx" yields "mx:Script"; an empty prefix yields bare
		// names such as "Script".
		if(prefix.length() > 0)
			prefix = prefix + ":";
			
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("Metadata").toString(), new PartitionType(16, "m"));
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("Script").toString(), new PartitionType(15, "s"));
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("Model").toString(), new PartitionType(17, "md"));
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("XML").toString(), new PartitionType(12, "x"));
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("Style").toString(), new PartitionType(18, "csg"));
		// String, Boolean and Number get equal type values, so they are partitioned alike.
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("String").toString(), new PartitionType(26, "dt"));
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("Boolean").toString(), new PartitionType(26, "dt"));
		fContextTags.put(new StringBuffer(String.valueOf(prefix)).append("Number").toString(), new PartitionType(26, "dt"));
		
		loadEventTags(document, prefix);
	}
	
	private void loadEventTags(MXMLDocument document, String prefix)
	{
		// The early returns leave fHasLoaded false, which lets checkEventDatabase try the load
		// again later.
		synchronized(CMFactory.getLockObject())
		{
			if (document.getLocation() == null)
				return;
	
			IProject project = CMFactory.getManager().getProjectForFile(document.getLocation());
			if (project == null)
				return;
	
			// Character 58 is ':', so a prefix that already contains a colon, as the constructor
			// passes it, does not get a second one.
			if ((prefix.length() > 0) && prefix.indexOf(58) < 0)
				prefix = prefix + ":";
	
			IEventAttributeIndex events = (IEventAttributeIndex)project.getIndex("eventAttributes");
			if (events != null)
			{
				String[] eventNames = events.getEventNames();
				for (int i = 0; i < eventNames.length; i++)
					fEventTags.put(new StringBuffer(String.valueOf(prefix)).append(eventNames[i]).toString(), new PartitionType(15, "s"));
			}
				
			fHasLoaded = true;
		}
	}
	
	/**
	 * Empty namespace and prefix with no context tags. fHasLoaded stays false, so event queries
	 * try the active document.
	 */
	private MXNamespaceRuleDatabase()
	{
		super("", "");
	}
	
	public static MXNamespaceRuleDatabase createEmptyDatabase()
	{
		return new MXNamespaceRuleDatabase();
	}
	
	public boolean isContextTag(String tag)
	{
		if (getContextTagInformation(tag) != null)
			return true;
		else
			return false;
	}
	
	public boolean isEventTag(String tag)
	{
		checkEventDatabase();
		
		if (getEventTagInformation(tag) != null)
			return true;
		else
			return false;
	}
	
	public PartitionType getContextTagInformation(String tag)
	{
		if (tag == null)
			return null;
		
		tag = formatTag(tag);
		
		if (fContextTags.containsKey(tag))
			return (PartitionType)fContextTags.get(tag);
		
		return null;
	}
	
	/**
	 * Trims, then drops one trailing '>', one leading '<' and then one leading '/', so
	 * "</mx:Script>" becomes "mx:Script"; getEventTagInformation repeats these steps inline.
	 */
	private String formatTag(String tag)
	{
		tag = tag.trim();
		if (tag.length() > 0 && tag.charAt(tag.length()-1) == '>')
			tag = tag.substring(0, tag.length() - 1);
			
		if (tag.length() > 0 && tag.charAt(0) == '<')
			tag = tag.substring(1);
			
		if (tag.length() > 0 && tag.charAt(0) == '/')
			tag = tag.substring(1);
		
		return tag;
	}
	
	public PartitionType getEventTagInformation(String tag)
	{
		if (tag == null)
			return null;
			
		tag = tag.trim();
		
		if (tag.length() > 0 && tag.charAt(tag.length() - 1) == '>')
			tag = tag.substring(0, tag.length() - 1);
			
		if (tag.length() > 0 && tag.charAt(0) == '<')
			tag = tag.substring(1);
		
		if (tag.length() > 0 && tag.charAt(0) == '/')
			tag = tag.substring(1);
		
		// Loading happens after normalization and before the lookup, so the first query can fill
		// the table.
		checkEventDatabase();

		if (fEventTags.containsKey(tag))
			return (PartitionType)fEventTags.get(tag);
		else
			return null;
	}
	
	private void checkEventDatabase()
	{
		if (!fHasLoaded)
		{
			IFlexDocument document = EditorUtility.getActiveDocument();
			if (document instanceof MXMLDocument)
			{
				// Passes the prefix held by the superclass; loadEventTags adds the colon when the
				// prefix has none.
				loadEventTags((MXMLDocument)document, fPrefix);
			}
		}
	}
}
