package com.adobe.flexbuilder.mxmlmodel;

/*
 * Unsupported (bad or unknown) tag.
 * Allows character data within.
 */
class OtherTag extends Tag implements IOtherTag
{
	/**
	 * Include and exclude state attributes are not offered on unsupported tags.
	 */
	public boolean supportsIncludeExcludeAttributes()
	{
		return false;
	}
	
	/**
	 * Unknown or bad tags keep their character data instead of rejecting it.
	 */
	@Override
	boolean canHaveCharacterData()
	{
		return true;
	}
}
