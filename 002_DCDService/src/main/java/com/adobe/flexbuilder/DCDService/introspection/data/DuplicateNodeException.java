/*
 * Exception raised when a duplicate node is added to the same data node. The Reason chosen at
 * construction picks a message key, which is resolved through Messages, optionally formatted with
 * the two conflicting names.
 */
package com.adobe.flexbuilder.DCDService.introspection.data;

import com.adobe.flexbuilder.DCDService.Messages;

/**
 * Denotes a duplicate node is being added to the same DataNode.
 * 
 * 
 */
public class DuplicateNodeException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public enum Reason 
	{
		/**
		 * Each constant holds a properties key that getMessage resolves, with any arguments
		 * filling the localized text.
		 */
		SAME_NAME("EntityDefinitionPage.DuplicateProperty"), 
		DIFFERS_IN_FIRST_LETTER_ONLY("EntityDefinitionPage.SemiDuplicateProperty");
		
		private String _key = null;		
		Reason(String propertiesFileKey) 
		{
			_key = propertiesFileKey;
		}		
		public String getMessage()
		{
			return Messages.getString(_key);
		}		
		public String getMessage(Object... arguments)
		{
			return Messages.getString(_key, arguments);
		}
	};

	private Reason _reason;	
	private String _name1;
	private String _name2;

	public DuplicateNodeException(Reason reason, String name1, String name2)
	{
		super(reason.getMessage(name1, name2));
		_name1 = name1;
		_name2 = name2;
		_reason = reason;
	}

	/**
	 * Leaves both names null. The setters can fill them later, but the exception message is fixed
	 * here.
	 */
	public DuplicateNodeException(Reason reason) 
	{
		super(reason.getMessage());
		_reason = reason;
	}
	
	public Reason getReason() 
	{
		return _reason;
	}

	public String getName1() 
	{
		return _name1;
	}

	public void setName1(String name) 
	{
		_name1 = name;
	}

	public String getName2() 
	{
		return _name2;
	}

	public void setName2(String name) 
	{
		_name2 = name;
	}
}
