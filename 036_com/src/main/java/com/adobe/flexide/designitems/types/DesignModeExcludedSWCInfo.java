/*
 * Records one design description excluded from Design view, pairing its SWC path with the fixed
 * not-needed-in-Design-view kind.
 */
package com.adobe.flexide.designitems.types;

public class DesignModeExcludedSWCInfo implements IDesignModeSWCInfo {
	private String filePath=null;

	public DesignModeExcludedSWCInfo(String filePathName){
		this.filePath=filePathName;
	}
	
	@Override
	public String getSWCPath() {
		return filePath;
	}

	@Override
	public DesignModeSWCInfo getSWCInfo() {
		return DesignModeSWCInfo.NOT_NEEDED_IN_DV;
	}

}
