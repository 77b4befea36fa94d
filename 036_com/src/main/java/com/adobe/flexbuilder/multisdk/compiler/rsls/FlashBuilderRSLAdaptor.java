package com.adobe.flexbuilder.multisdk.compiler.rsls;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Provides a set of methods to allow clients to configure the builder 
 * with the appropriate RSL values. This implementation does not filter
 * the RSL list.
 * 
 * */
public class FlashBuilderRSLAdaptor extends AbstractFlashBuilderRSLAdaptor
{	
	//--------------------------------------------------------------------------
	//
	//	Methods
	//
	//--------------------------------------------------------------------------
	//
	
	/**
	 * Handles filtering the project's list of RSLs. Note that this
	 * class does not filter the list of RSLs.
	 * @param alRSLFiles List of RSL compiler infos
	 * @param usedRSLs Set of used RSL swc files.
	 * @return List of filtered RSL compiler infos
	 */
	protected List<RSLCompilerInfo> filterRSLCompilerInfo(
										List<RSLCompilerInfo> alRSLFiles,
										Set<String> usedRSLs)
	{
		// By default nothing is filtered.
		return alRSLFiles;
	}

	/**
	 * Returns a list of RSL compiler infos (swc name, RSL URLs,
	 * policy file URLs, application domain and force load flag)
	 * for every library path entry linked as an RSL.
	 * @return List of RSL compiler infos
	 */
	protected List<RSLCompilerInfo> buildProjectRSLCompilerInfo(
										IActionScriptProjectSettings projectSettings, 
										boolean releaseBuild)
	{
		// Only entries whose effective link type is 4 produce an RSL; all other library path
		// entries are skipped.
		List<RSLCompilerInfo> alRSLFiles = new ArrayList<RSLCompilerInfo>();


		// Do not use debug RSL .swf's in a release build.
		boolean useLocalDebugRSLSwfs = (projectSettings.isUseDebugRSLSwfs() &&
									    !releaseBuild);
            
		IClassPathEntry[] rslFiles = projectSettings.computeCompilerLibraryPath();
		int defaultLinkType = projectSettings.getEffectiveDefaultLinkType();
        
		for( int i = 0; i < rslFiles.length; i++ )
		{
			IClassPathEntry libraryEntry = rslFiles[i];

			int linkType = ProjectUtil.getEffectiveLinkType(
				libraryEntry, defaultLinkType);
            
			// First collect the RSL urls for each RSL (link type 4)...
			if( linkType == 4 )
			{
				CrossDomainRslEntry[] rslEntries = libraryEntry.getCrossDomainRsls();
				List<String> rslUrls = new ArrayList<String>(rslEntries.length);
				List<String> policyFileUrls = new ArrayList<String>(rslEntries.length);

				boolean containsUnsignedRSL = false; // Used for local debug RSLs use.		
				String firstSwzName = null;

				for( int k = 0; k < rslEntries.length; k++ )
				{
					// rslEntries[k] is a CrossDomainRslEntry object
					// we want to get its urls and add them to our Lists

					// if useLocalDebugRSLSwfs is true then only unsigned rsl's are "valid"

					boolean isSignedRsl =
						rslEntries[k].getRslUrl().toLowerCase().endsWith(".swz");//$NON-NLS-1$

					// In local debug mode signed .swz URLs are dropped, and only the remaining
					// URLs are kept together with their policy files. The two lists stay parallel,
					// one policy entry per URL.
					if (!useLocalDebugRSLSwfs || !isSignedRsl) {
					    rslUrls.add(rslEntries[k].getRslUrl());
						policyFileUrls.add(rslEntries[k].getPolicyFileUrl());
						// Remember whether an unsigned (.swf) RSL is present.
						if (rslEntries[k].getRslUrl().toLowerCase().endsWith(".swf") &&//$NON-NLS-1$
							!containsUnsignedRSL) {
							containsUnsignedRSL = true;
						}	
					}

					// The name of the last signed URL is kept so a matching local .swf name can be
					// derived from it.
					if (useLocalDebugRSLSwfs && isSignedRsl) {
						firstSwzName = rslEntries[k].getRslUrl();
					}

				}

				// If debug mode left no .swf URL, a local swf name is derived from the last .swz
				// name or, failing that, the swc path. For example, "lib/framework_4.5.swz"
				// becomes "framework_4.5.swf" with an empty policy file URL.
				if (useLocalDebugRSLSwfs && (!containsUnsignedRSL)) {
							
					IPath swfPath;
					if (firstSwzName != null) {
						swfPath = new Path(firstSwzName);
					} else {
						// There are no swz similarly named files so 
						// fall back to the swc file name.
						swfPath = libraryEntry.getResolvedPath();
					}

					if (swfPath != null)
					{
						swfPath = swfPath.removeFileExtension();
						String rslSwfUrl = swfPath.lastSegment() + ".swf"; //$NON-NLS-1$		

						rslUrls.add(rslSwfUrl);
						policyFileUrls.add("");
					}
				}
				
				String swcName = libraryEntry.getResolvedPath().toOSString();
				String[] swcRSLs = rslUrls.toArray(new String[rslUrls.size()]);
				String[] policyURLs = policyFileUrls.toArray(new String[policyFileUrls.size()]);
				String domain = libraryEntry.getApplicationDomain();
				
				// An entry can end up with an empty URL list when debug mode drops every signed
				// URL and no swf name can be derived.
				alRSLFiles.add(new RSLCompilerInfo(swcName, swcRSLs, 
						policyURLs, domain, libraryEntry.isForceLoad()));
			}
		}
	
		return alRSLFiles;
	}	

	public boolean isApplicationDomainTargetEnabled()
	{
		return false;
	}
	
	public boolean isForceLoadEnabled()
	{
		return false;
	}
}
