package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * Per-target entry of an ANE: target name, bundling type, packaging flag, optional class names and
 * the native SDK minimum version. It is shown as a leaf in the ANE tree.
 */
public class ANESupportedTargetInfo implements IANEDataContributor
{
	/**
	 * name of the target or the representation of the target for 
	 * which the native library targets.
	 */
	String targetName;
	
	/**
	 * How the native library is bundled: with the application, on the device or not at all
	 */
	BundlingType bundlingType;
	
	/**
	 * will tell whether the family is to be packaged or not
	 */
	boolean toBePackaged;
	
	/**
	 * may contain the full package path to the initialiser class for general purpose ANEs
	 */
	String initializerClassName;
	
	/**
	 * May contain the full package path to some finalizer class for for general purpose ANEs
	 */
	String finalizerClassName;
	
	/**
	 * May contain the full name of native library files which will be present for this target in the ANE.
	 */
	String nativeLibraryName;
	
	/**
	 * Minimum version of the native SDK required for this target family for current ANE.
	 *  -1 if not defined
	 */
	int nativeSDKRequiredMinVersion = -1;	
	
	/**
	 * This is the default target name. Some ANEs will have this as target name 
	 * For those ANEs we will not be getting any information regarding correct target for a platform. 
	 * Hence we will need some fallback so that we can still get the minversion information and other details
	 */
	public static String DEFAULT_TARGET_NAME = "default";
	
	/**
	 * Field-by-field copy; the strings are immutable and the enum is shared, so the copy is
	 * independent of the source.
	 */
	@Override
	public ANESupportedTargetInfo clone()
	{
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
	
	public boolean isToBePackaged()
	{
		return toBePackaged;
	}
	public void setToBePackaged(boolean toBePackaged)
	{
		this.toBePackaged = toBePackaged;
	}
	public String getTargetName()
	{
		return targetName;
	}
	public void setTargetName(String targetName)
	{
		this.targetName = targetName;
	}
	public BundlingType getBundlingType()
	{
		return bundlingType;
	}
	public void setBundlingType(BundlingType bundlingType)
	{
		this.bundlingType = bundlingType;
	}
	public String getInitializerClassName()
	{
		return initializerClassName;
	}
	public void setInitializerClassName(String initializerClassName)
	{
		this.initializerClassName = initializerClassName;
	}
	public String getFinalizerClassName()
	{
		return finalizerClassName;
	}
	public void setFinalizerClassName(String finalizerClassName)
	{
		this.finalizerClassName = finalizerClassName;
	}
	public String getNativeLibraryName()
	{
		return nativeLibraryName;
	}
	public void setNativeLibraryName(String nativeLibraryName)
	{
		this.nativeLibraryName = nativeLibraryName;
	}	
	public int getNativeSDKRequiredMinVersion()
	{
		return nativeSDKRequiredMinVersion;
	}
	public void setNativeSDKRequiredMinVersion(int nativeSDKRequiredMinVersion)
	{
		this.nativeSDKRequiredMinVersion = nativeSDKRequiredMinVersion;
	}
	
	public String getInfoString(IAIRBasedProject airBasedProject)
	{
		String shortName = AneUtils.getPlatformName(airBasedProject, targetName);
		String nameToBeShown = targetName;
		// Shows "short(target)" only when a distinct platform name is known. For example,
		// "Android(android-arm)".
		if(shortName != null && !shortName.equals(targetName))
			nameToBeShown = shortName + "("+targetName+")";
		String currentDetails = nameToBeShown + " , ";
		// A null bundlingType throws here; NONE falls to the default branch and prints "Default".
		switch(bundlingType)
		{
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
	
	/**
	 * Case-insensitive. Both names must be non-null, or this throws.
	 */
	public boolean isMatching(String passedTargetName)
	{
		if(passedTargetName.toLowerCase().equals(this.targetName.toLowerCase()))
		{
			return true;	
		}
		return false;
	}
	/**
	 * A match requires the same bundling type. With considerDefault set, an entry whose target is
	 * named "default" (any case) also matches, as a fallback for ANEs that declare no
	 * platform-specific target.
	 */
	public boolean isSupported(String passedTargetName, BundlingType passedBundlingType, boolean considerDefault)
	{
		if(passedBundlingType == this.bundlingType)
		{
			if(passedTargetName.toLowerCase().equals(this.targetName.toLowerCase()))
			{
				return true;	
			}
			else if(considerDefault && this.targetName.toLowerCase().equals(DEFAULT_TARGET_NAME))
			{
				return true;
			}
		}		
		return false;
	}
	
	public static enum BundlingType
	{
		APPLICATION, DEVICE, NONE
	};

	/**
	 * Leaf node: it has no children in the tree.
	 */
	@Override
	public ArrayList<Object> getChildDetails(ANEContext aneContext)
	{
		return null;
	}

	@Override
	public boolean hasChildData(ANEContext aneContext)
	{	
		return false;
	}

	@Override
	public Image getImage(ANEContext aneContext)
	{
		return FlexImageDatabase.get("/icons/project/ane/anetemp_empty_image.png");
	}

	@Override
	public String getText(ANEContext aneContext)
	{
		return getInfoString(aneContext.getProject());
	}

}
