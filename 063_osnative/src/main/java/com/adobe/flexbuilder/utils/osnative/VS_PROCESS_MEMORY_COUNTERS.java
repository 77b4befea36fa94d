package com.adobe.flexbuilder.utils.osnative;

/**
 * The memory counters of this process, filled by native code; sizes are in bytes.
 */
public class VS_PROCESS_MEMORY_COUNTERS {
	/**
	 * A count, not a size; the other fields are byte counts.
	 */
	public int PageFaultCount;
	public long PeakWorkingSetSize;
	public long WorkingSetSize;
	public long QuotaPeakPagedPoolUsage;
	public long QuotaPagedPoolUsage;
	public long QuotaPeakNonPagedPoolUsage;
	public long QuotaNonPagedPoolUsage;
	public long PagefileUsage;
	public long PeakPagefileUsage;
}
