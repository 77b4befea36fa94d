/*
 * Builds one RSLSettings for each compiler library-path entry whose effective link type marks it
 * as an RSL. Each setting holds the entry's library file, its ordered RSL URLs with matching
 * policy-file URLs, a force-load flag and an application domain. The inherited
 * getProjectRSLCompilerInfo calls buildProjectRSLCompilerInfo and then filterRSLCompilerInfo; here
 * filtering hands the list back untouched and both feature flags are false. In a local debug
 * build, signed .swz URLs are dropped in favor of a .swf.
 */
package com.adobe.flexbuilder.codemodel.internal.rsls;

import org.apache.flex.compiler.config.ApplicationDomainTarget;
import org.apache.flex.compiler.config.RSLSettings;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Flash Builder adaptor class with no filtering and with default RSLSettings flags unlike FlashBuilderHeroRSLAdaptor.
 */
public class FlashBuilderRSLAdaptor extends AbstractFlashBuilderRSLAdaptor
{
    
    @Override
    protected List<RSLSettings> buildProjectRSLCompilerInfo(IActionScriptProject project, IActionScriptProjectSettings projectSettings, 
                                                            boolean isReleaseBuild)
    {
        List<RSLSettings> rslCompilerList = new ArrayList<RSLSettings>();

        // Local debug swfs are used only when the project asks for them and the build is not a
        // release build; in a release build every listed URL is kept.
        boolean useLocalDebugRSLSwfs = projectSettings.isUseDebugRSLSwfs() && !isReleaseBuild;
        IClassPathEntry[] entries = project.computeCompilerLibraryPath();
        // The project default link type is passed to ProjectUtil.getEffectiveLinkType as the
        // fallback for an entry that carries no link type of its own.
        int defaultLinkType = projectSettings.getEffectiveDefaultLinkType();
        for (int i = 0; i < entries.length; i++)
        {
            IClassPathEntry entry = entries[i];
            int linkType = ProjectUtil.getEffectiveLinkType(entry, defaultLinkType);
            // link type 4 marks an entry linked as RSL
            if (linkType == 4)
            {
                // an entry for Flex RSLs.
                // Compute the list of URLs for the entry. URLs will be added in a sequential order.
                // In a local debug build, signed rsls are skipped and a local debug swf is added instead
                // unless the entry already lists a swf.
                CrossDomainRslEntry[] rslEntries = entry.getCrossDomainRsls();
                // The two lists are kept parallel, so index i of policyFileUrls belongs to index i
                // of rslUrls; every add to one must be matched by an add to the other.
                List<String> rslUrls = new ArrayList<String>(rslEntries.length);
                List<String> policyFileUrls = new ArrayList<String>(rslEntries.length);
                
                boolean hasLocalSwf = false;
                IPath rslPath = null;
                String signedRslName = null;
                for (int j = 0; j < rslEntries.length; j++)
                {
                    // The extension test is case-insensitive, so "LIB.SWZ" also counts as signed.
                    boolean isSignedRsl = rslEntries[j].getRslUrl().toLowerCase().endsWith(".swz");
                    if (!useLocalDebugRSLSwfs || !isSignedRsl)
                    {
                        rslUrls.add(rslEntries[j].getRslUrl());
                        policyFileUrls.add(rslEntries[j].getPolicyFileUrl());
                        
                        String url = rslEntries[j].getRslUrl().toLowerCase();
                        if (url.endsWith(".swf"))
                            hasLocalSwf = true;
                    }

                    // If several signed URLs are skipped, only the last one is remembered as the
                    // base name for the generated swf.
                    if (useLocalDebugRSLSwfs && isSignedRsl)
                        signedRslName = rslEntries[j].getRslUrl();
                }

                // Example: with only "lib.swz" listed in a local debug build, nothing is kept,
                // signedRslName is "lib.swz", the extension is removed and "lib.swf" is appended
                // with an empty policy URL. If "lib.swf" were also listed, hasLocalSwf would be
                // true and nothing would be appended.
                if (useLocalDebugRSLSwfs && !hasLocalSwf)
                {
                    if (signedRslName != null)
                        rslPath = new Path(signedRslName);
                    else
                        rslPath = entry.getResolvedPath();
                    if (rslPath != null)
                    {
                        rslPath = rslPath.removeFileExtension();
                        String rslSwfUrl = rslPath.lastSegment() + ".swf"; //$NON-NLS-1$
                        rslUrls.add(rslSwfUrl);
                        // The empty policy URL keeps the two lists the same length for the pairing
                        // loop below.
                        policyFileUrls.add("");
                    }
                }
                
                String path = entry.getResolvedPath().toOSString();
                String domain = entry.getApplicationDomain();
                RSLSettings rslSetting = new RSLSettings(new File(path));
                int index = 0;
                for (String rslUrl : rslUrls)
                {
                    // URLs are added in list order, which is the order in which they will be
                    // tried.
                    rslSetting.addRSLURLAndPolicyFileURL(rslUrl, policyFileUrls.get(index));
                    index++;
                }
                // Because isForceLoadEnabled is false in this class, force load is always false
                // here; FlashBuilderHeroRSLAdaptor overrides it to true so the entry's own setting
                // is used.
                rslSetting.setForceLoad(isForceLoadEnabled() && entry.isForceLoad());
                
                // Only exact matches of the CURRENT, PARENT or TOP_LEVEL values change the domain;
                // any other value leaves DEFAULT.
                ApplicationDomainTarget applicationDomain = ApplicationDomainTarget.DEFAULT;
                if (ApplicationDomainTarget.CURRENT.getApplicationDomainValue().equals(domain))
                    applicationDomain = ApplicationDomainTarget.CURRENT;
                else if (ApplicationDomainTarget.PARENT.getApplicationDomainValue().equals(domain))
                    applicationDomain = ApplicationDomainTarget.PARENT;
                else if (ApplicationDomainTarget.TOP_LEVEL.getApplicationDomainValue().equals(domain))
                    applicationDomain = ApplicationDomainTarget.TOP_LEVEL;
                rslSetting.setApplicationDomain(applicationDomain);
                
                rslCompilerList.add(rslSetting);
            }
        }

        
        return rslCompilerList;
    }

    /**
     * The filter set is ignored, so no RSL is removed and the inherited getExcludedRSLCompilerInfo
     * still returns null.
     */
    @Override
    protected List<RSLSettings> filterRSLCompilerInfo(List<RSLSettings> rslNames, Set<String> filterRSLSwcs)
    {
        return rslNames;
    }
    
    @Override
    public boolean isApplicationDomainTargetEnabled()
    {
        return false;
    }

    @Override
    public boolean isForceLoadEnabled()
    {
        return false;
    }

}
