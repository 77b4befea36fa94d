/*
 * Keeps a process-wide registry of platforms and test platforms, answers lookups by name, short
 * name, ID and project type, and builds menu labels with an & mnemonic marker for each platform.
 * The single instance registers itself as a project status listener when the class is initialized,
 * so every registered platform's onProjectCreation hook runs once a project has been created.
 * Lookups and the creation callback need at least one addPlatform call first, because only the add
 * methods create the sets. buildPlatformMnemonicNames computes labels over the platforms present
 * when it runs; platforms added afterwards get their plain names.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.FlexProjectStatusManager;
import com.adobe.flexbuilder.project.IFlexProjectStatusListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class MultiPlatformManager implements IFlexProjectStatusListener
{
    /**
     * Eager singleton; building it here is what performs the listener registration.
     */
    private static final MultiPlatformManager INSTANCE = new MultiPlatformManager();
    private Set<IPlatform> fPlatforms;
    private Set<IPlatform> fTestPlatforms;
    /**
     * Maps each platform to its name with an & inserted before the chosen mnemonic letter. It
     * stays null until buildPlatformMnemonicNames runs.
     */
    private HashMap<IPlatform, String> fPlatformMnemonicsNames;
    /**
     * Letters that can never be picked as a mnemonic. isReserved compares them against the
     * upper-cased candidate.
     */
    private static final String[] RESERVED_MNEMONICS = {"B", "N", "F", "P", "A", "X", "R", "S", "L", "I", "R", "T"}; 
    
    private MultiPlatformManager() 
    {
    	FlexProjectStatusManager.addListener(this);
    }
    
    public static MultiPlatformManager getManager() 
    {
        return INSTANCE;
    }

    /**
     * LinkedHashSet keeps the registration order for lookups and arrays, and drops a platform that
     * is already equal to one in the set.
     */
    public void addPlatform(IPlatform newPlatform)
    {
        if (fPlatforms == null)
            fPlatforms = new LinkedHashSet<IPlatform>();
        
        fPlatforms.add(newPlatform);
    }
    
    //Used for registering test platforms
    public void addTestPlatform(IPlatform testPlatform)
    {
        if (fTestPlatforms == null)
            fTestPlatforms = new LinkedHashSet<IPlatform>();
        
        fTestPlatforms.add(testPlatform);        
    }
    
    /**
     * Returns null, not an empty array, before any platform has been added. Otherwise it returns a
     * fresh array in registration order.
     */
    public IPlatform[] getPlatforms()
    {
        if (fPlatforms == null)
            return null;
                
        return fPlatforms.toArray(new IPlatform[fPlatforms.size()]);
    }
    
    public IPlatform[] getPlatformsForProjectType(Class<?> projectType)
    {
    	IPlatform[] platforms = getPlatforms();
    	
    	Set<IPlatform> platformsForProjectTypeSet = new HashSet<IPlatform>();
    	
    	// Only PlatformTargetProxy instances can enter the result; any other registered platform
    	// is left out for every project type.
    	for (IPlatform platform : platforms)
    	{
    		//null or empty supported project types means no project type filtering
    		if (platform instanceof PlatformTargetProxy)
    		{
				Set<Class<?>> supportedProjectTypes = ((PlatformTargetProxy)platform).getSupportedProjectTypes();
                if (supportedProjectTypes == null || supportedProjectTypes.size() == 0 || supportedProjectTypes.contains(projectType))
                	platformsForProjectTypeSet.add(platform);
    		}
    	}
    	
    	// The result comes from a HashSet, so its order need not follow the registration order.
    	return platformsForProjectTypeSet.toArray(new IPlatform[platformsForProjectTypeSet.size()]);
    }

    /**
     * Exact, case-sensitive match on getName over the registered platforms only, in registration
     * order. The first match wins.
     */
    public IPlatform getPlatformByName(String name)
    {

    	for (IPlatform platform : fPlatforms)
    	{
    		if (platform.getName().equals(name))
    			return platform;
    	}
    	
    	return null;
    }
    
    /**
     * Same search as getPlatformByName, but the short name is compared ignoring case.
     */
    public IPlatform getPlatformByShortName(String shortname)
    {
    	
        for (IPlatform platform : fPlatforms)
        {
            if (platform.getShortName().equalsIgnoreCase(shortname))
                return platform;
        }
        
        return null;
    }
    
    /**
     * Looks in the regular platforms first, then in the test platforms. A regular platform
     * therefore wins when both share an ID.
     */
    public IPlatform getPlatformByID(String id)
    {
        for (IPlatform platform : fPlatforms)
        {
            if (platform.getPlatformId().equals(id))
                return platform;
        }
        
        if(fTestPlatforms != null)
        {
            for (IPlatform testPlatform : fTestPlatforms)
            {
                if (testPlatform.getPlatformId().equals(id))
                    return testPlatform;
            }            
        }
        
        return null;       
    }
    
    /**
     * Any exception from the platform's own URL lookup is swallowed, as is a null or empty result.
     * Either way the method falls back to the generic link.
     */
    public String getPlatformSpecificHelpURL(IPlatform platform, String helpKeyword, IMultiPlatformActionScriptProject project)
    {

    	if (platform != null)
    	{
    		try
    		{
    			String url = platform.getURLForOnlineHelp(project, helpKeyword);
    			if (url != null && url.length() > 0)
    				return url;
    		}
    		catch (Exception e)
    		{
    		}
    	}
    	
    	// The fallback appends the keyword to the go-link prefix and passes it through
    	// LocalizationUtil.localizeGoURL.
    	return LocalizationUtil.localizeGoURL("http://www.adobe.com/go/".concat(helpKeyword)); //$NON-NLS-1$
    }
    
    
    /**
     * Returns the plain platform name before buildPlatformMnemonicNames has run, or for a platform
     * it did not cover.
     */
    public String getPlatformMnemonicName(IPlatform platform)
    {
        if(fPlatformMnemonicsNames != null && fPlatformMnemonicsNames.containsKey(platform))
            return fPlatformMnemonicsNames.get(platform);
        else
            return platform.getName();            
    }
    
    //only build the platform sets with mnemonics after projects have been loaded (i.e. we need to check for uniqueness)
    public void buildPlatformMnemonicNames()
    {
    	try
        {
    		if(fPlatforms == null)
            {
                return;         
            }
            
            // The map is rebuilt from scratch, so calling this again recomputes every label over
            // the current platforms.
            fPlatformMnemonicsNames = new HashMap<IPlatform, String>(fPlatforms.size());
            Set<String> mnemonics = new HashSet<String>(fPlatforms.size());
            
            //pick the first unused, non-reserved character of each platform name as its mnemonic
            for (IPlatform platform : fPlatforms)
            {
                String platformName = platform.getName();
                
                String mnem = null;
                int l = 0;
                // Picks the first letter that is neither reserved nor already taken. For example,
                // with platforms "Desktop" then "Device": D is free for the first, giving
                // "&Desktop". For the second, D is taken and e is not reserved, giving "D&evice".
                for(l = 0; l < platformName.length(); l++)                    
                {
                    mnem = platformName.substring(l,l+1);
                    
                    if(!mnemonics.contains(mnem) && !isReserved(mnem))
                        break;
                }
                
                // mnem stays null only for an empty name, which is then stored unchanged.
                if(mnem != null)
                {
                    mnemonics.add(mnem);
                    platformName = platformName.substring(0,l) + "&" + platformName.substring(l);
                }      
                
                fPlatformMnemonicsNames.put(platform, platformName);
                
            }
            
         
        }
        catch(Exception ex)
        {
            GlobalLog.log(ex.getLocalizedMessage(), ex);
        }
    }
    
    /**
     * Upper-casing the candidate makes a lowercase letter such as "p" count as reserved too.
     */
    private boolean isReserved(String pnemonic)
    {
        boolean reserved = false;
        for(String res: RESERVED_MNEMONICS)
        {
            if(res.equals(pnemonic.toUpperCase()))
            {
                reserved = true;
                break;
            }
        }
        return reserved;
    }


	/**
	 * Runs the onProjectCreation hook of every registered platform, not only the project's enabled
	 * ones, and ignores the returned statuses. Test platforms are not called.
	 */
	public void onProjectCreationFinish(IActionScriptProject project) 
	{
		if(project == null || !(project instanceof IMultiPlatformActionScriptProject))
            return;
		for(IPlatform platform: fPlatforms)
		{
			platform.onProjectCreation((IMultiPlatformActionScriptProject) project);
		}
	}

	public void onProjectCreationCancel(IActionScriptProject project) 
	{
	}
}
