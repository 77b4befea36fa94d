package com.adobe.flexbuilder.multisdk.compiler.rsls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Filters out the RSLs whose swc names are in the given set and reports
 * them as excluded. Also enables application domain targeting and
 * RSL force load.
 * 
 * */
public class FlashBuilderHeroRSLAdaptor extends FlashBuilderRSLAdaptor
{
	protected List<RSLCompilerInfo> fExcludedRSLs; 

	/**
	 * Splits RSLs by swc file name (path removed): names in the set are moved to the excluded
	 * list, the rest are kept. A null or empty set keeps everything and leaves the excluded list
	 * unchanged from the previous call.
	 */
	protected List<RSLCompilerInfo> filterRSLCompilerInfo(
							List<RSLCompilerInfo> rslNames,
							Set<String> usedRSLSwcs)
	{
		if (usedRSLSwcs == null || usedRSLSwcs.isEmpty())
		{
			return rslNames;
		}
		
		List<RSLCompilerInfo> filteredList = new ArrayList<RSLCompilerInfo>();
		// The excluded list is reset on each filtering call and stays null when nothing matches.
		fExcludedRSLs = null;
		
		for (RSLCompilerInfo rslInfo: rslNames)
		{
			// Get just the name of the swc (remove the path).
			File rslFile = new File(rslInfo.swc);
			if (!usedRSLSwcs.contains(rslFile.getName()))
			{
				filteredList.add(rslInfo);
			}
			else
			{
				if (fExcludedRSLs == null)
				{
					fExcludedRSLs = new ArrayList<RSLCompilerInfo>();
				}
						
				fExcludedRSLs.add(rslInfo);
			}
		}
		
		return filteredList;
	}

	public List<RSLCompilerInfo> getExcludedRSLCompilerInfo()
	{
		return fExcludedRSLs;
	}

	public boolean isApplicationDomainTargetEnabled()
	{
		return true;
	}

	public boolean isForceLoadEnabled()
	{
		return true;
	}

}
