/*
 * Rule database for the MXML namespace: it maps a fixed set of context tag names to the partition
 * types of their contents. It also maps event names from the project's event attribute index to
 * the script type "s". Context tags are filled in the constructor. Event tags are loaded under the
 * code model lock, and if no project is found at construction, the load is retried on each event
 * lookup using the active document.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.HashMap;

/**
* The MX tagset holds two special categories of tags:
* context and event.
* Context tags change the language context of their contents.
*/
public class MXNamespaceRuleDatabase extends NamespaceRuleDatabase
{			
	/**
	 * Keys are the prefixed tag names, for example "mx:Script" when the prefix is "mx". An empty
	 * prefix leaves them bare.
	 */
	private HashMap fContextTags = new HashMap();
	/**
	 * Prefixed event names mapped to type "s", the same type as Script, which MXMLFastPartitioner
	 * routes to the ActionScript partitioner.
	 */
	private HashMap fEventTags = new HashMap();
	
	/**
	 * Set once a project is found, even if that project has no event index; while it stays false,
	 * checkEventDatabase retries the load.
	 */
	private boolean fHasLoaded = false;

	public MXNamespaceRuleDatabase(MXMLDocument document, String namespace, String prefix)
	{
		super(namespace, prefix);		
		
		// The bare prefix is passed to super first, then given a colon for building keys; an empty
		// prefix gets no colon.
		if(prefix.length() > 0)	prefix = prefix + ':';
		
		// Context tags are: Metadata, Script, Model, XML, Style and the data type tags String, Boolean, Number
		fContextTags.put(prefix + "Metadata", new PartitionType(16, "m"));
		fContextTags.put(prefix + "Script", new PartitionType(15, "s"));
		fContextTags.put(prefix + "Model", new PartitionType(17, "md"));
		fContextTags.put(prefix + "XML", new PartitionType(12, "x"));
		fContextTags.put(prefix + "Style", new PartitionType(18, "csg"));
		fContextTags.put(prefix + "String", new PartitionType(26, "dt"));
		fContextTags.put(prefix + "Boolean", new PartitionType(26, "dt"));
		fContextTags.put(prefix + "Number", new PartitionType(26, "dt"));
		
		loadEventTags(document, prefix);
	}
	
	/** Cache the event tags for a namespace */
	private void loadEventTags(MXMLDocument document, String prefix) {
		
		// External files and documents with no project leave fHasLoaded false.
		synchronized(CMFactory.getLockObject())
		{
			// External files have no project, so no event tags are loaded for them.
			if(!document.isExternalFile())
			{
				IProject project = CMFactory.getManager().getProjectForDocument(document);
				if(project != null)
				{
					// make sure prefix is formatted correctly
					if(prefix.length() > 0 && prefix.indexOf(':') < 0) prefix = prefix + ":";
					IEventAttributeIndex eventIndex = (IEventAttributeIndex) project.getIndex("eventAttributes");
					if(eventIndex != null)
					{
						String [] eventNames = eventIndex.getEventNames();
						for(int i = 0; i < eventNames.length; i++)
						{
							// With prefix "mx:" an event name e is stored under "mx:" + e.
							fEventTags.put(prefix + eventNames[i], new PartitionType(15, "s"));
						}				
					}
					fHasLoaded = true;
				}
			}
		}
	}
	
	private MXNamespaceRuleDatabase()
	{
		super("", "");
	}
	
	
	/**
	 * Holds no context tags and never loads at construction, so every event lookup on it retries
	 * through the active document.
	 */
	static public MXNamespaceRuleDatabase createEmptyDatabase()
	{
		MXNamespaceRuleDatabase db = new MXNamespaceRuleDatabase();
		return db;
	}
	
	
	public boolean isContextTag(String tag)
	{
		if(getContextTagInformation(tag) != null) return true;
		else return false;
	}
	
	public boolean isEventTag(String tag)
	{
		checkEventDatabase();
		if(getEventTagInformation(tag) != null) return true;
		else return false;
	}


	public PartitionType getContextTagInformation(String tag) {
		if(tag == null) return null;
		
		tag = formatTag(tag);
		
		if(fContextTags.containsKey(tag)) return (PartitionType) fContextTags.get(tag);
		else return null;
	}


	/**
	 * Strips one trailing '>', then one leading '<', then one '/', so "</mx:Script>" becomes
	 * "mx:Script".
	 */
	private String formatTag(String tag) {
		tag = tag.trim();
		if(tag.length() > 0 && tag.charAt(tag.length() -1) == '>')
		{
			tag = tag.substring(0, tag.length() - 1);
		}
		if(tag.length() > 0 && tag.charAt(0) == '<')
		{
			tag = tag.substring(1);
		}
		if(tag.length() > 0 && tag.charAt(0) == '/')
		{							
			tag = tag.substring(1);
		}
		return tag;
	}
	
	/**
	 * Applies the same stripping as formatTag, then runs the pending load check before the lookup.
	 */
	public PartitionType getEventTagInformation(String tag) {
		if(tag == null) return null;
		
		tag = tag.trim();

		if(tag.length() > 0 && tag.charAt(tag.length() -1) == '>')
		{
			tag = tag.substring(0, tag.length() - 1);
		}
		if(tag.length() > 0 && tag.charAt(0) == '<')
		{
			tag = tag.substring(1);
		}
		if(tag.length() > 0 && tag.charAt(0) == '/')
		{							
			tag = tag.substring(1);
		}
		
		this.checkEventDatabase();
		
		if(fEventTags.containsKey(tag)) return (PartitionType) fEventTags.get(tag);
		else return null;
		
	}
	
	/**
	 * Falls back to the active editor document because no document is kept; if that document is
	 * not MXML, nothing is loaded and the next lookup tries again.
	 */
	private void checkEventDatabase()
	{
		if(!fHasLoaded)
		{
			IFlexDocument temp = EditorUtility.getActiveDocument();
			if(temp instanceof MXMLDocument)
			{
				loadEventTags((MXMLDocument) temp, fPrefix);
			}			
		}
	}
}
