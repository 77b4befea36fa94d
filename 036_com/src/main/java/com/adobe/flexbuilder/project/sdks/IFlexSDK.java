package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.CacheProxy;
import com.adobe.flexbuilder.project.themes.IFlexThemeFetcher;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * This interface describes a particular version of the Flex SDK, and helps
 * retrieve resources from that SDK, such as the standard configuration files,
 * the license file, the CSS themes, the class path for creating the
 * compiler class loader, etc. It also holds the meta information about the
 * SDK's compilation and about runtime defaults for the SDK, the compiler, and
 * the output that the compiler generates.
 * 
 * This interface has two concrete subtypes: {@link LocalFlexSDK} and
 * {@link ServerFlexSDK}. A {@link LocalFlexSDK} describes an SDK that Flex
 * Builder finds already installed on the user's local disk; a
 * {@link ServerFlexSDK} describes a Flex SDK that is the SDK embedded in a
 * J2EE server's web application. Both local and server Flex SDKs are
 * accessible through the user's preferences.
 * 
 * Generally code that is interested in static SDK aspects, like the compiler
 * location is written to work identically, regardless of whether the SDK is
 * local or embedded in the server. Code that uses static resources from the SDK
 * handles the two types of SDKs differently and uses the {@link #isLocal()}
 * method to know whether the SDK is a local SDK, or a server-embedded SDK.
 * 
 * This interface supports multiple versions of the Flex SDK and extends
 * {@link IPreferenceItem}.
 * Clients are encouraged not to use any methods except those defined in this
 * interface; subinterfaces or other sub-types are subject to change and there
 * is no guarantee for API compatibility for them.
 */
public interface IFlexSDK extends IPreferenceItem
{
	//--------------------------------------------------------------------------
	// 
	// Constants
	// 
	//--------------------------------------------------------------------------
	
	public static final int UNKNOWN_BUILD = 0;
	
	//--------------------------------------------------------------------------
	// 
	// Methods
	// 
	//--------------------------------------------------------------------------
	
	public IPath getLocation();

	/**
	 * Implementations of the equals method that actually give equality in values should
	 * reside in implementation-specific subclasses of this class.
	 */
	public boolean equals(Object obj);
	
	/**
	 * Returns <code>true</code> if this is a local Flex SDK; meaning that all
	 * files are accessible on the user's disk.
	 * Returns <code>false</code> if this is a server-based Flex SDK, whose
	 * files live inside a server web application, under {@link #getWebAppRoot()}.
	 */
	public boolean isLocal();
	
	/**
	 * Returns the Flex version of this Flex SDK.
	 */
	public Version getVersion();

	/**
	 * Returns the build number of this SDK
	 */
	public int getBuild();

	/**
	 * Returns whether or not the SDK is valid. SDKs that are valid have a proper file
	 * structure and have files that appear valid.
	 */
	public boolean isValid();
	
	/**
	 * Returns a list of errors with the SDK, if any exist.
	 */
	public IStatus validate();
	
	/**
	 * Returns a {@link File} pointing to the directory of the config XML files
	 * of the Flex SDK.
	 */
	public File getFlexConfigDir();
	
	/**
	 * Returns the frameworks directory of this Flex SDK.
	 */
	public File getFrameworksDir();
	
	/**
	 * Returns the framework's license directory.
	 */
	public File getFrameworkLicenseDir();
	
	/**
	 * Returns the MXML manifest file of this SDK.
	 */
	public File getMXMLManifestFile();
	
	/**
	 * Returns the {@link File} with the path to the Flex configuration XML.
	 */
	public File getFlexConfigFile();

	/**
	 * Returns the {@link File} with the path to the AIR configuration XML.
	 */
	public File getAirConfigFile();

	/**
	 * Returns the {@link File} with the path to the AIR Mobile configuration XML.
	 * null if !AIR file type.
	 */
	public File getAirMobileConfigFile();

	/**
	 * Returns a path to the root of the web archive of a Flex LiveCycle Data
	 * Services web application, if this is such an SDK. Otherwise, the method
	 * returns <code>null</code>.
	 * 
	 * If this is a local Flex SDK, this method will try to find the Flex web
	 * app in the root folder of this SDK, it if is actually enclosed within
	 * this Flex SDK.
	 * 
	 * If such a web application is embedded in this Flex SDK, it is assumed
	 * that the directories with the JARs and the config files are
	 * <code>WEB-INF\lib</code> and <code>WEB-INF\flex</code> respectively. 
	 */
	public File getWebAppRoot();

	/**
	 * Returns a directory containing the sample code for the Flex SDK; this
	 * method is used by various Flex Builder Sample Launch Configs in order to
	 * pre-fill their values.
	 */
	public String getHTMLTemplatesDir();
	
	/**
	 * Returns a {@link CacheProxy} instance that provides access to the
	 * cached data of the given type for this Flex SDK.
	 */
	public CacheProxy getCache(CacheType cache);

    /**
     * Returns the target version of this Flex SDK, which defines the
     * default version of the Flash Player that compiled SWF files will
     * target.
     *
     * @return target version
     */
    public FlashPlayerVersion getTargetPlayerVersion();

    /**
	 * Returns the Flex locale of this SDK.
	 */
	public String getFlexLocale();
	
    /**
     * Returns the AIR target player version of this Flex SDK.
     *
     * @return target version
     */
    public FlashPlayerVersion getAirTargetPlayerVersion(boolean mobile);

	/**
	 * Returns the default link type.
	 */
	public int getDefaultLinkType();

    /**
     * Returns whether unused RSLs are removed by default.
     *
     * @return a boolean value
     */
    public boolean getDefaultRemoveUnusedRSLs();
	
	/**
	 * Returns the default link type for AIR.
	 */
	public int getAirDefaultLinkType(boolean mobile);
	
	/**
	 * Returns the default value for the <code>--generate-accessible-swf</code>.
	 */
	public boolean getDefaultGenerateAccessibleSwf();
	
	/**
	 * Returns the default value for the <code>--generate-accessible-swf</code>
	 * for AIR.
	 */
	public boolean getAirDefaultGenerateAccessibleSwf(boolean mobile);

    /**
     * Returns the string representation of the version of this Flex SDK.
     *
     * @return string representation of the version.
     */
    public String getVersionString();
    
    /**
     * Returns the version of AIR in which this SDK is built.
     * @return the AIR version.
     */
    public Version getAirVersion();
    
    /**
     * Returns the full version of AIR in which this SDK is built.
     * @return the full AIR version.
     */
    public Version getFullAirVersion();
    
    /**
     * Types of caches held by a Flex SDK.
     */
    public enum CacheType
    {
    	/**
    	 * Caches data computed as part of a project build.
    	 */
    	build,
    	/**
    	 * Caches data computed as part of asset compilation.
    	 */
    	embeddedAssetCompilation
    }
    
	/**
	 * Returns a class loader for the compiler/other tool to use in order to
	 * invoke the compiler/tool on the Flex SDK described by this Flex SDK
	 * object.
	 * 
	 * Implementers of this method should reflect the appropriate context within
	 * the currently executing Thread to ensure that the expected ClassLoader
	 * is set for the call.
	 */
	public ClassLoader getSDKClassLoader(FlexSDKFeature[] additionalFeatures) throws IOException, CoreException;

	/**
	 * Returns an instance of an implementation of the specified interface that is
	 * compliant with the SDK. It is assumed that the the ClassLoader is being
	 * correctly managed through the calling Thread.
	 */
	public <T>T createSDKDependentImplementation(Class<T> interfaceToCreate, Map<String, Object> attributes, FlexSDKFeature... features) throws CoreException;
	
	/**
	 * Returns the theme fetcher that Flex Builder should use in order to find themes from
	 * the Flex SDK.
	 */
	IFlexThemeFetcher getThemeFetcher(IActionScriptProjectSettings settings);

	/**
	 * Returns a directory containing the sample code for the Flex SDK.
	 */
	public File getSamplesDir();

	/**
	 * @return true for an SDK that only builds ActionScript (it has no Flex framework library)
	 */
	public boolean isFlashSDK();

	/**
	 * @return true for an Apache Flex SDK
	 */
	public boolean isApacheFlexSDK();

	/**
	 * @return what an Apache Flex SDK tells the IDE about itself
	 */
	public ApacheFlashBuilderConfig getApacheFlashBuilderConfig();
}
