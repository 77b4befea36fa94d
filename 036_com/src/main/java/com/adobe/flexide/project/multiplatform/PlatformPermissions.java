/*
 * Holds one platform permission entry: a platform ID, a description, a comment, matching lists of
 * permission IDs and user-visible names, a default enabled flag, a current enabled flag and
 * optional extra attributes. An entry can be built from explicit values, copied from another
 * entry, or read from an extension element. A single permission element gives one ID, while a
 * permissionGroup merges the first ID and name of each child permission. The current flag starts
 * at the default and changes only through setEnabled.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This is a class that stores all permission information required by the platform target. It reads from the Plugin.xml
 * to abstract it out to IPlatformTarget 
 * 
 *
 */
public class PlatformPermissions
	implements IPlatformPermissions
{
	/**
	 * Element names and attribute keys read from the extension markup.
	 */
	private final String ELEMENT_PERMISSION = "permission";
	private final String ELEMENT_PERMISSION_GROUP = "permissionGroup";
	private final String ATTR_PLATFORM_ID = "platformID";
	private final String ATTR_DESCRIPTION = "description";
	private final String ATTR_COMMENT = "commentString";
	private final String ATTR_PERMISSION_ID = "permissionID";
	private final String ATTR_USER_VISIBLE_NAME = "userVisibleName";
	private final String ATTR_ENABLED = "enabledByDefault";

	private String fPlatformID;
	private String fDescription;
	private String fComment;
	/**
	 * Index i here pairs with index i in fPermissionIDs.
	 */
	private List<String> fUserVisibleNames;
	private List<String> fPermissionIDs;
	private boolean fIsEnabledByDefault;
	/**
	 * Permission attributes with no dedicated field; null until the first one is stored.
	 */
	private HashMap<String, String> fCustomAttributes;
	
	/**
	 * Current state, kept apart from the default so the default survives user changes.
	 */
	private boolean fEnabled;
	
	/**
	 * Each list gets exactly one entry from these values.
	 */
	public PlatformPermissions(String platformID, String description, String comment,
							   String userVisibleName, String permissionID,
							   boolean isEnabledByDefault)
	{
		fPlatformID = platformID;
		fDescription = description;
		fComment = comment;
		fUserVisibleNames = new ArrayList <String>(1);
		fUserVisibleNames.add(userVisibleName);
		fPermissionIDs = new ArrayList <String>(1);
		fPermissionIDs.add(permissionID);
		fIsEnabledByDefault = isEnabledByDefault;
		fEnabled = isEnabledByDefault;
	}
	
	/**
	 * Lists and the attribute map are copied into new containers, so changing the copy leaves the
	 * source unchanged; the strings themselves are shared.
	 */
	public PlatformPermissions(PlatformPermissions copyFrom)
	{
		fPlatformID = copyFrom.fPlatformID;
		fDescription = copyFrom.fDescription;
		fIsEnabledByDefault = copyFrom.fIsEnabledByDefault;
		fEnabled = copyFrom.fEnabled;
		fComment = copyFrom.fComment;
		fUserVisibleNames = new ArrayList<String>(copyFrom.fUserVisibleNames);
		fPermissionIDs = new ArrayList<String>(copyFrom.fPermissionIDs);
		
		if( copyFrom.fCustomAttributes != null )
			this.fCustomAttributes = new HashMap<String, String>(copyFrom.fCustomAttributes);
	}
	
	/**
	 * Uses the copy constructor rather than Object.clone.
	 */
	public IPlatformPermissions clone()
	{
		return new PlatformPermissions(this);
	}
	
	@SuppressWarnings("null")
	public PlatformPermissions(IConfigurationElement element)
	{
		// Created before branching, so an invalid element leaves both lists empty instead of null.
		fPermissionIDs = new ArrayList<String>();
		fUserVisibleNames = new ArrayList<String>();
		
		if (element.getName().equals(ELEMENT_PERMISSION))
		{
			// Only attributes actually present are visited; a missing one leaves its field null or
			// false.
			for (String attribute: element.getAttributeNames())
			{
				if (attribute.equals(ATTR_PLATFORM_ID))
					fPlatformID = element.getAttribute(ATTR_PLATFORM_ID);
				else if (attribute.equals(ATTR_ENABLED))
				{
					String enabled = element.getAttribute(ATTR_ENABLED);
					// Only "true" in any letter case enables; any other value or no value gives
					// false.
					fIsEnabledByDefault = (enabled == null) ? false : enabled.equalsIgnoreCase("true");
				}
				else if (attribute.equals(ATTR_PERMISSION_ID))
					fPermissionIDs.add(element.getAttribute(ATTR_PERMISSION_ID));
				else if (attribute.equals(ATTR_USER_VISIBLE_NAME))
					fUserVisibleNames.add(element.getAttribute(ATTR_USER_VISIBLE_NAME));
				else if (attribute.equals(ATTR_DESCRIPTION))
					fDescription = element.getAttribute(ATTR_DESCRIPTION);
				else if (attribute.equals(ATTR_COMMENT))
					fComment = element.getAttribute(ATTR_COMMENT);
				else
				{
					if( fCustomAttributes == null )
						fCustomAttributes = new HashMap<String, String>();
					fCustomAttributes.put(attribute, element.getAttribute(attribute));
				}
			}
		}
		else if (element.getName().equals(ELEMENT_PERMISSION_GROUP))
		{
			// Each child permission is parsed on its own, but only its first ID and name are kept;
			// its description, comment and extra attributes are dropped.
			for (IConfigurationElement child: element.getChildren())
			{
				if (child.getName().equals(ELEMENT_PERMISSION))
				{
					PlatformPermissions permission = new PlatformPermissions(child);
					// The first child supplies the group's platform ID; later children are
					// compared only by an assert, which runs only when assertions are enabled.
					if (fPlatformID == null)
						fPlatformID = permission.fPlatformID;
					else
						assert(fPlatformID.equals(permission.fPlatformID));
					
					fPermissionIDs.add(permission.getPermissionIDs()[0]);
					fUserVisibleNames.add(permission.getUserVisibleNames()[0]);
				}
			}
			
			// A group's enabled flag, description and comment come from the group element itself,
			// not from its children.
			String enabled = element.getAttribute(ATTR_ENABLED);
			fIsEnabledByDefault = (enabled == null) ? false : enabled.equalsIgnoreCase("true");
			fDescription = element.getAttribute(ATTR_DESCRIPTION);
			fComment = element.getAttribute(ATTR_COMMENT);
		}
		else
			GlobalLog.log("Invalid permission extension element");
		
		// Runs on every path, so an invalid element ends up with both flags false.
		fEnabled = fIsEnabledByDefault;
	}
	
	public IPlatform getPlatform()
	{
		// Looks the platform up through the manager on each call.
		return MultiPlatformManager.getManager().getPlatformByID(fPlatformID);
	}
	
	public String getPlatformID()
	{
		return fPlatformID;
	}
	
	public String getDescription()
	{
		return fDescription;
	}
	
	public String [] getUserVisibleNames()
	{
		// Returns a new array on each call, so callers cannot change the internal list.
		return fUserVisibleNames.toArray( new String [fUserVisibleNames.size()] );
	}
	
	public String [] getPermissionIDs()
	{
		return fPermissionIDs.toArray( new String [ fPermissionIDs.size() ] );
	}
	
	public String getComment()
	{
		return fComment;
	}
	
	public boolean isEnabledByDefault()
	{
		return fIsEnabledByDefault;
	}
	
	public String getCustomAttribute(String name)
	{
		// Null when no extra attributes exist or the name is absent.
		if( fCustomAttributes == null )
			return null;
		return fCustomAttributes.get(name);
	}
	
	public void setCustomAttribute( String name, String value ) 
	{
		if( fCustomAttributes == null )
			fCustomAttributes = new HashMap<String, String>();
		fCustomAttributes.put(name,value);
	}
	
	public boolean isEnabled()
	{
		return fEnabled;
	}
	
	/**
	 * Changes only the current state; isEnabledByDefault keeps its value.
	 */
	public void setEnabled( boolean enabled )
	{
		fEnabled = enabled;
	}
}
