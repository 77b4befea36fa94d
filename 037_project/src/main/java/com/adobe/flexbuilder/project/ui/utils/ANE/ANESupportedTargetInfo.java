package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * This class provides the information about single target supported by the ANE.
 * for example Android armv7.
 * 
 * This sample of XML to successfully generate this instance. 
 * 
 * 	<target>	 //ANESupportedTargetInfo
 *       <targetName initializerClass="initializer" finalizerClass="finalizer" librarySWCPath="libraryswc.swc" nativeSDKRequiredMinVersion = "4.0">
 *       		androidARM
 *       </targetName>
 *       <bundlingtype>	//BundlingType
 *           <application/>
 *       </bundlingtype>
 *  </target>
 * 	
 */
public class ANESupportedTargetInfo implements IANEDataContributor
{
	/**
	 * 
	 * BundlingType  represents the bundling information of the target.
	 * It can take any one of the following types:
	 *  
	 *  For application bundling, it takes APPLICATION type.
	 *  For device bundling, it takes DEVICE type.
	 *  For default bundling, it takes NONE type.
	 *
	 */
	public enum BundlingType {
		APPLICATION,
		DEVICE,
		NONE 
	}
	
	/***
	 * holds the name of the target for which the specific ANE is supported.
	 * For example iphone-ARM
	 * 
	 */
	String targetName;
	
	/***
	 * holds the bundling information of the target for which the specific ANE is supported.
	 * It can take the values
	 * 1. for application bundling <application/>
	 * 2. for device bundling <device/>
	 * 3. otherwise none
	 * 
	 * It is used to decide if the target ANE is packaged or not.
	 * 
	 */
	BundlingType bundlingType;
	
	/***
	 * holds the information to decide if the ANE is getting packaged or not
	 * for given target. 
	 * 
	 */
	boolean toBePackaged;
	
	/***
	 * temporary variable which will hold the value till the target platform value is
	 * passed to the required 
	 * 
	 */
	String initializerClassName;
	
	/***
	 * 
	 * temporary variable which will hold the value till the target platform value is
	 * passed to the required
	 * 
	 */
	String finalizerClassName;
	
	/***
	 * temporary variable which will hold the value till the target platform value is
	 * passed to the required
	 * 
	 */
	String nativeLibraryName;
	
	/***
	 * Minimum version of the Native SDK required for building the given extension.
	 * This information will be used by the Flash builder to ensure the app is built
	 * with correct SDK.
	 * 
	 */
	int nativeSDKRequiredMinVersion = -1;
	
	/***
	 * if any native extension specifies @default target information, we will map it to some internal name
	 * which will further map to whatever target AIR and project supports. Based on that we will either
	 * package or not. 
	 */
	public static String DEFAULT_TARGET_NAME = "default";
	
	public ANESupportedTargetInfo clone()
	{
		// Shallow copy: the fields are Strings, an enum, a boolean and an int, so sharing the
		// references is enough and the clone can be changed through its setters without affecting
		// the source.
		ANESupportedTargetInfo obj = new ANESupportedTargetInfo();
		obj.targetName = this.targetName;
		obj.bundlingType = this.bundlingType;
		obj.toBePackaged = this.toBePackaged;
		obj.initializerClassName = this.initializerClassName;
		obj.finalizerClassName = this.finalizerClassName;
		obj.nativeLibraryName = this.nativeLibraryName;
		obj.nativeSDKRequiredMinVersion = this.nativeSDKRequiredMinVersion;
		return obj;
	}
	
	/**
	 * 
	 * @return Tells if the ANE is getting packaged or not for this target.
	 */
	public boolean isToBePackaged()
	{
		return toBePackaged;
	}
	/**
	 * 
	 * @param toBePackaged set the value depending on if the ANE is packaged or not based on the 
	 * packaging option.
	 * 
	 */
	public void setToBePackaged(boolean toBePackaged)
	{
		this.toBePackaged = toBePackaged;
	}
	
	/**
	 * 
	 * @return targetName of the supported ANE.
	 */
	public String getTargetName() {
	
		return targetName;
	}
	
	/**
	 * 
	 * @param targetName taken from extension descriptor.
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	/**
	 * 
	 * @return BundlingType for the target.
	 */
	public BundlingType getBundlingType() {
		return bundlingType;
	}
	
	/**
	 * 
	 * @param bundlingType  bundling type for the targetname.
	 */
	public void setBundlingType(BundlingType bundlingType) {
		this.bundlingType = bundlingType;
	}
	
	/**
	 * 
	 * @return initializer class name  for the target for which the specific ANE is supported.
	 */
	public String getInitializerClassName() {
		return initializerClassName;
	}
	
	/**
	 * 
	 * @param initializerClassName to be set for perticular target.
	 */
	public void setInitializerClassName(String initializerClassName) {
		this.initializerClassName = initializerClassName;
	}
	
	/**
	 * 
	 * @return finalizer class name  for the target for which the specific ANE is supported.
	 */
	public String getFinalizerClassName() {
		return finalizerClassName;
	}
	
	/**
	 * 
	 * @param finalizerClassName  for the target for which the specific ANE is supported.
	 */
	public void setFinalizerClassName(String finalizerClassName) {
		this.finalizerClassName = finalizerClassName;
	}
	
	/**
	 * 
	 * @return The libraryName name from extension XML that holds the native code of specific target.
	 * 
	 */
	public String getNativeLibraryName()
    {
        return nativeLibraryName;
    }
	
	/**
	 * 
	 * @param nativeLibraryName The libraryName name from extension XML that holds the native code of specific target.
	 * 
	 */
	public void setNativeLibraryName(String nativeLibraryName)
    {
        this.nativeLibraryName = nativeLibraryName;
    }
	
	/**
	 * 
	 * @return minimum version of the Native SDK required for building the given extension.
	 * 
	 */
	public int getNativeSDKRequiredMinVersion() {
	   return this.nativeSDKRequiredMinVersion;
    }
	
	/**
	 * 
	 * @param nativeSDKRequiredMinVersion The minimum version of the native SDK required for
	 * building this extension.
	 * 
	 */
	public void setNativeSDKRequiredMinVersion (int nativeSDKRequiredMinVersion) {
	   this.nativeSDKRequiredMinVersion = nativeSDKRequiredMinVersion;
	}
	
	/**
	 * 
	 * @return detailed information about the single target.
	 * 
	 */
	public String getInfoString(IAIRBasedProject airBasedProject)
	{
        String shortName = AneUtils.getPlatformName(airBasedProject, targetName);

		String nameToBeShown = this.targetName;
		// Shows the short platform name with the raw target name in brackets only when they
		// differ, e.g. "iPhone(iPhone-ARM) , Application Bundling". When the lookup gives null or
		// the same name, only the raw target name is shown.
		if(null != shortName && !shortName.equals(this.targetName)) {
			nameToBeShown = shortName + "(" + this.targetName + ")";
		}
		
		
		String currentDetails =  nameToBeShown + " , ";
		// Switching on a null enum throws NullPointerException, so bundlingType must be set before
		// this is called. NONE falls through to "Default".
		switch (bundlingType) {
        case APPLICATION:
          currentDetails += "Application Bundling";
          break;
        case DEVICE:
          currentDetails += "Device Bundling";
          break;
        default:
          currentDetails += "Default";
          break;
        }
		return currentDetails;
	}
	
	public boolean isMatching (String passedTargetName) {
		
		// Matching ignores case but not bundling type, unlike isSupported. Throws
		// NullPointerException if either name is null.
		if(passedTargetName.toLowerCase().equals(this.targetName.toLowerCase()))
			return true;
		return false;
	}
	
	public boolean isSupported( String passedTargetName, BundlingType passedBundlingType, boolean considerDefault)
	{
		// The bundling type must match exactly. With APPLICATION passed in, a DEVICE or NONE entry
		// never matches, even when the names agree.
		if(passedBundlingType != this.bundlingType) 
		{
            return false;
		}
		if(passedTargetName.toLowerCase().equals(this.targetName.toLowerCase()))
		    return true;
		
		// DEFAULT_TARGET_NAME is lower case, so a "default" or "Default" entry matches any passed
		// name when considerDefault is true.
		if(considerDefault && this.targetName.toLowerCase().equals(DEFAULT_TARGET_NAME))
		    return true;
		
		return false;
	}

	@Override
	public ArrayList<Object> getChildDetails(ANEContext aneContext){
		// A single target is a leaf in the tree, so there are never any children.
		return null;
	}

	@Override
	public boolean hasChildData(ANEContext aneContext)
	{
		return false;
	}

	@Override
	public Image getImage(ANEContext aneContext) {
		 return FlexImageDatabase.get("/icons/project/ane/anetemp_empty_image.png");
	}

	@Override
	public String getText(ANEContext aneContext) {
		
    IAIRBasedProject airBasedProject = aneContext.getProject();
		return getInfoString(airBasedProject);
	}
}
