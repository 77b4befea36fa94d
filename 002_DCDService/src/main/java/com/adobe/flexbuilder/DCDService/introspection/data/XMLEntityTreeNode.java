/*
 * Tree node that adds an XML namespace prefix and URI to the base EntityTreeNode data, and finds a
 * child by name and prefix.
 */
package com.adobe.flexbuilder.DCDService.introspection.data;

import flex.messaging.util.StringUtils;

public class XMLEntityTreeNode extends EntityTreeNode
{
	private String _nsPrefix;
	private String _nsUri;

	public XMLEntityTreeNode()
	{ 
		_nsPrefix = ""; 
		_nsUri = ""; 
	}

	public XMLEntityTreeNode(String nsPrefix, String nsUri)
	{
		_nsPrefix = nsPrefix;
		_nsUri = nsUri;
	}

	/**
	 * A null or empty prefix reads back as "", so callers can compare it with equals and need no
	 * null check.
	 */
	public String getNsPrefix()		{ return StringUtils.isEmpty(_nsPrefix) ? "" : _nsPrefix; 	}
	public void setNsPrefix(String nsPrefix)	{ _nsPrefix = nsPrefix;	}
	
	public String getNsUri()		{ return StringUtils.isEmpty(_nsUri) ? "" : _nsUri; 	}
	public void setNsUri(String nsUri)			{ _nsUri = nsUri;	}
	
	public EntityTreeNode getChildByName(String name, String namespace)
	{
	    // Calls with ignoreFirstLetterCase false, so the public lookup needs an exact,
	    // case-sensitive name match.
	    return getChildByName(name, namespace, false);
	}
	
	private EntityTreeNode getChildByName(String name, String namespace, boolean ignoreFirstLetterCase)
	{
		EntityTreeNode retVal = null;
		
		EntityTreeNode[] _children = getChildren();
		
		if (_children != null)
		{
			for (int i = 0; i < _children.length; i++)
			{
				XMLEntityTreeNode e = (XMLEntityTreeNode)_children[i];
				// Matches on the child's prefix, not its URI. Every child is cast to
				// XMLEntityTreeNode, so a child of any other node type throws ClassCastException.
				if ((e.getName().equals(name) || 
						(ignoreFirstLetterCase && e.getName().equalsIgnoreCase(name))) && 
						namespace.equals(e.getNsPrefix()))
				{
					retVal = e;
					break;
				}
			}
		}
		
		return retVal;
	}
}
