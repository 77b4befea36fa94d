package com.adobe.flexbuilder.utils.osnative;

/**
 * The system memory status, filled by native code; sizes are in bytes.
 */
public class VS_MEMORYSTATUSEX {
	/**
	 * A percentage from 0 to 100, not a size in bytes.
	 */
	public int dwMemoryLoad;
	public long ullTotalPhys;
	public long ullAvailPhys;
	public long ullTotalPageFile;
	public long ullAvailPageFile;
	public long ullTotalVirtual;
	public long ullAvailVirtual;
	public long ullAvailExtendedVirtual;
}
