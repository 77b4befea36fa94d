/*
 * The contract Cacher uses to read and write an object's serialized cache file.
 */
package com.adobe.flexbuilder.codemodel.internal.common;

import com.adobe.flexbuilder.codemodel.internal.tree.ISerializable;

import java.io.File;

public interface ICacheable extends ISerializable
{
	File getCacheFile();
	boolean getIsDirty();
	public void setIsDirty(boolean isDirty);
	/**
	 * Cacher reads the file only while this returns zero.
	 */
	public long getTimestamp();
	public void setTimestamp(long timestamp);
}
