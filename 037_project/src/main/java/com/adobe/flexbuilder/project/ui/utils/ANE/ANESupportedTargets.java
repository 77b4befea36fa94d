package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;

/**
 * This class holds the information regarding  which target the selected ANE supports. 
 * 
 * This is the only class which will be interacted  with an external code to
 * determine if selected ANE supported or not for a given target.
 */
public class ANESupportedTargets implements IANEDataContributor {

	/***
	 *  array of objects which holds information about each and every target.
	 *
	 */
	private ArrayList<ANESupportedTargetInfo> supportedTargets;
    
	
	/***
	 *  holds information if one of the target to be packaged by ANE is not supported/available.
	 *
	 */
	private boolean unSupportedTargetPresent = false;

	/***
	 * 
	 * @return returns if one of the target to be packaged by ANE is not supported/available.
	 * 
	 */
    public boolean isUnSupportedTargetPresent()
    {
        return unSupportedTargetPresent;
    }

    /***
	 * 
	 * @param unSupportedTargetPresent sets if one of the target to be packaged by ANE is not supported/available.
	 * 
	 */
    public void setUnSupportedTargetPresent(boolean unSupportedTargetPresent)
    {
        this.unSupportedTargetPresent = unSupportedTargetPresent;
    }

    //clones this class object for getting the new ANESupportedTargets from the old object.
    public ANESupportedTargets clone() {
		ANESupportedTargets obj = new ANESupportedTargets();
		// A null list stays null in the copy rather than becoming empty, so the null checks
		// elsewhere behave the same on the clone. Each entry is cloned so the two lists never
		// share target objects.
		if(this.supportedTargets != null) {
			ArrayList<ANESupportedTargetInfo> targetList = new ArrayList<ANESupportedTargetInfo>();
			for(ANESupportedTargetInfo targetInfo : this.supportedTargets) {
				targetList.add(targetInfo.clone());
			}	
			obj.supportedTargets = targetList;
		}
		obj.unSupportedTargetPresent = this.unSupportedTargetPresent;
		return obj;
	}
	
	/**
	 * 
	 * @param supportedTargetInfo information passed to add to the existing list.
	 */
	public void addSupportedTargetInfo(ANESupportedTargetInfo supportedTargetInfo){
		// Created lazily, so supportedTargets stays null until the first add. The other methods
		// check for null for this reason.
		if(supportedTargets == null)
			this.supportedTargets = new ArrayList<ANESupportedTargetInfo>();
		this.supportedTargets.add(supportedTargetInfo);
	}

	/**
	 * compares the supproted targets names with the required taget names of 
	 * the ANE and returns the target names that are not supported by dthe currently added ANE.
	 * @param requiredTargetANEPlatformNames array of Native target platform names
	 * @param requiredTargetPlatformNames array of target platform names. For example, apples-iphone is iphone.
	 * @return unSupprtedTargetNames The array of tsrgets that are in the build path 
	 * 
	 */
	public ArrayList<ANEPlatformInfo> getUnSupportedTargets(
			ArrayList<String> requiredTargetANEPlatformNames,
			ArrayList<String> requiredTargetPlatformNames) {

		ArrayList<ANEPlatformInfo> unSupportedTargetNames = new ArrayList<ANEPlatformInfo>();
		// The two lists are parallel and are read together by index. A null list or a size
		// mismatch gives an empty result, which means "everything supported" rather than an error.
		if ((requiredTargetANEPlatformNames == null)
				|| (requiredTargetPlatformNames == null)
				|| (requiredTargetPlatformNames.size() != requiredTargetANEPlatformNames.size()))
			return unSupportedTargetNames;

		ArrayList<String> supprotedTargetNames = new ArrayList<String>();
		if (this.supportedTargets != null) {
			for (ANESupportedTargetInfo supportedTarget : this.supportedTargets) {
				supprotedTargetNames.add(supportedTarget.getTargetName()
						.toLowerCase());
			}
		}
        
		int index = 0;
		for (String requriedTargetName : requiredTargetANEPlatformNames) {
			// The lookup ignores case. A "default" entry does not cover a required name here,
			// unlike in isSupported.
			if (!supprotedTargetNames.contains(requriedTargetName.toLowerCase())) {
				ANEPlatformInfo infoObj = new ANEPlatformInfo();
				infoObj.setPlatformName(requiredTargetPlatformNames.get(index));
				infoObj.setPlatformANETargetName(requriedTargetName);
				unSupportedTargetNames.add(infoObj);
			}
			index++;
		}
		return unSupportedTargetNames;
	}

	@Override
	public ArrayList<Object> getChildDetails(ANEContext aneContext){
		if(aneContext.getDisplayContext() == ANEpathControl.DisplayContext.BUILDPATH)
		{
			ArrayList<Object>childInfo = new ArrayList<Object>();
			// supportedTargets is still null if no target was ever added; then there are no
			// children.
			if(this.supportedTargets != null)
				childInfo.addAll(this.supportedTargets);
			return childInfo;
		}

		return null;
	}

	// only in the build path part of the view parent node needs to be expandable. Target should not have details in projects area.
	@Override
	public boolean hasChildData(ANEContext aneContext){
		if(aneContext.getDisplayContext() == ANEpathControl.DisplayContext.BUILDPATH) 
		{
			return true;
		}	
		return false;
	}

	@Override
	public Image getImage(ANEContext aneContext) {
		return null;
	}

	@Override
	public String getText(ANEContext aneContext) {
		if(aneContext.getDisplayContext() == ANEpathControl.DisplayContext.BUILDPATH) {
			return Messages.getString("ANEINFO.TARGETS");
		}
		
		String status = (isTargetSupproted(aneContext.getProject(), aneContext.getCurrentPlatformId(), aneContext.getCurrentBuildTargetName()))? 
								Messages.getString("ANE.INFO.YES_STRING")  : 
								Messages.getString("ANE.INFO.NO_STRING"); 
		// Only the first platform name is shown, so getPlatFormNames must not be empty here.
		String targetinfromation = Messages.format("ANEINFO.TARGETS1", new String [] {(String) aneContext.getPlatFormNames().get(0), status});
		return targetinfromation;
		
	}
	
	public boolean isTargetSupproted (IAIRBasedProject project, String platformId, String buildTargetName) {
	   String nativeExtensionPlatformName = AneUtils.getNativeExtensionPlatformName(project, platformId, buildTargetName);
	   return isNativeExtensionPlatformSupproted (nativeExtensionPlatformName) ;
	}
	
	public boolean isNativeExtensionPlatformSupproted (String nativeExtensionPlatformName) {
	    boolean targetSupported = false;
	    if( null == supportedTargets ||  null == nativeExtensionPlatformName) {
	       return targetSupported;
    }
	    
    //Check if the target is extension populated or not. For default or no extension does not require
    //any supproted Native extensions.
    for (Iterator it = supportedTargets.iterator(); it.hasNext();)
    {
      ANESupportedTargetInfo targetInfo = (ANESupportedTargetInfo) it.next();
      // Only APPLICATION-bundled entries count, and a "default" entry also counts as a match. The
      // first match wins.
      targetSupported = targetInfo.isSupported(nativeExtensionPlatformName, ANESupportedTargetInfo.BundlingType.APPLICATION, true);
      if(targetSupported)
          break;
    }
    return targetSupported;
  }
	
  public ANESupportedTargetInfo getMatchingTargetInfo(IAIRBasedProject project, String platformID, String buildTargetName) {
      String nativeExtensionPlatformName = AneUtils.getNativeExtensionPlatformName(project, platformID, buildTargetName);
      if( null == supportedTargets ||  null == nativeExtensionPlatformName) {
         return null;
  }
          
      //Check if the target is extension populated or not. For default or no extension does not require
      //any supproted Native extensions.
      for (Iterator it = supportedTargets.iterator(); it.hasNext();)
      {
        ANESupportedTargetInfo targetInfo = (ANESupportedTargetInfo) it.next();
        // Unlike isNativeExtensionPlatformSupproted, this ignores bundling type and default
        // entries and returns only an exact match that ignores case.
        if(targetInfo.isMatching(nativeExtensionPlatformName))
            return targetInfo;
      }
      return null;
   }
	
	/***
	 * 
	 * @param platformId
	 * @param buildTargetName
	 * @param intializer
	 * @return initializerORFinalizerClassName for respective target
	 *
	 */
	public String getInitializerOrFinalizerClassName (IAIRBasedProject project, String platformId, String buildTargetName, boolean intializer) {
		if(intializer)
			return getVariableName(project, platformId, buildTargetName, 1);
		else
			return getVariableName(project, platformId, buildTargetName, 2);
	}
	
	/***
	 * 
	 * @param platformId target platform id.
	 * @param buildTargetName target name.
	 * @return nativeLibraryname which is actually using for namin the name of library swc associated with an ANE.
	 */
	public String getNativeLibraryName(IAIRBasedProject project, String platformId, String buildTargetName) {
        return getVariableName(project, platformId, buildTargetName, 3);
    }
	
	// type: 1 = initializer class, 2 = finalizer class, 3 = native library name
	private String getVariableName(IAIRBasedProject project, String platformId, String buildTargetName, int type) {
        boolean targetSupported = false;
        String nativeExtensionPlatformId = AneUtils.getNativeExtensionPlatformName(project, platformId, buildTargetName);
        if( null != supportedTargets && null != nativeExtensionPlatformId)
        {
            for (ANESupportedTargetInfo targetInfo : supportedTargets)
            {
              // Uses the same matching as isNativeExtensionPlatformSupproted, so a "default"
              // APPLICATION entry provides the names when nothing matches exactly. The first match
              // in list order wins.
              targetSupported = targetInfo.isSupported(nativeExtensionPlatformId, ANESupportedTargetInfo.BundlingType.APPLICATION, true);
              if(targetSupported)
              {
                		if(type == 1) {
                			return targetInfo.getInitializerClassName();
                		} else if (type == 2) {
                			return targetInfo.getFinalizerClassName();
                		} else if(type == 3) {
                		    return targetInfo.getNativeLibraryName();
                		} 
                  }   
              }
        }
        // Empty string rather than null when there is no list, no platform name or no match. A
        // matched entry can still return null if that field was never set.
        return "";
	}
	
	public boolean isADLLauchSuportedForCurrentOS (IAIRBasedProject project) {
		// ADL launch is checked against the "default" platform id and build target name.
		boolean isADLSupproted = isTargetSupproted(project, "default", "default");
		return isADLSupproted;
	}
	
	// Minimum Native SDK required for building the project against this extension.
	public int getNativeSDKRequiredMinVersion(IAIRBasedProject project, String platformID, String buildTargetName) {
	  
	   ANESupportedTargetInfo targetInfo = getMatchingTargetInfo(project, platformID, buildTargetName);
	   if (targetInfo != null) {
	      return targetInfo.getNativeSDKRequiredMinVersion();
	   }
	   
	   // Returns 0 when nothing matches. An entry whose version was never set returns -1, so
	   // callers can tell "no matching target" apart from "no minimum given".
	   return 0;
	}
}
