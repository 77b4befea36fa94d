package com.adobe.flexbuilder.utils.osnative;

/**
 * One entry of a process snapshot, filled by native code; cloning copies every field.
 */
public class PROCESSENTRY32 implements Cloneable {
	public int dwSize;
	public int cntUsage;
	public int th32ProcessID;
	public long th32DefaultHeapID;
	public int th32ModuleID;
	public int cntThreads;
	public int th32ParentProcessID;
	public int pcPriClassBase;
	public int dwFlags;
	public String szExeFile;

	/**
	 * Shallow copy; the fields are primitives and an immutable String, so the copy shares nothing
	 * mutable. null only if cloning fails.
	 */
	public PROCESSENTRY32 clone() {
		try {
			return (PROCESSENTRY32)super.clone();
		} catch (CloneNotSupportedException e) {
			OSNativePlugin.log(null, e);
			return null;
		}
	}
}
