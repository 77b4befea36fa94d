/*
 * Declares the Java side of a native usage-tracking library. Loading the class loads the
 * "Headlights" native library, and static native methods initialize and terminate it, set the
 * product display name, show an opt-in dialog and log events. Int constants name serialization
 * states and display-name formats. String constants name event groups, categories, keys, policy,
 * application and plugin identifiers for callers to pass to those methods. Events go out either in
 * one UTLogEvent call or by opening a group with UTNewDataGroup and adding pairs with
 * UTAddToGroup. The only Java-implemented method, isAdobePIPEnabled, always returns true, since
 * its private flag is never reassigned.
 */
package com.adobe.flexide.nativelibs;

public class Headlights
{
	static
	{
		// Runs on first active use of the class, such as a native call or isAdobePIPEnabled.
		// Reading the compile-time String and int constants does not trigger it, because such
		// constants are inlined into the caller. If the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError and class initialization fails.
		System.loadLibrary("Headlights");
	}

	/**
	 * Serialization states run from 0 to 3. ADOBE_PIP_SERIALIZATION_STATE_LAST, 4, is one past the
	 * last state.
	 */
	public static final int ADOBE_PIP_PRERELEASE = 0;
	public static final int ADOBE_PIP_TRIAL = 1;
	public static final int ADOBE_PIP_SERIALIZED = 2;
	public static final int ADOBE_PIP_SHARED_COMPONENT = 3;
	public static final int ADOBE_PIP_SERIALIZATION_STATE_LAST = 4;
	
	/**
	 * Format codes for theDisplayNameType of AdobePIPSetProductDisplayName, numbered 0 to 5 in the
	 * order its comment lists them.
	 */
	public static final int ADOBE_PIP_HAS_BEEN_TRANSLATED = 0;
	public static final int ADOBE_PIP_ADOBE_PLUS_PRODUCT_NAME = 1;
	public static final int ADOBE_PIP_ADOBE_PLUS_PRODUCT_NAME_PLUS_VERSION = 2;
	public static final int ADOBE_PIP_PRODUCT_NAME_PLUS_VERSION = 3;
	public static final int ADOBE_PIP_PRODUCT_NAME = 4;
	public static final int ADOBE_PIP_CS_NAME = 5;

	public static final String GROUPNAME_CREATENEWPROJECT = "CreateNewProject";
	public static final String CATEGORY_BUILDER_SPECIFIC = "BuilderSpecific";

	/**
	 * Key strings for the name side of name-value pairs.
	 */
	public static final String KEY_SERVER_TYPE = "ServerType";
	public static final String KEY_SDKVERSION = "SDKVersion";
	public static final String KEY_SDKBUILD = "SDKBuild";
	public static final String KEY_DEPLOYMENT_TYPE = "DeploymentType";
	public static final String KEY_PROJECT_TYPE = "ProjectType";
	public static final String KEY_COMPONENT_SET = "ComponentSet";

	public static final String KEY_COLDFUSIONBOLT = "coldfusionbolt";
	public static final String KEY_FIBERMODELER = "fibermodeler";	
	public static final String KEY_LCES = "lcesservice";
	
	public static final String KEY_RUNNINGAPPLICATIONNAME = "RunningAppName";
	public static final String KEY_RUNNINGAPPLICATIONVERSION = "RunningAppVersion";
	public static final String KEY_INSTALLEDAPPLICATIONNAME = "InstalledAppName";
	public static final String KEY_INSTALLEDAPPLICATIONVERSION = "InstalledAppVersion";

	public static final String KEY_ECLIPSEVERSION = "EclipseVersion";
	public static final String KEY_ISSTANDALONE = "IsStandalone";
	public static final String KEY_ISEDITIONSTANDARD = "IsEditionStandard";
	public static final String KEY_ISEDITIONPREMIUM = "IsEditionPremium";
	public static final String KEY_ISEDITIONTRIAL = "IsEditionTrial";
	public static final String KEY_JAVAVENDOR = "JavaVendor";
	public static final String KEY_JAVAVMVENDOR = "JavaVMVendor";
	public static final String KEY_JAVAVMNAME = "JavaVMName";
	public static final String KEY_JAVAVMVERSION = "JavaVMVersion";
	public static final String KEY_JAVAVERSION = "JavaVersion";
	public static final String KEY_JAVARUNTIMEVERSION = "JavaRuntimeVersion";
	public static final String KEY_MOBILE_TARGET_TYPE = "MobileTargetType";
	public static final String KEY_OSNAME = "OSName";
	public static final String KEY_OSARCH = "OSArch";
	public static final String KEY_OSVERSION = "OSVersion";
	
	/**
	 * Further group names, in the same style as GROUPNAME_CREATENEWPROJECT.
	 */
	public static final String GROUPNAME_ENVIRONMENTBASIC = "EnvironmentBasic";
	public static final String GROUPNAME_ENVIRONMENTOTHERAPPS = "EnvironmentOtherApps";

	// Policy name
	public static final String POLICY = "CS6";

	// Application name
	public static final String APPLICATION_NAME="Flash Builder";

	// Family name
	public static final String FAMILY_NAME="CS6";

	/**
	 * Eclipse plugin identifiers held as plain strings.
	 */
	public static final String PLUGIN_NAME_COM_ADOBE_MODEL_EDITOR="com.adobe.model.editor";
	public static final String PLUGIN_NAME_COM_ADOBE_IDE_EDITOR_CFML="com.adobe.ide.editor.cfml";
	public static final String PLUGINNAME_COM_ADOBE_FLEXBUILDER_SERVICES_LCSERVICE="com.adobe.flexbuilder.services.LCService";

	public static final int DISPLAY_TYPE = 0;

	public static final String DISPLAY_STRING = "Help us improve Adobe products";

	/**
	 * Set to true here and written nowhere else in this class, so isAdobePIPEnabled reports true
	 * for the life of the JVM.
	 */
	private static boolean adobePIPEnabled = true;

	public static boolean isAdobePIPEnabled() {
		return adobePIPEnabled;
	}

	/**
	 * POLICY, APPLICATION_NAME and FAMILY_NAME are strings of the kind psPolicy, psApplicationName
	 * and psFamilyName take. theParentHandle is a long, the same type that
	 * AdobePIPDisplayOptInOutDialog takes.
	 */
	public static final native void AdobePIPInitialize(String psLog, String psProductVideUID,
		String psGpuid, String psVersion, String psPolicy, int theDisplayType, long theParentHandle, 
		String psApplicationName, String psFamilyName);
	/*
	* Terminate the SDK
	*/
	public static final native void AdobePIPTerminate();

	/*
	* Update current product name and version with these formats:
	*	ADOBE_PIP_HAS_BEEN_TRANSLATED
	*	ADOBE_PIP_ADOBE_PLUS_PRODUCT_NAME
	*	ADOBE_PIP_ADOBE_PLUS_PRODUCT_NAME_PLUS_VERSION
	*	ADOBE_PIP_PRODUCT_NAME_PLUS_VERSION
	*	ADOBE_PIP_PRODUCT_NAME
	*	ADOBE_PIP_CS_NAME
	* 
	*/
	public static final native int AdobePIPSetProductDisplayName(int theDisplayNameType, String psDisplayName);

	/*
	* Display the opt-in out dialog
	*/
	public static final native void AdobePIPDisplayOptInOutDialog(long theParentHandle);

	/*
	* Returns the log handle for native debugging
	*/
	public static final native int AdobePIPGetLogHandle();

	/*
	* Send an event to the usage tracker in one shot
	*/
	public static final native void UTLogEvent( String psName, String psCategory, String psSubCategory,  Byte[] thePayload, int theLength );

	/*
	* Create a data group of name value pairs in the usage tracker stream
	*/
	public static final native int UTNewDataGroup( String psEventName, String psEventCategory, String psGroupName, Byte[] thePayload, int theLength );


	/*
	* Add a name-value pair to a data group created using UTNewDataGroup
	*/
	public static final native void UTAddToGroup( int thePKCCodes, String psName, String psValue);
}
