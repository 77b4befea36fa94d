package com.adobe.flexbuilder.codemodel.internal.rsls;

import org.apache.flex.compiler.config.RSLSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Flash Builder adaptor for Flex projects with Hero SDK.
 */
public class FlashBuilderHeroRSLAdaptor extends FlashBuilderRSLAdaptor
{
    /**
     * The list of excluded RSLs information
     */
    protected List<RSLSettings> fExcludedRSLs;
    
    @Override
    protected List<RSLSettings> filterRSLCompilerInfo(List<RSLSettings> rslNames, Set<String> filterRSLSwcs)
    {
        if (filterRSLSwcs != null && !filterRSLSwcs.isEmpty())
        {
            List<RSLSettings> filteredList = new ArrayList<RSLSettings>();
            // Reset on every filtering call so the excluded list reflects only the latest build,
            // and stays null when nothing matched.
            fExcludedRSLs = null;
            for (RSLSettings rslInfo : rslNames)
            {
                File rslFile = rslInfo.getLibraryFile();
                // Matching is on the library file name only, so two SWCs with the same name in
                // different folders are both filtered.
                if (!filterRSLSwcs.contains(rslFile.getName()))
                {
                    filteredList.add(rslInfo);
                }
                else
                {
                    if (fExcludedRSLs == null)
                    {
                        fExcludedRSLs = new ArrayList<RSLSettings>();
                    }
                    fExcludedRSLs.add(rslInfo);
                }
            }
            return filteredList;
        }
        // Without a filter the previous excluded list is left as it was, not cleared.
        return rslNames;
    }
    
    @Override
    public List<RSLSettings> getExcludedRSLCompilerInfo()
    {
        // May be null when the last filter matched nothing or no filtering has run; the same list
        // object is returned, not a copy.
        return this.fExcludedRSLs;
    }
    
    /**
     * The Application Domain is enabled in Hero SDK
     * 
     * @return True
     */
    @Override
    public boolean isApplicationDomainTargetEnabled()
    {
        return true;
    }

    /**
     * Force loading of RSLs is enabled in Hero SDK
     * 
     * @return True
     */
    @Override
    public boolean isForceLoadEnabled()
    {
        return true;
    }

}
